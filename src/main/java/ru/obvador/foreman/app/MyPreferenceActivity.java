/*
 * Hosts the app's settings screen by placing one preference fragment into the activity's content
 * view. The fragment inflates the preference hierarchy from an XML resource and wires each entry
 * to a listener. Each listener either opens another screen (units, contractor, help, backup,
 * restore, Drive, about), shows a calculator chooser, or rewrites the entry's summary so it
 * reflects the chosen value. The theme listener sends a local broadcast. Toggling the
 * estimate-visibility checkbox adds or removes the numbering and sorting entries from the "smeta"
 * screen.
 */
package ru.obvador.foreman.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.backup.LocalBackup;
import ru.obvador.foreman.backup.Restore;
import ru.obvador.foreman.backup_gd.GDrive;
import ru.obvador.foreman.tools.About;
import ru.obvador.foreman.tools.calc_utils.CalcChoose;
import ru.obvador.foreman.tools.help.HelpSmeta_menu;
import ru.obvador.foreman.tools.help.Help_menu;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.smeta.prefs.Units;

public class MyPreferenceActivity extends BasePrefsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing whatever occupies android.R.id.content means the fragment's preference list
        // becomes the whole visible content of the activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferences()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Listeners are attached once in onCreate. Click handlers that return false let the framework
     * go on with its default click handling, and the one returning true marks the click as
     * consumed. Change handlers that return true let the new value be saved.
     */
    public static class MainPreferences extends PreferenceFragment {

        /**
         * Set in onCreate and used as the Context for most intents, so every handler relies on
         * onCreate having run first.
         */
        public Context activity;
        /**
         * Default shared preferences, read only to build the initial summaries of currency, theme,
         * VAT and the npd_value entry.
         */
        public SharedPreferences prefs;

        private boolean openUnits(Preference p) {
            startActivity(new Intent(activity, Units.class));
            return false;
        }

        private boolean openContractor(Preference p) {
            startActivity(new Intent(getActivity(), ContractorSmeta.class));
            return true;
        }

        private boolean showCalcChoose(Preference p) {
            CalcChoose calcC = new CalcChoose(getActivity());
            calcC.show();
            return false;
        }

        private boolean openSmetaHelp(Preference p) {
            startActivity(new Intent(activity, HelpSmeta_menu.class));
            return false;
        }

        /**
         * Registered as a click listener, which runs after the checkbox has toggled and stored its
         * new state. The refresh therefore sees the value the user just picked.
         */
        private boolean onEstimateVisibilityToggled(ListPreference numeration, ListPreference sorting, Preference p) {
            updateSmetaPreferences(numeration, sorting);
            return true;
        }

        private boolean runBackup(Preference p) {
            startActivity(new Intent(activity, LocalBackup.class));
            return false;
        }

        private boolean runRestore(Preference p) {
            // The array resource is passed with the activity to the Restore constructor; no
            // further call is made here.
            new Restore(getActivity(), getResources().getStringArray(R.array.array_list_backup));
            return false;
        }

        /**
         * The new checkbox value is ignored. AutoBackup is built with the context and database
         * file name on every change, whether checked or unchecked, and the change is always
         * accepted.
         */
        private boolean onAutoBackupChanged(Preference p, Object newValue) {
            new AutoBackup(activity, "smeta.db");
            return true;
        }

        private boolean openDriveBackup(Preference p) {
            startActivity(new Intent(getActivity(), GDrive.class));
            return false;
        }

        private boolean openAbout(Preference p) {
            startActivity(new Intent(activity, About.class));
            return false;
        }

        private boolean openHelp(Preference p) {
            startActivity(new Intent(activity, Help_menu.class));
            return false;
        }

        /**
         * The summary shows the raw new value, not a label. Returning true lets the new theme key
         * be stored.
         */
        private boolean onThemeChanged(Preference p, Object newValue) {
            p.setSummary(newValue.toString());
            // LocalBroadcastManager delivers this action only to receivers registered in the same
            // process.
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("ru.obvador.foreman.REFRESH_THEME"));
            return true;
        }

        /**
         * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
         */
        private boolean sendDeveloperEmail(Preference p) {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@app.example", null));
            // The subject joins the app name, the installed version and the device model with
            // single spaces, so support mail identifies the build and hardware.
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " "
                    + Info.ver(activity) + " " + Info.model());
            startActivity(Intent.createChooser(email, "Отправить через"));
            return false;
        }

        /**
         * Plain-text ACTION_SEND offers any sharing app, with the app link as the body and the
         * share text as the subject.
         */
        private boolean shareApp(Preference p) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_text));
            startActivity(i);
            return false;
        }

        // Shows or hides the estimate numbering and sorting options
        public void updateSmetaPreferences(Preference numeration, Preference sorting) {
            // Assumes the XML defines a PreferenceScreen with key "smeta"; a missing key would
            // make every later call here fail.
            PreferenceScreen prefscr = (PreferenceScreen) findPreference("smeta");
            // Removing an entry that is already absent is harmless, so repeated calls with the
            // flag set do not fail.
            if (PrefsUtil.estimate_vis_disable()) {
                prefscr.removePreference(numeration);
                prefscr.removePreference(sorting);
            } else {
                // The two Preference objects are kept by the caller, which lets them be re-added
                // after removal. Adding one that is still present does not duplicate it.
                prefscr.addPreference(numeration);
                prefscr.addPreference(sorting);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be inflated before any findPreference call, since every lookup below
            // depends on it.
            addPreferencesFromResource(R.xml.settings);
            activity = getActivity();
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            findPreference("calc_var").setOnPreferenceClickListener(this::showCalcChoose);
            ListPreference lp = (ListPreference) findPreference("currency");
            // Falls back to "р." when no currency is stored yet. Later changes show the raw
            // selected value.
            lp.setSummary(prefs.getString("currency", "р."));
            lp.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString());
                return true;
            });
            CheckBoxPreference cBox = (CheckBoxPreference) getPreferenceManager()
                    .findPreference("view_journal");
            ListPreference themes = (ListPreference) findPreference("THEME");
            themes.setSummary(prefs.getString("THEME", "INDIGO"));
            themes.setOnPreferenceChangeListener(this::onThemeChanged);
            findPreference("units_price").setOnPreferenceClickListener(this::openUnits);
            ListPreference lrs = (ListPreference) findPreference("ratio_smeta");
            // Only the stored value "ratio" maps to the first label; any other value, including an
            // unexpected one, shows the second. The same two-way mapping is used for numbering,
            // estimate sorting and price sorting below.
            lrs.setSummary(PrefsUtil.ratio_smeta().equals("ratio") ? "Коэффициент" : "Процент");
            lrs.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("ratio") ? "Коэффициент" : "Процент");
                return true;
            });
            ListPreference lns = (ListPreference) findPreference("numeration_smeta");
            lns.setSummary(PrefsUtil.numeration_smeta().equals("list") ? "Общая" : "По разделам");
            lns.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("list") ? "Общая" : "По разделам");
                return true;
            });
            ListPreference ls = (ListPreference) findPreference("sorting_smeta_name");
            ls.setSummary(PrefsUtil.sorting_smeta_name().equals("date") ? "По дате" : "По заказчикам");
            ls.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("date") ? "По дате" : "По заказчикам");
                return true;
            });
            ListPreference lp1 = (ListPreference) findPreference("sorting_price_name");
            lp1.setSummary(PrefsUtil.sorting_price_name().equals("text") ? "По алфавиту" : "По добавлению");
            lp1.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("text") ? "По алфавиту" : "По добавлению");
                return true;
            });
            findPreference("contractor").setOnPreferenceClickListener(this::openContractor);
            ListPreference list_font = (ListPreference) findPreference("font_export");
            list_font.setSummary(PrefsUtil.Font());
            list_font.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString());
                return true;
            });
            Preference ndsvalue = findPreference("nds_value");
            String nds = prefs.getString("nds_value", "20");
            // An empty stored string falls back to the 20 % default in the summary, so "" shows
            // "20 %" while "18" shows "18 %".
            ndsvalue.setSummary(nds.isEmpty() ? "20 %" : nds + " %");
            ndsvalue.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().isEmpty() ? "20 %" : newValue.toString() + " %");
                return true;
            });
            Preference npdvalue = findPreference("npd_value");
            npdvalue.setSummary(prefs.getString("npd_value", "4") + " %");
            // An empty new value shows the 4 % default in the summary, while "6" shows "6 %".
            npdvalue.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().isEmpty() ? "4 %" : newValue.toString() + " %");
                return true;
            });
            findPreference("help_smeta").setOnPreferenceClickListener(this::openSmetaHelp);
            CheckBoxPreference cBox1 = (CheckBoxPreference) getPreferenceManager().findPreference("estimate_vis_disable");
            // Called once at start so the initial visibility matches the stored flag before the
            // user touches the checkbox.
            updateSmetaPreferences(lns, ls);
            // The lambda captures lns and ls, so the same two entries can be removed and re-added
            // on every toggle.
            cBox1.setOnPreferenceClickListener(p -> onEstimateVisibilityToggled(lns, ls, p));
            findPreference("backup").setOnPreferenceClickListener(this::runBackup);
            findPreference("restore").setOnPreferenceClickListener(this::runRestore);
            CheckBoxPreference cb = (CheckBoxPreference) getPreferenceManager().findPreference("auto_backup_");
            cb.setOnPreferenceChangeListener((p, newValue) -> onAutoBackupChanged(p, newValue));
            findPreference("backup_to_drive").setOnPreferenceClickListener(this::openDriveBackup);
            Preference prefs3 = findPreference("about");
            // The summary prefixes the version reported by Info.ver, letting the current build be
            // seen without opening the about screen.
            prefs3.setSummary("ver.: " + Info.ver(activity));
            prefs3.setOnPreferenceClickListener(this::openAbout);
            findPreference("help").setOnPreferenceClickListener(this::openHelp);
            findPreference("send_develop").setOnPreferenceClickListener(this::sendDeveloperEmail);
            findPreference("share").setOnPreferenceClickListener(this::shareApp);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
