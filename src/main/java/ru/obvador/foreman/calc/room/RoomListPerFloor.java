/*
 * Keeps the list of floor perimeter sections for a room calculation. Each row is a TypP with a
 * name, a length and a count, marked "+" for an added length and "-" for a subtracted one. Rows
 * live in the public static arr_per_floor, which is given to mListAdapterPer and outlives each
 * activity instance, and onDestroy stores it as JSON in MyCache under "arr_per_floor". The add,
 * min and row-click handlers open RoomPer, and onActivityResult turns the returned length and
 * count into a row. It checks subtractions against Room.per_floor, then runs room.Res() and
 * refreshes the list.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListPerFloor extends BaseActivity {

    /**
     * Request codes for RoomPer: ADD appends a "+" row, MIN a "-" row and EDIT replaces the row at
     * Pos; onActivityResult branches on them, so they must stay distinct.
     */
    private static final int EDIT = 7;
    private static final int ADD = 0;
    private static final int MIN = 1;
    /**
     * Shared rows; after each change sAdapter.notifyDataSetChanged() keeps the ListView in step.
     */
    public static ArrayList<TypP> arr_per_floor = new ArrayList<>();
    ListView lvSimple;
    mListAdapterPer sAdapter;
    Room room;
    /**
     * Row being edited, set on click and saved in onSaveInstanceState so an EDIT result after
     * recreation hits the same index.
     */
    int Pos;
    Intent perimeter;
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Pos = position;
            // The length goes out as "l" and comes back under the same key in onActivityResult;
            // the reused intent is not cleared, but each key read there is overwritten here.
            perimeter.putExtra("l", arr_per_floor.get(position).getA());
            perimeter.putExtra("name", arr_per_floor.get(position).getName());
            perimeter.putExtra("kol", arr_per_floor.get(position).getQuantity());
            perimeter.putExtra("title", getString(R.string.title_room_per_floor));
            startActivityForResult(perimeter, EDIT);
        }
    };
    TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            Pos = savedInstanceState.getInt("Pos");
        setContentView(R.layout.room_list);
        room = new Room();
        setTitle(getString(R.string.title_room_per_floor));
        perimeter = new Intent(this, RoomPer.class);
        sAdapter = new mListAdapterPer(this, arr_per_floor);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Dropping old extras keeps a previous row's length and count out of the new blank form.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityForResult(perimeter, ADD);
    }

    public void min(View v) {
        // Same reset as add; only the request code differs, and it decides the sign of the row.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityForResult(perimeter, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item id 1 is matched in onContextItemSelected as delete.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // определяем какой пункт меню очищаем (удаляем)
        if (item.getItemId() == 1) {
            arr_per_floor.remove(acmi.position);
            room.Res();
            if (arr_per_floor.size() == 0) {
                setTitle(getString(R.string.title_room_per_floor));
                // Once the list is empty its saved JSON is removed too, rather than waiting for
                // onDestroy to overwrite it.
                MyCache myCache = new MyCache();
                myCache.remove("arr_per_floor");
            }
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            // Title shows Converter.TotalR over the remaining rows with the running-metre unit.
            setTitle(String.format("%s: %s %s", getString(R.string.title_room_per_floor), DF.num(Converter.TotalR(arr_per_floor)), getString(R.string.unit_p_m)));
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            double f;
            // f is extra "l" times kol, e.g. 4.0 × 2 = 8.0. It is compared with Room.per_floor
            // below.
            f = data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0);

            // Default "-" row, used as is by MIN and by EDIT of a "-" row.
            TypP l = new TypP("-", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) {
                // ADD replaces the default with a "+" row and appends it with no limit check.
                l = new TypP("+", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                        data.getIntExtra("kol", 0));
                arr_per_floor.add(l);
            }

            if (requestCode == MIN) {
                // A subtracted length of 8.0 against a Room.per_floor of 6.0 is refused with a
                // toast, and the return skips room.Res() and the refresh. This branch has no
                // positive-limit test, so with per_floor at 0 any length of 0 or more is refused.
                if (f >= Room.per_floor) {
                    ViewUtils.toastLong(this, R.string.error_section);
                    return;
                } else {
                    arr_per_floor.add(l);
                }
            }

            if (requestCode == EDIT) {
                // Editing a "+" row skips the limit and keeps the "+" sign; a "-" row is checked
                // only when Room.per_floor is above 0.
                if (arr_per_floor.get(Pos).getPos().equals("+")) {
                    arr_per_floor.set(Pos, new TypP(
                            "+", data.getStringExtra("name"),
                            data.getFloatExtra("l", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    if (Room.per_floor > 0 & f >= Room.per_floor) {
                        ViewUtils.toastLong(this, R.string.error_section);
                        return;
                    } else {
                        arr_per_floor.set(Pos, l);
                    }
                }
            }

            // Reached only for accepted results; the empty label is hidden since a row was just
            // added or replaced.
            room.Res();
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        getMenuInflater().inflate(R.menu.calc_menu, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        if (m.getItemId() == R.id.calc) {
            // Opens the calculator helper; returning false lets normal menu handling go on.
            new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the whole list as JSON under "arr_per_floor" on every destroy, rotation included.
        MyCache myCache = new MyCache();
        Gson gson = new Gson();
        String js = gson.toJson(arr_per_floor);
        myCache.setString("arr_per_floor", js);
    }

    @Override
    protected void onResume() {
        super.onResume();

        float f = 0;
        // Running metres from Room fields, dop_per_floor minus min_per_floor, e.g. 12.0 − 3.0 =
        // 9.0; a result of exactly 0 leaves the plain title.
        f = Room.dop_per_floor - Room.min_per_floor;
        if (f != 0) {
            setTitle(String.format("%s: %s %s", getString(R.string.title_room_per_floor),
                    DF.num(f), getString(R.string.unit_p_m)));
        }

        // Only hides the label; in this class it is shown again only when the last row is deleted.
        if (sAdapter.getCount() != 0) {
            empty.setVisibility(View.GONE);
        }
    }
}
