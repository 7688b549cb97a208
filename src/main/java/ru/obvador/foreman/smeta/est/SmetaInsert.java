/*
 * Screen that adds one job line to an estimate, starting from a price-list entry. onCreate loads
 * the price record named by "id" and the estimate named by "name_id", fills the form, and
 * registers the activity as text watcher on quantity, price and percent. After each edit, result()
 * recomputes the line sum, the estimate total shown in the title, and the adjusted unit price. The
 * next and finish buttons go through onClick, may ask in Dialog whether to copy the entry into the
 * price list, and then end() writes an MDSmeta row. ratio_l and raise are shared by the percent
 * button, result(), end() and the saved instance state.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SmetaInsert extends BaseActivityDL implements TextWatcher {
    TextView items, sum_percent, S;
    EditText Price, Quantity, Percent, Smeta_text;
    SpinnerET Measure;
    Button text_note, ratio_but;
    String item, smeta_text, unit, note, currency;
    /**
     * Set to -1 in onCreate and not changed afterwards; passed as the record id of the new
     * MDSmeta.
     */
    private long MyDataID;
    /**
     * ratio is the estimate's job coefficient, or 1 when the stored value is 0. ratio_l is this
     * line's multiplier from the percent field: 15 with raise gives 1.15, 15 without raise gives
     * 0.85.
     */
    double price, sum, quantity, ratio, ratio_l;
    /**
     * True means the percent raises the price and the button shows the plus drawable; false means
     * it lowers the price.
     */
    boolean raise;
    DBSmeta mDBConnector;
    MDPrice mdBase;
    long object_id, main_id, name_id, id;
    Context mContext;
    Button next;

    /**
     * Request code for the note editor, matched in onActivityResult.
     */
    private static final int NOTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout view =  findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view.addView(inflater.inflate(R.layout.smeta, null, true));

        // Only a fresh start resets the multiplier; on recreation onRestoreInstanceState, which
        // runs after onCreate, puts back the saved ratio_l and raise.
        if (savedInstanceState == null)
            ratio_l = 1.;

        mContext = this;

        mDBConnector = new DBSmeta(this);

        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        id = getIntent().getLongExtra("id", 0);
        currency = mDBConnector.Cur(name_id);

        // A coefficient of 0 is replaced by 1, so the title total is not zeroed out when the
        // estimate has no coefficient.
        if (mDBConnector.selectName(name_id).getRatio_job() != 0F)
            ratio = mDBConnector.selectName(name_id).getRatio_job();
        else
            ratio = 1;

        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());

        items = findViewById(R.id.item);

        next = findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);

        Smeta_text = findViewById(R.id.text);

        Quantity = findViewById(R.id.quantity);
        Quantity.requestFocus();

        Measure = findViewById(R.id.measure);

        Price = findViewById(R.id.price);

        S = findViewById(R.id.s);

        TextView Currency = findViewById(R.id.currency);
        Currency.setText(currency);

        ratio_but = findViewById(R.id.ratio_but);
        Percent = findViewById(R.id.percent);
        sum_percent = findViewById(R.id.sum_percent);
        text_note = findViewById(R.id.text_note);

        ArrayAdapter<String> adapter = new  ArrayAdapter<>
                (this, android.R.layout.simple_spinner_dropdown_item,
                        mDBConnector.list_units());
        Measure.setAdapter(adapter);

        mdBase = mDBConnector.selectPRICE(id);
        MyDataID = -1;

        item = mdBase.getItems();
        items.setText(item);
        unit = mdBase.getMeasure();
        Smeta_text.setText(mdBase.getText());
        Measure.setText(unit);

        // In conversion mode the price-list value is divided by the estimate's currency rate, so
        // the form shows it in the estimate's currency; for example, 300 at rate 75 shows 4.
        if (mDBConnector.Convert(name_id))
            Price.setText(DF.fin((Double.parseDouble(mdBase.getPrice())
                    / mDBConnector.selectName(name_id).getCurrency_rate())));
         else
            Price.setText(mdBase.getPrice());

        ratio_but.setBackgroundResource(R.drawable.plus_but);
        // On a fresh start ratio_l is 1, so perc1() yields "0".
        Percent.setText(perc1());
        raise = true;

        note = "";

        Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
        Quantity.addTextChangedListener(this);

        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);

        Percent.addTextChangedListener(this);

        // Computes once so the sum and the title are filled before any edit.
        result();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    public void onClick(View v) {

        // This check wraps the whole switch, so with empty text or an invalid measure even the
        // note and percent buttons only show the error.
        if (Smeta_text.length() == 0 || Ftr.et(Measure))
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        else
            switch (v.getId()){
                case R.id.next:
                    // When duplicate_base_job reports true the job is saved at once; otherwise the
                    // price-list dialog is shown only if the preference asks for it.
                    if (mDBConnector.duplicate_base_job(item, Smeta_text.getText().toString()))
                        end(false);
                    else {
                        if (PrefsUtil.save_dialog())
                            Dialog(false);
                        else
                            end(false);
                    }
                    break;

                case R.id.finish:
                    if (mDBConnector.duplicate_base_job(item, Smeta_text.getText().toString()))
                        end(true);
                    else {
                        if (PrefsUtil.save_dialog())
                            Dialog(true);
                        else
                            end(true);
                    }
                    break;

                case R.id.text_note:
                    startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                    break;

                case R.id.ratio_but:
                    // Flips the direction and its drawable; result() then rebuilds ratio_l from
                    // the same percent, so 10% changes from 1.1 to 0.9.
                    if (raise)
                        ratio_but.setBackgroundResource(R.drawable.minus_but);
                    else
                        ratio_but.setBackgroundResource(R.drawable.plus_but);
                    raise = !raise;
                    result();
                    break;
            }
    }

