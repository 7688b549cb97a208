/*
 * Computes the materials and cost of a fence from up to eight side lengths, and shows them as a
 * text summary. The parts are sheets, pillars, rails, screws, brick pillars, a concrete strip base
 * with pillar footings, rebar and labour. Settings come as a TPrefsB JSON object from the
 * "settings" row named fence_brick, and Read turns them into per-unit fields. After that, every
 * text edit runs getValue, which calls reset, collects the non-empty lengths and calls Calc, which
 * fills the result view. Calculations are stored as rows of the "fence_brick" table whose JSON
 * also carries the lengths; they are loaded through onActivityResult with LOAD_ACTIVITY and
 * written from onDialogResult.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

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
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class FenceBrick extends BaseActivity implements TextWatcher, OnDialogClickListener {

//    Shared Preferences
    FloatingActionButton Prefs;
    /**
     * Unit prices copied from the settings by Read; how each is applied depends on the matching
     * price-mode fields below.
     */
    private double brickPrice, pillarPrice, jumpPrice, screwPrice;
    private double ConcretePrice, cemPrice, sandPrice, gravelPrice;
    private int pillarLength;
    private double cem_weight_bag, sand_weight_bag, grvel_weight_bag;
    /**
     * Price-mode factors set by Read: jumpLen, sandVarPrice, gravelVarPrice and brickPriceVar
     * change whether a price counts per piece, per length, per weight or per volume.
     */
    private double jumpLen, sandVarPrice, gravelVarPrice, brickPriceVar;
    /**
     * Brick length, width and height in metres, each with a 0.010 m joint already added, so every
     * count and volume below includes mortar joints.
     */
    private double L, W, H;
    private int BrickLine;
    private double heightSocle, widthSocle;
    private double BrickPillHeight, BasePillDepth, BasePillD, baseHeight, baseWidth;
    private double cemKol, sandKol, gravelKol;
    private double armaturaPrice;
    private double profListPrice, profListWidth, profListLength, profListArea, profListWR;
    private double jobPrice;
    private boolean ConcreteCheck;
    private int jumpRows;
    private String currency;
//    Shared Preferences end

    // Edittext
    private EditText Length_1;
    private EditText Length_2;
    private EditText Length_3;
    private EditText Length_4;
    private EditText Length_5;
    private EditText Length_6;
    private EditText Length_7;
    private EditText Length_8;
    // Edittext end
    private double allLen;
    private int pillar;
    private double pillarInterval;
    private double allSum;
    private double screwSum;
    private int screw;
    private double jumpSum;
    private double jump;
    private double pillarSum;
    private double profListSum, ProfList;
    /**
     * Pillar spacing of each side, one entry per entered length, filled by Calc. A non-empty list
     * is the test for whether a result exists before exporting or saving.
     */
    private ArrayList<Double> allSide;
    /**
     * Side lengths in metres, in field order with empty fields skipped, rebuilt by getValue on
     * every edit.
     */
    private ArrayList<Double> l;
    private double sand;
    private double sandBag, ConcreteSum;
    private double sandSum;
    private double jobSum;
    private double ConcreteVol;
    private double cemV;
    private double cemBag;
    private double cemSum;
    private double gravel;
    private double gravelBag;
    private double gravelSum;
    private double brick;
    private double brickV;
    private double brickSum;
    private double ArmaturaKol;
    private double ArmaturaSum;

    TextView result;
    private LinearLayout L2;
    private LinearLayout L3;
    private LinearLayout L4;
    private LinearLayout L5;
    private LinearLayout L6;
    private LinearLayout L7;
    private LinearLayout L8;
    TextView Kol;
    /**
     * Number of visible length rows, kept between 1 and 8 by plus and minus.
     */
    int quant_span = 1;
    /**
     * True while the shown values match a stored record; any text edit clears it, and
     * onBackPressed reads it to decide whether to ask before leaving.
     */
    boolean save;
    private String tab_name;
    String Path;
    private String filename;
    /**
     * Row id of the loaded or saved record, or -1 when the screen is not bound to one; onDestroy
     * and the save menu item branch on it.
     */
    long id;
    Context ctx;
    DBSave mDBConnector;
    /**
     * Current settings, which also carry the lengths when a record is saved or loaded.
     */
    TPrefsB json;
    /**
     * Object the record is attached to; 0 means none and the object column is then left out on
     * save.
     */
    long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence);
        ctx = this;
        mDBConnector = new DBSave(this);
        tab_name = "fence_brick";
        currency = PrefsUtil.currency();
        Path = getString(Names_num.fence_brick.getName());
        // Defaults to 0 when the launching intent has no object.
        object_id = getIntent().getLongExtra("object_id", 0);
        allSide = new ArrayList<>();
        l = new ArrayList<>();

