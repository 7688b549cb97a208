/*
 * Calculates sawn timber from a piece's length, width and thickness in millimetres, either as the
 * number of pieces needed for a given volume or as the volume of a given number of pieces, with an
 * optional cost. Every input change goes through afterTextChanged, which clears the saved flag and
 * reruns Result. Result stores one piece's volume in v, and a nonzero v gates saving, export,
 * sending and the exit prompt. Calculations are stored in the "balk" table through DBSave and
 * loaded back through ListSave and onActivityResult, with the mode and price labels kept as text
 * columns. Text builds the report used for sharing, PDF export and the journal cache.
 */
package ru.obvador.foreman.calc.timber;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Balk extends BaseActivity implements TextWatcher,
        OnDialogClickListener {

    /**
     * Action codes exchanged with DialogNameFrag2 and onDialogResult; LOAD_ACTIVITY is the request
     * code for picking a saved record in ListSave.
     */
    private static final int SAVE = 0; //кнопка сохранить
    private static final int LOAD_ACTIVITY = 1;
    private static final int SEND_TO_PDF = 2;
    private static final int SAVE_TO_PDF = 3;

    /**
     * Row id of the loaded or last saved record; -1 means not yet stored, which makes the next
     * save an insert instead of an update.
     */
    long id;
    public String tab_name;
    String filename;
    String Path;

    Context ctx;

    DBSave mDBConnector;

    EditText L, W, H, K, Price;
    Button priceButton, checkButton1;
    TextView text_var;
    TextView result, Curr;
    String currency, txt_price_sht;
    String txt_quantity;
    Spanned txt_m3;
    Spanned txt_price_m3;
    /**
     * Results of the last Result call: v is one piece's volume in cubic metres, kol the piece
     * count, vob the total volume, a and k the raw K value for each mode, and sum the cost.
     */
    double l, w, h, v, kol, price, a, vob, k, sum;
    /**
     * ko is true when K holds a volume and the result is a piece count; price_unit follows the
     * price button's label so the label can be restored; save is true while the inputs match what
     * was last saved or loaded.
     */
    boolean ko, price_unit, save;
    long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.balk);
        ctx = this;
        tab_name = "balk";
        currency = PrefsUtil.currency();
        mDBConnector = new DBSave(this);

        Path = getString(Names_num.balk.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        txt_price_sht = getString(R.string.price_piece);
        txt_quantity = getString(R.string.quantity);
        txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
        txt_m3 = ViewUtils.fromHtml(getString(R.string.unit_html_m3));

        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        K = findViewById(R.id.kol);
        Price = findViewById(R.id.price);
        text_var = findViewById(R.id.text_var);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);

        checkButton1 = findViewById(R.id.check_button1);

        priceButton = findViewById(R.id.price_button);

        // Defaults apply only on a first start; after recreation onRestoreInstanceState brings
        // back id, filename, mode and labels.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            K.setText(String.valueOf(1));
            text_var.setText(txt_m3);
            ko = true;

            priceButton.setText(txt_price_m3);
            price_unit = false;
        }

        // Each input gets a CalcPaste click handler with its unit tag and this activity as text
        // watcher, so any change recalculates.
        L.setOnClickListener(new CalcPaste(L, "mm"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "mm"));
        W.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "mm"));
        H.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);
        K.setOnClickListener(new CalcPaste(K, "v"));
        K.addTextChangedListener(this);

        // An intent carrying "ID" loads that record at once by reusing the load branch of
        // onActivityResult. Setting save keeps the exit prompt from showing for an unchanged
        // record.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // When opened with menu = 1, the screen starts on the saved list; cancelling there
        // finishes this activity because the "menu" extra is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(
                    new Intent(this, ListSave.class)
                            .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // filename is empty for an unsaved calculation, so the title falls back to the calculator
        // name in Path.
        setTitle((filename.isEmpty()) ? Path : filename);
        Result();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button1:
                // Toggles the mode label, then reads ko back from the new label so mode and label
                // stay in step; text_var shows the unit of K: cubic metres in quantity mode,
                // pieces otherwise.
                checkButton1.setText((checkButton1.getText().equals(txt_quantity)) ? txt_m3
                        : txt_quantity);
                ko = checkButton1.getText().equals(txt_quantity);
                text_var.setText((checkButton1.getText().equals(txt_quantity)) ? txt_m3
                        : getString(R.string.unit_piece));
                break;
            case R.id.price_button:
                priceButton.setText((priceButton.getText().equals(txt_price_sht)) ? txt_price_m3
                        : txt_price_sht);
                // price_unit only records the toggle for saved state; Result decides per-piece
                // pricing from the button's label.
                price_unit = !price_unit;
                break;
        }
        Result();
    }

    public void Result() {
        // On this early return v is cleared, so no stale result remains.
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(H) || Ftr.et(K)) {
            result.setText("");
            v = 0;
            return;
        } else {

            l = Ftr.getF(L);
            w = Ftr.getF(W);
            h = Ftr.getF(H);

            price = Ftr.getF(Price);

            // Millimetres to metres, so v is in cubic metres: 6000 × 150 × 50 mm gives v = 6 ×
            // 0.15 × 0.05 = 0.045.
            l *= 0.001;
            w *= 0.001;
            h *= 0.001;

            v = l * w * h;

            // K is a total volume here, and the piece count is rounded up: 1 m3 at v = 0.045 gives
            // 1 / 0.045 ≈ 22.2, shown as 23. The price is multiplied by the piece count when the
            // label is per piece, otherwise by the volume a.
            if (ko) {
                a = Ftr.getD(K);
                kol = Math.ceil(a / v);

                sum = ((priceButton.getText().equals(txt_price_sht)) ? kol : a)
                        * price;

                result.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.num(kol), getString(R.string.unit_piece)));

            } else {
                // K is a piece count here: 10 pieces at v = 0.045 give vob = 0.45 m3, and the
                // price applies to k or vob depending on the label.
                k = Ftr.getF(K);

                vob = v * k;

                sum = ((priceButton.getText().equals(txt_price_sht)) ? k : vob)
                        * price;

                result.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume), NFV.num(vob), getString(R.string.unit_html_m3))));
            }
            // A zero sum adds no cost line.
            if (sum != 0)
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.sum),
                        NF.fin(sum), currency));
        }
    }

    /**
     * Report text: an optional name header, the three dimensions in millimetres, then the result
     * line for the current mode and, when sum is nonzero, the price label, the entered price and
     * the sum. It uses the values of the last Result call, so it matches the fields only after
     * Result has run for them.
     */
    public String Text() {
        String text = filename.equals("") ? "" : filename + "\n\n";

        String stoim = "";

        if (sum != 0)
            stoim = String.format("\n%s: %s %s",
                    priceButton.getText().toString(),
                    Price.getText().toString(), currency)
                    + String.format("\n%s: %s %s",
                    getString(R.string.sum), NF.fin(sum),
                    currency);

        String rez;

        if (ko)
            rez = String.format("%s %s %s = %s %s", getString(R.string.in_),
                    NFV.num(a), txt_m3, NF.num(kol),
                    getString(R.string.unit_piece))
                    + stoim;
        else
            rez = String.format("%s %s %s = %s %s", getString(R.string.in_),
                    NF.num(k), getString(R.string.unit_piece),
                    NFV.num(vob), txt_m3) + stoim;

        // The replace runs over the whole assembled text, rewriting every occurrence of the short
        // cubic-metre token into the longer form.
        text += (String.format("%s: %s %s", getString(R.string.length),
                L.getText(), getString(R.string.unit_mm_))
                + String.format("\n%s: %s %s", getString(R.string.width),
                W.getText(), getString(R.string.unit_mm_))
                + String.format("\n%s: %s %s", getString(R.string.thickness),
                H.getText(), getString(R.string.unit_mm_)) + "\n" + rez).replace("м3", "куб.м.");

        return text;
    }

    /**
     * Journal entry: the calculator name followed by the report text, handed to MyCache.setJournal
     * under "journal".
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(Text());
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == LOAD_ACTIVITY) {
                // With "menu" removed, a later cancelled pick from the journal no longer closes
                // this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);

                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);

                // Each setText fires afterTextChanged, which reruns Result and clears save; that
                // is why save is set to true only after all fields are filled.
                L.setText(mDBConnector.select(id, tab_name, "l"));
                W.setText(mDBConnector.select(id, tab_name, "w"));
                H.setText(mDBConnector.select(id, tab_name, "h"));
                K.setText(mDBConnector.select(id, tab_name, "quantity"));

                String rb = mDBConnector.select(id, tab_name, "rb");

                // rb holds the mode label written by onDialogResult, and any other value selects
                // piece mode. The price_unit set here is overwritten by the price_pos branch
                // below.
                if (rb.equals(txt_quantity)) {
                    checkButton1.setText(txt_quantity);
                    ko = true;
                    price_unit = true;
                    text_var.setText(txt_m3);
                } else {
                    checkButton1.setText(txt_m3);
                    ko = false;
                    price_unit = false;
                    text_var.setText(getString(R.string.unit_piece));
                }

                Price.setText(mDBConnector.select(id, tab_name, "price"));

                String price_pos = mDBConnector.select(id, tab_name, "price_pos");
                if (price_pos.equals(txt_price_sht)) {
                    priceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    priceButton.setText(txt_price_m3);
                    price_unit = false;
                }

                Result();
                save = true;

                // When opened with a "journal" extra, the loaded record becomes a journal entry
                // and the activity closes without staying open for editing.
                if (getIntent().hasExtra("journal")) {
                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Only while "menu" is still set, which means before any record was loaded, does
        // cancelling the picker close the calculator.
        if (resultCode == RESULT_CANCELED
                && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String name, int action, int isNew) {
        // The dialog's name becomes the title for every action, PDF export included.
        filename = name;
        setTitle(filename);

        if (action == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", L.getText().toString());
            values.put("w", W.getText().toString());
            values.put("h", H.getText().toString());
            values.put("quantity", K.getText().toString());
            // rb and price_pos store label text, and loading compares against the same labels; a
            // row whose text matches neither loads into piece mode with the per-cubic-metre price.
            values.put("rb", (ko) ? txt_quantity : String.valueOf(txt_m3));
            values.put("price", Price.getText().toString());
            values.put("price_pos", priceButton.getText().toString());

            // object_id is 0 when the intent had no "object_id", and then no object column is
            // written.
            if (object_id != 0)
                values.put("object", object_id);

            // isNew 1 always inserts a new row, even when id points to an existing record.
            // Otherwise a new calculation (id -1) is inserted and a loaded one is updated in
            // place.
            if (isNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(values, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }

        // Saving and sending a PDF differ only in the boolean passed to SaveToPdfAll, which is
        // true for sending.
        if (action == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, Text(), false, object_id);
        if (action == SEND_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, Text(), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 ndf = new DialogNameFrag2(this);
        ndf.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.save_activity:
                // Each action that needs a result checks v, which Result sets to zero while L, W,
                // H or K is left without a value. An unstored calculation opens the name dialog
                // blank; a stored one passes its name and an extra 1.
                if (v != 0) {
                    if (id == -1)
                        ndf.setArg("", SAVE);
                    else
                        ndf.setArg(filename, SAVE, 1);
                    ndf.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (v != 0) {
                    // The report reaches ListName through the journal cache, not through the
                    // intent.
                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                @SuppressWarnings("unused")
                CalcVar calcVar = new CalcVar(this);
                break;
            case R.id.journal:
                startActivityIfNeeded(
                        new Intent(this, ListSave.class)
                                .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.reset:
                // Returns to the state of a new calculation: id -1 makes the next save an insert,
                // and K goes back to 1.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);

                L.setText("");
                W.setText("");
                H.setText("");
                K.setText(String.valueOf(1));
                Price.setText("");

                // v is zeroed here, and Result() also clears it on the cleared fields. That
                // disables the save and export actions and the exit prompt.
                v = 0;

                Result();
                break;

            case R.id.send_text:
                if (v != 0)
                    FileUtil.sendText(this, Text(), Path);
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (v != 0) {
                    ndf.setArg(filename, SAVE_TO_PDF);
                    ndf.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (v != 0) {
                    ndf.setArg(filename, SEND_TO_PDF);
                    ndf.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when there is a result that changed since the last save or
        // load; otherwise the screen closes directly.
        if ((v != 0) & !save) {
            DialogExit dialogExit = new DialogExit();
            dialogExit.show(getSupportFragmentManager(), "DialogExit");
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector opened in onCreate is closed here, so no database call can follow
        // destruction.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Field text is not stored here; the EditText views keep their own text across recreation.
        savedInstanceState.putBoolean("ko", ko);
        savedInstanceState.putBoolean("price_unit", price_unit);
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // super restores the field text, which fires afterTextChanged, clears save and reruns
        // Result with ko still false; so save is read from the bundle afterwards and Result runs
        // again once mode and labels are back.
        ko = savedInstanceState.getBoolean("ko");
        price_unit = savedInstanceState.getBoolean("price_unit");
        checkButton1.setText(ko ? txt_quantity : txt_m3);
        text_var.setText(ko ? txt_m3 : getString(R.string.unit_piece));
        priceButton.setText(price_unit ? txt_price_sht : txt_price_m3);
        filename = savedInstanceState.getString("filename");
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

    @Override
    public void afterTextChanged(Editable s) {
        // Any typed, pasted or programmatic change marks the calculation unsaved and recalculates
        // at once.
        save = false;
        Result();
    }
}
