/*
 * An Android screen for editing grout-calculation settings: a joint width and a tile thickness
 * chosen from spinners, plus two numeric fields passed as "p_grout" and "pac_grout". onCreate
 * preselects every control from the launching Intent's extras, falling back to defaults, and
 * registers this activity as a text watcher that clamps oversized entries. A back press checks
 * both fields, maps spinner positions back to numbers and returns them in a RESULT_OK Intent
 * before finishing. The options menu can reset the defaults or create a CalcVar.
 */
package ru.obvador.foreman.tile;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.FilterV;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;

public class Grout extends AppCompatActivity implements TextWatcher {

	EditText p, pac;
	Spinner w_seam, th_tile;
    Intent rez;
    NumberFormat nf;
	int th;
	double w, P, Wac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grout);
        rez = new Intent();
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        String[] arr_w_seam = getResources().getStringArray(R.array.spin_grout);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.text_spin, arr_w_seam);
        w_seam = (Spinner) findViewById(R.id.spin_w_seam);
        w_seam.setAdapter(adapter1);
        // Entry i must match item i of R.array.spin_grout. A width missing from the list, such as
        // 5, leaves the spinner at its initial position, because exact double equality is used.
        double[] arr_w_seam_i = {0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10};
        for(int i = 0; i < 13; i++){
            if(arr_w_seam_i[i] == getIntent().getDoubleExtra("w_seam", 0)){
                w_seam.setSelection(i);break;
            }
        }

        String[] arr_th = getResources().getStringArray(R.array.spin_th_tile);
        ArrayAdapter<String> adapter0 = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.text_spin, arr_th);
        th_tile = (Spinner) findViewById(R.id.spin_th_tile);
        th_tile.setAdapter(adapter0);
        // The same default, 8, is found at position 6, which is the position the reset menu item
        // selects.
        int[] arr_th_i = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        for(int i = 0; i < 13; i++){
            if(arr_th_i[i] == getIntent().getIntExtra("th_tile", 8)){
                th_tile.setSelection(i);break;
            }
        }

		// When the extra is absent, 1.8 is used and shown as "1.8" through "%s".
		P = getIntent().getDoubleExtra("p_grout", 1.8);
		p = (EditText) findViewById(R.id.p_grout);
        p.setText(String.format("%s", P));

        Wac = getIntent().getDoubleExtra("pac_grout", 2);
        pac = (EditText) findViewById(R.id.packing);
        pac.setText(String.format("%s", Wac));

		// Each field has its own filter, but both fields share this activity's afterTextChanged.
		p.addTextChangedListener(new FilterM(p));
		p.addTextChangedListener(this);

		pac.addTextChangedListener(new FilterV(pac));
		pac.addTextChangedListener(this);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reset_menu, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                w_seam.setSelection(0);
                th_tile.setSelection(6);
                p.setText("1.8");
                pac.setText("2");
                break;
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

	@Override
	public void onBackPressed() {

        // When either field fails the Ftr.et check, a toast is shown and the activity stays open,
        // so the back press is consumed.
        if (Ftr.et(p) || Ftr.et(pac)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {
            rez.putExtra("p_grout", Double.parseDouble(p.getText().toString()));

            rez.putExtra("pac_grout", Double.parseDouble(pac.getText().toString()));

            int wi = w_seam.getSelectedItemPosition();
            // Must stay index-aligned with the array in onCreate; for example, position 2 yields
            // 1.5.
            double[] arr = {0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10};
            w = arr[wi];
            rez.putExtra("w_seam", w);

            int thi = th_tile.getSelectedItemPosition();
            int[] arr0 = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
            th = arr0[thi];
            rez.putExtra("th_tile", th);

            setResult(RESULT_OK, rez);
            finish();
        }
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Checks both fields whatever changed: p above 2 becomes "1.9" and pac above 25 becomes "25".
	 * The setText call fires this method again, but the new value passes the check, so the
	 * recursion stops. Empty text is skipped before parsing.
	 */
	public void afterTextChanged(Editable s) {

		if(p.getText().length() != 0 &&  Float.parseFloat(p.getText().toString()) > 2) {
			p.setText("1.9");
			p.setSelection(2);
			Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
		}

		if(pac.getText().length() != 0 &&  Float.parseFloat(pac.getText().toString()) > 25) {
			pac.setText("25");
			pac.setSelection(2);
			Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // w and th are assigned only in onBackPressed, so until then they are saved as 0.
        b.putDouble("w_seam", w);
        b.putString("P", p.getText().toString());
        b.putString("Pac", pac.getText().toString());
        b.putInt("th", th);
    }
    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        w = b.getDouble("w_seam");
        // Setting the restored text runs the watchers again, so restored values are clamped as
        // well.
        p.setText(b.getString("P"));
        pac.setText(b.getString("Pac"));
        th = b.getInt("th");
    }
}
