/*
 * Imports objects from a file chosen by Uri rather than from a fixed path. The constructor checks
 * storage state and permission, opens DBHelperShare, logs the Uri, and always shows the
 * confirmation dialog without checking that the source exists. On confirmation, ImportTask copies
 * the Uri's content into the app's database file share.db in 1024-byte chunks, updating a chunk
 * count in a progress dialog. On success it calls restoreObjects and shows a toast; on failure it
 * shows a toast for the error code. The success path casts the context to no particular type, so
 * it refreshes no list and any Context works.
 */
package ru.obvador.foreman.smeta.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ImportObject1 {
    public Context context;
    public DBHelperShare db;
    public String fileName;
    public int progress;
    public AlertDialog dialog;
    /**
     * Source of the import; doInBackground reads it, and the constructor builds a File from it
     * only for the name check and the log.
     */
    public Uri uri;

    public ImportObject1(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        db = new DBHelperShare(context);
        fileName = "share.db";
        // The File is built from the Uri's string form, which can be a content Uri rather than a
        // file path.
        File file = new File(uri.toString());
        Logger.L(uri);
        // The name check's result is not used; the dialog is always shown.
        file.getName().contains(fileName);
        showConfirmDialog();
    }

    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.mess_load_smeta));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog field is filled by create() before the dialog is shown, so the click
                // handlers never see it unset.
                ImportObject1.this.dialog.dismiss();
                new ImportObject1.ImportTask().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImportObject1.this.dialog.cancel();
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
            // The Uri is opened through the content resolver, so content and file Uris can both be read.
            try (InputStream myInput = context.getContentResolver().openInputStream(uri);
                 OutputStream myOutput = new FileOutputStream(context.getDatabasePath(fileName))) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                    // The counter grows by one per read rather than per byte; a 2048-byte stream
                    // read in two full reads shows 1 and then 2.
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
                // restoreObjects runs only when the whole stream was copied without an exception.
                db.restoreObjects();
                Toast.makeText(context, context.getString(R.string.ok), Toast.LENGTH_LONG).show();
            }
            if (result == 1) Toast.makeText(context, context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (result == 2) Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // The helper opened in the constructor is closed on every result, including 1 and 2.
            db.close();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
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
