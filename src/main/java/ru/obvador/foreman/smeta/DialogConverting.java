/*
 * A dialog that turns on currency conversion for one estimate. It shows the stored currency and
 * rate, lets the user edit them, and on OK stores the rate through updateDetails and sets the
 * conversion flag to 1. Cancelling calls onCancel, which switches the Details toggle back off, and
 * that toggle's listener then stores flag 0. The database helper is opened in onCreateView and
 * closed in onDismiss, so both OK and cancel release it through dismiss().
 */
package ru.obvador.foreman.smeta;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Units;

public class DialogConverting extends DialogFragment implements
        View.OnClickListener {
    EditText rateField;
    Spinner currencySpinner;
    DBSmeta db;
    Long nameId;
    SharedPreferences preferences;
    TextView unitLabel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        db = new DBSmeta(getActivity());
        nameId=getArguments().getLong("name_id");
        View v = inflater.inflate(R.layout.convert, container);
        View ok = v.findViewById(R.id.ok);
        View cancel = v.findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        currencySpinner = (Spinner) v.findViewById(R.id.spinner_currency);
        ArrayAdapter adapter1 = ArrayAdapter.createFromResource(getActivity(),R.array.currency, android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter1);
        // The stored currency value is used directly as the spinner position, so it must index the
        // currency array resource.
        currencySpinner.setSelection(db.selectNameCur(nameId).getCurrency());
        rateField = (EditText) v.findViewById(R.id.ET);
        rateField.setText(String.format("%s",db.selectNameCur(nameId).getCurrency_rate()));
        // The cursor is moved to the end of the prefilled rate so that typing appends to it.
        rateField.setSelection(rateField.length());
        unitLabel = (TextView) v.findViewById(R.id.unit);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        unitLabel.setText(Units.currency(getActivity()));
        getDialog().setTitle(getString(R.string.curs));
        // The keyboard is requested as soon as the window exists, so the rate can be typed right
        // away.
        if (getDialog().getWindow() != null)
            getDialog().getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // An empty or non-numeric field is rejected. The dialog stays open because return
                // skips dismiss().
                if (rateField.length() == 0) {
                    Toast.makeText(getActivity(),
                            R.string.error_no_value, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                float rate;
                try {
                    rate = Float.parseFloat(rateField.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(),
                            R.string.error_no_value, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // updateDetails receives only the rate, without the estimate id. currency_update
                // then stores flag 1 together with the rate and the chosen currency position.
                db.updateDetails(rate);
                db.currency_update(new MDName(nameId,1,rate,currencySpinner.getSelectedItemPosition()));
                break;
            case R.id.cancel:
                // The cancel button calls onCancel directly with no dialog interface, then falls
                // through to dismiss() below like OK does.
                onCancel(null);
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        db.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
        // Details shows this dialog under the tag "Details", so the lookup finds this dialog and
        // the host is cast to Details. Unchecking its switch fires its listener with false, which
        // stores conversion flag 0.
        if (getFragmentManager().findFragmentByTag("Details")!=null)
        ((Details)getActivity()).convertSwitch.setChecked(false);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }

}
