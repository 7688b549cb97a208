/*
 * Shows a dialog to name a category and choose its unit, writes the result through its own
 * DBConsumption connection, and makes the host activity reload. The connection is opened when the
 * view is built and closed in onDismiss.
 */
package ru.obvador.foreman.consumption;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.custom.SpinnerTV;

/**
 * Adds a category of consumption rates ("new_item") or edits the category "name_id": its name and
 * the unit its rates are given in. Hosted by ListItemsCons.
 */
public class DialogItemPrefs extends DialogFragment implements View.OnClickListener {
    private long name_id;
    private boolean new_item;
    private EditText name;
    private SpinnerTV text_unit;
    private DBConsumption mDBConnector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBConsumption(getActivity());
        // requireArguments throws IllegalStateException when the dialog was created without
        // arguments, so the host must pass name_id and new_item.
        name_id = requireArguments().getLong("name_id");
        new_item = requireArguments().getBoolean("new_item");
        requireDialog().requestWindowFeature(STYLE_NO_TITLE);
        View v = inflater.inflate(R.layout.details_category, container);
        ((Button) v.findViewById(R.id.ok)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.cancel)).setOnClickListener(this);
        name = v.findViewById(R.id.name);
        text_unit = v.findViewById(R.id.measure);
        ArrayAdapter<String> adapter_item = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_cons_item));
        text_unit.setAdapter(adapter_item);
        if (!new_item) {
            MDBaseCons md = mDBConnector.selectITEM(name_id);
            name.setText(md.getItems());
            name.setSelection(name.length());
            text_unit.setText(md.getUnit());
        } else text_unit.setText(adapter_item.getItem(0));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (name.length() == 0) {
                Toast.makeText(getActivity(), R.string.error_no_value, Toast.LENGTH_LONG).show();
                // Returning here skips dismiss, so the dialog stays open for the name to be typed.
                return;
            }
            // The id -1 of a new category is not used: insertItems writes only the name and unit,
            // and SQLite assigns the id.
            if (new_item)
                mDBConnector.insertItems(new MDBaseCons(-1, name.getText().toString(), text_unit.getText().toString()));
            else
                mDBConnector.updateItem(new MDBaseCons(name_id, name.getText().toString(), text_unit.getText().toString()));
            // The host reloads its list in onResume.
            ((ListItemsCons) requireActivity()).onResume();
        }
        // Both OK after a save and Cancel end here.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing here rather than in onClick also covers a dialog dismissed by Back or a tap
        // outside.
        mDBConnector.close();
    }
}
