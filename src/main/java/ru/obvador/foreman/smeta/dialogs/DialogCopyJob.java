/*
 * Dialog that copies one priced job, given by the id argument, into the job price list under a
 * chosen section. The form is prefilled from that record's text, unit and price, and the stored
 * sections and units are offered as suggestions. OK checks that every field is filled and that the
 * section has no job with the same text, then inserts a new record. It then refreshes a ListText
 * or ListTextPrice host if one is present. The connector opened in onCreateView is closed in
 * onDismiss.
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

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListText;
import ru.obvador.foreman.smeta.price.ListTextPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyJob extends DialogFragment implements View.OnClickListener {
    private DBSmeta mDBConnector;
    private SpinnerET measure, item_;
    private EditText text, price;
    private String item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBSmeta(getActivity());
        String mCurrency = PrefsUtil.currency();
        // id picks the stored record whose fields prefill the form.
        long id = requireArguments().getLong("id");
        item = "";
        View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
        v.findViewById(R.id.ok).setOnClickListener(this);

        item_ = v.findViewById(R.id.item);
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);

        // адаптер
        ArrayAdapter<String> item_adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                mDBConnector.listItemsJob());
        item_.setAdapter(item_adapter);
        // Section names are typed in capitals.
        item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        ArrayAdapter<String> unit_adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                mDBConnector.list_units());
        measure.setAdapter(unit_adapter);
        price = v.findViewById(R.id.price);
        price.setOnClickListener(new CalcPaste(price, "m"));
        // Text, unit and price come from the source record, but the section starts empty and must
        // be chosen.
        text.setText(mDBConnector.selectPRICE(id).getText());
        measure.setText(mDBConnector.selectPRICE(id).getMeasure());
        price.setText(mDBConnector.selectPRICE(id).getPrice());
        ((TextView) v.findViewById(R.id.currency)).setText(mCurrency);
        getDialog().setTitle(getString(R.string.copy_to));

        return v;
    }


    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Text, unit and price must each be non-empty before the section is checked.
            if ((text.length() == 0) | (measure.length() == 0) | (price.length() == 0)) {
                ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                return;
            }
            if (item_.length() == 0) {
                ViewUtils.toastLong(getActivity(), "Выберете раздел!");
                return;
            }
            // A job with the same section and text blocks the insert, so the copy must be renamed
            // or placed in another section.
            if (mDBConnector.duplicate_base_job(item_.getText().toString(), text.getText().toString())) {
                ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
                return;
            }
            // The new record is built from the edited fields, not from the source record, with id
            // -1.
            MDPrice mDPrice = new MDPrice(-1, item_.getEditableText().toString(),
                    text.getText().toString(), measure.getText().toString(), price.getText().toString());
            mDBConnector.insertPriceJob(mDPrice);
            ViewUtils.toastLong(getActivity(), R.string.ok);
            // Each host type is detected by its fragment tag, and the matching list reloads to
            // show the new job.
            if (getParentFragmentManager().findFragmentByTag(ListText.class.getSimpleName()) != null) {
                ((ListText) getActivity()).updateList();
            }
            if (getParentFragmentManager().findFragmentByTag(ListTextPrice.class.getSimpleName()) != null) {
                ((ListTextPrice) getActivity()).updateList();
            }
        }
        // Reached after a successful insert. Validation failures return earlier and keep the
        // dialog open.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the connector whenever the dialog closes.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling writes nothing, because a record is inserted only from OK.
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
