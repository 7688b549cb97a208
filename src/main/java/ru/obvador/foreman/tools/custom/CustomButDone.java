/*
 * Compound view that inflates a layout holding a label and a small date button and hosts it inside
 * this FrameLayout. Label and date text come from the CustomButDone XML attributes. Their colors
 * come from the "THEME" preference, which is read before inflation so initViews can apply them.
 * Taps and long presses on the inflated root go to a ClickListener that callers register through
 * setOnClickListener(ClickListener), and it must be registered before the first tap.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class CustomButDone extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    public TextView labelView;
    public Button dateButton;
    public View view;
    public int dateColor, labelColor;
    public String labelText, dateText;
    public CustomButDone.ClickListener listener;

    public CustomButDone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs);
    }

    public CustomButDone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public CustomButDone(Context context) {
        super(context);
        initViews(context, null);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomButDone, 0, 0);
        try {
            labelText = typedArray.getString(R.styleable.CustomButDone_labelText);
            dateText = typedArray.getString(R.styleable.CustomButDone_dateText);
        } finally {
            typedArray.recycle();
        }
        setTheme();

        // Inflated without a parent, so addView below gives it FrameLayout's default layout
        // params.
        view = LayoutInflater.from(context).inflate(R.layout.custom_but_done, null);
        view.setBackgroundResource(R.drawable.button_dark2);

        labelView = (TextView) view.findViewById(R.id.label);
        dateButton = (Button) view.findViewById(R.id.date);

        labelView.setText(labelText);
        labelView.setTextColor(labelColor);
        labelView.setTextSize(14);
        dateButton.setText(dateText);
        dateButton.setTextSize(12);
        dateButton.setTextColor(dateColor);


        addView(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // A non-clickable button does not take the touch, so taps on it reach the root's listener.
        dateButton.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // Sends 1 when the clicked view has id R.id.date and 0 otherwise; in this class the
        // listener is attached only to the inflated root.
        if (view.getId() == R.id.date)
            listener.onClick(this, 1);
        else listener.onClick(this, 0);
    }

    @Override
    public boolean onLongClick(View view) {
        // Always reports 1; returning true consumes the long press so no click follows it.
        listener.onLongClick(this, 1);
        return true;
    }

    public void setInfo(String s) {
        // "0" counts as no value: setInfo("0") clears the text and hides the button with GONE,
        // while any other non-empty string shows it; s must not be null.
        if (s.equals("0")) s = "";
        dateButton.setText(s);
        dateButton.setVisibility(s.isEmpty() ? GONE : VISIBLE);
    }

    public void setLabel(String s) {
        labelView.setText(s);
    }

    public interface ClickListener {
        void onClick(View view, int id);

        void onLongClick(View view, int id);

    }

    public void setOnClickListener(CustomButDone.ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only "DARK" gives black text; any other value, including the "INDIGO" default, gives a
     * yellow label and white date. Calling this after initViews changes only the fields, not views
     * already colored.
     */
    public void setTheme() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String mTheme = sharedPref.getString("THEME", "INDIGO");
        if (mTheme.equals("DARK")) {
            labelColor = Color.BLACK;
            dateColor = Color.BLACK;
        } else {
            labelColor = Color.YELLOW;
            dateColor = Color.WHITE;
        }
    }
}
