/*
 * Dialog that sets the currency and exchange rate of one estimate, chosen by the name_id argument.
 * It prefills the spinner and the rate from the stored record. On OK it converts the estimate by
 * the typed rate, saves the new currency and rate, and refreshes a Details host. Cancelling by
 * back press or an outside touch unticks the host's convert checkbox. The connector opened in
 * onCreateView is closed in onDismiss.
 */
package ru.obvador.foreman.smeta.dialogs;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogConverting extends DialogFragment implements View.OnClickListener {
    DBSmeta mDBConnector;
    EditText curs;
    Spinner currency;
    TextView unit;
    SharedPreferences prefs;
    long name_id;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBSmeta(getActivity());
        // requireArguments throws if the dialog was shown without arguments. name_id selects the
        // estimate whose currency is edited.
        name_id = requireArguments().getLong("name_id");
        View v = inflater.inflate(R.layout.dialog_convert, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        currency = v.findViewById(R.id.spinner_currency);
        ArrayAdapter<CharSequence> aaRz = ArrayAdapter.createFromResource(requireActivity(), R.array.currency, android.R.layout.simple_spinner_dropdown_item);
        currency.setAdapter(aaRz);
        // The stored currency is an index into R.array.currency, so the spinner position and the
        // saved value are the same number.
        currency.setSelection(mDBConnector.selectNameCur(name_id).getCurrency());
        curs = v.findViewById(R.id.ET);
        curs.setOnClickListener(new CalcPaste(curs, "fin"));
        curs.setText(String.format("%s", mDBConnector.selectNameCur(name_id).getCurrency_rate()));
        // Places the cursor after the prefilled rate.
        curs.setSelection(curs.length());
        unit = v.findViewById(R.id.unit);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        unit.setText(PrefsUtil.currency());
        getDialog().setTitle(getString(R.string.curs));
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return v;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) dismiss();
        else if (id == R.id.ok) {
            // Only emptiness is checked here. Float.parseFloat throws on text that is not a
            // number.
            if (curs.length() == 0) {
                ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                return;
            }
            // Conversion runs before the new currency and rate are saved, and both steps use the
            // same typed rate.
            mDBConnector.convertSmeta(name_id, Float.parseFloat(curs.getText().toString()));
            mDBConnector.currency_update(new MDName(name_id, 1,
                    Float.parseFloat(curs.getText().toString()),
                    currency.getSelectedItemPosition()));
            // The host is refreshed only when a fragment tagged with the Details class name is
            // present. The activity itself is then cast to Details.
            if (getParentFragmentManager().findFragmentByTag(Details.class.getSimpleName()) != null) {
                ((Details) getActivity()).update();
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs whenever the dialog closes, including after OK and the cancel button, so
        // the connector is closed here.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel is called for a back press or an outside touch, not for dismiss(), so the OK
        // and cancel buttons leave convert as it is.
        if (getParentFragmentManager().findFragmentByTag(Details.class.getSimpleName()) != null) {
            ((Details) requireActivity()).convert.setChecked(false);
        }
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
