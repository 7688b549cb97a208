/*
 * Calculates ceiling panels for a rectangular room from its length, its width, the panel width and
 * an optional insert width, and shows the result as text. Every edit to any of the four fields
 * runs Result through afterTextChanged. Result parses the inputs, compares 3 m and 4 m panels and
 * fills the result view. square doubles as the flag that a valid result exists, and it gates the
 * save, send, PDF and estimate menu actions. Records live in the DBSave table named by tab_name:
 * request code 0 writes the fields, code 1 loads a chosen record back, and codes 2 and 3 write the
 * text to PDF. id holds the current record, with -1 meaning not yet stored.
 */
package ru.obvador.foreman.ceiling;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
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
import ru.obvador.foreman.filters.FilterMM;
import ru.obvador.foreman.filters.Ftr;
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

/**
 * The activity is itself the TextWatcher, so one afterTextChanged handler serves all four input
 * fields.
 */
public class Ceiling extends AppCompatActivity implements TextWatcher {

    /**
     * Intermediate results of Result, kept as fields. The 3/4 suffixes belong to 3 m and 4 m
     * panels, NoVst values count only whole strips that fit without rounding up, and the
     * unsuffixed values hold the chosen option that is shown to the user.
     */
    float panelLength, strips, panelsNoVst, rest, square, perimeter, panels, rest3, rest4, waste, wasteNoVst,
            perimeterRest, crossRest, waste3, waste4, waste3NoVst, waste4NoVst, totalWaste3, totalWaste4;
    /**
     * Whole-number counts from Result, such as how many strips one panel yields (per3, per4) and
     * how many panels each length needs.
     */
    int crossStrips, stripsNoVst, per3, per4, panels3, panels4, panels3NoVst, panels4NoVst, perimeterPieces,
            crossPanels, cross3, cross4, crossPanelLength, crossLength;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    DBSave db;
    /**
     * Formatter in the default locale with at most two decimals; every number shown in the result
     * goes through it.
     */
    NumberFormat x;
    /**
     * Room length and width are in metres, while panel and insert widths are in millimetres; strip
     * is one panel plus one insert, converted to metres.
     */
    float l_room, w_room, w_pan, vst, strip;
    public String tab_name;
    /**
     * An empty fname means the record has no name, and Text then omits the header line.
     */
    String fname = "";
    /**
     * Set when a record is stored or loaded and cleared on reset; onBackPressed uses it to decide
     * whether to ask before leaving.
     */
    boolean save;
    /**
     * -1 marks inputs not yet stored, so the next save inserts instead of updating.
     */
    long id;
    EditText l_, w_, w_p, w_v;
    TextView res;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.ceiling);
        tab_name = getString(R.string.tab_name_ceiling);
        l_ = (EditText) findViewById(R.id.l_room);
        w_ = (EditText) findViewById(R.id.w_room);
        w_p = (EditText) findViewById(R.id.w_pan);
        w_v = (EditText) findViewById(R.id.w_vst);
        res = (TextView) findViewById(R.id.res);
        x = NumberFormat.getInstance();
        x.setMaximumFractionDigits(2);
        // Each field registers its filter watcher before this activity, so the filter is added
        // ahead of the watcher that recomputes.
        l_.addTextChangedListener(new FilterM(l_));
        l_.addTextChangedListener(this);
        w_.addTextChangedListener(new FilterM(w_));
        w_.addTextChangedListener(this);
        w_p.addTextChangedListener(new FilterMM(w_p));
        w_p.addTextChangedListener(this);
        w_v.addTextChangedListener(new FilterMM(w_v));
        w_v.addTextChangedListener(this);
        db = new DBSave(this);
        // On a fresh start the entry is unsaved; on recreation id and fname are left alone here
        // and restored in onRestoreInstanceState.
        if (saveInstanceState == null) {
            id = -1;
            fname = "";
        }

        // An "ID" extra reuses the load path of request code 1, passing the launching intent as
        // the result data so that its "ID" extra selects the record.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            save = true;
        }
        // With a "menu" extra on a fresh start, the saved list opens at once. Cancelling there
        // finishes this activity, and picking a record removes the extra.
        if (saveInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
            save = true;
        }

    }

    /**
     * Recomputes every derived value from the four fields and rewrites the result view; it runs on
     * each text change.
     */
    public void Result() {

        // When Ftr.et reports true for length, width or panel width, the output is cleared and
        // square is reset to 0, which locks the save and send actions; the insert field is checked
        // separately.
        if (Ftr.et(l_) || Ftr.et(w_) || Ftr.et(w_p)) {
            res.setText("");
            square = 0;
        } else {
            l_room = Float.parseFloat(l_.getText().toString());
            w_room = Float.parseFloat(w_.getText().toString());
            w_pan = Float.parseFloat(w_p.getText().toString());
            // Rooms longer than 4 m are rejected because 4 m is the longest panel length compared
            // below.
            if (l_room > 4) {
                Toast.makeText(this, R.string.error_ceiling_roof, Toast.LENGTH_SHORT).show();
                res.setText("");
                square = 0;
            } else if (w_pan > 600) {
                Toast.makeText(this, R.string.error_ceiling_pan, Toast.LENGTH_SHORT).show();
                res.setText("");
                square = 0;
            } else {
                // When Ftr.et reports true for the insert field, vst is 0, so a strip is just the
                // panel width and the no-insert lines are not shown.
                if (Ftr.et(w_v)) vst = 0;
                else vst = Float.parseFloat(w_v.getText().toString());
                /* Общая площадь помещения в кв.м. */
                square = l_room * w_room;
                /* Периметр помещения в метрах */
                perimeter = (l_room + w_room) * 2;
                /* Ширина полосы с учетом ширины вставки */
                strip = (float) ((w_pan + vst) * 0.001);
                /* Кол-во полос по короткой стороне с учетом вставок, округленное до целого большего */
                strips = (int) Math.ceil(w_room / strip);
                /* Кол-во полос, не учитывающее вставку */
                stripsNoVst = (int) (w_room / strip);
                /* Сколько полос помещается в длину панели 3 м и 4 м */
                per3 = (int) (3 / l_room);
                per4 = (int) (4 / l_room);
                // With l_room above 3 the casts give per3 = 0, and dividing by it would break the
                // panel counts, so both are forced to 1. The l_room > 3 block further down
                // overrides the 3 m/4 m choice in that case.
                if (l_room > 3) {
                    per3 = 1;
                    per4 = 1;
                }
                /* Количество панелей по 3 м и по 4 м */
                panels3 = (int) Math.ceil(strips / per3);
                panels4 = (int) Math.ceil(strips / per4);
                // stripsNoVst is an int, so it is cast to float to keep the remainder before ceil;
                // e.g. 3 strips at 2 per panel gives ceil(1.5) = 2 panels, not 1.
                panels3NoVst = (int) Math.ceil((float) stripsNoVst / per3);
                panels4NoVst = (int) Math.ceil((float) stripsNoVst / per4);
                /* Остаток от одной панели в метрах */
                rest3 = 3 - per3 * l_room;
                // rest3 and rest4 are what remains of one panel after cutting per3 or per4 strips;
                // e.g. 3 - 2 * 1.4 = 0.2 m.
                rest4 = 4 - per4 * l_room;
                /* Обрезки от панелей в метрах */
                waste3 = (panels3 * per3 - strips) * l_room + rest3;
                // waste3 equals rest3 only when panels3 * per3 equals strips, so no cut strip is
                // left over; that case reports no extra waste.
                if (waste3 == rest3) {
                    waste3 = 0;
                }
                waste4 = (panels4 * per4 - strips) * l_room + rest4;
                if (waste4 == rest4) {
                    waste4 = 0;
                }
                // The same zeroing rule applies to the 4 m option and to both no-insert counts.
                waste3NoVst = (panels3NoVst * per3 - stripsNoVst) * l_room + rest3;
                if (waste3NoVst == rest3) {
                    waste3NoVst = 0;
                }
                waste4NoVst = (panels4NoVst * per4 - stripsNoVst) * l_room + rest4;
                if (waste4NoVst == rest4) {
                    waste4NoVst = 0;
                }
                // Total offcut for an option is the unused end of every panel plus any spare
                // strips. Example: a 1.4 x 1 m room, 300 mm panels, no insert gives strips =
                // ceil(3.33) = 4, per3 = per4 = 2, panels3 = panels4 = 2, rest3 = 0.2, rest4 = 1.2
                // and waste3 = waste4 = 0, so totalWaste3 = 0.4 against 2.4 and 3 m panels are
                // chosen.
                totalWaste3 = panels3 * rest3 + waste3;
                totalWaste4 = panels4 * rest4 + waste4;
                /* Выбираем вариант с меньшими обрезками */
                if (totalWaste3 > totalWaste4) {
                    panels = panels4;
                    panelsNoVst = panels4NoVst;
                    rest = rest4;
                    waste = waste4;
                    wasteNoVst = waste4NoVst;
                    panelLength = 4;
                } else {
                    // Equal totals fall into this branch, so a tie picks 3 m panels.
                    panels = panels3;
                    panelsNoVst = panels3NoVst;
                    rest = rest3;
                    waste = waste3;
                    wasteNoVst = waste3NoVst;
                    panelLength = 3;
                }
                // A room over 3 m fits one strip per 4 m panel, so the panel count equals the
                // strip count and each panel leaves 4 - l_room; e.g. 3.5 m leaves 0.5 m.
                if (l_room > 3) {
                    panels = strips;
                    panelLength = 4;
                    rest = 4 - l_room;
                    waste = 0;
                    panelsNoVst = stripsNoVst;
                    wasteNoVst = 0;
                }
                // Without an insert, the no-insert waste would repeat the main figure, so it is
                // zeroed and its line is skipped below.
                if (vst == 0) {
                    wasteNoVst = 0;
                }
                /* Определяем кол-во кусков по 3 м по периметру */
                perimeterPieces = (int) Math.ceil(perimeter / 3);
                perimeterRest = perimeterPieces * 3 - perimeter;
                /* Расчет полос по короткой стороне */
                if (w_room > 12) {
                    w_room = w_room - 12;
                    crossRest = crossStrips * 3;
                    crossLength = 4;
                }
                if (w_room > 8) {
                    w_room = w_room - 8;
                    crossRest = crossStrips * 2;
                    crossLength = 4;
                }
                if (w_room > 4 && w_room / 4 - (int) (w_room / 4) < w_room / 3 - (int) (w_room / 3)) {
                    crossPanels = (int) Math.floor(w_room / 4);
                    crossRest = crossPanels * 4 - w_room;
                    crossPanelLength = 4;
                }
                float cross = w_room * crossStrips;
                /* Количество панелей по 3 м и по 4 м поперек */
                cross3 = (int) Math.ceil(cross / 3);
                cross4 = (int) Math.ceil(cross / 4);
                if (cross < 4) {
                    if (!(cross / 4 > cross / 3)) {
                        crossPanelLength = 4;
                        crossPanels = cross4;
                    } else {
                        crossPanelLength = 3;
                        crossPanels = cross3;
                    }
                } else {
                    if ((3 / w_room) < 2) {
                        crossPanelLength = 4;
                        crossPanels = cross4;
                    } else {
                        crossPanelLength = 3;
                        crossPanels = cross3;
                    }
                }
                if (cross <= 3) {
                    crossPanelLength = 3;
                    crossPanels = cross3;
                }

                // setText replaces the previous result; every later line is appended, and each
                // optional line appears only when its value is nonzero.
                res.setText(Span.fromHtml(getString(R.string.text_square, x.format(square))));

                res.append(getString(R.string.ceiling_text1, x.format(panels), x.format(panelLength)));

                if (rest != 0) {
                    res.append(getString(R.string.ceiling_text2, x.format(panelsNoVst), x.format(rest)));
                }

                if (waste != 0)
                    res.append(getString(R.string.ceiling_text3, x.format(waste)));
                // The insert line shows the whole-strip panel count and is added only when an
                // insert width was given.
                if (vst != 0)
                    res.append(getString(R.string.ceiling_text4, x.format(panelsNoVst), x.format(panelLength)));
                if (wasteNoVst > 0)
                    res.append(getString(R.string.ceiling_text5, x.format(wasteNoVst)));
                if (perimeterPieces != 0)
                    res.append(getString(R.string.ceiling_text6, x.format(perimeterPieces)));
                if (perimeterRest != 0)
                    res.append(getString(R.string.ceiling_text7, x.format(perimeterRest)));
            }
        }
    }

    /**
     * Builds the plain text used by Send, the PDF export and the journal cache. It reads res as it
     * stands, so Result must have run for the current inputs first.
     */
    public String Text() {
        String vstText;
        if (vst == 0) vstText = "";
        else vstText = getString(R.string.ceiling_text8, w_v.getText());
        // A named record gets its name and a blank line as a header.
        String text = (fname.equals("")) ? "" : fname + "\n\n";
        text += getString(R.string.ceiling_text9, l_.getText(), w_.getText(),
                w_p.getText(), vstText, res.getText()).replace("м2", "кв.м.");
        return text;
    }

    /**
     * Packs the calculator title and Text() into the list stored in Cache under "journal" for the
     * estimate and journal screens.
     */
    public ArrayList TextJ() {
        ArrayList<String> text = new ArrayList<>();
        text.add(getString(R.string.ceiling));
        text.add(Text());
        return text;
    }

    /**
     * Handles the dialogs and lists this activity starts; the request code picks the action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 0 comes from DialogName: the chosen name, a timestamp and the four raw field
            // strings are stored as one row.
            if (requestCode == 0) {
                fname = data.getStringExtra("filename");
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                String strDate = sdf.format(new Date(System.currentTimeMillis()));
                ContentValues cv = new ContentValues();
                cv.put("date", strDate);
                cv.put("name", fname);
                cv.put("l", l_.getText().toString());
                cv.put("w", w_.getText().toString());
                cv.put("w_pan", w_p.getText().toString());
                cv.put("w_vst", w_v.getText().toString());
                // The first save inserts a row and takes its id from db.Last, so later saves
                // update that same row.
                if (id == -1) {
                    db.insert(cv, tab_name);
                    id = db.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    db.update(cv, tab_name, id);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                save = true;
                // A backup runs after every insert or update.
                new AutoBackup(this, true);
            }
            // Code 1 loads a record chosen in ListSave, or the launching intent passed by
            // onCreate.
            if (requestCode == 1) {
                // Removing "menu" keeps a later cancel from closing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                fname = db.select(id, tab_name, "name");
                setTitle(fname);
                // Each setText already runs Result through afterTextChanged; the explicit call
                // below recomputes once all four fields are filled.
                l_.setText(db.select(id, tab_name, "l"));
                w_.setText(db.select(id, tab_name, "w"));
                w_p.setText(db.select(id, tab_name, "w_pan"));
                w_v.setText(db.select(id, tab_name, "w_vst"));
                Result();
                // When opened from a journal, the computed text is cached and the activity named
                // by the "journal" extra is started with CLEAR_TOP, carrying name_id and id. This
                // activity then finishes even if that class is not found.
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
            // Codes 2 and 3 both take a file name and pass the current Text to SaveToPdfAll. They
            // differ only in the last argument: true for send_pdf (2) and false for save_pdf (3).
            if (requestCode == 2) {
                fname = data.getStringExtra("filename");
                new SaveToPdfAll(this, fname, getString(R.string.ceiling), Text(), true);
            }
            if (requestCode == 3) {
                fname = data.getStringExtra("filename");
                new SaveToPdfAll(this, fname, getString(R.string.ceiling), Text(), false);
            }
        }
        // A cancel while "menu" is still present means the list opened at launch was left without
        // a pick, so the activity closes.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        return true;
    }

    /**
     * Apart from calc, reset, help and journal, every action needs square != 0 and otherwise shows
     * a toast. The method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.calc: {
                new CalcVar(this);
                break;
            }

            // Clearing the fields triggers Result through the watcher, so the output empties as
            // each field is set.
            case R.id.reset: {
                id = -1;
                fname = "";
                save = false;
                setTitle(R.string.title_ceiling);
                l_.setText("");
                w_.setText("");
                w_p.setText("");
                w_v.setText("");
                // square is also cleared here so the save and send actions are locked
                // again.
                square = 0;
                Result();
                break;
            }

            case R.id.help: {// Открываем справку
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.ceiling_help));
                startActivity(help);
                break;
            }

            // Opens the saved list; a pick comes back as request code 1.
            case R.id.journal: {
                Intent save = new Intent(this, ListSave.class);
                save.putExtra("table", tab_name);
                startActivityForResult(save, 1);
                break;
            }
            // The name dialog is prefilled with the current name, and its result returns as code
            // 0.
            case R.id.save_activity: {
                if (square != 0) {
                    Intent save = new Intent(this, DialogName.class);
                    save.putExtra("filename", fname);
                    startActivityForResult(save, 0);
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.send_txt: {
                if (square != 0) {
                    new Send(this, Text(), getString(R.string.ceiling));
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.save_pdf: {
                if (square != 0) {
                    Intent save_pdf = new Intent(this, DialogName.class);
                    save_pdf.putExtra("filename", fname);
                    startActivityForResult(save_pdf, 3);
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.send_pdf: {
                if (square != 0) {
                    Intent send_pdf = new Intent(this, DialogName.class);
                    send_pdf.putExtra("filename", fname);
                    startActivityForResult(send_pdf, 2);
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            }

            // The estimate screen reads the list cached under "journal".
            case R.id.smeta_work: {
                if (square != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            }
        }
        return false;
    }

    /**
     * The exit dialog appears only when a result exists and save is false; the non-short-circuit &
     * still evaluates both operands.
     */
    @Override
    public void onBackPressed() {
        if (square != 0 & !save) {
            new DialogExit().show(this.getFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Stores the four field texts with fname, save and id, so that recreation keeps both the
     * inputs and the link to the stored row.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("L", l_.getText().toString());
        bundle.putString("W", w_.getText().toString());
        bundle.putString("W_PAN", w_p.getText().toString());
        bundle.putString("W_VST", w_v.getText().toString());
        bundle.putString("filename", fname);
        bundle.putBoolean("save", save);
        bundle.putLong("id", id);
    }

    /**
     * Setting the fields re-runs Result through the watcher, and the final call recomputes with
     * all four fields restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        l_.setText(saveInstanceState.getString("L"));
        w_.setText(saveInstanceState.getString("W"));
        w_p.setText(saveInstanceState.getString("W_PAN"));
        w_v.setText(saveInstanceState.getString("W_VST"));
        fname = saveInstanceState.getString("filename");
        save = saveInstanceState.getBoolean("save");
        id = saveInstanceState.getLong("id");
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    /**
     * Any change to any of the four fields recomputes the whole result.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        Result();
    }
}
