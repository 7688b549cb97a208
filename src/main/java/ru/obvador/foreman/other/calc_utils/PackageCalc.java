/*
 * Scans the installed packages on a background thread for stock calculator apps. It stores the
 * package name of the first match in default SharedPreferences under "calc_packageName". Each
 * package name is lowercased and tested for "calcul" plus one of six vendor substrings, and each
 * match is collected as a map of its label and package name. Any exception during the scan is
 * reported to Firebase Crashlytics and ends the task.
 */
package ru.obvador.foreman.other.calc_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageCalc extends AsyncTask<Void, Integer, Void> {
    /**
     * Used from the background thread for both the preference editor and the PackageManager.
     */
    public Context context;

    public PackageCalc(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            ArrayList<HashMap<String, CharSequence>> list = new ArrayList<>();

            PackageManager pm;
            pm = context.getPackageManager();
            // Flags 0 asks for the basic package fields, which include packageName and
            // applicationInfo.
            List<PackageInfo> packs = pm.getInstalledPackages(0);

            for (PackageInfo packageInfo : packs) {
                // Only the stock calculators of known vendors are picked
                if (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("android") ||
                        packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("asus") ||
                        packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("miui") ||
                        packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("meizu") ||
                        packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("lenovo") ||
                        packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("sonymobile")) {

                    // Reached only when the lowercased name contains "calcul" together with one of
                    // the six vendor substrings; & binds tighter than ||, so each line of the
                    // condition is its own pair.
                    HashMap<String, CharSequence> map = new HashMap<String, CharSequence>();
                    CharSequence appName = packageInfo.applicationInfo.loadLabel(pm);
                    map.put("appName", appName);
                    map.put("packageName", packageInfo.packageName);

                    list.add(map);
                }

                // This check runs for every package after the first match, so the same name is
                // written again on each later iteration: the first one found in the order
                // getInstalledPackages returned.
                if (list.size() >= 1) {
                    String packagename = (String) list.get(0).get("packageName");
                    editor.putString("calc_packageName", packagename);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // A failure leaves whatever value an earlier apply already wrote.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

}
