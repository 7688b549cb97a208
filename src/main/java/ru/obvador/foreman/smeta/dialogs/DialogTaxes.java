/*
 * Shows and changes two three-way settings, NDS and NPD, of the record given by the "name_id"
 * argument. onCreateView checks the radio button that matches each stored value, then attaches
 * listeners that write the new value with updateNDS or updateNPD and dismiss the dialog at once.
 * onDismiss closes the connection. Both onDismiss and onCancel ask the Details host to refresh so
 * that the stored values are read again.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.details.Details;

public class DialogTaxes extends DialogFragment{

    DBSmeta mDBConnector;
    RadioGroup nds_var, npd_var;
    long name_id;
    RadioButton nds_no, nds_in_price, nds_to_price, npd_no, npd_in_price, npd_to_price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBSmeta(getActivity());
        // getDialog is used without a null check, so the fragment must be shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        name_id = requireArguments().getLong("name_id");
        View v = inflater.inflate(R.layout.dialog_taxes, container);
        nds_var = v.findViewById(R.id.nds_var);
        nds_no = v.findViewById(R.id.nds_no);
        nds_in_price = v.findViewById(R.id.nds_in_price);
        nds_to_price = v.findViewById(R.id.nds_to_price);
        npd_var = v.findViewById(R.id.npd_var);
        npd_no = v.findViewById(R.id.npd_no);
        npd_in_price = v.findViewById(R.id.npd_in_price);
        npd_to_price = v.findViewById(R.id.npd_to_price);

        // Below Lollipop, an empty StateListDrawable replaces each button drawable, so no default
        // radio graphic is drawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nds_no.setButtonDrawable(new StateListDrawable());
            nds_in_price.setButtonDrawable(new StateListDrawable());
            nds_to_price.setButtonDrawable(new StateListDrawable());
            npd_no.setButtonDrawable(new StateListDrawable());
            npd_in_price.setButtonDrawable(new StateListDrawable());
            npd_to_price.setButtonDrawable(new StateListDrawable());
        }

        // Stored values 0, 1 and 2 map to the three buttons; any other value leaves the group
        // unchecked.
        switch (mDBConnector.selectName(name_id).getNDS_var()) {
            case 0:
                nds_no.setChecked(true);
                break;
            case 1:
                nds_in_price.setChecked(true);
                break;
            case 2:
                nds_to_price.setChecked(true);
                break;
            default:
                //Nothing
        }

        // The listener is attached only after the initial check above, so restoring the stored
        // value neither writes it back nor dismisses the dialog.
        nds_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.nds_no:
                        // Each choice writes the same 0, 1 or 2 code that is read above, then
                        // closes the dialog; there is no confirm step.
                        mDBConnector.updateNDS(name_id, 0);
                        dismiss();
                        break;
                    case R.id.nds_in_price:
                        mDBConnector.updateNDS(name_id, 1);
                        dismiss();
                        break;
                    case R.id.nds_to_price:
                        mDBConnector.updateNDS(name_id, 2);
                        dismiss();
                        break;
                }

            }
        });

        // selectName is queried again here, separately from the NDS read.
        switch (mDBConnector.selectName(name_id).getNPD_var()) {
            case 0:
                npd_no.setChecked(true);
                break;
            case 1:
                npd_in_price.setChecked(true);
                break;
            case 2:
                npd_to_price.setChecked(true);
                break;
            default:
                //Nothing
        }

        // Attached after the initial check for the same reason as the NDS listener.
        npd_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.npd_no:
                        mDBConnector.updateNPD(name_id, 0);
                        dismiss();
                        break;
                    case R.id.npd_in_price:
                        mDBConnector.updateNPD(name_id, 1);
                        dismiss();
                        break;
                    case R.id.npd_to_price:
                        mDBConnector.updateNPD(name_id, 2);
                        dismiss();
                        break;
                }

            }
        });

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        mDBConnector.close();
        // The host activity is cast to Details only when a fragment tagged with Details' simple
        // name is present.
        if (getParentFragmentManager().findFragmentByTag(Details.class.getSimpleName()) != null) {
            Details fr = (Details) getActivity();
            Objects.requireNonNull(fr).update();
        }

    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The same refresh runs on cancel, so backing out also re-reads the data.
        if (getParentFragmentManager().findFragmentByTag(Details.class.getSimpleName()) != null) {
            Details fr = (Details) getActivity();
            Objects.requireNonNull(fr).update();
        }

    }
}
