/*
 * Copies an existing base entry into a new one under a section the user picks. onCreateView opens
 * a DBSmeta connection, fills the section and unit pickers from the database, and pre-fills text,
 * unit and price from the row whose id comes in the "id" argument. onClick validates the fields
 * and inserts the copy with insertBaseMat. onDismiss closes the connection, so it stays open from
 * view creation until dismissal.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListTextMat;
import ru.obvador.foreman.smeta.price.ListTextPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyMat extends DialogFragment implements
		View.OnClickListener {

	private DBSmeta mDBConnector;
	private EditText text, price;
	private SpinnerET item_, measure;
	private String item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();
		mDBConnector = new DBSmeta(activity);
		String cur = PrefsUtil.currency();
		// getLong yields 0 when "id" is absent; requireArguments throws when no argument bundle
		// was set at all.
		long smeta_item_id = requireArguments().getLong("id");
		item = "";
		View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
		TextInputLayout item_hint;

		v.findViewById(R.id.ok).setOnClickListener(this);
		item_ = v.findViewById(R.id.item);
		item_hint = v.findViewById(R.id.name_hint);
		item_hint.setHint(getString(R.string.name_mat));
		text = v.findViewById(R.id.text);

		measure = v.findViewById(R.id.measure);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.listItemsMat());
		item_.setAdapter(adapter);
		// Typed section names start in caps-characters mode; the adapter supplies the existing
		// sections as choices.
		item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.list_units());
		measure.setAdapter(adapter2);

		price = v.findViewById(R.id.price);
		price.setOnClickListener(new CalcPaste(price, "m"));

		// Text, unit and price all come from the same base row, with one selectBASE call for each
		// field.
		text.setText(mDBConnector.selectBASE(smeta_item_id).getText());
		measure.setText(mDBConnector.selectBASE(smeta_item_id).getMeasure());
		price.setText(mDBConnector.selectBASE(smeta_item_id).getPrice());

		((TextView) v.findViewById(R.id.currency)).setText(cur);
		// requireNonNull throws if the fragment is shown without a dialog.
		Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// i ends as 1 if any of the three fields is empty; OR-ing keeps one flag however many
			// are empty.
			int i = 0;
			i |= text.length() == 0 ? 1 : 0;
			i |= measure.length() == 0 ? 1 : 0;
			i |= price.length() == 0 ? 1 : 0;

			// Each failed check returns before dismiss(), so the dialog stays open for correction.
			// The checks run in order: empty fields, then a missing section, then an entry with
			// the same section and text.
			if (i != 0) {
				ViewUtils.toastLong(getActivity(), R.string.error_no_value);
				return;
			} else if (item_.length() == 0) {
				ViewUtils.toastLong(getActivity(), "Выберете раздел!");
				return;
			} else if (mDBConnector.duplicate_base_mat(item_.getText().toString(), text.getText()
					.toString())) {
				ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
				return;
			}
			// -1L is passed as the id of the new row; the section, text, unit and price go in
			// exactly as typed.
			MDPrice contact = new MDPrice(-1L, item_.getEditableText()
					.toString(), text.getText().toString(), measure.getText().toString(),
					price.getText().toString());

			mDBConnector.insertBaseMat(contact);
			ViewUtils.toastLong(getActivity(), R.string.ok);

			// Each list screen is refreshed only when a fragment tagged with its class's simple
			// name is present. updateList is called on the host activity cast to that type, and
			// both lists may be refreshed.
			if (getParentFragmentManager().findFragmentByTag(ListTextMat.class.getSimpleName()) != null) {
				ListTextMat activity = (ListTextMat) getActivity();
				Objects.requireNonNull(activity).updateList();
			}
			if (getParentFragmentManager().findFragmentByTag(ListTextPrice.class.getSimpleName()) != null) {
				ListTextPrice activity = (ListTextPrice) getActivity();
				Objects.requireNonNull(activity).updateList();
			}
			break;
		// A click on any other view falls through to dismiss without saving.
		default:
			// nothing
		}
		dismiss();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		mDBConnector.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
