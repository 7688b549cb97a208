/*
 * Form for creating or editing one price-base item with a category, text, unit and price. The
 * result is returned to the caller as an MDBase in the "MyData" extra. When the intent flags equal
 * 1, the form loads an existing MDBase; otherwise it fills from plain extras and uses itemId -1. A
 * spinner of distinct, sorted units from the database fills the unit field, and ok() validates the
 * form before returning.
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

public class Price extends AppCompatActivity
{
	TextView itemView;
	EditText textField, measureField, priceField;
	NoDefaultSpinner unitsSpinner;
	
	DBSmeta db;

	String itemName;
	/**
	 * Id of the edited record, or -1 for a new item.
	 */
	private long itemId;
	/**
	 * The form is in edit mode only when the whole intent flags value equals this number.
	 */
	int requestFlag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smeta_price);
		String currency = Units.currency(this);
		
		db = new DBSmeta(this);
		
		itemView = findViewById(R.id.item);
		textField = findViewById(R.id.text);
		measureField = findViewById(R.id.measure);
		unitsSpinner = findViewById(R.id.units);
		priceField = findViewById(R.id.price);
		
		
		TextView textView = (TextView) findViewById(R.id.currency);
		textView.setText(currency); 
		
		// Removes duplicates with a HashSet and then sorts, so ["m", "kg", "m"] becomes ["kg",
		// "m"].
		final ArrayList items = new ArrayList();
		items.addAll(db.List_unit("Base"));
		HashSet<String> set = new HashSet<>();
		set.addAll(items);
		items.clear();
		items.addAll(set);
		Collections.sort(items);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_dropdown_item, items);

		unitsSpinner.setAdapter(adapter);

		unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					// Copies the chosen unit into the measure field, where it can still be changed
					// by typing.
					measureField.setText((CharSequence) items.get(p3));
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});


		if (getIntent().getFlags() == requestFlag){
			MDBase myData = (MDBase) getIntent().getSerializableExtra("MyData");
			itemView.setText(myData.getItems());
			itemName = myData.getText();
			textField.setText(myData.getText());
			measureField.setText(myData.getMeasure());
			priceField.setText(myData.getPrice());
			itemId = myData.getID();
		}else{
			itemName = getIntent().getStringExtra("item");
			itemView.setText(getIntent().getStringExtra("item"));
			textField.setText(getIntent().getStringExtra("text"));
			measureField.setText(getIntent().getStringExtra("measure"));
			// Formats the float price with DF; a missing extra gives 0.
			priceField.setText(DF.format(getIntent().getFloatExtra("price", 0)));
			itemId = -1;
		}
	}

	@Override
	protected void onDestroy()
	{
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any options item opens the calculator.
		CalcVar calculator = new CalcVar(this);
		return false;
	}
	
	public void ok(View view){
		// Text, unit and price must all be filled in.
		if(Ftr.et(textField)||(Ftr.et(measureField)|| Ftr.et(priceField))){
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		}else
		if (getIntent().getFlags() != requestFlag && db.duplicate_base(itemView.getText().toString(), textField.getText().toString()))
		{
			Toast.makeText(this, "Такой пункт уже существует!", Toast.LENGTH_LONG).show();		
		}
		else{
			MDBase data = new MDBase(itemId, itemView.getText().toString(), textField.getText().toString(), measureField.getText().toString(), priceField.getText().toString());
			// Reuses the launching intent, so the result carries its original extras plus
			// "MyData".
			Intent intent = getIntent();
			intent.putExtra("MyData", data);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
