/*
 * Keeps the slope list measured by area: each row is a TypS with sides, area and quantity, held in
 * a static list and cached as JSON when the activity is destroyed. Rows are added or edited
 * through RoomS, with request code 0 to add and 7 to replace the row at selectedPosition. Each new
 * row is marked "+" and the subtract button is hidden. After each change RoomII.Res() is called,
 * and the title shows RoomII.s_slope when it is nonzero.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListSlopeM2II extends BaseActivity {

    ListView listView;
    /**
     * Row index of the last click, saved across recreation so the code 7 result replaces the same
     * row.
     */
    int selectedPosition;
    RoomII room;
    Intent intent;
    mListAdapterS adapter;
    /**
     * Static, so the rows outlive this activity and are shared by every instance of it.
     */
    public static ArrayList<TypS> arr_slope_m2 = new ArrayList<>();
    TypS entry;
    TextView emptyView;
    DecimalFormatSymbols formatSymbols;
    DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selectedPosition");
        setContentView(R.layout.room_list);

        formatSymbols = DecimalFormatSymbols.getInstance();
        // Uses '.' whatever the locale; with "0.##", an area of 12.345 shows as "12.35" and 6.0 as
        // "6".
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);

        room = new RoomII();

        intent = new Intent(this, RoomS.class);

        // Opens the add form at once only on a fresh start with an empty list.
        if (savedInstanceState == null && arr_slope_m2.size() == 0)
            add(null);

        adapter = new mListAdapterS(this, arr_slope_m2);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        Button minButton = (Button) findViewById(R.id.min);
        // This screen has no subtract action, so the shared layout's button is hidden.
        minButton.setVisibility(View.GONE);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Sends the clicked row's sides, name and quantity with request code 7 so onActivityResult
     * replaces that row.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        selectedPosition = position;
        intent.putExtra("a", arr_slope_m2.get(position).getA());
        intent.putExtra("b", arr_slope_m2.get(position).getB());
        intent.putExtra("name", arr_slope_m2.get(position).getName());
        intent.putExtra("kol", arr_slope_m2.get(position).getQuantity());
        intent.putExtra("title", getString(R.string.title_room_slope_m2));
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
        // Delete is the only context action here.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean r;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {
            arr_slope_m2.remove(acmi.position);
            room.Res();
            // When the last row is removed, the title is reset and the cached copy is dropped.
            // Otherwise the title shows the updated RoomII.s_slope, or the plain title when that
            // value is 0.
            if (arr_slope_m2.size() == 0) {
                setTitle(getString(R.string.title_room_slope_m2));
                MyCache cache = new MyCache();
                cache.remove("arr_slope_m2");
            } else if (RoomII.s_slope != 0)
                setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_m2_,
                        decimalFormat.format(RoomII.s_slope))));
            else
                setTitle(getString(R.string.title_room_slope_m2));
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

            // Every row gets the "+" marker. Area and quantity come straight from the result
            // extras, with 0 as the default.
            entry = new TypS("+", data.getStringExtra("name"), data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));

            if (requestCode == 0) {
                arr_slope_m2.add(entry);
            }

            // The replacement also requires the current row to be "+". Rows added on this screen
            // always are.
            if (requestCode == 7 && arr_slope_m2.get(selectedPosition).getPos().equals("+")) {
                arr_slope_m2.set(selectedPosition, entry);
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
        // The full list is saved as JSON under "arr_slope_m2" each time the activity is destroyed.
        cache.setString("arr_slope_m2", new Gson().toJson(arr_slope_m2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title on return, since RoomII.s_slope may have changed on another screen.
        if (RoomII.s_slope != 0)
            setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_m2_,
                    decimalFormat.format(RoomII.s_slope))));
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }
}
