/*
 * Small view helpers: short and long toasts from a string resource or a text, HTML turned into
 * styled text, a note flattened to one line, and a date picker opened on a given time.
 */
package ru.obvador.foreman.tools.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import java.util.Calendar;

import ru.obvador.foreman.R;

public class ViewUtils {

    public static void toast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The one-argument Html.fromHtml is deprecated in favour of the form with flags; the
     * annotation silences that warning.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * The note on one line, for a button that scrolls it; null gives "".
     */
    public static String marquee(String note) {
        return note == null ? "" : note.replace('\n', ' ');
    }

    /**
     * A date picker opened on the given time; the caller sets its OK button.
     */
    public static DatePickerDialog dateDialog(Context context, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // The listener is null, so picking a date reports nothing until the caller sets a button;
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        return new DatePickerDialog(context, R.style.MyAlertDialogThemeIndigo, null,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
