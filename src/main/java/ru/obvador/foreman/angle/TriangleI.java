/*
 * Solves a general triangle from three known values and shows the rest. The "var" extra ("a" to
 * "g") names the case: three sides, two sides with the angle between them (b, c, d), or one side
 * with two angles (e, f, g). onCreate focuses a first input, attaches a FilterMM to entered sides,
 * a FilterM to entered angles and the activity itself as watcher, and disables the three result
 * fields. Each edit runs Res, which fills the disabled fields by the law of cosines or sines, then
 * derives perimeter and area by Heron's formula.
 */
package ru.obvador.foreman.angle;

import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.FilterMM;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.Span;

public class TriangleI extends AppCompatActivity implements TextWatcher {
	/**
	 * Sides a, b, c and angles a_A, b_B, c_C share one layout; which of them are inputs depends on
	 * the variant.
	 */
	EditText a, b, c, a_A, b_B, c_C;
	TextView text;
	/**
	 * Side lengths, perimeter, area and angles in degrees persist between Res calls; an else
	 * branch zeroes just one side and leaves the rest from the previous call.
	 */
	float a1, b1, c1, area, p, A, B, C;
	/**
	 * f1, f2 and f3 cap fraction digits at one, two and three.
	 */
	NumberFormat f1, f2, f3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.triangle_);

		a = findViewById(R.id.a);
		b = findViewById(R.id.b);
		c = findViewById(R.id.c);
		a_A = findViewById(R.id.angle_a);
		b_B = findViewById(R.id.angle_b);
		c_C = findViewById(R.id.angle_c);
		text = findViewById(R.id.text);

		// In every variant only the input fields get this activity as watcher; the outputs Res
		// writes have none, so its setText calls never re-enter Res.
		if (getIntent().getStringExtra("var").equals("a")) {
			a.requestFocus();
			a.addTextChangedListener(new FilterMM(a));
			a.addTextChangedListener(this);
			b.addTextChangedListener(new FilterMM(b));
			b.addTextChangedListener(this);
			c.addTextChangedListener(new FilterMM(c));
			c.addTextChangedListener(this);
			a_A.setEnabled(false);
			b_B.setEnabled(false);
			c_C.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("b")) {
			a.requestFocus();
			a.addTextChangedListener(new FilterMM(a));
			a.addTextChangedListener(this);
			b.addTextChangedListener(new FilterMM(b));
			b.addTextChangedListener(this);
			c_C.addTextChangedListener(new FilterM(c_C));
			c_C.addTextChangedListener(this);
			c.setEnabled(false);
			a_A.setEnabled(false);
			b_B.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("c")) {
			b.requestFocus();
			b.addTextChangedListener(new FilterMM(b));
			b.addTextChangedListener(this);
			c.addTextChangedListener(new FilterMM(c));
			c.addTextChangedListener(this);
			b_B.addTextChangedListener(new FilterM(b_B));
			b_B.addTextChangedListener(this);
			a.setEnabled(false);
			a_A.setEnabled(false);
			c_C.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("d")) {
			a.requestFocus();
			a.addTextChangedListener(new FilterMM(a));
			a.addTextChangedListener(this);
			c.addTextChangedListener(new FilterMM(c));
			c.addTextChangedListener(this);
			a_A.addTextChangedListener(new FilterM(a_A));
			a_A.addTextChangedListener(this);
			b.setEnabled(false);
			b_B.setEnabled(false);
			c_C.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("e")) {
			c.requestFocus();
			a_A.addTextChangedListener(new FilterM(a_A));
			a_A.addTextChangedListener(this);
			b_B.addTextChangedListener(new FilterM(b_B));
			b_B.addTextChangedListener(this);
			c.addTextChangedListener(new FilterMM(c));
			c.addTextChangedListener(this);
			a.setEnabled(false);
			b.setEnabled(false);
			c_C.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("f")) {
			a.requestFocus();
			a_A.addTextChangedListener(new FilterM(a_A));
			a_A.addTextChangedListener(this);
			c_C.addTextChangedListener(new FilterM(c_C));
			c_C.addTextChangedListener(this);
			a.addTextChangedListener(new FilterMM(a));
			a.addTextChangedListener(this);
			b.setEnabled(false);
			c.setEnabled(false);
			b_B.setEnabled(false);
		}
		if (getIntent().getStringExtra("var").equals("g")) {
			b.requestFocus();
			b_B.addTextChangedListener(new FilterM(b_B));
			b_B.addTextChangedListener(this);
			c_C.addTextChangedListener(new FilterM(c_C));
			c_C.addTextChangedListener(this);
			b.addTextChangedListener(new FilterMM(b));
			b.addTextChangedListener(this);
			a.setEnabled(false);
			c.setEnabled(false);
			a_A.setEnabled(false);
		}

		f1 = NumberFormat.getInstance();
		f1.setMaximumFractionDigits(1);
		f2 = NumberFormat.getInstance();
		f2.setMaximumFractionDigits(2);
		f3 = NumberFormat.getInstance();
		f3.setMaximumFractionDigits(3);
	}

	/**
	 * Runs only the branch whose letter matches "var", then computes perimeter and Heron area from
	 * a1, b1 and c1. Error paths return before the summary so the error text stays visible.
	 */
	public void Res() {
		// Вариант A
		if (getIntent().getStringExtra("var").equals("a")) {
			// With three sides, each angle comes from the law of cosines. If the sides break the
			// triangle inequality, the acos argument leaves [-1, 1] and gives NaN: sides 1, 1, 3
			// give (1+9-1)/6=1.5 for A.
			if ((a.length() != 0) & (b.length() != 0) & (c.length() != 0)) {
				a1 = Float.parseFloat(a.getText().toString());
				b1 = Float.parseFloat(b.getText().toString());
				c1 = Float.parseFloat(c.getText().toString());

				A = (float) (Math.toDegrees(Math.acos((Math.pow(a1, 2)
						+ Math.pow(c1, 2) - Math.pow(b1, 2))
						/ (2 * a1 * c1))));
				B = (float) (Math.toDegrees(Math.acos((Math.pow(b1, 2)
						+ Math.pow(c1, 2) - Math.pow(a1, 2))
						/ (2 * b1 * c1))));
				// C takes the remainder of 180°, so it is NaN whenever A or B is.
				C = 180 - A - B;
				a_A.setText((Float.valueOf(A).isNaN()) ? "" : f2.format(A));
				b_B.setText((Float.valueOf(B).isNaN()) ? "" : f2.format(B));
				c_C.setText((Float.valueOf(C).isNaN()) ? "" : f2.format(C));
				if (Float.valueOf(A).isNaN()) {
					text.setText(R.string.error_triangle);
					return;
				}
			} else {
				// Zeroing one side makes Heron's product at most zero, so the summary below
				// clears: with a1=0, b1=3, c1=5, p2=4 and the product is 4·4·1·(−1)=−16, whose
				// root is NaN.
				a1 = 0;
				a_A.setText("");
				b_B.setText("");
				c_C.setText("");
			}
		}
		// Вариант В
		if (getIntent().getStringExtra("var").equals("b")) {
			if ((a.length() != 0) & (b.length() != 0)
					& (c_C.length() != 0)) {
				a1 = Float.parseFloat(a.getText().toString());
				b1 = Float.parseFloat(b.getText().toString());
				C = Float.parseFloat(c_C.getText().toString());
				// An included angle of 180° or more can't close a triangle, so the result fields
				// are cleared and the error shown.
				if (C >= 180) {
					c.setText("");
					b_B.setText("");
					a_A.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// The law of cosines gives the third side from two sides and the angle C between
				// them, then gives B. Example: a1=3, b1=4, C=90 give c1=5,
				// B=acos((16+25−9)/40)≈36.87° and A≈53.13°.
				c1 = (float) sqrt(pow(a1, 2) + pow(b1, 2) - 2 * a1 * b1
						* cos(toRadians(C)));
				B = (float) toDegrees(acos((pow(b1, 2) + pow(c1, 2) - pow(
						a1, 2)) / (2 * b1 * c1)));
				A = 180 - C - B;
				c.setText(f1.format(c1));
				b_B.setText(f2.format(B));
				a_A.setText(f2.format(A));
			} else {
				a1 = 0;
				c.setText("");
				b_B.setText("");
				a_A.setText("");
			}
		}
		// Вариант С
		if (getIntent().getStringExtra("var").equals("c")) {
			if ((b.length() != 0) & (c.length() != 0)
					& (b_B.length() != 0)) {
				b1 = Float.parseFloat(b.getText().toString());
				c1 = Float.parseFloat(c.getText().toString());
				B = Float.parseFloat(b_B.getText().toString());

				if (B >= 180) {
					a.setText("");
					a_A.setText("");
					c_C.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// Same pattern with B between c and b: c1=4, b1=3, B=90 give a1=5 and
				// A=acos(32/40)≈36.9°; angles here are shown with one decimal.
				a1 = (float) sqrt(pow(c1, 2) + pow(b1, 2) - 2 * c1 * b1
						* cos(toRadians(B)));
				A = (float) toDegrees(acos((pow(a1, 2) + pow(c1, 2) - pow(
						b1, 2))
						/ (2 * a1 * c1)));
				C = 180 - A - B;
				a.setText(f1.format(a1));
				a_A.setText(f1.format(A));
				c_C.setText(f1.format(C));
			} else {
				b1 = 0;
				a.setText("");
				a_A.setText("");
				c_C.setText("");
			}
		}
		// Вариант D
		if (getIntent().getStringExtra("var").equals("d")) {
			if ((a.length() != 0) & (c.length() != 0)
					& (a_A.length() != 0)) {
				a1 = Float.parseFloat(a.getText().toString());
				c1 = Float.parseFloat(c.getText().toString());
				A = Float.parseFloat(a_A.getText().toString());
				if (A >= 180) {
					b.setText("");
					b_B.setText("");
					c_C.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// The third side b comes from a, c and the angle A between them, then B from the
				// law of cosines.
				b1 = (float) sqrt(pow(c1, 2) + pow(a1, 2) - 2 * c1 * a1
						* cos(toRadians(A)));
				B = (float) toDegrees(acos((pow(b1, 2) + pow(c1, 2) - pow(
						a1, 2))
						/ (2 * b1 * c1)));
				C = 180 - A - B;
				b.setText(f1.format(b1));
				b_B.setText(f1.format(B));
				c_C.setText(f1.format(C));
			} else {
				a1 = 0;
				b.setText("");
				b_B.setText("");
				c_C.setText("");
			}
		}
		// Вариант E
		if (getIntent().getStringExtra("var").equals("e")) {
			if ((a_A.length() != 0) & (b_B.length() != 0)
					& (c.length() != 0)) {
				A = Float.parseFloat(a_A.getText().toString());
				B = Float.parseFloat(b_B.getText().toString());
				c1 = Float.parseFloat(c.getText().toString());
				// C is found first; the check then rejects A+B ≥ 180, which is the same as C ≤ 0.
				C = 180 - A - B;

				if ((A >= 180) | (B >= 180) | (A + B >= 180)) {
					a.setText("");
					b.setText("");
					c_C.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// The law of sines scales the known side c by a sine ratio. Example: A=30, B=60,
				// c1=10 give C=90, a1=10·0.5/1=5 and b1≈8.66, shown as 8.7.
				a1 = (float) (c1 * (sin(toRadians(A)) / sin(toRadians(C))));
				b1 = (float) (c1 * (sin(toRadians(B)) / sin(toRadians(C))));
				a.setText(f1.format(a1));
				b.setText(f1.format(b1));
				c_C.setText(f1.format(C));
			} else {
				// Zeroing c1 leaves a1 and b1 from the last run; Heron's product is then at most
				// zero, so the summary clears.
				c1 = 0;
				a.setText("");
				b.setText("");
				c_C.setText("");
			}
		}
		// Вариант F
		if (getIntent().getStringExtra("var").equals("f")) {
			if ((a_A.length() != 0) & (c_C.length() != 0)
					& (a.length() != 0)) {
				A = Float.parseFloat(a_A.getText().toString());
				C = Float.parseFloat(c_C.getText().toString());
				a1 = Float.parseFloat(a.getText().toString());

				if ((A >= 180) | (C >= 180) | (A + C >= 180)) {
					b.setText("");
					c.setText("");
					b_B.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// Side a lies opposite A, so it anchors the sine ratio for b and c.
				B = 180 - A - C;
				b1 = (float) (a1 * (sin(toRadians(B)) / sin(toRadians(A))));
				c1 = (float) (a1 * (sin(toRadians(C)) / sin(toRadians(A))));
				b.setText(f1.format(b1));
				c.setText(f1.format(c1));
				b_B.setText(f1.format(B));
			} else {
				a1 = 0;
				b.setText("");
				c.setText("");
				b_B.setText("");
			}
		}
		// Вариант G
		if (getIntent().getStringExtra("var").equals("g")) {
			if ((b_B.length() != 0) & (c_C.length() != 0)
					& (b.length() != 0)) {
				B = Float.parseFloat(b_B.getText().toString());
				C = Float.parseFloat(c_C.getText().toString());
				b1 = Float.parseFloat(b.getText().toString());

				if ((C >= 180) | (B >= 180) | (C + B >= 180)) {
					a.setText("");
					c.setText("");
					a_A.setText("");
					text.setText(R.string.error_triangle);
					return;
				}
				// Here b, opposite B, anchors the ratio.
				A = 180 - B - C;
				a1 = (float) (b1 * (sin(toRadians(A)) / sin(toRadians(B))));
				c1 = (float) (b1 * (sin(toRadians(C)) / sin(toRadians(B))));
				a.setText(f1.format(a1));
				c.setText(f1.format(c1));
				a_A.setText(f1.format(A));
			} else {
				b1 = 0;
				a.setText("");
				c.setText("");
				a_A.setText("");
			}
		}
		// By Heron's formula, p2 is half the perimeter and p3 the product under the root: sides 3,
		// 4, 5 give p2=6, p3=3·6·2·1=36 and area=6/1000000.
		p = a1 + b1 + c1;
		float p2 = (a1 + b1 + c1) / 2;
		float p3 = (p2 - a1) * p2 * (p2 - b1) * (p2 - c1);
		area = (float) pow(p3, 0.5) / 1000000;
		// NaN or zero means no valid triangle, so the summary is blanked.
		if ((Float.valueOf(area).isNaN()) || (area == 0)) {
			text.setText("");
		} else if ((area < 0.01) & (A > 0) & (B > 0) & (C > 0)) {
			text.setText(Span.fromHtml(getString(R.string.angle_textII,
					f3.format(area), f1.format(p))));
		} else {
			text.setText(Span.fromHtml(getString(R.string.angle_textII,
					f2.format(area), f1.format(p))));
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
				new CalcVar(TriangleI.this);
				break;
			}
			case R.id.help: {
				Intent intent = new Intent(TriangleI.this, Help.class);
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

}
