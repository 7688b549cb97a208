/*
 * Exports the job price table to a CSV file in external storage, asking before it replaces an
 * existing file. The constructor checks storage state and permission, opens the database and
 * builds the target path from the title. It then either starts SaveTask directly or first shows
 * Dialog when the file exists. SaveTask shows a progress dialog, writes the file off the UI
 * thread, reports success or failure with a toast and closes the database. The "no" or cancel path
 * closes the database itself, so either way it is closed once.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

public class ExportPrice {
    DBSmeta db;
    File folder, file;
    AlertDialog dialog;
    Context context;
    boolean folderReady;
    /**
     * Modification time format for the overwrite prompt; the fixed English locale makes the result
     * independent of the device settings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss", Locale.ENGLISH);

    public ExportPrice(Context context, String title) {
        this.context = context;
        // Without usable storage or storage permission the constructor does nothing, and db stays
        // null.
        if (StorageUtil.State(context) && new Permission().Storage(context)) {
            db = new DBSmeta(context);
            // Target folder is the job price subfolder under PROrab, named by a string resource.
            folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_job));
            // For example title "Work" gives "Work.csv" inside that folder.
            file = new File(folder, title + ".csv");
            // Debug log of the requested title.
            Log.d("dddd", title);
            // Holds whether the folder was found or created; mkdir makes only the final directory.
            folderReady = file.getParentFile().exists() || //Проверка существования папки
                    file.getParentFile().mkdir();//создание папки
            if (file.exists()) Dialog();//Если файл существует, вывод диалога, иначе экспорт
            else new SaveTask().execute();
        }
    }

    //Запрос на перезапист файла
    private void Dialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // Reads the existing file's timestamp to show the user when it was last saved.
        String dateSave = dateFormat.format(new Date(file.lastModified()));
        ad.setMessage(context.getString(R.string.file_overwrite_price, dateSave));
        ad.setPositiveButton(R.string.yes, (dialog, arg1) -> {
            // Dismissing does not trigger the cancel listener, so the database remains open for
            // the export task to use and close.
            dialog.dismiss();//Диалог "да" запускаем экспорт с перезаписью
            new SaveTask().execute();
        });
        ad.setNegativeButton(R.string.no, (dialog, arg1) -> dialog.cancel());
        // Fires on "no" and on back or outside taps, since the dialog is cancelable, and closes
        // the database when no export runs.
        ad.setOnCancelListener(d -> db.close());
        ad.setCancelable(true);
        dialog = ad.create();
        dialog.show();
    }

    //Асинхронная задача сохранения
    @SuppressLint("StaticFieldLeak")
    final class SaveTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * The progress dialog uses the outer context and is shown before the background work
         * starts.
         */
        final ProgressDialog progress = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(context.getString(R.string.wait));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            // Runs on a background thread and returns the status code from writeFile.
            return writeFile();
        }

        //Сам экспорт
        private Integer writeFile() {
            BufferedWriter out;
            try {
                FileOutputStream fs;
                fs = new FileOutputStream(file);
                // Output is encoded in Windows-1251, a single-byte Cyrillic code page.
                out = new BufferedWriter(new OutputStreamWriter(fs, "Windows-1251"));
                // The whole CSV is built from the job table and its item list as one string;
                // opening the stream truncates any old contents.
                out.append(db.listCsv(SmetaDBHelper.TAB_BASE_JOB, db.listItemsJob()));
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, including one while building the CSV, is reported as 1.
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.cancel();
            // Code 0 shows the saved toast and a 1 from writeFile shows the error toast.
            if (result == 0)
                Toast.makeText(context, context.getString(R.string.saved_price) + file, Toast.LENGTH_LONG).show();
            if (result == 1)
                Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // Closes the database after either outcome, ending the use that began in the
            // constructor.
            db.close();

        }

    }
}
