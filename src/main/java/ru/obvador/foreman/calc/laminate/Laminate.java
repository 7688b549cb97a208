/*
 * Calculates laminate flooring for a rectangular room from room and panel sizes typed in
 * millimetres, and shows the floor area, panel area, row count, panel count, cut length and cost
 * in one TextView. Every edit, toggle, restore and resume leads to Result(), which subtracts the
 * wall gap taken from preferences, splits each row into whole panels, asks LamCalc for a layout
 * variant and lets Quantity() count panels for that variant. Result() leaves its numbers in fields
 * that Text(), Scheme() and the menu read afterwards, and kol_r at 0 means there is no valid
 * result. Inputs are saved to and reloaded from the "laminate" table through DBSave, and reports
 * go out as text, as PDF or as a journal entry through MyCache.
 */
package ru.obvador.foreman.calc.laminate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Laminate extends BaseActivity implements TextWatcher,
		OnDialogClickListener {
	
	EditText roomLength, roomWidth, LPan, WPan, Price;
	Button checkButton, schemaButton, priceButton;
	TextView result, Curr;
	ImageButton iButton;
	String currency;
	/**
	 * Filled in by Result() and Quantity(); kol_r is 0 whenever inputs are incomplete or rejected,
	 * which blocks saving, exporting and the exit prompt.
	 */
	int kol_r, kol_cel, lam_o, kol_lam;
	public String tab_name;
	String x, Path, filename, txt_price_sht;
	Spanned txt_price_m2;
	/**
	 * Sizes in millimetres after the gap is removed, plus the split of the row length into whole
	 * panels: residue is the fractional part and ost_pan the leftover length; price and sum feed
	 * the report.
	 */
	float w_kom, l_kom, w_pan, l_pan, l, otstup, residue, ost_pan, price, sum;
	/**
	 * save is cleared by every text edit and set after a load or a save; onBackPressed reads it to
	 * decide whether to prompt.
	 */
	boolean side_a, price_unit, save;
	Intent schema;
	SharedPreferences prefs;
	/**
	 * LOAD_ACTIVITY is an activity request code; the others are codes passed to DialogNameFrag2
	 * and returned through onDialogResult.
	 */
	private static final int SAVE = 1, LOAD_ACTIVITY = 2, SEND_TO_PDF = 3,
			SAVE_TO_PDF = 4, PREFS = 5;
	int var;
	Context ctx;
	DBSave mDBConnector;
	/**
	 * id stays -1 until a row is loaded or inserted; object_id comes from the intent and is stored
	 * with the row only when it is non-zero.
	 */
	long id, object_id;
	Dialog item_dialog;
	ImageView scr;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laminate);
		ctx = this;
		mDBConnector = new DBSave(this);
		tab_name = "laminate";
		Path = getString(Names_num.laminate.getName());
		txt_price_sht = getString(R.string.price_piece);
		txt_price_m2 = ViewUtils.fromHtml(getString(R.string.price_kv_m));
		object_id = getIntent().getLongExtra("object_id", 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		currency = PrefsUtil.currency();

		schema = new Intent(this, Laminate_outline.class);
		schemaButton = findViewById(R.id.schema);
		roomLength = findViewById(R.id.l_room);
		roomWidth = findViewById(R.id.w_room);

		LPan = findViewById(R.id.l_pan);
		WPan = findViewById(R.id.w_pan);
		checkButton = findViewById(R.id.check_button);
		iButton = findViewById(R.id.iButton);
		priceButton = findViewById(R.id.price_button);
		Price = findViewById(R.id.price);
		result = findViewById(R.id.result);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);

		//диалог рисунков
		LayoutInflater inflater = LayoutInflater.from(this);
		View item_image = inflater.inflate(R.layout.dialog_image, null);
		scr = item_image.findViewById(R.id.scr);
		item_dialog = new Dialog(this);
		item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		item_dialog.setContentView(item_image);

		schemaButton.setVisibility(View.GONE);

		// Each size field accepts only what FilterMM(5, 0) lets through, and each edit reruns the
		// calculation through afterTextChanged.
		roomLength.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		roomLength.addTextChangedListener(this);
		roomWidth.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		roomWidth.addTextChangedListener(this);
		LPan.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		LPan.addTextChangedListener(this);
		WPan.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		WPan.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);

		// Defaults are set only on a fresh start; after recreation onRestoreInstanceState puts the
		// saved values back instead.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			priceButton.setText(txt_price_m2);
			price_unit = false;
			side_a = true;
		}

		// An "ID" extra loads that saved row at once by passing the launching intent to the result
		// handler.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
			save = true;
		}

		// When opened with "menu" set to 1, the activity first shows the list of saved rows; a
		// cancel there closes this activity as well.
		if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra(
					"table", tab_name), LOAD_ACTIVITY);
			save = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes on every return, so a changed gap preference is applied.
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}

	public void onClick(View v) {

		switch (v.getId()) {

		// набор кнопок
		case R.id.check_button: // Кнопка выбора направления.
			// The label is set to the opposite side before side_a flips, so it names the direction
			// now in force.
			checkButton.setText(getString(side_a ? R.string.ot_side_b
					: R.string.ot_side_a));
			side_a = !side_a;
			break;

		case R.id.iButton:
			scr.setImageResource(side_a ? R.drawable.lam_a : R.drawable.lam_b);
			item_dialog.show();
			break;

		case R.id.price_button:
			priceButton.setText(priceButton.getText().equals(txt_price_sht) ? txt_price_m2
					: txt_price_sht);
			price_unit = !price_unit;
			break;
		}
		Result();
		// var is recomputed from the residue and ost_pan left by the last full calculation; if
		// Result() returned early, they come from an earlier run.
		var = new LamCalc().var(residue, ost_pan);// варианты укладки
	}

	@SuppressLint("DefaultLocale")
	public void Result() {

		// The non-short-circuit | evaluates every test; any empty field clears the output and sets
		// kol_r to 0.
		if (roomLength.length() == 0 | roomWidth.length() == 0
				| LPan.length() == 0 | WPan.length() == 0) {
			result.setText("");
			schemaButton.setVisibility(View.GONE);
			kol_r = 0;
			return;
		}
		// Panels shorter or narrower than 80 mm are rejected in the same way.
		if (Ftr.getF(LPan) < 80 | Ftr.getF(WPan) < 80) {
			result.setText("");
			schemaButton.setVisibility(View.GONE);
			kol_r = 0;
			return;
		}
		// The gap applies at both walls, so the default "9" removes 18 from each room dimension.
		String gap = prefs.getString("laminate_gap", "9");
		otstup = 2 * Float.parseFloat(gap);

		// With side_a, rows run along the room length; otherwise length and width swap. Example: a
		// 5000 x 3000 room with gap 9 and side_a gives l_kom 4982 and w_kom 2982.
		l_kom = side_a ? Ftr.getF(roomLength) - otstup
				: Ftr.getF(roomWidth) - otstup;
		w_kom = side_a ? Ftr.getF(roomWidth) - otstup
				: Ftr.getF(roomLength) - otstup;
		l_pan = Ftr.getF(LPan);
		w_pan = Ftr.getF(WPan);

		// Example: w_kom 2982 and w_pan 190 give 15.69 rows, so 15 are full, the last row is about
		// 132 wide and kol_r is 16.
		double fl = (w_kom / w_pan);// считаем рядоff
		double fkol_r = Math.floor(w_kom / w_pan);
		float last = (float) ((fl - fkol_r) * w_pan);// ширина
														// последнего
														// ряда

		kol_r = (int) Math.ceil(w_kom / w_pan);
		String cut = "";

		// A panel at least as long as the row covers it alone: one piece per row, cut to the row
		// length.
		if (l_pan >= l_kom) {

			l = l_kom;
			kol_lam = kol_r;

			schemaButton.setVisibility(View.GONE);
			cut = String.format("\n%s: %s %s",
					getString(R.string.laminate_cuting), NF.num(l),
					getString(R.string.unit_cm_));

		} else {
			schemaButton.setVisibility(View.VISIBLE);

			// Example: l_kom 4982 and l_pan 1380 give kol_cel 3, residue about 0.61 and ost_pan
			// 842.
			kol_cel = (int) Math.floor(l_kom / l_pan);
			residue = l_kom / l_pan - kol_cel;// остаток панели
			ost_pan = l_kom - (l_pan * kol_cel);// кусок панели
			// The three checks run in sequence on the updated kol_cel. With fewer than two whole
			// panels, kol_cel becomes 0 or -1 and the later checks skip.
			if (kol_cel < 2) {
				kol_cel = kol_cel - 1;
				x = "";
			}
			// When there is a remainder, one whole panel is held back from the count. In the
			// example kol_cel becomes 2 and l_kom drops to 4982 - 2760 = 2222, which is the length
			// later passed to Scheme().
			if (kol_cel >= 2 && residue != 0) {
				kol_cel = kol_cel - 1;
				x = kol_cel + getString(R.string.laminate_ceil);
				l_kom = l_kom - (l_pan * kol_cel);
			}
			// An exact fit with three or more panels holds back two, while x reports kol_cel + 1.
			if (kol_cel >= 3 && residue == 0) {

				kol_cel = kol_cel - 2;
				x = (kol_cel + 1) + getString(R.string.laminate_ceil);
				l_kom = l_kom - (l_pan * kol_cel);
			}

			// var selects the case in Quantity(), so it must be set before the call.
			var = new LamCalc().var(residue, ost_pan);// варианты укладки
			kol_lam = Quantity();

		}
		// Floor area uses the raw room sizes with no gap subtracted; dividing by 1,000,000 turns
		// mm² into m².
		double kol_kom = Ftr.getF(roomLength)
				* Ftr.getF(roomWidth) / 1000000;
		// Example: 52 panels of 1380 x 190 give 52 * 0.2622 = 13.63 m².
		double square = kol_lam * (l_pan * w_pan / 1000000);// площадь
																// ламината

		result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
				getString(R.string.square_floor), NF.num(kol_kom),
				getString(R.string.unit_html_m2))));
		result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s",
				getString(R.string.square_laminate), NF.num(square),
				getString(R.string.unit_html_m2))));
		result.append(String.format("\n%s: %s", getString(R.string.laminate_rows), NF.num(kol_r)));
		// The hint appears only for a last row strictly between 0 and 5 wide.
		if (last < 5 & last > 0) {
			result.append(String.format("\n(%s %s %s: %s)",
					getString(R.string.last_row), NF.num(last),
					getString(R.string.unit_cm_),
					getString(R.string.laminate_first)));
		}

		result.append(String.format("\n%s: %s %s",
				getString(R.string.laminate), kol_lam,
				getString(R.string.unit_piece)));
		result.append(cut);

		// An empty price field counts as 0, and then no sum line is shown.
		price = Ftr.et(Price) ? 0 : Ftr.getF(Price);
		sum = 0;
		if (price != 0) {
			// The button text decides the unit: per piece multiplies by kol_lam, otherwise by the
			// panel area in m².
			sum = priceButton.getText().equals(txt_price_sht) ? price * kol_lam
					: price * (kol_lam * (l_pan * w_pan / 1000000));

			result.append(String.format("\n%s: %s %s", getString(R.string.sum),
					NF.fin(sum), currency));
		}
	}

	/**
	 * Each variant repeats a pattern every s rows (6, 5, 4, 3 or 2). Whole patterns give lam_o =
	 * (kol_r / s) * panels per pattern, and the kol_obr(s) leftover rows add extra from that
	 * variant's table. Example with var 1, kol_r 16 and kol_cel 2: lam_o = 2 * 19 = 38, the 4
	 * leftover rows add 2 * 4 + 6 = 14, and the total is 52. A var outside 1 to 9 adds nothing and
	 * keeps lam_o from the previous call.
	 */
	@SuppressLint("DefaultLocale")
	public int Quantity() {
		int extra = 0;
		switch (var) {
		case 1:

			lam_o = kol_r / 6 * (kol_cel * 6 + 7);// ламината
													// одним
													// целым
			if (kol_obr(6) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(6) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(6) == 3) {
				extra = kol_cel * 3 + 5;
			}
			if (kol_obr(6) == 4) {
				extra = kol_cel * 4 + 6;
			}
			if (kol_obr(6) == 5) {
				extra = kol_cel * 5 + 6;
			}
			if (kol_obr(6) == 6) {
				extra = kol_cel * 6 + 7;
			}
			break;

		case 2:

			lam_o = kol_r / 5 * (kol_cel * 5 + 6);// ламината
			// одним
			// целым
			if (kol_obr(5) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(5) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(5) == 3) {
				extra = kol_cel * 3 + 5;
			}
			if (kol_obr(5) == 4) {
				extra = kol_cel * 4 + 6;
			}
			if (kol_obr(5) == 5) {
				extra = kol_cel * 5 + 0;
			}
			break;

		case 3:

			lam_o = kol_r / 4 * (kol_cel * 4 + 5);// ламината
			// одним
			// целым
			if (kol_obr(4) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(4) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(4) == 3) {
				extra = kol_cel * 3 + 5;
			}
			if (kol_obr(4) == 4) {
				extra = kol_cel * 4 + 6;
			}
			break;

		case 4:

			lam_o = kol_r / 3 * (kol_cel * 3 + 5);// ламината
			// одним
			// целым
			if (kol_obr(3) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(3) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(3) == 3) {
				extra = kol_cel * 3 + 5;
			}
			break;

		case 5:

			lam_o = kol_r / 2 * (kol_cel * 2 + 3);// ламината
			// одним
			// целым
			if (kol_obr(2) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(2) == 2) {
				extra = kol_cel * 2 + 3;
			}
			break;

		case 6:

			lam_o = kol_r / 5 * (kol_cel * 5 + 8);// ламината
			// одним
			// целым
			if (kol_obr(5) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(5) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(5) == 3) {
				extra = kol_cel * 3 + 5;
			}
			if (kol_obr(5) == 4) {
				extra = kol_cel * 4 + 7;
			}
			if (kol_obr(5) == 5) {
				extra = kol_cel * 5 + 8;
			}
			break;

		case 7:

			lam_o = kol_r / 3 * (kol_cel * 3 + 5);// ламината
			// одним
			// целым
			if (kol_obr(3) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(3) == 2) {
				extra = kol_cel * 2 + 4;
			}
			if (kol_obr(3) == 3) {
				extra = kol_cel * 3 + 5;
			}
			break;

		case 8:

			lam_o = kol_r / 4 * (kol_cel * 4 + 7);// ламината
			// одним
			// целым
			if (kol_obr(4) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(4) == 2) {
				extra = kol_cel * 2 + 5;
			}
			if (kol_obr(4) == 3) {
				extra = kol_cel * 3 + 6;
			}
			if (kol_obr(4) == 4) {
				extra = kol_cel * 4 + 7;
			}
			break;

		case 9:

			lam_o = kol_r / 2 * (kol_cel * 2 + 4);// ламината
			// одним
			// целым
			if (kol_obr(2) == 1) {
				extra = kol_cel + 2;
			}
			if (kol_obr(2) == 2) {
				extra = kol_cel * 2 + 4;
			}
			break;
		default:
			break;
		}
		return extra + lam_o;
	}

	/**
	 * kol_r modulo s by integer division, for example 16 - 16 / 6 * 6 = 4; the result is 0 when
	 * kol_r is a multiple of s, so no extra is added.
	 */
	public int kol_obr(int s) {
		return kol_r - kol_r / s * s;
	}

	/**
	 * Passes the variant and the scheme that LamCalc builds from the shortened l_kom, x and
	 * kol_cel, so Result() must have run first.
	 */
	public void Scheme(View view) {

		schema.putExtra("var", var);
		schema.putExtra("scheme", new LamCalc().lm(this, var, l_kom, l_pan, x,
				kol_cel));
		startActivity(schema);
	}

	@SuppressLint("DefaultLocale")
	public String Text() {
		String lm_name = filename.equals("") ? "" : filename + "\n\n";

		String lm;
		String lm_sum = "";

		String price_pos = priceButton.getText().toString();
		String price = Price.getText().toString();
		if (sum != 0) {
			lm_sum += String.format("\n%s: %s %s", price_pos, price, currency);
			lm_sum += String.format("\n%s: %s %s", getString(R.string.sum),
					NF.fin(sum), currency);
		}
		// An empty room field counts as 0.
		float square_room = (Ftr.et(roomLength) ? 0 : Ftr.getF(roomLength))
				* (Ftr.et(roomWidth) ? 0 : Ftr.getF(roomWidth)) / 1000000;
		double square = kol_lam * (l_pan * w_pan / 1000000);

		lm = String.format("%s: %s %s", getString(R.string.length_room),
				roomLength.getText(), getString(R.string.unit_mm_));
		lm += String.format("\n%s: %s %s", getString(R.string.width_room),
				roomWidth.getText(), getString(R.string.unit_mm_));
		lm += String.format("\n%s: %s %s", getString(R.string.square),
				NF.num(square_room), getString(R.string.unit_2_m));
		lm += String.format("\n%s: %s %s", getString(R.string.len_pan),
				LPan.getText(), getString(R.string.unit_mm_));
		lm += String.format("\n%s: %s %s", getString(R.string.width_panel),
				WPan.getText(), getString(R.string.unit_mm_));
		lm += String.format("\n%s: %s %s", getString(R.string.laminate),
				kol_lam, getString(R.string.unit_piece));
		lm += String.format("\n%s: %s %s",
				getString(R.string.square_laminate), NF.num(square),
				getString(R.string.unit_2_m));
		lm += lm_sum;

		// The file name heads the report only when one is set.
		return lm_name + lm.replace("м2", "кв.м.");
	}

	/**
	 * Puts the title first and the report second; this pair is what MyCache stores for the journal
	 * and estimate screens.
	 */
	public ArrayList<String> TextJ() {

		ArrayList<String> formattedList = new ArrayList<>();
		formattedList.add(Path);
		formattedList.add(Text());
		return formattedList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK
				&& requestCode == LOAD_ACTIVITY) {

			// Removing "menu" after a load keeps a later cancel of the list from closing the
			// activity.
			getIntent().removeExtra("menu");
			id = data.getLongExtra("ID", 0);
			filename = mDBConnector.select(id, tab_name, "name");
			setTitle(filename);

			// Each value is read by column name; every setText fires afterTextChanged, which
			// recomputes and clears save, so save is set again only after all of them.
			roomLength.setText(mDBConnector.select(id, tab_name, "l"));
			roomWidth.setText(mDBConnector.select(id, tab_name, "w"));
			String direction = mDBConnector.select(id, tab_name, "direction");
			// Direction and price unit are stored as button labels and matched against the current
			// label strings; any other value falls back to side B or to per square metre.
			if (direction.equals(getString(R.string.ot_side_a))) {
				checkButton.setText(getString(R.string.ot_side_a));
				side_a = true;
			} else {
				checkButton.setText(getString(R.string.ot_side_b));
				side_a = false;
			}
			LPan.setText(mDBConnector.select(id, tab_name, "l_pan"));
			WPan.setText(mDBConnector.select(id, tab_name, "w_pan"));
			Price.setText(mDBConnector.select(id, tab_name, "price"));
			String price_pos = mDBConnector.select(id, tab_name, "price_pos");
			if (price_pos.equals(txt_price_sht)){
				priceButton.setText(txt_price_sht);
				price_unit = true;
			}
			else {
				priceButton.setText(txt_price_m2);
				price_unit = false;
			}
			
			Result();
			save = true;
			// When launched for the journal, the report is cached and the activity closes without
			// being shown.
			if (getIntent().hasExtra("journal")) {
				new MyCache().setJournal("journal", TextJ());
				finish();
			}
		}
		// A cancel finishes the activity only while "menu" is still present.
		if (resultCode == RESULT_CANCELED && getIntent()
				.hasExtra("menu")) {
			finish();
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onDialogResult(String name, int code, int isNew) {
		if (code == SAVE) {
			filename = name;
			setTitle(filename);
			// Every value is stored as the text of its field, with the button labels for direction
			// and unit.
			ContentValues cv = new ContentValues();
			String currentTime = PrefsUtil.currentTime();
			cv.put("date", currentTime);
			cv.put("name", filename);
			cv.put("l", roomLength.getText().toString());
			cv.put("w", roomWidth.getText().toString());
			String direction = checkButton.getText().toString();
			cv.put("direction", direction);
			cv.put("l_pan", LPan.getText().toString());
			cv.put("w_pan", WPan.getText().toString());
			cv.put("price", Price.getText().toString());
			cv.put("price_pos", priceButton.getText().toString());
			if (object_id != 0)
				cv.put("object", object_id);
			// An isNew of 1 always inserts a new row. Otherwise the loaded row is updated, unless
			// no row has been loaded yet (id == -1).
			if (isNew == 1) {
				id = mDBConnector.insert(cv, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(cv, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {
					mDBConnector.update(cv, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			save = true;
		}
		if (code == SAVE_TO_PDF)
			new SaveToPdfAll(ctx, filename, Path, Text(), false, object_id);
		if (code == SEND_TO_PDF)
			new SaveToPdfAll(ctx, filename, Path, Text(), true, object_id);
		if (code == PREFS) {
			// parseInt throws on text that is not a whole number; gaps above 20 are refused with a
			// message, which keeps the old value. Update runs in either case.
			if (Integer.parseInt(name) > 20) {
				Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG)
						.show();
			} else {
				prefs.edit().putString("laminate_gap", name).apply();
			}
			Update();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.laminate_menu, menu);
		Boolean smeta = PrefsUtil.estimate_vis_disable();
		// The estimate item is hidden when the preference asks for it.
		if (smeta)
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@SuppressLint({ "WrongViewCast", "WrongConstant" })
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);

		switch (item.getItemId()) {

		case R.id.help:
			Intent intent = new Intent(this, Help.class);
			intent.putExtra("text", getString(R.string.laminate_help));
			startActivity(intent);
			break;

		case R.id.reset:

			// Clearing each field fires afterTextChanged, so Result() already runs and sets kol_r
			// to 0; the explicit resets repeat this after the last edit.
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			roomLength.setText("");
			roomWidth.setText("");
			LPan.setText("");
			WPan.setText("");
			Price.setText("");
			checkButton.setText(getString(R.string.ot_side_a));
			side_a = true;
			roomLength = findViewById(R.id.l_room);
			roomWidth = findViewById(R.id.w_room);
			kol_r = 0;
			schemaButton.setVisibility(View.GONE);
			break;

		case R.id.preference:
			// The gap dialog starts from the stored value or "9" and reports back with code PREFS.
			dialog.setArg(getString(R.string.gap) + " (мм.)",
					prefs.getString("laminate_gap", "9"), PREFS);
			dialog.setFilter(Ft.mm(2));
			dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			dialog.show();
			break;

		case R.id.save_activity:
			// Saving, sharing, PDF export and the estimate all need a computed result, that is, a
			// non-zero kol_r. A row not yet stored opens the name dialog empty, and a loaded row
			// fills in its name.
			if (kol_r != 0) {
				if (id == -1)
					dialog.setArg("", SAVE);
				else
					dialog.setArg(filename, SAVE, 1);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;

		case R.id.journal:
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra(
					"table", tab_name), LOAD_ACTIVITY);
			break;

		case R.id.send_text:
			if (kol_r != 0) {
				FileUtil.sendText(this, Text(), Path);
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;

		case R.id.calc:
			new CalcVar(this);
			break;

		case R.id.save_pdf:
			if (kol_r != 0) {
				dialog.setArg(filename, SAVE_TO_PDF);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.send_pdf:
			if (kol_r != 0) {
				dialog.setArg(filename, SEND_TO_PDF);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;

		case R.id.est:
			if (kol_r != 0) {
				new MyCache().setJournal("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.open_files:
			startActivity(new Intent(this, FileManager.class));
		}
		// Returns false for every item.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only for an unsaved result; & evaluates both sides.
		if (kol_r != 0 & !save) {
			DialogExit dialog = new DialogExit();
			dialog.show(getSupportFragmentManager(), "DialogExit");
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSave connection opened in onCreate.
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the toggles, name, save flag and row id are kept; the EditText contents are
		// restored by the views themselves.
		outState.putBoolean("side_a", side_a);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the saved state replaces any labels set there, and the result is
		// recomputed.
		side_a = savedInstanceState.getBoolean("side_a");
		price_unit = savedInstanceState.getBoolean("price_unit");
		checkButton.setText(getString(side_a ? R.string.ot_side_a
				: R.string.ot_side_b));
		priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		Result();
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
		// Any edit, including those made by loading or reset, marks the inputs as unsaved.
		save = false;
		Update();
	}

	public void Update() {
		Result();
	}

}
