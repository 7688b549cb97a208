/*
 * Collects length, width, height, a name and a piece count for one volume entry and returns them
 * to the caller as result extras. When started with more than one extra it prefills the fields
 * from them, which is the edit path used by CementList; otherwise the fields start blank and the
 * count at 1. ok validates the three dimensions, computes the piece volume and finishes with
 * RESULT_OK, while plus and minus adjust the count. Field texts and the count are saved and
 * restored across recreation.
 */
package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;

public class CementVol extends BaseActivity {

    float l, w, h;
    EditText L;
    EditText W;
    EditText H;
    EditText name;
    TextView Kol;
    /**
     * Piece count returned as kol. minus never lowers it below 1, but a prefilled value comes
     * straight from the kol extra.
     */
    int kol_vo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cement_v);
        setTitle(getString(R.string.title_menu_vol));

        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        name = findViewById(R.id.name);
        Kol = findViewById(R.id.kol_vo);
        L.setOnClickListener(new CalcPaste(L, "m"));
        W.setOnClickListener(new CalcPaste(W, "m"));
        H.setOnClickListener(new CalcPaste(H, "v"));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An empty bundle from an add or subtract launch has size 0, so only the edit launch,
            // with its five extras, prefills the form.
            if (extras.size() > 1) {
                L.setText(DF.num(getIntent().getFloatExtra("l", 0)));
                W.setText(DF.num(getIntent().getFloatExtra("w", 0)));
                H.setText(DF.num(getIntent().getFloatExtra("h", 0)));
                kol_vo = getIntent().getIntExtra("kol", 0);
                Kol.setText(DF.num(kol_vo));
                name.setText(getIntent().getStringExtra("name"));
            }
        }
    }

    public void ok(View view) {
        Intent intent = new Intent();
        // If Ftr.et reports any of the three dimension fields, no result is set and the form stays
        // open.
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(H))
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        else {
            l = Ftr.getF(L);
            w = Ftr.getF(W);
            h = Ftr.getF(H);
            intent.putExtra("name", name.getText().toString());
            intent.putExtra("l", l);
            intent.putExtra("w", w);
            intent.putExtra("h", h);
            // The piece volume is the product of the three dimensions passed through BigD.v and
            // sent as a float, for example 2 × 3 × 0.1 gives about 0.6 before BigD.v. CementList
            // multiplies this value by kol.
            intent.putExtra("v", BigD.v(l * w * h).floatValue());
            intent.putExtra("kol", kol_vo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void plus(@SuppressWarnings("unused") View view) {
        kol_vo++;
        Kol.setText(String.format("%s", kol_vo));
    }

    public void minus(@SuppressWarnings("unused") View view) {
        // Keeps the count at 1 or more.
        if (kol_vo > 1) {
            kol_vo--;
            Kol.setText(String.format("%s", kol_vo));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false, so the item is never marked as consumed, even after CalcVar opens.
        boolean a = false;
        if (item.getItemId() == R.id.calc) {
            new CalcVar(this);
        }
        return a;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("l", L.getText().toString());
        savedInstanceState.putString("w", W.getText().toString());
        savedInstanceState.putString("h", H.getText().toString());
        // The count is saved both as the displayed text and as the int. onRestoreInstanceState
        // puts both back so the label and kol_vo stay in step.
        savedInstanceState.putString("Kol", Kol.getText().toString());
        savedInstanceState.putString("name", name.getText().toString());
        savedInstanceState.putInt("kol_vo", kol_vo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        L.setText(savedInstanceState.getString("l"));
        W.setText(savedInstanceState.getString("w"));
        H.setText(savedInstanceState.getString("h"));
        Kol.setText(savedInstanceState.getString("Kol"));
        name.setText(savedInstanceState.getString("name"));
        kol_vo = savedInstanceState.getInt("kol_vo");
    }
}
