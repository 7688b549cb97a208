package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An input field with a drop-down list of its adapter's entries, like a spinner that can also be
 * typed into: a tap or focus shows all entries, typing narrows them.
 */
public class SpinnerET extends AppCompatAutoCompleteTextView {

    public SpinnerET(Context context) {
        super(context);
        init();
    }

    public SpinnerET(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerET(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        setThreshold(0);
        setOnClickListener(v -> showAll());
    }

    void showAll() {
        if (getAdapter() == null || getWindowToken() == null) return;
        performFiltering("", 0);
        showDropDown();
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) showAll();
    }
}
