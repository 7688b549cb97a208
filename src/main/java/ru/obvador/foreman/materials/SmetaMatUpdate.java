/*
 * An Android screen that edits an existing row of a material estimate, found by a selected or
 * cached id. `onCreate` loads the row, computes `baseSum` as the estimate total without this row's
 * weighted share, then fills the fields. Filling the fields fires `afterTextChanged`, which sets
 * `sum` from the stored values. Later edits refresh `sum` and a title of `baseSum` plus the new
 * share. On "finish", `onClick` writes the row back with its original id, position, item and done
 * flag. A side drawer of cached journal entries behaves as on the insert screen.
 */
package ru.obvador.foreman.materials;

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
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.MDSmetaMat;

public class SmetaMatUpdate extends AppCompatActivity implements TextWatcher {
    /**
     * Separate from the insert screen's field of the same name. It is set in
     * `onOptionsItemSelected` and consumed by `UpdateDrawer`.
     */
    static int drawerHint;
    NoDefaultSpinner unitSpinner;
    EditText textEdit, quantityEdit, measureEdit, priceEdit;
    TextView nameView, sumView;
    DBMaterials db;
    /**
     * `matId` is the lookup id; `matRowId` is the id taken from the loaded record and used for the
     * update.
     */
    long nameId, matId;
    private long matRowId;
    Context context;
    /**
     * `baseSum` is the estimate total with this row's original weighted value removed, so the
     * title can add back the edited value.
     */
    float sum,baseSum,ratio;
    String currency;
    /**
     * `position`, `checkDone` and `item` are copied from the loaded row and passed unchanged to
     * the update.
     */
    int position,checkDone;
    String item;
    DrawerLayout drawerLayout;
    ListView drawerList;
    Button drawerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // On recreation the drawer is still set up by `onResume`.
        if (savedInstanceState == null) {
            UpdateDrawer();
        }
        context = this;
        db = new DBMaterials(this);
        nameId = ListNameMat.selectedId != 0 ? ListNameMat.selectedId : new Cache(getApplicationContext()).getLong("name_id");
        setTitle(db.SumTitleMat(nameId));
        currency = Units.currency(this);
        // `ratio` must be set before `baseSum` below uses it; a stored 0 is read as 1.
        ratio = db.selectName(nameId).getRatio()==0?1:db.selectName(nameId).getRatio();
        nameView = (TextView) findViewById(R.id.name_text);
        nameView.setText(getString(R.string.name_mat_));
        textEdit = (EditText) findViewById(R.id.text);
        quantityEdit = (EditText) findViewById(R.id.quantity);
        measureEdit = (EditText) findViewById(R.id.measure);
        unitSpinner = (NoDefaultSpinner) findViewById(R.id.units);
        priceEdit = (EditText) findViewById(R.id.price);
        sumView = (TextView) findViewById(R.id.s);
        ((TextView) findViewById(R.id.currency)).setText(currency);
        quantityEdit.addTextChangedListener(new FilterM(quantityEdit));
        quantityEdit.addTextChangedListener(this);
        priceEdit.addTextChangedListener(new FilterM(priceEdit));
        priceEdit.addTextChangedListener(this);
        final ArrayList<String> units = new ArrayList<>();
        units.addAll(db.List_unit());
        Set<String> set = new HashSet<>();
        set.addAll(units);
        units.clear();
        units.addAll(set);
        Collections.sort(units);
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        unitSpinner.setAdapter(adapterSpinner);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                measureEdit.setText(units.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // ListMat.selectedItemId is used when set, else the cached "Id".
        matId = ListMat.selectedItemId != 0 ? ListMat.selectedItemId : new Cache(getApplicationContext()).getLong("Id");
        MDSmetaMat md = db.selectSmeta(matId);
        // Worked example: a list total of 1000 and a row of quantity 2, price 50 and ratio 1.5
        // give 1000 − 150 = 850. An unedited row shows 850 + 100 × 1.5 = 1000 again.
        baseSum = db.SumMat(nameId)-(Float.parseFloat(md.getQuantity())*Float.parseFloat(md.getPrice())*ratio);
        matRowId=md.getID();
        textEdit.setText(md.getText());
        // Puts the cursor after the existing text.
        textEdit.setSelection(textEdit.length());
        // Filling quantity then price fires `afterTextChanged`; at the price step both fields are
        // filled, so `sum` and the title come from the stored values. Without this, `sum` would
        // stay 0 and saving would be refused until an edit.
        quantityEdit.setText(md.getQuantity());
        measureEdit.setText(md.getMeasure());
        priceEdit.setText(md.getPrice());
        item = md.getItem();
        position = md.getPosition();
        checkDone=md.getCheck_done();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // Only the "finish" button is handled, with the same checks as on the insert
                // screen.
                if (textEdit.length() != 0 && sum != 0 && !Ftr.et(measureEdit) && !Ftr.et(quantityEdit) && !Ftr.et(priceEdit)) {
                    // Only the text, quantity, measure, price and `sum` can differ from the stored
                    // row.
                    MDSmetaMat mat = new MDSmetaMat(matRowId, position, textEdit.getText().toString(), quantityEdit.getText().toString(), measureEdit.getText().toString(),
                            priceEdit.getText().toString(), sum, item, nameId,checkDone);
                    db.updateSmeta(mat);
                    finish();
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
        }
    }

    ////////////////////////////////////boc_drawer////////////////////////////////////////////////
    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // More than one cached journal entry unlocks the drawer and shows its button; otherwise
        // the drawer is hidden and locked closed.
        if (new Cache(this).getArray("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (drawerHint == 1) {
                // Opens after 1 s and closes at 3 s, then clears the hint so it plays once.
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
                drawerHint = 0;
            }
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer each time the screen returns, for example after `JournalName`.
        UpdateDrawer();
    }
/////////////////////////////////////////eoc_drawer///////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in `onCreate`.
        db.close();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open usable drawer before leaving the screen.
        if (new Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else super.onBackPressed();
        } else super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // When either field is empty nothing is recomputed, so `sum`, `sumView` and the title keep
        // their last values.
        if (quantityEdit.length() > 0 && priceEdit.length() > 0) {
            sum = Float.parseFloat(quantityEdit.getText().toString()) * Float.parseFloat(priceEdit.getText().toString());
            sumView.setText(getString(R.string.text_sum_n, NF.format(sum), currency));
            // The title is `baseSum` plus the current weighted row: with `baseSum` 850, `sum` 120
            // and `ratio` 1.5, it shows 1030.
            setTitle(getString(R.string.smeta_total, NF.format(baseSum + (sum*ratio)), currency,db.RatioTitle(nameId)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only `nameId` and currency are saved, and they are restored after `onCreate` has already
        // used them.
        outState.putLong("name_id", nameId);
        outState.putString("currency", currency);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        currency = savedInstanceState.getString("currency");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_calc:
                // Makes the drawer show briefly when this screen resumes after `JournalName`.
                drawerHint = 1;
                startActivity(new Intent(this, JournalName.class).
                        putExtra("journal", getClass().getName()));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }
}
