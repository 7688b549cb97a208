/*
 * Runs start-up checks from its constructor by comparing the stored "old_version" preference with
 * the installed version code. On a first install it records the version and creates a PROrab
 * folder on external storage. After an upgrade it shows news for the skipped versions, and a
 * stored version of 75 triggers two DBSmeta updates. Every call ends by executing PackageCalc.
 */
package ru.obvador.foreman.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.DBSmeta;

public class FirstStart {
StringBuilder newsText;
Context context;
SharedPreferences prefs;
boolean dirCreated;

	public FirstStart(Context cont){
		context=cont;
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().remove("news_view").apply();
		boolean f=prefs.getInt("old_version",0)==0;
		// A first run needs both no stored version and no smeta.db database file.
		boolean s=new File(context.getFilesDir().getParent()+"/databases/smeta.db").exists()==false;
		if (f&s) { //первый запуск
			prefs.edit().putInt("old_version", Info.ver_code(context)).apply();
			if (new StorageState().State(context))dirCreated=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/PROrab/").mkdir();
		} else if (prefs.getInt("old_version", 0)!=Info.ver_code(context))
			//первый запуск новой версии
            {
			newsText=new StringBuilder();
			// Gives the number of news entries to show: version code 80 over a stored 78 gives 2,
			// so news[0] and news[1] are appended. A zero, negative or too-large count never hits
			// the break, so the whole array is appended.
			int examine = Info.ver_code(context) - prefs.getInt("old_version",54);
				try {
					for (int i=0;i<context.getResources().getStringArray(R.array.news).length;i++) {
						newsText.append(context.getResources().getStringArray(R.array.news)[i]);
						if (i + 1 == examine) {
							break;
						}

					}
				}catch (ArrayIndexOutOfBoundsException e){
					FirebaseCrash.log(getClass().getName()+e.getMessage());
				}
                if (prefs.getInt("old_version", 0) == 75) {
                    new DBSmeta(context).setPosJob();
                    new DBSmeta(context).setPosMat();
                }
			if (newsText.length()!=0){
				AlertDialog.Builder adb=new AlertDialog.Builder(context);
				adb.setTitle(context.getString(R.string.title_news)).setMessage(newsText).setPositiveButton(context.getString(R.string.full_ok),
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int id) {
								// The new version is saved only when OK is tapped, so news closed
								// another way appears again on the next start.
								prefs.edit().putInt("old_version", Info.ver_code(context)).apply();
								dialog.cancel();
							}
						});
				AlertDialog alert_d=adb.create();
				alert_d.show();
			} else prefs.edit().putInt("old_version", Info.ver_code(context)).apply();
		}
        new PackageCalc(context).execute();


	}
}
