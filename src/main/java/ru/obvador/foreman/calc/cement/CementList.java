/*
 * Keeps a running list of volume entries in the static arr_cem list, shows them in a ListView, and
 * uses CementVol as the form for each entry. Adding, subtracting and editing each start CementVol
 * for a result under the request codes ADD, MIN and EDIT. onActivityResult turns the returned
 * extras into a TypV, checks subtractions against the current total, and pushes the new total from
 * Converter.TotalV into Solution.V and Concrete.V. Deleting through the context menu recomputes
 * the same totals. The list outlives the activity because it is static, and onDestroy also writes
 * it to MyCache as JSON under arr_cem.
 */
package ru.obvador.foreman.calc.cement;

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
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class CementList extends BaseActivity {

    /**
     * Request codes for CementVol launches; onActivityResult chooses the entry's sign and checks
     * from them.
     */
    private static final int ADD = 0;
    private static final int MIN = 1;
    private static final int EDIT = 2;
    /**
     * Static, so its entries survive recreation of this activity. The adapter displays this same
     * list object, so every change must be followed by notifyDataSetChanged.
     */
    public static ArrayList<TypV> arr_cem = new ArrayList<>();
    /**
     * Index of the entry being edited, set on item click and kept across recreation through
     * onSaveInstanceState so the EDIT result lands on the right row.
     */
    int Pos;
    ListView lvSimple;
    mListAdapterV sAdapter;
    TextView empty;
    Intent volumeIntent;

    private void init() {
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_menu_vol));

        // One intent is reused for every launch, so its extras are reset or overwritten before
        // each start and an add does not carry fields from an earlier edit.
        volumeIntent = new Intent(this, CementVol.class);
        // адаптер
        sAdapter = new mListAdapterV(this, arr_cem);

        // список
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        // On a fresh start with an empty list, the form opens at once. If that form is cancelled,
        // onActivityResult finishes this screen because the list is still empty.
        if (savedInstanceState == null) {
            if (arr_cem.size() == 0)
                add(null);
        } else {
            Pos = savedInstanceState.getInt("Pos");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    public void add(@SuppressWarnings("unused") View view) {
        // Empty extras make CementVol open with blank fields, since it only prefills when more
        // than one extra is present.
        volumeIntent.replaceExtras(new Bundle());
        startActivityForResult(volumeIntent, ADD);
    }

    public void min(@SuppressWarnings("unused") View view) {
        volumeIntent.replaceExtras(new Bundle());
        startActivityForResult(volumeIntent, MIN);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent,
                                View v,
                                int position,
                                @SuppressWarnings("unused") long id) {
            Pos = position;
            // Passes the stored dimensions, name and count so CementVol prefills its form for
            // editing.
            volumeIntent.putExtra("l", arr_cem.get(position).getA());
            volumeIntent.putExtra("w", arr_cem.get(position).getB());
            volumeIntent.putExtra("h", arr_cem.get(position).getC());
            volumeIntent.putExtra("name", arr_cem.get(position).getName());
            volumeIntent.putExtra("kol", arr_cem.get(position).getQuantity());
            startActivityForResult(volumeIntent, EDIT);
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Id 1 is the single delete item added in onCreateContextMenu.
        if (item.getItemId() == 1) {
            arr_cem.remove(acmi.position);
            // Once the list is empty, the cached JSON copy is dropped as well.
            if (arr_cem.size() == 0)
                new MyCache().remove("arr_cem");
            Solution.V = Converter.TotalV(arr_cem);
            Concrete.V = Converter.TotalV(arr_cem);
            sAdapter.notifyDataSetChanged();

            if (sAdapter.getCount() != 0)
                empty.setVisibility(View.GONE);
            else
                empty.setVisibility(View.VISIBLE);
            setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>",
                    getString(R.string.volume),
                    DF.num(Converter.TotalV(arr_cem)),
                    getString(R.string.unit_m))));
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Volume of one piece times its count, for example v 0.5 with kol 4 gives 2.0. It is
            // used only by the subtraction checks.
            double a = data.getFloatExtra("v", 0) * data.getIntExtra("kol", 0);
            // The sign is "+" only for ADD, so both MIN and EDIT build a "-" entry here. The EDIT
            // branch replaces it with a "+" entry when the edited row was positive.
            TypV type_value = new TypV(
                    requestCode == ADD ? "+" : "-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("l", 0),
                    data.getFloatExtra("w", 0),
                    data.getFloatExtra("h", 0),
                    data.getFloatExtra("v", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD)
                arr_cem.add(type_value);
            if (requestCode == MIN) {
                // A subtraction is accepted only if it is strictly below the current total. With a
                // total of 6.0, a subtraction of 6.0 is refused and the list stays unchanged.
                if (a < Converter.TotalV(arr_cem))
                    arr_cem.add(type_value);
                else {
                    Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (requestCode == EDIT) {
                if (arr_cem.get(Pos).getPos().equals("+")) {
                    arr_cem.set(Pos, new TypV("+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("l", 0),
                            data.getFloatExtra("w", 0),
                            data.getFloatExtra("h", 0),
                            data.getFloatExtra("v", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    // This total leaves out the old "-" entry being replaced.
                    ArrayList<TypV> rest = new ArrayList<>(arr_cem);
                    rest.remove(Pos);
                    if (a < Converter.TotalV(rest)) {
                        arr_cem.set(Pos, type_value);
                    } else {
                        // Returning early skips the totals update and the empty-list check below.
                        Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            // Both calculators read their volume from these statics, so they are refreshed after
            // every accepted change.
            Solution.V = Converter.TotalV(arr_cem);
            Concrete.V = Converter.TotalV(arr_cem);
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
        // Runs for cancelled results too, closing the screen when nothing was ever added.
        if (sAdapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // добавляем пункты меню
        menu.add(0, 1, 0, R.string.calculator);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the single calculator entry, opens CalcVar. Returning
        // false leaves the item unconsumed.
        new CalcVar(this);
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Persists the list as JSON under arr_cem each time the activity is destroyed, including
        // during configuration changes.
        new MyCache().setString("arr_cem", new Gson().toJson(arr_cem));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the current total with a superscript 3. It is recomputed on resume so it
        // reflects results handled while the form was open.
        setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>",
                getString(R.string.volume),
                DF.num(Converter.TotalV(arr_cem)),
                getString(R.string.unit_m))));
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
