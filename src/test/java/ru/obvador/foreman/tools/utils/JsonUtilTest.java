/*
 * Round-trips a styled string through JsonUtil's JSON conversion and back. The text and the red
 * ForegroundColorSpan must return with the same bounds, while the bold StyleSpan must not be
 * carried over.
 */
package ru.obvador.foreman.tools.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
    @Test
    public void colouredTextSurvivesTheRoundTripAndOtherSpansAreDropped() throws Exception {
        SpannableString s = new SpannableString("Площадь: 12 кв.м");
        // Characters 9 to 11 of "Площадь: 12 кв.м" are "12"; the bold span on the next line covers
        // 0 to 7, "Площадь".
        s.setSpan(new ForegroundColorSpan(Color.RED), 9, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
        SpannableString back = JsonUtil.jsonString2SpannableString(JsonUtil.spannableString2JsonString(s));
        assertEquals("Площадь: 12 кв.м", back.toString());
        ForegroundColorSpan[] spans = back.getSpans(0, back.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(9, back.getSpanStart(spans[0]));
        assertEquals(11, back.getSpanEnd(spans[0]));
        assertEquals(0, back.getSpans(0, back.length(), StyleSpan.class).length);
    }
}
