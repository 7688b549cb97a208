/*
 * Submenu of volume calculators in which each button opens VolC, VolB or VolP. The options menu
 * offers the same settings and calculator entries as the main menu. Nothing is kept between calls.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.volume.VolB;
import ru.obvador.foreman.calc.volume.VolC;
import ru.obvador.foreman.calc.volume.VolP;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class MenuVol extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_vol);
	}

	/**
	 * Matched by view id; ids not listed are ignored.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.vol_c:
				i = new Intent(this, VolC.class);
				startActivity(i);
				break;
			case R.id.vol_b:
				i = new Intent(this, VolB.class);
				startActivity(i);
				break;
			case R.id.vol_p:
				i = new Intent(this, VolP.class);
				startActivity(i);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.gen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.pref:
				Intent i = new Intent(this, MyPreferenceActivity.class);
				startActivity(i);
				break;

			case R.id.calc:
				new CalcVar(this);
				break;
		}
		// Returns false even after handling pref or calc.
		return false;
	}

}
