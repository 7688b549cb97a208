package ru.obvador.foreman.roomII;

import android.app.Activity;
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

/**
 * Lists roof sections as rows of name, sides a and b, area s and count kol. Rows entered through
 * add are marked "+" and rows entered through min are marked "-".
 */
public class RoomListRoofII extends AppCompatActivity {

    ListView listView;
    int selectedPosition;
    RoomII room;
    Intent intent;
    SimpleAdapter adapter;
    /**
     * Static, so the rows outlive this screen and other classes can read them. The adapter is
     * bound to this same list, so every change must be followed by notifyDataSetChanged.
     */
    public static ArrayList arr_roof = new ArrayList<>();
    Map entry;
    TextView emptyView;
    DecimalFormatSymbols formatSymbols;
    DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        setTitle(getString(R.string.title_sections_roof));
        formatSymbols = DecimalFormatSymbols.getInstance();
        // A fixed '.' separator keeps formatted numbers readable by Float.parseFloat in
        // moveToFloor on any device locale. The "0.##" pattern gives, for example, 3.14159 as
        // "3.14" and 5.0 as "5".
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);

        room = new RoomII();

        String[] from = {"position", "name", "a", "b", "s", "kol"};
        intent = new Intent(this, RoomSII.class);

        // Opens the editor at once only on a fresh start with no rows. After recreation the static
        // list is left as it is.
        if (savedInstanceState == null && arr_roof.size() == 0)
            add(null);

        int[] to = {R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol};
        adapter = new SimpleAdapter(this, arr_roof, R.layout.room_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Editing sends the row's stored strings. Request code 7 and selectedPosition let
     * onActivityResult replace this exact row.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        selectedPosition = position;
        intent.putExtra("a", ((Map) arr_roof.get(position)).get("a").toString());
        intent.putExtra("b", ((Map) arr_roof.get(position)).get("b").toString());
        intent.putExtra("name", ((Map) arr_roof.get(position)).get("name").toString());
        intent.putExtra("kol", ((Map) arr_roof.get(position)).get("kol").toString());
        // The flag value is set equal to the request code.
        intent.setFlags(7);
        intent.putExtra("title", getTitle());
        startActivityForResult(intent, 7);
    };

    public void moveToFloor() {

        entry = new HashMap();
        entry.put("name", ((Map) arr_roof.get(selectedPosition)).get("name").toString());
        entry.put("a", ((Map) arr_roof.get(selectedPosition)).get("a").toString());
        entry.put("b", ((Map) arr_roof.get(selectedPosition)).get("b").toString());
        // Area is recomputed from the sides, for example a "2.5" and b "3" give "7.5".
        entry.put("s", decimalFormat.format(Float.parseFloat(((Map) arr_roof.get(selectedPosition)).get("a").toString())
                * Float.parseFloat(((Map) arr_roof.get(selectedPosition)).get("b").toString())));
        entry.put("kol", ((Map) arr_roof.get(selectedPosition)).get("kol").toString());

        // A "+" row always moves. A "-" row is refused when the floor area is 0, or when its
        // stored s times kol reaches that area. For example, with s_floor 20, s 4.5 times kol 5
        // gives 22.5 and is refused.
        if (((Map) arr_roof.get(selectedPosition)).get("position").equals("+"))
            entry.put("position", "+");
        else {

            if (RoomII.s_floor == 0
                    | Float.parseFloat(((Map) arr_roof.get(selectedPosition)).get("s").toString())
                    * Integer.parseInt(((Map) arr_roof.get(selectedPosition)).get("kol").toString()) >= RoomII.s_floor) {
                Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                return;
            } else
                entry.put("position", "-");
        }

        // The floor list is cached at once under "arr_floor", so the moved row is kept even when
        // that screen is not open.
        RoomListFloorII.arr_floor.add(entry);
        Cache cache = new Cache(this);
        cache.setString("arr_floor", Converter.arr(RoomListFloorII.arr_floor));
        Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
        new RoomII().Res();
    }

    public void add(View v) {

        intent.putExtra("title", getTitle());
        intent.setFlags(0);
        startActivityForResult(intent, 0);
    }

    public void min(View v) {

        intent.putExtra("title", getTitle());
        intent.setFlags(1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.add(0, 1, 0, R.string.delete);
        // Both labels share item id 2. onContextItemSelected handles them the same way, and
        // moveToFloor picks the rule from the row's marker.
        if (((Map) arr_roof.get(acmi.position)).get("position").equals("+"))
            menu.add(0, 2, 0, R.string.add_to_floor);
        else
            menu.add(0, 2, 0, R.string.min_to_floor);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean r;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {
            // Dropping the cache entry when the last row goes keeps onResume from reloading the
            // deleted rows.
            arr_roof.remove(acmi.position);
            if (arr_roof.size() == 0) {
                setTitle(getString(R.string.title_sections_roof));
                Cache cache = new Cache(this);
                cache.remove("arr_roof");
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);

            r = true;
        } else if (item.getItemId() == 2) {
            selectedPosition = acmi.position;
            moveToFloor();
            r = true;
        } else
            r = super.onContextItemSelected(item);
        return r;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing. If the list is still empty, the screen closes below,
        // for example when the first editor opened by onCreate is cancelled.
        if (resultCode == Activity.RESULT_OK) {

            entry = new HashMap();
            entry.put("name", data.getStringExtra("name"));
            entry.put("a", data.getStringExtra("a"));
            entry.put("b", data.getStringExtra("b"));
            entry.put("s", decimalFormat.format(data.getFloatExtra("s", 0)));
            entry.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                entry.put("position", "+");
                arr_roof.add(entry);
            }

            if (requestCode == 1) {

                // A "-" row is accepted only while s times kol stays below the roof area. With
                // s_roof 20, 4.5 times 4 gives 18 and passes, while 4.5 times 5 gives 22.5 and is
                // refused. A refusal returns before the list, adapter or recalculation change.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) < RoomII.s_roof) {
                    entry.put("position", "-");
                    arr_roof.add(entry);
                } else {
                    Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (requestCode == 7) {
                if (((Map) arr_roof.get(selectedPosition)).get("position").equals("+")) {
                    entry.put("position", "+");
                    arr_roof.set(selectedPosition, entry);
                } else {
                    // On edit, a "-" row is refused only when the roof area is positive and the
                    // new s times kol reaches it. With a roof area of 0 any edit is accepted. The
                    // row always keeps its original marker.
                    if (RoomII.s_roof > 0
                            & data.getFloatExtra("s", 0)
                            * Integer.parseInt(data.getStringExtra("kol")) >= RoomII.s_roof) {
                        Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        entry.put("position", "-");
                        arr_roof.set(selectedPosition, entry);
                    }
                }
            }

            room.Res();
            adapter.notifyDataSetChanged();
            // Every path reaching here has added or replaced a row, so the list is not empty.
            emptyView.setVisibility(View.GONE);
        }
        if (adapter.getCount() == 0)
            this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The whole list is saved on destroy. onResume restores it from the same key when the
        // static list is empty.
        Cache cache = new Cache(this);
        cache.setString("arr_roof", Converter.arr(arr_roof));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the difference only when it is non-zero, for example 30 and 12.5 give
        // "17.5".
        if (RoomII.dop_roof - RoomII.min_roof != 0)
            setTitle(Span.fromHtml(getString(R.string.title_sections_roof_,
                    decimalFormat.format(RoomII.dop_roof - RoomII.min_roof))));
        // Rows already in memory win, and the cache is read only when the list is empty.
        if (arr_roof.size() == 0) {
            Cache cache = new Cache(this);
            arr_roof.addAll(Converter.arr(cache.getString("arr_roof")));
        }
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }
}
