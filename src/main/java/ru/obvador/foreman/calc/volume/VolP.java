/*
 * Computes the base area, total volume, fluid volume and free volume of a rectangular tank from
 * length, width, height and fluid level in millimetres. afterTextChanged handles edits in all four
 * fields and recomputes once L, W and H hold text, treating an empty X as no fluid. It reuses the
 * barrel templates from Text, whose area placeholder comes last, and writes the HTML result to V
 * or clears it.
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

public class VolP extends BaseActivity implements TextWatcher {
	EditText X;
	EditText W;
	EditText L;
	EditText H;
	TextView V;
	double x;
	double w;
	double l;
	double h;
	double s;
	double v1;
	double v;
	double v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_p);
		X = findViewById(R.id.x);
		H = findViewById(R.id.h);
		W = findViewById(R.id.w);
		L = findViewById(R.id.l);
		V = findViewById(R.id.V);
		X.setFilters(Ft.mm(7));
		X.addTextChangedListener(this);
		W.setFilters(Ft.mm(7));
		W.addTextChangedListener(this);
		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);
		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// X, the fluid level, is the only optional field, and leaving any of L, W or H empty
		// clears the result.
		if (!Ftr.et(L) && !Ftr.et(H) && !Ftr.et(W)) {
			if (Ftr.et(X))
				x = 0;
			else
				x = Ftr.getF(X) / 1000F;
			// Each reading is divided by 1000 to turn millimetres into metres, so s is in square
			// metres and v in cubic metres.
			l = Ftr.getF(L) / 1000F;
			w = Ftr.getF(W) / 1000F;
			h = Ftr.getF(H) / 1000F;
			// A fluid level above the tank height is rejected with an error message before
			// anything is computed.
			if (x > h) {
				V.setText(R.string.error_volume);
				return;
			}
			// s is the base area l·w, and v and v1 are that area times the height and times the
			// level. Example: l = 2000, w = 1000, h = 1500, x = 600 mm gives s = 2 m², v = 3 m³,
			// v1 = 1.2 m³, v2 = 1.8 m³.
			s = l * w;
			v = h * s;
			v1 = s * x;

			v2 = v - v1;
			// A level of zero picks the short template with total volume and area only.
			if (x == 0)
				V.setText(ViewUtils.fromHtml(String.format(Text.b_txt1(), NFV.num(v), NF.num(v * 1000), NF.num(s))));
			else
				V.setText(ViewUtils.fromHtml(String.format(Text.b_txt2(), NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000), NF.num(s))));
		} else
			V.setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(VolP.this);
		return false;
	}
}
