/*
 * Computes a circular segment from its chord l and height h: each edit runs afterTextChanged,
 * which derives the circle's radius and central angle. It then shows area, arc length, radius and
 * perimeter. Output is cleared while either field fails the Ftr.et check, and a height above the
 * chord gets an error text instead. FilterM precedes the activity on both fields, and any
 * options-menu item builds a CalcVar.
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

public class Half_circle extends AppCompatActivity implements TextWatcher {
    EditText l, h;
    TextView S;
    NumberFormat f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_half_circle);
        l = (EditText) findViewById(R.id.l);
        h = (EditText) findViewById(R.id.h);

        S = (TextView) findViewById(R.id.S);
        f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);

        l.addTextChangedListener(new FilterM(l));
        l.addTextChangedListener(this);

        h.addTextChangedListener(new FilterM(h));
        h.addTextChangedListener(this);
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
        if (Ftr.et(l) || Ftr.et(h)) {
            S.setText("");
        } else {
            float chord = Float.parseFloat(l.getText().toString());
            float height = Float.parseFloat(h.getText().toString());
            if (height > chord)
                S.setText(R.string.error_horde);
            else {
                // Radius from chord and height, R = h/2 + l²/(8h); example l = 4, h = 2 gives 1 +
                // 16/16 = 2. A zero height divides by zero and makes R infinite.
                float radius = (float) (height / 2 + Math.pow(chord, 2) / (8 * height));
                float angle = (float) (Math.asin((chord / 2) / radius) * 2);
                // asin gives at most π/2, so angle is at most π; a segment taller than its radius
                // (h > l/2, e.g. l = 4, h = 3, R ≈ 2.17) needs the reflex angle 2π − angle.
                if (height > radius)
                    angle = (float) (Math.PI * 2 - angle);
                float arc_length = angle * radius;
                float perimeter = chord + arc_length;
                // Segment area is R²/2 × (θ − sin θ); with l = 4, h = 2, θ = π, so area and arc
                // are both 2π ≈ 6.28 and the perimeter is ≈ 10.28.
                float s = (float) (Math.pow(radius, 2) / 2 * (angle - Math.sin(angle)));
                S.setText(ViewUtils.fromHtml(getString(R.string.text_square, f.format(s))));
                S.append(getString(R.string.text_half_circle, f.format(arc_length), f.format(radius), f.format(perimeter)));
            }
        }
    }
}
