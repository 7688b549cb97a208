/*
 * Estimates materials for a framed partition from its length and height: board sheets covering
 * both faces, track and stud profile pieces, dowel nails, screw counts and band length. Every
 * input change feeds into Result, which rewrites the shared numeric fields and the on-screen text.
 * Those inputs are the two text fields, the stud spacing radio group, the sheet-size list, the
 * layer and profile-length toggles and the doorway counter. Text, TextShare and TextJ format those
 * fields for screen, sharing or PDF, and the journal cache, so they show whatever Result last
 * computed. Calculations are stored in and reloaded from the gyps_part table through DBSave; id -1
 * means no row yet, and the save flag tracks unsaved edits.
 */
package ru.obvador.foreman.calc.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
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

public class GypsPart extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * Table name used for DBSave rows and passed to ListSave; it is set in onCreate.
     */
    public String tab_name;
    EditText lengthField, heightField;
    /**
     * True once the current state matches a stored or just-loaded row. afterTextChanged clears it,
     * and onBackPressed asks before leaving when it is false and square is nonzero.
     */
    boolean save;
    TextView result, Kol;
    Context ctx;
    Button Gkl_size, Lay, L_prof;
    /**
     * Width and height are the field values in metres; square is their product and len_band the
     * computed band length.
     */
    float width, height, square, len_band;
    /**
     * step is stud spacing in centimetres (30, 40 or 60). var_list indexes format_gkl, with 5 as
     * the custom size. layer is 1 or 2 per face. len_pn and len_pp are profile lengths in metres,
     * always set together to 3 or 4. kol_doors never drops below 0 through minus.
     */
    int layer, gkl, len_pn, len_pp, pn, pp, db, pw, sm25, sm35, kol_r_pp, kol_doors, var_list, step;
    float per;
    /**
     * Sheet length and width in metres. Result overwrites them from its tables unless var_list is
     * 5, where they hold the custom or loaded size.
     */
    double gkl_l, gkl_w;
    RadioGroup rg_step;
    Dialog alert;
    String[] format_gkl;
    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF are actions passed to DialogNameFrag2 and returned to
     * onDialogResult; LOAD_ACTIVITY is the request code for ListSave.
     */
    private static final int SAVE = 1;
    private static final int LOAD_ACTIVITY = 2;
    private static final int SEND_TO_PDF = 3;
    private static final int SAVE_TO_PDF = 4;
    DBSave mDBConnector;
    String filename, Path;
    /**
     * id is the row in tab_name, or -1 when none exists. object_id comes from the intent, is 0
     * when absent, and is written with a save only if nonzero.
     */
    long id, object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_part);
        tab_name = "gyps_part";
        ctx = this;
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.gyps_part.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        lengthField = findViewById(R.id.l);
        heightField = findViewById(R.id.h);
        Kol = findViewById(R.id.kol_vo);
        result = findViewById(R.id.gkl);
        L_prof = findViewById(R.id.l_prof);
        Gkl_size = findViewById(R.id.gkl_size);
        Lay = findViewById(R.id.layers);
        lengthField.setOnClickListener(new CalcPaste(lengthField, "m"));
        lengthField.addTextChangedListener(this);
        heightField.setOnClickListener(new CalcPaste(heightField, "m"));
        heightField.addTextChangedListener(this);
        rg_step = findViewById(R.id.step);
        // Any checked id besides the three leaves step as it was. This recompute also fires when
        // onActivityResult checks a button during a load, before the other loaded values are set.
        rg_step.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id._30:
                    step = 30;
                    break;
                case R.id._40:
                    step = 40;
                    break;
                case R.id._60:
                    step = 60;
                    break;
            }
            Result();
        });
        format_gkl = getResources().getStringArray(R.array.gyps_format_arr);
        // The sheet-size list lives in a title-less dialog with a transparent background, built
        // once here and shown from onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        alert = new Dialog(this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alert.setContentView(view);
        ListView lv = view.findViewById(R.id.listView);
        lv.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_gkl));
        lv.setOnItemClickListener(itemListener);
        // Defaults apply only on a fresh start; after recreation onRestoreInstanceState restores
        // these values instead. The default var_list 1 gives 2.5 by 1.2 m, matching gkl_l and
        // gkl_w.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            step = 40;
            var_list = 1;
            layer = 1;
            kol_doors = 0;
            gkl_l = 2.5;
            gkl_w = 1.2;
            len_pn = len_pp = 3;
            L_prof.setText(getString(R.string._3_m));
            Gkl_size.setText(format_gkl[var_list]);
        }
        // An incoming ID is handled as if ListSave had returned it, so the row loads straight
        // away.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu 1 the saved list opens first. If that list is cancelled, onActivityResult
        // finishes this activity because menu is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * For positions 0 to 4, Result replaces the sheet size from its tables. Position 5 first runs
     * Result with the previous size kept, then shows that size in millimetres and opens
     * DialogCustom prefilled with it. The chosen size comes back through onAttached.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            var_list = position;
            Gkl_size.setText(format_gkl[position]);
            Result();
            alert.dismiss();
            if (position == 5) {
                Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000), DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
                DialogCustom dc = new DialogCustom();
                Bundle args = new Bundle();
                args.putDouble("l", gkl_l * 1000);
                args.putDouble("w", gkl_w * 1000);
                dc.setArguments(args);
                dc.show(getSupportFragmentManager(), getClass().getSimpleName());
            }
        }
    };

    /**
     * Takes a custom size in millimetres and stores it in metres, so 2600 and 1200 become 2.6 and
     * 1.2. The label shows the millimetre values truncated to whole numbers.
     */
    public void onAttached(double l_, double w_) {
        gkl_l = l_ / 1000;
        gkl_w = w_ / 1000;
        String gkl_s = String.format("%s x %s %s", (int) l_, (int) w_, getString(R.string.unit_mm_));
        Gkl_size.setText(gkl_s);
        Result();
    }

    public void plus(View v) {
        Kol.setText(String.format("%s", ++kol_doors));
        Result();
    }

    /**
     * Ignoring the press at 0 keeps the doorway count non-negative.
     */
    public void minus(View v) {
        if (kol_doors > 0) {
            Kol.setText(String.format("%s", --kol_doors));
            Result();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title and figures reflect state loaded or restored earlier.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Recomputes every figure from the two input fields and the current options. Nothing is
     * computed unless Ftr.et returns false for both fields; otherwise the output text and square
     * are cleared, and gkl and the other totals keep their last values.
     */
    public void Result() {
        if (!Ftr.et(lengthField) && !Ftr.et(heightField)) {
            // Index 5 of each table feeds back the current size, so a custom or loaded size
            // survives; the other indices reset it. For example, var_list 1 gives 2.5 m by 1.2 m.
            double[] w = {1.2, 1.2, 1.2, 1.2, 0.6, gkl_w};
            double[] l = {3.0, 2.5, 2.0, 1.5, 1.5, gkl_l};
            gkl_w = w[var_list];
            gkl_l = l[var_list];
            width = Ftr.getF(lengthField);
            height = Ftr.getF(heightField);
            square = width * height;
            // Sheets cover both faces, layer times each. A 4 by 2.7 m wall with one layer of 2.5
            // by 1.2 sheets gives ceil(10.8 * 2 / 3.0) = ceil(7.2) = 8.
            gkl = (int) Math.ceil((square * (layer * 2)) / (gkl_l * gkl_w));
            // If step holds a value other than 30, 40 or 60, kol_r_pp keeps its previous value.
            if (step == 30) {
                kol_r_pp = Divmod.dm(width, 0.3f);
            }
            if (step == 40) {
                kol_r_pp = Divmod.dm(width, 0.4f);
            }
            if (step == 60) {
                kol_r_pp = Divmod.dm(width, 0.6f);
            }
            per = ((width + height) * 2);
            // Each doorway adds 0.9 m of track to the perimeter. For 4 by 2.7 m with one doorway
            // and 3 m profiles: (13.4 + 0.9) / 3 = 4.77, so 5 pieces.
            pn = (int) Math.ceil((per + kol_doors * 0.9) / len_pn);
            // Stud metres start as kol_r_pp studs times the height. Walls taller than the sheet
            // get one extra width run, and at 60 cm spacing one more for one layer or two more for
            // two layers. With kol_r_pp 10, height 2.7, width 4, one layer at 60 cm: 27 + 4 + 4 =
            // 35 m, giving ceil(35 / 3) = 12 pieces.
            float pp_l = kol_r_pp * height;
            if (height > gkl_l) {
                pp_l += width;
            }
            if (height > gkl_l & layer == 2 & step == 60) {
                pp_l += width * 2;
            }
            if (height > gkl_l & layer == 1 & step == 60) {
                pp_l += width;
            }
            pp = (int) Math.ceil(pp_l / len_pp);
            // Dowel nails go every 0.4 m along the perimeter, plus 2: 13.4 / 0.4 = 33.5, plus 2 is
            // 35.5, rounded up to 36.
            db = (int) Math.ceil(2 + (((width + height) * 2) / 0.4));
            // Seven profile screws per stud when the wall is taller than the sheet, four
            // otherwise. A second layer adds two more per stud in the tall case, so kol_r_pp 10
            // gives 70, or 90 with two layers.
            pw = (int) Math.ceil((height > gkl_l) ? kol_r_pp * 7 : kol_r_pp * 4);
            if (layer == 2) {
                if (height > gkl_l) {
                    pw += (int) Math.ceil(kol_r_pp * 2);
                }
                // With two layers, perimeter plus stud metres are counted at 0.7 m pitch for sm25
                // and at 0.22 m pitch for sm35. With one layer only the 0.22 m figure is counted,
                // under sm25, and sm35 is zeroed. The width term adds 6 per metre for tall walls
                // at 60 cm spacing, 3 otherwise.
                sm25 = (int) Math.ceil(((per + pp_l) / 0.7) * 2);
                if ((height > gkl_l & step == 60)) {
                    sm35 = (int) Math.ceil(((per + pp_l) / 0.22) * 2 + width * 6);
                } else {
                    sm35 = (int) Math.ceil(((per + pp_l) / 0.22) * 2 + width * 3);
                }
            } else {
                if ((height > gkl_l & step == 60)) {
                    sm25 = (int) Math.ceil(((per + pp_l) / 0.22) * 2 + width * 6);
                } else {
                    sm25 = (int) Math.ceil(((per + pp_l) / 0.22) * 2 + width * 3);
                }
                sm35 = 0;
            }
            // Band length is the height times the dm result for width over sheet width, doubled.
            // Tall walls add one width run before doubling.
            len_band = height > gkl_l ? ((height * Divmod.dm(width, gkl_w) + width) * 2) : (height * Divmod.dm(width, gkl_w)) * 2;
            // Square goes through fromHtml because its unit string is HTML; Text appends the
            // material lines after the perimeter.
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(square), getString(R.string.unit_html_m2))));
            result.append("\n");
            result.append(String.format("%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)));
            result.append(Text());
        } else {
            // Clearing square makes the save, PDF, send and estimate menu actions refuse with an
            // error, and lets onBackPressed exit without asking.
            result.setText("");
            square = 0;
        }
    }

    public String Text() {
        // The plural form for the sheet count uses gkl as both the quantity and the format
        // argument.
        String lay = getResources().getQuantityString(R.plurals.gkl_quantity, gkl, gkl);
        String sc35;
        if (layer == 2) {
            sc35 = String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece));
        } else sc35 = "";
        String band;
        // On screen the band line is left out when the length is not positive, while TextShare
        // always includes it.
        if (len_band > 0) {
            band = String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));
        } else band = "";

        return String.format("\n%s: %s %s", getString(R.string.gkl), NF.num(gkl), lay) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_pn), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_ps), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) +
                sc35 + band;
    }

    /**
     * Builds the full report used for sending, PDF and the journal. It holds the filename heading
     * if any, the raw field text, square, perimeter, spacing, layers, doorways, the sheet label
     * with count, profile lengths with counts, and every fastener and band figure.
     */
    public String TextShare() {
        String name = filename.equals("") ? "" : filename + "\n\n";
        String lay = getResources().getQuantityString(R.plurals.layers_quantity, layer, layer);
        String gkl_li = getResources().getQuantityString(R.plurals.gkl_quantity, gkl, gkl);
        String sc35;
        if (layer == 2) {
            sc35 = String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece));
        } else sc35 = "";
        return name +
                String.format("%s: %s %s", getString(R.string.length), lengthField.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.height), heightField.getText(), getString(R.string.unit_m_)) +
                "\n" + ViewUtils.fromHtml(String.format("\n%s: %s %s", getString(R.string.square), NF.num(square), getString(R.string.unit_2_m))) +
                String.format("\n%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.int_profile), step, getString(R.string.unit_cm_)) +
                String.format("\n%s %s", layer, lay) +
                String.format("\n%s: %s %s", getString(R.string.quantity_doorway), kol_doors, getString(R.string.unit_piece)) +
                String.format("\n%s %s: %s %s", getString(R.string.gkl), "(" + Gkl_size.getText() + ")", NF.num(gkl), gkl_li) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_pn), len_pn, getString(R.string.unit_m), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_ps), len_pp, getString(R.string.unit_m), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) +
                sc35 + String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));
    }

    /**
     * Two entries, title then report. The est menu item and a journal-mode load store them under
     * journal in MyCache.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(TextShare());
        return list;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gkl_size:
                alert.show();
                break;
            case R.id.layers:
                // The label is chosen from the old layer value before the toggle, so it names the
                // new state: one layer shows two_layers and becomes 2.
                Lay.setText(getString(layer == 1 ? R.string.two_layers : R.string.one_layer));
                layer = layer == 1 ? 2 : 1;
                break;
            case R.id.l_prof:
                L_prof.setText(getString(len_pn == 3 ? R.string._4_m : R.string._3_m));
                // Track and stud lengths toggle together between 3 and 4 m, which is why saved
                // rows store only one of them.
                len_pn = len_pn == 3 ? 4 : 3;
                len_pp = len_pn;
                break;
        }
        Result();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == LOAD_ACTIVITY) {
                // Removing menu after a successful load stops a later cancelled list from
                // finishing the activity.
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Setting the fields triggers afterTextChanged, which clears save and recomputes;
                // save is set back to true once loading ends.
                lengthField.setText(mDBConnector.select(id, tab_name, "l"));
                heightField.setText(mDBConnector.select(id, tab_name, "h"));
                String step = mDBConnector.select(id, tab_name, "step");
                // A stored step other than 30, 40 or 60 leaves the radio group and step as they
                // were.
                switch (step) {
                    case "30":
                        rg_step.check(R.id._30);
                        break;
                    case "40":
                        rg_step.check(R.id._40);
                        break;
                    case "60":
                        rg_step.check(R.id._60);
                        break;
                }
                // Numeric columns are parsed directly, so a non-numeric stored value throws here.
                len_pp = len_pn = Integer.parseInt(mDBConnector.select(id, tab_name, "l_prof"));
                L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
                layer = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
                Lay.setText(getString(layer == 2 ? R.string.two_layers : R.string.one_layer));
                Kol.setText(mDBConnector.select(id, tab_name, "doorway"));
                kol_doors = Integer.parseInt(mDBConnector.select(id, tab_name, "doorway"));
                gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
                gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
                // Index 5 makes Result keep the stored sheet size instead of replacing it from its
                // tables.
                var_list = 5;
                Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000), DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
                Result();
                save = true;
                // In journal mode the loaded result is cached for the caller, and the activity
                // closes without being left open for editing.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled list closes the activity only when it was opened in menu mode and nothing
        // has been loaded yet.
        if (resultCode == RESULT_CANCELED & getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String fileName, int action, int isNew) {
        filename = fileName;
        setTitle(filename);
        if (action == SAVE) {
            // Every value is stored as text, matching how onActivityResult reads columns back
            // through select and parses them. h_gkl holds sheet length and w_gkl sheet width, both
            // in metres.
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("l", lengthField.getText().toString());
            cv.put("h", heightField.getText().toString());
            cv.put("step", String.valueOf(step));
            cv.put("l_prof", String.valueOf(len_pp));
            cv.put("layer", String.valueOf(layer));
            cv.put("doorway", String.valueOf(kol_doors));
            cv.put("h_gkl", String.valueOf(gkl_l));
            cv.put("w_gkl", String.valueOf(gkl_w));
            if (object_id != 0) cv.put("object", object_id);
            // isNew 1 always inserts a new row, even when id already points at one. Otherwise
            // id -1 means no row exists yet.
            if (isNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
        // Both PDF actions build from TextShare; only the boolean argument differs between saving
        // and sending.
        if (action == SAVE_TO_PDF) {
            new SaveToPdfAll(ctx, filename, Path, TextShare(), false, object_id);
        }
        if (action == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, filename, Path, TextShare(), true, object_id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The name dialog is created for every item but shown only by the save and PDF branches,
        // each of which requires a nonzero square.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.gyps_divider_help));
                intent.putExtra("scr", R.drawable.gyps_part);
                startActivity(intent);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            // Reset clears the inputs, doorways, row link and name, but keeps spacing, layers,
            // sheet size and profile length.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                lengthField.setText("");
                heightField.setText("");
                Kol.setText("0");
                kol_doors = 0;
                square = 0;
                break;
            case R.id.save_activity:
                if (square != 0) {
                    // A new calculation asks for a name with SAVE; an existing one passes its
                    // current name and a third argument of 1.
                    if (id == -1) {
                        dialog.setArg("", SAVE);
                    } else {
                        dialog.setArg(filename, SAVE, 1);
                    }
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (square != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_text:
                if (square != 0) {
                    FileUtil.sendText(this, TextShare(), Path);
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (square != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (square != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when a result exists and has been neither saved nor loaded.
        if (square != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the list dialog keeps its window from outliving the activity; the database
        // connection is closed last.
        alert.dismiss();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gkl_l goes under h_gkl and gkl_w under w_gkl, matching the column names. Button labels
        // are saved as text because onRestoreInstanceState sets them verbatim; only the profile
        // label is rebuilt from len_pn.
        outState.putDouble("h_gkl", gkl_l);
        outState.putDouble("w_gkl", gkl_w);
        outState.putInt("step", step);
        outState.putInt("var_list", var_list);
        outState.putInt("layer", layer);
        outState.putInt("l_prof", len_pn);
        outState.putString("gkl_size", Gkl_size.getText().toString());
        outState.putString("lay", Lay.getText().toString());
        outState.putInt("kol_doors", kol_doors);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has skipped its defaults. The field text itself comes back through
        // the EditText views' own saved state.
        gkl_l = savedInstanceState.getDouble("h_gkl");
        gkl_w = savedInstanceState.getDouble("w_gkl");
        step = savedInstanceState.getInt("step");
        var_list = savedInstanceState.getInt("var_list");
        layer = savedInstanceState.getInt("layer");
        len_pn = len_pp = savedInstanceState.getInt("l_prof");
        L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
        Gkl_size.setText(savedInstanceState.getString("gkl_size"));
        Lay.setText(savedInstanceState.getString("lay"));
        kol_doors = savedInstanceState.getInt("kol_doors");
        Kol.setText(String.valueOf(kol_doors));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The final Result recomputes all totals, which are not kept in the bundle.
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
        // Any edit to either field marks the calculation unsaved and recomputes it.
        save = false;
        Result();
    }
}
