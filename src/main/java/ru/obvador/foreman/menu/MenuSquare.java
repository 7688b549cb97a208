/*
 * Starts one geometry calculator per button. onClick maps the view id to an activity class and
 * starts it without extras. An id with no case leaves the class null, and then nothing happens.
 * The options menu opens the preferences or builds a CalcVar, then returns false so normal
 * processing continues.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.angle.TriangleVar;
import ru.obvador.foreman.calc.area.Bevel;
import ru.obvador.foreman.calc.area.Card;
import ru.obvador.foreman.calc.area.Circle;
import ru.obvador.foreman.calc.area.Half_circle;
import ru.obvador.foreman.calc.area.House;
import ru.obvador.foreman.calc.area.Oriel;
import ru.obvador.foreman.calc.area.Parallelogram;
import ru.obvador.foreman.calc.area.Triangle;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * Menu of the area calculators of plane figures and of the triangle solver.
 */
public class MenuSquare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_square);
	}

	public void onClick(View v) {
		// null is kept for any view id not listed, which the check after the switch turns into a
		// no-op.
		Class<?> cls = null;
		switch (v.getId()) {
			case R.id.parallelogram: cls = Parallelogram.class; break;
			case R.id.triangle: cls = Triangle.class; break;
			case R.id.circle: cls = Circle.class; break;
			case R.id.half_circle: cls = Half_circle.class; break;
			case R.id.bevel: cls = Bevel.class; break;
			case R.id.card: cls = Card.class; break;
			case R.id.house: cls = House.class; break;
			case R.id.oriel: cls = Oriel.class; break;
			// The angle button leads to the triangle solver, not to an area figure.
			case R.id.angle: cls = TriangleVar.class; break;
		}
		// No extras are set, so each calculator opens in its own default state.
		if (cls != null) startActivity(new Intent(this, cls));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.pref:
				startActivity(new Intent(this, MyPreferenceActivity.class));
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
		}
		return false;
	}
}
