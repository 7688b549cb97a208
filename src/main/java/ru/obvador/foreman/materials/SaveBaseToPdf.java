/*
 * Exports the materials price list from the database to a PDF in a folder on external storage,
 * then opens the file or sends it. The constructor checks storage and permission, then runs
 * PdfExportTask at once or first asks through Dialog, depending on sendAfterSave and whether the
 * file already exists. The task shows a progress dialog, builds the table in the background and
 * reports the outcome as a result code. The database opened in the constructor is closed either
 * when the task finishes or when the dialog is cancelled.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.MDPrice;

public class SaveBaseToPdf {
    Context context;
    AlertDialog dialog;
    DBMaterials database;
    boolean sendAfterSave;
    File pdfFile, pdfDir;
    boolean dirReady;

    public SaveBaseToPdf(Context context, boolean sendAfterSave) {
        this.context = context;
        this.sendAfterSave = sendAfterSave;
        // When storage is unavailable or permission is missing nothing happens and no database is
        // opened.
        if (StorageUtil.State(context) && new Permission().Storage(context)) {
            database = new DBMaterials(context);
            pdfDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PROrab/" + context.getString(R.string.price) + "/");
            pdfFile = new File(pdfDir, "Прайс на материалы.pdf");
            // True when the folder already exists or mkdirs could create it.
            dirReady = (pdfFile.getParentFile().exists()) || (pdfFile.getParentFile().mkdirs());
            // For sending, an existing file is rebuilt and sent right away, and a missing one
            // leads to the error_doc_not_save prompt; for saving, an existing file needs overwrite
            // confirmation and a missing one is built at once.
            if (this.sendAfterSave) {
                if (pdfFile.exists()) {
                    new PdfExportTask().execute();
                } else Dialog();
            } else {
                if (pdfFile.exists()) {
                    Dialog();
                } else {
                    new PdfExportTask().execute();
                }
            }
        }
    }

    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(sendAfterSave ? context.getString(R.string.error_doc_not_save) : context.getString(R.string.file_overwrite));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses dismiss rather than cancel, so the cancel listener does not close the
                // database the export task is about to read.
                SaveBaseToPdf.this.dialog.dismiss();
                new PdfExportTask().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SaveBaseToPdf.this.dialog.cancel();
            }
        });
        // "No", back or a touch outside all end in the cancel listener, which is the only place
        // the database is closed on this path.
        builder.setCancelable(true);
        // "No", back or a touch outside cancels the dialog, and no task will close the database then.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                database.close();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    final class PdfExportTask extends AsyncTask {
        /**
         * Created with the task object, so on the thread that builds the task.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected final Object doInBackground(Object[] params) {
            return buildPdf();
        }

        @Override
        protected final void onPostExecute(Object o) {
            // buildPdf returns 0 on success, 1 when the file cannot be opened for writing and 2 on
            // an iText document error; each code picks a toast below.
            Integer result = (Integer) o;
            super.onPostExecute(result);
            progressDialog.cancel();
            database.close();
            // On success the path is shown and the file is then sent or opened; failures of that
            // step are only logged.
            if (result == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + pdfFile, Toast.LENGTH_LONG).show();
                try {
                    if (sendAfterSave)
                        FileUtil.sendFile(context, pdfFile, context.getString(R.string.price));
                    else FileUtil.openFile(context, pdfFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result == 1) {
                Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            }
            if (result == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

        private Integer buildPdf() {
            try {
                Document document = new Document(PageSize.A4);
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                writer.setPageEvent(new Header());
                document.open();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                // "list" numbers rows straight through the whole table, while "items" restarts the
                // count after each section heading.
                String numeration = PreferenceManager.getDefaultSharedPreferences(context).getString("numeration_smeta", "list");
                // Identity-H encoding with embedding set to true lets the font draw Unicode text
                // such as Cyrillic in the PDF.
                Font font_cap = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 10);
                Font font_base = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 9);
                String currency = PrefsUtil.currency();
                Paragraph paragraph = new Paragraph(context.getString(R.string.price) + " от " + sdf.format(new Date()), font_cap);
                document.add(paragraph);
                paragraph = new Paragraph(new Chunk(" "));
                document.add(paragraph);
                // Relative widths: of a total of 18.7 the name column takes about 75% and the
                // number column about 4%.
                PdfPTable table = new PdfPTable(new float[]{0.7f, 14, 2, 2});
                table.setWidthPercentage(100);
                PdfPCell cell = new PdfPCell(new Phrase(context.getString(R.string.price), font_cap));
                // The title row spans all four columns.
                cell.setColspan(4);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(context.getString(R.string.num), font_cap));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(context.getString(R.string.name_mat), font_cap));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(context.getString(R.string.ed), font_cap));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", font_cap));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                ArrayList list = new ArrayList<>(database.list_base_mat());
                int k = 1;
                for (int i = 0; i < list.size(); i++) {
                    MDPrice item = (MDPrice) list.get(i);
                    // An item with non-null items is a section heading: an empty number cell, then
                    // the heading text; with sections A (two rows) and B (two rows), "list"
                    // numbering gives 1, 2, 3, 4 and "items" gives 1, 2, 1, 2.
                    if (item.getItems() != null) {
                        cell = new PdfPCell(new Phrase(""));
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(item.getItems(), font_cap));
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell.setColspan(5);
                        table.addCell(cell);
                        if (numeration.equals("items")) k = 1;
                    } else if (item.getItems() == null) {
                        // A material row fills four cells: number k, name, unit and price, and
                        // then k moves on by one.
                        cell = new PdfPCell(new Phrase(String.valueOf(k), font_base));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(item.getText(), font_base));
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(item.getMeasure(), font_base));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(item.getPrice(), font_base));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        k++;
                    }
                }
                document.add(table);
                // Closing the document writes the remaining content to pdfFile.
                document.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // FileOutputStream throws this when pdfFile cannot be created or opened, e.g. when
                // the folder is missing.
                return 1;
            } catch (DocumentException e) {
                e.printStackTrace();
                return 2;
            }
            return 0;
        }
    }
}
