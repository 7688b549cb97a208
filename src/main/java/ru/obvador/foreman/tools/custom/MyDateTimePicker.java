/*
 * Activity that lets the user pick a date and a 24-hour time. It returns them both as epoch
 * milliseconds in "date" and as formatted text in "date_str" on the launching intent. The start
 * value comes from the "date" extra or from now and fills both pickers. The time listener and the
 * date listener each write their change into calendar and tt, so calendar holds the combined date
 * and time and the title follows it. Back press builds the result and finishes with RESULT_OK, and
 * recreation restores date, time and calendar from the saved bundle.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.finance.CustomDatePicker;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyDateTimePicker extends BaseActivity {

    public CustomDatePicker datePicker;

    public Date tt;
    public Calendar calendar;
    public TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_picker);
        timePicker = findViewById(R.id.timePicker);
        datePicker = findViewById(R.id.datePicker);
        calendar = Calendar.getInstance();
        timePicker.setIs24HourView(true);
        if (getIntent().hasExtra("date")) {
            tt = new Date(getIntent().getLongExtra("date", 0));
            calendar.setTime(tt);
            // Hour and minute are read through the Date getters, which use the default time zone
            // like calendar.
            timePicker.setCurrentHour(tt.getHours());
            timePicker.setCurrentMinute((tt != null) ? tt.getMinutes() : 0);
            // Attached after the initial hour and minute are set, so those two calls don't reach
            // this listener.
            timePicker.setOnTimeChangedListener(timeChangedListener);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker.init(year, month, day, dateChangedListener);
        } else {
            tt = calendar.getTime();
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            timePicker.setOnTimeChangedListener(timeChangedListener);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker.init(year, month, day, dateChangedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));
    }

    @Override
    public void onBackPressed() {
        // Below API 23 tt gets only the picker's date at midnight, so the returned millis carry no
        // hour or minute while date_str still shows the picked time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tt = new Date(calendar.getTimeInMillis());
        else
            tt = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTime();

        String day = (datePicker.getDayOfMonth() < 10) ? "0" + datePicker.getDayOfMonth() : "" + datePicker.getDayOfMonth();
        // The picker month is zero-based: index 8 gives "09" and index 9 gives "10", matching the
        // +1 below.
        String month = (datePicker.getMonth() < 9) ? "0" + (datePicker.getMonth() + 1) : "" + (datePicker.getMonth() + 1);
        String hour = (timePicker.getCurrentHour() < 10) ? "0" + timePicker.getCurrentHour() : "" + timePicker.getCurrentHour();
        String minute = (timePicker.getCurrentMinute() < 10) ? "0" + timePicker.getCurrentMinute() : "" + timePicker.getCurrentMinute();

        // Day 5, month index 0, hour 9 and minute 7 produce "05.01." then the year, two spaces and
        // "09:07".
        String tgl = day + "." + month + "." + datePicker.getYear() + "  " + hour + ":" + minute;

        Intent i = getIntent();
        i.putExtra("date_str", tgl);
        i.putExtra("date", tt.getTime());
        setResult(RESULT_OK, i);
        finish();

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tt = new Date(savedInstanceState.getLong("d"));
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");

        datePicker.init(year, month, day, dateChangedListener);

        int hour = savedInstanceState.getInt("hour");
        int min = savedInstanceState.getInt("minute");
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        // Set last with all five saved fields, so calendar ends on the saved values whatever
        // earlier calls touched.
        calendar.set(year, month, day, hour, min);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("d", tt.getTime());
        outState.putInt("year", datePicker.getYear());
        outState.putInt("month", datePicker.getMonth());
        outState.putInt("day", datePicker.getDayOfMonth());
        outState.putInt("hour", timePicker.getCurrentHour());
        outState.putInt("minute", timePicker.getCurrentMinute());
    }

    public TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute, int seconds) {
            // Updating tt and calendar together keeps them in step; the title is formatted from
            // tt.
            tt.setHours(hourOfDay);
            tt.setMinutes(minute);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            setTitle(PrefsUtil.sdf_d_m_y().format(tt.getTime()));
        }
    };

    public DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
            // Combines the new day with the time picker's current hour and minute, so a date
            // change keeps the chosen time.
            calendar.set(year, month, day, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            tt = new Date(calendar.getTimeInMillis());
            setTitle(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));
        }
    };
}
