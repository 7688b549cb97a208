/*
 * Computes the materials needed to line a ceiling with gypsum board: the inputs are two typed
 * dimensions, a profile step of 40 or 60, one or two layers, and a sheet size picked from a dialog
 * list. Every input change (text watcher, radio groups, size list, button) calls Result, which
 * fills the shared count fields. Text and TextShare then turn those fields into display and export
 * strings. onActivityResult dispatches on request codes: 1 saves a row through DBSave, 2 loads a
 * row by ID and recomputes, 3 and 4 produce a PDF. Sheet size, step, layers and record id survive
 * recreation through the instance-state bundle.
 */
package ru.obvador.foreman.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.Divmod;
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.Logger;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

/**
 * Registered as TextWatcher on both edits, so any typed change reaches afterTextChanged and
 * recomputes the whole result.
 */
public class GypsRoof extends AppCompatActivity implements TextWatcher {

	/**
	 * Table name read from resources; every DBSave call and the ListSave launches use it to pick
	 * this calculator's rows.
	 */
	public String tab_name;
	EditText lengthEdit, heightEdit;

	/**
	 * Results of the last Result call, read later by Text, TextShare, the menu and back handling;
	 * area equal to 0 means there is no result to save or send.
	 */
	float length, width2, area, sumLength, perimeter, bandLength;
	int step, layerCount, fastenerCount, screwCount,
			profileLength, profileCount , partCount,profileCountB,
			profileCountC,sheetCount,udlCount,tapeLength, rowsY, rowsZ;
	/**
	 * Sheet height and width in metres; their product divides the ceiling area to get the sheet
	 * count, defaulting to 2.5 by 1.2.
	 */
	double height, width;
	TextView resultView;
	NumberFormat numberFormat;
	RadioGroup stepGroup, layerGroup;
	DBSave database;
Button sizeButton;
	String fileName;
	/**
	 * Saved-row id, with -1 meaning not yet stored, so the next save inserts instead of updating.
	 */
	long idg;
	/**
	 * Set after a save or load; onBackPressed then finishes without asking.
	 */
	boolean save;
	String[] formatNames;
	Dialog sizeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyps_roof);

		database = new DBSave(this);
		tab_name = getString(R.string.tab_name_gyps_roof);

		lengthEdit = (EditText) findViewById(R.id.l);
		heightEdit = (EditText) findViewById(R.id.h);
		resultView = (TextView) findViewById(R.id.gkl);
		sizeButton = (Button) findViewById(R.id.size);

		// устанавливаем правило отображения числового результата
		numberFormat = NumberFormat.getInstance();
		// Caps shown decimals at two, so 3.456 is printed as 3.46 with the locale's separator.
		numberFormat.setMaximumFractionDigits(2);

		//ввод с фильтром и отлов изменений
		lengthEdit.addTextChangedListener(new FilterM(lengthEdit));
		lengthEdit.addTextChangedListener(this);

		heightEdit.addTextChangedListener(new FilterM(heightEdit));
		heightEdit.addTextChangedListener(this);

		//слушаем радиогруппу
		stepGroup =(RadioGroup)findViewById(R.id.step);
		stepGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Any other id leaves step unchanged, so the last value stays in use.
				switch (i){
					case R.id._40:
step=40;
						break;
					case R.id._60:
step=60;
						break;
				}
				Result();
			}
		});
		layerGroup=(RadioGroup)findViewById(R.id.layer);
		layerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i){
					case R.id.one:
layerCount=1;
						break;
					case R.id.two:
						layerCount=2;
						break;
				}
				Result();
			}
		});

		// Positions 0, 1 and 2 of this array label the 3, 2.5 and 2 metre sheets used in
		// itemClickListener and when loading a row.
		formatNames=getResources().getStringArray(R.array.gyps_format_arr);
		LayoutInflater li = LayoutInflater.from(this);
		View dialogView = li.inflate(R.layout.list, null);

		sizeDialog=new Dialog(this);
		sizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (sizeDialog.getWindow()!=null)sizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sizeDialog.setContentView(dialogView);
		ListView files=(ListView)dialogView.findViewById(R.id.listView);
		ArrayAdapter adapter=new ArrayAdapter(
				this,
				R.layout.spinner_list_item,
				formatNames
		);
		files.setAdapter(adapter);

		files.setOnItemClickListener(itemClickListener);

		// Defaults are only set on a fresh start. They come before the setText calls because those
		// fire afterTextChanged, and Result must already see step, layerCount and sheet size.
		if (savedInstanceState == null) {
			idg = -1;
			fileName="";
	        height = 2.5;
            width = 1.2;
step=40;
layerCount=1;
            sizeButton.setText(formatNames[1]);

			lengthEdit.setText(getIntent().getStringExtra("l"));
			heightEdit.setText(getIntent().getStringExtra("w"));
		}
		
		// An ID extra reuses the load path by passing the launching intent itself as if ListSave
		// had returned it with request code 2.
		if (getIntent().hasExtra("ID")){
			onActivityResult(2, RESULT_OK,
					getIntent());
			save = true;}
	
		// A "menu" extra opens the saved list straight away. Cancelling it finishes this activity
		// through onActivityResult.
		if (savedInstanceState == null && getIntent().hasExtra("menu")) {
			startActivityForResult(new Intent(this, ListSave.class)
					.putExtra("table", tab_name), 2);
			save = true;
		}

	}
	
	/**
	 * Reads both dimensions and fills every count field from them, the step, the layer count and
	 * the sheet size. It then writes area, perimeter and the Text body into resultView.
	 */
	public void Result() {
// The method returns before parsing when the check holds for either field; area is cleared and
// every count keeps its last value while the output is blank.
if (Ftr.et(lengthEdit)||Ftr.et(heightEdit)) {
	resultView.setText("");area = 0;return;
}
// площадь
length = Float.parseFloat(lengthEdit.getText().toString());
width2 = Float.parseFloat(heightEdit.getText().toString());
area = length * width2;
//кол-во листов ГКЛ
sheetCount =(int)Math.ceil(area*layerCount/(height*width));

		// A step other than 40 or 60 skips both branches, so the profile and fastener fields keep
		// their earlier values.
		switch (step){
			case 40:
		//кол-во стоек
				int installPlan=Divmod.dm(width2,0.4f);
				rowsY= Divmod.dm(length, (float) height);
		// Периметр
				perimeter = 2 * (length + width2);
		// The perimeter is covered with 3 m pieces, so a 5 by 4 m ceiling gives 18/3 = 6.
		profileCountB = (int) Math.ceil(perimeter / 3f);

		if (length>2.5){
		// One extra width is added when length exceeds 2.5 m.
		sumLength =  installPlan * length +  width2;
		}else sumLength =  installPlan * length;//суммарная длина
		if (layerCount==2) sumLength+=width2;//для двухслойной обшивки
		// With step 40, profileCount is the same 3 m piece count as profileCountC.
		profileCountC =(int) Math.ceil(sumLength/3f);
				profileCount=profileCountC;
		profileLength =  installPlan *Divmod.dm(length,0.7f);
		//кол-во шурупов
				screwCount =  (int) Math.ceil(profileLength*2+perimeter/0.4+2);
				fastenerCount = (int) Math.ceil(profileLength*2+profileCount*8+(rowsY+installPlan)*2);
		//шаг подвесов
				if (length > 3)
					udlCount = (int) ((length / 3) *installPlan);
						else
						udlCount = 0;

break;
			case 60:
		//сколько монтажных рядов
		 rowsY = Divmod.dm(length, 0.5f);
		 rowsZ = Divmod.dm(width2, 0.6f);
		//шаг подвесов
				if (length > 3)
					udlCount = (int) ((length / 3) * rowsZ);
						else
						udlCount = 0;
		// Периметр
				perimeter = 2 * (length + width2);
				profileCountB = (int) Math.ceil(perimeter / 3f);
				// Runs along the length times rowsZ plus runs across the width times rowsY.
				sumLength =  rowsZ * length + rowsY * width2;
				profileCountC =(int) Math.ceil(sumLength/3f);
				profileLength = rowsZ *Divmod.dm(length,0.7f);
				// One part per crossing of the rowsY and rowsZ rows.
				profileCount = rowsY* rowsZ;
				//кол-во шурупов
				screwCount =  (int) Math.ceil(profileLength*2+perimeter/0.4+2);
				fastenerCount = (int) Math.ceil(profileLength*2+profileCount*8+(rowsY+rowsZ)*2);
				//Длина ленты малярной
				tapeLength = (int) Math.ceil((perimeter + sumLength)/0.22);//без пояса

				break;
		}
		Logger.L(rowsY);
Logger.L(rowsZ);

if (layerCount==2) {
	//Длина ленты малярной
	tapeLength = (int) Math.ceil((perimeter + sumLength+3)/0.7);//с поясом
	//маяки
	if (length>height & step==60){
		partCount=(int) Math.ceil((perimeter + sumLength+3)/0.22+length*2*3);
	}else 	partCount=(int) Math.ceil((perimeter + sumLength+3)/0.22+length*3);

}else{tapeLength = (int) Math.ceil((perimeter + sumLength+3)/0.22);//с поясом
	partCount=0;
}
		// Sheet lengths along the ceiling, rounded up: 5/2.5 gives 2 and 6/2.5 = 2.4 gives 3.
		int insIt = (int) Math.ceil(length/height);
		//шпатлевка углов
		if (length<height)
		{bandLength=Divmod.dm(width2,0.6f)/2*length;
		}else {
			bandLength=Divmod.dm(width2,0.6f)/2*length+width2*insIt;
		}

		// The area string goes through Span.fromHtml because the resource text can carry markup.
		resultView.setText(Span.fromHtml(
				getString(R.string.text_square, numberFormat.format(area))));
		resultView.append("\n");
		resultView.append(getString(R.string.perimetr, numberFormat.format(perimeter)));
		resultView.append(Text());
	}
	
	/**
	 * Screen body: the first format argument is empty, so the sheet-size label is left out. A zero
	 * udlCount or partCount, or a non-positive bandLength, drops its line as an empty string.
	 */
	public String Text() {
		String insl = getResources().getQuantityString(
				R.plurals.gkl_quantity, sheetCount, sheetCount);
		String strUdl = udlCount == 0 ? "" : getString(R.string.gyps_udl, numberFormat.format(udlCount));
		String strPartText = partCount==0 ? "" : getString(R.string.gyps_part_text1, numberFormat.format(partCount));
		String strBand = bandLength>0 ? getString(R.string.band, numberFormat.format(bandLength)) : "";
		return getString(R.string.gyps_roof_text,
				"",//1
				numberFormat.format(sheetCount),
				insl,
				numberFormat.format(profileCountB),
				numberFormat.format(profileCountC),
				numberFormat.format(profileLength),
				numberFormat.format(profileCount),
				strUdl,
				numberFormat.format(screwCount),//9
				numberFormat.format(fastenerCount),
				numberFormat.format(tapeLength),
				strPartText,
				strBand//13
		);
	}
	
	/**
	 * Plain-text version for sharing, PDF and the journal. It puts the saved name and a blank line
	 * in front, the chosen sheet size in brackets, and the typed dimensions, area and perimeter
	 * around the body, with the square-metre unit rewritten as text.
	 */
	public String TextShare() {
		String name = fileName.equals("") ? "" : fileName + "\n\n";
		String insl = getResources().getQuantityString(
				R.plurals.gkl_quantity, sheetCount, sheetCount);
		String strUdl = udlCount == 0 ? "" : getString(R.string.gyps_udl, numberFormat.format(udlCount));
		String strPar = "(" + sizeButton.getText() + ")";
		String strPartText = partCount==0 ? "" : getString(R.string.gyps_part_text1, numberFormat.format(partCount));
		String strBand = bandLength>0 ? getString(R.string.band, numberFormat.format(bandLength)) : "";
		String gyps = getString(R.string.gyps_roof_text,
				strPar,//1
				numberFormat.format(sheetCount),
				insl,
				numberFormat.format(profileCountB),
				numberFormat.format(profileCountC),
				numberFormat.format(profileLength),
				numberFormat.format(profileCount),
				strUdl,
				numberFormat.format(screwCount),//9
				numberFormat.format(fastenerCount),
				numberFormat.format(tapeLength),
				strPartText,
				strBand//13
		);
		return name + getString(R.string.gyps_roof_text_out,
				lengthEdit.getText(),
				heightEdit.getText(),
				Span.fromHtml(getString(R.string.text_square,
						numberFormat.format(area))),
				getString(R.string.perimetr, numberFormat.format(perimeter)),
				gyps
		).replace("м2", "кв.м.");
	}
	
	/**
	 * Two entries, the calculator title then the full share text; callers store this list in Cache
	 * under "journal".
	 */
	public ArrayList TextJ() {
		ArrayList<String> arrayList=new ArrayList();
		arrayList.add(getString(R.string.gyps_roof));
		arrayList.add(TextShare());
		return arrayList;
	}
	
	// при нажатии на кнопку вызываем занную из ее свойств функцию
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.size:
				sizeDialog.show();
				break;

		}
		// This recompute runs as soon as the dialog shows, before any choice; picking a size
		// recomputes again.
		Result();
	}

AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	// A position past 2 keeps the previous sheet size but still changes the button label.
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (position) {
			case 0:
				height=3;
				width=1.2;
				break;
			case 1:
				height=2.5;
				width=1.2;
				break;
			case 2:
				height=2;
				width=1.2;
				break;
		}
		sizeButton.setText(formatNames[position]);
		Result();
		sizeDialog.dismiss();

	}
};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Request codes: 1 saves to the database, 2 loads a chosen row, 3 and 4 write a PDF.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				fileName = imageReturnedIntent
						.getStringExtra("filename");
				// Locale.ENGLISH keeps the date digits in ASCII whatever the device locale.
				String currentDate = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).
						format(new Date(System.currentTimeMillis()));
				ContentValues cv = new ContentValues();

				cv.put("date", currentDate);
				cv.put("name", fileName);
				cv.put("d", lengthEdit.getText().toString());
				cv.put("w", heightEdit.getText().toString());
				cv.put("step", ""+step);
				cv.put("layer", ""+layerCount);
// A double is stored as its string, so 3 is saved as "3.0" and 2.5 as "2.5"; the load branch
// compares against exactly these strings.
cv.put("h_gkl",""+height);

				if (idg == -1) {
					database.insert(cv, tab_name);
					// The new row's id is read back so later saves update it instead of inserting
					// again.
					idg = database.Last(tab_name);
					Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG)
							.show();
				} else {
					database.update(cv, tab_name, idg);
					Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG)
							.show();}
				
				save = true;
				new AutoBackup(this, true);
			}
			if (requestCode == 2) {
				// Dropping "menu" here stops a later cancelled journal visit from finishing the
				// activity.
				getIntent().removeExtra("menu");
				idg = imageReturnedIntent.getLongExtra("ID", 0);
				fileName = database.select(idg, tab_name, "name");
				setTitle(fileName);
				lengthEdit.setText(database.select(idg, tab_name, "d"));
				heightEdit.setText(database.select(idg, tab_name, "w"));
				// Any stored value other than "40" selects step 60, and anything other than "1"
				// selects two layers. check fires the group listeners, which recompute.
				stepGroup.check(database.select(idg, tab_name, "step").equals("40")
								?R.id._40:R.id._60);
				layerGroup.check(database.select(idg, tab_name, "layer").equals("1")
						?R.id.one:R.id.two);

				// An h_gkl value matching none of the three strings keeps the current sheet size
				// and label.
				if (database.select(idg, tab_name, "h_gkl").equals("3.0")) {
						height=3;
						width=1.2;
						sizeButton.setText(formatNames[0]);
				}else if (database.select(idg, tab_name, "h_gkl").equals("2.5")){
					 height = 2.5;
					width = 1.2;
					sizeButton.setText(formatNames[1]);
				}else if (database.select(idg, tab_name, "h_gkl").equals("2.0")){
					height = 2.0;
					width = 1.2;
					sizeButton.setText(formatNames[2]);
				}

				Result();
		
		// When launched from a journal, the result is cached, the class named in the extra is
		// started on top with its ids, and this screen closes.
		if (getIntent().hasExtra("journal")) {
			new Cache(this).setArray("journal", TextJ());
			try {
				startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
						.putExtra("name_id", getIntent().getLongExtra("name_id", 0))
						.putExtra("id", getIntent().getLongExtra("id", 0))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}
			}//if
			else if (requestCode == 3) {
				fileName = imageReturnedIntent.getStringExtra("filename");
				// Request 3 comes from the send-PDF menu item and passes true; request 4, the
				// save-PDF item, passes false.
				new SaveToPdfAll(this, fileName, getString(R.string.gyps_roof), TextShare(), true);
			}
			if (requestCode == 4) {
				fileName = imageReturnedIntent.getStringExtra("filename");
				new SaveToPdfAll(this, fileName, getString(R.string.gyps_roof), TextShare(), false);

			}
		}
			// Cancel only closes the screen while the start-up "menu" extra is still present.
			if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
				finish();
			}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pop_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.smeta_work:
				// Estimate export needs a computed result; area is 0 while either field is empty
				// or after reset.
				if (area != 0) {
					new Cache(this).setArray("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();

				break;
			case R.id.save_activity:
				if (area != 0) {
					Intent open = new Intent(this, DialogName.class);
					open.putExtra("filename", fileName);
					startActivityForResult(open, 1);
				} else
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.save_pdf:
				if (area != 0) {
					Intent pdfFile = new Intent(this, DialogName.class);
					pdfFile.putExtra("filename", fileName);
					startActivityForResult(pdfFile, 4);
				} else
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.journal:
				Intent intentJournal = new Intent(this, ListSave.class);
				intentJournal.putExtra("table", tab_name);
				startActivityForResult(intentJournal, 2);
				break;
			case R.id.send_pdf:
				if (area != 0) {
					Intent pdf = new Intent(this, DialogName.class);
					pdf.putExtra("filename", fileName);
					startActivityForResult(pdf, 3);
				} else
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.send_txt:
				if (area != 0) {
					new Send(this, TextShare(), getString(R.string.gyps_roof));
				} else
					Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.help:
				Intent intent = new Intent(this, Help.class);
				intent.putExtra("text", getString(R.string.gyps_roof_help));
				intent.putExtra("scr", R.drawable.gyps_roof);
				startActivity(intent);
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.reset:
				idg = -1;
				fileName = "";
				save = false;
				setTitle(R.string.title_gyps_roof);
				lengthEdit.setText("");
				heightEdit.setText("");
				// The setText calls already trigger Result; step, layers and sheet size are left
				// as they were.
				area=0;
				break;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The exit dialog appears only when a result exists that has not been saved or loaded.
		if (area != 0 & !save) {
			DialogExit exit = new DialogExit();
			exit.show(getFragmentManager(), "DialogExit");
		} else
			finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (sizeDialog != null && sizeDialog.isShowing()) sizeDialog.dismiss();
		database.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("h_gkl", height);
		outState.putDouble("w_gkl", width);
		outState.putString("size",sizeButton.getText().toString());
		outState.putString("filename", fileName);
		outState.putBoolean("save", save);
		outState.putLong("id", idg);
		outState.putInt("step", step);
		outState.putInt("layer", layerCount);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		height = savedInstanceState.getDouble("h_gkl");
		width = savedInstanceState.getDouble("w_gkl");
		sizeButton.setText(savedInstanceState.getString("size"));
		fileName = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		idg = savedInstanceState.getLong("id");
		// Defaults of 40 and 1 apply when the bundle lacks these keys.
		step = savedInstanceState.getInt("step", 40);
		layerCount = savedInstanceState.getInt("layer", 1);
		// The edit texts come back through the views' own state, so this recompute uses the
		// restored step, layers and sheet size.
		Result();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Each finished edit of either field recomputes the full result.
		Result();
	}
}
