/*
 * Computes how many wallpaper rolls and strips cover walls of a given perimeter and height, with
 * an optional pattern repeat and roll price, and lists the offcuts and the total cost. Every edit
 * in the four input fields goes through afterTextChanged, which marks the data unsaved and calls
 * Result; Result fills the result view and the numeric fields that Text, the menu checks and the
 * back button read afterwards. The roll size comes from a preset list, from WallpaperCustom, from
 * a saved row or from instance state. Saving writes the inputs to the DBSave table named by
 * tab_name, and loading reads the same columns back through the LOAD_ACTIVITY branch of
 * onActivityResult.
 */
package ru.obvador.foreman.calc.wallpaper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ListView;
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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Implements TextWatcher so that one listener serves all four inputs, and OnDialogClickListener so
 * that the name dialog reports back to onDialogResult.
 */
public class Wallpaper extends BaseActivity implements TextWatcher,
        OnDialogClickListener {

    EditText P, H, Step, Price;
    TextView result, Curr;
    Button wallpaper_list;
    AlertDialog alert;
    ListView list;
    String currency;
    Intent custom;
    long object_id;
    public String tab_name;
    String[] size;
    DBSave mDBConnector;
    /**
     * Result stores its intermediate results in these fields rather than in locals, because Text
     * reads s, step, kol_rul and sum later. width_rul and length_rul hold the roll size in metres.
     */
    double p, ll, length_list, kol_rul, kol_list, ost, obrl, width_rul, s, h, c,
            length_rul, ost1, ost2, step, ost3, sum, price;
    /**
     * CUSTOM and LOAD_ACTIVITY are activity request codes. SAVE, SAVE_TO_PDF and SEND_TO_PDF are
     * passed to DialogNameFrag2 and come back as the code argument of onDialogResult.
     */
    private static final int CUSTOM = 0, SAVE = 1, LOAD_ACTIVITY = 2,
            SEND_TO_PDF = 3, SAVE_TO_PDF = 4;
    String filename, Path;
    Context ctx;
    /**
     * True while the shown inputs match a saved or loaded row; any edit sets it to false and
     * onBackPressed checks it.
     */
    boolean save;
    /**
     * Row id of the current record in the table, -1 when the inputs have not been saved or loaded.
     */
    long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper);

        ctx = this;
        tab_name = "wallpaper";
        mDBConnector = new DBSave(this);
        currency = PrefsUtil.currency();
        Path = getString(Names_num.wallpaper.getName());
        // Defaults to 0 without the extra, and then onDialogResult writes no "object" column.
        object_id = getIntent().getLongExtra("object_id", 0);

        P = (EditText) findViewById(R.id.p);
        H = (EditText) findViewById(R.id.h);
        Step = (EditText) findViewById(R.id.step);
        Price = (EditText) findViewById(R.id.price);
        wallpaper_list = (Button) findViewById(R.id.wp_list);
        result = (TextView) findViewById(R.id.res);
        Curr = (TextView) findViewById(R.id.currency);
        Curr.setText(currency);

        // Each field gets a CalcPaste click handler with its unit and the shared watcher, so typed
        // or pasted values both trigger a recalculation.
        P.setOnClickListener(new CalcPaste(P, "m"));
        P.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "m"));
        H.addTextChangedListener(this);
        Step.setOnClickListener(new CalcPaste(Step, "cm"));
        Step.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);

        // These setText calls already fire afterTextChanged before the default roll size is set
        // below; onResume runs Result again once it is set.
        P.setText(getIntent().getStringExtra("l"));
        H.setText(getIntent().getStringExtra("h"));

        custom = new Intent(this, WallpaperCustom.class);

        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        alertDialog2.setView(view);
        alert = alertDialog2.create();
        size = getResources().getStringArray(R.array.size_wallpaper);
        list = (ListView) view.findViewById(R.id.listView);
        // The adapter shows the size array, and a clicked list position indexes both that array
        // and the switch below.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, size);
        list.setAdapter(adapter);

        // Positions 0 to 4 set a fixed roll width and length in metres. Position 5 sends the
        // current size to WallpaperCustom, and the chosen size arrives later in onActivityResult;
        // until then the button shows size[5] and Result runs with the old size.
        list.setOnItemClickListener((parent, itemClicked, position, id) -> {
            switch (position) {
                case 0:
                    width_rul = 0.53;
                    length_rul = 10;
                    break;
                case 1:
                    width_rul = 1.06;
                    length_rul = 10;
                    break;
                case 2:
                    width_rul = 0.53;
                    length_rul = 15;
                    break;
                case 3:
                    width_rul = 1.06;
                    length_rul = 25;
                    break;
                case 4:
                    width_rul = 0.7;
                    length_rul = 10;
                    break;
                case 5:
                    custom.putExtra("l", DF.num(length_rul));
                    custom.putExtra("w", DF.num(width_rul));
                    startActivityIfNeeded(custom, CUSTOM);
                    break;
            }
            wallpaper_list.setText(size[position]);
            Result();
            alert.dismiss();
        });

        // A fresh start uses the first preset, 0.53 x 10 m. On recreation these values come from
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            wallpaper_list.setText(size[0]);
            width_rul = 0.53;
            length_rul = 10;
        }

        // An "ID" extra reuses the load branch of onActivityResult, with this activity's own
        // intent standing in as the result data.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // Menu mode opens the saved list at once. Cancelling it finishes this activity because
        // "menu" is still in the intent, and choosing a row removes that extra.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table",
                    tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the record name, or the calculator name when no record is open.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    public void Dialog(View v) {
        // Shows the roll size list dialog that was built in onCreate.
        alert.show();
    }

    public void Result() {
        // s stays 0 while no result is shown, which keeps the menu actions and the exit prompt
        // away from an old result.
        s = 0;
        if (Ftr.et(P) || Ftr.et(H)) {
            result.setText("");
        } else {
            // P and H are in metres, Step is in centimetres and Price is per roll.
            p = Ftr.getD(P);
            h = Ftr.getD(H);
            step = Ftr.getD(Step);
            price = Ftr.getD(Price);

            // Heights above 10 m are rejected with an error message, and s stays 0.
            if (h > 10) {
                result.setText(R.string.error_h_wall);
            } else {
                s = p * h;
                length_list = h;
                obrl = 0;
                // The step is converted to metres and each strip is rounded up to a whole number
                // of repeats: h 2.6 with step 64 cm gives 0.64, ceil(4.0625) is 5, so length_list
                // is 3.2 and obrl is 0.6.
                if (step != 0) {
                    step = step / 100;
                    length_list = (Math.ceil(h / step)) * step;
                    obrl = length_list - h; //доп высота при кратности рисунка
                }
                // Truncating gives whole strips per roll. If a strip is longer than the roll, c is
                // 0; returning here avoids dividing by zero below.
                c = (int) (length_rul / length_list); //число полотен из 1 рулона
                if (c == 0) {
                    s = 0;
                    result.setText(R.string.error_h_wall);
                    return;
                }

                // Worked case with a 0.53 x 10 roll, p 10, h 2.6 and no step: c is 3 and kol_list
                // is ceil(18.87), which is 19.
                kol_list = Math.ceil(p / width_rul); //кол-во полос (полотен)
                // With 19 strips and c 3, ll is 1, so kol_rul is (int)(6.33+1), which is 7. The
                // last roll keeps 10-2.6, which is 7.4 m, and the other 6 rolls (ost1) each have a
                // tail left.
                ll = kol_list % c;
                if (ll > 0) {
                    kol_rul = (int) ((kol_list / c) + 1); //округление до целого вверх
                    ost = length_rul - ((kol_list % c) * length_list); //остаток рулона
                    ost1 = kol_rul - 1; // рулоны, кроме последнего
                } else {
                    kol_rul = (int) (kol_list / c);
                    ost = 0;
                    ost1 = kol_rul;
                }
                // Extra width laid beyond the perimeter: 19*0.53-10 is about 0.07 m.
                ost2 = kol_list * width_rul - p;
                // Tail left on each full roll after c strips, 10 % 2.6, which is about 2.2 m. If a
                // roll divides exactly, no tails are listed.
                ost3 = length_rul % length_list; // остаток под обрезку (кратность рисунка)
                if (ost3 == 0) {
                    ost1 = 0;
                }
                sum = price * kol_rul;

                // The plural forms are chosen by the integer counts of rolls and strips.
                String rul_q = getResources().getQuantityString(R.plurals.rul_quantity, (int) kol_rul, (int) kol_rul);
                String wall_q = getResources().getQuantityString(R.plurals.wallpaper_quantity, (int) kol_list, (int) kol_list);

                result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
                result.append(String.format("\n%s: %s %s (%s %s)", getString(R.string.wallpaper), NF.num(kol_rul), rul_q, NF.num(kol_list), wall_q));

                result.append(String.format("\n%s: %s %s", getString(R.string.length_list), NF.num(length_list), getString(R.string.unit_m_)));
                // The per-strip trim for the pattern is shown only above 0.1 m, and is printed in
                // centimetres by dividing by 0.01.
                if (obrl > 0.1) {
                    result.append("\n");
                    result.append(String.format("(%s: %s %s)", getString(R.string.wallpaper_text2), NF.num(obrl / 0.01), getString(R.string.unit_cm_)));
                }

                // The leftovers block appears only when a step is set or some remainder is
                // nonzero. The single | and & act on booleans here, so every operand is evaluated
                // but the result is unchanged.
                if ((step != 0) | (ost != 0) | (ost1 != 0) | (ost2 != 0)) {
                    result.append("\n");
                    result.append(getString(R.string.wallpaper_text3));
                    if (ost1 != 0) {
                        result.append(String.format("\n%s %s - %s \u0445 %s %s", NF.num(ost1), getString(R.string.unit_piece), NF.num(width_rul), NF.num(ost3), getString(R.string.unit_m_)));
                    }
                    if ((step != 0) & (obrl != 0) & (obrl > 0.1)) {
                        result.append(String.format("\n%s %s - %s \u0445 %s %s", NF.num(kol_list), getString(R.string.unit_piece), NF.num(width_rul), NF.num(obrl), getString(R.string.unit_m_)));
                    }
                    if (ost2 != 0) {
                        result.append(String.format("\n%s: %s \u0445 %s %s", getString(R.string.wallpaper_text7), NF.num(ost2), NF.num(length_list), getString(R.string.unit_m_)));
                    }
                    if (ost != 0) {
                        result.append(String.format("\n%s: %s \u0445 %s %s", getString(R.string.wallpaper_text5), NF.num(width_rul), NF.num(ost), getString(R.string.unit_m_)));
                    }

                    // The total line appears only when a price was entered and gave a nonzero sum.
                    if (sum != 0) {
                        result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
                    }

                }
            }
        }
    }

    /**
     * Builds the plain-text report from the current field text and the values left by the last
     * Result, so it is meaningful only after a successful Result; the menu calls it only when s is
     * nonzero.
     */
    public String Text() {
        String name = filename.equals("") ? "" : filename + "\n\n";
        String step_text, sum_text, rul_quantity;
        Resources res = getResources();
        rul_quantity = res.getQuantityString(R.plurals.rul_quantity, (int) kol_rul, (int) kol_rul);
        // The step and price lines are left out when their values are zero.
        step_text = step == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.step_pattern), Step.getText(), getString(R.string.unit_cm_));
        sum_text = sum == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.price_roll), Price.getText(), currency) +
                String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);

        String txt = String.format("%s: %s %s", getString(R.string.length_walls), P.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.height_walls), H.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_2_m)) +
                String.format("\n%s: %s", getString(R.string.size_wallpaper), wallpaper_list.getText()) +
                step_text +
                String.format("\n%s: %s %s", getString(R.string.wallpaper), NF.num(kol_rul), rul_quantity) +
                sum_text;
        return name + txt;
    }

    public ArrayList<String> TextJ() {
        // Pairs the calculator name with the report, which is the form stored in the MyCache
        // journal.
        ArrayList<String> text_j = new ArrayList<>();
        text_j.add(Path);
        text_j.add(Text());
        return text_j;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == CUSTOM) {
                // WallpaperCustom returns the size as strings "w" and "l". Double.parseDouble
                // throws on anything that is not a number.
                width_rul = Double.parseDouble(data.getStringExtra("w"));
                length_rul = Double.parseDouble(data.getStringExtra("l"));
                String wp = String.format("%s x %s %s", NF.num(width_rul),
                        NF.num(length_rul), getString(R.string.unit_m_));
                wallpaper_list.setText(wp);
                Result();
            }

            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancel from finishing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                // Each column is read separately by row id. w_roll and l_roll were stored as text
                // in onDialogResult and are parsed back here.
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                P.setText(mDBConnector.select(id, tab_name, "per"));
                H.setText(mDBConnector.select(id, tab_name, "h"));
                Step.setText(mDBConnector.select(id, tab_name, "step"));
                width_rul = Double.parseDouble(mDBConnector.select(id, tab_name, "w_roll"));
                length_rul = Double.parseDouble(mDBConnector.select(id, tab_name, "l_roll"));
                wallpaper_list.setText(String.format("%1$s x %2$s %3$s",
                        NF.num(width_rul), NF.num(length_rul),
                        getString(R.string.unit_m_)));
                // Each setText above fired afterTextChanged, which set save to false, so save is
                // set to true only after all of them.
                Price.setText(mDBConnector.select(id, tab_name, "price"));
                Result();
                save = true;

                // Opened with "journal", the activity only converts a saved row into journal text,
                // caches it and closes.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            // A cancel closes the activity only when it was opened just to pick a row from the
            // menu.
            if (getIntent().hasExtra("menu")) finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int code, int isNew) {
        // The dialog's name becomes the title for every code, including the PDF ones.
        this.filename = filename;
        setTitle(filename);

        if (code == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", this.filename);
            values.put("per", P.getText().toString());
            values.put("h", H.getText().toString());
            values.put("step", Step.getText().toString());
            // The roll size is stored as the string form of the double, which parseDouble reads
            // back on load.
            values.put("w_roll", "" + width_rul);
            values.put("l_roll", "" + length_rul);
            values.put("price", Price.getText().toString());
            if (object_id != 0) {
                values.put("object", object_id);
            }
            // isNew 1 always inserts a new row. Otherwise an existing id is updated and -1 inserts.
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

        if (code == SAVE_TO_PDF) {
            // Both PDF codes pass the same report and differ only in the boolean, which is true
            // for SEND_TO_PDF.
            new SaveToPdfAll(ctx, this.filename, Path, Text(), false, object_id);
        }
        if (code == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path, Text(), true, object_id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // A preference hides the estimate item.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog is created for every menu item, but only the save and PDF items show it.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.reset:
                // s is zeroed here, and Result also clears it on the cleared fields. The save,
                // export and back checks rely on s.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                P.setText("");
                H.setText("");
                Step.setText("");
                Price.setText("");
                s = 0;
                Result();
                break;
            case R.id.save_activity:
                // A file with no id gets an empty name. A loaded one offers its current name and
                // mode 1.
                if (s != 0) {
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                // The chosen row comes back through the LOAD_ACTIVITY branch of onActivityResult.
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.save_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_text:
                if (s != 0) FileUtil.sendText(this, Text(), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.wallpaper_help));
                startActivity(intent);
                break;
            case R.id.est:
                // The report is cached under "journal" before ListName opens, so that ListName can
                // read it.
                if (s != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the roll size, its label and the record state are stored here; the field texts are
        // not.
        outState.putString("wallpaper_list", wallpaper_list.getText().toString());
        outState.putDouble("width_rul", width_rul);
        outState.putDouble("length_rul", length_rul);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super can restore the field texts and fire afterTextChanged, which clears save and
        // computes with the roll size not yet restored. The assignments below and the final Result
        // replace that.
        super.onRestoreInstanceState(savedInstanceState);
        width_rul = savedInstanceState.getDouble("width_rul");
        length_rul = savedInstanceState.getDouble("length_rul");
        wallpaper_list.setText(savedInstanceState.getString("wallpaper_list"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void onBackPressed() {
        // Exits directly when nothing is computed or the data is saved; otherwise the exit dialog
        // is shown.
        if (s == 0 | save) finish();
        else new DialogExit().show(getSupportFragmentManager(), "DialogExit");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave connection opened in onCreate.
        mDBConnector.close();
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
        // Runs for programmatic setText as well as typing, so loading and resetting also pass
        // through here.
        save = false;
        Result();
    }
}
