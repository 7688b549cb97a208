/*
 * A TimePicker with the same touch handling as CustomDatePicker: on the first touch of a gesture
 * it asks its parents not to intercept, and it never intercepts itself, so nested scrolling does
 * not steal the drag.
 */
package ru.obvador.foreman.finance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

import ru.obvador.foreman.R;

public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this three-argument constructor inflates R.layout.datepicker into the view and
        // switches the TimePicker found there under R.id.timePicker to 24-hour mode; the other two
        // constructors add nothing to the platform TimePicker.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.datepicker, CustomTimePicker.this, true);

        TimePicker mTimePickerCustom = (TimePicker) findViewById(R.id.timePicker);
        mTimePickerCustom.setIs24HourView(true);


    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimePicker(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from intercepting touch events.
                ViewParent parent = this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return false;
    }
}
