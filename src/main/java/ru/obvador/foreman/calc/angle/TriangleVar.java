/*
 * Offers seven triangle cases as check boxes and opens the solver with the chosen one. onClick
 * maps the tapped view's id to a letter from "a" to "g" and passes it as the "var" extra to
 * TriangleI. onResume unchecks all seven boxes, so a box ticked before leaving is clear again on
 * return.
 */
package ru.obvador.foreman.calc.angle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.Help;

public class TriangleVar extends Activity {
	/**
	 * There is one box per case, and each id matches the letter sent in the "var" extra.
	 */
	CheckBox a, b, c, d, e, f, g;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.triangle_var);

		a = findViewById(R.id.a);
		b = findViewById(R.id.b);
		c = findViewById(R.id.c);
		d = findViewById(R.id.d);
		e = findViewById(R.id.e);
		f = findViewById(R.id.f);
		g = findViewById(R.id.g);
		a.setChecked(false);
		b.setChecked(false);
		c.setChecked(false);
	}

	public void onClick(View v) {
		// An id matching no case builds the intent but starts nothing.
		Intent intent = new Intent(this, TriangleI.class);
		switch (v.getId()) {
		case R.id.a: {
			intent.putExtra("var", "a");
			startActivity(intent);
			break;
		}
		case R.id.b: {
			intent.putExtra("var", "b");
			startActivity(intent);
			break;
		}
		case R.id.c: {
			intent.putExtra("var", "c");
			startActivity(intent);
			break;
		}
		case R.id.d: {
			intent.putExtra("var", "d");
			startActivity(intent);
			break;
		}
		case R.id.e: {
			intent.putExtra("var", "e");
			startActivity(intent);
			break;
		}
		case R.id.f: {
			intent.putExtra("var", "f");
			startActivity(intent);
			break;
		}
		case R.id.g: {
			intent.putExtra("var", "g");
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		a.setChecked(false);
		b.setChecked(false);
		c.setChecked(false);
		d.setChecked(false);
		e.setChecked(false);
		f.setChecked(false);
		g.setChecked(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are set here and read back in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.calculator);
		menu.add(0, 2, 0, R.string.help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			new CalcVar(TriangleVar.this);
			break;
		}
		case 2: {
			// Help receives the help text and a drawable resource id as extras.
			Intent intent = new Intent(TriangleVar.this, Help.class);
			intent.putExtra("text", getString(R.string.angle_help));
			intent.putExtra("scr", R.drawable.angle_h);
			startActivity(intent);
			break;
		}
		}
		return false;
	}
}
