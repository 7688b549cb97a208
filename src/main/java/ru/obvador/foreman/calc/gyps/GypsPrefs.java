/*
 * Activity form of the same two-field entry, reusing the gyps_custom layout and filling it from
 * the "l" and "w" intent extras, or 2500 and 1200 by default. ok checks the fields with Ftr.et. It
 * then returns both values divided by 1000 with RESULT_OK. Back instead returns the incoming
 * extras, scaled the same way. Any options item opens a CalcVar helper.
 */
package ru.obvador.foreman.calc.gyps;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;

public class GypsPrefs extends BaseActivity {
    /**
     * Raw entered values before scaling, assigned only in ok after validation passes.
     */
    double l, w;
    EditText L, W;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_custom);
        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        L.setText(DF.num(getIntent().getDoubleExtra("l", 2500)));
        W.setText(DF.num(getIntent().getDoubleExtra("w", 1200)));
        L.setOnClickListener(new CalcPaste(L, "m"));
        W.setOnClickListener(new CalcPaste(W, "m"));
    }

    public void ok(View v) {
        Intent intent = new Intent();
        if (Ftr.et(W) || Ftr.et(L)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            return;
        }
        l = Ftr.getD(L);
        w = Ftr.getD(W);
        // Dividing a double by 1000f yields a double, so the extras are doubles. For example,
        // entering 2500 returns 2.5 under "l".
        intent.putExtra("l", l / 1000f);
        intent.putExtra("w", w / 1000f);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Back echoes the incoming extras divided by 1000, and still reports RESULT_OK.
        // The caller cannot tell back from confirm by result code.
        i.putExtra("w", getIntent().getDoubleExtra("w", 1200) / 1000f);
        i.putExtra("l", getIntent().getDoubleExtra("l", 2500) / 1000f);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item constructs a CalcVar. Returning false reports the event as not
        // consumed here.
        new CalcVar(this);
        return false;
    }
}
