/*
 * A DatePicker that, when a touch gesture starts on it, asks its ancestors not to intercept the
 * rest of that gesture, so an enclosing scrolling container does not take over drags meant for the
 * picker's wheels.
 */
package ru.obvador.foreman.finance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDatePicker(Context context) {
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
        // Returning false never claims the gesture here, so events still reach the child views
        // that spin the values.
        return false;
    }
}
