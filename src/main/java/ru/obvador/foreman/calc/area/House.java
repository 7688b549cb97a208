/*
 * Live calculator for a rectangle a × b with a triangle of sides a, c and d standing on its side
 * a. Any edit to the four fields runs afterTextChanged. That method clears the output while a
 * field fails the Ftr.et check and otherwise adds the two areas and shows the total with the
 * outline length. FilterM watchers come before the activity on each field, and any options-menu
 * item builds a CalcVar.
 */
package ru.obvador.foreman.calc.area;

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
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class House extends AppCompatActivity implements TextWatcher {
    EditText a, b, c, d;
    TextView S;
    float sideA, sideB, sideC, sideD, p, s, s2, sumS;
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_house);
        a = (EditText) findViewById(R.id.a);
        b = (EditText) findViewById(R.id.b);
        c = (EditText) findViewById(R.id.c);
        d = (EditText) findViewById(R.id.d);
        S = (TextView) findViewById(R.id.S);
        f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);

        a.addTextChangedListener(new FilterM(a));
        a.addTextChangedListener(this);

        b.addTextChangedListener(new FilterM(b));
        b.addTextChangedListener(this);

        c.addTextChangedListener(new FilterM(c));
        c.addTextChangedListener(this);

        d.addTextChangedListener(new FilterM(d));
        d.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (Ftr.et(a) || Ftr.et(b) || Ftr.et(c) || Ftr.et(d)) {
            S.setText("");
        } else {
            sideA = Float.parseFloat(a.getText().toString());
            sideB = Float.parseFloat(b.getText().toString());
            sideC = Float.parseFloat(c.getText().toString());
            sideD = Float.parseFloat(d.getText().toString());

            // s2 first holds the triangle's half-perimeter, then is overwritten with its Heron
            // area.
            s2 = (sideA + sideC + sideD) / 2;
            // Sides that cannot form a triangle make the product negative, and Math.pow of a
            // negative base to 0.5 gives NaN, which carries into the total.
            s2 = (float) Math.pow((s2 - sideA) * s2 * (s2 - sideC) * (s2 - sideD), 0.5);
            s = sideA * sideB;

            sumS = s + s2;
            // The shared side a is counted once and b twice; example a = 6, b = 4, c = d = 5 gives
            // triangle 12, rectangle 24, total 36 and perimeter 24.
            p = sideA + sideB + sideB + sideC + sideD;
            S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(sumS))));
            S.append(getString(R.string.text_perimeter, f.format(p)));
        }
    }
}
