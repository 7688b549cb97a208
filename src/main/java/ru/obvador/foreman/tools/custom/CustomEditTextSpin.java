/*
 * Text input layout meant for XML layouts: each constructor forwards its arguments to the platform
 * constructor and then to initAttributes, whose body is empty, so the view behaves like a plain
 * TextInputLayout.
 */
package ru.obvador.foreman.tools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import ru.obvador.foreman.app.ThemeWrapper;

/**
 * TextInputLayout subclass for XML layouts. Each constructor calls the matching super constructor
 * first, then initAttributes with the same arguments.
 */
public class CustomEditTextSpin extends TextInputLayout {


    /**
     * Used when the view is built in code, so initAttributes gets null attributes and a zero
     * default style.
     */
    public CustomEditTextSpin (Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CustomEditTextSpin (Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * The same defStyleAttr goes to both super and initAttributes, so any setup added there sees
     * the caller's style attribute.
     */
    public CustomEditTextSpin (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    public void setTheme(){
        ThemeWrapper.getTheme();
    }

}
