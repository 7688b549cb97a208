/*
 * Computes how many wall panels cover a measured area and what they cost, and saves, loads, shares
 * and exports that calculation. The area is the static S, kept in step with
 * PanelsListWall.arr_panels: PanelsListWall edits the rows and rewrites S, and this activity reads
 * S in Result on each resume, text edit or price-unit toggle. Result fills the count and sum
 * fields, and Text formats them for sharing, PDF export and the journal cache, so Text reflects
 * the last Result call. Records go to the "panels" table through DBSave. After recreation the row
 * list comes from MyCache, where PanelsListWall writes it on destroy.
 */
package ru.obvador.foreman.calc.panels;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.converter.Converter;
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
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Acts as the TextWatcher for its own three inputs and as the listener of the name dialog, whose
 * onDialogResult runs the chosen save or export.
 */
public class Panels extends BaseActivity implements TextWatcher, OnDialogClickListener {
	
	/**
	 * Codes passed to the name dialog and back to onDialogResult; LOAD_ACTIVITY is also the
	 * request code for the saved-records list and the value of the "menu" launch extra.
	 */
	private static final int SAVE = 0;
	private static final int LOAD_ACTIVITY = 1;
	private static final int SEND_TO_PDF = 2;
	private static final int SAVE_TO_PDF = 3;
	// total square of the wall list, shared with PanelsListWall and PanelsText
	static float S;
	String currency,Path;
	String filename;
	Button priceButton;
	TextView Curr, result;
	EditText L, W, Price;
	Button addS;
	/**
	 * Outputs of the last Result call; Text reads kol_pan, price and sum, so they keep older
	 * values whenever Result returned early.
	 */
	float s_tile,w,l,kol_pan,sum,price;
	/**
	 * id is the loaded or saved row, -1 while unsaved; object_id comes from the launch intent, 0
	 * when absent, and is written with a save only when nonzero.
	 */
	long id, object_id;
	Spanned txt_price_m2;
	/**
	 * price_unit is true for per-piece pricing and mirrors the button label; save turns false on
	 * any edit, which makes back press ask before leaving.
	 */
	boolean price_unit,save;
	DBSave mDBConnector;
    public String tab_name;
    Context ctx;
    String txt_price_sht;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panels);

		ctx=this;
        tab_name="panels";
		currency = PrefsUtil.currency();
		mDBConnector = new DBSave(this);
		Path = getString(Names_num.panels.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		txt_price_sht=getString(R.string.price_piece);
		txt_price_m2=ViewUtils.fromHtml(getString(R.string.price_kv_m));
		L = (EditText) findViewById(R.id.l);
		W = (EditText) findViewById(R.id.w);
		Price = (EditText) findViewById(R.id.price);
		result = (TextView) findViewById(R.id.res);
		Curr = (TextView) findViewById(R.id.currency);
		Curr.setText(currency);
		addS = (Button) findViewById(R.id.addSWall);
		priceButton =(Button) findViewById(R.id.price_button);
		L.setFilters(Ft.mm(7));
		L.setOnClickListener(new CalcPaste(L, "mm"));
		W.setFilters(Ft.mm(7));
		W.setOnClickListener(new CalcPaste(W, "mm"));
		Price.setOnClickListener(new CalcPaste(Price, "m"));
		// Fresh start only: the static list and S outlive this activity, so they are cleared here,
		// while on recreation they are rebuilt in onRestoreInstanceState.
		if (savedInstanceState == null) {
			id = -1;
			filename="";
			PanelsListWall.arr_panels.clear();
			priceButton.setText(txt_price_m2);
			price_unit=false;
			S = 0;
		}
		// Opened with a record ID: reuses the load path with the launch intent as the result data,
		// so its "ID" extra selects the row.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;}
		// Launched with menu=LOAD_ACTIVITY: opens the saved list at once, and onActivityResult
		// closes this screen if that list is cancelled.
		if  (savedInstanceState == null && getIntent().getIntExtra("menu",0)== LOAD_ACTIVITY) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save=true;}
	}


	/**
	 * Listeners are detached while paused, so the setText calls in onRestoreInstanceState and
	 * onActivityResult, which run before onResume, do not reach afterTextChanged and clear the
	 * save flag.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		L.removeTextChangedListener(this);
		W.removeTextChangedListener(this);
		Price.removeTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.addTextChangedListener(this);
		W.addTextChangedListener(this);
		Price.addTextChangedListener(this);
		// Result runs on each resume, so area and count follow edits made in PanelsListWall.
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}


	/**
	 * Opens the wall list; that activity writes S directly.
	 */
	public void S(View view) {
		startActivity(new Intent(this, PanelsListWall.class));
	}

	/**
	 * Toggles per-piece and per-m2 pricing; the label is what Result compares and what a save
	 * stores, while price_unit is kept for instance state.
	 */
	public void onClick(View view) {
		priceButton.setText(priceButton.getText().equals(txt_price_sht) ? txt_price_m2 : txt_price_sht);
		price_unit = !price_unit;
		Result();
	}

	/**
	 * Shows S on the area button, then blanks the result unless S, length and width are all set;
	 * the price is optional and with 0 the sum line is left out.
	 */
	public void Result() {
		if (S != 0)
			addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
					NF.num(S),getString(R.string.unit_html_m2))));
		else
			addS.setText(getString(R.string.square));
		if (S == 0 || Ftr.et(L) || Ftr.et(W)) {
			result.setText("");
			return;
		}
		l = Ftr.getF(L);
		w = Ftr.getF(W);
		price = Ftr.getF(Price);

		// panel size in mm -> area in m2
		s_tile = (float) (l * w * 1e-06);
		// Rounds up so a partial panel counts as whole: S of 12 m2 with 2700 x 250 mm panels gives
		// 0.675 m2 each, 12 / 0.675 = 17.8, so 18 panels.
		kol_pan = (float) Math.ceil(S / s_tile);

		result.setText(String.format("%s: %s %s",getString(R.string.quant_panel),
				NF.num(kol_pan),getString(R.string.unit_piece)));
		if (price == 0) return;
		// Per-piece pricing multiplies the count, per-m2 pricing multiplies the area: at 300 that
		// is 18 x 300 = 5400 or 12 x 300 = 3600.
		sum = priceButton.getText().equals(txt_price_sht) ?
				price * kol_pan : price * S;
		result.append(String.format("\n%s: %s %s",getString(R.string.sum),
				NF.fin(sum), currency));
	}

	/**
	 * Builds the plain-text report: optional filename header, the given area lines, panel size,
	 * count and, when a price is set, price and sum; the final replace rewrites the "м2" unit as
	 * "кв.м." across the whole text.
	 */
	public String Text(ArrayList<String> str) {
		String price_text = price==0 ? 
				"" : (String.format("\n%s: %s %s", priceButton.getText(), Price.getText(), currency) + 
				String.format("\n%s: %s %s",getString(R.string.sum), NF.fin(sum), currency));
		StringBuilder builder = new StringBuilder();
		builder.append(filename.equals("") ? "" : filename + "\n\n");
		for(int i=0;i<str.size();i++)
			builder.append(str.get(i) + "\n");
		return builder.append(String.format("%s: %s %s", getString(R.string.len_pan), L.getText(),
				getString(R.string.unit_mm_))).append("\n")
				.append(String.format("%s: %s %s",getString(R.string.width_panel),W.getText(),
				getString(R.string.unit_mm_))).append("\n")
				.append(String.format("%s: %s %s",getString(R.string.quant_panel),
				NF.num(kol_pan),getString(R.string.unit_piece))).append("\n")
				.append(price_text)
				.toString().replace("м2", "кв.м.");
	}

	/**
	 * Journal entry as two strings, title then full report, cached under "journal" for the
	 * estimate screen and for journal-only launches.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String>str=new ArrayList<>();
		str.add(Path);
		str.add(Text(PanelsText.TextS(this)));
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Loading a record reads each column back by id, rebuilds the wall list from its JSON and
		// recomputes S before Result runs.
		if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
			getIntent().removeExtra("menu");
			id = data.getLongExtra("ID", 0);
			filename=mDBConnector.select(id, tab_name, "name");
			setTitle(filename);
			L.setText(mDBConnector.select(id, tab_name, "l"));
			W.setText(mDBConnector.select(id, tab_name, "w"));
			PanelsListWall.arr_panels.clear();
			PanelsListWall.arr_panels.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
			S = Converter.TotalS(PanelsListWall.arr_panels);
			Price.setText(mDBConnector.select(id, tab_name, "price"));
			// The stored label decides the unit; any value other than the per-piece label falls
			// back to per-m2.
			if(mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_sht)){
				priceButton.setText(txt_price_sht);price_unit=true;}
			else{
				priceButton.setText(txt_price_m2);price_unit=false;}
			Result();
			save = true;
			// Opened only to produce a journal entry: the report is cached and the activity
			// closes.
			if (getIntent().hasExtra("journal")){
				 new MyCache().setJournal("journal",TextJ());
				 finish();}
		}
		// A cancel while the "menu" extra remains leaves nothing to show, so the screen closes; a
		// successful load removes the extra, so later cancels keep it open.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
	}

	@Override
	public void onDialogResult(String finalName, int code, int isNew) {
			filename = finalName;
			setTitle(filename);
			if (code == SAVE) {
				ContentValues cv = new ContentValues();
				cv.put("date", PrefsUtil.currentTime());
				cv.put("name", filename);
				cv.put("l", L.getText().toString());
				cv.put("w", W.getText().toString());
				// Wall rows are stored as Gson JSON, which onActivityResult turns back into rows
				// with Converter.arrayS.
				cv.put("arr_square",new Gson().toJson(PanelsListWall.arr_panels));
				cv.put("price", Price.getText().toString());
				// The button label is stored rather than price_unit, and on load it is compared
				// with the per-piece label.
				cv.put("price_pos",priceButton.getText().toString());
				if (object_id!=0) cv.put("object", object_id);
				// isNew 1 always inserts a new row. Otherwise an unsaved record (id -1) is
				// inserted and a loaded one is updated in place.
				if (isNew==1) {
					id = mDBConnector.insert(cv,tab_name);
					ViewUtils.toastLong(ctx,R.string.file_written);
				} else {
					if (id==-1) {
						id = mDBConnector.insert(cv, tab_name);
						ViewUtils.toastLong(ctx,R.string.file_written);
					} else {
						mDBConnector.update(cv,tab_name,id);
						ViewUtils.toastLong(ctx, R.string.file_updated);}
				}
				save=true;
			}
			// The boolean passed to SaveToPdfAll is true only for SEND_TO_PDF.
			if (code == SAVE_TO_PDF)
				new SaveToPdfAll(ctx, filename, Path, Text(PanelsText.TextS(ctx)), false, object_id);
			if (code == SEND_TO_PDF)
				new SaveToPdfAll(ctx, filename, Path, Text(PanelsText.TextS(ctx)), true, object_id);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		if(PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.est:
			// Each action that needs a result applies the same check as Result: nonzero S and both
			// panel sizes filled.
			if (S == 0 || Ftr.et(L) || Ftr.et(W))
				ViewUtils.toastLong(this, R.string.error_no_value);
			else {
				new MyCache().setJournal("journal",TextJ());
				startActivity(new Intent(this, ListName.class));
			}
			break;
			case R.id.files:startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.help:
				Intent intent = new Intent(this, Help.class);
				intent.putExtra("text", getString(R.string.panels_help));
				startActivity(intent);
				break;
			case R.id.journal:
				startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
				break;
			case R.id.reset:
				// Reset clears the inputs, the record link, the shared list, S and the cache, so a
				// later restore finds no leftover rows.
				id = -1;
				filename="";
				save = false;
				setTitle(Path);
				L.setText("");
				W.setText("");
				Price.setText("");
				S = 0;
				new MyCache().clear();
				PanelsListWall.arr_panels.clear();
				Result();
				break;
			case R.id.save_activity:
				if (S == 0 || Ftr.et(L) || Ftr.et(W))
					ViewUtils.toastLong(this, R.string.error_no_value);
				else {
					// Unsaved records open the dialog with an empty name; loaded ones pass their
					// name and an extra 1.
					if (id == -1) dialog.setArg("", SAVE);
					else dialog.setArg(filename, SAVE, 1);
					dialog.show();
				}
				break;
			case R.id.save_pdf:
				if (S == 0 || Ftr.et(L) || Ftr.et(W))
					ViewUtils.toastLong(this, R.string.error_no_value);
				else {
					dialog.setArg(filename, SAVE_TO_PDF);
					dialog.show();
				}
				break;
			case R.id.send_pdf:
				if (S == 0 || Ftr.et(L) || Ftr.et(W))
					ViewUtils.toastLong(this, R.string.error_no_value);
				else {
					dialog.setArg(filename, SEND_TO_PDF);
					dialog.show();
				}
				break;
			case R.id.send_text:
				if (S == 0 || Ftr.et(L) || Ftr.et(W))
					ViewUtils.toastLong(this, R.string.error_no_value);
				else
					FileUtil.sendText(this, Text(PanelsText.TextS(this)), Path);
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when there is an area and the inputs changed since the last
		// save or load.
		if (S != 0 & !save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		} else {
			new MyCache().clear();
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Any edit marks the calculation unsaved and recomputes it.
		save = false;
		Result();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The wall list and S are not stored in the bundle; S is recomputed from the list on
		// restore.
		super.onSaveInstanceState(outState);
		outState.putString("L", L.getText().toString());
		outState.putString("W", W.getText().toString());
		outState.putString("Price", Price.getText().toString());
		outState.putBoolean("price_unit", price_unit);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		L.setText(savedInstanceState.getString("L"));
		W.setText(savedInstanceState.getString("W"));
		Price.setText(savedInstanceState.getString("Price"));
		price_unit = savedInstanceState.getBoolean("price_unit");
		priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		// The static list survives while the process does; after process death it is empty and is
		// reloaded from the JSON PanelsListWall wrote to MyCache.
		if (PanelsListWall.arr_panels.size()==0)
			PanelsListWall.arr_panels.addAll(Converter.
					arrayS(new MyCache().getString("arr_panels")));
		S = Converter.TotalS(PanelsListWall.arr_panels);
		Result();
	}

}
