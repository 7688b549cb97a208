package ru.obvador.foreman.room;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;

public class RoomListSlope extends AppCompatActivity {

    ListView listView;
    SimpleAdapter adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows with keys position, name, l and kol. Rows added here are always
     * "+".
     */
    public static ArrayList arr_slope = new ArrayList();
    Button minButton;
    int selectedRow;
    TextView emptyView;
    Room room;
    Map item;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        minButton=(Button)findViewById(R.id.min);
        // This screen has no subtraction entries, so the min button is hidden.
        minButton.setVisibility(View.GONE);
        room = new Room();
        detailIntent = new Intent(this, RoomPer.class);
        // On a fresh start with no rows, the editor opens at once. Recreation after a
        // configuration change does not reopen it. The view argument is unused, so null is
        // accepted.
        if(savedInstanceState==null&(arr_slope.size()==0)){

            add(null);
        }
        String[] from = new String[] {"position","name", "l", "kol"};

        int[] to = new int[] {  R.id.id,R.id.name, R.id.l, R.id.kol };

        adapter = new SimpleAdapter(this, arr_slope, R.layout.room_per_item, from, to);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);

    }
    public void add(View view){
        // The title is a fixed string rather than getTitle(), unlike an edit, which passes the
        // current title.
        detailIntent.putExtra("title","ОТКОСЫ");
        // The reused intent may still carry flags 7 from an edit, so they are reset to 0 here.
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
            // Emptying the list also removes the cached "arr_slope" and restores the plain title.
            case 1: arr_slope.remove(acmi.position);
                if(arr_slope.size()==0){
                    setTitle(getString(R.string.title_room_slope));
                    Cache cache=new Cache(this);
                    cache.remove("arr_slope");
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
            // Every row must hold non-null l, name and kol, or toString throws.
            detailIntent.putExtra("l",((Map) arr_slope.get(position)).get("l").toString());
            detailIntent.putExtra("name", ((Map) arr_slope.get(position)).get("name").toString());
            detailIntent.putExtra("kol", ((Map) arr_slope.get(position)).get("kol").toString());
            detailIntent.setFlags(7);
            detailIntent.putExtra("title",getTitle());
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new map per result, so existing rows are not mutated.
            item = new HashMap();
            item.put("name",data.getStringExtra("name"));
            item.put("l",data.getStringExtra("l"));
            item.put("kol",data.getStringExtra("kol"));
            if(requestCode==0){
                item.put("position","+");
                arr_slope.add(item);
            }
            if(requestCode==7){
                // Only "+" rows are replaced. Since this screen only adds "+", every edit applies.
                if(((Map)arr_slope.get(selectedRow)).get("position").equals("+")){
                    item.put("position","+");
                    arr_slope.set(selectedRow,item);
                }
            }
            // Runs for any OK result, including request codes other than 0 and 7.
            room.Res();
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
        // The list is saved as a string under "arr_slope".
        cache.setString("arr_slope", Converter.arr(arr_slope));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The title shows the total only when it is nonzero.
        if(Room.dop_slope !=0){
            setTitle(Span.fromHtml(getString(R.string.title_room_slope_, NF.format(Room.dop_slope))));
        }

        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
