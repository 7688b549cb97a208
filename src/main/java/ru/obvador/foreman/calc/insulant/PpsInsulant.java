/*
 * Computes material quantities and costs for covering a measured area with panels fixed by dowels,
 * then plaster, reinforcing grid and primer, and shows them as text. Panel sizes, consumption
 * rates and prices live in a TypPps object held in json. Read copies that object into fields, and
 * Result turns those fields plus the static area total into on-screen text and into the count and
 * sum fields that Text later reuses for reports. On a fresh start the settings come from the
 * settings table; they can also come from a saved row in table pps, the preference screen or the
 * saved instance state. Saving, exporting and journal output all run through the options menu and
 * the name dialog callback.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PpsInsulant extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * PREF and LOAD_ACTIVITY are request codes. SEND_TO_PDF and SAVE_TO_PDF are also dialog modes
     * passed to setArg and returned as code in onDialogResult, where SAVE means saving to the
     * table.
     */
    private static final int PREF = 0;
    private static final int SAVE = 1;
    private static final int LOAD_ACTIVITY = 2;
    private static final int SEND_TO_PDF = 3;
    private static final int SAVE_TO_PDF = 4;
    /**
     * Table name used for every insert, update and select of a saved calculation, and passed to
     * ListSave so it lists rows of the same table.
     */
    public String tab_name;
    /**
     * Static, so the area total outlives this activity instance; onCreate zeroes it on a fresh
     * start, while the load and restore paths recompute it from InsulantListWall.arr_insulant.
     * Zero here means nothing to calculate: Result clears the output, and the save, send and
     * estimate menu items refuse to run.
     */
    static float square;
    float primer_v, pps_price, dowel_price, s_pps, grid_l, primer_price, primer_cons, grid_price;
    float sum_pps, sum_dowel, sum_plaster, sum_grid, sum_primer, plaster_cons, plaster_price;
    /**
     * Panel count after layers and the pack count derived from it, kept as fields so Text can
     * reuse the values from the last Result run.
     */
    float price_job, kol_pack, kol_pan;
    int primer_q_layers, pps_var_price, pps_q_layers, dowel_pack, dowel_cons, dowel_var_price;
    /**
     * Integer counts of plaster bags, grid rolls and primer containers, computed in Result and
     * read again by Text for the plural labels.
     */
    int pps_l, pps_w, pps_h, pps_pack, grid, primer, plaster;
    String txt_price_sht, txt_price_pack, currency, filename, Path;
/**
 * True once the calculation is stored or was opened from a saved record; onBackPressed uses it to
 * decide whether to ask before leaving.
 */
boolean save;
/**
 * id is the row in table pps, with -1 meaning not yet saved, and object_id, read from the
 * launching intent with 0 as none, is attached to saved rows and PDF output.
 */
