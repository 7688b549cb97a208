/*
 * Computes how much soft insulation a set of wall areas needs, and lets the user save, reload,
 * share and export that calculation. Inputs are piece length, width and thickness in millimetres,
 * a layer count, a pack size and a price. Result turns them into a report against the static area
 * summed from InsulantListWall.arr_insulant, and it re-runs on every text change, type choice and
 * layer step. onActivityResult dispatches by request code: naming dialogs lead to a DBSave insert
 * or update or to a PDF, and a ListSave pick reloads every field. Instance state is saved field by
 * field, and the wall list is rebuilt from Cache when it is lost.
 */
package ru.obvador.foreman.insulant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class SoftInsulant extends AppCompatActivity implements TextWatcher {

    /**
     * Total area in m² that Result works from. Being static, it outlives a single instance of this
     * activity; it is zeroed on a fresh start and by the reset item. It must be non-zero for a
     * result and for saving, sending, PDF or journal export.
     */
    static float area;
    /**
     * Values left by the last Result call. Text reads count, pac, height and sum from here instead
     * of recomputing, so its report matches whatever Result last produced.
     */
    float length, width, height,
            quant_pack, sum, pac, rol_sq, count, price;
    TextView resultView, currencyView, countView;
    Button addWall, insulantSpin;
    LinearLayout pps_pack;
    String[] insulant_var;
    ListView listView;
    AlertDialog dialog;
    /**
     * var indexes insulant_var: 0 shows the pack-size panel and 1 hides it. kol is the number of
     * layers, kept between 1 and 5 by plus and minus.
     */
    int var, kol;
    /**
     * Set once the calculation has been saved or loaded; while it is false and area is non-zero,
     * back press opens DialogExit instead of leaving.
     */
    boolean save;
    /**
     * Database row of the current calculation, -1 until the first save; it decides between insert
     * and update.
     */
    long id;
    NumberFormat formatter;
    DecimalFormat df;
    DecimalFormatSymbols symbols;
    DBSave dbSave;
    String fileName, currency, sht;
    public String tab_name;
    String pack;
    EditText l, w, h, quantPack, pr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulant);
        tab_name = getString(R.string.tab_name_soft_insulant);

        sht = getString(R.string.price_sht);
        pack = getString(R.string.price_pack);

        // df is built with '.' as its decimal separator, while formatter uses the default locale
        // with at most two fraction digits; all shown output goes through formatter.
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        df = new DecimalFormat("0.##", symbols);
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);

        currency = Units.currency(this);

        insulantSpin = (Button) findViewById(R.id.insulant_spin);

        CharSequence variantUtepl[] = getResources()
                .getTextArray(R.array.insulant_var);

        insulantSpin.setText(variantUtepl[0]);
        l = (EditText) findViewById(R.id.l);
        w = (EditText) findViewById(R.id.w);
        h = (EditText) findViewById(R.id.h);
        countView = (TextView) findViewById(R.id.kol_vo);
        pps_pack = (LinearLayout) findViewById(R.id.pack_pps);
        quantPack = (EditText) findViewById(R.id.quant_pack);
        pr = (EditText) findViewById(R.id.price);
        resultView = (TextView) findViewById(R.id.res);
        currencyView = (TextView) findViewById(R.id.currency);
        currencyView.setText(currency);
        addWall = (Button) findViewById(R.id.addSWall);

        // Each field gets its filter watcher before this activity, and watchers run in the order
        // they were added, so the filter handles an edit before Result parses the text.
        l.addTextChangedListener(new FilterMM(l));
        l.addTextChangedListener(this);

        w.addTextChangedListener(new FilterMM(w));
        w.addTextChangedListener(this);

        h.addTextChangedListener(new FilterMM(h));
        h.addTextChangedListener(this);

        quantPack.addTextChangedListener(new FilterMM(quantPack));
        quantPack.addTextChangedListener(this);

        pr.addTextChangedListener(new FilterM(pr));
        pr.addTextChangedListener(this);

        dbSave = new DBSave(this);

        insulant_var = getResources().getStringArray(R.array.insulant_var);

        // One dialog holding the type list is built once; Dialog shows it and the item listener
        // dismisses it.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        dialog = builder.create();

        listView = (ListView) view.findViewById(R.id.listView);

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_list_item, insulant_var);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Defaults apply only on a fresh start: a 1000 x 600 x 50 mm piece, type 0, one layer and
        // no saved row. The shared wall list is cleared so no walls carry over from an earlier
        // session. Setting these texts fires the watchers, which call Result.
        if (savedInstanceState == null) {
            id = -1;
            var = 0;
            kol = 1;
            l.setText(String.valueOf("1000"));
            w.setText(String.valueOf("600"));
            h.setText(String.valueOf("50"));
            fileName = "";
            pps_pack.setVisibility(View.VISIBLE);
            InsulantListWall.arr_insulant.clear();
            area = 0f;

        }

        // An "ID" extra loads that row at once by reusing the request-code-1 branch of
        // onActivityResult with the launching intent.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            save = true;
        }

        // A "menu" extra opens the saved list first; if that list is cancelled, this activity
        // finishes as well.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            Intent intent = new Intent(this, ListSave.class);
            intent.putExtra("table", tab_name);
            startActivityForResult(intent, 1);
            save = true;
        }
    }

    /**
     * Maps a list position to a type: 0 shows the pack panel and 1 hides it. Other positions leave
     * var unchanged but still set the button text. It is also called directly when a saved row is
     * loaded.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                           int i, long l) {
            switch (i) {
                case 0:
                    var = 0;
                    pps_pack.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    var = 1;
                    pps_pack.setVisibility(View.GONE);
                    break;
            }
            insulantSpin.setText(insulant_var[i]);
            Result();
            dialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Re-running on resume picks up area changes made in InsulantListWall, which S opens.
        Result();
    }

    public void Dialog(View view) {
        dialog.show();
    }

    public void plus(View view) {
        // The layer count is capped at 5; each step updates the counter text and recalculates.
        if (kol != 5) {
            kol++;
            countView.setText(String.format("%s", kol));
            Result();
        }
    }

    public void minus(View view) {
        if (kol != 1) {
            kol--;
            countView.setText(String.format("%s", kol));
            Result();
        }
    }

    public void S(View view) {
        startActivity(new Intent(this, InsulantListWall.class));
    }

    /**
     * Labels the area button first. Only when area is non-zero and Ftr.et is false for l, w and h
     * does it parse the inputs and write the result text; otherwise it clears that text.
     */
    public void Result() {
        if (area != 0) {
            addWall.setText(Span.fromHtml(getString(R.string.text_square,
                    formatter.format(area))));
        } else {
            addWall.setText(getString(R.string.square));
        }

        if (area != 0 && !Ftr.et(l) && !Ftr.et(w) && !Ftr.et(h)) {

            length = Float.parseFloat(l.getText().toString());
            width = Float.parseFloat(w.getText().toString());
            height = Float.parseFloat(h.getText().toString());
            // When Ftr.et is true for the pack field, the pack size falls back to 1; for the price
            // field it falls back to 0.
            quant_pack = Ftr.et(quantPack) ? 1 : Float.parseFloat(quantPack
                    .getText().toString());
            price = Ftr.et(pr) ? 0 : Float.parseFloat(pr
                    .getText().toString());

            // one piece's area in m², from its dimensions in mm
            rol_sq = (float) (length * width * 1e-6);
            // Rounding happens per layer before multiplying. Area 10 m² with a 1000 x 600 piece
            // gives rol_sq 0.6, and 10 / 0.6 = 16.67 rounds up to 17; two layers make count 34.
            // With 8 pieces per pack, pac = ceil(4.25) = 5.
            count = (float) Math.ceil(area / rol_sq) * kol;
            pac = (float) Math.ceil(count / quant_pack);

            // Type 0 reports pieces, plus a pack line only if the pack field was filled. Type 1
            // reports count under the pack label, so each piece counts as one pack.
            if (var == 0) {
                resultView.setText(getString(R.string.ins_text, formatter.format(count)));
                if (!Ftr.et(quantPack)) {
                    resultView.append(getString(R.string.ins_pack_text,
                            formatter.format(pac)));
                }
            } else {
                resultView.setText(getString(R.string.ins_pack_text,
                        formatter.format(count)));
            }
            // Total thickness is piece thickness times layers, for example 50 mm x 2 = 100.
            resultView.append(getString(R.string.ins_thick_text,
                    formatter.format(height * kol)));
            // The price applies per pack for type 0 (5 packs at 100 give 500) and per piece for
            // type 1. With no price, no sum line is written and sum keeps its earlier value.
            if (price != 0) {
                if (var == 1) {
                    sum = price * count;
                    resultView.append(getString(R.string.text_sum_n,
                            formatter.format(sum), currency));
                } else {
                    if (quant_pack != 0) {
                        sum = price * pac;
                        resultView.append(getString(R.string.text_sum_n,
                                formatter.format(sum), currency));
                    }
                }
            }
        } else {
            resultView.setText("");
        }
    }

    /**
     * Builds the plain-text report used for sending, PDF and the journal. It contains the optional
     * file name, the caller's lines, the raw inputs, the type, thickness, counts and price line.
     * The fields it reads come from the last Result call, so Result must already reflect the
     * current input.
     */
    public String Text(ArrayList array) {
        String pr, pc_text;
        if (price == 0) {
            pr = "";
        } else {
            pr = getString(R.string.price_pack) + ": " + this.pr.getText() + " "
                    + currency + getString(R.string.text_sum_n,
                    formatter.format(sum), currency);
        }
        // The pack line is skipped only for type 0 with an empty pack size; type 1 puts count in
        // it instead of pac.
        if (var == 0 && Ftr.et(quantPack)) {
            pc_text = "";
        } else {
            pc_text = getString(R.string.ins_pack_text, formatter.format(var == 0 ? pac : count));
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (!fileName.equals("")) {
            stringBuilder.append(fileName).append("\n\n");
        }
        for (int i = 0; i < array.size(); i++) {
            stringBuilder.append(array.get(i)).append("\n");
        }
        stringBuilder.append(getString(R.string.ins_length, l.getText())).append("\n");
        stringBuilder.append(getString(R.string.ins_width, w.getText())).append("\n");
        stringBuilder.append(getString(R.string.ins_height, h.getText())).append("\n");
        stringBuilder.append(getString(R.string.type_insulat)).append(": ").append(insulant_var[var]).append("\n");
        stringBuilder.append(getString(R.string.ins_thick_text, formatter.
                format(height * kol))).append("\n");
        stringBuilder.append(getString(R.string.ins_text, formatter.format(count)));
        stringBuilder.append(pc_text).append("\n");
        // plain-text unit for square metres
        return stringBuilder.append(pr).toString().replace("\u043c2", "\u043A\u0432.\u043C.");
    }

    /**
     * Two-element list cached for the journal: a title and the full report.
     */
    public ArrayList TextJ() {
        ArrayList array = new ArrayList();
        array.add(getString(R.string.insulant));
        array.add(Text(InsulantText.TextS(this)));
        return array;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // Request code 0 comes from the naming dialog. The row stores the raw field texts and
            // the wall list serialised by Converter.arr, so a later load restores exactly what was
            // typed.
            if (requestCode == 0) {
                fileName = intent.getStringExtra("filename");
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                String currentDateandTime = sdf.format(new Date(System
                        .currentTimeMillis()));
                ContentValues re = new ContentValues();
                re.put("date", currentDateandTime);
                re.put("name", fileName);
                re.put("arr_square", Converter.arr(InsulantListWall.arr_insulant));
                re.put("type", String.valueOf(var));
                re.put("l", l.getText().toString());
                re.put("w", w.getText().toString());
                re.put("h", h.getText().toString());
                re.put("layer", String.valueOf(kol));
                re.put("pieces", quantPack.getText().toString());
                re.put("price", pr.getText().toString());

                // A new row is inserted and id becomes dbSave.Last, so later saves update that
                // same row.
                if (id == -1) {
                    dbSave.insert(re, tab_name);
                    id = dbSave.Last(tab_name);
                    Toast to = Toast.makeText(this, R.string.file_written,
                            Toast.LENGTH_LONG);
                    to.show();
                } else {
                    dbSave.update(re, tab_name, id);
                    Toast to = Toast.makeText(this, R.string.file_updated,
                            Toast.LENGTH_LONG);
                    to.show();
                }
                save = true;
                new AutoBackup(this, true);
            }

            // Request code 1 is a row chosen in ListSave, or the launching intent when it carried
            // "ID". Removing "menu" stops a later cancel from closing the activity.
            if (requestCode == 1) {
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);

                fileName = dbSave.select(id, tab_name, "name");
                setTitle(fileName);

                var = Integer.parseInt(dbSave.select(id, tab_name, "type"));
                insulantSpin.setText(insulant_var[var]);
                // Calling the listener directly sets var and the panel visibility, then dismisses
                // the dialog. The stored type must be a valid index into insulant_var.
                itemClickListener.onItemClick(null, listView, var, var);

                l.setText(dbSave.select(id, tab_name, "l"));
                w.setText(dbSave.select(id, tab_name, "w"));
                h.setText(dbSave.select(id, tab_name, "h"));

                // The static wall list is replaced rather than merged, and area is recomputed from
                // it before Result runs.
                InsulantListWall.arr_insulant.clear();
                InsulantListWall.arr_insulant.addAll(Converter.arr((dbSave.select(id, tab_name, "arr_square"))));
                area = InsulantListWall.sumSquare(InsulantListWall.arr_insulant);

                kol = Integer.parseInt(dbSave.select(id, tab_name, "layer"));
                countView.setText(String.valueOf(kol));

                quantPack.setText(dbSave.select(id, tab_name, "pieces"));
                pr.setText(dbSave.select(id, tab_name, "price"));

                if (var == 0) {
                    pps_pack.setVisibility(View.VISIBLE);
                } else {
                    pps_pack.setVisibility(View.GONE);
                }

                Result();

                // A "journal" extra means the load is only an export. The report is cached under
                // "journal", the activity named by that extra is started with the passed ids and
                // FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes.
                if (getIntent().hasExtra("journal")) {
                    try {
                        new Cache(this).setArray("journal", TextJ());
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                .putExtra("id", getIntent().getLongExtra("id", 0)).
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            // Request codes 2 and 3 both take a name and build a PDF of the report; they differ
            // only in the last SaveToPdfAll flag.
            if (requestCode == 2) {
                fileName = intent.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.insulant),
                        Text(InsulantText.TextS(this)), true);
            }
            if (requestCode == 3) {
                fileName = intent.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.insulant),
                        Text(InsulantText.TextS(this)), false);
            }
        }

        // When the activity was opened through "menu" and the list was left without a choice,
        // nothing was loaded, so the activity closes.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sending, saving and export action needs a non-zero area; otherwise it shows
        // error_no_value. The method returns false in every case.
        switch (item.getItemId()) {
            case R.id.smeta_work:
                if (area != 0) {
                    Cache cashe = new Cache(this);
                    cashe.setArray("journal", TextJ());
                    startActivity(new Intent(SoftInsulant.this, ListName.class));
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            case R.id.send_txt:
                if (area != 0) {
                    new Send(this, Text(InsulantText.TextS(this)), getString(R.string.insulant));
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            case R.id.save_activity:
                if (area != 0) {
                    Intent inte = new Intent(this, DialogName.class);
                    inte.putExtra("filename", fileName);
                    startActivityForResult(inte, 0);
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            case R.id.send_pdf:
                if (area != 0) {
                    Intent inte = new Intent(this, DialogName.class);
                    inte.putExtra("filename", fileName);
                    startActivityForResult(inte, 2);
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            case R.id.save_pdf:
                if (area != 0) {
                    Intent inte = new Intent(this, DialogName.class);
                    inte.putExtra("filename", fileName);
                    startActivityForResult(inte, 3);
                } else {
                    Toast t = Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            case R.id.journal:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 1);
                break;
            case R.id.reset:
                // Reset clears the inputs, the link to the saved row, the cache and the shared
                // wall list. The chosen type and its panel visibility stay as they were.
                id = -1;
                fileName = "";
                save = false;
                setTitle(R.string.title_insulant);
                l.setText("");
                w.setText("");
                h.setText("");
                countView.setText("1");
                kol = 1;
                quantPack.setText("");
                pr.setText("");
                area = 0;
                new Cache(getApplication()).clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.help:
                Intent in = new Intent(this, Help.class);
                in.putExtra("text", getString(R.string.insulant_help));
                startActivity(in);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With unsaved work and a non-zero area, DialogExit is shown; otherwise the cache is
        // cleared before finishing.
        if (area != 0 & !save) {
            new DialogExit()
                    .show(getFragmentManager(), "DialogExit");
        } else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbSave is closed only here, so it stays open for every request while the activity lives.
        dbSave.close();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // This fires for every watched field, so any edit re-runs Result.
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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("insulant_spin", insulantSpin.getText()
                .toString());
        // kol and the counter text are stored separately. fileName, save and id are kept so that a
        // recreated activity still updates the same row.
        savedInstanceState.putInt("var", var);
        savedInstanceState.putString("L", l.getText().toString());
        savedInstanceState.putString("W", w.getText().toString());
        savedInstanceState.putString("H", h.getText().toString());
        savedInstanceState.putInt("kol", kol);
        savedInstanceState.putString("Kol", countView.getText().toString());
        savedInstanceState.putString("quant_pack", quantPack.getText().toString());
        savedInstanceState.putString("Price", pr.getText().toString());
        savedInstanceState.putString("filename", fileName);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        insulantSpin.setText(savedInstanceState.getString("insulant_spin"));
        var = savedInstanceState.getInt("var");
        l.setText(savedInstanceState.getString("L"));
        w.setText(savedInstanceState.getString("W"));
        h.setText(savedInstanceState.getString("H"));
        kol = savedInstanceState.getInt("kol");
        countView.setText(savedInstanceState.getString("Kol"));
        quantPack.setText(savedInstanceState.getString("quant_pack"));
        pr.setText(savedInstanceState.getString("Price"));
        pps_pack.setVisibility(var == 1 ? View.GONE : View.VISIBLE);
        fileName = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The static list is empty when the process has been recreated. It is then rebuilt from
        // the "arr_insulant" string in Cache, and area is recomputed before the final Result.
        if (InsulantListWall.arr_insulant.size() == 0) {
            InsulantListWall.arr_insulant.addAll(Converter.arr(new Cache(this).getString("arr_insulant")));
            area = InsulantListWall.sumSquare(InsulantListWall.arr_insulant);
        }
        Result();
    }
}
