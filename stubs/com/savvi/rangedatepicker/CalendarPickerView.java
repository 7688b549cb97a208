// Stand-in for the date-range picker com.savvi.rangedatepicker (not served): a scrolling list of
// months between a first (included) and a last (excluded) date; tapping days selects one date or,
// in RANGE mode, a start and an end date. Subtitles and highlighted dates are drawn on their days.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarPickerView extends ListView {

    public enum SelectionMode { SINGLE, RANGE }

    private static final int SELECTED = Color.parseColor("#3F51B5");
    private static final int IN_RANGE = Color.parseColor("#7986CB");
    private static final int HIGHLIGHTED = Color.parseColor("#FF9800");
    private static final int DISABLED = Color.GRAY;

    private final List<Calendar> selected = new ArrayList<>();
    private final Map<Long, String> subTitles = new HashMap<>();
    private final Set<Long> highlighted = new HashSet<>();
    private final MonthAdapter adapter = new MonthAdapter();
    private SelectionMode mode = SelectionMode.SINGLE;
    private Calendar minCal, maxCal;
    private DateFormat monthFormat;
    private int months;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the months from minDate (included) to maxDate (excluded), titled by monthNameFormat. */
    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        // minDate and maxDate are taken without any check, but the library's init throws
        // IllegalArgumentException when either is null or minDate is after maxDate.
        minCal = day(minDate);
        maxCal = day(maxDate);
        monthFormat = monthNameFormat;
        selected.clear();
        subTitles.clear();
        highlighted.clear();
        mode = SelectionMode.SINGLE;
        Calendar m = monthStart(minCal);
        months = 0;
        while (m.before(maxCal)) {
            months++;
            m.add(Calendar.MONTH, 1);
        }
        setAdapter(adapter);
        return new FluentInitializer();
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            adapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            // The date is selected even when it falls outside minDate to maxDate, but the
            // library's withSelectedDate throws IllegalArgumentException for such a date.
            select(day(date));
            return this;
        }

        public FluentInitializer withSubTitles(List<SubTitle> titles) {
            for (SubTitle s : titles) subTitles.put(day(s.getDate()).getTimeInMillis(), s.getTitle());
            adapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer withHighlightedDates(Collection<Date> dates) {
            for (Date d : dates) highlighted.add(day(d).getTimeInMillis());
            adapter.notifyDataSetChanged();
            return this;
        }
    }

    public void scrollToDate(Date date) {
        Calendar c = day(date);
        int index = (c.get(Calendar.YEAR) - minCal.get(Calendar.YEAR)) * 12
                + c.get(Calendar.MONTH) - minCal.get(Calendar.MONTH);
        if (index >= 0 && index < months) setSelection(index);
    }

    public Date getStartDate() {
        return selected.isEmpty() ? null : selected.get(0).getTime();
    }

    public Date getEndDate() {
        return selected.isEmpty() ? null : selected.get(selected.size() - 1).getTime();
    }

    /** In RANGE mode a date on or after a lone start date ends the range; any other starts anew. */
    private void select(Calendar c) {
        if (mode == SelectionMode.RANGE && selected.size() == 1 && !c.before(selected.get(0))) {
            selected.add(c);
        } else {
            selected.clear();
            selected.add(c);
        }
        adapter.notifyDataSetChanged();
    }

    private static Calendar day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar monthStart(Calendar c) {
        Calendar m = (Calendar) c.clone();
        m.set(Calendar.DAY_OF_MONTH, 1);
        return m;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months;
        }

        @Override
        public Object getItem(int position) {
            Calendar m = monthStart(minCal);
            m.add(Calendar.MONTH, position);
            return m;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = parent.getContext();
            Calendar month = (Calendar) getItem(position);
            LinearLayout view = new LinearLayout(ctx);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(ctx);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 8);
            title.setText(monthFormat.format(month.getTime()));
            view.addView(title);

            int first = month.getFirstDayOfWeek();
            String[] names = new DateFormatSymbols().getShortWeekdays();
            LinearLayout row = week(ctx, view);
            for (int i = 0; i < 7; i++) cell(ctx, row).setText(names[(first - 1 + i) % 7 + 1]);

            Calendar c = (Calendar) month.clone();
            int offset = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
            c.add(Calendar.DATE, -offset);
            long start = selected.isEmpty() ? 0 : selected.get(0).getTimeInMillis();
            long end = selected.isEmpty() ? 0 : selected.get(selected.size() - 1).getTimeInMillis();
            while (c.get(Calendar.MONTH) == month.get(Calendar.MONTH) || c.before(month)) {
                row = week(ctx, view);
                for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
                    TextView cell = cell(ctx, row);
                    if (c.get(Calendar.MONTH) != month.get(Calendar.MONTH)) continue;
                    long key = c.getTimeInMillis();
                    String sub = subTitles.get(key);
                    cell.setText(sub == null ? String.valueOf(c.get(Calendar.DAY_OF_MONTH))
                            : c.get(Calendar.DAY_OF_MONTH) + "\n" + sub);
                    if (c.before(minCal) || !c.before(maxCal)) {
                        cell.setTextColor(DISABLED);
                        continue;
                    }
                    if (key == start || key == end) cell.setBackgroundColor(SELECTED);
                    else if (key > start && key < end) cell.setBackgroundColor(IN_RANGE);
                    else if (highlighted.contains(key)) cell.setBackgroundColor(HIGHLIGHTED);
                    final Calendar date = (Calendar) c.clone();
                    cell.setOnClickListener(v -> select(date));
                }
            }
            return view;
        }

        private LinearLayout week(Context ctx, LinearLayout parent) {
            LinearLayout row = new LinearLayout(ctx);
            parent.addView(row);
            return row;
        }

        private TextView cell(Context ctx, LinearLayout row) {
            TextView cell = new TextView(ctx);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return cell;
        }
    }
}
