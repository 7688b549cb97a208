/*
 * Application subclass that sets up process-wide state at start: it publishes the application
 * context, the instance and a Crashlytics handle through static fields and runs the license check.
 * It then compares the stored "old_version" with the installed version code. On a first run it
 * records the version, creates the app directory when storage allows, and builds the databases in
 * the background through LoadDB. After an upgrade it collects news text into note and calls
 * DBSmeta.setPos.
 */
package ru.obvador.foreman.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.consumption.DBConsumption;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.MyLicenseCheckerCallback;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.StorageUtil;

@SuppressWarnings("unused")
public class ForemanApp extends MultiDexApplication {
    public static FirebaseCrashlytics crashlytics;
    public static Context ctx;
    /**
     * Starts as a plain ForemanApp object and is replaced by the running application in onCreate;
     * getContext and getPreferences read it.
     */
    private static ForemanApp instance = new ForemanApp();
    /**
     * Holds the news text collected on upgrade and stays null when no upgrade was detected.
     */
    public static StringBuilder note;
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        ForemanApp.ctx = getApplicationContext();
        instance = this;
        crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("ForemanApp");
        new MyLicenseCheckerCallback().doCheck(this);
        DBSmeta db_smeta = new DBSmeta(ctx);
        prefs = getPreferences();
        prefs.edit().remove("news_view").apply();
        // An absent key reads as 0, so a fresh install takes this branch.
        if (prefs.getInt("old_version", 0) == 0) {
            prefs.edit().putInt("old_version", Info.ver_code(ctx)).apply();
            if (StorageUtil.State(ctx))
                FileUtil.makeDir();
            new LoadDB().execute();
        } else if (prefs.getInt("old_version", 0) < Info.ver_code(ctx)) {
            // Collect news entries for the versions released since the stored one
            note = new StringBuilder();
            // The stored version is nonzero here, so the default of 54 never applies. For example,
            // a stored 60 and a current 62 give count 2, which appends news entries 0 and 1.
            int count = Info.ver_code(ctx) - prefs.getInt("old_version", 54);
            int i = 0;
            try {
                do {
                    // The loop stops early when the news array has fewer entries than versions
                    // skipped.
                    if (i >= ctx.getResources().getStringArray(R.array.news).length) break;
                    note.append(ctx.getResources().getStringArray(R.array.news)[i]);
                } while (++i != count);
            } catch (ArrayIndexOutOfBoundsException e) {
                crashlytics.recordException(e);
                crashlytics.log(this.getClass().getName() + e.getMessage());
            }
            // If nothing was collected, the new version is saved at once; otherwise old_version
            // keeps the older value here.
            if (note.length() == 0) prefs.edit().putInt("old_version", Info.ver_code(ctx)).apply();
            db_smeta.setPos();
        }
        db_smeta.close();
    }

    @SuppressWarnings("deprecation")
    public SharedPreferences getPreferences() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs;
    }


    public static ForemanApp getInstance() {
        if (instance == null) {
            synchronized (ForemanApp.class) {
                if (instance == null)
                    instance = new ForemanApp();
            }
        }
        return instance;

    }

    public static Context getContext() {
        return instance;
    }

    /**
     * A static nested task, so it holds no reference to the application and uses the static ctx
     * and crashlytics instead.
     */
    private static class LoadDB extends AsyncTask<Void, Void, Void> {
        DBSmeta mDBSmeta;
        DBConsumption mDBCons;
        DBFin mDBFin;
        DBSave mDBSave;
        DBNotes mDBNotes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mDBSmeta = new DBSmeta(ctx);
                mDBCons = new DBConsumption(ctx);
                mDBFin = new DBFin(ctx);
                mDBSave = new DBSave(ctx);
                mDBNotes = new DBNotes(ctx);
            } catch (Exception e) {
                crashlytics.recordException(e);
                crashlytics.log(this.getClass().getName() + ": " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the helpers on the main thread. A null helper makes close() throw, which this
            // catch records.
            try {
                mDBSmeta.close();
                mDBCons.close();
                mDBFin.close();
                mDBSave.close();
                mDBNotes.close();
            } catch (Exception e) {
                crashlytics.recordException(e);
                crashlytics.log(this.getClass().getName() + ": " + e.getMessage());
            }
        }
    }
}
