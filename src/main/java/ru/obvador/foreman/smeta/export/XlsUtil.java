/*
 * Writes one-sheet .xls documents with the jxl library: a full estimate with totals and taxes, an
 * acceptance act for a date range, three layouts of a numbered list (volumes only, sums only, or
 * full), a price list, and a finance report of incomes and expenses. Each public export opens a
 * workbook on the given file through workbook(file) and creates a single A4 portrait sheet. It
 * reads its data from DBSmeta, DBFin or, for the price list, from the passed list, and writes rows
 * top-down, advancing the shared cursor iRows after each finished row. The cell formats are built
 * once in the constructor and shared by all exports, while iRows, allRows, numeration and currency
 * are reset at the start of the exports that use them, so one instance can run exports one after
 * another but not two at once. Each export calls workbook.write() as the last step of its try
 * block and closes the workbook, and the database where one is opened, in finally.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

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
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Holds per-export layout state in plain fields rather than passing it between helpers, so the
 * add* helpers can compare the row they write to against the current cursor without an extra
 * parameter.
 */
public class XlsUtil {
    /**
     * Index of the sheet row being written. Exports start it at 0 and increment it after each row,
     * and addLabel/addLabel2 resize a row only when the row they write to equals this value.
     */
    int iRows;
    /**
     * Numbering mode read from preferences per export; the value "items" makes element numbering
     * restart at 1 after each heading row, any other value keeps one running count for the whole
     * section.
     */
    String numeration;
    /**
     * Index of the last column used for full-width merges and total cells: 9 (ten columns, 0 to 9)
     * in most exports, 5 (six columns) in the act.
     */
    int allRows;
    /**
     * Currency text for the current estimate, loaded from db.Cur per export and appended in
     * brackets to price and sum column headers and after money totals.
     */
    String currency;
    /**
     * Table keys passed to DBSmeta list queries to select the works section; tab_MAT below selects
     * the materials section.
     */
    final static String tab_JOB = "Smeta";
    final static String tab_MAT = "Materials";
    /**
     * Page-header formats: TITLE is wrapped top-left text for contractor, client and note blocks,
     * TITLE1 the large centred document title, TITLE2 the centred date or subtitle line.
     */
    WritableCellFormat TITLE;
    WritableCellFormat TITLE1;
    WritableCellFormat TITLE2;
    /**
     * Table formats CF1 to CF10, configured one by one in the constructor; their fonts are fixed
     * when the instance is built, so a later change of the font preference affects only new
     * instances.
     */
    WritableCellFormat CF1;
    WritableCellFormat CF2;
    WritableCellFormat CF3;
    WritableCellFormat CF4;
    WritableCellFormat CF5;
    WritableCellFormat CF6;
    WritableCellFormat CF7;
    WritableCellFormat CF8;
    WritableCellFormat CF9;
    WritableCellFormat CF10;

    /**
     * Builds every shared format; the jxl setters declare WriteException, which is why the
     * constructor throws it and callers must handle it before any export.
     */
    public XlsUtil() throws WriteException {
        // Заголовок, дата
        TITLE = new WritableCellFormat(font(9));
        TITLE.setAlignment(Alignment.LEFT);
        TITLE.setVerticalAlignment(VerticalAlignment.TOP);
        TITLE.setWrap(true);
        // ЛОКАЛЬНЫЙ СМЕТНЫЙ РАСЧЕТ
        TITLE1 = new WritableCellFormat(font(12));
        TITLE1.setAlignment(Alignment.CENTRE);
        TITLE1.setVerticalAlignment(VerticalAlignment.CENTRE);
        // Same centring as TITLE1 but at 9 points, used for the date line under the title and for
        // finance subtitles.
        TITLE2 = new WritableCellFormat(font(9));
        TITLE2.setAlignment(Alignment.CENTRE);
        TITLE2.setVerticalAlignment(VerticalAlignment.CENTRE);
        // Заголовок таблицы
        CF1 = new WritableCellFormat(font(9));
        CF1.setAlignment(Alignment.CENTRE);
        CF1.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF1.setWrap(true);
        CF1.setBorder(Border.ALL, BorderLineStyle.THIN);
        // текст
        CF2 = new WritableCellFormat(font(9));
        CF2.setAlignment(Alignment.LEFT);
        CF2.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF2.setWrap(true);
        CF2.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // числа
        CF3 = new WritableCellFormat(font(9));
        CF3.setAlignment(Alignment.CENTRE);
        CF3.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF3.setWrap(true);
        CF3.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // подведение итогов
        CF4 = new WritableCellFormat(font(9));
        CF4.setAlignment(Alignment.CENTRE);
        CF4.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF4.setWrap(true);
        CF4.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        // подведение итогов (Текст)
        CF5 = new WritableCellFormat(font(9));
        CF5.setAlignment(Alignment.RIGHT);
        CF5.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF5.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        // sum
        CF6 = new WritableCellFormat(font(9));
        CF6.setAlignment(Alignment.CENTRE);
        CF6.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF6.setWrap(true);
        CF6.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // sum (Текст)
        CF7 = new WritableCellFormat(font(9));
        CF7.setAlignment(Alignment.RIGHT);
        CF7.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF7.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // Итог жирный(текст)
        CF8 = new WritableCellFormat(font(9));
        CF8.setAlignment(Alignment.RIGHT);
        CF8.setVerticalAlignment(VerticalAlignment.CENTRE);
        // Заголовок таблицы
        CF9 = new WritableCellFormat(font(8));
        CF9.setAlignment(Alignment.CENTRE);
        CF9.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF9.setWrap(true);
        CF9.setBorder(Border.ALL, BorderLineStyle.THIN);
        // Текст таблицы
        CF10 = new WritableCellFormat(font(9));
        CF10.setAlignment(Alignment.LEFT);
        CF10.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF10.setWrap(true);
        CF10.setBorder(Border.ALL, BorderLineStyle.THIN);
    }

    /**
     * Writes a text cell and also sets the column width to the count of non-space characters in
     * the text, as computed by countString.
     */
    private void addCaption(WritableSheet sheet, int column, int row, String s, WritableCellFormat format)
            throws WriteException {
        Label label;
        label = new Label(column, row, s, format);
        // jxl column widths are in characters, so a caption of 12 non-space characters makes the
        // column 12 characters wide, whatever was set before.
        sheet.setColumnView(column, countString(s));
        sheet.addCell(label);
    }

