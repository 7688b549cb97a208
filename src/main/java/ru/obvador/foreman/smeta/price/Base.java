/*
 * Edits one base material entry of a price list. onCreate fills the form from an MDPrice passed in
 * the intent under "MyData". ok checks the form and then either updates the existing row or
 * inserts a new one, depending on whether ID is -1. One DBSmeta connection, opened in onCreate,
 * supplies the unit list and performs the save, and it is closed in onDestroy.
 */
package ru.obvador.foreman.smeta.price;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Base extends BaseActivity {

    DBSmeta mDBConnector;
    TextView items;
    EditText text, price;
    SpinnerET measure;
    /**
     * -1 marks a new entry to insert; any other value is the row to update.
     */
    private long ID;
    String item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_price);
        final String cur = PrefsUtil.currency();
        mDBConnector = new DBSmeta(this);
        items = findViewById(R.id.item);
        TextInputLayout name_hint = findViewById(R.id.name_hint);
        name_hint.setHint(getString(R.string.name_mat));
        text = findViewById(R.id.text);
        measure = findViewById(R.id.measure);
        price = findViewById(R.id.price);
        TextView currency = findViewById(R.id.currency);
        currency.setText(cur);

        // The measure dropdown offers the units stored in the database, but the field still
        // accepts typed text.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapter);

        // onCreate expects the caller to put this extra; its getters are called with no null
        // check.
        MDPrice data = (MDPrice) getIntent().getSerializableExtra("MyData");
        items.setText(data.getItems());
        item =  data.getText();
        text.setText(data.getText());
        measure.setText(data.getMeasure());
        price.setText(data.getPrice());
        ID = data.getID();
        price.setOnClickListener(new CalcPaste(price, "m"));
    }

    public void ok(View v) {
        // Name and unit are required, while price may be left blank.
        if (Ftr.et(text) || Ftr.et(measure))
            ViewUtils.toastLong(this, R.string.error_no_value);
        else if (ID == -1 && mDBConnector.duplicate_base_mat(items.getText().toString(), text.getText().toString())) {
            ViewUtils.toastLong(this, R.string.error_item_exists);
            return;
        }
        else {
            // A blank price is stored as "0" rather than as an empty string.
            if (price.length() == 0)
                price.setText("0");
            MDPrice data = new MDPrice(ID, items.getText().toString(), text.getText().toString(), measure.getText().toString(), price.getText().toString());

            if (ID != -1) mDBConnector.updateBaseMat(data);
            else mDBConnector.insertBaseMat(data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDBConnector != null) mDBConnector.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the event unconsumed even after the calculator is opened.
        if (item.getItemId() == R.id.calc) new CalcVar(this);
        return false;
    }
}
