/*
 * Opens a calculator as soon as it is constructed. A preference chooses between an external app,
 * whose package name is also stored in preferences, and the in-app Calc activity.
 */
package ru.obvador.foreman.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator.Calc;

public class CalcVar {

    @SuppressWarnings("deprecation")
    public CalcVar(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than the default "Системный" selects the built-in Calc screen.
        if (pref.getString("calc_var", "Системный").equals("Системный")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // An empty package name shows the app_no_found message, and a package with no
                // launch intent is skipped silently. A start that throws lands in the catch and
                // shows the same message.
                if (pref.getString("calc_packageName", "").length() > 0) {
                    Intent intent = packageManager.getLaunchIntentForPackage(pref.getString("calc_packageName", ""));
                    if (intent != null) context.startActivity(intent);
                } else
                    Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
            }
        } else
            context.startActivity(new Intent(context, Calc.class));
    }
}
