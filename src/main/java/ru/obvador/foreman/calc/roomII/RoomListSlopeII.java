/*
 * Keeps the slope list: each row is a TypP with name, length and quantity, held in a static list
 * and saved to MyCache as JSON when the activity is destroyed. Rows are added or edited through
 * RoomPer, with request code 0 to add and 7 to replace the row at selectedPosition. Every row gets
 * the "+" marker and the subtract button is hidden. After each change RoomII.Res() is called and
 * the title shows RoomII.dop_slope through NF.format when it is nonzero.
 */
package ru.obvador.foreman.calc.roomII;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.calc.room.RoomPer;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListSlopeII extends BaseActivity {

    ListView listView;
    /**
     * Row index of the last click. It is saved in onSaveInstanceState so a code 7 result replaces
     * that row after recreation.
     */
    int selectedPosition;
    Button minButton;
    RoomII room;
    Intent intent;
    mListAdapterPer adapter;
    /**
     * Static, so the rows survive this activity and are shared by every instance of it.
     */
    public static ArrayList<TypP> arr_slope = new ArrayList<>();
    TypP entry;
    TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restored before the layout is set so that a pending edit result still finds its row.
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selectedPosition");
        setContentView(R.layout.room_list);

        minButton = (Button) findViewById(R.id.min);
        // This screen only adds rows, so the subtract button from the shared layout is hidden.
        minButton.setVisibility(View.GONE);

        room = new RoomII();

        intent = new Intent(this, RoomPer.class);

        // A fresh start with no rows opens the add form right away.
        if (savedInstanceState == null && arr_slope.size() == 0)
            add(null);

        Log.d("xx", RoomII.dop_slope + "");

        adapter = new mListAdapterPer(this, arr_slope);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Sends the row's length under "l" (read through getA), with name and kol, and uses request
     * code 7 so the result replaces this row.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        selectedPosition = position;
        intent.putExtra("l", arr_slope.get(position).getA());
        intent.putExtra("name", arr_slope.get(position).getName());
        intent.putExtra("kol", arr_slope.get(position).getQuantity());
        intent.putExtra("title", getString(R.string.title_room_slope));
        startActivityForResult(intent, 7);
    };

    public void add(View v) {

        // A fixed title string is sent, not the activity title. The extras of an earlier item
        // click are cleared first.
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", "ОТКОСЫ");
        startActivityForResult(intent, 0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // Delete is the only context action for slopes.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean r;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {
            arr_slope.remove(acmi.position);
            room.Res();
            // The title is rebuilt after Res() from the updated RoomII.dop_slope, falling back to
            // the plain title when that value is 0.
            if (RoomII.dop_slope != 0)
                setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_,
                        NF.format(RoomII.dop_slope))));
            else
                setTitle(getString(R.string.title_room_slope));
            // With no rows left, the plain title is forced and the cached copy is dropped.
            if (arr_slope.size() == 0) {
                setTitle(getString(R.string.title_room_slope));
                MyCache cache = new MyCache();
                cache.remove("arr_slope");
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);

            r = true;
        } else
            r = super.onContextItemSelected(item);
        return r;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // Every row is stored with the "+" marker. A missing length or quantity defaults to 0.
            entry = new TypP("+", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == 0) {
                arr_slope.add(entry);
            }
            // An edit replaces the row with no area check, unlike the roof list.
            if (requestCode == 7) {
                arr_slope.set(selectedPosition, entry);
            }

            room.Res();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Also runs on a cancelled result, so backing out of the first add on an empty list closes
        // the screen.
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
        // Only the calc item is handled, and the method returns false in every case.
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
        }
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
        MyCache cache = new MyCache();
        // The whole list is saved as JSON under "arr_slope" each time the activity is destroyed.
        cache.setString("arr_slope", new Gson().toJson(arr_slope));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title on return, since RoomII.dop_slope may have changed on another
        // screen.
        if (RoomII.dop_slope != 0)
            setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_,
                    NF.format(RoomII.dop_slope))));
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }
}
