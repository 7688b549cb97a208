/*
 * Writes a PDF holding a title and a block of text into the app's calculations storage, then
 * shares or opens it. The constructor checks storage state and permission, builds the target path,
 * creates missing parent folders and starts the Write task; if either check fails, nothing is
 * written. Write shows a progress dialog and builds the PDF off the main thread. It maps the
 * outcome to a numeric code, which onPostExecute turns into a toast and, on success, into the
 * follow-up action chosen by flag.
 */
package ru.obvador.foreman.tools;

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

public class SaveToPdfAll {
    
    private AlertDialog alert;
    private File sdFile;
    private String folder, text;
    /**
     * When true, the finished file is sent with FileUtil.sendFile; otherwise it is opened with
     * FileUtil.openFile.
     */
    private boolean flag;
    
    Context ctx;
    
    public SaveToPdfAll(Context ctx,
                        String filename,
                        String folder1,
                        String text1,
                        boolean flag1,
                        long id) {
        this.ctx = ctx;
        folder = folder1;
        text = text1;
        flag = flag1;
        
        if (!StorageUtil.State(ctx)) return;
        Permission permission = new Permission();
        if (!permission.Storage(ctx)) return;
        
        
        String path = ctx.getString(R.string.calculation)+"/"+ folder;
        // A nonzero id files the document under the object's own folder: id 5 for an object named
        // House gives the objects folder, then House, then the calculation and folder parts. Id 0
        // means no object and keeps the plain calculations path.
        if (id != 0) path = "Объекты/"+new DBObjects(ctx).selectObject(id).getName()+"/"+path;
        File sdPath = new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/"+path+"/");
        sdFile = new File(sdPath, filename + ".pdf");
        // mkdirs creates every missing level, which the object branch needs because the object's
        // folder may not exist yet.
        if(!sdFile.getParentFile().exists()) sdFile.getParentFile().mkdirs();
        new Write().execute();
    }
    
    private void Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (flag)builder.setMessage(ctx.getString(R.string.error_doc_not_save));
        else builder.setMessage(ctx.getString(R.string.file_overwrite));
        // Добавляем кнопки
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
        // Создаем диалоговое окно с помощью класса AlertDialog
        builder.setCancelable(true);
        alert = builder.create();
        // Выводим на экран диалоговое окно
        alert.show();
    }
    
    class Write extends AsyncTask<Void, Void, Integer>{
        final ProgressDialog pd = new ProgressDialog(ctx);
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }
        
        @Override
        protected Integer doInBackground(Void... voids) {
            FileOutputStream fos = null;
            try {
                Document document;
                document = new Document(PageSize.A4);
                fos = new FileOutputStream(sdFile);
                PdfWriter.getInstance(document, fos)
                        .setPageEvent(new Header());
                document.open();
                // The font file is taken from assets under the name from PrefsUtil.Font(), loaded
                // with Identity-H encoding, embedded and at size 10, so characters outside Latin-1
                // can be rendered.
                com.itextpdf.text.Font font = FontFactory.getFont("assets/"+ PrefsUtil.Font()+".ttf",
                        "Identity-H", true, 10);
                // The content is the folder name as a heading, a blank line, then the text, all in
                // the same font.
                Paragraph p = new Paragraph();
                p.add(new Chunk(folder, font));
                p.add(new Chunk("\n\n", font));
                p.add(new Chunk(text, font));
                document.add(p);
                document.close();
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Names are checked only after opening the file failed: a filename a:b becomes
                // a:b.pdf, contains a colon and yields 3, so the user sees the
                // forbidden-characters message instead of the generic write error.
                if (sdFile.getName().contains("\"")) return 3;
                if (sdFile.getName().contains("<")) return 3;
                if(sdFile.getName().contains(">")) return 3;
                if(sdFile.getName().contains(":")) return 3;
                if(sdFile.getName().contains("/")) return 3;
                if(sdFile.getName().contains("\\")) return 3;
                if(sdFile.getName().contains("|")) return 3;
                if(sdFile.getName().contains("?")) return 3;
                if(sdFile.getName().contains("*")) return 3;
                return 1;
            } catch (DocumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } finally {
                // The stream is closed in every outcome, including the early returns above; a
                // failure to close is only reported.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            return 0;
        }
        
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // A failure to dismiss is reported, not thrown, so the result toast below is still
                // shown.
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            
            // Codes 1 and 2 show the same write-error message; only code 3 names the forbidden
            // characters.
            if (integer == 0) {
                Toast.makeText(ctx, ctx.getString(R.string.saved_file_sd)+ sdFile, Toast.LENGTH_LONG).show();
                if (flag) FileUtil.sendFile(ctx, sdFile, folder);
                else FileUtil.openFile(ctx, sdFile);
            }
            if (integer == 1) Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG).show();
            if (integer == 2) Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG).show();
            if (integer == 3) Toast.makeText(ctx, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *",
                                             Toast.LENGTH_LONG).show();
        }
    }
}
