/*
 * Shows a calculation's settings for editing and hands them back to the caller. onCreate uses Gson
 * to turn the "json" intent extra into a TypPps object, and on first creation copies its values
 * into the edit fields, the three counter labels and the two piece/pack toggles. The plus, minus
 * and toggle handlers change only the activity's fields and labels. onBackPressed writes every
 * value back into the same TypPps object and returns it as JSON on the launching intent. Across
 * recreation, the counters and toggles travel through the instance-state bundle. The reset menu
 * item reloads fixed default values.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Settings screen whose values arrive as the TypPps JSON in the "json" intent extra and go back
 * to the caller in the same intent when the user presses back.
 */
public class PpsPrefs extends BaseActivity implements TextWatcher{
    /**
     * Uses a "0.##" pattern with '.' as the separator, so a loaded value shows at most two
     * decimals and keeps a dot in every locale, which Float.parseFloat in onBackPressed can read
     * back. For example, 1200.0 shows as "1200" and 5.1 as "5.1".
     */
    DecimalFormat decimalFormat;
    DecimalFormatSymbols decimalSymbols;
    TextView ppsLayersLabel, dowelCountLabel, primerLayersLabel;
    Button priceButton, dowelPriceButton;
    /**
     * ppsPricePos and dowelPricePos are 0 for a price per piece and 1 for a price per pack. The
     * plus and minus handlers step the counters between 1 and 5 for sheet layers, 1 and 7 for
     * dowels, and 1 and 8 for primer layers.
     */
    int ppsLayers, primerLayers, dowelConsumption, ppsPricePos, dowelPricePos;
    EditText length, width, height, packCount, price, dowelPrice, plasterConsumption, plasterPrice,
            gridLength, gridPrice, primerConsumption, primerVolume, primerPrice, dowelPackCount;
    String currency;
    TextView currencyLabel;
    TextView dowelCurrencyLabel;
    LinearLayout packPpsLayout,packDowelLayout;
    /**
     * Keeps the launching intent so onBackPressed can put the edited JSON back on it as the
     * result.
     */
    Intent intent;
    String pieceLabel, packLabel;
    NumberFormat numberFormat;
    /**
     * The deserialized settings, shared by onCreate (which reads them) and onBackPressed (which
     * overwrites and reserializes them).
     */
    TypPps json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps_prefs);

        intent = getIntent();
        // The caller must supply the extra, because Gson returns null for a null string and every
        // later read needs this object.
        json = new Gson().fromJson(intent.getStringExtra("json"), TypPps.class);
        decimalSymbols = DecimalFormatSymbols.getInstance();
        // The separator is forced to '.' because the copy from getInstance() would otherwise
        // follow the device locale.
        decimalSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", decimalSymbols);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        currency = PrefsUtil.currency();
        pieceLabel = getString(R.string.price_sht);
        packLabel = getString(R.string.price_pack);
        currencyLabel = (TextView) findViewById(R.id.currency);
        currencyLabel.setText(currency);
        dowelCurrencyLabel = (TextView) findViewById(R.id.currency_dowel);
        dowelCurrencyLabel.setText(currency);
        packPpsLayout = (LinearLayout) findViewById(R.id.pack_pps);
        packDowelLayout = (LinearLayout) findViewById(R.id.pack_dowel);

        ppsLayersLabel = (TextView) findViewById(R.id.q_layers_pps);
        dowelCountLabel = (TextView) findViewById(R.id.q_dowel);
        primerLayersLabel = (TextView) findViewById(R.id.layers_primer);

        length = (EditText) findViewById(R.id.l);
        width = (EditText) findViewById(R.id.w);
        height = (EditText) findViewById(R.id.h);
        packCount = (EditText) findViewById(R.id.quant_pack);
        price = (EditText) findViewById(R.id.price);
        priceButton = (Button) findViewById(R.id.price_button);
        dowelPrice = (EditText) findViewById(R.id.price_dowel);
        dowelPackCount = (EditText) findViewById(R.id.quant_pack_dowel);
        dowelPriceButton = (Button) findViewById(R.id.price_button_dowel);
        plasterConsumption = (EditText) findViewById(R.id.cons_plaster);
        plasterPrice = (EditText) findViewById(R.id.price_plaster);
        gridLength = (EditText) findViewById(R.id.l_grid);
        gridPrice = (EditText) findViewById(R.id.price_grid);
        primerConsumption = (EditText) findViewById(R.id.q_primer);
        primerVolume = (EditText) findViewById(R.id.v_primer);
        primerPrice = (EditText) findViewById(R.id.price_primer);

        // The settings are read only on first creation. On recreation the edit fields keep their own
        // text, and the counters and toggles come back in onRestoreInstanceState.
        if (savedInstanceState == null) {
            // With a toggle at 0, its button shows the per-piece label and its pack-size row is
            // hidden. With 1, it shows the per-pack label and the row is visible.
            ppsPricePos = json.pps_var_price;
            priceButton.setText(ppsPricePos == 0 ? pieceLabel : packLabel);
            packPpsLayout.setVisibility(ppsPricePos == 0 ? View.GONE : View.VISIBLE);
            ppsLayers = json.pps_q_layers;
            ppsLayersLabel.setText(String.valueOf(ppsLayers));
            dowelConsumption = json.dowel_cons;
            dowelCountLabel.setText(String.valueOf(dowelConsumption));
            dowelPricePos = json.dowel_var_price;
            dowelPriceButton.setText(dowelPricePos == 0 ? pieceLabel : packLabel);
            packDowelLayout.setVisibility(dowelPricePos == 0 ? View.GONE : View.VISIBLE);
            dowelPackCount.setText(decimalFormat.format(json.dowel_pack));
            primerLayers = json.primer_q_layers;
            primerLayersLabel.setText(String.valueOf(primerLayers));
            length.setText(decimalFormat.format(json.pps_l));
            width.setText(decimalFormat.format(json.pps_w));
            height.setText(decimalFormat.format(json.pps_h));
            packCount.setText(decimalFormat.format(json.pps_pack));
            price.setText(decimalFormat.format(json.pps_price));
            dowelPrice.setText(decimalFormat.format(json.dowel_price));
            plasterConsumption.setText(decimalFormat.format(json.plaster_cons));
            plasterPrice.setText(decimalFormat.format(json.plaster_price));
            gridLength.setText(decimalFormat.format(json.grid_l));
            gridPrice.setText(decimalFormat.format(json.grid_price));
            primerConsumption.setText(decimalFormat.format(json.primer_cons));
            primerVolume.setText(decimalFormat.format(json.primer_v));
            primerPrice.setText(decimalFormat.format(json.primer_price));
        }

        // Filters are attached after the initial text is set, so the preloaded values do not pass
        // through them.
        // Whole numbers only, since onBackPressed reads these with Integer.parseInt.
        length.setFilters(Ft.mm(5));
        width.setFilters(Ft.mm(5));
        height.setFilters(Ft.mm(5));
        packCount.setFilters(Ft.mm(5));
        dowelPackCount.setFilters(Ft.mm(5));
        // The price and amount fields get a FilterM watcher rather than an input filter, and their
        // text is read back with Float.parseFloat.
        price.addTextChangedListener(new FilterM(price));
        dowelPrice.addTextChangedListener(new FilterM(dowelPrice));
        plasterConsumption.addTextChangedListener(new FilterM(plasterConsumption));
        plasterPrice.addTextChangedListener(new FilterM(plasterPrice));
        gridLength.addTextChangedListener(new FilterM(gridLength));
        gridPrice.addTextChangedListener(new FilterM(gridPrice));
        primerConsumption.addTextChangedListener(new FilterM(primerConsumption));
        primerVolume.addTextChangedListener(new FilterM(primerVolume));
        primerPrice.addTextChangedListener(new FilterM(primerPrice));
    }

    @Override
    public void onBackPressed() {

        // Each field is replaced by a fixed value when Ftr.et is true for it, and otherwise its
        // text is parsed. Sheet length, width and height fall back to 1200, 600 and 50, pack count
        // to 6, dowel pack to 50, and every price or amount to 0.
        json.pps_l = Ftr.et(length)? 1200 : Integer.parseInt(length.getText().toString());
        json.pps_w = Ftr.et(width)? 600 : Integer.parseInt(width.getText().toString());
        json.pps_h = Ftr.et(height)? 50 : Integer.parseInt(height.getText().toString());
        json.pps_pack = Ftr.et(packCount)? 6 : Integer.parseInt(packCount.getText().toString());
        // The toggles and counters come straight from the activity's fields, since they have no
        // edit field to parse.
        json.pps_var_price = ppsPricePos;
        json.pps_q_layers = ppsLayers;
        json.pps_price = Ftr.et(price)? 0 : Float.parseFloat(price.getText().toString());
        json.dowel_price = Ftr.et(dowelPrice)? 0 : Float.parseFloat(dowelPrice.getText().toString());
        json.dowel_var_price = dowelPricePos;
        json.dowel_pack = Ftr.et(dowelPackCount)? 50 : Integer.parseInt(dowelPackCount.getText().toString());
        json.plaster_cons = Ftr.et(plasterConsumption)? 0 : Float.parseFloat(plasterConsumption.getText().toString());
        json.dowel_cons = dowelConsumption;
        json.plaster_price = Ftr.et(plasterPrice)? 0 : Float.parseFloat(plasterPrice.getText().toString());
        json.grid_l = Ftr.et(gridLength)? 0 : Float.parseFloat(gridLength.getText().toString());
        json.grid_price = Ftr.et(gridPrice)? 0 : Float.parseFloat(gridPrice.getText().toString());
        json.primer_cons = Ftr.et(primerConsumption)? 0 : Float.parseFloat(primerConsumption.getText().toString());
        json.primer_q_layers = primerLayers;
        json.primer_v = Ftr.et(primerVolume)? 0 : Float.parseFloat(primerVolume.getText().toString());
        json.primer_price = Ftr.et(primerPrice)? 0 : Float.parseFloat(primerPrice.getText().toString());
        // The object is fully updated before it is serialized, and setResult runs before finish so
        // the caller receives RESULT_OK with the new JSON.
        intent.putExtra("json", new Gson().toJson(json));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The step is taken only while the count is below the cap of 5. For example, 4 becomes 5, and
     * a further press leaves 5 and the label unchanged.
     */
    public void plus_pps(View view) {
        if (ppsLayers != 5) {
            ppsLayers++;
            ppsLayersLabel.setText(String.format("%s", ppsLayers));
        }
    }

    /**
     * The count never goes below 1 through this button. At 1, the press does nothing.
     */
    public void minus_pps(View view) {
        if (ppsLayers != 1) {
            ppsLayers--;
            ppsLayersLabel.setText(String.format("%s", ppsLayers));
        }
    }

    /**
     * Dowel consumption rises by one per press, up to 7.
     */
    public void plus_dowel(View view) {
        if (dowelConsumption != 7) {
            dowelConsumption++;
            dowelCountLabel.setText(String.format("%s", dowelConsumption));
        }
    }

    /**
     * Dowel consumption falls by one per press, down to 1.
     */
    public void minus_dowel(View view) {
        if (dowelConsumption != 1) {
            dowelConsumption--;
            dowelCountLabel.setText(String.format("%s", dowelConsumption));
        }
    }

    /**
     * Primer layers rise by one per press, up to 8.
     */
    public void plus_layers(View view) {
        if (primerLayers != 8) {
            primerLayers++;
            primerLayersLabel.setText(String.format("%s", primerLayers));
        }
    }

    /**
     * Primer layers fall by one per press, down to 1.
     */
    public void minus_layers(View view) {
        if (primerLayers != 1) {
            primerLayers--;
            primerLayersLabel.setText(String.format("%s", primerLayers));
        }
    }

    /**
     * The label and row visibility are chosen from the value before it flips, and the flip comes
     * last. For example, with ppsPricePos at 0, the button shows the pack label, the pack row
     * appears, and ppsPricePos becomes 1.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price_button:
                priceButton.setText(ppsPricePos == 0 ? packLabel : pieceLabel);
                packPpsLayout.setVisibility(ppsPricePos == 0 ? View.VISIBLE : View.GONE);
                ppsPricePos = ppsPricePos == 0 ? 1 : 0;
                break;
            case R.id.price_button_dowel:
                dowelPriceButton.setText(dowelPricePos == 0 ? packLabel : pieceLabel);
                packDowelLayout.setVisibility(dowelPricePos == 0 ? View.VISIBLE : View.GONE);
                dowelPricePos = dowelPricePos == 0 ? 1 : 0;
                break;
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

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reset_menu resource supplies the calc and reset items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.reset_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            // Writes the default values into every field, counter and toggle, keeping each label
            // in step with its field. These texts are set after onCreate has attached the filters
            // and watchers, so they pass through them. The values differ from onBackPressed's
            // fallbacks: for example, the sheet price resets to 180 here but is stored as 0 when
            // its field is empty on leaving.
            case R.id.reset:
                length.setText("1200");
                width.setText("600");
                height.setText("50");
                packCount.setText("6");
                price.setText("180");
                // The counter label and its field are set together so the screen and the value
                // written in onBackPressed agree.
                ppsLayersLabel.setText("1");
                ppsLayers = 1;
                ppsPricePos = 0;
                priceButton.setText(pieceLabel);
                packPpsLayout.setVisibility(View.GONE);
                dowelCountLabel.setText("2");
                dowelPrice.setText("5");
                dowelPackCount.setText("50");
                dowelPricePos = 0;
                dowelPriceButton.setText(pieceLabel);
                packDowelLayout.setVisibility(View.GONE);
                dowelConsumption = 2;
                primerLayersLabel.setText("2");
                primerLayers = 2;
                plasterConsumption.setText("5.1");
                plasterPrice.setText("480");
                gridLength.setText("50");
                gridPrice.setText("1200");
                primerConsumption.setText("120");
                primerVolume.setText("10");
                primerPrice.setText("510");
                break;
        }
        return false;
    }
    /**
     * Only the counters and the two toggles are stored, because the edit fields restore their own
     * text. These keys must match the ones read in
     * onRestoreInstanceState.
     */
    @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("pps_price_pos_pps", ppsPricePos);
            outState.putInt("pps_price_pos_dowel", dowelPricePos);
            outState.putInt("kol_layers_pps", ppsLayers);
            outState.putInt("cons_dowel", dowelConsumption);
            outState.putInt("kol_layers_primer", primerLayers);
        }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ppsPricePos = savedInstanceState.getInt("pps_price_pos_pps");
        dowelPricePos = savedInstanceState.getInt("pps_price_pos_dowel");
        // The toggles get the same label and visibility mapping as in onCreate, so a restored
        // per-pack price shows its pack-size row again.
        priceButton.setText(ppsPricePos == 0 ? pieceLabel : packLabel);
        packPpsLayout.setVisibility(ppsPricePos == 0 ? View.GONE : View.VISIBLE);
        dowelPriceButton.setText(dowelPricePos == 0 ? pieceLabel : packLabel);
        packDowelLayout.setVisibility(dowelPricePos == 0 ? View.GONE : View.VISIBLE);
        ppsLayers = savedInstanceState.getInt("kol_layers_pps");
        ppsLayersLabel.setText(String.valueOf(ppsLayers));
        dowelConsumption = savedInstanceState.getInt("cons_dowel");
        dowelCountLabel.setText(String.valueOf(dowelConsumption));
        primerLayers = savedInstanceState.getInt("kol_layers_primer");
        primerLayersLabel.setText(String.valueOf(primerLayers));
    }
}