    /**
     * Writes a numeric cell from a boxed Double; the value is unboxed for jxl.write.Number, so a
     * null value throws NullPointerException.
     */
    private void addNumber(WritableSheet sheet, int column, int row, Double value, WritableCellFormat format)
            throws WriteException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, value, format);
        sheet.addCell(number);
    }

    /**
     * Integer overload used for row numbers; the value is widened to double because jxl stores
     * every number cell as a double.
     */
    private void addNumber(WritableSheet sheet, int column, int row, Integer value, WritableCellFormat format)
            throws WriteException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, value, format);
        sheet.addCell(number);
    }

    /**
     * Writes a text cell and, when writing to the current row, grows that row so wrapped text
     * stays visible; the row is never shrunk.
     */
    private void addLabel(WritableSheet sheet, int column, int row, String s, WritableCellFormat format)
            throws WriteException {
        Label label = new Label(column, row, s, format);
        // Base row height in jxl units (twentieths of a point) for one line: for a 9-point font 18
        // * 13.5 = 243, for 12 points 18 * 18 = 324, for 8 points 216.
        int height = (int) (18D * (format.getFont().getPointSize() * 1.5));
        // Rows other than iRows are left at their current height, so callers that write with a
        // separate counter get no resizing unless it happens to match iRows.
        if (iRows == row) {
            // Needed height is the base height times Divmod.dm(text length, 60f) plus one; the row
            // is raised only if its current size is smaller, so among several cells in one row the
            // tallest need wins.
            if (sheet.getRowView(iRows).getSize() < (Divmod.dm(label.getContents().length(), 60f) + 1) * height) {
                sheet.setRowView(iRows, height * (Divmod.dm(label.getContents().length(), 60f) + 1));
            }
        }
        sheet.addCell(label);
    }


    /**
     * Same growth rule as addLabel but with 18f instead of 60f and without the added one, used for
     * the narrow three-column header blocks whose text wraps sooner.
     */
    private void addLabel2(WritableSheet sheet, int column, int row, String s, WritableCellFormat format)
            throws WriteException {
        Label label;
        label = new Label(column, row, s, format);
        int height = (int) (18D * (format.getFont().getPointSize() * 1.5));
        if (iRows == row) {
            // Compared with height times Divmod.dm(s.length(), 18f); it reads s directly, so a
            // null s throws NullPointerException before the cell is added.
            if (sheet.getRowView(iRows).getSize() < Divmod.dm(s.length(), 18f) * height) {
                sheet.setRowView(iRows, height * Divmod.dm(s.length(), 18f));
            }
        }
        sheet.addCell(label);
    }


    /**
     * Counts characters other than the plain space; for "ab c d" the loop counts a, b, c and d and
     * returns 4, while tabs and line breaks are counted.
     */
    private int countString(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ')
                count++;
        }
        return (count);
    }

    /**
     * Places the logo image, when the logo file exists, over the sheet's first two rows and
     * reserves those rows by merging and heightening them, moving iRows down by 2; without the
     * file nothing changes.
     */
    private void addLogo(WritableSheet sheet) throws WriteException {
        if (FileUtil.logo().exists()) {
            // Anchored at column 1, row 0, spanning one column and two rows, so this must run
            // while iRows is still 0 or the reserved rows and the image would not coincide.
            WritableImage image = new WritableImage(1, 0, 1, 2, FileUtil.logo());
            sheet.addImage(image);
            // Each reserved row is merged full width and set to 350 jxl units (17.5 points) so the
            // image has room before the title row.
            sheet.mergeCells(0, iRows, allRows, iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
        }
    }

    /**
     * Creates the output workbook on the file; the sheet content is added afterwards and only
     * stored on disk by the export's write() call.
     */
    public WritableWorkbook workbook(File file) throws IOException {
        WorkbookSettings workbookSettings = new WorkbookSettings();
        // Lets jxl buffer written data in a temporary file instead of memory, which matters for
        // long estimates on a phone.
        workbookSettings.setUseTemporaryFileDuringWrite(true);
        // Uses the device's default locale for the workbook settings, and enables jxl's adjustment
        // of formula references.
        workbookSettings.setLocale(Locale.getDefault());
        workbookSettings.setFormulaAdjust(true);
        return (Workbook.createWorkbook(file, workbookSettings));
    }

    /**
     * Returns a new bold italic font of the given size, chosen by the font preference; it is read
     * on every call, but in this class it is only called while building the shared formats.
     */
    public static WritableFont font(int size) {
        // A preference equal to "calibri" selects WritableFont.ARIAL; any other value, including
        // an unset one, falls through to Times.
        if (PrefsUtil.Font().equals("calibri")) {
            Logger.L("Calibri");
            return (new WritableFont(WritableFont.ARIAL, size, WritableFont.BOLD, true));
        }
        Logger.L("Times");
        return (new WritableFont(WritableFont.TIMES, size, WritableFont.BOLD, true));
    }

    /**
     * Builds the full estimate: header with logo, title, date and three info blocks, then a works
     * table and a materials table when requested and non-empty, then grand total, tax lines,
     * optional prepayment lines, note and two signature lines.
     */
    public void est_xls(Context context, long est_id, boolean job, boolean mat, Date date, boolean print_prepay, File file) throws WriteException, IOException {
        // The workbook and db are opened before try, so they are closed by the finally block only
        // once both have been created.
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        // Opened here and closed in finally after the sheet is written, since queries are made
        // throughout the layout.
        DBSmeta db = new DBSmeta(context);
        try {
        // Loaded on each export so a change of the numbering preference applies to the next
        // document without rebuilding the instance.
        numeration = PrefsUtil.numeration_smeta();
        currency = db.Cur(est_id);
        double smeta_sum_job = 0;
        double smeta_sum_mat = 0;
        // Prepayment total read up front; it is shown only when print_prepay is set, and here it
        // is shown even when it is zero.
        double sum_prepay = db.sum_prepay(est_id);
        // Section totals start at 0 and are loaded only for the sections requested, so taxes below
        // are computed on works plus materials, works only, or materials only.
        if (job)
            smeta_sum_job = db.SumJob(est_id);
        if (mat)
            smeta_sum_mat = db.SumMat(est_id);
        // Example: works 80000 and materials 20000 give 100000, the base passed to taxes_est for
        // the tax lines.
        double smeta_sum_all = smeta_sum_job + smeta_sum_mat;
        String taxes = EstUtil.taxes_est(context, est_id, smeta_sum_all);
        // taxes_est returns JSON, parsed into TypeTaxes; of its fields this export uses the tax
        // texts, which are appended to the object block and printed as separate lines.
        TypeTaxes obj = new Gson().fromJson(taxes, TypeTaxes.class);
        double nds_sum = obj.getNds_sum();
        double npd_sum = obj.getNpd_sum();
        String nds_txt = obj.getNds_txt();
        String npd_txt = obj.getNpd_txt();


        // The full estimate uses ten columns (0 to 9); the logo, if present, takes rows 0 and 1
        // and the title then lands on row 2.
        iRows = 0;
        allRows = 9;
        addLogo(sheet);
        // Новый (Л) смётный расчет
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.object_smeta_title), TITLE1);
        iRows++;
        // Дата
        sheet.mergeCells(0, iRows, allRows, iRows);
        // Date line built as a leading space, the localised "from" word and the date formatted by
        // PrefsUtil.sdf_d_m_y().
        addLabel(sheet, 0, iRows, String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), TITLE2);
        iRows++;

        // The info row is split into three merged blocks: contractor in columns 0 to 3, object and
        // totals in 4 to 6, client in 7 to 9; addLabel2 grows the row to the tallest block.
        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, est_id), TITLE);
        sheet.mergeCells(4, iRows, 6, iRows);
        // Stays empty unless print_prepay is set, so the object block then ends with the tax
        // texts.
        String pay="";
        if(print_prepay)
            pay=String.format("\n%s: %s %s\n%s: %s %s",context.getString(R.string.pay),NF.fin(sum_prepay),currency,context.getString(R.string.all_to_pay),NF.fin(new Gson().fromJson(EstUtil.taxes_est(context, est_id, job, mat),TypeTaxes.class).getSum_total()-sum_prepay),currency);
        // The total here comes from the taxes_est overload taking the job and mat flags, computed
        // again by its own call; the tax texts and the optional prepayment text are concatenated
        // after it.
        addLabel2(sheet, 4, iRows, String.format("%s: %s\n%s: %s %s", context.getString(R.string.object), db.selectName(est_id).getName(), context.getString(R.string.estimate_sum),NF.fin(new Gson().fromJson(EstUtil.taxes_est(context, est_id, job, mat),TypeTaxes.class).getSum_total()), currency)+nds_txt+npd_txt+pay, TITLE);
        sheet.mergeCells(7, iRows, 9, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, est_id), TITLE);
        iRows++;

        // The & evaluates both operands, so the works list is queried even when job is false; the
        // section is written only when the list is non-empty and job is true.
        if ((db.out_list_est(est_id, tab_JOB).size() != 0) & (job)) {
            // Работы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            // Column 0 is narrowed to 4 characters for the row number; name spans merged columns 1
            // to 5, followed by unit, quantity, price and sum in columns 6 to 9.
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1);
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;

            double sum_jobs = 0;
            // Queried again and copied into a new list; rows arrive in display order and each
            // MDSmeta's tag decides which layout its row gets.
            ArrayList<MDSmeta> search = new ArrayList<>(db.out_list_est(est_id, tab_JOB));
            int t_job_count = 1;
            // Every list entry takes exactly one sheet row, because iRows is advanced after the
            // switch whatever the tag, so an unrecognised tag leaves an empty row.
            for (int i = 0; i < search.size(); i++) {
                MDSmeta membership = search.get(i);
                // "item" rows are headings, "element" rows are priced entries, "sum" rows are
                // per-heading subtotals taken from getSumItem.
                switch (membership.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, membership.getItem(), CF2);
                        addLabel(sheet, 6, iRows, "", CF3);
                        addLabel(sheet, 7, iRows, "", CF3);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        // Example with two headings holding two and one elements: mode "items"
                        // numbers them 1, 2, 1, any other mode 1, 2, 3.
                        if (numeration.equals("items"))
                            t_job_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_job_count, CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, membership.getText(), CF2);
                        addLabel(sheet, 6, iRows, membership.getMeasure(), CF3);
                        addNumber(sheet, 7, iRows, BigD.d(membership.getQuantity()), CF3);
                        addNumber(sheet, 8, iRows, BigD.d(membership.getPrice()), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(membership.getSum()), CF3);
                        t_job_count++;
                        break;
                    // The subtotal caption is merged across columns 0 to 8 so its number falls in
                    // the last column, aligned with the sum column.
                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, allRows, iRows, BigD.d(membership.getSumItem()), CF6);
                        break;
                }
                // Accumulated from getSum of every row, whatever its tag, and printed as the
                // section total below.
                sum_jobs = sum_jobs + BigD.d(membership.getSum());
                iRows++;
            }

            // An empty ratio text means no coefficient: a single total row is written; otherwise
            // three rows follow (total, coefficient, total with coefficient).
            if (db.RatioJob(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs, CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs, CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                // The coefficient row shows db.SumJob minus the listed total: with rows summing to
                // 50000 and SumJob 55000 it shows 5000, and the next row shows 55000.
                addLabel(sheet, 0, iRows, db.RatioJob(est_id), CF5);
                addNumber(sheet, allRows, iRows, BigD.d(db.SumJob(est_id)) - sum_jobs, CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, allRows, iRows, BigD.d(db.SumJob(est_id)), CF4);
            }
            iRows++;
        }

        // Materials mirror the works section, driven by tab_MAT, the mat flag and RatioMat/SumMat,
        // with the same non-short-circuit & on the list query.
        if ((db.out_list_est(est_id, tab_MAT).size() != 0) & (mat)) {
            // Материалы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1);
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;

            int t_mat_count = 1;
            double sum_mats = 0;
            ArrayList<MDSmeta> search_mat = new ArrayList<>(db.out_list_est(est_id, tab_MAT));
            for (int i = 0; i < search_mat.size(); i++) {

                MDSmeta m = search_mat.get(i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 6, iRows, "", CF3);
                        addLabel(sheet, 7, iRows, "", CF3);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_mat_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_mat_count, CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);
                        addLabel(sheet, 6, iRows, m.getMeasure(), CF3);
                        addNumber(sheet, 7, iRows, BigD.d(m.getQuantity()), CF3);
                        addNumber(sheet, 8, iRows, BigD.d(m.getPrice()), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(m.getSum()), CF3);
                        t_mat_count++;
                        break;
                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, allRows, iRows, BigD.d(m.getSumItem()), CF6);
                        break;
                }
                sum_mats = sum_mats + BigD.d(m.getSum());
                iRows++;
            }

            // Same total logic as works: an empty RatioMat gives one total row, otherwise the
            // difference between SumMat and the listed total is shown before the adjusted total.
            if (db.RatioMat(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats, CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats, CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, db.RatioMat(est_id), CF5);
                addNumber(sheet, allRows, iRows, BigD.d(db.SumMat(est_id)) - sum_mats, CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, allRows, iRows, BigD.d(db.SumMat(est_id)), CF4);
            }
            iRows++;
        }

        // An empty full-width row separates the tables from the summary block.
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        // Grand total again from the flag-based taxes_est overload, so it matches the figure shown
        // in the object block.
        addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": " + NF.fin(new Gson().fromJson(EstUtil.taxes_est(context, est_id, job, mat),TypeTaxes.class).getSum_total()) + " " + currency, CF8);
        iRows++;
        // Tax lines are written only when their text is non-empty, so each missing tax saves a
        // row.
        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8);
            iRows++;
        }

        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8);
            iRows++;
        }


        // The "received" line shows the prepayment and the next line the remainder; both are
        // printed whenever print_prepay is set, even with zero prepayment.
        if (print_prepay) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s",context.getString(R.string.receive),NF.fin(sum_prepay),currency), CF8);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s",context.getString(R.string.all_to_pay),NF.fin(new Gson().fromJson(EstUtil.taxes_est(context, est_id, job, mat),TypeTaxes.class).getSum_total()-sum_prepay),currency), CF8);
            iRows++;
        }


        // selectName is called for each check and for the text; the note block (two spacer rows
        // and the note) appears only when the note is neither null nor empty.
        if (db.selectName(est_id).getNote() != null && !db.selectName(est_id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(est_id).getNote(), TITLE);
            iRows++;
        }
        // Two spacer rows, then the client signature line, a spacer and the contractor signature
        // line; the last row does not advance iRows because nothing follows it.
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.from_client) + ":  _______________________________________________________________________", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.from_contractor) + ":  ______________________________________________________________________", TITLE);
        // Writes everything added so far to the file; cells added after this call would not be
        // stored.
        workbook.write();
        } finally {
            // The database is closed before the workbook; if an earlier step throws, the workbook
            // is closed without write() having been called.
            db.close();
            workbook.close();
        }
    }

    /**
     * Builds the acceptance act for items recorded between date1 and date2: parties and object at
     * the top, a small table of report date and interval, then works and materials tables with
     * totals, taxes on their sum, optional prepayment and signature lines.
     */
    public void akt_xls(Context context, long est_id, boolean job, boolean mat, Date date, Date date1, Date date2, boolean print_prepay, File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        DBSmeta db = new DBSmeta(context);
        try {
        numeration = PrefsUtil.numeration_smeta();
        currency = db.Cur(est_id);
        // Контрагенты

        iRows = 0;
        // The act is six columns wide (0 to 5) and has no logo, so the client block starts on row
        // 0.
        allRows = 5;
        // Row 0 is merged using the literal 0, which equals iRows at this point.
        sheet.mergeCells(0, 0, allRows, 0);
        // Название организации (Заказчик)
        addLabel2(sheet, 0, iRows, EstUtil.client_info(context, est_id), TITLE);
        // Название организации (контрагент)
        iRows++;
        // The contractor block takes its own full-width row under the client, unlike the
        // side-by-side blocks of the estimate.
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, est_id), TITLE);
        // Название объекта
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.object) + ": " + db.selectName(est_id).getName(), TITLE);
        // пустая строка
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        // объединение ячеек
        iRows++;
        // Two-row date table: columns 0 to 2 are merged empty space, column 3 merges vertically
        // over both rows for the report-date caption, and columns 4 and 5 share the interval
        // caption above "with" and "by".
        sheet.mergeCells(0, iRows, 2, iRows);
        sheet.mergeCells(3, iRows, 3, iRows + 1);
        addLabel(sheet, 3, iRows, context.getString(R.string.report_date), CF9);
        sheet.mergeCells(4, iRows, 5, iRows);
        addLabel(sheet, 4, iRows, context.getString(R.string.report_interval), CF9);
        iRows++;
        // Second row of the caption table; column 3 is already covered by the vertical merge
        // above, so only the interval sub-captions are written.
        sheet.mergeCells(0, iRows, 2, iRows);
        addLabel(sheet, 4, iRows, context.getString(R.string.with), CF9);
        addLabel(sheet, 5, iRows, context.getString(R.string.by), CF9);

        iRows++;
        sheet.mergeCells(0, iRows, 2, iRows);
        // Values row: the document date under the report-date caption, and date1 and date2 under
        // "with" and "by".
        addLabel(sheet, 3, iRows, PrefsUtil.sdf_d_m_y().format(date), CF9);
        addLabel(sheet, 4, iRows, PrefsUtil.sdf_d_m_y().format(date1), CF9);
        addLabel(sheet, 5, iRows, PrefsUtil.sdf_d_m_y().format(date2), CF9);
        iRows++;


        // BigDecimal accumulators, so sums of many rows avoid double rounding until they are
        // written.
        BigDecimal sum_jobs = BigDecimal.ZERO;
        BigDecimal sum_mats = BigDecimal.ZERO;

        // ЗАГОЛОВОК ТАБЛИЦЫ
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.akt_kc2), TITLE1);
        iRows++;
        // The interval bounds are passed as epoch milliseconds from Date.getTime().
        ArrayList<MDSmeta> akt_job = new ArrayList<>(db.akt_list_job(est_id, date1.getTime(), date2.getTime()));
        // && here skips the section when the list is empty or job is false; the list itself is
        // already fetched above.
        if ((akt_job.size() != 0) && (job)) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 3);
            // Fixed widths instead of merges, because six columns leave a single wide name column:
            // 3, 43, 10, 11, 10 and 10 characters.
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.setColumnView(1, 43);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1);
            sheet.setColumnView(2, 10);
            addLabel(sheet, 2, iRows, context.getString(R.string.unit_measure), CF1);
            sheet.setColumnView(3, 11);
            addLabel(sheet, 3, iRows, context.getString(R.string.quant), CF1);
            sheet.setColumnView(4, 10);
            addLabel(sheet, 4, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            sheet.setColumnView(5, 10);
            addLabel(sheet, 5, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;
            int t_job_count = 1;
            for (int job_i = 0; job_i < akt_job.size(); job_i++) {
                MDSmeta m = akt_job.get(job_i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 2, iRows, "", CF3);
                        addLabel(sheet, 3, iRows, "", CF3);
                        addLabel(sheet, 4, iRows, "", CF3);
                        addLabel(sheet, 5, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_job_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_job_count, CF3);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);
                        addLabel(sheet, 2, iRows, m.getMeasure(), CF3);
                        addNumber(sheet, 3, iRows, BigD.d(m.getQuantity()), CF3);
                        addNumber(sheet, 4, iRows, BigD.d(m.getPrice()), CF3);
                        addNumber(sheet, 5, iRows, BigD.d(m.getSum()), CF3);
                        t_job_count++;
                        break;
                    case "sum":
                        sheet.mergeCells(0, iRows, 4, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, 5, iRows, BigD.d(m.getSumItem()), CF6);
                        break;
                }
                // Adds getSum of every row whatever its tag, converted by BigD.big, into the works
                // total.
                sum_jobs = sum_jobs.add(BigD.big(m.getSum()));
                iRows++;
            }
            // Without a ratio text one total row is written; with it the coefficient amount comes
            // from MoneyCalc on the listed total and the estimate's stored job ratio.
            if (db.RatioJob(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, 5, iRows, sum_jobs.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, 5, iRows, sum_jobs.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, db.RatioJob(est_id), CF5);
                // If getPercentageRatio returns 1000 for a listed total of 10000, the rows show
                // 10000, 1000 and 11000.
                MoneyCalc ratio = new MoneyCalc(sum_jobs, BigD.big(db.selectName(est_id).getRatio_job()));
                addNumber(sheet, 5, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, 5, iRows, BigD.d(sum_jobs.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                // The adjusted total replaces sum_jobs so the taxes and the act total below
                // include the coefficient.
                sum_jobs = sum_jobs.add(ratio.getPercentageRatio());
            }
            iRows++;
        }

        // Materials list for the same interval; used as returned without copying.
        ArrayList<MDSmeta> akt_mat = db.akt_list_mat(est_id, date1.getTime(), date2.getTime());
        if ((akt_mat.size() != 0) && (mat)) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 3);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.setColumnView(1, 43);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1);
            sheet.setColumnView(2, 10);
            addLabel(sheet, 2, iRows, context.getString(R.string.unit_measure), CF1);
            sheet.setColumnView(3, 11);
            addLabel(sheet, 3, iRows, context.getString(R.string.quant), CF1);
            sheet.setColumnView(4, 10);
            addLabel(sheet, 4, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            sheet.setColumnView(5, 10);
            addLabel(sheet, 5, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;
            int t_mat_count = 1;
            for (int mat_i = 0; mat_i < akt_mat.size(); mat_i++) {
                MDSmeta m = akt_mat.get(mat_i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 2, iRows, "", CF3);
                        addLabel(sheet, 3, iRows, "", CF3);
                        addLabel(sheet, 4, iRows, "", CF3);
                        addLabel(sheet, 5, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_mat_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_mat_count, CF3);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);
                        addLabel(sheet, 2, iRows, m.getMeasure(), CF3);
                        addNumber(sheet, 3, iRows, BigD.d(m.getQuantity()), CF3);
                        addNumber(sheet, 4, iRows, BigD.d(m.getPrice()), CF3);
                        addNumber(sheet, 5, iRows, BigD.d(m.getSum()), CF3);
                        t_mat_count++;
                        break;
                    case "sum":
                        sheet.mergeCells(0, iRows, 4, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, 5, iRows, BigD.d(m.getSumItem()), CF6);
                        break;
                }

                sum_mats = sum_mats.add(BigD.big(m.getSum()));
                iRows++;
            }
            if (db.RatioMat(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, 5, iRows, sum_mats.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, 5, iRows, sum_mats.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, db.RatioMat(est_id), CF5);
                MoneyCalc ratio = new MoneyCalc(sum_mats, BigD.big(db.selectName(est_id).getRatio_mat()));
                addNumber(sheet, 5, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, 5, iRows, BigD.d(sum_mats.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                sum_mats = sum_mats.add(ratio.getPercentageRatio());
            }
            iRows++;
        }
        // Prepayment read after the tables; it appears below only when print_prepay is set and the
        // amount is non-zero.
        double sum_prepay = db.sum_prepay(est_id);

        // Taxes are computed on the act's own totals, not on the whole estimate; a section that
        // was skipped contributes 0.
        String taxes = EstUtil.taxes_est(context, est_id, sum_jobs.add(sum_mats).doubleValue());
        TypeTaxes obj = new Gson().fromJson(taxes, TypeTaxes.class);
        double nds_sum = obj.getNds_sum();
        double npd_sum = obj.getNpd_sum();
        String nds_txt = obj.getNds_txt();
        String npd_txt = obj.getNpd_txt();

        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;

        // Act total is works plus materials plus both tax amounts: 11000 + 2200 + 0 gives 13200.
        double all_jobs = sum_jobs.add(sum_mats).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.all_to_akt) + ": " + NF.fin(all_jobs) + " " + currency, CF8);
        iRows++;
        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8);
            iRows++;
        }

        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8);
            iRows++;
        }


        // & evaluates both conditions; the prepayment lines need print_prepay and a non-zero
        // prepayment.
        if (print_prepay & sum_prepay != 0) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, String.format("%s: %s %s",context.getString(R.string.receive),NF.fin(sum_prepay),currency), CF8);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            // Remainder is the act total minus prepayment: 13200 - 5000 shows 5200.
            addLabel(sheet, 0, iRows, context.getString(R.string.all_to_pay) + ": " + NF.fin(all_jobs - sum_prepay) + " " + currency, CF8);
            iRows++;
        }

        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        // Signature lines for the party that hands over and the party that accepts, separated by
        // an empty row.
        addLabel(sheet, 0, iRows, context.getString(R.string.issue) + ":  _______________________________________________________________________", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.accept) + ":  _____________________________________________________________________", TITLE);
        workbook.write();
        } finally {
            db.close();
            workbook.close();
        }
    }

    /**
     * Builds the volume list for one numbered list of the estimate: header as in the estimate
     * without totals, then works and materials with number, name, unit and quantity only, followed
     * by the note.
     */
    public void ListVol(Context context, long est_id, boolean job, boolean mat, Date date, int list_number, String title, File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        DBSmeta db = new DBSmeta(context);
        try {
        // Currency is not reloaded here because this layout has no price or sum columns.
        numeration = PrefsUtil.numeration_smeta();
        iRows = 0;
        allRows = 9;
        addLogo(sheet);
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, title, TITLE1);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), TITLE2);
        iRows++;
        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, est_id), TITLE);
        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s", context.getString(R.string.object), db.selectName(est_id).getName()), TITLE);
        sheet.mergeCells(7, iRows, allRows, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, est_id), TITLE);
        iRows++;

        // & evaluates the list query even when job is false; the section appears only for a
        // non-empty list with job set.
        if ((db.out_list_list(tab_JOB, est_id, list_number).size() != 0) & (job)) {
            // Работы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            // Name spans merged columns 1 to 7, leaving column 8 for the unit and 9 for the
            // quantity.
            sheet.mergeCells(1, iRows, 7, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.quant), CF1);
            iRows++;

            ArrayList<MDSmeta> search = new ArrayList<>(db.out_list_list(tab_JOB, est_id, list_number));
            int t_job_count = 1;
            for (int i = 0; i < search.size(); i++) {
                MDSmeta membership = search.get(i);
                // Only "item" and "element" tags produce cells; a "sum" row or any other tag
                // leaves an empty row because iRows still advances.
                switch (membership.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, membership.getItem(), CF2);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_job_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_job_count, CF3);
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, membership.getText(), CF2);
                        addLabel(sheet, 8, iRows, membership.getMeasure(), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(membership.getQuantity()), CF3);
                        t_job_count++;
                        break;
                }
                iRows++;
            }
        }

        // Materials section mirrors works with tab_MAT and the mat flag.
        if ((db.out_list_list(tab_MAT, est_id, list_number).size() != 0) & (mat)) {
            // Материалы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 7, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.quant), CF1);
            iRows++;
            int t_mat_count = 1;
            ArrayList<MDSmeta> search_mat = new ArrayList<>(db.out_list_list(tab_MAT, est_id, list_number));
            for (int i = 0; i < search_mat.size(); i++) {

                MDSmeta m = search_mat.get(i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_mat_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_mat_count, CF3);
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);
                        addLabel(sheet, 8, iRows, m.getMeasure(), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(m.getQuantity()), CF3);
                        t_mat_count++;
                        break;
                }
                iRows++;
            }
        }

        // A spacer row always precedes the optional note block.
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        // The note block here has one spacer row before the note, one fewer than in the estimate.
        if (db.selectName(est_id).getNote() != null && !db.selectName(est_id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(est_id).getNote(), TITLE);
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        workbook.write();
        } finally {
            db.close();
            workbook.close();
        }
    }


    /**
     * Builds the sum list for one numbered list: header, then works and materials with number,
     * name and sum, each closed by a total (adjusted by the stored ratio when one is set), then a
     * cost line with taxes and the note.
     */
    public void ListSum(Context context, long est_id, boolean job, boolean mat, Date date, int list_number, String title, File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        DBSmeta db = new DBSmeta(context);
        try {
        numeration = PrefsUtil.numeration_smeta();
        // Currency is needed here for the sum column header and the cost line.
        currency = db.Cur(est_id);

        iRows = 0;
        BigDecimal sum_jobs = BigDecimal.ZERO;
        BigDecimal sum_mats = BigDecimal.ZERO;
        allRows = 9;
        addLogo(sheet);
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, title, TITLE1);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), TITLE2);
        iRows++;
        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, est_id), TITLE);
        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s", context.getString(R.string.object), db.selectName(est_id).getName()), TITLE);
        sheet.mergeCells(7, iRows, allRows, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, est_id), TITLE);
        iRows++;

        // The list is fetched once and reused for both the emptiness test and the loop.
        ArrayList<MDSmeta> search = new ArrayList<>(db.out_list_list(tab_JOB, est_id, list_number));
        // & is non-short-circuit, but the list is already loaded, so only the boolean result
        // matters.
        if ((search.size() != 0) & (job)) {
            // Работы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            // Name spans merged columns 1 to 8 so the sum sits alone in column 9.
            sheet.mergeCells(1, iRows, 8, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;

            int t_job_count = 1;
            for (int i = 0; i < search.size(); i++) {
                MDSmeta membership = search.get(i);
                // Heading and element rows are laid out; "sum" tags get no cells but still take a
                // row, and their getSum is still added to the total below.
                switch (membership.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, membership.getItem(), CF2);
                        addLabel(sheet, 9, iRows, "", CF3);

                        if (numeration.equals("items"))
                            t_job_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_job_count, CF3);
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, membership.getText(), CF2);
                        addNumber(sheet, 9, iRows, BigD.d(membership.getSum()), CF3);
                        t_job_count++;
                        break;
                }
                sum_jobs = sum_jobs.add(BigD.big(membership.getSum()));
                iRows++;
            }

            // An empty ratio text gives one total row; otherwise total, coefficient from MoneyCalc
            // with the stored job ratio, and the adjusted total, which then replaces sum_jobs.
            if (db.RatioJob(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioJob(est_id), CF5);
                // The coefficient is computed on this list's total only, not on the whole
                // estimate.
                MoneyCalc ratio = new MoneyCalc(sum_jobs, BigD.big(db.selectName(est_id).getRatio_job()));
                addNumber(sheet, allRows, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.add(ratio.getPercentageRatio()).doubleValue(), CF4);
                sum_jobs = sum_jobs.add(ratio.getPercentageRatio());
            }
            iRows++;
        }

        ArrayList<MDSmeta> search_mat = new ArrayList<>(db.out_list_list(tab_MAT, est_id, list_number));
        if ((search_mat.size() != 0) & (mat)) {
            // Материалы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 8, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;
            int t_mat_count = 1;
            for (int i = 0; i < search_mat.size(); i++) {

                MDSmeta m = search_mat.get(i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 7, iRows);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 8, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_mat_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_mat_count, CF3);
                        sheet.mergeCells(1, iRows, 8, iRows);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);

                        addNumber(sheet, 9, iRows, BigD.d(m.getSum()), CF3);
                        t_mat_count++;
                        break;
                }
                sum_mats = sum_mats.add(BigD.big(m.getSum()));
                iRows++;
            }

            if (db.RatioMat(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioMat(est_id), CF5);
                MoneyCalc ratio = new MoneyCalc(sum_mats, BigD.big(db.selectName(est_id).getRatio_mat()));
                addNumber(sheet, allRows, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ": ", CF5);
                addNumber(sheet, allRows, iRows, sum_mats.add(ratio.getPercentageRatio()).doubleValue(), CF4);
                sum_mats = sum_mats.add(ratio.getPercentageRatio());
            }
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;

        // Taxes on the list's works plus materials, each including its coefficient when one
        // applied.
        String taxes = EstUtil.taxes_est(context, est_id, sum_jobs.add(sum_mats).doubleValue());

        TypeTaxes obj = new Gson().fromJson(taxes, TypeTaxes.class);
        double nds_sum = obj.getNds_sum();
        double npd_sum = obj.getNpd_sum();
        String nds_txt = obj.getNds_txt();
        String npd_txt = obj.getNpd_txt();

        // сметная стоимость
        sheet.mergeCells(0, iRows, allRows, iRows);
        // Cost line sums works, materials and both tax amounts, for example 40000 + 10000 + 10000
        // + 0 shows 60000.
        addLabel(sheet, 0, iRows, context.getString(R.string.estimate_sum) + ": " + NF.fin(sum_jobs.add(sum_mats).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()) + " " + currency, CF8);
        iRows++;
        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8);
            iRows++;
        }
        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8);
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;

        if (db.selectName(est_id).getNote() != null && !db.selectName(est_id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(est_id).getNote(), TITLE);
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        workbook.write();
        } finally {
            db.close();
            workbook.close();
        }
    }

    /**
     * Builds the full list for one numbered list with the estimate's complete table layout
     * (number, name, unit, quantity, price, sum, subtotals), totals adjusted by the stored ratios,
     * a total with taxes, and the note.
     */
    public void ListAll(Context context, long est_id, boolean job, boolean mat, Date date, int list_number, String title, File file) throws WriteException, IOException {
        WritableWorkbook workbook = workbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        DBSmeta db = new DBSmeta(context);
        try {
        numeration = PrefsUtil.numeration_smeta();
        currency = db.Cur(est_id);


        iRows = 0;
        BigDecimal sum_jobs = BigDecimal.ZERO;
        BigDecimal sum_mats = BigDecimal.ZERO;
        allRows = 9;

        addLogo(sheet);
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, title, TITLE1);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(date)), TITLE2);
        iRows++;
        sheet.mergeCells(0, iRows, 3, iRows);
        addLabel2(sheet, 0, iRows, EstUtil.contractor_info(context, est_id), TITLE);
        sheet.mergeCells(4, iRows, 6, iRows);
        addLabel2(sheet, 4, iRows, String.format("%s: %s", context.getString(R.string.object), db.selectName(est_id).getName()), TITLE);
        sheet.mergeCells(7, iRows, allRows, iRows);
        addLabel2(sheet, 7, iRows, EstUtil.client_info(context, est_id), TITLE);
        iRows++;

        // Fetched once and reused for the emptiness test and the loop; the section needs a
        // non-empty list and job set.
        ArrayList<MDSmeta> search = new ArrayList<>(db.out_list_list(tab_JOB, est_id, list_number));
        if ((search.size() != 0) & (job)) {
            // Работы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.work), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_work), CF1);
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;

            int t_job_count = 1;
            for (int i = 0; i < search.size(); i++) {
                MDSmeta membership = search.get(i);
                switch (membership.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, membership.getItem(), CF2);
                        addLabel(sheet, 6, iRows, "", CF3);
                        addLabel(sheet, 7, iRows, "", CF3);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_job_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_job_count, CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, membership.getText(), CF2);
                        addLabel(sheet, 6, iRows, membership.getMeasure(), CF3);
                        addNumber(sheet, 7, iRows, BigD.d(membership.getQuantity()), CF3);
                        addNumber(sheet, 8, iRows, BigD.d(membership.getPrice()), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(membership.getSum()), CF3);
                        t_job_count++;
                        break;
                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, allRows, iRows, BigD.d(membership.getSumItem()), CF6);

                        break;
                }
                sum_jobs = sum_jobs.add(BigD.big(membership.getSum()));
                iRows++;
            }

            // Same three-row ratio logic as the sum list; the adjusted value replaces sum_jobs so
            // taxes include it.
            if (db.RatioJob(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, db.RatioJob(est_id), CF5);
                // The coefficient comes from MoneyCalc on the list's works total and the
                // estimate's stored job ratio, not from a database total.
                MoneyCalc ratio = new MoneyCalc(sum_jobs, BigD.big(db.selectName(est_id).getRatio_job()));
                addNumber(sheet, allRows, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, allRows, iRows, sum_jobs.add(ratio.getPercentageRatio()).doubleValue(), CF4);
                sum_jobs = sum_jobs.add(ratio.getPercentageRatio());
            }
            iRows++;
        }

        ArrayList<MDSmeta> search_mat = new ArrayList<>(db.out_list_list(tab_MAT, est_id, list_number));
        if ((search_mat.size() != 0) & (mat)) {
            // Материалы
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.materials), CF1);
            iRows++;
            // Заголовок
            sheet.setColumnView(0, 4);
            addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
            sheet.mergeCells(1, iRows, 5, iRows);
            addLabel(sheet, 1, iRows, context.getString(R.string.name_mat), CF1);
            addLabel(sheet, 6, iRows, context.getString(R.string.unit_measure), CF1);
            addLabel(sheet, 7, iRows, context.getString(R.string.quant), CF1);
            addLabel(sheet, 8, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
            addLabel(sheet, 9, iRows, context.getString(R.string.sum) + " (" + currency + ")", CF1);
            iRows++;
            int t_mat_count = 1;
            for (int i = 0; i < search_mat.size(); i++) {

                MDSmeta m = search_mat.get(i);
                switch (m.getTag()) {
                    case "item":
                        addLabel(sheet, 0, iRows, "", CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, m.getItem(), CF2);
                        addLabel(sheet, 6, iRows, "", CF3);
                        addLabel(sheet, 7, iRows, "", CF3);
                        addLabel(sheet, 8, iRows, "", CF3);
                        addLabel(sheet, 9, iRows, "", CF3);
                        if (numeration.equals("items"))
                            t_mat_count = 1;
                        break;

                    case "element":
                        addNumber(sheet, 0, iRows, t_mat_count, CF3);
                        sheet.mergeCells(1, iRows, 5, iRows);
                        addLabel(sheet, 1, iRows, m.getText(), CF2);
                        addLabel(sheet, 6, iRows, m.getMeasure(), CF3);
                        addNumber(sheet, 7, iRows, BigD.d(m.getQuantity()), CF3);
                        addNumber(sheet, 8, iRows, BigD.d(m.getPrice()), CF3);
                        addNumber(sheet, 9, iRows, BigD.d(m.getSum()), CF3);
                        t_mat_count++;
                        break;
                    case "sum":
                        sheet.mergeCells(0, iRows, 8, iRows);
                        addLabel(sheet, 0, iRows, context.getString(R.string.total_item) + ":", CF7);
                        addNumber(sheet, allRows, iRows, BigD.d(m.getSumItem()), CF6);
                        break;
                }
                iRows++;
                sum_mats = sum_mats.add(BigD.big(m.getSum()));
            }
            if (db.RatioMat(est_id).equals("")) {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats.doubleValue(), CF4);
            } else {
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.total_), CF5);
                addNumber(sheet, allRows, iRows, sum_mats.doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 4, iRows);
                addLabel(sheet, 0, iRows, db.RatioMat(est_id), CF5);
                MoneyCalc ratio = new MoneyCalc(sum_mats, BigD.big(db.selectName(est_id).getRatio_mat()));
                addNumber(sheet, allRows, iRows, ratio.getPercentageRatio().doubleValue(), CF4);
                iRows++;
                sheet.mergeCells(0, iRows, 8, iRows);
                addLabel(sheet, 0, iRows, context.getString(R.string.all_sum) + ":", CF5);
                addNumber(sheet, allRows, iRows, sum_mats.add(ratio.getPercentageRatio()).doubleValue(), CF4);
                sum_mats = sum_mats.add(ratio.getPercentageRatio());
            }
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;

        // Taxes on the combined list totals after both sections, with skipped sections
        // contributing 0.
        String taxes = EstUtil.taxes_est(context, est_id, sum_jobs.add(sum_mats).doubleValue());
        TypeTaxes obj = new Gson().fromJson(taxes, TypeTaxes.class);
        double nds_sum = obj.getNds_sum();
        double npd_sum = obj.getNpd_sum();
        String nds_txt = obj.getNds_txt();
        String npd_txt = obj.getNpd_txt();


        sheet.mergeCells(0, iRows, allRows, iRows);
        // Final line labelled with the localised "all" word: works plus materials plus both tax
        // amounts, followed by the currency.
        addLabel(sheet, 0, iRows, context.getString(R.string.all) + ": " + NF.fin(sum_jobs.add(sum_mats).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()) + " " + currency, CF8);
        iRows++;

        if (!nds_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, nds_txt, CF8);
            iRows++;
        }

        if (!npd_txt.isEmpty()) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, npd_txt, CF8);
            iRows++;
        }

        if (db.selectName(est_id).getNote() != null && !db.selectName(est_id).getNote().equals("")) {
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, "", TITLE);
            iRows++;
            sheet.mergeCells(0, iRows, allRows, iRows);
            addLabel(sheet, 0, iRows, context.getString(R.string.smeta_note) + ": " + db.selectName(est_id).getNote(), TITLE);
            iRows++;
        }
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        workbook.write();
        } finally {
            db.close();
            workbook.close();
        }
    }

    /**
     * Builds a price list from the given entries: logo, title, today's date, then one row per
     * entry, headings or priced lines, with no totals.
     */
    public void price_xls(Context context, File file, ArrayList<MDPrice> task) throws WriteException, IOException {

        // No database is opened here, so finally only closes the workbook.
        WritableWorkbook workbook = workbook(file);
        try {
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);
        // Currency comes from preferences and is held in a local variable that hides the field,
        // since the price list is not tied to an estimate.
        String currency = PrefsUtil.currency();
        numeration = PrefsUtil.numeration_smeta();
        iRows = 0;
        allRows = 9;
        addLogo(sheet);
        // Ценник
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, context.getString(R.string.price), TITLE1);
        iRows++;
        //Дата
        sheet.mergeCells(0, iRows, allRows, iRows);
        // The date is the current date at export time rather than a passed value.
        addLabel(sheet, 0, iRows, String.format(" %s %s", context.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(new Date())), TITLE2);
        iRows++;
        sheet.mergeCells(0, iRows, allRows, iRows);
        addLabel(sheet, 0, iRows, "", TITLE);
        iRows++;
        // ЗАГОЛОВОК ТАБЛИЦЫ
        sheet.setColumnView(0, 4);
        // Name spans merged columns 1 to 7, then unit in column 8 and price in column 9.
        addLabel(sheet, 0, iRows, context.getString(R.string.num), CF1);
        sheet.mergeCells(1, iRows, 7, iRows);
        addLabel(sheet, 1, iRows, context.getString(R.string.name_), CF1);
        addLabel(sheet, 8, iRows, context.getString(R.string.unit_measure), CF1);
        addLabel(sheet, 9, iRows, context.getString(R.string.price_value) + " (" + currency + ")", CF1);
        iRows++;
        // Numbering follows the same "items" rule as the estimates, restarting after each heading.
        int t_job_count = 1;
        for (int i = 0; i < task.size(); i++) {
            MDPrice m = task.get(i);

            // An entry with non-null getItems is a heading; its text uses the centred CF3 format
            // instead of the left-aligned CF2 used for names.
            if (m.getItems() != null) {
                addLabel(sheet, 0, iRows, "", CF3);
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, m.getItems(), CF3);
                addLabel(sheet, 8, iRows, "", CF3);
                addLabel(sheet, 9, iRows, "", CF3);
                if (numeration.equals("items"))
                    t_job_count = 1;
            } else {
                // Priced entry: number, name, unit and price.
                addNumber(sheet, 0, iRows, t_job_count, CF3);
                sheet.mergeCells(1, iRows, 7, iRows);
                addLabel(sheet, 1, iRows, m.getText(), CF2);
                addLabel(sheet, 8, iRows, m.getMeasure(), CF3);
                // The price is stored as a string and parsed with Double.parseDouble; a null or
                // non-numeric string throws and ends the export, with finally still closing the
                // workbook.
                addNumber(sheet, 9, iRows, BigD.d(Double.parseDouble(m.getPrice())), CF3);
                t_job_count++;
            }
            iRows++;
        }

        // Stores the sheet; only reached when every entry was written without an exception.
        workbook.write();
        } finally {
            workbook.close();
        }
    }

    // Excel отчет по финансам
    public void finance_xls(Context context, long fin_id, String est_name, File file) throws WriteException, IOException {
        // Four-column report (number, date, description, sum) built from DBFin: incomes, then
        // expenses, each with its own total, and a final balance row.
        WritableWorkbook workbook = workbook(file);
        // Opened before try so finally can close it after the workbook.
        DBFin db = new DBFin(context);
        try {
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.sheet), 1);
        sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0, 0);

        // Uses a local row counter instead of iRows, so addLabel raises a row only when this
        // counter equals whatever value iRows holds.
        int row = 0;
        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, context.getString(R.string.report_on_finances), TITLE1);
        row++;

        // The object line is written only for a non-empty est_name; an empty name skips the row
        // without leaving a gap.
        if (!est_name.isEmpty()) {
            sheet.mergeCells(0, row, 3, row);
            addLabel(sheet, 0, row, context.getString(R.string.object) + ": " + est_name, TITLE2);
            row++;
        }

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, db.selectName(fin_id).getName(), TITLE2);
        row++;

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, "", TITLE);
        row++;

        // заголовок
        sheet.setColumnView(0, 3);
        // Fixed widths of 3, 16, 56 and 12 characters give the description most of the A4 width.
        addLabel(sheet, 0, row, context.getString(R.string.num), CF1);
        sheet.setColumnView(1, 16);
        addLabel(sheet, 1, row, context.getString(R.string.date), CF1);
        sheet.setColumnView(2, 56);
        addLabel(sheet, 2, row, context.getString(R.string.description), CF1);
        sheet.setColumnView(3, 12);
        addLabel(sheet, 3, row, context.getString(R.string.sum), CF1);
        row++;

        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, context.getString(R.string.profits), CF1);
        row++;

        int num_profits = 1;
        // list_out with 1 returns the income records and with 0 the expense records, each numbered
        // from 1 in its own section.
        ArrayList<MyDataFin> list_profits = db.list_out(fin_id, 1);
        for (int i = 0; i < list_profits.size(); i++) {
            MyDataFin m = list_profits.get(i);
            addNumber(sheet, 0, row, num_profits, CF3);
            addLabel(sheet, 1, row, m.getDate(), CF3);
            addLabel(sheet, 2, row, m.getNote(), CF2);
            // Sums are written as formatted text labels rather than number cells, so the
            // spreadsheet keeps the display format but cannot total them.
            addLabel(sheet, 3, row, NF.fin(m.getSum()), CF7);
            row++;
            num_profits++;
        }

        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.total_), CF7);
        // The section total is taken from SumSort for the same flag and converted from its
        // returned number with doubleValue.
        addLabel(sheet, 3, row, NF.fin(db.SumSort(fin_id, 1).doubleValue()), CF7);
        row++;


        sheet.mergeCells(0, row, 3, row);
        addLabel(sheet, 0, row, context.getString(R.string.expenses), CF1);
        row++;

        int num_exp = 1;
        // Expense records follow with their own counter and the same column layout.
        ArrayList<MyDataFin> list_exp = db.list_out(fin_id, 0);
        for (int i = 0; i < list_exp.size(); i++) {
            MyDataFin m = list_exp.get(i);
            addNumber(sheet, 0, row, num_exp, CF3);
            addLabel(sheet, 1, row, m.getDate(), CF3);
            addLabel(sheet, 2, row, m.getNote(), CF2);
            addLabel(sheet, 3, row, NF.fin(m.getSum()), CF7);
            row++;
            num_exp++;
        }
        // Expense total from SumSort with flag 0, written as text like the rows above it.
        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.total_), CF7);
        addLabel(sheet, 3, row, NF.fin(db.SumSort(fin_id, 0).doubleValue()), CF7);
        row++;

        sheet.mergeCells(0, row, 2, row);
        addLabel(sheet, 0, row, context.getString(R.string.balance) + ":", CF5);
        // Balance row from db.Sum under a medium top border; it is the last row, so row is not
        // advanced.
        addLabel(sheet, 3, row, NF.fin(db.Sum(fin_id)), CF5);

        workbook.write();
        } finally {
            // Here the workbook is closed before the database, the reverse of the estimate
            // exports.
            workbook.close();
            db.close();
        }
    }
}
