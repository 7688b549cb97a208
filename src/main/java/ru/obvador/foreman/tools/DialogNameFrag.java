/*
 * Dialog fragment that asks for a name in a text field prefilled from filename. It passes the
 * trimmed text, together with requestCode, to the registered OnPosNegClickListener. The OK button
 * and the keyboard Done action both go through ok(), and Cancel only dismisses. Callers set the
 * listener and request code before showing the dialog.
 */
package ru.obvador.foreman.tools;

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
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogNameFrag extends DialogFragment implements View.OnClickListener {

	private EditText Text;
	private OnPosNegClickListener onPosNegClickListener;
	private String filename;
	/**
	 * Static, so the value is shared by every instance: calling setRequestCode on one dialog
	 * changes the code that any other instance reports.
	 */
	static int requestCode;

	public interface OnPosNegClickListener{
		void posClickListener(String name, int requestCode);
	}

	public void setRequestCode(int rcode){
		requestCode = rcode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_name, container);

		v.findViewById(R.id.ok).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		final TextView title = v.findViewById(R.id.title);
		title.setText(getString(R.string.name));

		Text = v.findViewById(R.id.ET);
		Text.setText(filename);
		// Places the cursor after any prefilled text so typing appends to it.
		Text.setSelection(Text.length());
		Text.requestFocus();
		Text.setOnEditorActionListener(click);
		// The keyboard opens with the dialog.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ok) {
			ok();
		} else if (id == R.id.cancel) {
			dismiss();
		}
	}

	private final TextView.OnEditorActionListener click = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes Done. Any other IME action returns false and gets the
			// default handling.
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				ok();
				return true;
			}
			return false;
		}
	};


	/**
	 * Empty or whitespace-only input shows an error toast. Nothing is reported if no listener is
	 * set, and the dialog is dismissed in every case.
	 */
	private void ok() {
		if(Text.getText().toString().trim().length() != 0) {
			if (onPosNegClickListener !=null)
				onPosNegClickListener.posClickListener(Text.getText().toString().trim(), requestCode);
		}
		else {
			ViewUtils.toastLong(getActivity(), R.string.error_no_value);

		}
		dismiss();
	}

	public void setOnPosNegClickListener(OnPosNegClickListener onPosNegClickListener) {
		this.onPosNegClickListener = onPosNegClickListener;
	}

	/**
	 * Both lifecycle callbacks only log; onCancel runs on back press or an outside tap and is
	 * followed by onDismiss.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.d("Dialog 1","Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1","Dialog 1: onCancel");
	}

	public interface InputNameDialogListener {
		void onFinishInputDialog(String name, int statusUID);
	}
}
