/*
 * Converts styled text to JSON and back, keeping only foreground colour spans. The plain string is
 * stored under "text", and each span becomes an object with "color", "start" and "end" in a
 * "spans" array. The two methods read and write that same format, so output from one can be
 * rebuilt by the other, and any other span types are dropped.
 */
package ru.obvador.foreman.tools.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String spannableString2JsonString(SpannableString spannableString) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", spannableString.toString()); // Текст

        JSONArray spans = new JSONArray();
        int length = spannableString.length();
        // Получите все ForegroundColorSpan из SpannableString
        ForegroundColorSpan[] foregroundSpans = spannableString.getSpans(0, length, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : foregroundSpans) {
            // The colour is the packed ARGB int stored as is, so opaque red 0xFFFF0000 is saved as
            // -65536 because the alpha byte sets the sign bit.
            int color = span.getForegroundColor();
            int spanStart = spannableString.getSpanStart(span);
            int spanEnd = spannableString.getSpanEnd(span);

            JSONObject spanJson = new JSONObject();
            spanJson.put("color", color);
            spanJson.put("start", spanStart);
            spanJson.put("end", spanEnd);
            spans.put(spanJson);
        }

        json.put("spans", spans);
        return json.toString();
    }

    public static SpannableString jsonString2SpannableString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        String text = jsonObject.getString("text");
        SpannableString spannableString = new SpannableString(text);

        // getJSONArray throws JSONException if "spans" is absent, so the input must contain the
        // array even when it is empty.
        JSONArray spansJson = jsonObject.getJSONArray("spans");
        for (int i = 0; i < spansJson.length(); i++) {
            JSONObject spanJson = spansJson.getJSONObject(i);
            int color = spanJson.getInt("color");
            int start = spanJson.getInt("start");
            int end = spanJson.getInt("end");

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // Exclusive-exclusive means text inserted at either edge of the range does not take
            // its colour, and setSpan throws if start or end falls outside the text.
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
