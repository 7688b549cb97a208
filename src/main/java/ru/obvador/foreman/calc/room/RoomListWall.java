/*
 * Keeps the wall entries in the static list arr_wall, where each entry carries a "+" or "-" sign,
 * and edits them through RoomS. Request code 0 adds a "+" entry, code 1 adds a "-" entry, and code
 * 7 replaces the entry at selectedPosition. Each accepted change calls Room.Res, then refreshes
 * the adapter, which shows arr_wall itself. The title shows Room.dop_wall minus Room.min_wall
 * whenever that difference is not zero. onDestroy writes the list as JSON to MyCache under
 * "arr_wall", and deleting the last entry removes that key instead.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Wall list screen. Each entry is a rectangle from RoomS that is added to or subtracted from the
 * wall area, and its position is "+" or "-".
 */
public class RoomListWall extends BaseActivity {

    /**
     * Static so that RoomText can list the entries.
     */
    public static ArrayList<TypS> arr_wall = new ArrayList<>();
    TextView emptyView;
    mListAdapterS adapter;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols formatSymbols;
    Intent intent;
    ListView listView;
    TypS item;
    Room room;
    /**
     * Index of the entry being edited. It is saved in onSaveInstanceState and read back in
     * onCreate, because the edit result can arrive after the activity has been recreated.
     */
    int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selectedPosition");
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_wall));

        // The decimal separator is fixed to '.' whatever the device locale is.
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        // "0.##" prints at most two fraction digits and drops trailing zeros. For example, 4.0
        // prints as "4" and 2.50 prints as "2.5".
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        // One Intent is reused for every launch, so add and min clear the extras of an earlier
        // edit. RoomS fills its fields only when they are there.
        intent = new Intent(this, RoomS.class);

        // The adapter wraps the static list directly, so any change to arr_wall appears after
        // notifyDataSetChanged.
        adapter = new mListAdapterS(this, arr_wall);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // This enables the long-press menu whose only item deletes an entry.
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    // Opens the selected entry for editing (request code 7)
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectedPosition = position;
            // Edit mode sends the entry's values so RoomS can pre-fill its fields.
            // selectedPosition tells onActivityResult which entry to replace.
            intent.putExtra("a", arr_wall.get(position).getA());
            intent.putExtra("b", arr_wall.get(position).getB());
            intent.putExtra("name", arr_wall.get(position).getName());
            intent.putExtra("kol", arr_wall.get(position).getQuantity());
            intent.putExtra("title", getString(R.string.title_sections_wall));
            startActivityForResult(intent, 7);
        }
    };

    /**
     * Request code 0 makes onActivityResult store the result as a "+" entry.
     */
    public void add(View v) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_wall));
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 makes onActivityResult store the result as a "-" entry, after the area check.
     */
    public void min(View v) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_wall));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the id that onContextItemSelected tests for.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // acmi.position indexes arr_wall directly because the adapter lists that same list.
            arr_wall.remove(acmi.position);
            // Room.Res runs before the title is built, so the title reads Room fields that match
            // the shortened list.
            new Room().Res();
            // An empty list gets the plain title and its cached JSON is removed.
            if (arr_wall.size() == 0) {
                setTitle(getString(R.string.title_sections_wall));
                MyCache cache = new MyCache();
                cache.remove("arr_wall");
            } else if (Room.dop_wall - Room.min_wall != 0) {
                setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_wall_,
                        decimalFormat.format((Room.dop_wall - Room.min_wall)))));
            } else setTitle(getString(R.string.title_sections_wall));
            adapter.notifyDataSetChanged();
            // The empty view is shown only when no entries remain.
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else emptyView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. Extras that are missing from the result read as 0.
        if (resultCode == RESULT_OK) {
            // An edited entry keeps its sign.
            item = new TypS(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_wall.get(selectedPosition).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));

            if (requestCode == 0) {
                arr_wall.add(item);
            }

            if (requestCode == 1) {
                // A subtraction is refused when its area times its count reaches the whole wall
                // area. For example, s 2 and kol 3 give 6, which is refused against s_wall 6. The
                // toast is shown, and the list and Room.Res are left untouched.
                if ((data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0)) >= Room.s_wall) {
                    Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    arr_wall.add(item);
                }
            }

            if (requestCode == 7) {
                // An edited "+" entry replaces the old one with no area check.
                if (arr_wall.get(selectedPosition).getPos().equals("+")) {
                    arr_wall.set(selectedPosition, item);
                } else {
                    boolean minus = (data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0)) >= Room.s_wall;
                    // An edited "-" entry is checked only while Room.s_wall is positive. With
                    // s_wall 0 or below, any area is accepted.
                    if (Room.s_wall > 0 & minus) {
                        Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        arr_wall.set(selectedPosition, item);
                    }
                }
            }
            // This runs only when an entry was added or replaced, because each refusal returns
            // before it.
            new Room().Res();
            adapter.notifyDataSetChanged();
            // An accepted result always leaves at least one entry, so the empty view is hidden.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The calc item creates a CalcVar for this activity. The method returns false for every
        // item.
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with the read in onCreate.
        outState.putInt("selectedPosition", selectedPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache cache = new MyCache();
        // The list is written each time the activity is destroyed, including on recreation. It is
        // not written when the activity leaves the screen without being destroyed.
        cache.setString("arr_wall", new Gson().toJson(arr_wall));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the net area is zero, the plain title set in onCreate stays.
        if (Room.dop_wall - Room.min_wall != 0) {
            String text = getString(R.string.title_sections_wall_,
                    decimalFormat.format((Room.dop_wall - Room.min_wall)));
            setTitle(ViewUtils.fromHtml(text));

        }
        // This hides the empty view when entries already existed before the screen opened.
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

}
