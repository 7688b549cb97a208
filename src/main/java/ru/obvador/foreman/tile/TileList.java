/*
 * Lists tile area rows in the static arr_tile. Each row is a map with name, a, b, s and kol, plus
 * a "+" or "-" sign under "position". The add and min buttons open TileS with request codes 0 and
 * 1, and a row click opens it with code 2 and the row's values for editing. onActivityResult turns
 * the returned extras into a map and checks that subtracting rows cannot drive the total to zero
 * or below. calcTotalArea gives the net area, which is written to Tile.I and the title. The list
 * is saved to Cache under "arr_tile" in onDestroy and reloaded whenever the static list is found
 * empty.
 */
package ru.obvador.foreman.tile;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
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

public class TileList extends AppCompatActivity
{
    SimpleAdapter adapter;
    DecimalFormatSymbols formatSymbols;
    DecimalFormat decimalFormat;
    /**
     * Static, so rows survive this activity being recreated. Every entry is a map whose keys match
     * the adapter's "from" array.
     */
    public static ArrayList arr_tile = new ArrayList();
    ListView tile_list;
    Intent tileIntent;
    TextView emptyView;
    Map<String, String> mMap;
    /**
     * The row being edited by a code-2 request. It is kept in the saved state so the result still
     * finds its row after recreation.
     */
    int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
// Kratnost' tochek posle zapyatoy
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        // The fixed '.' separator keeps the stored "s" strings readable by Float.parseFloat in
        // calcTotalArea whatever the locale. For example 3.456 becomes "3.46" and 4.0 becomes "4".
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        setTitle(getString(R.string.title_square));
        tileIntent = new Intent(this, TileS.class);
        if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");
        // A first launch with no rows opens the input screen at once. tileIntent must already be
        // built by this point.
        if (savedInstanceState == null && arr_tile.size() == 0)
        {
            add(null);
        }
// Spisok dobavlennih pomescheniy
        adapter = new SimpleAdapter(this, arr_tile,
                R.layout.room_item, new String[]{"position",
                "name", "a", "b", "s", "kol"},
                new int[]{R.id.id, R.id.name, R.id.a, R.id.b, R.id.S,
                        R.id.kol});

        tile_list = (ListView) findViewById(R.id.list);
        tile_list.setAdapter(adapter);

// Click na element dlya redaktirovaniya zapisi
        tile_list.setOnItemClickListener(itemClickListener);
        registerForContextMenu(tile_list);
        emptyView = (TextView) findViewById(R.id.empty);
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            selectedIndex = position;
            // Flag 2 on the reused intent tells TileS to prefill its fields from these extras.
            tileIntent.putExtra("a", ((Map) arr_tile.get(position)).get("a").toString());
            tileIntent.putExtra("b", ((Map) arr_tile.get(position)).get("b").toString());
            tileIntent.putExtra("name", ((Map) arr_tile.get(position)).get("name").toString());
            tileIntent.putExtra("kol", ((Map) arr_tile.get(position)).get("kol").toString());
            tileIntent.setFlags(2);
            startActivityForResult(tileIntent, 2);
        }
    };

// Add room
    public void add(View v)
    {
        // Resets the flags to 0, clearing a 2 left on the shared intent by an earlier row click,
        // so TileS opens empty.
        tileIntent.setFlags(0);
        startActivityForResult(tileIntent, 0);
    }
// Sub room
    public void min(View v)
    {
        tileIntent.setFlags(0);
        // The same input screen as add; request code 1 makes the result a subtracted "-" row.
        startActivityForResult(tileIntent, 1);
    }
// ContextMenu on longClick
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the id handled by case 1 in onContextItemSelected.
        menu.add(0, 1, 0, "Удалить запись");
    }
