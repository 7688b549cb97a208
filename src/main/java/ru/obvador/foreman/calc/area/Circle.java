/*
 * Shows the area and circumference of a circle from the radius in the single field, recomputed on
 * each edit by afterTextChanged. While the field fails the Ftr.et check the output is cleared.
 * FilterM is attached ahead of the activity, so it sees each edit first. Any options-menu item
 * builds a CalcVar and leaves the event unconsumed.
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

public class Circle extends AppCompatActivity implements TextWatcher {
    EditText r;
    TextView S;
    float rad;
    /**
     * Results are doubles since Math.PI and Math.pow work in double precision.
     */
    double s, d;
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_circle);
        r = (EditText) findViewById(R.id.r);
        S = (TextView) findViewById(R.id.S);

        f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);
        r.addTextChangedListener(new FilterM(r));
        r.addTextChangedListener(this);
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
        if (Ftr.et(r)) {
            S.setText("");
        } else {
            rad = Float.parseFloat(r.getText().toString());
            // Example: r = 2 gives area π × 4 ≈ 12.566 and circumference 4π ≈ 12.566, both shown
            // as 12.57 by the two-digit formatter.
            s = Math.PI * Math.pow(rad, 2);
            d = (Math.PI * 2) * rad;
            S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(s))));
            S.append(getString(R.string.text_circle, f.format(d)));
        }
    }
}
