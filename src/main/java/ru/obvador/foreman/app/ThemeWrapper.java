package ru.obvador.foreman.app;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.obvador.foreman.R;

/**
 * Applies the theme chosen in the preferences ("THEME": "INDIGO", the dark default, or "LIGHT").
 * The base activities call it before super.onCreate.
 */
public class ThemeWrapper {

    public static boolean isLight() {
        return "LIGHT".equals(PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx)
                .getString("THEME", "INDIGO"));
    }

    public static int getTheme() {
        return isLight() ? R.style.AppThemeLight : R.style.AppTheme;
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(getTheme());
    }

    public static void dialogTheme(Activity activity) {
        activity.setTheme(isLight() ? R.style.DialogThemeLight : R.style.MyDialogStyle);
    }

    public static void prefsTheme(Activity activity) {
        activity.setTheme(getTheme());
    }

    /**
     * Text on the theme's background: black on the light theme, white on the dark one.
     */
    public static void changeTextColor(Context context, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, isLight() ? R.color.black : R.color.white));
    }
}
