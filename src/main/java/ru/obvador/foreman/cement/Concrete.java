/*
 * Calculates how much cement, sand, gravel and water a given volume of concrete needs, and lets
 * the user save, reload, share or export that calculation. The volume comes from the static row
 * list CementList.arr_cem, which is edited on another screen and summed into the static volume.
 * Correction settings come back from CementDop as indices that are turned into numeric factors.
 * Every change of input ends in updateResults, which redraws the buttons and the result text.
 * Child screens return through onActivityResult, where the request code (1 to 5) chooses between
 * applying corrections, saving, loading a record and making a PDF.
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.filters.DF;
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
 * Unchecked warnings are silenced because Text and TextJ work with raw ArrayList values.
 */
@SuppressWarnings ("unchecked")
public class Concrete extends AppCompatActivity {

    // Labels of the mark list dialog, read from resources; they line up by position with the local
    // marks array in onCreate.
    String[] markNames;
    // The five index fields (oldCementIndex, fluidityIndex, gravelSizeIndex, sandSizeIndex) are
    // positions in five-entry tables and must stay in 0..4, because updateResults and
    // onActivityResult index arrays with them directly.
    int gravelHumidity, gravelSizeIndex, oldCementIndex, fluidityIndex, slump, gravelCorrection, sandCorrection, cementType, mark, sandHumidity, sandSizeIndex;
    Button volumeButton, correctionButton, markButton;
    Intent dopIntent;
    // The mass and amount fields are overwritten on each updateResults call: they first hold
    // per-unit-volume figures and then the figures scaled to the net volume.
    float armatureVolume, cementRatio, waterAmount, cementMass, sandMass, gravelMass, sandVolume, gravelVolume;
    String fileName, tableName;
    double cementOldFactor;
    // Static, so the value outlives this instance and is shared with the rest of the package; zero
    // means there is nothing to calculate.
    static float volume;
    DBSave database;
    AlertDialog listDialog;
    // -1 means the calculation has no database row yet, so the next save inserts instead of
    // updating.
    long recordId;
    // Checked by onBackPressed to decide whether to ask before leaving.
    boolean saved;
    TextView resultText;
    RadioGroup gradeGroup;
    NumberFormat formatter, preciseFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cement);

        tableName = getString(R.string.tab_name_concrete);

        database = new DBSave(this);

        dopIntent = new Intent(Concrete.this, CementDop.class);

        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        preciseFormatter = NumberFormat.getInstance();
        preciseFormatter.setMaximumFractionDigits(3);

        resultText = (TextView) findViewById(R.id.Cem);

        volumeButton = (Button) findViewById(R.id.addV);

        correctionButton = (Button) findViewById(R.id.dop);

        markButton = (Button) findViewById(R.id.mark);

        gradeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.m400:
                        cementType = 400;
                        break;
                    case R.id.m500:
                        cementType = 500;
                        break;
                }
                updateResults();
            }
        });

        // Mark values by list position, parallel to markNames; position 2 (164) is the default set
        // below.
        int[] marks = {98, 131, 164, 196, 262, 290, 328, 360};
        AlertDialog.Builder ad;
        View listLayout;
        ad = new AlertDialog.Builder(this);
        listLayout = LayoutInflater.from(this).inflate(R.layout.list, null);
        ad.setView(listLayout);
        listDialog = ad.create();
        ListView lv = (ListView) listLayout.findViewById(R.id.listView);
        markNames = getResources().getStringArray(R.array.spin_mark_concrete);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, markNames);
        lv.setAdapter(arrayAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position picks both the numeric mark and its label, so the two
                // arrays must keep the same length and order.
                mark = marks[position];
                markButton.setText(markNames[position]);
                updateResults();
                listDialog.dismiss();
            }
        });

        // Fresh start only: after a recreation, onRestoreInstanceState supplies these values
        // instead.
        if (savedInstanceState == null) {
            recordId = -1;
            fileName = "";
            // The row list is static, so it is cleared here to drop rows left over from an earlier
            // calculation.
            CementList.arr_cem.clear();
            volume = 0;
            mark = 164;
            cementType = 400;
            oldCementIndex = 0;
            // These default indices match the table entries used in onActivityResult: fluidity 1
            // gives slump 7, gravel 4 gives correction 0, sand 3 gives correction 0 and old-cement
            // 0 gives factor 1.0.
            fluidityIndex = 1;
            gravelSizeIndex = 4;
            gravelHumidity = 5;
            sandSizeIndex = 3;
            sandHumidity = 5;
            slump = 7;
            sandCorrection = 0;
            gravelCorrection = 0;
            cementOldFactor = 1.0d;
            markButton.setText(markNames[2]);
        }

        // Another screen can start this one with strip dimensions; the "mark" extra is an index
        // into marks and must be in 0..7.
        if (savedInstanceState == null && getIntent().hasExtra("l")) {
            float l, l1, w, w1, h;
            int markInt;
            l = getIntent().getFloatExtra("l", 0);
            l1 = getIntent().getFloatExtra("l1", 0);
            w = getIntent().getFloatExtra("w", 0);
            w1 = getIntent().getFloatExtra("w1", 0);
            h = getIntent().getFloatExtra("h", 0);
            markInt = getIntent().getIntExtra("mark", 0);
            mark = marks[markInt];
            markButton.setText(markNames[markInt]);
            // With no second length, only one row is added. For example l=10, w=0.4, h=0.5 gives v
            // = 2 and volume 2; otherwise a second row built from l1, w1 and h is added as well.
            if (l1 == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("name", "Внешняя лента");
                map.put("l", DF.format(l));
                map.put("w", DF.format(w));
                map.put("h", DF.format(h));
                map.put("v", DF.format(l * w * h));
                map.put("kol", "1");
                map.put("position", "+");
                CementList.arr_cem.add(map);
                volume = CementList.sumVolume(CementList.arr_cem);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("name", "Внешняя лента");
                map.put("l", DF.format(l));
                map.put("w", DF.format(w));
                map.put("h", DF.format(h));
                map.put("v", DF.format(l * w * h));
                map.put("kol", "1");
                map.put("position", "+");
                CementList.arr_cem.add(map);
                map = new HashMap<>();
                map.put("name", "Внутреняя лента");
                map.put("l", DF.format(l1));
                map.put("w", DF.format(w1));
                map.put("h", DF.format(h));
                map.put("v", DF.format(l1 * w1 * h));
                map.put("kol", "1");
                map.put("position", "+");
                CementList.arr_cem.add(map);
                volume = CementList.sumVolume(CementList.arr_cem);
            }
        }

        // Opening a given record reuses the request-code-3 loading path, with the launching intent
        // acting as the result data.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(3, RESULT_OK, getIntent());
            saved = true;
        }

        // The "menu" extra means the screen was opened only to pick a saved record; if the picker
        // is cancelled, onActivityResult closes this screen again.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tableName), 3);
            saved = true;
        }
    }

    // Click handler that shows the mark list dialog built in onCreate.
    public void Dialog(View v) {
        listDialog.show();
    }

    // Opens the screen that edits the shared row list; onResume then recalculates when the user
    // returns.
    public void V(View v) {
        Intent cementList_intent = new Intent(Concrete.this, CementList.class);
        startActivity(cementList_intent);
    }

    // Passes the current correction indices and armature volume to CementDop; its answer comes
    // back in onActivityResult with request code 1.
    public void Dop(View v) {
        dopIntent.setFlags(1);
        dopIntent.putExtra("humidity_sand", sandHumidity);
        dopIntent.putExtra("humidity_gravel", gravelHumidity);
        dopIntent.putExtra("SpinOldCem", oldCementIndex);
        dopIntent.putExtra("SpinFluidity", fluidityIndex);
        dopIntent.putExtra("SpinDGravel", gravelSizeIndex);
        dopIntent.putExtra("SpinDSand", sandSizeIndex);
        dopIntent.putExtra("armatureV", armatureVolume);
        startActivityForResult(dopIntent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the display follows any change to the static
        // volume or the row list made elsewhere.
        updateResults();
    }

    final void updateResults() {
        // With zero volume the buttons fall back to their plain labels and the result is blanked,
        // rather than showing figures for an empty volume.
        if (volume == 0) {
            volumeButton.setText(R.string.volume);
            correctionButton.setText(R.string.correction);
            resultText.setText("");
        } else {
            // With the defaults (mark 164, cement 400): 164 / (0.52 * 400) + 0.5 = 0.788 + 0.5 ≈
            // 1.288.
            cementRatio = (float) ((mark / (0.52 * cementType)) + 0.5);
            // Defaults (slump 7, both humidities 5, corrections 0): 300 * 19.5 / 28 ≈ 208.9, minus
            // 10 gives ≈ 198.9, so cementMass ≈ 1.288 * 198.9 ≈ 256.3 per unit volume.
            waterAmount = (float) ((300 * (slump + 12.5) / (slump + 21)) - sandHumidity - gravelHumidity + gravelCorrection + sandCorrection);
            cementMass = cementRatio * waterAmount;
            // Gravel and then sand are derived from the per-unit cement and water figures, so they
            // must be computed before those figures are scaled below.
            gravelMass = (float) (1000 / ((0.036 * Math.sqrt(cementMass / 3.12 + waterAmount - 170) + 1) * 0.510 / 1.6 + 0.37037037037037035));
            sandMass = (float) (2.66 * (1000 - (cementMass / 3.12 + waterAmount + gravelMass / 2.7)));
            // The armature volume is taken out first, so all quantities are scaled to the volume
            // that concrete actually fills.
            float vol = volume - armatureVolume;
            // The age factor of the cement is applied to the cement mass only; sand, gravel and
            // water are scaled by volume alone.
            cementMass = (float) (cementMass * cementOldFactor * vol);
            sandMass = sandMass * vol;
            // The loose volumes of sand and gravel are derived here but are not shown by this
            // method.
            sandVolume = sandMass / 1500;
            gravelMass = gravelMass * vol;
            gravelVolume = gravelMass / 1600;
            waterAmount = waterAmount * vol;
            volumeButton.setText(Span.fromHtml(getString(R.string.text_volume, formatter.format(volume))));
            // The display tables have five entries each, which is why the correction indices must
            // stay within 0..4.
            String[] oldCement = {"0 < 1", "1 < 3", "3 < 6", "6 < 12", "12 < 24"};
            String oldCementS = oldCement[oldCementIndex];
            String[] fluidity = {"П-1", "П-2", "П-3", "П-4", "П-5"};
            String fluidityS = fluidity[fluidityIndex];
            String[] gravelDiameter = {"5 – 10", "5 – 15", "5 – 20", "5 – 30", "5 – 40"};
            String gravelDiameterS = gravelDiameter[gravelSizeIndex];
            String[] sandDiameter = {"0,7 - 1", "1 - 1,5", "1,5 - 2", "2 - 2,5", "2,5 - 3"};
            String sandDiameterS = sandDiameter[sandSizeIndex];
            String gravelHumidityS = gravelHumidity + " %";
            String sandHumidityS = sandHumidity + " %";
            correctionButton.setText(Span.fromHtml(getString(R.string.text_correction_con,
                    oldCementS, fluidityS, gravelDiameterS, gravelHumidityS, sandDiameterS, sandHumidityS,
                    formatter.format(armatureVolume))));
            resultText.setText(Span.fromHtml(getString(R.string.text_beton, formatter.format(cementMass),
                    formatter.format(sandMass), formatter.format(gravelMass), formatter.format(waterAmount))));
        }
    }

    // Builds the shareable text: the file name and a blank line when a name is set, each line of
    // the given list, the cement type label, the mark label, and then the current result text.
    public String Text(ArrayList text) {
        String cem = "";
        if (cementType == 400)
            cem = getString(R.string.text_mark_400);
        else cem = getString(R.string.text_mark_500);
        StringBuilder all = new StringBuilder();
        all.append(fileName.equals("") ? "" : fileName + "\n\n");
        for (int i = 0; i < text.size(); i++)
            all.append(text.get(i)).append("\n");
        all.append(cem).append("\n");
        all.append(getString(R.string.mark_concrete)).append(": ").append(markButton.getText()).append("\n\n");
        all.append(resultText.getText());
        return all.toString();
    }

    // Two-entry list of a title and the full text, stored under "journal" in Cache for the journal
    // and estimate screens.
    public ArrayList TextJ() {
        ArrayList text = new ArrayList();
        text.add(getString(R.string.concrete));
        text.add(Text(ru.obvador.foreman.cement.CementText.TextS(this)));
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A missing extra falls back to 0, which is a valid index in every table below.
                oldCementIndex = data.getIntExtra("SpinOldCem", 0);
                fluidityIndex = data.getIntExtra("SpinFluidity", 0);
                gravelSizeIndex = data.getIntExtra("SpinDGravel", 0);
                gravelHumidity = data.getIntExtra("humidity_gravel", 0);
                sandSizeIndex = data.getIntExtra("SpinDSand", 0);
                sandHumidity = data.getIntExtra("humidity_sand", 0);
                armatureVolume = data.getFloatExtra("armatureV", 0);
                // These four lookup tables are repeated where a saved record is loaded, and both
                // copies must keep the same values so that loaded and freshly chosen corrections
                // give the same results.
                double[] factor = {1, 1.1, 1.2, 1.4, 1.6};
                cementOldFactor = factor[oldCementIndex];
                int[] slumpI = {3, 7, 12, 17, 24};
                slump = slumpI[fluidityIndex];
                // For example gravelSizeIndex 0 adds 30 to the water formula, and index 4 adds
                // nothing.
                int[] gravelDSizeI = {30, 24, 16, 7, 0};
                gravelCorrection = gravelDSizeI[gravelSizeIndex];
                int[] sandDSizeI = {12, 7, 4, 0, -2};
                sandCorrection = sandDSizeI[sandSizeIndex];
                updateResults();
            }
            if (requestCode == 2) {
                fileName = data.getStringExtra("filename");
                // A fixed locale keeps the date text in the same form whatever the device
                // language.
                String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                // Seven comma-separated values whose order must match the parsing at request code
                // 3, where corr[0] to corr[6] are read back by position.
                String correction = oldCementIndex + "," + fluidityIndex + "," + gravelSizeIndex + "," + gravelHumidity + ","
                        + sandSizeIndex + "," + sandHumidity + "," + armatureVolume;
                ContentValues contentValues = new ContentValues();
                contentValues.put("date", date);
                contentValues.put("name", fileName);
                contentValues.put("type", String.valueOf(cementType));
                contentValues.put("mark", String.valueOf(mark));
                contentValues.put("arr_volume", Converter.arr(CementList.arr_cem));
                contentValues.put("correction", correction);
                // The first save inserts a row and takes the newest row id from Last; later saves
                // update that same row.
                if (recordId == -1) {
                    database.insert(contentValues, tableName);
                    recordId = database.Last(tableName);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    database.update(contentValues, tableName, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                saved = true;
                // A backup is made after each insert or update.
                new AutoBackup(this, true);
            }
            if (requestCode == 3) {
                // The extra is removed so that later cancelled child screens no longer close this
                // activity.
                getIntent().removeExtra("menu");
                recordId = data.getLongExtra("ID", 0);
                fileName = database.select(recordId, tableName, "name");
                setTitle(fileName);
                String cement = database.select(recordId, tableName, "type");
                // Any stored type other than "400" selects the 500 button; the radio listener then
                // sets cementType and recalculates.
                gradeGroup.check(cement.equals("400") ? R.id.m400 : R.id.m500);
                mark = Integer.parseInt(database.select(recordId, tableName, "mark"));
                // Both the values of the marks array and a second set (100, 150, 200, 250, 300)
                // are mapped to list positions; any other stored value leaves the button text
                // unchanged.
                switch (mark) {
                    case 98:
                        markButton.setText(markNames[0]);
                        break;
                    case 100:
                        markButton.setText(markNames[0]);
                        break;
                    case 131:
                        markButton.setText(markNames[1]);
                        break;
                    case 150:
                        markButton.setText(markNames[1]);
                        break;
                    case 164:
                        markButton.setText(markNames[2]);
                        break;
                    case 196:
                        markButton.setText(markNames[3]);
                        break;
                    case 200:
                        markButton.setText(markNames[3]);
                        break;
                    case 250:
                        markButton.setText(markNames[4]);
                        break;
                    case 262:
                        markButton.setText(markNames[4]);
                        break;
                    case 290:
                        markButton.setText(markNames[5]);
                        break;
                    case 300:
                        markButton.setText(markNames[5]);
                        break;
                    case 328:
                        markButton.setText(markNames[6]);
                        break;
                    case 360:
                        markButton.setText(markNames[7]);
                        break;
                }
                CementList.arr_cem.clear();
                // The stored row list replaces the shared static list, and the volume is summed
                // from it again.
                CementList.arr_cem.addAll(Converter.arr(database.select(recordId, tableName, "arr_volume")));
                volume = CementList.sumVolume(CementList.arr_cem);
                String correction = database.select(recordId, tableName, "correction");
                String[] corr = correction.split(",");
                oldCementIndex = Integer.parseInt(corr[0]);
                fluidityIndex = Integer.parseInt(corr[1]);
                gravelSizeIndex = Integer.parseInt(corr[2]);
                gravelHumidity = Integer.parseInt(corr[3]);
                sandSizeIndex = Integer.parseInt(corr[4]);
                sandHumidity = Integer.parseInt(corr[5]);
                armatureVolume = Float.parseFloat(corr[6]);
                // factors follow the loaded correction indices
                cementOldFactor = new double[]{1, 1.1, 1.2, 1.4, 1.6}[oldCementIndex];
                slump = new int[]{3, 7, 12, 17, 24}[fluidityIndex];
                gravelCorrection = new int[]{30, 24, 16, 7, 0}[gravelSizeIndex];
                sandCorrection = new int[]{12, 7, 4, 0, -2}[sandSizeIndex];
                updateResults();
                // When the load was requested from a journal, the result is cached, the class
                // named by the "journal" extra is started on top of the task with the ids passed
                // back, and this screen closes; a wrong class name is only printed, and the screen
                // still finishes.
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
            // Codes 4 and 5 both build the same text into a PDF under the chosen name; they differ
            // only in the last flag passed to SaveToPdfAll (true when sending, false when saving).
            if (requestCode == 4) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName,
                        getString(R.string.concrete), Text(ru.obvador.foreman.cement.CementText.TextS(this)), true);
            }
            if (requestCode == 5) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName,
                        getString(R.string.concrete), Text(ru.obvador.foreman.cement.CementText.TextS(this)), false);
            }
        }
        if (resultCode == RESULT_CANCELED)
            if (getIntent().hasExtra("menu")) finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action that produces output needs a nonzero volume; otherwise a toast is shown and
        // nothing is started.
        switch (item.getItemId()) {
            case R.id.send_txt:
                if (volume != 0)
                    new Send(this, Text(ru.obvador.foreman.cement.CementText.TextS(this)), getString(R.string.concrete));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (volume != 0) {
                    Intent send_pdf_intent = new Intent(this, DialogName.class);
                    send_pdf_intent.putExtra("filename", fileName);
                    startActivityForResult(send_pdf_intent, 4);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.save_activity:
                if (volume != 0) {
                    Intent save_compute_intent = new Intent(this, DialogName.class);
                    save_compute_intent.putExtra("filename", fileName);
                    startActivityForResult(save_compute_intent, 2);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.save_pdf:
                if (volume != 0) {
                    Intent save_pdf_intent = new Intent(this, DialogName.class);
                    save_pdf_intent.putExtra("filename", fileName);
                    startActivityForResult(save_pdf_intent, 5);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.journal:
                Intent open_journal_intent = new Intent(this, ListSave.class);
                open_journal_intent.putExtra("table", tableName);
                startActivityForResult(open_journal_intent, 3);
                break;
            case R.id.help:
                Intent instruction_cement_intent = new Intent(this, Help.class);
                instruction_cement_intent.putExtra("text", getString(R.string.cement_help));
                startActivity(instruction_cement_intent);
                break;
            case R.id.smeta_work:
                if (volume != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            // Reset drops the record link, the name, the saved state, the cache and the rows, but
            // keeps the mark, cement type and corrections as they are.
            case R.id.reset:
                recordId = -1;
                fileName = "";
                saved = false;
                setTitle(R.string.title_concrete);
                new Cache(getApplication()).clear();
                CementList.arr_cem.clear();
                volume = 0;
                updateResults();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // The result is false for every item, including the ones handled above.
        return false;
    }

    @Override
    public void onBackPressed() {
        // A dialog is shown only when there is a volume that has not been saved; otherwise the
        // cache is cleared and the screen closes.
        boolean unsaved = volume != 0 & !saved;
        if (unsaved) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper created in onCreate is closed together with the activity.
        database.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names differ from the field names; onRestoreInstanceState must read the same
        // keys.
        outState.putInt("betM", mark);
        outState.putInt("cemM", cementType);
        outState.putInt("podSmes", slump);
        outState.putInt("shebD", gravelCorrection);
        outState.putInt("pesD", sandCorrection);
        outState.putDouble("cemOld", cementOldFactor);
        outState.putString("mark", markButton.getText().toString());
        outState.putInt("SpinOldCem", oldCementIndex);
        outState.putInt("SpinFluidity", fluidityIndex);
        outState.putInt("SpinDGravel", gravelSizeIndex);
        outState.putInt("humidity_gravel", gravelHumidity);
        outState.putInt("SpinDSand", sandSizeIndex);
        outState.putInt("humidity_sand", sandHumidity);
        outState.putFloat("armatureV", armatureVolume);
        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mark = savedInstanceState.getInt("betM");
        cementType = savedInstanceState.getInt("cemM");
        slump = savedInstanceState.getInt("podSmes");
        gravelCorrection = savedInstanceState.getInt("shebD");
        sandCorrection = savedInstanceState.getInt("pesD");
        cementOldFactor = savedInstanceState.getDouble("cemOld");
        markButton.setText(savedInstanceState.getString("mark"));
        // Only the index, humidity and armature keys have defaults (the current field values); the
        // other keys fall back to the Bundle defaults.
        oldCementIndex = savedInstanceState.getInt("SpinOldCem", oldCementIndex);
        fluidityIndex = savedInstanceState.getInt("SpinFluidity", fluidityIndex);
        gravelSizeIndex = savedInstanceState.getInt("SpinDGravel", gravelSizeIndex);
        gravelHumidity = savedInstanceState.getInt("humidity_gravel", gravelHumidity);
        sandSizeIndex = savedInstanceState.getInt("SpinDSand", sandSizeIndex);
        sandHumidity = savedInstanceState.getInt("humidity_sand", sandHumidity);
        armatureVolume = savedInstanceState.getFloat("armatureV", armatureVolume);
        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
        // The static row list normally survives a recreation; it is filled from the cached
        // "arr_cem" string only when it is empty, and the volume is summed again from it.
        if (CementList.arr_cem.size() == 0 | CementList.arr_cem == null) {
            CementList.arr_cem.addAll(Converter.arr(new Cache(this).getString("arr_cem")));
            volume = CementList.sumVolume(CementList.arr_cem);
        }
        updateResults();
    }
}
