/*
 * Estimates materials for a plasterboard wall from its length and height, with two or three
 * choices on screen: frame spacing (40 or 60), one or two board layers, and one of three sheet
 * sizes picked from a list dialog. Every input change funnels into Result, which recomputes the
 * counts into fields and fills the result text through Text. TextShare and TextJ build a fuller
 * report from those same fields, used for sharing, PDF output and the journal. onActivityResult
 * handles the results of the naming and list screens, keyed by request code, to save rows, reload
 * rows or write PDFs.
 */
package ru.obvador.foreman.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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

/**
 * Acts as the TextWatcher for both edit fields, so every keystroke in either one ends in a full
 * recalculation.
 */
public class GypsWall extends AppCompatActivity implements TextWatcher{

    DBSave db;
    EditText l, h;
    TextView r;
    /**
     * Counts written by Result and read back by Text and TextShare; they keep stale values
     * whenever Result takes its empty-input branch.
     */
    int step, layer, gyp_part, puty, z_push, joint, profile_sum;
    float length, height, square, profile_length, density_band;
    /**
     * Becomes true after saving to the database or when a record is opened from the journal;
     * onBackPressed uses it to decide whether to ask before leaving.
     */
    boolean save;
    Button un;
    Dialog dialogUn;
    public String tab_name;
    NumberFormat nf;
    /**
     * Database row of the current calculation; -1 means no row yet, so the next save inserts
     * rather than updates.
     */
    long id;
    String name;
    RadioGroup rgs, rgl;
    String[] unArr;
    float perimetr;
    double h_gkl, w_gkl;
    int z_profile_s;
    int step_profile;
    int p_gyp_profile;
    int s_screw;
    int z_bind;
    int p_dubel;
    int one;
    /**
     * Handles taps in the sheet-size list dialog; the position picks both the sheet dimensions and
     * the button label from unArr at the same index, so the order of gyps_format_arr must match
     * these cases.
     */
    AdapterView.OnItemClickListener iL = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            // Position 0 gives 3 by 1.2, 1 gives 2.5 by 1.2 and 2 gives 2 by 1.2; any other
            // position leaves the current size in place.
            switch (pos){
                case 0:
                    h_gkl = 3;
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
            un.setText(unArr[pos]);
            Result();
            dialogUn.dismiss();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_wall);

        db = new DBSave(this);
        tab_name = getString(R.string.tab_name_gyps_wall);

        l = (EditText) findViewById(R.id.l);
        h = (EditText) findViewById(R.id.h);
        r = (TextView) findViewById(R.id.gkl);
        un = (Button) findViewById(R.id.size);
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        step = 40;
        layer = 1;
        // FilterM is registered before this activity, so it sees each edit before Result runs.
        l.addTextChangedListener(new FilterM(l));
        l.addTextChangedListener(this);
        h.addTextChangedListener(new FilterM(h));
        h.addTextChangedListener(this);

