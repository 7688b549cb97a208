/*
 * An Android screen that turns a base material record into a new row of a material estimate. The
 * record is found by a selected or cached id and fills the text, measure and price fields, and the
 * user types the quantity. Each edit of quantity or price recomputes the field `sum`, shows it,
 * and updates the title with the estimate total scaled by `ratio`. `onClick` then reads that
 * `sum`, validates the input and inserts the row. A side drawer lists cached journal entries when
 * there are more than one.
 */
package ru.obvador.foreman.materials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import ru.obvador.foreman.smeta.MDBaseMat;
import ru.obvador.foreman.smeta.MDSmetaMat;

public class SmetaMatInsert extends AppCompatActivity implements TextWatcher {
    /**
     * Static so the value outlives this instance: it is set to 1 just before `JournalName` is
     * opened, and the next `UpdateDrawer` call consumes it by briefly showing the drawer and
     * resetting it to 0.
     */
    static int drawerHint;
    String currency, items;
    /**
     * `sum` is quantity times price for this row, and is 0 while either field is empty. `onClick`
     * refuses to save while it is 0.
     */
    float ratio, sum;
    DBMaterials db;
    DrawerLayout drawerLayout;
    ListView drawerList;
    Context context;
    Button nextButton, drawerButton;
    long matId, nameId;
    NoDefaultSpinner unitSpinner;
    EditText textEdit, quantityEdit, measureEdit, priceEdit;
    TextView nameView, sumView;
    /**
     * Stays -1 and is passed as the row id for every new row built in `onClick`.
     */
    private long newMatId;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.smeta_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // Only on first creation, but `onResume` calls `UpdateDrawer` again, so a recreated
        // activity still gets its drawer state.
        if (state == null) {
            UpdateDrawer();
        }
        context = this;
        db = new DBMaterials(this);
        // ListNameMat.selectedId is used when set, else the cached "name_id".
        nameId = ListNameMat.selectedId != 0 ? ListNameMat.selectedId : new Cache(context).getLong("name_id");
        // A stored ratio of 0 is treated as 1, so the title total is not multiplied down to
        // nothing.
        ratio = db.selectName(nameId).getRatio() == 0 ? 1 : db.selectName(nameId).getRatio();
        setTitle(db.SumTitleMat(nameId));
        currency = Units.currency(this);
        nameView = (TextView) findViewById(R.id.name_text);
        nameView.setText(getString(R.string.name_mat_));
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setVisibility(View.VISIBLE);
        textEdit = (EditText) findViewById(R.id.text);
        quantityEdit = (EditText) findViewById(R.id.quantity);
        quantityEdit.requestFocus();
        measureEdit = (EditText) findViewById(R.id.measure);
        unitSpinner = (NoDefaultSpinner) findViewById(R.id.units);
        priceEdit = (EditText) findViewById(R.id.price);
        sumView = (TextView) findViewById(R.id.s);
        ((TextView) findViewById(R.id.currency)).setText(currency);
        // The filter watcher is registered before this activity, so it sees each change first and
        // `afterTextChanged` below runs after it.
        quantityEdit.addTextChangedListener(new FilterM(quantityEdit));
        quantityEdit.addTextChangedListener(this);
        priceEdit.addTextChangedListener(new FilterM(priceEdit));
        priceEdit.addTextChangedListener(this);
        // Units from the database are de-duplicated through a `HashSet` and sorted, because a set
        // has no order. The listener indexes this same final list, so spinner positions match its
        // entries.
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
                // Choosing a unit only copies it into `measureEdit`, which stays freely editable.
                measureEdit.setText(units.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The same rule applies: the static id when set, else the cached "Id".
        matId = ListTextMat.selectedItemId != 0 ? ListTextMat.selectedItemId : new Cache(getApplicationContext()).getLong("Id");
        // Prefills from the base record and leaves the quantity empty for the user. Setting the
        // price fires `afterTextChanged`, but `sum` stays 0 until a quantity is typed.
        MDBaseMat md = db.selectBASE(matId);
        newMatId = -1;
        textEdit.setText(md.getText());
        measureEdit.setText(md.getMeasure());
        priceEdit.setText(md.getPrice());
        // Kept for `onClick`, which attaches it to the row when the row goes into a grouped
        // position.
        items = md.getItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateDrawer();
    }

    public void onClick(View view) {
        // The text must be non-empty, `sum` must be non-zero and all three `Ftr.et` checks must be
        // false, otherwise only a toast is shown.
        if (textEdit.length() != 0 && sum != 0 && !Ftr.et(measureEdit) && !Ftr.et(quantityEdit) && !Ftr.et(priceEdit)) {
            MDSmetaMat mat;
            // Without an item flag and with a non-zero list sum, the row is numbered after
            // `LenMat` and carries no items. Otherwise it is numbered after `LenIMat` for `items`
            // and carries them. For example, if `LenMat` returns 4, the new row gets position 5.
            if (!db.item_mat(nameId) && db.SumMat(nameId) != 0) {
                int pos = db.LenMat(nameId);
                mat = new MDSmetaMat(newMatId, pos + 1, textEdit.getText().toString(), quantityEdit.getText().toString(), measureEdit.getText().toString(),
                        priceEdit.getText().toString(), sum, null, nameId, 0);
            } else {
                int pos = db.LenIMat(nameId, items);
                mat = new MDSmetaMat(newMatId, pos + 1, textEdit.getText().toString(), quantityEdit.getText().toString(), measureEdit.getText().toString(),
                        priceEdit.getText().toString(), sum, items, nameId, 0);
                Log.d("dddd","item "+db.item_mat(nameId));
            }
            // Both buttons insert the same row. "next" finishes back to the previous screen, while
            // "finish" opens `ListMat` with `CLEAR_TOP`, removing activities above an existing
            // instance of it.
            switch (view.getId()) {
                case R.id.next:
                    db.insertSmeta(mat);
                    finish();
                    break;
                case R.id.finish:
                    db.insertSmeta(mat);
                    Intent intent = new Intent(this, ListMat.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        } else {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in `onCreate`.
        db.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Worked example: quantity 2.5 and price 40 give `sum` = 100. With `SumMat` = 500 and
        // `ratio` = 1.2, the title total is 500 + 100 × 1.2 = 620.
        if (quantityEdit.length() > 0 && priceEdit.length() > 0) {
            sum = Float.parseFloat(quantityEdit.getText().toString()) * Float.parseFloat(priceEdit.getText().toString());
            sumView.setText(getString(R.string.text_sum_n,
                    NF.format(sum), currency));
        } else sum = 0;
        setTitle(getString(R.string.smeta_total, NF.format(db.SumMat(nameId) + sum * ratio), currency,db.RatioTitle(nameId)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only `nameId` and currency are kept; `onRestoreInstanceState` reads them back after
        // `onCreate` has run.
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
                // Setting the hint before leaving means `onResume`'s `UpdateDrawer` shows the
                // drawer briefly on return.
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

    @Override
    public void onBackPressed() {
        // With a usable drawer, back closes it first if it is open; any other case falls through
        // to the default back behaviour.
        if (new Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else super.onBackPressed();
        } else super.onBackPressed();
    }
    ////////////////////////////////////boc_drawer////////////////////////////////////////////////
    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // The drawer is usable only when the cached journal has more than one entry; otherwise its
        // button is hidden and it is locked closed.
        if (new Cache(this).getArray("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (drawerHint == 1) {
                // The hint opens the drawer after 1 s and closes it at 3 s, so it is visible for
                // about 2 s. Resetting `drawerHint` shows it only once per request.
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

/////////////////////////////////////////eoc_drawer///////////////////////////////////////////////

}
