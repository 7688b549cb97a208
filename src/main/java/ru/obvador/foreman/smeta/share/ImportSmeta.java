/*
 * Restores estimates from a share.db file in the app's folder on external storage. Its flow
 * matches the object import. The constructor checks storage and permission, opens DBHelperShare,
 * and either shows a toast naming the missing path or asks for confirmation. ImportTask then
 * copies the file chunk by chunk into the app's database file share.db, showing a chunk count. On
 * the UI thread it calls restoreNames and refreshes the list, or shows an error toast. The context
 * must be a ListName activity, because the success path casts it to that type.
 */
package ru.obvador.foreman.smeta.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.est.ListName;

public class ImportSmeta {
    public Context context;
    public DBHelperShare db;
    public String fileName;
    /**
     * Holds the number of buffer reads made so far, not bytes; it carries over if the same
     * instance imports twice.
     */
    public int progress;
    public AlertDialog dialog;

    public ImportSmeta(Context context) {
        this.context = context;
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        // The helper is opened before the existence check, so it also stays open when the file is
        // missing and no task runs.
        db = new DBHelperShare(context);
        fileName = "share.db";
        // The source path is the storage root, then app_path, then share.db; doInBackground
        // rebuilds the same string when it opens the input.
        File path = new File(FileUtil.Storage()+"/"+context.getString(R.string.app_path)+"/");
        File file = new File(path, fileName);
        if (!file.exists()) {
            Toast.makeText(context, file + context.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
            return;
        }
        showConfirmDialog();
    }
    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.mess_load_smeta));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // dialog was set by create() in this method before show(), so dismiss() here
                // always has a dialog to act on.
                ImportSmeta.this.dialog.dismiss();
                new ImportTask().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImportSmeta.this.dialog.cancel();
            }
        });
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }
    @SuppressLint("StaticFieldLeak")
    public class ImportTask extends AsyncTask<Object, Integer, Integer> {
        public final ProgressDialog progressDialog = new ProgressDialog(context);
        @Override
        public Integer doInBackground(Object... arg0) {
            try (InputStream myInput = new FileInputStream(FileUtil.Storage()+"/"+context.getString(R.string.app_path)+
                        "/"+fileName);
                 OutputStream myOutput = new FileOutputStream(context.getDatabasePath(fileName))) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                    // One step per read of up to 1024 bytes; a 1500-byte file read as 1024 and 476
                    // bytes ends at 2.
                    publishProgress(++progress);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            }
            return 0;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            if (result == 0) {
                // Names are restored only after a complete copy, and the list is refreshed through
                // the ListName cast.
                db.restoreNames();
                Toast.makeText(context, context.getString(R.string.ok), Toast.LENGTH_LONG).show();
                ((ListName) context).updateList();
            }
            if (result == 1) Toast.makeText(context,
                    context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (result == 2) Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // Closing happens after every result, so the helper opened in the constructor is
            // released even when the import fails.
            db.close();
        }
        @Override
        public void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            // Each update replaces the wait text with the latest chunk count, such as "3".
            progressDialog.setMessage(String.valueOf(values[0]));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }
    }

}
