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

public class RoomListRoof extends AppCompatActivity {

    ListView listView;
    SimpleAdapter adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows, so it outlives this activity and is also what onDestroy saves to
     * the cache. Each row is a map with keys position, name, a, b, s and kol. Position is "+" for
     * added areas and "-" for subtracted ones.
     */
    public static ArrayList arr_roof = new ArrayList();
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
        setTitle(getString(R.string.title_sections_roof));
        // The decimal separator is forced to '.' whatever the locale. "0.##" keeps at most two
        // decimals, so 3.456 shows as "3.46" and 4.0 as "4".
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.##", formatSymbols);
        room = new Room();

        detailIntent = new Intent(this, RoomS.class);
        // Keys and view ids are paired by index. The "position" sign is shown in R.id.id.
        String[] from = new String[] {"position","name", "a", "b", "s", "kol"};
        int[] to = new int[] { R.id.id,R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol };
        adapter = new SimpleAdapter(this, arr_roof, R.layout.room_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }
    /**
     * Request code 0 means the returned row is stored as "+".
     */
    public void add(View view){

        detailIntent.putExtra("title", getTitle());
        // detailIntent is reused for every launch, so flags and title are set again each time.
        // setFlags replaces the flags from an earlier edit (7). Extras put by an edit stay on the
        // intent.
        detailIntent.setFlags(0);
        startActivityForResult(detailIntent,0);
    }
    /**
     * Request code 1 means the returned row is stored as "-".
     */
    public void min(View view){

        detailIntent.putExtra("title", getTitle());
        detailIntent.setFlags(0);
        startActivityForResult(detailIntent,1);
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
            // When the last row goes, the cached copy is dropped too. Otherwise onResume would
            // reload the deleted rows into the empty list.
            case 1: arr_roof.remove(acmi.position);
                if(arr_roof.size()==0){
                    setTitle(getString(R.string.title_sections_roof));
                    Cache cache=new Cache(this);
                    cache.remove("arr_roof");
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
            // Remembered so that result code 7 overwrites this same row.
            selectedRow = position;
            // Every row must hold non-null a, b, name and kol, or toString throws.
            detailIntent.putExtra("a",((Map) arr_roof.get(position)).get("a").toString());
            detailIntent.putExtra("b",((Map) arr_roof.get(position)).get("b").toString());
            detailIntent.putExtra("name", ((Map) arr_roof.get(position)).get("name").toString());
            detailIntent.putExtra("kol", ((Map) arr_roof.get(position)).get("kol").toString());
            detailIntent.setFlags(7);
            detailIntent.putExtra("title", getTitle());
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new map each time, so rows already in the list are never changed in place.
            item = new HashMap();
            item.put("name",data.getStringExtra("name"));
            item.put("a",data.getStringExtra("a"));
            item.put("b",data.getStringExtra("b"));
            item.put("s",formatter.format(data.getFloatExtra("s", 0)));
            item.put("kol",data.getStringExtra("kol"));
            if(requestCode==0){
                item.put("position","+");
                arr_roof.add(item);
            }
            if(requestCode==1){
                // A subtraction's total (s × kol) must stay below the roof area. For example, s
                // 2.5 and kol 3 give 7.5, which is rejected if s_roof ≤ 7.5. kol must parse as an
                // int. On rejection the method returns before the list or totals change.
                if(data.getFloatExtra("s", 0)* Integer.parseInt(data.getStringExtra("kol"))>=Room.s_roof) {
                    Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position","-");
                arr_roof.add(item);
            }
            if(requestCode==7){
                // An edit keeps the sign of the row it replaces.
                if(((Map)arr_roof.get(selectedRow)).get("position").equals("+")){
                    item.put("position","+");
                    arr_roof.set(selectedRow,item);
                } else {
                    // The limit is only enforced while s_roof is positive.
                    if(Room.s_roof>0&data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= Room.s_roof) {
                        Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_roof.set(selectedRow, item);
                }
            }room.Res();
            // Any accepted add or edit leaves at least one row, so the empty view is hidden.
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
        // The list is saved as a string under "arr_roof" and read back in onResume.
        cache.setString("arr_roof", Converter.arr(arr_roof));
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Only a nonzero net value replaces the title. Otherwise the current title stays.
        if((Room.dop_roof-Room.min_roof)!=0){
            setTitle(Span.fromHtml(getString(R.string.title_sections_roof_,formatter.format(Room.dop_roof-Room.min_roof))));
        }
        // Reload from the cache only when memory holds nothing, so rows already in memory are
        // never duplicated or overwritten.
        if(arr_roof.size()==0) {
            Cache cache = new Cache(this);
            arr_roof.addAll(Converter.arr(cache.getString("arr_roof")));
        }
        // Only hides the empty view. Showing it is left to the delete handler.
        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
