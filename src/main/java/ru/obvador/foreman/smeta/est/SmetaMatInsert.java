/*
 * An activity that adds one material row to an estimate, prefilled from the price-base record
 * picked by the "id" extra. Each edit of quantity, price or percent reruns result(), which
 * recomputes the line sum with its markup and shows the estimate total in the title. The finish
 * and next buttons both reach end(), sometimes through a dialog that also writes the entry to the
 * price base; end() builds an MDSmeta and inserts it. When DBSmeta.Convert(name_id) is true, base
 * prices are shown divided by the estimate's currency rate and multiplied back when written to the
 * price base. One DBSmeta connection opened in onCreate serves every query and is closed in
 * onDestroy.
 */
package ru.obvador.foreman.smeta.est;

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

/**
 * Registered as the TextWatcher of Quantity, Price and Percent, and only afterTextChanged does any
 * work.
 */
public class SmetaMatInsert extends BaseActivityDL implements TextWatcher {
   

	String currency, smeta_text, note, item, unit;
	EditText Quantity, Percent, Price, Smeta_text;
	TextView sumView, items, sum_percent;
	SpinnerET Measure;
	DBSmeta mDBConnector;
	Context mContext;
	/**
	 * MyDataID stays -1 and is passed as the row id of each new MDSmeta; id selects the price-base
	 * record and name_id the estimate.
	 */
	long MyDataID, main_id, object_id, name_id, id;
	/**
	 * ratio is the estimate's material coefficient and is used only for the title total; ratio_l
	 * is the markup multiplier of this line, e.g. 1.2 for +20% or 0.8 for -20%.
	 */
	double quantity, price, sum, ratio, ratio_l;
	/**
	 * True means the Percent value is added and false means it is subtracted; it also picks the
	 * plus or minus button image.
	 */
	boolean raise;
	Button ratio_but, next, text_note;
	MDPrice mdBase;
	/**
	 * Request code for PlastersNotes, matched again in onActivityResult.
	 */
	private static final int NOTE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
frameLayout.addView(inflater.inflate(R.layout.smeta, null, true));
		// A fresh start gets a neutral markup; on recreation ratio_l is read back in
		// onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null) {
			ratio_l = 1.00f;
		}

		mContext = this;
		mDBConnector = new DBSmeta(this);
		Intent intent = getIntent();
		object_id = intent.getLongExtra("object_id", 0);
		main_id = intent.getLongExtra("main_id", 0);
		name_id = intent.getLongExtra("name_id",0);
		id = intent.getLongExtra("id", 0); // id базы данных

		// Подставляем валюту и курс
		currency = mDBConnector.Cur(name_id);
		// A stored coefficient of zero is replaced by 1, so the title total does not drop this
		// line's sum.
		ratio = mDBConnector.selectName(name_id).getRatio_mat() != 0 ? mDBConnector
				.selectName(name_id).getRatio_mat() : 1.00f;
		getSupportActionBar().setSubtitle(mDBConnector
				.selectName(name_id).getName());

		TextInputLayout nameHint = (TextInputLayout) findViewById(R.id.name_hint);
		nameHint.setHint(getString(R.string.name_mat));
		items = (TextView) findViewById(R.id.item);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.VISIBLE);
		Smeta_text = (EditText) findViewById(R.id.text);
		Quantity = (EditText) findViewById(R.id.quantity);
		Quantity.requestFocus();
		Measure = (SpinnerET) findViewById(R.id.measure);
		Price = (EditText) findViewById(R.id.price);
		sumView = (TextView) findViewById(R.id.s);
		TextView c = (TextView) findViewById(R.id.currency);
		c.setText(currency);
		ratio_but = (Button) findViewById(R.id.ratio_but);
		Percent = (EditText) findViewById(R.id.percent);
		sum_percent = (TextView) findViewById(R.id.sum_percent);
		text_note = (Button) findViewById(R.id.text_note);

		ArrayAdapter<String> adapterUnit = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.list_units());
		Measure.setAdapter(adapterUnit);

		// Читаем данные
		mdBase = mDBConnector.selectBASE(id);
		MyDataID = -1;
		item = mdBase.getItems();
		items.setText(item);
		unit = mdBase.getMeasure();
		Smeta_text.setText(mdBase.getText());
		Measure.setText(unit);
		// Under conversion the base price text is parsed and divided by the estimate's currency
		// rate, e.g. 150 at rate 75 shows as 2; otherwise the text is copied as is.
		if (mDBConnector.Convert(name_id))
			Price.setText(DF
					.fin(Float.parseFloat(mdBase.getPrice())
							/ mDBConnector.selectName(name_id)
									.getCurrency_rate()));
		else
			Price.setText(mdBase.getPrice());
		ratio_but.setBackgroundResource(R.drawable.plus_but);
		// On a fresh start ratio_l is 1, so perc1 puts "0" into the field.
		Percent.setText(perc1());
		raise = true;
		note = "";

		// Listeners are attached only after the fields are filled, so the prefill setText calls
		// trigger no result(); the final result() call draws everything once.
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);
		result();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	public void onClick(View v) {
		// The check runs before the switch, so every button, including the markup toggle and the
		// note, is refused while the text is empty or Ftr.et(Measure) returns true.
		if (Smeta_text.length() == 0 || Ftr.et(Measure)) {
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG)
					.show();
			return;
		}
		switch (v.getId()) {
		case R.id.ratio_but:
			ratio_but.setBackgroundResource(raise ? R.drawable.minus_but
					: R.drawable.plus_but);
			raise = !raise;
			result();
			break;
		case R.id.finish:
			// When duplicate_base_mat returns true the row is saved at once; otherwise, if
			// PrefsUtil.save_dialog() is on, the user is first asked whether to add the entry to
			// the price base.
			if (mDBConnector.duplicate_base_mat(item, Smeta_text.getText()
					.toString()))
				end(true);
			else {
				if (PrefsUtil.save_dialog())
					Dialog(true);
				else
					end(true);
			}
			break;
		// Differs from finish only by passing false to end, which closes this screen instead of
		// reopening ListSmeta.
		case R.id.next:
			if (mDBConnector.duplicate_base_mat(item, Smeta_text.getText()
					.toString()))
				end(false);
			else {
				if (PrefsUtil.save_dialog())
					Dialog(false);
				else
					end(false);
			}
			break;
			case R.id.text_note:
				Intent intent = new Intent(SmetaMatInsert.this,
						PlastersNotes.class).putExtra("note", note);
				// The edited note comes back through onActivityResult under request code NOTE.
				startActivityIfNeeded(intent, NOTE);
				break;
		}
	}

	void end(boolean list) {
		// Price, quantity, text and unit are read again from the fields, but sum is the value last
		// computed by result().
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Measure.getText().toString();
		// Сохраняем в БД
		MDSmeta md;
		// usCode and gp come from DBSmeta queries over "Materials" rows of this estimate and item,
		// and the new row is given gp + 1.
		int usCode = mDBConnector.LenChild("Materials", name_id, item);
		int gp = mDBConnector.LenGroupEst("Materials", name_id, item);
		// When converting, the row keeps the base price and base price times quantity and markup.
		// The typed price goes into the later price slot, and the markup also travels as ratio_l.
		if (mDBConnector.Convert(name_id)) {
			// Example: base price 150, quantity 4 and ratio_l 1.1 store a sum of 660 in
			// base-currency terms.
			md = new MDSmeta(MyDataID, gp + 1, smeta_text, quantity, unit,
					Float.parseFloat(mdBase.getPrice()),
					Float.parseFloat(mdBase.getPrice()) * quantity * ratio_l, item,
					name_id, 0, price, usCode, ratio_l, note, main_id,
					object_id);
		} else
			md = new MDSmeta(MyDataID, gp + 1, smeta_text, quantity, unit,
					price, sum, item, name_id, 0, 0.0, usCode, ratio_l, note,
					main_id, object_id);
		mDBConnector.insertMat(md);
		if (list) {
			Intent intent = new Intent(SmetaMatInsert.this, ListSmeta.class)
					.putExtra("name_id", name_id);
			// CLEAR_TOP brings back the ListSmeta instance already on the stack instead of adding a
			// second one above this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("materials", "");
			startActivity(intent);
		} else
			finish();
	}

	/**
	 * Both buttons finish with end(list), so the estimate row is saved either way; "yes" also adds
	 * a price-base entry first.
	 */
	void Dialog(final boolean list) {
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(SmetaMatInsert.this);
		ad.setTitle(getString(R.string.add_edit_to_price));
		ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// The price is saved as the field's text. Under conversion the shown figure is
				// multiplied back by the currency rate, so the base keeps its own currency.
				MDPrice m = new MDPrice(-1L, item, Smeta_text.getText()
						.toString(), Measure.getText().toString(),
						mDBConnector.Convert(name_id) ? DF.fin(BigD.getD(Price)
								* mDBConnector.selectName(name_id).getCurrency_rate())
								: Price.getText().toString());
				mDBConnector.insertBaseMat(m);
				end(list);
			}
		});
		ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				end(list);
			}
		});
		ad.show();
	}

	/**
	 * Returns the size of the markup without its sign, which lives in raise; e.g. ratio_l 0.85
	 * gives 15.
	 */
	String perc1() {
		if (ratio_l == 1)
			return "0";
		return NF.num(Double.valueOf(Math.abs(1 - ratio_l) * 100));
	}

	/**
	 * Example: quantity 10, price 5, Percent 20 and raise true give ratio_l 1.2 and sum 60, and
	 * the unit figure reads "= 6". An empty quantity or price makes the sum 0.
	 */
	void result() {

		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		double percent = BigD.getD(Percent) / 100;
		ratio_l = raise ? (1 + percent) : 1 - percent;
		sum = Quantity.length() > 0 && Price.length() > 0 ? quantity * price
				* ratio_l : 0;
		sumView.setText(String.format("%s: %s %s", getString(R.string.sum),
					NF.fin(Double.valueOf(sum)), currency));
		// The line sum is scaled by the estimate's coefficient before it is added to the stored
		// material sum; e.g. sum 60 with ratio 2 adds 120.
		double total = mDBConnector.SumMat(name_id) + sum * ratio;
		setTitle(String.format("%s: %s %s %s", getString(R.string.total),
				NF.fin(Double.valueOf(total)), currency,
				mDBConnector.RatioTitleMat(name_id)));
		sum_percent.setText(String.format("= %s",
				NF.fin(Double.valueOf(price * ratio_l))));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Fires after each edit of any of the three watched fields, keeping the sum, title and
		// unit figure current.
		result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("object_id", object_id);
		outState.putLong("main_id", main_id);
		outState.putLong("name_id", name_id);
		outState.putLong("id", id);

		outState.putString("currency", currency);
		outState.putString("item", item);
		outState.putString("note", note);

		outState.putDouble("ratio_l", ratio_l);

		outState.putBoolean("raise", raise);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");

		currency = savedInstanceState.getString("currency");
		item = savedInstanceState.getString("item");
		note = savedInstanceState.getString("note");
		// The note button and the ratio button image are redrawn here, since onCreate draws them
		// from defaults.
		text_note.setText(ViewUtils.marquee(note));

		ratio_l = savedInstanceState.getDouble("ratio_l");
		raise = savedInstanceState.getBoolean("raise");
		// Uses the same mapping as onClick: plus while raise is true, minus otherwise.
		ratio_but.setBackgroundResource(raise ? R.drawable.plus_but : R.drawable.minus_but);
		// Recomputes with the restored ratio_l and raise so the sum and title match the saved
		// state.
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
			new CalcVar(SmetaMatInsert.this);
			break;
		case R.id.open_calc:
			JOURNAL = 1;
			// NO_HISTORY keeps JournalName off the back stack once the user leaves it; the class
			// name, name_id and id travel with it.
			startActivity(new Intent(this, JournalName.class)
					.putExtra("journal", getClass().getName())
					.putExtra("name_id", name_id).putExtra("id", id)
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			break;
		case R.id.open_cons:
			startActivity(new Intent(SmetaMatInsert.this, ListItemsCons.class)
					.putExtra("name_id", name_id));
			break;
		case R.id.open_files:
			startActivity(new Intent(SmetaMatInsert.this, FileManager.class));
			break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or any other request code leaves the current note unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				text_note.setText(ViewUtils.marquee(note));
			}
		}
	}
}
