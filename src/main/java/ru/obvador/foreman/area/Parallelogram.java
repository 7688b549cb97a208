/*
 * Recomputes a result live from three numeric fields: each edit to any of them runs
 * afterTextChanged. That method clears the output while any field fails the Ftr.et check.
 * Otherwise it averages the first two values, multiplies by the third and shows the figure through
 * the text_square string. Every field gets a FilterM watcher before the activity itself, so
 * FilterM sees each edit first. Selecting any options-menu item constructs a CalcVar with this
 * activity.
 */
package ru.obvador.foreman.area;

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
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;

public class Parallelogram extends AppCompatActivity implements TextWatcher {
    EditText a, b, c;
    TextView S;
    float sideA, sideB, sideC, p, s;
    /**
     * Formats every shown number with the default locale's number format and at most two fraction
     * digits; it is set up before the watchers are registered because afterTextChanged uses it.
     */
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_parallelogram);
        a = (EditText) findViewById(R.id.a);
        b = (EditText) findViewById(R.id.b);
        c = (EditText) findViewById(R.id.c);
        S = (TextView) findViewById(R.id.S);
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
        // Returning false leaves the menu event unconsumed, so normal menu handling still runs
        // after CalcVar is built.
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
        if (Ftr.et(a) || Ftr.et(b) || Ftr.et(c)) {
            S.setText("");
        } else {
            sideA = Float.parseFloat(a.getText().toString());
            sideB = Float.parseFloat(b.getText().toString());
            sideC = Float.parseFloat(c.getText().toString());
            // Example: a = 4, b = 6, c = 3 gives (4 + 6) / 2 × 3 = 15, shown as 15.
            s = (sideA + sideB) / 2 * sideC;
            p = (float) (sideA + sideB + Math.sqrt(Math.pow(Math.abs(sideA - sideB), 2) + Math.pow(sideC, 2)) * 2);
            S.setText(Span.fromHtml(getString(R.string.text_square, f.format(s))));


        }
    }

}