// Сохраняем запись
    void end(boolean list){
        // Price and quantity are reread from the fields, but sum still comes from the last
        // result() call.
        price = BigD.getD(Price);
        quantity = BigD.getV(Quantity);

        smeta_text = Smeta_text.getText().toString();
        unit = Measure.getText().toString();

        // len counts the lines already in this group, so len + 1 places the new line after them.
        int complex = mDBConnector.LenChild("Smeta", name_id, item);
        int len = mDBConnector.LenGroupEst("Smeta", name_id, item);

        MDSmeta mData;

        // In conversion mode the sum is computed from the unconverted price-list price, and the
        // shown price goes into a separate field. Otherwise the shown price and the form's sum are
        // stored, and that field is 0.
        if (mDBConnector.Convert(name_id))
            mData = new MDSmeta(MyDataID, len + 1, smeta_text, quantity, unit,
                    Float.parseFloat(mdBase.getPrice()),
                    Float.parseFloat(mdBase.getPrice()) * quantity * ratio_l, item,
                    name_id, 0, price, complex, ratio_l, note, main_id, object_id);
        else
            mData = new MDSmeta(MyDataID, len + 1, smeta_text, quantity, unit,
                            price, sum, item, name_id, 0, 0D, complex, ratio_l, note, main_id, object_id);

        mDBConnector.insertJob(mData);

        // true opens the estimate list with CLEAR_TOP, which drops activities above an existing
        // list; false just closes this screen.
        if (list) {
            Intent intent = new Intent(this, ListSmeta.class).putExtra("name_id", name_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else
            finish();
    }

    /**
     * Both answers save the job. "Yes" first adds the current text, measure and price to the
     * price list. In conversion mode the shown price is multiplied back by the currency rate, so
     * the price list keeps its own currency.
     */
    void Dialog(final boolean finish){

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(getString(R.string.add_edit_to_price));
        alt_bld.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // -1 as the id, as for the job line in end().
                        MDPrice mdPrice = new MDPrice(-1, item,
                                Smeta_text.getText().toString(),
                                Measure.getText().toString(),
                                mDBConnector.Convert(name_id) ? DF.fin(BigD.getD(Price)
                                        * mDBConnector.selectName(name_id).getCurrency_rate())
                                        : Price.getText().toString());
                        mDBConnector.insertPriceJob(mdPrice);
                        end(finish);
                    }
                });

        alt_bld.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        end(finish);
                    }
                });
        alt_bld.show();
    }

    /**
     * Turns ratio_l back into a percent without sign: both 1.15 and 0.85 give 15, because the
     * direction is held in raise.
     */
    String perc1(){

        if (ratio_l == 1)
            return "0";

        return  NF.num(Math.abs(1-ratio_l) * 100);
    }

    void result() {
        quantity = BigD.getV(Quantity);
        price = BigD.getD(Price);

        // The field holds a percent, so 20 becomes 0.2.
        double r = BigD.getD(Percent) / 100;

        if (raise)
            ratio_l = 1 + r;
        else
            ratio_l = 1 - r;

        // An empty quantity or price field forces the sum to 0 whatever BigD returns.
        if (Quantity.length() > 0 && Price.length() > 0)
            sum = quantity * price * ratio_l;
         else
            sum = 0;

        String string_S = String.format("%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);

        S.setText(string_S);

        String r_t = mDBConnector.RatioTitleJob(name_id);
        // The total is the saved jobs plus this line times the coefficient: 1000 saved, a line of
        // 200 and ratio 1.1 give 1220, followed by the coefficient title text.
        String string_it = String.format("%s: %s %s %s", getString(R.string.total), NF.fin(mDBConnector.SumJob(name_id) + sum * ratio), currency, r_t);

        setTitle(string_it);

        // Unit price after the percent: price 50 with ratio_l 1.2 shows "= 60".
        String price_per = String.format("= %s", NF.fin(price * ratio_l));

        sum_percent.setText(price_per);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change in quantity, price or percent recomputes everything, because the same
        // watcher is attached to all three.
        result();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps ids, currency, note and the percent direction, so that a recreated screen computes
        // the same values.
        super.onSaveInstanceState(outState);
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);
        outState.putLong("name_id", name_id);
        outState.putLong("id", id);
        outState.putString("currency", currency);
        outState.putString("item", item);
        outState.putString("note", note);
        outState.putDouble("ratio_l", ratio_l);
        outState.putBoolean("raise", raise);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
        name_id = savedInstanceState.getLong("name_id");
        id = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
        item = savedInstanceState.getString("item");
        note = savedInstanceState.getString("note");
        // Restores the note label and the button drawable to match the restored state, then
        // recomputes with the restored ratio_l.
        text_note.setText(ViewUtils.marquee(note));
        ratio_l = savedInstanceState.getDouble("ratio_l");
        raise = savedInstanceState.getBoolean("raise");
        ratio_but.setBackgroundResource(raise ? R.drawable.plus_but : R.drawable.minus_but);
        result();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.open_calc:
            // Sets the shared JOURNAL flag to 1 before opening the journal; the intent carries
            // this class's name, both ids and NO_HISTORY.
            BaseActivityDL.JOURNAL = 1;
            startActivity(new Intent(this, JournalName.class)
                    .putExtra("journal", getClass().getName())
                    .putExtra("name_id", name_id)
                    .putExtra("id", id)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            break;

        case R.id.open_cons:
            startActivity(new Intent(this, ListItemsCons.class).putExtra("name_id", name_id));
            break;

        case R.id.calc:
            new CalcVar(this);
            break;

        case R.id.open_files:
            startActivity(new Intent(this, FileManager.class));
            break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result updates the note; a cancelled editor leaves it unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case NOTE:
                    note = data.getStringExtra("note");
                    text_note.setText(ViewUtils.marquee(note));
                    break;
            }
    }

}
