/*
 * Lets the user edit the stored ratio of one name record as a percentage, either a margin above 1
 * or a discount below 1. onCreateView opens DBMaterials, reads the "name_id" argument, converts
 * the record's current ratio into a percentage and a mode, and shows them. On OK, onClick turns
 * the typed percentage back into a ratio and rewrites the record through ratio_update. The date,
 * name and pay are kept as stored. The database opened in onCreateView is closed in onDismiss, so
 * the dialog owns it from creation until dismissal.
 */
package ru.obvador.foreman.materials;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.smeta.MDNameMat;

public class DialogPercent extends DialogFragment implements View.OnClickListener {

    EditText percentField;
    RadioGroup percentGroup;
    /**
     * 1 means margin and 0 means discount. It is set by the radio group and by the initial ratio
     * below, and read by onClick to choose the conversion.
     */
    float percentMode;
    Long nameId;
    DBMaterials database;

    public View onCreateView(LayoutInflater inflater, ViewGroup v,
                             Bundle savedInstanceState) {

        database = new DBMaterials(getActivity());

        // The caller must put a long "name_id" into the arguments; if the key is absent,
        // Bundle.getLong yields 0.
        nameId = getArguments().getLong("name_id");

        View view = inflater.inflate(R.layout.dialog_percent, v);

        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        percentField = (EditText) view.findViewById(R.id.ET);

        getDialog().setTitle(R.string.percent_job);
        if (getDialog().getWindow() != null) getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        percentGroup = (RadioGroup) view.findViewById(R.id.percent);
        // The listener is registered before the check() calls below, so those programmatic checks
        // also fire it; the branches below set percentMode explicitly as well.
        percentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.margin:
                    percentMode = 1;
                    break;
                case R.id.discount:
                    percentMode = 0;
                    break;
            }
        });

        // Ratio to percentage: 1.25 shows 25 as margin, 1 shows 0 as margin, and 0.8 shows 20 as
        // discount ((1 - 0.8) * 100). A ratio of exactly 0 shows "0" in margin mode without
        // checking any radio button.
        if (database.selectName(nameId).getRatio() >= 1) {
            percentField.setText(
                    DF.format_num((database.selectName(nameId)
                            .getRatio() - 1) * 100));
            percentGroup.check(R.id.margin);
            percentMode = 1;
        } else if ((database.selectName(nameId).getRatio() < 1)
                && (database.selectName(nameId).getRatio() != 0)) {
            percentField.setText(
                    DF.format_num((1 - database.selectName(nameId)
                            .getRatio()) * 100));
            percentGroup.check(R.id.discount);
            percentMode = 0;
        } else if (database.selectName(nameId).getRatio() == 0) {
            percentField.setText("0");
            percentMode = 1;
        }
        // Places the cursor after the prefilled text so typing appends to it.
        Editable etext = percentField.getText();
        percentField.setSelection(etext.length());

        return view;
    }

    @Override
    public void onClick(View v) {
        float ratio;
        switch (v.getId()) {
            case R.id.ok:
                // An empty field, or text Float.parseFloat rejects such as "." or "-", shows a
                // toast and breaks out; the dialog stays open.
                if (percentField.length() == 0) {
                    Toast.makeText(getActivity(), R.string.error_no_value,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                float pet;
                try {
                    pet = Float.parseFloat(percentField.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.error_no_value,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // Percentage to ratio: margin 25 gives 1 + 25/100 = 1.25, and discount 20 gives 1
                // - 20/100 = 0.8. percentMode is 1 in this branch, so adding it equals adding 1.
                if (percentMode == 1)
                    ratio = percentMode + pet / 100;
                else
                    ratio = 1 - pet / 100;

                // The record is reloaded so that the rebuilt MDNameMat carries its current date,
                // name and pay; only the ratio changes.
                MDNameMat nameMat = database.selectName(nameId);
                database.ratio_update(
                        new MDNameMat(
                                nameId, nameMat.getDate(), nameMat.getName(),
                                ratio, nameMat.getPay()));

                // When a fragment tagged "Details" is present, the host activity is cast to
                // Details and its onResume is called directly to redraw it with the new ratio.
                if (getFragmentManager().findFragmentByTag("Details") != null)
                    ((Details) getActivity()).onResume();
                Log.d("dddd", String.valueOf(ratio));
            case R.id.cancel:
                dismiss();
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing here covers OK, Cancel and back-press, since each ends in dismissal.
        super.onDismiss(dialog);
        database.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
