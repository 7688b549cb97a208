/*
 * Text watcher that keeps a decimal field to one digit after the point, turns a lone "0" into
 * empty text and a lone "." into "0.". Each setText runs afterTextChanged again, so trimming
 * repeats until the rule holds.
 */
package ru.obvador.foreman.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterCM implements TextWatcher{
	
	public EditText editText;
	public FilterCM(EditText editText){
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

	    if(res.indexOf('0') != -1 && res.length() == 1)
			editText.setText("");

		if (res.indexOf('.') != -1){
	    	
			if (res.length() == 1) {
				editText.setText("0.");
				editText.setSelection(editText.getText().length());
			}

			// This is true when two or more characters follow the point. For "1.23" the index is 1
			// and 1 <= 4-3, so the text becomes "1.2".
			if (res.indexOf('.') <= res.length() - 3) {
				editText.setText(res.substring(0, res.length() - 1));
				editText.setSelection(editText.getText().length());
			}
	    }
	}

}
