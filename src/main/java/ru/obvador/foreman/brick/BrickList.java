package ru.obvador.foreman.brick;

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

@SuppressWarnings("ALL")
public class BrickList extends AppCompatActivity {

    TextView emptyView;
    /**
     * Shared with BrickText. Each row is a map with keys position, name, a, b, s and kol. A
     * position of "+" adds the row's area and "-" subtracts it.
     */
    public static ArrayList arr_brick = new ArrayList();
    Intent brickIntent;
    ListView listView;
    SimpleAdapter adapter;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols otherSymbols;
    int currentPos;
    Map row;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        otherSymbols = DecimalFormatSymbols.getInstance();
        // A dot separator lets the "s" strings stored in rows be read back by Float.parseFloat in
        // Square. A locale comma would make that parse throw.
        otherSymbols.setDecimalSeparator('.');
        // Keeps at most two decimals, e.g. 2.456 becomes "2.46" and 3.0 becomes "3".
        decimalFormat = new DecimalFormat("0.##", otherSymbols);
        setTitle(R.string.title_brick_s);
        brickIntent = new Intent(this, BrickS.class);
        // The add screen opens at once only on a fresh start with an empty list. onResume runs
        // afterward and may still fill the list from the cache.
        if (savedInstanceState == null) {
            if (arr_brick.size() == 0) {
                add(null);
            }
        }
        String[] arr_id = {"position", "name", "a", "b", "s", "kol"};
        int[] arr_text = {R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol};
        adapter = new SimpleAdapter(this, arr_brick, R.layout.room_item, arr_id, arr_text);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    public void add(View view) {
        // Flag 0 makes BrickS open blank. The shared intent still carries extras from an earlier
        // edit, but BrickS reads them only when the flag is 2.
        brickIntent.setFlags(0);
        startActivityForResult(brickIntent, 0);
    }

    public void min(View view) {
        brickIntent.setFlags(0);
        startActivityForResult(brickIntent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean b;
        switch (item.getItemId()) {
            case 1:
                arr_brick.remove(info.position);
                // Dropping the cache entry stops onResume from reloading the old list after the
                // last row is deleted.
                if (arr_brick.size() == 0)
                    new Cache(this).remove("arr_brick");
                // Brick.wallSquare must follow every change to the list.
                Brick.wallSquare = Square(arr_brick);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
                else emptyView.setVisibility(View.VISIBLE);
                setTitle(Span.fromHtml(getString(R.string.text_square_wall, decimalFormat.format(Square(arr_brick)))));
                b = true;
                break;
            default:
                b = super.onContextItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            row = new HashMap();
            row.put("name", data.getStringExtra("name"));
            row.put("a", data.getStringExtra("a"));
            row.put("b", data.getStringExtra("b"));
            row.put("s", decimalFormat.format(data.getFloatExtra("s", 0f)));
            row.put("kol", data.getStringExtra("kol"));
            // Request codes: 0 adds a "+" row, 1 adds a "-" row, 2 replaces the row at currentPos.
            if (requestCode == 0) {
                row.put("position", "+");
                arr_brick.add(row);
            }
            if (requestCode == 1) {
                // A subtraction is rejected when its area s*kol reaches the current net square.
                // For example, a net 10 and an opening of 2*5=10 are refused, so the total stays
                // above zero.
                if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol"))
                        >= Square(arr_brick)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }
                row.put("position", "-");
                arr_brick.add(row);
            }
            if (requestCode == 2) {
                // An edit keeps the row's sign, and only "-" rows are checked against the total.
                // Square here still includes the row being replaced.
                if (((Map) arr_brick.get(currentPos)).get("position").equals("+")) {
                    row.put("position", "+");
                    arr_brick.set(currentPos, row);
                } else {
                    if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol"))
                            >= Square(arr_brick)) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        row.put("position", "-");
                        arr_brick.set(currentPos, row);
                    }
                }
            }
            Brick.wallSquare = Square(arr_brick);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // This also runs on cancel, so cancelling the first add on an empty list closes the
        // screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /**
     * Fills the editor with the tapped row and sets flag 2 so BrickS opens in edit mode.
     * currentPos is used when the result comes back.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, final int position,
                                long id) {
            currentPos = position;
            brickIntent.putExtra("a", ((Map) arr_brick.get(position)).get("a").toString());
            brickIntent.putExtra("b", ((Map) arr_brick.get(position)).get("b").toString());
            brickIntent.putExtra("name", ((Map) arr_brick.get(position)).get("name").toString());
            brickIntent.putExtra("kol", ((Map) arr_brick.get(position)).get("kol").toString());
            brickIntent.setFlags(2);
            startActivityForResult(brickIntent, 2);
        }
    };

    /**
     * Net area: the sum of s*kol over "+" rows minus "-" rows. For example, +2.5*4 and -1.5*2 give
     * 10-3=7. Rows with any other position are skipped, and an empty list gives 0.
     */
    public static float Square(ArrayList list) {
        if (list.size() == 0) return 0;
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (((Map) list.get(i)).get("position").equals("+")) {
                float s = Float.parseFloat(((Map) list.get(i)).get("s").toString());
                sum = sum + (s * Float.parseFloat(((Map) list.get(i)).get("kol").toString()));
            }
            if (((Map) list.get(i)).get("position").equals("-")) {
                float s = Float.parseFloat(((Map) list.get(i)).get("s").toString());
                sum = sum - (s * Float.parseFloat(((Map) list.get(i)).get("kol").toString()));
            }
        }
        return sum;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item opens CalcVar.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is saved on every destroy. It is restored in onResume only while the static
        // list is empty.
        new Cache(this).setString("arr_brick", Converter.arr(arr_brick));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (arr_brick.size() == 0) {
            arr_brick.addAll(Converter.arr(new Cache(this).getString("arr_brick")));
            Brick.wallSquare = Square(arr_brick);
        }
        setTitle(Span.fromHtml(getString(R.string.text_square_wall, decimalFormat.format(Square(arr_brick)))));
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
