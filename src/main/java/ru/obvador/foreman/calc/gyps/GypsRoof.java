/*
 * Computes sheet, profile, fastener and band quantities for a rectangular area from two entered
 * dimensions, and lets the user save, reload, share or export the result. Edits to A and B, picks
 * in the sheet-size and cell-size list dialogs, and the profile-length and layer toggles all end
 * in Result. Result reads the inputs, fills the quantity fields and writes a summary into the
 * result view through Text. TextShare builds a fuller report from the same fields for sending
 * text, PDF output and the journal cache. Saved records live in the gyps_roof table of DBSave and
 * onActivityResult loads one back, while the save flag tracks whether the shown figures match a
 * stored or loaded record.
 */
package ru.obvador.foreman.calc.gyps;

import android.annotation.SuppressLint;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
 * Acts as its own TextWatcher for A and B, and as the OnDialogClickListener that DialogNameFrag2
 * reports the chosen name and action to; the fields below are the shared working state that Result
 * recomputes.
 */
public class GypsRoof extends BaseActivity implements TextWatcher, OnDialogClickListener {

    private static final int CUSTOM = 0;
    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF are handed to DialogNameFrag2 and come back as res in
     * onDialogResult, while LOAD_ACTIVITY is the request code for the ListSave picker.
     */
    private static final int SAVE = 1;
    private static final int LOAD_ACTIVITY = 2;
    private static final int SEND_TO_PDF = 3;
    private static final int SAVE_TO_PDF = 4;
    /**
     * Gkl_l and Gkl_w live in the dialog_size layout rather than the activity layout, and only the
     * ok case of onClick reads them.
     */
    EditText A, B, Gkl_l, Gkl_w;
    /**
     * Button labels show the current choice; onClick toggles or opens a dialog for each, and
     * onSaveInstanceState keeps their text.
     */
    Button L_prof, Gkl_size, cell_size, lay;
    ListView ListGkl;
    Dialog dialog_list, dialog_size, dialog_cell;
    /**
     * Positions in format_gkl and format_cell are var_list and var_step, which also index the size
     * tables in Result.
     */
    String[] format_gkl, format_cell, k_lay;
    TextView result;
    /**
     * len_pn and len_pp are the profile length (3 or 4) and are always assigned together; layer
     * toggles between 1 and 2; var_list picks the sheet size, with 5 meaning keep the current
     * pair; var_step picks the cell layout, with 5 using its own formula.
     */
    int len_pn, len_pp, layer, gkl, pn, pp, pd, kol_udl, kol_r_pp_h, kol_r_pp_w, sm25, sm35,
            pw, db, kr, var_list, var_step;
    /**
     * l and w come from A and B, s is their product and doubles as the marker that a result
     * exists, per is 2 * (l + w), and len_band is a length in metres.
     */
    float l, w, s, per, len_band;
    /**
     * Sizes are in metres; sheet sizes are divided by 1000 when entered in millimetres through
     * onAttached and multiplied by 1000 for labels.
     */
    double gkl_l, gkl_w, h_cell, w_cell;
    /**
     * id is the row of tab_name currently shown, -1 when none; object_id comes from the launching
     * intent and is stored with a saved row only when nonzero.
     */
    long id, object_id;
    String filename, Path;
    DBSave mDBConnector;
    public String tab_name;

    Context ctx;
    /**
     * True while the shown figures match a saved or loaded record; any edit to A or B clears it,
     * and onBackPressed asks before leaving when a result exists and this is false.
     */
    boolean save;

