/*
 * Works out how many plinth pieces of a given length are needed to cover a perimeter, and
 * optionally what they cost, priced per piece or per metre. Each edit to the three fields passes
 * through afterTextChanged into Result(), which updates quantity, sum and the result text, and
 * clears the save flag. Menu actions reuse those fields. A name chosen in DialogName comes back
 * through onActivityResult as request 0 (store in the database table tab_name), 2 (send as PDF) or
 * 3 (save as PDF). ListSave returns request 1, which loads a stored record. The id is -1 while the
 * current data has no database row.
 */
package ru.obvador.foreman.plinth;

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
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Plinth extends AppCompatActivity implements TextWatcher {
    EditText et_len, et_per, et_price;
    TextView res, currency_text;
    /**
     * Result() sets quantity and sum; the menu actions and onBackPressed treat a quantity of 0 as
     * "nothing calculated".
     */
    float len, per_len, user_price, quantity, material, sum;
    NumberFormat nf;
    DBSave db;
    /**
     * -1 means the data has not been stored yet, so the next save inserts a row; any other value
     * is the row that the next save updates.
     */
    long id;
    String filename, currency, plus_text, add_text;
    public String tab_name;
    /**
     * save suppresses the exit dialog. price_per is true for per-piece pricing and tracks the
     * button label, but Result() decides the pricing by the label text itself.
     */
    boolean save, price_per;
    Button price_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plinth);
        tab_name = getString(R.string.tab_name_plinth);
        plus_text = getString(R.string.price_sht);
        add_text = getString(R.string.price_pm);
        db = new DBSave(this);
        currency = Units.currency(this);
        et_len = (EditText) findViewById(R.id.dl_plin);
        et_per = (EditText) findViewById(R.id.per);
        et_price = (EditText) findViewById(R.id.price);
        res = (TextView) findViewById(R.id.res);
        currency_text = (TextView) findViewById(R.id.currency);
        currency_text.setText(currency);
        price_button = (Button) findViewById(R.id.price_button);
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        // Each field gets the input filter and this activity as watchers, so every change,
        // including programmatic setText, ends in Result().
        et_len.addTextChangedListener(new FilterM(et_len));
        et_len.addTextChangedListener(this);
        et_per.addTextChangedListener(new FilterM(et_per));
        et_per.addTextChangedListener(this);
        et_price.addTextChangedListener(new FilterM(et_price));
        et_price.addTextChangedListener(this);
        // Defaults are set only on a fresh start; after recreation, onRestoreInstanceState
        // supplies them instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            price_button.setText(getString(R.string.price_sht));
            price_per = true;

            et_per.setText(getIntent().getStringExtra("l"));
        }
        // An "ID" extra goes through the same load path as a record picked in ListSave, using the
        // launching intent as the result data. This runs on recreation too, before the saved state
        // is restored over it.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            save = true;
        }
        // A "menu" extra opens the saved-record list at once. Loading a record removes the extra,
        // and cancelling the list while it is still present closes this screen.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
            save = true;
        }
    }

    public void onClick(View v) {
        // Flips between the per-piece and per-metre labels and recomputes, since the label decides
        // how sum is computed.
        if (price_button.getText().equals(add_text))
            price_button.setText(plus_text);
        else
            price_button.setText(add_text);
        price_per = !price_per;
        Result();
    }

    public void Result() {
        if (!Ftr.et(et_len) && !Ftr.et(et_per)) {
            len = Float.parseFloat(et_len.getText().toString());
            per_len = Float.parseFloat(et_per.getText().toString());
            // An empty price counts as 0, which leaves out the cost line here and in Text().
            user_price = Ftr.et(et_price) ? 0 : Float.parseFloat(et_price.getText().toString());
            // Pieces are rounded up to whole ones: length 2.5 and perimeter 12 gives 12 / 2.5 =
            // 4.8, so 5 pieces.
            quantity = (float) Math.ceil(per_len / len);
            // This is the piece length divided by the leftover length of the last piece. In the
            // example, 2.5 / (5 × 2.5 − 12) = 2.5 / 0.5 = 5, which is above 4, so the hint is
            // appended.
            material = (len / (quantity * len - per_len));
            res.setText(getString(R.string.plinth_text, nf.format(quantity)));
            if (user_price != 0) {
                // With price 150 and the example above, per piece gives 150 × 5 = 750, and per
                // metre gives 150 × (5 × 2.5) = 1875.
                if (price_button.getText().equals(getString(R.string.price_sht))) {
                    sum = user_price * quantity;
                } else {
                    sum = user_price * (quantity * len);
                }
                res.append(getString(R.string.text_sum_n, nf.format(sum), currency));
            }
            if (material > 4)
                res.append(getString(R.string.hint_plinth));
        } else {
            // Zeroing quantity and sum makes the save, export, send and estimate actions refuse
            // with an error toast until both fields are valid again.
            res.setText("");
            quantity = 0;
            sum = 0;
        }
    }

    /**
     * Builds the plain-text result from the current field texts and the values of the last
     * Result() call. A nonempty filename is put first, followed by a blank line.
     */
    public String Text() {
        String txt2 = "", txt_file = "";
        if (user_price != 0) {
            txt2 = price_button.getText() + ": " + et_price.getText()
                    + " " + currency + getString(R.string.text_sum_n, nf.format(sum), currency);
        }
        if (!filename.equals(""))
            txt_file = filename + "\n\n";

        return txt_file + getString(R.string.plinth_text_out, et_len.getText(), et_per.getText(),
                getString(R.string.plinth_text, nf.format(quantity)), txt2);
    }

    /**
     * Holds the title and the text in the two-item form that is cached under "journal" for an
     * estimate.
     */
    public ArrayList TextJ() {
        ArrayList<String> sl = new ArrayList<>();
        sl.add(getString(R.string.plinth));
        sl.add(Text());
        return sl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                filename = data.getStringExtra("filename");
                // The timestamp uses day.month.year, two spaces, then 24-hour hours:minutes, with
                // English locale digits.
                String datetime = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).
                        format(new Date(System.currentTimeMillis()));

                ContentValues cv = new ContentValues();
                cv.put("date", datetime);
                cv.put("name", filename);
                cv.put("len", et_len.getText().toString());
                cv.put("per", et_per.getText().toString());
                cv.put("price", et_price.getText().toString());
                // The price mode is stored as the button label. On load it is compared with
                // add_text, and any other stored value loads as per-piece.
                cv.put("price_pos", price_button.getText().toString());

                if (id == -1) {
                    // After an insert, the new row's id is kept so that later saves update this
                    // row instead of adding another.
                    db.insert(cv, tab_name);
                    id = db.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    db.update(cv, tab_name, id);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                save = true;
                // Every successful save, whether an insert or an update, also starts an automatic
                // backup.
                new AutoBackup(this, true);
            }
            if (requestCode == 1) {
                // Removing "menu" stops a later cancel from closing this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = db.select(id, tab_name, "name");
                setTitle(filename);
                // These setText calls fire afterTextChanged, which clears save, so save is set to
                // true again only after Result() at the end.
                et_len.setText(db.select(id, tab_name, "len"));
                et_per.setText(db.select(id, tab_name, "per"));
                et_price.setText(db.select(id, tab_name, "price"));
                if (db.select(id, tab_name, "price_pos").equals(add_text)) {
                    price_button.setText(add_text);
                    price_per = false;
                } else {
                    price_button.setText(plus_text);
                    price_per = true;
                }
                Result();
                save = true;
                // When opened from a journal, the loaded result is cached, control returns to the
                // activity class named in the extra with its name_id and id and CLEAR_TOP, and
                // this screen finishes. A bad class name is only printed, and the screen still
                // finishes.
                if (getIntent().hasExtra("journal")) {
                    new Cache(this).setArray("journal", TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal"))).
                                putExtra("name_id", getIntent().getLongExtra("name_id", 0)).
                                putExtra("id", getIntent().getLongExtra("id", 0)).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            // The name chosen for the PDF also becomes the current filename, so Text() puts it at
            // the top. Request 2 comes from the send-PDF item and request 3 from the save-PDF
            // item, which differ only in the final flag.
            if (requestCode == 2) {
                filename = data.getStringExtra("filename");
                new SaveToPdfAll(this, filename, getString(R.string.plinth), Text(), true);
            }
            if (requestCode == 3) {
                filename = data.getStringExtra("filename");
                new SaveToPdfAll(this, filename, getString(R.string.plinth), Text(), false);
            }
        }
        // A cancel closes the screen only while "menu" is still present, that is, when the list
        // opened at launch was dismissed without a choice.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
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
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                // Resetting id and filename makes the next save insert a new row. Clearing the
                // fields runs Result() through the watchers, which zeroes quantity and sum.
                id = -1;
                filename = "";
                setTitle(R.string.title_plinth);
                et_len.setText("");
                et_per.setText("");
                et_price.setText("");
                quantity = 0;
                Result();
                break;
            case R.id.save_activity:
                // Every export and save action below is guarded the same way: quantity is nonzero
                // only after a successful Result().
                if (quantity != 0)
                    startActivityForResult(new Intent(this, DialogName.class).
                            putExtra("filename", filename), 0);
                else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (quantity != 0)
                    startActivityForResult(new Intent(this, DialogName.class).
                            putExtra("filename", filename), 2);
                else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (quantity != 0)
                    startActivityForResult(new Intent(this, DialogName.class).
                            putExtra("filename", filename), 3);
                else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.journal:
                startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
                break;
            case R.id.send_txt:
                if (quantity != 0)
                    new Send(this, Text(), getString(R.string.plinth));
                else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.smeta_work:
                if (quantity != 0) {
                    // The estimate screen reads the cached title and text.
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.plinth_help));
                startActivity(intent);

                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when there is a result that has not been saved since the
        // last edit. The non-short-circuit & gives the same answer as && for two booleans.
        boolean change = quantity != 0;
        if (change & !save)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the database here means no database call may run after the activity is
        // destroyed.
        db.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("L", et_len.getText().toString());
        outState.putString("Price", et_price.getText().toString());
        outState.putBoolean("price_unit", price_per);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        // Keeping id and filename across recreation means a later save still updates the same row
        // under the same name.
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        et_len.setText(savedInstanceState.getString("L"));
        et_price.setText(savedInstanceState.getString("Price"));
        price_per = savedInstanceState.getBoolean("price_unit");
        // The label is rebuilt from price_per so that Result() prices the same way as before
        // recreation.
        price_button.setText(price_per ? plus_text : add_text);
        filename = savedInstanceState.getString("filename");
        // save is restored after the setText calls above, which cleared it through
        // afterTextChanged.
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // Result() recomputes quantity, sum and the result text from the restored fields.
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
        // Any edit in length, perimeter or price recalculates and marks the result as not saved.
        save = false;
        Result();
    }
}
