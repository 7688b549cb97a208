/*
 * Estimates the materials and costs for insulating walls with sheet insulation: sheets and packs,
 * dowels, plaster bags, grid rolls and primer cans, each with an optional sum, plus a grand total.
 * The wall areas sit in the static list InsulantListWall.arr_insulant, and their total sits in the
 * static square field. The sizes, consumptions and prices are instance fields that are seeded from
 * shared preferences, edited through PpsPrefs and written back to preferences on destroy. Result
 * turns these fields into the on-screen text and fills the result fields that Text reuses for
 * text, PDF and journal reports, so Result must run after any input change and before Text. Child
 * screens report back through onActivityResult by request code: 0 for parameters, 1 for saving a
 * record, 2 for loading one, and 3 and 4 for PDF output.
 */
package ru.obvador.foreman.insulant;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

/**
 * Implements TextWatcher only so that an edited text recomputes the result; the before and on
 * callbacks stay empty.
 */
public class PpsInsulant extends AppCompatActivity implements TextWatcher {

    /**
     * Table name in DBSave, read from a string resource in onCreate; it is also passed to
     * ListSave, so the journal lists records of this table.
     */
    public String tab_name;

    //Данные
    static float square;

    //Параметры
    int length, width, height, packSize, pricePosition, dowelConsumption,
            layers, dowelPackSize, dowelPricePosition, primerLayers;
    /**
     * Input parameters; each price position flag selects per-piece pricing at 0 and per-pack
     * pricing for any other value.
     */
    float priceSheet, plasterConsumption, dowelPrice, plasterPrice, priceJob,
            gridLength, gridPrice, primerConsumption, primerVolume, primerPrice;

    //Результат
    int plasterBags, gridCount, primerCans;
    /**
     * Outputs filled by Result and read again by Text; they keep their last values until Result
     * runs with a nonzero square.
     */
    float sheetArea, sheetCount, packCount, dowelSum, plasterSum, sheetSum,
            gridSum, primerSum;

