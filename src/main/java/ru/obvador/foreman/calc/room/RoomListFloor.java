/*
 * Keeps the list of floor pieces for a room calculation. Each row is a TypS with a name, sides a
 * and b, an area s and a count, marked "+" when it is added and "-" when it is subtracted. Rows
 * live in the public static arr_floor, which is handed to sAdapter and outlives each activity
 * instance, and onDestroy saves it as JSON through MyCache under "arr_floor". The add, min and
 * row-click handlers open RoomS with a blank or filled form. onActivityResult turns the answer
 * into a row, checks subtractions against Room.s_floor, then calls room.Res() and refreshes the
 * list.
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

import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListFloor extends BaseActivity {

    /**
     * Request codes for RoomS, told apart in onActivityResult: EDIT replaces the row at Pos, ADD
     * appends a "+" row and MIN appends a "-" row, so the three values must stay distinct.
     */
    private static final int EDIT = 7;
    private static final int ADD = 0;
    private static final int MIN = 1;
    /**
     * Shared rows of the list; any change must be followed by sAdapter.notifyDataSetChanged() so
     * the ListView matches.
     */
    public static ArrayList<TypS> arr_floor = new ArrayList<>();
    TextView empty;
    ListView lvSimple;
    mListAdapterS sAdapter;
    Intent square;
    /**
     * Index of the row being edited, set on click and kept across recreation so the EDIT result
     * lands on the same row.
     */
    int Pos;
    JSONObject values;
    Room room;
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The shared intent is not cleared here, but a, b, name, kol and title are all
            // overwritten for the clicked row before launch.
            Pos = position;
            square.putExtra("a", arr_floor.get(position).getA());
            square.putExtra("b", arr_floor.get(position).getB());
            square.putExtra("name", arr_floor.get(position).getName());
            square.putExtra("kol", arr_floor.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_sections_floor));
            startActivityForResult(square, EDIT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the edit index so a result arriving after recreation still targets the clicked
        // row.
        if (savedInstanceState != null)
            Pos = savedInstanceState.getInt("Pos");
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_floor));
        room = new Room();
        square = new Intent(this, RoomS.class);
        values = new JSONObject();
        sAdapter = new mListAdapterS(this, arr_floor);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Clearing the extras first stops values left by an earlier row click from filling in the
        // blank form.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityForResult(square, ADD);
    }

    public void min(View v) {
        // Same reset as add; only the request code differs, which decides the sign of the new row.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityForResult(square, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item id 1 is the only entry and is matched in onContextItemSelected as the delete
        // action.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // определяем какой пункт меню очищаем (удаляем)
        if (item.getItemId() == 1) {
            arr_floor.remove(acmi.position);
            room.Res();
            if (arr_floor.size() == 0) {
                setTitle(getString(R.string.title_sections_floor));
                // An emptied list also drops its saved JSON; otherwise onDestroy overwrites the
                // key later.
                MyCache myCache = new MyCache();
                myCache.remove("arr_floor");
            }
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            // Title shows Converter.TotalS over the remaining rows in square metres, the HTML
            // superscript giving the 2 of m².
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_sections_floor), DF.num(Converter.TotalS(arr_floor)), getString(R.string.unit_m))));
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Built as a "-" row by default; MIN uses it as is, and so does EDIT of a "-" row.
            TypS f = new TypS("-", data.getStringExtra("name"),
                    data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
            // Check value a × b × kol, e.g. 2.0 × 3.0 × 2 = 12.0; the "s" extra is not part of it,
            // and missing extras count as 0.
            float st = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0) * data.getIntExtra("kol", 0);
            // The entry is rebuilt with "+".
            if (requestCode == ADD) {
                f = new TypS("+", data.getStringExtra("name"), data.getFloatExtra("a", 0),
                        data.getFloatExtra("b", 0), data.getFloatExtra("s", 0),
                        data.getIntExtra("kol", 0));
                arr_floor.add(f);
            }
            if (requestCode == MIN) {
                // A subtraction is refused with a toast when its area reaches Room.s_floor, e.g.
                // 12.0 against 10.0, and the early return skips room.Res() and the refresh. There
                // is no positive-limit test here, so with s_floor at 0 any area of 0 or more is
                // refused.
                if (st >= Room.s_floor) {
                    ViewUtils.toastLong(this, R.string.error_square_floor);
                    return;
                } else {
                    arr_floor.add(f);
                }
            }
            if (requestCode == EDIT) {
                // A "+" row is replaced without the area check and stays "+"; a "-" row is checked
                // only when Room.s_floor is above 0.
                if (arr_floor.get(Pos).getPos().equals("+")) {
                    arr_floor.set(Pos, new TypS("+", data.getStringExtra("name"),
                            data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0), data.getFloatExtra("s", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    if (Room.s_floor > 0 & st >= Room.s_floor) {
                        ViewUtils.toastLong(this, R.string.error_square_floor);
                        return;
                    } else {
                        arr_floor.set(Pos, f);
                    }
                }
            }
            // Reached only for accepted results, so room.Res() and the refresh see the new list;
            // the empty label is hidden because a row was just added or replaced.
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
        // Writes the whole list as JSON under "arr_floor" on every destroy, including recreation
        // on rotation.
        MyCache myCache = new MyCache();
        Gson gson = new Gson();
        String js = gson.toJson(arr_floor);
        myCache.setString("arr_floor", js);
    }

    @Override
    protected void onResume() {
        super.onResume();

        float f = 0;
        // Total from Room fields, dop_floor minus min_floor, e.g. 20.0 − 5.0 = 15.0; when it is
        // exactly 0 the plain title from onCreate stays.
        f = Room.dop_floor - Room.min_floor;
        if (f != 0) {
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_sections_floor), DF.num(f), getString(R.string.unit_m))));
        }

        // Only hides the empty label; in this class it is shown again only when the last row is
        // deleted.
        if (sAdapter.getCount() != 0) {
            empty.setVisibility(View.GONE);
        }
    }
}
