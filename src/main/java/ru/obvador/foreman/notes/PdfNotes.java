/*
 * Writes the chosen notes into an A4 PDF in the app folder on shared storage and then opens the
 * file. The constructor checks storage state and permission, builds the target path, nesting it
 * under a folder named after the object when an object ID is given, creates missing folders and
 * starts the Write task. Write shows a progress dialog, reads each note's text from DBNotes in the
 * background, and on completion reports a result code with a toast and closes the database helper.
 * Dialog asks whether to overwrite and on Yes runs Write again.
 */
package ru.obvador.foreman.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class PdfNotes {
    private Context ctx;
    private DBNotes mDBConnector;
    /**
     * IDs of the notes to write, in the order their text appears in the PDF.
     */
    private long[] id;
    private AlertDialog alert;
    /**
     * Target file, set once in the constructor and shared with Write and its error handling.
     */
    private File sdFile;

    PdfNotes(Context ctx, String filename, long[] id, long object_id) {
        this.ctx = ctx;
        this.id = id;
        // If storage is unavailable or permission is missing, the constructor returns before
        // opening the database or starting the task, so nothing is written.
        if (!StorageUtil.State(ctx))
            return;
        if (!(new Permission().Storage(ctx))) {
            return;
        }
        mDBConnector = new DBNotes(ctx);

        File path;
        String path_folder;

        path_folder = ctx.getString(R.string.notes);
        // Добавляем в путь имя объекта
        if (object_id != 0)
            path_folder = "Объекты/" + (new DBObjects(ctx)).selectObject(object_id).getName() + "/" + path_folder;

        path = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + path_folder + "/");

        // The name is used as typed plus ".pdf". A name with reserved characters makes opening the
        // stream fail, which doInBackground maps to code 3.
        sdFile = new File(path, filename + ".pdf");
        if (!sdFile.getParentFile().exists())
            sdFile.getParentFile().mkdirs();
        new Write().execute();
    }

    /**
     * Yes dismisses the question and starts a new Write over the same file; No cancels it.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.file_overwrite));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.dismiss();
                new Write().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.cancel();
            }
        });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    class Write extends AsyncTask<Void, Void, Integer> {
        /**
         * Created with the task on the UI thread, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileOutputStream fos = null;
            try {
                Document document = new Document(PageSize.A4);
                fos = new FileOutputStream(sdFile);
                PdfWriter writer = PdfWriter.getInstance(document, fos);
                writer.setPageEvent(new Header());
                document.open();
                StringBuilder arr = new StringBuilder();
                // All notes are joined into one string, each preceded by two newlines, and added
                // as a single paragraph.
                for (long ids : id) {
                    arr.append("\n\n");
                    arr.append(mDBConnector.note(ids));
                }
                // Font file named in preferences, loaded from assets with Identity-H encoding and
                // embedded at size 10, so non-Latin text can be encoded.
                Font f7 = FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf", "Identity-H", true, 10);

                Paragraph p = new Paragraph();
                p.add(new Chunk(arr.toString(), f7));
                document.add(p);

                document.close();
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // The name is checked only after opening fails; any of these characters gives code
                // 3, otherwise the result is code 1.
                if (sdFile.getName().contains("\"")) return 3;
                if (sdFile.getName().contains("<")) return 3;
                if (sdFile.getName().contains(">")) return 3;
                if (sdFile.getName().contains(":")) return 3;
                if (sdFile.getName().contains("/")) return 3;
                if (sdFile.getName().contains("\\")) return 3;
                if (sdFile.getName().contains("|")) return 3;
                if (sdFile.getName().contains("?")) return 3;
                if (sdFile.getName().contains("*")) return 3;
                return 1;
            } catch (DocumentException e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                sdFile.delete();
                return 2;
            } finally {
                // The stream is closed in every case, and a failure to close is only logged.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e3) {
                        FirebaseCrashlytics.getInstance().recordException(e3);
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);

            try {
                // Any exception from dismissing is logged so that the result is still reported.
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (res == 0) {
                Toast.makeText(ctx, ctx.getString(R.string.saved_file_sd) + String.valueOf(sdFile), Toast.LENGTH_LONG)
                        .show();
                // On success the full path is shown and the file is handed to FileUtil.openFile.
                FileUtil.openFile(ctx, sdFile);
            }
            // The database helper is closed whatever the result code.
            mDBConnector.close();
            if (res == 1)
                Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG)
                        .show();
            if (res == 2)
                Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG)
                        .show();
            if (res == 3)
                Toast.makeText(ctx, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG)
                        .show();
        }
    }
}
