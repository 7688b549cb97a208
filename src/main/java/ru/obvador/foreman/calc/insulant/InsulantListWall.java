/*
 * Keeps a list of wall area rows, each marked "+" (added) or "-" (subtracted), in a static list
 * that other classes read. The add, subtract and row-click actions open RoomS through one reused
 * intent with request codes 0, 1 and 2. onActivityResult checks that the net area stays above
 * zero, then changes the list and writes the net total into SoftInsulant.S and PpsInsulant.square.
 * The list is saved to MyCache as JSON in onDestroy and loaded back in onResume when the list is
 * empty. A context menu deletes rows and recomputes the same totals.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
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
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class InsulantListWall extends BaseActivity {

    mListAdapterS adapter;
    /**
     * Position of the last clicked row; request code 2 replaces this row and keeps its sign.
     */
    int selectedIndex;
    TextView emptyView;
    /**
     * Static, so the rows outlive this activity and are read by InsulantText; every row's pos is
     * "+" or "-".
     */
    public static ArrayList<TypS> arr_insulant = new ArrayList<>();
    ListView listView;
    DecimalFormat formatter;
    DecimalFormatSymbols symbols;
    /**
     * One intent is shared by every launch, so extras left by one launch stay in it unless they
     * are replaced.
     */
    Intent intent;
    TypS item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        // Restoring the index lets an edit result that arrives after the activity is recreated
        // still reach the right row.
        if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        // The '.' separator and "0.##" print totals such as 12.5 as "12.5" and 10.0 as "10".
        formatter = new DecimalFormat("0.##", symbols);
        setTitle(getString(R.string.title_square));
        intent = new Intent(this, RoomS.class);

        // On a fresh start with no rows, the "+" input screen opens at once; if it is cancelled,
        // onActivityResult sees zero rows and finishes.
        if (savedInstanceState == null && arr_insulant.size() == 0) {
            add(null);
        }
        adapter = new mListAdapterS(this, arr_insulant);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Request code 0 adds a "+" row. The extras left by an item click are cleared, so the input
     * screen opens blank.
     */
    public void add(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_square));
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 adds a "-" row, which subtracts an opening from the total; the extras are
     * cleared as in add.
     */
    public void min(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_square));
        startActivityForResult(intent, 1);
    }

    /**
     * RoomS prefills its fields from these extras. Request code 2 replaces the row at
     * selectedIndex.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
            selectedIndex = position;
            intent.putExtra("a", arr_insulant.get(position).getA());
            intent.putExtra("b", arr_insulant.get(position).getB());
            intent.putExtra("name", arr_insulant.get(position).getName());
            intent.putExtra("kol", arr_insulant.get(position).getQuantity());
            intent.putExtra("title", getString(R.string.title_square));
            startActivityForResult(intent, 2);
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the id that onContextItemSelected tests for to delete a row.
        menu.add(0, 1, 0, "Удалить запись");
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
        boolean resultik = true;
        if (item.getItemId() == 1) {
            arr_insulant.remove(acmi.position);
            if (arr_insulant.size() == 0) {
                // Clearing the cached JSON under the key onResume reads means the deleted rows are
                // not loaded again the next time the list is empty.
                MyCache cache = new MyCache();
                cache.remove("arr_insulant");
            }
            // Both shared totals are recomputed after a delete, just as after a result.
            SoftInsulant.S = sumSquare(arr_insulant);
            PpsInsulant.square = sumSquare(arr_insulant);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            setTitle(ViewUtils.fromHtml(getString(R.string.text_square, formatter.format(sumSquare(arr_insulant)))));

        } else {
            resultik = super.onContextItemSelected(item);
        }
        return resultik;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The row is built before validation: codes 0 and 1 set "+" and "-", and code 2 copies
            // the sign of the row being replaced.
            item = new TypS(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_insulant.get(selectedIndex).getPos(),
                    intent.getStringExtra("name"), intent.getFloatExtra("a", 0), intent.getFloatExtra("b", 0),
                    intent.getFloatExtra("s", 0), intent.getIntExtra("kol", 0));
            if (requestCode == 0) {
                arr_insulant.add(item);
            }
            if (requestCode == 1) {
                // A subtraction is refused if it would use up the whole net area. For example, a
                // total of 20 and a new row with s 4 and kol 5 gives 20 >= 20, so a toast is shown
                // and nothing is added. The early return also skips the empty-list check below.
                if (intent.getFloatExtra("s", 0) * intent.getIntExtra("kol", 0) >= sumSquare(arr_insulant)) {
                    Toast.makeText(this, R.string.error_brick,  Toast.LENGTH_LONG).show();
                    return;
                }
                arr_insulant.add(item);
            }
            if (requestCode == 2) {
                // An edit keeps the sign of the row it replaces. For a "-" row, the old row's
                // subtraction is added back to the total being compared.
                if (arr_insulant.get(selectedIndex).getPos().equals("+")) {
                    // set returns the old row, so the edit can be tried, the total recomputed, and
                    // the old row put back if the net is 0 or below. For example, with "+" 30 and
                    // "-" 10, changing the 30 to 8 gives -2, so the change is undone.
                    TypS old = arr_insulant.set(selectedIndex, item);
                    if (sumSquare(arr_insulant) <= 0) {
                        arr_insulant.set(selectedIndex, old);
                        Toast.makeText(this, R.string.error_brick,  Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // Example: with rows "+" 30 and "-" 2×5×1, the total is 20. Adding back 10
                    // gives 30, so a new s×kol of 25 is accepted and 30 is refused.
                    if (intent.getFloatExtra("s", 0) * intent.getIntExtra("kol", 0) >= sumSquare(arr_insulant)
                            + arr_insulant.get(selectedIndex).getA() * arr_insulant.get(selectedIndex).getB()
                            * arr_insulant.get(selectedIndex).getQuantity()) {
                        Toast.makeText(this, R.string.error_brick,  Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_insulant.set(selectedIndex, item);
                }
            }
            SoftInsulant.S = sumSquare(arr_insulant);
            PpsInsulant.square = sumSquare(arr_insulant);

            adapter.notifyDataSetChanged();
            // After any accepted result at least one row exists, so the empty label is hidden.
            emptyView.setVisibility(View.GONE);
        }
        // This check runs whatever the result code, so a cancelled input with no rows closes the
        // list screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /**
     * Returns A×B×quantity summed over "+" rows, minus the same product over "-" rows; rows with
     * any other pos add nothing, and an empty list gives 0. For example, "+" 3×4×2 and "-" 1×2×1
     * give 24 − 2 = 22. The s value stored in a row is not used here.
     */
    static float sumSquare(ArrayList<TypS> arr) {
        float S = 0;
        if (arr.size() == 0) {
        }
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).getPos().equals("+")) {
                float s = arr.get(i).getA() * arr.get(i).getB();
                float kol = arr.get(i).getQuantity();
                S += s * kol;
            }
            if (arr.get(i).getPos().equals("-")) {
                float s = arr.get(i).getA() * arr.get(i).getB();
                float kol = arr.get(i).getQuantity();
                S -=  s * kol;
            }
        }
        return S;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item builds a CalcVar for this activity and then returns false.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache cache = new MyCache();
        // The whole list is written as JSON each time the activity is destroyed, under the key
        // that onResume and the delete path use.
        cache.setString("arr_insulant", new Gson().toJson(arr_insulant));

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cached rows are loaded only into an empty list, so rows already in memory win over the
        // cache; the totals are recomputed after the load.
        if (arr_insulant.size() == 0) {
            MyCache cache = new MyCache();
            arr_insulant.addAll(Converter.arrayS(cache.getString("arr_insulant")));
            SoftInsulant.S = sumSquare(arr_insulant);
            PpsInsulant.square = sumSquare(arr_insulant);
        }
        setTitle(ViewUtils.fromHtml(getString(R.string.text_square, formatter.format(sumSquare(arr_insulant)))));
        // The empty label is only hidden here; it stays as it was when the list is empty.
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
