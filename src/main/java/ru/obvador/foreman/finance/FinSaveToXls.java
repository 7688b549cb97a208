/*
 * Exports one object's finance records to an .xls workbook on external storage, then opens the
 * file or hands it to a send action. The constructor checks storage and permission, builds the
 * target path from the object's name, and either starts a SaveTask at once or first asks the user
 * through Dialog(). SaveTask shows a progress dialog and writes the sheet on a background thread.
 * It returns a result code that onPostExecute turns into a toast, plus an open or send on success.
 * Once the constructor has opened the DBFin instance, it is closed either when the prompt is
 * cancelled or when the task finishes.
 */
package ru.obvador.foreman.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import jxl.JXLException;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Permission;
import ru.obvador.foreman.other.StorageState;

/**
 * Each instance handles one export for one object, and all work starts from the constructor, so
 * creating it is the whole call.
 */
public class FinSaveToXls {
    Context context;
    /**
     * True when the export folder already existed or mkdirs() created it; the value is only
     * written to the log.
     */
    boolean dirReady;
    DBFin db;
    File dir;
    File xlsFile;
    /**
     * Held so the button handlers can dismiss or cancel the prompt they belong to.
     */
    AlertDialog dialog;
    /**
     * True to send the finished file, false to open it; it also picks the prompt text and decides
     * when the prompt is shown.
     */
    boolean sendMode;
    Long objectId;

    public FinSaveToXls(Context ctx, long id, boolean send)
    {
        context = ctx;
        objectId = id;
        sendMode = send;
        // If storage is unavailable or the permission is not granted, the constructor returns
        // before the database is opened, leaving db, dir and xlsFile null and doing nothing else.
        if (!new StorageState().State(ctx))
            return;
        if (!new Permission().State(ctx))
            return;

        db = new DBFin(ctx);
        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/PROrab/" + context.getString(R.string.finance) +"/");
        // The file is named after the object, e.g. an object named "House" gives
        // ".../PROrab/<finance folder>/House.xls"; a slash in the name turns into a subfolder
        // path, which writeWorkbook later reports as an invalid name.
        xlsFile = new File(dir, (db.selectName(objectId).getName()+".xls"));
        dirReady = xlsFile.getParentFile().exists() || xlsFile.getParentFile().mkdirs();

        // In send mode an existing file is rewritten and sent without asking, while a missing one
        // brings up the prompt first; in open mode the prompt appears only when a file would be
        // overwritten.
        if (sendMode) {
            if (xlsFile.exists())
                new SaveTask().execute();
            else
                Dialog();
        } else {
            if (xlsFile.exists()) {
                Dialog();
            } else {
                new SaveTask().execute();
            }
            Log.d("Flag", dirReady + " " + xlsFile);
        }
    }