        rgs = (RadioGroup) findViewById(R.id.step);
        rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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
        rgl = (RadioGroup) findViewById(R.id.layer);
        rgl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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
        // The list dialog is built once here and only shown later from onClick; its window
        // background is set to a transparent drawable.
        unArr = getResources().getStringArray(R.array.gyps_format_arr);
        View list = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialogUn = new Dialog(this);
        dialogUn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogUn.getWindow()!= null) dialogUn.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogUn.setContentView(list);

        ListView lv = (ListView) list.findViewById(R.id.listView);
        ArrayAdapter<String> lva = new ArrayAdapter<>(
                this,R.layout.spinner_list_item, unArr);
        lv.setAdapter(lva);
        lv.setOnItemClickListener(iL);

        // Defaults are set only on a fresh start; after recreation, onRestoreInstanceState, which
        // runs after onCreate, brings back the size, step, layer, name and id instead.
        if(savedInstanceState == null) {
            id = -1; name = ""; h_gkl = 2.5; w_gkl = 1.2;
            un.setText(unArr[1]);
        }

        // Launched with an "ID" extra, the activity loads that record at once by passing its own
        // intent to the open branch of onActivityResult, as if the list screen had returned it.
        if(getIntent().hasExtra("ID")){
            onActivityResult(2, RESULT_OK, getIntent());
            save = true;
        }
        // With a "menu" extra it opens the saved-record list first; if that list is cancelled,
        // onActivityResult closes this activity too.
        if(getIntent().hasExtra("menu")){
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name),
                    2);
            save = true;
        }
    }

    public void Result(){
        // Both checks always run, because the non-short-circuit | is used. If either holds, the
        // result text and square are cleared and the other fields keep their last values.
        if (Ftr.et(l)|Ftr.et(h)) {
            r.setText("");
            square = 0;
        }
        else {
            length = Float.parseFloat(l.getText().toString());
            height = Float.parseFloat(h.getText().toString());

            square = length*height;
            // Sheet count is wall area times layers over the area of one sheet, rounded up: a 4 by
            // 2.7 wall with one layer of 2.5 by 1.2 sheets gives 10.8 / 3 = 3.6, so 4 sheets.
            one = (int) Math.ceil(square*layer/(h_gkl*w_gkl));

            // step is only ever 40 or 60 here, mapped to a spacing of 0.4 or 0.6 for Divmod.dm.
            switch (step) {
                case 40:
                    profile_sum = Divmod.dm(length, 0.4f);
                    break;
                case 60:
                    profile_sum = Divmod.dm(length, 0.6f);
            }

            // Perimeter drives the guide-profile count in lengths of 3: for 4 by 2.7 the perimeter
            // is 13.4 and 13.4 / 3 = 4.47, giving 5.
            perimetr = (length + height) * 2;
            p_gyp_profile = (int) Math.ceil(perimetr/3);
            // Walls taller than 2.5 get one extra length-long run added to the stud total.
            profile_length = (height > 2.5) ? (height*profile_sum + length) : height*profile_sum;

            // A second layer adds another length-long run, and the profile and connector counts
            // below are then taken from this larger total.
            if (layer==2) profile_length = profile_length + length;

            z_profile_s = (int) Math.ceil(profile_length/3);
            z_push = z_profile_s;
            s_screw = (int) (profile_sum*(Divmod.dm(height, 0.7f)));
            p_dubel = (int)Math.ceil(s_screw*2 + perimetr/0.4 + 2);
            gyp_part = (int) Math.ceil(s_screw*2 + z_push*8 + (profile_sum+step_profile)*2);

            // Only a two-layer wall taller than the chosen sheet gets the extra part count and the
            // doubled connector count.
            if (layer==2) {
                if (height > h_gkl) {
                    gyp_part = gyp_part + (int) Math.ceil(profile_sum * 4);
                    z_push = z_push*2;
                }

                // For two layers the joint figure divides the same run by 0.7 and a puty figure is
                // added, with six length-units instead of three when the wall is taller than the
                // sheet at step 60.
                joint = (int) Math.ceil((perimetr+profile_length+3)/0.7);
                if (height > h_gkl & step == 60) {
                    puty = (int) Math.ceil((perimetr+profile_length+3)/0.22 + length*6);
                }
                else {
                    puty = (int) Math.ceil((perimetr+profile_length+3)/0.22 + length*3);
                }
            }
            else {
                // A single layer divides the run by 0.22 for joints and sets puty to 0, which
                // makes Text and TextShare leave that line out.
                joint = (int) Math.ceil((perimetr+profile_length+3)/0.22);
                puty = 0;
            }
            // Stays 0 for walls up to 3 high, and a zero value drops its line from the report.
            z_bind = (height > 3) ? (int) ((height/3)*profile_sum) : 0;
            // When the wall is taller than one sheet, an extra length is added to the band figure.
            density_band = (height > h_gkl)?
                    (length + height*Divmod.dm(length, 1.2f)) :
                    height*Divmod.dm(length, 1.2f);

            r.setText(Span.fromHtml(getString(R.string.text_square, nf.format(square))));
            r.append("\n");
            r.append(getString(R.string.perimetr, nf.format(perimetr)));
            r.append(Text());
        }
    }

    /**
     * Assembles the on-screen material list from the fields last set by Result, so it is only
     * meaningful after a successful Result; the first format argument is left empty here, while
     * TextShare fills it with the sheet size.
     */
    public String Text(){
        String gkl = getResources().getQuantityString(R.plurals.gkl_quantity, one, one);
        String p = "";
        if (height > h_gkl) {
            p = getString(R.string.gyps_kr, nf.format(z_push));
        }
        // Optional lines become empty strings when their value is zero or does not apply, so
        // gyps_wall_text receives the same number of arguments in every case.
        String b = (z_bind == 0)?"":getString(R.string.gyps_udl, nf.format(z_bind));

        String put = (puty != 0)?
                getString(R.string.gyps_part_text1,nf.format(puty)):"";
        String ban = (density_band > 0)? getString(R.string.band, nf.format(density_band)):"";

        return getString(R.string.gyps_wall_text, "",
                nf.format(one), gkl, nf.format(p_gyp_profile),
                nf.format(z_profile_s), nf.format(s_screw),
                p, b, nf.format(p_dubel), nf.format(gyp_part),
                nf.format(joint), put, ban);
    }

    /**
     * Builds the shareable report: an optional name header, the material list with the sheet size
     * in parentheses, then the inputs, step and layer count wrapped by gyps_wall_text_out; name
     * must be non-null here, which onCreate, loading and restoring arrange.
     */
    public String TextShare(){
        String na = (name.equals(""))?"":name+"\n\n";
        String lay = getResources().getQuantityString(R.plurals.layers_quantity, layer, layer);
        String gkl = getResources().getQuantityString(R.plurals.gkl_quantity, one, one);
        String p = "";
        if (height > h_gkl) {
            p = getString(R.string.gyps_kr, nf.format(z_push));
        }
        String b = (z_bind == 0)?"":getString(R.string.gyps_udl, nf.format(z_bind));

        String put = (puty != 0)?
                getString(R.string.gyps_part_text1,nf.format(puty)):"";
        // Shadows the button field; this.un is still used to read the label.
        String un = "(" + this.un.getText() + ")";
        String ban = (density_band > 0)? getString(R.string.band, nf.format(density_band)):"";

        String out = getString(R.string.gyps_wall_text, un,
                nf.format(one), gkl, nf.format(p_gyp_profile),
                nf.format(z_profile_s), nf.format(s_screw),
                p, b, nf.format(p_dubel), nf.format(gyp_part),
                nf.format(joint), put, ban);

        // Only the shared text replaces "м2" with "кв.м."; the on-screen text keeps the original
        // unit.
        out = out.replace("м2", "кв.м.");
        String layers = String.format("%s %s", layer, lay);
        return na + getString(R.string.gyps_wall_text_out,
                l.getText(), h.getText(), step, layers, out);
    }

    /**
     * Two-item list of title and full report, stored in Cache under "journal" before handing off
     * to ListName or to a journal screen.
     */
    public ArrayList TextJ(){
        ArrayList<String> text = new ArrayList<>();
        text.add(getString(R.string.gyps_wall));
        text.add(TextShare());
        return text;
    }

    /**
     * Any click routed here ends with a recalculation, even when the size dialog has only just
     * been opened and nothing has changed yet.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.size:
                dialogUn.show();
                break;
        }
        Result();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Сохранение
            if (requestCode == 1) {
                // Code 1 comes back from DialogName with the chosen name; the inputs are stored as
                // strings and h_gkl as its double text, such as "2.5", which the open branch later
                // matches.
                String name_dialog = data.getStringExtra("filename");
                name = name_dialog;
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm"
                        , Locale.ENGLISH);
                String date = dataFormat.format(new Date(System.currentTimeMillis()));
                ContentValues contentValues = new ContentValues();
                contentValues.put("date", date);
                contentValues.put("name", name);
                contentValues.put("l", l.getText().toString());
                contentValues.put("h", h.getText().toString());
                contentValues.put("step", ""+step);
                contentValues.put("layer", ""+layer);
                contentValues.put("h_gkl", ""+h_gkl);
                // First save inserts and takes the newest row id as this record's id, so later
                // saves update that row.
                if (id == -1) {
                    db.insert(contentValues, tab_name);
                    id = db.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    db.update(contentValues, tab_name, id);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                save = true;
                new AutoBackup(this, true);
            }

            // Открытие
            if(requestCode == 2){
                // Removing "menu" keeps later cancelled results from closing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                name = db.select(id, tab_name, "name");
                setTitle(name);
                l.setText(db.select(id, tab_name, "l"));
                h.setText(db.select(id, tab_name, "h"));
                // check on each radio group and setText on the fields fire their listeners, so
                // Result runs several times while fields load; the explicit Result after the size
                // is set is the one that sees every value.
                rgs.check(db.select(id, tab_name, "step").equals("40")?R.id._40:R.id._60);
                rgl.check(db.select(id, tab_name, "layer").equals("1")?R.id.one:R.id.two);
                // Matches the text that saving wrote for 3, 2.5 and 2; any other stored text
                // leaves the current sheet size unchanged.
                if (db.select(id, tab_name, "h_gkl").equals("3.0")) {
                    h_gkl = 3; w_gkl = 1.2; un.setText(unArr[0]);
                }
                else {
                    if (db.select(id, tab_name, "h_gkl").equals("2.5")) {
                        h_gkl = 2.5; w_gkl = 1.2; un.setText(unArr[1]);
                    }
                    else {
                        if (db.select(id, tab_name, "h_gkl").equals("2.0")) {
                            h_gkl = 2; w_gkl = 1.2; un.setText(unArr[2]);
                        }
                    }
                }
                Result();

                // With a "journal" extra, the loaded report is cached, the screen named in that
                // extra is started with the passed ids and this activity finishes.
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
            }
            // Отправить pdf
            if (requestCode == 3) {
                // Codes 3 and 4 both write a PDF of TextShare under the chosen name; the last
                // argument is true for sending and false for only saving.
                name = data.getStringExtra("filename");
                new SaveToPdfAll(this, name, getString(R.string.gyps_wall), TextShare(), true);
            }

            // Сохранение pdf
            if(requestCode == 4){
                name = data.getStringExtra("filename");
                new SaveToPdfAll(this, name, getString(R.string.gyps_wall), TextShare(), false);
            }
        }

        // Cancelling only closes the activity while the "menu" extra is still present, that is,
        // before any record has been opened.
        if(resultCode==RESULT_CANCELED){
            if (getIntent().hasExtra("menu"))finish();
        }
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.smeta_work:
            // square is 0 whenever there is no valid result, so it guards every action that needs
            // one.
            if (square != 0) {
                new Cache(this).setArray("journal", TextJ());
                startActivity(new Intent(this, ListName.class));
            } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            break;
        case R.id.calc:
            new CalcVar(this);
            break;
        case R.id.help:
            Intent i = new Intent(this, Help.class);
            i.putExtra("text", getString(R.string.gyps_wall_help));
            i.putExtra("scr", R.drawable.gyps_wall);
            startActivity(i);
            break;
        case R.id.journal:
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name),
                    2);
            break;
        // Clearing both fields triggers Result through the text watcher; step, layer and sheet
        // size are kept.
        case R.id.reset:
            id = -1; name = ""; save = false;
            setTitle(R.string.title_gyps_walls);
            l.setText(""); h.setText("");
            square = 0;
            break;
        case R.id.save_activity:
            // The naming dialog starts with the current name, and the request code chooses what
            // its result does: 1 saves to the database, 4 saves a PDF, 3 sends a PDF.
            if (square != 0) {
                Intent sa = (new Intent(this, DialogName.class).putExtra("filename", name));
                startActivityForResult(sa, 1);
            } else {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.save_pdf:
            if (square != 0) {
                Intent sa = (new Intent(this, DialogName.class).putExtra("filename", name));
                startActivityForResult(sa, 4);
            } else {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.send_pdf:
            if (square != 0) {
                Intent sa = (new Intent(this, DialogName.class).putExtra("filename", name));
                startActivityForResult(sa, 3);
            } else {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.send_txt:
            if (square != 0) {
                new Send(this, TextShare(), getString(R.string.gyps_wall));
            } else {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            }
            break;
        }
		// Every branch falls through to false, including handled items.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// A confirmation dialog appears only when a result exists and it has not been saved or
		// loaded; otherwise the activity finishes directly.
		if(square!=0 & !save){
            new DialogExit().show(getFragmentManager(), "DialogExit");
        }
		else finish();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    db.close();
	}

	/**
	 * Saves the state the views do not hold themselves: sheet size, step, layer, label, name,
	 * saved flag and row id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putDouble("h_gkl", h_gkl);
        outState.putDouble("w_gkl", w_gkl);
        outState.putInt("step", step);
        outState.putInt("layer", layer);
        outState.putString("size", un.getText().toString());
        outState.putString("filename", name);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
	}

	/**
	 * Result is rerun so the result text and counts match the restored settings.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        h_gkl = savedInstanceState.getDouble("h_gkl");
        w_gkl = savedInstanceState.getDouble("w_gkl");
        step = savedInstanceState.getInt("step");
        layer = savedInstanceState.getInt("layer");
        un.setText(savedInstanceState.getString("size"));
        name = savedInstanceState.getString("filename");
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

    /**
     * Only the after-change callback recalculates, once per edit to either field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Result();
    }
}
