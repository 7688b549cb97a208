/*
 * Computes the total, fluid and free volume of a cylindrical tank lying on its side, from
 * diameter, length and fluid level in millimetres. afterTextChanged handles edits in all three
 * fields. It recomputes once D and L hold text, treats an empty H as no fluid and finds the wetted
 * cross-section as a circular segment. The result goes to V as HTML, or V is cleared when D or L
 * is empty.
 */
package ru.obvador.foreman.calc.volume;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class VolC extends BaseActivity implements TextWatcher {
	EditText D;
	EditText L;
	EditText H;
	TextView V;
	double d;
	double l;
	double h;
	double v;
	double v1;
	double v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_c);
		D = findViewById(R.id.d);
		L = findViewById(R.id.l);
		H = findViewById(R.id.h);
		V = findViewById(R.id.V);
		D.setFilters(Ft.mm(7));
		D.addTextChangedListener(this);
		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);
		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(VolC.this);
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {

		if (!Ftr.et(D) && !Ftr.et(L)) {

			if (Ftr.et(H))
				h = 0;
			else
				h = Double.parseDouble(H.getText().toString()) / 1000;

			d = Double.parseDouble(D.getText().toString()) / 1000;

			l = Double.parseDouble(L.getText().toString()) / 1000;

			// The level is measured across the lying tank, so it may reach the diameter but not
			// exceed it.
			if (h > d) {
				V.setText(R.string.error_volume);
				return;
			}

			// This local R is the radius in metres, and inside this block it hides the resource
			// class R, so no resource id can be written after it here.
			double R = d / 2;

			// Below half the diameter the fluid fills a segment of height h, with central angle
			// alfa and area R²/2·(alfa − sin alfa). Example: d = 1000, h = 250 mm gives R = 0.5,
			// alfa ≈ 2.094 rad, s ≈ 0.154 m².
			if (h < d / 2) {

				double alfa = 2 * Math.acos(1 - h / R);

				double s = Math.pow(R, 2) / 2 * (alfa - Math.sin(alfa));

				v = Math.pow(d / 2, 2) * Math.PI * l;

				v1 = s * l;

			} else {

				// At half the diameter or above, the empty top is the smaller segment of height d
				// − h, and the fluid is the full volume minus that segment times the length. At h
				// = d, hf and alfa are zero and v1 equals v.
				double hf = d - h;

				double alfa = 2 * Math.acos(1 - hf / R);

				double s = Math.pow(R, 2) / 2 * (alfa - Math.sin(alfa));

				v = Math.pow(d / 2, 2) * Math.PI * l;

				v1 = v - s * l;
			}

			v2 = v - v1;

			// Without a level, only the total volume is shown, since the tank templates carry no
			// area.
			if (h == 0)
				V.setText(ViewUtils.fromHtml(String.format(Text.c_txt1(), NFV.num(v), NF.num(v * 1000))));
			else
				V.setText(ViewUtils.fromHtml(String.format(Text.c_txt2(), NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000))));

		} else
			V.setText("");
	}
}
