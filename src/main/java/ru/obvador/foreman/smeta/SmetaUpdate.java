/*
 * Edits one existing row of an estimate: the row is loaded by the "id" extra and its estimate by
 * "name_id", both read through DBSmeta. onCreate fills the inputs and computes sumOthers, which is
 * the estimate total minus this row's stored share. afterTextChanged can then show a live total of
 * sumOthers + quantity × price × ratio in the title. The finish button validates the inputs and
 * writes the row back with updateSmeta. db.Convert(nameId) decides whether the typed price is the
 * main price or price_other. A navigation drawer lists cached journal entries when there are more
 * than one, and it is refreshed on every resume.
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
import java.util.Set;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;

public class SmetaUpdate extends AppCompatActivity implements TextWatcher {
    String item;
    EditText itemTextInput;
    EditText quantityInput;
    EditText measureInput;
    NoDefaultSpinner unitsSpinner;
    EditText priceInput;
    private long smetaId;
    TextView sumView;
    TextView itemView;
    DBSmeta db;
    /**
     * Quantity × price as typed, not scaled by ratio; it is reset to 0 whenever either field is
     * empty.
     */
    float sumCurrent;
    Context context;
    String currency;
    String currencySymbol;
    long nameId;
    long jobId;
    int position;
    int checkDone;
    /**
     * Multiplier taken from the estimate's name record and applied to row sums in the title total.
     */
    float ratio;
    /**
     * Estimate total without this row's stored contribution, so the live title can add back the
     * edited value.
     */
    float sumOthers;
    MDSmeta smeta;
    Button drawerButton;
    ListView drawerList;
    DrawerLayout drawerLayout;
    /**
     * Set to 1 before opening the journal; the next UpdateDrawer flashes the drawer once and
     * resets it to 0.
     */
    int openDrawerOnStart;

    public SmetaUpdate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_drawer);
        //Navigation drawer=======================================================
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // onResume also calls UpdateDrawer, so the drawer is filled on every resume, not only on
        // fresh creation.
        if (savedInstanceState == null) {
            UpdateDrawer();
        }
        context = this;
        db = new DBSmeta(this);
        // Missing extras default to 0.
        this.nameId = getIntent().getLongExtra("name_id", 0L);
        this.jobId = getIntent().getLongExtra("id", 0L);
        currency = Units.currency(this);
        currencySymbol = db.Cur(context, nameId);
        // Shows the stored total first; afterTextChanged replaces it with the live total once the
        // inputs are set.
        setTitle(String.format("Итого: %s %s", NF.format(db.SumJob(nameId)), currencySymbol));
        // A stored ratio of 0 is treated as 1 so that row sums are not wiped out of the total.
        ratio = db.selectName(nameId).getRatio_job() == 0 ? 1 : db.selectName(nameId).getRatio_job();
        itemView = (TextView) findViewById(R.id.item);
        itemTextInput = (EditText) findViewById(R.id.text);
        quantityInput = (EditText) findViewById(R.id.quantity);
        measureInput = (EditText) findViewById(R.id.measure);
        unitsSpinner = (NoDefaultSpinner) findViewById(R.id.units);
        priceInput = (EditText) findViewById(R.id.price);
        sumView = (TextView) findViewById(R.id.s);
        TextView tempTextView = (TextView) findViewById(R.id.currency);
        tempTextView.setText(currency);

        // Each filter is registered before this activity's own watcher, so it is notified first on
        // every edit.
        quantityInput.addTextChangedListener(new FilterM(quantityInput));
        quantityInput.addTextChangedListener(this);
        priceInput.addTextChangedListener(new FilterM(priceInput));
        priceInput.addTextChangedListener(this);
        final ArrayList<String> list = new ArrayList<String>();
        // Units from the database may repeat; the HashSet drops the duplicates, and sorting
        // restores a stable alphabetical order that the set does not keep.
        list.addAll(db.List_unit("Base"));
        //Удаляем повторяющиеся типы измерений
        Set<String> hs = new HashSet<String>();
        hs.addAll(list);
        list.clear();
        list.addAll(hs);
        Collections.sort(list);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        unitsSpinner.setAdapter(dataAdapter);
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Choosing a unit overwrites the measure text, but the field stays editable for
                // free-form units.
                measureInput.setText(list.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Ничего не делаем
            }
        });
        smeta = db.selectJob(jobId);
        smetaId = smeta.getID();
        item = smeta.getItem();
        itemView.setText(item);
        itemTextInput.setText(smeta.getText());
        itemTextInput.setSelection(itemTextInput.length());
        // This setText fires afterTextChanged. The price field is still empty at that point, so
        // sumCurrent stays 0 until the price is filled below.
        quantityInput.setText(smeta.getQuantity());
        measureInput.setText(smeta.getMeasure());
        //Выбор цены - основная или курс/доп цена
        if (db.Convert(nameId)) {
            sumOthers = db.SumJob(nameId) - Float.parseFloat(smeta.getQuantity()) * smeta.getPrice_other() * ratio;
            priceInput.setText(DF.format(smeta.getPrice_other()));
        } else {
            sumOthers = db.SumJob(nameId) - Float.parseFloat(smeta.getQuantity()) * smeta.getPrice() * ratio;
            priceInput.setText(DF.format(smeta.getPrice()));
        }
        position = smeta.getPosition();
        checkDone = smeta.getCheck_done();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish:
                // Because sumCurrent == 0 is checked, a zero quantity or zero price is rejected
                // just like an empty field.
                if (Ftr.et(itemTextInput) || sumCurrent == 0 || Ftr.et(measureInput) || Ftr.et(quantityInput) || Ftr.et(priceInput)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    // In convert mode the typed price is saved as price_other. The main price is
                    // kept, and the sum is recomputed as main price × new quantity. Otherwise the
                    // typed price becomes the main price, the sum is sumCurrent, and price_other
                    // is kept.
                    if (db.Convert(nameId)) {
                        db.updateSmeta(new MDSmeta(smetaId, position, itemTextInput.getText().toString(),
                                quantityInput.getText().toString(), measureInput.getText().toString(),
                                smeta.getPrice(), smeta.getPrice() * Float.parseFloat(quantityInput.getText().toString()), item, nameId, checkDone,
                                Float.parseFloat(priceInput.getText().toString()), 0));
                    } else {
                        db.updateSmeta(new MDSmeta(smetaId, position, itemTextInput.getText().toString(),
                                quantityInput.getText().toString(), measureInput.getText().toString(),
                                Float.parseFloat(priceInput.getText().toString()), sumCurrent, item, nameId, checkDone, smeta.getPrice_other(), 0));
                    }
                    // The activity closes only after a successful write; a failed validation keeps
                    // the user on the form.
                    finish();
                }
                break;
        }
    }

    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // The drawer is offered only when the cached journal holds more than one entry; otherwise
        // it is hidden and locked shut.
        if (new ru.obvador.foreman.other.Cache(this).getArray("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, new ru.obvador.foreman.other.Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Opens the drawer after 1 s and closes it after 3 s, a one-time hint right after
            // returning from the journal.
            if (openDrawerOnStart == 1) {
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
                openDrawerOnStart = 0;
            }
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void onResume() {
        super.onResume();
        UpdateDrawer();
    }

    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs for edits to both quantity and price. Example: quantity 2, price 150, ratio 1.5,
     * sumOthers 700 gives sumCurrent 300 and a title total of 700 + 450 = 1150.
     */
    public void afterTextChanged(Editable s) {
        if (quantityInput.length() > 0 && priceInput.length() > 0) {
            sumCurrent = Float.parseFloat(quantityInput.getText().toString()) *
                    Float.parseFloat(priceInput.getText().toString());
            sumView.setText(getString(R.string.text_sum_n, NF.format(sumCurrent), currency));
        } else {
            sumCurrent = 0;
            sumView.setText("");
        }
        setTitle(getString(R.string.smeta_total, NF.format(sumOthers + sumCurrent * ratio), currencySymbol, db.RatioTitleJob(nameId)));
    }

    /**
     * Saves ids, currency symbol and current sum. onRestoreInstanceState reads them back after
     * onCreate has already run.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", nameId);
        outState.putLong("id", jobId);
        outState.putString("currency_con", currencySymbol);
        outState.putFloat("sum", sumCurrent);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        jobId = savedInstanceState.getLong("id");
        currencySymbol = savedInstanceState.getString("currency_con");
        sumCurrent = savedInstanceState.getFloat("sum");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
        return true;
    }

    /**
     * CalcVar is created only for what its constructor does. Every branch returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.calc:
                CalcVar cv = new CalcVar(this);
                break;
            case R.id.open_calc:
                // Makes the drawer flash once when this activity resumes after the journal screen.
                openDrawerOnStart = 1;
                startActivity(new Intent(this, JournalName.class).putExtra("journal", this.getClass().getName()).putExtra("name_id", nameId).putExtra("id", jobId));
                break;
            case R.id.open_cons:
                intent = new Intent(this, ru.obvador.foreman.consumption.ListItems.class).putExtra("name_id", nameId);
                startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When a drawer is available and open, back closes it first; otherwise back behaves
        // normally.
        if (new ru.obvador.foreman.other.Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