// Delete record in ContextMenu
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case 1:
                arr_tile.remove(acmi.position);
                // Removing the last row also drops the cached copy, otherwise onResume would
                // reload the rows just deleted.
                if(arr_tile.size() == 0)
                {
                    Cache cache = new Cache(TileList.this);
                    cache.remove("arr_tile");
                }
                Tile.I = calcTotalArea(arr_tile);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() != 0)
                {
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                setTitle(Span.fromHtml(getString(R.string.text_square, decimalFormat.format(calcTotalArea(arr_tile)))));
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
// Dostaem Extra primenyaem vychisleniya
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before onResume, so an empty static list is refilled here first.
        if (arr_tile.size() == 0)
            arr_tile.addAll(Converter.arr(new Cache(this).getString("arr_tile")));
// Add room
        if (resultCode == RESULT_OK)
        {
            // s arrives as a float and is stored formatted, while a, b and kol are kept as the raw
            // strings TileS sent.
            mMap = new HashMap<String, String>();
                mMap.put("name", data.getStringExtra("name"));
                mMap.put("a", data.getStringExtra("a"));
                mMap.put("b", data.getStringExtra("b"));
                mMap.put("s", decimalFormat.format(data.getFloatExtra("s", 0)));
                mMap.put("kol", data.getStringExtra("kol"));
            if (requestCode == 0)
            {
                mMap.put("position", "+");
                arr_tile.add(mMap);
            }
// Sub room
            if (requestCode == 1)
            {
                // A subtraction must leave a positive net area. With a total of 20, a returned s
                // of 6 and kol of 4 gives 24 ≥ 20, so a toast is shown and nothing is added.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= calcTotalArea(arr_tile))
                {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    // Returning here skips the adapter refresh and the empty-list check below.
                    return;
                }
                else
                {
                    mMap.put("position", "-");
                    arr_tile.add(mMap);
                }
            }
// Add & Sub rooms edit
            if (requestCode == 2)
            {
                // Editing keeps the row's original sign. A "+" edit that leaves no positive total is
                // undone.
                if (((Map) arr_tile.get(selectedIndex)).get("position").equals("+"))
                {
                    mMap.put("position", "+");
                    // set returns the replaced row, which is put back if the new net area is 0 or
                    // less.
                    Object old = arr_tile.set(selectedIndex, mMap);
                    if (calcTotalArea(arr_tile) <= 0)
                    {
                        arr_tile.set(selectedIndex, old);
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    // The new value is checked against the total without the row being replaced.
                    ArrayList rest = new ArrayList(arr_tile);
                    // The edited row's old value is left out of the total. With rows +20 and −5,
                    // editing the −5 to 8 compares 8 against 20 and is accepted.
                    rest.remove(selectedIndex);
                    if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= calcTotalArea(rest))
                    {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        mMap.put("position", "-");
                        arr_tile.set(selectedIndex, mMap);
                    }
                }
            }
            // Reached only with RESULT_OK, when a row was added or replaced, so the list cannot be
            // empty here.
            Tile.I = calcTotalArea(arr_tile);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
// Esli spisok pustoy, zakryvaem
        if (adapter.getCount() == 0)
        {
            finish();
        }
    }
// Schotchik ploschadi
    static float calcTotalArea(ArrayList arrayList)
    {
        // Adds s×kol for "+" rows and subtracts it for "-" rows; rows with any other sign are
        // skipped and an empty list gives 0. For example +{s 12.5, kol 2} and −{s 3, kol 1} give
        // 25 − 3 = 22.
        float s1, s2, area;
        s1 = 0;
        s2 = 0;
        area = 0;
        if (arrayList.size() == 0)
            ;
        for(int i = 0; i < arrayList.size(); i++)
        {
            if (((Map) arrayList.get(i)).get("position").equals("+"))
            {
                s1 = Float.parseFloat(((Map) arrayList.get(i)).get("s").toString());
                s1 = s1 * Float.parseFloat(((Map) arrayList.get(i)).get("kol").toString());
                area = area + s1;
            }
            if (((Map) arrayList.get(i)).get("position").equals("-"))
            {
                s2 = Float.parseFloat(((Map) arrayList.get(i)).get("s").toString());
                s2 = s2 * Float.parseFloat(((Map) arrayList.get(i)).get("kol").toString());
                area = area - s2;
            }
        }
        return area;
    }
// Menu
    public boolean onCreateOptionsMenu(Menu calc_summ_menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, calc_summ_menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem actionM)
    {
        // Any menu item constructs CalcVar for this activity and reports the selection as
        // unhandled.
        new CalcVar(TileList.this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Converter.arr turns the list into a string here and back into a list on load; "arr_tile"
        // is the key that onResume and onActivityResult read.
        Cache cache = new Cache(this);
        String str = Converter.arr(arr_tile);
        cache.setString("arr_tile", str);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The static list is reloaded only when empty, because it otherwise still holds this
        // process's rows. Tile.I is recomputed after loading.
        if (arr_tile.size() == 0)
        {
            Cache cache = new Cache(this);
            arr_tile.addAll(Converter.arr(cache.getString("arr_tile")));
            Tile.I = calcTotalArea(arr_tile);
        }
        // The title shows the net area again on every resume.
        setTitle(Span.fromHtml(getString(R.string.text_square, decimalFormat.format(calcTotalArea(arr_tile)))));
        if (adapter.getCount() != 0)
        {
            emptyView.setVisibility(View.GONE);
        }
    }
}
