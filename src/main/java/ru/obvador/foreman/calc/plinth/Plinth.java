/*
 * Activity that works out how many plinth pieces cover a room perimeter and, when a price is
 * given, their total cost per piece or per running meter. Each edit in the length, perimeter or
 * price field runs Result(), which recomputes pieceCount, sum and the result text; the menu
 * actions and the back prompt treat a nonzero pieceCount as a finished calculation. Records live
 * in the DBSave table "plinth" and are loaded by row id through onActivityResult, from ListSave or
 * from an "ID" extra. Saving and PDF export go through DialogNameFrag2, which calls back
 * onDialogResult with a mode, while the save flag tracks unsaved edits.
 */
package ru.obvador.foreman.calc.plinth;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Plinth extends BaseActivity implements TextWatcher, OnDialogClickListener {

	private static final int SAVE = 0;
	TextView result, Curr;
	EditText lengthField, perimeterField, Price;
	long id, object_id;
	Button priceButton;
	boolean price_unit /*0 - пм, 1 - шт*/, save;
	private static final int LOAD_ACTIVITY = 1;
	private static final int SEND_TO_PDF = 2;
	private static final int SAVE_TO_PDF = 3;
	float perimeter, length, price;
	float overlap, sum;
	String txt_price_sht, txt_price_pm, currency, Path;
	float pieceCount;
	DBSave mDBConnector;
	Context ctx;
	public String tab_name;
	String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinth);
		ctx = this;
		tab_name = "plinth";
		currency = PrefsUtil.currency();

		Path = getString(Names_num.plinth.getName());

		object_id = getIntent().getLongExtra("object_id", 0);

		txt_price_sht = getString(R.string.price_piece);
		txt_price_pm = getString(R.string.price_pm);

		mDBConnector = new DBSave(this);

		lengthField = findViewById(R.id.dl_plin);
		perimeterField = findViewById(R.id.per);
		Price = findViewById(R.id.price);
		result = findViewById(R.id.res);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);
		priceButton = findViewById(R.id.price_button);

		lengthField.setOnClickListener(new CalcPaste(lengthField, "m"));
		lengthField.addTextChangedListener(this);

		perimeterField.setOnClickListener(new CalcPaste(perimeterField, "m"));
		perimeterField.addTextChangedListener(this);

		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);

		// Defaults apply only on a fresh start, and the perimeter can come prefilled from the "l"
		// extra. On recreation these fields are filled by onRestoreInstanceState instead.
		if (savedInstanceState == null) {
			id = -1; filename = "";
			priceButton.setText(getString(R.string.price_piece));
			price_unit = true;
			perimeterField.setText(getIntent().getStringExtra("l"));
		}

		// With an "ID" extra the launching intent itself serves as the result data, so a record
		// loads straight away through the same path the record list uses.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}

		// A "menu" extra equal to LOAD_ACTIVITY opens the record list at once. A successful pick
		// removes "menu"; a cancel while it is still present closes this activity in
		// onActivityResult.
		if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == LOAD_ACTIVITY) {
			Intent intent = new Intent(this, ListSave.class)
					.putExtra("table", tab_name);
			startActivityIfNeeded(intent, LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is the loaded or saved record's name, or the calculator's name when there is
		// none.
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}

	/**
	 * Flips the price label and price_unit together and recalculates. Result() picks the pricing
	 * mode by comparing the button label, not price_unit, so the two must stay in step.
	 */
	public void onClick(View v) {
		priceButton.setText(priceButton.getText().equals(txt_price_pm) ? txt_price_sht : txt_price_pm);
		price_unit = !price_unit;
		Result();
	}

	public void Result() {
		// The result text, pieceCount and sum are cleared here when a field is empty.
		if (Ftr.et(lengthField) || Ftr.et(perimeterField)){
			result.setText("");
			pieceCount = 0;
			sum = 0;
		} else {
			length = Ftr.getF(lengthField);
			perimeter = Ftr.getF(perimeterField);
			price = Ftr.getF(Price);
			// Pieces are rounded up to whole ones, for example a perimeter of 10.5 m with 2.5 m
			// pieces gives 4.2, so 5 pieces.
			pieceCount = (float) Math.ceil(perimeter / length);
			// Piece length divided by the leftover length. In the example the leftover is 5 * 2.5
			// - 10.5 = 2, so overlap is 1.25. An exact fit leaves 0, and float division then gives
			// infinity, which also passes the check below.
			overlap = length / (pieceCount * length - perimeter);
			result.setText(String.format("%s: %s %s", getString(R.string.plinth_text), NF.num(pieceCount), getString(R.string.unit_piece)));
			// With a zero price no cost line is shown and sum keeps its previous value; Text()
			// reads sum only when price is nonzero.
			if (price != 0) {
				// Per piece the cost is price times pieces; per meter it is price times the total
				// bought length. For example, 5 pieces of 2.5 m at 100 per meter give 1250.
				if (priceButton.getText().equals(getString(R.string.price_piece)))
					sum = (price * pieceCount);
				else sum = (price * (pieceCount * length));
				result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
			}
			// A ratio above 4 means the last piece leaves only a small offcut, and a hint is added
			// below the result.
			if (overlap > 4)
				result.append("\n\n"+getString(R.string.hint_plinth));
		}
	}

	/**
	 * Builds the plain-text report used for sending, PDF and the journal. It takes the raw field
	 * texts and the pieceCount and sum left by the last Result() call.
	 */
	public String Text() {
		String price_text="";
		if (price==0)
			price_text = "";
		else {
			price_text = String.format("\n%s: %s %s", priceButton.getText(), Price.getText(), currency)
					+ String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
		}

		String name = "";
		if (!filename.equals(""))
			name = filename+"\n\n";
		String text = name
				+ String.format("%s: %s %s", getString(R.string.length_plinth), lengthField.getText(), getString(R.string.unit_m_))
				+ String.format("\n%s: %s %s", getString(R.string.perimetr), perimeterField.getText(), getString(R.string.unit_m_))
				+ String.format("\n%s: %s %s", getString(R.string.plinth_text), NF.num(pieceCount), getString(R.string.unit_piece))
				+ price_text;
		return text;
	}

	/**
	 * A two-item list, the calculator's name and then the report, which is the shape stored in
	 * MyCache under "journal".
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> text = new ArrayList<>();
		text.add(Path);
		text.add(Text());
		return text;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK && requestCode==LOAD_ACTIVITY) {
			getIntent().removeExtra("menu");
			id = data.getLongExtra("ID", 0);
			// Each column is read separately by row id. price_pos holds the price button's label,
			// so any stored value other than the per-meter label loads as per piece.
			filename = mDBConnector.select(id, tab_name, "name");
			setTitle(filename);
			lengthField.setText(mDBConnector.select(id, tab_name, "len"));
			perimeterField.setText(mDBConnector.select(id, tab_name, "per"));
			Price.setText(mDBConnector.select(id, tab_name, "price"));
			if (mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_pm)) {
				priceButton.setText(txt_price_pm);
				price_unit = false;
			} else {
				priceButton.setText(txt_price_sht);
				price_unit = true;
			}

			// Setting the three fields already recalculated and cleared save through
			// afterTextChanged, so save is set again after loading.
			Result();
			save = true;
			// When opened with a "journal" extra, the activity only hands the loaded report to
			// MyCache and closes.
			if (getIntent().hasExtra("journal")) {
				new MyCache().setJournal("journal", TextJ());
				finish();
			}
		}

		if (resultCode==RESULT_CANCELED && getIntent().hasExtra("menu")){
			finish();
		}
	}

	@Override
	public void onDialogResult(String filename, int mode, int isNew) {
		this.filename = filename;
		setTitle(filename);
		if (mode == SAVE) {
			// The values mirror the columns read back in onActivityResult, with price_pos storing
			// the button label as text.
			ContentValues values = new ContentValues();
			values.put("date", PrefsUtil.currentTime());
			values.put("name", this.filename);
			values.put("len", lengthField.getText().toString());
			values.put("per", perimeterField.getText().toString());
			values.put("price", Price.getText().toString());
			values.put("price_pos", priceButton.getText().toString());
			// The object link is written only when the activity was started with a nonzero
			// object_id.
			if (object_id != 0)
				values.put("object", object_id);
			// isNew 1 always inserts a new row and points id at it. Otherwise a row is inserted
			// only when nothing is loaded (id -1), and a loaded row is overwritten.
			if (isNew == 1) {
				id = mDBConnector.insert(values, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(values, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {
					mDBConnector.update(values, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			save = true;
		}
		// Both PDF modes pass the same report to SaveToPdfAll and differ only in the boolean
		// argument.
		if (mode == SAVE_TO_PDF) {
			new SaveToPdfAll(ctx, this.filename, Path, Text(), false, object_id);
		}
		if (mode == SEND_TO_PDF) {
			new SaveToPdfAll(ctx, this.filename, Path, Text(), true, object_id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One dialog is built for every menu choice but shown only by the save and PDF items,
		// which report back through onDialogResult.
		DialogNameFrag2 mi = new DialogNameFrag2(this);
		mi.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			case R.id.save_activity:
				// A zero pieceCount means a length or perimeter field is empty, so these actions
				// show an error instead.
				if (pieceCount != 0) {
					// A record not yet saved opens the dialog with an empty name. A loaded one
					// passes its name and an extra argument.
					if (id == -1) {
						mi.setArg("", SAVE);
					} else {
						mi.setArg(filename, SAVE, 1);
					}
					mi.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.est:
				if (pieceCount != 0) {
					new MyCache().setJournal("journal", TextJ());
					Intent j = new Intent(this, ListName.class);
					startActivity(j);
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.save_pdf:
				if (pieceCount != 0) {
					mi.setArg(filename, SAVE_TO_PDF);
					mi.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.send_pdf:
				if (pieceCount != 0) {
					mi.setArg(filename, SEND_TO_PDF);
					mi.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.send_text:
				if (pieceCount != 0)
					FileUtil.sendText(this, Text(), Path);
				else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.journal:
				Intent intent = new Intent(this, ListSave.class)
						.putExtra("table", tab_name);
				startActivityIfNeeded(intent, LOAD_ACTIVITY);
				break;
			case R.id.files:
				startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.help:
				Intent i = new Intent(this, Help.class);
				i.putExtra("text", getString(R.string.plinth_help));
				startActivity(i);
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.reset:
				id = -1; filename = "";
				setTitle(Path);
				lengthField.setText("");
				perimeterField.setText("");
				Price.setText("");
				// pieceCount is also cleared here directly. This keeps the menu guards and the back
				// prompt treating the form as empty.
				pieceCount = 0;
				Result();
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only when there is a result that has been edited since the last
		// load or save.
		if (pieceCount != 0 & !save) {
			DialogExit mi = new DialogExit();
			mi.show(getSupportFragmentManager(), "DialogExit");
		} else
			finish();
	}

	@Override
	protected void onDestroy() { super.onDestroy();
		// The database connector opened in onCreate is closed with the activity.
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("L", lengthField.getText().toString());
		savedInstanceState.putString("Price", Price.getText().toString());
		savedInstanceState.putBoolean("price_unit", price_unit);
		savedInstanceState.putString("filename", filename);
		savedInstanceState.putBoolean("save", save);
		savedInstanceState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// setText here fires afterTextChanged, which sets save to false, so save is read back from
		// the bundle after the fields.
		lengthField.setText(savedInstanceState.getString("L"));
		Price.setText(savedInstanceState.getString("Price"));
		price_unit = savedInstanceState.getBoolean("price_unit");
		// The label is rebuilt from the restored flag, because Result() reads the label to choose
		// the pricing mode.
		priceButton.setText(price_unit ? txt_price_sht : txt_price_pm);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit in any of the three fields recalculates. Loading a record therefore
		// recalculates once per field set. Any edit marks the calculation as not saved.
		save = false;
		Result();
	}
}
