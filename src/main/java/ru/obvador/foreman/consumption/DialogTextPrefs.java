/*
 * Dialog that creates or edits one consumption entry under a parent item, with a name, a numeric
 * rate and a unit picked from a fixed list. The host passes name_id, id and new_item as arguments.
 * onCreateView reads them and opens a DBConsumption connection. onClick checks the input, writes
 * an MDBaseCons row and refreshes the host ListTextCons, and onDismiss closes the connection.
 * Either button closes the dialog, whether or not anything was saved.
 */
package ru.obvador.foreman.consumption;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerTV;

public class DialogTextPrefs extends DialogFragment implements View.OnClickListener
{
	private long name_id;
	private EditText name;
	private EditText cons;
	private SpinnerTV text_unit;
	private long id; 
	private boolean new_item;
	private DBConsumption mDBConnector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDBConnector = new DBConsumption(getActivity());
		name_id = requireArguments().getLong("name_id");
		// id is read even for a new entry, but onClick uses it only when new_item is false.
		id = requireArguments().getLong("id");
		new_item = requireArguments().getBoolean("new_item");
		Dialog dialog = getDialog();
		assert dialog != null;
		dialog.requestWindowFeature(STYLE_NO_TITLE);
		View v = inflater.inflate(R.layout.details_cons, container);
		Button mOk = v.findViewById(R.id.ok);
		mOk.setOnClickListener(this);
		Button mCancel = v.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		name = v.findViewById(R.id.name);
		cons = v.findViewById(R.id.cons);
		text_unit = v.findViewById(R.id.measure);
		cons.setOnClickListener(new CalcPaste(cons, "v"));
		ArrayAdapter<String> adapter_item = new ArrayAdapter<>(requireActivity(),
				android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_cons_item));
		text_unit.setAdapter(adapter_item);

		// Editing fills the fields from the stored row and puts the cursor after the rate text; a
		// new entry starts with the first unit of array_cons_item.
		if (!new_item) {
			name.setText(mDBConnector.select_name(id).getName());
			cons.setText(String.valueOf(mDBConnector.select_name(id).getCons()));
			cons.setSelection(cons.length());
			text_unit.setText(String.valueOf(mDBConnector.select_name(id).getOut_unit()));
		}
		else text_unit.setText(adapter_item.getItem(0));

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok){
			// Both fields must be non-empty, and the rate a number, to save. Otherwise the error
			// toast shows and nothing is written.
			if (!((name.length() == 0) | (cons.length() == 0)) && isNumber(cons.getText().toString())) {
				if (new_item) {
					// A new row is built with id -1, while an update keeps the loaded id; both
					// take name_id from the arguments.
					mDBConnector.insertBase(new MDBaseCons(-1, name_id, name.getText().toString(),
							Float.parseFloat(cons.getText().toString()), "", text_unit.getText().toString()));
				}
				else {
					mDBConnector.updateBase(new MDBaseCons(id, name_id, name.getText().toString(),
							Float.parseFloat(cons.getText().toString()), "", text_unit.getText().toString()));
				}
				// The dialog must be shown from ListTextCons, because the host is cast to it and
				// its onResume is called directly so the list reloads.
				ListTextCons mActivity = (ListTextCons)getActivity();
				assert mActivity != null;
				mActivity.onResume();
			}
			else
				Toast.makeText(getActivity(), R.string.error_no_value, Toast.LENGTH_LONG).show();
		}
		// Runs for both buttons and after a failed check, so invalid input closes the dialog with
		// only the toast shown.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	    mDBConnector.close();
	    Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
	    Log.d("Dialog 1", "Dialog 1: onCancel");
	}

	/**
	 * Uses Float.parseFloat as the test: "2.5" passes, while "2,5" throws and yields false; the
	 * save then parses the same text again.
	 */
	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
