/*
 * Dialog fragment that asks for a name, prefilled from initialName, and passes the trimmed text
 * with the request code to the listener set by setOnPosNegClickListener. The OK button and the
 * keyboard Done action both go through submit, while Cancel only dismisses. The request code is a
 * static field, so every instance shares the value from the last setRequestCode call.
 */
package ru.obvador.foreman.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.utils.ViewUtils;

public class DialogNameFrag extends DialogFragment implements View.OnClickListener {

	public static int requestCode;
	public OnPosNegClickListener posNegListener;

	public interface InputNameDialogListener {
		void onFinishInputDialog(String inputText, int requestCode);
	}

	public interface OnPosNegClickListener {
		void posClickListener(String value, int requestCode);
	}

	public EditText nameField;
	public String initialName;
	/**
	 * Returning true for Done consumes the action so the keyboard does not handle it further;
	 * other actions fall through to default handling.
	 */
	public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				submit();
				return true;
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_name, container);

		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getString(R.string.name));

		nameField = (EditText) view.findViewById(R.id.ET);
		nameField.setText(initialName);
		// Puts the cursor after the prefilled name so typing continues it.
		nameField.setSelection(nameField.length());
		nameField.requestFocus();
		nameField.setOnEditorActionListener(editorActionListener);
		// Asks for the soft keyboard as soon as the dialog window appears, since the field already
		// has focus.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return view;
	}

	/**
	 * Empty text shows a toast. Text made only of spaces trims to empty, so it shows the same
	 * toast.
	 */
	public final void submit() {
		if (nameField.getText().toString().trim().length() != 0) {
			// Without a listener a valid name is simply dropped; the dialog dismisses below in
			// every branch, including after the error toast.
			if (posNegListener != null) {
				String name = nameField.getText().toString().trim();
				posNegListener.posClickListener(name, requestCode);
			}
		}  else
			ViewUtils.toastLong(getActivity(), R.string.error_no_value);

		dismiss();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	public void setRequestCode(int requestCode) {
		// Writes the static field, so a later call on any instance changes the code this one
		// reports.
		DialogNameFrag.requestCode = requestCode;
	}

	public void setOnPosNegClickListener(OnPosNegClickListener listener) {
		posNegListener = listener;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ok) {
			submit();
		} else if (id == R.id.cancel) {
			dismiss();
		}
	}
}
