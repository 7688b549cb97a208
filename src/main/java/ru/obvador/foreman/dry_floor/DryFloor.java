/*
 * An Android screen that computes a dry floor screed from room length, width and layer thickness,
 * and can save, reload, share or export the entries. Each edit in the three fields runs Result(),
 * which fills the numeric fields that TextResult, TextShare and TextJ later format. Saved records
 * live in a DBSave table named by tab_name and are keyed by recordId, where -1 means not yet
 * stored. Dialogs and the record list come back through onActivityResult, where request codes 0 to
 * 3 select save, load, send as PDF and save as PDF. The saved flag tracks unsaved edits for the
 * exit prompt.
 */
package ru.obvador.foreman.dry_floor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class DryFloor extends AppCompatActivity implements TextWatcher {
    /**
     * The fields are filled in onCreate; the float fields below hold the last values computed by
     * Result().
     */
    EditText lengthInput, widthInput, layerInput;
    float area, length, width, layerThickness, perimeter, volume;
    TextView resultView;
    NumberFormat numberFormat;
    DecimalFormatSymbols formatSymbols;
    String fileName, currency;
    DecimalFormat decimalFormat;
    boolean saved;
    DBSave db;
    /**
     * -1 means the current entries have no stored row yet, so the next save inserts rather than
     * updates.
     */
    long recordId;
    public String tab_name;
    float bagsByVolume, bagsByArea;
    float weight;
    /**
     * Used in Result(): weight is bagsByArea times 8, and the bags by volume are volume divided by
     * volumePerBag, rounded up.
     */
    int weightPerBag = 8;
    double consumptionRate = 20d;
    double volumePerBag = 0.05d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dry_floor);
        tab_name = getString(R.string.tab_name_dry_floor);

        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        currency = Units.currency(this);

        lengthInput = findViewById(R.id.a);
        widthInput = findViewById(R.id.b);
        layerInput = findViewById(R.id.layer);
        resultView = findViewById(R.id.res);
        // Each filter is added before this activity, so it sees every change before
        // afterTextChanged runs Result().
        lengthInput.addTextChangedListener(new FilterM(lengthInput));
        lengthInput.addTextChangedListener(this);
        widthInput.addTextChangedListener(new FilterM(widthInput));
        widthInput.addTextChangedListener(this);
        layerInput.addTextChangedListener(new FilterMM(layerInput));
        layerInput.addTextChangedListener(this);

        db = new DBSave(this);

        // On a recreated activity these keep their defaults until onRestoreInstanceState restores
        // the stored values.
        if (savedInstanceState == null) {
            recordId = -1L;
            fileName = "";
        }

        if (getIntent().hasExtra("ID")) {
            // An intent carrying "ID" is handled as if the record list had returned it, which
            // loads that record.
            onActivityResult(1, Activity.RESULT_OK, getIntent());
            // Loading the record sets the fields, and afterTextChanged clears saved, so it is set
            // back to true here.
            saved = true;
        }
        // The "menu" extra opens the record list at once. A cancel there closes this screen in
        // onActivityResult.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), 1);
            saved = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Result();
    }

    public void Result() {
        // If any field hits the Ftr.et check, the result text is cleared and the computed fields
        // keep their old values.
        if (Ftr.et(lengthInput) || Ftr.et(widthInput) || Ftr.et(layerInput)) {
            resultView.setText("");
        } else {
            length = Float.parseFloat(lengthInput.getText().toString());
            width = Float.parseFloat(widthInput.getText().toString());
            layerThickness = Float.parseFloat(layerInput.getText().toString());
            // Layers under 35 mm only show the minimum message; area, perimeter and the bag counts
            // are cleared.
            if (layerThickness < 35f) {
                area = 0f;
                perimeter = 0f;
                volume = 0f;
                bagsByArea = 0f;
                bagsByVolume = 0f;
                weight = 0f;
                resultView.setText(R.string.min_dry_floor);
            } else {
                area = length * width;
                perimeter = (length + width) * 2f;
                // Example: length 5, width 4 and layer 70 give area 20, perimeter 18 and volume 20
                // × 50 / 1000 = 1.0. The bag count by area is ceil(20 / 0.72) = 28, the weight is
                // 28 × 8 = 224, and the bag count by volume is about ceil(1.0 / 0.05) = 20.
                volume = (length * width) * ((layerThickness - 20f) / 1000);
                bagsByArea = (float) Math.ceil(area / 0.72);
                bagsByVolume = (float) Math.ceil(volume / volumePerBag);
                weight = bagsByArea * weightPerBag;
                resultView.setText(Span.fromHtml(getString(R.string.text_square, numberFormat.format(area))));
                resultView.append("\n");
                resultView.append(getString(R.string.perimetr, numberFormat.format(perimeter)));
                resultView.append(TextResult());
                Log.d("dddd", volume + " "+Math.ceil(bagsByVolume));
            }
        }
    }

    public String TextResult() {
        // The counts are cast to int both to choose the plural form and to fill it in. The second
        // count uses a divisor of 0.04 instead of volumePerBag, and it is computed again inline
        // below.
        String str_bag =  getResources().getQuantityString(R.plurals.bag_quantity, (int) bagsByVolume, (int) bagsByVolume);
        String str_bag2 =  getResources().getQuantityString(R.plurals.bag_quantity, (int) Math.ceil(volume / 0.04), (int) Math.ceil(volume / 0.04));
        // Arguments in order: layer minus 20, bags by area, weight, bags by volume with its word,
        // the 0.04-based count with its word, area / 20, perimeter, and area plus 0.3 × perimeter.
        // For the example above these are 50, 28, 224, 20, 25, 1, 18 and 25.4.
        return getString(R.string.dry_floor_text, numberFormat.format(layerThickness - 20f),
                numberFormat.format(bagsByArea),
                numberFormat.format(weight),
                numberFormat.format(bagsByVolume),
                str_bag,
                numberFormat.format(Math.ceil(volume / 0.04)),
                str_bag2,
                numberFormat.format(area / consumptionRate),
                numberFormat.format(perimeter),
                numberFormat.format(area + ((perimeter) * 0.3)));
    }

    public String TextShare() {
        // A saved name heads the text, followed by a blank line. Without a name there is no
        // heading.
        String text = fileName.equals("") ? "" : fileName + "\n\n";
        return  text + getString(R.string.dry_floor_text_out, lengthInput.getText(),
                widthInput.getText(), numberFormat.format(area), numberFormat.format(perimeter),
                numberFormat.format(layerThickness), TextResult());
    }

    /**
     * A two-item list, the title and then the share text, placed in Cache under "journal" for the
     * estimate and journal screens.
     */
    public ArrayList TextJ(){
        ArrayList<String> array = new ArrayList<>();
        array.add(getString(R.string.dry_floor));
        array.add(TextShare());
        return array;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                fileName = data.getStringExtra("filename");
                // The timestamp is formatted with Locale.ENGLISH, so its digits do not depend on
                // the device locale.
                String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                ContentValues cv = new ContentValues();
                cv.put("date", date);
                cv.put("name", fileName);
                cv.put("l", lengthInput.getText().toString());
                cv.put("w", widthInput.getText().toString());
                cv.put("layer", layerInput.getText().toString());

                // The first save inserts a row and reads back its id with db.Last. Later saves
                // overwrite that same row.
                if (recordId == -1) {
                    db.insert(cv, tab_name);
                    recordId = db.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    db.update(cv, tab_name, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
    saved = true;
    // Set after the store has succeeded so the back button leaves without the exit dialog.
    new AutoBackup(this, true);
            }
            if (requestCode == 1) {
                // The extra is removed so a later cancel does not close the screen, which the
                // RESULT_CANCELED branch would otherwise do.
                getIntent().removeExtra("menu");
                // If the result has no "ID" extra, id 0 is used for the lookups below.
                recordId = data.getLongExtra("ID", 0L);
                fileName = db.select(recordId, tab_name, "name");
                setTitle(fileName);
                lengthInput.setText(db.select(recordId, tab_name, "l"));
                widthInput.setText(db.select(recordId, tab_name, "w"));
                layerInput.setText(db.select(recordId, tab_name, "layer"));
                Result();
                // Set again because the three setText calls cleared saved through
                // afterTextChanged.
                saved = true;
                // When opened from a journal, the loaded text is cached and the named journal
                // activity is started with its ids. This screen then closes.
                if (getIntent().hasExtra("journal")){
                    new Cache(this).setArray("journal", TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent()
                                .getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id",0))
                                .putExtra("id", getIntent().getLongExtra("id",0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            // Codes 2 and 3 both build a PDF from TextShare under the chosen name. The last flag
            // is true for sending and false for saving.
            if (requestCode == 2) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.dry_floor), TextShare(), true);
            }
            if (requestCode == 3) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.dry_floor), TextShare(), false);
            }
        }
        // A cancel closes the screen only when it was opened straight into the record list through
        // "menu".
        if (resultCode == Activity.RESULT_CANCELED) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                String h = getString(R.string.dry_floor_help);
                intent.putExtra("text", h);
                startActivity(intent);
                break;
            case R.id.journal:
                Intent mark = new Intent(this, ListSave.class);
                mark.putExtra("table", tab_name);
                startActivityForResult(mark, 1);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.send_txt:
                // Sharing, PDF export, saving and estimates all need area, width or length to be
                // non-zero. Otherwise a no-value toast is shown.
                if (area != 0 | width != 0 | length != 0) {
                   new Send(this, TextShare(),
                            getString(R.string.dry_floor)
                   );
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (area != 0 | width != 0 | length != 0) {
                    Intent pdf = new Intent(this, DialogName.class);
                    pdf.putExtra("filename", fileName);
                    startActivityForResult(pdf, 2);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (area != 0 | width != 0 | length != 0) {
                    Intent mypdf = new Intent(this, DialogName.class);
                    mypdf.putExtra("filename", fileName);
                    startActivityForResult(mypdf, 3);
                }  else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.reset:
                // Clearing each field calls Result(), which finds empty input and blanks the text.
                // area, length and width are zeroed so the nothing-to-share checks apply again.
                recordId = -1L;
                fileName = "";
                saved = false;
                setTitle(getString(R.string.title_dry_floor));
                lengthInput.setText("");
                widthInput.setText("");
                layerInput.setText("");
                area = 0f;
                length = 0f;
                width = 0f;
                Result();
                break;
            case R.id.save_activity:
                if (area != 0 | width != 0 | length != 0) {
                    Intent i = new Intent(this, DialogName.class);
                    i.putExtra("filename", fileName);
                    startActivityForResult(i, 0);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.smeta_work:
                if (area != 0f | width != 0 | length != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            default:
        }
        // false is returned for every item, including the ones handled above.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only with a non-zero area and unsaved changes. In any other case
        // the screen closes directly.
        if (area != 0 & !saved) {
            DialogExit ex = new DialogExit();
            ex.show(getFragmentManager(), "DialogExit");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed together with the activity.
        db.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including ones made in code through setText, marks the entries unsaved and
        // recomputes.
        saved = false;
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putString("A", lengthInput.getText().toString());
        b.putString("B", widthInput.getText().toString());
        b.putString("Layer", layerInput.getText().toString());
        b.putString("filename", fileName);
        b.putBoolean("save", saved);
        // The keys here must match the ones read back in onRestoreInstanceState.
        b.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        lengthInput.setText(b.getString("A"));
        widthInput.setText(b.getString("B"));
        layerInput.setText(b.getString("Layer"));
        fileName = b.getString("filename");
        // Restored after the setText calls, because each of them sets saved to false through
        // afterTextChanged.
        saved = b.getBoolean("save");
        recordId = b.getLong("id");
        Result();
    }
}
