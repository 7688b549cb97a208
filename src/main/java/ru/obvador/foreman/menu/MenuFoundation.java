/*
 * Picks a foundation shape and starts Foundation. onClick turns the pressed button into a shape
 * number and forwards it together with the object id from this screen's own intent, which is 0
 * when the intent has none. The options menu works as in the other calculator menus.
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
import ru.obvador.foreman.calc.foundation.Foundation;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * Menu of the six foundation shapes. Each button opens Foundation with its shape as "var" (1 to
 * 6) and hands on the "object_id" this menu was opened with.
 */
public class MenuFoundation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_foundation);
	}

	public void onClick(View v) {
		// 0 means no match, so buttons other than f1 to f6 start nothing, and every shape number
		// must stay nonzero.
		int var = 0;
		switch (v.getId()) {
			case R.id.f1: var = 1; break;
			case R.id.f2: var = 2; break;
			case R.id.f3: var = 3; break;
			case R.id.f4: var = 4; break;
			case R.id.f5: var = 5; break;
			case R.id.f6: var = 6; break;
		}
		if (var != 0)
			startActivity(new Intent(this, Foundation.class).putExtra("var", var)
					.putExtra("object_id", getIntent().getLongExtra("object_id", 0)));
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
		// false lets normal menu processing go on after pref or calc.
		return false;
	}
}
