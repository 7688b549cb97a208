/*
 * Reads user settings from the app's default SharedPreferences, applies fallback defaults, and
 * supplies date formats for display. The preferences object is fetched once, when the class loads,
 * from the context held by ForemanApp, so that context must be set before any member is first
 * used. last_backup also writes, recording the time it last returned true.
 */
package ru.obvador.foreman.tools.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

public class PrefsUtil {
    /**
     * Initialised in the static initialiser, so a null ForemanApp.ctx at first use fails class
     * loading for every member.
     */
    static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);

    /**
     * A fresh formatter on each call means callers never share one, which matters because
     * SimpleDateFormat is not safe for concurrent use.
     */
    public static SimpleDateFormat sdf_d_m_y() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static SimpleDateFormat sdf_date_min() {
        return new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
    }

    /**
     * Uses the same pattern as sdf_date_min, with two spaces between date and time.
     */
    public static String currentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void ScreenOn(Activity activity) {
        // The flag is cleared explicitly in the else branch, so turning the setting off takes
        // effect on an activity that had it set earlier.
        if (prefs.getBoolean("ScreenOn", false))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String email() {
        return prefs.getString("account_mail", null);
    }

    public static String currency() {
        return prefs.getString("currency", "р.");
    }

    public static String Font() {
        return prefs.getString("font_export", "calibri");
    }

    public static String numeration_smeta() {
        return prefs.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    public static String sorting_smeta_nameDb() {
        // Returns an ORDER BY fragment. The stored value "date" sorts newest first, and any other
        // stored value sorts by client and then newest date. The leading spaces let the fragment
        // be appended straight to query text.
        switch (prefs.getString("sorting_smeta_name", "date")) {
            case "date":
                return "  date desc";
        }
        return " client, date desc";
    }

    public static String sorting_smeta_name() {
        return prefs.getString("sorting_smeta_name", ForemanApp.ctx.getString(R.string.default_sorting_smeta));
    }

    public static String ratio_smeta() {
        return prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
    }

    public static boolean ratio_var() {
        // True only when the stored ratio setting equals "ratio". If nothing is stored, the
        // default comes from the resource string.
        return prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio");
    }

    public static String sorting_price_name() {
        return prefs.getString("sorting_price_name", ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    public static String contractor() {
        return prefs.getString("contractor", "");
    }

    public static double nds() {
        double nds;
        // An empty stored string falls back to 20, and "18" gives 18.0. Any other non-numeric text
        // makes parseDouble throw NumberFormatException.
        if (prefs.getString("nds_value", "20").isEmpty()) nds = 20;
        else nds = Double.parseDouble(prefs.getString("nds_value", "20"));
        return nds;
    }

    public static double npd() {
        double npd;
        // Same rules as nds, with 4 as the fallback for both a missing value and an empty one.
        if (prefs.getString("npd_value", "4").isEmpty()) npd = 4;
        else npd = Double.parseDouble(prefs.getString("npd_value", "4"));
        return npd;
    }

    public static boolean estimate_vis_disable() {
        return prefs.getBoolean("estimate_vis_disable", false);
    }

    public static boolean est_list_date_vis() {
        return prefs.getBoolean("est_list_date_vis", true);
    }

    public static boolean view_journal() {
        return prefs.getBoolean("view_journal", false);
    }

    public static int old_version() {
        return prefs.getInt("old_version", 0);
    }

    public static boolean save_dialog() {
        return prefs.getBoolean("est_save_dialog", true);
    }

    public static boolean auto_save() {
        return prefs.getBoolean("auto_backup_", false);
    }

    public static boolean auto_backup_gd() {
        return prefs.getBoolean("auto_backup_gd", false);
    }

    public static boolean last_backup() {
        boolean last = false;
        Date dateCurr = new Date(System.currentTimeMillis());
        // Milliseconds since the last recorded backup. A missing key reads as 0, so the first call
        // compares the full epoch time and passes.
        long lastTime = dateCurr.getTime() - prefs.getLong("last_time_backup_gd", 0);
        // 600000 ms is ten minutes, so a call made within ten minutes of the last true result
        // returns false and leaves the timestamp unchanged.
        if (lastTime > 600000) {
            last = true;
            // The time is stored only when true is returned, so the window runs from the last
            // accepted backup rather than the last call. apply() writes asynchronously.
            prefs.edit().putLong("last_time_backup_gd", new Date(System.currentTimeMillis()).getTime()).apply();
        }
        return last;
    }
}
