/*
 * Exports the material price list from DBMaterials into an .xls sheet, always the same file under
 * external storage, and then opens it or passes it to FileUtil for sending. The constructor does
 * all the work: after the storage and permission checks it either starts ExportXlsTask at once or
 * first asks through Dialog, whose Yes button starts the same task. The task shows a progress
 * dialog, builds the workbook on a background thread, and back on the UI thread closes the
 * database and reports a result code of 0, 1 or 2. The database opened in the constructor is
 * closed by the task or by cancelling the dialog.
 */
package ru.obvador.foreman.materials;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.MDPrice;

public class SaveBaseToXls {

    /**
     * Shared with the inner task, which uses it for strings, toasts, the progress dialog and
     * preferences.
     */
    Context context;
    /**
     * Opened in the constructor only after the storage checks pass; it stays null if they fail,
     * and it is closed in onPostExecute or by the dialog's cancel listener.
     */
    DBMaterials database;
    File xlsFile, folder;
    AlertDialog confirmDialog;
    /**
     * When sendAfterSave is true the finished file goes to FileUtil.sendFile, otherwise to
     * FileUtil.openFile; it also picks the dialog message.
     */
    boolean sendAfterSave, dirReady;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public SaveBaseToXls(Context context, boolean sendAfterSave) {
        this.context = context;
        this.sendAfterSave = sendAfterSave;

        // If storage isn't available or the permission check fails, the constructor returns with
        // database, folder and xlsFile all null and no export starts.
        if (!StorageUtil.State(context) || !new Permission().Storage(context))
            return;

        database = new DBMaterials(context);
        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PROrab/"
                + context.getString(R.string.price) + "/");

        // The name is fixed, so every export writes to the same file in that folder.
        xlsFile = new File(folder, "Прайс на материалы.xls");

        // Creates the folder chain when it is missing; the result only records whether the folder
        // exists afterwards.
        dirReady = xlsFile.getParentFile().exists() || xlsFile.getParentFile().mkdirs();

        // Four cases: sending with an existing file exports at once and overwrites it; sending
        // with no file yet asks through Dialog with the not-saved message; opening with an
        // existing file asks whether to overwrite; opening with no file exports at once.
        if (sendAfterSave)
            if (xlsFile.exists())
                new SaveBaseToXls.ExportXlsTask().execute();

            else
                Dialog();

        else
        if (xlsFile.exists())
            Dialog();

