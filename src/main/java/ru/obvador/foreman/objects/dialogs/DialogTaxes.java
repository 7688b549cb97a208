/*
 * A dialog fragment that shows and edits two tax options, NDS and NPD, of the main record whose id
 * arrives in the "main_id" argument. Each option is stored as 0, 1 or 2, matching the no, in-price
 * and to-price radio buttons. The stored value preselects a button, and a later check writes the
 * new value through DBObjects and dismisses the dialog. On dismiss the connector is closed and, if
 * a fragment tagged with DetailsMain's simple name is found, the host activity is cast to
 * DetailsMain and its update() is called.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.DetailsMain;
import ru.obvador.foreman.objects.db.DBObjects;

public class DialogTaxes extends DialogFragment {
    private DBObjects mDBConnector;
    private long main_id;
    RadioGroup npd_var,nds_var;
    RadioButton nds_in_price,nds_to_price,nds_no;
    RadioButton npd_in_price,npd_to_price,npd_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDBConnector = new DBObjects(getActivity());
        // The title feature is removed before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_id = requireArguments().getLong("main_id");
        View v = inflater.inflate(R.layout.dialog_taxes, container);
        nds_var = v.findViewById(R.id.nds_var);
        nds_no = v.findViewById(R.id.nds_no);
        nds_in_price = v.findViewById(R.id.nds_in_price);
        nds_to_price = v.findViewById(R.id.nds_to_price);
        npd_var = v.findViewById(R.id.npd_var);
        npd_no = v.findViewById(R.id.npd_no);
        npd_in_price = v.findViewById(R.id.npd_in_price);
        npd_to_price = v.findViewById(R.id.npd_to_price);
        // The stored value is applied before the listener is attached, so this preselection
        // neither writes to the database nor dismisses the dialog. A value outside 0 to 2 leaves
        // every button unchecked.
        switch (mDBConnector.selectMain(main_id).getNDS_var()){
            case 0:
                nds_no.setChecked(true);
                break;
            case 1:
                nds_in_price.setChecked(true);
                break;
            case 2:
                nds_to_price.setChecked(true);
                break;
        }
        nds_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button's id maps back to the stored code, so NDS is saved and the dialog
                // closes after a single tap.
                switch (i){
                    case R.id.nds_no:
                        mDBConnector.updateNDS(main_id, 0);
                        dismiss();
                        break;
                    case R.id.nds_in_price:
                        mDBConnector.updateNDS(main_id, 1);
                        dismiss();
                        break;
                    case R.id.nds_to_price:
                        mDBConnector.updateNDS(main_id, 2);
                        dismiss();
                        break;
                }
            }
        });
        // NPD follows the same order: the stored value is shown first and the listener is attached
        // afterwards.
        switch (mDBConnector.selectMain(main_id).getNPD_var()){
            case 0:
                npd_no.setChecked(true);
                break;
            case 1:
                npd_in_price.setChecked(true);
                break;
            case 2:
                npd_to_price.setChecked(true);
                break;
        }
        npd_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.npd_no:
                        mDBConnector.updateNPD(main_id, 0);
                        dismiss();
                        break;
                    case R.id.npd_in_price:
                        mDBConnector.updateNPD(main_id, 1);
                        dismiss();
                        break;
                    case R.id.npd_to_price:
                        mDBConnector.updateNPD(main_id, 2);
                        dismiss();
                        break;
                }
            }
        });
        return v;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The connector opened in onCreateView is closed here, so the dialog must not touch the
        // database after dismissal.
        mDBConnector.close();
        if (getParentFragmentManager().findFragmentByTag(DetailsMain.class.getSimpleName()) != null) {
            ((DetailsMain) getActivity()).update();
        }
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // When the dialog is cancelled, DialogFragment also calls onDismiss, so the host's
        // update() can run twice.
        if (getParentFragmentManager().findFragmentByTag(DetailsMain.class.getSimpleName()) != null) {
            ((DetailsMain) getActivity()).update();
        }
    }
}
