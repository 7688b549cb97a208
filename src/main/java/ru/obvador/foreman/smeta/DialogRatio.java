/*
 * Edits an estimate's job or material ratio as a plain number. As in DialogPercent, a fragment
 * tagged "ratio_job" picks the column, and jobRatioFragment remembers the choice for onClick. The
 * field is prefilled with the stored ratio. OK stores the typed value and calls the host Details
 * activity's onResume, and the handle opened in onCreateView is closed on dismiss.
 */
package ru.obvador.foreman.smeta;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.details.Details;

public class DialogRatio extends DialogFragment implements View.OnClickListener {

	EditText valueEdit;
	Long nameId;
	DBSmeta db;
	Fragment jobRatioFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle bundle) {

		db = new DBSmeta(getActivity());

		nameId = getArguments().getLong("name_id");

		View v = inflater.inflate(R.layout.adb, vg);

		v.findViewById(R.id.ok).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		valueEdit = (EditText) v.findViewById(R.id.ET);
		// The keyboard allows digits and a decimal point but no sign.
		valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if(getDialog().getWindow()!=null)
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


		jobRatioFragment = getFragmentManager().findFragmentByTag("ratio_job");

		if (jobRatioFragment != null) {
			valueEdit.setText(DF.format_num(db.selectName(nameId).getRatio_job()));
		} else {			
			valueEdit.setText(DF.format_num(db.selectName(nameId).getRatio_mat()));

		}

		valueEdit.setSelection(valueEdit.length());

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// A lone "." is rejected because Float.parseFloat would throw on it. Returning keeps
			// the dialog open.
			if (valueEdit.length() == 0 || valueEdit.getText().toString().equals(".")) {
				Toast.makeText(getActivity(),
						R.string.error_no_value, Toast.LENGTH_LONG)
						.show();
				return;
			}
			float ratio;

			// A typed 0 or 0.0 is stored as 1. Any other value, such as 1.2, is stored as typed.
			if (Float.parseFloat(valueEdit.getText().toString()) == 0) {
				ratio = 1;
			} else {
				ratio = Float.parseFloat(valueEdit.getText().toString());

			}

			if (jobRatioFragment != null) {
				db.ratio_job_update(nameId, ratio);
			} else {
				db.ratio_mat_update(nameId, ratio);
			}

			((Details) getActivity()).onResume();
			break;

		case R.id.cancel:
			dismiss();
			break;
		}

		// Reached after a successful save and after Cancel alike. onDismiss then closes the
		// database.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		db.close();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

}
