/*
 * Text view whose text color follows the app theme. Its text is rendered into an offscreen bitmap
 * through a canvas that ignores the float clipRect overload, then copied onto the real canvas. The
 * bitmap and its canvas are rebuilt whenever the view gets a new non-zero size, and nothing is
 * drawn before that.
 */
package ru.obvador.foreman.tools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ThemeWrapper;

@SuppressWarnings("NullableProblems")
public class CustomTextView extends AppCompatTextView {
    public Bitmap buffer;
    public NonClippableCanvas bufferCanvas;

    public CustomTextView(Context context) {
        // The chain ends in the three-argument constructor and each constructor in it calls init,
        // so init runs up to three times; each run sets the same color.
        this(context, null);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        int theme = ThemeWrapper.getTheme();
        // Only the light app style gives black text; every other theme gives yellow.
        int color =(theme == R.style.AppThemeLight) ? R.color.black : R.color.yellow;
        this.setTextColor(ContextCompat.getColor(getContext(),color));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw uses buffer and bufferCanvas, which a size change creates once both dimensions
        // are non-zero.
        if ((w != oldw || h != oldh) && w > 0 && h > 0) {
            // ARGB_8888 uses four bytes a pixel, so a 200 by 50 view takes 40,000 bytes.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new NonClippableCanvas(buffer);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // Text is drawn into an unclipped buffer first, then copied onto the view's canvas
    @SuppressLint("MissingSuperCall")
    @Override
    public void onDraw(Canvas canvas) {
        if (bufferCanvas == null) {
            return;
        }
        // Clears to transparent each frame so the previous frame's glyphs don't show through.
        bufferCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        super.onDraw(bufferCanvas);
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    public class NonClippableCanvas extends Canvas {
        public NonClippableCanvas(@NonNull Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public boolean clipRect(float left, float top, float right, float bottom) {
            return true;
        }
    }
}
