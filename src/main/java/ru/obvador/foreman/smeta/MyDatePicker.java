/*
 * Activity that edits a moment with a date picker and a 24-hour time picker. The caller passes the
 * start time as the long extra "Date" in milliseconds. On back press the picked values are
 * combined into one Date and sent back under the same key with RESULT_OK. Picker values survive
 * recreation through the saved instance state.
 */
package ru.obvador.foreman.smeta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.CustomDatePicker;
import ru.obvador.foreman.other.TimePicker;

public class MyDatePicker extends Activity {
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm",	Locale.ENGLISH);
	private CustomDatePicker datePicker;
	private TimePicker timePicker;
	Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker);
	
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		datePicker = (CustomDatePicker) findViewById(R.id.datePicker);
		//set 24 hour view for timepicker
		timePicker.setIs24HourView(true);
		
		// Without the extra, the pickers keep their own initial values and date stays null.
		if (getIntent().hasExtra("Date")) {
			date = new Date(getIntent().getLongExtra("Date", 0));
			Calendar calendar = Calendar.getInstance();

			// The hour and minute come from the default time zone, the same one the Calendar below
			// uses.
			timePicker.setCurrentHour(date.getHours());
			timePicker.setCurrentMinute(date.getMinutes());
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based, which matches what the picker's init takes.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			datePicker.init(year, month, day, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
    public void onBackPressed() {
		// Seconds and milliseconds come out as 0. The month from the picker is already zero-based,
		// as GregorianCalendar expects.
		date = new GregorianCalendar(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute()).getTime();
        // Reusing the launching intent sends any other extras the caller supplied back to it as
        // well.
        Intent intent = getIntent();     
        intent.putExtra("Date", date.getTime());
        // The default back handling is not called, so leaving by back always reports RESULT_OK
        // with a date.
        setResult(RESULT_OK, intent);
        finish();
        return;
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// date is only set when the caller passed a "Date" extra
		if (date != null) {
			outState.putLong("d", date.getTime());
		}
		outState.putInt("year", datePicker.getYear());		
		outState.putInt("month", datePicker.getMonth());
		outState.putInt("day", datePicker.getDayOfMonth());
		outState.putInt("hour", timePicker.getCurrentHour());
		outState.putInt("minute", timePicker.getCurrentMinute());		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When "d" was not saved, getLong returns 0, so date becomes the zero time rather than
		// null.
		date = new Date(savedInstanceState.getLong("d"));
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");	
		// Runs after super so that the saved picker values are the ones shown.
		datePicker.init(year, month, day, null);
		int hour = savedInstanceState.getInt("hour");
		int minute = savedInstanceState.getInt("minute");
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
}
