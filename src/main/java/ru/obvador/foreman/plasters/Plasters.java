/*
 * Computes a plaster amount as the total wall area times the entered discharge divided by 1000.
 * The result can be saved to or loaded from a database table, shared as text or PDF, or handed to
 * the estimate and journal screens. The area lives in the static totalSquare, which
 * PlastersListWall recalculates from its static arr_plasters rows; Result rereads it on every
 * resume and every edit of the discharge field. Child screens are told apart by request code: 0
 * save name, 1 journal pick, 2 and 3 PDF names, 4 note editor.
 */
package ru.obvador.foreman.plasters;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.FilterMM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Plasters extends AppCompatActivity implements TextWatcher {

    /**
     * amount is set only by Result, and TextShare prints this last computed value.
     */
    float discharge, amount;
    String fileName, note, currency;
    /**
     * Database id of the loaded or saved record; -1 means nothing is stored yet, so the next save
     * inserts rather than updates.
     */
    long recordId;
    DecimalFormatSymbols dS;
    DecimalFormat dF;
    DBSave db;
    EditText dischargeInput;
    TextView resultView;
    Button addSquareButton, noteButton;
    /**
     * Written by PlastersListWall after every row change and read here, so both screens share one
     * area value without passing it in intents.
     */
    static float totalSquare;
    public String tab_name;
    /**
     * True when the screen was opened from a saved record or the journal; it then skips the exit
     * confirmation in onBackPressed.
     */
    boolean fromList;
    NumberFormat nF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plasters);
        tab_name = getString(R.string.tab_name_plasters);
        dS = DecimalFormatSymbols.getInstance();
        dS.setDecimalSeparator('.');
        dF = new DecimalFormat("0.##", dS);
        nF = NumberFormat.getInstance();
        nF.setMaximumFractionDigits(2);
        currency = Units.currency(this);
        dischargeInput = (EditText) findViewById(R.id.dis);
        resultView = (TextView) findViewById(R.id.res);
        addSquareButton = (Button) findViewById(R.id.addSWall);
        noteButton = (Button) findViewById(R.id.note);
        // Фильтр ввода
        dischargeInput.addTextChangedListener(new FilterMM(dischargeInput));
        // Registered after the input filter, so Result reruns on every change to the field, after
        // the filter has processed it.
        dischargeInput.addTextChangedListener(this);
        db = new DBSave(this);
        // Only a fresh start resets the shared list and area; after recreation they are kept or
        // rebuilt in onRestoreInstanceState.
        if (savedInstanceState == null) {
            recordId = -1;
            fileName = "";
            note = "";
            PlastersListWall.arr_plasters.clear();
            totalSquare = 0;
        }
        // A launch carrying an ID is handled as if the journal had returned that record, so the
        // code that loads a record is shared.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            fromList = true;
        }
        // A launch with "menu" opens the journal at once; a cancel there closes this screen too.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this,
                    ListSave.class).putExtra("table",
                    tab_name), 1);
            fromList = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Result();
    }
    public void S(View view) {
        startActivity(new Intent(this, PlastersListWall.class));
    }
    public void onClick (View view) {
        startActivityForResult(new Intent(this, PlastersNotes.class)
                .putExtra("note", note), 4);
    }
    /**
     * Example: totalSquare 20 and discharge 1500 give amount 20 * (1500 / 1000) = 30; with no area
     * or an empty field the result text is cleared.
     */
    public void Result() {
        if (totalSquare != 0) {
            addSquareButton.setText(Span.fromHtml(getString(R.string.text_square,
                    nF.format(totalSquare))));
        } else {addSquareButton.setText(getString(R.string.square));}
        if (totalSquare != 0 && dischargeInput.length() != 0) {
            // When Ftr.et returns true, discharge is taken as 0 instead of being parsed.
            discharge = Ftr.et(dischargeInput) ? 0 :
                    Float.parseFloat(dischargeInput.getText().toString());
            amount = totalSquare * (discharge/1000);
            resultView.setText(getString(R.string.plasters_text,
                    nF.format(amount)));
        } else {resultView.setText("");}
    }
    /**
     * Joins the file name header, the given summary lines, the discharge, the last computed amount
     * and the note, then replaces "м2" with "кв.м." throughout.
     */
    public String TextShare(ArrayList array) {
        StringBuilder showBuilder = new StringBuilder();
        showBuilder.append(fileName.equals("") ? "" : fileName + "\n\n");
        for (int i = 0; i < array.size(); i++)
            showBuilder.append(array.get(i)).append("\n");
        showBuilder.append(getString(R.string.text_plasters,
                dischargeInput.getText().toString())).append("\n");
        showBuilder.append(getString(R.string.plasters_text,
                nF.format(amount))).append("\n");
        if (!note.equals("")) showBuilder.append(getString(R.string.note))
                .append(": ").append(note);
        return showBuilder.toString().replace("м2", "кв.м.");
    }
    /**
     * Two-item array for the journal and estimate screens: a title string and the full shared
     * text.
     */
    public ArrayList TextJ() {
        ArrayList journalArray = new ArrayList();
        journalArray.add(getString(R.string.plaster_));
        journalArray.add(TextShare(PlastersText.TextS(this)));
        return journalArray;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                note = data.getStringExtra("note");
                if (note.equals("")) noteButton.setText(getString(R.string.note));
                else noteButton.setText(note);
            }
            // Save path: stores date, name, the serialised rows, the discharge text and the note
            // under the name chosen in DialogName.
            if (requestCode == 0) {
                fileName = data.getStringExtra("filename");
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                String date = sdf.format(new Date(System.currentTimeMillis()));
                ContentValues cv = new ContentValues();
                cv.put("date", date);
                cv.put("name", fileName);
                cv.put("arr_square", Converter.arr(PlastersListWall.arr_plasters));
                cv.put("discharge", dischargeInput.getText().toString());
                cv.put("note", note);
                if (recordId == -1) {
                    db.insert(cv, tab_name);
                    // Fetches the new row id so later saves of this session update the same
                    // record.
                    recordId = db.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    db.update(cv, tab_name, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                new AutoBackup(Plasters.this, true);
            }
            if (requestCode == 1) {
                // Removing "menu" stops a later cancel from closing the screen through the check
                // at the end of this method.
                getIntent().removeExtra("menu");
                recordId = data.getLongExtra("ID", 0);
                fileName = db.select(recordId, tab_name, "name");
                setTitle(fileName);
                PlastersListWall.arr_plasters.clear();
                // The stored rows replace the shared list, and the area is recomputed from them
                // rather than stored separately.
                PlastersListWall.arr_plasters.addAll(Converter.arr(db.select(recordId, tab_name, "arr_square")));
                totalSquare = PlastersListWall.calcTotal(PlastersListWall.arr_plasters);
                dischargeInput.setText(db.select(recordId, tab_name, "discharge"));
                note = db.select(recordId, tab_name, "note");
                noteButton.setText(note.equals("") ? getString(R.string.note) : note);
                Result();
                // When opened for a journal, the text is cached under "journal" and the activity
                // named in the extra is started with its ids, then this screen closes.
                if (getIntent().hasExtra("journal")) {
                    Cache cache = new Cache(this);
                    cache.setArray("journal", TextJ());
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
            // Codes 2 and 3 both build a PDF from the same text; the last argument is true on the
            // send path and false on the save path.
            if (requestCode == 2) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.plaster_),
                        TextShare(PlastersText.TextS(this)), true);
            }
            if (requestCode == 3) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.plaster_),
                        TextShare(PlastersText.TextS(this)), false);
            }
        }
        // Leaving the startup journal without a pick closes this screen as well.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
            finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }
    /**
     * Every export action first requires a nonzero area and a discharge value, and shows
     * error_no_value otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent dialog;
        switch (item.getItemId()) {
            case R.id.reset:
                recordId = -1;
                fileName = "";
                fromList = false;
                note = "";
                noteButton.setText(getString(R.string.note));
                setTitle(R.string.title_plasters);
                dischargeInput.setText("");
                totalSquare = 0;
                // Reset also clears the cache, which holds the rows PlastersListWall would
                // otherwise restore.
                new Cache(getApplication()).clear();
                PlastersListWall.arr_plasters.clear();
                Result();
                break;
            case R.id.save_activity:
                if (totalSquare == 0 || Ftr.et(dischargeInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    dialog = new Intent(this, DialogName.class);
                    dialog.putExtra("filename", fileName);
                    startActivityForResult(dialog, 0);
                }
                break;
            case R.id.journal:
                dialog = new Intent(this, ListSave.class);
                dialog.putExtra("table", tab_name);
                startActivityForResult(dialog, 1);
                break;
            case R.id.send_txt:
                if (totalSquare == 0 || Ftr.et(dischargeInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    new Send(this, TextShare(PlastersText.TextS(this)), getString(R.string.plaster_));
                }
                break;
            case R.id.send_pdf:
                if (totalSquare == 0 || Ftr.et(dischargeInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    dialog = new Intent(this, DialogName.class);
                    dialog.putExtra("filename", fileName);
                    startActivityForResult(dialog, 2);
                }
                break;
            case R.id.save_pdf:
                if (totalSquare == 0 || Ftr.et(dischargeInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    dialog = new Intent(this, DialogName.class);
                    dialog.putExtra("filename", fileName);
                    startActivityForResult(dialog, 3);
                }
                break;
            // The estimate screen reads the journal text from the cache key "journal" set just
            // before it opens.
            case R.id.smeta_work:
                if (totalSquare == 0 || Ftr.et(dischargeInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    Cache cache = new Cache(this);
                    cache.setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // The exit dialog is shown only for unsaved work that has an area; otherwise the cache is
        // cleared so old rows are not restored next time.
        if (totalSquare != 0 & !fromList) {
            DialogFragment dialogFragment = new DialogExit();
            dialogFragment.show(getFragmentManager(), "DialogExit");
        } else {
            new Cache(this).clear();
            finish();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void afterTextChanged(Editable editable) {
        Result();
    }
    /**
     * The rows are not saved here; PlastersListWall keeps them in the static list and in the
     * cache.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Dis", dischargeInput.getText().toString());
        outState.putString("note", note);
        outState.putString("currency", currency);
        outState.putString("Note", noteButton.getText().toString());
        outState.putString("filename", fileName);
        outState.putBoolean("save", fromList);
        outState.putLong("id", recordId);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dischargeInput.setText(savedInstanceState.getString("Dis"));
        note = savedInstanceState.getString("note");
        currency = savedInstanceState.getString("currency");
        noteButton.setText(savedInstanceState.getString("Note"));
        fileName = savedInstanceState.getString("filename");
        fromList = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
        // An empty static list after recreation means it was lost, so the rows are reloaded from
        // the cache before the area is recomputed.
        if (PlastersListWall.arr_plasters.size() == 0) {
            Cache cache = new Cache(this);
            PlastersListWall.arr_plasters.addAll(Converter.arr(cache.getString("arr_plasters")));
        }
        totalSquare = PlastersListWall.calcTotal(PlastersListWall.arr_plasters);
        Result();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
