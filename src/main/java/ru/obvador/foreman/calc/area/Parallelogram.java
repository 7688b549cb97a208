/*
 * Shows an area computed from three lengths typed into fields A, B and C, and recomputes it on
 * every edit of any of them. All three fields share this activity as their text watcher, and only
 * afterTextChanged does any work. Any options item constructs CalcVar.
 */
package ru.obvador.foreman.calc.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Parallelogram extends BaseActivity implements TextWatcher{

    EditText A, B, C;
    TextView S;
    float a,b,c;
    float per,s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_parallelogram);
        A=findViewById(R.id.a);
        B=findViewById(R.id.b);
        C=findViewById(R.id.c);
        S=findViewById(R.id.S);
        // Each field gets a CalcPaste click handler with "m" and this activity as its watcher, so
        // an edit to any field reruns afterTextChanged.
        A.setOnClickListener(new CalcPaste(A,"m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        C.setOnClickListener(new CalcPaste(C, "m"));
        C.addTextChangedListener(this);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The non-short-circuit & runs Ftr.et on all three fields; the result is shown only when
        // none of the checks holds, and otherwise the text is cleared.
        if (!Ftr.et(A)&!Ftr.et(B)&!Ftr.et(C)) {
            a = Ftr.getF(A);
            b = Ftr.getF(B);
            c = Ftr.getF(C);

            // Area is the mean of a and b times c: a = 4, b = 6, c = 3 gives (10 / 2) × 3 = 15.
            this.s = ((a + b) / 2) * c;
            per = (float) ((a + b) + 2 * Math.sqrt(Math.pow(Math.abs(a - b), 2) + Math.pow(c, 2)));

            S.setText(ViewUtils.fromHtml(String.format("%s: %s %s",getString(R.string.square), NF.num(this.s), getString(R.string.unit_html_m2))));
        } else {
            S.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
