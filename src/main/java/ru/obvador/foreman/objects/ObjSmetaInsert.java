/*
 * Adds one row to an estimate, prefilled from the price-list record chosen by the "id" extra.
 * Every edit to quantity, price or percent goes to result(), which rebuilds the multiplier
 * ratio_l, the row sum and a preview of the estimate total. The finish and next buttons first
 * check the text and measure, may offer through Dialog to copy the row into the price list, and
 * then call end(). end() inserts the row with insertJob; finish reopens the estimate list and next
 * closes the screen. Notes are edited on a separate screen and come back through onActivityResult.
 */
package ru.obvador.foreman.objects;

import android.app.Activity;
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

import androidx.annotation.NonNull;

import java.util.Objects;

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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

import static java.lang.Math.abs;

/**
 * Registered as the TextWatcher of the quantity, price and percent fields, so each edit reruns
 * result(); mDBConnector is opened in onCreate, used by every query here and closed in onDestroy.
 */
public class ObjSmetaInsert extends BaseActivityDL implements TextWatcher { DBSmeta mDBConnector;

	/**
	 * Set to -1 in onCreate and never changed, then passed as the row id of each MDSmeta built in
	 * end().
	 */
	private long MyDataID;

	TextView items, sum_percent, S;
	long object_id, main_id, name_id, id;
	EditText Price, Quantity;
	EditText Smeta_text, Percent;
	SpinnerET Measure;
	String smeta_text, item, unit, currency, note;
	/**
	 * ratio_l is the multiplier applied to price, 1 plus or minus percent/100; it is rebuilt by
	 * result() and stored with the row.
	 */
	double quantity, price, sum, ratio_l;
	Button ratio_but, next, text_note;
	Context mContext;
	/**
	 * True when the percent raises the price and false when it lowers it; the ratio button flips
	 * it.
	 */
	boolean raise;
	/**
	 * Request code that onActivityResult matches before it accepts a returned note.
	 */
	private static final int NOTE = 2;
	MDPrice mdBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater hf = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout content = findViewById(R.id.activity_frame);
		content.addView(hf.inflate(R.layout.smeta, null, true));
		// Only a fresh start resets the multiplier to 1, so perc1() below writes "0" into the
		// percent field.
		if (savedInstanceState == null) ratio_l = 1;
		mContext = this;
		mDBConnector = new DBSmeta(this);
		object_id = getIntent().getLongExtra("object_id", 0);
		main_id = getIntent().getLongExtra("main_id", 0);
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);
		// Currency and subtitle both come from the name record given by name_id.
		currency = mDBConnector.Cur(name_id);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());

		items = findViewById(R.id.item);
		next = findViewById(R.id.next);
		next.setVisibility(View.VISIBLE);
		Smeta_text = findViewById(R.id.text);
		Quantity = findViewById(R.id.quantity);
		Quantity.requestFocus();
		Measure = findViewById(R.id.measure);
		Price = findViewById(R.id.price);
		S = findViewById(R.id.s);
		TextView Cur = findViewById(R.id.currency);
		Cur.setText(currency);

		ratio_but = findViewById(R.id.ratio_but);
		Percent = findViewById(R.id.percent);
		sum_percent = findViewById(R.id.sum_percent);

		text_note = findViewById(R.id.text_note);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.list_units());
		Measure.setAdapter(adapter);
		// Prefills the form from the price-list record; item also picks the group that the new row
		// joins in end().
		mdBase = mDBConnector.selectPRICE(id);

		MyDataID = -1;
		item = mdBase.getItems();
		items.setText(item);
		unit = mdBase.getMeasure();
		Smeta_text.setText(mdBase.getText());
		Measure.setText(unit);
		Price.setText(mdBase.getPrice());
		ratio_but.setBackgroundResource(R.drawable.plus_but);
		// Written before the text watchers are attached, so these setText calls do not trigger
		// result().
		Percent.setText(perc1());
		S.setText(String.format("%s: %s %s",
                getString(R.string.sum),
                NF.fin(sum),
                currency)) ;
		// Matches the plus icon set above.
		raise = true;
		note = "";
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		// Watchers are attached only after all views and currency are set, because result() reads
		// them all.
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);
		// One explicit pass fills the sum, the title total and the price with percent for the
		// prefilled values.
		result();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBSmeta opened in onCreate.
		mDBConnector.close();
	}
	
	public void onClick(View v) {
		// Every button handled below, including the ratio and note buttons, is blocked while the
		// text is empty or Ftr.et(Measure) returns true.
		if (Smeta_text.length() == 0 || Ftr.et(Measure)) {
			ViewUtils.toastLong(this, R.string.error_no_value);
			return;
		}
		final boolean finish;
	    switch (v.getId()) {
		case R.id.finish:
			finish = true;
			// When duplicate_base_job reports true for this item and text, the row is saved at
			// once; otherwise the save_dialog preference decides whether Dialog asks first.
			if (mDBConnector.duplicate_base_job(item, Smeta_text.getText().toString())) end(finish);
			else {
				if (PrefsUtil.save_dialog()) Dialog(true); else end(true);
			}
			break;

		case R.id.next:
            finish = false;
			if (mDBConnector.duplicate_base_job(item, Smeta_text.getText().toString())) end(finish);
			else {
				if (PrefsUtil.save_dialog()) Dialog(false); else end(false);
			}
			break;

			// Ratio
		case R.id.ratio_but:
			// The icon shows the new state: raising shows plus, lowering shows minus. result()
			// then recomputes with the flipped sign.
			ratio_but.setBackgroundResource(raise?R.drawable.minus_but:R.drawable.plus_but);
			raise = !raise;
			result();
			break;
		case R.id.text_note:
            Intent i = new Intent(this, PlastersNotes.class)
                    .putExtra("note", note);
            // The edited note comes back in onActivityResult under NOTE.
            startActivityIfNeeded(i, NOTE);
			break;
		}
	}

	/**
	 * Saves the form as a new row and leaves the screen. sum is not recomputed here; it is the
	 * value that result() stored last.
	 */
	void end(boolean finish) {

		// Price and quantity are parsed again from the fields, so the row holds the typed values
		// rather than the prefilled record.
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Objects.requireNonNull(Measure.getText()).toString();
		// Both counts are read from the Smeta table for this name and item before the insert.
		// number is one past LenGroupEst, so 3 gives 4.
		int grouping = mDBConnector.LenChild("Smeta", name_id, item);
		int number = mDBConnector.LenGroupEst("Smeta", name_id, item) + 1;
		MDSmeta smeta = new MDSmeta(MyDataID, number, smeta_text, quantity,
				unit, price, sum, item, name_id, 0, 0, grouping, ratio_l, note,
				main_id, object_id);
		mDBConnector.insertJob(smeta);
		// With finish true, ObjListEst is opened with CLEAR_TOP, which removes the activities
		// above an instance already in the task; with finish false this screen just closes.
		if (finish) {
            Intent intent = new Intent(this, ObjListEst.class)
                    .putExtra("object_id", object_id)
					.putExtra("main_id", main_id)
					.putExtra("name_id", name_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
		else finish();
	}

	/**
	 * Either answer ends in end(finish), so the row is saved in both cases. Yes first inserts an
	 * MDPrice with id -1 built from the raw field texts, with the price as typed.
	 */
	void Dialog(final boolean finish) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.add_edit_to_price));
		dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                MDPrice mdPrice = new MDPrice(-1, item,
						Smeta_text.getText().toString(),
						Measure.getText().toString(),
						Price.getText().toString());
                mDBConnector.insertPriceJob(mdPrice);
				end(finish);
			}
		});

		dlg.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				end(finish);
			}
		});

		dlg.show();
	}

	/**
	 * Turns ratio_l back into the percent to show, without its sign: 1.05 and 0.95 both give 5
	 * through NF.num, and exactly 1 gives "0".
	 */
	String perc1() {
		String value;
		if (ratio_l == 1) {
			value = "0";
		} else {
			double a = (1 - ratio_l);
			double b = abs(a);
			value = NF.num(b * 100);
		}
		return value;
	}

	/**
	 * Example: quantity 10, price 200 and percent 5 with raise true give ratio_l 1.05, sum 2100
	 * and "= 210"; with raise false they give 0.95 and 1900.
	 */
	void result() {
		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		double ratio = BigD.getD(Percent);
		ratio_l = (raise?1+ratio/100:1-ratio/100);
		double num;
		// If either quantity or price is empty the sum is 0, but ratio_l is still rebuilt from the
		// percent.
		if (Quantity.length() > 0 & Price.length() > 0) num = quantity * price
				* ratio_l;
		else num = 0;
		sum = num;
		S.setText(String.format("%s: %s %s",
                getString(R.string.sum),
                NF.fin(sum),
                currency)) ;
		// Adds this unsaved row to SumJob for the whole estimate, so the title previews the total
		// after saving.
		double total = sum + mDBConnector.SumJob(name_id);
		setTitle(String.format("%s: %s %s",
				getString(R.string.total),
                NF.fin(total),
                currency));
		sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		result();
	}

	/**
	 * Stores the ids, item, note and ratio state, which onRestoreInstanceState reads back.
	 */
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
		outState.putDouble("ratio", ratio_l);
		outState.putBoolean("raise", raise);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these values replace the ones onCreate prefilled; the icon is
		// then set from raise and result() recomputes.
		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");
		currency = savedInstanceState.getString("currency");
		item = savedInstanceState.getString("item");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		ratio_l = savedInstanceState.getDouble("ratio");
		raise = savedInstanceState.getBoolean("raise");
		ratio_but.setBackgroundResource(raise?R.drawable.plus_but:R.drawable.minus_but);
		result();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
			case R.id.open_calc:
				// Sets the inherited JOURNAL field to 1, then opens JournalName with this class
				// name and the ids; NO_HISTORY keeps that screen off the back stack once it is
				// left.
				JOURNAL = 1;
				Intent i = new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
						.putExtra("name_id", name_id)
                        .putExtra("id", id)
                        .putExtra("main_id", main_id)
                        .putExtra("object_id", object_id);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				break;
			case R.id.open_cons:
				startActivity(new Intent(this, ListItemsCons.class)
						.putExtra("name_id", name_id));
				break;
			case R.id.open_files:
				startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.calc:
                new CalcVar(this);
				break;
		}
        // Returns false for every item, the handled ones included.
        return false;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the NOTE request replaces the note; a cancelled notes screen
        // keeps the old one.
        if (Activity.RESULT_OK == resultCode) { if (requestCode == NOTE) {
        	 note = data.getStringExtra("note");
        	 text_note.setText(ViewUtils.marquee(note));
		} }
    }

}
