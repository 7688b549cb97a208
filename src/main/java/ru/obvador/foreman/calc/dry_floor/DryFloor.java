/*
 * Works out dry-floor materials from a room's two sides and the total floor thickness, typed into
 * three fields. Every text change reruns Result, which stores area, perimeter, backfill volume and
 * piece counts in fields and shows them. TextResult and TextShare turn those fields into HTML and
 * plain text for the screen, sharing, PDF, journal and estimate. Saved rows are read back through
 * onActivityResult with LOAD_ACTIVITY, either when the saved list returns or straight from an "ID"
 * extra at start. The id field holds -1 until a row is inserted or loaded, and the save flag
 * drives the exit prompt.
 */
package ru.obvador.foreman.calc.dry_floor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class DryFloor extends BaseActivity implements TextWatcher,
		OnDialogClickListener {
	/**
	 * SAVE, SAVE_TO_PDF and SEND_TO_PDF go to the name dialog and come back as the code in
	 * onDialogResult; LOAD_ACTIVITY is the request code for the saved-list screen.
	 */
	private static final int SAVE = 0, LOAD_ACTIVITY = 1, SEND_TO_PDF = 2,
			SAVE_TO_PDF = 3;
	TextView result;
	String Path, currency, filename;
	EditText A, B, Layer;
	/**
	 * Set by Result: S in square metres, P in metres, v in cubic metres, and the piece and bag
	 * counts rounded up with Math.ceil.
	 */
	float S, v, kol_gvl, kol_filling, kol_sm, l, w, P, thickness_filling;
	long id, object_id;
	/**
	 * sm is screws per floor element, so the screw count is kol_gvl times 8; gvl is the extra
	 * sheet count, nonzero only above 100 mm.
	 */
	int sm = 8, gvl;
	boolean save;
	DBSave mDBConnector;
	Context ctx;
	/**
	 * Glue litres are S divided by this, so a 12 m² room needs 0.6 litres.
	 */
	double dis_glue = 20;
	/**
	 * Bag volume in cubic metres, 50 litres, matching the "50 litre" wording in TextResult.
	 */
	double pac_filling = 0.05;
	public String tab_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dry_floor);
		tab_name = "dry_floor";
		ctx = this;
		mDBConnector = new DBSave(this);
		currency = PrefsUtil.currency();
		Path = getString(Names_num.dry_floor.getName());
		// 0 means no linked object, and then no object column is written when saving.
		object_id = getIntent().getLongExtra("object_id", 0);
		A = findViewById(R.id.a);
		B = findViewById(R.id.b);
		Layer = findViewById(R.id.layer);
		result = findViewById(R.id.res);
		A.setOnClickListener(new CalcPaste(A, "m"));
		A.addTextChangedListener(this);
		B.setOnClickListener(new CalcPaste(B, "m"));
		B.addTextChangedListener(this);
		Layer.setOnClickListener(new CalcPaste(Layer, "mm"));
		Layer.addTextChangedListener(this);
		// Only a fresh start resets id and filename; after recreation onRestoreInstanceState
		// brings them back.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
		}
		// An "ID" extra loads that row at once, by replaying the launching intent as if the saved
		// list had returned it.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// Opens the saved list on first start; a cancel while "menu" is still present closes this
		// screen, and a successful load removes "menu".
		if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(
					new Intent(this, ListSave.class).putExtra("table", tab_name),
					LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(filename.isEmpty() ? getTitle() : filename);
		Result();
	}

	public void Result() {
		// If any field fails the check, only the text is cleared; S, w, l and the counts keep
		// their last values.
		if (Ftr.et(A) || Ftr.et(B) || Ftr.et(Layer)) {
			result.setText("");
		} else {
			w = Ftr.getF(A);
			l = Ftr.getF(B);
			float th = Ftr.getF(Layer);
			thickness_filling = th;
			// Below 35 mm every result is zeroed and a minimum-thickness message is shown instead.
			if (th < 35) {
				S = P = v = kol_gvl = kol_filling = kol_sm = gvl = 0;
				result.setText(R.string.min_dry_floor);
			} else {
				S = w * l;
				P = (w + l) * 2;
				// The backfill depth is the thickness less 20 mm. For 3 × 4 m at 60 mm: S = 12, P
				// = 14, v = 0.48, elements = ceil(12 / 0.72) = 17, bags = ceil(9.6) = 10, screws =
				// 136.
				v = w * l * ((th - 20f) / 1000f);
				kol_gvl = (float) Math.ceil(S / 0.72);
				kol_filling = (float) Math.ceil(v / pac_filling);
				kol_sm = kol_gvl * sm;
				// Tested on the full thickness, not the backfill depth: at 120 mm a 12 m² room
				// gets ceil(12 / 3) = 4 sheets.
				gvl = thickness_filling > 100 ? (int) Math.ceil(S / 3) : 0;
				result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
						getString(R.string.square), NF.num(S),
						getString(R.string.unit_html_m2))));
				result.append("\n");
				result.append(String.format("%s: %s %s", getString(R.string.perimetr),
						NF.num(P), getString(R.string.unit_m_)));
				result.append(ViewUtils.fromHtml(TextResult()));
			}
		}
	}

	/**
	 * Builds HTML only from the fields that Result last set, so it must run after Result; the bag
	 * counts are cast to int to pick the plural form.
	 */
	public String TextResult() {
		String bag_filling = getResources().getQuantityString(
				R.plurals.bag_quantity, (int) kol_filling, (int) kol_filling);
		// Offers 40-litre bags as well, with their count from the same volume, ceil(v / 0.04).
		String bag_pro = getResources().getQuantityString(R.plurals.bag_quantity,
				(int) Math.ceil(v / 0.04), (int) Math.ceil(v / 0.04));
		String gkl = getResources().getQuantityString(R.plurals.gkl_quantity, gvl,
				gvl);
		// The sheet line is left out entirely when gvl is 0.
		String text_gklText = gvl == 0 ? "" : String.format("<br>%s: %s %s",
				getString(R.string.gvl), NF.num(gvl), gkl);
		String text_layer = String.format("<br>%s: %s %s",
				getString(R.string.thickness_filling), NF.num(thickness_filling - 20),
				getString(R.string.unit_mm_));
		String text_gkl = String.format("<br>%s: %s %s",
				getString(R.string.floor_elements), NF.num(kol_gvl),
				getString(R.string.unit_piece));
		String text_sm = String.format("<br>%s: %s %s", getString(R.string.screw),
				NF.num(kol_sm), getString(R.string.unit_piece));
		String text_fil = String.format("<br>%s: %s %s %s 50 %s",
				getString(R.string.backfill), NF.num(kol_filling), bag_filling,
				getString(R.string.for_), getString(R.string.unit_litre));
		String text_pro = String.format("<br>%s %s %s %s 40 %s",
				getString(R.string.else_), NF.num(Math.ceil(v / 0.04)), bag_pro,
				getString(R.string.for_), getString(R.string.unit_litre));
		String text_glue = String.format("<br>%s: %s %s",
				getString(R.string.glue), NF.num(S / dis_glue),
				getString(R.string.unit_litre));
		String text_prof = String.format("<br>%s: %s %s",
				getString(R.string.edge_tape), NF.num(P),
				getString(R.string.unit_m_));
		// The area is the floor plus a 0.3 m strip along the perimeter, e.g. 12 + 0.3 × 14 = 16.2
		// m².
		String text_plan = String.format("<br>%s: %s %s",
				getString(R.string.waterproofing), NF.num(S + 0.3 * P),
				getString(R.string.unit_html_m2));
		return text_layer + text_gkl + text_gklText + text_sm + text_fil
				+ text_pro + text_glue + text_prof + text_plan;
	}

	/**
	 * Plain text for sending, PDF and the journal: the file name if there is one, the raw field
	 * texts, the stored results, then TextResult turned from HTML into text.
	 */
	public String TextShare() {
		String text = "";
		if (!filename.equals(""))
			text += filename + "\n\n";
		text += String.format("%s: %s %s", getString(R.string.length_room),
				A.getText(), getString(R.string.unit_m_));
		text += String.format("\n%s: %s %s", getString(R.string.width_room),
				B.getText(), getString(R.string.unit_m_));
		text += String.format("\n%s: %s %s", getString(R.string.square_room),
				NF.num(S), getString(R.string.unit_2_m));
		text += String.format("\n%s: %s %s", getString(R.string.perimetr),
				NF.num(P), getString(R.string.unit_m_));
		text += String.format("\n%s: %s %s", getString(R.string.thickness_floor),
				NF.num(thickness_filling), getString(R.string.unit_mm_));
		text += ViewUtils.fromHtml(TextResult());
		// Replaces the short square-metre unit with its spelled-out form throughout the shared
		// text.
		return text.replace("м2", "кв.м.");
	}

	/**
	 * Holds two items, the calculator title and the shared text, in the form the journal cache is
	 * given.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> List = new ArrayList<>();
		List.add(Path);
		List.add(TextShare());
		return List;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel with no "menu" extra does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == LOAD_ACTIVITY) {
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				// Each setText fires afterTextChanged, which clears save, so save is set to true
				// only after all three are filled.
				A.setText(mDBConnector.select(id, tab_name, "l"));
				B.setText(mDBConnector.select(id, tab_name, "w"));
				Layer.setText(mDBConnector.select(id, tab_name, "layer"));
				Result();
				save = true;
				// When opened from the journal, the loaded text goes into the cache and the screen
				// closes without being shown.
				if (getIntent().hasExtra("journal")) {
					MyCache cache = new MyCache();
					cache.setJournal("journal", TextJ());
					finish();
				}
			}
		}
		if (resultCode == RESULT_CANCELED) {
			if (getIntent().hasExtra("menu")) {
				finish();
			}
		}
	}

	@Override
	public void onDialogResult(String result, int code, int isNew) {
		filename = result;
		setTitle(result);
		// isNew==1 always inserts a new row. Otherwise a row is inserted only while id is -1, else
		// the loaded row is updated.
		if (code == SAVE) {
			ContentValues args = new ContentValues();
			args.put("date", PrefsUtil.currentTime());
			args.put("name", filename);
			args.put("l", A.getText().toString());
			args.put("w", B.getText().toString());
			args.put("layer", Layer.getText().toString());
			// The object column is written only when the screen was opened with a nonzero
			// object_id.
			if (object_id != 0)
				args.put("object", object_id);
			if (isNew == 1) {
				id = mDBConnector.insert(args, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(args, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {
					mDBConnector.update(args, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			save = true;
		}
		// The boolean tells SaveToPdfAll whether to send the file after writing it; both exports
		// use TextShare.
		if (code == SAVE_TO_PDF)
			new SaveToPdfAll(ctx, filename, Path, TextShare(), false, object_id);
		if (code == SEND_TO_PDF)
			new SaveToPdfAll(ctx, filename, Path, TextShare(), true, object_id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pop_menu, menu);
		// The estimate item is hidden when that preference is on.
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.send_text:
			// Uses non-short-circuit |; any of S, w or l nonzero allows the action, so it still
			// works after the below-35 mm message, when S is 0 but the sides are not.
			if (S != 0 | w != 0 | l != 0)
				FileUtil.sendText(this, TextShare(), Path);
			else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.save_pdf:
			if (S != 0 | w != 0 | l != 0) {
				dialog.setArg(filename, SAVE_TO_PDF);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.send_pdf:
			if (S != 0 | w != 0 | l != 0) {
				dialog.setArg(filename, SEND_TO_PDF);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.save_activity:
			if (S != 0 | w != 0 | l != 0) {
				// An unsaved calculation opens the dialog with an empty name; a loaded one opens
				// it with the current name and an extra argument.
				if (id == -1)
					dialog.setArg("", SAVE);
				else
					dialog.setArg(filename, SAVE, 1);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.files:
			startActivity(new Intent(this, FileManager.class));
			break;
		case R.id.journal:
			startActivityIfNeeded(
					new Intent(this, ListSave.class).putExtra("table", tab_name),
					LOAD_ACTIVITY);
			break;
		case R.id.reset:
			// Clearing the fields fires afterTextChanged, which reruns Result and sets save to
			// false again.
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			A.setText("");
			B.setText("");
			Layer.setText("");
			// Result() leaves S, w and l untouched when fields are empty, so they are cleared here
			// for the back-press and menu checks.
			S = 0;
			w = 0;
			l = 0;
			Result();
			break;
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.est:
			if (S != 0 | l != 0 | w != 0) {
				MyCache cache = new MyCache();
				cache.setJournal("journal", TextJ());
				// The estimate screen reads the same journal cache entry that is filled just
				// above.
				startActivity(new Intent(this, ListName.class));
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.help:
			Intent i = new Intent(this, Help.class);
			i.putExtra("text", getString(R.string.dry_floor_help));
			startActivity(i);
			break;
		}
		// false is returned for every item, including those handled here.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when there is a computed area and the input has not been saved
		// or loaded.
		if (S != 0 & !save)
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database helper opened in onCreate is closed here, as the screen is destroyed.
		mDBConnector.close();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to the three fields marks the calculation unsaved and recomputes it.
		save = false;
		Result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the raw field texts rather than the results, since Result can rebuild them.
		outState.putString("A", A.getText().toString());
		outState.putString("B", B.getText().toString());
		outState.putString("Layer", Layer.getText().toString());
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// setText fires afterTextChanged and clears save, so the stored flag is read back after
		// all three fields; Result then rebuilds the fields and the text.
		A.setText(savedInstanceState.getString("A"));
		B.setText(savedInstanceState.getString("B"));
		Layer.setText(savedInstanceState.getString("Layer"));
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		Result();
	}
}
