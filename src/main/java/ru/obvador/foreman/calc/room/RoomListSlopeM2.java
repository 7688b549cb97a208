/*
 * Keeps the list of slope areas. Each row is a TypS entered in the RoomS editor and always marked
 * "+". On a fresh start with an empty list the editor opens at once. Adding uses request code 0
 * and a row click uses request code 7, and onActivityResult appends a new row or replaces the
 * clicked one. After each change room.Res() runs, and the title shows Room.s_slope with at most
 * two decimals when it is non-zero. The static list is written to MyCache as JSON on destroy.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListSlopeM2 extends BaseActivity {

    ListView listView;
    mListAdapterS adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows. Rows added here are always "+".
     */
    public static ArrayList<TypS> arr_slope_m2 = new ArrayList<>();
    /**
     * Index of the row being edited. It is restored from the saved state so that a request 7
     * result after recreation targets the same row.
     */
    int selectedRow;
    TextView emptyView;
    Room room;
    TypS item;

    /**
     * Pattern "0.##" with a dot separator, so an s_slope of 3.25 shows as "3.25" and 4.0 shows as
     * "4".
     */
    DecimalFormat formatter;
    DecimalFormatSymbols formatSymbols;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            selectedRow = savedInstanceState.getInt("selectedRow");
        setContentView(R.layout.room_list);

        formatSymbols = DecimalFormatSymbols.getInstance();
        // The default locale may use a comma, so the separator is set to a dot before the
        // formatter is created.
        formatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        // Created before add(null) below, because that call launches through this intent.
        detailIntent = new Intent(this, RoomS.class);
        // Both conditions must hold: this is a first start, not a recreation, and no rows are held
        // yet. Only then does the editor open without a tap.
        if(savedInstanceState==null&(arr_slope_m2.size()==0)){
            add(null);
        }
        adapter = new mListAdapterS(this, arr_slope_m2);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        // The min button is hidden, so every row enters with the "+" sign.
        findViewById(R.id.min).setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.empty);

    }
    public void add(View view){
        // Clears the extras left on the reused intent by an earlier edit.
        detailIntent.replaceExtras(new Bundle());
        // Request code 0 tells onActivityResult to append the result as a new row.
        detailIntent.putExtra("title","ОТКОСЫ");
        startActivityForResult(detailIntent,0);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1: arr_slope_m2.remove(acmi.position);
                room.Res();
                // The empty check comes first, so an empty list always gets the plain title and
                // loses its cache entry. Otherwise a non-zero s_slope is shown, for example 12.5
                // as "12.5".
                if(arr_slope_m2.size()==0){
                    setTitle(getString(R.string.title_room_slope_m2));
                    MyCache cache=new MyCache();
                    cache.remove("arr_slope_m2");
                } else if(Room.s_slope !=0){
                    setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_m2_,formatter.format(Room.s_slope))));
                } else {
                    setTitle(getString(R.string.title_room_slope_m2));
                }
                adapter.notifyDataSetChanged();
                if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE); else emptyView.setVisibility(View.VISIBLE);
                break;
            default: return super.onContextItemSelected(item);
        }
        return true;
    }
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's a, b, name and quantity are written over whatever extras the reused intent
            // holds, so RoomS receives the clicked row's current values.
            selectedRow = position;
            detailIntent.putExtra("a", arr_slope_m2.get(position).getA());
            detailIntent.putExtra("b", arr_slope_m2.get(position).getB());
            detailIntent.putExtra("name", arr_slope_m2.get(position).getName());
            detailIntent.putExtra("kol", arr_slope_m2.get(position).getQuantity());
            detailIntent.putExtra("title", getString(R.string.title_room_slope_m2));
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new entry per result, so rows already in the list are not changed in place.
            item = new TypS("+", data.getStringExtra("name"), data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
            if(requestCode==0){
                arr_slope_m2.add(item);
            }
            if(requestCode==7){
                // Only a "+" row is replaced. room.Res() and the refresh that follow run for both
                // request codes.
                if(arr_slope_m2.get(selectedRow).getPos().equals("+")){
                    arr_slope_m2.set(selectedRow,item);
                }
            }room.Res();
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
        // Only the index is saved, because the rows live in the static list.
        outState.putInt("selectedRow", selectedRow);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        MyCache cache=new MyCache();
        // The list is saved as JSON under "arr_slope_m2".
        cache.setString("arr_slope_m2", new Gson().toJson(arr_slope_m2));
    }
    @Override
    protected void onResume(){
        super.onResume();
        // A zero s_slope leaves the title unchanged, since onCreate sets none.
        if(Room.s_slope !=0){
            setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_m2_,formatter.format(Room.s_slope))));
        }
        // The empty view is only hidden here. Only deleting the last row shows it.
        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
