/*
 * Keeps the volume entries of the loose material calculation in the static arr_loose, which Loose
 * reads, clears and saves. Each entry is a TypV marked "+" to add or "-" to subtract, and new or
 * edited entries come back from CementVol as activity results carrying dimensions, volume and
 * count. After each accepted change Loose.totalVolume and Loose.totalArea are recomputed, and on
 * destroy the list is written as JSON to MyCache so Loose can rebuild it after recreation.
 */
package ru.obvador.foreman.calc.loose_material;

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
import ru.obvador.foreman.calc.adapters.mListAdapterV;
import ru.obvador.foreman.calc.cement.CementVol;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class LooseList extends BaseActivity {
    ListView lvSimple;
    /**
     * Request codes for CementVol; the code of a returned result decides whether an entry is
     * added, subtracted or replaced.
     */
    private final static int ADD = 0, MIN = 1, EDIT = 2;

    /**
     * Shared with Loose, which clears, loads and serialises it; this activity adds, edits and
     * removes entries.
     */
    public static ArrayList<TypV> arr_loose = new ArrayList<>();
    mListAdapterV sAdapter;
    TextView empty;
    Intent entryIntent;
    /**
     * Index of the entry being edited, kept in the bundle because the EDIT result can arrive after
     * the activity is recreated.
     */
    int Pos;
    /**
     * Tapping an entry opens CementVol prefilled with its dimensions, name and count.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Обработка нажатий на List View
            Pos = position;
            entryIntent.putExtra("l", arr_loose.get(position).getA());
            entryIntent.putExtra("w", arr_loose.get(position).getB());
            entryIntent.putExtra("h", arr_loose.get(position).getC());
            entryIntent.putExtra("name", arr_loose.get(position).getName());
            entryIntent.putExtra("kol", arr_loose.get(position).getQuantity());
            startActivityForResult(entryIntent, EDIT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
        setContentView(R.layout.room_list);

        setTitle(getString(R.string.title_menu_vol));

        entryIntent = new Intent(this, CementVol.class);

        sAdapter = new mListAdapterV(this, arr_loose);

        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);

        empty = findViewById(R.id.empty);

        // A fresh, empty list opens the add screen at once; if that is cancelled the list stays
        // empty and onActivityResult closes this activity.
        if (savedInstanceState == null && arr_loose.size() == 0) add(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    public void add(View view) {
        // Extras are cleared so the add screen does not show the last edited entry.
        entryIntent.replaceExtras(new Bundle());
        startActivityForResult(entryIntent, ADD);
    }

    public void min(View view) {
        entryIntent.replaceExtras(new Bundle());
        startActivityForResult(entryIntent, MIN);
    }

    // создаем контекстное меню
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete); // добавляем пункт
    }

    // обязательно переопределяем onContextItemSelected
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); // получаем инфу о пункте списка
        // распознаем, для какой из команд контекстного меню вызван этот метод
        if (item.getItemId() == 1) {
            arr_loose.remove(acmi.position);
            // With the list empty, the cached copy is dropped too, so Loose will not restore the
            // deleted entries.
            if (arr_loose.size()==0) new MyCache().remove("arr_loose");
            Loose.totalVolume = Converter.TotalV(arr_loose);
            Loose.totalArea = TotalS(arr_loose);
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>", getString(R.string.volume), DF.num(Converter.TotalV(arr_loose)), getString(R.string.unit_m))));
            return true;
        }
        return super.onContextItemSelected(item);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {

            // Volume of the returned entry times its count, checked so that a subtraction leaves a
            // positive total.
            double s = intent.getFloatExtra("v", 0) * intent.getIntExtra("kol", 0);
            // For EDIT this gets the sign "-", which only the "-" branch below uses.
            TypV item = new TypV(requestCode == ADD ? "+" : "-", intent.getStringExtra("name"), intent.getFloatExtra("l", 0), intent.getFloatExtra("w", 0), intent.getFloatExtra("h", 0), intent.getFloatExtra("v", 0), intent.getIntExtra("kol", 0));
            if (requestCode == ADD) arr_loose.add(item);

            if (requestCode == MIN) {
                // A subtraction is kept only if it is strictly below the current total: with 5 m³,
                // removing 5 is refused and removing 4.9 is kept.
                if (s >= Converter.TotalV(arr_loose)) {
                    Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_loose.add(item);
            }
            if (requestCode == EDIT) {
                // An edited row keeps its sign. A "+" edit that leaves no positive total is undone.
                if (arr_loose.get(Pos).getPos().equals("+")) {
                    // set returns the previous entry, which is put back if the new total is not
                    // positive.
                    TypV old = arr_loose.set(Pos, new TypV("+", intent.getStringExtra("name"), intent.getFloatExtra("l", 0), intent.getFloatExtra("w", 0), intent.getFloatExtra("h", 0), intent.getFloatExtra("v", 0), intent.getIntExtra("kol", 0)));
                    if (Converter.TotalV(arr_loose) <= 0) {
                        arr_loose.set(Pos, old);
                        Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // Here the total leaves out the row being replaced.
                    ArrayList<TypV> rest = new ArrayList<>(arr_loose);
                    rest.remove(Pos);
                    if (s >= Converter.TotalV(rest)) {
                        Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_loose.set(Pos, item);
                }
            }

            Loose.totalVolume = Converter.TotalV(arr_loose); // v
            Loose.totalArea = TotalS(arr_loose); // base
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
        // Runs after every result, cancelled ones included, so an empty list closes the screen.
        if (sAdapter.getCount() == 0) finish();
    }

    /**
     * Base area as the sum of getA × getB × quantity over "+" entries minus the same over "-"
     * entries; for example + 2×3×1 and - 1×1×2 give 6 - 2 = 4. Entries with any other sign add
     * nothing.
     */
    public static float TotalS(ArrayList<TypV> mSensorData) {
        float S = 0;
        if (mSensorData.size() == 0) return 0;
        for (TypV item : mSensorData) {
            if (item.getPos().equals("+")) S += item.getA() * item.getB() * item.getQuantity();
            if (item.getPos().equals("-")) S -= item.getA() * item.getB() * item.getQuantity();
        }
        return S;
    }

    //создание меню

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.calculator);
        return true;
    }

    /**
     * The menu holds only the calculator item, so any selection opens CalcVar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written on every destroy so Loose.onRestoreInstanceState can refill an empty list.
        new MyCache().setString("arr_loose", new Gson().toJson(arr_loose));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the current total volume in cubic metres, recounted from the list.
        setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>", getString(R.string.volume), DF.num(Converter.TotalV(arr_loose)), getString(R.string.unit_m))));
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
