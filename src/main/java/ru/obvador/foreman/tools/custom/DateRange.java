/*
 * Dialog that shows a range-selection calendar spanning five years back to one year ahead of now,
 * scrolled to today. Tomorrow carries the subtitle from createSubTitles. Two dates parsed from
 * fixed strings are highlighted.
 */
package ru.obvador.foreman.tools.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;

public class DateRange extends DialogFragment {
    public Button getDatesButton;
    public CalendarPickerView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which is why it comes first in
        // onCreateView.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        View view = inflater.inflate(R.layout.activity_sample, container, false);

        calendarView = view.findViewById(R.id.calendar_view);
        getDatesButton = view.findViewById(R.id.get_selected_dates);

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -5);


        ArrayList<Integer> defHighLigh = new ArrayList<>();

        defHighLigh.add(2);



        final ArrayList<Date> highlightedDate = new ArrayList<>();
        try {
            // Parsing ignores the count of pattern letters for numbers, so a single-digit month
            // such as "4" is accepted for MM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            Date myDate = sdf.parse("22-4-2019");
            Date myDate1 = sdf.parse("26-4-2019");
            highlightedDate.add(myDate);
            highlightedDate.add(myDate1);


        } catch (ParseException e) {
            // A parse failure leaves the list with only the dates parsed before it, and the
            // calendar still opens.
            e.printStackTrace();
        }

        // Month headers use the device locale's full month name followed by the year.
        calendarView.init(lastYear.getTime(), nextYear.getTime(), new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSubTitles(createSubTitles())
                .withHighlightedDates(highlightedDate);

        calendarView.scrollToDate(new Date());

        getDatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    public final ArrayList<SubTitle> createSubTitles() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        ArrayList<SubTitle> subTitles = new ArrayList<>();

        // Tomorrow is taken from the current moment at call time, one calendar day ahead.
        subTitles.add(new SubTitle(tomorrow.getTime(), "начало"));
        return subTitles;
    }

}
