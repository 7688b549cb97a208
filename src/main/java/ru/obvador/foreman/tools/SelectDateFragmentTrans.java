/*
 * Shows a date picker dialog preset to the current date and registers this fragment as the
 * listener that receives the chosen date.
 */
package ru.obvador.foreman.tools;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class SelectDateFragmentTrans extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, for example 0 for January, which is the form
        // DatePickerDialog expects, so no adjustment is needed.
        int month = calendar.get(Calendar.MONTH);

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);

    }

    @Override

    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {


    }
}
