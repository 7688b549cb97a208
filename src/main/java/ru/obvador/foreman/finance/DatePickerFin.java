/*
 * Activity for picking a date and a time: it seeds two pickers from a "Date" string extra or from
 * the current clock, and on back returns the choice with RESULT_OK as text under "Date" and as
 * epoch milliseconds under "Date_l". The text layout read in onCreate and written in onBackPressed
 * must stay identical for a value to round-trip. Picker values survive rotation as five integers
 * in the instance-state bundle.
 */
package ru.obvador.foreman.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.obvador.foreman.R;

public class DatePickerFin extends Activity {
	private CustomTimePicker timePicker;
	private CustomDatePicker datePicker;
	/**
	 * Parses the incoming "Date" extra; the two spaces between date and time are reproduced by
	 * hand in onBackPressed.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
	
	@Override
    protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker);
		timePicker = (CustomTimePicker) findViewById(R.id.timePicker);
		datePicker = (CustomDatePicker) findViewById(R.id.datePicker);
		final Calendar calendar = Calendar.getInstance();

		timePicker.setIs24HourView(true);

		if (getIntent().hasExtra("Date")){
            Date date;
            try {
                date = new Date(dateFormat.parse(getIntent().getStringExtra("Date")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable extra leaves date null, so the time falls back to 00:00 while the
                // calendar keeps today's date.
                date = null;
            }
            timePicker.setCurrentHour(date != null ? date.getHours() : 0);
			timePicker.setCurrentMinute(date != null ? date.getMinutes() : 0);
			if (date != null) {
				calendar.setTime(date);
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.init(year, month, day, null);
		} else {
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.init(year, month, day, null);
		}

    }
	
	 @Override
		public void onBackPressed() {
            // DatePicker months run 0 to 11, so the month test below 9 pads the shifted value:
            // index 8 gives "09", index 9 gives "10". Day, hour and minute are padded when below
            // 10.
            String day = datePicker.getDayOfMonth() < 10 ? "0"+ datePicker.getDayOfMonth(): "" + datePicker.getDayOfMonth();
            String month = datePicker.getMonth() < 9 ? "0"+(datePicker.getMonth() + 1) : "" + (datePicker.getMonth() + 1);
            String h = timePicker.getCurrentHour() < 10 ? "0" + timePicker.getCurrentHour() : "" + timePicker.getCurrentHour();
            String m = timePicker.getCurrentMinute() < 10 ? "0" + timePicker.getCurrentMinute() : "" + timePicker.getCurrentMinute();
            String result_datetime = "" + day + "." + month + "."
                    + datePicker.getYear()+ "  "
                    + h + ":" + m;

            // Builds the same moment in the default time zone with seconds at zero; its
            // millisecond value goes out as "Date_l".
            GregorianCalendar gregorianCalendar = new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());

            Date newDate = gregorianCalendar.getTime();


            // Reuses the launching intent as the result, so any other extras it carried go back to
            // the caller, with "Date" overwritten.
            Intent i = getIntent();
            i.putExtra("Date", result_datetime);
            i.putExtra("Date_l", newDate.getTime());
            setResult(RESULT_OK, i);
            // Finishing directly instead of calling super is what makes back deliver the result
            // set just above.
            DatePickerFin.this.finish();
        }

	//Сохраняем положение datepicker'а при повороте экрана
		@Override
			protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		    outState.putInt("year", datePicker.getYear());

		    outState.putInt("month", datePicker.getMonth());

		    outState.putInt("day", datePicker.getDayOfMonth());
		    
		    outState.putInt("hour", timePicker.getCurrentHour());
		    outState.putInt("minute", timePicker.getCurrentMinute());

		}
		
		@Override

			protected void onRestoreInstanceState(Bundle savedInstanceState) {

			super.onRestoreInstanceState(savedInstanceState);
			// Runs after onCreate, so these values replace whatever onCreate seeded; keys must
			// match those written in onSaveInstanceState, and a missing key reads as 0.
			int year = savedInstanceState.getInt("year");
		    int month = savedInstanceState.getInt("month");
		    int day = savedInstanceState.getInt("day");
		    datePicker.init(year, month, day, null);
		    int hour = savedInstanceState.getInt("hour");
		    int minute = savedInstanceState.getInt("minute");
		    timePicker.setCurrentHour(hour);
		    timePicker.setCurrentMinute(minute);
			
		}
		
}