    /**
     * Builds the three dialogs, applies defaults on a fresh start, then either loads the record
     * named by an ID extra or opens the saved list when the menu extra is 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_roof);

        ctx = this;
        mDBConnector = new DBSave(this);

        tab_name = "gyps_roof";

        Path = getString(Names_num.gyps_roof.getName());

        object_id = getIntent().getLongExtra("object_id", 0);

        A = findViewById(R.id.l);
        B = findViewById(R.id.h);
        result = findViewById(R.id.gkl);
        L_prof = findViewById(R.id.l_prof);
        Gkl_size = findViewById(R.id.gkl_size);
        cell_size = findViewById(R.id.cell_size);
        lay = findViewById(R.id.layers);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);

        format_gkl = getResources().getStringArray(R.array.gyps_format_arr);
        format_cell = getResources().getStringArray(R.array.gyps_cell_size);
        k_lay = getResources().getStringArray(R.array.gyps_layers);

        // dialog_list hosts the sheet-size list, whose clicks go to itemListener.
        View v = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialog_list = new Dialog(this);
        dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_list.getWindow() != null)
            dialog_list.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_list.setContentView(v);

        ListGkl = v.findViewById(R.id.listView);
        ListGkl.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_gkl));
        ListGkl.setOnItemClickListener(itemListener);

        // dialog_cell hosts the cell-size list, whose clicks go to itemListener1.
        View u = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialog_cell = new Dialog(this);
        dialog_cell.setContentView(u);
        ListView ListCell = u.findViewById(R.id.listView);
        ListCell.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_cell));
        ListCell.setOnItemClickListener(itemListener1);

        //пользовательская гкл
        View vv = LayoutInflater.from(this).inflate(R.layout.gyps_pref, null);
        Gkl_l = vv.findViewById(R.id.l);
        Gkl_w = vv.findViewById(R.id.w);
        dialog_size = new Dialog(this);
        dialog_size.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_size.getWindow() != null)
            dialog_size.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_size.setContentView(vv);

        // Defaults are set only on a fresh start; on recreation onRestoreInstanceState puts them
        // back, including filename, before onResume reads it. They agree with the tables in
        // Result: var_list 1 gives 2.5 x 1.2 and var_step 0 gives 0.6 x 0.5.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            gkl_l = 2.5;
            gkl_w = 1.2;
            len_pn = 3;
            len_pp = 3;
            layer = 1;
            var_list = 1;
            var_step = 0;
            w_cell = 0.6;
            h_cell = 0.5;

            L_prof.setText(getString(R.string._3_m));
            Gkl_size.setText(format_gkl[var_list]);
            cell_size.setText(format_cell[var_step]);
            // These setText calls fire afterTextChanged and therefore Result, which is why the
            // defaults above must be assigned first.
            A.setText(getIntent().getStringExtra("l"));
            B.setText(getIntent().getStringExtra("w"));
        }

        // A record ID in the launching intent reuses the journal load path by calling
        // onActivityResult directly with the intent as its data.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu set to 1 the saved list opens at once; if that pick is cancelled,
        // onActivityResult finishes this activity because the menu extra is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this,
                    ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Handles a pick in the sheet-size list: Result runs with the new var_list, which for
     * positions 0 to 4 replaces gkl_l and gkl_w from its tables and for 5 keeps the current pair.
     */
    AdapterView.OnItemClickListener itemListener = (parent, view1, position, id) -> {
        var_list = position;
        Gkl_size.setText(format_gkl[position]);
        dialog_list.dismiss();
        Result();
        // Position 5 labels the current size in millimetres and opens DialogCustom seeded with it,
        // so 2.5 x 1.2 m is passed as 2500 and 1200.
        if (position == 5) {
            Gkl_size.setText(String.format("%s x %s %s",
                    DF.num(gkl_l * 1000),
                    DF.num(gkl_w * 1000),
                    getString(R.string.unit_mm_)));
            DialogCustom f = new DialogCustom();
            Bundle b = new Bundle();
            b.putDouble("l", gkl_l * 1000);
            b.putDouble("w", gkl_w * 1000);
            f.setArguments(b);
            f.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
    };

    /**
     * Takes a sheet size in millimetres and stores it in metres, so 2500 x 1200 becomes 2.5 x 1.2;
     * the label casts to int and drops any fraction, while the stored values keep it.
     */
    public void onAttached(double l_gkl, double w_gkl) {
        gkl_l = l_gkl / 1000;
        gkl_w = w_gkl / 1000;

        String ll = String.format("%s x %s %s", (int) l_gkl, (int) w_gkl, getString(R.string.unit_mm_));

        Gkl_size.setText(ll);
        Result();
    }

    /**
     * Handles a pick in the cell-size list; Result then derives w_cell and h_cell from the new
     * var_step.
     */
    AdapterView.OnItemClickListener itemListener1 = (parent, view1, position, id) -> {
        var_step = position;
        cell_size.setText(format_cell[position]);
        dialog_cell.dismiss();
        Result();
    };

    /**
     * Titles the screen with the saved name, or Path when unnamed, and recomputes so the result
     * view matches the current fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Recomputes every quantity from A, B and the option fields and rewrites the result view; when
     * Ftr.et is true for A or B it clears the view and sets s to 0, which the menu and back
     * handling treat as no result.
     */
    public void Result() {
        if (!Ftr.et(A) && !Ftr.et(B)) {
            //размер гкл
            double[] gs = new double[]{1.2, 1.2, 1.2, 1.2, .6, gkl_w};
            gkl_w = gs[var_list];
            double[] hs = new double[]{3, 2.5, 2, 1.5, 1.5, gkl_l};
            gkl_l = hs[var_list];
            //размер ячеек
            double[] sh = new double[]{0.6, 0.6, 0.4, 0.4, 0.4, 0.4};
            w_cell = sh[var_step];
            double[] sw = new double[]{0.5, 0.6, 0.4, 0.5, 0.6, gkl_l};
            h_cell = sw[var_step];

            l = Ftr.getF(A);
            w = Ftr.getF(B);
            s = l * w;
            // Example: l = 5 and w = 4 with the 2.5 x 1.2 sheet give s = 20 and gkl = ceil(20 / 3)
            // = 7, before any doubling for two layers.
            gkl = (int) Math.ceil(s / (gkl_l * gkl_w));
            float nn = 0;
            // Steps 0 to 4 share one formula: nn adds kol_r_pp_h runs of length w and kol_r_pp_w
            // runs of length l, and pp is nn rounded up to whole len_pp pieces.
            if (var_step == 0 | var_step == 1 | var_step == 2 | var_step == 3 | var_step == 4) {
                kol_r_pp_h = Divmod.dm(l, h_cell);
                kol_r_pp_w = Divmod.dm(w, w_cell);
                // kol_udl stays 0 unless l exceeds the piece length len_pp.
                kol_udl = l > len_pp ? Divmod.dm(l, len_pp) * kol_r_pp_w : 0;
                per = 2 * (l + w);
                // Example: per = 18 with 3 m pieces gives pn = 6; with 4 m pieces it gives
                // ceil(4.5) = 5.
                pn = (int) Math.ceil(per / len_pn);

                nn = kol_r_pp_h * w + kol_r_pp_w * l;
                pp = (int) Math.ceil(nn / len_pp);
                pd = kol_r_pp_w * Divmod.dm(l, 0.7f);
                kr = kol_r_pp_h * kol_r_pp_w;
                db = (int) Math.ceil(per / 0.4 + pd * 2 + 2);
                pw = (int) Math.ceil(pd * 2 + kr * 8 + 2 * (kol_r_pp_h + kol_r_pp_w));
                sm25 = (int) Math.ceil((per + nn) / 0.22);
            } else if (var_step == 5) {
                kol_r_pp_w = Divmod.dm(w, w_cell);
                kol_r_pp_h = Divmod.dm(l, gkl_l);
                kol_udl = l > len_pp ? Divmod.dm(l, len_pp) * kol_r_pp_w : 0;
                per = 2 * (l + w);
                pn = (int) Math.ceil(per / len_pn);
                nn = l > gkl_l ? l * kol_r_pp_w + w : l * kol_r_pp_w;
                nn = layer == 2 ? nn + w : nn;
                pp = (int) Math.ceil(nn / len_pp);
                kr = kol_r_pp_h * kol_r_pp_w;
                pd = kol_r_pp_w * Divmod.dm(l, 0.7f);
                db = (int) Math.ceil(per / 0.4 + pd * 2 + 2);
                pw = (int) Math.ceil(pd * 2 + kr * 8 + 2 * (kol_r_pp_w + kol_r_pp_h));
            }
            // Two layers double the sheet count and split fastening between sm25 and sm35, with
            // sm35 getting l * 6 instead of l * 3 when l exceeds the sheet length and var_step is
            // 0 or 1. One layer puts it all in sm25 and sets sm35 to 0, which hides its line in
            // Text.
            if (layer == 2) {
                gkl *= 2;
                sm25 = (int) Math.ceil((per + nn + len_pp) / 0.7);
                boolean bb = l > gkl_l & var_step < 2;
                if (bb)
                    sm35 = (int) Math.ceil((per + nn + len_pp) / 0.22 + l * 6);
                else
                    sm35 = (int) Math.ceil((per + nn + len_pp) / 0.22 + l * 3);
            } else {
                sm25 = (int) Math.ceil((per + nn + len_pp) / 0.22);
                sm35 = 0;
            }

            // len_band adds l once per Divmod.dm(w, gkl_w), plus w once per Divmod.dm(l, gkl_l)
            // unless l is shorter than the sheet length.
            boolean b = l < gkl_l;
            len_band = Divmod.dm(w, gkl_w) * l;
            len_band = !b ? len_band + w * Divmod.dm(l, gkl_l) : len_band;

            // Area and perimeter lines come first, then the quantity lines from Text; the area
            // line goes through ViewUtils.fromHtml because its unit is an HTML resource.
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
                    getString(R.string.square), NF.num(s),
                    getString(R.string.unit_html_m2))));
            result.append("\n");
            result.append(String.format("%s: %s %s",
                    getString(R.string.perimetr), NF.num(per),
                    getString(R.string.unit_m_)));
            result.append(Text());

        } else {
            result.setText("");
            s = 0;
        }
    }

    /**
     * Formats the quantities Result just set, each on a line that starts with a newline; the kr,
     * kol_udl and sm35 lines are left out when those are zero, and the sheet unit is a plural
     * resource chosen by the sheet count.
     */
    public String Text() {
        Resources res = getResources();
        String gklm = res.getQuantityString(R.plurals.gkl_quantity, gkl, gkl);
        String kr_t = kr > 0 ? String.format("\n%s: %s %s",
                getString(R.string.gyps_kr), NF.num(kr),
                getString(R.string.unit_piece)) : "";
        String udl = kol_udl == 0 ? "" :
                String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl),
                        getString(R.string.unit_piece));
        String sm35_t = sm35 != 0 ? String.format("\n%s: %s %s",
                getString(R.string.screw_35), NF.num(sm35),
                getString(R.string.unit_piece)) : "";

        return String.format("\n%s: %s %s", getString(R.string.gkl),
                NF.num(gkl), gklm)
                + String.format("\n%s: %s %s", getString(R.string.gkl_prof_28_27),
                NF.num(pn), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.gkl_prof_60_27),
                NF.num(pp), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.gkl_pod),
                NF.num(pd), getString(R.string.unit_piece))
                + kr_t
                + udl
                + String.format("\n%s: %s %s", getString(R.string.dowel_nail),
                NF.num(db), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.screw_pw),
                NF.num(pw), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.screw_25),
                NF.num(sm25), getString(R.string.unit_piece))
                + sm35_t
                + String.format("\n%s: %s %s", getString(R.string.band),
                NF.num(len_band), getString(R.string.unit_m_));
    }

    public String TextPrefs() {
        String l_p = getString(layer == 1 ? R.string.one_layer : R.string.two_layers);

        return String.format("\n%s: %s %s", getString(R.string.gkl_format),
                format_gkl[var_list], getString(R.string.unit_mm_)) +
                String.format("\n%s: %s %s", getString(R.string.gyps_cell_size),
                        format_cell[var_step], getString(R.string.unit_mm_)) +
                l_p;
    }

    /**
     * Builds the report used for text sharing, PDF files and the journal: an optional name header,
     * the raw A and B text, area and perimeter, the current cell-size and layer button labels,
     * then the quantities as in Text but with the sheet size and profile lengths in their labels.
     * It reads the fields Result last set, and the menu callers check s before using it.
     */
    public String TextShare() {

        // An empty filename means the result is unnamed, so no header or blank line is added.
        String file_name = filename.equals("") ? "" : filename + "\n\n";

        Resources res = getResources();
        String gklm = res.getQuantityString(R.plurals.gkl_quantity, gkl, gkl);

        String ll = String.format("\n%s: %s", getString(R.string.gyps_cell_size), cell_size.getText().toString());
        String l_p = "\n" + lay.getText().toString();
        String kr_t = kr > 0 ? String.format("\n%s: %s %s",
                getString(R.string.gyps_kr), NF.num(kr),
                getString(R.string.unit_piece)) : "";
        String udl = kol_udl == 0 ? "" :
                String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl),
                        getString(R.string.unit_piece));
        String sm35_t = sm35 != 0 ? String.format("\n%s: %s %s",
                getString(R.string.screw_35), NF.num(sm35),
                getString(R.string.unit_piece)) : "";

        String gkl = String.format("\n%s %s: %s %s",
                getString(R.string.gkl), '(' + Gkl_size.getText().toString() + ')',
                NF.num(this.gkl), gklm) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_28_27),
                        len_pn, getString(R.string.unit_m), NF.num(pn),
                        getString(R.string.unit_piece)) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_60_27),
                        len_pp, getString(R.string.unit_m), NF.num(pp),
                        getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_pod),
                        NF.num(pd), getString(R.string.unit_piece)) +
                kr_t +
                udl +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail),
                        NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw),
                        NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25),
                        NF.num(sm25), getString(R.string.unit_piece)) +
                sm35_t +
                String.format("\n%s: %s %s", getString(R.string.band),
                        NF.num(len_band), getString(R.string.unit_m_));

        return file_name + String.format("%s: %s %s", getString(R.string.length),
                A.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.width),
                        B.getText(), getString(R.string.unit_m_)) +
                "\n" + ViewUtils.fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s),
                getString(R.string.unit_2_m))) +
                String.format("\n%s: %s %s", getString(R.string.perimetr),
                        NF.num(per), getString(R.string.unit_m_)) +
                ll + l_p +
                gkl;
    }

    /**
     * Pairs Path with the report; this two-item list is what MyCache stores under "journal" for
     * the estimate screen or a journal caller.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> j = new ArrayList<>();
        j.add(Path);
        j.add(TextShare());
        return j;
    }

    /**
     * Dispatches on the clicked view's id and always ends in Result, so each toggle shows up in
     * the figures at once.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gkl_size:
                dialog_list.show();
                break;
            case R.id.cell_size:
                dialog_cell.show();
                break;
            case R.id.l_prof:
                // The label is chosen from the old value before the flip, so from 3 it shows the 4
                // m label and both lengths become 4.
                L_prof.setText(getString(len_pn == 3 ? R.string._4_m : R.string._3_m));
                len_pp = len_pn = len_pn == 3 ? 4 : 3;
                break;

            case R.id.layers:
                // Same order as the profile toggle: the label is set from the old layer, then
                // layer flips between 1 and 2.
                lay.setText(getString(layer == 1 ? R.string.two_layers : R.string.one_layer));
                layer = layer == 1 ? 2 : 1;
                break;

            // Reads a custom sheet size from the dialog_size fields; Double.parseDouble throws on
            // text that is not a number.
            case R.id.ok:
                gkl_l = Double.parseDouble(Gkl_l.getText().toString());
                gkl_w = Double.parseDouble(Gkl_w.getText().toString());
                break;
        }
        Result();
    }

    /**
     * Loads the record picked in ListSave from tab_name with one select call per column, restores
     * every option and its label, then recomputes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            // Dropping the menu extra stops a later cancelled journal pick from finishing the
            // activity through the check below.
            getIntent().removeExtra("menu");

            id = data.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);
            A.setText(mDBConnector.select(id, tab_name, "d"));
            B.setText(mDBConnector.select(id, tab_name, "w"));
            // Columns hold strings, so parseInt and parseDouble turn back what onDialogResult
            // wrote with String.valueOf.
            var_step = Integer.parseInt(mDBConnector.select(id, tab_name, "step"));
            cell_size.setText(format_cell[var_step]);
            len_pp = len_pn = Integer.parseInt(mDBConnector.select(id, tab_name, "l_prof"));
            L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
            layer = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
            if (layer == 1)
                lay.setText(getString(R.string.one_layer));
            else lay.setText(getString(R.string.two_layers));
            gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
            gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
            // var_list 5 makes Result keep the loaded gkl_l and gkl_w instead of replacing them
            // from its table, and the label shows them in millimetres.
            var_list = 5;
            Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000),
                    DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));

            Result();
            save = true;
            // When launched for the journal, the report is handed over through MyCache and the
            // activity closes without staying on screen.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                finish();
            }
        }
        // A cancelled pick after opening straight into the list leaves nothing to show, so the
        // activity closes.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String result, int res, int isNew) {
        filename = result;
        setTitle(filename);

        if (res == SAVE) {
            // Column names match those read back in onActivityResult; the profile length is
            // written from len_pp, which always equals len_pn.
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("d", A.getText().toString());
            cv.put("w", B.getText().toString());
            cv.put("step", String.valueOf(var_step));
            cv.put("l_prof", String.valueOf(len_pp));
            cv.put("layer", String.valueOf(layer));
            cv.put("h_gkl", String.valueOf(gkl_l));
            cv.put("w_gkl", String.valueOf(gkl_w));
            if (object_id != 0) cv.put("object", object_id);

            // isNew == 1 always inserts a new row, even when id already points at a saved record.
            // Otherwise the row is inserted once and then updated.
            if (isNew == 1) {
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
        // The two PDF actions differ only in the boolean passed to SaveToPdfAll, and both use the
        // TextShare report.
        if (res == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(), false, object_id);

        if (res == SEND_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);

        // Hides the est item whenever PrefsUtil.estimate_vis_disable returns true.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One name dialog is prepared up front and shown only by the save and PDF actions, each
        // tagging it with its action code.
        DialogNameFrag2 f = new DialogNameFrag2(this);
        f.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            // Actions that use the result check s first, which Result sets to 0 in its else
            // branch, and otherwise show error_no_value.
            case R.id.send_text:
                if (s != 0) FileUtil.sendText(this, TextShare(), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.save_pdf:
                if (s != 0) {
                    f.setArg(filename, SAVE_TO_PDF);
                    f.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.send_pdf:
                if (s != 0) {
                    f.setArg(filename, SEND_TO_PDF);
                    f.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.save_activity:
                if (s != 0) {
                    // A new result opens the name dialog blank, while a stored one passes its
                    // filename and the extra argument 1.
                    if (id == -1) {
                        f.setArg("", SAVE);
                    } else {
                        //обновлить значения
                        f.setArg(filename, SAVE, 1);
                    }
                    f.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            // Reset forgets the stored row so the next save inserts; clearing A and B also runs
            // Result through afterTextChanged.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                s = 0;
                break;

            // The estimate screen receives the report through MyCache rather than through intent
            // extras.
            case R.id.est:
                if (s != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.help:
                Intent helpIntent = new Intent(this, Help.class);
                helpIntent.putExtra("text", getString(R.string.gyps_roof_help));
                helpIntent.putExtra("scr", R.drawable.gyps_roof);
                startActivity(helpIntent);
                break;

            case R.id.calc:
                new CalcVar(this);
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // Asks through DialogExit only when a result exists and has not been saved or loaded; the
        // single & evaluates both operands.
        if (s != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses all three dialogs so none outlives the activity window, then closes the
        // database connection.
        super.onDestroy();
        dialog_list.dismiss();
        dialog_cell.dismiss();
        dialog_size.dismiss();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the option state and record identity; the text of A and B is not stored here.
        super.onSaveInstanceState(outState);

        outState.putDouble("h_gkl", gkl_l);
        outState.putDouble("w_gkl", gkl_w);
        // Button labels are saved as text, because the cell and layer labels are not
        // rebuilt from the fields on restore.
        outState.putString("gkl_size", Gkl_size.getText().toString());
        outState.putString("cell_size", cell_size.getText().toString());
        outState.putString("lay", lay.getText().toString());
        outState.putInt("l_prof", len_pn);
        outState.putInt("layer", layer);
        outState.putInt("var_step", var_step);
        outState.putInt("var_list", var_list);
        outState.putString("filename", filename);
        outState.putBoolean("save",save);
        outState.putLong("id",id);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after an onCreate that skipped the defaults, so each field that onResume and Result
        // read later is put back here before recomputing.
        super.onRestoreInstanceState(savedInstanceState);

        gkl_l = savedInstanceState.getDouble("h_gkl");
        gkl_w = savedInstanceState.getDouble("w_gkl");
        Gkl_size.setText(savedInstanceState.getString("gkl_size"));
        cell_size.setText(savedInstanceState.getString("cell_size"));
        lay.setText(savedInstanceState.getString("lay"));
        len_pp = len_pn = savedInstanceState.getInt("l_prof");
        L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
        layer = savedInstanceState.getInt("layer");
        var_step = savedInstanceState.getInt("var_step");
        var_list = savedInstanceState.getInt("var_list");
        filename = savedInstanceState.getString("filename");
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
        // Any edit means the figures no longer match a stored record, so save is cleared before
        // recomputing.
        save = false;
        Result();
    }
}