long object_id, id;
    TextView result;
    Button Pref, addS;
    DBSave mDBConnector;
    /**
     * Current settings object; the numeric fields are only copies of it, so any new json must be
     * followed by Read before Result reflects it.
     */
    TypPps json;
Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps);
        ctx = this;
        mDBConnector = new DBSave(this);
        tab_name = "pps";
        Path = getString(Names_num.pps.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        txt_price_sht = getString(R.string.price_piece);
        txt_price_pack = getString(R.string.price_pack);

        currency = PrefsUtil.currency();

        result = findViewById(R.id.res);
        addS = findViewById(R.id.addSWall);
        Pref = findViewById(R.id.pref);

        // Only a fresh start resets the shared list and loads default settings; after recreation
        // onRestoreInstanceState supplies json, filename, save and id instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            InsulantListWall.arr_insulant.clear();
            square = 0;
            // Must run before the load below, because onActivityResult calls select, and select's
            // own Read needs json to be set already.
            getData();
        }
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            // The launching intent itself carries "ID", so it is handed to the load branch as if
            // ListSave had returned it, opening that saved record directly.
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu set to 1 the activity opens straight onto the saved-record list; a cancel
        // there finishes this activity, because the "menu" extra is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
           startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name),
                    LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Reads the single settings row whose name is pps and parses its json column into the current
     * settings, then copies them into the fields through Read.
     */
    void getData() {
        Cursor c = mDBConnector.mDB.query("settings", null, "name = ?", new String[]{"pps"}, null,
                null, null);
        c.moveToFirst();
        json = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TypPps.class);
        c.close();
        Read();
    }

    /**
     * Parses the json column of the given row in table pps and returns it without assigning it;
     * the caller must store it in json and call Read again.
     */
    public TypPps select(long id) {
        Cursor c = mDBConnector.mDB.query("pps", null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        TypPps typ = new Gson().fromJson(c.getString(c.getColumnIndex("json")), TypPps.class);
        c.close();
        Read();
        return typ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the settings and refreshes the button labels and title on every return to the
        // screen, so changes made in the area list or preference screens show up.
        Read();
        Pref.setText(TextPref());
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Opens the area list that fills InsulantListWall.arr_insulant; the new total is picked up
     * when onResume recalculates.
     */
    public void S(View view) {
        startActivity(new Intent(this, InsulantListWall.class));
    }

    /**
     * Copies every setting out of json into the working fields, then recalculates, so callers only
     * need to replace json and call this.
     */
    void Read() {
        pps_l = json.pps_l;
        pps_w = json.pps_w;
        pps_h = json.pps_h;
        pps_pack = json.pps_pack;
        pps_q_layers = json.pps_q_layers;
        pps_var_price = json.pps_var_price;
        pps_price = json.pps_price;
        dowel_cons = json.dowel_cons;
        dowel_pack = json.dowel_pack;
        dowel_var_price = json.dowel_var_price;
        dowel_price = json.dowel_price;
        plaster_cons = json.plaster_cons;
        plaster_price = json.plaster_price;

        grid_l = json.grid_l;
        grid_price = json.grid_price;

        primer_cons = json.primer_cons;
        primer_v = json.primer_v;
        primer_q_layers = json.primer_q_layers;
        primer_price = json.primer_price;

        Result();
    }

    public void pref(View view) {
        // The current settings travel as a JSON string, and the edited copy comes back under the
        // same "json" key in onActivityResult with request code PREF.
        startActivityIfNeeded(new Intent(this, PpsPrefs.class).putExtra("json",
                new Gson().toJson(json)), PREF);

    }

    /**
     * Builds the result text from the fields and stores every count and sum it derives, so Text
     * and TextJ depend on this having run with the current settings.
     */
    public void Result() {
        if (square == 0)
            {addS.setText(getString(R.string.square));
            result.setText("");
        }
        else {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                    NF.num(square), getString(R.string.unit_html_m2))));
            // panel area in m² from dimensions in mm
            s_pps = (float) ((pps_l * pps_w) * 1e-6);
            // Panels are rounded up for one layer first, then multiplied by the layer count.
            // Example: a 1000 x 500 mm panel gives 0.5 m², so 10.2 m² needs ceil(20.4) = 21
            // panels, and two layers make 42.
            kol_pan = (float) Math.ceil(square / s_pps) * pps_q_layers;
            // Example: 42 panels in packs of 12 give ceil(3.5) = 4 packs.
            kol_pack = (float) Math.ceil(kol_pan / pps_pack);
            result.setText(String.format("%s: %s %s", getString(R.string.quant_ins), NF.num(kol_pan),
                    getString(R.string.unit_piece)));
            // A non-zero pps_var_price means the price is per pack, so the pack count is shown and
            // used for the sum; zero means a price per piece.
            if (pps_var_price != 0)
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.quant_pack), NF.num(kol_pack),
                        getString(R.string.unit_piece)));
            result.append(String.format("\n%s: %s %s",
                    getString(R.string.ins_thick_text),
                    NF.num(pps_h * pps_q_layers),
                    getString(R.string.unit_mm_)));

            // The sum is always computed, even when the price is zero, because the grand total and
            // Text use it regardless of whether a sum line is printed.
            sum_pps = (pps_var_price == 0) ? pps_price * kol_pan :
                    pps_price * kol_pack;
            if (pps_price != 0) {
                if (pps_var_price == 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_pps), currency));
                else  if (pps_pack != 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_pps), currency));

           }
            // The dowel count is the panel count times dowels per panel, so it already includes
            // every layer; example: 42 panels at 5 each give 210 dowels.
            result.append(String.format("\n%s: %s %s", getString(R.string.dowel_grib),
                    NF.num(kol_pan * dowel_cons), getString(R.string.unit_piece)));
            // Reset on each run so a zero price leaves no stale value in the grand total.
            sum_dowel = 0;
            if (dowel_price != 0) {
                if (dowel_var_price == 0)
                    sum_dowel = kol_pan * dowel_cons * dowel_price;
                else {
                    // The pack variant rounds the dowel count up to whole packs before pricing;
                    // example: 210 dowels in packs of 100 give ceil(2.1) = 3 packs, so the sum is
                    // 3 times the pack price.
                    sum_dowel = (float) (Math.ceil(kol_pan * dowel_cons/ dowel_pack) *
                            dowel_price);
                    result.append(String.format("\n%s: %s %s",
                            getString(R.string.quant_pack),
                            NF.fin(Math.ceil(kol_pan * dowel_cons/ dowel_pack)),
                            getString(R.string.unit_piece)));
                }
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_dowel), currency));
            }

            // 25 kg bags
            plaster = (int) Math.ceil((plaster_cons * square) / 25);

            // The plural form follows the rounded bag count, which is also passed as the format
            // argument.
            String bag = getResources().getQuantityString(R.plurals.bag_quantity, plaster,
                    plaster);
            result.append(String.format("\n%s: %s %s - %s %s",
                    getString(R.string.plaster_pps),
                    NF.num(plaster_cons * square), getString(R.string.unit_kg), NF.num(plaster), bag));

            // Priced per whole bag, not per kilogram.
            sum_plaster = plaster * plaster_price;
            if (plaster_price != 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_plaster), currency));

            // Each roll counts as only 90% of grid_l, while the displayed area adds 10% to square.
            // Example: grid_l 50 and 100 m² give ceil(100 / 45) = 3 rolls.
            grid = (int) Math.ceil(square / (grid_l * 0.9));
            String rul = getResources().getQuantityString(R.plurals.rul_quantity, grid, grid);
            result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s - %s %s",
                    getString(R.string.grid_plaster), NF.num(square + square * 0.1),
                    getString(R.string.unit_html_m2), NF.num(grid), rul)));

            sum_grid = grid * grid_price;
            if (grid_price != 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_grid), currency));

            // primer_cons is divided by 1000 to give litres, then rounded up to whole containers
            // of primer_v litres. Example: 200 × 10 m² × 2 layers = 4 litres, which with primer_v
            // 10 gives ceil(0.4) = 1 container.
            primer = (int) Math.ceil((primer_cons * square * primer_q_layers / 1000) / primer_v);

            String grunt_tara = getResources().getQuantityString(R.plurals.tara_quantity, primer,
                    primer);
            result.append(String.format("\n%s: %s %s - %s %s",
                    getString(R.string.grunt),
                    NF.num(primer_cons * square * primer_q_layers / 1000),
                    getString(R.string.unit_litre), NF.num(primer), grunt_tara));

            sum_primer = primer * primer_price;
            if (primer_price != 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_primer), currency));

            // The grand total adds all five sums, including those whose sum lines were not printed
            // because their price was zero.
            result.append(String.format("\n%s: %s %s", getString(R.string.all_sum),
                    NF.fin(sum_pps + sum_dowel + sum_plaster + sum_grid + sum_primer),
                    currency));

        }
    }

    /**
     * Label for the preference button, built from the integer panel dimensions in mm.
     */
    public String TextPref() {
        return String.format("%s\n%s\n%s\n%s",
                getString(R.string.pps),
                String.format("%s: %s %s", getString(R.string.length), pps_l,
                        getString(R.string.unit_mm_)),
                String.format("%s: %s %s", getString(R.string.width), pps_w,
                        getString(R.string.unit_mm_)),
                String.format("%s: %s %s", getString(R.string.thickness), pps_h,
                        getString(R.string.unit_mm_)));
    }

    /**
     * Full report text. The filename comes first when set, then the caller's lines from arr, then
     * one block per material, each showing its quantity, price and sum. It reuses the counts and
     * sums from the last Result run rather than recomputing them.
     */
    public String Text(ArrayList<String> arr) {
        String bag = getResources().getQuantityString(R.plurals.bag_quantity, plaster,
                plaster);
        String grid_str = getResources().getQuantityString(R.plurals.rul_quantity, grid,
                grid);
        String grunt_tara = getResources().getQuantityString(R.plurals.tara_quantity, primer,
                primer);
        String layers = getResources().getQuantityString(R.plurals.layers_quantity,
                primer_q_layers, primer_q_layers);

        // The price label switches between per-piece and per-pack wording with the same flag
        // Result uses, so the printed sum matches how sum_pps was computed.
        String price = (pps_var_price == 0) ?
                String.format("%s: %s %s", getString(R.string.price_piece), NF.fin(pps_price),
                        currency) +
                        String.format("\n%s: %s %s", getString(R.string.sum),
                                NF.fin(sum_pps), currency) :
                String.format("%s: %s %s", getString(R.string.price_pack), NF.fin(pps_price),
                        currency) +
                        String.format("\n%s: %s %s", getString(R.string.sum),
                                NF.fin(sum_pps), currency);

        String qnt_pack = (pps_var_price == 0) ?
                "" :
                String.format("\n%s: %s %s", getString(R.string.quant_pack), NF.num(kol_pack),
                        getString(R.string.unit_piece));

        // Recomputes the dowel pack count with the same rounding as Result and leaves the line out
        // when dowels are priced per piece.
        String qnt_pack_dowel = (dowel_var_price == 0) ? "" :
                String.format("\n%s: %s %s",
                getString(R.string.quant_pack),
                NF.num(Math.ceil(kol_pan * dowel_cons/ dowel_pack)),
                getString(R.string.unit_piece));

        StringBuilder str = new StringBuilder();
        // The name is separated from the following lines by a blank line only when one is set.
        str.append((filename.equals("")) ? "" : filename + "\n\n");
        for (int i = 0; i < arr.size(); i++) {
            str.append(arr.get(i)).append("\n");
        }
        str.append(getString(R.string.pps))
                .append("\n").append(String.format("%s: %s %s", getString(R.string.length),
                pps_l, getString(R.string.unit_mm_)))
                .append(String.format("\n%s: %s %s", getString(R.string.width), pps_w,
                        getString(R.string.unit_mm_)))
                .append(String.format("\n%s: %s %s", getString(R.string.thickness),
                        pps_h, getString(R.string.unit_mm_)))
                .append(String.format("\n%s: %s %s", getString(R.string.ins_thick_text),
                        NF.num(pps_h * pps_q_layers), getString(R.string.unit_mm_)))
                .append(String.format("\n%s: %s %s", getString(R.string.quant_ins), NF.num(kol_pan),
                        getString(R.string.unit_piece)))
                .append(qnt_pack)
                .append("\n")
                .append(price)
                .append("\n\n")
                .append(getString(R.string.dowel_grib))
                .append(String.format("\n%s: %s %s", getString(R.string.quantity),
                        NF.num(kol_pan * dowel_cons), getString(R.string.unit_piece)))
                .append(String.format("\n%s: %s %s", getString(R.string.quant_dubel),
                        dowel_cons, getString(R.string.unit_piece)))
                .append(qnt_pack_dowel)
                .append(String.format("\n%s: %s %s", getString(R.string.price_value),
                        NF.fin(dowel_price), currency))
                .append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_dowel), currency))
                .append("\n\n")
                .append(getString(R.string.plaster_pps))
                .append(String.format("\n%s: %s %s - %s %s",
                        getString(R.string.quantity),
                        NF.num(plaster_cons * square), getString(R.string.unit_kg), NF.num(plaster),
                        bag))
                .append(String.format("\n%s: %s %s", getString(R.string.price_value),
                        NF.fin(plaster_price), currency))
                .append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_plaster), currency))
                .append("\n\n")
                .append(getString(R.string.grid_plaster))
                .append(String.format("\n%s: %s %s - %s %s (%s %s)",
                        getString(R.string.quantity),
                        NF.num(square + square * 0.1), getString(R.string.unit_2_m),
                        NF.num(grid), grid_str, NF.num(grid_l), getString(R.string.unit_m_)))
                .append(String.format("\n%s: %s %s", getString(R.string.price_value),
                        NF.fin(grid_price), currency))
                .append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_grid), currency))
                .append("\n\n").append(getString(R.string.grunt))
                .append(String.format("\n%s: %s %s - %s %s (%s %s)",
                        getString(R.string.quantity),
                        NF.num(primer_cons * square * primer_q_layers / 1000),
                        getString(R.string.unit_litre), NF.num(primer), grunt_tara,
                        NF.num(primer_v), getString(R.string.unit_litre)))
                .append(String.format("\n%s: %s %s", getString(R.string.quant_layers),
                        primer_q_layers, layers))
                .append(String.format("\n%s: %s %s", getString(R.string.price_value),
                        NF.fin(primer_price), currency))
                .append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_primer), currency))
                .append("\n\n")
                .append(String.format("%s: %s %s", getString(R.string.all_sum),
                        NF.fin(sum_pps + sum_dowel + sum_plaster + sum_grid + sum_primer),
                        currency));
        return str.toString();
    }

    /**
     * Two-entry list for the journal cache: the screen title first, then the report built with the
     * lines from InsulantText.TextS.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> arr_text = new ArrayList<>();
        arr_text.add(Path);
        arr_text.add(Text(InsulantText.TextS()));
        return arr_text;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The edited settings replace json, are copied into the fields and written back to the
            // pps row of settings, so the next fresh start's getData loads them as defaults.
            if (requestCode == PREF) {
                json = new Gson().fromJson(
                        data.getStringExtra("json"), TypPps.class);
                Read();
                Pref.setText(TextPref());
                ContentValues cv = new ContentValues();
                cv.put("json", new Gson().toJson(json));
                mDBConnector.mDB.update("settings", cv, "name = ?",
                        new String[]{"pps"});
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancel from finishing the activity once a record
                // has been loaded.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // The shared list is replaced, not appended to, so areas from a previous
                // calculation never mix into the loaded record.
                InsulantListWall.arr_insulant.clear();
                InsulantListWall.arr_insulant.addAll(Converter.arrayS(
                        mDBConnector.select(id, tab_name, "arr_square")));
                square = Converter.TotalS(InsulantListWall.arr_insulant);
                // The Read call inside select still uses the previous json, so Read runs again once
                // the loaded settings are assigned.
                json = select(id);
                Read();
                // With a "journal" extra the activity acts only as an exporter: it loads the
                // record, caches its text and closes without being used.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancel from the record list closes the activity only when it was opened just to pick a
        // record.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void afterTextChanged(Editable p1) {
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDialogResult(String name, int code, int isNew) {
        // The dialog's name becomes the title for every code, including the PDF ones.
        filename = name;
        setTitle(filename);
        if (code == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            // The area list and the settings are stored as JSON, the same columns the load branch
            // reads back.
            cv.put("arr_square", new Gson().toJson(InsulantListWall.arr_insulant));
            cv.put("json", new Gson().toJson(json));
            if (object_id != 0)
                cv.put("object", object_id);
            // isNew == 1 always inserts a new row even when a record is already loaded, so a save
            // under a new name keeps the old record. Otherwise id -1 marks an unsaved calculation.
            if (isNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                }
                else {
                    mDBConnector.update(cv, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated );
                }
            }
            save = true;
        }
        // Both PDF codes build the report with the lines from InsulantText.TextSII; the boolean
        // passed to SaveToPdfAll is false for saving and true for sending.
        if (code == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, Text(InsulantText.TextSII()), false, object_id);
        if (code == SEND_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, Text(InsulantText.TextSII()), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // The estimate item is hidden when the preference disables it.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh dialog is built on every selection, whether or not the item needs it.
        DialogNameFrag2 dialogName = new DialogNameFrag2(this);
        dialogName.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                if (square != 0) {
                    // The estimate screen reads the calculation from the journal cache, so it is
                    // filled before ListName starts.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.insulant_help));
                startActivity(intent);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.reset:
                // Resets to an unsaved, empty calculation; the settings in json stay as they are.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                square = 0;
                new MyCache().clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.save_activity:
                if (square != 0) {
                    // An unsaved calculation opens the dialog with an empty name; a loaded one
                    // passes its current name and an extra argument of 1.
                    if (id == -1)
                        dialogName.setArg("", SAVE);
                    else dialogName.setArg(filename, SAVE, 1);
                    dialogName.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_text:
                if (square != 0) FileUtil.sendText(this, Text(InsulantText.TextS()), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (square != 0) {
                    dialogName.setArg(filename, SAVE_TO_PDF);
                    dialogName.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (square != 0) {
                    dialogName.setArg(filename, SEND_TO_PDF);
                    dialogName.show();
                }
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        // Every item handled here returns false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when there is an area and nothing has been saved; otherwise
        // the cache is cleared before finishing.
        if (square != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the connector here means no database call may follow onDestroy.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only json, filename, save and id are stored; the area list is rebuilt from MyCache on
        // restore.
        outState.putString("json", new Gson().toJson(json));
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        json = new Gson().fromJson(savedInstanceState.getString("json"), TypPps.class);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The static list can be empty after the process was recreated, so it is refilled from the
        // cached "arr_insulant" string only in that case, which keeps a list that is still in
        // memory from being duplicated.
        if (InsulantListWall.arr_insulant.size() == 0)
                InsulantListWall.arr_insulant.addAll(Converter.arrayS(new MyCache()
                        .getString("arr_insulant")));
        square = Converter.TotalS(InsulantListWall.arr_insulant);
        // Copies the restored settings into the fields and recalculates with the recomputed area.
        Read();
    }
}
