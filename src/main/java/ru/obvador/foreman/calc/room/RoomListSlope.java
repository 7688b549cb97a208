/*
 * Keeps the slope list screen. Each row is a length with a name and quantity, entered in the
 * RoomPer editor. On a fresh start with an empty list the editor opens at once. Adding uses
 * request code 0 and a row click uses request code 7, and onActivityResult appends a new TypP or
 * replaces the clicked row. After each change room.Res() runs, and the title shows Room.dop_slope
 * when it is non-zero. The static list is written to MyCache as JSON on destroy.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListSlope extends BaseActivity {

    ListView listView;
    mListAdapterPer adapter;
    Intent detailIntent;
    /**
     * Shared static list of rows. Rows added here are always "+".
     */
    public static ArrayList<TypP> arr_slope = new ArrayList<>();
    Button minButton;
    /**
     * Index of the row being edited. It is restored in onCreate, so a request 7 result after
     * recreation replaces the same row.
     */
    int selectedRow;
    TextView emptyView;
    Room room;
    TypP item;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            selectedRow = savedInstanceState.getInt("selectedRow");
        setContentView(R.layout.room_list);
        // The shared layout has a min button. It is hidden here, so only add creates rows.
        minButton=(Button)findViewById(R.id.min);
        minButton.setVisibility(View.GONE);
        room = new Room();
        // The intent must exist before add(null) below, which uses only this intent.
        detailIntent = new Intent(this, RoomPer.class);
        // The editor opens straight away only on a first start with no rows. After recreation, or
        // when rows are already present, the list is shown instead.
        if(savedInstanceState==null&(arr_slope.size()==0)){

            // add never reads its View argument, so null is enough.
            add(null);
        }
        adapter = new mListAdapterPer(this, arr_slope);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);

    }
    public void add(View view){
        // The reused intent may still carry the extras of an edit, so they are cleared here.
        detailIntent.replaceExtras(new Bundle());
        // The title is a fixed string, unlike an edit, which passes the screen's title.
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
            // The row is removed before room.Res(), so the title reads the total after the change.
            case 1: arr_slope.remove(acmi.position);
                room.Res();
                // A non-zero dop_slope goes into the title through NF.format. The empty-list check
                // below then overrides that with the plain title.
                if(Room.dop_slope !=0){
                    setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_, NF.format(Room.dop_slope))));
                } else {
                    setTitle(getString(R.string.title_room_slope));
                }
                if(arr_slope.size()==0){
                    setTitle(getString(R.string.title_room_slope));
                    MyCache cache=new MyCache();
                    // The cache entry is removed rather than left stale. onDestroy writes it again
                    // from whatever the list holds at that point.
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
            // The length travels under the key "l", and onActivityResult reads it back under the
            // same key.
            selectedRow = position;
            detailIntent.putExtra("l", arr_slope.get(position).getA());
            detailIntent.putExtra("name", arr_slope.get(position).getName());
            detailIntent.putExtra("kol", arr_slope.get(position).getQuantity());
            detailIntent.putExtra("title", getString(R.string.title_room_slope));
            startActivityForResult(detailIntent, 7);
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {

            // A new entry per result, so existing rows are not mutated.
            item = new TypP("+", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));
            if(requestCode==0){
                arr_slope.add(item);
            }
            if(requestCode==7){
                // Only a row whose sign is "+" is replaced. Any other row keeps its value, but
                // room.Res() and the refresh below still run.
                if(arr_slope.get(selectedRow).getPos().equals("+")){
                    arr_slope.set(selectedRow,item);
                }
            }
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
        // Only the row index is saved, because the rows stay in the static list.
        outState.putInt("selectedRow", selectedRow);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        MyCache cache=new MyCache();
        // The list is saved as JSON under "arr_slope".
        cache.setString("arr_slope", new Gson().toJson(arr_slope));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A zero dop_slope leaves the title as it is, since onCreate sets none.
        if(Room.dop_slope !=0){
            setTitle(ViewUtils.fromHtml(getString(R.string.title_room_slope_, NF.format(Room.dop_slope))));
        }

        // The empty view is only hidden here. Only the delete path shows it again.
        if(adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
    }


}
