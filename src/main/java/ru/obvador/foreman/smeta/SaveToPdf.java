/*
 * Builds a PDF estimate for one job and then opens it or hands it off for sending. The constructor
 * checks storage and permission, works out the target file from the job name, and then either
 * starts SaveTask at once or asks first through Dialog. SaveTask runs generatePdf off the UI
 * thread. generatePdf loads the preferences, fonts and currency into fields, writes a heading and
 * the job details, then calls doc_work and doc_mat to add the works and materials tables.
 * onPostExecute closes the database and turns the numeric result of generatePdf into a toast,
 * followed by opening or sending the file.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Header;
import ru.obvador.foreman.other.Permission;
import ru.obvador.foreman.other.StorageState;

@SuppressLint("SimpleDateFormat")
public class SaveToPdf {

    /**
     * Shared state: numberingMode, dateFormat, the fonts and currency stay unset until generatePdf
     * assigns them, so doc_work and doc_mat only work when called from generatePdf after that
     * point.
     */
    Context context;
    Long jobId;
    String numberingMode;
    DBSmeta db;
    File folder, pdfFile;
    SimpleDateFormat dateFormat;
    Font smallFont, normalFont, titleFont;
    AlertDialog dialog;
    String currency;
    boolean sendAfterSave, folderReady, includeJobs, includeMaterials;

    /**
     * Nothing is saved when either the storage check or the permission check fails, because the
     * method returns before db is created. The file goes to Storage/PROrab/<smeta folder>/<job
     * name>/<job name>.pdf.
     */
    public SaveToPdf(Context context, long jobId, boolean sendAfterSave, boolean includeJobs, boolean includeMaterials) {
        this.context = context;
        this.jobId = jobId;
        this.sendAfterSave = sendAfterSave;
        this.includeJobs = includeJobs;
        this.includeMaterials = includeMaterials;
        if (!new StorageState().State(context)) return;
        if (!new Permission().State(context)) return;
        db = new DBSmeta(context);
        folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.smeta_folder) + "/" + db.selectName(jobId).getName() + "/");
        String docName = db.selectName(jobId).getName();
        pdfFile = new File(folder, docName + ".pdf");
        // Creates the job folder when it is missing; mkdirs also creates any missing parent
        // folders on the way.
        folderReady = pdfFile.getParentFile().exists() || pdfFile.getParentFile().mkdirs();
        // Choice table: when sending, an existing file is sent again without a prompt and a
        // missing file brings up the dialog. When only saving, an existing file brings up the
        // overwrite dialog and a missing file is written at once.
        if (sendAfterSave) {
            if (pdfFile.exists()) new SaveTask().execute();
            else Dialog();
        } else {
            if (pdfFile.exists()) Dialog();
            else new SaveTask().execute();
        }
    }

    /**
     * Shows a yes/no prompt whose text depends on sendAfterSave. Yes runs SaveTask. No, back or
     * touching outside cancels the dialog, and the cancel listener then closes db, since no task
     * will run to close it.
     */
    private void Dialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(sendAfterSave ? context.getString(R.string.error_doc_not_save)
                : context.getString(R.string.file_overwrite));
        adb.setPositiveButton(R.string.yes, (dialog, which) -> {
            // dismiss does not fire the cancel listener, so db stays open for SaveTask, and
            // SaveTask's onPostExecute closes it later.
            dialog.dismiss();
            new SaveTask().execute();
        });
        adb.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        adb.setOnCancelListener(dialog -> db.close());
        adb.setCancelable(true);
        dialog = adb.create();
        dialog.show();
    }

    /**
     * Adds the works table to the document: a title row, a header row, one row per list entry,
     * then the totals. Any DocumentException from adding the table is caught here, so a failure in
     * this table does not stop the rest of the document.
     */
    public void doc_work(Document document) {
        // Relative widths add up to 17.7, so the number column gets about 4% of the page width,
        // the description about 51%, and each of the other four about 11%. Every row below fills
        // exactly six columns so the cells line up.
        PdfPTable table = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
        table.setWidthPercentage(100);
        PdfPCell cellHeaderTitle = new PdfPCell(new Phrase(context.getString(R.string.smeta_job), normalFont));
        cellHeaderTitle.setColspan(6);
        // An alignment value of 1 is Element.ALIGN_CENTER.
        cellHeaderTitle.setHorizontalAlignment(1);
        table.addCell(cellHeaderTitle);

        PdfPCell cell_num = new PdfPCell(new Phrase(context.getString(R.string.num), normalFont));
        cell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_num);

        PdfPCell cell_work = new PdfPCell(new Phrase(context.getString(R.string.vid_work), normalFont));
        cell_work.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_work);

        PdfPCell cell_q = new PdfPCell(new Phrase(context.getString(R.string.quant), normalFont));
        cell_q.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_q);

        PdfPCell cell_ed = new PdfPCell(new Phrase(context.getString(R.string.ed), normalFont));
        cell_ed.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_ed);

        PdfPCell cell_price = new PdfPCell(new Phrase(context.getString(R.string.price_value) +
                " (" + currency + ")", normalFont));
        cell_price.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_price);

        PdfPCell cell_s = new PdfPCell(new Phrase(context.getString(R.string.sum) + " (" + currency + ")", normalFont));
        cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_s);

        // ItSum is the running total printed in the "total" row. i is the row number shown in the
        // first column.
        double ItSum = 0;
        List<MDSmeta> md;
        md = new ArrayList<>(db.out_list_job(jobId));
        int i = 1;
        for (int j = 0; j < md.size(); j++) {
            MDSmeta smeta = md.get(j);

            // An entry with a non-null item is a section heading. It is drawn as an empty number
            // cell plus the heading text spanning the other five columns.
            if (smeta.getItem() != null) {
                PdfPCell cell_item = new PdfPCell(new Phrase(""));
                table.addCell(cell_item);
                PdfPCell cell_item1 = new PdfPCell(new Phrase(smeta.getItem(), normalFont));
                cell_item1.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell_item1.setColspan(5);
                table.addCell(cell_item1);
                // In "items" mode numbering restarts at each heading. For rows A and B under
                // heading X and row C under heading Y, "items" gives 1, 2, 1, while "list" (the
                // default) gives 1, 2, 3.
                if (numberingMode.equals("items")) {
                    i = 1;
                }
            } else if (smeta.getItem() == null & smeta.getSumItem() == 0f) {
                PdfPCell cell_num1 = new PdfPCell(new Phrase(String.valueOf(i), smallFont));
                cell_num1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_num1);

                PdfPCell cell_work1 = new PdfPCell(new Phrase(smeta.getText(), smallFont));
                table.addCell(cell_work1);

                PdfPCell cell_q1 = new PdfPCell(new Phrase(smeta.getQuantity(), smallFont));
                cell_q1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_q1);

                PdfPCell cell_ed1 = new PdfPCell(new Phrase(smeta.getMeasure(), smallFont));
                cell_ed1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_ed1);

                PdfPCell cell_price1 = new PdfPCell(new Phrase(NF.format(smeta.getPrice()), smallFont));// цена работы
                cell_price1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_price1);

                PdfPCell cell_s1 = new PdfPCell(new Phrase(NF.format(smeta.getSum()), smallFont));
                cell_s1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_s1);
                i++;
            }
            // An entry with a non-zero section subtotal adds a right-aligned "total for item" row.
            // This check is separate from the branches above, so a heading entry that also carries
            // a subtotal produces both rows.
            if (smeta.getSumItem() != 0f) {
                PdfPCell cell_itemS1 = new PdfPCell(new Phrase(context.getString(R.string.total_item), smallFont));
                cell_itemS1.setColspan(5);
                cell_itemS1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell_itemS1);

                PdfPCell sum_itemS = new PdfPCell(new Phrase(NF.format(smeta.getSumItem()), smallFont));
                sum_itemS.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(sum_itemS);
            }
            // Every entry's sum is rounded half-up to two decimals before it is added, whatever
            // kind of entry it is. For example, 12.346 becomes 12.35.
            BigDecimal bg = new BigDecimal(smeta.getSum());
            bg = bg.setScale(2, BigDecimal.ROUND_HALF_UP);
            ItSum = bg.doubleValue() + ItSum;
        }

        PdfPCell itSum = new PdfPCell(new Phrase(context.getString(R.string.total), smallFont));
        itSum.setColspan(5);
        itSum.setHorizontalAlignment(Element.ALIGN_RIGHT);
        itSum.setBorder(0);
        table.addCell(itSum);
        // An empty RatioJob string means the total row alone is printed. Otherwise three rows
        // follow: the computed total, the ratio text as a label next to SumJob minus ItSum, and
        // the overall SumJob.
        if (db.RatioJob(jobId).equals("")) {
            PdfPCell sum_it = new PdfPCell(new Phrase(NF.format(ItSum), smallFont));
            sum_it.setHorizontalAlignment(Element.ALIGN_CENTER);
            sum_it.setBorder(0);
            table.addCell(sum_it);
        } else {
            PdfPCell sum_it = new PdfPCell(new Phrase(NF.format(ItSum), smallFont));
            sum_it.setHorizontalAlignment(Element.ALIGN_CENTER);
            sum_it.setBorder(0);
            table.addCell(sum_it);
            PdfPCell ratio = new PdfPCell(new Phrase(db.RatioJob(jobId), smallFont));
            ratio.setColspan(5);
            ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
            ratio.setBorder(0);
            table.addCell(ratio);
            // Example: with SumJob 1100 and ItSum 1000, this row shows 100 and the next one shows
            // 1100.
            PdfPCell ratioSum = new PdfPCell(new Phrase(NF.format(db.SumJob(jobId) - ItSum), smallFont));
            ratioSum.setHorizontalAlignment(Element.ALIGN_CENTER);
            ratioSum.setBorder(0);
            table.addCell(ratioSum);
            PdfPCell total = new PdfPCell(new Phrase("Общая сумма:", smallFont));
            total.setColspan(5);
            total.setHorizontalAlignment(Element.ALIGN_RIGHT);
            total.setBorder(0);
            table.addCell(total);
            PdfPCell totalSum = new PdfPCell(new Phrase(NF.format(db.SumJob(jobId)), smallFont));
            totalSum.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalSum.setBorder(0);
            table.addCell(totalSum);
        }
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void doc_mat(Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(new float[]{0.7f, 9f, 2f, 2f, 2f, 2f});
        table.setWidthPercentage(100);
        PdfPCell cellHeaderTitle = new PdfPCell(new Phrase(context.getString(R.string.materials_title), normalFont));
        cellHeaderTitle.setColspan(6);
        cellHeaderTitle.setHorizontalAlignment(1);
        table.addCell(cellHeaderTitle);

        PdfPCell cell_num = new PdfPCell(new Phrase(context.getString(R.string.num), normalFont));
        cell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_num);

        PdfPCell cell_mat = new PdfPCell(new Phrase(context.getString(R.string.name_mat), normalFont));
        cell_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_mat);
        PdfPCell cell_q = new PdfPCell(new Phrase(context.getString(R.string.quant), normalFont));
        cell_q.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_q);

        PdfPCell cell_ed = new PdfPCell(new Phrase(context.getString(R.string.ed), normalFont));
        cell_ed.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_ed);

        PdfPCell cell_price = new PdfPCell(new Phrase(context.getString(R.string.price_value) +
                " (" + currency + ")", normalFont));
        cell_price.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_price);

        PdfPCell cell_s = new PdfPCell(new Phrase(context.getString(R.string.sum) +
                " (" + currency + ")", normalFont));
        cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell_s);

        // Sum collects only plain material rows. Each row is added as the double value without
        // rounding, unlike the rounded running total in doc_work.
        double Sum = 0;
        int i = 1;

        List<MDSmeta> md;
        md = new ArrayList<>(db.out_list_mat(jobId));

        for (int j = 0; j < md.size(); j++) {
            MDSmeta smeta = md.get(j);
            if (smeta.getItem() != null) {
                PdfPCell cell_item = new PdfPCell(new Phrase(""));
                table.addCell(cell_item);
                PdfPCell cell_item1 = new PdfPCell(new Phrase(smeta.getItem(), normalFont));
                cell_item1.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell_item1.setColspan(5);
                table.addCell(cell_item1);
                if (numberingMode.equals("items")) {
                    i = 1;
                }
            } else if (smeta.getItem() == null & smeta.getSumItem() == 0f) {
                PdfPCell cell_num1 = new PdfPCell(new Phrase(String.valueOf(i), smallFont));
                cell_num1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_num1);
                PdfPCell cell_mat1 = new PdfPCell(new Phrase(smeta.getText(), smallFont));
                table.addCell(cell_mat1);
                PdfPCell cell_price1 = new PdfPCell(new Phrase(smeta.getQuantity(), smallFont));
                cell_price1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_price1);
                PdfPCell cell_q1 = new PdfPCell(new Phrase(smeta.getMeasure(), smallFont));
                cell_q1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_q1);
                PdfPCell cell_ed1 = new PdfPCell(new Phrase(NF.format(smeta.getPrice()), smallFont));
                cell_ed1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_ed1);
                PdfPCell cell_s1 = new PdfPCell(new Phrase(NF.format(smeta.getSum()), smallFont));
                cell_s1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell_s1);
                i++;
                Sum = Sum + new BigDecimal(smeta.getSum()).doubleValue();
            }
            if (smeta.getSumItem() != 0f) {
                PdfPCell cell_itemS1 = new PdfPCell(new Phrase(context.getString(R.string.total_item), smallFont));
                cell_itemS1.setColspan(5);
                cell_itemS1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell_itemS1);
                PdfPCell sum_itemS = new PdfPCell(new Phrase(NF.format(smeta.getSumItem()), smallFont));
                sum_itemS.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(sum_itemS);
            }
        }

        PdfPCell itSum = new PdfPCell(new Phrase(context.getString(R.string.total), smallFont));
        itSum.setColspan(5);
        itSum.setHorizontalAlignment(Element.ALIGN_RIGHT);
        itSum.setBorder(0);
        table.addCell(itSum);
        // Same three-row ratio layout as in doc_work, based on RatioMat and SumMat. The middle row
        // shows SumMat minus the local Sum.
        if (db.RatioMat(jobId).equals("")) {
            PdfPCell sumIt = new PdfPCell(new Phrase(NF.format(Sum), smallFont));
            sumIt.setHorizontalAlignment(Element.ALIGN_CENTER);
            sumIt.setBorder(0);
            table.addCell(sumIt);
        } else {
            PdfPCell SumIt = new PdfPCell(new Phrase(NF.format(Sum), smallFont));
            SumIt.setHorizontalAlignment(Element.ALIGN_CENTER);
            SumIt.setBorder(0);
            table.addCell(SumIt);
            PdfPCell ratio = new PdfPCell(new Phrase(db.RatioMat(jobId), smallFont));
            ratio.setColspan(5);
            ratio.setHorizontalAlignment(Element.ALIGN_RIGHT);
            ratio.setBorder(0);
            table.addCell(ratio);
            PdfPCell ratioSum = new PdfPCell(new Phrase(NF.format(db.SumMat(jobId) - Sum), smallFont));
            ratioSum.setHorizontalAlignment(Element.ALIGN_CENTER);
            ratioSum.setBorder(0);
            table.addCell(ratioSum);
            PdfPCell total = new PdfPCell(new Phrase("Общая сумма:", smallFont));
            total.setColspan(5);
            total.setHorizontalAlignment(Element.ALIGN_RIGHT);
            total.setBorder(0);
            table.addCell(total);
            PdfPCell totalSum = new PdfPCell(new Phrase(NF.format(db.SumMat(jobId)), smallFont));
            totalSum.setHorizontalAlignment(Element.ALIGN_CENTER);
            totalSum.setBorder(0);
            table.addCell(totalSum);
        }

        document.add(table);
    }

    /**
     * Background job that writes the PDF. Result codes: 0 means written, 1 means the file could
     * not be opened for another reason, 2 means a document error, and 3 means the file name holds
     * a forbidden character.
     */
    final class SaveTask extends AsyncTask<Void, Integer, Integer> {

        final ProgressDialog pDialog;

        {
            // The progress dialog is built when the task object is created, on the thread that
            // calls execute, and is shown in onPreExecute.
            pDialog = new ProgressDialog(context);
        }

        @Override
        protected final Integer doInBackground(final Void... som) {
            // Runs on a worker thread. generatePdf reads the database and fills the shared fields
            // here, before onPostExecute runs on the UI thread.
            return generatePdf();
        }

        @Override
        protected final void onPostExecute(final Integer i) {
            super.onPostExecute(i);
            pDialog.cancel();
            // db is closed after every result, so this SaveTask run is its last use.
            db.close();
            // On success the path is shown in a toast. The file is then passed to
            // FileUtil.sendFile with the estimate label when sending, or to FileUtil.openFile
            // otherwise. An IOException from either call is only printed.
            if (i == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + pdfFile, Toast.LENGTH_LONG).show();
                try {
                    if (sendAfterSave) FileUtil.sendFile(context, pdfFile, context.getString(R.string.smeta_));
                    else FileUtil.openFile(context, pdfFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (i == 1) Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            if (i == 2) Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            if (i == 3) Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *"
                    ,Toast.LENGTH_LONG).show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage(context.getString(R.string.wait));
            pDialog.show();
        }

        /**
         * Writes the whole document in a fixed order: title and date, the job name, estimated
         * cost, client and contractor lines, the optional works and materials tables, the cost
         * again right-aligned, the optional note, and two signature lines. It returns 0 only when
         * no exception was caught.
         */
        private Integer generatePdf() {
            FileOutputStream out = null;
            try {
                Document document = new Document(PageSize.A4);
                out = new FileOutputStream(pdfFile);
                PdfWriter writer = PdfWriter.getInstance(document, out);
                // Header is registered as the writer's page event, so it is called as pages are
                // produced.
                writer.setPageEvent(new Header());
                document.open();
                dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // numberingMode falls back to "list" when the "numeration_smeta" preference is not
                // set.
                numberingMode = sharedPref.getString("numeration_smeta", "list");
                // The three fonts share one Calibri file from the assets with IDENTITY_H encoding
                // and embedding on. Only the size differs: 10 for normal text, 9 for table rows
                // and 14 for the title.
                normalFont = FontFactory.getFont("assets/calibriz.ttf", BaseFont.IDENTITY_H, true, 10);
                smallFont = FontFactory.getFont("assets/calibriz.ttf", BaseFont.IDENTITY_H, true, 9);
                titleFont = FontFactory.getFont("assets/calibriz.ttf", BaseFont.IDENTITY_H, true, 14);
                currency = db.Cur(context, jobId);
                PdfPTable pdfPTable = new PdfPTable(1);
                pdfPTable.setWidthPercentage(100);
                PdfPCell headTitle = new PdfPCell(new Phrase(context.getString(R.string.object_smeta_title), titleFont));
                headTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
                headTitle.setBorder(0);
                pdfPTable.addCell(headTitle);
                // The job date is written as day.month.year with two-digit day and month and a
                // four-digit year.
                PdfPCell docDate = new PdfPCell(new Phrase(" от " + dateFormat.format(db.selectName(jobId)
                        .getDate()), normalFont));
                docDate.setHorizontalAlignment(Element.ALIGN_CENTER);
                docDate.setBorder(0);
                pdfPTable.addCell(docDate);
                document.add(pdfPTable);

                // The estimated cost counts only the parts selected for output. For example, with
                // includeJobs true and includeMaterials false it equals SumJob alone.
                float Js;
                if (includeJobs) Js = db.SumJob(jobId);
                else Js = 0;

                float Ms;
                if (includeMaterials) Ms = db.SumMat(jobId);
                else Ms = 0;

                document.add(new Paragraph(new Chunk("Объект: " + db.selectName(jobId).getName(), normalFont)));
                document.add(new Paragraph(new Chunk("Сметная стоимость: " + NF.format(Js + Ms) +
                        " " + currency, normalFont)));
                document.add(new Paragraph(new Chunk("Заказчик: " + db.selectName(jobId).getClient(), normalFont)));
                document.add(new Paragraph(new Chunk("Подрядчик: " + db.selectName(jobId).getContractor(),
                        normalFont)));
                // A table is added only when its part is selected and the job has at least one
                // entry of that kind. Each table is preceded by a blank paragraph for spacing.
                if (db.out_list_job(jobId).size() != 0 & includeJobs) {
                    document.add(new Paragraph(new Chunk(" ")));
                    doc_work(document);
                }
                if (db.out_list_mat(jobId).size() != 0 & includeMaterials) {
                    document.add(new Paragraph(new Chunk(" ")));
                    doc_mat(document);
                }
                Paragraph RS = new Paragraph(new Chunk("Сметная стоимость: " + NF.format(Ms + Js)
                        + " " + currency, normalFont));
                RS.setAlignment(Element.ALIGN_RIGHT);
                document.add(RS);

                // The note block is skipped when the job's note is an empty string.
                if (!db.selectName(jobId).getNote().equals("")) {
                    document.add(new Paragraph(new Chunk(" ")));
                    document.add(new Paragraph(new Chunk("Примечание: " + db.selectName(jobId).getNote(),
                            normalFont)));
                }

                document.add(new Paragraph(new Chunk(" ")));
                document.add(new Paragraph(new Chunk("От заказчика:  _________________________________________________________________________________",
                        normalFont)));
                document.add(new Paragraph(new Chunk(" ")));
                document.add(new Paragraph(new Chunk("От подрядчика:  _______________________________________________________________________________",
                        normalFont)));

                // Closing the document finishes the PDF. If an exception skips this line, the code
                // after the catch blocks never runs, because every catch returns a result.
                document.close();
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                if (pdfFile.getName().contains("\"")) return 3;
                else if (pdfFile.getName().contains("<")) return 3;
                else if (pdfFile.getName().contains(">")) return 3;
                else if (pdfFile.getName().contains(":")) return 3;
                else if (pdfFile.getName().contains("/")) return 3;
                else if (pdfFile.getName().contains("\\")) return 3;
                else if (pdfFile.getName().contains("|")) return 3;
                else if (pdfFile.getName().contains("?")) return 3;
                else if (pdfFile.getName().contains("*")) return 3;
                else return 1;
            } catch (final DocumentException e) {
                e.printStackTrace();
                return 2;
            } finally {
                // Runs on every path, including the early returns. out stays null only when
                // opening the stream failed, so there is nothing to close then.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }
    }
}
