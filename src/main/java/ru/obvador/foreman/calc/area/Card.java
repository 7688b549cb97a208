/*
 * Live calculator for a rectangle a × b with one corner cut off by a straight edge, leaving sides
 * c and d beside the cut. Any edit to the four fields runs afterTextChanged. That method clears
 * the output while a field fails the Ftr.et check and otherwise shows area and perimeter. FilterM
 * watchers are registered before the activity on each field, and any options-menu item builds a
 * CalcVar.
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

public class Card extends AppCompatActivity implements TextWatcher {
    EditText a, b, c, d;
    TextView S;
    float sideA, sideB, sideC, sideD, cut, rect;
    /**
     * Area and perimeter are doubles because the perimeter comes from Math.sqrt.
     */
    double s, p;
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_card);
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
            rect = sideA * sideB;
            // The removed corner is a right triangle with legs a − c and b − d; if exactly one of
            // c, d exceeds its side the product turns negative and the area grows instead.
            cut = (sideA - sideC) * (sideB - sideD) / 2;

            // Example: a = 10, b = 8, c = 7, d = 4 gives 80 − 3 × 4 / 2 = 74.
            s = rect - cut;
            // The cut edge is the corner triangle's hypotenuse; for the example √(9 + 16) = 5, so
            // the perimeter is 29 + 5 = 34.
            p = sideA + sideB + sideC + sideD + Math.sqrt(Math.pow(sideA - sideC, 2) + Math.pow(sideB - sideD, 2));

            S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(s))));
            S.append(getString(R.string.text_perimeter, f.format(p)));
        }
    }

}
