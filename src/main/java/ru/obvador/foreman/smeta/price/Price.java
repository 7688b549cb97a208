/*
 * Activity form for editing or adding one priced job record. It fills its fields from an MDPrice
 * passed in the intent under "MyData", and ok() validates the input and writes it back through
 * DBSmeta. The database helper opened in onCreate is closed in onDestroy.
 */
package ru.obvador.foreman.smeta.price;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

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

public class Price extends BaseActivity {

    SpinnerET measure;
    TextView items;
    EditText text, price;
    DBSmeta mDBConnector;
    String item;
    private long ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_price);

        String currency = PrefsUtil.currency();

        mDBConnector = new DBSmeta(this);

        items = findViewById(R.id.item);
        text = findViewById(R.id.text);
        measure = findViewById(R.id.measure);
        price = findViewById(R.id.price);
        TextView curr = findViewById(R.id.currency);

        curr.setText(currency);

        // The unit dropdown lists whatever units the database returns when the activity is
        // created.
        ArrayAdapter<String> adapterU = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());

        measure.setAdapter(adapterU);

        ID = getIntent().getLongExtra("id", -1);

        // The MyData extra must be present; without it data is null and the next line throws.
        MDPrice data = (MDPrice) getIntent().getSerializableExtra("MyData");

        items.setText(data.getItems());
        item = data.getText();
        text.setText(data.getText());
        measure.setText(data.getMeasure());
        price.setText(data.getPrice());
        // The id extra read above is overwritten here, so the record's own id decides between
        // update and insert.
        ID = data.getID();
        price.setOnClickListener(new CalcPaste(price, "m"));
    }

    public void ok(View view) {
        if (Ftr.et(text) || Ftr.et(measure)) {
            ViewUtils.toastLong(this, R.string.error_no_value);
            return;
        }

        // Duplicates are checked only for new records (ID -1); an edited record is saved even if
        // its item and text match another one.
        if (ID == -1 && mDBConnector.duplicate_base_job(items.getText().toString(), text.getText().toString())) {
            ViewUtils.toastLong(this, R.string.error_item_exists);
            return;
        }

        // An empty price is saved as "0" rather than as an empty string.
        if (price.length() == 0) price.setText("0");

        MDPrice value = new MDPrice(ID, items.getText().toString(), text.getText().toString(), measure.getText().toString(),
                price.getText().toString());

        if (ID != -1)
            mDBConnector.updatePriceJob(value);
        else mDBConnector.insertPriceJob(value);

        finish();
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.calc)
            new CalcVar(this);
        // Returning false, even after the calculator opens, leaves the event unconsumed.
        return false;
    }
}
