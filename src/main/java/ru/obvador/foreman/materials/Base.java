/*
 * Edits one base material entry (section, name, measure, price) and returns it to the caller as an
 * MDBaseMat in the result intent; this screen writes nothing to the database. onCreate fills the
 * form in one of two ways: from a serialized entry when editing, or from separate string extras
 * for a new entry. It keeps the entry id for ok(). The units spinner only copies the chosen unit
 * into the measure field, which the user can still edit freely.
 */
package ru.obvador.foreman.materials;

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
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.MDBaseMat;

public class Base extends AppCompatActivity {
	TextView itemText, nameText;
	EditText textField, measureField, priceField;
	NoDefaultSpinner unitsSpinner;
	DBMaterials dbMat;
	// intent flags value that means an existing entry is being edited
	int editFlag = 1;
	/**
	 * Row id of the edited entry, or -1 for a new one. It goes back unchanged inside the result.
	 */
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smeta_price);
		dbMat = new DBMaterials(this);

		String curs = Units.currency(this);

		itemText = (TextView) findViewById(R.id.item);
		nameText = (TextView) findViewById(R.id.name_text);
		nameText.setText(getString(R.string.name_mat_));
		textField = (EditText) findViewById(R.id.text);
		measureField = (EditText) findViewById(R.id.measure);
		unitsSpinner = (NoDefaultSpinner) findViewById(R.id.units);
		priceField = (EditText) findViewById(R.id.price);
		TextView currText = (TextView) findViewById(R.id.currency);
		currText.setText(curs);

		// The database can return units more than once. The HashSet drops the duplicates and the
		// sort gives a stable order, so [m, kg, m] becomes [kg, m].
		final ArrayList<String> units = new ArrayList<>();
		units.addAll(dbMat.List_unit());
		HashSet<String> hs = new HashSet<>();
		hs.addAll(units);
		units.clear();
		units.addAll(hs);
		Collections.sort(units);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, units);
		unitsSpinner.setAdapter(adapter);
		unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view,
									   int position, long id) {
				// The list is final so the listener can index it. Positions match because the
				// adapter was built from this same list.
				measureField.setText(units.get(position));
			}

			public void onNothingSelected(AdapterView arg0) {
			}
		});

		// The comparison is exact: the flags must equal 1 with no other bits set. Any other value
		// is treated as a new entry.
		if (getIntent().getFlags() == editFlag) {
			MDBaseMat mat = (MDBaseMat) getIntent().getSerializableExtra("MyData");
			itemText.setText(mat.getItems());
			textField.setText(mat.getText());
			measureField.setText(mat.getMeasure());
			priceField.setText(mat.getPrice());
			id = mat.getID();
		} else {
			itemText.setText(getIntent().getStringExtra("item"));
			textField.setText(getIntent().getStringExtra("text"));
			measureField.setText(getIntent().getStringExtra("measure"));
			priceField.setText(getIntent().getStringExtra("price"));
			id = -1;
		}
	}

	/**
	 * An empty name, or Ftr.et reporting the measure or price field, shows a toast and keeps the
	 * screen open. Otherwise the launching intent is reused as the result, so its other extras go
	 * back to the caller alongside MyData.
	 */
	public void ok(View view) {
		if (textField.length() == 0 || Ftr.et(measureField) || Ftr.et(priceField))
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		else {
			MDBaseMat mat = new MDBaseMat(id, itemText.getText().toString(), textField.getText().toString(),
					measureField.getText().toString(), priceField.getText().toString());
			Intent I = getIntent();
			I.putExtra("MyData", mat);
			setResult(RESULT_OK, I);
			finish();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.calculator);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				new CalcVar(this);
				break;
			default:
				break;
		}
		return false;
	}
}
