/*
 * Computes and shows the amounts of cement, water and sand for a volume taken from the rows in the
 * static CementList.arr_cem. The cement type comes from a radio group, the solution mark from a
 * list dialog, and the corrections from the CementDop screen. Each of these inputs updates fields
 * and then calls Result, which rebuilds the button labels and the result text from those fields
 * and the static volume. Records are saved to and loaded from DBSave through onActivityResult, and
 * request codes 2 to 5 select save, load and the PDF outputs. Field state survives recreation
 * through the instance-state bundle, with the row list rebuilt from Cache when it is empty.
 */
package ru.obvador.foreman.cement;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Solution extends AppCompatActivity {
	public static final int SOLUTION = 0;
	/**
	 * cemMark is 400 or 500 from the radio group; mark and waterK are always set together from one
	 * table; cementK is derived from mark and cemMark in Result; sandCorrection is looked up
	 * through sandIndex.
	 */
	int cemMark, mark, waterK, cementK, humidity, sandCorrection;
	double cemOld;
	NumberFormat volumeFormat, preciseFormat;
	RadioGroup markGroup;
	TextView solutionText, markLabel;
	Button volumeButton, correctionButton, markButton;
	AlertDialog markDialog;
	String[] markNames;
	/**
	 * Both indexes select from five-entry tables in Result and onActivityResult, so they must stay
	 * in 0..4.
	 */
	private int oldCemIndex, sandIndex;
	Intent dopIntent;
	float volumeCement, volumeWater, volumeSand;
	/**
	 * Static, so the value outlives this activity instance; onCreate resets it to 0 for a new
	 * record, and 0 means there is nothing to compute.
	 */
	static float volume;
	String fileName;
	DBSave db;
	/**
	 * -1 means the record is not in the database yet, so the next save inserts instead of
	 * updating.
	 */
	long recordId;
	/**
	 * When true, leaving the screen skips the exit dialog.
	 */
	boolean saved;
	public String tab_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cement);
		tab_name = getString(R.string.tab_name_solution);
		dopIntent = new Intent(this,CementDop.class);
		
		volumeFormat = NumberFormat.getInstance();
		volumeFormat.setMaximumFractionDigits(2);
		preciseFormat = NumberFormat.getInstance();
		preciseFormat.setMaximumFractionDigits(3);

		db = new DBSave(this);
		solutionText = (TextView) findViewById(R.id.Cem);
		markLabel = (TextView) findViewById(R.id.textView6);
		volumeButton = (Button) findViewById(R.id.addV);
		correctionButton = (Button) findViewById(R.id.dop);
		markButton = (Button) findViewById(R.id.mark);
		markLabel.setText(getString(R.string.mark_solution));

		markGroup = (RadioGroup)findViewById(R.id.radioGroup);
		markGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

				// An id outside the two cases leaves cemMark unchanged, but the result is still
				// recomputed.
				switch (checkedId) {
					case R.id.m400:cemMark=400;break;
					case R.id.m500:cemMark=500;break;
				}

				Result();
            }
        });

		markNames = getResources().getStringArray(R.array.spin_mark_solution);
		View popupView = LayoutInflater.from(this).inflate(R.layout.list, null);
		AlertDialog.Builder alb = new AlertDialog.Builder(this);
		alb.setView(popupView);
		markDialog = alb.create();
		ListView lv = (ListView)popupView.findViewById(R.id.listView);
		lv.setAdapter(new ArrayAdapter<> (this, R.layout.spinner_list_item, markNames));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// Positions must match the order of R.array.spin_mark_solution; this same
				// mark-to-waterK table is repeated in the load branch of onActivityResult.
				switch (position) {
					case 0: mark = 50; waterK = 171; break;
					case 1: mark = 75; waterK = 175; break;
					case 2: mark = 100; waterK = 178; break;
					case 3: mark = 150; waterK = 185; break;
					case 4: mark = 200; waterK = 190; break;
					case 5: mark = 300; waterK = 198; break;
				}
				markButton.setText(markNames[position]);
				Result();
				markDialog.dismiss();
			}
		});

		if(savedInstanceState == null) {
			// Если создаем новую запись
			recordId = -1; fileName = "";
			CementList.arr_cem.clear();
			volume= 0;
			// These defaults agree with the tables: mark 150 with waterK 185 is list position 3,
			// hence markNames[3]; oldCemIndex 0 gives cemOld 1.0 and sandIndex 3 gives
			// sandCorrection 0.
			mark = 150; cemMark=400; cementK = 400; waterK = 185;
			cemOld = 1.0; sandCorrection = 0; volumeCement = 0; volumeWater = 0; volumeSand = 0;
			humidity = 5; oldCemIndex = 0;	sandIndex = 3;
			markButton.setText(markNames[3]);
		}
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			// Opening with an ID extra reuses the load branch (request 3), which reads the record
			// ID from the launching intent.
			onActivityResult(3, RESULT_OK, getIntent());
			saved = true;
		}
		if (savedInstanceState == null && getIntent().hasExtra("menu")) {
			// The saved-records list opens first; if it is cancelled, onActivityResult finishes
			// this activity because the menu extra is still present.
			startActivityForResult(new Intent(Solution.this, ListSave.class)
					.putExtra("table", tab_name), 3);
			saved = true;
		}
	}
	
	public void Dialog(View v){markDialog.show();	}
	
	public void V(View v){startActivity(new Intent(this,CementList.class));}
	
	public void Dop (View v){
		// The intent object is reused, so its flags are cleared before each launch.
		dopIntent.setFlags(0);
		dopIntent.putExtra("SpinOldCem", oldCemIndex);
		dopIntent.putExtra("SpinDSand", sandIndex);			
		dopIntent.putExtra("humidity_sand", humidity);
		startActivityForResult(dopIntent,0);}

	@Override
	protected void onResume() {super.onResume();Result();}
	
	public void Result() {
		if (volume == 0){
		volumeButton.setText(R.string.volume);
		correctionButton.setText(R.string.correction);
		solutionText.setText("");
		}else{
		// A mark outside the six cases keeps the previous cementK.
		switch (mark) {
			case 50:	cementK = cemMark==400?175:140; break;	
			case 75:	cementK = cemMark==400?240:195; break;
			case 100:	cementK = cemMark==400?300:250; break;
			case 150:	cementK = cemMark==400?400:330; break;
			case 200:	cementK = cemMark==400?490:410; break;
			case 300:	cementK = cemMark==400?600:510; break;
		}
		// Worked example: mark 150 and type 400 give cementK 400; with cemOld 1.0, volumeCement is
		// 400. With waterK 185, humidity 5 and sandCorrection 0, sum is 190, and (1000 - (190 +
		// 400 / 3.12)) * 2 is about 1363.59. At volume 2 the outputs are 800, about 2727.18 and
		// 380.
		volumeCement = (float) (cementK * cemOld);
		int sum = 10+waterK-humidity+sandCorrection;
		double sand = (1000 - (sum + (volumeCement/3.12))) * 2;
		volumeWater = (float) sand;
		
			volumeCement = volume*volumeCement;
			volumeSand = volume*sum;
			volumeWater = volume*volumeWater;		
			
			volumeButton.setText(Span.fromHtml(getString(R.string.text_volume,volumeFormat.format(volume))));
			
			// Both arrays are indexed directly, so oldCemIndex or sandIndex above 4 throws
			// ArrayIndexOutOfBoundsException.
			String[] str1 = {"0 < 1","1 < 3","3 < 6","6 < 12","12 < 24"};
			String[] str2 = {"0,7 - 1","1 - 1,5","1,5 - 2","2 - 2,5", "2,5 - 3"};
			String s1 = str1[oldCemIndex];
			String s2 = str2[sandIndex];
			correctionButton.setText(getString(R.string.text_correction_sol, s1, s2, humidity+" %"));

		solutionText.setText(Span.fromHtml(getString(R.string.text_solution,volumeFormat.format(volumeCement),
				volumeFormat.format(volumeWater),
				volumeFormat.format(volumeSand))));
		}}
	
	/**
	 * Reads markButton and solutionText as currently shown, so Result must already have run for
	 * the text to match the fields. The file name becomes a header only when it is non-empty.
	 */
	public String Text(ArrayList arr) {
		String solution = cemMark==400?getString(R.string.text_mark_400):getString(R.string.text_mark_500);
		StringBuilder text = new StringBuilder();
		text.append(fileName.equals("") ? "" : fileName + "\n\n");
		for (int i=0; i<arr.size();i++) text.append(arr.get(i)).append("\n");
		text.append(solution).append("\n");
		text.append(getString(R.string.mark_solution)).append(": ").
				append(markButton.getText()).append("\n\n");
		text.append(solutionText.getText());
		return text.toString();
	}

	/**
	 * Builds a two-element list, the title and then the full text, which callers store in Cache
	 * under "journal".
	 */
	public ArrayList TextJ (){
		ArrayList<String> arr = new ArrayList<> ();
		arr.add(getString(R.string.solution));
		arr.add(Text(CementText.TextS(this)));
		return arr;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only RESULT_OK results are acted on: 0 applies the corrections, 2 saves, 3 loads, and 4
		// and 5 write a PDF.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				oldCemIndex = intent.getIntExtra("SpinOldCem", 0);
				sandIndex = intent.getIntExtra("SpinDSand", 0);
				humidity = intent.getIntExtra("humidity_sand", 5);
				// The returned indexes select the multiplier and the sand correction; index 3, for
				// example, gives 1.4 and 0.
				double[] old={1,1.1,1.2,1.4,1.6};
				cemOld = old[oldCemIndex];
				int [] cor={12,7,4,0,-2};
				sandCorrection = cor[sandIndex]; 
				Result();
			}
			if (requestCode == 2) {
				fileName = intent.getStringExtra("filename");
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat dataFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm",
						Locale.ENGLISH);
				String data = dataFormat.format(date);
				// Stored as "old,sand,humidity", for example "0,3,5"; the load branch splits it on
				// commas in that same order.
				String correction = oldCemIndex+","+sandIndex+","+humidity;
				ContentValues cv = new ContentValues();
				cv.put("date", data);
				cv.put("name", fileName);
				cv.put("type", String.valueOf(cemMark));
				cv.put("mark",String.valueOf(mark));
				cv.put("arr_volume",Converter.arr(CementList.arr_cem));
				cv.put("correction",correction);
				if(recordId == -1) {
					db.insert(cv, tab_name);
					// The new row's id is fetched right after the insert so that later saves of
					// this screen update that row.
					recordId = db.Last(tab_name);
					Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
				}else {
					db.update(cv, tab_name, recordId);
					Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
				}
				saved = true;
				new AutoBackup(this,true);
			}
			if(requestCode == 3) {
				// Removing the extra keeps a later cancelled result from finishing the activity.
				getIntent().removeExtra("menu");
				recordId = intent.getLongExtra("ID", 0);;
				fileName = db.select(recordId, tab_name, "name");
				setTitle(fileName);
				String type = db.select(recordId, tab_name, "type");
				// Any type other than "400" selects the 500 button. Checking the button fires the
				// listener, which sets cemMark and calls Result.
				markGroup.check(type.equals("400")?R.id.m400:R.id.m500);
				mark = Integer.parseInt(db.select(recordId, tab_name, "mark"));
				switch (mark) {
					case 50: waterK = 171; markButton.setText(markNames[0]); break;
					case 75: waterK = 175; markButton.setText(markNames[1]); break;
					case 100: waterK = 178; markButton.setText(markNames[2]); break;
					case 150: waterK = 185; markButton.setText(markNames[3]); break;
					case 200: waterK = 190; markButton.setText(markNames[4]); break;
					case 300: waterK = 198; markButton.setText(markNames[5]); break;
				}
				CementList.arr_cem.clear();
				// Replaces the shared row list with the stored rows and recomputes the static
				// volume from them.
				CementList.arr_cem.addAll (0,Converter.arr(db.select(recordId, tab_name, "arr_volume")));
				volume = CementList.totalVolume(CementList.arr_cem);
				String correction = db.select(recordId, tab_name, "correction");
				String[] cor;
				cor=correction.split(",");
				oldCemIndex = Integer.parseInt(cor[0]);
				sandIndex = Integer.parseInt(cor[1]);
				humidity = Integer.parseInt(cor[2]);
				Result();

				// When opened for a journal, the computed text goes to Cache. The activity class
				// named in the extra is then started with CLEAR_TOP and the name_id and id extras,
				// and this screen finishes. A bad class name is only logged, but finish still
				// runs.
				if (getIntent().hasExtra("journal")) {
					new Cache(this).setArray("journal", TextJ());
					try {
						startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
								.putExtra("name_id", getIntent().getLongExtra("name_id", 0))
								.putExtra("id", getIntent().getLongExtra("id", 0))
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} catch (ClassNotFoundException e) {e.printStackTrace();}
					finish();
				}
			}
			if (requestCode == 4){
				fileName = intent.getStringExtra("filename");
				// Request 4 comes from send_pdf and passes true; request 5 comes from save_pdf and
				// passes false. Both use the same text as send_txt.
				new SaveToPdfAll(this, fileName, getString(R.string.solution), Text(CementText.TextS(this)), true);
			}
			if (requestCode == 5){
				fileName = intent.getStringExtra("filename");
				new SaveToPdfAll(this, fileName, getString(R.string.solution), Text(CementText.TextS(this)), false);
			}
		}
		if (resultCode == RESULT_CANCELED) {
			// When the screen was opened only to pick a record, cancelling that pick closes it.
			if (getIntent().hasExtra("menu")) finish();
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pop_menu, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions that produce output first check that volume is non-zero and otherwise show an
		// error toast. The method returns false for every item.
		switch (item.getItemId()) {
			case R.id.save_activity:
				if (volume != 0) {
					Intent save = new Intent(this, DialogName.class);
					save.putExtra("filename", fileName);
					startActivityForResult(save, 2);
				} else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.journal:
				Intent i = new Intent(this, ListSave.class);
				i.putExtra("table", tab_name);
				startActivityForResult(i, 3);
				break;
			case R.id.smeta_work:
				if (volume != 0) {
					Cache c = new Cache(this);
					c.setArray("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.reset:
				// Reset clears the record link, the cache, the shared rows and the volume, but
				// keeps the cement type, mark and corrections.
				recordId = -1; fileName = ""; saved = false;
				setTitle(R.string.title_solution);
				new Cache(this).clear();
				CementList.arr_cem.clear();
				volume = 0;
				Result();
				break;
			case R.id.help:
				Intent help = new Intent(this, Help.class);
				help.putExtra("text", getString(R.string.cement_help));
				startActivity(help);
				break;
			case R.id.send_txt:
				if (volume != 0) { new Send(this, Text(CementText.TextS(this)),
						getString(R.string.solution));
				} else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.save_pdf:
				if (volume != 0){
					Intent pdf = new Intent(this, ru.obvador.foreman.other.DialogName.class);
					pdf.putExtra("filename", fileName);
					startActivityForResult(pdf, 5);
				}else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.send_pdf:
				if (volume != 0){
					Intent pdf = new Intent(this, ru.obvador.foreman.other.DialogName.class);
					pdf.putExtra("filename", fileName);
					startActivityForResult(pdf, 4);
				}else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed(){
		// The exit dialog appears only when there are values and they are unsaved; otherwise the
		// cache is cleared and the screen closes.
		if (volume != 0 & !saved){
			new DialogExit().show(getFragmentManager(), "DialogExit");
		} else {
			new Cache(this).clear();
			Solution.this.finish();
		}
	}

	@Override
	protected void onDestroy()	{super.onDestroy();db.close();}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("M", mark);
		outState.putInt("cemM", cemMark);
		outState.putInt("cemK", cementK);
		outState.putInt("waterK", waterK);
		outState.putInt("pesD", sandCorrection);
		outState.putDouble("cemOld", cemOld);
		outState.putInt("humidity_sand", humidity);
		outState.putInt("SpinOldCem", oldCemIndex);
		outState.putInt("SpinDSand", sandIndex);
		outState.putInt("waterK", waterK);
		outState.putString("mark", markButton.getText().toString());
		outState.putString("filename", fileName);
		outState.putBoolean("save", saved);
		outState.putLong("id", recordId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mark = savedInstanceState.getInt("M");
		cemMark = savedInstanceState.getInt("cemM");
		cementK = savedInstanceState.getInt("cemK");
		waterK = savedInstanceState.getInt("waterK");
		sandCorrection = savedInstanceState.getInt("pesD");
		cemOld = savedInstanceState.getDouble("cemOld");
		humidity = savedInstanceState.getInt("humidity_sand");
		oldCemIndex = savedInstanceState.getInt("SpinOldCem");
		sandIndex = savedInstanceState.getInt("SpinDSand");
		waterK = savedInstanceState.getInt("waterK");
		markButton.setText(savedInstanceState.getString("mark"));
		fileName = savedInstanceState.getString("filename");
		saved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");

		// If the shared list is empty on restore, it is rebuilt from the "arr_cem" string in
		// Cache, which must be in the Converter.arr format, and the volume is recomputed from it.
		if(CementList.arr_cem.size() == 0 | CementList.arr_cem == null ) {
			Cache c = new Cache(this);
			CementList.arr_cem.addAll(Converter.arr(c.getString("arr_cem")));
			volume = CementList.totalVolume(CementList.arr_cem);
		}

		Result();	
	}
}
