/*
 * Scans installed packages in the background and saves one as the calculator choice under
 * "calc_packageName". The saved package is the first whose lowercased name contains "calcul"
 * together with "android", "asus", "miui", "meizu", "lenovo" or "sonymobile". When a match is
 * found it overwrites any choice stored earlier, including one made in CalcChoose; with no match
 * the preference is left as it was. The pre- and post-execute hooks only call super.
 */
package ru.obvador.foreman.tools.calc_utils;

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

    Context context;

    public PackageCalc(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = prefs.edit();
            List<HashMap<String, Object>> maps = new ArrayList<>();
            HashMap<String, Object> map;

            final PackageManager pm = context.getPackageManager();
            // Flag 0 asks only for basic package info, which is enough for the names and labels
            // used below.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            for (PackageInfo packageInfo : packages) {

                // The non-short-circuit & evaluates both sides, but on booleans it gives the same
                // result as &&. For example, "com.android.calculator2" passes through "calcul"
                // plus "android", while "com.example.calculator" fails because it has no vendor
                // fragment.
                if ((packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("android")) ||
                        (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("asus")) ||
                        (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("miui")) ||
                        (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("meizu")) ||
                        (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("lenovo")) ||
                        (packageInfo.packageName.toLowerCase().contains("calcul") & packageInfo.packageName.toLowerCase().contains("sonymobile"))
                        ) {
                    map = new HashMap<>();
                    map.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                    map.put("packageName", packageInfo.packageName);
                    maps.add(map);
                }

                // Inside the loop this runs on every package after the first match, but it always
                // writes maps.get(0). The stored value is therefore the first match in the order
                // the package manager returned.
                if (maps.size() >= 1) {
                    ed.putString("calc_packageName", (String) maps.get(0).get("packageName"));
                    ed.apply();
                }
            }
        } catch (Exception ignore) {
            FirebaseCrashlytics.getInstance().recordException(ignore);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
