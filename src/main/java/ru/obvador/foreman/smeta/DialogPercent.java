/*
 * Edits an estimate's job or material ratio as a percentage of margin or discount instead of a raw
 * factor. The column is chosen by whether a fragment tagged "ratio_job" exists in the fragment
 * manager. That is checked once in onCreateView and kept in jobRatioFragment, so onClick writes to
 * the same column. onCreateView turns the stored ratio into a percent and a radio choice. onClick
 * turns it back, stores it through DBSmeta, calls the host Details activity's onResume and
 * dismisses. onDismiss closes the database handle opened in onCreateView.
 */
package ru.obvador.foreman.smeta;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.details.Details;

public class DialogPercent extends DialogFragment implements
        View.OnClickListener {

    EditText valueEdit;
    RadioGroup percentGroup;
    // 1 = margin, 0 = discount
    float marginMode;
    Long nameId;
    DBSmeta db;
    Fragment jobRatioFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg,
                             Bundle bundle) {

        db = new DBSmeta(getActivity());

        nameId = getArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_percent, vg);

        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        valueEdit = (EditText) v.findViewById(R.id.ET);

        // The soft keyboard is asked to appear with the dialog. The window can be null at this
        // point, hence the check.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        percentGroup = (RadioGroup) v.findViewById(R.id.percent);

        percentGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.margin:
                                marginMode = 1.0f;
                                break;
                            case R.id.discount:
                                marginMode = 0.0f;
                                break;
                        }
                    }

                });
        jobRatioFragment = getFragmentManager()
                .findFragmentByTag("ratio_job");

        if (jobRatioFragment != null) {
            // Ratio to percent: 1.15 shows as 15 with margin checked, and 0.85 shows as (1 - 0.85)
            // * 100 = 15 with discount checked.
            if (db.selectName(nameId).getRatio_job() >= 1.0f) {
                valueEdit.setText(DF.format_num((db.selectName(nameId)
                        .getRatio_job() - 1) * 100));
                percentGroup.check(R.id.margin);
                marginMode = 1.0f;
            } else if (db.selectName(nameId).getRatio_job() < 1.0f
                    && db.selectName(nameId).getRatio_job() != 0.0f) {
                valueEdit.setText(DF.format_num((1-db.selectName(nameId)
                        .getRatio_job()) * 100));
                percentGroup.check(R.id.discount);
                marginMode = 0.0f;

            } else {
                // A stored ratio of exactly 0 shows "0" as a margin only when RatioJob returns an
                // empty string. Otherwise the field and radio group are left as inflated.
                if (db.RatioJob(nameId).equals("")){
                    valueEdit.setText("0");
                    marginMode = 1.0f;
                }
            }

        } else {
            if (db.selectName(nameId).getRatio_mat() >= 1.0f) {
                valueEdit.setText(DF.format_num((db.selectName(nameId)
                        .getRatio_mat() - 1) * 100));
                percentGroup.check(R.id.margin);
                marginMode = 1.0f;
            } else if (db.selectName(nameId).getRatio_mat() < 1.0f
                    && db.selectName(nameId).getRatio_mat() != 0.0f) {
                valueEdit.setText(DF.format_num((1-db.selectName(nameId)
                        .getRatio_mat()) * 100));
                percentGroup.check(R.id.discount);
                marginMode = 0.0f;
            } else {
                if (db.RatioMat(nameId).equals("")){
                    valueEdit.setText("0");
                    marginMode = 1.0f;
                }
            }            

        }

        // The cursor goes after the prefilled text, so typing appends to it.
        valueEdit.setSelection(valueEdit.length());

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ok:
                // A lone "." would make Float.parseFloat throw, so it is rejected along with the
                // empty case. The early return keeps the dialog open.
                if (valueEdit.length() == 0 || valueEdit.getText().toString().equals(".")) {
                    Toast.makeText(getActivity(),
                            R.string.error_no_value, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                float ratio;
                float percent = Float.parseFloat(valueEdit.getText()
                        .toString());
                // Percent to ratio: a margin of 15 gives 15 / 100 + 1 = 1.15, and a discount of 15
                // gives 1 - 0.15 = 0.85.
                if (marginMode == 1)
                    ratio = (percent / 100f + marginMode);
                else
                    ratio = 1 - (percent / 100f);

                // After the update, the host activity is cast to Details for the onResume call, so
                // hosting this dialog in any other activity throws ClassCastException.
                if (jobRatioFragment != null) {
                    db.ratio_job_update(nameId, ratio);
                } else {
                    db.ratio_mat_update(nameId, ratio);
                }
                ((Details) getActivity()).onResume();
                break;

            case R.id.cancel:
                dismiss();
                break;
        }

        // Both OK after a save and Cancel reach this dismiss, which leads to onDismiss closing the
        // database.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        db.close();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
