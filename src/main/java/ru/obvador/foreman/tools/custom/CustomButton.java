/*
 * Compound view that inflates a layout with an icon, a label and a small info button and hosts it
 * inside this FrameLayout. Label and info text come from the CustomButton XML attributes. Colors
 * come from the "THEME" preference, which is read before inflation so initViews can apply them.
 * The info button starts hidden and appears once setInfo receives a non-empty value other than
 * "0". Taps and long presses on the inflated root go to the ClickListener set through
 * setOnClickListener(ClickListener), which must be registered before the first tap.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman.R;

public class CustomButton extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    public TextView labelView;
    public Button button;
    public ImageView imageView;
    public View view;
    public int buttonColor, labelColor;
    public String labelText, infoText;
    public ClickListener listener;

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);

        try {
            labelText = typedArray.getString(R.styleable.CustomButton_labelText);
            infoText = typedArray.getString(R.styleable.CustomButton_infoText);
        } finally {
            typedArray.recycle();
        }
        setTheme();

        view = LayoutInflater.from(context).inflate(R.layout.custom_button, null);
        // Inflated without a parent, so addView gives it FrameLayout's default layout params.
        view.setBackgroundResource(R.drawable.button_dark);

        button = view.findViewById(R.id.jbutton);
        imageView = view.findViewById(R.id.imageView);
        labelView = view.findViewById(R.id.label);

        labelView.setText(labelText);
        labelView.setTextColor(labelColor);
        labelView.setTextSize(17);
        button.setText(infoText);
        button.setTextSize(12);
        button.setTextColor(buttonColor);

        addView(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // Hidden until setInfo supplies text, and made non-clickable so touches on it fall through
        // to the root's listener.
        button.setVisibility(GONE);
        button.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // Sends 1 when the clicked view's id is R.id.jbutton, otherwise 0; in this class only the
        // inflated root has this listener.
        if (view.getId() == R.id.jbutton)
            listener.onClick(this, 1);
        else listener.onClick(this, 0);
    }


    @Override
    public boolean onLongClick(View view) {
        // Always reports 1 and consumes the long press.
        listener.onLongClick(this, 1);
        return true;
    }

    public void setInfo(String s) {
        // setInfo("0") and setInfo("") both hide the button; a value such as "3" shows it with
        // that text. s must be non-null.
        if (s.equals("0")) s = "";
        button.setText(s);
        button.setVisibility(s.isEmpty() ? GONE : VISIBLE);
    }

    public void setLabel(String s) {
        labelView.setText(s);
    }

    public void setImage(int r) {
        // r is a drawable resource id, resolved without a theme.
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), r, null));
    }

    public interface ClickListener {
        void onClick(View view, int id);

        void onLongClick(View view, int id);

    }

    public void setOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setTheme() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String mTheme = sharedPref.getString("THEME", "INDIGO");
        // Anything other than "DARK", including the "INDIGO" default when the key is missing,
        // gives a yellow label and white info text.
        if ("DARK".equals(mTheme)) {
            labelColor = Color.BLACK;
            buttonColor = Color.BLACK;
        } else {
            labelColor = Color.YELLOW;
            buttonColor = Color.WHITE;
        }
    }


}