    //Вспомогательные
    String fileName, sheetPriceLabel, packPriceLabel, currency;
    SharedPreferences prefs;
    /**
     * Row id of the loaded or last saved record; -1 means there is none yet, so the next save
     * inserts a row instead of updating one.
     */
    long recordId;
    /**
     * Set after a save or a load so that onBackPressed closes without the exit dialog; the reset
     * menu item clears it.
     */
    boolean saved;
    TextView resultView;
    /**
     * Result writes the total area onto addWallButton, and prefButton shows the sheet summary
     * built by TextPref.
     */
    Button addWallButton, prefButton;
    //Формат чисел с разделителем точка
    DecimalFormat decimalFormat;
    //Формат чисел с локальным разделителем для отображения
    NumberFormat numberFormat;
    DecimalFormatSymbols formatSymbols;
    //Работа с БД
    DBSave database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pps);

        tab_name = getString(R.string.tab_name_pps);

        sheetPriceLabel = getString(R.string.price_sht);
        packPriceLabel = getString(R.string.price_pack);

        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');

        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        numberFormat = NumberFormat.getInstance();
        // At most two fraction digits with the device's own separator, so 13.888 is displayed as
        // 13.89.
        numberFormat.setMaximumFractionDigits(2);
        // Currency label appended after every sum in the display and in the reports.
        currency = Units.currency(this);

        // Default shared preferences hold the parameters last used; onDestroy writes them back,
        // and a fresh start reads them here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        resultView = (TextView) findViewById(R.id.res);
        addWallButton = (Button) findViewById(R.id.addSWall);
        prefButton = (Button) findViewById(R.id.pref);

        //Инициализация БД
        database = new DBSave(this);

        // Fresh start: parameters come from preferences, with the literal defaults on first run.
        // The static wall list and area are cleared because both are static and would otherwise
        // keep the previous session's walls. On recreation these fields are filled by
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            recordId = -1;
            fileName = "";

            length = prefs.getInt("pps_l", 1200);
            width = prefs.getInt("pps_w", 600);
            height = prefs.getInt("pps_h", 50);
            packSize = prefs.getInt("pps_pack_pps", 6);
            pricePosition = prefs.getInt("pps_price_pos_pps", 0);
            priceSheet = prefs.getFloat("pps_price_pps", 180);
            layers = prefs.getInt("pps_q_layers_pps", 1);
            dowelConsumption = prefs.getInt("pps_cons_dowel", 2);
            dowelPrice = prefs.getFloat("pps_price_dowel", 5);
            dowelPackSize = prefs.getInt("pps_pack_dowel", 50);
            dowelPricePosition = prefs.getInt("pps_price_pos_dowel", 0);
            plasterConsumption = prefs.getFloat("pps_cons_plaster", 5.1f);
            plasterPrice = prefs.getFloat("pps_price_plaster", 480);
            gridLength = prefs.getFloat("pps_l_grid", 50);
            gridPrice = prefs.getFloat("pps_price_grid", 1200);
            primerConsumption = prefs.getFloat("pps_cons_primer", 120);
            primerVolume = prefs.getFloat("pps_v_primer", 10);
            primerLayers = prefs.getInt("pps_q_layers_primer", 2);
            primerPrice = prefs.getFloat("pps_price_primer", 510);

            InsulantListWall.arr_insulant.clear();

            square = 0;
        }
        // Opening a given record: the launch intent itself carries the ID extra, so it is handed
        // to the load branch of onActivityResult as if it came back from ListSave.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            saved = true;
        }
        // Opened from a menu entry: the journal list opens at once, and if it is cancelled while
        // the menu extra is still present, onActivityResult finishes this screen.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            Intent i = new Intent(this, ListSave.class)
                    .putExtra("table", tab_name);
            startActivityForResult(i, 2);
            saved = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so both displays follow the current static square and parameters
        // whenever the screen comes back into view.
        prefButton.setText(TextPref());
        Result();
    }

    public void S(View v) {
        // Opens the wall list, whose static arr_insulant is the source of square.
        Intent i = new Intent(this, InsulantListWall.class);
        startActivity(i);
    }

    public void pref(View v) {
        // Sends every current parameter under the same keys used by preferences and saved records;
        // the values come back through request code 0.
        Intent pref = new Intent(this, PpsPrefs.class);
        pref.putExtra("pps_l", length);
        pref.putExtra("pps_w", width);
        pref.putExtra("pps_h", height);
        pref.putExtra("pps_pack_pps", packSize);
        pref.putExtra("pps_price_pos_pps", pricePosition);
        pref.putExtra("pps_price_pps", priceSheet);
        pref.putExtra("pps_q_layers_pps", layers);
        pref.putExtra("pps_cons_dowel", dowelConsumption);
        pref.putExtra("pps_price_dowel", dowelPrice);
        pref.putExtra("pps_pack_dowel", dowelPackSize);
        pref.putExtra("pps_price_pos_dowel", dowelPricePosition);
        pref.putExtra("pps_cons_plaster", plasterConsumption);
        pref.putExtra("pps_price_plaster", plasterPrice);
        pref.putExtra("pps_l_grid", gridLength);
        pref.putExtra("pps_price_grid", gridPrice);
        pref.putExtra("pps_cons_primer", primerConsumption);
        pref.putExtra("pps_v_primer", primerVolume);
        pref.putExtra("pps_q_layers_primer", primerLayers);
        pref.putExtra("pps_price_primer", primerPrice);

        startActivityForResult(pref, 0);
    }

    /**
     * With a nonzero area, computes each material in turn and appends its lines, showing a sum
     * only when that price is nonzero. With a zero area, clears the button and the text. The
     * examples below use the default parameters and an area of 10.
     */
    public void Result() {
        if (square != 0) {
            addWallButton.setText(Span.fromHtml(getString(R.string.text_square,
                    numberFormat.format(square))));

            // Sheet area in square metres, with length and width taken as millimetres: 1200 × 600
            // × 1e-06 = 0.72.
            sheetArea = (float) (length * width * 1e-06);
            // Sheets are rounded up for one layer and then multiplied by the layer count: ceil(10
            // / 0.72) = ceil(13.89) = 14, times 1 layer = 14.
            sheetCount = (float) Math.ceil(square / sheetArea) * layers;
            // Packs round up too: 14 sheets in packs of 6 give ceil(2.33) = 3. A pack size of zero
            // makes this value infinite.
            packCount = (float) Math.ceil(sheetCount / packSize);

            // The sheet count line always appears, and the pack line only in pack mode; the
            // thickness is height times layers, 50 × 1 = 50.
            resultView.setText(getString(R.string.ins_text, numberFormat.format(sheetCount)));
            if (pricePosition != 0)
                resultView.append(getString(R.string.ins_pack_text, numberFormat.format(packCount)));

            resultView.append(getString(R.string.ins_thick_text, numberFormat.format(height * layers)));

            // Per-piece pricing multiplies by sheets and per-pack pricing by packs: at 180, 14 ×
            // 180 = 2520 or 3 × 180 = 540.
            sheetSum = pricePosition == 0 ? priceSheet * sheetCount : priceSheet * packCount;

            // The sheet sum line appears only for a nonzero price, and in pack mode only for a
            // nonzero pack size; sheetSum still joins the grand total in every case.
            if (priceSheet != 0) {
                if (pricePosition == 0)
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(sheetSum), currency));
                else if (packSize != 0) {
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(sheetSum), currency));
                }
            }
            //Дюбеля
            resultView.append(getString(R.string.ins_dowel_text, numberFormat.format(sheetCount * dowelConsumption)));

            // Reset on each run, so a zero dowel price adds nothing to the total instead of an
            // earlier value.
            dowelSum = 0;
            if (dowelPrice != 0) {
                if (dowelPricePosition == 0) {
                    // Per-piece dowels: 14 sheets × 2 dowels × 5 = 140.
                    dowelSum = sheetCount * dowelConsumption * dowelPrice;
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(dowelSum), currency));
                } else {
                    // Per-pack dowels: 28 dowels in packs of 50 give ceil(0.56) = 1 pack, and 1 ×
                    // 5 = 5; the pack count line that follows repeats the same ceiling expression.
                    dowelSum = (float) (Math.ceil(sheetCount * dowelConsumption / dowelPackSize) * dowelPrice);
                    resultView.append(getString(R.string.ins_pack_text, numberFormat.format(Math.ceil(sheetCount * dowelConsumption / dowelPackSize))));
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(dowelSum), currency));
                }
            }
            //Штукатурка
            plasterBags = (int) Math.ceil(plasterConsumption * square / 25);
            // The plural form follows plasterBags, which is total kilograms over a fixed 25 per
            // bag, rounded up: 5.1 × 10 = 51, and 51 / 25 = 2.04 gives 3 bags.
            String bag = getResources().getQuantityString(R.plurals.bag_quantity, plasterBags, plasterBags);
            resultView.append(getString(R.string.ins_plaster_text,
                    numberFormat.format(plasterConsumption * square),
                    numberFormat.format(plasterBags), bag));
            // Bags times bag price: 3 × 480 = 1440, and 0 when the price is zero.
            plasterSum = plasterBags * plasterPrice;
            if(plasterPrice != 0) resultView.append(getString(R.string.text_sum_n, numberFormat.format(plasterSum), currency));
            //Сетка
            gridCount = (int) Math.ceil(square / (0.9 * gridLength));
            String rul = getResources().getQuantityString(R.plurals.rul_quantity, gridCount, gridCount);
            resultView.append(getString(R.string.ins_grid_text,
                    numberFormat.format(square + square * 0.1),
                    numberFormat.format(gridCount), rul));
            // Rolls times roll price: 1 × 1200 = 1200.
            gridSum = gridCount * gridPrice;
            if(gridPrice != 0) resultView.append(getString(R.string.text_sum_n, numberFormat.format(gridSum), currency));
            //Грунт
            primerCans = (int) Math.ceil(primerConsumption/1000 * square * primerLayers / primerVolume);
            // The plural form follows primerCans, which is consumption / 1000 × area × layers /
            // can volume, rounded up: 120 / 1000 × 10 × 2 / 10 = 0.24 gives 1 can.
            String tara = getResources().getQuantityString(R.plurals.tara_quantity, primerCans, primerCans);
            resultView.append(getString(R.string.ins_primer_text,
                    numberFormat.format(primerConsumption/1000 * square * primerLayers / primerVolume),
                    numberFormat.format(primerCans), tara));
            // Cans times can price: 1 × 510 = 510.
            primerSum = primerCans * primerPrice;
            if(primerPrice != 0) resultView.append(getString(R.string.text_sum_n, numberFormat.format(primerSum), currency));

            // Each of the five sums is zero when its price is zero; with per-piece sheets and
            // dowels the example total is 2520 + 140 + 1440 + 1200 + 510 = 5810.
            resultView.append(getString(R.string.all_sum, numberFormat.format(sheetSum + dowelSum + plasterSum + gridSum + primerSum), currency));
        } else {
            // Zero area: the button goes back to its prompt and the text is emptied, while the
            // result fields keep their earlier values.
            addWallButton.setText(getString(R.string.square));
            resultView.setText("");
        }
    }

    /**
     * Four-line label for the parameters button: a title line, then length, width and height.
     */
    public String TextPref() {
        return String.format("%s\n%s\n%s\n%s", getString(R.string.pps),
                getString(R.string.ins_length, String.valueOf(length)),
                getString(R.string.ins_width, String.valueOf(width)),
                getString(R.string.ins_height, String.valueOf(height)));
    }

    /**
     * Builds the full plain-text report from the fields last set by Result, so Result must already
     * have run for the current inputs; the lines in arr_text follow the optional file name
     * heading.
     */
    public String Text(ArrayList arr_text) {

        String bag = getResources().getQuantityString(R.plurals.bag_quantity, plasterBags, plasterBags);
        String rul = getResources().getQuantityString(R.plurals.rul_quantity, gridCount, gridCount);
        String tara = getResources().getQuantityString(R.plurals.tara_quantity, primerCans, primerCans);
        String layer = getResources().getQuantityString(R.plurals.layers_quantity, primerLayers, primerLayers);

        // Both branches add the same sum line and differ only in the price label.
        String price_value = pricePosition == 0 ?
                getString(R.string.price_sht) + ": " + numberFormat.format(priceSheet) + " " + currency +
                        getString(R.string.text_sum_n, numberFormat.format(sheetSum), currency) :
                getString(R.string.price_pack) + ": " + numberFormat.format(priceSheet) + " " + currency +
                        getString(R.string.text_sum_n, numberFormat.format(sheetSum), currency);

        // Pack count texts are empty in per-piece mode, so the appends below add nothing there.
        String price_pack = pricePosition == 0 ? "" :
                getString(R.string.ins_pack_text, numberFormat.format(packCount));
        String quant_dubel = dowelPricePosition == 0 ? "" :
                getString(R.string.ins_pack_text, numberFormat.format(Math.ceil(sheetCount * dowelConsumption / dowelPackSize)));

        StringBuilder s = new StringBuilder();
        // Starts with the file name and a blank line only when a name is set.
        s.append(fileName.equals("") ? "" : fileName + "\n\n");
        for (int i = 0; i < arr_text.size(); i++) {
            s.append(arr_text.get(i)).append("\n");
        }
        s.append(getString(R.string.pps)).append("\n");
        s.append(getString(R.string.ins_length, String.valueOf(length))).append("\n");
        s.append(getString(R.string.ins_width, String.valueOf(width))).append("\n");
        // No newline is added here, so the thickness text follows the height on the same line.
        s.append(getString(R.string.ins_height, String.valueOf(height)));
        s.append(getString(R.string.ins_thick_text, numberFormat.format(height*layers))).append("\n");
        s.append(getString(R.string.ins_text, numberFormat.format(sheetCount)));
        s.append(price_pack).append("\n");
        s.append(price_value).append("\n\n");

        s.append(getString(R.string.dowel_grib)).append("\n");
        s.append(getString(R.string.quantity)).append(": ")
                .append(numberFormat.format(sheetCount * dowelConsumption)).append(" шт.\n");
        s.append(getString(R.string.quant_dubel)).append(": ")
                .append(dowelConsumption).append(" шт.");
        s.append(quant_dubel).append("\n");
        s.append(getString(R.string.price_value)).append(": ").append(numberFormat.format(dowelPrice)).append(" ").append(currency);
        s.append(getString(R.string.text_sum_n, numberFormat.format(dowelSum), currency)).append("\n\n");

        s.append(getString(R.string.plaster_pps)).append("\n");
        s.append(getString(R.string.quantity)).append(": ")
                .append(numberFormat.format(plasterConsumption * square)).append(" кг. - ")
                .append(numberFormat.format(plasterBags)).append(" ").append(bag).append("\n");
        s.append(getString(R.string.price_value)).append(": ").append(numberFormat.format(plasterPrice)).append(" ").append(currency);
        s.append(getString(R.string.text_sum_n, numberFormat.format(plasterSum), currency)).append("\n\n");

        s.append(getString(R.string.grid_plaster)).append("\n");
        s.append(getString(R.string.quantity)).append(": ")
                .append(numberFormat.format(square + square * 0.1)).append(" кв.м. - ")
                .append(numberFormat.format(gridCount)).append(" ").append(rul)
                .append(" (").append(numberFormat.format(gridLength)).append(" м.)").append("\n");
        s.append(getString(R.string.price_value)).append(": ").append(numberFormat.format(gridPrice)).append(" ").append(currency);
        s.append(getString(R.string.text_sum_n, numberFormat.format(gridSum), currency)).append("\n\n");

        s.append(getString(R.string.grunt)).append("\n");
        // This quantity is consumption × area × layers, without the 1/1000 and volume division
        // used for cans: 120 × 10 × 2 = 2400.
        s.append(getString(R.string.quantity)).append(": ")
                .append(numberFormat.format(primerConsumption * square * primerLayers)).append(" гр. - ")
                .append(numberFormat.format(primerCans)).append(" ").append(tara)
                .append(" (").append(numberFormat.format(primerVolume)).append(" л.)").append("\n");
        s.append(getString(R.string.quantity_layers)).append(": ").append(primerLayers)
                .append(" ").append(layer).append("\n");
        s.append(getString(R.string.price_value)).append(": ").append(numberFormat.format(primerPrice)).append(" ").append(currency);
        s.append(getString(R.string.text_sum_n, numberFormat.format(primerSum), currency)).append("\n");

        s.append(getString(R.string.all_sum, numberFormat.format(sheetSum + dowelSum + plasterSum + gridSum + primerSum), currency));

        // Every "м2" in the finished text, including any in resources or wall lines, is replaced
        // with "кв.м.".
        return s.toString().replace("м2", "кв.м.");
    }

    /**
     * Journal form of the report: a heading string, then the whole report built on the lines from
     * InsulantText.TextS; Cache holds it under the journal key for the estimate and journal
     * hand-offs.
     */
    public ArrayList TextJ() {
        ArrayList arr_text = new ArrayList();
        arr_text.add(getString(R.string.insulant));
        arr_text.add(Text(InsulantText.TextS(this)));
        return arr_text;
    }

    /**
     * Acts on the request code only when the child returns RESULT_OK; a cancel finishes this
     * screen only while the launch intent still holds the menu extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            //Параметры
            if (requestCode == 0) {
                // Same keys that pref sent; a default applies only when an extra is missing, and
                // here the prices default to zero, unlike the preference defaults.
                length = intent.getIntExtra("pps_l", 1200);
                width = intent.getIntExtra("pps_w", 600);
                height = intent.getIntExtra("pps_h", 50);
                packSize = intent.getIntExtra("pps_pack_pps", 6);
                pricePosition = intent.getIntExtra("pps_price_pos_pps", 0);
                priceSheet = intent.getFloatExtra("pps_price_pps", 0);
                layers = intent.getIntExtra("pps_q_layers_pps", 1);
                dowelConsumption = intent.getIntExtra("pps_cons_dowel", 2);
                dowelPrice = intent.getFloatExtra("pps_price_dowel", 5);
                dowelPackSize = intent.getIntExtra("pps_pack_dowel", 50);
                dowelPricePosition = intent.getIntExtra("pps_price_pos_dowel", 0);
                plasterConsumption = intent.getFloatExtra("pps_cons_plaster", 5.1f);
                plasterPrice = intent.getFloatExtra("pps_price_plaster", 0);
                gridLength = intent.getFloatExtra("pps_l_grid", 50f);
                gridPrice = intent.getFloatExtra("pps_price_grid", 0);
                primerConsumption = intent.getFloatExtra("pps_cons_primer", 120);
                primerVolume = intent.getFloatExtra("pps_v_primer", 10);
                primerLayers = intent.getIntExtra("pps_q_layers_primer", 2);
                primerPrice = intent.getFloatExtra("pps_price_primer", 0);
                // Refreshes both displays at once instead of waiting for onResume.
                prefButton.setText(TextPref());
                Result();
            }
            //Сохранение в базу
            if (requestCode == 1) {
                // Each entry joins a key and its value text with one separator character; the keys
                // match those in preferences, so the load branch can look each value up by the
                // same key.
                String[] json = {
                        "pps_l\uFFEB" + String.valueOf(length),
                        "pps_w\uFFEB" + String.valueOf(width),
                        "pps_h\uFFEB" + String.valueOf(height),
                        "pps_pack_pps\uFFEB" + String.valueOf(packSize),
                        "pps_price_pos_pps\uFFEB" + String.valueOf(pricePosition),
                        "pps_price_pps\uFFEB" + String.valueOf(priceSheet),
                        "pps_q_layers_pps\uFFEB" + String.valueOf(layers),
                        "pps_cons_dowel\uFFEB" + String.valueOf(dowelConsumption),
                        "pps_price_dowel\uFFEB" + String.valueOf(dowelPrice),
                        "pps_pack_dowel\uFFEB" + String.valueOf(dowelPackSize),
                        "pps_price_pos_dowel\uFFEB" + String.valueOf(dowelPricePosition),
                        "pps_cons_plaster\uFFEB" + String.valueOf(plasterConsumption),
                        "pps_price_plaster\uFFEB" + String.valueOf(plasterPrice),
                        "pps_l_grid\uFFEB" + String.valueOf(gridLength),
                        "pps_price_grid\uFFEB" + String.valueOf(gridPrice),
                        "pps_cons_primer\uFFEB" + String.valueOf(primerConsumption),
                        "pps_v_primer\uFFEB" + String.valueOf(primerVolume),
                        "pps_q_layers_primer\uFFEB" + String.valueOf(primerLayers),
                        "pps_price_primer\uFFEB" + String.valueOf(primerPrice),
                        "pps_price_job\uFFEB" + String.valueOf(priceJob)};
                //Имя файла
                fileName = intent.getStringExtra("filename");
                //Дата в нужном формате
                String d = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH)
                        .format(new Date(System.currentTimeMillis()));
                //Запись в базу
                ContentValues c = new ContentValues();
                // The date pattern runs under a fixed English locale, so it always produces digits
                // in day.month.year form, with two spaces before hours and minutes.
                c.put("date", d);
                c.put("name", fileName);
                // Walls are stored through Converter and parameters through Convert_base, the same
                // pair that reads them back in the load branch.
                c.put("arr_square", Converter.arr(InsulantListWall.arr_insulant));
                c.put("json", Convert_base.arr(json));
                // The first save inserts a row and reads its id back from database.Last, so later
                // saves in this session update that row.
                if (recordId == -1) {
                    database.insert(c, tab_name);
                    recordId = database.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    database.update(c, tab_name, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                // Marked as saved, so onBackPressed closes without asking.
                saved = true;

                //Авто бэкап
                new AutoBackup(this, true);
            }
            //Чтение из базы
            if (requestCode == 2) {
                // Removing the menu extra first means that a child cancelled later, such as the
                // name dialog, no longer finishes this screen.
                getIntent().removeExtra("menu");

                // When onCreate calls this branch directly, this intent is the launch intent, and
                // its ID extra is read the same way.
                recordId = intent.getLongExtra("ID", 0);
                fileName = database.select(recordId, tab_name, "name");

                setTitle(fileName);

                // The static wall list is replaced, not appended to, and square is recomputed from
                // it before Result runs.
                InsulantListWall.arr_insulant.clear();
                InsulantListWall.arr_insulant.addAll(Converter.arr(database.select(recordId, tab_name, "arr_square")));

                Map<String, Object> map = new HashMap<>();
                map.putAll(Convert_base.arr(database.select(recordId, tab_name, "json")));

                square = InsulantListWall.sumSquare(InsulantListWall.arr_insulant);

                // Every key written by the save branch must be present, because a missing key
                // makes map.get return null and toString then throws. Integer values were written
                // with String.valueOf(int) and parse back as whole numbers; float values were
                // written with a dot and are read by Float.parseFloat.
                length = Integer.parseInt(map.get("pps_l").toString());
                width = Integer.parseInt(map.get("pps_w").toString());
                height = Integer.parseInt(map.get("pps_h").toString());
                packSize = Integer.parseInt(map.get("pps_pack_pps").toString());
                pricePosition = Integer.parseInt(map.get("pps_price_pos_pps").toString());
                priceSheet = Float.parseFloat(map.get("pps_price_pps").toString());
                layers = Integer.parseInt(map.get("pps_q_layers_pps").toString());
                dowelConsumption = Integer.parseInt(map.get("pps_cons_dowel").toString());
                dowelPrice = Float.parseFloat(map.get("pps_price_dowel").toString());
                dowelPackSize = Integer.parseInt(map.get("pps_pack_dowel").toString());
                dowelPricePosition = Integer.parseInt(map.get("pps_price_pos_dowel").toString());
                plasterConsumption = Float.parseFloat(map.get("pps_cons_plaster").toString());
                plasterPrice = Float.parseFloat(map.get("pps_price_plaster").toString());
                gridLength = Float.parseFloat(map.get("pps_l_grid").toString());
                gridPrice = Float.parseFloat(map.get("pps_price_grid").toString());
                primerConsumption = Float.parseFloat(map.get("pps_cons_primer").toString());
                primerVolume = Float.parseFloat(map.get("pps_v_primer").toString());
                primerLayers = Integer.parseInt(map.get("pps_q_layers_primer").toString());
                primerPrice = Float.parseFloat(map.get("pps_price_primer").toString());
                priceJob = Float.parseFloat(map.get("pps_price_job").toString());
                // Recomputes before TextJ below, which reads the result fields.
                Result();

                // When launched for a journal entry, the report goes into Cache under the journal
                // key. The activity named by class in the extra is reopened with its ids, clearing
                // activities above it if it is already running, and this screen closes.
                if (getIntent().hasExtra("journal")) {
                    Cache cache = new Cache(this);
                    cache.setArray("journal", TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                .putExtra("id", getIntent().getLongExtra("id", 0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        // An unknown class name only logs the stack trace; finish still runs
                        // afterwards.
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            //Отправка pdf
            if (requestCode == 3) {
                // Both PDF branches take the name from the dialog and build the report on
                // InsulantText.TextSII; the last argument is true for the send request and false
                // for the save request.
                fileName = intent.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.insulant), Text(InsulantText.TextSII(this)), true);
            }
            //Сохранение pdf
            if (requestCode == 4) {
                fileName = intent.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.insulant), Text(InsulantText.TextSII(this)), false);
            }
        }
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from save_menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each save, export and estimate action first checks square, so Text and TextJ run only
        // after Result has filled the result fields. The save and PDF actions open DialogName with
        // the current file name and map its result to request codes 1, 3 and 4.
        switch (item.getItemId()) {
            case R.id.save_activity:
                if (square != 0) {
                    Intent save = new Intent(this, DialogName.class);
                    save.putExtra("filename", fileName);
                    startActivityForResult(save, 1);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (square != 0) {
                    Intent save = new Intent(this, DialogName.class);
                    save.putExtra("filename", fileName);
                    startActivityForResult(save, 3);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (square != 0) {
                    Intent save = new Intent(this, DialogName.class);
                    save.putExtra("filename", fileName);
                    startActivityForResult(save, 4);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_txt:
                // Text export goes straight to Send, with no name dialog.
                if (square != 0)
                    new Send(this, Text(InsulantText.TextS(this)), getString(R.string.insulant));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.insulant_help));
                startActivity(help);
                break;
            case R.id.journal:
                Intent open = new Intent(this, ListSave.class);
                open.putExtra("table", tab_name);
                startActivityForResult(open, 2);
                break;
            // Reset clears the record binding, the title, the area, the cache and the shared wall
            // list, and Result then empties the display; the parameters are kept.
            case R.id.reset:
                recordId = -1;
                fileName = "";
                saved = false;
                setTitle(R.string.title_insulant);
                square = 0;
                new Cache(getApplication()).clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.smeta_work:
                if (square != 0) {
                    // Same hand-off through Cache as the journal path of the load branch, but
                    // without closing this screen.
                    Cache cache = new Cache(this);
                    cache.setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Shows DialogExit only when there is an area that has not been saved; otherwise clears
        // the cache and closes.
        if (square != 0 & !saved) new DialogExit().show(getFragmentManager(), "DialogExit");
        else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();

        // Writes the parameters back under the same keys, so the next fresh start in onCreate
        // reads them as defaults; each key is applied in its own edit.
        prefs.edit().putInt("pps_l", length).apply();
        prefs.edit().putInt("pps_w", width).apply();
        prefs.edit().putInt("pps_h", height).apply();
        prefs.edit().putInt("pps_pack_pps", packSize).apply();
        prefs.edit().putInt("pps_price_pos_pps", pricePosition).apply();
        prefs.edit().putFloat("pps_price_pps", priceSheet).apply();
        prefs.edit().putFloat("pps_cons_plaster", plasterConsumption).apply();
        prefs.edit().putFloat("pps_price_dowel", dowelPrice).apply();
        prefs.edit().putInt("pps_pack_dowel", dowelPackSize).apply();
        prefs.edit().putInt("pps_price_pos_dowel", dowelPricePosition).apply();
        prefs.edit().putInt("pps_q_layers_pps", layers).apply();
        prefs.edit().putInt("pps_cons_dowel", dowelConsumption).apply();
        prefs.edit().putInt("pps_q_layers_primer", primerLayers).apply();
        prefs.edit().putFloat("pps_price_plaster", plasterPrice).apply();
        prefs.edit().putFloat("pps_l_grid", gridLength).apply();
        prefs.edit().putFloat("pps_price_grid", gridPrice).apply();
        prefs.edit().putFloat("pps_cons_primer", primerConsumption).apply();
        prefs.edit().putFloat("pps_v_primer", primerVolume).apply();
        prefs.edit().putFloat("pps_price_primer", primerPrice).apply();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edited text recomputes the whole result from the current fields.
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the parameters, the file name, the saved flag and the record id across recreation;
        // the wall list is not put into the bundle.
        outState.putInt("pps_l", length);
        outState.putInt("pps_w", width);
        outState.putInt("pps_h", height);
        outState.putInt("pps_pack_pps", packSize);
        outState.putInt("pps_price_pos_pps", pricePosition);
        outState.putFloat("pps_price_pps", priceSheet);
        outState.putFloat("pps_cons_plaster", plasterConsumption);
        outState.putInt("pps_q_layers_pps", layers);
        outState.putInt("pps_cons_dowel", dowelConsumption);
        outState.putFloat("pps_price_dowel", dowelPrice);
        outState.putInt("pps_pack_dowel", dowelPackSize);
        outState.putInt("pps_price_pos_dowel", dowelPricePosition);
        outState.putInt("pps_q_layers_primer", primerLayers);
        outState.putFloat("pps_price_plaster", plasterPrice);
        outState.putFloat("pps_l_grid", gridLength);
        outState.putFloat("pps_price_grid", gridPrice);
        outState.putFloat("pps_cons_primer", primerConsumption);
        outState.putFloat("pps_v_primer", primerVolume);
        outState.putFloat("pps_price_primer", primerPrice);

        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the same keys that onSaveInstanceState wrote; onCreate skipped the preference load
        // because the bundle was not null.
        length = savedInstanceState.getInt("pps_l");
        width = savedInstanceState.getInt("pps_w");
        height = savedInstanceState.getInt("pps_h");
        packSize = savedInstanceState.getInt("pps_pack_pps");
        priceSheet = savedInstanceState.getFloat("pps_price_pps");
        plasterConsumption = savedInstanceState.getFloat("pps_cons_plaster");
        pricePosition = savedInstanceState.getInt("pps_price_pos_pps");
        layers = savedInstanceState.getInt("pps_q_layers_pps");
        dowelConsumption = savedInstanceState.getInt("pps_cons_dowel");
        dowelPrice = savedInstanceState.getFloat("pps_price_dowel");
        dowelPackSize = savedInstanceState.getInt("pps_pack_dowel");
        dowelPricePosition = savedInstanceState.getInt("pps_price_pos_dowel");
        primerLayers = savedInstanceState.getInt("pps_q_layers_primer");
        plasterPrice = savedInstanceState.getFloat("pps_price_plaster");
        gridLength = savedInstanceState.getFloat("pps_l_grid");
        gridPrice = savedInstanceState.getFloat("pps_price_grid");
        primerConsumption = savedInstanceState.getFloat("pps_cons_primer");
        primerVolume = savedInstanceState.getFloat("pps_v_primer");
        primerPrice = savedInstanceState.getFloat("pps_price_primer");

        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");

        // If the static wall list is empty, it is refilled from the arr_insulant string in Cache
        // and square is recomputed from it.
        if (InsulantListWall.arr_insulant.size() == 0) {
            Cache cache = new Cache(this);
            InsulantListWall.arr_insulant.addAll(Converter.arr(cache.getString("arr_insulant")));
            square = InsulantListWall.sumSquare(InsulantListWall.arr_insulant);
        }

        // Redraws at once; onResume calls Result again afterwards.
        Result();
    }
}
