/*
 * An activity for entering or editing one material line, with item, name, measure and price, that
 * returns the result to its caller. onCreate fills the form: in edit mode (intent flags exactly 1)
 * it reads from an MDBase extra "MyData", and otherwise it reads from the plain "item", "text",
 * "measure" and "price" extras and sets baseId to -1. A spinner lists the distinct units found in
 * "Base_materials" and copies the chosen one into the measure field. ok() checks the inputs,
 * rejects a duplicate only for a new entry, and sends an MDBase back under "MyData" with
 * RESULT_OK.
 */
package ru.obvador.foreman.smeta;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;

public class Base extends AppCompatActivity {

    EditText textInput, measureInput, priceInput;
    TextView itemView, nameView;
    NoDefaultSpinner unitsSpinner;
    DBSmeta db;
    String itemName;
    /**
     * The id of the row being edited, or -1 for a new entry; ok() copies it into the returned
     * MDBase.
     */
    private long baseId;
    /**
     * Compared with == against all of the intent's flags, so any other flag combination counts as
     * a new entry.
     */
    int editMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_price);

        db = new DBSmeta(this);

        String val = Units.currency(this);

        itemView = (TextView) findViewById(R.id.item);
        nameView = (TextView) findViewById(R.id.name_text);
        nameView.setText(getString(R.string.name_mat_));
        textInput = (EditText) findViewById(R.id.text);
        measureInput = (EditText) findViewById(R.id.measure);
        unitsSpinner = findViewById(R.id.units);
        priceInput = (EditText) findViewById(R.id.price);

        TextView currencyView = findViewById(R.id.currency);
        currencyView.setText(val);

        final ArrayList<String> items = new ArrayList<>();
        items.addAll(db.List_unit("Base_materials"));
        // The HashSet removes repeated units and the sort restores a stable order, so
        // ["шт","м","шт"] becomes ["м","шт"].
        HashSet<String> hash_set = new HashSet<>();
        hash_set.addAll(items);
        items.clear();
        items.addAll(hash_set);
        Collections.sort(items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        unitsSpinner.setAdapter(adapter);
        // Choosing a unit overwrites measureInput, and the field can still be edited by hand
        // afterwards.
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                measureInput.setText(items.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (getIntent().getFlags() == editMode) {
            final MDBase m = (MDBase) getIntent().getSerializableExtra("MyData");

            itemView.setText(m.getItems());
            itemName = m.getText();
            textInput.setText(m.getText());
            measureInput.setText(m.getMeasure());
            priceInput.setText(m.getPrice());
            // Keeping the edited row's id lets the caller update that row, not insert a new one.
            baseId = m.getID();
        } else {

            itemName = getIntent().getStringExtra("item");
            itemView.setText(getIntent().getStringExtra("item"));
            textInput.setText(getIntent().getStringExtra("text"));
            measureInput.setText(getIntent().getStringExtra("measure"));
            // A missing "price" extra falls back to 0f, which DF formats for the field.
            priceInput.setText(DF.format(getIntent().getFloatExtra("price", 0f)));
            baseId = -1;
        }
    }

    public void ok(View view) {

        // Any of the three fields failing Ftr.et stops here with a toast, and no result is set.
        if (Ftr.et(textInput) || Ftr.et(measureInput)
                || Ftr.et(priceInput)) {

            Toast.makeText(Base.this, R.string.error_no_value, Toast.LENGTH_LONG).show();

        } else if (getIntent().getFlags() != editMode &&
                db.duplicate_base_mat(itemView.getText().toString(), textInput.getText().toString())) {
            // Reached only for a new entry whose item and name match an existing base material;
            // edit mode skips this check, so saving an edited entry unchanged is not blocked.
            Toast.makeText(Base.this, "Такой пункт уже существует!", Toast.LENGTH_LONG).show();
        } else {
            // The price goes into MDBase as the field's text, not as a number.
            final MDBase m = new MDBase(baseId, itemView.getText().toString(), textInput.getText().toString(),
                    measureInput.getText().toString(), priceInput.getText().toString());
            // Reusing the incoming intent sends back its original extras and flags along with
            // "MyData".
            Intent intent = getIntent();
            intent.putExtra("MyData", m);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.calculator);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                new CalcVar(this);
                break;
        }
        // Returns false even after opening CalcVar.
        return false;
    }
}
