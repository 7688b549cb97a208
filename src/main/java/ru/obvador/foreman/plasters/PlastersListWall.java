/*
 * Edits the list of wall rows whose signed sum is the plaster area. Each row is a map with name,
 * a, b, s, kol and a position sign of "+" for added wall or "-" for subtracted openings. Rows are
 * entered on PanelsSWall, and request codes 0, 1 and 2 mean add, subtract and edit. After each
 * change the total is written back to Plasters.totalSquare. The list is static and is also stored
 * in the cache on destroy, so onResume and onActivityResult can refill it when it is empty.
 */
package ru.obvador.foreman.plasters;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.panels.PanelsSWall;

@SuppressWarnings("unchecked")
public class PlastersListWall extends AppCompatActivity {

    /**
     * Shared with Plasters, which clears, loads and reads it; the adapter displays this same list
     * object.
     */
    public static ArrayList arr_plasters = new ArrayList();
    DecimalFormatSymbols dS;
    DecimalFormat dF;
    Map<String, Object> row;
    SimpleAdapter adapter;
    Intent panelIntent;
    /**
     * Index of the row being edited, kept across recreation so the edit result replaces the right
     * row.
     */
    int selectedPosition;
    TextView emptyView;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        dS = DecimalFormatSymbols.getInstance();
        dS.setDecimalSeparator('.');
        dF = new DecimalFormat("0.##", dS);
        setTitle(getString(R.string.title_square));
        panelIntent = new Intent(this, PanelsSWall.class);
        if (savedInstanceState != null) selectedPosition = savedInstanceState.getInt("selectedPosition");
        // With no rows yet, the add screen opens at once; if it returns nothing, onActivityResult
        // finishes this screen.
        if (savedInstanceState == null) {
            if (arr_plasters.size() == 0) {
                add(null);
            }
        }
        String[] from = {"position", "name", "a", "b", "s", "kol"};
        int[] to = new int[] {R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol};
        adapter = new SimpleAdapter(this, arr_plasters, R.layout.room_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }
    /**
     * Both add and subtract reset the intent flags that an edit set; the edit extras stay on the
     * reused intent.
     */
    public void add(View view) {
        panelIntent.setFlags(0);
        startActivityForResult(panelIntent, 0);
    }
    public void min(View view) {
        panelIntent.setFlags(0);
        startActivityForResult(panelIntent, 1);
    }
    /**
     * Opens the tapped row for editing, passing its current fields and using request code 2.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            panelIntent.putExtra("a", ((Map) arr_plasters.get(position)).get("a").toString());
            panelIntent.putExtra("b", ((Map) arr_plasters.get(position)).get("b").toString());
            panelIntent.putExtra("name", ((Map) arr_plasters.get(position)).get("name").toString());
            panelIntent.putExtra("kol", ((Map) arr_plasters.get(position)).get("kol").toString());
            panelIntent.setFlags(2);
            startActivityForResult(panelIntent, 2);
        }
    };
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Удалить запись");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean hasSelectedItem = false;
        if (item.getItemId()==1) {
            arr_plasters.remove(acmi.position);
            // When the last row goes, its cache entry is removed too, so an empty list is not
            // refilled with old rows.
            if (arr_plasters.size() == 0) new Cache(this).remove("arr_plasters");
            Plasters.totalSquare = calcTotal(arr_plasters);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            setTitle(Span.fromHtml(getString(R.string.text_square,
                    dF.format(calcTotal(arr_plasters)))));
            hasSelectedItem = true;
        }
        if (!hasSelectedItem) {
            hasSelectedItem = super.onContextItemSelected(item);
        }
        return hasSelectedItem;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before onResume, so an empty static list is refilled here first.
        if (arr_plasters.size() == 0)
            arr_plasters.addAll(Converter.arr(new Cache(this).getString("arr_plasters")));
        if (resultCode == RESULT_OK) {
            row = new HashMap<>();
            row.put("name", data.getStringExtra("name"));
            row.put("a", data.getStringExtra("a"));
            row.put("b", data.getStringExtra("b"));
            row.put("s", dF.format(data.getFloatExtra("s", 0)));
            row.put("kol", data.getStringExtra("kol"));
            // A new row is appended with "+" and is not checked.
            if (requestCode == 0) {
                row.put("position", "+");
                arr_plasters.add(row);
            }
            if (requestCode == 1) {
                // A subtraction is refused when it would remove the whole area, e.g. total 17 with
                // s 9 and kol 2 gives 18 >= 17, so the row is not added.
                if ((data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))) >= calcTotal(arr_plasters)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }
                row.put("position", "-");
                arr_plasters.add(row);
            }
            if (requestCode == 2) {
                // An edit keeps the row's sign. A plus edit that leaves no positive total is undone,
                // and a minus row is checked against the total without the row being replaced.
                if (((Map) arr_plasters.get(selectedPosition)).get("position").equals("+")) {
                    row.put("position", "+");
                    Object old = arr_plasters.set(selectedPosition, row);
                    if (calcTotal(arr_plasters) <= 0) {
                        arr_plasters.set(selectedPosition, old);
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // The check uses the total of all other rows, so a minus row's own old value
                    // is ignored; e.g. rows +20 and -3 with the minus edited to 19: 19 < 20 is
                    // accepted.
                    ArrayList rest = new ArrayList(arr_plasters);
                    rest.remove(selectedPosition);
                    if ((data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))) >= calcTotal(rest)) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    row.put("position", "-");
                    arr_plasters.set(selectedPosition, row);
                }
            }
            // Reached only for accepted results; every rejection returns earlier, leaving the list
            // and area unchanged.
            Plasters.totalSquare = calcTotal(arr_plasters);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // An empty list after any result, including a cancelled first add, closes the screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }
    /**
     * Sums s * kol for "+" rows and subtracts it for "-" rows; e.g. +10×2 and -1.5×2 give 17. An
     * empty list gives 0.
     */
    static float calcTotal(ArrayList array) {
        if (array.size() == 0) { }
        float totalWallS = 0;
        for (int i = 0; i < array.size(); i++) {
            if (((Map)array.get(i)).get("position").equals("+")) {
                float s = Float.parseFloat(((Map) array.get(i)).get("s").toString());
                totalWallS = totalWallS + (s * Float.parseFloat(((Map) array.get(i)).get("kol").toString()));
            }
            if (((Map)array.get(i)).get("position").equals("-")) {
                float s = Float.parseFloat(((Map) array.get(i)).get("s").toString());
                totalWallS = totalWallS - (s * Float.parseFloat(((Map) array.get(i)).get("kol").toString()));
            }
        }
        return totalWallS;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rows are stored on every destroy so they can be reloaded when the static list has
        // been emptied.
        new Cache(this).setString("arr_plasters", Converter.arr(arr_plasters));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the cache also refreshes the shared area; the title shows the recomputed
        // total either way.
        if (arr_plasters.size() == 0) {
            Cache cache = new Cache(this);
            arr_plasters.addAll(Converter.arr(cache.getString("arr_plasters")));
            Plasters.totalSquare = calcTotal(arr_plasters);
        }
        setTitle(Span.fromHtml(getString(R.string.text_square,
                dF.format(calcTotal(arr_plasters)))));
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);

    }
}
