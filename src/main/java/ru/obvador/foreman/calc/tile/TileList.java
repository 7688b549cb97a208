/*
 * Keeps a list of signed area rows in the static arr_tile, which other code can also read, and
 * writes the recomputed total from Converter.TotalS into Tile.S after each accepted change. Rows
 * are added, subtracted or edited by starting RoomS for a result. onActivityResult then checks the
 * returned dimensions, updates the list and refreshes the adapter. A fresh launch with an empty
 * list opens the add form at once, and any result that leaves the list empty closes the screen. On
 * destruction the list is written to MyCache as JSON under "arr_tile", and deleting the last row
 * through the context menu removes that key.
 */
package ru.obvador.foreman.calc.tile;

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

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class TileList extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to choose between
     * appending a "+" row, appending a "-" row, or replacing the row at Pos.
     */
    private static final int ADD = 0;
    private static final int MIN = 1;
    private static final int EDIT = 2;

    /**
     * One intent to RoomS is reused for every request, so add and min clear its extras first;
     * otherwise values from an earlier edit would fill a blank form.
     */
    Intent square;
    mListAdapterS sAdapter;

    /**
     * Static, so the rows outlive this activity instance and every instance works on the same
     * list.
     */
    public static ArrayList<TypS> arr_tile = new ArrayList<>();

    ListView lvSimple;
    TextView empty;
    /**
     * Index of the row being edited; it is saved in onSaveInstanceState so the EDIT result can
     * still find its row if the activity was recreated while RoomS was open.
     */
    int Pos;

    /**
     * Sends the tapped row's a, b, name and quantity to RoomS so the form opens filled in, and
     * remembers the row's index in Pos for the EDIT result.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Pos = position;
            square.putExtra("a", arr_tile.get(position).getA());
            square.putExtra("b", arr_tile.get(position).getB());
            square.putExtra("name", arr_tile.get(position).getName());
            square.putExtra("kol", arr_tile.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_square));

            startActivityForResult(square, EDIT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            Pos = savedInstanceState.getInt("Pos");
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_square));
        square = new Intent(this, RoomS.class);

        // With no saved state and no rows, the add form opens right away; if the user cancels it,
        // onActivityResult sees an empty adapter and finishes.
        if (savedInstanceState == null & arr_tile.size() == 0)
            add(null);

        sAdapter = new mListAdapterS(this, arr_tile);

        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);

        registerForContextMenu(lvSimple);

        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_square));
        startActivityForResult(square, ADD);
    }

    public void min(View v) {
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_square));
        startActivityForResult(square, MIN);
    }

    // создаем контекстное меню
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Удалить запись");
    }

    // обработка нажатий на пункты контекстного меню
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // After the removal, the total, the empty label and the title are recomputed from what
            // remains; an empty list also drops the cached JSON.
            arr_tile.remove(acmi.position);

            if (arr_tile.size() == 0)
                new MyCache().remove("arr_tile");

            Tile.S = Converter.TotalS(arr_tile);
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0)
                empty.setVisibility(View.GONE);
            else
                empty.setVisibility(View.VISIBLE);

            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s",
                            getString(R.string.square),
                            DF.num(Converter.TotalS(arr_tile)),
                            getString(R.string.unit_html_m2))
            ));

            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Area of the returned piece, a * b * kol, e.g. 2 × 1.5 × 3 = 9; it is used only in
            // the checks on subtracted rows below.
            double s = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0)
                    * data.getIntExtra("kol", 0);

            // Only ADD yields a "+" row; MIN and EDIT build a "-" row, and an edited "+" row is
            // rebuilt separately below.
            TypS squareItem = new TypS((requestCode == ADD) ? "+"
                    : "-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) {
                arr_tile.add(squareItem);
            }

            if (requestCode == MIN) {
                // A subtraction must be smaller than the current total: with a total of 9 and s =
                // 9 the row is refused with a toast and the list stays unchanged.
                if (s >= Converter.TotalS(arr_tile)) {
                    Toast.makeText(this, R.string.error_brick,
                            Toast.LENGTH_LONG).show();
                    return;
                } else
                    arr_tile.add(squareItem);
            }

            if (requestCode == EDIT) {
                // Plus rows keep their sign; an edit that leaves no positive total is undone.
                if (arr_tile.get(Pos).getPos().equals("+")) {
                    TypS squareItem2 = new TypS("+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0),
                            data.getFloatExtra("s", 0),
                            data.getIntExtra("kol", 0));

                    // set returns the replaced row, so it can be put back when the new total is
                    // not positive.
                    TypS old = arr_tile.set(Pos, squareItem2);
                    if (Converter.TotalS(arr_tile) <= 0) {
                        arr_tile.set(Pos, old);
                        Toast.makeText(this, R.string.error_brick,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // The total compared here leaves out the old value of the row at Pos,
                    // because that row is being replaced.
                    ArrayList<TypS> rest = new ArrayList<>(arr_tile);
                    rest.remove(Pos);
                    // For example, if the rest totals 12, a new s of 10 is accepted and s of 12 is
                    // refused.
                    if (s >= Converter.TotalS(rest)) {
                        Toast.makeText(this, R.string.error_brick,
                                Toast.LENGTH_LONG).show();
                        return;
                    } else
                        arr_tile.set(Pos, squareItem);
                }
            }

            // Reached only when a row was accepted; refused changes return before the total,
            // adapter and empty label are touched.
            Tile.S = Converter.TotalS(arr_tile);
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
        // Also runs for cancelled results, so backing out of the first add form on an empty list
        // closes this screen.
        if (sAdapter.getCount() == 0)
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options menu only constructs CalcVar with this activity, whatever item was chosen.
        @SuppressWarnings("unused")
        CalcVar calcVar = new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only Pos goes into the bundle; the rows live in the static arr_tile.
        outState.putInt("Pos", Pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Gson gson = new Gson();
        // The list is written to the cache each time the activity is destroyed, including on
        // recreation.
        String str = gson.toJson(arr_tile);
        MyCache cache = new MyCache();
        cache.setString("arr_tile", str);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the total area with the square-metre unit; results from RoomS are delivered before
        // onResume, so added and edited rows appear in the title here.
        setTitle(ViewUtils.fromHtml(String.format("%s: %s %s",
                getString(R.string.square),
                DF.num(Converter.TotalS(arr_tile)),
                getString(R.string.unit_html_m2))
        ));
        // The empty label is only hidden here; only the delete handler shows it again.
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
