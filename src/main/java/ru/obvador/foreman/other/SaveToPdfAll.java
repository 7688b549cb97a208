/*
 * Saves a block of text as a one-page-stream A4 PDF and then opens or shares it. The constructor
 * checks storage state and permission, then builds the target path under the app folder, creates
 * the directories and starts SaveTask. SaveTask shows a progress dialog and writes the PDF on a
 * worker thread. It returns a result code that onPostExecute turns into a toast, and on success
 * into a share or open of the file.
 */
package ru.obvador.foreman.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import ru.obvador.foreman.other.pdf_util.Header;
import ru.obvador.foreman.other.utils.FileUtil;
import ru.obvador.foreman.other.utils.Permission;
import ru.obvador.foreman.other.utils.PrefsUtil;
import ru.obvador.foreman.other.utils.StorageUtil;

public class SaveToPdfAll {

    public Context context;
    /**
     * Holds the fileLink argument, the subfolder name, which is reused as the name passed to
     * FileUtil.sendFile.
     */
    public String fileName;
    public String text;
    /**
     * Chooses the action after a successful save: true shares the file, false opens it.
     */
    public boolean send;
    public File file;

    public SaveToPdfAll(Context c, String name, String fileLink, String data, boolean b, long obj_id) {
        context = c;
        fileName = fileLink;
        text = data;
        send = b;
        // Returns before file is set and before any task starts, so nothing is written and no
        // message comes from this class when storage or permission is missing.
        if (!StorageUtil.State(c))
            return;
        if (!new Permission().Storage(c))
            return;
        String root_path;
        // An obj_id of 0 means the document belongs to no object. Otherwise the path nests under
        // that object's name; for example, an object named Дом with fileLink X gives
        // "Объекты/Дом/<calculation string>/X".
        if (obj_id != 0) {
            DBObjects mDb = new DBObjects(context);
            root_path = "Объекты/" + mDb.selectObject(obj_id).getName() + "/" + context.getString(R.string.calculation) + "/" + fileLink;
        } else {
            root_path = context.getString(R.string.calculation) + "/" + fileLink;
        }

        File sdFile = new File(FileUtil.Storage() + "/"
                + context.getString(R.string.app_path) + "/" + root_path + "/");
        // The name comes from the caller unfiltered, so characters not allowed in file names only
        // show up later as a FileNotFoundException in the task.
        file = new File(sdFile, name + ".pdf");
        // mkdirs creates every missing parent, and its result is not checked; a failure here
        // surfaces as FileNotFoundException when the stream opens.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // file, text and context must all be set before this point, because the task reads them
        // from the outer instance on its own thread.
        new SaveTask().execute();

    }

    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Built when the task is constructed, using the context given to the outer constructor.
         */
        public final ProgressDialog pd = new ProgressDialog(context);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(context.getString(R.string.wait));
            pd.show();

        }

        @Override
        public Integer doInBackground(Void... params) {
            FileOutputStream fos = null;
            try {

                Document document = new Document(PageSize.A4);
                fos = new FileOutputStream(file);
                PdfWriter writer = PdfWriter.getInstance(document,
                        fos);
                Header event = new Header();
                // The Header page event runs for each page iText starts, so a long text that
                // spills onto extra pages gets it on each one.
                writer.setPageEvent(event);
                document.open();
                // The font file is looked up as "assets/<name>.ttf" with the name taken from
                // preferences. Identity-H with embedding on writes Unicode glyphs into the PDF, so
                // Cyrillic text renders, at size 10.
                String typefaceLink = "assets/" + PrefsUtil.Font() + ".ttf";
                Font font = FontFactory.getFont(typefaceLink, "Identity-H", true, 10);

                Paragraph paragraph = new Paragraph();
                // The whole text goes in as one chunk in one paragraph, and iText wraps the lines
                // and breaks the pages itself.
                paragraph.add(new Chunk(text, font));
                document.add(paragraph);

                // Closing the document flushes the PDF to the stream, and the finally block then
                // closes the stream.
                document.close();

            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Example: a name of "a:b" gives the file "a:b.pdf", which contains ':' and so
                // returns 3 instead of the generic code 1.
                if (file.getName().contains("\"")) {
                    return 3;
                } else if (file.getName().contains("<")) {
                    return 3;
                } else if (file.getName().contains(">")) {
                    return 3;
                } else if (file.getName().contains(":")) {
                    return 3;
                } else if (file.getName().contains("/")) {
                    return 3;
                } else if (file.getName().contains("\\")) {
                    return 3;
                } else if (file.getName().contains("|")) {
                    return 3;
                } else if (file.getName().contains("?")) {
                    return 3;
                } else if (file.getName().contains("*")) {
                    return 3;
                } else {
                    return 1;
                }
            } catch (DocumentException de) {
                FirebaseCrashlytics.getInstance().recordException(de);
                return 2;
            } finally {
                // fos stays null when opening the file threw, so only a stream that was actually
                // opened gets closed. Close errors are logged and do not change the result.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            // Reached only when no caught exception occurred.
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any exception from dismissing is recorded and ignored, so the result handling below
            // still runs.
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (result == 0) {
                // The toast shows the full path of the saved file.
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + file, Toast.LENGTH_LONG)
                        .show();
                if (send) {
                    FileUtil.sendFile(context, file, fileName);
                } else {
                    FileUtil.openFile(context, file);
                }
            }
            if (result == 1) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            // Codes 1 and 2 show the same write-error message, and the distinction between them
            // stays only in the recorded exception.
            if (result == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (result == 3) {
                Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
            }
        }
    }
}
