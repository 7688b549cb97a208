/*
 * Adds one material row to an estimate, prefilled from the base record that selectBASE returns for
 * the "id" extra. Quantity, price and percent edits all run result(), which rebuilds the
 * multiplier ratio_l, the row sum and a preview of the materials total from SumMat. The finish and
 * next buttons validate the text and measure and may ask through Dialog whether to copy the row
 * into the base with insertBaseMat. They then call end(), which counts rows in the Materials table
 * and inserts the row with insertMat. Finish reopens the estimate list with a "materials" extra;
 * next closes the screen.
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

import static java.lang.Math.abs;

/**
 * Acts as the TextWatcher of the quantity, price and percent fields; mDBConnector lives from
 * onCreate to onDestroy and serves every query.
 */
public class ObjSmetaMatInsert extends BaseActivityDL implements TextWatcher { DBSmeta mDBConnector;

	/**
	 * Left at -1 after onCreate and used as the id of each new MDSmeta.
	 */
	private long MyDataID;


	TextView items, sum_percent, S;
	long object_id, main_id, name_id, id;
	EditText Price, Quantity;
	EditText Smeta_text, Percent;
	SpinnerET Measure;
	String smeta_text, item, unit, currency, note;
	/**
	 * ratio_l multiplies the price by 1 plus or minus percent/100 and is saved with the row.
	 */
	double quantity, price, sum, ratio_l;
	Button ratio_but, next, text_note;
	Context mContext;
	/**
	 * Chooses whether the percent raises or lowers the price; the ratio button toggles it.
	 */
	boolean raise;
	MDPrice mdBase;
	/**
	 * Request code checked in onActivityResult before a note is taken.
	 */
	private static final int NOTE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater hf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		FrameLayout content = findViewById(R.id.activity_frame);
		content.addView(hf.inflate(R.layout.smeta, null, true));
		// Only a fresh start sets the multiplier to 1, which makes perc1() write "0".
		if (savedInstanceState == null) ratio_l = 1;
		mContext = this;
		mDBConnector = new DBSmeta(this);
		object_id = getIntent().getLongExtra("object_id", 0);
		main_id = getIntent().getLongExtra("main_id", 0);
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);
		currency = mDBConnector.Cur(name_id);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
		// The shared layout is reused, with its name hint changed to the material label.
		TextInputLayout textInputLayout = findViewById(R.id.name_hint);
		textInputLayout.setHint(getString(R.string.name_mat));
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
		// The prefill comes from the base record rather than the price list, and its item is the
		// group the new row joins.
		mdBase = mDBConnector.selectBASE(id);

		MyDataID = -1;
		item = mdBase.getItems();
		items.setText(item);
		unit = mdBase.getMeasure();
		Smeta_text.setText(mdBase.getText());
		Measure.setText(unit);
		Price.setText(mdBase.getPrice());
		ratio_but.setBackgroundResource(R.drawable.plus_but);
		// Done before any watcher is added, so these setText calls do not run result().
		Percent.setText(perc1());
		S.setText(String.format("%s: %s %s",
                getString(R.string.sum),
                NF.fin(sum),
                currency)) ;
		// Matches the plus icon set above.
		raise = true;
		note = "";
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		// Watchers are attached only once every view and currency is set, because result() reads
		// them all.
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);
		// A single explicit pass shows the sum, the total and the price with percent for the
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
		// The check applies to all buttons below, ratio and note included: nothing happens while
		// the text is empty or Ftr.et(Measure) is true.
		if (Smeta_text.length() == 0 || Ftr.et(Measure)) {
			ViewUtils.toastLong(this, R.string.error_no_value);
			return;
		}
        final boolean finish;
		switch (v.getId()) {

			case R.id.finish:
				finish = true;
				// If duplicate_base_mat reports true for this item and text, the row is saved
				// without asking; otherwise the save_dialog preference decides whether Dialog is
				// shown.
				if (mDBConnector.duplicate_base_mat(item, Smeta_text.getText().toString())) {
					end(true);
				}
				else {
					if (PrefsUtil.save_dialog()) Dialog(true); else end(true);
				}
				break;

            case R.id.next:
				finish = false;
                if (mDBConnector.duplicate_base_mat(item, Smeta_text.getText().toString())) {
                    end(false);
                }
                else {
                    if (PrefsUtil.save_dialog()) Dialog(false); else end(false);
                }
				break;

			// Ratio
			case R.id.ratio_but:
				// After the flip, raising shows plus and lowering shows minus; result() then
				// applies the new sign.
				ratio_but.setBackgroundResource(raise?R.drawable.minus_but:R.drawable.plus_but);
				raise = !raise;
				result();
				break;
			case R.id.text_note:
				Intent i = new Intent(this, PlastersNotes.class).putExtra("note", note);
				// The returned note is handled in onActivityResult under NOTE.
				startActivityIfNeeded(i, NOTE);
				break;
		}
	}

	/**
	 * Inserts the form as a new material row. sum is taken as result() left it, not recomputed.
	 */
	void end(boolean finish) {
		// The fields are parsed again so the row holds what the user typed.
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Measure.getText().toString();
		// grouping and number are both counted in the Materials table for this name and item
		// before the insert; number is one past LenGroupEst, so 5 gives 6.
		int grouping = mDBConnector.LenChild("Materials", name_id,
				item);
		int number = mDBConnector.LenGroupEst("Materials", name_id,
				item) + 1;
		MDSmeta smeta = new MDSmeta(MyDataID, number, smeta_text, quantity,
				unit, price, sum, item, name_id, 0, 0, grouping, ratio_l, note,
				main_id, object_id);
		mDBConnector.insertMat(smeta);
		// CLEAR_TOP removes the activities above an ObjListEst instance already in the task;
		// finish false just closes this screen.
		if (finish) {
            Intent intent = new Intent(this, ObjListEst.class)
                    .putExtra("object_id", object_id)
					.putExtra("main_id", main_id)
					.putExtra("name_id", name_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// An extra named "materials" with an empty value is sent to ObjListEst.
			intent.putExtra("materials", "");
			startActivity(intent);
        }
		else finish();
	}

	/**
	 * Both answers end with end(finish), so the row is always saved. Yes first inserts an MDPrice
	 * with id -1 into the base through insertBaseMat, built from the raw field texts.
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
                mDBConnector.insertBaseMat(mdPrice);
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
	 * Gives the percent without its sign: ratio_l 1.10 or 0.90 both show 10 through NF.num, and
	 * exactly 1 shows "0".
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
	 * Example: quantity 4, price 50 and percent 10 with raise false give ratio_l 0.90, sum 180 and
	 * "= 45"; with raise true they give 1.10, 220 and "= 55".
	 */
	void result() {
		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		double ratio = BigD.getD(Percent);
		ratio_l = (raise?1+ratio/100:1-ratio/100);
		double num;
		// An empty quantity or price makes the sum 0, though ratio_l is still rebuilt.
		if (Quantity.length() > 0 & Price.length() > 0) num = quantity * price
				* ratio_l;
		else num = 0;
		sum = num;
		S.setText(String.format("%s: %s %s",
                getString(R.string.sum),
                NF.fin(sum),
                currency)) ;
		// The title adds this unsaved row to SumMat for the estimate, previewing the materials
		// total after saving.
		double total = sum + mDBConnector.SumMat(name_id);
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
		// Any edit to quantity, price or percent recomputes all displays.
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
		// Unlike the job screen, unit is saved here as well.
		outState.putString("unit", unit);
		outState.putString("note", note);
		outState.putDouble("ratio_l", ratio_l);
		outState.putBoolean("raise", raise);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and replaces what it prefilled; the icon is reset from raise and
		// result() recomputes.
		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");
		currency = savedInstanceState.getString("currency");
		item = savedInstanceState.getString("item");
		unit = savedInstanceState.getString("unit");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		ratio_l = savedInstanceState.getDouble("ratio_l");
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
                // Sets the inherited JOURNAL field to 1 and opens JournalName with this class name
                // and ids; with NO_HISTORY that screen stays off the back stack once left.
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
        // Every item returns false, the handled ones included.
        return false;
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The note changes only on a RESULT_OK reply to NOTE; a cancelled notes screen leaves it
        // as it was.
        if (resultCode == Activity.RESULT_OK) { if (requestCode == NOTE) {
        	 note = data.getStringExtra("note");
        	 text_note.setText(ViewUtils.marquee(note));
		}
        }
    }

}
