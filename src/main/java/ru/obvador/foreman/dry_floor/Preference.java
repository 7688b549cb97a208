/*
 * An Android screen for editing the dry floor calculator's material settings. These cover board
 * size, boards per pack, the price mode for boards and dowels, dowels per board, plaster, grid and
 * primer values, and the layer counts. Incoming values are read from the launching intent's extras
 * and shown in the fields. On back they are parsed and written into that same intent, which is
 * returned with RESULT_OK. Only the three counters and the two price-mode toggles are saved to the
 * instance-state bundle and restored from it.
 */
package ru.obvador.foreman.dry_floor;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.FilterMM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Units;

public class Preference extends AppCompatActivity implements TextWatcher
{
	EditText heightInput;
	EditText packQuantityInput;
	EditText ppsPriceInput;
	EditText dowelPriceInput;
	EditText dowelPackInput;
	EditText plasterConsumptionInput;
	EditText plasterPriceInput;
	EditText gridLengthInput;
	EditText gridPriceInput;
	EditText primerConsumptionInput;
	EditText primerVolumeInput;
	EditText primerPriceInput;
	Intent intent;
	LinearLayout ppsPackLayout;
	LinearLayout dowelPackLayout;
	Button ppsPriceButton;
	Button dowelPriceButton;
	/**
	 * Board layer count. The plus and minus buttons step it and stop at 5 and at 1.
	 */
	int ppsLayers;
	/**
	 * 0 means the board price is per piece and the pack-quantity row is hidden; 1 means per pack
	 * and the row is shown.
	 */
	int ppsPricePosition;
	/**
	 * Dowels per board. The buttons stop at 7 and at 1.
	 */
	int dowelConsumption;
	int dowelPricePosition;
	/**
	 * Primer layer count. The buttons stop at 8 and at 1.
	 */
	int primerLayers;
	NumberFormat numberFormat;
	DecimalFormat decimalFormat;
	DecimalFormatSymbols decimalFormatSymbols;
	String currency, pieceLabel, packLabel;
	TextView ppsLayersText;
	TextView dowelConsumptionText;
	TextView primerLayersText;
	TextView currencyText, currencyDowelText;
	EditText lengthInput, widthInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pps_prefs);

		intent = getIntent();

		decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		// A fixed '.' separator with the "0.##" pattern gives text that Float.parseFloat in
		// onBackPressed can read back whatever the locale. For example, 5.1f becomes "5.1", 180f
		// becomes "180", and the int 50 becomes "50".
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.##", decimalFormatSymbols);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);

		currency = Units.currency(this);
		pieceLabel = getString(R.string.price_sht);
		packLabel = getString(R.string.price_pack);

		currencyText = findViewById(R.id.currency);
		currencyDowelText = findViewById(R.id.currency_dowel);

		currencyText.setText(currency);
		currencyDowelText.setText(currency);

		ppsPackLayout = findViewById(R.id.pack_pps);
		dowelPackLayout = findViewById(R.id.pack_dowel);
		ppsLayersText = findViewById(R.id.q_layers_pps);
		dowelConsumptionText = findViewById(R.id.q_dowel);
		primerLayersText = findViewById(R.id.layers_primer);
		lengthInput = findViewById(R.id.l);
		widthInput = findViewById(R.id.w);
		heightInput = findViewById(R.id.h);
		packQuantityInput = findViewById(R.id.quant_pack);
		ppsPriceInput = findViewById(R.id.price);
		ppsPriceButton = findViewById(R.id.price_button);
		dowelPriceInput = findViewById(R.id.price_dowel);
		dowelPackInput = findViewById(R.id.quant_pack_dowel);
		dowelPriceButton = findViewById(R.id.price_button_dowel);
		plasterConsumptionInput = findViewById(R.id.cons_plaster);
		plasterPriceInput = findViewById(R.id.price_plaster);
		gridLengthInput = findViewById(R.id.l_grid);
		gridPriceInput = findViewById(R.id.price_grid);
		primerConsumptionInput = findViewById(R.id.q_primer);
		primerVolumeInput = findViewById(R.id.v_primer);
		primerPriceInput = findViewById(R.id.price_primer);

		// Fields and counters are filled from the intent only on first creation. Each getIntExtra
		// or getFloatExtra default applies when the caller sent no such key. After recreation, the
		// counters and toggles come from onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null)
		{
			ppsPricePosition = intent.getIntExtra("pps_price_pos_pps", 0);
			ppsPriceButton.setText(ppsPricePosition == 0 ? pieceLabel : packLabel);
			ppsPackLayout.setVisibility(ppsPricePosition == 0 ? View.GONE : View.VISIBLE);

			// This extra may hold a count outside 1..5. The buttons' != checks only stop the step
			// when it reaches the exact bound.
			ppsLayers = intent.getIntExtra("pps_q_layers_pps", 1);			
			ppsLayersText.setText(String.valueOf(ppsLayers));

			dowelConsumption = intent.getIntExtra("pps_cons_dowel", 2);
			dowelConsumptionText.setText(String.valueOf(dowelConsumption));

			dowelPricePosition = intent.getIntExtra("pps_price_pos_dowel", 0);
			dowelPriceButton.setText(dowelPricePosition == 0 ? pieceLabel : packLabel);
			dowelPackLayout.setVisibility(dowelPricePosition == 0 ? View.GONE : View.VISIBLE);
			dowelPackInput.setText(decimalFormat.format(intent.getIntExtra("pps_pack_dowel", 50)));

			primerLayers = intent.getIntExtra("pps_q_layers_primer", 2);
			primerLayersText.setText(String.valueOf(primerLayers));

			lengthInput.setText(decimalFormat.format(intent.getIntExtra("pps_l", 1200)));
			widthInput.setText(decimalFormat.format(intent.getIntExtra("pps_w", 600)));
			heightInput.setText(decimalFormat.format(intent.getIntExtra("pps_h", 50)));

			packQuantityInput.setText(decimalFormat.format(intent.getIntExtra("pps_pack_pps", 6)));

			ppsPriceInput.setText(decimalFormat.format(intent.getFloatExtra("pps_price_pps", 180)));

			dowelPriceInput.setText(decimalFormat.format(intent.getFloatExtra("pps_price_dowel", (float) 5)));

			plasterConsumptionInput.setText(decimalFormat.format(intent.getFloatExtra("pps_cons_plaster", 5.1f)));
			plasterPriceInput.setText(decimalFormat.format(intent.getFloatExtra("pps_price_plaster", 480)));

			gridLengthInput.setText(decimalFormat.format(intent.getFloatExtra("pps_l_grid", 50)));
			gridPriceInput.setText(decimalFormat.format(intent.getFloatExtra("pps_price_grid", 1200)));

			primerConsumptionInput.setText(decimalFormat.format(intent.getFloatExtra("pps_cons_primer", 120)));
			primerVolumeInput.setText(decimalFormat.format(intent.getFloatExtra("pps_v_primer", 10)));
			primerPriceInput.setText(decimalFormat.format(intent.getFloatExtra("pps_price_primer", 510)));
		}

		// The filters are attached after the initial setText calls, so filling the fields does not
		// notify them. Primer consumption gets FilterMM, unlike the other float-parsed fields.
		lengthInput.addTextChangedListener(new FilterMM(lengthInput));
		widthInput.addTextChangedListener(new FilterMM(widthInput));
		heightInput.addTextChangedListener(new FilterMM(heightInput));
		packQuantityInput.addTextChangedListener(new FilterMM(packQuantityInput));
		ppsPriceInput.addTextChangedListener(new FilterM(ppsPriceInput));
		dowelPriceInput.addTextChangedListener(new FilterM(dowelPriceInput));
		plasterConsumptionInput.addTextChangedListener(new FilterM(plasterConsumptionInput));
		plasterPriceInput.addTextChangedListener(new FilterM(plasterPriceInput));
		gridLengthInput.addTextChangedListener(new FilterM(gridLengthInput));
		gridPriceInput.addTextChangedListener(new FilterM(gridPriceInput));
		primerConsumptionInput.addTextChangedListener(new FilterMM(primerConsumptionInput));
		primerVolumeInput.addTextChangedListener(new FilterM(primerVolumeInput));
		primerPriceInput.addTextChangedListener(new FilterM(primerPriceInput));
	}

	@Override
	public void onBackPressed() {
		// Where Ftr.et returns true for a field, its default is stored instead: 1200, 600, 50 or 6
		// for these four. Otherwise Integer.parseInt is used, so these fields must hold
		// whole-number text or this throws.
		intent.putExtra("pps_l", Ftr.et(lengthInput) ? 1200 : Integer.parseInt(lengthInput.getText().toString()));
		intent.putExtra("pps_w", Ftr.et(widthInput) ? 600 : Integer.parseInt(widthInput.getText().toString()));
		intent.putExtra("pps_h", Ftr.et(heightInput) ? 50 : Integer.parseInt(heightInput.getText().toString()));
		intent.putExtra("pps_pack_pps", Ftr.et(packQuantityInput) ? 6 : Integer.parseInt(packQuantityInput.getText().toString()));

		intent.putExtra("pps_price_pos_pps", ppsPricePosition);
		intent.putExtra("pps_q_layers_pps", ppsLayers);
		// Prices, consumptions, grid length and primer volume fall back to 0, not to their
		// onCreate defaults.
		intent.putExtra("pps_price_pps", Ftr.et(ppsPriceInput) ? 0 : Float.parseFloat(ppsPriceInput.getText().toString()));

		intent.putExtra("pps_price_dowel", Ftr.et(dowelPriceInput) ? 0 : Float.parseFloat(dowelPriceInput.getText().toString()));
		intent.putExtra("pps_price_pos_dowel", dowelPricePosition);
		// The pack size is parsed as a float and truncated to an int, so "50.7" is stored as 50.
		intent.putExtra("pps_pack_dowel", Ftr.et(dowelPackInput) ? 50 : (int) Float.parseFloat(dowelPackInput.getText().toString()));

		intent.putExtra("pps_cons_plaster", Ftr.et(plasterConsumptionInput) ? 0 : Float.parseFloat(plasterConsumptionInput.getText().toString()));
		intent.putExtra("pps_cons_dowel", dowelConsumption);
		intent.putExtra("pps_price_plaster", Ftr.et(plasterPriceInput) ? 0 : Float.parseFloat(plasterPriceInput.getText().toString()));

		intent.putExtra("pps_l_grid", Ftr.et(gridLengthInput) ? 0 : Float.parseFloat(gridLengthInput.getText().toString()));
		intent.putExtra("pps_price_grid", Ftr.et(gridPriceInput) ? 0 : Float.parseFloat(gridPriceInput.getText().toString()));

		intent.putExtra("pps_cons_primer", Ftr.et(primerConsumptionInput) ? 0 : Float.parseFloat(primerConsumptionInput.getText().toString()));
		intent.putExtra("pps_q_layers_primer", primerLayers);
		intent.putExtra("pps_v_primer", Ftr.et(primerVolumeInput) ? 0 : Float.parseFloat(primerVolumeInput.getText().toString()));
		intent.putExtra("pps_price_primer", Ftr.et(primerPriceInput) ? 0 : Float.parseFloat(primerPriceInput.getText().toString()));

		// The caller reads the new settings from the extras of the intent that started this
		// screen. finish() closes the screen directly instead of calling super.onBackPressed().
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Toggles a price mode for the pressed view. The label and row visibility are computed from
	 * the old position before it flips. From 0, the button shows the pack label, the pack row
	 * becomes visible and the position becomes 1; pressing again reverses all three.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.price_button:
				ppsPriceButton.setText(ppsPricePosition == 0 ? packLabel : pieceLabel);
				ppsPackLayout.setVisibility(ppsPricePosition == 0 ? View.VISIBLE : View.GONE);
				ppsPricePosition = ppsPricePosition == 0 ? 1 : 0;
				break;

			case R.id.price_button_dowel:
				dowelPriceButton.setText(dowelPricePosition == 0 ? packLabel : pieceLabel);
				dowelPackLayout.setVisibility(dowelPricePosition == 0 ? View.VISIBLE : View.GONE);
				dowelPricePosition = dowelPricePosition == 0 ? 1 : 0;
				break;
		}
	}

	/**
	 * Increments the board layer count unless it is already 5, and shows the new value.
	 */
	public void plus_pps(View v) {
		if (ppsLayers != 5) {
			ppsLayers += 1;
			ppsLayersText.setText(String.format("%s", ppsLayers));
		}
	}

	/**
	 * Decrements the board layer count unless it is already 1.
	 */
	public void minus_pps(View v) {
		if (ppsLayers != 1) {
			ppsLayers -= 1;
			ppsLayersText.setText(String.format("%s", ppsLayers));
		}
	}

	/**
	 * Increments dowels per board unless already 7.
	 */
	public void plus_dowel(View v) {
		if (dowelConsumption != 7) {
			dowelConsumption += 1;
			dowelConsumptionText.setText(String.format("%s", dowelConsumption));
		}
	}

	/**
	 * Decrements dowels per board unless already 1.
	 */
	public void minus_dowel(View v) {
		if (dowelConsumption != 1) {
			dowelConsumption -= 1;
			dowelConsumptionText.setText(String.format("%s", dowelConsumption));
		}
	}

	/**
	 * Increments primer layers unless already 8.
	 */
	public void plus_layers(View v) {
		if (primerLayers != 8) {
			primerLayers += 1;
			primerLayersText.setText(String.format("%s", primerLayers));
		}
	}

	/**
	 * Decrements primer layers unless already 1.
	 */
	public void minus_layers(View v) {
		if (primerLayers != 1) {
			primerLayers -= 1;
			primerLayersText.setText(String.format("%s", primerLayers));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reset_menu, menu);
		return true;
	}

	/**
	 * Reset writes both the text fields and the backing fields. The counters and toggles live
	 * outside the EditTexts and would otherwise keep their old values. The values match the
	 * fallbacks onCreate uses when extras are missing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.reset:
				lengthInput.setText("1200");
				widthInput.setText("600");
				heightInput.setText("50");
				packQuantityInput.setText("6");

				ppsPriceInput.setText("180");
				ppsLayersText.setText("1");
				ppsLayers = 1;
				ppsPricePosition = 0;
				ppsPriceButton.setText(pieceLabel);
				ppsPackLayout.setVisibility(View.GONE);

				dowelConsumptionText.setText("2");
				dowelPriceInput.setText("5");
				dowelPackInput.setText("50");
				dowelPricePosition = 0;
				dowelPriceButton.setText(pieceLabel);
				dowelPackLayout.setVisibility(View.GONE);
				dowelConsumption = 2;

				primerLayersText.setText("2");
				primerLayers = 2;

				plasterConsumptionInput.setText("5.1");
				plasterPriceInput.setText("480");
				gridLengthInput.setText("50");
				gridPriceInput.setText("1200");
				primerConsumptionInput.setText("120");
				primerVolumeInput.setText("10");
				primerPriceInput.setText("510");
				break;

			case R.id.calc:
				// Constructs a CalcVar with this activity; the object is not kept.
				new CalcVar(this);
				break;
		}
		return false;
	}

	/**
	 * Counter keys here differ from the intent keys, for example "kol_layers_pps" rather than
	 * "pps_q_layers_pps". They only need to match onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pps_price_pos_pps", ppsPricePosition);
		outState.putInt("pps_price_pos_dowel", dowelPricePosition);
		outState.putInt("kol_layers_pps", ppsLayers);
		outState.putInt("cons_dowel", dowelConsumption);
		outState.putInt("kol_layers_primer", primerLayers);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getInt returns 0 for an absent key. This would give counters of 0, below the lower bound
		// the minus buttons keep.
		ppsPricePosition = savedInstanceState.getInt("pps_price_pos_pps");
		dowelPricePosition = savedInstanceState.getInt("pps_price_pos_dowel");
		
		// The button labels and pack-row visibility are rebuilt here from the restored positions,
		// so the toggle state shown matches the saved one.
		ppsPriceButton.setText(ppsPricePosition == 0 ? pieceLabel : packLabel);
		ppsPackLayout.setVisibility(ppsPricePosition == 0 ? View.GONE : View.VISIBLE);
		dowelPriceButton.setText(dowelPricePosition == 0 ? pieceLabel : packLabel);
		dowelPackLayout.setVisibility(dowelPricePosition == 0 ? View.GONE : View.VISIBLE);
		
		ppsLayers = savedInstanceState.getInt("kol_layers_pps");
		ppsLayersText.setText(String.valueOf(ppsLayers));

		dowelConsumption = savedInstanceState.getInt("cons_dowel");
		dowelConsumptionText.setText(String.valueOf(dowelConsumption));

		primerLayers = savedInstanceState.getInt("kol_layers_primer");
		primerLayersText.setText(String.valueOf(primerLayers));
	}
}
