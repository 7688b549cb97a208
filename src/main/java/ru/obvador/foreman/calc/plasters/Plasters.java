/*
 * Computes how much plaster mixture is needed from a total wall area and a consumption rate typed
 * in Dis, and saves, loads, shares or exports that calculation. The area is kept in the static S,
 * which PlastersListWall rewrites from its shared static list arr_plasters; this activity reads S
 * in Result on every resume and every edit of the rate. Records are stored through DBSave in the
 * table "plasters" with the list serialized by Gson, and they are loaded back through
 * onActivityResult with LOAD_ACTIVITY, either from the ListSave list or from an "ID" extra in the
 * launch intent. PlastersText supplies the area lines that TextShare joins into the text used for
 * sharing, PDF and the journal.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

//Штукатурка
public class Plasters extends BaseActivity implements
        TextWatcher, OnDialogClickListener {
    /**
     * Request codes for startActivityIfNeeded and codes passed to DialogNameFrag2: SAVE,
     * SEND_TO_PDF and SAVE_TO_PDF come back in onDialogResult, while LOAD_ACTIVITY and NOTE come
     * back in onActivityResult.
     */
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int SEND_TO_PDF = 2;
    private static final int SAVE_TO_PDF =3;
    private static final int NOTE =4;
    TextView result;
    Context ctx;
    EditText Dis;
    Button addS,Note;
    /**
     * Static, so PlastersListWall and PlastersText read and write it without a reference to this
     * activity; it outlives the activity, which is why onCreate zeroes it on a fresh start.
     */
    static float S;//итоговая площадь
    /**
     * kol_plas holds the amount from the last Result call, and TextShare reuses it rather than
     * recomputing it.
     */
    float dis, kol_plas;
    public String tab_name;
/**
 * Opened in onCreate and closed in onDestroy, so database calls are only valid between them.
 */
DBSave mDBConnector;
String currency,note;
    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.plasters);
        ctx=this;
        tab_name="plasters";
        mDBConnector = new DBSave(this);
        currency = PrefsUtil.currency();
        // Path is the calculator's display name, used as the title when no record is loaded and as
        // the heading in journal and PDF output.
        Path=getString(Names_num.plasters.getName());
         // Zero means no object; onDialogResult writes the "object" column only when this is
         // nonzero.
         object_id=getIntent().getLongExtra("object_id", 0);
        Dis=findViewById(R.id.dis);
        result=findViewById(R.id.res);
        addS=findViewById(R.id.addSWall);
        Note=findViewById(R.id.note);

        Dis.setFilters(Ft.mm(5));
        // The activity is its own watcher, so every edit of the rate runs afterTextChanged and
        // recomputes the result.
        Dis.addTextChangedListener(this);

        // On a fresh launch the record identity, note and the static list and area are reset,
        // because static values could remain from an earlier use; on recreation
        // onRestoreInstanceState fills these in instead.
        if(instance==null){
            id=-1;
            filename="";
            note="";
            PlastersListWall.arr_plasters.clear();
            S=0;
        }
        if (instance==null && getIntent().hasExtra("ID")){
            // The launch intent is fed into the same path as a pick from the saved list, so that
            // record is loaded at once.
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());

            save=true;        }
        // With "menu" equal to 1 the saved list opens immediately; if the user backs out of it,
        // onActivityResult finishes this activity because the extra is still present.
        if(instance==null && getIntent().getIntExtra("menu",0)==1){
            startActivityIfNeeded(new Intent(this,ListSave.class)
                    .putExtra("table",tab_name), LOAD_ACTIVITY);
            save=true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // An empty filename means no saved record is loaded, so the calculator name is shown
        // instead.
        setTitle(filename.isEmpty() ?Path:filename);

        // Recomputing on every resume makes area changes made in PlastersListWall visible on
        // return.
        Result();
    }

    public void S(View v){

        startActivity(new Intent(this, PlastersListWall.class));
    }
    public void onClick(View v){
        // The current note is passed in so it can be edited; the new text comes back with the NOTE
        // request code.
        startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                .putExtra("note",note),NOTE);
    }

    String Path,filename;

    /**
     * Example: S = 20 and 1500 typed in Dis give kol_plas = 20 × 1500 / 1000 = 30, shown with the
     * kilogram unit. If S is zero or the field is empty, the result text is cleared and kol_plas
     * keeps its previous value.
     */
    public void Result() {
if(S!=0)addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
        getString(R.string.square),
        NF.num(S),
        getString(R.string.unit_html_m2))));
