package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SpinnerET that is only chosen from its list, not typed into.
 */
public class SpinnerTV extends SpinnerET {

    public SpinnerTV(Context context) {
        super(context);
        setKeyListener(null);
    }

    public SpinnerTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
    }

    public SpinnerTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeyListener(null);
    }
}
