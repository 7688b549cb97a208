/*
 * Screen that adds one job line to an estimate from a price-list record. onCreate loads the record
 * named by the "id" extra and the estimate named by "name_id", and pre-fills the text, unit and
 * price fields. On each quantity or price edit, afterTextChanged recomputes the line sum and shows
 * the projected estimate total in the title. onClick checks the fields, builds an MDSmeta numbered
 * after the existing lines, inserts it, and then either closes or returns to ListSmeta. A side
 * drawer lists the cached journal entries when there is more than one.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;

public class SmetaInsert extends AppCompatActivity implements TextWatcher {
    /**
     * Quantity times entered price, kept by afterTextChanged; it is zero while either field is
     * empty, and onClick treats zero as missing input.
     */
    float sum;
    long recordId;        // Id записи из справочника цен
    EditText textInput, quantityInput, measureInput, priceInput;
    TextView itemView, sumView;
    long nameId;
    private long smetaId;
    NoDefaultSpinner unitSpinner;
    /**
     * Set to 1 when JournalName is opened from the menu; the next UpdateDrawer, run from onResume
     * on return, shows the drawer briefly and clears the flag.
     */
    int showDrawerHint;
    Button nextButton, drawerButton;
    /**
     * jobItems is the group name from the price record; a new line carries it when lines are
     * grouped.
     */
    String currency, jobItems;
    DrawerLayout drawerLayout;
    ListView drawerList;
    DBSmeta db;
    Context context;
    /**
     * Multiplier for the projected title total; a stored 0 is replaced by 1 so the new line still
     * counts.
     */
    float ratio;
    MDBase priceRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);

        // UpdateDrawer runs again in onResume either way; it uses only views and the cache, so it
        // needs none of the setup below.
        if (savedInstanceState == null) {
            UpdateDrawer();
        }

        context = this;
        db = new DBSmeta(this);
        nameId = getIntent().getLongExtra("name_id", 0);
        recordId = getIntent().getLongExtra("id", 0);
        currency = db.Cur(context, nameId);
        if (db.selectName(nameId).getRatio_job() == 0) {
            ratio = 1;
        } else {
            ratio = db.selectName(nameId).getRatio_job();
        }
        setTitle(String.format("Итого: %s %s", NF.format(db.SumJob(nameId)), currency));
        itemView = (TextView) findViewById(R.id.item);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setVisibility(View.VISIBLE);
        textInput = (EditText) findViewById(R.id.text);
        quantityInput = (EditText) findViewById(R.id.quantity);
        quantityInput.requestFocus();
        measureInput = (EditText) findViewById(R.id.measure);
        unitSpinner = (NoDefaultSpinner) findViewById(R.id.units);
        priceInput = (EditText) findViewById(R.id.price);
        sumView = (TextView) findViewById(R.id.s);
        ((TextView) findViewById(R.id.currency)).setText(currency);

        // The watchers are attached before the fields are filled below, so setting the price from
        // the record already fires afterTextChanged.
        quantityInput.addTextChangedListener(new FilterM(quantityInput));
        quantityInput.addTextChangedListener(this);
        priceInput.addTextChangedListener(new FilterM(priceInput));
        priceInput.addTextChangedListener(this);

        final ArrayList<String> units = new ArrayList<>();
        units.addAll(db.List_unit("Base"));

        // Duplicate units are dropped through a HashSet, whose order is arbitrary, so the list is
        // sorted again before it backs the spinner.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.addAll(units);
        units.clear();
        units.addAll(hashSet);
        Collections.sort(units);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        unitSpinner.setAdapter(spinnerArrayAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long rowId) {
                // A chosen unit is only copied into the editable measure field, which is what
                // onClick reads.
                measureInput.setText(units.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        priceRecord = db.selectPRICE(recordId);
        smetaId = -1;
        jobItems = priceRecord.getItems();
        itemView.setText(jobItems);
        textInput.setText(priceRecord.getText());
        measureInput.setText(priceRecord.getMeasure());
        // When Convert holds, the record's price is shown divided by the estimate's currency rate,
        // e.g. 100 at rate 50 shows 2; otherwise the raw price string is shown.
        if (db.Convert(nameId)) {
            priceInput.setText(DF.format(Float.parseFloat(priceRecord.getPrice()) / db.selectName(nameId).getCurrency_rate()));
        } else {
            priceInput.setText(priceRecord.getPrice());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void onClick(View v) {
        // An empty text, a zero sum or a failed field check shows an error, and nothing is
        // inserted.
        if (textInput.length() == 0 || sum == 0 || Ftr.et(measureInput) ||
                Ftr.et(quantityInput) || Ftr.et(priceInput)) {
            Toast.makeText(SmetaInsert.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {
            int pos = db.PosIJob(nameId, jobItems);
            int count;
            MDSmeta m = null;
            // In convert mode the line stores the record's original price and that price times
            // quantity, with the entered price in the extra slot; e.g. price 100, rate 50, shown
            // 2, quantity 3 stores 100 and 300 with 2, while the screen sum is 6.
            if (db.Convert(nameId)) {
                // When lines are grouped (item_job) or the job total is still zero, numbering
                // continues LenI within jobItems and the line carries jobItems; otherwise it
                // continues Len over the whole estimate with no item.
                if (db.item_job(nameId) || db.SumJob(nameId) == 0) {
                    count = db.LenI(nameId, jobItems);
                    m = new MDSmeta(smetaId,
                            count + 1,
                            textInput.getText().toString(),
                            quantityInput.getText().toString(),
                            measureInput.getText().toString(),
                            Float.parseFloat(priceRecord.getPrice()),
                            Float.parseFloat(priceRecord.getPrice()) * Float.parseFloat(quantityInput.getText().toString()),
                            jobItems,
                            nameId,
                            0,
                            Float.parseFloat(priceInput.getText().toString()), pos);
                } else {
                    count = db.Len(nameId);
                    m = new MDSmeta(smetaId,
                            count + 1,
                            textInput.getText().toString(),
                            quantityInput.getText().toString(),
                            measureInput.getText().toString(),
                            Float.parseFloat(priceRecord.getPrice()),
                            Float.parseFloat(priceRecord.getPrice()) * Float.parseFloat(quantityInput.getText().toString()),
                            null,
                            nameId,
                            0,
                            Float.parseFloat(priceInput.getText().toString()), pos);
                }
            } else {
                // Without conversion the line stores the entered price and the on-screen sum, and
                // the extra slot is 0.
                if (db.item_job(nameId) || (db.SumJob(nameId) == 0)) {
                    count = db.LenI(nameId, jobItems);
                    m = new MDSmeta(smetaId,
                            count + 1,
                            textInput.getText().toString(),
                            quantityInput.getText().toString(),
                            measureInput.getText().toString(),
                            Float.parseFloat(priceInput.getText().toString()),
                            sum,
                            jobItems,
                            nameId,
                            0,
                            0, pos);
                } else {
                    count = db.Len(nameId);
                    m = new MDSmeta(smetaId,
                            count + 1,
                            textInput.getText().toString(),
                            quantityInput.getText().toString(),
                            measureInput.getText().toString(),
                            Float.parseFloat(priceInput.getText().toString()),
                            sum,
                            null,
                            nameId,
                            0,
                            0, pos);
                }
            }

            // Both buttons insert the same line. next just closes this screen. finish opens
            // ListSmeta with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
            // existing ListSmeta in the task, this one included.
            switch (v.getId()) {
                case R.id.next:
                    db.insertSmeta(m);
                    finish();
                    break;
                case R.id.finish:
                    db.insertSmeta(m);
                    Intent intent = new Intent(SmetaInsert.this, ListSmeta.class).
                            putExtra("name_id", nameId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    break;
            }
        }
    }

    public void OpenDrawer(View v) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // The drawer is offered only when the cached journal array has more than one entry;
        // otherwise its button is hidden and it is locked shut.
        if (new Cache(this).getArray("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (showDrawerHint == 1) {
                // The hint opens the drawer one second after this call and closes it at three
                // seconds; resetting the flag keeps later resumes from repeating it.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1000);
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(drawerList);
                    }
                }, 3000);
                showDrawerHint = 0;
            }
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer enabled, Back closes an open drawer first and leaves the screen only
        // when it is already closed.
        if (new Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (quantityInput.length() > 0 && priceInput.length() > 0) {
            sum = Float.parseFloat(quantityInput.getText().toString()) * Float.parseFloat(priceInput.getText().toString());
            sumView.setText(getString(R.string.text_sum_n, NF.format(sum), currency));

        } else {
            sum = 0;
            sumView.setText("");
        }
        // The title projects the estimate total with this line added and scaled by ratio: a stored
        // total of 1000, a sum of 200 and a ratio of 1.1 give 1220.
        setTitle(getString(R.string.smeta_total, NF.format(db.SumJob(nameId) + sum * ratio), currency, db.RatioTitleJob(nameId)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two ids and the currency are saved; onRestoreInstanceState runs after onCreate
        // and writes them back over the values read from the intent.
        outState.putLong("name_id", nameId);
        outState.putLong("id", recordId);
        outState.putString("currency", currency);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        recordId = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // open_calc also sets the drawer hint and passes this class name and both ids to
        // JournalName; the method returns false in every case.
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_cons:
                Intent intent1 = new Intent(SmetaInsert.this, ru.obvador.foreman.consumption.ListItems.class);
                intent1.putExtra("name_id", nameId);
                startActivity(intent1);
                break;
            case R.id.open_calc:
                showDrawerHint = 1;
                Intent intent = new Intent(SmetaInsert.this, JournalName.class);
                intent.putExtra("journal", SmetaInsert.this.getClass().getName());
                intent.putExtra("name_id", nameId);
                intent.putExtra("id", recordId);
                startActivity(intent);
                break;
        }
        return false;
    }
}
