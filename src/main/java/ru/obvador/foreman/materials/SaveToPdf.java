/*
 * Renders one materials estimate, chosen by smeta_id, to a PDF under external storage named after
 * the estimate, then opens it or passes it to FileUtil for sending. The constructor checks storage
 * and permission, then either starts ExportPdfTask at once or asks first through Dialog, whose Yes
 * button starts the same task. The task shows a progress dialog, writes the document through iText
 * on a background thread, and on the UI thread closes the database and shows a toast for result
 * code 0, 1 or 2. Header is attached to the writer as its page event.
 */
package ru.obvador.foreman.materials;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.MDSmetaMat;

public class SaveToPdf {

    Context context;
    DBMaterials database;
    File pdfFile, folder;
    /**
     * Boxed copy of the constructor argument, read by the task each time it queries the estimate.
     */
    Long smeta_id;
    AlertDialog confirmDialog;
    boolean dirReady;
    boolean sendAfterSave;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public SaveToPdf(Context c, long smeta_id, boolean sendAfterSave) {

        this.context = c;
        this.smeta_id = smeta_id;
        this.sendAfterSave = sendAfterSave;

        // Returns early with database and pdfFile null when storage isn't usable, so no dialog or
        // task starts.
        if (!StorageUtil.State(context) || !new Permission().Storage(context))
            return;

        database = new DBMaterials(context);
        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PROrab/"
                + context.getString(R.string.smeta_mat) + "/");
        // The file name is the estimate's name, so exporting the same estimate again targets the
        // same file and goes through the overwrite question.
        pdfFile = new File(folder, database.selectName(smeta_id).getName() + ".pdf");
        dirReady = pdfFile.getParentFile().exists() || pdfFile.getParentFile().mkdirs();

        // Same four cases as the price list export: sending reuses an existing file without asking
        // and asks when it is missing; opening asks only when the file already exists.
        if (sendAfterSave)
            if (pdfFile.exists())
                new ExportPdfTask().execute();

            else Dialog();

        else if (pdfFile.exists()) Dialog();

