/*
 * Live calculator for a four-sided figure with parallel sides a and b at distance c, whose fourth
 * side is the hypotenuse of legs |a − b| and c. Each edit to any of the three fields runs
 * afterTextChanged. That method clears the output while any field fails the Ftr.et check and
 * otherwise shows area and perimeter. Each field gets its FilterM watcher before the activity, so
 * FilterM sees each edit first, and any options-menu item builds a CalcVar.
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

public class Bevel extends AppCompatActivity implements TextWatcher {
    EditText a, b, c;
    TextView txt;
    float sideA, sideB, sideC, p, S;
    NumberFormat f;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_bevel);
        a = (EditText) findViewById(R.id.a);
        b = (EditText) findViewById(R.id.b);
        c = (EditText) findViewById(R.id.c);
        txt = (TextView) findViewById(R.id.text);
        f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);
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
        // Returning false leaves the menu event unconsumed.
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
            txt.setText("");
        } else {
            sideA = Float.parseFloat(a.getText().toString());
            sideB = Float.parseFloat(b.getText().toString());
            sideC = Float.parseFloat(c.getText().toString());
            // Perimeter adds a, b, c and the slanted side; example a = 6, b = 3, c = 4 gives 13 +
            // √(9 + 16) = 18.
            p = (float) (sideA + sideB + sideC + Math.sqrt(Math.pow(Math.abs(sideA - sideB), 2) + Math.pow(sideC, 2)));
            // Area is the mean of a and b times c; for the same example (6 + 3) / 2 × 4 = 18.
            S = (sideA + sideB) / 2 * sideC;
            txt.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(S))));
            // append adds the perimeter after the area text set on the previous line, so setText
            // must come first.
            txt.append(getString(R.string.text_perimeter, f.format(p)));
        }

    }
}
