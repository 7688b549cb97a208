/*
 * Works out plasterboard partition materials from wall length and height, stud step, layer count,
 * doorway count and sheet size, and shows the results as text. Each input change (typing, radio
 * groups, the size dialog, the plus/minus buttons) ends in Result(), which fills shared fields and
 * writes the summary. Text(), TextShare() and TextJ() only read those fields, so they show
 * whatever the last successful Result() left. Saving and loading go through DBSave table tab_name,
 * using activity results with request codes 1 to 4. id is -1 until a row is inserted or loaded.
 */
package ru.obvador.foreman.gyps;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class GypsPart extends AppCompatActivity implements TextWatcher {

	/**
	 * db is opened in onCreate and closed in onDestroy. The order of g_frm must match the click
	 * listener and the load code: positions 0, 1 and 2 stand for sheet heights 3.0, 2.5 and 2 with
	 * width 1.2.
	 */
	DBSave db; Dialog sizDialog; String[] g_frm;

    public String tab_name;
	/**
	 * id of -1 means no row yet, so the next save inserts; any other value makes the save update
	 * that row.
	 */
	long id; String name;
	NumberFormat nf;

	/**
	 * These outputs of Result() stay from the last full computation, even after an input is
	 * cleared.
	 */
	double h_gkl,w_gkl; float kvad, perimetr; int gkl, strok, doorakol, konstr, kol_prof, povp, steck, zaklep, zaklep2;
    float dlina,visota, dl_prof, dl_lenti;
    /**
     * save marks the current input as stored; onBackPressed asks before leaving only when it is
     * false and kvad is nonzero.
     */
    int step, layer; boolean save;
	EditText l, h; RadioGroup group1, group2; TextView kol_vo,gkl_result;Button size;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyps_part);

        tab_name = getString(R.string.tab_name_gyps_part);

		db = new DBSave(this);

		l = (EditText)findViewById(R.id.l);
		h = (EditText)findViewById(R.id.h);
		kol_vo = (TextView)findViewById(R.id.kol_vo);
		gkl_result = (TextView)findViewById(R.id.gkl);
		size = (Button)findViewById(R.id.size);
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		// The FilterM watcher is added before this activity, so both run on each edit of the
		// field.
		l.addTextChangedListener(new FilterM(l));
		l.addTextChangedListener(this);
		h.addTextChangedListener(new FilterM(h));
		h.addTextChangedListener(this);

		group1 = (RadioGroup)findViewById(R.id.step);
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id._30:
					step = 30;
					break;
				case R.id._40:
					step = 40;
					break;
				case R.id._60:
					step = 60;
					break;
				}
				Result();
			}
		});
		group2 = (RadioGroup)findViewById(R.id.layers);
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.one:
					layer = 1;
					break;
				case R.id.two:
					layer = 2;
					break;
				}
				Result();
			}
		});

		// The sheet-size picker is built once here and only shown or dismissed later.
		g_frm = getResources().getStringArray(R.array.gyps_format_arr);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.list, null);
		sizDialog = new Dialog(this);
		sizDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (sizDialog.getWindow() != null) {
			sizDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		sizDialog.setContentView(v);
		ListView lView = (ListView) v.findViewById(R.id.listView);
		ArrayAdapter<String> ad_mast = new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, g_frm);
		lView.setAdapter(ad_mast);
		lView.setOnItemClickListener(sizItemClickListener);

		// Defaults apply only on a fresh start; on recreation onRestoreInstanceState restores
		// these fields instead. The default sheet is g_frm[1], which matches h_gkl 2.5.
		if (savedInstanceState == null){
            id = -1;
			name = "";
			step = 40;
			layer = 1;
			doorakol = 0;

			h_gkl = 2.5;
			w_gkl = 1.2;
            size.setText(g_frm[1]);
		}

		// An "ID" extra loads that row at once by reusing the request-code-2 branch, with the
		// launching intent passed as the result data.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(2, RESULT_OK, getIntent());
			save = true;
		}
		// The "menu" extra opens the saved-list picker first; if it is cancelled, onActivityResult
		// finishes this screen.
		if (savedInstanceState == null && getIntent().hasExtra("menu")){
            startActivityForResult(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), 2);
            save = true;
        }
	}

	AdapterView.OnItemClickListener sizItemClickListener =
			new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A position outside 0 to 2 keeps the old sheet size but still sets the label from
			// g_frm.
			switch (position) {
			case 0:
				h_gkl = 3.0;
				w_gkl = 1.2;
				break;
			case 1:
				h_gkl = 2.5;
				w_gkl = 1.2;
				break;
			case 2:
				h_gkl = 2;
				w_gkl = 1.2;
				break;
			}
			size.setText(g_frm[position]);
			Result();
			sizDialog.dismiss();
		}
	};

	public void plus(View v) {
		doorakol++;
		kol_vo.setText(String.format("%s",doorakol));
        Result();
	}

	public void minus(View v) {
		// The count never goes below zero; at zero the tap changes nothing and skips the
		// recompute.
		if (doorakol > 0) {
			doorakol--;
			kol_vo.setText(String.format("%s",doorakol));
            Result();
		}
	}

	public void Result() {
		// Nothing is computed unless Ftr.et returns false for both fields; otherwise the else
		// branch clears the output and kvad.
		if (!Ftr.et(l) && !Ftr.et(h)) {
			// Example: l=4, h=2.7, one layer, 2.5x1.2 sheet gives kvad 10.8 and gkl =
			// ceil(10.8*2*1/3.0) = 8, because both sides of the wall are sheeted.
			dlina = Float.parseFloat(l.getText().toString());
			visota = Float.parseFloat(h.getText().toString());
			// площадь
			kvad = dlina * visota;
			// количество листов ГКЛ
			gkl = (int) Math.ceil((kvad * 2 * layer) / (h_gkl * w_gkl));
			// количество профилей по длине с выбранным шагом
			switch (step) {
			// The step in millimetres picks the divisor in metres, so 40 uses 0.4. Any other step
			// leaves strok at its old value.
			case 30:
				strok = Divmod.dm(dlina, 0.3f);
				break;
			case 40:
				strok = Divmod.dm(dlina, 0.4f);
				break;
			case 60:
				strok = Divmod.dm(dlina, 0.6f);
				break;
			}
			// Периметр
			perimetr = (dlina + visota) * 2;
			// по периметру с учётом проёмов, отрезками по 3 м
			konstr = (int) Math.ceil((perimetr + doorakol * 0.9) / 3);

			// A wall taller than the sheet gets one extra run of profile the length of the wall.
			// With strok 10, h 2.7 and l 4 that gives 10*2.7+4 = 31 m and kol_prof = ceil(31/3) =
			// 11.
			if (visota > h_gkl)
                dl_prof = strok * visota + dlina;
            else
                dl_prof = strok * visota;
			// Non-short-circuit & is used, so every operand is evaluated. With step 60 on a tall
			// wall, two layers add two wall lengths and one layer adds one.
			if (layer == 2 & ( visota > h_gkl) & step ==60 )
                dl_prof += dlina*2;
			if (layer == 1 & (visota > h_gkl) & step ==60 )
                dl_prof += dlina;

			// количество отрезков по 3 м
			kol_prof = (int) Math.ceil(dl_prof / 3f);

			// Uses the same perimeter as perimetr. For l=4 and h=2.7: 13.4/0.4+2 = 35.5, rounded
			// up to 36.
			povp = (int) Math.ceil(((dlina + visota) * 2) / 0.4 + 2);
			
			// strok is already an int, so ceil does not change it here. Tall walls take 7 per row
			// and others take 4.
			if (visota > h_gkl)
                steck =(int) Math.ceil(strok * 7);
            else
                steck = (int) Math.ceil(strok * 4);
			// With two layers, zaklep uses the 0.7 divisor and the second-layer count zaklep2
			// takes the 0.22 formula. With one layer, zaklep takes the 0.22 formula itself.
			if (layer == 2) {
				if (visota > h_gkl) {
                    steck += (int) Math.ceil(strok * 2);
                }
				zaklep = (int) Math.ceil((perimetr + dl_prof) / 0.7 * 2);
				if ((visota > h_gkl) & step == 60)
                    zaklep2 = (int) Math.ceil((perimetr + dl_prof) / 0.22 * 2 + dlina * 6);
                else
                    zaklep2 = (int) Math.ceil((perimetr + dl_prof) / 0.22 * 2 + dlina * 3);
			}else {
				if ((visota > h_gkl) & step == 60)
                    zaklep = (int) Math.ceil((perimetr + dl_prof) / 0.22 * 2 + dlina * 6);
                else
                    zaklep = (int) Math.ceil((perimetr + dl_prof) / 0.22 * 2 + dlina * 3);
				// zaklep2 is zeroed for one layer. Text() and TextShare() print it only when layer
				// is 2.
				zaklep2 = 0;
			}

			// количество метров ленты
			if (visota > h_gkl)
                dl_lenti = (float) ((Divmod.dm(dlina, 1.2f) * visota + dlina) * 2);
            else
                dl_lenti = (float) (Divmod.dm(dlina, 1.2f) * visota * 2);
			
			// Area goes through Span.fromHtml, so the text_square resource may hold markup.
			// Perimeter and the Text() block are appended as plain strings.
			gkl_result.setText(Span.fromHtml(getString(R.string.text_square, nf.format(kvad))));
			gkl_result.append("\n");
			gkl_result.append(getString(R.string.perimetr, nf.format(perimetr)));
            gkl_result.append(Text());
		} else {
			gkl_result.setText("");
			kvad = 0;
		}
	}

	/**
	 * Reads the fields set by Result(). The gkl count picks the plural form of the sheet word.
	 */
	public String Text() {
		String layer_text = getResources().getQuantityString(
				R.plurals.gkl_quantity, gkl, gkl);
		String two_layer = "";
        if (layer == 2)
			two_layer = getString(R.string.gyps_part_text1,
					nf.format(zaklep2));
		String lenta = "";
        if (dl_lenti > 0)
            lenta = getString(R.string.band,
                    nf.format(dl_lenti));

		// The first format argument is blank here; TextShare() puts the bracketed sheet-size label
		// in that slot.
		return getString(R.string.gyps_part_text, "", nf.format(gkl), layer_text, nf.format(konstr), nf.format(kol_prof), nf.format(povp), nf.format(steck), nf.format(zaklep), two_layer, lenta);
	}

    /**
     * Builds the full report for sharing, PDF and the journal. It starts with the saved name and a
     * blank line when a name is set, then all inputs and results.
     */
    public String TextShare() {
		String header;
		if (name.equals(""))
            header = "";
        else header = name + "\n\n";
		String layer_text = getResources().getQuantityString(
				R.plurals.layers_quantity, layer, layer);
		String gkl_text = getResources().getQuantityString(
				R.plurals.gkl_quantity, gkl, gkl);
		String two_layer_share = "";
        if (layer == 2)
			two_layer_share = getString(R.string.gyps_part_text1,
					nf.format(zaklep2));
		// The size button text is the label chosen from g_frm, so the report shows the same
		// wording as the screen.
		String h_gkl_text = "(" + size.getText() + ")";
		String lenta = "";
        if (dl_lenti > 0)
            lenta = getString(R.string.band,
                    nf.format(dl_lenti));
		String text_out = getString(R.string.gyps_part_text, h_gkl_text,
				nf.format(gkl), gkl_text,
				nf.format(konstr), nf.format(kol_prof),
				nf.format(povp), nf.format(steck),
				nf.format(zaklep), two_layer_share, lenta);
		String layer_out = String.format("%s %s", layer, layer_text);
		Spanned square = Span.fromHtml(getString(R.string.text_square,
				nf.format(kvad)));
		String perim = getString(R.string.perimetr, nf.format(perimetr));
		String txt = getString(R.string.gyps_part_text_out, l.getText(), h.getText(),
				square, perim, step, layer_out,
				doorakol, text_out);
		// The replace runs on the whole report, so every "м2" in it becomes "кв.м.", including any
		// inside a user-typed name.
		return header + txt.replace("м2","кв.м.");
	}

    /**
     * Holds two entries in this order: the screen title, then the share text. It is stored in
     * Cache under "journal".
     */
    public ArrayList TextJ() {
		ArrayList textj = new ArrayList();
		textj.add(getString(R.string.gyps_part));
		textj.add(TextShare());
		return textj;
	}

	public void onClick(View v) {
		// Only the size button has a case here; every click still recomputes afterwards.
		switch (v.getId()) {
		case R.id.size:
			sizDialog.show();
			break;
		}
        Result();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 saves to the database, 2 loads a row, 3 comes from send-PDF and 4 from
		// save-PDF in the menu. All of them need RESULT_OK.
		if (resultCode == RESULT_OK) {
			// Сохранение в БД
			if (requestCode == 1) {
                // The name returned by DialogName becomes the row name and, later, the report
                // header.
                name = data.getStringExtra("filename");
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy" + "  "
						+ "HH:mm", Locale.ENGLISH);
				String date_out = sdf.format(new Date(System
						.currentTimeMillis()));
				ContentValues cv = new ContentValues();
				// Записываем в БД
				cv.put("date", date_out);
				cv.put("name", name);
				cv.put("l", l.getText().toString());
				cv.put("h", h.getText().toString());
				cv.put("step", step + "");
				cv.put("layer", layer + "");
				cv.put("doorway", kol_vo.getText().toString());
				// h_gkl + "" gives "3.0", "2.5" or "2.0" for the three sizes. These are the exact
				// strings the load branch compares against.
				cv.put("h_gkl", h_gkl + "");
                // On insert, db.Last fetches the new row id so later saves update it instead of
                // adding a duplicate.
                if (id == -1) {db.insert(cv, tab_name);
					id = db.Last(tab_name);
					Toast toast = Toast.makeText(this, R.string.file_written,
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					db.update(cv, tab_name, id);
					Toast toast = Toast.makeText(this, R.string.file_updated,
							Toast.LENGTH_LONG);
					toast.show();
				}
				save = true;
				new AutoBackup(this,true);
			}
			// Загрузка по ID
			if (requestCode == 2) {
				// Removing "menu" stops a later cancelled result from closing the screen after a
				// successful load.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				name = db.select(id, tab_name, "name");
				setTitle(name);
                l.setText(db.select(id, tab_name, "l"));
                h.setText(db.select(id, tab_name, "h"));
				// Checking a radio button fires its listener, which sets step or layer and
				// recomputes.
				switch (db.select(id, tab_name, "step")) {
				case "30":
					group1.check(R.id._30);
					break;
				case "40":
					group1.check(R.id._40);
					break;
				case "60":
					group1.check(R.id._60);
					break;
				}
				// Any stored value other than "1" is loaded as two layers.
				if (db.select(id, tab_name, "layer").equals("1"))
                    group2.check(R.id.one);
                else group2.check(R.id.two);

                kol_vo.setText(db.select(id, tab_name, "doorway"));
				doorakol = Integer.parseInt(db.select(id, tab_name, "doorway"));

				// A stored height matching none of the three strings leaves the current sheet size
				// unchanged.
				if (db.select(id, tab_name, "h_gkl").equals("3.0")) {
					h_gkl = 3.0;
					w_gkl = 1.2;
					size.setText(g_frm[0]);
				} else if (db.select(id, tab_name, "h_gkl").equals("2.5")) {
					h_gkl = 2.5;
					w_gkl = 1.2;
					size.setText(g_frm[1]);
				} else if (db.select(id, tab_name, "h_gkl").equals("2.0")) {
					h_gkl = 2;
					w_gkl = 1.2;
					size.setText(g_frm[2]);
				}

				// Result() must run before TextJ() so the cached journal text reflects the loaded
				// row.
				Result();
				if (getIntent().hasExtra("journal")) {
					new Cache(this).setArray("journal", TextJ());
					try {
						// The journal extra names the activity class to return to, and the name_id
						// and id extras are passed back to it. If no such class is found, only the
						// stack trace is printed, but finish() still runs.
						startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
								.putExtra("name_id", getIntent().getLongExtra("name_id", 0))
								.putExtra("id", getIntent().getLongExtra("id", 0))
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					finish();
				}
			}
			// Сохранение в PDF
			if (requestCode == 3) {
                // Request 3 passes true to SaveToPdfAll and request 4 passes false; otherwise both
                // use the same name, title and report.
                name = data.getStringExtra("filename");
				new SaveToPdfAll(this, name, getString(R.string.gyps_part),
						TextShare(), true);
			}
			if (requestCode == 4) {
                name = data.getStringExtra("filename");
				new SaveToPdfAll(this, name, this.getString(R.string.gyps_part),
						TextShare(), false);
			}
		}
		if (resultCode == RESULT_CANCELED){
            // A cancel closes the screen only while "menu" is still present, which means no row
            // has been loaded since the start.
            if (getIntent().hasExtra("menu")){
                finish();
            }
        }
	}

    //Создаем меню из файла
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        return true;
    }

    //Обработка нажатий в меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.journal:
                intent = new Intent(this, ListSave.class)
                        .putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_activity:
                // Every export and save action below needs a nonzero kvad, meaning a successful
                // Result(); otherwise it shows error_no_value.
                if (kvad !=0){
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", name);
                    startActivityForResult(intent, 1);
                } else {Toast toast = Toast.makeText(this,
                        R.string.error_no_value, Toast.LENGTH_LONG);
                    toast.show();}
                break;
            case R.id.smeta_work:
                if (kvad !=0){
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {Toast toast = Toast.makeText(this,
                        R.string.error_no_value, Toast.LENGTH_LONG);
                    toast.show();}
                break;
            case R.id.send_txt:
                if (kvad !=0){
                    new Send(this, TextShare(), getString(R.string.gyps_part));
                } else {Toast toast = Toast.makeText(this,
                        R.string.error_no_value, Toast.LENGTH_LONG);
                    toast.show();}
                break;
            case R.id.save_pdf:
                if (kvad !=0){
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", name);
                    startActivityForResult(intent, 4);
                } else {Toast toast = Toast.makeText(this,
                        R.string.error_no_value, Toast.LENGTH_LONG);
                    toast.show();}
                break;
            case R.id.send_pdf:
                if (kvad !=0){
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", name);
                    startActivityForResult(intent, 3);
                } else {Toast toast = Toast.makeText(this,
                        R.string.error_no_value, Toast.LENGTH_LONG);
                    toast.show();}
                break;
            // Clearing l and h runs Result(), which blanks the output and zeroes kvad. kvad is
            // also zeroed by hand here. Other derived counts
            // keep their old values.
            case R.id.reset:
                id = -1;
                name = "";
                save = false;
                setTitle(R.string.title_gyps_part);
                l.setText("");
                h.setText("");
                kol_vo.setText(String.valueOf(0));
                doorakol = 0;
                kvad = 0;
                break;
            case R.id.help:
                intent = new Intent(this, Help.class);
                intent.putExtra("text",
                        getString(R.string.gyps_divider_help));
                intent.putExtra("scr", R.drawable.gyps_part);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returns false for every item, including the ones handled here.
        return false;
    }


	@Override
	public void onBackPressed() {
		// & evaluates both sides; the exit dialog appears only for a computed but unsaved wall.
		if (kvad != 0 & !save) {
			DialogFragment dlg = new DialogExit();
			dlg.show(getFragmentManager(), "DialogExit");
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The l and h texts are not put in the bundle here; the EditText views restore their own
		// text.
		outState.putDouble("h_gkl", h_gkl);
		outState.putDouble("w_gkl", w_gkl);
		outState.putInt("step", step);
		outState.putInt("layer", layer);
		outState.putInt("kol_doors", doorakol);
		outState.putString("filename", name);
		outState.putBoolean("save", save);
		outState.putString("size",size.getText().toString()); 
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		h_gkl = savedInstanceState.getDouble("h_gkl");
		w_gkl = savedInstanceState.getDouble("w_gkl");
		step = savedInstanceState.getInt("step");
		layer = savedInstanceState.getInt("layer");
		doorakol = savedInstanceState.getInt("kol_doors");
		kol_vo.setText(String.valueOf(doorakol));
		// The size label is restored as saved, so it stays in step with h_gkl without looking up
		// g_frm.
		size.setText(savedInstanceState.getString("size")); 
		name = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		// Recomputes with the restored step, layer, sheet and door count so the output matches the
		// restored state.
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
		// Both text fields share this watcher, so an edit to either field recomputes everything.
		Result();

	}

}
