/*
 * Runs a list screen of wall pieces for the brick calculator, where each row holds a name, two
 * sides, a square and a count, and is added with a "+" or "-" sign. The add, min and item-click
 * handlers open BrickS with request codes 0, 1 and 2, and onActivityResult turns the returned
 * extras into a row and applies it. After each change Brick.S is reset through setS to
 * Converter.TotalS of the list, and the title shows that total. The list is static, written to
 * MyCache as JSON in onDestroy and read back in onResume when it is empty.
 */
package ru.obvador.foreman.calc.brick;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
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
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class BrickList extends AppCompatActivity {

    TextView emptyView;
    /**
     * Shared with Brick and BrickText. A row whose position is "+" adds its area and "-" subtracts
     * it.
     */
    public static ArrayList<TypS> arr_brick = new ArrayList<>();
    /**
     * The list this screen edits, its cache key and the calculator whose S follows it: Brick's
     * here, Block's in blocks.BlockList.
     */
    protected ArrayList<TypS> arr = arr_brick;
    protected String key = "arr_brick";

    /**
     * Subclasses override this, together with arr and key, so the same screen drives another
     * calculator's square.
     */
    protected void setS(float s) {
        Brick.S = s;
    }

    Intent brickIntent;
    ListView listView;
    mListAdapterS adapter;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols otherSymbols;
    /**
     * Index of the row opened for editing, read when request code 2 returns.
     */
    int currentPos;
    TypS row;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring currentPos lets an edit result that arrives after recreation still replace the
        // right row.
        if (savedInstanceState != null) {
            currentPos = savedInstanceState.getInt("currentPos");
        }
        setContentView(R.layout.room_list);
        otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", otherSymbols);
        setTitle(R.string.title_brick_s);
        brickIntent = new Intent(this, BrickS.class);
        // Only on a fresh start does an empty list open the entry form at once; after recreation
        // the form would open twice.
        if (savedInstanceState == null) {
            if (arr.size() == 0) {
                add(null);
            }
        }
        adapter = new mListAdapterS(this, arr);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    public void add(View view) {
        // Clearing the flags drops the edit flag 2 left by an item click, so BrickS shows a blank
        // form instead of the old row's extras.
        brickIntent.setFlags(0);
        startActivityForResult(brickIntent, 0);
    }

    public void min(View view) {
        brickIntent.setFlags(0);
        startActivityForResult(brickIntent, 1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean b;
        switch (item.getItemId()) {
            case 1:
                arr.remove(info.position);
                // Once the last row is deleted, the saved copy is dropped as well, so onResume
                // does not reload it.
                if (arr.size() == 0)
                    new MyCache().remove(key);
                // Brick.S must follow every change to the list.
                setS(Converter.TotalS(arr));
                adapter.notifyDataSetChanged();
                // The empty-list hint is shown only when no rows remain.
                if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
                else emptyView.setVisibility(View.VISIBLE);
                setTitle(ViewUtils.fromHtml(getString(R.string.text_square_wall, decimalFormat.format(Converter.TotalS(arr)))));
                b = true;
                break;
            default:
                b = super.onContextItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request codes: 0 adds a "+" row, 1 adds a "-" row, 2 replaces the row at currentPos,
            // which keeps its sign.
            String sign = requestCode == 0 || requestCode == 2 && arr.get(currentPos).getPos().equals("+") ? "+" : "-";
            row = new TypS(sign, data.getStringExtra("name"),
                    Float.parseFloat(data.getStringExtra("a")),
                    Float.parseFloat(data.getStringExtra("b")),
                    data.getFloatExtra("s", 0f),
                    Integer.parseInt(data.getStringExtra("kol")));
            if (requestCode == 0) {
                arr.add(row);
            }
            if (requestCode == 1) {
                // A subtraction may not reach the current total, for example with a total of 20
                // m², 2 m² times 10 is rejected. The early return leaves the list and S unchanged.
                if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol"))
                        >= Converter.TotalS(arr)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }
                arr.add(row);
            }
            if (requestCode == 2) {
                // An edit keeps the row's sign, and only "-" rows are checked against the total.
                // The row being replaced is left out of the square it is checked against.
                if (arr.get(currentPos).getPos().equals("+")) {
                    arr.set(currentPos, row);
                } else {
                    // The check runs on a copy without the edited row, so a "-" row's old square
                    // does not count against its new one.
                    ArrayList<TypS> rest = new ArrayList<>(arr);
                    rest.remove(currentPos);
                    if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol"))
                            >= Converter.TotalS(rest)) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        arr.set(currentPos, row);
                    }
                }
            }
            setS(Converter.TotalS(arr));
            adapter.notifyDataSetChanged();
            // After a successful add or edit the list has at least one row, so the hint is hidden.
            emptyView.setVisibility(View.GONE);
        }
        // This runs for any result code, so cancelling the first form on an empty list closes the
        // screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, final int position,
                                long id) {
            currentPos = position;
            brickIntent.putExtra("a", String.valueOf(arr.get(position).getA()));
            brickIntent.putExtra("b", String.valueOf(arr.get(position).getB()));
            brickIntent.putExtra("name", arr.get(position).getName());
            brickIntent.putExtra("kol", String.valueOf(arr.get(position).getQuantity()));
            // Flag 2 tells BrickS to prefill its fields from these extras.
            brickIntent.setFlags(2);
            startActivityForResult(brickIntent, 2);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item opens CalcVar, and false lets the item take its normal handling.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPos", currentPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved on every destroy, so rows survive the process being ended, not only rotation.
        new MyCache().setString(key, new Gson().toJson(arr));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static list outlives the activity, so the cache is read only when it holds nothing,
        // and S is set from what was loaded.
        if (arr.size() == 0) {
            arr.addAll(Converter.arrayS(new MyCache().getString(key)));
            setS(Converter.TotalS(arr));
        }
        setTitle(ViewUtils.fromHtml(getString(R.string.text_square_wall, decimalFormat.format(Converter.TotalS(arr)))));
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
