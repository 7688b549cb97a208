/*
 * Edit text that swaps any typeface it is asked to use for one of two fonts loaded from the app's
 * assets, chosen only by the requested style.
 */
package ru.obvador.foreman.tools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.obvador.foreman.app.ThemeWrapper;

public class CustomEditText extends AppCompatEditText {


    public CustomEditText(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    public void setTheme(){
        ThemeWrapper.getTheme();
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {

        // Only exactly Typeface.BOLD gets the bold file; BOLD_ITALIC and ITALIC fall to the
        // regular one, and the typeface argument itself is ignored. Each call loads the font from
        // assets again.
        if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Vegur-B 0.602.otf"));
        } else  {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Vegur-R 0.602.otf"));
        }
    }

}
