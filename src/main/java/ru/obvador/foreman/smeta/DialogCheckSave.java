/*
 * A dialog that exports an estimate to PDF or spreadsheet after the user chooses whether to
 * include jobs, materials or both. The checkbox handlers keep at least one section selected when
 * the other is already off. The export classes receive false as their third argument, which
 * DialogCheckSend passes as true. Each export dismisses the dialog.
 */
package ru.obvador.foreman.smeta;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ru.obvador.foreman.R;

public class DialogCheckSave extends DialogFragment implements View.OnClickListener {
    CheckBox workCheck,matCheck;
    LinearLayout formLayout;
    ImageButton pdfButton,xlsButton;
    DBSmeta db;
    long nameId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        db = new DBSmeta(getActivity());
        nameId = getArguments().getLong("name_id");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.smeta_dialog_save, container, false);
        workCheck = (CheckBox) v.findViewById(R.id.work);
        matCheck = (CheckBox) v.findViewById(R.id.mat);
        workCheck.setOnClickListener(this);
        matCheck.setOnClickListener(this);
        formLayout = (LinearLayout) v.findViewById(R.id.form);
        pdfButton = (ImageButton) v.findViewById(R.id.pdf);
        xlsButton = (ImageButton) v.findViewById(R.id.xls);
        pdfButton.setOnClickListener(this);
        xlsButton.setOnClickListener(this);
        // The job and material choice is shown only when the estimate has both jobs and materials.
        // Otherwise the layout's initial visibility applies.
        if (db.list_job(nameId).size()!=0&db.list_mat(nameId).size()!=0)
            formLayout.setVisibility(View.VISIBLE);

        return v;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mat:
                // Clicking materials off while jobs are already off checks materials again, so
                // both sections can't be cleared from here.
                if (!workCheck.isChecked())
                    matCheck.setChecked(true);
                break;
            case R.id.work:
                if (!matCheck.isChecked())
                    workCheck.setChecked(true);
                break;
            case R.id.pdf:
                new SaveToPdf(getActivity(), nameId, false, workCheck.isChecked(), matCheck.isChecked());
                dismiss();
                break;
            case R.id.xls:
                new SaveToXls(getActivity(), nameId, false, workCheck.isChecked(), matCheck.isChecked());
                dismiss();
                break;
        }
    }
}
