/*
 * Lets the user copy a stored job price record into a chosen section as a new record. onCreateView
 * reads the record id from the arguments and fills the name, unit and price fields from that
 * record. It also offers existing sections and units as choices. onClick validates the edited
 * values, rejects a section and name pair that already exists, inserts the copy and refreshes the
 * list screen if it is present. The database connection opened in onCreateView is closed in
 * onDismiss.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.Context;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.ObjListText;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyJob extends DialogFragment implements View.OnClickListener {

	/**
	 * Id of the source record, taken from the "id" argument and used only to prefill the fields.
	 */
	long id;
	DBSmeta mDBConnector;
	/**
	 * item_ picks the target section and measure the unit; both accept typed text as well as list
	 * choices.
	 */
	private SpinnerET item_, measure;
	private EditText price;
	private EditText text;
	private Context ctx;
	private String item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ctx = getActivity();
		mDBConnector = new DBSmeta(ctx);
		String currency = PrefsUtil.currency();
		// requireArguments throws if the dialog was shown without an arguments bundle, so callers
		// must always pass "id".
		id = requireArguments().getLong("id");
		item = "";
		getDialog().setTitle(getString(R.string.copy_to));
		View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
		v.findViewById(R.id.ok).setOnClickListener(this);

		item_ = v.findViewById(R.id.item);
		text = v.findViewById(R.id.text);
		measure = v.findViewById(R.id.measure);
		// Section suggestions come from listItemsJob, so the user can reuse an existing section
		// name rather than retype it.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
				android.R.layout.simple_spinner_dropdown_item, mDBConnector.listItemsJob());
		item_.setAdapter(adapter);
		item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(ctx,
				android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
		measure.setAdapter(adapter1);

		price = v.findViewById(R.id.price);
		price.setOnClickListener(new CalcPaste(price, "m"));
		// The copy starts as an exact duplicate of the source's name, unit and price; the user
		// edits it before saving.
		text.setText(mDBConnector.selectPRICE(id).getText());
		measure.setText(mDBConnector.selectPRICE(id).getMeasure());
		price.setText(mDBConnector.selectPRICE(id).getPrice());
		TextView cur = v.findViewById(R.id.currency);
		cur.setText(currency);

		return v;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.ok) {
			// The single bar evaluates all three length checks, so one empty field is enough to
			// show the error and keep the dialog open.
			if (text.length() == 0 | measure.length() == 0 | price.length() == 0) {
				ViewUtils.toastLong(ctx, R.string.error_no_value);
				return;
			} else if (item_.length() == 0) {
				ViewUtils.toastLong(ctx, "Выберете раздел!");
				return;
			}
			// A copy whose section and name match an existing job is refused, so saving the
			// unedited copy into the source's own section fails here.
			if (mDBConnector.duplicate_base_job(item_.getEditableText().toString(), text.getText().toString())) {
				ViewUtils.toastLong(ctx, R.string.error_item_exists);
				return;
			}

			MDPrice c = new MDPrice(-1, item_.getEditableText().toString(), text.getText()
					.toString(), measure.getText().toString(), price.getText().toString());
			mDBConnector.insertPriceJob(c);
			ViewUtils.toastLong(ctx, R.string.ok);
			FragmentManager fm = getParentFragmentManager();
			final Fragment frag = fm.findFragmentByTag(ObjListText.class.getSimpleName());
			if (frag != null) {
				// The refresh goes through the hosting activity, cast to ObjListText, once a
				// fragment with that class name as its tag is found.
				ObjListText ma = (ObjListText) ctx;
				ma.updateList();
			}
		}
		// A successful save and any other click both end here; every early return above leaves the
		// dialog open for correction.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Closes the connection opened in onCreateView; onCancel only logs and does not close it.
		mDBConnector.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}

}
