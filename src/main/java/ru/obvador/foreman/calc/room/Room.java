/*
 * Screen that computes a room's wall, ceiling and floor areas and its ceiling and floor perimeters
 * from three dimension fields and seven editable lists, then prints them into one text view. Every
 * edit and every resume calls Result, which reads the fields, runs Res for the formulas and
 * rebuilds the text. The lists live in static fields of the RoomList* classes and the results in
 * this class's public statics, so other screens share them. Records go to the "room" table through
 * DBSave: saving passes through the name dialog to onDialogResult, and loading passes through
 * ListSave to onActivityResult. Most menu actions and every list button first require a nonzero
 * wall area.
 */
package ru.obvador.foreman.calc.room;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Registers itself as the text watcher of all three dimension fields and as the listener of the
 * name dialog used for saving and for PDF output.
 */
public class Room extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * SAVE, SAVE_TO_PDF and SEND_TO_PDF are tags passed to the name dialog and checked in
     * onDialogResult, while LOAD_ACTIVITY is the request code for the saved-records list.
     */
    private static final int SEND_TO_PDF = 2, SAVE_TO_PDF = 3, LOAD_ACTIVITY = 1, SAVE = 0;
    /**
     * Static, so these values stay shared across instances of this screen within the process and
     * can be read by other classes; Res writes them and s_wall doubles as the gate that says a
     * result exists.
     */
    public static float l, w, h, s_wall, s_floor, s_roof, per_floor, per_roof, dop_wall, min_wall, dop_roof, min_roof,
            dop_floor, min_floor, dop_per_floor, min_per_floor, dop_per_roof, min_per_roof, dop_slope, s_slope;
    EditText L, W, H;
    TextView result;
    /**
     * Path holds the screen's default title and heads exported text; filename is empty until a
     * record is saved or loaded, and tab_name is the database table used for both.
     */
    String Path, tab_name, filename;
    Context ctx;
    DBSave mDBConnector;
    /**
     * id is -1 while no stored row is bound to the screen; object_id defaults to 0 when the
     * launching intent has no "object_id", and then no "object" column is written.
     */
    long id, object_id;
    /**
     * True when the shown values match a stored record; any text edit clears it, and onBackPressed
     * asks before leaving when it is false.
     */
    boolean save;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room);
        ctx=this;

        tab_name="room";
        mDBConnector= new DBSave(this);

        Path= getString(Names_num.room.getName());
        object_id = getIntent().getLongExtra("object_id",0);

        L=findViewById(R.id.l);
        W=findViewById(R.id.w);
        H=findViewById(R.id.h);
        result=findViewById(R.id.res);
        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "m"));
        W.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "m"));
        H.addTextChangedListener(this);
        // A fresh start wipes the shared static lists and dimensions, because they would otherwise
        // still hold data from an earlier visit in the same process.
        if(savedInstanceState==null){
            id=-1;
            filename="";
            RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
            RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();
            h=0;w=0;l=0;s_wall=0;
        }
        // When launched with an "ID" extra, the launching intent itself is handed to
        // onActivityResult as if ListSave had returned it, so the record loads without showing the
        // list.
        if (savedInstanceState==null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // A "menu" value of 1 opens the saved-records list at once; the extra stays on the intent
        // so a cancelled pick also ends this screen.
        if(savedInstanceState==null && getIntent().getIntExtra("menu", 0)==1){
            Intent intent = new Intent(this, ListSave.class).putExtra("table", tab_name);
            startActivityIfNeeded(intent, LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Each list button opens its editor only after a wall area has been computed, and otherwise
     * shows the no-value toast; the six methods below follow the same rule.
     */
    public void walls(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListWall.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void roof(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListRoof.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void floor(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListFloor.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void per_roof(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListPerRoof.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void per_floor(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListPerFloor.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void slope(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListSlope.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void slopeM2(View v) {
        if(s_wall!=0) startActivity(new Intent(this, RoomListSlopeM2.class));
        else  ViewUtils.toastLong(this, R.string.error_no_value);
    }

    /**
     * Recomputes on every return, since the list editors change the shared static lists while this
     * screen is paused; the title falls back to Path until a name exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String n;
        if(filename.isEmpty()) n=Path;
        else n=filename;
        setTitle(n);
        Result();
    }

    /**
     * For each list, a null static list is replaced by the JSON kept in MyCache under the matching
     * key; the "per" lists and the slope list use Converter.arrayP with DopPer/MinPer, while the
     * area lists use arrayS with Dop/Min.
     */
    public void Res(){
        dop_wall=RoomListWall.arr_wall==null?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_wall"))):
                Partitions.Dop(RoomListWall.arr_wall);
        min_wall=RoomListWall.arr_wall==null?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_wall"))):
                Partitions.Min(RoomListWall.arr_wall);

        dop_roof=RoomListRoof.arr_roof==null?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_roof"))):
                Partitions.Dop(RoomListRoof.arr_roof);
        min_roof=RoomListRoof.arr_roof==null?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_roof"))):
                Partitions.Min(RoomListRoof.arr_roof);

        dop_floor=RoomListFloor.arr_floor==null?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_floor"))):
                Partitions.Dop(RoomListFloor.arr_floor);
        min_floor=RoomListFloor.arr_floor==null?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_floor"))):
                Partitions.Min(RoomListFloor.arr_floor);

        dop_per_roof=RoomListPerRoof.arr_per_roof==null?Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_roof"))):
                Partitions.DopPer(RoomListPerRoof.arr_per_roof);
        min_per_roof=RoomListPerRoof.arr_per_roof==null?Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_roof"))):
                Partitions.MinPer(RoomListPerRoof.arr_per_roof);

        dop_per_floor=RoomListPerFloor.arr_per_floor==null?Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_floor"))):
                Partitions.DopPer(RoomListPerFloor.arr_per_floor);
        min_per_floor=RoomListPerFloor.arr_per_floor==null?Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_floor"))):
                Partitions.MinPer(RoomListPerFloor.arr_per_floor);

        dop_slope=RoomListSlope.arr_slope==null?Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_slope"))):
                Partitions.DopPer(RoomListSlope.arr_slope);
        s_slope=RoomListSlopeM2.arr_slope_m2==null?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_slope_m2"))):
                Partitions.Dop(RoomListSlopeM2.arr_slope_m2);

        // Example: l=4, w=3, h=2.5, dop_wall=2, min_wall=1.5 gives 2*(4+3)*2.5 = 35, then 35+2-1.5
        // = 35.5; ceiling and floor start from l*w = 12, and both perimeters from 2*(4+3) = 14.
        s_wall=2*(l+w)*h+dop_wall-min_wall;
        s_roof=l*w+dop_roof-min_roof;
        s_floor=l*w+dop_floor-min_floor;

        per_roof=2*(l+w)+dop_per_roof-min_per_roof;
        per_floor=2*(l+w)+dop_per_floor-min_per_floor;
    }

    /**
     * Rebuilds the text from scratch on each call; when Ftr.et is true for any of the three fields
     * the text is blanked and Res is not run, so the statics keep their previous values.
     */
    public void Result() {

        if((Ftr.et(L)) || (Ftr.et(W)) || (Ftr.et(H))) result.setText("");
        else {

            // The statics must be set before Res, which reads l, w and h.
            l=Ftr.getF(L);
            w=Ftr.getF(W);
            h=Ftr.getF(H);
            Res();
            // Clears the old text first, since every block below appends and only those whose
            // value is nonzero are shown.
            result.setText("");
            if (s_wall!=0) {
                result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_wall), NF.num(s_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (dop_wall!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area), NF.num(dop_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (min_wall!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area), NF.num(min_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if (s_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_roof), NF.num(s_roof),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (dop_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area), NF.num(dop_roof),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (min_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area), NF.num(min_roof),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if (s_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_floor), NF.num(s_floor),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (dop_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area), NF.num(dop_floor),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            if  (min_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area), NF.num(min_floor),
                        getString(R.string.unit_html_m2))));
                result.append("\n");
            }
            // Perimeter lines use the metre unit string instead of the square-metre one used for
            // areas above.
            if (per_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.perimeter_roof), NF.num(per_roof),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if  (dop_per_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area), NF.num(dop_per_roof),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if  (min_per_roof!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area), NF.num(min_per_roof),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if (per_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.perimeter_floor), NF.num(per_floor),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if  (dop_per_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area), NF.num(dop_per_floor),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if  (min_per_floor!=0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area), NF.num(min_per_floor),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            if  (dop_slope!=0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.slope_p_m), NF.num(dop_slope),
                        getString(R.string.unit_m_))));
                result.append("\n");
            }
            // The last block adds no newline, so the text ends without a trailing break.
            if  ((s_slope!=0)) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s",
                        getString(R.string.slope_m2), NF.num(s_slope),
                        getString(R.string.unit_html_m2))));
            }
        }
    }

    /**
     * Example: filename "Kitchen" and lines ["a","b"] give "Kitchen\n\na\nb\n"; with an empty
     * filename the header and blank line are left out.
     */
    public String Text(ArrayList<String> t) {
        StringBuilder b = new StringBuilder();
        b.append(!filename.equals("")?filename+"\n\n":"");
        for (int i = 0; i < t.size(); i++) {
            b.append(t.get(i));
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Always returns two entries, the screen title Path and the full result text; this is the form
     * stored under "journal" in MyCache.
     */
    public ArrayList<String> TextJ(){
        ArrayList<String> str = new ArrayList<>();
        str.add(Path);
        str.add(Text(RoomText.TextS(this)));
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the saved list loads data; any other result skips straight
        // to the cancel check below.
        if (resultCode != RESULT_OK || requestCode != LOAD_ACTIVITY) {

        } else {
            // Removing "menu" here keeps a later cancelled return from the list from closing this
            // screen.
            getIntent().removeExtra("menu");
            id=data.getLongExtra("ID",0);
            filename=mDBConnector.select(id, tab_name, "name" );
            setTitle(filename);
            // Setting the fields fires afterTextChanged, which clears save and recalculates; that
            // is why save is set to true again only at the end of this block.
            L.setText(mDBConnector.select(id, tab_name, "l"));
            W.setText(mDBConnector.select(id, tab_name, "w"));
            H.setText(mDBConnector.select(id, tab_name, "h"));

            // The lists are cleared before filling so that loaded rows replace, rather than add
            // to, whatever was being edited.
            RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
            RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();

            RoomListWall.arr_wall.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_wall")));
            RoomListRoof.arr_roof.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_roof")));
            RoomListFloor.arr_floor.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_floor")));
            // The stored column names are "arr_part_roof" and "arr_part_floor", unlike the MyCache
            // keys "arr_per_roof" and "arr_per_floor" that Res reads.
            RoomListPerRoof.arr_per_roof.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_part_roof")));
            RoomListPerFloor.arr_per_floor.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_part_floor")));
            RoomListSlope.arr_slope.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_slope")));
            RoomListSlopeM2.arr_slope_m2.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_slope_m2")));

            Result();
            save = true;

            // With a "journal" extra the screen only loads the record, puts its text into MyCache
            // for the caller and closes without staying on screen.
            if (getIntent().hasExtra("journal")) {
                MyCache mCache =new MyCache();
                mCache.setJournal("journal", TextJ());
                finish();
            }
        }
        // With "menu" still present, backing out of the saved list ends this screen as well.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }


    /**
     * The name typed in the dialog becomes the title for every tag, including the PDF tags, before
     * the matching action runs.
     */
    @Override
    public void onDialogResult(String result, int tag, int isNew) {
        filename=result;
        setTitle(filename);
        if (tag==SAVE){
            ContentValues cv=new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("l", l);
            cv.put("w", w);
            cv.put("h", h);

            // Each list is stored as its Gson JSON so onActivityResult can rebuild it with
            // Converter.arrayS or arrayP.
            cv.put("arr_wall", new Gson().toJson(RoomListWall.arr_wall));
            cv.put("arr_roof", new Gson().toJson(RoomListRoof.arr_roof));
            cv.put("arr_floor", new Gson().toJson(RoomListFloor.arr_floor));
            cv.put("arr_part_roof", new Gson().toJson(RoomListPerRoof.arr_per_roof));
            cv.put("arr_part_floor", new Gson().toJson(RoomListPerFloor.arr_per_floor));
            cv.put("arr_slope", new Gson().toJson(RoomListSlope.arr_slope));
            cv.put("arr_slope_m2", new Gson().toJson(RoomListSlopeM2.arr_slope_m2));

            if(object_id!=0)
                cv.put("object", object_id);

            // isNew==1 always inserts a new row even when a record is loaded. id==-1 means
            // nothing has been saved or loaded yet. Otherwise the loaded row is overwritten.
            if (isNew==1) {
                id= mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id==-1) {
                id= mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save=true;
        }
        if(tag==SAVE_TO_PDF){
            // Both PDF calls build the same text; the boolean argument differs, false for
            // SAVE_TO_PDF and true for SEND_TO_PDF.
            new SaveToPdfAll(ctx, filename, Path, Text(RoomText.TextS(ctx)), false, object_id);
        }
        if(tag==SEND_TO_PDF){
            new SaveToPdfAll(ctx, filename, Path, Text(RoomText.TextS(ctx)), true, object_id);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.room_menu, menu);
        // The estimate entry is hidden when PrefsUtil.estimate_vis_disable returns true.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The name dialog is created on every menu selection, though only the save and PDF entries
        // show it.
        DialogNameFrag2 newFragment = new DialogNameFrag2(this);
        newFragment.setOnDialogClickListener(this);
        Intent intent;
        switch (item.getItemId()) {
            case R.id.journal:
                intent= new Intent(this, ListSave.class).putExtra("table", tab_name);
                startActivityIfNeeded(intent, LOAD_ACTIVITY);
                break;
            case R.id.send_text:
                if(s_wall!=0)
                    FileUtil.sendText(this, Text(RoomText.TextS(this)), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.dis_mat:
                if(s_wall!=0) {
                    // The consumption and estimate screens get the result through the "journal"
                    // MyCache entry written just before each one starts.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListItemsCons.class));
                }
                else  ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if(s_wall!=0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                else  ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.save_activity:
                if(s_wall!=0) {
                    // With no stored row the dialog opens with an empty name; with one it gets the
                    // current filename and an extra argument of 1.
                    if(id==-1) newFragment.setArg("",SAVE);
                    else newFragment.setArg(filename, SAVE, 1);
                    newFragment.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if(s_wall!=0) {
                    newFragment.setArg(filename, SAVE_TO_PDF);
                    newFragment.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if(s_wall!=0) {
                    newFragment.setArg(filename, SEND_TO_PDF);
                    newFragment.show();
                }
                else  ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            // Returns the screen to its fresh-start state; MyCache.clear also drops the cached
            // list JSON that Res and onRestoreInstanceState fall back on.
            case R.id.reset:
                id =-1;filename ="";
                save=false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                H.setText("");
                RoomListWall.arr_wall.clear();
                RoomListRoof.arr_roof.clear();
                RoomListFloor.arr_floor.clear();
                RoomListPerRoof.arr_per_roof.clear();
                RoomListPerFloor.arr_per_floor.clear();
                RoomListSlope.arr_slope.clear();
                RoomListSlopeM2.arr_slope_m2.clear();
                MyCache c = new MyCache();
                c.clear();
                // s_wall is zeroed by hand because Result leaves the statics untouched while the
                // fields are blank.
                h=0;w=0;l=0;s_wall=0;
                Result();
                break;
            case R.id.calc_gyps_roof:
                if (s_wall!=0) {
                    intent = new Intent(this, GypsRoof.class);
                    // The gypsum ceiling calculator gets length and width as strings formatted by
                    // DF.num.
                    intent.putExtra("l", DF.num(l));
                    intent.putExtra("w", DF.num(w));
                    startActivity(intent);
                    break;
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_plinth_floor:
                if (s_wall!=0) {
                    // The plinth calculator gets the floor perimeter here and the ceiling
                    // perimeter in the next case, both under the same "l" key.
                    intent = new Intent(this, Plinth.class).putExtra("l", DF.num(per_floor));
                    startActivity(intent);
                    break;
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_plinth_roof:
                if (s_wall!=0) {
                    intent = new Intent(this, Plinth.class).putExtra("l", DF.num(per_roof));
                    startActivity(intent);
                    break;
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;

        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shared by all three fields: any edit marks the data as unsaved and recomputes everything.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        save = false;
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the raw field text, every computed value, the record name, the saved flag and the
        // row id; the static lists are not written to the bundle.
        super.onSaveInstanceState(outState);
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putString("H", H.getText().toString());
        outState.putDouble("s_wall", s_wall);
        outState.putDouble("s_floor", s_floor);
        outState.putDouble("s_roof", s_roof);
        outState.putDouble("per_roof", per_roof);
        outState.putDouble("per_floor", per_floor);
        outState.putDouble("dop_wall", dop_wall);
        outState.putDouble("min_wall", min_wall);
        outState.putDouble("dop_roof", dop_roof);
        outState.putDouble("min_roof", min_roof);
        outState.putDouble("dop_floor", dop_floor);
        outState.putDouble("min_floor", min_floor);
        outState.putDouble("dop_per_roof", dop_per_roof);
        outState.putDouble("min_per_roof", min_per_roof);
        outState.putDouble("dop_per_floor", dop_per_floor);
        outState.putDouble("min_per_floor", min_per_floor);
        outState.putDouble("dop_slope", dop_slope);
        outState.putDouble("s_slope", s_slope);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the field text fires afterTextChanged, which recomputes and clears save before
        // the stored flag is read back at the end.
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        H.setText(savedInstanceState.getString("H"));
        s_wall=savedInstanceState.getFloat("s_wall");
        s_floor=savedInstanceState.getFloat("s_floor");
        s_roof=savedInstanceState.getFloat("s_roof");
        per_roof=savedInstanceState.getFloat("per_roof");
        per_floor=savedInstanceState.getFloat("per_floor");
        dop_wall=savedInstanceState.getFloat("dop_wall");
        min_wall=savedInstanceState.getFloat("min_wall");
        dop_roof=savedInstanceState.getFloat("dop_roof");
        min_roof=savedInstanceState.getFloat("min_roof");
        dop_floor=savedInstanceState.getFloat("dop_floor");
        min_floor=savedInstanceState.getFloat("min_floor");
        dop_per_roof=savedInstanceState.getFloat("dop_per_roof");
        min_per_roof=savedInstanceState.getFloat("min_per_roof");
        dop_per_floor=savedInstanceState.getFloat("dop_per_floor");
        min_per_floor=savedInstanceState.getFloat("min_per_floor");
        dop_slope=savedInstanceState.getFloat("dop_slope");
        s_slope=savedInstanceState.getFloat("s_slope");
        // Each list is refilled from its MyCache JSON only when empty, so lists that survived in
        // memory are not duplicated.
        if(RoomListWall.arr_wall.size()==0)
            RoomListWall.arr_wall.addAll(Converter.arrayS(new MyCache().getString("arr_wall")));
        if(RoomListRoof.arr_roof.size()==0)
            RoomListRoof.arr_roof.addAll(Converter.arrayS(new MyCache().getString("arr_roof")));
        if(RoomListFloor.arr_floor.size()==0)
            RoomListFloor.arr_floor.addAll(Converter.arrayS(new MyCache().getString("arr_floor")));
        if(RoomListPerRoof.arr_per_roof.size()==0)
            RoomListPerRoof.arr_per_roof.addAll(Converter.arrayP(new MyCache().getString("arr_per_roof")));
        if(RoomListPerFloor.arr_per_floor.size()==0)
            RoomListPerFloor.arr_per_floor.addAll(Converter.arrayP(new MyCache().getString("arr_per_floor")));
        if(RoomListSlope.arr_slope.size()==0)
            RoomListSlope.arr_slope.addAll(Converter.arrayP(new MyCache().getString("arr_slope")));
        if(RoomListSlopeM2.arr_slope_m2.size()==0)
            RoomListSlopeM2.arr_slope_m2.addAll(Converter.arrayS(new MyCache().getString("arr_slope_m2")));
        filename=savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
    }

    @Override
    public void onBackPressed() {
        // With a result on screen and unsaved changes, DialogExit is shown instead of closing.
        if((s_wall!=0)& !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            // Leaving normally wipes the MyCache entries so the next visit starts without old list
            // data.
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed when the screen is destroyed.
        mDBConnector.close();
    }
}
