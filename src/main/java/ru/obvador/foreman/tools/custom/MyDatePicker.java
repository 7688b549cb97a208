/*
 * Activity that lets the user pick a day and hands it back as epoch milliseconds in the "date"
 * extra of the launching intent. The start day comes from that extra or from now. The date
 * listener keeps calendar, tt and the title in step as the picker changes. Pressing back sets
 * RESULT_OK and finishes, and the picked day survives recreation through the saved year, month and
 * day.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.finance.CustomDatePicker;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyDatePicker extends BaseActivity {
    public CustomDatePicker datePicker;
    public Date tt;
    public Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker);
        datePicker = findViewById(R.id.datePicker);
        calendar = Calendar.getInstance();

        // Without the extra, calendar stays at the current moment and the picker starts from it.
        if (getIntent().hasExtra("date")) {
            tt = new Date(getIntent().getLongExtra("date", 0));
            calendar.setTime(tt);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker.init(year, month, day, dateChangedListener);
        } else {
            tt = calendar.getTime();
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // calendar is current here after onCreate or after onRestoreInstanceState, which runs
        // before onResume.
        setTitle(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));
    }

    @Override
    public void onBackPressed() {
        // From API 23 the result is calendar's time; below it the result is built from the picker
        // fields alone, at midnight in the default time zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tt = new Date(calendar.getTimeInMillis());
        } else
            tt = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTime();

        // The launching intent is reused, so its extras come back with "date" replaced by the
        // picked value.
        Intent i = getIntent();
        i.putExtra("date", tt.getTime());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tt = new Date(savedInstanceState.getLong("d"));
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");

        datePicker.init(year, month, day, dateChangedListener);
        // Only the date fields change; calendar keeps the hour and minute it got in onCreate.
        calendar.set(year, month, day);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("d", tt.getTime());
        outState.putInt("year", datePicker.getYear());
        outState.putInt("month", datePicker.getMonth());
        outState.putInt("day", datePicker.getDayOfMonth());

    }


    public DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
            // month is zero-based as the picker reports it; the time of day is fixed at 11:12 for
            // every picked day.
            calendar.set(year, month, day, 11, 12);
            tt = new Date(calendar.getTimeInMillis());
            setTitle(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));
        }
    };
}
