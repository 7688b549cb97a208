/*
 * Solves a right triangle from two entered lengths and recalculates on every edit of either field.
 * The launching intent's "var" extra ("a", "b" or "c") picks the unknown side: for "a" and "b" the
 * second field is the hypotenuse and the first a leg, and for "c" both fields are legs. onCreate
 * relabels the inputs for that choice and makes the activity the watcher of both fields, so
 * afterTextChanged drives Res, which writes the missing side, both acute angles, area and
 * perimeter. Saved state keeps only the two typed strings.
 */
package ru.obvador.foreman.angle;

import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Result extends AppCompatActivity implements TextWatcher {
	EditText a, b;
	TextView text, txt_1, txt_2;
	float a1, b1, c1, area, p, angle, angle2;
	/**
	 * f shows lengths, perimeter and angles with at most one decimal; f2 shows the area with at
	 * most two.
	 */
	NumberFormat f, f2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.triangle);

		a = findViewById(R.id.a);
		b = findViewById(R.id.b);
		text = findViewById(R.id.text);
		txt_1 = findViewById(R.id.txt_1);
		txt_2 = findViewById(R.id.txt_2);
		a.addTextChangedListener(this);
		b.addTextChangedListener(this);

		f = NumberFormat.getInstance();
		f.setMaximumFractionDigits(1);
		f2 = NumberFormat.getInstance();
		f2.setMaximumFractionDigits(2);

		// The intent must carry a "var" extra, since it is dereferenced here and again on every
		// Res call.
		if (getIntent().getStringExtra("var").equals("a")) {
			txt_1.setText(R.string.side_b);
			txt_2.setText(R.string.side_c);
		}
		if (getIntent().getStringExtra("var").equals("b")) {
			txt_1.setText(R.string.side_a);
			txt_2.setText(R.string.side_c);
		}
		if (getIntent().getStringExtra("var").equals("c")) {
			txt_1.setText(R.string.side_a);
			txt_2.setText(R.string.side_b);
		}
	}

	public void Res() {
		if (!Ftr.et(a) && !Ftr.et(b)) {
			a1 = Float.parseFloat(a.getText().toString());
			b1 = Float.parseFloat(b.getText().toString());

			if (getIntent().getStringExtra("var").equals("a")) {
				// The hypotenuse b1 can't be shorter than a leg, so the output is cleared before
				// the square root sees a negative value. Example: a1=3 and b1=5 give c1=4,
				// angle=acos(0.6)≈53.1° and angle2≈36.9°.
				if (b1 < a1) {
					text.setText("");
					return;
				}
				c1 = (float) sqrt(pow(b1, 2) - pow(a1, 2));
				angle = (float) toDegrees(acos(a1 / b1));
				angle2 = (float) 90 - angle;
				text.setText(String.format("%s: %s\n",
						getString(R.string.side_a), f.format(c1)));
				area = (c1 * a1 / 2) / 1000000;
			}
			if (getIntent().getStringExtra("var").equals("b")) {
				if (b1 < a1) {
					text.setText("");
					return;
				}
				c1 = (float) sqrt(pow(b1, 2) - pow(a1, 2));
				// The third side is found as in variant "a", but asin gives the angle opposite the
				// entered leg: a1=3 and b1=5 yield 36.9°.
				angle = (float) toDegrees(asin(a1 / b1));
				angle2 = (float) 90 - angle;
				text.setText(String.format("%s: %s\n",
						getString(R.string.side_b), f.format(c1)));
				area = (c1 * a1 / 2) / 1000000;
			}
			if (getIntent().getStringExtra("var").equals("c")) {
				// Both inputs are legs, so any positive pair works: 3 and 4 give c1=5,
				// angle=atan(0.75)≈36.9°, angle2≈53.1° and area 6/1000000.
				c1 = (float) sqrt(pow(a1, 2) + pow(b1, 2));
				angle = (float) toDegrees(atan(a1 / b1));
				angle2 = (float) 90 - angle;
				text.setText(String.format("%s: %s\n",
						getString(R.string.side_c), f.format(c1)));
				area = (a1 * b1 / 2) / 1000000;
        // Logs the law of cosines at 90°, whose cosine term is near zero, so it prints about the
        // same value as c1.
        Log.d("triangle ",""+sqrt(pow(a1,2)+pow(b1,2)-2*a1*b1*cos(toRadians(90))));
			}
			// For sides 3, 4 and 5 the perimeter is 12; the angle_textI string, filled with area,
			// perimeter and both angles, is appended under the side line.
			p = a1 + b1 + c1;
			text.append(ViewUtils.fromHtml(getString(R.string.angle_textI,
					f2.format(area), f.format(p), f.format(angle),
					f.format(angle2))));
		} else {
			text.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		Res();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fin_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc: {
				new CalcVar(Result.this);
				break;
			}
			case R.id.help: {
				Intent intent = new Intent(Result.this, Help.class);
				intent.putExtra("text", getString(R.string.angle_help));
				intent.putExtra("scr", R.drawable.angle_h);
				startActivity(intent);
				break;
			}
			case R.id.pref:
				startActivity(new Intent(this, MyPreferenceActivity.class));
				break;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("a", a.getText().toString());
		outState.putString("b", b.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Setting the text fires afterTextChanged, so Res rebuilds the result from the restored
		// inputs.
		a.setText(inState.getString("a"));
		b.setText(inState.getString("b"));
	}
}
