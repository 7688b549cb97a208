/*
 * Keeps the list of roof perimeter sections for a room calculation. Each row is a TypP with a
 * name, a length and a count, signed "+" when added and "-" when subtracted. Rows live in the
 * public static arr_per_roof, which is handed to mListAdapterPer and survives activity recreation,
 * and onDestroy writes it to MyCache as JSON under "arr_per_roof". The add, min and row-click
 * handlers launch RoomPer, and onActivityResult builds or replaces a row from its answer.
 * Subtractions are checked against Room.per_roof, and each accepted change runs room.Res() and
 * refreshes the list.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class RoomListPerRoof extends BaseActivity {

    /**
     * Request codes for RoomPer: ADD gives a "+" row, MIN a "-" row and EDIT replaces the row at
     * Pos; they must stay distinct for onActivityResult to branch correctly.
     */
    private static final int EDIT = 7;
    private static final int ADD = 0;
    private static final int MIN = 1;
    /**
     * Shared rows of the list; each change must be followed by sAdapter.notifyDataSetChanged().
     */
    public static ArrayList<TypP> arr_per_roof = new ArrayList<>();
    ListView lvSimple;
    mListAdapterPer sAdapter;
    Room room;
    /**
     * Edit index, set on click and saved in onSaveInstanceState so the EDIT result still finds its
     * row after recreation.
     */
    int Pos;
    Intent perimeter;
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Pos = position;
            // The intent is reused without clearing, but l, name, kol and title are all
            // overwritten for the clicked row before launch.
            perimeter.putExtra("l", arr_per_roof.get(position).getA());
            perimeter.putExtra("name", arr_per_roof.get(position).getName());
            perimeter.putExtra("kol", arr_per_roof.get(position).getQuantity());
            perimeter.putExtra("title", getString(R.string.title_room_per_roof));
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
        setTitle(getString(R.string.title_room_per_roof));
        perimeter = new Intent(this, RoomPer.class);
        sAdapter = new mListAdapterPer(this, arr_per_roof);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Clearing the extras stops the last edited row's values from filling in the blank form.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityForResult(perimeter, ADD);
    }

    public void min(View v) {
        // Same reset as add; the request code alone decides that the new row is subtracted.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityForResult(perimeter, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item id 1 is treated as delete in onContextItemSelected.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // определяем какой пункт меню очищаем (удаляем)
        if (item.getItemId() == 1) {
            arr_per_roof.remove(acmi.position);
            room.Res();
            if (arr_per_roof.size() == 0) {
                setTitle(getString(R.string.title_room_per_roof));
                // Once the last row is gone the saved JSON is removed as well.
                MyCache myCache = new MyCache();
                myCache.remove("arr_per_roof");
            }
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            // Title shows Converter.TotalR over what remains, in running metres.
            setTitle(String.format("%s: %s %s", getString(R.string.title_room_per_roof), DF.num(Converter.TotalR(arr_per_roof)), getString(R.string.unit_p_m)));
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
            // f is extra "l" times kol, e.g. 5.0 × 2 = 10.0. It is compared with Room.per_roof
            // below.
            f = data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0);

            // Default "-" row, kept by MIN and by EDIT of a "-" row.
            TypP l = new TypP("-", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) {
                // ADD swaps in a "+" row and appends it with no limit check.
                l = new TypP("+", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                        data.getIntExtra("kol", 0));
                arr_per_roof.add(l);
            }

            if (requestCode == MIN) {
                // A subtracted 10.0 against a Room.per_roof of 8.0 is refused with a toast, and
                // the return skips room.Res() and the refresh. No positive-limit test is made
                // here, so with per_roof at 0 any length of 0 or more is refused.
                if (f >= Room.per_roof) {
                    ViewUtils.toastLong(this, R.string.error_section);
                    return;
                } else {
                    arr_per_roof.add(l);
                }
            }

            if (requestCode == EDIT) {
                // A "+" row is replaced unchecked and stays "+"; a "-" row is checked only when
                // Room.per_roof is above 0.
                if (arr_per_roof.get(Pos).getPos().equals("+")) {
                    arr_per_roof.set(Pos, new TypP(
                            "+", data.getStringExtra("name"),
                            data.getFloatExtra("l", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    if (Room.per_roof > 0 & f >= Room.per_roof) {
                        ViewUtils.toastLong(this, R.string.error_section);
                        return;
                    } else {
                        arr_per_roof.set(Pos, l);
                    }
                }
            }

            // Reached only for accepted results; the empty label is hidden because the list just
            // gained or kept a row.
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
        // Saves the whole list as JSON under "arr_per_roof" on every destroy, recreation included.
        MyCache myCache = new MyCache();
        Gson gson = new Gson();
        String js = gson.toJson(arr_per_roof);
        myCache.setString("arr_per_roof", js);
    }

    @Override
    protected void onResume() {
        super.onResume();

        float f = 0;
        // Running metres from Room fields, dop_per_roof minus min_per_roof, e.g. 15.0 − 4.0 =
        // 11.0; exactly 0 leaves the plain title from onCreate.
        f = Room.dop_per_roof - Room.min_per_roof;
        if (f != 0) {
            setTitle(String.format("%s: %s %s", getString(R.string.title_room_per_roof), DF.num(f), getString(R.string.unit_p_m)));
        }

        // Only hides the label; in this class it is shown again only after the last row is
        // deleted.
        if (sAdapter.getCount() != 0) {
            empty.setVisibility(View.GONE);
        }
        Log.d("dddd", "" + new MyCache().getString("arr_per_roof").isEmpty());
    }
}
