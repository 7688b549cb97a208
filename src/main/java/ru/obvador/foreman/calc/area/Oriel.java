/*
 * Live calculator for a rectangle a wide and b high, topped by a symmetric trapezoid with parallel
 * sides a and c whose top reaches height d. Each edit to the four fields runs afterTextChanged.
 * That method clears the output while a field fails the Ftr.et check and otherwise shows the
 * summed area and the outline length. FilterM watchers precede the activity on every field, and
 * any options-menu item builds a CalcVar.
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

public class Oriel extends AppCompatActivity implements TextWatcher {
    EditText a, b, c, d;
    TextView S;
    float sideA, sideB, sideC, sideD, s, s2, s3;
    double p;
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_oriel);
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

            s = sideA * sideB;
            // The trapezoid above the rectangle has height d − b; if d is below b this term is
            // negative and reduces the total.
            s2 = (sideD - sideB) * (sideA + sideC) / 2;
            s3 = s + s2;
            // Each slanted side spans d − b vertically and (a − c)/2 horizontally. Example a = 8,
            // b = 2, c = 2, d = 6 gives slanted sides of 5, area 16 + 20 = 36 and perimeter 10 +
            // 10 + 4 = 24.
            p = 2 * (Math.sqrt((sideD - sideB) * (sideD - sideB) + Math.pow(sideA - sideC, 2) / 4)) + (sideA + sideC) + sideB + sideB;

            S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(s3))));
            S.append(getString(R.string.text_perimeter, f.format(p)));
        }
    }
}
