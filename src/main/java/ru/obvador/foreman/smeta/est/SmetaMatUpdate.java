/*
 * Edits one material line of an estimate and writes it back. onCreate reads the line by the "id"
 * extra and the estimate header by "name_id", fills the form, and works out k, the material total
 * without this line. Each edit to quantity, price or percent goes through afterTextChanged to
 * result(), which rebuilds ratio_l, the line sum and the title total k + sum * ratio. The finish
 * button checks the text and unit, may offer to add the item to the material price base through
 * Dialog, and end() updates the row and closes the screen. Notes are edited in a separate activity
 * and come back through onActivityResult.
 */
package ru.obvador.foreman.smeta.est;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SmetaMatUpdate extends BaseActivityDL implements TextWatcher {

	EditText Quantity, Price;
	/**
	 * Row id from the loaded MDSmeta, passed back in end() so updateJob writes over the same line.
	 */
	private long MyDataID;
	Button ratio_but, text_note;
	TextView S, items, sum_percent;
	DBSmeta mDBConnector;
	EditText Smeta_text, Percent;

	long name_id, id;
	String item, smeta_text, unit, note;
	/**
	 * Знак процентов
	 */
	boolean raise;
	/**
	 * ratio_l is this line's multiplier, 1 plus or minus the percent over 100; ratio is the
	 * estimate-wide material multiplier from the header; k is the material total without this
	 * line.
	 */
	double quantity, price, sum, ratio_l, ratio, k;
	String currency;
	MDSmeta md;
	SpinnerET Measure;
	Context mContext;

	/**
	 * Request code for the note editor, matched again in onActivityResult.
	 */
	private static final int
			NOTE = 2;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout parentView = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		parentView.addView(inflater.inflate(R.layout.smeta, null, true));
		mContext = this;

		mDBConnector = new DBSmeta(this);
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);
		currency = mDBConnector.Cur(name_id);
		// A header ratio of 0 is treated as 1, so an unset ratio does not zero the title total.
		ratio = mDBConnector.selectName(name_id).getRatio_mat() == 0 ? 1 :
				mDBConnector.selectName(name_id).getRatio_mat();
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());

		TextInputLayout name_t = findViewById(R.id.name_hint);
		name_t.setHint(getString(R.string.name_mat));

		items = findViewById(R.id.item);
		Smeta_text = findViewById(R.id.text);
		Quantity = findViewById(R.id.quantity);
		Measure = findViewById(R.id.measure);
		Price = findViewById(R.id.price);
		S = findViewById(R.id.s);
		TextView currency_tv = findViewById(R.id.currency);
		currency_tv.setText(currency);
		ratio_but = findViewById(R.id.ratio_but);
		Percent = findViewById(R.id.percent);
		sum_percent = findViewById(R.id.sum_percent);
		text_note = findViewById(R.id.text_note);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
		Measure.setAdapter(adapter);

		// The row is looked up by the "id" extra, which falls back to 0 when absent.
		md = mDBConnector.selectMat(id);
		MyDataID = md.getID();
		item = md.getItem();
		smeta_text = md.getText();
		quantity = md.getQuantity();
		price = md.getPrice();
		ratio_l = md.getRatio();

		items.setText(item);
		Smeta_text.setText(smeta_text);
		Smeta_text.setSelection(Smeta_text.length());
		Quantity.setText(DF.v(quantity));
		unit = md.getMeasure();
		Measure.setText(unit);

		// The sign follows the stored multiplier: 1.5 gives raise true, 0.5 gives false, and
		// exactly 1 counts as a raise with zero percent.
		raise = ratio_l >= 1;
		// With conversion on, the price field shows and edits price_other, so k subtracts this
		// line at that same price; otherwise at price. Example: SumMat 1000, quantity 2, price 50,
		// ratio_l 1.1, ratio 1 gives k = 1000 - 110 = 890, and the first result() shows 890 + 110
		// = 1000 again.
		if (mDBConnector.Convert(name_id)) {
			k = mDBConnector.SumMat(name_id) -
					quantity * md.getPrice_other() * ratio_l * ratio;
			Price.setText(DF.fin(md.getPrice_other()));
		} else {
			k = mDBConnector.SumMat(name_id) -
					quantity * price * ratio_l * ratio;
			Price.setText(DF.fin(price));
		}
		ratio_but.setBackgroundResource((raise) ? R.drawable.plus_but : R.drawable.minus_but);
		Percent.setText(perc1());
		note = md.getNote();
		text_note.setText(ViewUtils.marquee(note));

		// Watchers are attached only after every field is filled, so the setText calls above do
		// not run result() on half-loaded fields; result() is then called once by hand.
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);

		result();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish:
				// An empty text or an empty unit stops the save with a toast.
				if (Ftr.et(Smeta_text) || Ftr.et(Measure)) {
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
					return;
				}
				// An item already in the price base is saved directly; a new one asks about adding
				// it to the base when the save_dialog preference is on.
				if (!mDBConnector.duplicate_base_mat(item, Smeta_text.getText().toString())) {
					if (PrefsUtil.save_dialog()) Dialog();
					else end();
				} else end();
				break;

			case R.id.ratio_but:
			// Flips only the sign; the percent text stays, so 10 goes from ratio_l 1.1 to 0.9 once
			// result() runs.
			if (raise) {
				ratio_but.setBackgroundResource(R.drawable.minus_but);
			} else {
				ratio_but.setBackgroundResource(R.drawable.plus_but);
			}
			raise = !raise;
			result();
			break;

			case R.id.text_note:
				// The note editor's answer comes back to onActivityResult under the NOTE code.
				startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                .putExtra("note", note), NOTE);
				break;
		}
	}

	/**
	 * Quantity and price are read from the fields again, but sum is the value left by the last
	 * result(). With conversion on, the entered price goes to price_other, the loaded price is
	 * kept, and sum is that price times the new quantity and the line's percent. Otherwise the
	 * entered price and sum are stored and price_other is kept.
	 */
	void end() {
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Measure.getText().toString();
		MDSmeta data;
		if (mDBConnector.Convert(name_id)) {
			data = new MDSmeta(MyDataID, smeta_text, quantity, unit, md.getPrice(),
					md.getPrice() * quantity * ratio_l, this.price, ratio_l, note);
		} else {
			data = new MDSmeta(MyDataID, smeta_text, quantity, unit, this.price, sum,
					md.getPrice_other(), ratio_l, note);
		}
		mDBConnector.updateJob("Materials", data);
		finish();
	}

	void Dialog() {
		// In the dialog both buttons lead to end() and save the line; yes first adds the item to
		// the material price base.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_edit_to_price));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
                MDPrice data;
				// The new price entry uses id -1 and takes the price as the raw text of the Price
				// field, not the parsed number.
				data = new MDPrice(-1, item, Smeta_text.getText().toString(),
						Measure.getText().toString(), Price.getText().toString());
				mDBConnector.insertBaseMat(data);
				end();
			}
		});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						end();
					}
				});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connector is opened in onCreate and belongs to this screen, so it is closed here.
		mDBConnector.close();
	}

	String perc1() {
		// Turns a stored multiplier into the unsigned percent for the field: 1.5 and 0.5 both give
		// 50, while 0 and 1 give 0. With ratio_l 0, raise is false and result() turns that 0
		// percent into a multiplier of 1.
		return ((ratio_l == 0) | (ratio_l == 1)) ? "0" : NF.num(
				100 * Math.abs((1 - ratio_l)));
	}

	void result() {
		// Everything is read from the fields on each call, so the order of edits does not matter.
		// Example: quantity 2, price 50, percent 10 with raise gives ratio_l 1.1, sum 110, and
		// sum_percent shows 55.
		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		double perc = BigD.getD(Percent) / 100;
		ratio_l = raise ? (perc + 1) : (1 - perc);

		// sum is 0 whenever Quantity or Price is empty, whatever the parsers return for empty
		// text.
		sum = (Quantity.length() > 0 & Price.length() > 0) ?
				quantity * price * ratio_l : 0;
		S.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(sum),
				currency));
		// The total adds this line, scaled by the header ratio, back onto k; the last part is the
		// header's ratio label from the connector.
		setTitle(String.format("%s: %s %s %s", getString(R.string.total),
				NF.fin(k + sum * ratio), currency,
				mDBConnector.RatioTitleMat(name_id)));
		sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three watched fields route here, so any keystroke refreshes the sum, the title and
		// the per-unit price.
		result();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// unit is kept in the bundle, but end() reads the unit from the Measure field again.
		state.putDouble("sum", sum);
		state.putString("unit", unit);
		state.putString("note", note);
		state.putDouble("ratio_l", ratio_l);
		state.putBoolean("raise", raise);
	}

	/**
	 * This runs after onCreate, so the restored raise replaces the sign computed from the stored
	 * row, and sum and ratio_l are then computed again from the restored fields.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		sum = state.getDouble("sum");
		unit = state.getString("unit");
		note = state.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		ratio_l = state.getDouble("ratio_l");
		raise = state.getBoolean("raise");
		ratio_but.setBackgroundResource(raise ? R.drawable.plus_but : R.drawable.minus_but);
		result();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.open_calc:
				// JOURNAL is a field of the base activity, set before the journal list opens; this
				// class's name goes along as the "journal" extra, and NO_HISTORY keeps the list
				// off the back stack.
				JOURNAL = 1;
				startActivity(new Intent(this, JournalName.class)
						.putExtra("journal", getClass().getName())
						.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				break;
			case R.id.open_cons:
				startActivity(new Intent(this, ListItemsCons.class));
				break;
			case R.id.open_files:
				startActivity(new Intent(this, FileManager.class));
				break;
		}
		// false is returned for every item, including those handled above.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed note result changes note; the new note reaches the database only when
		// end() later saves the line.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case NOTE:
					note = data.getStringExtra("note");
					text_note.setText(ViewUtils.marquee(note));
					break;

			}
		}
	}
}
