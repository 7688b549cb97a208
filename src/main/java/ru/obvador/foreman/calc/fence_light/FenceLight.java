/*
 * Calculates materials and cost for a light fence from up to eight span lengths, and handles
 * saving, loading, sharing and export of the result. Settings arrive as a TPrefs JSON object: at
 * first creation from the "settings" row for this table, after a load from the saved record, and
 * from the preferences screen or saved instance state otherwise. Read copies settings into
 * unit-converted fields. Every edit of a length field runs getValue, which resets the
 * accumulators, collects the non-empty lengths into l, and runs Calc. Calc fills the result view,
 * and the text-export, save and PDF actions all reuse that result text. Saved records store the
 * settings JSON together with the lengths.
 */
package ru.obvador.foreman.calc.fence_light;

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

public class FenceLight extends BaseActivity implements TextWatcher,
        OnDialogClickListener {
    /**
     * Request codes for started activities (PREFS, LOAD_ACTIVITY) and action codes passed to
     * DialogNameFrag2 and returned in onDialogResult (SAVE, SEND_TO_PDF, SAVE_TO_PDF).
     */
    private static final int PREFS = 1;
    private static final int SAVE = 2;
    private static final int LOAD_ACTIVITY = 3;
    private static final int SEND_TO_PDF = 4;
    private static final int SAVE_TO_PDF = 5;


    String Path;
    DBSave mDBConnector;
    /**
     * Per-span pillar spacing produced by Calc, one entry per non-empty length; the menu actions
     * treat an empty list as "nothing calculated yet".
     */
    private ArrayList<Double> allSide;
    /**
     * Span lengths in metres, in field order, with empty fields skipped.
     */
    private ArrayList<Double> l;
    /**
     * True once the current input matches a stored record; any text edit clears it, and
     * onBackPressed asks before leaving while it is false.
     */
    boolean save;
    /**
     * Number of visible length fields, kept between 1 and 8 by plus and minus; a load sets it to
     * the number of stored lengths.
     */
    int quant_span = 1;
    Context ctx;
    private double allLen, jobSum, allSum;
    private double profListPrice, ProfList, profListLength, profListSum, profListWidth, profListArea, profListWR;
    private double pillarInterval, pillarPrice, pillarSum;
    private int pillar, pillarLength;
    private double Lagi, lagiSum, jumpLen, jumpPrice, jumpRows;
    private double screwPrice, screwSum;
    private int screw;
    private double ConcretePrice, ConcreteSum, ConcreteVol, concreteKol, cemKol, sandKol, gravelKol, cemV, Sand, Gravel, jobPrice;
    private double cemPrice, cemSum, cem_weight_bag, cemBag;
    private String currency;
    private double sandPrice, sandSum, sand_weight_bag, sandBag, sandVarPrice;
    private double gravelBag, gravelSum, grvel_weight_bag, gravelPrice, gravelVarPrice;
    private boolean ConcreteCheck;
    private String filename;
    /**
     * id is -1 while no saved record is loaded, which also decides whether onDestroy writes the
     * settings back as defaults; object_id 0 means no object is attached to a saved record.
     */
    long id, object_id;
    private String tab_name;

    /**
     * Maps a zero-based span index to its EditText id, so a loaded length list can be written into
     * the matching fields by position.
     */
    public enum Et_num {
        length_1(R.id.edit_1), length_2(R.id.edit_2), length_3(R.id.edit_3),
        length_4(R.id.edit_4), length_5(R.id.edit_5), length_6(R.id.edit_6),
        length_7(R.id.edit_7), length_8(R.id.edit_8);

        private int ResId;

        Et_num(int resId) {
            ResId = resId;
        }

        public int getResId() {
            return ResId;

        }
    }


    FloatingActionButton Prefs;
    TextView Kol, result;
    private EditText Length_1, Length_2, Length_3, Length_4, Length_5,
            Length_6, Length_7, Length_8;
    private LinearLayout L2, L3, L4, L5, L6, L7, L8;
    TPrefs json;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence);
        ctx = this;

        // The DBSave connector stays open for the activity's lifetime and is closed in onDestroy.
        mDBConnector = new DBSave(this);
        tab_name = "fence_light";
        currency = PrefsUtil.currency();
        Path = getString(Names_num.fence_light.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        allSide = new ArrayList<>();
        l = new ArrayList<>();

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

        // Each field gets a CalcPaste click handler with the "m" unit and this activity as its
        // text watcher, so any change recalculates the whole result.
        final String simb1 = "m";
        Length_1.setOnClickListener(new CalcPaste(Length_1, simb1));
        Length_1.addTextChangedListener(this);
        Length_2.setOnClickListener(new CalcPaste(Length_2, simb1));
        Length_2.addTextChangedListener(this);
        Length_3.setOnClickListener(new CalcPaste(Length_3, simb1));
        Length_3.addTextChangedListener(this);
        Length_4.setOnClickListener(new CalcPaste(Length_4, simb1));
        Length_4.addTextChangedListener(this);
        Length_5.setOnClickListener(new CalcPaste(Length_5, simb1));
        Length_5.addTextChangedListener(this);
        Length_6.setOnClickListener(new CalcPaste(Length_6, simb1));
        Length_6.addTextChangedListener(this);
        Length_7.setOnClickListener(new CalcPaste(Length_7, simb1));
        Length_7.addTextChangedListener(this);
        Length_8.setOnClickListener(new CalcPaste(Length_8, simb1));
        Length_8.addTextChangedListener(this);

        // A fresh start resets the record state and reads defaults from the settings table; after
        // recreation, onRestoreInstanceState restores json and the lengths instead. getData must
        // run before Read because Read reads json.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";

            getData();
            Read();

        }
        // An "ID" extra loads that record at once by feeding the intent through the same code path
        // as a result from the saved-record list.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu=1 the saved-record list opens immediately; if it is cancelled while the extra
        // is still present, onActivityResult finishes this activity.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /*Метод для загрузки настроечного json из базы данных*/

    void getData() {
        // Requires a settings row named after tab_name; its "json" column is parsed into TPrefs.
        Cursor c = mDBConnector.mDB.query(
                "settings", null,
                "name = ?", new String[]{tab_name}
                , null, null, null);
        c.moveToFirst();
        json = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TPrefs.class);
        c.close();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Copies settings into fields and converts millimetre values to metres, e.g. a sheet width of
     * 1150 becomes 1.15.
     */
    void Read() {
        profListPrice = json.getProf_l_price();
        profListWidth = json.getProf_l_width() / 1000.0;
        profListLength = json.getProf_l_length() / 1000.0;
        profListWR = json.getProf_l_wr() / 1000.0;
        // A price variant of 0 prices sheets per piece (area factor 1); otherwise the price is
        // applied per square metre of sheet area, width times length.
        profListArea = json.getProf_l_var_price() == 0 ? 1 : (profListWidth * profListLength);
        pillarPrice = json.getPillars_price();
        // Price variant 0 multiplies each pillar by 3 in the cost, otherwise by 1.
        pillarLength = json.getPillars_var_price() == 0 ? 3 : 1;
        jumpPrice = json.getJump_price();
        jumpLen = json.getJump_length() / 1000.0;
        // With price variant 0 the rail length is forced to 1, so rails are counted and priced in
        // metres rather than pieces.
        jumpLen = json.getJump_var_price() == 0 ? 1 : jumpLen;
        // Any stored row count other than 2 gives 3 rows.
        jumpRows = json.getJump_rows() == 2 ? 2 : 3;
        screwPrice = json.getScrew_price();
        concreteKol = json.getConcrete_quantity();
        ConcreteCheck = json.getConcrete_check();
        // With the mix option on, concrete is priced through cement, sand and gravel; otherwise
        // these are zeroed and a single concrete price is used.
        if (ConcreteCheck) {
            ConcretePrice = 0;
            int m = json.getConcrete_mark();
            // The three lookup tables are indexed by the stored concrete mark, so the mark must be
            // 0 to 7 or the array access throws.
            cemKol = new int[]{194, 225, 256, 287, 350, 377, 413, 443}[m];
            sandKol = new int[]{733, 715, 700, 678, 639, 622, 600, 579}[m];
            gravelKol = new int[]{1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192}[m];
            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();
            sandPrice = json.getSand_price();
            sand_weight_bag = json.getSand_bag_weight();
            // A variant of 1000 makes Calc price sand by thousands of the computed amount instead
            // of by bags; gravel below works the same way.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;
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
        jobPrice = json.getJob_price();

        // Shows or hides the length fields for the current span count; clearing hidden fields
        // fires the text watcher and recalculates.
        update_view();
    }


    /**
     * Zeroes every accumulator and clears both lists and the result view. Calc adds to these
     * fields with +=, so it must always run after reset or totals would pile up.
     */
    void reset() {
        jobSum = allLen = allSum = gravelSum = gravelBag = Gravel = sandBag = sandSum = Sand = cemBag = cemSum = cemV = ConcreteSum = ConcreteVol = screwSum = 0;
        lagiSum = Lagi = pillarSum = pillarInterval = profListSum = ProfList = 0;
        pillar = screw = 0;
        allSide.clear();
        l.clear();
        result.setText("");
    }

    /**
     * With no lengths it returns early, leaving the result that reset cleared empty.
     */
    private void Calc() {
        if (l.size() == 0) return;
        allLen = 0;
        for (int i = 0; i < l.size(); i++) {
            allLen += l.get(i);
            // Splits each span into equal gaps of at most 3 m. For a 6 m span, ceil(6/3)=2 and the
            // spacing is 3.0; for 5 m, the spacing is 2.5.
            pillarInterval = l.get(i) / Math.ceil(l.get(i) / 3);
            allSide.add(pillarInterval);
            // The first span gets one extra pillar for its starting end, and later spans share the
            // previous end post. With spans 6 and 5 this gives (2+1)+2 = 5 pillars.
            pillar += i == 0 ? (int) Math.ceil(l.get(i) / pillarInterval) + 1 : (int) Math.ceil(l.get(i) / pillarInterval);
        }

        // Sheets = ceil(total length / working width); 11 m with a 1.15 m working width gives
        // ceil(9.57) = 10.
        ProfList += Math.ceil(allLen / profListWR);
        profListSum += ProfList * profListArea * profListPrice;
        pillarSum += pillar * pillarLength * pillarPrice;
        // Rails = total length / rail length times rows, e.g. 11 m, per-metre pricing (length 1)
        // and 2 rows give 22. Screws use one per 0.3 m of rail: ceil(22 × 1 / 0.3) = 74.
        Lagi += allLen / jumpLen * jumpRows;
        lagiSum += Math.ceil(Lagi) * jumpPrice;
        screw += Math.ceil(Lagi * jumpLen / 0.3);
        screwSum += screw * screwPrice;

        // Concrete volume is the per-pillar quantity times the pillar count. In mix mode that
        // volume is multiplied by the per-mark table values to get cement, sand and gravel
        // amounts, and each amount is divided by its bag weight and rounded up to bags.
        ConcreteVol += pillar * concreteKol;
        ConcreteSum += Math.ceil(ConcreteVol) * ConcretePrice;

        cemV += ConcreteVol * cemKol;
        cemBag += Math.ceil(cemV / cem_weight_bag);
        cemSum += (int) Math.ceil(cemBag) * cemPrice;
        Sand += ConcreteVol * sandKol;
        sandBag += Math.ceil(Sand / sand_weight_bag);
        sandSum += sandPrice * (sandVarPrice == 1000 ? Math.ceil(Sand / sandVarPrice) : sandBag);
        Gravel += ConcreteVol * gravelKol;
        gravelBag += Math.ceil(Gravel / grvel_weight_bag);
        gravelSum += gravelPrice * (gravelVarPrice == 1000 ? Math.ceil(Gravel / gravelVarPrice) : gravelBag);

        jobSum = allLen * jobPrice;
        // The total includes the component sums in mix mode, or the single concrete sum otherwise.
        allSum += ConcreteCheck ? profListSum + pillarSum + lagiSum + screwSum + cemSum + sandSum + gravelSum + jobSum : profListSum + pillarSum + lagiSum + screwSum + ConcreteSum + jobSum;

        // Builds one line per span with its pillar spacing, numbered from 1.
        String Shag = "";
        for (int i = 0; i < allSide.size(); i++) {
            Shag = Shag + "\n" + getString(R.string.text_int, String.valueOf(i + 1), NFV.num(allSide.get(i)))
                    + " м.";

        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        String all_len = String.format("Общая длина: %s м.\n", NF.num(Math.ceil(allLen)));

        Spanned ProfList_txt;

        // An area factor of exactly 1 is shown as a sheet count; otherwise the sheet total is
        // shown as square metres.
        if (profListArea == 1)
            ProfList_txt = ViewUtils.fromHtml(String.format("Профлист: %s шт. - %s %s", (NF.num(ProfList)), (NF.fin(profListSum)), currency));
        else
            ProfList_txt = ViewUtils.fromHtml(String.format("Профлист: %s %s - %s %s",
                    NF.num(ProfList * profListWidth * profListLength), getString(R.string.unit_html_m2), (NF.fin(profListSum)), currency));
        String Pillars_txt = String.format("\nСтолбы: %s шт. (%s м.) - %s %s", NF.num(pillar), NF.fin((double) (pillar * 3)),
                NF.fin(pillarSum), currency);
        // A rail length of 1 means rails were counted in metres; otherwise they are shown as
        // pieces.
        String Lags_txt = jumpLen == 1 ? String.format("\nЛаги: %s м. - %s %s", NF.num(Math.ceil(Lagi)), NF.fin(lagiSum), currency)
                : String.format("\nЛаги: %s шт. - %s %s", NF.num(Math.ceil(Lagi)), NF.fin(lagiSum), currency);
        String screw_txt = String.format("\nСаморезы: %s шт. - %s %s", NF.num(Math.ceil(screw)), NF.fin(screwSum), currency);
        String jsum_t = jobSum == 0 ? "" : String.format("\nРабота: %s %s", NF.fin(jobSum), currency);
        String sand_weight_bag = "";
        String grvl_weight_bag = "";
        // Bag counts for sand and gravel are appended only when their amounts are non-zero, which
        // is only in mix mode; this also avoids dividing by the zero bag weights set when mix mode
        // is off.
        if (sandKol != 0)
            sand_weight_bag = String.format(" (%s меш.)", NF.fin(Math.ceil(Sand / this.sand_weight_bag)));
        if (gravelKol != 0)
            grvl_weight_bag = String.format(" (%s меш.)", NF.fin(Math.ceil(Gravel / this.grvel_weight_bag)));

        Spanned Concrete_txt = ConcreteCheck ?
                ViewUtils.fromHtml(String.format("<br>Бетон: %s %s<br>Цемент: %s кг. (%s меш.) - %s %s<br>" +
                                "Песок: %s кг.%s - %s %s<br>Щебень: %s кг.%s - %s %s",
                        NFV.num(ConcreteVol), getString(R.string.unit_html_m3),
                        NFV.num(cemV), NF.fin(cemBag), NF.fin(cemSum), currency,
                        NF.fin(Sand), sand_weight_bag, NF.fin(sandSum), currency,
                        NF.fin(Gravel), grvl_weight_bag, NF.fin(gravelSum), currency
                )) : ViewUtils.fromHtml(String.format("<br>Бетон: %s %s - %s %s", NFV.num(ConcreteVol), getString(R.string.unit_html_m3), NF.fin(ConcreteSum), currency));

        String itogo_txt = String.format("\nОбщая сумма: %s %s", NF.fin(allSum), currency);

        result.setText(builder.append(all_len).append(getString(R.string.text_shag)).append(Shag).append("\n\n")
                .append(ProfList_txt).append(Pillars_txt).append(Lags_txt).append(screw_txt).append(Concrete_txt).append(jsum_t).append(itogo_txt));

    }

    /**
     * Both buttons stop at the 1 to 8 bounds before changing the count and refreshing field
     * visibility.
     */
    public void plus(View view) {
        if (quant_span == 8) return;
        Kol.setText(String.format("%s", ++quant_span));
        update_view();
    }

    public void minus(View view) {
        if (quant_span == 1) return;
        Kol.setText(String.format("%s", --quant_span));
        update_view();
    }

    /**
     * Fields above the current count are hidden and cleared, so getValue never collects a length
     * from a hidden field.
     */
    void update_view() {
        L2.setVisibility(quant_span >= 2 ? View.VISIBLE : View.GONE);
        if (quant_span < 2) Length_2.setText("");
        L3.setVisibility(quant_span >= 3 ? View.VISIBLE : View.GONE);
        if (quant_span < 3) Length_3.setText("");
        L4.setVisibility(quant_span >= 4 ? View.VISIBLE : View.GONE);
        if (quant_span < 4) Length_4.setText("");
        L5.setVisibility(quant_span >= 5 ? View.VISIBLE : View.GONE);
        if (quant_span < 5) Length_5.setText("");
        L6.setVisibility(quant_span >= 6 ? View.VISIBLE : View.GONE);
        if (quant_span < 6) Length_6.setText("");
        L7.setVisibility(quant_span >= 7 ? View.VISIBLE : View.GONE);
        if (quant_span < 7) Length_7.setText("");
        L8.setVisibility(quant_span >= 8 ? View.VISIBLE : View.GONE);
        if (quant_span < 8) Length_8.setText("");
    }

    /**
     * Empty fields are skipped, so l may hold fewer values than visible fields, in field order.
     */
    private void getValue() {
        reset();

        if (Length_1.length() != 0)
            l.add(Ftr.getD(Length_1));
        if (Length_2.length() != 0)
            l.add(Ftr.getD(Length_2));
        if (Length_3.length() != 0)
            l.add(Ftr.getD(Length_3));
        if (Length_4.length() != 0)
            l.add(Ftr.getD(Length_4));
        if (Length_5.length() != 0)
            l.add(Ftr.getD(Length_5));
        if (Length_6.length() != 0)
            l.add(Ftr.getD(Length_6));
        if (Length_7.length() != 0)
            l.add(Ftr.getD(Length_7));
        if (Length_8.length() != 0)
            l.add(Ftr.getD(Length_8));

        Calc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One dialog instance is created on every menu selection and is only shown by the save and
        // PDF actions; its result returns to onDialogResult.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            // Detaches from any loaded record. Clearing each field fires the text watcher, which
            // recalculates and ends with empty results.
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
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.preference:
                // Dropping the "menu" extra keeps a later cancel from finishing this activity.
                getIntent().removeExtra("menu");
                startActivityIfNeeded(new Intent(this, FLPrefs.class).putExtra("json", new Gson().toJson(json)), PREFS);
                break;
            case R.id.save_activity:
                // Saving, sharing and the estimate all need a completed calculation, checked
                // through a non-empty allSide. A new record gets an empty name, and a loaded one
                // is offered under its current name.
                if (allSide.size() != 0) {
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (allSide.size() != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (allSide.size() != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("scr", R.drawable.fence_about);
                intent.putExtra("text", getString(R.string.instruction));
                startActivity(intent);
                break;
            case R.id.send_text:
                if (allSide.size() != 0) {
                    FileUtil.sendText(this, Text(), Path);
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (allSide.size() != 0) {
                    // Caches the title and result text under "journal" before opening the estimate
                    // list.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when lengths are entered and not saved.
        if (l.size() != 0 & !save) {
            (new DialogExit()).show(getSupportFragmentManager(), "DialogExit");

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While no record is loaded, the current settings, with the "length" key passed to
        // FileUtil.remJson, are written back as the default settings row, so preference edits
        // outlive the activity.
        if (id == -1) {
            ContentValues c = new ContentValues();
            c.put("json", FileUtil.remJson(new Gson().toJson(json), "length"));
            mDBConnector.mDB.update("settings", c, "name = ?", new String[]{tab_name});
        }
        mDBConnector.close();
    }

    public void Prefs(View view) {
        getIntent().removeExtra("menu");
        startActivityIfNeeded(new Intent(this, FLPrefs.class).putExtra("json", new Gson().toJson(json)), PREFS);

    }


    /**
     * Plain-text report: the record name if any, each entered length, then the displayed result
     * text. Sharing, PDF and the journal use it, so it reflects the last Calc.
     */
    public String Text() {
        StringBuilder Text = new StringBuilder();

        Text.append(filename.equals("") ? "" : filename + "\n\n");
        int i = 0;
        while (i < l.size()) {
            Text.append("\n").append(getString(R.string.length))
                    .append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(l.get(i))))
                    .append(" м.");
            i++;
        }

        Text.append("\n\n").append(result.getText().toString());
        return Text.toString();
    }

    /**
     * Two entries: the calculator title, then the report text.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> text_journal = new ArrayList<>();
        text_journal.add(getString(R.string.fence_l_path));
        text_journal.add(Text());
        return text_journal;
    }


    /**
     * Reads the stored settings and lengths of one saved record from this calculator's table; the
     * record with that _id must exist.
     */
    public TPrefs select(long id) {
        Cursor c = mDBConnector.mDB.query(
                tab_name, null,
                "_id = ?", new String[]{String.valueOf(id)}
                , null, null, null);
        c.moveToFirst();
        TPrefs json = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TPrefs.class);
        c.close();
        return json;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Apply the edited settings and recalculate with the current lengths.
            if (requestCode == PREFS) {
                json = new Gson().fromJson(data.getStringExtra("json"), TPrefs.class);

                Read();
                getValue();
            }

            // Loading replaces settings and lengths from the record, then shows as many fields as
            // lengths stored. The fields must exist in Et_num, so more than 8 stored lengths would
            // overflow the index.
            if (requestCode == LOAD_ACTIVITY) {
                reset();
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                json = select(id);

                l = new ArrayList<>(Arrays.asList(json.getLength()));
                quant_span = l.size();
                Kol.setText(NF.num(quant_span));
                for ( int i = 0 ; i < l.size() ; i++ ) {
                    EditText params = findViewById(Et_num.values()[i].getResId());
                    // The watcher is detached while each field is filled so that neither a
                    // recalculation nor clearing the saved flag happens for every field; getValue
                    // then runs once for the whole set.
                    params.removeTextChangedListener(this);
                    params.setText(DF.fin(l.get(i)));
                    params.addTextChangedListener(this);

                }
                update_view();
                getValue();
                save = true;
                // When opened to fetch a journal entry, the report is cached and the activity
                // closes without showing.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }

        }
        // A cancelled result closes the activity only while the "menu" extra remains, as in a
        // start that went straight to the saved-record list.
        if (resultCode == RESULT_CANCELED)
            if (getIntent().hasExtra("menu")) {
                finish();
            }
    }


    @Override
    public void onDialogResult(String filename, int which, int isNew) {
        // The chosen name becomes the title for all three actions, not just saving.
        this.filename = filename;
        setTitle(filename);
        if (which == SAVE) {
            // The lengths are stored inside the settings JSON, which is where the LOAD_ACTIVITY
            // branch reads them back from.
            json.setLength(l);
            ContentValues c = new ContentValues();
            c.put("date", PrefsUtil.currentTime());
            c.put("name", this.filename);
            c.put("json", new Gson().toJson(json));
            if (object_id != 0) c.put("object", object_id);
            // isNew 1 always inserts a new record and takes its id, even when a record is already
            // loaded. Otherwise the loaded record is updated, or a new one is inserted if none is
            // loaded.
            if (isNew == 1) {
                id = mDBConnector.insert(c, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(c, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(c, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
        if (which == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, this.filename, Path, Text(), false, object_id);
        if (which == SEND_TO_PDF)
            new SaveToPdfAll(ctx, this.filename, Path, Text(), true, object_id);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit marks the input unsaved and recomputes everything from the field contents.
     */
    @Override
    public void afterTextChanged(Editable s) {
        save = false;
        getValue();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the record id, the span count, the name and the lengths, plus the settings as
        // JSON.
        outState.putLong("id", id);
        outState.putInt("kol", quant_span);
        outState.putString("filename", filename);
        outState.putDoubleArray("allSide", toArray(allSide));
        outState.putDoubleArray("l", toArray(l));
        outState.putString("json", new Gson().toJson(json));

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getLong("id");
        filename = savedInstanceState.getString("filename", "");
        // Restores the settings and the lengths. Read then reapplies the settings and field
        // visibility for the restored span count.
        json = new Gson().fromJson(savedInstanceState.getString("json"), TPrefs.class);
        quant_span = savedInstanceState.getInt("kol");
        Kol.setText(String.format("%s", quant_span));
        double[] array_l = savedInstanceState.getDoubleArray("l");
        l = new ArrayList<>();
        for (double v : array_l)
            l.add(v);
        Read();
    }

    /**
     * Unboxes into a primitive array for the Bundle; a null element would throw.
     */
    private static double[] toArray(ArrayList<Double> list) {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }


}
