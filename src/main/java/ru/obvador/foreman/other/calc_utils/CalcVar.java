/*
 * Opens the calculator chosen in CalcChoose, all within the constructor. It reads
 * "calc_packageName", and the default "ru.obvador.foreman" starts the in-app CalcActivity. Any
 * other saved package is started through its launch intent.
 */
package ru.obvador.foreman.other.calc_utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator2.view.CalcActivity;

public class CalcVar {

	public CalcVar(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String calc = prefs.getString(   "calc_packageName",
				"ru.obvador.foreman");
		switch (calc) {
			case "ru.obvador.foreman":
				context.startActivity(new Intent(context, CalcActivity.class));
				break;
			default:
				try {
					PackageManager pm = context.getPackageManager();
					String str = prefs.getString("calc_packageName","");
					// The toast appears only for an empty saved name. A package with no launch
					// intent, such as one that has been uninstalled, opens nothing and shows no
					// message.
					if (str.length() > 0) {
						Intent launchIntent = pm.getLaunchIntentForPackage(prefs.getString("calc_packageName",""));
						if (launchIntent != null) {
							context.startActivity(launchIntent);//null pointer check in case package name was not found
						} }
					else
						Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// An exception while starting the activity is recorded and answered with the
					// same not-found toast.
					FirebaseCrashlytics.getInstance().recordException(e);
					Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
