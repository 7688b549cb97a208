package ru.obvador.foreman.insulant;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * List of wall areas. Rows marked "+" add to the total and rows marked "-" subtract from it.
 */
public class InsulantListWall extends AppCompatActivity {

    SimpleAdapter adapter;
    int selectedIndex;
    TextView emptyView;
    /**
     * Static, so the rows outlive this activity. onDestroy writes them to the cache, and onResume
     * reloads them only when the list is empty.
     */
    public static ArrayList arr_insulant = new ArrayList();
    ListView listView;
    DecimalFormat formatter;
    DecimalFormatSymbols symbols;
    Intent intent;
    Map item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.##", symbols);
        setTitle(getString(R.string.title_square));
        intent = new Intent(this, InsulantSWall.class);

        // On a fresh start with no rows, the input screen opens straight away. If it returns
        // nothing, onActivityResult finishes this activity because the adapter is still empty.
        if (savedInstanceState == null && arr_insulant.size() == 0) {
            add(null);
        }
        final String ATTRIBUTE_NAME_ID = "position";
        final String ATTRIBUTE_NAME_NAME = "name";
        final String ATTRIBUTE_NAME_A = "a";
        final String ATTRIBUTE_NAME_B = "b";
        final String ATTRIBUTE_NAME_S = "s";
        final String ATTRIBUTE_NAME_kol = "kol";
        String[] from = {ATTRIBUTE_NAME_ID, ATTRIBUTE_NAME_NAME, ATTRIBUTE_NAME_A,
                ATTRIBUTE_NAME_B, ATTRIBUTE_NAME_S, ATTRIBUTE_NAME_kol};
        int[] to = {R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol};
        // The adapter wraps arr_insulant itself, so every change to the list must be followed by
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, arr_insulant, R.layout.room_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Request code 0 adds a "+" row. Flags 0 clears the edit flag left by an item click, so the
     * input screen opens blank.
     */
    public void add(View view) {
        intent.setFlags(0);
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 adds a "-" row that is subtracted from the total.
     */
    public void min(View view) {
        intent.setFlags(0);
        startActivityForResult(intent, 1);
    }

    /**
     * Flag 2 makes InsulantSWall prefill from these extras. Request code 2 replaces the row at
     * selectedIndex.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
            selectedIndex = position;
            intent.putExtra("a", ((Map) arr_insulant.get(position)).get("a").toString());
            intent.putExtra("b", ((Map) arr_insulant.get(position)).get("b").toString());
            intent.putExtra("name", ((Map) arr_insulant.get(position)).get("name").toString());
            intent.putExtra("kol", ((Map) arr_insulant.get(position)).get("kol").toString());
            intent.setFlags(2);
            startActivityForResult(intent, 2);
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Удалить запись");
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
        boolean resultik = true;
        if (item.getItemId() == 1) {
            arr_insulant.remove(acmi.position);
            // Removing the cached copy keeps onResume from reloading rows that were just deleted.
            if (arr_insulant.size() == 0) {
                Cache cache = new Cache(this);
                cache.remove("arr_insulant");
            }
            SoftInsulant.O = sumSquare(arr_insulant);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            setTitle(Span.fromHtml(getString(R.string.text_square, formatter.format(sumSquare(arr_insulant)))));

        } else {
            resultik = super.onContextItemSelected(item);
        }
        return resultik;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // "s" goes through the "0.##" formatter with '.' as separator, so sumSquare can read it
        // back with Float.parseFloat. For example, 2.5 × 3 is stored as "7.5".
        if (resultCode == RESULT_OK) {
            item = new HashMap();
            item.put("name", intent.getStringExtra("name"));
            item.put("a", intent.getStringExtra("a"));
            item.put("b", intent.getStringExtra("b"));
            item.put("s", formatter.format(intent.getFloatExtra("s", 0)));
            item.put("kol", intent.getStringExtra("kol"));
            if (requestCode == 0) {
                item.put("position", "+");
                arr_insulant.add(item);
            }
            if (requestCode == 1) {
                // A subtraction is refused when s × kol reaches or exceeds the current total. For
                // example, a total of 20 and 10 × 2 = 20 is rejected. The early return leaves the
                // list and totals unchanged.
                if (intent.getFloatExtra("s", 0) * Integer.parseInt(intent.getStringExtra("kol")) >= sumSquare(arr_insulant)) {
                    Toast.makeText(this, R.string.error_brick,  Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position", "-");
                arr_insulant.add(item);
            }
            if (requestCode == 2) {
                // An edit keeps the sign of the row it replaces. For a "-" row, the total being
                // compared still includes the old row's subtraction.
                if (((Map) arr_insulant.get(selectedIndex)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_insulant.set(selectedIndex, item);
                } else {
                    if (intent.getFloatExtra("s", 0) * Integer.parseInt(intent.getStringExtra("kol")) >= sumSquare(arr_insulant)) {
                        Toast.makeText(this, R.string.error_brick,  Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_insulant.set(selectedIndex, item);
                }
            }
            SoftInsulant.O = sumSquare(arr_insulant);
            PpsInsulant.C = sumSquare(arr_insulant);

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // This also runs on cancel. If no row exists, the screen closes.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /**
     * Adds s × kol for "+" rows and subtracts it for "-" rows. Other markers are skipped, and an
     * empty list gives 0. For example, "+" 12 × 2 and "-" 1.5 × 1 give 22.5.
     */
    static float sumSquare(ArrayList arr) {
        float S = 0;
        if (arr.size() == 0) {
        }
        for (int i = 0; i < arr.size(); i++) {
            if (((Map) arr.get(i)).get("position").equals("+")) {
                float s = Float.parseFloat(((Map) arr.get(i)).get("s").toString());
                float kol = Float.parseFloat(((Map) arr.get(i)).get("kol").toString());
                S += s * kol;
            }
            if (((Map) arr.get(i)).get("position").equals("-")) {
                float s = Float.parseFloat(((Map) arr.get(i)).get("s").toString());
                float kol = Float.parseFloat(((Map) arr.get(i)).get("kol").toString());
                S -=  s * kol;
            }
        }
        return S;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cache cache = new Cache(this);
        cache.setString("arr_insulant", Converter.arr(arr_insulant));

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading only into an empty list keeps cached rows from being appended twice.
        if (arr_insulant.size() == 0) {
            Cache cache = new Cache(this);
            arr_insulant.addAll(Converter.arr(cache.getString("arr_insulant")));
            SoftInsulant.O = sumSquare(arr_insulant);
        }
        setTitle(Span.fromHtml(getString(R.string.text_square, formatter.format(sumSquare(arr_insulant)))));
        // This only hides the empty view. Showing it again is left to the other handlers.
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
