package ru.obvador.foreman.room;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class RoomListSlopeM2 extends AppCompatActivity {

    ListView listView;
    SimpleAdapter adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows with keys position, name, a, b, s and kol. Rows added here are
     * always "+".
     */
    public static ArrayList arr_slope_m2 = new ArrayList();
    int selectedRow;
    TextView emptyView;
    Room room;
    Map item;

    DecimalFormat formatter;
    DecimalFormatSymbols formatSymbols;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        // The decimal separator is forced to '.'. "0.##" gives at most two decimals, so 1.005
        // shows as "1" and 2.5 as "2.5".
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        detailIntent = new Intent(this, RoomS.class);
        // On a fresh start with no rows, the editor opens at once. It does not reopen after
        // recreation. The view argument is unused, so null is accepted.
        if(savedInstanceState==null&(arr_slope_m2.size()==0)){
            add(null);
        }
        // Keys and view ids are paired by index.
        String[] from = new String[] {"position","name", "a", "b", "s", "kol"};
        int[] to = new int[] { R.id.id,R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol };
        adapter = new SimpleAdapter(this, arr_slope_m2, R.layout.room_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        // No subtraction entries on this screen, so the min button is hidden.
        findViewById(R.id.min).setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.empty);

    }
    public void add(View view){
        detailIntent.putExtra("title","ОТКОСЫ");
        // Resets flags 7 left on the reused intent by an earlier edit.
        detailIntent.setFlags(0);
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
            // Emptying the list also removes the cached "arr_slope_m2" and restores the plain
            // title.
            case 1: arr_slope_m2.remove(acmi.position);
                if(arr_slope_m2.size()==0){
                    setTitle(getString(R.string.title_room_slope_m2));
                    Cache cache=new Cache(this);
                    cache.remove("arr_slope_m2");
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
            // Remembered so that result code 7 overwrites this row.
            selectedRow = position;
            // Every row must hold non-null a, b, name and kol, or toString throws.
            detailIntent.putExtra("a",((Map) arr_slope_m2.get(position)).get("a").toString());
            detailIntent.putExtra("b",((Map) arr_slope_m2.get(position)).get("b").toString());
            detailIntent.putExtra("name", ((Map) arr_slope_m2.get(position)).get("name").toString());
            detailIntent.putExtra("kol", ((Map) arr_slope_m2.get(position)).get("kol").toString());
            detailIntent.setFlags(7);
            detailIntent.putExtra("title", getTitle());
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new map per result, so rows already in the list are not changed in place.
            item = new HashMap();
            item.put("name",data.getStringExtra("name"));
            item.put("a",data.getStringExtra("a"));
            item.put("b",data.getStringExtra("b"));
            // A missing "s" extra is stored as "0".
            item.put("s",formatter.format(data.getFloatExtra("s", 0)));
            item.put("kol",data.getStringExtra("kol"));
            if(requestCode==0){
                item.put("position","+");
                arr_slope_m2.add(item);
            }
            if(requestCode==7){
                // Only "+" rows are replaced. This screen only adds "+", so every edit applies.
                if(((Map)arr_slope_m2.get(selectedRow)).get("position").equals("+")){
                    item.put("position","+");
                    arr_slope_m2.set(selectedRow,item);
                }
            }room.Res();
            // Reached for any OK result, including request codes other than 0 and 7.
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
            case R.id.calc:new CalcVar(this);
                break;

        }
        return false;
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Cache cache=new Cache(this);
        // The list is saved as a string under "arr_slope_m2".
        cache.setString("arr_slope_m2", Converter.arr(arr_slope_m2));
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The title shows the area only when it is nonzero, formatted to at most two decimals.
        if(Room.s_slope !=0){
            setTitle(Span.fromHtml(getString(R.string.title_room_slope_m2_,formatter.format(Room.s_slope))));
        }
        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
