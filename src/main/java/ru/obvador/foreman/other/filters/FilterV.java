/*
 * Text watcher that keeps the watched field to three digits after the point and turns a lone "."
 * into "0.". The cursor goes to the end whenever the text holds a point.
 */
package ru.obvador.foreman.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterV implements TextWatcher{
	
	public EditText editText;
	public FilterV(EditText editText){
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

	    if (res.indexOf('.') != -1){
	    	
			if (res.length() == 1)
				editText.setText("0.");

			// This is true when four or more characters follow the point. "1.2345" has index 1 and
			// 1 <= 6-5, so it is cut to "1.234".
			if (res.indexOf('.') <= res.length() - 5)
				editText.setText(res.substring(0, res.length() - 1));
			editText.setSelection(editText.length());
	    }
		

	}

}
