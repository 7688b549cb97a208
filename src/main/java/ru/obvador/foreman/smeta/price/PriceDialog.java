/*
 * Dialog version of the price form. It reads id, item, text, measure and price from its arguments,
 * lets the user edit text, measure and price, and on OK inserts or updates the record through
 * DBSmeta. After saving it asks the host activity to reload its list when a ListText or
 * ListTextPrice fragment is registered. The database helper opened in onCreateView is closed when
 * the dialog is dismissed.
 */
package ru.obvador.foreman.smeta.price;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListText;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PriceDialog extends DialogFragment implements View.OnClickListener {

    SpinnerET measure;
    TextView items;
    EditText text, price;
    DBSmeta mDBConnector;
    long ID;
    private String item;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        FragmentActivity ctx = getActivity();
        mDBConnector = new DBSmeta(ctx);
        String currency = PrefsUtil.currency();

        View v = inflater.inflate(R.layout.smeta_price, container);

        v.findViewById(R.id.ok).setOnClickListener(this);

        items = v.findViewById(R.id.item);
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);
        price = v.findViewById(R.id.price);
        TextView curr = v.findViewById(R.id.currency);

        curr.setText(currency);

        ArrayAdapter<String> adapterU = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());

        measure.setAdapter(adapterU);

        // ID defaults to -1 when no id argument is given, and that value selects insert over
        // update on OK.
        ID = requireArguments().getLong("id", -1);

        // The item comes only from the arguments and is never read back from the view, so saving
        // always uses the original item.
        item = requireArguments().getString("item");

        items.setText(item);
        text.setText(requireArguments().getString("text"));
        measure.setText(requireArguments().getString("measure"));
        price.setText(requireArguments().getString("price"));

        Objects.requireNonNull(getDialog()).setTitle(getString(R.string.price));

        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // A blank text or measure stops the save and keeps the dialog open; the price may be
            // empty and is stored as typed.
            if (text.length() == 0 | measure.length() == 0) {
                ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                return;
            }
            // Unlike Price, the duplicate check here also runs for edits that change the text.
            if ((ID == -1 || !text.getText().toString().equals(requireArguments().getString("text")))
                    && mDBConnector.duplicate_base_job(item, text.getText().toString())) {
                ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
                return;
            }


            MDPrice value = new MDPrice(ID, item, text.getText().toString(),
                    measure.getText().toString(), price.getText().toString());

            if (ID != -1) mDBConnector.updatePriceJob(value);

            else mDBConnector.insertPriceJob(value);

            ViewUtils.toastLong(getActivity(), R.string.ok);

            // Each lookup casts the host activity, so a registered fragment with that tag assumes
            // the activity is of that class; otherwise the cast throws.
            if (getParentFragmentManager().findFragmentByTag(ListText.class.getSimpleName()) != null) {
                ListText ls = (ListText) getActivity();
                ls.updateList();
            }

            if (getParentFragmentManager().findFragmentByTag(ListTextPrice.class.getSimpleName()) != null) {
                ListTextPrice ls = (ListTextPrice) getActivity();
                ls.updateList();
            }
        }
        // Reached for any clicked view, including after a successful save; only the validation
        // returns above keep the dialog open.
        this.dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface unused) {
        super.onDismiss(unused);
        // Pairs with the DBSmeta created in onCreateView, so the helper lives as long as the shown
        // dialog.
        mDBConnector.close();
    }

    @Override
    public void onCancel(@NonNull DialogInterface unused) {
        super.onCancel(unused);
    }
}
