/*
 * Edits the raw ratio of one name record as a decimal number. onCreateView opens DBMaterials,
 * reads the "name_id" argument and prefills the field with the record's current ratio. OK parses
 * the field and rewrites the record through ratio_update. The stored date, name and pay are
 * carried over unchanged. The database is closed in onDismiss.
 */
package ru.obvador.foreman.materials;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.smeta.MDNameMat;

public class DialogRatio extends DialogFragment implements View.OnClickListener {

    DBMaterials database;
    EditText ratioField;
    Long nameId;

    public View onCreateView(LayoutInflater inflater, ViewGroup v,
                             Bundle savedInstanceState) {

        database = new DBMaterials(getActivity());

        // "name_id" must be supplied in the arguments; a missing key yields 0 from getLong.
        nameId = getArguments().getLong("name_id");

        View view = inflater.inflate(R.layout.adb, v);

        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        ratioField = (EditText) view.findViewById(R.id.ET);
        // Decimal number keyboard: digits and a decimal point, with no sign flag.
        ratioField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_CLASS_NUMBER);

        // Shows the stored ratio, for example 1.25, with the cursor placed after it by the next
        // step.
        ratioField.setText(DF.format_num(database
                .selectName(nameId).getRatio()));

        Editable etext = ratioField.getText();
        ratioField.setSelection(etext.length());

        getDialog().setTitle(R.string.ratio_job);
        if (getDialog().getWindow() != null) getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // A lone "." passes the decimal input type but would make Float.parseFloat throw,
                // so it is rejected together with an empty field; the dialog stays open.
                if (ratioField.length() == 0 || ratioField.getText().toString().equals(".")) {
                    Toast.makeText(getActivity(), R.string.error_no_value,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // The record is reloaded so its date, name and pay go back unchanged and only the
                // ratio is replaced by the parsed value.
                MDNameMat nameMat = database.selectName(nameId);
                database.ratio_update(
                        new MDNameMat(nameId, nameMat.getDate(), nameMat
                                .getName(), Float.parseFloat(ratioField.getText()
                                .toString()), nameMat.getPay()));

                // When a "Details" fragment exists, the host is cast to Details and onResume is
                // called to show the new ratio.
                if (getFragmentManager().findFragmentByTag("Details") != null)
                    ((Details) getActivity()).onResume();
            case R.id.cancel:
                dismiss();
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the DBMaterials instance opened in onCreateView.
        database.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
