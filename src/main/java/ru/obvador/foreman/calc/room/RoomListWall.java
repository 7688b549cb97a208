package ru.obvador.foreman.room;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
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

/**
 * Wall list screen. Each entry is a rectangle from RoomS that is added to or subtracted from the
 * wall area, and its "position" value is "+" or "-".
 */
public class RoomListWall extends AppCompatActivity {

    /**
     * Static so that RoomText can list the entries. Each element is a Map with the String keys
     * position, name, a, b, s and kol.
     */
    public static ArrayList arr_wall = new ArrayList();
    TextView emptyView;
    SimpleAdapter adapter;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols formatSymbols;
    Intent intent;
    ListView listView;
    Map item;
    Room room;
    int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_wall));

        formatSymbols = DecimalFormatSymbols.getInstance();
        // Forcing '.' keeps shown areas independent of locale. With "0.##", 7.5 shows as "7.5" and
        // 3.0 as "3".
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        // One Intent is reused for every launch, so extras from an earlier edit stay on it. RoomS
        // reads them only when the flags equal 7.
        intent = new Intent(this, RoomS.class);

        adapter = new SimpleAdapter(this, arr_wall, R.layout.room_item,
                new String[]{"position", "name", "a", "b", "s", "kol"},
                new int[]{R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol});

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    // Opens the selected entry for editing (request code 7)
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectedPosition = position;
            // Edit mode sends the entry's stored strings so RoomS can pre-fill its fields.
            // selectedPosition tells onActivityResult which entry to replace.
            intent.putExtra("a", ((Map) arr_wall.get(position)).get("a").toString());
            intent.putExtra("b", ((Map) arr_wall.get(position)).get("b").toString());
            intent.putExtra("name", ((Map) arr_wall.get(position)).get("name").toString());
            intent.putExtra("kol", ((Map) arr_wall.get(position)).get("kol").toString());
            // The flag value matches the request code. RoomS checks the flag, and onActivityResult
            // checks the code.
            intent.setFlags(7);
            intent.putExtra("title", getTitle());
            startActivityForResult(intent, 7);
        }
    };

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
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // acmi.position indexes arr_wall directly because the adapter is built over this same
            // list.
            arr_wall.remove(acmi.position);
            // When the last entry is deleted, the title drops the net figure and the cached list
            // is removed.
            if (arr_wall.size() == 0) {
                setTitle(getString(R.string.title_sections_wall));
                Cache cache = new Cache(this);
                cache.remove("arr_wall");
            }
            adapter.notifyDataSetChanged();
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
        if (resultCode == RESULT_OK) {
            item = new HashMap();
            item.put("name", data.getStringExtra("name"));
            item.put("a", data.getStringExtra("a"));
            item.put("b", data.getStringExtra("b"));
            // The area arrives as a float and is stored already formatted. A missing extra is
            // stored as "0".
            item.put("s", decimalFormat.format(data.getFloatExtra("s", 0)));
            item.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                item.put("position", "+");
                arr_wall.add(item);
            }

            if (requestCode == 1) {
                // A subtraction is refused when area times count reaches the current wall area:
                // 2.5 × 2 = 5 against a wall of 5 is refused. Returning here leaves the list and
                // the totals unchanged.
                if ((data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))) >= Room.s_wall) {
                    Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    item.put("position", "-");
                    arr_wall.add(item);
                }
            }

            if (requestCode == 7) {
                // An edited entry keeps its sign. Only "-" entries are checked against the wall
                // area, and only when that area is above zero.
                if (((Map) arr_wall.get(selectedPosition)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_wall.set(selectedPosition, item);
                } else {
                    boolean minus = (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"))) >= Room.s_wall;
                    if (Room.s_wall > 0 & minus) {
                        Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        item.put("position", "-");
                        arr_wall.set(selectedPosition, item);
                    }
                }
            }
            // Reached only after an accepted add or replace. Refused entries return before this
            // point.
            new Room().Res();
            Log.d("xx", "" + Room.s_wall);
            adapter.notifyDataSetChanged();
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
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cache cache = new Cache(this);
        cache.setString("arr_wall", Converter.arr(arr_wall));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the net change, added minus subtracted, only when it is nonzero. For
        // example, 6 − 2.5 shows "3.5".
        if (Room.dop_wall - Room.min_wall != 0) {
            String text = getString(R.string.title_sections_wall_,
                    decimalFormat.format((Room.dop_wall - Room.min_wall)));
            setTitle(Span.fromHtml(text));

        }
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

}
