/*
 * Computes the cement, sand, gravel and water for a concrete volume and shows them on screen. The
 * volume comes from the static list CementList.arr_cem, and V holds its total. That list is filled
 * from strip-foundation intent extras, from a saved database row, or by the CementList screen. The
 * inputs are the concrete grade picked from a dialog list, the cement grade (400 or 500) from a
 * radio group, and correction indexes returned by CementDop. Result() recomputes every displayed
 * text after any input changes. onDialogResult stores the inputs in the "concrete" table, and the
 * LOAD_ACTIVITY branch of onActivityResult reads them back.
 */
package ru.obvador.foreman.calc.cement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Concrete extends BaseActivity implements OnDialogClickListener {
	/**
	 * LOAD_ACTIVITY and CONCRETE are request codes checked in onActivityResult; SAVE, SAVE_TO_PDF
	 * and SEND_TO_PDF are action codes given to the name dialog and checked in onDialogResult.
	 */
	final private static int LOAD_ACTIVITY = 3, SEND_TO_PDF = 4, CONCRETE = 1, SAVE = 2, SAVE_TO_PDF = 5;
	Button addV, corr, mark;
	AlertDialog alert;
	Context ctx;
	long id, object_id;
	String filename, Path, tab_name;
	boolean save;
	/**
	 * Total of CementList.arr_cem; zero means no volume, which blanks the results and blocks
	 * saving, export and the estimate.
	 */
	static float V;
	/**
	 * Volume taken away from V before the per-cubic-metre amounts are scaled.
	 */
	float armatureV;
	/**
	 * Spin* fields and the two humidities are indexes or values returned by CementDop; podSmes,
	 * shebD, pesD and cemOld are looked up from those indexes; betM comes from mark_float and cemM
	 * is 400 or 500.
	 */
	int SpinOldCem, SpinFluidity, SpinDGravel, humidity_gravel, SpinDSand, humidity_sand, betM,
			podSmes, pesD, shebD, cemM;
	String[] text_mark;
	/**
	 * Filled by Result(): first per cubic metre, then multiplied by the net volume.
	 */
	float pesV, shebV, sheb, cem, cemK, pes, water;
	double cemOld;
	DBSave mDBConnector;
	TextView result;
	RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cement);
		tab_name = "concrete";
		ctx = this;
		mDBConnector = new DBSave(this);
		Path = getString(Names_num.concrete.getName());
		object_id = getIntent().getLongExtra("object_id", 0);

		result = findViewById(R.id.Cem);
		addV = findViewById(R.id.addV);
		corr = findViewById(R.id.dop);
		mark = findViewById(R.id.mark);
		rg = findViewById(R.id.radioGroup);
		// Picking a cement grade recomputes at once.
		rg.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.m400:
					cemM = 400;
					break;
				case R.id.m500:
					cemM = 500;
					break;
			}
			Result();
		});

		View layout = LayoutInflater.from(this).inflate(R.layout.list, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		alert = builder.create();

		ListView lvMain = layout.findViewById(R.id.listView);
		text_mark = getResources().getStringArray(R.array.spin_mark_concrete);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.spinner_list_item, text_mark);
		lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener((parent, view, position, id) -> {
			// The clicked position indexes this table, so its order must match the entries of
			// R.array.spin_mark_concrete.
			int[] mark_float = new int[]{98, 131, 164, 196, 262, 290, 328, 360};
			betM = mark_float[position];
			mark.setText(text_mark[position]);
			Result();
			alert.dismiss();
		});

		// Defaults for a fresh start; betM 164 is mark_float[2], matching text_mark[2]. The shared
		// static list is cleared so that volumes from an earlier screen are not reused.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			CementList.arr_cem.clear();
			V = 0;
			betM = 164;
			cemM = 400;
			SpinOldCem = 0;
			SpinFluidity = 1;
			humidity_gravel = 5;
			SpinDGravel = 4;
			humidity_sand = 5;
			SpinDSand = 3;
			podSmes = 7;
			pesD = 0;
			shebD = 0;
			cemOld = 1.0;
			mark.setText(text_mark[2]);
		}
		// Strip-foundation input: the outer strip gives l*w*h (l=10, w=0.4, h=0.5 gives 2 m³), and
		// the inner strip uses the same height and is added only when l1 is nonzero.
		if (savedInstanceState == null && getIntent().hasExtra("l")) {
			float l = getIntent().getFloatExtra("l", 0);
			float l1 = getIntent().getFloatExtra("l1", 0);
			float w = getIntent().getFloatExtra("w", 0);
			float w1 = getIntent().getFloatExtra("w1", 0);
			float h = getIntent().getFloatExtra("h", 0);
			int mark_int = getIntent().getIntExtra("mark", 0);
			int[] mark_float = new int[]{98, 131, 164, 196, 262, 290, 328, 360};
			betM = mark_float[mark_int];
			mark.setText(text_mark[mark_int]);
			TypV typeValue = new TypV("+", "Внешняя лента", l, w, h, l * w * h, 1);
			CementList.arr_cem.add(typeValue);
			if (l1 != 0) {
				typeValue = new TypV("+", "Внутреняя лента", l1, w1, h, l1 * w1 * h, 1);
				CementList.arr_cem.add(typeValue);
			}
			V = Converter.TotalV(CementList.arr_cem);
		}
		// Reuses the load path with this activity's own intent, which carries the "ID" of the row
		// to open.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
			save = true;
		}
		// Opens the saved-file list first; if it is cancelled, the still-present "menu" extra
		// makes onActivityResult finish this screen.
		if(savedInstanceState == null && getIntent().getIntExtra("menu",0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	public void Dialog(View view) {
		alert.show();
	}

	public void V(View view) {
		startActivity(new Intent(this, CementList.class));
	}

	/**
	 * Passes the current correction inputs to CementDop; its reply arrives under CONCRETE.
	 */
	public void Dop(View view) {
		Intent intent = new Intent(this, CementDop.class);
		intent.putExtra("var", 1);
		intent.putExtra("humidity_sand", humidity_sand);
		intent.putExtra("humidity_gravel", humidity_gravel);
		intent.putExtra("SpinOldCem", SpinOldCem);
		intent.putExtra("SpinFluidity", SpinFluidity);
		intent.putExtra("SpinDGravel", SpinDGravel);
		intent.putExtra("SpinDSand", SpinDSand);
		intent.putExtra("armatureV", armatureV);
		startActivityIfNeeded(intent, CONCRETE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the loaded file name when there is one; Result() runs on each resume to refresh
		// the texts.
		setTitle((filename.isEmpty()) ? getTitle() : filename);
		Result();
	}

	void Result() {
		// With no volume, the buttons go back to their plain captions and the result is emptied.
		if (V == 0) {
			addV.setText(R.string.volume);
			corr.setText(R.string.correction);
			result.setText("");
			return;
		}
		// Ratio from concrete and cement grades: betM 164, cemM 400 gives 164/208 + 0.5 ≈ 1.288.
		cemK = (float) ((float) betM / (cemM * 0.52) + 0.5);
		// Water per m³: with podSmes 7, both humidities 5 and both deltas 0, 300*19.5/28 − 10 ≈
		// 198.9.
		water = (float) ((300 * (podSmes + 12.5) / (podSmes + 21) - humidity_sand - humidity_gravel + shebD + pesD));
		cem = cemK * water;
		// Continuing the example: cem ≈ 256.3 and the root term is √(82.15 + 198.9 − 170) ≈ 10.54,
		// giving sheb ≈ 1234; a negative root term gives NaN results.
		sheb = (float) (1000 / ((0.036 * Math.sqrt(cem / 3.12 + water - 170) + 1) * 0.51 / 1.6 + 0.37037037037037035));
		// Same example: 1000 − (82.15 + 198.9 + 457.2) ≈ 261.7, times 2.66 ≈ 696.
		pes = (float) (2.66 * (1000 - (cem / 3.12 + water + sheb / 2.7)));
		// All amounts are scaled by the volume net of armatureV; only cement also takes the cemOld
		// factor.
		float total = V - armatureV;
		cem = (float) (cem * cemOld * total);
		pes = pes * total;
		pesV = pes / 1500;
		sheb = sheb * total;
		shebV = sheb / 1600;
		water = water * total;
		addV.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume),
				NF.num(V), getString(R.string.unit_html_m3))));
		// Label tables indexed by the correction indexes, which must stay in 0..4.
		String[] mposition = new String[]{"0 < 1", "1 < 3", "3 < 6",
				"6 < 12", "12 < 24"};
		String s0 = mposition[SpinOldCem];
		String[] nposition = new String[]{"П-1", "П-2", "П-3", "П-4", "П-5"};
		String s1 = nposition[SpinFluidity];
		String[] oposition = new String[]{"5 – 10", "5 – 15", "5 – 20", "5 – 30", "5 – 40"};
		String s2 = oposition[SpinDGravel];
		String s3 = humidity_gravel + " %";
		String[] rposition = new String[]{"0,7 - 1", "1 - 1,5", "1,5 - 2", "2 - 2,5", "2,5 - 3"};
		String s4 = rposition[SpinDSand];
		String s5 = humidity_sand + " %";
		corr.setText(ViewUtils.fromHtml(String.format(ConcreteText.txt1(), s0, s1, s2, s3, s4, s5,
				NF.num(armatureV))));
		result.setText(String.format(ConcreteText.txt2(), NF.num(cem), NF.num(pes), NF.num(sheb), NF.num(water)));
	}

	/**
	 * Builds the report from the file name (when set), the given lines, the cement grade, the
	 * concrete grade label and the current result text, so Result() must already have run.
	 */
	public String Text(ArrayList<String> text) {
		String mrk = (cemM == 400) ? getString(R.string.text_mark_400) : getString(R.string.text_mark_500);
		StringBuilder concrete = new StringBuilder((!filename.equals("")) ? filename + "\n\n" : "");
		for (int i = 0; i < text.size(); i++) {
			concrete.append(text.get(i)).append("\n");
		}
		concrete.append(mrk).append("\n").append(getString(R.string.mark_concrete))
				.append(": ").append(mark.getText()).append("\n\n").append(result.getText());
		return concrete.toString();
	}

	/**
	 * Two entries, the screen title and then the report, the form stored in MyCache for the
	 * journal and the estimate.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> list = new ArrayList<>();
		list.add(Path);
		list.add(Text(ConcreteText.TextS()));
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CONCRETE) {
				SpinOldCem = data.getIntExtra("SpinOldCem", 0);
				SpinFluidity = data.getIntExtra("SpinFluidity", 0);
				SpinDGravel = data.getIntExtra("SpinDGravel", 0);
				humidity_gravel = data.getIntExtra("humidity_gravel", 0);
				SpinDSand = data.getIntExtra("SpinDSand", 0);
				humidity_sand = data.getIntExtra("humidity_sand", 0);
				armatureV = data.getFloatExtra("armatureV", 0);
				// Index-to-value tables; the same tables appear again in the load branch and must
				// stay identical.
				double[] oldCem = new double[]{1.0, 1.1, 1.2, 1.4, 1.6};
				cemOld = oldCem[SpinOldCem];
				int[] fluidit = new int[]{3, 7, 12, 17, 24};
				podSmes = fluidit[SpinFluidity];
				int[] dGravel = new int[]{30, 24, 16, 7, 0};
				shebD = dGravel[SpinDGravel];
				int[] dSand = new int[]{12, 7, 4, 0, -2};
				pesD = dSand[SpinDSand];
				Result();
			}
			if (requestCode == LOAD_ACTIVITY) {
				// Dropping "menu" keeps a later cancel from closing this screen.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				setTitle(filename = mDBConnector.select(id, tab_name, "name"));
				String type = mDBConnector.select(id, tab_name, "type");
				// Any type other than "400" selects M500; cemM is set by the checked-change
				// listener, not here.
				rg.check(type.equals("400") ? R.id.m400 : R.id.m500);
				// Accepts both the internal values and round grade numbers (100, 150, 200, 250,
				// 300); an unlisted value leaves the label unchanged.
				betM = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
				switch (betM) {
					case 98:
					case 100:
						mark.setText(text_mark[0]);
						break;
					case 131:
					case 150:
						mark.setText(text_mark[1]);
						break;
					case 164:
						mark.setText(text_mark[2]);
						break;
					case 196:
					case 200:
						mark.setText(text_mark[3]);
						break;
					case 262:
					case 250:
						mark.setText(text_mark[4]);
						break;
					case 290:
					case 300:
						mark.setText(text_mark[5]);
						break;
					case 328:
						mark.setText(text_mark[6]);
						break;
					case 360:
						mark.setText(text_mark[7]);
						break;
				}
				CementList.arr_cem.clear();
				String volume = mDBConnector.select(id, tab_name, "arr_volume");
				CementList.arr_cem.addAll(Converter.arrayV(volume));
				V = Converter.TotalV(CementList.arr_cem);
				String cor = mDBConnector.select(id, tab_name, "correction");
				// Seven comma-separated fields in the order written by onDialogResult; a short or
				// non-numeric string throws here.
				String[] separated_var = cor.split(",");
				SpinOldCem = Integer.parseInt(separated_var[0]);
				SpinFluidity = Integer.parseInt(separated_var[1]);
				SpinDGravel = Integer.parseInt(separated_var[2]);
				humidity_gravel = Integer.parseInt(separated_var[3]);
				SpinDSand = Integer.parseInt(separated_var[4]);
				humidity_sand = Integer.parseInt(separated_var[5]);
				armatureV = Float.parseFloat(separated_var[6]);
				cemOld = new double[]{1.0, 1.1, 1.2, 1.4, 1.6}[SpinOldCem];
				podSmes = new int[]{3, 7, 12, 17, 24}[SpinFluidity];
				shebD = new int[]{30, 24, 16, 7, 0}[SpinDGravel];
				pesD = new int[]{12, 7, 4, 0, -2}[SpinDSand];
				Result();
				// Journal request: build the report into the cache and close without showing the
				// screen.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		// When opened straight into the file list, cancelling it closes this screen.
		if (resultCode == Activity.RESULT_CANCELED)
			if(getIntent().hasExtra("menu"))
				finish();
	}

	@Override
	public void onDialogResult(String Name, int action, int isNew) {
		// The chosen name is taken for every action, not only for saving.
		filename = Name;
		setTitle(Name);
		if (action == SAVE) {
			String correction = SpinOldCem + "," + SpinFluidity + "," + SpinDGravel + ","
					+ humidity_gravel + "," + SpinDSand + "," + humidity_sand + "," + armatureV;
			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.currentTime());
			cv.put("name", filename);
			cv.put("type", String.valueOf(cemM));
			cv.put("mark", String.valueOf(betM));
			// Volumes stored as JSON and read back with Converter.arrayV on load.
			cv.put("arr_volume", new Gson().toJson(CementList.arr_cem));
			cv.put("correction", correction);
			// The object link is written only when an object id was passed in.
			if(object_id != 0)
				cv.put("object",object_id);
			// isNew 1 always inserts a new row. Otherwise the row is inserted when none is loaded
			// (id -1) and updated when one is.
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
		if (action == SAVE_TO_PDF) {
			new SaveToPdfAll(ctx, filename, Path, Text(ConcreteText.TextS()), false, object_id);
		}
		if (action == SEND_TO_PDF) {
			new SaveToPdfAll(ctx, filename, Path, Text(ConcreteText.TextS()), true, object_id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		if (PrefsUtil.estimate_vis_disable()) {
			MenuItem itemD = menu.findItem(R.id.est);
			itemD.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A new name dialog is built for each selection, whichever item was chosen.
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			case R.id.save_activity:
				if (V != 0) {
					// An unsaved calculation starts with an empty name; a loaded one offers its
					// current name.
					if (id == -1)
						dialog.setArg("", SAVE);
					else
						dialog.setArg(filename, SAVE, 1);
					dialog.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;

			case R.id.save_pdf:
				if (V != 0) {
					dialog.setArg(filename, SAVE_TO_PDF);
					dialog.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;

			case R.id.send_pdf:
				if (V != 0) {
					dialog.setArg(filename, SEND_TO_PDF);
					dialog.show();
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;

			case R.id.send_text:
				if (V != 0)
					FileUtil.sendText(this, Text(ConcreteText.TextS()), Path);
				else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;

			case R.id.files:
				startActivity(new Intent(this, FileManager.class));
				break;

			case R.id.journal:
				startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
				break;

			case R.id.help:
				Intent intent = new Intent(this, Help.class);
				intent.putExtra("text", getString(R.string.cement_help));
				startActivity(intent);
				break;

			case R.id.calc:
				new CalcVar(this);
				break;

			// Clears only the volume and the file identity; grades and corrections keep their
			// values.
			case R.id.reset:
				id = -1;
				filename = "";
				save = false;
				setTitle(Path);
				new MyCache().clear();
				CementList.arr_cem.clear();
				V = 0;
				Result();
				break;

			case R.id.est:
				if (V != 0) {
					new MyCache().setJournal("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else
					ViewUtils.toastLong(this, R.string.error_no_value);
				break;
		}
		// Returning false after handling the item still works, as all actions above have already
		// run.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The exit prompt appears only when a volume is entered and not yet saved.
		if ((V != 0) & !save) {
			DialogExit exit = new DialogExit();
			exit.show(getSupportFragmentManager(), "DialogExit");
		} else {
			new MyCache().clear();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helper opened in onCreate.
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The volume list itself is not in the bundle; onRestoreInstanceState refills it from
		// MyCache when the static list is empty.
		outState.putInt("betM", betM);
		outState.putInt("cemM", cemM);
		outState.putInt("podSmes", podSmes);
		outState.putInt("shebD", shebD);
		outState.putInt("pesD", pesD);
		outState.putDouble("cemOld", cemOld);
		outState.putString("mark", mark.getText().toString());
		outState.putInt("SpinOldCem", SpinOldCem);
		outState.putInt("SpinFluidity", SpinFluidity);
		outState.putInt("SpinDGravel", SpinDGravel);
		outState.putInt("humidity_gravel", humidity_gravel);
		outState.putInt("SpinDSand", SpinDSand);
		outState.putInt("humidity_sand", humidity_sand);
		outState.putFloat("armatureV", armatureV);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		betM = savedInstanceState.getInt("betM");
		cemM = savedInstanceState.getInt("cemM");
		podSmes = savedInstanceState.getInt("podSmes");
		shebD = savedInstanceState.getInt("shebD");
		pesD = savedInstanceState.getInt("pesD");
		cemOld = savedInstanceState.getDouble("cemOld");
		mark.setText(savedInstanceState.getString("mark"));
		// The current field values serve as defaults if a key is absent.
		SpinOldCem = savedInstanceState.getInt("SpinOldCem", SpinOldCem);
		SpinFluidity = savedInstanceState.getInt("SpinFluidity", SpinFluidity);
		SpinDGravel = savedInstanceState.getInt("SpinDGravel", SpinDGravel);
		humidity_gravel = savedInstanceState.getInt("humidity_gravel", humidity_gravel);
		SpinDSand = savedInstanceState.getInt("SpinDSand", SpinDSand);
		humidity_sand = savedInstanceState.getInt("humidity_sand", humidity_sand);
		armatureV = savedInstanceState.getFloat("armatureV", armatureV);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");

		// A restored process starts with an empty static list, so the cached JSON under "arr_cem"
		// is used before V is recomputed.
		if (CementList.arr_cem.size() == 0) {
			String arr = new MyCache().getString("arr_cem");
			CementList.arr_cem.addAll(Converter.arrayV(arr));
		}
		V = Converter.TotalV(CementList.arr_cem);
		Result();
	}
}