else addS.setText(getString(R.string.square));
        if (S != 0 & Dis.length() != 0) {
            dis=Ftr.getF(Dis);
            kol_plas = S * (dis/1000 );
            result.setText(String.format("%s: %s %s", getString(R.string.plasters_text),
                    NF.num(kol_plas),
                    getString(R.string.unit_kg)));
        } else {result.setText("");
        }
    }

    /**
     * Joins the record name, the area lines in dop, the rate line, the result and the note when it
     * is not empty. It relies on kol_plas from the last Result call, and it replaces "м2" with
     * "кв.м." throughout the finished text.
     */
    public String TextShare(ArrayList<String> dop){
        StringBuilder txt=new StringBuilder();
        txt.append(filename.equals("")?"":
                filename+"\n\n");
        for (int i = 0; i < dop.size(); i++) {
            txt.append(dop.get(i));
            txt.append("\n");
        }
        txt.append(String.format("%s 1 %s: %s %s", getString(R.string.dis_txt),
                getString(R.string.unit_2_m),
                Dis.getText().toString(),
                getString(R.string.unit_gr)));
        txt.append("\n");
        txt.append(String.format("%s: %s %s", getString(R.string.plasters_text),
                NF.num(kol_plas),
                getString(R.string.unit_kg)));
        txt.append("\n");
        if(!note.equals("")){
            txt.append(getString(R.string.note));
            txt.append(": ");
            txt.append(note);
        }
        String txt2=txt.toString();
        txt2=txt2.replace("м2","кв.м.");
        return txt2;
    }
    /**
     * Returns a two-element list, the title and the full text, which is the shape passed to
     * MyCache.setJournal.
     */
    public ArrayList<String> TextJ(){
        ArrayList<String> JournalData=new ArrayList<>();
        JournalData.add(Path);
        JournalData.add(TextShare(PlastersText.TextS(this)));
        return JournalData;
    }
    long id,object_id;
    boolean save;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==NOTE){
                // The note button shows the note, or its default label when the note is empty.
                note=data.getStringExtra("note");
                if(note.equals("")){Note.setText(getString(R.string.note));
                }else {Note.setText(note);}
            }
            //значения с Journal
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancel from the saved list from closing this
                // activity.
                getIntent().removeExtra("menu");
                id= data.getLongExtra("ID",0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                PlastersListWall.arr_plasters.clear();
                // The list and S are restored before Dis is set, because setting Dis runs the
                // watcher, and that calls Result, which reads S.
                PlastersListWall.arr_plasters.addAll(Converter.arrayS(mDBConnector.select(id,tab_name,"arr_square")));
                S=Converter.TotalS(PlastersListWall.arr_plasters);
                Dis.setText(mDBConnector.select(id,tab_name,"discharge"));
                note=mDBConnector.select(id,tab_name,"note");
                Note.setText(note.equals("")?getString(R.string.note):note);
                Result();
                // Set after Dis.setText because the watcher just marked the calculation unsaved.
                save=true;
                // When opened with a "journal" extra, the activity only hands its text to MyCache
                // and closes.
                if(getIntent().hasExtra("journal")){
                    new MyCache().setJournal("journal",TextJ());
                    finish();
                }
            }
        } if (resultCode==RESULT_CANCELED){
            // A cancel closes the activity only while "menu" is still present, which means the
            // list that was opened automatically was dismissed without a pick.
            if (getIntent().hasExtra("menu"))finish();}
    }

    //Сохраняем значения
    @Override
    public void onDialogResult(String name, int code, int isNew) {
        filename=name;
        setTitle(filename);
        // The PDF codes below arrive through the same callback from the dialog.
        if(code==SAVE) {
            // Dis is stored as raw text and the list as Gson JSON, so loading can restore both as
            // they were.
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("arr_square",new Gson().toJson(PlastersListWall.arr_plasters));
            values.put("discharge",Dis.getText().toString());
            values.put("note", note);
            if (object_id != 0) values.put("object", object_id);
            // isNew 1 forces a new row even when a record is already loaded. id -1 means nothing
            // has been saved yet.
            if (isNew==1){
                id=mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id==-1){
                id=mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            }else {mDBConnector.update(values,tab_name,id);
                ViewUtils.toastLong(ctx, R.string.file_updated);}
            save=true;
        }
        if(code==SAVE_TO_PDF) {
            // The two PDF codes differ only in the boolean passed to SaveToPdfAll.
            new SaveToPdfAll(ctx, filename, Path,
                    TextShare(PlastersText.TextS(ctx)),
                    false,object_id);
        }
        if (code==SEND_TO_PDF) {
            new SaveToPdfAll(ctx, filename, Path,
                    TextShare(PlastersText.TextS(ctx)),
                    true,object_id);
        }
    }

    //меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater ac=getMenuInflater();
        ac.inflate(R.menu.save_menu, menu);
        // The estimate item is hidden when PrefsUtil.estimate_vis_disable() returns true.
        if(PrefsUtil.estimate_vis_disable())menu.findItem(R.id.est).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A dialog is built for every menu selection, but it is shown only by the save and PDF
        // items.
        final DialogNameFrag2 f= new DialogNameFrag2(this);
        f.setOnDialogClickListener(this);
        switch (item.getItemId()){
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                // Clears the record identity, note, rate, the static list and area, and MyCache,
                // then runs Result to blank both outputs.
                id=-1;
                filename="";
                save=false;
                note="";
                Note.setText(getString(R.string.note));
                setTitle(Path);
                Dis.setText("");
                S=0;
                new MyCache().clear();
                PlastersListWall.arr_plasters.clear();
                Result();
                break;
            case R.id.save_activity:
                // Saving, exporting and sharing all require a nonzero S and a false Ftr.et(Dis);
                // otherwise only error_no_value is shown.
                if (S!=0 && !Ftr.et(Dis)){
                    // A new record asks for a name with an empty default, while a loaded record
                    // offers its current name and passes 1 as the third argument.
                    if(id==-1)f.setArg("",SAVE);
                    else f.setArg(filename,SAVE,1);
                    f.show();
                }else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                                .putExtra("table",tab_name),
                        LOAD_ACTIVITY);
                break;

            case R.id.save_pdf:
                if (S!=0 && !Ftr.et(Dis)){
                    f.setArg(filename,SAVE_TO_PDF);
                    f.show();
                }else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (S!=0 && !Ftr.et(Dis)){
                    f.setArg(filename,SEND_TO_PDF);
                    f.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.send_text:
                if (S!=0 && !Ftr.et(Dis)){
                    //текст для вывода по строкам
                FileUtil.sendText(this, TextShare(PlastersText.TextS(this)), Path);
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.files:  startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.est:
                if (S!=0 && !Ftr.et(Dis)){
                    // The title and text are handed to MyCache under "journal" before ListName
                    // opens.
                    new MyCache().setJournal("journal",TextJ());
                    startActivity(new Intent(this, ListName.class));
                }else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

        }
        // Returns false for every item, including the handled ones.
        return false;
    }
    @Override
    public void onBackPressed() {

        // The exit dialog appears only when there is an area and unsaved changes; otherwise the
        // cache is cleared and the activity closes.
        if (S!=0 & !save) new DialogExit().show(getSupportFragmentManager(),"DialogExit");
        else {
            new MyCache().clear();
            finish();}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of the rate marks the calculation as unsaved.
        save=false;
        Result();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
//сохраняем и восстанавливаем данные
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The area list is not put in the bundle; the restore step reads it from MyCache
        // "arr_plasters", which PlastersListWall writes in its onDestroy.
        outState.putString("Dis",Dis.getText().toString());
        outState.putString("note",note);
        outState.putString("currency",currency);
        outState.putString("Note",Note.getText().toString());
        outState.putString("filename",filename);

        outState.putBoolean("save",save);
        outState.putLong("id",id);
    }
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        Dis.setText(inState.getString("Dis"));
        note=inState.getString("note");
        currency=inState.getString("currency");
        Note.setText(inState.getString("Note"));
        filename=inState.getString("filename");

        // Restored after Dis.setText, because the watcher set save to false.
        save=inState.getBoolean("save");
        id=inState.getLong("id");

        // The list is empty here only when the static state was lost, so it is rebuilt from the
        // cache and S is recomputed from it.
        if (PlastersListWall.arr_plasters.size()==0){
            String str = new MyCache().getString("arr_plasters");
            PlastersListWall.arr_plasters.addAll(Converter.arrayS(str));
            S=Converter.TotalS(PlastersListWall.arr_plasters);}
        Result();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
