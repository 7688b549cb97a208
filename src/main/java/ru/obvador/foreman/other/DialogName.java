/*
 * Activity dialog that edits a file name. It receives "filename" in its launching intent,
 * pre-fills the field with it and returns the edited text under the same key with RESULT_OK.
 */
package ru.obvador.foreman.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;

public class DialogName extends Activity implements OnClickListener {
	Button ok;
	Button cancel;
	EditText ET;
    String fileName;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adb);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ET=(EditText)findViewById(R.id.ET);
        fileName=getIntent().getStringExtra("filename");
        ET.setText(fileName);
        // Places the cursor after the pre-filled text; the soft keyboard is requested visible just
        // above.
        ET.setSelection(ET.length());

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// Empty input keeps the dialog open with an error toast instead of returning.
			if (ET.getText().length()==0) {
				Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
			return;}
			Intent intent = getIntent();
			intent.putExtra("filename", ET.getText().toString());
			setResult(RESULT_OK, intent);
		// OK has no break and falls through here to finish. Cancel finishes without setResult, so
		// the caller gets the default canceled result.
		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}
	}

}
