/*
 * Calculates the mass of a loose building material from a total volume, a bulk weight per cubic
 * metre and an optional tamping coefficient, and saves, reloads, exports or journals that
 * calculation. The volume and base area are kept in static fields that LooseList rewrites whenever
 * its entries change, and onResume calls Result so the output is rebuilt on each return. Saved
 * records go through DBSave into the loose_materials table, with the volume entries stored as JSON
 * of LooseList.arr_loose and rebuilt by Converter when loaded. Naming and export run through
 * DialogNameFrag2, which reports back in onDialogResult.
 */
package ru.obvador.foreman.calc.loose_material;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.FilterKoef;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Loose extends BaseActivity implements View.OnClickListener, TextWatcher, OnDialogClickListener {

    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF are handed to DialogNameFrag2 through setArg and come back
     * as the action argument of onDialogResult.
     */
    private static final int SAVE = 2; //menu
    private static final int SEND_TO_PDF = 4;
    private static final int SAVE_TO_PDF = 5;
    private static final int LOAD_ACTIVITY = 3; //activity results
    /**
     * k is the tamping coefficient (1 with tamping off), m the resulting mass in kilograms and
     * cons the tamped volume; only Result sets them, and only when totalVolume is not zero.
     */
    float k, m, cons;
    /**
     * Static so LooseList can write it directly after each add, edit or delete; the copy kept in
     * the bundle under "V" is replaced in onRestoreInstanceState by a recount from the list.
     */
    static float totalVolume; // объём
    LinearLayout l;
    EditText koef;

    TextView result;
    EditText ratio;
    static float totalArea; // суммарная площадь
    /**
     * Kilograms per cubic metre, taken from weight_loose by list position or typed into the Dop
     * dialog.
     */
    private int weight; // объёмная масса
    /**
     * Parallel resource arrays: type_loose[i] names the material whose bulk weight is
     * weight_loose[i].
     */
    String[] type_loose;
    int[] weight_loose;
    Button addV, corr, type;
    CheckBox rammer; // трамбовка

    String Path; // путь

    public String tab_name; // таблица в базе данных

    Context ctx;

    Spanned txt;

    String filename;
    /**
     * True while the shown state matches what was saved or loaded; onBackPressed asks for
     * confirmation only when it is false and there is a volume.
     */
    boolean save;
    DBSave mDBConnector;
    /**
     * Object the record belongs to; 0 means none, and then no "object" column is written.
     */
    long object_id;
    /**
     * -1 means the calculation has no database row yet, which makes the next save an insert.
     */
    long id; // id записи
    AlertDialog alert, alert_dop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loose);
        ctx = this;
        tab_name = "loose_materials";
        mDBConnector = new DBSave(this);

        Path = getString(Names_num.loose_materials.getName()); // путь
        Intent intent = getIntent();
        object_id = intent.getLongExtra("object_id", 0);

        // findViews
        result = findViewById(R.id.Result);
        addV = findViewById(R.id.addV);
        corr = findViewById(R.id.dop);
        type = findViewById(R.id.mark);
        rammer = findViewById(R.id.rammer);
        rammer.setOnClickListener(this);
        koef = findViewById(R.id.koef);
        koef.setFilters(Ft.ratio());
        koef.addTextChangedListener(new FilterKoef());
        koef.addTextChangedListener(this);
        l = findViewById(R.id.l);
        // Label reused as the start of corr every time the weight changes, followed by " = N кг.".
        txt = ViewUtils.fromHtml(String.format("%s %s 1 %s", getString(R.string.loose_mat_weight), getString(R.string.in), getString(R.string.unit_html_m3)));
        type_loose = getResources().getStringArray(R.array.spin_loose_mat);
        weight_loose = getResources().getIntArray(R.array.spin_loose_mat_val);

        // The material picker is built once and shown by Dialog; a tap sets weight and the type
        // label from the same index, recomputes and closes the picker.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alert = builder.create();
        final ListView lv = view.findViewById(R.id.listView);
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(this, R.layout.spinner_list_item, type_loose);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((adapterView, view1, position, id) -> {
            weight = weight_loose[position];
            type.setText(type_loose[position]);
            corr.setText(txt);
            corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
            Result();
            alert.dismiss();
        });

        // Fresh start only: clears the shared list and volume left from an earlier calculation and
        // shows the first material with the default coefficient 1.3; after recreation
        // onRestoreInstanceState fills these in instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            LooseList.arr_loose.clear();
            totalVolume = 0;
            k = 1;
            koef.setText("1.3");
            rammer.setChecked(false);
            l.setVisibility(View.GONE);
            weight = weight_loose[0];
            type.setText(type_loose[0]);
            corr.setText(txt);
            corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
        }

        // With an "ID" extra the launching intent itself goes through the load path, so the record
        // id is read from it as if ListSave had returned it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With "menu" = 1 the saved-records list opens at once; cancelling it then closes this
        // activity too (see onActivityResult).
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    public void Dialog(View view) {
        alert.show();
    }

    /**
     * Opens the volume list; the totals it changes are shown when onResume runs Result.
     */
    public void V(View view) {
        startActivity(new Intent(this, LooseList.class));
    }

    // диалог ввода данных
    public void Dop(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.ok).setOnClickListener(this);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this);

        ratio = dialogView.findViewById(R.id.ET);
        // Signed integer input limited by Ft.mm(7); the field starts with the current weight, so
        // OK without edits keeps it.
        ratio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        ratio.setFilters(Ft.mm(7));

        alert_dop = builder.create();
        ratio.setText(String.valueOf(weight));
        alert_dop.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }


    @Override
    public void onClick(View v) {
        // Shared handler for the tamping checkbox and the Dop dialog's OK and Cancel buttons;
        // Result runs after any of them.
        switch (v.getId()) {

            case R.id.rammer:
                l.setVisibility(rammer.isChecked() ? View.VISIBLE : View.GONE);
                break;

            case R.id.ok:
                // If Ftr.et flags the field, the previous weight is written back first so parseInt
                // reads that number.
                if (Ftr.et(ratio)) ratio.setText(String.valueOf(weight));
                weight = Integer.parseInt(ratio.getText().toString());
                corr.setText(txt);
                corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
                alert_dop.dismiss();
                break;
            case R.id.cancel:
                alert_dop.dismiss();
                break;
        }
        Result();
    }

    /**
     * With zero volume the button and result are reset and k, m and cons keep their old values.
     * Otherwise mass = volume × weight × k and tamped volume = mass / weight = volume × k; for
     * example 2 m³ at 1500 kg with k 1.3 gives 3900 kg and 2.6 m³.
     */
    public void Result() {
        // результаты
        if (totalVolume == 0) {
            addV.setText(R.string.volume);
            result.setText("");
        } else {
            addV.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.volume), NF.num(totalVolume), getString(R.string.unit_html_m3))));

            // With tamping on, k comes from koef unless Ftr.et flags the field, in which case it
            // falls back to 1.
            if (rammer.isChecked()) k = !Ftr.et(koef) ? Ftr.getF(koef) : 1;
            else k = 1;
            m = totalVolume * weight * k;
            cons = m / weight;

        // All output lines are inside the non-zero branch; setText starts the text afresh and the
        // later lines are appended.
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.text_loose), NF.num(totalArea), getString(R.string.unit_html_m2))));

        result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.loose_mat_weight), NF.num(m), getString(R.string.unit_kg))));

        if (rammer.isChecked())
            result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.text_loose1), NF.num(cons), getString(R.string.unit_html_m3))));
        }
    }

    /**
     * Builds the plain-text report for sharing, PDFs and the journal: the file name as a heading
     * when set, the given lines, then material, weight line and result, with the м3 and м2 unit
     * marks replaced by their word forms.
     */
    public String Text(ArrayList<String> txtS) {
        StringBuilder builder = new StringBuilder();
        builder.append(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < txtS.size(); i++) {
            builder.append(txtS.get(i));
            builder.append("\n");
        }
        builder.append(type.getText()).append("\n").append(corr.getText().toString()).append("\n").append(result.getText().toString());
        return builder.toString().replace("м3", "куб.м.").replace("м2", "кв.м.");
    }

    /**
     * Two-item list, title then report, which is stored in MyCache as the journal entry.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> txt = new ArrayList<>();
        txt.add(Path);
        txt.add(Text(LooseText.TextS()));
        return txt;
    }

    /**
     * Loads a saved record, reached both from ListSave and directly from onCreate with the
     * launching intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            // Dropping "menu" keeps a later cancel from the journal list from closing the
            // activity.
            getIntent().removeExtra("menu");
            id = intent.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);

            LooseList.arr_loose.clear();
            LooseList.arr_loose.addAll(Converter.arrayV(mDBConnector.select(id, tab_name, "arr_volume")));
            // Totals are recounted from the loaded entries rather than read from the record.
            totalVolume = Converter.TotalV(LooseList.arr_loose);
            totalArea = LooseList.TotalS(LooseList.arr_loose);
            type.setText(mDBConnector.select(id, tab_name, "type"));
            // The weight column must hold an integer string; Integer.parseInt throws on anything
            // else.
            weight = Integer.parseInt(mDBConnector.select(id, tab_name, "weight"));
            // The "rammer" column stores k. A value above 1 means tamping was on. Otherwise the
            // checkbox is cleared and the field keeps its value.
            if (Float.parseFloat(mDBConnector.select(id, tab_name, "rammer")) > 1) {
                rammer.setChecked(true);
                koef.setText(mDBConnector.select(id, tab_name, "rammer"));
                l.setVisibility(View.VISIBLE);
            } else {
                rammer.setChecked(false);
                l.setVisibility(View.GONE);
            }
            Result();
            save = true;
            // With a "journal" extra the activity only writes the record's report to MyCache and
            // closes.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                finish();
            }
        }

        // Cancelling the list opened for "menu" closes this activity, which was started only to
        // pick a record.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    /**
     * Called by the name dialog; the chosen name is kept and shown as the title for every action,
     * then the action picks database save or PDF export.
     */
    @Override
    public void onDialogResult(String filename, int action, int isNew) {
        this.filename = filename;
        setTitle(filename);
        if (action == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);

            // The volume entries are stored as JSON and read back through Converter.arrayV on
            // load.
            cv.put("arr_volume", new Gson().toJson(LooseList.arr_loose));
            cv.put("type", type.getText().toString());
            cv.put("weight", weight);
            // k is formatted by DF.num and is the value last set by Result, so 1 when tamping was
            // off.
            cv.put("rammer", DF.num(k));
            if (object_id != 0) cv.put("object", object_id);

            // isNew == 1 always inserts a new row, even when id already points to a saved one.
            if (isNew == 1) {
                // вставка данных
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                // Without isNew == 1, the first save inserts and later saves update the same
                // row.
                if (id == -1) {// данные ещё не сохранены
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else { // сохранение редактирования
                    mDBConnector.update(cv, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            // Marks the state as stored so a back press skips the exit dialog.
            save = true;
        }
        // The two PDF actions differ only in the boolean passed to SaveToPdfAll.
        if (action == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, this.filename, Path, Text(LooseText.TextS()), false, object_id);
        if (action == SEND_TO_PDF)
            new SaveToPdfAll(ctx, this.filename, Path, Text(LooseText.TextS()), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when PrefsUtil.estimate_vis_disable returns true.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A dialog is created on every menu click, though only the save and PDF items show it.
        DialogNameFrag2 dialog;
        dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this); // слушатель результата диалога
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            // Reset returns to the unsaved state (no row id, no name, empty shared list and cache,
            // zero totals); material, weight and coefficient stay as they are.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                new MyCache().clear();
                LooseList.arr_loose.clear();
                totalVolume = 0;
                totalArea = 0;
                Result();
                break;

            case R.id.save_activity:
                // Save, PDF, text and estimate actions all need a non-zero volume and otherwise
                // only show an error toast.
                if (totalVolume != 0) {
                    // An unsaved calculation opens the name dialog empty. A loaded one offers its
                    // current name and passes mode 1.
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.save_pdf:
                if (totalVolume != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.send_text:
                if (totalVolume != 0) {
                    FileUtil.sendText(this, Text(LooseText.TextS()), Path);
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.send_pdf:
                if (totalVolume != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;

            case R.id.est:
                if (totalVolume != 0) {
                    // The report is put into the journal cache before ListName starts.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation only with a non-zero, unsaved volume; otherwise the cache
        // is cleared and the activity closes. The single & evaluates both sides but gives the same
        // result as &&.
        if (totalVolume != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database connection opened in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only these values go into the bundle; the volume list itself is restored from MyCache in
        // onRestoreInstanceState.
        outState.putFloat("V", totalVolume);
        outState.putInt("weight", weight);
        outState.putFloat("k", k);
        outState.putString("type", type.getText().toString());
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super restores the widgets' own state, including the rammer checkbox, before its value
        // is read below.
        super.onRestoreInstanceState(savedInstanceState);

        totalVolume = savedInstanceState.getFloat("V");
        weight = savedInstanceState.getInt("weight");
        k = savedInstanceState.getInt("k");
        type.setText(savedInstanceState.getString("type"));
        corr.setText(txt);
        corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        l.setVisibility(rammer.isChecked() ? View.VISIBLE : View.GONE);
        // The static list survives a plain recreation; it is refilled from the JSON that LooseList
        // writes to MyCache only when it comes back empty.
        if (LooseList.arr_loose.size() == 0)
            LooseList.arr_loose.addAll(Converter.arrayV(new MyCache().getString("arr_loose")));
        // The volume read from the bundle is replaced here by a recount from the list.
        totalVolume = Converter.TotalV(LooseList.arr_loose);
        totalArea = LooseList.TotalS(LooseList.arr_loose);
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        save = false;
        Result();
    }
}
