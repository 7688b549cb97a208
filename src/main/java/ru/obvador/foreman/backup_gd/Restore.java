/*
 * Overwrites the app's local data with the files that GDrive2 downloaded into the cache directory,
 * after the user confirms. The constructor checks storage permission and shows the confirmation
 * dialog, and a yes answer starts the Write task. Write copies each cached file named in db_name
 * over the database of the same name and hands the entry "Settings" to RestorePrefs. It returns a
 * code from 0 to 3 that onPostExecute turns into a toast.
 */
package ru.obvador.foreman.backup_gd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.ViewUtils;

class Restore {

    static final String TAG = "Restore";
    Context ctx;
    String[] db_name;
    AlertDialog alert;

    Restore(Context ctx, String[] db_name) {
        this.ctx = ctx;
        this.db_name = db_name;
        // When the storage permission check returns false, no dialog is shown and nothing is
        // restored.
        if (!new Permission().Storage(ctx)) return;
        Dialog();
    }

    // Диалог подтверждения загрузки
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.overwrite_db));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        // The copy task starts only after the user confirms the overwrite.
                        new Write().execute();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.cancel();
                    }
                });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    /**
     * Renames the cached "Settings" file to Settings.xml, loads it through FileUtil.setPrefsXML,
     * clears the cache directory and then opens MyPreferenceActivity with CLEAR_TOP.
     */
    public void RestorePrefs() {
        try {
            File from = new File(ctx.getCacheDir(), "Settings");
            File to = new File(ctx.getCacheDir(), "Settings.xml");
            from.renameTo(to);
            InputStream input = new FileInputStream(new File(ctx.getCacheDir(), "Settings.xml"));
            FileUtil.setPrefsXML(input);
            FileUtil.cleanCach(ctx.getCacheDir());
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // The preferences screen opens even when the settings file could not be opened.
        ctx.startActivity(new Intent(ctx, MyPreferenceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Void, Void, Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // When FileUtil.check_base reports true, nothing is copied and code 3 produces the
            // error_base_old toast.
            if (FileUtil.check_base(ctx.getCacheDir())) return 3;
            try {
                for (String name : db_name) {
                    // Reaching "Settings" ends the loop through break, so names after it in
                    // db_name are never copied.
                    if (name.equals("Settings")) {
                        if (!new File(ctx.getCacheDir(), "Settings").exists()) return 2;
                        RestorePrefs();
                        break;
                    }
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        Logger.L(ctx.getCacheDir() + "/" + name);
                        // Source is the cached file, destination is the database path with the
                        // same name, which is overwritten.
                        input = new FileInputStream(ctx.getCacheDir() + "/" + name);
                        output = new FileOutputStream(ctx.getDatabasePath(name));
                        byte[] buffer = new byte[1024];
                        int lengthOfFile;
                        // Copies in 1024-byte chunks until read returns 0 or less.
                        while ((lengthOfFile = input.read(buffer)) > 0) {
                            output.write(buffer, 0, lengthOfFile);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    } catch (FileNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        // A missing source file returns 2, and databases already copied earlier in
                        // the loop stay overwritten.
                        return 2;
                    } finally {
                        if (output != null) output.flush();
                        if (output != null) output.close();
                        if (input != null) input.close();
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
                // Any other I/O failure during copying returns 1.
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            pd.cancel();
            // Codes 1 and 2 show the same read-error message.
            switch (result) {
                case 0:
                    ViewUtils.toast(ctx, R.string.ok_db);
                    break;
                case 1:
                    ViewUtils.toastLong(ctx, R.string.error_read_db);
                    break;
                case 2:
                    ViewUtils.toastLong(ctx, R.string.error_read_db);
                    break;
                case 3:
                    ViewUtils.toastLong(ctx, ctx.getString(R.string.error_base_old));
                    break;
            }
        }
    }
}