//        inflation
        Prefs = findViewById(R.id.prefs);
        Kol = findViewById(R.id.kol_vo);
        L2 = findViewById(R.id.lay_edit_2);
        L3 = findViewById(R.id.lay_edit_3);
        L4 = findViewById(R.id.lay_edit_4);
        L5 = findViewById(R.id.lay_edit_5);
        L6 = findViewById(R.id.lay_edit_6);
        L7 = findViewById(R.id.lay_edit_7);
        L8 = findViewById(R.id.lay_edit_8);
        Length_1 = findViewById(R.id.edit_1);
        Length_2 = findViewById(R.id.edit_2);
        Length_3 = findViewById(R.id.edit_3);
        Length_4 = findViewById(R.id.edit_4);
        Length_5 = findViewById(R.id.edit_5);
        Length_6 = findViewById(R.id.edit_6);
        Length_7 = findViewById(R.id.edit_7);
        Length_8 = findViewById(R.id.edit_8);
        result = findViewById(R.id.result);
//        inflation end
        Length_1.setOnClickListener(new CalcPaste(Length_1, "m"));
        Length_2.setOnClickListener(new CalcPaste(Length_2, "m"));
        Length_3.setOnClickListener(new CalcPaste(Length_3, "m"));
        Length_4.setOnClickListener(new CalcPaste(Length_4, "m"));
        Length_5.setOnClickListener(new CalcPaste(Length_5, "m"));
        Length_6.setOnClickListener(new CalcPaste(Length_6, "m"));
        Length_7.setOnClickListener(new CalcPaste(Length_7, "m"));
        Length_8.setOnClickListener(new CalcPaste(Length_8, "m"));

        Length_1.addTextChangedListener(this);
        Length_2.addTextChangedListener(this);
        Length_3.addTextChangedListener(this);
        Length_4.addTextChangedListener(this);
        Length_5.addTextChangedListener(this);
        Length_6.addTextChangedListener(this);
        Length_7.addTextChangedListener(this);
        Length_8.addTextChangedListener(this);
        // Only a fresh start reads the stored defaults; after recreation the state comes from
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            getData();
            Read();
        }
        if (getIntent().hasExtra("ID")) {
            // An intent that carries a record id is handled as if the record picker had just
            // returned it, so loading follows one code path.
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu=1 the record picker opens at once. If it is cancelled, the menu extra is still
        // present and onActivityResult closes this screen.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    void getData() {
        // Reads the default settings row; the row must exist, because the cursor result is used
        // without checking whether it has a first row.
        Cursor c = mDBConnector.mDB.query("settings", null,
                "name = ?", new String[]{"fence_brick"}, null, null, null);
        c.moveToFirst();
        json = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TPrefsB.class);
        c.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void Read() {
        profListPrice = json.getProf_l_price();
        profListWidth = json.getProf_l_width() / 1000.0;
        profListLength = json.getProf_l_length() / 1000.0;
        profListWR = json.getProf_l_wr() / 1000.0;
        // Sheet price mode: 0 prices each sheet (area factor 1), otherwise the price is per square
        // metre and is scaled by the sheet area, e.g. 1.15 m by 2.0 m gives 2.3.
        profListArea = json.getProf_l_var_price() == 0 ? 1 : (profListWidth * profListLength);
        pillarPrice = json.getPillars_price();
        // Pillar price mode 0 counts each pillar as 3 m of priced length; any other mode prices
        // whole pillars.
        pillarLength = json.getPillars_var_price() == 0 ? 3 : 1;
        jumpPrice = json.getJump_price();
        // Rail price mode 0 prices per metre (length factor 1); otherwise the price is per rail of
        // the configured length in metres.
        jumpLen = json.getJump_var_price() == 0 ? 1 : (json.getJump_length() / 1000.0);
        // Only the value 2 gives two rows of rails; any other value gives three.
        jumpRows = json.getJump_rows() == 2 ? 2 : 3;
        screwPrice = json.getScrew_price();
        ConcreteCheck = json.getConcrete_check();
        // When checked, concrete is mixed on site from cement, sand and gravel, costed per
        // component. When unchecked, concrete is bought ready-made at ConcretePrice and the
        // component amounts are zeroed so their lines contribute nothing.
        if (ConcreteCheck) {
            ConcreteSum = 0;
            // The mark indexes all three tables below, so it must be from 0 to 7 or the lookup
            // throws.
            int mark = json.getConcrete_mark();
            // cem
            int[] cemKolStatic = {194, 225, 256, 287, 350, 377, 413, 443};
            // The per-volume amounts for one mark; Calc multiplies them by the concrete volume.
            cemKol = cemKolStatic[mark];
            // sand
            int[] sandKolStatic = {733, 715, 700, 678, 639, 622, 600, 579};
            sandKol = sandKolStatic[mark];
            // gravel
            int[] gravelKolStatic = {1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192};
            gravelKol = gravelKolStatic[mark];
            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();
            sandPrice = json.getSand_price();
            // Sand price mode 0 prices per bag; otherwise per 1000 weight units, rounded up in
            // Calc.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;
            sand_weight_bag = json.getSand_bag_weight();
            grvel_weight_bag = json.getGravel_bag_weight();
            gravelVarPrice = json.getGravel_var_price() == 0 ? 1 : 1000;
            gravelPrice = json.getGravel_price();
        } else {
            cemPrice = 0;
            cemKol = 0;
            cem_weight_bag = 0;
            sandPrice = 0;
            sandKol = 0;
            sand_weight_bag = 0;
            sandVarPrice = 0;
            gravelPrice = 0;
            gravelKol = 0;
            grvel_weight_bag = 0;
            gravelVarPrice = 0;
            ConcretePrice = json.getConcrete_price();
        }
        BrickPillHeight = json.getBrick_pillars_height() / 1000.0;
        // Brick dimensions arrive in millimetres and are turned into metres plus the joint, e.g.
        // 250 mm becomes 0.26 m.
        L = (json.getBrick_l() / 1000.0f) + 0.010;
        W = (json.getBrick_w() / 1000.0f) + 0.010;
        H = (json.getBrick_h() / 1000.0f) + 0.010;
        brickPrice = json.getBrick_price();
        // Brick price mode 0 prices per brick; otherwise the price is per cubic metre and each
        // brick costs its own volume times the price.
        brickPriceVar = json.getBrick_price_var() == 0 ? 1 : (L * W * H);
        // Bricks per row of each brick pillar: 4 in the default laying mode, 8 otherwise.
        BrickLine = json.getBrick_laying_var() == 0 ? 4 : 8;
        heightSocle = 0;
        widthSocle = 0;
        // Socle rows only count when enabled; left at 0 they cancel the socle term of the brick
        // count in Calc.
        if (json.getBrick_socle_check()) {
            heightSocle = json.getBrick_socle_h_row();
            widthSocle = json.getBrick_socle_w_row();
        }
        BasePillDepth = json.getBase_pill_depth() / 1000.0;
        BasePillD = json.getBase_pill_section() / 1000.0;
        baseHeight = json.getBase_height() / 1000.0;
        baseWidth = json.getBase_width() / 1000.0;
        armaturaPrice = json.getBase_arm_price();
        jobPrice = json.getJob_price();
        // Also reapplies the visible row count, which can clear hidden fields and so start a
        // recalculation.
        update_view();
    }

    /**
     * Zeroes every running total. Calc adds with += onto these fields, so it must come before each
     * Calc or results would pile up across edits.
     */
    void reset() {
        jobSum = 0;
        allLen = 0;
        allSum = 0;
        ArmaturaSum = 0;
        ArmaturaKol = 0;
        gravelSum = 0;
        gravelBag = 0;
        gravel = 0;
        brickSum = 0;
        brick = 0;
        sandBag = 0;
        sandSum = 0;
        sand = 0;
        cemBag = 0;
        cemSum = 0;
        cemV = 0;
        ConcreteVol = 0;
        ConcreteSum = 0;
        screwSum = 0;
        jumpSum = 0;
        jump = 0;
        pillarSum = 0;
        pillarInterval = 0;
        profListSum = 0;
        ProfList = 0;
        screw = 0;
        pillar = 0;
        allSide.clear();
        l.clear();
        result.setText("");
    }

    /**
     * Turns the lengths in l into quantities and costs, then writes the whole summary into the
     * result view.
     */
    private void Calc() {
        // With no lengths the result stays blank, as reset left it.
        if (l.size() == 0) return;

        allLen = 0;
        for (int i = 0; i < l.size(); i++) {
            allLen += l.get(i);

            // Splits the side into equal spans of at most 3 m, e.g. 10 m gives ceil(10/3)=4 spans
            // of 2.5 m.
            pillarInterval = l.get(i) / Math.ceil(l.get(i) / 3);
            allSide.add(pillarInterval);
            // The first side adds one pillar for its start; every later side starts at the
            // previous side's last pillar. Sides of 10 m and 5 m give 5 + 2 = 7 pillars.
            pillar += i == 0 ? (int) Math.ceil(l.get(i) / pillarInterval) + 1 : (int) Math.ceil(l.get(i) / pillarInterval);
        }
        // Sheets cover the run less the pillar widths, divided by the sheet's useful width and
        // rounded up, e.g. (15 - 7*0.3) / 1.15 = 11.2 gives 12.
        ProfList += Math.ceil((allLen - (pillar * BasePillD)) / profListWR);
        profListSum += (ProfList * profListArea * profListPrice);

        // Because reset zeroed the totals, each += here acts as a plain assignment for this run.
        pillarSum += (pillar * pillarLength) * pillarPrice;
        // Rail amount is run length times rows, in rails of jumpLen. For 15 m and three rows that
        // is 45 when priced per metre, or 7.5 rails of 6 m, billed as 8.
        jump += (allLen / jumpLen) * jumpRows;
        jumpSum += Math.ceil(jump) * jumpPrice;
        // One screw per 0.3 m of rail, leaving out the pillar widths, e.g. 45 m - 2.1 m gives
        // about 143.
        screw += Math.ceil(((jump * jumpLen) - (pillar * BasePillD)) / 0.300);
        screwSum += screw * screwPrice;
        // Pillar footings (depth times square section, per pillar) plus the strip between pillars.
        // With depth 1 m, section 0.3 m, 7 pillars and a 0.2 x 0.3 m strip over 12.9 m, this gives
        // 0.63 + 0.774 = 1.404 m3.
        ConcreteVol += ((BasePillDepth * BasePillD * BasePillD) * (pillar) +
                (baseHeight * baseWidth) * (allLen - pillar * BasePillD));
        // Ready-mix is billed in whole cubic metres, so 1.404 m3 is charged as 2.
        ConcreteSum += Math.ceil(ConcreteVol) * ConcretePrice;

        // Rebar length: four bars along the run, a stirrup around the base section (50 mm cover)
        // every 0.5 m, four bars down each footing, and a fixed term. For 15 m, a 0.3 x 0.2 base,
        // 7 pillars of 1 m depth and 0.3 m section: 60 + 24 + 28 + 3 = 115 m.
        ArmaturaKol += (allLen * 4) + (2 * ((baseWidth - 0.050) + (baseHeight - 0.050))) * (allLen / 0.5) +
                ((BasePillDepth * 4) * pillar + (3 * (BasePillD - 0.050) * 4));
        ArmaturaSum += ArmaturaKol * armaturaPrice;

        // Component weights scale the per-mark amounts by the volume. Bag counts stay fractional
        // here, so bag pricing is not rounded up.
        cemV += (cemKol * ConcreteVol);
        cemBag += cemV / cem_weight_bag;
        cemSum += cemBag * cemPrice;
        sand += (sandKol * ConcreteVol);
        sandBag += sand / sand_weight_bag;
        // In per-1000 mode only whole thousands are billed, e.g. 700 * 1.404 = 982.8 gives
        // ceil(0.98) = 1 unit of price.
        sandSum += sandVarPrice == 1000 ? (Math.ceil(sand / sandVarPrice) * sandPrice) : (sandBag * sandPrice);
        gravel += (gravelKol * ConcreteVol);
        gravelBag += gravel / grvel_weight_bag;
        gravelSum += gravelVarPrice == 1000 ? (Math.ceil(gravel / gravelVarPrice) * gravelPrice) : (gravelBag * gravelPrice);
        // Socle bricks are (run less pillar footprints) / brick length, rounded up, times socle
        // rows high and wide. Pillar bricks are pillar height / brick height times bricks per row
        // times pillars, e.g. 1.5 / 0.075 * 4 * 7 = 560.
        brick = (int) (Math.ceil(((allLen - (pillar * (L + W))) / L)) * (heightSocle * widthSocle)) +
                ((BrickPillHeight / H) * BrickLine * pillar);
        brickV = L * W * H * brick;
        brickSum = (brick * brickPriceVar) * brickPrice;

        jobSum = allLen * jobPrice;
        // Site-mix totals count cement, sand and gravel; ready-mix totals count ConcreteSum
        // instead. Bricks and labour are added in both cases.
        allSum += (ConcreteCheck ? profListSum + pillarSum + jumpSum + screwSum + cemSum + sandSum + gravelSum + ArmaturaSum :
                profListSum + pillarSum + jumpSum + screwSum + ConcreteSum + ArmaturaSum) + brickSum + jobSum;

//      string sum
        StringBuilder shag = new StringBuilder();
        // Lists each side's pillar spacing, numbered from 1 in l order.
        for (int i = 0; i < allSide.size(); i++) {
            shag.append("\n");
            shag.append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(allSide.get(i))));
            shag.append(" м.");
        }
        shag.append("\n\n");

        String res = String.format("Общая длина: %s м.\n", NF.num(Math.ceil(allLen)));

        // An area factor of exactly 1 means per-sheet pricing, so the count is shown in pieces;
        // otherwise it is shown as square metres of sheet.
        Spanned sumPr = profListArea == 1 ? ViewUtils.fromHtml(String.format("Профлист: %s шт. - %s %s", NF.num(ProfList),
                NF.fin(profListSum), currency)) : ViewUtils.fromHtml(String.format("Профлист: %s %s - %s %s", NF.num(ProfList * profListWidth * profListLength),
                getString(R.string.unit_html_m2), NF.fin(profListSum), currency));
        String sumSt = String.format("\nСтолбы: %s шт. (%s м.) - %s %s", NF.num(pillar), NF.fin((double) (pillar * 3)), NF.fin(pillarSum),
                currency);
        String sumJmp = jumpLen == 1 ? String.format("\nЛаги: %s м. - %s %s", NF.num(Math.ceil(jump)), NF.fin(jumpSum),
                currency) : String.format("\nЛаги: %s шт. - %s %s", NF.num(Math.ceil(jump)), NF.fin(jumpSum), currency);
        String sumScrew = String.format("\nСаморезы: %s шт. - %s %s", NF.num(Math.ceil(screw)), NF.fin(screwSum), currency);
        String sumJob = jobSum == 0 ? "" : String.format("\nРабота: %s %s", NF.fin(jobSum), currency);
        String sumArm = String.format("\nАрматура: %s м. - %s %s", NF.num((int) Math.ceil(ArmaturaKol)), NF.fin(ArmaturaSum), currency);

        Spanned suBr = ViewUtils.fromHtml(String.format("<br>Кирпич: %s шт. (%s %s) - %s %s", NF.num((int) Math.ceil(brick)), NF.num(brickV),
                getString(R.string.unit_html_m3), NF.fin(brickSum), currency));
        // Bag counts are rounded up only for display. When concrete is not mixed on site the
        // amounts are zero and the note is left out.
        String bagSand = sandKol == 0 ? "" : String.format(" (%s меш.)", NF.fin(Math.ceil(sand / sand_weight_bag)));
        String bagGr = gravelKol == 0 ? "" : String.format(" (%s меш.)", NF.fin(Math.ceil(gravel / grvel_weight_bag)));
        Spanned concrete = ConcreteCheck ? ViewUtils.fromHtml(String.format("<br>Бетон: %s %s<br>Цемент: %s кг. (%s меш.) - %s %s<br>Песок: %s кг.%s " +
                        "- %s %s<br>Щебень: %s кг.%s - %s %s", NFV.num(ConcreteVol), getString(R.string.unit_html_m3),
                NFV.num(cemV), NF.fin(cemBag), NF.fin(cemSum), currency, NF.fin(sand), bagSand,
                NF.fin(sandSum), currency, NF.fin(gravel), bagGr, NF.fin(gravelSum), currency)) : ViewUtils.fromHtml(String.format("<br>Бетон: %s %s - %s %s",
                NFV.num(ConcreteVol), getString(R.string.unit_html_m3), NF.fin(ConcreteSum), currency));
        String fin = String.format("\nОбщая сумма: %s %s", NF.fin(allSum), currency);

        SpannableStringBuilder res_sum = new SpannableStringBuilder();
        // The summary order is fixed here, and Text() later copies this text as is.
        result.setText(res_sum.append(res).append(getString(R.string.text_shag)).append(shag).append(sumPr)
                .append(sumSt).append(sumJmp).append(sumScrew).append(suBr).append(concrete).append(sumArm)
                .append(sumJob).append(fin));
    }

    //    span
    public void plus(View view) {
        // Keeps the row count at no more than 8, the number of length fields.
        if (quant_span == 8) return;
        quant_span++;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    public void minus(View view) {
        // At least one length row always stays visible.
        if (quant_span == 1) return;
        quant_span--;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    /**
     * Shows the first quant_span rows and empties the rest. Emptying a field fires
     * afterTextChanged, so hidden lengths leave the calculation at once.
     */
    void update_view() {
//2
        L2.setVisibility(quant_span >= 2 ? View.VISIBLE : View.GONE);
        if (quant_span < 2) Length_2.setText("");
//3
        L3.setVisibility(quant_span >= 3 ? View.VISIBLE : View.GONE);
        if (quant_span < 3) Length_3.setText("");
//4
        L4.setVisibility(quant_span >= 4 ? View.VISIBLE : View.GONE);
        if (quant_span < 4) Length_4.setText("");
//5
        L5.setVisibility(quant_span >= 5 ? View.VISIBLE : View.GONE);
        if (quant_span < 5) Length_5.setText("");
//6
        L6.setVisibility(quant_span >= 6 ? View.VISIBLE : View.GONE);
        if (quant_span < 6) Length_6.setText("");
//7
        L7.setVisibility(quant_span >= 7 ? View.VISIBLE : View.GONE);
        if (quant_span < 7) Length_7.setText("");
//8
        L8.setVisibility(quant_span >= 8 ? View.VISIBLE : View.GONE);
        if (quant_span < 8) Length_8.setText("");
    }

    /**
     * Rebuilds l from the fields and recomputes. Empty fields are skipped, so a blank second field
     * makes the third value side 2 in the output.
     */
    private void getValue() {
        reset();
        if (Length_1.length()!=0) l.add(Ftr.getD(Length_1));
        if (Length_2.length()!=0) l.add(Ftr.getD(Length_2));
        if (Length_3.length()!=0) l.add(Ftr.getD(Length_3));
        if (Length_4.length()!=0) l.add(Ftr.getD(Length_4));
        if (Length_5.length()!=0) l.add(Ftr.getD(Length_5));
        if (Length_6.length()!=0) l.add(Ftr.getD(Length_6));
        if (Length_7.length()!=0) l.add(Ftr.getD(Length_7));
        if (Length_8.length()!=0) l.add(Ftr.getD(Length_8));
        Calc();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when lengths are entered and not yet stored.
        if (l.size() != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no bound record, the current settings without their lengths are written back as the
        // defaults, so preference changes carry over to the next fresh start.
        if (id == -1) {
            ContentValues cv = new ContentValues();
            cv.put("json", FileUtil.remJson(new Gson().toJson(json),"length"));
            mDBConnector.mDB.update("settings", cv, "name = ?", new String[]{"fence_brick"});
        }
        mDBConnector.close();
    }

    public void Prefs(View view) {
        // Dropping the menu flag keeps a later cancelled result from closing this screen.
        getIntent().removeExtra("menu");
        startActivityIfNeeded(new Intent(this, FBPrefs.class)
                .putExtra("json", new Gson().toJson(json)), PREFS);
    }

//    Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        if (PrefsUtil.estimate_vis_disable()) {
            MenuItem est = menu.findItem(R.id.est);
            est.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("scr", R.drawable.fence_about_2);
                intent.putExtra("text", getString(R.string.instruction_full));
                startActivity(intent);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.preference:
                getIntent().removeExtra("menu");
                startActivityIfNeeded(new Intent(this, FBPrefs.class)
                        .putExtra("json", new Gson().toJson(json)), PREFS);
                break;
            case R.id.est:
                // Export, send and save actions need a computed result; otherwise a toast reports
                // that no values are entered.
                if (allSide.size() != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_text:
                if (allSide.size() != 0) FileUtil.sendText(this, Text(), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (allSide.size() != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_activity:
                if (allSide.size() != 0) {
                    // A new calculation opens the name dialog empty; a bound one opens it with its
                    // name and mode 1.
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (allSide.size() != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            // Unbinds from any record and clears every field; each clear triggers a recalculation
            // that ends empty.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                Length_1.setText("");
                Length_2.setText("");
                Length_3.setText("");
                Length_4.setText("");
                Length_5.setText("");
                Length_6.setText("");
                Length_7.setText("");
                Length_8.setText("");
                break;
        }
        return false;
    }

    /**
     * Plain-text export: the record name if there is one, each entered length, then the shown
     * result.
     */
    public String Text() {
        String text;
        text = filename.equals("") ? "" : filename + "\n\n";
        StringBuilder shag = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            shag.append("\n");
            shag.append(getString(R.string.length)).append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(l.get(i))));
            shag.append(" м.");
        }
        shag.append("\n\n");
        text += shag + result.getText().toString();
        return text;
    }


    /**
     * Two-item list of the calculator title and the export text, used as the journal payload.
     */
    public ArrayList TextJ() {
        ArrayList<String> array = new ArrayList<>();
        array.add(Path);
        array.add(Text());
        return array;
    }

    /**
     * Loads the settings JSON stored in this calculator's table for the given row id.
     */
    public TPrefsB select(long id) {
        Cursor c = mDBConnector.mDB.query(tab_name, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        TPrefsB casePrefs = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TPrefsB.class);
        c.close();
        return casePrefs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PREFS) {
                // The preferences screen returns the edited settings as JSON; they replace the
                // current ones and everything is recomputed.
                json = new Gson().fromJson(data.getStringExtra("json"), TPrefsB.class);
                Read();
                getValue();
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Clears the old totals before the stored lengths replace the current list.
                reset();
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                json = select(id);
                // Restores the saved lengths. Each index then picks its field through Et_num, so
                // more than eight stored lengths would not fit.
                l = new ArrayList<>(Arrays.asList(json.getLength()));
                quant_span = l.size();
                Kol.setText(NF.num(l.size()));
                for (int i = 0; i < l.size(); i++) {
                    EditText Value = findViewById(Et_num.values()[i].getResId());
                    // The watcher is detached while filling, so each setText does not run a
                    // recalculation on half-loaded fields; getValue runs once below.
                    Value.removeTextChangedListener(this);
                    Value.setText(DF.fin(l.get(i)));
                    Value.addTextChangedListener(this);
                }
                update_view();
                getValue();
                save = true;
                // When opened with journal set, the screen only caches the loaded record's text
                // and closes.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int action, int mode) {
        // The chosen name becomes both the title and the file name used for the following actions.
        this.filename = filename;
        setTitle(this.filename);
        if (action == SAVE) {
            // The lengths are stored inside the settings JSON, so one column holds the whole
            // record.
            json.setLength(l);
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("json", new Gson().toJson(json));
            if (object_id != 0) cv.put("object", object_id);
            // Mode 1 always inserts a new row and rebinds id to it. Otherwise an unbound screen
            // inserts and a bound one overwrites its row.
            if (mode == 1) {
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
        if (action == SAVE_TO_PDF) {
            // The same export text goes to PDF; the boolean picks sending over saving.
            new SaveToPdfAll(ctx, this.filename, Path, Text(), false, object_id);
        }
        if (action == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path, Text(), true, object_id);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit marks the screen unsaved and recomputes from all fields.
        save = false;
        getValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", id);
        outState.putInt("kol", quant_span);
        // Lists are flattened to primitive arrays so the bundle can hold them.
        outState.putDoubleArray("allSide", toDoubleArray(allSide));
        outState.putDoubleArray("l", toDoubleArray(l));
        outState.putString("json", new Gson().toJson(json));
        outState.putString("filename", filename);
    }

    /**
     * Unboxes each element, so a null entry would throw.
     */
    private static double[] toDoubleArray(ArrayList<Double> list) {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getLong("id");
        json = new Gson().fromJson(savedInstanceState.getString("json"), TPrefsB.class);
        quant_span = savedInstanceState.getInt("kol");
        Kol.setText(String.format("%s", quant_span));
        filename = savedInstanceState.getString("filename", "");
        // Lengths come back from the bundle; Read then reapplies the restored settings and row
        // visibility.
        double[] l_i = savedInstanceState.getDoubleArray("l");
        l = new ArrayList<>();
        for (double v : l_i) {
            l.add(v);
        }
        Read();
    }

    /**
     * Maps a length index 0-7 to its field id, in the same order as Length_1 to Length_8.
     */
    public enum Et_num {
        length_1(R.id.edit_1), length_2(R.id.edit_2), length_3(R.id.edit_3), length_4(R.id.edit_4),
        length_5(R.id.edit_5), length_6(R.id.edit_6), length_7(R.id.edit_7), length_8(R.id.edit_8);

        private int ResId;

        Et_num(int resId) {
            this.ResId = resId;
        }

        public int getResId() {
            return ResId;
        }
    }
    /**
     * Request codes for the activities started here and action codes passed to the name dialog and
     * back to onDialogResult.
     */
    private static final int PREFS = 1, SAVE = 2, LOAD_ACTIVITY = 3, SEND_TO_PDF = 4, SAVE_TO_PDF = 5;
}
