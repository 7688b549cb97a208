/*
 * Builds a cost-estimate spreadsheet in the legacy .xls format for one object and then opens it or
 * hands it to a send action. The constructor checks storage and permission, works out the target
 * file, and either starts ExportTask at once or asks first through Dialog. ExportTask writes the
 * workbook off the main thread and returns a status code. It builds the shared cell formats and
 * writes the header rows, then calls doc_work and doc_mat for the job and material sections, and
 * writes the footer. Those two methods share the formats and the rowIndex cursor, so they only
 * work when called from inside writeXls after the formats exist.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jxl.JXLException;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.PageOrientation;
import jxl.format.PaperSize;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.JxlWriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Permission;
import ru.obvador.foreman.other.StorageState;

public class SaveToXls {
    Context context;
    Long objectId;
    /**
     * When true, a finished file goes to FileUtil.sendFile. When false, it is opened with
     * FileUtil.openFile. The flag also decides whether an existing file is reused as is or
     * triggers an overwrite prompt.
     */
    boolean sendFile;
    boolean includeJobs;
    boolean includeMaterials;
    DBSmeta db;
    /**
     * The folder is named after the object, so two objects with the same name share one folder and
     * one file.
     */
    File folder;
    File xlsFile;
    boolean folderReady;
    AlertDialog dialog;
    /**
     * These formats are built fresh in each writeXls run and read by doc_work and doc_mat, so they
     * must not be used before writeXls has set them.
     */
    WritableCellFormat leftFormat, titleFormat, centerFormat, borderedCenterFormat, wrapLeftFormat,
            wrapCenterFormat, totalFormat, totalRightFormat, itemTotalFormat, rightBorderFormat, rightFormat;
    WritableFont arialFont, calibriFont, titleFont;
    SimpleDateFormat dateFormat;
    String currency, numeration;
    /**
     * Shared write cursor: each section starts at rowIndex and leaves it on the first unused row,
     * so the sections stack without overlap.
     */
    int rowIndex;

    /**
     * All work starts here. Nothing happens at all unless storage is available and the permission
     * check passes, and then the database handle stays open until onPostExecute or the dialog's
     * cancel listener closes it.
     */
    public SaveToXls(Context context, long objectId, boolean sendFile, boolean includeJobs,
                     boolean includeMaterials) {
        this.context = context;
        this.objectId = objectId;
        this.sendFile = sendFile;
        this.includeJobs = includeJobs;
        this.includeMaterials = includeMaterials;

        if (new StorageState().State(context) && new Permission().State(context)) {
            db = new DBSmeta(context);

            // Builds the path as storage root, "/PROrab/", the localized folder name and the
            // object name, e.g. <root>/PROrab/<folder>/House 1/House 1.xls.
            folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.smeta_folder)
                    + "/" + db.selectName(objectId).getName() + "/");

            xlsFile = new File(folder, db.selectName(objectId).getName() + ".xls");

            // Creates the object folder if needed. mkdirs runs only when the parent does not exist
            // yet.
            folderReady = xlsFile.getParentFile().exists() || xlsFile.getParentFile().mkdirs();

            // In send mode an existing file is exported again without asking. A missing file first
            // shows the error_doc_not_save prompt.
            if (sendFile) {
                if (xlsFile.exists()) {
                    new ExportTask().execute();
                } else {
                    Dialog();
                }
            } else {
                // In save mode only an existing file needs confirmation, because the export
                // overwrites it.
                if (xlsFile.exists()){
                    Dialog();
                }else{
                    new ExportTask().execute();
                }
            }
        }
    }

    /**
     * Confirmation prompt shared by both modes. "Yes" starts the export, while "No", back or
     * tapping outside cancels the dialog. That routes through the cancel listener, which is the
     * only place the database is closed when no export runs.
     */
    private void Dialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message depends on sendFile: send mode warns that the document is not saved, save
        // mode asks about overwriting.
        builder.setMessage(sendFile ? context.getString(R.string.error_doc_not_save) : context.getString(R.string.file_overwrite));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ExportTask().execute();
                // dismiss does not fire the cancel listener, so the database stays open for the
                // export task, which closes it itself.
                SaveToXls.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface appLaunchDialog, int id) {
                // This refers to the outer dialog field, because the parameter here is named
                // differently. Cancelling it fires the cancel listener below.
                dialog.cancel();
            }
        });

        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                db.close();
            }
        });
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Runs writeXls on a background thread while a progress dialog blocks the screen, then reports
     * the Integer status on the main thread. The status is 0 for saved, 1 for file not found, 2
     * for a write error and 3 for a forbidden character in the name.
     */
    final class ExportTask extends AsyncTask {
        /**
         * Created when the task object is built, which happens on the thread that calls execute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return writeXls();
        }

        /**
         * Writes the whole sheet in a fixed order: header block, jobs section, materials section,
         * totals, an optional note, and signature lines. Rows are merged across columns 0 to 5 so
         * text spans the full table width.
         */
        private Integer writeXls() {
            WritableWorkbook workbook = null;
            try {
                WorkbookSettings ws = new WorkbookSettings();
                // Buffers the workbook through a temporary file instead of memory while writing.
                ws.setUseTemporaryFileDuringWrite(true);
                ws.setLocale(Locale.ROOT);
                ws.setFormulaAdjust(true);
                workbook = Workbook.createWorkbook(xlsFile, ws);
                WritableSheet s = workbook.createSheet("Лист1", 1);
                s.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
                dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                // Default "list" numbers positions straight through a section. "items" restarts
                // numbering at every heading row, as handled in doc_work and doc_mat.
                numeration = spref.getString("numeration_smeta", "list");

                arialFont = new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD, true);

                //Основной шрифт таблиц
                calibriFont = new WritableFont(WritableFont.createFont("Calibri"), 9, WritableFont.BOLD, true);

                //Заголовок
                titleFont = new WritableFont(WritableFont.createFont("Calibri"), 12, WritableFont.BOLD, true);

                // Every table format uses the bold 9-point Calibri font. They differ only in
                // alignment, wrap and border style, e.g. hair borders for table cells and a medium
                // top border for total rows.
                leftFormat = new WritableCellFormat(calibriFont);
                leftFormat.setAlignment(Alignment.LEFT);

                titleFormat = new WritableCellFormat(titleFont);
                titleFormat.setAlignment(Alignment.CENTRE);
                titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

                centerFormat = new WritableCellFormat(calibriFont);
                centerFormat.setAlignment(Alignment.CENTRE);
                centerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

                borderedCenterFormat = new WritableCellFormat(calibriFont);
                borderedCenterFormat.setAlignment(Alignment.CENTRE);
                borderedCenterFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                borderedCenterFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

                wrapLeftFormat = new WritableCellFormat(calibriFont);
                wrapLeftFormat.setAlignment(Alignment.LEFT);
                wrapLeftFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                wrapLeftFormat.setWrap(true);
                wrapLeftFormat.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                wrapCenterFormat = new WritableCellFormat(calibriFont);
                wrapCenterFormat.setAlignment(Alignment.CENTRE);
                wrapCenterFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                wrapCenterFormat.setWrap(true);
                wrapCenterFormat.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                totalFormat = new WritableCellFormat(calibriFont);
                totalFormat.setAlignment(Alignment.CENTRE);
                totalFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                totalFormat.setWrap(true);
                totalFormat.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

                totalRightFormat = new WritableCellFormat(calibriFont);
                totalRightFormat.setAlignment(Alignment.RIGHT);
                totalRightFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                totalRightFormat.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

                itemTotalFormat = new WritableCellFormat(calibriFont);
                itemTotalFormat.setAlignment(Alignment.CENTRE);
                itemTotalFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                itemTotalFormat.setWrap(true);
                itemTotalFormat.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                rightBorderFormat = new WritableCellFormat(calibriFont);
                rightBorderFormat.setAlignment(Alignment.RIGHT);
                rightBorderFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                rightBorderFormat.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                rightFormat = new WritableCellFormat(calibriFont);
                rightFormat.setAlignment(Alignment.RIGHT);
                rightFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

                // Currency text is appended to every money header and summary, e.g. "Price (RUB)".
                currency = db.Cur(context, objectId);
                // Resets the cursor, so the header always starts at row 0. The six header rows
                // occupy 0 to 5, and the first section starts at row 6.
                rowIndex = 0;
                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, context.getString(R.string.object_smeta_title), titleFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                // getDate is parsed as a Long and formatted as milliseconds, so a stored value
                // must be a numeric millisecond timestamp, e.g. "1700000000000".
                s.addCell(new Label(0, rowIndex, " от " + dateFormat.format(Long.valueOf(db.selectName(objectId).getDate())), centerFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "Объект: " + db.selectName(objectId).getName(), leftFormat));
                rowIndex++;

                // A total stays 0 when its section is excluded, so the header and footer cost show
                // only what is in the file. For example, jobs 1500 plus materials 0 when materials
                // are off.
                float smj = 0;
                float smm = 0;
                if (includeJobs) {
                    smj = db.SumJob(objectId);
                }
                if (includeMaterials) {
                    smm = db.SumMat(objectId);
                }

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "Сметная стоимость: " + NF.format(Float.valueOf(smj + smm)) + " " + currency, leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "Заказчик: " + db.selectName(objectId).getClient(), leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "Подрядчик: " + db.selectName(objectId).getContractor(), leftFormat));
                rowIndex++;

                //Заполняем работы
                if ((db.out_list_job(objectId).size() != 0) & includeJobs) {
                    // Runs only when the job list is non-empty and jobs are included. Otherwise no
                    // job rows, not even a header, are written.
                    doc_work(s);
                }

                //Заполняем мат
                if ((db.out_list_mat(objectId).size() != 0) & includeMaterials) {
                    doc_mat(s);
                }

                //Итоги
                s.mergeCells(0, rowIndex, 5, rowIndex);
                // Footer starts with a blank separator row, then repeats the combined cost,
                // right-aligned.
                s.addCell(new Label(0, rowIndex, "", leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "Сметная стоимость: " + NF.format(Float.valueOf(smm + smj)) + " " + currency, rightFormat));
                rowIndex++;

                // The note block is written only for a non-empty note. It adds two blank rows and
                // the note line, shifting the signature rows down by three.
                if (!db.selectName(objectId).getNote().equals("")) {
                    s.mergeCells(0, rowIndex, 5, rowIndex);
                    s.addCell(new Label(0, rowIndex, "", leftFormat));
                    rowIndex++;

                    s.mergeCells(0, rowIndex, 5, rowIndex);
                    s.addCell(new Label(0, rowIndex, "", leftFormat));
                    rowIndex++;

                    s.mergeCells(0, rowIndex, 5, rowIndex);
                    s.addCell(new Label(0, rowIndex, "Примечание: " + db.selectName(objectId).getNote(), leftFormat));
                    rowIndex++;
                }

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "", leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "", leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "От заказчика:  _______________________________________________________________________", leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                s.addCell(new Label(0, rowIndex, "", leftFormat));
                rowIndex++;

                s.mergeCells(0, rowIndex, 5, rowIndex);
                // Last row written, so rowIndex is not advanced afterwards.
                s.addCell(new Label(0, rowIndex, "От подрядчика:  _____________________________________________________________________", leftFormat));

                // The file on disk only gets its contents once write and close run. An exception
                // before this leaves it to the catch blocks.
                workbook.write();
                workbook.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // FileNotFoundException is caught before IOException because it is a subclass. If
                // the file name holds any of these nine characters, the status is 3 and the user
                // is told which characters are not allowed. Otherwise the status is 1, reported as
                // a free-memory error.
                if (xlsFile.getName().contains("\"")) return 3;
                else if (xlsFile.getName().contains("<")) return 3;
                else if (xlsFile.getName().contains(">")) return 3;
                else if (xlsFile.getName().contains(":")) return 3;
                else if (xlsFile.getName().contains("/")) return 3;
                else if (xlsFile.getName().contains("\\")) return 3;
                else if (xlsFile.getName().contains("|")) return 3;
                else if (xlsFile.getName().contains("?")) return 3;
                else if (xlsFile.getName().contains("*")) return 3;
                else return 1;
            } catch (IOException | JXLException e) {
                // On any other write or library failure the workbook is closed, ignoring secondary
                // errors, to release the file, and the partial file is deleted. The file is only
                // deleted when the workbook had been created.
                e.printStackTrace();
                if (workbook != null) {
                    try {
                        workbook.close();
                    } catch (IOException | JXLException ignored) {
                    }
                    xlsFile.delete();
                }
                return 2;
            }
            // Reached only when write and close both succeeded.
            return 0;
        }

        /**
         * Runs on the main thread. It closes the progress dialog and the database in every case,
         * because the background work that used them is finished.
         */
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            progressDialog.cancel();
            db.close();
            // On success the full file path is shown in a toast before the file is sent or opened.
            // An IOException from that step is only logged.
            if ((Integer) response == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + xlsFile, Toast.LENGTH_LONG).show();
                try {
                    if (sendFile) {
                        FileUtil.sendFile(context, xlsFile, context.getString(R.string.smeta_));
                    } else {
                        FileUtil.openFile(context, xlsFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if ((Integer) response == 1) {
                Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            }

            if ((Integer) response == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            // Status 3 uses a fixed message that lists the same characters checked in writeXls.
            if ((Integer) response == 3) {
                Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes the jobs section at rowIndex: a blank row, a title row, a column header row, one row
     * per list entry, and then the total rows. It also sets the column widths, measured in
     * characters.
     */
    public void doc_work(WritableSheet s) throws WriteException {

        int i;
        double sum;

        s.mergeCells(0, rowIndex, 5, rowIndex);
        s.addCell(new Label(0, rowIndex, "", leftFormat));
        rowIndex++;
        s.mergeCells(0, rowIndex, 5, rowIndex);
        s.addCell(new Label(0, rowIndex, context.getString(R.string.smeta_job), borderedCenterFormat));

        rowIndex++;
        // Column widths are per sheet. When materials are also exported, doc_mat runs later and
        // its widths, e.g. 45 for column 1, replace these.
        s.setColumnView(0, 3);
        s.addCell(new Label(0, rowIndex, context.getString(R.string.num), borderedCenterFormat));
        s.setColumnView(1, 42);
        s.addCell(new Label(1, rowIndex, context.getString(R.string.vid_work), borderedCenterFormat));
        s.setColumnView(2, 9);
        s.addCell(new Label(2, rowIndex, context.getString(R.string.quant), borderedCenterFormat));
        s.setColumnView(3, 12);
        s.addCell(new Label(3, rowIndex, context.getString(R.string.ed), borderedCenterFormat));
        s.setColumnView(4, 10);
        s.addCell(new Label(4, rowIndex, context.getString(R.string.price_value) + " (" + currency + ")", borderedCenterFormat));
        s.setColumnView(5, 10);
        s.addCell(new Label(5, rowIndex, context.getString(R.string.sum) + " (" + currency + ")", borderedCenterFormat));
        rowIndex++;


        // Each entry has one of three shapes. A non-null item is a heading row, a null item with
        // zero sumItem is a position row, and a non-zero sumItem is a subtotal row.
        ArrayList<MDSmeta> list = new ArrayList<>(db.out_list_job(objectId));
        i = 1;
        sum = 0;
        for (int j = 0; j < list.size(); j++) {
            MDSmeta odo = list.get(j);
            // A heading fills all six cells so the hair borders stay continuous, but only column 1
            // has text.
            if (odo.getItem() != null) {

                s.addCell(new Label(0, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(1, rowIndex, odo.getItem(), wrapLeftFormat));
                s.addCell(new Label(2, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(3, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(4, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(5, rowIndex, "", wrapCenterFormat));
                // With "items" numbering the counter restarts at every heading. Headings A (2
                // jobs) and B (1 job) number 1, 2, 1, while "list" numbers them 1, 2, 3.
                if (numeration.equals("items")) i = 1;
            } else if ((odo.getItem() == null) & (odo.getSumItem() == 0)) {

                s.addCell(new jxl.write.Number(0, rowIndex, i, wrapCenterFormat));
                s.addCell(new Label(1, rowIndex, odo.getText(), wrapLeftFormat));
                // Quantity, price and sum are rounded to two decimals with HALF_UP before writing,
                // e.g. 3.14159 becomes 3.14. The counter advances only on position rows.
                s.addCell(new jxl.write.Number(2, rowIndex, new BigDecimal(odo.getQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), wrapCenterFormat));
                s.addCell(new Label(3, rowIndex, odo.getMeasure(), wrapCenterFormat));
                s.addCell(new jxl.write.Number(4, rowIndex, new BigDecimal(odo.getPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue(), wrapCenterFormat));
                s.addCell(new jxl.write.Number(5, rowIndex, new BigDecimal(odo.getSum()).setScale(2, RoundingMode.HALF_UP).doubleValue(), wrapCenterFormat));
                i++;
            }
            // A subtotal row merges columns 0 to 4 for the label and puts the sumItem, rounded to
            // two decimals, in column 5.
            if (odo.getSumItem() != 0) {
                BigDecimal sitem = new BigDecimal(odo.getSumItem());
                s.mergeCells(0, rowIndex, 4, rowIndex);
                s.addCell(new Label(0, rowIndex, context.getString(R.string.total_item), rightBorderFormat));
                s.addCell(new jxl.write.Number(5, rowIndex, sitem.setScale(2, RoundingMode.HALF_UP).doubleValue(), itemTotalFormat));
            }

            // The running total adds every entry's getSum rounded to two decimals, whatever the
            // row shape. The section total is the sum of these rounded values.
            BigDecimal str = new BigDecimal(odo.getSum());
            sum += str.setScale(2, RoundingMode.HALF_UP).doubleValue();
            rowIndex++;
        }
        // An empty RatioJob string means a single total row. Otherwise three rows follow: the
        // plain total, an adjustment row and a grand total.
        if (db.RatioJob(objectId).equals("")) {

            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, context.getString(R.string.total), totalRightFormat));

            BigDecimal ratio = new BigDecimal(db.SumJob(objectId));

            s.addCell(new jxl.write.Number(5, rowIndex, sum, totalFormat));
        } else {
            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, context.getString(R.string.total), totalRightFormat));
            BigDecimal ratio = new BigDecimal(db.SumJob(objectId));
            s.addCell(new jxl.write.Number(5, rowIndex, sum, totalFormat));
            rowIndex++;
            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, db.RatioJob(objectId), totalRightFormat));
            // The adjustment is the rounded SumJob minus the row total. For example, SumJob
            // 1150.004 rounds to 1150.00, and with rows summing to 1000.00 this writes 150.00 here
            // and 1150.00 as the grand total.
            s.addCell(new jxl.write.Number(5, rowIndex, ratio.setScale(2, RoundingMode.HALF_UP).doubleValue() - sum, totalFormat));
            rowIndex++;
            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, "Общая сумма:", totalRightFormat));
            s.addCell(new jxl.write.Number(5, rowIndex, ratio.setScale(2, RoundingMode.HALF_UP).doubleValue(), totalFormat));
        }
        // Moves past the last total row, so the next section or footer starts on a fresh row.
        rowIndex++;
    }

    /**
     * Writes the materials section at rowIndex with the same layout and rules as doc_work, but
     * reads the material list, RatioMat and SumMat.
     */
    public void doc_mat(WritableSheet s) throws WriteException {
        int j, i;
        double sum;

        s.mergeCells(0, rowIndex, 5, rowIndex);
        s.addCell(new Label(0, rowIndex, "", leftFormat));
        rowIndex++;
        s.mergeCells(0, rowIndex, 5, rowIndex);
        s.addCell(new Label(0, rowIndex, context.getString(R.string.materials_title), borderedCenterFormat));
        rowIndex++;

        // Sets these widths after doc_work's, so in a file with both sections, column 1 ends up 45
        // wide and column 2 ends up 10 wide.
        s.setColumnView(0, 3);
        s.addCell(new Label(0, rowIndex, context.getString(R.string.num), borderedCenterFormat));
        s.setColumnView(1, 45);
        s.addCell(new Label(1, rowIndex, context.getString(R.string.name_mat), borderedCenterFormat));
        s.setColumnView(2, 10);
        s.addCell(new Label(2, rowIndex, context.getString(R.string.quant), borderedCenterFormat));
        s.setColumnView(3, 12);
        s.addCell(new Label(3, rowIndex, context.getString(R.string.ed), borderedCenterFormat));
        s.setColumnView(4, 10);
        s.addCell(new Label(4, rowIndex, context.getString(R.string.price_value) + " (" + currency + ")", borderedCenterFormat));
        s.setColumnView(5, 10);
        s.addCell(new Label(5, rowIndex, context.getString(R.string.sum) + " (" + currency + ")", borderedCenterFormat));
        rowIndex++;

        ArrayList<MDSmeta> list = new ArrayList<>(db.out_list_mat(objectId));
        j = 1;
        sum = 0;
        for (i = 0; i < list.size(); i++) {
            MDSmeta odo = list.get(i);
            // Heading rows put the text in column 1 and leave the other bordered cells empty.
            if (odo.getItem() != null) {
                s.addCell(new Label(0, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(1, rowIndex, odo.getItem(), wrapLeftFormat));
                s.addCell(new Label(2, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(3, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(4, rowIndex, "", wrapCenterFormat));
                s.addCell(new Label(5, rowIndex, "", wrapCenterFormat));
                // The material counter j restarts at headings only when numeration is "items", and
                // it is independent of the job numbering.
                if (numeration.equals("items")) j = 1;
            } else if ((odo.getItem() == null) & (odo.getSumItem() == 0)) {
                s.addCell(new jxl.write.Number(0, rowIndex, j, wrapCenterFormat));
                s.addCell(new Label(1, rowIndex, odo.getText(), wrapLeftFormat));
                s.addCell(new jxl.write.Number(2, rowIndex, new BigDecimal(odo.getQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), wrapCenterFormat));
                s.addCell(new Label(3, rowIndex, odo.getMeasure(), wrapCenterFormat));
                s.addCell(new jxl.write.Number(4, rowIndex, new BigDecimal(odo.getPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue(), wrapCenterFormat));
                s.addCell(new jxl.write.Number(5, rowIndex, new BigDecimal(odo.getSum()).setScale(2, RoundingMode.HALF_UP).doubleValue(), wrapCenterFormat));
                j++;
            }
            // Subtotal rows show the item subtotal, rounded to two decimals, in column 5 under the
            // total_item label.
            if (odo.getSumItem() != 0) {
                BigDecimal sitem = new BigDecimal(odo.getSumItem());
                s.mergeCells(0, rowIndex, 4, rowIndex);
                s.addCell(new Label(0, rowIndex, context.getString(R.string.total_item), rightBorderFormat));
                s.addCell(new jxl.write.Number(5, rowIndex, sitem.setScale(2, RoundingMode.HALF_UP).doubleValue(), itemTotalFormat));
            }
            rowIndex++;
            BigDecimal str = new BigDecimal(odo.getSum());
            sum = sum + str.setScale(2, RoundingMode.HALF_UP).doubleValue();
        }

        // Without a ratio label only the plain total of rounded row sums is written.
        if (db.RatioMat(objectId).equals("")) {
            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, context.getString(R.string.total), totalRightFormat));
            s.addCell(new jxl.write.Number(5, rowIndex, sum, totalFormat));
        } else {
            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, context.getString(R.string.total), totalRightFormat));
            BigDecimal ratio = new BigDecimal(db.SumMat(objectId));
            s.addCell(new jxl.write.Number(5, rowIndex, sum, totalFormat));
            rowIndex++;

            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, db.RatioMat(objectId), totalRightFormat));
            // The adjustment row holds the rounded SumMat minus the row total. For example,
            // 2300.00 minus 2000.00 gives 300.00, followed by a grand total of 2300.00.
            s.addCell(new jxl.write.Number(5, rowIndex, ratio.setScale(2, RoundingMode.HALF_UP).doubleValue() - sum, totalFormat));
            rowIndex++;

            s.mergeCells(0, rowIndex, 4, rowIndex);
            s.addCell(new Label(0, rowIndex, "Общая сумма:", totalRightFormat));
            s.addCell(new jxl.write.Number(5, rowIndex, ratio.setScale(2, RoundingMode.HALF_UP).doubleValue(), totalFormat));
        }
        // Leaves rowIndex on the row after the last total, where writeXls continues with the
        // footer.
        rowIndex++;
    }
}