        else
            new SaveBaseToXls.ExportXlsTask().execute();
    }

    /**
     * confirmDialog is kept in a field so the button lambdas, which run later, can reach the
     * dialog.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(sendAfterSave ? context.getString(R.string.error_doc_not_save)
                : context.getString(R.string.file_overwrite));
        // dismiss(), unlike cancel(), does not call the cancel listener, so the database stays
        // open for the task that starts next.
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            confirmDialog.dismiss();
            new SaveBaseToXls.ExportXlsTask().execute();
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> confirmDialog.cancel());
        builder.setCancelable(true);
        // "No", back or a touch outside cancels the dialog, and no task will close the database then.
        builder.setOnCancelListener(dialog -> database.close());
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Result codes: 0 success, 1 the target file could not be opened, 2 any other I/O or jxl
     * error.
     */
    final class ExportXlsTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Created together with the task, which happens on the UI thread in both places that build
         * one.
         */
        final ProgressDialog progressDialog = new ProgressDialog(SaveBaseToXls.this.context);

        public ExportXlsTask() {
        }

        @Override
        protected final Integer doInBackground(Void... params) {
            // Runs on a worker thread, between onPreExecute and onPostExecute, which both run on
            // the UI thread.
            return exportToXls();
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // The task is the last user of the database, so it is closed whatever the result code.
            database.close();
            if (result == 0) {
               // The toast text ends with the full path of xlsFile.
               Toast.makeText(context, context.getString(R.string.saved_file_sd) + xlsFile,
                        Toast.LENGTH_LONG).show();
                // A failure to open or send the file is only logged; the saved file is kept.
                try {
                    if (sendAfterSave)
                        FileUtil.sendFile(context, xlsFile, context.getString(R.string.price));

                    else
                        FileUtil.openFile(context, xlsFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Codes 1 and 2 only show a toast; discardWorkbook has already run for them in the
            // background.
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

        private Integer exportToXls() {
            WritableWorkbook workbook = null;
            try {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy",
                        Locale.ENGLISH);
                WorkbookSettings ws = new WorkbookSettings();
                // A temporary file during write keeps jxl from holding the whole workbook in
                // memory.
                ws.setUseTemporaryFileDuringWrite(true);
                ws.setLocale(new Locale("ru", "US"));
                ws.setFormulaAdjust(true);
                ws.setExcelDisplayLanguage("US");//  language
                ws.setExcelRegionalSettings("US");//country
                workbook = Workbook.createWorkbook(xlsFile, ws);
                // createSheet takes the sheet name and its position index.
                WritableSheet sheet1 = workbook.createSheet("Лист1", 1);
                sheet1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
                // "items" restarts numbering in each section, otherwise numbering runs through the list
                String set2 = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("numeration_smeta", "list");
                // The fourth argument turns on italics: Arial 8 bold italic for the column
                // headings in cf1, Calibri 9 bold italic for the title, section and data cells.
                WritableFont font = new WritableFont(WritableFont.ARIAL, 8,
                        WritableFont.BOLD, true);
                WritableFont font2 = new WritableFont(WritableFont.createFont("Calibri"), 9,
                        WritableFont.BOLD, true);
                WritableCellFormat cf2 = new WritableCellFormat(font2);
                cf2.setAlignment(Alignment.LEFT);

                WritableCellFormat cf1 = new WritableCellFormat(font);
                cf1.setAlignment(Alignment.CENTRE);
                cf1.setVerticalAlignment(VerticalAlignment.CENTRE);
                cf1.setBorder(Border.ALL, BorderLineStyle.THIN);

                WritableCellFormat cf3;
                cf3 = new WritableCellFormat(font2);
                cf3.setAlignment(Alignment.LEFT);
                cf3.setVerticalAlignment(VerticalAlignment.CENTRE);
                cf3.setWrap(true);
                cf3.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                WritableCellFormat cell1 = new WritableCellFormat(font2);
                cell1.setAlignment(Alignment.CENTRE);
                cell1.setVerticalAlignment(VerticalAlignment.CENTRE);
                cell1.setWrap(true);
                cell1.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                WritableCellFormat cell2 = new WritableCellFormat(font2);
                cell2.setAlignment(Alignment.CENTRE);
                cell2.setVerticalAlignment(VerticalAlignment.CENTRE);
                cell2.setWrap(true);
                cell2.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

                WritableCellFormat cell3 = new WritableCellFormat(font2);
                cell3.setAlignment(Alignment.RIGHT);
                cell3.setVerticalAlignment(VerticalAlignment.CENTRE);
                cell3.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

                WritableCellFormat cell4 = new WritableCellFormat(font2);
                cell4.setAlignment(Alignment.CENTRE);
                cell4.setVerticalAlignment(VerticalAlignment.CENTRE);
                cell4.setWrap(true);
                cell4.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

                WritableCellFormat cell5 = new WritableCellFormat(font2);
                cell5.setAlignment(Alignment.RIGHT);
                cell5.setVerticalAlignment(VerticalAlignment.CENTRE);
                cell5.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
                //
                String cur;
                cur = PrefsUtil.currency();
                //
                sheet1.mergeCells(0, 0, 3, 0);//Объединение ячеек
                // Row 0, merged over columns 0 to 3, holds the price title followed by today's
                // date in dd.MM.yyyy form.
                sheet1.addCell(new Label(0, 0, context.getString(R.string.price) + " от " + simpledateformat.format(new Date()), cf2));
                sheet1.mergeCells(0, 1, 3, 1);//Объединение ячеек
                // Row 1 stays blank across the same four columns, so the column headings sit on
                // row 2 and data starts on row 3.
                sheet1.addCell(new Label(0, 1, "", cf2)); //Первый столбец, вторая строка

                // Widths are in characters: 3 for the number, 62 for the name, 12 for the unit, 10
                // for the price.
                sheet1.setColumnView(0, 3); //Ширина ячейки
                sheet1.addCell(new Label(0, 2, context.getString(R.string.num), cf1));
                sheet1.setColumnView(1, 62); //Ширина ячейки
                sheet1.addCell(new Label(1, 2, context.getString(R.string.name_mat), cf1));
                sheet1.setColumnView(2, 12); //Ширина ячейки
                sheet1.addCell(new Label(2, 2, context.getString(R.string.ed), cf1));
                sheet1.setColumnView(3, 10); //Ширина ячейки
                sheet1.addCell(new Label(3, 2, context.getString(R.string.price_value) + " (" + cur + ")", cf1));
                // i is the item number shown in column 0 and n the sheet row, starting just under
                // the heading row.
                int i = 1, n = 3;
                ArrayList<MDPrice> query = new ArrayList<>(database.list_base_mat());
                for (int p = 0; p < query.size(); p++) {
                    MDPrice mdSmetaMat = query.get(p);
                    // A record with items set is a section heading: its text goes in the name
                    // column, the other three cells stay empty and no number is used.
                    if (mdSmetaMat.getItems() != null) {
                        Log.d("dddd", "");
                        sheet1.addCell(new Label(0, n, "", cell4));
                        sheet1.addCell(new Label(1, n, mdSmetaMat.getItems(), cf3));
                        sheet1.addCell(new Label(2, n, "", cell4));
                        sheet1.addCell(new Label(3, n, "", cell4));
                        // Example with "items": section A, two materials, section B, one material
                        // gives numbers 1, 2, 1; with the default "list" they are 1, 2, 3.
                        if (set2.equals("items"))
                            i = 1;

                    } else if (mdSmetaMat.getItems() == null) {
                        // Numbers are written as numeric cells rather than text, so the sheet can
                        // calculate with them.
                        sheet1.addCell(new jxl.write.Number(0, n, i, cell4));
                        sheet1.addCell(new Label(1, n, mdSmetaMat.getText(), cf3));
                        sheet1.addCell(new Label(2, n, mdSmetaMat.getMeasure(), cell4));
                        // The price is rounded to two places, half up, before it is stored as a
                        // double, e.g. 12.3456 becomes 12.35.
                        sheet1.addCell(new jxl.write.Number(3, n, new BigDecimal(mdSmetaMat.getPrice())
                                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), cell4));

                        i++;
                    }
                    // Each record takes one row, heading or material.
                    n++;
                }

                // write() must come before close(); close() finishes the file and releases it.
                workbook.write();
                workbook.close();

            } catch (FileNotFoundException e) {
                // FileNotFoundException must be caught before its superclass IOException, or the
                // later catch would not compile; it maps to code 1.
                e.printStackTrace();
                discardWorkbook(workbook);
                return 1;
            } catch (IOException | JXLException e) {
                e.printStackTrace();
                discardWorkbook(workbook);
                return 2;
            }

            return 0;
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        private void discardWorkbook(WritableWorkbook workbook) {
            // When createWorkbook itself failed there is nothing to close or delete.
            if (workbook == null)
                return;
            try {
                // Closing can fail again after a write error; that is only logged so the
                // half-written file is still deleted.
                workbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            xlsFile.delete();
        }
    }
}
