/*
 * Lets the user edit four grout inputs and hands them back to the calling activity as result
 * extras: a seam width and a tile thickness picked from spinners, and two numbers typed into
 * fields. onCreate fills the widgets from the launching intent's extras (p_grout, pac_grout,
 * w_seam, th_tile) or defaults. afterTextChanged clamps typed values as they change. onBackPressed
 * validates the fields, converts spinner positions back to numbers through fixed tables and
 * finishes with RESULT_OK. The same four keys are read on entry and written on exit, so a caller
 * can pass a previous result back to reopen the screen in that state.
 */
package ru.obvador.foreman.calc.tile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;

public class Grout extends BaseActivity implements TextWatcher {
    public EditText  groutEdit;
    public EditText packingInput;
    public Intent resultIntent;
    public Spinner thicknessSpinner;
    public Spinner seamSpinner;
    /**
     * packing and pGrout only hold the values read from the intent in onCreate; later edits live
     * in the text fields and are read from there.
     */
    public double packing;
    public double pGrout;
    /**
     * thTile and wSeam are assigned only in onBackPressed, from the spinner positions; the
     * instance-state methods carry them across recreation.
     */
    public int thTile;
    public double wSeam;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check runs only when Ftr.et(groutEdit) is false. A value above 2 becomes "1.9";
        // setText fires this watcher again, but 1.9 passes the check, so it stops after one round.
        if (!Ftr.et(groutEdit) && Ftr.EtD(groutEdit) > 2) {
            groutEdit.setText("1.9");
            groutEdit.setSelection(2);
            Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
        }
        // Same clamp for the second field with a ceiling of 25: typing 30 gives "25" with the
        // cursor at index 2, the end of the text, and the retriggered watcher then sees 25, which
        // is not above the limit.
        if (!Ftr.et(packingInput) && Ftr.EtD(packingInput) > 25) {
            packingInput.setText("25");
            packingInput.setSelection(2);
            Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * super is not called, so the screen closes only through finish() below; with an empty field
     * the toast shows and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        //Обработка нажатия кнопки "Назад"
        if (Ftr.et(groutEdit) || Ftr.et(packingInput)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {
            resultIntent.putExtra("p_grout", Ftr.EtD(groutEdit));
            resultIntent.putExtra("pac_grout", Ftr.EtD(packingInput));
            int selected_item = seamSpinner.getSelectedItemPosition();
            // The spinner position indexes this 13-entry table, so the spinner must offer no more
            // than 13 items; for example, position 2 yields 1.5. onCreate uses the same table to
            // go the other way.
            double[] values = new double[]{0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10};
            wSeam = values[selected_item];
            resultIntent.putExtra("w_seam", wSeam);
            selected_item = thicknessSpinner.getSelectedItemPosition();
            // Thickness position i maps to i + 2, so position 6 gives 8, the default used in
            // onCreate and by the reset item.
            int[] ithValues = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
            thTile = ithValues[selected_item];
            resultIntent.putExtra("th_tile", thTile);
            //установка результата активности и выход
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grout);
        //Объявляем интент результата работы активности.
        resultIntent = new Intent();
        //списки
        String[] valuesStr = getResources().getStringArray(R.array.spin_grout);
        ArrayAdapter<String> spin = new ArrayAdapter<>(this, R.layout.spinner_list_item, R.id.text_spin, valuesStr);
        seamSpinner = (Spinner) findViewById(R.id.spin_w_seam);
        seamSpinner.setAdapter(spin);
        //Установка ширины шва
        double[] valuesInt = new double[]{0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10};
        // Selects the position whose table value exactly equals the incoming w_seam (default 0,
        // position 0); a value not in the table leaves the spinner at its initial selection.
        for (int i = 0; i < 13; i++) {
            if (valuesInt[i] == getIntent().getDoubleExtra("w_seam", 0)) {
                seamSpinner.setSelection(i);
                break;
            }
        }
        valuesStr = getResources().getStringArray(R.array.spin_th_tile);
        spin = new ArrayAdapter<>(this, R.layout.spinner_list_item, R.id.text_spin, valuesStr);
        thicknessSpinner = (Spinner) findViewById(R.id.spin_th_tile);
        thicknessSpinner.setAdapter(spin);
        int[] valuesTh = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        for (int i = 0; i < 13; i++) {
            if (valuesTh[i] == getIntent().getIntExtra("th_tile", 8)) {
                thicknessSpinner.setSelection(i);
                break;
            }
        }
        pGrout = getIntent().getDoubleExtra("p_grout", 1.8);
        groutEdit = (EditText) findViewById(R.id.p_grout);
        // %s uses the double's string form, so the default 1.8 shows as "1.8" and the packing
        // default 2 shows as "2.0".
        groutEdit.setText(String.format("%s", pGrout));
        packing = getIntent().getDoubleExtra("pac_grout", 2);
        packingInput = (EditText) findViewById(R.id.packing);
        packingInput.setText(String.format("%s", packing));
        groutEdit.setOnClickListener(new CalcPaste(groutEdit, "m"));
        // The watchers are attached after the initial setText calls, so prefilled values are not
        // clamped; one watcher serves both fields.
        groutEdit.addTextChangedListener(this);
        packingInput.setOnClickListener(new CalcPaste(packingInput, "v"));
        packingInput.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reset_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                // Reset restores the same defaults that onCreate uses without extras: seam
                // position 0 (0), thickness position 6 (8), 1.8 and 2, all within the clamp
                // limits.
                seamSpinner.setSelection(0);
                thicknessSpinner.setSelection(6);
                groutEdit.setText("1.8");
                packingInput.setText("2");
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("w_seam", wSeam);
        // The text is saved as typed, so partial input survives recreation; onRestoreInstanceState
        // runs after onCreate and overwrites the defaults it filled in.
        outState.putString("P", groutEdit.getText().toString());
        outState.putString("Pac", packingInput.getText().toString());
        outState.putInt("th", thTile);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wSeam = savedInstanceState.getDouble("w_seam");
        groutEdit.setText(savedInstanceState.getString("P"));
        packingInput.setText(savedInstanceState.getString("Pac"));
        thTile = savedInstanceState.getInt("th");
    }
}
