// Stand-in for the date-range picker com.savvi.rangedatepicker (not served): a caption shown under
// the day number of one date in CalendarPickerView.
package com.savvi.rangedatepicker;

import java.util.Date;

public class SubTitle {
    private final Date date;
    private final String title;

    public SubTitle(Date date, String title) {
        this.date = date;
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
