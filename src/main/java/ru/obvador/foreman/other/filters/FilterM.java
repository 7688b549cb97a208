/*
 * Text watcher that replaces a lone "." in the watched field with "0." and puts the cursor after
 * it.
 */
package ru.obvador.foreman.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterM implements TextWatcher{
	
	public EditText editText;
	public FilterM(EditText editText){
		this.editText = editText;
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	    String res = editText.getText().toString();

		// Only the exact one-character text "." is rewritten; ".5" or "1." pass unchanged.
		if (res.indexOf('.') != -1 && res.length() == 1) {
			editText.setText("0.");
			editText.setSelection(editText.length());
		}
	}

}
