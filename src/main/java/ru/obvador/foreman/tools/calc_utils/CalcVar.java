/*
 * Does its work in the constructor and keeps no state, so each new instance triggers one launch
 * attempt.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator2.view.CalcActivity;

/**
 * Creating an instance launches a calculator: the built-in CalcActivity when the stored package is
 * unset or "ru.obvador.foreman", otherwise the stored app.
 */
public class CalcVar {
    public CalcVar(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Using the built-in package as the default makes a missing preference take the
        // CalcActivity branch.
        if (!prefs.getString("calc_packageName", "ru.obvador.foreman").equals("ru.obvador.foreman")) {
            try {
                PackageManager manager = context.getPackageManager();
               // An empty stored string passes the outer check and ends here with the "not found"
               // toast.
               if (!prefs.getString("calc_packageName", "").isEmpty()) {
                   // getLaunchIntentForPackage returns null when the package is not installed or
                   // has no launcher activity. In that case nothing starts and no toast is shown.
                   Intent intent = manager.getLaunchIntentForPackage(prefs.getString("calc_packageName", ""));
                   if (intent != null)
                       context.startActivity(intent);
               } else {
                   Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
               }
            } catch (Exception ignore) {
                FirebaseCrashlytics.getInstance().recordException(ignore);
                Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            context.startActivity(new Intent(context, CalcActivity.class));
        }

    }
}
