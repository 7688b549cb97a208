/*
 * Typed accessors over the app's default shared preferences. They cover the export font, currency,
 * journal view, save and backup switches, estimate sorting and numbering, nds and npd values, a
 * keep-screen-on setting and shared date formats. last_backup also writes to preferences, acting
 * as a ten-minute gate that records when it last returned true. Many getters use the same keys and
 * defaults as EstUtil, so both classes read the same stored values.
 */
package ru.obvador.foreman.other.utils;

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
     * Resolved when the class loads, so ForemanApp.ctx must already be set by the first call.
     */
    public static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);

    public static String Font() {
        return preferences.getString("font_export", "calibri");
    }

    public static String currency() {
        // Defaults to "р." when no currency has been chosen.
        return preferences.getString("currency", "р.");
    }

    public static boolean view_journal() {
        return preferences.getBoolean("view_journal", false);
    }

    public static boolean save_dialog() {
        return preferences.getBoolean("est_save_dialog", true);
    }

    public static boolean auto_save() {
        return preferences.getBoolean("auto_backup_", false);
    }

    public static boolean auto_backup_gd() {
        return preferences.getBoolean("auto_backup_gd", false);
    }

    public static boolean estimate_vis_disable() {
        return preferences.getBoolean("estimate_vis_disable", false);
    }

    /**
     * Returns true and stores the current time only when more than 600000 ms (ten minutes) have
     * passed since the stored time; otherwise it returns false and leaves the stored time alone.
     * The first call sees 0 and returns true. Example: last true at t, a call at t+5 min returns
     * false, and a call at t+11 min returns true.
     */
    public static boolean last_backup() {
        Date date1 = new Date(System.currentTimeMillis());
        if (date1.getTime() - preferences.getLong("last_time_backup_gd", 0) > 600000) {
            // apply updates the in-memory preferences at once, so an immediate second call already
            // sees the new time and returns false.
            preferences.edit().putLong("last_time_backup_gd", date1.getTime()).apply();
            return true;
        }
        return false;
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on every call, so turning the setting off takes effect
     * the next time this runs for an activity.
     */
    public static void ScreenOn(Activity activity) {
        if (preferences.getBoolean("ScreenOn", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public static int old_version() {
        return preferences.getInt("old_version", 0);
    }

    public static String contractor() {
        return preferences.getString("contractor", "");
    }

    public static String numeration_smeta() {
        return preferences.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    public static double nds() {
        String nds;
        // An empty stored value falls back to "20"; text that is not a number throws from
        // parseDouble.
        if (preferences.getString("nds_value", "20").isEmpty()) {
            nds = "20";
        } else {
            nds = preferences.getString("nds_value", "20");
        }
        return Double.parseDouble(nds);
    }

    public static double npd() {
        String npd;
        // Uses the same fallback as nds, with "4" as the default.
        if (preferences.getString("npd_value", "4").isEmpty()) {
            npd = "4";
        } else {
            npd = preferences.getString("npd_value", "4");
        }
        return Double.parseDouble(npd);
    }

    public static boolean ratio_var() {
        return preferences.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio");
    }

    public static String ratio_smeta() {
        return preferences.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
    }

    public static String email() {
        // Returns null when no account email is stored, so callers must check for null.
        return preferences.getString("account_mail", null);
    }

    public static String currentTime() {
        // Pattern is day.month.year, two spaces, then 24-hour hours:minutes in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static SimpleDateFormat sdf_date_min() {
        // Returns a new formatter on each call, since SimpleDateFormat instances are not
        // thread-safe to share.
        return new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat sdf_d_m_y() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static String sorting_price_name() {
        return preferences.getString("sorting_price_name", ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    public static String sorting_smeta_name() {
        return preferences.getString("sorting_smeta_name", ForemanApp.ctx.getString(R.string.default_sorting_smeta));
    }

    public static String sorting_smeta_nameDb() {
        // When unset, the key is treated as "date" rather than the resource default; any other
        // value orders by client, then by newest date.
        return preferences.getString("sorting_smeta_name", "date").equals("date")
                ? "  date desc"
                : " client, date desc";
    }
}
