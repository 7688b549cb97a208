/*
 * Screen for entering a custom roll width and length: it starts from the "w" and "l" extras,
 * checks the typed values and returns them as text under the same keys with RESULT_OK.
 */
package ru.obvador.foreman.calc.wallpaper;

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
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ftr;

public class WallpaperCustom extends BaseActivity {

    EditText w, l;
    /**
     * Parsed copies of the fields, used only for the range checks in ok().
     */
    float wf, lf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_custom);
        w = (EditText)findViewById(R.id.w);
        l = (EditText)findViewById(R.id.l);
        w.addTextChangedListener(new FilterM(w));
        l.addTextChangedListener(new FilterM(l));
        w.setText(getIntent().getStringExtra("w"));
        l.setText(getIntent().getStringExtra("l"));
    }

    public void ok(View v){
        Intent intent = new Intent();
        // Both fields must be filled before anything is parsed, so the parse below does not see
        // empty text.
        if(Ftr.et(w)||Ftr.et(l)){
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();}
            else {
            wf = Float.parseFloat(w.getText().toString());
            lf = Float.parseFloat(l.getText().toString());
            // A width above 2 or a length above 50 is refused with a message and the screen stays
            // open. Valid input is returned exactly as typed, not as the parsed floats.
            if(wf > 2)
                Toast.makeText(this, R.string.error_width, Toast.LENGTH_LONG).show();
            else if(lf > 50)
                Toast.makeText(this, R.string.error_length, Toast.LENGTH_LONG).show();
            else {
                intent.putExtra("w", w.getText().toString());
                intent.putExtra("l", l.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back returns the sizes this screen was started with, so the caller re-reads its previous
        // size unchanged.
        Intent intent = new Intent();
        intent.putExtra("w", getIntent().getStringExtra("w"));
        intent.putExtra("l", getIntent().getStringExtra("l"));
        setResult(RESULT_OK, intent);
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
        // Any menu item opens CalcVar. Returning false leaves the event to default handling.
        new CalcVar(this);
        return false;
    }
}
