/*
 * Edits one stored material row of an estimate. The row is loaded by the "id" extra and its values
 * fill the form. Each edit to quantity, price or percent reruns result(), which recomputes the row
 * sum and the estimate total shown in the title. The percent and the raise flag together give
 * ratio_l, a multiplier above or below 1. On finish the text and unit are checked, Dialog() may
 * offer to copy the entry into the base list, and end() writes the row back to the "Materials"
 * table and closes the screen.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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

public class ObjSmetaMatUpdate extends BaseActivityDL implements TextWatcher {

	/**
	 * Request code for the note editor; onActivityResult accepts a reply only when it carries this
	 * code.
	 */
	private static final int NOTE = 2;
	private long MyDataID;
	EditText Smeta_text, Quantity, Price, Percent;
	double sum, quantity, price;
	SpinnerET Measure;
	TextView sumText, sum_percent;
	String item, smeta_text, unit, currency, note;
	long name_id, id;
	TextView items;
	Button ratio_but, text_note;
	Context mContext;
	DBSmeta mDBConnector;
	/**
	 * ratio_l is the price multiplier, for example 1.2 for a 20% raise or 0.8 for a 20% cut;
	 * otherSum is the estimate total without this row.
	 */
	double otherSum, ratio_l;
	/**
	 * True when ratio_l raises the price. It picks the plus or minus button image and the sign
	 * applied to the percent.
	 */
	boolean raise;
	/**
	 * The row as loaded. result() subtracts its stored amount from the total, and end() keeps its
	 * other price.
	 */
	MDSmeta md;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame.addView(inflater.inflate(R.layout.smeta, null, true));

		mContext = this;

		mDBConnector = new DBSmeta(this);

		// Both extras default to 0 when they are absent.
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);
		currency = mDBConnector.Cur(name_id);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
		final TextInputLayout name_hint = findViewById(R.id.name_hint);
		name_hint.setHint(getString(R.string.name_mat));
		items = findViewById(R.id.item);
		Smeta_text = findViewById(R.id.text);
		Quantity = findViewById(R.id.quantity);
		Measure = findViewById(R.id.measure);
		Price = findViewById(R.id.price);
		sumText = findViewById(R.id.s);
		((TextView) findViewById(R.id.currency)).setText(currency);

		ratio_but = findViewById(R.id.ratio_but);

		Percent = findViewById(R.id.percent);

		sum_percent = findViewById(R.id.sum_percent);

		text_note = findViewById(R.id.text_note);

		ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
		Measure.setAdapter(spinAdapter);

		md = mDBConnector.selectMat(id);

		MyDataID = md.getID();
		item = md.getItem();
		smeta_text = md.getText();
		quantity = md.getQuantity();
		price = md.getPrice();
		ratio_l = md.getRatio();
		unit = md.getMeasure();
		note = md.getNote();
		// A ratio of exactly 1 counts as a raise, so an unmarked row starts with the plus button.
		raise = ratio_l >= 1;
		ratio_but.setBackgroundResource(raise ? R.drawable.plus_but : R.drawable.minus_but);

		items.setText(item);
		Smeta_text.setText(smeta_text);
		Smeta_text.setSelection(Smeta_text.length());
		text_note.setText(ViewUtils.marquee(note));
		Quantity.setText(DF.v(quantity));
		Measure.setText(unit);
		Price.setText(DF.fin(md.getPrice()));
		// Percent shows only the size of the change; the direction is kept in raise.
		Percent.setText(perc1());

		// The watchers are added only after the fields are filled, so the setText calls above do
		// not fire result().
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);

		// Computes sum and the title total once, after every field holds its loaded value.
		result();

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish:
				// проверка заполнения полей
				if (!Ftr.et(Smeta_text) && !Ftr.et(Measure)) {
					// The user is asked about copying only when the base list lacks this item and
					// text and the save-dialog preference is on. Every other path saves at once.
					if (!mDBConnector.duplicate_base_mat(item, Smeta_text.getText().toString())) {
						if (PrefsUtil.save_dialog())
							Dialog();
						else
							end();
					} else
						end();

				} else {
					ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
			case R.id.ratio_but:
				// Flips the direction but keeps the percent. result() then rebuilds ratio_l, so
				// 20% turns 1.2 into 0.8.
				ratio_but.setBackgroundResource(raise ? R.drawable.minus_but : R.drawable.plus_but);
				raise = !raise;
				result();
				break;
			case R.id.text_note:
				startActivityForResult(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
				break;
		}
	}

	void end() {
		// The fields are read again here, but sum and ratio_l come from the last result() call,
		// which every edit triggers.
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Measure.getText().toString();
		// Built on MyDataID so the update targets the loaded row. The other price is carried over
		// unchanged from the loaded record.
		MDSmeta md = new MDSmeta(MyDataID, smeta_text, quantity, unit, price, sum, this.md.getPrice_other(), ratio_l, note);
		mDBConnector.updateJob("Materials", md);
		this.finish();
	}

	void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_edit_to_price));

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				// Copies the current text, unit and raw price text into the base material list
				// with id -1, then saves the row. The No button saves without copying.
				MDPrice md = new MDPrice(-1, ObjSmetaMatUpdate.this.item, Smeta_text.getText().toString(), Measure.getText().toString(), Price.getText().toString());
				mDBConnector.insertBaseMat(md);
				end();
			}
		});
		builder.setNegativeButton(R.string.no, (dialog, id) -> end());
		builder.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connector opened in onCreate is closed here, so it must not be used after destroy.
		mDBConnector.close();
	}

	String perc1() {
		// Example: a ratio of 1.15 gives "15" and a ratio of 0.9 gives "10".
		return ratio_l == 1 ? "0" : NF.num(Math.abs(1 - ratio_l) * 100);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	void result() {
		quantity = BigD.getV(Quantity);

		price = BigD.getD(Price);

		double p = BigD.getD(Percent);
		// Example: quantity 10, price 50 and percent 20 with raise on give ratio 1.2 and sum 600.
		// With raise off the ratio is 0.8 and the sum 400.
		ratio_l = raise ? 1 + p / 100 : 1 - p / 100;

		// If the quantity or price field is empty, the sum is 0 and no product is formed.
		sum = Quantity.length() > 0 && Price.length() > 0 ? BigD.d(quantity * price * ratio_l) : 0;

		sumText.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));

		// The title total starts from the stored sum of all materials in the estimate. It takes
		// out this row's stored amount and adds sum back.
		otherSum = mDBConnector.SumMat(name_id) - BigD.d(md.getQuantity() * md.getPrice() * md.getRatio());
		// Example: a stored total of 1000 with this row stored as 10 × 50 × 1 = 500 leaves
		// otherSum at 500, so an edited sum of 600 shows 1100. md is never replaced, so the loaded
		// row stays the baseline across edits.
		setTitle(String.format("%s: %s %s", getString(R.string.total), NF.fin(otherSum + sum), currency));
		// Unit price after the ratio, for example 50 × 1.2 = 60.
		sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));
	}

	@Override
	public void afterTextChanged(Editable s) {
		result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these four values are saved; field text is not written here.
		outState.putDouble("sum", sum);
		outState.putString("note", note);
		outState.putDouble("ratio_l", ratio_l);
		outState.putBoolean("raise", raise);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sum = savedInstanceState.getDouble("sum");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		ratio_l = savedInstanceState.getDouble("ratio_l");
		raise = savedInstanceState.getBoolean("raise");
		ratio_but.setBackgroundResource(raise ? R.drawable.plus_but : R.drawable.minus_but);
		// result() recomputes sum and ratio_l from the fields and the restored raise, so the saved
		// sum and ratio_l are replaced at once.
		result();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.open_menu_smeta, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.open_cons:
				startActivity(new Intent(this, ListItemsCons.class));
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.open_files:
				startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.open_calc:
				// JOURNAL is set before the journal picker opens with this class name.
				// FLAG_ACTIVITY_NO_HISTORY keeps the picker off the back stack.
				JOURNAL = 1;
				startActivity(new Intent(this, JournalName.class).putExtra("journal", getClass().getName()).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				break;
		}
		// Returns false for every item, whether it was handled or not.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == NOTE) {
			// The note changes only on an OK reply to NOTE; a cancelled editor leaves the old
			// note.
			note = data.getStringExtra("note");
			text_note.setText(ViewUtils.marquee(note));
		}
	}

}
