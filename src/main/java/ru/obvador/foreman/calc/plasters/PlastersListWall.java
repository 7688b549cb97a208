/*
 * Edits the list of areas that feeds the plaster calculation. Each entry is a TypS marked "+" for
 * area added or "-" for area subtracted, and its dimensions are entered in RoomS, which returns a,
 * b, s, name and kol. After each accepted change the static Plasters.S is recomputed with
 * Converter.TotalS, so the calculator shows the new total when it resumes. onDestroy writes the
 * list as JSON to MyCache, and Plasters reads it back from there when the static list has been
 * lost.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PlastersListWall extends BaseActivity {
    /**
     * ADD adds an area, MIN subtracts one, and EDIT replaces the row at Pos.
     */
    private  static final int ADD=0, MIN=1, EDIT=2;
    /**
     * Static and shared with Plasters, which clears and refills it when it resets or loads a
     * record.
     */
    public static ArrayList<TypS> arr_plasters =new ArrayList<>();
    TextView empty;
    ListView lvSimple;
    mListAdapterS sAdapter;
    Intent square;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_square));
        square=new Intent(this,RoomS.class);
        // On a first open with an empty list, the add form is started at once; Pos is restored on
        // recreation so a pending edit still finds its row.
        if(savedInstanceState==null&& arr_plasters.size()==0)add(null);
        if(savedInstanceState!=null)Pos=savedInstanceState.getInt("Pos");

        // создаем адаптер
        sAdapter=new mListAdapterS(this,arr_plasters);

        lvSimple = findViewById(R.id.list);

        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty=findViewById(R.id.empty);
    }

    public void add(View v){
        // Replacing the extras drops values left over from an earlier edit, so the add and
        // subtract forms start empty.
        square.replaceExtras(new Bundle());
        square.putExtra("title",getString(R.string.title_square));
        startActivityForResult(square,ADD);
    }

    public void min(View v){
        square.replaceExtras(new Bundle());
        square.putExtra("title",getString(R.string.title_square));
        startActivityForResult(square,MIN);
    }
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The edited row is remembered for onActivityResult. It is kept across recreation.
            Pos=position;
            square.putExtra("a", arr_plasters.get(position).getA());
            square.putExtra("b", arr_plasters.get(position).getB());
            square.putExtra("name", arr_plasters.get(position).getName());
            square.putExtra("kol", arr_plasters.get(position).getQuantity());
            square.putExtra("title",getString(R.string.title_square));
            startActivityForResult(square,EDIT);
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A single context item with id 1, which deletes the pressed row.
        menu.add(0, 1, 0, "Удалить запись");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            arr_plasters.remove(acmi.position);
            // When the list becomes empty the cache entry is removed, so a later restore does not
            // bring back deleted entries.
            if (arr_plasters.size()==0) new MyCache().remove("arr_plasters");
            Plasters.S=Converter.TotalS(arr_plasters);
            sAdapter.notifyDataSetChanged();
            if(sAdapter.getCount()!=0)empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);
            // The title is refreshed here because deleting a row does not trigger onResume.
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s",
                    getString(R.string.square),
                    DF.num(Converter.TotalS(arr_plasters)),
                    getString(R.string.unit_html_m2))));
            return true;
        }
        return super.onContextItemSelected(item);
    }
int Pos;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

                if (resultCode == RESULT_OK) {
                    double a = data.getFloatExtra("a", 0);
                    double b = data.getFloatExtra("b", 0);
                    int kol = data.getIntExtra("kol", 0);
                    // Example: a = 2, b = 1.5 and kol = 2 give SWall = 6; the value is used only
                    // in the checks against the current total.
                    double SWall = (a * b * kol);

                    // ADD gives "+" and every other code gives "-". An edit of a "+" row is
                    // rebuilt below as "+".
                    TypS addItem =new TypS(requestCode == ADD ? "+" : "-",
                            data.getStringExtra("name"),
                            data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0),
                            data.getFloatExtra("s", 0),//площадь
                            data.getIntExtra("kol", 0));//кол-во
                    if (requestCode == ADD)arr_plasters.add(addItem);
                    if (requestCode == MIN){
                        // A subtraction must be smaller than the current total: with a total of
                        // 20, a subtraction of 6 is added, but one of 20 or more is rejected with
                        // a toast and the list stays unchanged.
                        if (SWall>= Converter.TotalS(arr_plasters)){
                            Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                            return;}
                        arr_plasters.add(addItem);
                    }
                    if (requestCode == EDIT) {
                        // The old row is kept so that an edit of a "+" row can be rolled back.
                        TypS old = arr_plasters.get(Pos);
                        if (arr_plasters.get(Pos).getPos().equals("+")){
                            arr_plasters.set(Pos,new TypS("+",
                                    data.getStringExtra("name"),
                                    data.getFloatExtra("a", 0),
                                    data.getFloatExtra("b", 0),
                                    data.getFloatExtra("s", 0),//площадь
                                    data.getIntExtra("kol", 0)));//кол-во
                            // The edited "+" row is put in place first and then reverted if the
                            // total would fall to zero or below.
                            if (Converter.TotalS(arr_plasters) <= 0){
                                arr_plasters.set(Pos, old);
                                Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else {
                            // For a "-" row, its old area is added back before comparing: with a
                            // total of 14 and an old subtraction of 6, up to 20 is available, so a
                            // new value of 6 passes and 20 is rejected.
                            if (SWall >= Converter.TotalS(arr_plasters) + old.getA() * old.getB() * old.getQuantity()){
                                Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                                return;
                            }
                            arr_plasters.set(Pos, addItem);
                        }
                    }
                    // Rejected changes return before this point, so S only ever reflects the list
                    // as it was accepted.
                    Plasters.S = Converter.TotalS(arr_plasters);
                    sAdapter.notifyDataSetChanged();
                    empty.setVisibility(View.GONE);//скрываем надпись
                }
                // This runs for every result code, so cancelling the automatic first add with an
                // empty list closes this screen too.
                if (sAdapter.getCount() == 0) finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater ac=getMenuInflater();
        ac.inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens CalcVar.
        new CalcVar(this);
        return false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the list to MyCache so Plasters can rebuild it after its static state is lost.
        new MyCache().setString("arr_plasters",new Gson().toJson(arr_plasters));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the current total area.
        setTitle(ViewUtils.fromHtml(String.format("%s: %s %s",
                getString(R.string.square),
                DF.num(Converter.TotalS(arr_plasters)),
                getString(R.string.unit_html_m2))));
        if(sAdapter.getCount()!=0)empty.setVisibility(View.GONE);
        //убираем надпись
    }
}
