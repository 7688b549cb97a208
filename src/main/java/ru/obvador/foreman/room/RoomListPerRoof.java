/*
 * Keeps the list of roof lengths that add ("+") or subtract ("-"), each a map of name, length l
 * and count kol, in a static list. The add and min buttons and a row click open RoomPer for a
 * result under request codes 0, 1 and 7; onActivityResult builds a row from the returned extras
 * and refuses a subtraction whose length times count reaches Room.per_roof. Each accepted change
 * calls room.Res() and refreshes the adapter, and the title shows Room.dop_per_roof minus
 * Room.min_per_roof when that is not zero. onDestroy saves the list under "arr_per_roof", and
 * deleting the last row removes that key.
 */
package ru.obvador.foreman.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;

public class RoomListPerRoof extends AppCompatActivity {

    /**
     * Static, so the rows survive this activity; the adapter reads this list in place and needs
     * notifyDataSetChanged after each change.
     */
    public static ArrayList arr_per_roof = new ArrayList();

    Intent intent;
    ListView listView;
    TextView emptyView;
    SimpleAdapter adapter;
    Room room;
    Map item;
    /**
     * Index of the row opened for editing, saved and restored across recreation so the edit result
     * replaces that row.
     */
    int selectedPosition;


    @Override
    public void onCreate(Bundle savedIS) {
        super.onCreate(savedIS);
        if (savedIS != null)
            selectedPosition = savedIS.getInt("selectedPosition");
        setContentView(R.layout.room_list);
        room = new Room();
        // The same RoomPer screen serves the floor lengths; only the list and the Room fields
        // differ.
        intent = new Intent(this, RoomPer.class);
        // Keys map one to one onto the view ids below, so the sign goes to R.id.id and the length
        // to R.id.l.
        String[] from = {"position", "name", "l", "kol"};
        adapter = new SimpleAdapter(this, arr_per_roof, R.layout.room_per_item, from,
                new int[]{R.id.id, R.id.name, R.id.l, R.id.kol});
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    public void add(View v) {
        intent.putExtra("title", getTitle());
        // Request code 0 makes the result a "+" row; flags go back to 0 since a row click leaves 7
        // on this shared intent.
        intent.setFlags(0);
        startActivityForResult(intent, 0);
    }

    public void min(View v) {
        intent.putExtra("title", getTitle());
        // Request code 1 makes the result a "-" row, subject to the length limit.
        intent.setFlags(0);
        startActivityForResult(intent, 1);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int mPosition, long id) {
            selectedPosition = mPosition;
            // Copies the row's l, name and kol as strings; a row missing any of them makes
            // toString throw.
            intent.putExtra("l", ((Map) arr_per_roof.get(mPosition)).get("l").toString());
            intent.putExtra("name", ((Map) arr_per_roof.get(mPosition)).get("name").toString());
            intent.putExtra("kol", ((Map) arr_per_roof.get(mPosition)).get("kol").toString());
            // Flags 7 and request 7 mark an edit of row selectedPosition.
            intent.setFlags(7);
            intent.putExtra("title", getTitle());
            startActivityForResult(intent, 7);
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1, the only one handled below, deletes the long-pressed row.
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            arr_per_roof.remove(acmi.position);
            // Has to run after the removal so the title reads current Room totals.
            room.Res();
            // No rows left also clears the cached copy; otherwise the net value is shown, or the
            // plain title when it is zero.
            if (arr_per_roof.size() == 0) {
                setTitle(getString(R.string.title_room_per_roof));
                Cache cache = new Cache(this);
                cache.remove("arr_per_roof");
            } else if ((Room.dop_per_roof - Room.min_per_roof) != 0) {
                setTitle(Span.fromHtml(getString(R.string.title_room_per_roof_,
                        NF.format(Float.valueOf(Room.dop_per_roof - Room.min_per_roof)))));
            } else {
                setTitle(getString(R.string.title_room_per_roof));
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Called before onResume on return, so onResume updates the title from the new totals; results
     * other than RESULT_OK are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            item = new HashMap();
            item.put("name", data.getStringExtra("name"));
            item.put("l", data.getStringExtra("l"));
            item.put("kol", data.getStringExtra("kol"));
            if (requestCode == 0) {
                item.put("position", "+");
                arr_per_roof.add(item);
            }
            ;
            if (requestCode == 1) {
                float actual_floor;
                // For example l 3 and kol 4 give 12.0; with Room.per_roof 12 the row is refused
                // since the test is >=, with 13 it is added. l and kol must parse as numbers or
                // the parse throws.
                actual_floor = Float.parseFloat(data.getStringExtra("l")) * Integer.parseInt(data.getStringExtra("kol"));
                if (actual_floor >= Room.per_roof) {
                    Toast t = Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG);
                    t.show();
                    return;
                } else {
                    item.put("position", "-");
                    arr_per_roof.add(item);
                }
                ;
            }
            if (requestCode == 7) {
                // The edited row keeps its existing sign; a "+" row is replaced with no limit
                // check.
                if ((((Map) arr_per_roof.get(selectedPosition)).get("position")).equals("+")) {
                    item.put("position", "+");
                    arr_per_roof.set(selectedPosition, item);
                } else {
                    float actual_floor;
                    boolean check;
                    actual_floor = Float.parseFloat(data.getStringExtra("l")) * Integer.parseInt(data.getStringExtra("kol"));
                    // The limit holds only when Room.per_roof is above 0, so with 0 or less the
                    // edited "-" row is accepted.
                    check = (Room.per_roof > 0 & actual_floor >= Room.per_roof);
                    if (check) {
                        Toast t = Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG);
                        t.show();
                        return;
                    } else {
                        item.put("position", "-");
                        arr_per_roof.set(selectedPosition, item);
                    }
                    ;
                }
            }
            // Reached only when a row was stored, since each refusal returns before it.
            room.Res();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
        }
        // Returns false even when calc was handled.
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
        Cache cache = new Cache(this);
        // Saved on every destroy, rotations included, as the string Converter.arr builds.
        cache.setString("arr_per_roof", Converter.arr(arr_per_roof));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero net leaves the current title in place.
        if ((Room.dop_per_roof - Room.min_per_roof) != 0)
            setTitle(Span.fromHtml(getString(R.string.title_room_per_roof_,
                    NF.format(Float.valueOf(Room.dop_per_roof - Room.min_per_roof)))));
        // Only hides the empty view; showing it again is left to the delete path.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        Cache cache = new Cache(this);
        // Reads the cached string back only to log whether it is empty, under tag "dddd"; the list
        // is not reloaded from it.
        Log.d("dddd", cache.getString("arr_per_roof").isEmpty() + "");
    }
}
