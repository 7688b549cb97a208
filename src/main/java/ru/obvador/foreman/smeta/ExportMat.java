/*
 * Exports the materials price table to a CSV file in external storage, asking before it overwrites
 * an existing file. The constructor checks storage and permission, opens the database and builds
 * the target path from the title. If the file is new it starts SaveTask right away; otherwise
 * Dialog asks first. SaveTask shows a progress dialog, writes the file on a background thread,
 * reports the result with a toast and closes the database. Declining the prompt closes the
 * database without writing, so each path closes the shared database once.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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

public class ExportMat {
    DBSmeta db;
    File folder, file;
    AlertDialog dialog;
    Context context;
    boolean folderReady;
    /**
     * Format for the existing file's modification time in the overwrite prompt, with two spaces
     * between date and time; the fixed locale keeps the text the same on every device.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss", Locale.ENGLISH);

    public ExportMat(Context context, String title) {
        this.context = context;
        // If storage is unavailable or permission is missing, nothing happens: no database is
        // opened and no task runs.
        if (StorageUtil.State(context) && new Permission().Storage(context)) {
            db = new DBSmeta(context);
            folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_mat));
            // The name is the title plus ".csv", for example title "Base" gives
            // "<storage>/PROrab/<price_mat string>/Base.csv".
            file = new File(folder, title + ".csv");
            // True if the folder already existed or was just created; mkdir creates only the last
            // path segment.
            folderReady = file.getParentFile().exists() || //Проверка существования папки
                    file.getParentFile().mkdir();//создание папки
            if (file.exists()) Dialog();//Если файл существует, вывод диалога, иначе экспорт
            else new SaveTask().execute();
        }
    }

    //Запрос на перезапист файла
    private void Dialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // The existing file's last modified time is passed into the prompt as a format argument.
        String dateSave = dateFormat.format(new Date(file.lastModified()));
        ad.setMessage(context.getString(R.string.file_overwrite_price, dateSave));
        ad.setPositiveButton(R.string.yes, (dialog, arg1) -> {
            // Dismiss does not fire the cancel listener, so the database stays open for SaveTask,
            // which closes it in onPostExecute.
            dialog.dismiss();//Диалог "да" запускаем экспорт с перезаписью
            new SaveTask().execute();
        });
        ad.setNegativeButton(R.string.no, (dialog, arg1) -> dialog.cancel());
        // Runs for the "no" button and for back or outside taps, because the dialog is cancelable;
        // this closes the database when no export follows.
        ad.setOnCancelListener(d -> db.close());
        ad.setCancelable(true);
        dialog = ad.create();
        dialog.show();
    }

    //Асинхронная задача сохранения
    @SuppressLint("StaticFieldLeak")
    final class SaveTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * Built together with the task object, which is created on the UI thread, with the outer
         * context.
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
            // Runs on a worker thread, so only the database read and the file write happen here.
            return writeFile();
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
            // Runs after success and after failure, which ends the database use begun in the
            // constructor.
            db.close();
        }

        //Сам экспорт
        private Integer writeFile() {
            BufferedWriter out;
            try {
                FileOutputStream fs;
                fs = new FileOutputStream(file);
                // Text is encoded as Windows-1251, a single-byte Cyrillic code page, rather than
                // UTF-8.
                out = new BufferedWriter(new OutputStreamWriter(fs, "Windows-1251"));
                // FileOutputStream truncates an existing file, so confirming the prompt replaces
                // its contents with the full CSV text built from the materials table.
                out.append(db.listCsv(SmetaDBHelper.TAB_BASE_MAT, db.listItemsMat()));
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from building the CSV, yields 1 and the error
                // toast.
                return 1;
            }
            return 0;
        }
    }
}
