/*
 * Keeps the roof section list: each row has sides, area, quantity and a "+" or "-" marker, and the
 * rows live in a static list that is saved to MyCache as JSON. The add, subtract and edit actions
 * open RoomS for a result. The request code chosen at launch (0 for add, 1 for subtract, 7 for
 * edit) decides in onActivityResult how the returned row enters the list. After each change
 * RoomII.Res() is called and the title is rebuilt from RoomII.dop_roof minus RoomII.min_roof. A
 * context menu deletes a row or copies it into RoomListFloorII.arr_floor, which is then written to
 * the cache.
 */
package ru.obvador.foreman.calc.roomII;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListRoofII extends BaseActivity {

    ListView listView;
    /**
     * Index of the row last clicked or picked from the context menu. It is kept across recreation
     * so that a code 7 result, or moveToFloor, still targets the same row.
     */
    int selectedPosition;
    /**
     * Shared instance used only to call Res() after the list changes.
     */
    RoomII room;
    Intent intent;
    mListAdapterS adapter;
    /**
     * Static, so the rows outlive this activity and are the same list for every instance of it.
     * The adapter wraps this list, and onDestroy and onResume save and reload it.
     */
    public static ArrayList<TypS> arr_roof = new ArrayList<>();
    /**
     * The row last built in onActivityResult or moveToFloor, kept in a field between steps.
     */
    TypS entry;
    TextView emptyView;
    DecimalFormatSymbols formatSymbols;
    DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        setTitle(getString(R.string.title_sections_roof));
        formatSymbols = DecimalFormatSymbols.getInstance();
        // A fixed '.' separator on any device locale. The "0.##" pattern gives, for example,
        // 3.14159 as "3.14" and 5.0 as "5".
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);

        room = new RoomII();

        intent = new Intent(this, RoomS.class);

        // Restores the row index before any pending edit result arrives.
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selectedPosition");

        // Opens the add form at once only on a fresh start with no rows in memory. The check sees
        // only the in-memory list, because cached rows are loaded later in onResume.
        if (savedInstanceState == null && arr_roof.size() == 0)
            add(null);

        // The adapter reads arr_roof directly, so list changes appear after notifyDataSetChanged.
        adapter = new mListAdapterS(this, arr_roof);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
    }

    /**
     * Editing sends the row's values. Request code 7 and selectedPosition let
     * onActivityResult replace this exact row.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        selectedPosition = position;
        intent.putExtra("a", arr_roof.get(position).getA());
        intent.putExtra("b", arr_roof.get(position).getB());
        intent.putExtra("name", arr_roof.get(position).getName());
        intent.putExtra("kol", arr_roof.get(position).getQuantity());
        intent.putExtra("title", getString(R.string.title_sections_roof));
        startActivityForResult(intent, 7);
    };

    /**
     * Copies the row at selectedPosition into the floor list, after the "-" row check below. The
     * caller sets selectedPosition first.
     */
    public void moveToFloor() {

        TypS r = arr_roof.get(selectedPosition);
        // Area is recomputed from the sides, for example a 2.5 and b 3 give 7.5.
        entry = new TypS(r.getPos(), r.getName(), r.getA(), r.getB(), r.getA() * r.getB(), r.getQuantity());

        // A "+" row always moves. A "-" row is refused when the floor area is 0, or when its
        // area times kol reaches that area. For example, with s_floor 20, s 4.5 times kol 5
        // gives 22.5 and is refused.
        if (!r.getPos().equals("+")) {

            if (RoomII.s_floor == 0
                    | r.getA() * r.getB() * r.getQuantity() >= RoomII.s_floor) {
                Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The whole floor list is written back to the cache as JSON under "arr_floor", not only
        // the new row.
        RoomListFloorII.arr_floor.add(entry);
        MyCache cache = new MyCache();
        cache.setString("arr_floor", new Gson().toJson(RoomListFloorII.arr_floor));
        Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
        new RoomII().Res();
    }

    /**
     * Request code 0 makes the result a "+" row. Clearing the extras keeps an earlier row's a, b,
     * name and kol from being sent.
     */
    public void add(View v) {

        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_roof));
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 makes the result a "-" row, which onActivityResult checks against
     * RoomII.s_roof before adding.
     */
    public void min(View v) {

        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_roof));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item 1 deletes the row. Item 2 moves it to the floor, with a label that depends on the
        // row's marker; both labels lead to moveToFloor.
        menu.add(0, 1, 0, R.string.delete);
        if (arr_roof.get(acmi.position).getPos().equals("+"))
            menu.add(0, 2, 0, R.string.add_to_floor);
        else
            menu.add(0, 2, 0, R.string.min_to_floor);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean r;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {
            arr_roof.remove(acmi.position);
            room.Res();
            // When the last row is gone, the cached copy is removed as well, so onResume does not
            // load the deleted rows back.
            if (arr_roof.size() == 0) {
                setTitle(getString(R.string.title_sections_roof));
                MyCache cache = new MyCache();
                cache.remove("arr_roof");
            }
            else if (RoomII.dop_roof - RoomII.min_roof != 0)
                setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_roof_,
                        decimalFormat.format(RoomII.dop_roof - RoomII.min_roof))));
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);

            r = true;
        } else if (item.getItemId() == 2) {
            // moveToFloor reads the row through this field, so it must be set before the call.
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
        // A cancelled result changes nothing here, but it still reaches the empty-list check at
        // the end.
        if (resultCode == Activity.RESULT_OK) {

            // An edited row keeps its original marker.
            entry = new TypS(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_roof.get(selectedPosition).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));

            if (requestCode == 0) {
                arr_roof.add(entry);
            }

            // A "-" row is added only when s times kol is below RoomII.s_roof. For example, with
            // s_roof 30, s 6 and kol 5 give 30, which is refused.
            if (requestCode == 1) {

                if (data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0) < RoomII.s_roof) {
                    arr_roof.add(entry);
                } else {
                    Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                    // The early return skips Res(), the adapter refresh and the finish check.
                    return;
                }
            }

            // An edited "+" row is replaced without a check. An edited "-" row is refused when
            // s_roof is positive and s times kol reaches it, for example 4 times 3 against s_roof
            // 12. When s_roof is 0, the edit is accepted.
            if (requestCode == 7) {
                if (arr_roof.get(selectedPosition).getPos().equals("+")) {
                    arr_roof.set(selectedPosition, entry);
                } else {
                    if (RoomII.s_roof > 0
                            & data.getFloatExtra("s", 0)
                            * data.getIntExtra("kol", 0) >= RoomII.s_roof) {
                        Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        arr_roof.set(selectedPosition, entry);
                    }
                }
            }

            room.Res();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Runs for cancelled results too, so cancelling the first add on an empty list closes the
        // screen.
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
        // Only the calc item is handled. The method returns false even after creating CalcVar.
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache cache = new MyCache();
        // Saves the full list as JSON each time the activity is destroyed. onResume reads it back
        // when the list is empty.
        cache.setString("arr_roof", new Gson().toJson(arr_roof));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the title on each return, since other screens may have changed the RoomII
        // totals.
        if (RoomII.dop_roof - RoomII.min_roof != 0)
            setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_roof_,
                    decimalFormat.format(RoomII.dop_roof - RoomII.min_roof))));
        // Loads the rows parsed from the cached JSON only into an empty list, so rows already in
        // memory are not duplicated.
        if (arr_roof.size() == 0) {
            MyCache cache = new MyCache();
            arr_roof.addAll(Converter.arrayS(cache.getString("arr_roof")));
        }
        // The empty view is only hidden here, never shown.
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }
}
