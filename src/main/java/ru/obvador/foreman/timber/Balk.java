/*
 * Runs a timber-beam calculator screen: three dimensions entered in millimetres give the volume of
 * one piece, and S is read either as a total volume to turn into a piece count or as a piece count
 * to turn into a volume, with an optional price giving a total. Every edit and button toggle
 * funnels into Result, which refreshes the output and the shared fields st, part, kol, count,
 * volume and sum that Text, the menu actions and the save path read afterwards. Calculations are
 * stored in and reloaded from a database table through DBSave, with onActivityResult dispatching
 * on the request code of the naming and list screens. The mode flags ko and rb, plus id, filename
 * and sav, are carried across recreation in the instance-state bundle.
 */
package ru.obvador.foreman.timber;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Balk extends AppCompatActivity implements TextWatcher{
    /**
     * L, W and H take length, width and height in millimetres; S takes the amount whose meaning ko
     * selects; C takes the price.
     */
    EditText L, W, H, S, C;
    Button bB, bC;
    TextView resLen, rub, txt;
    /**
     * st holds the volume of one piece in cubic metres after Result; the menu actions and
     * onBackPressed treat zero as nothing calculated.
     */
    double len, st, part, tarif, d, wod;
    double kol;
    double count, volume;
    double sum;
    /**
     * Row of the current record in tab_name, or -1 while unsaved; it decides between insert and
     * update.
     */
    long id;
    NumberFormat mLen, mVol;
    String rub_sh, kol_sh, currency;
    /**
     * ko true means S is a volume to convert into a piece count, false means S is a piece count;
     * rb tracks whether bC shows kol_sh and is what the saved state keeps.
     */
    boolean rb = false, ko = true;
    String filename;
    public String tab_name;
    /**
     * True once the calculation is saved or loaded, which lets onBackPressed skip the exit dialog.
     */
    boolean sav = false;
    DBSave dbHelper;
    Spanned tx, m3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balk);
        // Table name used for every DBSave call and passed to ListSave.
        tab_name = getString(R.string.tab_name_balk);

        dbHelper = new DBSave(this);

        kol_sh = getString(R.string.price_sht);
        rub_sh = getString(R.string.quantity);
        tx = Span.fromHtml(getString(R.string.price_kub));
        m3 = Span.fromHtml(getString(R.string.m3_xml));
        currency = Units.currency(this);

        L = (EditText) findViewById(R.id.l);
        W = (EditText) findViewById(R.id.w);
        H = (EditText) findViewById(R.id.h);
        S = (EditText) findViewById(R.id.kol);
        C = (EditText) findViewById(R.id.price);
        txt = (TextView) findViewById(R.id.text_var);
        resLen = (TextView) findViewById(R.id.res);
        rub = (TextView) findViewById(R.id.currency);
        rub.setText(currency);
        bB = (Button) findViewById(R.id.check_button1);
        bC = (Button) findViewById(R.id.price_button);

        // Defaults apply only on first creation; after recreation onRestoreInstanceState sets
        // these from the bundle.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            // S gets its default before any listener is attached, so this does not run Result.
            S.setText("1");
            txt.setText(m3);
            ko = true;
            bC.setText(tx);
            rb = false;
        }

        // mLen formats counts and money to at most two decimals, mVol volumes to three, both in
        // the default locale.
        mLen = NumberFormat.getInstance();
        mLen.setMaximumFractionDigits(2);
        mVol = NumberFormat.getInstance();
        mVol.setMaximumFractionDigits(3);

        // Each field's filter is registered before this activity, so it sees every edit before
        // afterTextChanged runs Result.
        L.addTextChangedListener(new FilterMM(L));
        L.addTextChangedListener(this);
        W.addTextChangedListener(new FilterMM(W));
        W.addTextChangedListener(this);
        H.addTextChangedListener(new FilterMM(H));
        H.addTextChangedListener(this);
        C.addTextChangedListener(new FilterM(C));
        C.addTextChangedListener(this);
        S.addTextChangedListener(new FilterM(S));
        S.addTextChangedListener(this);

        // An "ID" extra reuses the load path of request code 1, reading that extra straight from
        // the launching intent.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            sav = true;
        }
        // With a "menu" extra the saved-record list opens at once; cancelling it ends this
        // activity through the last line of onActivityResult.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), 1);
            sav = true;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button1:
                // bB toggles between rub_sh and m3 and ko is derived from the new text, so ko is
                // true only while bB shows rub_sh; txt then labels S with m3 in that state and
                // with the unit string otherwise.
                bB.setText(bB.getText().equals(rub_sh) ? m3 : rub_sh);
                ko = bB.getText().equals(rub_sh);
                txt.setText(bB.getText().equals(rub_sh) ? m3 : getString(R.string.unit));
                break;
            case R.id.price_button:
                // Result reads the price basis from bC's text, not from rb, so both are flipped
                // together here.
                bC.setText(bC.getText().equals(kol_sh) ? tx : kol_sh);
                rb = !rb;
                break;
        }
        Result();
    }

    public void Result() {
        // Result runs only when Ftr.et is false for all of L, W, H and S. Otherwise the output is
        // cleared and st is zeroed.
        if ((Ftr.et(L) || Ftr.et(W) || Ftr.et(H) || Ftr.et(S)) == false) {
            len = Float.parseFloat(L.getText()
                    .toString());
            wod = Float.parseFloat(W.getText()
                    .toString());
            d = Float.parseFloat(H.getText()
                    .toString());
            if (Ftr.et(C)) tarif = 0;
            else tarif = Float.parseFloat(C.getText()
                    .toString());
            // Millimetres to metres: 6000, 150 and 100 mm give st = 6 * 0.15 * 0.1 = 0.09 m³.
            len = len * 0.001;
            wod = wod * 0.001;
            d = d * 0.001;
            st = len * wod * d;

            // With S = 1 m³ and st = 0.09, part = ceil(11.11) = 12, rounded up so the pieces cover
            // the volume; at 500 per piece the sum is 6000, while a price per cubic metre is
            // applied to the 1 m³ itself.
            if (ko) {
                kol = Double.parseDouble(S.getText().toString());
                part = Math.ceil(kol / st);
                if (bC.getText().equals(kol_sh)) sum = tarif * part;
                else sum = tarif * kol;
                resLen.setText(getString(R.string.text_quantity, mLen.format(part)));
            } else {
                // Here S is a piece count: 10 pieces of 0.09 m³ give 0.9 m³, and 8000 per cubic
                // metre gives a sum of 7200.
                count = Float.parseFloat(S.getText().toString());
                volume = st * count;
                if (bC.getText().equals(kol_sh)) sum = tarif * count;
                else sum = volume * tarif;
                resLen.setText(Span.fromHtml(getString(R.string.text_volume, mVol.format(volume))));
            }
            // The sum line is added only when nonzero, so with tarif 0 only the quantity or volume
            // shows.
            if (sum != 0) resLen.append(getString(R.string.text_sum_n, mLen.format(sum), currency));
        } else {
            // Zeroing st makes the save and export actions refuse and lets back close without the
            // dialog.
            resLen.setText("");
            st = 0;
        }
    }

    /**
     * Builds the plain-text report for sending, PDF export and the journal cache from the values
     * left by the last Result run.
     */
    public String Text() {
        String name = "";
        String text2 = "";
        // The record name heads the report only once set; filename starts as an empty string, so
        // equals never runs on null here.
        if (!filename.equals("")) name = filename + "\n\n";
        if (sum != 0) text2 = "\n" + bC.getText().toString() + ": " + C.getText()
                .toString() + " " + currency + getString(R.string.text_sum_n, mLen.format(sum),
                currency);
        String text1;
        // ko picks which pair is reported: the entered volume with the piece count, or the entered
        // count with the volume.
        if (ko) text1 = getString(R.string.timber_text, mVol.format(kol), mLen.format(part)) + text2;
        else text1 = getString(R.string.timber_text1, mLen.format(count), mVol.format(volume)) + text2;
        String text = name + getString(R.string.text_balk, L.getText(), W.getText(), H.getText()) + text1;
        return text;
    }

    /**
     * Pairs the title string with the report; this list is what goes into Cache under "journal"
     * before another screen takes over.
     */
    public ArrayList TextJ() {
        ArrayList<String> text = new ArrayList<String>();
        text.add(getString(R.string.plank_balk));
        text.add(Text());
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the naming dialog for saving, 1 the saved-record list or the
        // launching intent, 2 and 3 the naming dialog for sending or saving a PDF.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    filename = data.getStringExtra("filename");
                    // Locale.ENGLISH keeps the stored timestamp's digits the same whatever the
                    // device locale.
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                    Date date = new Date(System.currentTimeMillis());
                    String datetime = format.format(date);
                    String rb_text;
                    // The mode is stored as the text of rub_sh or m3; loading compares it against
                    // rub_sh only, so any other value reads back as ko false.
                    if (ko) rb_text = rub_sh;
                    else rb_text = String.valueOf(m3);
                    ContentValues cv = new ContentValues();
                    cv.put("date", datetime);
                    cv.put("name", filename);
                    cv.put("l", L.getText().toString());
                    cv.put("w", W.getText().toString());
                    cv.put("h", H.getText().toString());
                    cv.put("quantity", S.getText().toString());
                    cv.put("rb", rb_text);
                    cv.put("price", C.getText().toString());
                    cv.put("price_pos", bC.getText().toString());
                    // The first save inserts and takes the new row id from Last, so later saves of
                    // the same calculation update that row instead of adding another.
                    if (id == -1) {
                        dbHelper.insert(cv, tab_name);
                        id = dbHelper.Last(tab_name);
                        Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                    } else {
                        dbHelper.update(cv, tab_name, id);
                        Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                    }
                    sav = true;
                    new AutoBackup(this, true);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // With "menu" removed, a later cancelled result no longer closes the activity
                    // once a record has loaded.
                    getIntent().removeExtra("menu");
                    id = data.getLongExtra("ID", 0);
                    filename = dbHelper.select(id, tab_name, "name");
                    setTitle(filename);
                    // Each setText fires afterTextChanged and runs Result with the old mode flags;
                    // the explicit Result below recomputes once flags and both buttons match the
                    // record.
                    L.setText(dbHelper.select(id, tab_name, "l"));
                    W.setText(dbHelper.select(id, tab_name, "w"));
                    H.setText(dbHelper.select(id, tab_name, "h"));
                    S.setText(dbHelper.select(id, tab_name, "quantity"));

                    if (dbHelper.select(id, tab_name, "rb")
                            .equals(rub_sh)) {
                        bB.setText(rub_sh);
                        ko = true;
                        rb = true;
                        txt.setText(m3);
                    } else {
                        bB.setText(m3);
                        ko = false;
                        rb = false;
                        txt.setText(getString(R.string.unit));
                    }
                    C.setText(dbHelper.select(id, tab_name, "price"));
                    // The price basis comes from the stored button text, and rb is set to match
                    // bC.
                    if (dbHelper.select(id, tab_name, "price_pos")
                            .equals(kol_sh)) {
                        bC.setText(kol_sh);
                        rb = true;
                    } else {
                        bC.setText(tx);
                        rb = false;
                    }
                    Result();
                    // When opened from a journal, the loaded report is cached and the class named
                    // by the "journal" extra is brought back with its name_id and id; finish runs
                    // even if that class cannot be found.
                    if (getIntent().hasExtra("journal")) {
                        Cache cache = new Cache(this);
                        cache.setArray("journal", TextJ());
                        try {
                            startActivity(new Intent(this, Class.forName(
                                    getIntent().getStringExtra("journal")))
                                    .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                    .putExtra("id", getIntent().getLongExtra("id", 0))
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    filename = data.getStringExtra("filename");
                    // The final argument is true for request 2 (send_pdf) and false for request 3
                    // (save_pdf); both reuse the current report.
                    new SaveToPdfAll(this, filename, getString(R.string.plank_balk), Text(), true);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    filename = data.getStringExtra("filename");
                    new SaveToPdfAll(this, filename, getString(R.string.plank_balk), Text(), false);
                }
                break;
        }
        // A cancelled result closes the activity only while "menu" is still present, that is, when
        // opened straight into the list and nothing has loaded yet.
        if (resultCode == RESULT_CANCELED) if (getIntent().hasExtra("menu")) finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving and export need st != 0, a finished Result with nonzero dimensions; each passes
        // the current filename to DialogName as the suggested name.
        switch (item.getItemId()){
            case R.id.save_activity:
                if (st != 0) startActivityForResult(new Intent(Balk.this, DialogName.class)
                    .putExtra("filename", filename), 0);
                else Toast.makeText(Balk.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.journal:
                startActivityForResult(new Intent(Balk.this, ListSave.class)
                        .putExtra("table", tab_name), 1);
                break;
            case R.id.save_pdf:
                if (st != 0) startActivityForResult(new Intent(Balk.this, DialogName.class)
                    .putExtra("filename", filename), 3);
                else Toast.makeText(Balk.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (st != 0) startActivityForResult(new Intent(Balk.this, DialogName.class)
                    .putExtra("filename", filename), 2);
                else Toast.makeText(Balk.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_txt:
                if (st != 0)  new Send(Balk.this, Text(), getString(R.string.plank_balk));
                else Toast.makeText(Balk.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // Hands the report to ListName through the same Cache key as the journal path.
            case R.id.smeta_work:
                if (st != 0) {
                    Cache cache = new Cache(this);
                    cache.setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else Toast.makeText(Balk.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                // Dropping id and filename detaches the screen from the stored record, so the next
                // save inserts a new row.
                id = -1;
                filename = "";
                sav = false;
                setTitle(R.string.title_plank_balk);
                L.setText("");
                W.setText("");
                H.setText("");
                S.setText("1");
                C.setText("");
                // Result also zeroes st on the cleared fields.
                st = 0;
                Result();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when a result exists that has not been saved or loaded.
        if ((!sav & (st != 0))) new DialogExit().show(getFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Only flags and record identity go into the bundle; the EditText contents come back
        // through the views' own saved state.
        saveInstanceState.putBoolean("ko", ko);
        saveInstanceState.putBoolean("price_unit", rb);
        saveInstanceState.putString("filename", filename);
        saveInstanceState.putBoolean("save", sav);
        saveInstanceState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        ko = saveInstanceState.getBoolean("ko");
        rb = saveInstanceState.getBoolean("price_unit");
        // Button and label texts are rebuilt from the flags so that Result, which reads bC's text,
        // agrees with the restored mode.
        bB.setText(ko ? rub_sh : m3);
        txt.setText(ko ? m3 : getString(R.string.unit));
        bC.setText(rb ? kol_sh : tx);
        filename = saveInstanceState.getString("filename");
        sav = saveInstanceState.getBoolean("save");
        id = saveInstanceState.getLong("id");
        // Recalculates once the restored field texts and flags are both in place.
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change in any of the five fields recalculates immediately.
        Result();
    }
}
