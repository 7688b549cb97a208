/*
 * Shows a form for one wall piece, taking a length, a width, a name and a count that the plus and
 * minus buttons change, and returns them to BrickList. When started with flag 2 it prefills the
 * fields from the caller's extras. ok returns the square as a float extra "s", length times width,
 * and passes the typed text on as string extras. The count is kept both as the int quantity and as
 * the counter text, and the two are saved and restored together.
 */
package ru.obvador.foreman.calc.brick;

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
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

@SuppressWarnings("ALL")
public class BrickS extends AppCompatActivity {
	float length, width, square, count;
	EditText lengthEdit, widthEdit, nameEdit;
	TextView countView;
	/**
	 * Starts at 1 to match the counter text set in onCreate.
	 */
	int quantity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brick_s);
		lengthEdit = (EditText) findViewById(R.id.l);
		widthEdit = (EditText) findViewById(R.id.h);
		nameEdit = (EditText) findViewById(R.id.name);
		countView = (TextView) findViewById(R.id.kol_vo);
		countView.setText("1");
		lengthEdit.addTextChangedListener(new FilterM(lengthEdit));
		widthEdit.addTextChangedListener(new FilterM(widthEdit));
		if (getIntent().getFlags() == 2) {
			lengthEdit.setText(getIntent().getStringExtra("a"));
			widthEdit.setText(getIntent().getStringExtra("b"));
			countView.setText(getIntent().getStringExtra("kol"));
			// The int counter is read from the same extra as the text, or plus and minus would
			// start from 1.
			quantity = Integer.parseInt(getIntent().getStringExtra("kol"));
			nameEdit.setText(getIntent().getStringExtra("name"));
		}
	}

	public void ok(View view) {
		Intent i = new Intent();
		// If Ftr.et flags the length or the width, a toast is shown and the form stays open with
		// no result.
		if (Ftr.et(lengthEdit) || Ftr.et(widthEdit)) {
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG)
					.show();
		} else {
			length = Float.parseFloat(lengthEdit.getText().toString());
			width = Float.parseFloat(widthEdit.getText().toString());
			count = Float.parseFloat(countView.getText().toString());
			// The square is per piece, for example 2.5 by 3 gives 7.5, and BrickList multiplies it
			// by kol itself.
			square = length * width;
			i.putExtra("s", square);
			i.putExtra("a", lengthEdit.getText().toString());
			i.putExtra("b", widthEdit.getText().toString());
			i.putExtra("kol", countView.getText().toString());
			i.putExtra("name", nameEdit.getText().toString());
			setResult(RESULT_OK, i);
			finish();
		}
	}

	public void plus(View view) {
        quantity++;
        countView.setText(String.format("%s", quantity));
	}

	public void minus(View view) {
		// The count never drops below 1.
		if (quantity > 1) {
			quantity--;
            countView.setText(String.format("%s", quantity));
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("a", lengthEdit.getText().toString());
		outState.putString("b", widthEdit.getText().toString());
		// The counter text and the int are saved under separate keys, "Kol" and "kol_vo", and both
		// are restored.
		outState.putString("Kol", countView.getText().toString());
		outState.putInt("kol_vo", quantity);
		outState.putString("name", nameEdit.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lengthEdit.setText(savedInstanceState.getString("a"));
		widthEdit.setText(savedInstanceState.getString("b"));
		countView.setText(savedInstanceState.getString("Kol"));
		quantity = savedInstanceState.getInt("kol_vo");
		nameEdit.setText(savedInstanceState.getString("name"));
	}
}
