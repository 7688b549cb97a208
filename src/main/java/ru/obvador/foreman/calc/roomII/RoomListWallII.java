/*
 * Shows the room's wall sections, kept in the static arr_wall list, and lets the user add, edit,
 * delete them and copy them into the roof or floor perimeter lists. Adding and editing open a
 * RoomS form for a result. onActivityResult turns the returned extras into a TypS, checks
 * subtracted areas against RoomII.s_wall, stores the entry and calls RoomII.Res() to recompute the
 * shared totals. The context menu deletes an entry or opens a dialog whose checkboxes pick the
 * perimeter lists, and onClick fills those lists and writes them to MyCache. The field pos carries
 * the chosen entry from a click or menu choice to the later result or dialog.
 */
package ru.obvador.foreman.calc.roomII;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListWallII extends BaseActivity implements View.OnClickListener {

   /**
    * Static so the list outlives this activity and RoomTextII can read it. Each entry's position
    * is "+" or "-". It is written to MyCache under "arr_wall" in onDestroy.
    */
   public static ArrayList<TypS> arr_wall = new ArrayList<>();

    ListView list;
    TypS wall;
    /**
     * Formats the net added area for the title with at most two decimals, so 3.456 shows as 3.46
     * and 4.0 as 4.
     */
    DecimalFormat format;
    RoomII room;
    Intent intent;
    AlertDialog alert;
    /**
     * Content of the copy dialog, inflated once in onCreate; its ok and cancel buttons both route
     * to onClick.
     */
    View v;
    CheckBox cbRoof,cbFloor;
    Button cancel,ok;
    mListAdapterS adapter;
    TextView no;
    /**
     * Index of the entry being edited or copied. An item click or the second context item sets it,
     * and onActivityResult and onClick read it later, so it is kept in the saved state.
     */
    int pos;
    DecimalFormatSymbols decimalFormatSymbols;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores pos after recreation so a pending edit result still replaces the right entry.
        if (savedInstanceState != null)
            pos = savedInstanceState.getInt("pos");
        setContentView(R.layout.room_list);
        // Задаем заголовок
        setTitle(getString(R.string.title_sections_wall));
        // Takes the default locale's symbols but forces '.' as the decimal separator.
        decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator('.');
        /** Задаем формат чисел */
        format = new DecimalFormat("0.##", decimalFormatSymbols);

        room = new RoomII();
        /** Интент окна ввода параметров стены*/
        intent = new Intent(this, RoomS.class);

        /** Проверяем и вызываем окно ввода параметров стены*/
        if (savedInstanceState == null && arr_wall.size() == 0) add(null);
        /** Присваиваем списку значения из массива */
        adapter = new mListAdapterS(this, arr_wall);
        // The adapter reads arr_wall directly, so changes to the list show after
        // notifyDataSetChanged.
        list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        // A long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        no = findViewById(R.id.empty);
        // The copy dialog is built once and reused. Both boxes start checked, so a copy goes to
        // roof and floor unless the user unticks one.
        v = LayoutInflater.from(this).inflate(R.layout.check, null);
        ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        cancel = v.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        cbRoof = v.findViewById(R.id.roof);
        cbRoof.setChecked(true);
        cbFloor = v.findViewById(R.id.floor);
        cbFloor.setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        alert = builder.create();
        alert.setTitle(R.string.add_to_per);
    }

    /**
     * Tapping an entry opens the form prefilled with its values under request code 7, and pos
     * records which entry the result will replace.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            pos = position;
            /** Заполняем поля */
            intent.putExtra("a", arr_wall.get(position).getA());
            intent.putExtra("b", arr_wall.get(position).getB());
            intent.putExtra("name", arr_wall.get(position).getName());
            intent.putExtra("kol", arr_wall.get(position).getQuantity());
            intent.putExtra("title", getString(R.string.title_sections_wall));
            /** Запускаем окно  */
            startActivityForResult(intent, 7);
        }
    };

    /**
     * Handles the dialog buttons. On ok, entry pos is copied into each checked perimeter list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                boolean f1,f2;
                // The perimeter entry takes the wall's "a" as its length and keeps its sign.
                TypS w = arr_wall.get(pos);
                TypP per = new TypP(w.getPos(), w.getName(), w.getA(), w.getQuantity());
                // Only '-' entries are checked. One is refused when the target perimeter is zero
                // or when its length times count is not below it. The break leaves the switch
                // before anything is added, so the dialog stays open.
                if (!w.getPos().equals("+")) {
                    if (cbRoof.isChecked()) {
                        f1 = RoomII.per_roof == 0;
                        float b = w.getA();
                        // Length times count. For a = 2.5 and kol = 2 this is 5.0, which is
                        // refused when per_roof is 5 or less.
                        float h = w.getQuantity();
                        f2 = (b * h) >= RoomII.per_roof;
                        if (f1 | f2){
                            Toast.makeText(this,R.string.error_section, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    // The floor check also runs before either list is changed, so a failure here
                    // adds nothing to the roof list either.
                    if (cbFloor.isChecked()) {
                        f1 = RoomII.per_floor == 0;
                        float b = w.getA();
                        float h = w.getQuantity();
                        f2 = (b * h) >= RoomII.per_floor;
                        if (f1 | f2){
                            Toast.makeText(this,R.string.error_section, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
                // Each list is written to MyCache as JSON right after the add, under its own key.
                if (cbRoof.isChecked()) {
                    RoomListPerRoofII.arr_per_roof.add(per);
                    MyCache ch = new MyCache();
                    ch.setString("arr_per_roof", new Gson().toJson(RoomListPerRoofII.arr_per_roof));
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
                }
                if (cbFloor.isChecked()) {
                    RoomListPerFloorII.arr_per_floor.add(per);
                    MyCache ch = new MyCache();
                    ch.setString("arr_per_floor", new Gson().toJson(RoomListPerFloorII.arr_per_floor));
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
                }
                // RoomII.Res() is called after each list change in this activity, so the perimeter
                // totals include the new entry.
                RoomII r = new RoomII();
                r.Res();
            // Without a break, a successful ok runs on into these cases and closes the dialog.
            case R.id.cancel:
                alert.dismiss();
            default:
                alert.dismiss();
        }
    }

    /**
     * The intent object is shared with editing, so its extras are cleared to stop the form being
     * prefilled with old values.
     */
    public void add(View view) {
        /** Заполняем поля */
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_wall));
        startActivityForResult(intent, 0);
    }

    /**
     * Same form as add but with request code 1, so the returned section is stored with sign '-'
     * and checked against the wall area.
     */
    public void min(View view) {
        /** Заполняем поля */
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_wall));
        startActivityForResult(intent, 1);
    }

    /**
     * Offers delete, plus a copy-to-perimeter item whose label depends on the entry's sign; ids 1
     * and 2 are read in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // создаем контекстное меню
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.add(0, 1, 0, R.string.delete);
        if (arr_wall.get(acmi.position).getPos().equals("+")){
            menu.add(0, 2, 0, R.string.add_to_per);
        } else {
            menu.add(0, 2, 0, R.string.min_to_per);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // выбирается выбранный пункт в контекстом меню
        boolean res;

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Delete removes the entry, recomputes the totals and resets the title. An empty list gets
        // the plain title and a non-zero net area gets the formatted one. A zero net on a
        // non-empty list leaves the old title.
        if (item.getItemId() == 1) {
            arr_wall.remove(acmi.position);
            RoomII r = new RoomII();
            r.Res();
            if (arr_wall.size() == 0) setTitle(getString(R.string.title_sections_wall));
            else if ((RoomII.dop_wall - RoomII.min_wall) != 0) {
                setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_wall_, format.format(RoomII.dop_wall - RoomII.min_wall))));
            }
            // Only the cached copy is dropped here; onDestroy writes the current list back.
            MyCache ch = new MyCache();
            ch.remove("arr_wall");
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                no.setVisibility(View.GONE);
            } else {
                no.setVisibility(View.VISIBLE);
            }
            res = true;
        } else if (item.getItemId() == 2) {
            // Remembers the entry for onClick before the dialog opens.
            pos = acmi.position;
            alert.show();
            res = true;
        } else {
            res = super.onContextItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The sign comes from the request code: 0 gives '+', 1 gives '-', and 7 keeps the sign
            // of the entry being edited.
            wall = new TypS(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_wall.get(pos).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
            if (requestCode == 0) {
                arr_wall.add(wall);
            }
            // A subtraction must be smaller than the wall area. For example, s 2 times kol 3 gives
            // 6, which is refused when s_wall is 6 or less. The early return skips the recompute
            // and the finish check.
            if (requestCode == 1) {
                float s = data.getFloatExtra("s", 0);
                int kol = data.getIntExtra("kol", 0);
                float s1 = s * kol;
                if (s1 >= RoomII.s_wall) {
                    Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_wall.add(wall);
            }
            if (requestCode == 7) {
                if (arr_wall.get(pos).getPos().equals("+")){
                    arr_wall.set(pos, wall);
                } else {
                    float s = data.getFloatExtra("s", 0);
                    int kol = data.getIntExtra("kol", 0);
                    float s1 = s * kol;
                    // When editing a '-' entry, the area check applies only while a wall area
                    // exists; with s_wall at 0 the edit is accepted.
                    if (RoomII.s_wall > 0) {
                        if (s1 >= RoomII.s_wall) {
                            Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    arr_wall.set(pos, wall);
                }
            }

            RoomII r = new RoomII();
            r.Res();
            adapter.notifyDataSetChanged();
            no.setVisibility(View.GONE);
        }
        // Runs for any result, including a cancel, so cancelling the first add on an empty list
        // closes the activity.
        if (adapter.getCount() == 0) finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    // обрабатываем выбор пункта меню
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calc item opens the CalcVar helper; false is returned for every item.
        switch (item.getItemId()) {
            case R.id.calc:
                // обработчик нажатия

                new CalcVar(this);

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache ch = new MyCache();
        ch.setString("arr_wall", new Gson().toJson(arr_wall));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the title on each resume from the shared totals as dop_wall minus min_wall, and
        // only when that net is non-zero.
        if ((RoomII.dop_wall - RoomII.min_wall) != 0) {
            setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_wall_, format.format(RoomII.dop_wall - RoomII.min_wall))));
        }
        if (adapter.getCount() != 0) {
            no.setVisibility(View.GONE);
        }
    }
}