    /**
     * Builds a yes/no prompt whose message depends on sendMode. Yes starts a SaveTask, and no or
     * back closes the prompt and the database.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(sendMode ?
                context.getString(R.string.error_doc_not_save) :
                context.getString(R.string.file_overwrite));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // dismiss() rather than cancel() keeps the cancel listener from closing the
                // database, which the task is about to read.
                FinSaveToXls.this.dialog.dismiss();
                new SaveTask().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel() fires the cancel listener below, so declining also closes the database.
                FinSaveToXls.this.dialog.cancel();
            }
        });
        builder.setCancelable(true);
        // Covers both the No button and the back key, since the prompt is cancelable.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                db.close();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Raw AsyncTask: doInBackground returns an Integer result code (0 saved, 1 file could not be
     * created, 2 write or format error, 3 name holds a forbidden character), which onPostExecute
     * unboxes on the UI thread.
     */
    final class SaveTask extends AsyncTask {
        final ProgressDialog progress = new ProgressDialog(context);

        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);
            Integer rez = (Integer) bool;
            // The database is closed here whatever the result, so the task must be the last user
            // of db.
            progress.cancel();
            db.close();
            if (rez == 0) {
                Toast.makeText(context, context.getString(R.string.saved_file_sd) +
                        xlsFile, Toast.LENGTH_LONG).show();
                // Only a successful write leads on to sending or opening; an IOException from that
                // step is only logged, after the success toast was already shown.
                try {
                    if (sendMode)
                        FileUtil.sendFile(context, xlsFile, context.getString(R.string.finance));
                    else
                        FileUtil.openFile(context, xlsFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rez == 1) {
                Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
            }
            if (rez == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (rez == 3) {
                Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(context.getString(R.string.wait));
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return writeWorkbook();
        }

        /**
         * Lays out the sheet in this order: title, object name and a blank row, each merged over
         * columns 0–3; the column headings in row 3; the income section; the expense section; and
         * a balance row. j is the next free row and grows as rows are added.
         */
        private Integer writeWorkbook() {
            WritableWorkbook workbook = null;
            try {
                WorkbookSettings ws = new WorkbookSettings();
                // jxl then writes through a temporary file instead of keeping the whole workbook
                // in memory.
                ws.setUseTemporaryFileDuringWrite(true);
                ws.setLocale(new Locale("us", "US"));
                ws.setFormulaAdjust(true);
                ws.setExcelDisplayLanguage("US");
                ws.setExcelRegionalSettings("US");
                workbook = Workbook.createWorkbook(xlsFile, ws);
                WritableSheet sheet = workbook.createSheet("Лист1", 1);

                // All formats share one bold 9-point font and differ only in alignment, wrapping
                // and border.
                WritableFont font = new WritableFont(WritableFont.createFont("Calibri"), 9,
                        WritableFont.BOLD, true);
                WritableCellFormat cFormat = new WritableCellFormat(font);
                cFormat.setAlignment(Alignment.LEFT);
                WritableCellFormat cFormatTitle = new WritableCellFormat(font);
                cFormatTitle.setAlignment(Alignment.CENTRE);
                cFormatTitle.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatTitle.setBorder(Border.ALL, BorderLineStyle.THIN);
                WritableCellFormat cFormatData = new WritableCellFormat(font);
                cFormatData.setAlignment(Alignment.LEFT);
                cFormatData.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatData.setWrap(true);
                cFormatData.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
                WritableCellFormat cFormatDataTitle = new WritableCellFormat(font);
                cFormatDataTitle.setAlignment(Alignment.CENTRE);
                cFormatDataTitle.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatDataTitle.setWrap(true);
                cFormatDataTitle.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
                WritableCellFormat cFormatTotalSum = new WritableCellFormat(font);
                cFormatTotalSum.setAlignment(Alignment.CENTRE);
                cFormatTotalSum.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatTotalSum.setWrap(true);
                cFormatTotalSum.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
                WritableCellFormat cFormatTotal = new WritableCellFormat(font);
                cFormatTotal.setAlignment(Alignment.RIGHT);
                cFormatTotal.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatTotal.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
                WritableCellFormat cFormatTotalSum2 = new WritableCellFormat(font);
                cFormatTotalSum2.setAlignment(Alignment.CENTRE);
                cFormatTotalSum2.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatTotalSum2.setWrap(true);
                cFormatTotalSum2.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
                WritableCellFormat cFormatTotal2 = new WritableCellFormat(font);
                cFormatTotal2.setAlignment(Alignment.RIGHT);
                cFormatTotal2.setVerticalAlignment(VerticalAlignment.CENTRE);
                cFormatTotal2.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                sheet.mergeCells(0, 0, 3, 0);
                sheet.addCell(new Label(0, 0, context.getString(R.string.report_on_finances), cFormat));
                sheet.mergeCells(0, 1, 3, 1);
                sheet.addCell(new Label(0, 1, "Объект: " + db.selectName(objectId).getName(), cFormat));
                sheet.mergeCells(0, 2, 3, 2);
                sheet.addCell(new Label(0, 2, "", cFormat));

                //Заголовок таблицы
                sheet.setColumnView(0, 3);
                sheet.addCell(new Label(0, 3, context.getString(R.string.num), cFormatTitle));
                sheet.setColumnView(1, 16);
                sheet.addCell(new Label(1, 3, context.getString(R.string.date), cFormatTitle));
                sheet.setColumnView(2, 56);
                sheet.addCell(new Label(2, 3, context.getString(R.string.description), cFormatTitle));
                sheet.setColumnView(3, 12);
                sheet.addCell(new Label(3, 3, context.getString(R.string.sum), cFormatTitle));

                int j = 4;
                sheet.mergeCells(0, j, 3, j);
                sheet.addCell(new Label(0, j, context.getString(R.string.profit_), cFormatTitle));
                ++j;
                //Доход
                int num = 1;
                double sum = 0;
                // With no income entries the loop adds nothing, and the total row still follows
                // with 0.
                ArrayList<MyDataFin> data = db.list_out(objectId, context.getString(R.string.title_profit));
                for (int i = 0; i < data.size(); i++) {
                    MyDataFin ld = data.get(i);
                    sheet.addCell(new jxl.write.Number(0, j, num, cFormatDataTitle));
                    sheet.addCell(new jxl.write.Label(1, j, ld.getDate(), cFormatData));
                    sheet.addCell(new jxl.write.Label(2, j, ld.getNote(), cFormatDataTitle));
                    BigDecimal amount = new BigDecimal(ld.getSum());
                    // Amounts are stored as numeric cells rounded half-up to two decimals, e.g.
                    // 12.3456 becomes 12.35.
                    double rounded = (amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    sheet.addCell(new jxl.write.Number(3, j, rounded, cFormatDataTitle));
                    // The sum adds the rounded values, so the total matches the visible cells; it
                    // is rounded again below because adding doubles can leave noise, e.g. 0.1 +
                    // 0.2 gives 0.30000000000000004.
                    sum += amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    ++j;
                    ++num;
                }
                // Total rows merge columns 0–2 for the label and put the amount in column 3.
                sheet.mergeCells(0, j, 2, j);
                sheet.addCell(new Label(0, j, context.getString(R.string.total), cFormatTotal2));
                BigDecimal totalSum = new BigDecimal(sum);
                double totalRounded = totalSum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                sheet.addCell(new jxl.write.Number(3, j, totalRounded, cFormatTotalSum2));

                ++j;
                sheet.mergeCells(0, j, 3, j);
                sheet.addCell(new Label(0, j, context.getString(R.string.expense_), cFormatTitle));
                ++j;
                //Расход
                int num2 = 1;
                double sum2 = 0;
                // Same layout and rounding as the income loop, with numbering restarting at 1.
                ArrayList<MyDataFin> data1 = db.list_out(objectId, context.getString(R.string.title_expense));
                for (int i = 0; i < data1.size(); i++) {
                    MyDataFin ld = data1.get(i);
                    sheet.addCell(new jxl.write.Number(0, j, num2, cFormatDataTitle));
                    sheet.addCell(new jxl.write.Label(1, j, ld.getDate(), cFormatData));
                    sheet.addCell(new jxl.write.Label(2, j, ld.getNote(), cFormatDataTitle));
                    BigDecimal amount2 = new BigDecimal(ld.getSum());
                    double rounded2 = (amount2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    sheet.addCell(new jxl.write.Number(3, j, rounded2, cFormatDataTitle));
                    sum2 += (amount2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    ++j;
                    ++num2;
                }
                sheet.mergeCells(0, j, 2, j);
                sheet.addCell(new Label(0, j, context.getString(R.string.total), cFormatTotal2));
                BigDecimal totalSum2 = new BigDecimal(sum2);
                double totalRounded2 = totalSum2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                sheet.addCell(new jxl.write.Number(3, j, totalRounded2, cFormatTotalSum2));
                ++j;
                sheet.mergeCells(0, j, 2, j);
                sheet.addCell(new Label(0, j, context.getString(R.string.balance), cFormatTotal));
                // Balance is income minus expense, e.g. totals of 150.50 and 30.25 give 120.25; a
                // negative value is written as is.
                double ost = sum - sum2;
                BigDecimal balanceSum = new BigDecimal(ost);
                double balanceRounded = balanceSum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                sheet.addCell(new jxl.write.Number(3, j, balanceRounded, cFormatTotalSum));
                // close() must follow write() for the file to be finished on disk.
                workbook.write();
                workbook.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                closeWorkbook(workbook);
                if (xlsFile.getName().contains("\""))
                    return 3;
                if (xlsFile.getName().contains("<"))
                    return 3;
                if (xlsFile.getName().contains(">"))
                    return 3;
                if (xlsFile.getName().contains(":"))
                    return 3;
                // This check reads the object name itself, because a slash in it becomes a path
                // separator and never appears in xlsFile.getName().
                if (db.selectName(objectId).getName().contains("/"))
                    return 3;
                if (xlsFile.getName().contains("\\"))
                    return 3;
                if (xlsFile.getName().contains("|"))
                    return 3;
                if (xlsFile.getName().contains("?"))
                    return 3;
                if (xlsFile.getName().contains("*"))
                    return 3;
                return 1;
            } catch (IOException | JXLException e) {
                e.printStackTrace();
                closeWorkbook(workbook);
                return 2;
            }
            return 0;
        }

        /**
         * Closes a partly written workbook after a failure; null means createWorkbook itself
         * threw, so there is nothing to close.
         */
        private void closeWorkbook(WritableWorkbook workbook) {
            if (workbook == null)
                return;
            try {
                workbook.close();
            } catch (IOException | JXLException e) {
                e.printStackTrace();
            }
        }
    }
}
