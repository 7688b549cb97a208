/*
 * Exports the material price base to "Прайс на материалы.pdf" in a folder under storage, then
 * opens or shares the file. The constructor checks the storage state and the permission, opens
 * DBSmeta and, depending on send mode and whether the file exists, either starts PdfExportTask at
 * once or asks for confirmation first. PdfExportTask writes the document on a background thread
 * and returns a status of 0, 1 or 2. onPostExecute turns that status into a toast and an open or
 * share. The database is closed either by onPostExecute or by cancelling the confirmation dialog.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.itextpdf.text.Rectangle;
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
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

public class SaveBaseToPdf {

    DBSmeta db;
    File dir, pdfFile;
    boolean dirReady;
    Context context;
    boolean sendMode;
    /**
     * Kept so the Yes handler can dismiss the dialog that was created.
     */
    AlertDialog dialog;

    public SaveBaseToPdf(final Context context, boolean send) {
        this.context = context;
        sendMode = send;
        // On either failed check the constructor returns with db still null, and no dialog or task
        // is started.
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        db = new DBSmeta(context);

        dir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_mat) + "/");
        pdfFile = new File(dir, "Прайс на материалы.pdf");
        // True when the folder already existed or mkdirs created it.
        dirReady = pdfFile.getParentFile().exists() || pdfFile.getParentFile().mkdirs();

        // Send mode reuses an existing file by regenerating it and asks first only if there is
        // none. Save mode asks first only when it would overwrite.
        if (sendMode) {
            if(pdfFile.exists()) new PdfExportTask().execute();
            else Dialog();
        } else {
            if (pdfFile.exists()) Dialog();
            else new PdfExportTask().execute();
        }
    }

    private void Dialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        if (sendMode) adb.setMessage(context.getString(R.string.error_doc_not_save));
        else adb.setMessage(context.getString(R.string.file_overwrite));
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // dismiss does not fire the cancel listener, so the database stays open for the
                // task started next.
                dialog.dismiss();
                new PdfExportTask().execute();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel fires the OnCancelListener, which closes the database.
                dialog.cancel();
            }
        });
        adb.setCancelable(true);
        // "No", back or a touch outside cancels the dialog, and no task will close the database then.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                db.close();
            }
        });
        dialog = adb.create();
        dialog.show();
    }

    final class PdfExportTask extends AsyncTask {
        /**
         * Created together with the task, shown in onPreExecute and cancelled in onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected Integer doInBackground(Object[] params) {
            // The boxed status reaches onPostExecute as an Object.
            return buildPdf();

        }

        private Integer buildPdf() {
            try {
                // Base size 10 gives fonts of 9 for rows, 10 for headers and 14 for the title.
                float size = 10;
                Document document = new Document(PageSize.A4);
                PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                pdfWriter.setPageEvent(new Header());
                document.open();

                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH); // Format time

                // Defaults to "list", which numbers rows continuously; "items" restarts numbering
                // in each group.
                String numeration = PreferenceManager.getDefaultSharedPreferences(context).getString("numeration_smeta", "list");

                // Identity-H with embedding set to true, so Cyrillic text renders from the bundled
                // font.
                Font smollFont = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, size - 1);
                Font middleFont = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, size);
                Font bigFont = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, size + 4);
                String currency = PrefsUtil.currency();

                // A borderless one-column title block: the price title, then " от " followed by
                // today's date as dd.MM.yyyy.
                PdfPTable dateTable = new PdfPTable(1);
                dateTable.setWidthPercentage(100);
                PdfPCell dateCell = new PdfPCell(new Phrase(context.getString(R.string.price), bigFont));
                dateCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                dateCell.setBorder(Rectangle.NO_BORDER);
                dateTable.addCell(dateCell);
                dateCell = new PdfPCell(new Phrase(" от " + df.format(new Date()), middleFont));
                dateCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                dateCell.setBorder(Rectangle.NO_BORDER);
                dateTable.addCell(dateCell);
                document.add(dateTable);

                // A blank line that separates the title from the table.
                Paragraph whiteLine = new Paragraph(new Chunk(" "));
                document.add(whiteLine);

                // Relative widths 0.7:14:2:2 out of 18.7, so the name column takes about 75% of
                // the page width.
                PdfPTable table = new PdfPTable(new float[]{0.7f, 14, 2, 2});
                table.setWidthPercentage(100);

                PdfPCell cell = new PdfPCell(new Phrase(context.getString(R.string.num), middleFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(context.getString(R.string.name_mat), middleFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(context.getString(R.string.ed), middleFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(context.getString(R.string.price_value) + " (" + currency + ")", middleFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                int numb = 1;
                // Rows with a non-null getItems are group headings; the others are priced
                // materials.
                List<MDPrice> smetaItem = new ArrayList<>(db.out_list_price(SmetaDBHelper.TAB_BASE_MAT, db.listItemsMat()));
                for (int i = 0; i < smetaItem.size(); i++) {

                    MDPrice mdSmmetaData = smetaItem.get(i);
                    if (mdSmmetaData.getItems() != null) {
                        cell = new PdfPCell(new Phrase(""));
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(mdSmmetaData.getItems(), middleFont));
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell.setColspan(5);
                        table.addCell(cell);
                        // Two groups of three materials are numbered 1,2,3,1,2,3 with "items" and
                        // 1 to 6 with "list".
                        if (numeration.equals("items")) numb = 1;
                    } else if (mdSmmetaData.getItems() == null) {
                        // addCell returns the cell it added, so the alignment is set on that
                        // returned cell.
                        table.addCell(new PdfPCell(new Phrase(String.valueOf(numb), smollFont))).setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(new PdfPCell(new Phrase(mdSmmetaData.getText(), smollFont)));
                        table.addCell(new PdfPCell(new Phrase(mdSmmetaData.getMeasure(), smollFont))).setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(new PdfPCell(new Phrase((mdSmmetaData.getPrice()), smollFont))).setHorizontalAlignment(Element.ALIGN_CENTER);
                        numb++;
                    }
                }
                document.add(table);
                document.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 1;
            } catch (DocumentException e) {
                e.printStackTrace();
                return 2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Object o) {
            Integer status = (Integer) o;
            super.onPostExecute(status);
            progressDialog.cancel();
            // Runs after every status, so the database is closed once the export ends.
            db.close();
            if (status == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + pdfFile, Toast.LENGTH_LONG).show();
                try {
                    // Send mode shares the file using the price title as subject; otherwise the
                    // file is opened. Failures are only logged.
                    if (sendMode) FileUtil.sendFile(context,pdfFile,context.getString(R.string.price));
                    else FileUtil.openFile(context, pdfFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (status == 1)
                Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            if (status == 2)
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }
    }
}