        else new ExportPdfTask().execute();
    }

    private void Dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(sendAfterSave ? context.getString(R.string.error_doc_not_save)
                : context.getString(R.string.file_overwrite));

        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            // dismiss() skips the cancel listener, so the database is left open for the task.
            confirmDialog.dismiss();
            new ExportPdfTask().execute();
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> confirmDialog.cancel());
        builder.setCancelable(true);
        // No, back and a touch outside all cancel, and with no task coming the database is closed
        // here.
        builder.setOnCancelListener(dialog -> database.close());

        confirmDialog = builder.create();

        confirmDialog.show();
    }

    final class ExportPdfTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Built with the task on the UI thread, shown in onPreExecute and cancelled in
         * onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        ExportPdfTask() {
        }

        @Override
        protected final Integer doInBackground(Void... params) {
            return exportToPdf();
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // Closed on every result code, since the task is the last user of the database.
            database.close();

            if (result == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + pdfFile,
                        Toast.LENGTH_LONG).show();
                // A failure to open or send is only logged; the saved file is kept.
                try {
                    if (sendAfterSave)
                        FileUtil.sendFile(context, pdfFile, context.getString(R.string.smeta_mat_));
                    else
                        FileUtil.openFile(context, pdfFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 1 means the output stream could not be opened, 2 an iText error while building the
            // document.
            if (result == 1)
                Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            if (result == 2)
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

        private Integer exportToPdf() {
            // Stays 0 unless one of the two catch blocks sets it.
            int fail = 0;

            try {
                Document document = new Document(PageSize.A4);
                PdfWriter writer = PdfWriter.getInstance(document,
                        new FileOutputStream(pdfFile));
                // The page event is set before open() so it also applies to the first page.
                writer.setPageEvent(new Header());
                document.open();
                PdfPTable table;
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                // "items" restarts numbering in each section, otherwise numbering runs through the list
                String set2 = PreferenceManager.getDefaultSharedPreferences(context).getString("numeration_smeta", "list");

                // The same bundled font at 10 pt for headings and 9 pt for table rows; IDENTITY_H
                // with embedding keeps the Cyrillic glyphs inside the file.
                Font arial = FontFactory.getFont("assets/calibriz.ttf", BaseFont.IDENTITY_H, true, 10);
                Font NORMAL = FontFactory.getFont("assets/calibriz.ttf", BaseFont.IDENTITY_H, true, 9);
                String cur = PrefsUtil.currency();
                // The heading carries the estimate's own date, not today's, formatted as
                // dd.MM.yyyy.
                Paragraph p = new Paragraph(context.getString(R.string.materials_title) + " от " + simpledateformat.format(database.selectName(smeta_id).getDate()), arial);

                document.add(p);

                document.add(new Paragraph(new Chunk("Объект: " + database.selectName(smeta_id).getName(), arial)));
                document.add(new Paragraph(new Chunk("Заказчик: " + database.selectName(smeta_id).getClient(), arial)));
                document.add(new Paragraph(new Chunk("Подрядчик: " + database.selectName(smeta_id).getContractor(), arial)));
                // A paragraph holding one space serves as a blank line between blocks.
                document.add(new Paragraph(new Chunk(" ")));

                // The relative widths sum to 17.7, so the name column gets about 51% and the
                // number column about 4% of a table that spans the full text width.
                table = new PdfPTable(new float[]{0.7f, 9, 2, 2, 2, 2});
                table.setWidthPercentage(100f);

                // One cell spanning all six columns titles the table; the column headings follow
                // in the order number, name, quantity, unit, price, sum, and every later row must
                // also fill six cells.
                PdfPCell columnHeader = new PdfPCell(new Phrase(context.getString(R.string.materials_title), arial));
                columnHeader.setColspan(6);
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.num), arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.name_mat), arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.quant), arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.ed), arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.price_value)
                        + " (" + cur + ")", arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                columnHeader = new PdfPCell(new Phrase(context.getString(R.string.sum)
                        + " (" + cur + ")", arial));
                columnHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(columnHeader);

                PdfPCell rowHeader;
                PdfPCell itHeader;
                // i numbers the material rows; dsum adds up their sums for the total line.
                int i = 1;
                double dsum = 0;
                ArrayList<MDSmetaMat> query = new ArrayList<>(database.list(smeta_id));
                for (int p1 = 0; p1 < query.size(); p1++) {
                    MDSmetaMat mdSmetaMat = query.get(p1);
                    // Section heading: an empty number cell plus a five-column name cell keep the
                    // row at six cells.
                    if (mdSmetaMat.getItem() != null) {
                        table.addCell(new PdfPCell(new Phrase("")));
                        itHeader = new PdfPCell(new Phrase(mdSmetaMat.getItem(), arial));
                        itHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
                        itHeader.setColspan(5);
                        table.addCell(itHeader);
                        // With "items" the numbering restarts at 1 after each heading, e.g. 1, 2
                        // then 1; otherwise it keeps counting through all sections.
                        if (set2.equals("items"))
                            i = 1;

                    } else if (mdSmetaMat.getItem() == null & mdSmetaMat.getSumItem() == 0) {
                        // Material rows are only those with no section text and a zero section
                        // sum; each adds its sum to dsum and advances i.
                        rowHeader = new PdfPCell(new Phrase("" + i, NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);

                        table.addCell(new PdfPCell(new Phrase(mdSmetaMat.getText(), NORMAL)));

                        rowHeader = new PdfPCell(new Phrase(mdSmetaMat.getQuantity(), NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);

                        rowHeader = new PdfPCell(new Phrase(mdSmetaMat.getMeasure(), NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);

                        rowHeader = new PdfPCell(new Phrase(mdSmetaMat.getPrice(), NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);

                        // Quantity and price go in as stored, while the sum is formatted through
                        // NF.
                        rowHeader = new PdfPCell(new Phrase(NF.format(mdSmetaMat.getSum()), NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);
                        dsum = dsum + new BigDecimal(mdSmetaMat.getSum()).doubleValue();
                        i++;
                    }
                    // Checked apart from the branches above, so any record with a non-zero section
                    // sum adds a subtotal row, heading or not, and such a record is never counted
                    // as a material row.
                    if (!(mdSmetaMat.getSumItem() == 0)) {
                        rowHeader = new PdfPCell(new Phrase(context.getString(R.string.total_item), NORMAL));
                        rowHeader.setColspan(5);
                        rowHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(rowHeader);

                        rowHeader = new PdfPCell(new Phrase(NF.format(mdSmetaMat.getSumItem()), NORMAL));
                        rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(rowHeader);
                    }
                }


                // A ratio of 0 or 1 leaves only the plain total; any other ratio adds a row
                // labelled by database.Ratio holding SumMat minus dsum, then the overall sum, e.g.
                // dsum 1000 and SumMat 1150 give 1000, 150 and 1150.
                if (!(database.selectName(smeta_id).getRatio() == 0) &&
                        !(database.selectName(smeta_id).getRatio() == 1)) {
                    rowHeader = new PdfPCell(new Phrase(context.getString(R.string.total), NORMAL));
                    rowHeader.setColspan(5);
                    rowHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(rowHeader);
                    rowHeader = new PdfPCell(new Phrase(NF.format(dsum), NORMAL));
                    rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(rowHeader);

                    rowHeader = new PdfPCell(new Phrase(database.Ratio(smeta_id), NORMAL));
                    rowHeader.setColspan(5);
                    rowHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(rowHeader);
                    rowHeader = new PdfPCell(new Phrase(NF.format(database.SumMat(smeta_id) - dsum), NORMAL));
                    rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(rowHeader);

                    rowHeader = new PdfPCell(new Phrase("Общая сумма:", NORMAL));
                    rowHeader.setColspan(5);
                    rowHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(rowHeader);
                    rowHeader = new PdfPCell(new Phrase(NF.format(database.SumMat(smeta_id)), NORMAL));
                    rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(rowHeader);
                } else {
                    rowHeader = new PdfPCell(new Phrase(context.getString(R.string.total), NORMAL));
                    rowHeader.setColspan(5);
                    rowHeader.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(rowHeader);
                    rowHeader = new PdfPCell(new Phrase(NF.format(dsum), NORMAL));
                    rowHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(rowHeader);
                }

                // The table is added only once it is complete, after all rows and total lines.
                document.add(table);

                // The note block is skipped when the note is null or empty; the null test comes
                // first so equals is never called on null.
                if (!(database.selectName(smeta_id).getNote() == null) &&
                        !database.selectName(smeta_id).getNote().equals("")) {
                    document.add(new Paragraph(new Chunk(" ")));
                    document.add(new Paragraph(new Chunk("Примечание: " + database.selectName(smeta_id).getNote(), arial)));

                }
                // Signature lines for the customer and the contractor end the document.
                document.add(new Paragraph(new Chunk(" ")));
                document.add(new Paragraph(new Chunk("От заказчика:  ________________________________________________________________________________", arial)));
                document.add(new Paragraph(new Chunk(" ")));
                document.add(new Paragraph(new Chunk("От подрядчика:  _______________________________________________________________________________", arial)));

                // Closing the document finishes the PDF and closes the writer's stream to pdfFile.
                document.close();

            } catch (FileNotFoundException e) {
                // Thrown when the FileOutputStream cannot be opened, e.g. when the folder is
                // missing or not writable.
                e.printStackTrace();
                fail = 1;
            } catch (DocumentException e) {
                e.printStackTrace();
                fail = 2;
            }

            return fail;
        }
    }
}
