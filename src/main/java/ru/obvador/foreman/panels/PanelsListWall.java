/*
 * Keeps the shared list of area entries behind the panel calculation and lets the user add,
 * subtract, edit and delete them. Each entry is a map with a position of "+" or "-" plus name, a,
 * b, s and kol. PanelsSWall supplies new and edited values through request codes 0, 1 and 2. After
 * each accepted change, the signed total from totalSquare is copied into Panels.totalSquare and
 * shown in the title. The list is static; onDestroy saves it to the cache under arr_panels, and it
 * is refilled from there whenever it is found empty.
 */
package ru.obvador.foreman.panels;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class PanelsListWall extends AppCompatActivity {

    /**
     * Shared with Panels, which clears, fills and reads it. The adapter shows this same list
     * object, so it is only ever changed in place, never reassigned.
     */
    public static ArrayList<Map<String, String>> arr_panels = new ArrayList<>();
    ListView listView;
    Map<String, String> item;
    SimpleAdapter adapter;
    TextView emptyView;
    DecimalFormatSymbols symbols;
    DecimalFormat format;
    /**
     * A single intent to PanelsSWall is reused for every request. add and min reset its flags so
     * that only a tap on an entry opens edit mode; extras from earlier edits stay on it.
     */
    Intent intent;
    /**
     * Position of the entry being edited. It is kept across recreation because the edit result may
     * arrive in a new instance.
     */
    int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        format = new DecimalFormat("0.##", symbols);

        setTitle(getString(R.string.title_square));

        intent = new Intent(this, PanelsSWall.class);
        if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");

        if (savedInstanceState == null) {

            // A first open with no entries goes straight to the add form. Cancelling that form
            // leaves the list empty, and onActivityResult then closes this screen.
            if (arr_panels.size() == 0) add(null);
        }

        String[] from = {"position", "name", "a",
                "b", "s", "kol"};
        int[] to = {R.id.id, R.id.name, R.id.a,
                R.id.b, R.id.S, R.id.kol};

        adapter = new SimpleAdapter(this, arr_panels, R.layout.room_item, from,
                to);

        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        emptyView = findViewById(R.id.empty);
    }

    public void add(View view) {

        intent.setFlags(0);
        startActivityForResult(intent, 0);
    }

    public void min(View view) {

        intent.setFlags(0);
        // Request 1 makes the returned entry a subtraction.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Удалить запись");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {

            arr_panels.remove(info.position);
            // Once a deletion empties the list, the cached copy is removed as well, so refills
            // from the cache do not bring the deleted entries back.
            if (PanelsListWall.arr_panels.size() == 0)
                new Cache(this).remove("arr_panels");
            Panels.totalSquare = PanelsListWall.totalSquare(PanelsListWall.arr_panels);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            setTitle(Span.fromHtml(getString(R.string.text_square,
                    format.format(PanelsListWall.totalSquare(PanelsListWall.arr_panels)))));

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before onResume, so an empty static list is refilled here first.
        if (arr_panels.size() == 0)
            arr_panels.addAll(Converter.arr(new Cache(this).getString("arr_panels")));
        if (resultCode == RESULT_OK) {

            item = new HashMap<>();

            item.put("name", data.getStringExtra("name"));
            item.put("a", data.getStringExtra("a"));
            item.put("b", data.getStringExtra("b"));
            // s is stored through the "0.##" format with a '.' separator, so totalSquare can parse
            // it back with Float.parseFloat. For example, 1.257 is kept as "1.26".
            item.put("s", format.format(data.getFloatExtra("s", 0)));
            item.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {

                item.put("position", "+");
                arr_panels.add(item);
            }

            if (requestCode == 1) {

                // A subtraction must be smaller than the current total. With a total of 20, s 2.5
                // and kol 8 give exactly 20, so the entry is refused and the list stays unchanged.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))
                        >= totalSquare(arr_panels)) {

                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }

                item.put("position", "-");
                arr_panels.add(item);
            }

            if (requestCode == 2) {

                // An edited entry keeps its original sign. A "+" edit that leaves no positive total
                // is undone, and a "-" entry is checked against the total without the entry being
                // replaced.
                if (arr_panels.get(selectedIndex).get("position").equals("+")) {

                    item.put("position", "+");
                    Map<String, String> old = arr_panels.set(selectedIndex, item);
                    if (totalSquare(arr_panels) <= 0) {
                        arr_panels.set(selectedIndex, old);
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {

                    ArrayList<Map<String, String>> rest = new ArrayList<>(arr_panels);
                    rest.remove(selectedIndex);
                    if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))
                            >= totalSquare(rest)) {

                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_panels.set(selectedIndex, item);
                }
            }

            // Panels reads this static value in onResume.
            Panels.totalSquare = PanelsListWall.totalSquare(PanelsListWall.arr_panels);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);

        }

        // An empty list closes the screen, including after a cancelled first add.
        if (adapter.getCount() == 0) finish();
    }

    /**
     * Sums s times kol, adding "+" entries and subtracting "-" entries; entries with any other
     * position are skipped. A "+" entry of 12.5 x 2 and a "-" entry of 2 x 1 give a total of 23.
     */
    static float totalSquare(ArrayList<Map<String, String>> arr_panels) {

        if (arr_panels.size() == 0) return 0;
        float Square = 0;

        for (int i = 0; i < arr_panels.size(); i++) {

            if (arr_panels.get(i).get("position").equals("+")) {

                float S = Float.parseFloat(arr_panels.get(i).get("s").toString());
                Square += S * Float.parseFloat(arr_panels.get(i).get("kol").toString());
            }
            if (arr_panels.get(i).get("position").equals("-")) {

                float S = Float.parseFloat(arr_panels.get(i).get("s").toString());
                Square -= S * Float.parseFloat(arr_panels.get(i).get("kol").toString());
            }
        }

        return Square;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectedIndex = position;
            // Only the raw fields are passed; PanelsSWall recomputes s from a and b.
            intent.putExtra("a", arr_panels.get(position).get("a").toString());
            intent.putExtra("b", arr_panels.get(position).get("b").toString());
            intent.putExtra("name", arr_panels.get(position).get("name").toString());
            intent.putExtra("kol", arr_panels.get(position).get("kol").toString());

            // flags value 2 tells PanelsSWall to open an existing entry for editing
            intent.setFlags(2);
            startActivityForResult(intent, 2);

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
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
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the list so a recreated process can restore it through onResume, onActivityResult
        // or Panels.onRestoreInstanceState.
        new Cache(this).setString("arr_panels", Converter.arr(arr_panels));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty static list is refilled from the cache, and Panels.totalSquare is recomputed to
        // match.
        if (arr_panels.size() == 0) {

            arr_panels.addAll(Converter.arr(new Cache(this).getString("arr_panels")));

            Panels.totalSquare = PanelsListWall.totalSquare(PanelsListWall.arr_panels);
        }

        setTitle(Span.fromHtml(getString(R.string.text_square,
                format.format(PanelsListWall.totalSquare(PanelsListWall.arr_panels)))));
        // The empty view is only hidden here, never shown.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);

    }
}
