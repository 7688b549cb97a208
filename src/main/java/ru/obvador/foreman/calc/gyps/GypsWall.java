/*
 * Computes material quantities for covering a rectangular wall with board sheets on a profile
 * frame. The inputs are the two sizes typed into the fields and four toggled options: sheet size,
 * profile spacing, profile length and layer count. Every input change, toggle, resume and restore
 * goes through Result(), which fills the shared numeric fields and the on-screen list. Text() and
 * TextShare() only read those fields, so they are current only after Result() has run. Records are
 * written through DBSave from the name-dialog callback and read back in onActivityResult, which
 * also reruns Result().
 */
package ru.obvador.foreman.calc.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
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
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Acts as the TextWatcher for both size fields and as the name dialog's listener, so saving and
 * PDF export both come back through onDialogResult.
 */
public class GypsWall extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF are passed into the name dialog and returned to
     * onDialogResult as its request argument. LOAD_ACTIVITY is the request code for the
     * saved-records list.
     */
    private static final int SAVE = 1;
    private static final int LOAD_ACTIVITY = 2;
    private static final int SEND_TO_PDF = 3;
    private static final int SAVE_TO_PDF = 4;
    /**
     * Table name shared by every DBSave call and by the ListSave launches.
     */
    public String tab_name;

    /**
     * id is the stored row, or -1 when the current values have no record. object_id comes from the
     * launching intent (0 when absent) and is written to a record only when non-zero.
     */
    long id, object_id;
    Button Gkl_size, cell_size, L_prof, lay;
    EditText A, B;
    /**
     * True when the shown values match a stored or just-loaded record. Text edits and reset clear
     * it, and onBackPressed reads it to decide whether to ask before leaving.
     */
    boolean save;

    /**
     * Outputs of Result(): pn and pp are profile counts, kol_r_pp_w and kol_r_pp_h are row counts
     * across the width and the height, and the rest are piece counts built from them.
     */
    int layer, step, var_list, len_pn, len_pp, pn, pp, pd, db, pw,
            sm25, sm35, kr, kol_udl, gkl, kol_r_pp_w, kol_r_pp_h;
    float w, h, s, per, len_band;
    /**
     * Sheet length and width in metres. The dialogs and labels use millimetres, so values are
     * multiplied or divided by 1000 at each crossing.
     */
    double gkl_l, gkl_w;
    TextView result;
    String[] format_gkl;
    String[] k_lay;
    String Path;
    String filename;
    Context ctx;
    Dialog dialog_list;
    DBSave mDBConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_wall);
        ctx = this;
        mDBConnector = new DBSave(this);
        tab_name = "gyps_wall";
        Path = getString(Names_num.gyps_wall.getName());
        Intent intent = getIntent();
        object_id = intent.getLongExtra("object_id", 0);

        A = (EditText) findViewById(R.id.l);
        B = (EditText) findViewById(R.id.h);

        result = (TextView) findViewById(R.id.gkl);
        Gkl_size = (Button) findViewById(R.id.gkl_size);
        cell_size = (Button) findViewById(R.id.cell_size);
        L_prof = (Button) findViewById(R.id.l_prof);
        lay = (Button) findViewById(R.id.layers);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);

        format_gkl = getResources().getStringArray(R.array.gyps_format_arr);
        k_lay = getResources().getStringArray(R.array.gyps_layers);
        // One list dialog is built once here and reused. Its rows are the sheet formats, and the
        // tapped position becomes var_list.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialog_list = new Dialog(this);
        dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_list.getWindow() != null)
            dialog_list.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_list.setContentView(view);
        ListView listview = (ListView) view.findViewById(R.id.listView);
        listview.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_gkl));
        listview.setOnItemClickListener(itemListener);
        // Defaults apply only on first creation, because a recreated activity gets these values
        // from onRestoreInstanceState. var_list 1 matches the 2.5 x 1.2 m entry in Result's table.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            gkl_l = 2.5;
            gkl_w = 1.2;
            layer = 1;
            var_list = 1;
            step = 60;
            len_pn = 3;
            len_pp = 3;
            L_prof.setText(getString(R.string._3_m));
            Gkl_size.setText(format_gkl[var_list]);
            cell_size.setText(getString(R.string._60_cm));
        }
        // An "ID" extra loads that record at once by calling onActivityResult directly, with the
        // launching intent as the data.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // A "menu" value of 1 opens the saved-records list straight away, but only on first
        // creation, so a rotation does not open it again.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Result() runs before the custom branch, so picking position 5 first recomputes with the
     * current sheet size. It then opens DialogCustom prefilled in millimetres, and onAttached
     * later applies the entered size.
     */
    AdapterView.OnItemClickListener itemListener = (parent, view, pos, id) -> {
        var_list = pos;
        Gkl_size.setText(format_gkl[pos]);
        dialog_list.dismiss();
        Result();
        if (pos == 5) {
            Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000), DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
            DialogCustom dialog_custom = new DialogCustom();
            Bundle args = new Bundle();
            args.putDouble("l", gkl_l * 1000);
            args.putDouble("w", gkl_w * 1000);
            dialog_custom.setArguments(args);
            dialog_custom.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
    };

    /**
     * Takes the custom sheet size in millimetres and stores it in metres. The label shows whole
     * millimetres through the int cast, for example 2500.7 shows as 2500.
     */
    public void onAttached(double l, double w) {
        gkl_l = l / 1000;
        gkl_w = w / 1000;
        String text = String.format("%s x %s %s", (int) l, (int) w, getString(R.string.unit_mm_));
        Gkl_size.setText(text);
        Result();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty filename means nothing is saved or loaded, so the calculator's own title is
        // shown instead.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Recomputes every quantity from the two fields and the current options, then rewrites the
     * result view from scratch.
     */
    public void Result() {
        // Uses the non-short-circuit |, so both fields are checked. On return s is cleared, so
        // saving, sending and the exit prompt are locked; the other totals keep their values.
        if (Ftr.et(A) | Ftr.et(B)) {
            result.setText("");
            s = 0;
            return;
        }
        // Width and length table indexed by var_list. Slot 5 holds the current sizes, so a custom
        // or loaded size survives the two assignments below, while any other index overwrites it.
        double[] wi = {1.2, 1.2, 1.2, 1.2, 0.6, gkl_w},
                le = {3.0, 2.5, 2.0, 1.5, 1.5, gkl_l};
        gkl_w = wi[var_list];
        gkl_l = le[var_list];
        w = Ftr.getF(A);
        h = Ftr.getF(B);
        s = w * h;
        // Example: 4 x 2.7 m gives s 10.8. One layer of 2.5 x 1.2 sheets (3.0 m² each) gives
        // ceil(3.6) = 4 sheets, and two layers give ceil(7.2) = 8.
        gkl = (int) Math.ceil(s * layer / (gkl_l * gkl_w)); //количество листов обшивки
        // step is only ever 40 or 60, set by the toggle or by a loaded record, so one of these two
        // lines always sets kol_r_pp_w.
        if (step == 40) kol_r_pp_w = Divmod.dm(w, 0.4f);
        if (step == 60) kol_r_pp_w = Divmod.dm(w, 0.6f);
        per = (h + w) * 2;
        // Example: 4 x 2.7 m gives per 13.4 m, so with 3 m profiles ceil(4.47) = 5.
        pn = (int) Math.ceil(per / len_pn);
        kol_r_pp_h = Divmod.dm(h, gkl_l);
        // Profile run length: one height per row, plus one width when the wall is taller than a
        // sheet, plus another width for two layers.
        float len = (h * kol_r_pp_w);
        if (h > gkl_l) len = len + w;
        if (layer == 2) len = len + w;
        pp = (int) Math.ceil(len / len_pp);
        // kr multiplies the row counts across the width and the height. It is doubled below for
        // two layers on a wall taller than a sheet.
        kr = (kol_r_pp_w * kol_r_pp_h);
        pd = kol_r_pp_w * Divmod.dm(h, 0.7f);
        // Example: with pd 10 and per 13.4, this gives 20 + 33.5 + 2 = 55.5, which rounds up to
        // 56.
        db = (int) Math.ceil(pd * 2 + per / 0.4 + 2);
        // Adds two screws per item of pd, eight per item of kr, and two per row in each direction.
        // Two layers on a tall wall add four more per width row.
        pw = (int) Math.ceil(pd * 2 + kr * 8 + (kol_r_pp_w + kol_r_pp_h) * 2);
        // With two layers, sm25 uses a 0.7 m spacing and sm35 uses 0.22 m plus extra per metre of
        // width. With one layer, sm25 alone uses 0.22 m and sm35 is 0, which also hides its line
        // in Text().
        if (layer == 2) {
            if (h > gkl_l) {
                pw = pw + (int) Math.ceil(kol_r_pp_w * 4);
                kr = kr * 2;
            }
            sm25 = (int) Math.ceil((per + len + len_pp) / 0.7);
            // The non-short-circuit & evaluates both tests. The result is the same as with &&,
            // since neither side has a side effect.
            if (h > gkl_l & step == 60)
                sm35 = (int) Math.ceil((per + len + len_pp) / 0.22 + w * 6);
            else
                sm35 = (int) Math.ceil((per + len + len_pp) / 0.22 + w * 3);
        } else {
            sm25 = (int) Math.ceil((per + len + len_pp) / 0.22);
            sm35 = 0;
        }
        // Reset first, so a lower wall does not keep the previous count. Example: h 3.5, len_pp 3
        // and 7 rows give 3.5 / 3 * 7 = 8.17, which is truncated to 8.
        kol_udl = 0;
        if (h > len_pp)
            kol_udl = (int) (h / len_pp * kol_r_pp_w);
        // Tape length: one height for each row derived from the width and the sheet width, plus
        // one width for the horizontal joint when the wall is taller than a sheet.
        len_band = h * Divmod.dm(w, gkl_w);
        if (h > gkl_l)
            len_band = len_band + w;

        // The square-metre unit is an HTML resource, so this line is parsed with fromHtml. The
        // lines appended afterwards are plain text.
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
        result.append("\n");
        result.append(String.format("%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)));
        String mText = Text();
        result.append(mText);
    }

    /**
     * Builds the full report used for text sharing, PDF export and the journal cache. It starts
     * with the filename when one is set, then the raw field text, the options, and the same
     * material lines as Text() with the sheet size label added.
     */
    public String TextShare() {
        String head = filename.equals("") ? "" : filename + "\n\n";
        Resources resources = getResources();
        String Layers = resources.getQuantityString(R.plurals.layers_quantity, layer, layer);
        String Gkl_def = resources.getQuantityString(R.plurals.gkl_quantity, gkl, gkl);

        // The kr, kol_udl and sm35 lines are left out when they are zero, so short walls and
        // one-layer walls give a shorter list.
        String MKr = kr > 0 ? String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr), getString(R.string.unit_piece)) : "";
        String Mudl = kol_udl == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl), getString(R.string.unit_piece));
        String SM35 = sm35 != 0 ? String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece)) : "";
        String mLayers = String.format("\n%s %s", layer, Layers);
        String PDef = String.format("\n%s %s: %s %s", getString(R.string.gkl), "(" + Gkl_size.getText() + ")", NF.num(gkl), Gkl_def) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_28_27), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_60_27), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece)) +
                MKr + Mudl +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) + SM35 +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));

        // The field text is inserted as typed, not as the parsed number that Result() used.
        String text1 = String.format("%s: %s %s", getString(R.string.length), A.getText(), getString(R.string.unit_m_));
        String text2 = String.format("\n%s: %s %s", getString(R.string.width), B.getText(), getString(R.string.unit_m_));
        String text4 = "\n" + ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_2_m)));
        String text5 = String.format("\n%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_));
        String text6 = String.format("\n%s: %s %s", getString(R.string.int_profile), step, getString(R.string.unit_cm_));

        return head + text1 + text2 + text4 + text5 + text6 + mLayers + PDef;
    }

    /**
     * Two-item list of calculator title and report, which is the form stored in MyCache under
     * "journal".
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(Path);
        arrayList.add(TextShare());
        return arrayList;
    }

    /**
     * Each toggle flips between two values, and Result() then recomputes. These toggles do not
     * change save.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gkl_size:
                dialog_list.show();
                break;
            case R.id.cell_size:
                // The label is chosen from the old value before step flips. For example, step 60
                // sets the 40 cm label and then becomes 40.
                cell_size.setText(getString(step == 60 ? R.string._40_cm : R.string._60_cm));
                step = step == 60 ? 40 : 60;
                break;
            case R.id.l_prof:
                L_prof.setText(getString(len_pn == 3 ? R.string._4_m : R.string._3_m));
                len_pn = len_pn == 3 ? 4 : 3;
                // Both profile kinds always share one length, so len_pp is copied from len_pn
                // after every flip.
                len_pp = len_pn;
                break;
            case R.id.layers:
                lay.setText(getString(layer == 1 ? R.string.two_layers : R.string.one_layer));
                layer = layer == 1 ? 2 : 1;
                break;
        }
        Result();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            // Removes the "menu" flag, so the launching intent no longer asks for the
            // saved-records list.
            getIntent().removeExtra("menu");
            id = data.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);
            A.setText(mDBConnector.select(id, tab_name, "l"));
            B.setText(mDBConnector.select(id, tab_name, "h"));
            // Integer.parseInt and Double.parseDouble throw NumberFormatException if a stored
            // column does not hold a number.
            step = Integer.parseInt(mDBConnector.select(id, tab_name, "step"));
            cell_size.setText(getString(step == 40 ? R.string._40_cm : R.string._60_cm));
            len_pn = Integer.parseInt(mDBConnector.select(id, tab_name, "l_prof"));
            len_pp = len_pn;
            L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
            layer = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
            lay.setText(getString(layer == 2 ? R.string.two_layers : R.string.one_layer));
            gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
            gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
            // Forces the custom slot, so Result() keeps the loaded sheet size instead of taking a
            // size from its table.
            var_list = 5;
            Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000), DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
            Result();
            save = true;
            // A "journal" extra makes this a silent load: the report is put in the cache and the
            // activity closes without being shown.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                finish();
            }
        }
    }

    @Override
    public void onDialogResult(String r, int request, int isNew) {
        filename = r;
        setTitle(filename);
        if (request == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", A.getText().toString());
            values.put("h", B.getText().toString());
            values.put("step", String.valueOf(step));
            // len_pp is stored as l_prof. This equals len_pn because the toggle always keeps the
            // two in step.
            values.put("l_prof", String.valueOf(len_pp));
            values.put("layer", String.valueOf(layer));
            values.put("h_gkl", String.valueOf(gkl_l));
            values.put("w_gkl", String.valueOf(gkl_w));
            if (object_id != 0) values.put("object", object_id);
            // isNew 1 always inserts a new row, even when a record is loaded. Otherwise an existing
            // id is updated in place.
            if (isNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(values, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(values, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
        // PDF saving and sending differ only in the boolean flag. Both take the text from
        // TextShare(), so they reflect the last Result().
        if (request == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(), false, object_id);
        if (request == SEND_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.gyps_wall_help));
                intent.putExtra("scr", R.drawable.gyps_wall);
                startActivity(intent);
                break;
            case R.id.reset:
                // Clearing both fields fires afterTextChanged, which runs Result() and blanks the
                // output. s is also cleared here directly.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                s = 0;
                break;
            case R.id.save_activity:
                // An unsaved calculation opens the dialog with an empty name. A loaded one passes
                // its name and mode 1.
                if (s != 0) {
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.send_pdf:
                // Each output action requires s != 0, which holds only after Result() has run with
                // both fields filled.
                if (s != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_text:
                if (s != 0) FileUtil.sendText(this, TextShare(), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                // Stores the same two-item list that a journal load produces, then opens the
                // estimate list.
                if (s != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (s != 0 & !save) new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reused list dialog is dismissed here, so its window is not left attached after the
        // activity goes. The database connector is closed after it.
        dialog_list.dismiss();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("h_gkl", gkl_l);
        outState.putDouble("w_gkl", gkl_w);
        outState.putString("gkl_size", Gkl_size.getText().toString());
        outState.putString("cell_size", cell_size.getText().toString());
        outState.putString("lay", lay.getText().toString());
        outState.putInt("l_prof", len_pn);
        outState.putInt("layer", layer);
        outState.putInt("step", step);
        outState.putInt("var_list", var_list);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The "h_gkl" key holds the sheet length, matching the column name used in the database.
        gkl_l = savedInstanceState.getDouble("h_gkl");
        gkl_w = savedInstanceState.getDouble("w_gkl");
        Gkl_size.setText(savedInstanceState.getString("gkl_size"));
        cell_size.setText(savedInstanceState.getString("cell_size"));
        lay.setText(savedInstanceState.getString("lay"));
        len_pp = len_pn = savedInstanceState.getInt("l_prof");
        L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
        layer = savedInstanceState.getInt("layer");
        step = savedInstanceState.getInt("step");
        // var_list must be restored along with the sizes, so that Result() keeps a custom size
        // (slot 5) or uses its table size.
        var_list = savedInstanceState.getInt("var_list");
        filename = savedInstanceState.getString("filename");
        // save is read after super restores the views. The field text restored there fires
        // afterTextChanged and clears save, so reading it afterwards keeps the saved flag.
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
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

    /**
     * Builds the material lines shown under the area and perimeter. Unlike TextShare(), it shows
     * the profile length in metres next to both profile counts.
     */
    public String Text() {
        String Gkl_def = getResources().getQuantityString(R.plurals.gkl_quantity, gkl, gkl);

        String MKr = kr > 0 ? String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr), getString(R.string.unit_piece)) : "";
        String Mudl = kol_udl == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl), getString(R.string.unit_piece));
        String SM35 = sm35 != 0 ? String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece)) : "";

        return String.format("\n%s: %s %s", getString(R.string.gkl), NF.num(gkl), Gkl_def) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_28_27), len_pn, getString(R.string.unit_m), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_60_27), len_pp, getString(R.string.unit_m), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece)) + //гкл подвесы
                MKr + Mudl +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) + SM35 +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));
    }
}
