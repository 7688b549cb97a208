/*
 * Edits a single volume entry: length, width, height, an optional name and a count that never
 * drops below 1. When the launching intent has non-zero flags, as in CementList's edit path, the
 * fields are prefilled from its extras. ok rejects any empty dimension, then returns the texts,
 * the single-item volume v = l × w × h and the count as kol, and finishes. Field texts and the
 * count are saved and restored across recreation.
 */
package ru.obvador.foreman.cement;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.FilterV;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;

public class CementVol extends AppCompatActivity {
	
	EditText lengthEdit, widthEdit, heightEdit, nameEdit;
	TextView volumeCountView;

	float lengthValue, widthValue, heightValue;
	
	/**
	 * Mirrors the number shown in volumeCountView and starts at 1 for a new entry.
	 */
	int count = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cement_v);
		
		setTitle(getString(R.string.title_menu_vol));

		lengthEdit = (EditText) findViewById(R.id.l);
		widthEdit = (EditText) findViewById(R.id.w);
		heightEdit = (EditText) findViewById(R.id.h);
		nameEdit = (EditText) findViewById(R.id.name);
		volumeCountView = (TextView) findViewById(R.id.kol_vo);

		lengthEdit.addTextChangedListener(new FilterM(lengthEdit));
		widthEdit.addTextChangedListener(new FilterM(widthEdit));
		heightEdit.addTextChangedListener(new FilterV(heightEdit));

		// CementList sends flags 0 for a new entry and 2 for an edit, so only an edit prefills the
		// fields.
		if (getIntent().getFlags() != 0) {
			
		lengthEdit.setText(getIntent().getStringExtra("l"));
		widthEdit.setText(getIntent().getStringExtra("w"));
		heightEdit.setText(getIntent().getStringExtra("h"));
		volumeCountView.setText(getIntent().getStringExtra("kol"));
		// Parsing kol lets plus and minus continue from the edited row's count.
		count = Integer.parseInt(getIntent().getStringExtra("kol"));
		nameEdit.setText(getIntent().getStringExtra("name"));
		}
	}

	public void ok(View v){
		
		Intent intent = new Intent();
		
		// If any dimension fails the check, a toast appears and the screen stays open; the name
		// field is not checked.
		if (Ftr.et(lengthEdit) || Ftr.et(widthEdit) || Ftr.et(heightEdit)){
			Toast.makeText(this, R. string.error_no_value, Toast.LENGTH_LONG).show();
		}else{
				lengthValue = Float.parseFloat(lengthEdit.getText().toString());
				widthValue = Float.parseFloat(widthEdit.getText().toString());
				heightValue = Float.parseFloat(heightEdit.getText().toString());
				
			intent.putExtra("name", nameEdit.getText().toString());
			intent.putExtra("l", lengthEdit.getText().toString());
			intent.putExtra("w", widthEdit.getText().toString());
			intent.putExtra("h", heightEdit.getText().toString());
			// v is the volume of one item, for example 2 × 3 × 0.5 = 3.0. CementList multiplies it
			// by kol.
			intent.putExtra("v", lengthValue * widthValue * heightValue);
			// kol is sent as the shown text; CementList parses it with Integer.parseInt.
			intent.putExtra("kol", volumeCountView.getText().toString());
			setResult(RESULT_OK, intent);

			finish();
			
	}
	}

	public void plus(View v){
			count++;
			volumeCountView.setText(String.format("%s",count));
	}

	public void minus(View v){
		// The count stops at 1, so minus at 1 does nothing.
		if (count > 1){
				count--;
				volumeCountView.setText(String.format("%s",count));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
					// Задаём действие для элемента меню
				case R.id.calc: new CalcVar(this);
					break;
			}
			return false;
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("l", lengthEdit.getText().toString());
		outState.putString("w", widthEdit.getText().toString());
		outState.putString("h", heightEdit.getText().toString());
		outState.putString("Kol", volumeCountView.getText().toString());
		outState.putString("name", nameEdit.getText().toString());
		// The count is saved twice, as view text under "Kol" and as an int under "kol_vo". The
		// restore below sets both, so the view and the counter stay in step.
		outState.putInt("kol_vo", count);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		lengthEdit.setText(savedInstanceState.getString("l"));
		widthEdit.setText(savedInstanceState.getString("w"));
		heightEdit.setText(savedInstanceState.getString("h"));
		volumeCountView.setText(savedInstanceState.getString("Kol"));
		nameEdit.setText(savedInstanceState.getString("name"));
		count = savedInstanceState.getInt("kol_vo");
	}

}
