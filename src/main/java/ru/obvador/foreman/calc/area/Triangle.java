/*
 * Shows a triangle's area and perimeter from its three side lengths, recomputed on each edit by
 * afterTextChanged. The output is cleared while a field fails the Ftr.et check; otherwise Heron's
 * formula gives the area. An error text replaces the result for impossible or zero-area sides, or
 * for a perimeter under 0.3 with all sides positive. FilterM precedes the activity on each field,
 * and any options-menu item builds a CalcVar.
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

public class Triangle extends AppCompatActivity implements TextWatcher {
    EditText a, b, c;
    TextView S;
    float sideA, sideB, sideC, p, s, leng;
    NumberFormat f;
    /**
     * Three-digit formatter used only for areas under 0.01, where two fraction digits would lose
     * most of the value.
     */
    NumberFormat f3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_triangle);
        a = (EditText) findViewById(R.id.a);
        b = (EditText) findViewById(R.id.b);
        c = (EditText) findViewById(R.id.c);
        S = (TextView) findViewById(R.id.text);

        f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);
        f3 = NumberFormat.getInstance();
        f3.setMaximumFractionDigits(3);
        a.addTextChangedListener(new FilterM(a));
        a.addTextChangedListener(this);
        b.addTextChangedListener(new FilterM(b));
        b.addTextChangedListener(this);
        c.addTextChangedListener(new FilterM(c));
        c.addTextChangedListener(this);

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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (Ftr.et(a) || Ftr.et(b) || Ftr.et(c)) {
            S.setText("");
        } else {
            sideA = Float.parseFloat(a.getText().toString());
            sideB = Float.parseFloat(b.getText().toString());
            sideC = Float.parseFloat(c.getText().toString());
            p = sideA + sideB + sideC;
            leng = (sideA + sideB + sideC) / 2;
            // Heron's formula on the half-perimeter leng; example 3, 4, 5 gives √(6·3·2·1) = 6.
            // Sides 1, 1, 3 make the product negative so s is NaN, and 1, 2, 3 give exactly 0.
            s = (float) Math.pow((leng) * (leng - sideA) * (leng - sideB) * (leng - sideC), 0.5);
            // The error text is set first and stays unless a usable area passes the checks below.
            S.setText(R.string.error_triangle);
            if (!Float.valueOf(s).isNaN() && s != 0) {
                // Example: sides 0.05 each give perimeter 0.15, so the too-small message is shown
                // instead of any figures.
                if (p < 0.3 && sideA > 0 && sideB > 0 && sideC > 0)
                    S.setText(getString(R.string.error_small));
                else if (s < 0.01 && sideA > 0 && sideB > 0 && sideC > 0) {
                    // Example: sides 0.1, 0.1, 0.19 have perimeter 0.39 and area ≈ 0.00297, shown
                    // here as 0.003 where f would show 0.
                    S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f3.format(s))));
                    S.append(getString(R.string.text_perimeter, f.format(p)));
                } else {
                    S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(s))));
                    S.append(getString(R.string.text_perimeter, f.format(p)));
                }
            }
        }
    }
}
