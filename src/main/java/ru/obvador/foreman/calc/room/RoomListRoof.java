/*
 * Keeps the roof list screen. Each row is a rectangle area entered in the RoomS editor and marked
 * "+" to add it or "-" to subtract it. The add and min buttons and a row click all start RoomS
 * through one reused intent, with request codes 0, 1 and 7. onActivityResult turns the returned
 * extras into a new TypS, which is appended or replaces the clicked row. After each change
 * room.Res() runs and the title is rebuilt from Room.dop_roof minus Room.min_roof. The static list
 * is written to MyCache as JSON on destroy and reloaded in onResume when it is empty.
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
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListRoof extends BaseActivity {

    ListView listView;
    mListAdapterS adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows, so it outlives this activity and is also what onDestroy saves to
     * the cache. Position is "+" for added areas and "-" for subtracted ones.
     */
    public static ArrayList<TypS> arr_roof = new ArrayList<>();
    /**
     * Index of the row being edited. It is kept across recreation so that a request 7 result still
     * replaces the right row.
     */
    int selectedRow;
    TextView emptyView;
    Room room;
    TypS item;

    /**
     * Formats title numbers with at most two decimals and a dot separator, so 15.5 shows as "15.5"
     * and 10.0 shows as "10".
     */
    DecimalFormat formatter;
    DecimalFormatSymbols formatSymbols;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            selectedRow = savedInstanceState.getInt("selectedRow");
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_roof));
        // The symbols follow the default locale, so the separator is forced to a dot before the
        // formatter is built.
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        // Target of every launch in this screen. It is built once and reused, so extras from one
        // launch stay on it until they are replaced or cleared.
        detailIntent = new Intent(this, RoomS.class);
        // The adapter wraps the static list itself, so any change to arr_roof shows after
        // notifyDataSetChanged.
        adapter = new mListAdapterS(this, arr_roof);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }
    public void add(View view){

        // detailIntent is reused for every launch, so the extras of an earlier edit are cleared.
        detailIntent.replaceExtras(new Bundle());
        detailIntent.putExtra("title", getString(R.string.title_sections_roof));
        startActivityForResult(detailIntent,0);
    }
    /**
     * Starts RoomS for a subtracted area. Request code 1 makes onActivityResult mark the row "-"
     * and check it against the roof area.
     */
    public void min(View view){

        detailIntent.replaceExtras(new Bundle());
        detailIntent.putExtra("title", getString(R.string.title_sections_roof));
        startActivityForResult(detailIntent,1);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the delete entry that onContextItemSelected handles.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // The row is removed first, so room.Res() and the title below already see the list
            // without it.
            case 1: arr_roof.remove(acmi.position);
                room.Res();
                // The title shows the net difference, for example dop_roof 20 and min_roof 4.5
                // give "15.5". A zero difference falls back to the plain title.
                if((Room.dop_roof-Room.min_roof)!=0){
                    setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_roof_,formatter.format(Room.dop_roof-Room.min_roof))));
                } else {
                    setTitle(getString(R.string.title_sections_roof));
                }
                // Once the last row is gone the cached JSON is dropped too, so onResume has
                // nothing to reload.
                if(arr_roof.size()==0){
                    setTitle(getString(R.string.title_sections_roof));
                    MyCache cache=new MyCache();
                    cache.remove("arr_roof");
                }
                adapter.notifyDataSetChanged();
                if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE); else emptyView.setVisibility(View.VISIBLE);
                break;
            default: return super.onContextItemSelected(item);
        }
        return true;
    }
    /**
     * An edit does not clear the reused intent. It overwrites the a, b, name, kol and title extras
     * with the clicked row's values before starting RoomS with request code 7.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedRow = position;
            detailIntent.putExtra("a", arr_roof.get(position).getA());
            detailIntent.putExtra("b", arr_roof.get(position).getB());
            detailIntent.putExtra("name", arr_roof.get(position).getName());
            detailIntent.putExtra("kol", arr_roof.get(position).getQuantity());
            detailIntent.putExtra("title", getString(R.string.title_sections_roof));
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new entry each time, so rows already in the list are never changed in place. An
            // edit keeps the sign of the row it replaces.
            item = new TypS(requestCode==0 ? "+" : requestCode==1 ? "-" : arr_roof.get(selectedRow).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
            if(requestCode==0){
                arr_roof.add(item);
            }
            if(requestCode==1){
                // A subtraction's total (s × kol) must stay below the roof area. For example, s
                // 2.5 and kol 3 give 7.5, which is rejected if s_roof ≤ 7.5. On
                // rejection the method returns before the list or totals change.
                if(data.getFloatExtra("s", 0)* data.getIntExtra("kol", 0)>=Room.s_roof) {
                    Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_roof.add(item);
            }
            if(requestCode==7){
                // A "+" row is replaced without any area check.
                if(arr_roof.get(selectedRow).getPos().equals("+")){
                    arr_roof.set(selectedRow,item);
                } else {
                    // For an edited "-" row the check applies only while s_roof is positive. With
                    // s_roof 0, any subtraction is accepted.
                    if(Room.s_roof>0&data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0) >= Room.s_roof) {
                        Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_roof.set(selectedRow, item);
                }
            }room.Res();
            // Reached only when the result was accepted, because a rejected subtraction returned
            // earlier. The adapter is refreshed and the empty view hidden.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only R.id.calc is handled, by constructing a CalcVar with this activity. The method
            // returns false in every case.
            case R.id.calc:new CalcVar(this);
                break;

        }
        return false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the row index is saved, because the rows themselves live in the static list.
        outState.putInt("selectedRow", selectedRow);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        MyCache cache=new MyCache();
        // The list is saved as JSON under "arr_roof" and read back in onResume.
        cache.setString("arr_roof", new Gson().toJson(arr_roof));
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Unlike after a delete, a zero difference leaves the title that onCreate set.
        if((Room.dop_roof-Room.min_roof)!=0){
            setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_roof_,formatter.format(Room.dop_roof-Room.min_roof))));
        }
        // The cache is read only into an empty list, so rows already in memory are not doubled by
        // the cached copy.
        if(arr_roof.size()==0) {
            MyCache cache = new MyCache();
            arr_roof.addAll(Converter.arrayS(cache.getString("arr_roof")));
        }
        // The empty view is only hidden here and is never shown.
        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
