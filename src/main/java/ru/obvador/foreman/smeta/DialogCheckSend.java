/*
 * A dialog that sends an estimate as PDF, spreadsheet or plain text, with the same job and
 * material choice as DialogCheckSave. The PDF and spreadsheet exports receive true as their third
 * argument, which the save dialog passes as false. For text, SendText builds a summary of the
 * chosen sections, and Send receives it with the estimate caption string. Every send action
 * dismisses the dialog.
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
import ru.obvador.foreman.other.Send;

public class DialogCheckSend extends DialogFragment implements View.OnClickListener {
    CheckBox workCheck,matCheck;
    LinearLayout formLayout;
    ImageButton pdfButton,xlsButton,txtButton;
    DBSmeta db;
    long nameId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        db = new DBSmeta(getActivity());
        nameId = getArguments().getLong("name_id");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.smeta_dialog_send, container, false);
        workCheck = (CheckBox) v.findViewById(R.id.work);
        matCheck = (CheckBox) v.findViewById(R.id.mat);
        workCheck.setOnClickListener(this);
        matCheck.setOnClickListener(this);
        formLayout = (LinearLayout) v.findViewById(R.id.form);
        pdfButton = (ImageButton) v.findViewById(R.id.pdf);
        xlsButton = (ImageButton) v.findViewById(R.id.xls);
        txtButton = (ImageButton) v.findViewById(R.id.txt);
        pdfButton.setOnClickListener(this);
        xlsButton.setOnClickListener(this);
        txtButton.setOnClickListener(this);
        // The section choice appears only when both lists are non-empty; with one kind of item
        // there is nothing to choose.
        if (db.list_job(nameId).size()!=0&db.list_mat(nameId).size()!=0)
            formLayout.setVisibility(View.VISIBLE);
        return v;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mat:
                // This keeps one of the two checkboxes checked when the other is already off, the
                // same rule as in the save dialog.
                if (!workCheck.isChecked())
                    matCheck.setChecked(true);
                break;
            case R.id.work:
                if (!matCheck.isChecked())
                    workCheck.setChecked(true);
                break;
            case R.id.pdf:
                new SaveToPdf(getActivity(),nameId,true,workCheck.isChecked(),matCheck.isChecked());
                dismiss();
                break;
            case R.id.xls:
                new SaveToXls(getActivity(), nameId, true,workCheck.isChecked(), matCheck.isChecked());
                dismiss();
                break;
            case R.id.txt:
                SendText text = new SendText();
                // The text option builds its output here and passes the text straight to Send,
                // without a file export class.
                String sms = text.buildSummaryText(getActivity(), nameId, workCheck.isChecked(), matCheck.isChecked());
                new Send(getActivity(), sms, getString(R.string.smeta_));
                dismiss();
                break;
        }
    }
}
