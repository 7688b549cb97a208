/*
 * Edits the extra mix settings for a cement calculation and hands them back to the caller. There
 * are four spinners: old cement, fluidity, gravel size and sand size. There are also three number
 * fields: gravel humidity, sand humidity and armature volume. Every value starts from an extra of
 * the launching intent, or from a fixed default when that extra is absent. Pressing back writes
 * all seven values into a result intent under the same keys, so the caller must start this screen
 * for a result. A text watcher caps both humidity fields at 25, and a menu item can reset
 * everything to defaults.
 */
package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.FilterV;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * The activity is itself the TextWatcher, so one afterTextChanged checks both humidity fields no
 * matter which field changed.
 */
public class CementDop extends AppCompatActivity implements TextWatcher {

	Spinner oldCementSpinner, fluiditySpinner, gravelSpinner, sandSpinner;
	EditText gravelHumidityEdit, sandHumidityEdit, armatureEdit;
	LinearLayout fluidGravelLayout, gravelDLayout, humGravelLayout, armatureLayout;

	/**
	 * Created empty in onCreate and filled only in onBackPressed, just before it is returned.
	 */
	Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cement_dop);

		resultIntent = new Intent();
		
		//Перехватываем флаги интента со статусом расширенного режима
		int extended = getIntent().getIntExtra("var", 0);

		//Лаяуты с настройками бетона для дополнительного режима
		fluidGravelLayout = (LinearLayout) findViewById(R.id.l_fluid_gravel);
		gravelDLayout = (LinearLayout) findViewById(R.id.l_d_gravel);
		humGravelLayout = (LinearLayout) findViewById(R.id.l_hum_gravel);
		armatureLayout = (LinearLayout) findViewById(R.id.l_v_arm);

		ArrayAdapter<String> cemOldAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.text_spin,
																getResources().getStringArray(R.array.old_cem));
		oldCementSpinner = (Spinner) findViewById(R.id.spinOldCem);
		oldCementSpinner.setAdapter(cemOldAdapter);
		// The fallback indices 0, 1, 4 and 3 for the four spinners are the same positions the
		// reset menu item selects.
		oldCementSpinner.setSelection(getIntent().getIntExtra("SpinOldCem",0));
		
		ArrayAdapter<String> fluidAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
															   R.id.text_spin, getResources().getStringArray(R.array.fluidity));
		fluiditySpinner = (Spinner) findViewById(R.id.SpinFluidity);
		fluiditySpinner.setAdapter(fluidAdapter);
		fluiditySpinner.setSelection(getIntent().getIntExtra("SpinFluidity", 1));

		ArrayAdapter<String> dGraAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
															  R.id.text_spin, getResources().getStringArray(R.array.D_gravel));
		gravelSpinner = (Spinner) findViewById(R.id.SpinDGravel);
		gravelSpinner.setAdapter(dGraAdapter);
		gravelSpinner.setSelection(getIntent().getIntExtra("SpinDGravel",4));

		ArrayAdapter<String> dSanAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.text_spin,
															  getResources().getStringArray(R.array.D_sand));
		sandSpinner = (Spinner) findViewById(R.id.SpinDSand);
		sandSpinner.setAdapter(dSanAdapter);
		sandSpinner.setSelection(getIntent().getIntExtra("SpinDSand",3));

		// The "var" extra acts as the mode switch: Solution's 0 (the default) hides the four
		// extended-only rows, and Concrete's 1 shows them.
		if (extended == 0){
			fluidGravelLayout.setVisibility(View.GONE);
			gravelDLayout.setVisibility(View.GONE);
			humGravelLayout.setVisibility(View.GONE);
			armatureLayout.setVisibility(View.GONE);
		}

		gravelHumidityEdit = (EditText) findViewById(R.id.humidity_gravel);
		// String.format("%s", ...) turns the int extra into text, so a missing extra shows "0".
		// For armatureV the float 0.0f shows "0.0".
		gravelHumidityEdit.setText(String.format("%s",getIntent().getIntExtra("humidity_gravel",0)));
		sandHumidityEdit = (EditText) findViewById(R.id.humidity_sand);
		sandHumidityEdit.setText(String.format("%s",getIntent().getIntExtra("humidity_sand",0)));
		armatureEdit = (EditText) findViewById(R.id.armatureV);
		armatureEdit.setText(String.format("%s",getIntent().getFloatExtra("armatureV", 0.0f)));

		// Each field gets its filter watcher first and this activity second, so both run on every
		// edit of that field.
		gravelHumidityEdit.addTextChangedListener(new FilterM(gravelHumidityEdit));
		gravelHumidityEdit.addTextChangedListener(this);
		sandHumidityEdit.addTextChangedListener(new FilterM(sandHumidityEdit));
		sandHumidityEdit.addTextChangedListener(this);
		armatureEdit.addTextChangedListener(new FilterV(armatureEdit));
		armatureEdit.addTextChangedListener(this);

	}

	@Override
	public void onBackPressed() {
		// When Ftr.et returns true for the field, 0 is stored; otherwise the text is parsed as an
		// int.
		resultIntent.putExtra("humidity_gravel", (Ftr.et(gravelHumidityEdit) ? 0 :
				Integer.parseInt(gravelHumidityEdit.getText().toString())));
		resultIntent.putExtra("humidity_sand", (Ftr.et(sandHumidityEdit) ? 0 :
				Integer.parseInt(sandHumidityEdit.getText().toString())));
		resultIntent.putExtra("SpinOldCem", oldCementSpinner.getSelectedItemPosition());
		resultIntent.putExtra("SpinFluidity", fluiditySpinner.getSelectedItemPosition());
		resultIntent.putExtra("SpinDGravel", gravelSpinner.getSelectedItemPosition());
		resultIntent.putExtra("SpinDSand", sandSpinner.getSelectedItemPosition());
		// Armature is stored as a float, unlike the two int humidity values, and falls back to
		// 0.0f.
		resultIntent.putExtra("armatureV", Ftr.et(armatureEdit) ? 0.0f:
				Float.parseFloat(armatureEdit.getText().toString()));

		// The result is set only here, so values reach the caller only when the screen is left
		// with back.
		setResult(RESULT_OK, resultIntent);
		finish();
	}


	@Override
	public void afterTextChanged(Editable s) {
		// The length check keeps parseInt away from empty text. Typing "30" gives 30 > 25, so the
		// text becomes "25", the cursor moves to position 2 (the end) and a toast is shown. That
		// setText runs this method again, but 25 is not greater than 25, so the second pass stops.
		if (gravelHumidityEdit.length() != 0) {
			if (Integer.parseInt(gravelHumidityEdit.getText().toString()) > 25) {
				gravelHumidityEdit.setText("25");
				gravelHumidityEdit.setSelection(2);
				Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
			}

		}

		// Same 25 cap for sand humidity, applied on any edit of any watched field.
		if (sandHumidityEdit.length() != 0) {
			if (Integer.parseInt(sandHumidityEdit.getText().toString()) > 25) {
				sandHumidityEdit.setText("25");
				sandHumidityEdit.setSelection(2);
				Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Left empty because only afterTextChanged is used; the interface still requires this method.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	//Добавляем в меню кнопку сброса настроек
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reset_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The calc item opens CalcVar with this activity. Reset restores the default spinner
		// positions, sets both humidity fields to "5" and armature to "0.0". Each setText also
		// fires the watchers.
		switch (item.getItemId()) {
			// Задаём действие для элемента меню
			case R.id.calc: new CalcVar(this);
				break;
			case R.id.reset:
				oldCementSpinner.setSelection(0);
				fluiditySpinner.setSelection(1);
				gravelSpinner.setSelection(4);
				gravelHumidityEdit.setText("5");
				sandSpinner.setSelection(3);
				sandHumidityEdit.setText("5");
				armatureEdit.setText("0.0");
				break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

}
