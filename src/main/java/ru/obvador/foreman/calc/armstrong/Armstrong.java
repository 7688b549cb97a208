/*
 * Calculates ceiling grid material counts from two dimensions and a cell variant, and lets the
 * user save, reload, export and send the result. Each edit of A or B, each cell_size tap, and each
 * resume or restore runs Result, which fills the shared numeric fields. addV turns those fields
 * into labeled rows, and Text2, J, TextJ and the exports all read them. A saved calculation is a
 * row of tab_name holding a TArm as JSON: onActivityResult loads one and onDialogResult writes
 * one, with id and save deciding between insert and update and whether leaving asks first.
 */
package ru.obvador.foreman.calc.armstrong;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.TRes;
import ru.obvador.foreman.calc.adapters.TypeRes;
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Armstrong extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * Request code for the ListSave picker. The other three are action codes handed to
     * DialogNameFrag2 and read back as code in onDialogResult.
     */
    private static final int LOAD_ACTIVITY = 1;
    private static final int SAVE = 0;
    private static final int SEND_TO_PDF = 2;
    private static final int SAVE_TO_PDF = 3;
    EditText A, B;
    Button cell_size;
    TextView result;
    /**
     * Outputs of Result: s is the area, p the perimeter, and the ints are piece counts. Menu
     * actions and onBackPressed treat s == 0 as meaning nothing has been calculated.
     */
    double s, a, b, p;
    int plt, pu, pr, p_1_2, p_0_6, dg, pd;
    /**
     * Index into format_cell, toggled between 0 and 1 by onClick. It picks the branch of Result
     * that runs and is stored in TArm.
     */
    int var_cell;
    String filename = "";
    String Path;
    DBSave mDBConnector;
    TArm json;
    Context ctx;
    /**
     * Row id of the loaded or last saved calculation. It is -1 when there is none, which makes
     * saving insert a new row.
     */
    long id;
    long object_id;
    public String tab_name;
    String[] format_cell;
    /**
     * Cleared by any edit of A or B and set after saving or loading. onBackPressed shows
     * DialogExit only when s is non-zero and this is false.
     */
    boolean save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armstrong);
        tab_name = "armstrong";
        ctx = this;
        json = new TArm();
        mDBConnector = new DBSave(this);

        // Calculator title, used as the title after reset and as the heading of the journal entry,
        // PDF and sent text.
        Path = getString(Names_num.armstrong.getName());
        // Optional owning object. 0 means none, and then no object column is written on save.
        object_id = getIntent().getLongExtra("object_id", 0);


        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        cell_size = findViewById(R.id.cell_size);

        result = findViewById(R.id.res);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);

        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);

        // Labels for the cell_size button, indexed by var_cell.
        format_cell = getResources().getStringArray(R.array.armstrong_cell_size);

        // Fresh start. After recreation these fields come back in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            var_cell = 0;
            cell_size.setText(format_cell[var_cell]);
        }

        // Opened with a row id: this reuses the load path as if the ListSave picker had returned
        // this intent.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // Opened from the menu to pick a saved calculation, so the picker launches immediately. A
        // cancel there finishes this screen in onActivityResult, because the menu extra is still
        // present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loaded file name if there is one; otherwise keeps the current title.
        setTitle(filename.isEmpty() ? getTitle() :
                filename);
        Result();
    }

    /**
     * Computes only when Ftr.et is false for both fields. Otherwise the result text is cleared,
     * while s and the counts keep their last values. Example with A = 3, B = 2 and var_cell 0: s =
     * 6, p = 10, pu = ceil(10 / 3) = 4, plt = ceil(6 / 0.36) = 17, and p_0_6 = ceil(3 / 0.6) *
     * ceil(2 / 1.2) = 5 * 2 = 10.
     */
    public void Result() {
        if (!Ftr.et(A) && !Ftr.et(B)) {

            a = Ftr.getF(A);
            b = Ftr.getF(B);

            s = a * b;
            p = 2 * (a + b);
            pu = (int) Math.ceil(p / 3);

            if (var_cell == 0) {
                plt = (int) Math.ceil(s / 0.36); // на кв метр 1.44/4 шт

                // The length left after whole 3.7 m profiles: for A=3 none fits, so it is 3,
                // which is above 1.85 and takes the first branch.
                double a2 = a - Divmod.dm(a, 3.7) * 3.7; // часть от профиля

                int pr_a = Divmod.dm(a, 3.7);
                int pr_b = Divmod.dm(b, 1.2);

                // When the leftover exceeds 1.85, half of a 3.7 m profile, each of the pr_b rows
                // gets ceil(a / 3.7) profiles. Otherwise the leftovers of all rows are summed,
                // divided into 3.7 m lengths and rounded up, then added to the whole profiles.
                if (a2 > 1.85) {
                    pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
                } else {
                    pr = (int) ((pr_a * pr_b) + Math.ceil(pr_b * a2 / 3.7));
                }

                p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));

                p_0_6 = (int) (Math.ceil(a / 0.6) * Math.ceil(b / 1.2));

            } else if (var_cell == 1) {
                // Divides the area by 0.72, twice the figure used for variant 0, so A = 3, B = 2
                // gives ceil(6 / 0.72) = 9. This variant yields no p_0_6 pieces.
                plt = (int) Math.ceil(s / 0.72);

                double a2 = a - Divmod.dm(a, 3.7) * 3.7;

                int pr_a = Divmod.dm(a, 3.7);
                int pr_b = Divmod.dm(b, 1.2);

                if (a2 > 1.85) {
                    pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
                } else {
                    pr = (int) ((pr_a * pr_b) + Math.ceil(pr_b * a2 / 3.7));
                }

                p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));

                p_0_6 = 0;
            }

            // Converts the total length of pr profiles of 3.7 m into a count per 1.1 m, truncated.
            // For example, pr = 3 gives 11.1 / 1.1 = 10.09, so 10.
            pd = (int) ((pr * 3.7) / 1.1);

            // Adds pu / 0.4 to pd and truncates. For example, pd = 10 and pu = 4 give 10 + 10 =
            // 20.
            dg = (int) (pd + (pu / 0.4));
            // Logs the unrounded product that p_1_2 is cast from.
            Logger.L(Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));

            addV();
            result.setText(Text2());
        } else {
            result.setText("");
        }
    }

    /**
     * Builds nine labeled rows in a fixed order: area, perimeter and seven piece counts. It only
     * reads fields, so the values match the inputs only after Result has run.
     */
    public ArrayList<TypeRes> addV() {
        ArrayList<TypeRes> list = new ArrayList<>();
        list.add(new TypeRes(getString(R.string.square),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(s), getString(R.string.unit_html_m2)))));
        list.add(new TypeRes(getString(R.string.perimeter_roof),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(p), getString(R.string.unit_m)))));
        list.add(new TypeRes(getString(R.string.plt_text),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(plt), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.prof_ugl),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(pu), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.prof_pr),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(pr), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.prof_1_2),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(p_1_2), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.prof_0_6),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(p_0_6), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.gkl_pod),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(pd), getString(R.string.unit_piece)))));
        list.add(new TypeRes(getString(R.string.dowel_nail),
                ViewUtils.fromHtml(String.format("%s %s", NF.num(dg), getString(R.string.unit_piece)))));
        return list;
    }

    /**
     * Joins the addV rows as "name: value" lines, each ending in a newline. The screen, journal
     * cache and PDF text all use this.
     */
    public Spanned Text2() {
        SpannableStringBuilder res = new SpannableStringBuilder();

        for (TypeRes s : addV()) {
            res.append(String.format("%s: ", s.getName())).append(s.getRes()).append("\n");
        }
        return res;
    }

    /**
     * Plain-text form for FileUtil.sendText. It starts with a newline and lists only the seven
     * piece counts, leaving out area and perimeter.
     */
    public String Text() {
        return "\n" + String.format("%s: %s %s", getString(R.string.plt_text), NF.num(plt), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.prof_ugl), NF.num(pu), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.prof_pr), NF.num(pr), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.prof_1_2), NF.num(p_1_2), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.prof_0_6), NF.num(p_0_6), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(dg), getString(R.string.unit_piece));
    }

    /**
     * Two entries, the calculator title and then the full result text, cached for the journal and
     * the estimate screen.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(Text2().toString());
        return list;
    }

    /**
     * A header entry with the calculator name and an empty value, followed by one entry per addV
     * row, serialized by Gson as a JSON array.
     */
    public String J() {
        ArrayList<TRes> arr = new ArrayList<>();
        arr.add(new TRes(getString(R.string.armstrong), ""));
        for (TypeRes s : addV()) {
            arr.add(new TRes(String.format("%s: ", s.getName()), s.getRes().toString()));
        }
        return new Gson().toJson(arr);
    }

    /**
     * Only the cell_size button changes state here; any other view routed to this handler just
     * recalculates.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.cell_size) {
            var_cell = var_cell == 0 ? 1 : 0;
            cell_size.setText(format_cell[var_cell]);
        }
        Result();
    }

    /**
     * Reads the json column of the row with this _id in tab_name and parses it into a TArm. The
     * row must exist for the read to succeed.
     */
    public TArm select(long id) {
        Cursor cursor = mDBConnector.mDB.query(tab_name, null,
                "_id = ?", new String[]{String.valueOf(id)}, null,
                null, null);

        cursor.moveToFirst();

        TArm q = new Gson().fromJson(cursor.getString(
                cursor.getColumnIndex("json")), TArm.class);

        cursor.close();
        return q;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles both a pick returned by ListSave and the direct call from onCreate.
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            // Removing the menu extra stops a later cancel from closing this screen.
            getIntent().removeExtra("menu");
            id = data.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);

            json = select(id);

            // Setting the text fires afterTextChanged, which recalculates and clears save, so save
            // is set back to true below.
            A.setText(NF.num(json.getA()));
            B.setText(NF.num(json.getB()));
            var_cell = json.var_cell;
            cell_size.setText(format_cell[var_cell]);

            Result();
            save = true;
            // Journal mode: the result is put in MyCache as text and as JSON, then the screen
            // closes.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                new MyCache().setJson("journal_", J());
                finish();
            }
        }
        // Cancelling a picker that was opened from the menu leaves nothing to show, so the screen
        // closes.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    /**
     * Callback from DialogNameFrag2 with the chosen name, action code and mode. The inputs are
     * copied into json first. For SAVE, mode_save 1 inserts a new row, while any other mode
     * inserts when id is -1 and otherwise updates that row. The two PDF codes differ only in the
     * boolean passed to SaveToPdfAll.
     */
    public void onDialogResult(String filename, int code, int mode_save) {
        if (Ftr.et(A) || Ftr.et(B)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            return;
        }
        this.filename = filename;
        setTitle(filename);
        json.setA(A);
        json.setB(B);
        json.setVar_cell(var_cell);

        if (code == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("json", new Gson().toJson(json));

            if (object_id != 0) {
                cv.put("object", object_id);
            }
            if (mode_save == 1) {

                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(cv, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }

        if (code == SAVE_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path, Text2().toString(), false, object_id);
        }
        if (code == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path, Text2().toString(), true, object_id);
        }
    }


    /**
     * Hides the estimate item when PrefsUtil.estimate_vis_disable returns true.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    /**
     * The est, save and export actions first check s != 0 and otherwise show an error toast.
     * Saving passes an empty name when id is -1, and otherwise the current filename with mode 1.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.est:
                if (s != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this,
                            R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.armstrong_help));
                startActivity(help);
                break;
            // Clearing the fields reruns Result, which leaves s as it was, so s is zeroed here for
            // the s != 0 guards and onBackPressed.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                s = 0;
                Result();
                break;
            case R.id.save_activity:
                if (s != 0) {
                    if (id == -1)
                        dialog.setArg("", SAVE);
                    else
                        dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.send_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_text:
                if (s != 0) {
                    FileUtil.sendText(this, Text(), Path);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (((s != 0) & (!save))) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper created in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
        outState.putString("cell_size", cell_size.getText().toString());
        outState.putInt("var_cell", var_cell);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        cell_size.setText(savedInstanceState.getString("cell_size"));
        var_cell = savedInstanceState.getInt("var_cell");
        Result();
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Any edit of either field marks the work unsaved and recalculates.
     */
    public void afterTextChanged(Editable editable) {
        save = false;
        Result();
    }

    /**
     * Clears the tab table, then adds one inflated result_item row per addV entry.
     */
    private void addRow() {
        TableLayout table = findViewById(R.id.tab);
        table.removeAllViews();

        for (TypeRes s : addV()) {
            View item = LayoutInflater.from(ctx).inflate(R.layout.result_item, null, false);
            TextView text1 = item.findViewById(R.id.text1);
            TextView text2 = item.findViewById(R.id.text2);
            text1.setText(s.getName());
            text2.setText(s.getRes());
            table.addView(item);
        }
    }
}
