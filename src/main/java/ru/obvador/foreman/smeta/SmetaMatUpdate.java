/*
 * Edits one existing material row of an estimate, loaded from the id in the intent. While the user
 * types, the title shows the estimate total with this row's old amount replaced by the live one.
 * onCreate loads the row, works out sumWithoutMat (the total minus the row's stored contribution),
 * and fills the fields. Filling them fires afterTextChanged, which recomputes rowSum and the
 * title. onClick validates the form and writes the row back with its original id, position and
 * done flag. Its stored prices depend on whether db.Convert is true. The journal drawer and
 * options menu behave as in the insert screen.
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

public class SmetaMatUpdate extends AppCompatActivity implements TextWatcher {
    /**
     * Estimate material total with this row's stored amount (quantity × price × ratioMat) removed;
     * afterTextChanged adds the live amount back.
     */
    float sumWithoutMat;
    MDSmeta material;
    EditText nameEdit;
    EditText quantityEdit;
    EditText measureEdit;
    EditText priceEdit;
    NoDefaultSpinner unitsSpinner;
    TextView sumText;
    TextView nameLabel;
    TextView itemText;
    float rowSum;
    float ratioMat;
    long recordId;
    /**
     * Id read from the loaded record and reused by updateMat, so the existing row is overwritten.
     */
    private long matRowId;
    long nameId;
    String itemName;
    /**
     * Copied from the loaded row and passed back unchanged on save.
     */
    int position, checkDone;
    Button drawerButton;
    /**
     * Static and shared by all instances; it drives the one-time drawer flash after returning from
     * the journal.
     */
    static int returnFromCalc;
    String currency;
    Context context;
    DBSmeta db;
    DrawerLayout drawerLayout;
    ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = (Button) findViewById(R.id.but_draw);

        // On recreation UpdateDrawer is skipped here, but onResume runs it anyway.
        if (savedInstanceState == null) UpdateDrawer();

        context = this;
        db = new DBSmeta(this);
        nameId = getIntent().getLongExtra("name_id", 0);
        currency = db.Cur(context, nameId);
        setTitle(String.format("Итого: %s %s",
                NF.format(db.SumMat(nameId)), currency));
        // A ratio of 0 becomes 1, both for sumWithoutMat and for the title.
        ratioMat = (db.selectName(nameId).getRatio_mat() == 0) ? 1 : db
                .selectName(nameId).getRatio_mat();
        itemText = (TextView) findViewById(R.id.item);

        nameLabel = (TextView) findViewById(R.id.name_text);
        nameLabel.setText(getString(R.string.name_mat_));
        nameEdit = (EditText) findViewById(R.id.text);
        quantityEdit = (EditText) findViewById(R.id.quantity);
        measureEdit = (EditText) findViewById(R.id.measure);
        unitsSpinner = (NoDefaultSpinner) findViewById(R.id.units);
        priceEdit = (EditText) findViewById(R.id.price);
        sumText = (TextView) findViewById(R.id.s);
        ((TextView) findViewById(R.id.currency)).setText(currency);
        // The watchers are attached before the fields are filled, so each setText below already
        // runs afterTextChanged.
        quantityEdit.addTextChangedListener(new FilterM(quantityEdit));
        quantityEdit.addTextChangedListener(this);
        priceEdit.addTextChangedListener(new FilterM(priceEdit));
        priceEdit.addTextChangedListener(this);

        //spinner
        final ArrayList<String> units = new ArrayList<String>();
        units.addAll(db.List_unit("Base_materials"));
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.addAll(units);
        units.clear();
        units.addAll(hashSet);
        // Duplicates are dropped through the HashSet and the rest sorted, so each unit appears
        // once in order.
        Collections.sort(units);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        unitsSpinner.setAdapter(adapter);
        unitsSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        measureEdit.setText(units.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        recordId = getIntent().getLongExtra("id", 0);
        material = db.selectMat(recordId);
        // Fields are filled from the stored row; the item label shows itemName, which is saved
        // back unchanged.
        matRowId = material.getID();
        itemName = material.getItem();
        itemText.setText(itemName);
        nameEdit.setText(material.getText());
        nameEdit.setSelection(nameEdit.length());
        // When this fires the price is still empty, so rowSum is 0. The title is then recomputed
        // when the price is set below.
        quantityEdit.setText(material.getQuantity());
        measureEdit.setText(material.getMeasure());
        // sumWithoutMat must be set before priceEdit, because filling the price triggers the title
        // update that reads it. In convert mode the edited price and the amount subtracted use
        // price_other: SumMat 1000, quantity 4, price_other 25 and ratio 1 leave 900.
        if (db.Convert(nameId)){ // конверт
            sumWithoutMat = db.SumMat(nameId)
                    - Float.parseFloat(material.getQuantity())
                    * material.getPrice_other() * ratioMat;
            priceEdit.setText(DF.format(material.getPrice_other()));
        }
        else {
            // Same subtraction using the stored price; the title then shows 900 plus the live
            // rowSum times ratioMat.
            sumWithoutMat = db.SumMat(nameId)
                    - Float.parseFloat(material.getQuantity())
                    * material.getPrice() * ratioMat;
            priceEdit.setText(DF.format(material.getPrice()));
        }
        position = material.getPosition();
        checkDone = material.getCheck_done();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // Only the finish button is handled. It stops with a toast if rowSum is 0 or any
                // Ftr.et check is true.
                if (Ftr.et(nameEdit) || rowSum == 0 || Ftr.et(measureEdit) || Ftr.et(quantityEdit) || Ftr.et(priceEdit)){
                    Toast.makeText(this, R.string.error_no_value,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // In convert mode the stored price is kept and the sum becomes that price times
                // the new quantity: price 100 and quantity 3 give 300. The entered price goes into
                // the price_other slot.
                if (db.Convert(nameId)){ // конверт
                    db.updateMat(new MDSmeta(matRowId, position, nameEdit.getText().toString(), quantityEdit.getText()
                            .toString(), measureEdit.getText().toString(),
                            material.getPrice(), material.getPrice()
                            * Float.parseFloat(quantityEdit.getText()
                            .toString()), itemName, nameId, checkDone, Float
                            .parseFloat(priceEdit.getText().toString()),0));
                }
                else {
                    // Otherwise the entered price and rowSum are stored, and the old price_other
                    // is carried over unchanged.
                    db.updateMat(new MDSmeta(matRowId, position, nameEdit.getText().toString(), quantityEdit.getText()
                            .toString(), measureEdit.getText().toString(), Float
                            .parseFloat(priceEdit.getText().toString()), rowSum,
                            itemName, nameId, checkDone, material.getPrice_other(),0));
                }
                // Closing returns to the screen that opened the editor; no result is passed back.
                finish();
                break;
        }
    }

    public void OpenDrawer(View v){

        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer(){
        int cnt = new Cache(this).getArray("journal").length;
        // As in the insert screen, a drawer listing the journal entries is shown only when the
        // cache holds more than one.
        if (cnt > 1){
            drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The drawer opens after 1 s and closes at 3 s, and the flag is reset so this happens
            // once per trip to the journal.
            if (returnFromCalc == 1){ //после возврата из журнала ненадолго выдвигаем панель
                drawerLayout.postDelayed(new Runnable() {

                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1000);

                drawerLayout.postDelayed(new Runnable() {

                    public void run() {
                        drawerLayout.closeDrawer(drawerList);
                    }
                }, 3000);

                returnFromCalc = 0;
            }
        }
        else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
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

    @Override
    public void onBackPressed() {
        // When the drawer is enabled and open, back closes it instead of leaving.
        int i = new Cache(this).getArray("journal").length;
        if (i > 1){
            if (drawerLayout.isDrawerOpen(drawerList)){
                drawerLayout.closeDrawer(drawerList);
            }
            else {super.onBackPressed(); }
        }
        else super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (quantityEdit.length() > 0 && priceEdit.length() > 0) {
            rowSum = Float.parseFloat(quantityEdit.getText().toString())
                    * Float.parseFloat(priceEdit.getText().toString());
            sumText.setText(getString(R.string.text_sum_n,
                    NF.format(rowSum),
                    currency));
        } else {
            rowSum = 0;
            sumText.setText("");
        }

        // Example: with sumWithoutMat 900, quantity 5, price 25 and ratio 1, the title total is
        // 1025.
        float sum = sumWithoutMat;
        sum += (rowSum * ratioMat);

        setTitle(getString(
                R.string.smeta_total,
                NF.format(sum),
                currency,
                db.RatioTitleMat(nameId)));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", nameId);
        outState.putString("currency", currency);
        // rowSum is saved and restored here, unlike in the insert screen.
        outState.putFloat("sum", rowSum);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        currency = savedInstanceState.getString("currency");
        // afterTextChanged will overwrite this value on the next edit of quantity or price.
        rowSum = savedInstanceState.getFloat("sum");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_cons:
                startActivity(new Intent(this, ru.obvador.foreman.consumption.ListItems.class).putExtra("name_id",nameId));
                break;

            case R.id.open_calc:
                // Set before starting the journal so UpdateDrawer flashes the drawer on return.
                // The extras carry this class name, the estimate id and the row id.
                returnFromCalc = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", this.getClass().getName())
                        .putExtra("name_id", nameId).
                                putExtra("id", recordId));
                break;

            case R.id.calc:
                new CalcVar(this);
                break;
        }

        // Always returns false, whichever item was chosen.
        return false;
    }

}
