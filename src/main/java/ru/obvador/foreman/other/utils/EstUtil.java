/*
 * Reads estimate and export settings from the app's default shared preferences and builds
 * multi-line client and contractor text blocks from database records. Each preference getter
 * returns the stored value or a default, and some defaults come from string resources through
 * ForemanApp.ctx. Each text builder opens DBSmeta (and DBObjects where needed) and reads the
 * record's fields. It appends a labelled line for every non-empty field, closes the helpers and
 * returns the text. The static preferences field is resolved when the class first loads, so
 * ForemanApp.ctx must already be set before any method here is first called.
 */
package ru.obvador.foreman.other.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;

public class EstUtil {
    /**
     * Shared by every getter in this class and created once, from the application context rather
     * than a caller's context.
     */
    public static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);

    public static String Font() {
        // Falls back to "calibri" when the font_export key has never been stored.
        return preferences.getString("font_export", "calibri");
    }

    public static String numeration_smeta() {
        return preferences.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    /**
     * The id selects a record through selectName, whose client id then selects the client row. The
     * first line (client label and name) is always written, even for an empty name; each other
     * field adds a newline-prefixed line only when non-empty, so the text never ends with a
     * newline. Example: address "Main st", empty email, phone1 "123" gives "<client>:
     * X\n<address>: Main st\n<phone>: 123". Every field must be non-null because isEmpty is called
     * on each.
     */
    public static String client_info(Context context, long id) {
        DBSmeta BA = new DBSmeta(context);

        long id_client = BA.selectName(id).getClientID();
        String client = BA.selectClient(id_client).getClientName();
        String client_address = BA.selectClient(id_client).getClient_address();
        String client_email = BA.selectClient(id_client).getClient_email();
        String client_phone1 = BA.selectClient(id_client).getClient_phone1();
        String client_phone2 = BA.selectClient(id_client).getClient_phone2();
        String client_phone3 = BA.selectClient(id_client).getClient_phone3();
        StringBuilder ret1 = new StringBuilder();
        ret1.append(context.getString(R.string.client)).append(": ").append(client);
        if (!client_address.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.address)).append(": ")
                    .append(client_address);
        }
        if (!client_email.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.email)).append(": ")
                    .append(client_email);
        }
        if (!client_phone1.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone1);
        }
        if (!client_phone2.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone2);
        }
        if (!client_phone3.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone3);
        }
        // Closing here is fine because every value needed has already been read into local
        // strings.
        BA.close();
        return ret1.toString();
    }

    /**
     * Produces the same layout as client_info, but the client id comes from the main record in
     * DBObjects; the client details themselves are still read through DBSmeta, so both helpers are
     * open at once.
     */
    public static String client_info_obj(Context context, long id) {
        DBObjects BA = new DBObjects(context);
        DBSmeta BS = new DBSmeta(context);
        long id_client = BA.selectMain(id).getClient();
        String client = BS.selectClient(id_client).getClientName();
        String client_address = BS.selectClient(id_client).getClient_address();
        String client_email = BS.selectClient(id_client).getClient_email();
        String client_phone1 = BS.selectClient(id_client).getClient_phone1();
        String client_phone2 = BS.selectClient(id_client).getClient_phone2();
        String client_phone3 = BS.selectClient(id_client).getClient_phone3();
        StringBuilder ret1 = new StringBuilder();
        ret1.append(context.getString(R.string.client)).append(": ").append(client);
        if (!client_address.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.address)).append(": ")
                    .append(client_address);
        }
        if (!client_email.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.email)).append(": ")
                    .append(client_email);
        }
        if (!client_phone1.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone1);
        }
        if (!client_phone2.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone2);
        }
        if (!client_phone3.isEmpty()) {
            ret1.append("\n").append(context.getString(R.string.phone_)).append(": ")
                    .append(client_phone3);
        }
        // Both helpers are closed after the text is built.
        BS.close();
        BA.close();
        return ret1.toString();
    }

    /**
     * The contractor details come from DBSmeta.Prefs_info rather than from the preferences file.
     * The layout matches the client blocks but adds a website line at the end; the name line is
     * always present, and the other lines appear only when their field is non-empty.
     */
    public static String contractor_info(Context context) {
        DBSmeta BA = new DBSmeta(context);

        String contractor = BA.Prefs_info().getContractor();
        String contractor_address = BA.Prefs_info().getContractor_address();
        String contractor_email = BA.Prefs_info().getContractor_email();
        String contractor_phone1 = BA.Prefs_info().getContractor_phone1();
        String contractor_phone2 = BA.Prefs_info().getContractor_phone2();
        String contractor_phone3 = BA.Prefs_info().getContractor_phone3();
        String contractor_website = BA.Prefs_info().getContractor_website();
        StringBuilder ret2 = new StringBuilder();
        ret2.append(context.getString(R.string.contractor)).append(": ").append(contractor);
        if (!contractor_address.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.address)).append(": ")
                    .append(contractor_address);
        }
        if (!contractor_email.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.email)).append(": ")
                    .append(contractor_email);
        }
        if (!contractor_phone1.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.phone_)).append(": ").
                    append(contractor_phone1);
        }
        if (!contractor_phone2.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.phone_)).append(": ").
                    append(contractor_phone2);
        }
        if (!contractor_phone3.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.phone_)).append(": ").
                    append(contractor_phone3);
        }
        if (!contractor_website.isEmpty()) {
            ret2.append("\n").append(context.getString(R.string.website)).append(": ")
                    .append(contractor_website);
        }
        BA.close();
        return ret2.toString();
    }

    /**
     * Reads the contractor name kept in shared preferences, which is separate from the database
     * value that contractor_info uses; returns "" when unset.
     */
    public static String contractor() {
        return preferences.getString("contractor", "");
    }

    public static boolean estimate_vis_disable() {
        return preferences.getBoolean("estimate_vis_disable", false);
    }

    /**
     * True only when the stored ratio_smeta string, or the default_val_ratio resource when unset,
     * is exactly "ratio".
     */
    public static boolean ratio_var() {
        return preferences.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio");
    }

    public static String ratio_smeta() {
        return preferences.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
    }

    public static String sorting_smeta_name() {
        return preferences.getString("sorting_smeta_name", ForemanApp.ctx.getString(R.string.default_sorting_smeta));
    }

    /**
     * Returns an ordering clause for a database query. When the key is unset it is treated as
     * "date" here, independent of the resource default that sorting_smeta_name uses; any other
     * stored value orders by client, then newest date first.
     */
    public static String sorting_smeta_nameDb() {
        return preferences.getString("sorting_smeta_name", "date").equals("date")
                ? "  date desc"
                : " client, date desc";
    }

    public static String sorting_price_name() {
        return preferences.getString("sorting_price_name", ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    /**
     * A key that was saved as an empty string also falls back to "20", so "" gives 20.0 and "18"
     * gives 18.0. Non-numeric text makes parseDouble throw NumberFormatException.
     */
    public static double nds() {
        String nds;
        if (preferences.getString("nds_value", "20").isEmpty()) {
            nds = "20";
        } else {
            nds = preferences.getString("nds_value", "20");
        }
        return Double.parseDouble(nds);
    }

    /**
     * Same fallback rule as nds with "4": an empty or missing npd_value gives 4.0.
     */
    public static double npd() {
        String nds;
        if (preferences.getString("npd_value", "4").isEmpty()) {
            nds = "4";
        } else {
            nds = preferences.getString("npd_value", "4");
        }
        return Double.parseDouble(nds);
    }
}
