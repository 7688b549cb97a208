/*
 * Calculates how many panels cover a wall area and what they cost, then saves, loads and exports
 * that calculation. The area comes from the static totalSquare, which PanelsListWall fills from
 * its shared list of entries. The panel length, panel width and price come from three fields, and
 * every edit to them reruns Result. Result derives the panel count and the sum, and Text later
 * formats them for sending, PDF export and the journal cache. Saving and loading run through
 * onActivityResult, keyed by request codes 0 to 3, against DBSave rows in the table named by
 * tab_name.
 */
package ru.obvador.foreman.panels;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Panels extends AppCompatActivity implements TextWatcher {

    /**
     * Net area from the entry list. PanelsListWall writes it, and so do loading and restoring
     * here; Result, the menu checks and onBackPressed read it. Because it is static, it keeps its
     * value while the list screen is open on top of this activity.
     */
    static float totalSquare;

    EditText lengthField;
    EditText widthField;
    EditText priceField;

    float length;
    float width;
    /**
     * Area of one panel, which Result gets by scaling length times width by 0.000001.
     */
    float area;
    float price;

    /**
     * Count and sum keep the values from the last Result call that got past its early return, and
     * Text reuses them.
     */
    float panelCount;
    float sum;

    TextView resultView;
    TextView currencyView;
    Button squareButton;
    Button priceButton;

    String currency;
    String pieceLabel;
    Spanned squareLabel;

    /**
     * Mirrors the price button's label and is true when the label is pieceLabel. Result compares
     * the label text itself, so the label and this flag must always be changed together.
     */
    boolean priceByPiece;
    /**
     * Set when a record was opened through the ID or menu extras; onBackPressed skips the exit
     * dialog while it is true.
     */
    boolean saved;

    DecimalFormatSymbols formatSymbols;
    DecimalFormat decimalFormat;
    NumberFormat numberFormat;

    public String tab_name;
    String fileName;
    /**
     * Database row of the current calculation, or -1 before the first save. It decides between
     * insert and update in request 0.
     */
    long recordId;

    DBSave db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panels);

        tab_name         = getString(R.string.tab_name_panels);
        pieceLabel       = getString(R.string.price_sht);
        squareLabel      = Span.fromHtml(getString(R.string.price_kv_m));
        formatSymbols    = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        decimalFormat    = new DecimalFormat("0.##", formatSymbols);
        numberFormat     = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        currency         = Units.currency(this);

        lengthField      = findViewById(R.id.l);
        widthField       = findViewById(R.id.w);
        priceField        = findViewById(R.id.price);
        resultView       = findViewById(R.id.res);
        currencyView     = findViewById(R.id.currency);
        currencyView.setText(currency);
        squareButton     = findViewById(R.id.addSWall);
        priceButton       = findViewById(R.id.price_button);

        // Each field gets its filter listener first and this activity second, so Result runs after
        // the filter has handled the change.
        lengthField.addTextChangedListener(new FilterMM(lengthField));
        lengthField.addTextChangedListener(this);

        widthField.addTextChangedListener(new FilterMM(widthField));
        widthField.addTextChangedListener(this);

        priceField.addTextChangedListener(new FilterM(priceField));
        priceField.addTextChangedListener(this);

        db = new DBSave(this);

        // A fresh start clears the state shared through statics, so entries and area from an
        // earlier calculation do not carry into this one.
        if (savedInstanceState == null) {

            recordId         = -1;
            fileName         = "";
            PanelsListWall.arr_panels.clear();
            priceButton.setText(squareLabel);
            priceByPiece     = false;
            totalSquare = 0;
        }

        // Opening a stored record reuses the load path of request code 1. The launching intent,
        // which carries the ID extra, stands in for the result data.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {

            onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
        }

        // The menu extra opens the record picker at once. If the picker is cancelled,
        // onActivityResult finishes this activity.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {

            startActivityForResult(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), 1);
            saved = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes on return from PanelsListWall, because that screen may have changed
        // totalSquare.
        Result();
    }

    public void S(View view) {

        startActivity(new Intent(this, PanelsListWall.class));
    }

    /**
     * Switches between price per piece and price per area by swapping the button label and the
     * flag, then recalculates.
     */
    public void onClick(View v) {

        priceButton.setText((priceButton.getText().equals(pieceLabel)) ? squareLabel : pieceLabel);
        priceByPiece = !priceByPiece;
        Result();
    }

    /**
     * Updates the area button and the result text. The count is the area divided by one panel's
     * area, rounded up: length 2700 and width 250 give 0.675, and a totalSquare of 20 gives 20 /
     * 0.675 = 29.6, so 30 panels.
     */
    public void Result() {

        if (totalSquare != 0) {

            squareButton.setText(Span.fromHtml(getString(R.string.text_square,
                    numberFormat.format(totalSquare))));
        } else {

            squareButton.setText(getString(R.string.square));
        }

        // With no area, or when Ftr.et holds for either size field, the result is blanked and
        // panelCount and sum keep their previous values.
        if(totalSquare == 0 || Ftr.et(lengthField) ||
                Ftr.et(widthField)) {

            resultView.setText("");
            return;
        }

        length       = Float.parseFloat(lengthField.getText().toString());
        width        = Float.parseFloat(widthField.getText().toString());
        // An empty price field counts as 0, which leaves the sum line out of the result.
        price         = Ftr.et(priceField) ? 0 : Float.parseFloat(priceField.getText().toString());
        area         = (float) (length * width * 0.000001);
        panelCount   = (float) Math.ceil(totalSquare / area);
        resultView.setText(getString(R.string.panel_text, numberFormat.format(panelCount)));
        if (price != 0) {
            // Per piece, the price multiplies the rounded-up count; otherwise it multiplies the
            // net area. Price 100 with 30 panels gives 3000, or 2000 for an area of 20.
            sum = (priceButton.getText().equals(pieceLabel)) ? price * panelCount : price * totalSquare;
            resultView.append(getString(R.string.text_sum_n,
                    numberFormat.format(sum),
                    currency));
        }
    }

    /**
     * Builds the plain-text report from the given lines, the three fields, and the count and sum
     * left by the last Result call. Result must therefore have run on the current input first.
     */
    public String Text(ArrayList arr_panels) {

        // The price line shows the button label, the raw price text, the currency and the sum. It
        // is empty when the last parsed price was 0.
        String priceText = price == 0 ? "" : priceButton.getText() + ": " + priceField.getText() + " "
                + currency + getString(R.string.text_sum_n,
                numberFormat.format(sum), currency);
        StringBuilder Text = new StringBuilder();

        Text.append(fileName.equals("") ? "" : fileName + "\n\n");
        // Each element goes in through its string form, one per line.
        for (int i = 0; i < arr_panels.size(); i++) {
            Text.append(arr_panels.get(i)).append("\n");
        }
        Text.append(getString(R.string.panel_length, lengthField.getText())).append("\n");
        Text.append(getString(R.string.panel_width, widthField.getText())).append("\n");
        Text.append(getString(R.string.panel_text, numberFormat.format(panelCount))).append("\n");
        Text.append(priceText);

        // Every occurrence of "м2" in the finished text is replaced with "кв.м.".
        return Text.toString().replace("м2", "кв.м.");
    }

    /**
     * Two-element list for the journal cache: the panels title first, then the report text.
     */
    public ArrayList TextJ() {

        ArrayList array = new ArrayList<>();
        array.add(getString(R.string.panels));
        array.add(Text(PanelsText.TextS(this)));

        return array;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Request 0 means the name dialog returned, so the current inputs, entry list and
            // price mode are written to the database.
            if (requestCode == 0) {

                fileName = data.getStringExtra("filename");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                String date = sdf.format(new Date(System.currentTimeMillis()));
                ContentValues values = new ContentValues();
                values.put("date", date);
                values.put("name", fileName);
                values.put("l", lengthField.getText().toString());
                values.put("w", widthField.getText().toString());
                values.put("arr_square", Converter.arr(PanelsListWall.arr_panels));
                values.put("price", priceField.getText().toString());
                // The price mode is stored as the button label; loading compares that label with
                // pieceLabel to restore the mode.
                values.put("price_pos", priceButton.getText().toString());
                // The first save inserts a row and keeps the id from db.Last, so later saves of
                // this calculation update that same row.
                if (recordId == -1) {

                db.insert(values, tab_name);
                recordId = db.Last(tab_name);
                Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();

                }else{

                    db.update(values, tab_name, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }

                // Each insert or update is followed by an AutoBackup.
                new AutoBackup(this, true);
            }

                // Request 1 means a record was picked, or onCreate passed the ID extra. The
                // fields, list, area and price mode are refilled from that row.
                if (requestCode == 1) {

                    // Removing the menu extra stops a later cancelled result from finishing this
                    // activity.
                    getIntent().removeExtra("menu");
                    // A missing ID extra reads as row 0.
                    recordId = data.getLongExtra("ID", 0);
                    fileName = db.select(recordId, tab_name, "name");
                    setTitle(fileName);
                    lengthField.setText(db.select(recordId, tab_name, "l"));
                    widthField.setText(db.select(recordId, tab_name, "w"));
                    PanelsListWall.arr_panels.clear();
                    // The shared list is replaced before totalSquare is recomputed from it, so the
                    // area matches the loaded entries.
                    PanelsListWall.arr_panels.addAll(Converter.arr(db.select(recordId, tab_name, "arr_square")));
                    Panels.totalSquare = PanelsListWall.totalSquare(PanelsListWall.arr_panels);
                    priceField.setText(db.select(recordId, tab_name, "price"));
                    if (db.select(recordId, tab_name, "price_pos").equals(pieceLabel)) {

                        priceButton.setText(pieceLabel);
                        priceByPiece = true;
                    } else {

                        priceButton.setText(squareLabel);
                        priceByPiece = false;
                    }

                    // Each setText above already ran Result through the text listener, often with
                    // an old area or price mode. This final call sees the loaded area and mode
                    // together.
                    Result();
                    // With a journal extra, the report goes into the cache and the activity named
                    // by that extra starts on a cleared stack with the passed ids. This activity
                    // then closes, even when that class is not found.
                    if (getIntent().hasExtra("journal")) {

                        new Cache(this).setArray("journal", TextJ());
                        try {
                            startActivity(new Intent(this,
                                    Class.forName(getIntent().getStringExtra("journal")))
                                    .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                    .putExtra("id", getIntent().getLongExtra("id", 0))
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }

                // Requests 2 and 3 come from the PDF menu items. They differ only in the last
                // argument to SaveToPdfAll: true for send_pdf, false for save_pdf.
                if (requestCode == 2) {

                    fileName = data.getStringExtra("filename");
                    new SaveToPdfAll(this, fileName, getString(R.string.panels),
                            Text(PanelsText.TextS(this)), true);
                }

                if (requestCode == 3) {

                    fileName = data.getStringExtra("filename");
                    new SaveToPdfAll(this, fileName, getString(R.string.panels),
                            Text(PanelsText.TextS(this)), false);
                }
            }

        // Cancelling the picker that was opened for the menu extra closes the activity.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This method returns false whatever item was handled.
        switch (item.getItemId()) {

            case R.id.calc:

                new CalcVar(this);
                break;

            // Request 1 loads the picked record through onActivityResult.
            case R.id.journal:

                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 1);
                break;


            case R.id.save_activity:

                // The export items all require the same condition under which Result computes a
                // count: a nonzero area, and Ftr.et false for both size fields.
                if(totalSquare != 0 && !Ftr.et(lengthField) && !Ftr.et(widthField)) {

                    // The name dialog gets the current file name, and its answer comes back as
                    // request 0.
                    Intent name = new Intent(this, DialogName.class);
                    name.putExtra("filename", fileName);
                    startActivityForResult(name, 0);
                } else {

                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.send_txt:

                if(totalSquare != 0 && !Ftr.et(lengthField) && !Ftr.et(widthField)) {

                    new Send(this, Text(PanelsText.TextS(this)), getString(R.string.panels));
                } else {

                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.smeta_work:

                if(totalSquare != 0 && !Ftr.et(lengthField) && !Ftr.et(widthField)) {

                    // The report is cached under journal before the estimate list opens.
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {

                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.send_pdf:

                if(totalSquare != 0 && !Ftr.et(lengthField) && !Ftr.et(widthField)) {

                    Intent pdf = new Intent(this, DialogName.class);
                    pdf.putExtra("filename", fileName);
                    startActivityForResult(pdf, 2);
                } else {

                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.save_pdf:

                if(totalSquare != 0 && !Ftr.et(lengthField) && !Ftr.et(widthField)) {

                    Intent pdf = new Intent(this, DialogName.class);
                    pdf.putExtra("filename", fileName);
                    startActivityForResult(pdf, 3);
                } else {

                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.help:

                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.panels_help));
                startActivity(help);
                break;

            case R.id.reset:

                // Reset returns to the fresh-start state: no row, no name, empty fields, zero
                // area, and a cleared cache and shared list.
                recordId         = -1;
                fileName         = "";
                saved            = false;
                setTitle(R.string.title_panels);
                lengthField.setText("");
                widthField.setText("");
                priceField.setText("");
                totalSquare = 0;
                new Cache(getApplication()).clear();
                PanelsListWall.arr_panels.clear();
                Result();
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // Leaving with a nonzero area and no saved flag opens the exit dialog. Otherwise the cache
        // is cleared and the activity closes.
        if (totalSquare != 0 & !saved) {

            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else {

            new Cache(this).clear();
            Panels.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        db.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of any of the three fields recalculates.
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Field texts, price mode, name, saved flag and row id survive recreation. The entry list
        // is static and is not written here.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("L", lengthField.getText().toString());
        savedInstanceState.putString("W", widthField.getText().toString());
        savedInstanceState.putString("Price", priceField.getText().toString());
        savedInstanceState.putBoolean("price_unit", priceByPiece);
        savedInstanceState.putString("filename", fileName);
        savedInstanceState.putBoolean("save", saved);
        savedInstanceState.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each setText runs Result through the listener; the final call below uses the recomputed
        // area.
        lengthField.setText(savedInstanceState.getString("L"));
        widthField.setText(savedInstanceState.getString("W"));
        priceField.setText(savedInstanceState.getString("Price"));
        priceByPiece = savedInstanceState.getBoolean("price_unit");
        priceButton.setText(priceByPiece ? pieceLabel : squareLabel);
        fileName = savedInstanceState.getString("filename");
        saved    = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");

        // The static list is empty when the process was recreated, so it is refilled from the copy
        // PanelsListWall writes to the cache in its onDestroy.
        if (PanelsListWall.arr_panels.size() == 0) {

            PanelsListWall.arr_panels.addAll(Converter.arr(new Cache(this)
                    .getString("arr_panels")));
        }
        totalSquare = PanelsListWall.totalSquare(PanelsListWall.arr_panels);

        Result();
    }
}
