/*
 * Dialog-style activity that edits two whole-number settings, laminate_gap and cut, kept as
 * strings in the default shared preferences. onCreate fills both fields from the stored values,
 * with 9 and 2 when none are stored, and asks for the soft keyboard to be shown. On OK, onClick
 * checks both fields, saves them and finishes with RESULT_OK; cancel finishes without saving.
 */
package ru.obvador.foreman.laminate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigInteger;

import ru.obvador.foreman.R;

public class DialogPreference extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	Button okButton, cancelButton;
    EditText gapField, cutField;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laminate_preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		gapField = (EditText) findViewById(R.id.gap);
		gapField.setText(prefs.getString("laminate_gap", "9"));
        // Puts the cursor after the loaded gap text so typing appends to it.
        gapField.setSelection(gapField.length());
        cutField = (EditText) findViewById(R.id.cut);
        cutField.setText(prefs.getString("cut", "2"));
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
            // An empty field shows a toast and leaves the dialog open with nothing saved.
            if (gapField.length() == 0 || cutField.length() ==0) {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                return;
            }
            // A value above 20 is replaced by 20 in the field and the click returns without
            // saving, so OK must be pressed again to store it; 25 becomes 20, while 20 itself
            // passes.
            if (new BigInteger(gapField.getText().toString()).compareTo(BigInteger.valueOf(20))>0){
                gapField.setText(String.valueOf("20"));
                gapField.setSelection(gapField.length());
                Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
                return;
            }
            if (new BigInteger(cutField.getText().toString()).compareTo(BigInteger.valueOf(20))>0) {
                cutField.setText(String.valueOf("20"));
                cutField.setSelection(cutField.length());
                Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
                return;
            }
			// Both values are written through one editor, so the single apply stores them
			// together.
			SharedPreferences.Editor edit=prefs.edit();
			edit.putString("laminate_gap",gapField.getText().toString());
			edit.putString("cut",cutField.getText().toString());
			edit.apply();
			// Hands the launching intent back to the caller along with RESULT_OK.
			setResult(RESULT_OK, getIntent());
		// There is no break above, so a successful OK falls through into cancel's finish and
		// closes the activity.
		case R.id.cancel:
			finish();
			default:
				break;
		}
	}

}
