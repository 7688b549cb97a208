/*
 * Writes the materials base to materials.csv in a PROrab folder on external storage. The
 * constructor returns early if StorageUtil.State or the storage permission check fails. Otherwise
 * it opens DBMaterials and either starts ExportTask at once or, when the file already exists, asks
 * for confirmation and shows the file's last-modified time. ExportTask shows a progress dialog,
 * writes database.saveBaseCsv() off the UI thread, reports the outcome and closes the database.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ExportMat {
    Context context;
    DBMaterials database;
    File exportDir;
    File csvFile;
    /**
     * True when the folder already existed or mkdir created it; mkdir creates only the last path
     * level.
     */
    boolean dirReady;
    AlertDialog confirmDialog;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss",
            Locale.ENGLISH);

    public ExportMat(Context context) {
        this.context = context;
        // On either early return, database stays null and no dialog or task is started.
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        database = new DBMaterials(context);
        exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/PROrab");
        csvFile = new File(exportDir, "materials.csv");
        dirReady = csvFile.getParentFile().exists() || csvFile.getParentFile().mkdir();

        if (!csvFile.exists()) {
            new ExportTask().execute();
        }
        else Dialog();
    }

    /**
     * Yes dismisses the prompt and runs the export. No, or a back-press, cancels it, and the
     * cancel listener closes the database because no task will run to close it.
     */
    private void Dialog() {
        AlertDialog.Builder adb;
        adb = new AlertDialog.Builder(context);
        // lastModified gives epoch milliseconds, formatted as day.month.year and time for the
        // overwrite prompt.
        String sdate = dateFormat.format(new Date(csvFile.lastModified()));
        adb.setMessage(context.getString(R.string.file_overwrite_price, sdate));
        adb.setPositiveButton(R.string.yes, (dialog, which) -> {
            confirmDialog.dismiss();
            new ExportTask().execute();
        });
        adb.setNegativeButton(R.string.no, (dialog, which) -> confirmDialog.cancel());
        adb.setOnCancelListener(dialog -> database.close());
        adb.setCancelable(true);
        confirmDialog = adb.create();
        confirmDialog.show();
    }

    /**
     * Raw AsyncTask whose result is an Integer: 0 for success, 1 for any failure while writing.
     */
    final class ExportTask extends AsyncTask {

        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return writeCsv();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // 0 shows the saved path and 1 shows a read-error toast. The database is closed in
            // either case.
            Integer result1 = (Integer) result;
            super.onPostExecute(result1);
            progressDialog.cancel();
            if (result1 == 0)
                Toast.makeText(context,
                        context.getString(R.string.saved_price)
                                + csvFile,
                        Toast.LENGTH_LONG).show();
            if (result1 == 1)
                Toast.makeText(context, R.string.error_read, Toast.LENGTH_LONG).show();
            database.close();
        }

        private Integer writeCsv() {
            // The file is written in the Windows-1251 charset, the same one ImportMat reads.
            // Try-with-resources closes the stream even when append throws. Any exception becomes
            // result 1.
            try (BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                        csvFile), "Windows-1251"))) {
                osw.append(database.saveBaseCsv());
                osw.close();
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
            return 0;
        }
    }

}
