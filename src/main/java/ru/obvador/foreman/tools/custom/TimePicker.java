/*
 * Wraps android.widget.TimePicker in a FrameLayout and forwards its setters and getters to it.
 * setOnTimeChangedListener adapts the platform's hour-and-minute callback to a listener that also
 * takes seconds and receives this wrapper as the view.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The platform time picker, whose listener also gets the seconds (always 0 here).
 */
public class TimePicker extends FrameLayout {
    /**
     * Public, so callers can reach the platform picker's other methods directly.
     */
    public final android.widget.TimePicker picker;

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code from the context alone, so attributes from a layout go to the frame, not
        // to the picker.
        picker = new android.widget.TimePicker(context);
        addView(picker);
    }

    public void setIs24HourView(boolean is24) {
        picker.setIs24HourView(is24);
    }

    @SuppressWarnings("deprecation")
    public void setCurrentHour(int hour) {
        picker.setCurrentHour(hour);
    }

    @SuppressWarnings("deprecation")
    public void setCurrentMinute(int minute) {
        picker.setCurrentMinute(minute);
    }

    @SuppressWarnings("deprecation")
    public Integer getCurrentHour() {
        return picker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    public Integer getCurrentMinute() {
        return picker.getCurrentMinute();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        // Setting a listener replaces the previous one on the platform picker, and each change
        // reports this wrapper, not the inner picker.
        picker.setOnTimeChangedListener((v, h, m) -> listener.onTimeChanged(this, h, m, 0));
    }
}
