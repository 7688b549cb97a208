/*
 * Pastes a value into a numeric EditText on click, but only from a clip labelled "calc". The
 * constructor sets up the field's input rules from the id: "m", "v" and "fin" add a FilterM
 * watcher plus an InputFilterM, "mm" and "cm" use FilterMM, and any other id gets InputFilterM(7,
 * 2). onClick copies the clip text into the field and then empties the clipboard.
 */
package ru.obvador.foreman.other.calc_utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.other.filters.FilterM;
import ru.obvador.foreman.other.filters.FilterMM;
import ru.obvador.foreman.other.filters.InputFilterM;

public class CalcPaste implements View.OnClickListener {

	public EditText editText;
	public ClipboardManager clipboard = (ClipboardManager) ForemanApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

	public CalcPaste(EditText e, String id) {
		editText = e;
		// setFilters replaces any filters already on the field, while the watchers are added on
		// top of any that exist.
		switch (id){
			case "m":
				e.addTextChangedListener(new FilterM(e));
				e.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
				break;
			case "v":
				e.addTextChangedListener(new FilterM(e));
				e.setFilters(new InputFilter[]{new InputFilterM(7, 3)});
				break;
			case "fin":
				e.addTextChangedListener(new FilterM(e));
				e.setFilters(new InputFilter[]{new InputFilterM(10, 2)});
				break;
			case "mm":
				e.setFilters(new InputFilter[]{new FilterMM(7, 0)});
				break;
			case "cm":
				e.setFilters(new InputFilter[]{new FilterMM(7, 1)});
				break;
			default:
				e.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
				break;
		}
	}

	@Override
	public void onClick(View view) {
		try{
			ClipData.Item ipi = clipboard.getPrimaryClip().getItemAt(0);
			// Clips with another label or with empty text are left alone, so only values labelled
			// "calc" are pasted.
			if(clipboard.getPrimaryClipDescription().getLabel().equals("calc") &&  !ipi.getText().equals("")){
				char[] arr = ipi.getText().toString().toCharArray();
				editText.setText("");
				// Appending one character at a time runs the input filters and the watcher on each
				// character, so a rejected character is dropped while the rest are kept.
				for (char element : arr) {
					editText.append(element + "");
				}
				editText.setSelection(editText.length());
				// Replacing the clip with an empty one stops the same value from being pasted a
				// second time.
				ClipData newClip = ClipData.newPlainText(null, null);
				clipboard.setPrimaryClip(newClip);
			}
		}catch (Exception e){
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
