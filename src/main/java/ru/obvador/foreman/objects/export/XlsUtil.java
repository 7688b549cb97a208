/*
 * Builds single-sheet Excel reports with the jxl library from estimate data read through DBObjects
 * and DBSmeta: a full estimate, a completion act limited to a date interval, and three listings
 * filtered by a parameter p. Each public report method creates a workbook, resets the shared
 * cursor fields, writes header blocks, then walks every local estimate writing numbered work and
 * material tables with section and table totals, and ends with grand totals, tax lines, notes and
 * signature lines. Every cell goes through addLabel, addLabel2 or addNumber, which read the shared
 * row cursor to raise row heights and use the formats built once in the constructor. Databases are
 * closed before write(), and release() closes whatever a failure left open.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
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
 * One instance holds mutable row state and shared formats, so each report call reuses the formats
 * but overwrites iRows, allRows and currency; running two reports on the same instance at once
 * would interleave their rows.
 */
class XlsUtil {

    /**
     * Table keys passed to DBSmeta queries to pick the work rows or the material rows of a local
     * estimate; every report queries both, gated by the tab1 and tab2 flags.
     */
    final static String tab_JOB = "Smeta";
    final static String tab_MAT = "Materials";
    /**
     * Shared cell formats built in the constructor: TITLE, TITLE1 and TITLE2 have no borders, CF1
     * and CF9 a thin border all round, CF2, CF3, CF6 and CF7 hairline borders, CF4 and CF5 only a
     * medium top border, CF8 none. The font preference is read when these are built, so a later
     * change of that preference reaches only a new XlsUtil.
     */
    WritableCellFormat TITLE, TITLE1, TITLE2, CF1, CF2, CF3, CF4, CF5, CF6, CF7, CF8, CF9;
    /**
     * iRows is the sheet row being written and only grows during a report; allRows is used as the
     * last column index for full-width merges and for the column of total amounts, 9 in most
     * reports and 5 in Akt_xls. Each report resets both at its start, and addLabel, addLabel2 and
     * addLogo read them.
     */
    int iRows, allRows;
    /**
     * Currency text appended to money headers and total lines; est_xls and the list reports set it
     * from dbObjects.Cur, Akt_xls from dbSmeta.Cur, and ListVol leaves it untouched since it
     * prints no money columns.
     */
    String currency;

    /**
     * Every format gets its own WritableFont from font(): 9 point, except TITLE1 at 12 and CF9 at
     * 8. Wrap is enabled on the formats that carry long text, so the height growth done by
     * addLabel and addLabel2 has room to show the extra lines. Any WriteException from the jxl
     * setters escapes the constructor, and then no report can be built.
     */
    XlsUtil() throws WriteException {
        // TITLE is left and top aligned with wrap; it carries the party blocks, notes, signature
        // lines and all blank spacer rows.
        TITLE = new WritableCellFormat(font(9));
        TITLE.setAlignment(Alignment.LEFT);
        TITLE.setVerticalAlignment(VerticalAlignment.TOP);
        TITLE.setWrap(true);
        // TITLE1 is the centred 12-point style used only for report titles.
        TITLE1 = new WritableCellFormat(font(12));
        TITLE1.setAlignment(Alignment.CENTRE);
        TITLE1.setVerticalAlignment(VerticalAlignment.CENTRE);
        // TITLE2 is centred without wrap; it carries the date line, local estimate names and the
        // act's estimate number line.
        TITLE2 = new WritableCellFormat(font(9));
        TITLE2.setAlignment(Alignment.CENTRE);
        TITLE2.setVerticalAlignment(VerticalAlignment.CENTRE);
        // CF1 is centred and wrapped with a thin border all round; table captions, column header
        // rows and the act's date values use it.
        CF1 = new WritableCellFormat(font(9));
        CF1.setAlignment(Alignment.CENTRE);
        CF1.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF1.setWrap(true);
        CF1.setBorder(Border.ALL, BorderLineStyle.THIN);
        // CF2 is left aligned with hairline borders; section and item names in the name column use
        // it.
        CF2 = new WritableCellFormat(font(9));
        CF2.setAlignment(Alignment.LEFT);
        CF2.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF2.setWrap(true);
        CF2.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // CF3 is the centred counterpart of CF2 for numbers, units, quantities, prices and the
        // empty cells of section rows.
        CF3 = new WritableCellFormat(font(9));
        CF3.setAlignment(Alignment.CENTRE);
        CF3.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF3.setWrap(true);
        CF3.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // CF4 and CF5 draw only a medium rule on top, which separates table totals from the rows
        // above: CF4 centres the amount, CF5 right-aligns the label.
        CF4 = new WritableCellFormat(font(9));
        CF4.setAlignment(Alignment.CENTRE);
        CF4.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF4.setWrap(true);
        CF4.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        CF5 = new WritableCellFormat(font(9));
        CF5.setAlignment(Alignment.RIGHT);
        CF5.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF5.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
        // CF6 repeats the CF3 settings as a separate object; it holds section total amounts and,
        // in the act's work table, item sums.
        CF6 = new WritableCellFormat(font(9));
        CF6.setAlignment(Alignment.CENTRE);
        CF6.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF6.setWrap(true);
        CF6.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // CF7 right-aligns the section total label across its merged columns, next to the CF6
        // amount.
        CF7 = new WritableCellFormat(font(9));
        CF7.setAlignment(Alignment.RIGHT);
        CF7.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF7.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
        // CF8 is right aligned without border or wrap; local totals, grand totals, tax lines and
        // prepayment lines use it.
        CF8 = new WritableCellFormat(font(9));
        CF8.setAlignment(Alignment.RIGHT);
        CF8.setVerticalAlignment(VerticalAlignment.CENTRE);
        // CF9 is the 8-point bordered style used only for the labels of the act's date block.
        CF9 = new WritableCellFormat(font(8));
        CF9.setAlignment(Alignment.CENTRE);
        CF9.setVerticalAlignment(VerticalAlignment.CENTRE);
        CF9.setWrap(true);
        CF9.setBorder(Border.ALL, BorderLineStyle.THIN);
    }

    //Выбор шрифта для таблицы
    public static WritableFont font(int ps) {
        WritableFont font;
        // Both branches build a bold italic face of size ps; the preference value "calibri"
        // selects jxl's ARIAL face, every other value TIMES. equals is called on what
        // PrefsUtil.Font() returns, so a null preference throws NullPointerException.
        if (PrefsUtil.Font().equals("calibri")) {
            Logger.L("Calibri");
            font = new WritableFont(WritableFont.ARIAL, ps, WritableFont.BOLD, true);
        } else {
            Logger.L("Times");
            font = new WritableFont(WritableFont.TIMES, ps, WritableFont.BOLD, true);
        }
        return font;
    }

    //Форма таблицы для excel
    public WritableWorkbook workbook(File file) throws IOException {
        //Настройки книги
        WorkbookSettings ws = new WorkbookSettings();
        // Rows are spooled to a temporary file during writing instead of being kept in memory
        // until write(), which matters for long estimates.
        ws.setUseTemporaryFileDuringWrite(true);
        // The device default locale becomes the workbook locale, and formula adjustment is
        // switched on.
        Locale locale = Locale.getDefault();
        ws.setLocale(locale);
        ws.setFormulaAdjust(true);
        // The File passed in is the target workbook file itself, although every caller names it
        // dir; nothing is written to it until the report calls write().
        return Workbook.createWorkbook(file, ws);
    }

    //Число double
    private void addNumber(WritableSheet sheet, int column, int row, Double number, WritableCellFormat CF)
            throws WriteException {
        WritableCellFormat nFormat = new WritableCellFormat(new NumberFormat("#.00"));
        // The cell takes the caller's format CF; the Double argument is unboxed by the Number
        // constructor, so a null value throws NullPointerException.
        Number number1 = new Number(column, row, number, CF);
        sheet.addCell(number1);
    }

    //Целое число int
    private void addNumber(WritableSheet sheet, int column, int row, Integer integer, WritableCellFormat CF)
            throws WriteException {
        // Used for section numbers: the int is widened to the double that jxl Number stores, so
        // section 3 becomes a numeric cell 3, not text.
        Number number = new Number(column, row, integer, CF);
        sheet.addCell(number);
    }

    //Текст в ячейке
    private void addLabel(WritableSheet sheet, int column, int row, String s, WritableCellFormat CF)
            throws WriteException {
        Label label;
        label = new Label(column, row, s, CF);
        // h is one text-line height for the format's font size: for the 9-point formats (int)(1.5
        // * 9 * 18) = 243, for the 12-point title (int)(1.5 * 12 * 18) = 324.
        int h = (int) (1.5 * CF.getFont().getPointSize() * 18);
        // Height is adjusted only when writing into the cursor row and only ever raised: the
        // target is h times (Divmod.dm(length, 60f) + 1), and setRowView runs only if the current
        // size is lower. With several labels on one row the largest target wins; labels written to
        // other rows leave heights alone.
        if (iRows == row) {
            if (sheet.getRowView(iRows).getSize() < (Divmod.dm(label.getContents().length(), 60f) + 1) * h)
                sheet.setRowView(iRows, h * (Divmod.dm(label.getContents().length(), 60f) + 1));
        }
        // The cell is added after the height change; a later label on the same row can still raise
        // it further.
        sheet.addCell(label);
    }

    //Текст в ячейке без границ
    private void addLabel2(WritableSheet sheet, int column, int row, String s, WritableCellFormat CF)
            throws WriteException {
        Label label;
        label = new Label(column, row, s, CF);
        // Same height rule as addLabel but with a divisor of 18f and without the +1, for the
        // narrow header blocks that share one row; if Divmod.dm returns 0 the target is 0 and the
        // row keeps its height. It reads s.length() directly, so a null s throws
        // NullPointerException here.
        int h = (int) (1.5 * CF.getFont().getPointSize() * 18);
        if (iRows == row) {
            if (sheet.getRowView(iRows).getSize() < Divmod.dm(s.length(), 18f) * h)
                sheet.setRowView(iRows, h * Divmod.dm(s.length(), 18f));
        }
        sheet.addCell(label);
    }

    //Добавляем логотип в шапке файла
    private void addLogo(WritableSheet sheet) throws WriteException{
        // Without a logo file nothing is written and iRows stays where it was, so the title lands
        // on row 0.
        if (FileUtil.logo().exists()){
            // The image is anchored at column 1, row 0, one column wide and two rows high, always
            // at the top whatever iRows is; that is why callers run addLogo right after resetting
            // iRows to 0.
            WritableImage logo = new WritableImage(1,0,1,2,FileUtil.logo());
            sheet.addImage(logo);
            // The two rows under the image are merged across the full width and fixed at height
            // 350, then the cursor moves past both, so with a logo the title starts on row 2.
            sheet.mergeCells(0,iRows,allRows,iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
            sheet.mergeCells(0,iRows,allRows,iRows);
            sheet.setRowView(iRows, 350);
            iRows++;
        }
    }

    private void release(WritableWorkbook wworkbook, DBObjects dbObjects, DBSmeta dbSmeta) {
        // Closes only what the report left open: each report nulls its locals right after its own
        // close() calls, so after a successful run all three arguments are null and nothing
        // happens. Databases are closed before the workbook.
        if (dbSmeta != null) dbSmeta.close();
        if (dbObjects != null) dbObjects.close();
        if (wworkbook != null) {
            // Also reached when close() failed after write(); a second close() then throws.
            try {
                wworkbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Отчет для Estimate
    public void est_xls(Context c, long id, boolean tab1, boolean tab2, Date d1, boolean prepay, File dir) throws WriteException {
        // Locals start as null so that release() in finally can tell which resources were opened
        // before a failure.
        WritableWorkbook wworkbook = null;
        DBObjects dbObjects = null;
        DBSmeta dbSmeta = null;
        try {
            // An IOException from creating the workbook or from write() is caught below, recorded
            // to Crashlytics and printed; a WriteException from any cell call leaves the method
            // after release() has run.
            wworkbook = workbook(dir);
            //Лист в книге excel
            WritableSheet wshee1 = wworkbook.createSheet(c.getString(R.string.sheet), 1);
            // The single sheet is named from R.string.sheet and set to A4 portrait with header and
            // footer margins of 0.
            wshee1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0);
            //Параметры листа
            dbObjects = new DBObjects(c);
            dbSmeta = new DBSmeta(c);

            //ИД объекта
            long obj_id = dbObjects.selectMain(id).getObject_id();
            // Currency and the prepayment sum sum_v are read once for the whole estimate; sum_v
            // feeds both the header and the closing prepayment lines.
            currency = dbObjects.Cur(id);
            double sum_v = dbObjects.sum_prepay(id);

            //Итоговая сумма
            TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(c, id, tab1, tab2),TypeTaxes.class);
            // Taxes arrive as a JSON string from EstUtil.taxes_obj, built from the tab flags, and
            // Gson maps it onto TypeTaxes; the same call is repeated below wherever sum_total is
            // needed. nds_txt and npd_txt are shown in the header and again after the grand total.
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt();

            //Позиция строки в таблице
            iRows = 0;
            // Ten columns, 0 to 9: allRows is the last column index for full-width merges and the
            // column of total amounts.
            allRows = 9;

            //Логотип caption
            addLogo(wshee1);
            //Строка 1. Заголовок сметы
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The title row, placed right after any logo rows, shows the estimate number from
            // selectMain after a number sign.
            addLabel(wshee1, 0, iRows, c.getString(R.string.object_smeta_title) + " №"+ dbObjects.selectMain(id).getNum(), TITLE1);
            //Строка 2. Дата создания
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The date line prints d1 through PrefsUtil.sdf_d_m_y(), prefixed by the R.string.from
            // word.
            addLabel(wshee1, 0, iRows, String.format(" %s %s", c.getString(R.string.from),
                    PrefsUtil.sdf_d_m_y().format(d1)), TITLE2);
            //Строка 3. Информация о контрагенте
            iRows++;
            // This row holds three blocks written with addLabel2: contractor in columns 0-3,
            // object and money in 4-6, client in 7-9. Since heights only grow, the block with the
            // longest text decides the row height.
            wshee1.mergeCells(0, iRows, 3, iRows);
            addLabel2(wshee1, 0, iRows, EstUtil.contractor_obj_info(c, id), TITLE);
            //Объект и сумма сметы
            wshee1.mergeCells(4, iRows, 6, iRows);

            //Расчет итоговой таблицы аванса
            String avans = prepay?String.format("\n%s: %s %s\n%s: %s %s", c.getString(R.string.pay),
                    NF.fin(sum_v),
                    currency,
                    c.getString(R.string.all_to_pay),
                    NF.fin(new Gson().fromJson(EstUtil.taxes_obj(c, id, tab1, tab2), TypeTaxes.class)
                            .getSum_total() - sum_v),
                    currency):"";

            // The middle block lists the object name and sum_total, then nds_txt and npd_txt
            // appended as they are, then the avans suffix. With prepay that suffix adds the
            // prepaid sum_v and the remainder sum_total - sum_v, so a total of 1000 with 300
            // prepaid shows 300 and 700; without prepay it is empty.
            addLabel2(wshee1, 4, iRows, String.format("%s: %s\n%s: %s %s", c.getString(R.string.object),
                    dbObjects.selectObject(obj_id).getName(),
                    c.getString(R.string.estimate_sum),
                    NF.fin(new Gson().fromJson(EstUtil.taxes_obj(c, id, tab1, tab2), TypeTaxes.class)
                            .getSum_total()),
                    currency) + nds_txt + npd_txt +
                    avans, TITLE);
            //Заказчик
            wshee1.mergeCells(7, iRows, 9, iRows);
            // The client block ends the header row; the cursor moves to the next row only after
            // all three blocks are written.
            addLabel2(wshee1, 7, iRows, EstUtil.client_info_obj(c, id), TITLE);

            //Строка 4. Пустая
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // Spacer row: a merged empty cell in TITLE, so every row of the sheet has a cell
            // across the full width.
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            //Перебираем позиции Локальной сметы
            for (long est_id : dbObjects.ListLocalEst(id)) {
                //Открываем Локальную смету и переносим все данные в Модельный класс (массив)
                if ((dbSmeta.out_list_est(est_id, tab_JOB).size() != 0) & tab1 |
                        (dbSmeta.out_list_est(est_id, tab_MAT).size() != 0) & tab2) {
                    //Пишем имя Локальной сметы
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // The name header appears when the work list is non-empty with tab1 set, or
                    // the material list is non-empty with tab2 set. & binds tighter than |, and
                    // neither operator short-circuits, so both queries always run.
                    addLabel(wshee1, 0, iRows, c.getString(R.string.item_) + " " + dbSmeta.selectName(est_id).getName(), TITLE2);
                    iRows++;
                }

                // Per-local-estimate totals, reset for every est_id; after the tables they hold
                // the shown sums including any markup and feed the local total row.
                BigDecimal b_sum_job = BigDecimal.ZERO;
                BigDecimal b_sum_mat = BigDecimal.ZERO;
                //Переносим смету в массив
                ArrayList<MDSmeta> job = new ArrayList<>(dbSmeta.out_list_est(est_id, tab_JOB));

                // Both lists cover the whole local estimate without any filter and are fetched
                // again, separately from the header test above.
                ArrayList<MDSmeta> mat = new ArrayList<>(dbSmeta.out_list_est(est_id, tab_MAT));
                //Пишем в excel работы смету работ
                if ((job.size() != 0) & tab1) {
                    //Пустая строка
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // Each table opens with a spacer row and a merged caption row in CF1, then the
                    // column header row.
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.work), CF1);
                    //Заголовок таблицы
                    iRows++;
                    // Column 0 is narrowed for the numbers; the name spans merged columns 1-5, and
                    // unit, quantity, price and sum take 6 to 9, the money headers carrying the
                    // currency.
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.mergeCells(1, iRows, 5, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_work), CF1);
                    addLabel(wshee1, 6, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 7, iRows, c.getString(R.string.quant), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.price_value) + " (" + currency + ")", CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum) + " (" + currency + ")", CF1);
                    iRows++;
                    // nn numbers sections and n numbers items inside a section; both start at 1
                    // for each table. Trace: item → 1, elements → 1.1 and 1.2, sum → nn becomes 2,
                    // next item → 2 with n back to 1. A section without a sum row does not advance
                    // nn.
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < job.size(); i++) {
                        MDSmeta mdSmeta;
                        // Rows are taken in list order and each one uses exactly one sheet row,
                        // whatever its tag; a tag other than item, element or sum writes nothing
                        // and leaves an empty row, and a null tag throws NullPointerException from
                        // the string switch.
                        mdSmeta = job.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                // Section row: the name fills the merged columns 1-5, and the four
                                // value cells are written empty so their borders are drawn.
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 6, iRows, "", CF3);
                                // The empty value cells of the section row take CF3 so the grid
                                // stays continuous across the row.
                                addLabel(wshee1, 7, iRows, "", CF3);
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Порядковый номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                // Item row: its number is written as text nn.n, so 1.10 stays 1.10
                                // instead of becoming a decimal number.
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                //Название работы
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 6, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 7, iRows, BigD.d(mdSmeta.getQuantity()), CF3);
                                //Цена
                                addNumber(wshee1, 8, iRows, BigD.d(mdSmeta.getPrice()), CF3);
                                //Сумма
                                addNumber(wshee1, 9, iRows, BigD.d(mdSmeta.getSum()), CF3);
                                // The next item of the same section gets the next number; only an
                                // item row resets n.
                                n++;
                                break;
                            case "sum":
                                // nn is advanced before the section total is written, so the next
                                // section gets the next number; the label spans columns 0-8 and
                                // getSumItem() sits in the last column.
                                nn++;
                                //нижнее название раздела
                                wshee1.mergeCells(0, iRows, 8, iRows);
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_group), CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, allRows, iRows, BigD.d(mdSmeta.getSumItem()), CF6);
                                break;
                        }
                        //Итоговая сумма работ
                        b_sum_job = b_sum_job.add(BigD.big(mdSmeta.getSum()));
                        // Every row's getSum() is added to the table total, whatever its tag; the
                        // cursor then moves to the next sheet row.
                        iRows++;
                    }
                    //Если Прибыль равно нулю - то выводим всего по смете
                    if (dbObjects.RatioJob(id).equals("")) {
                        // An empty RatioJob text means no markup, so a single total row is
                        // written.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                        // With a markup text, three rows follow: the plain total, the ratio row
                        // labelled with the RatioJob text, and the sum of both.
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_job, BigD.big(dbObjects.selectMain(id).getRatio_job()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioJob(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_job.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // From here the work total includes the markup, so the local total row
                        // uses 1150 in the example above.
                        b_sum_job = b_sum_job.add(ratio.getPercentageRatio());
                    }
                    // Moves past the last total row, which neither branch advanced past.
                    iRows++;
                }

                //Пишем в excel таблицу материалов
                if ((mat.size() != 0) & tab2) {
                    // The material table repeats the work table layout with the material name
                    // header, its own nn and n counters, and RatioMat with getRatio_mat for the
                    // markup.
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.materials), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.mergeCells(1, iRows, 5, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_mat), CF1);
                    addLabel(wshee1, 6, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 7, iRows, c.getString(R.string.quant), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.price_value) + " (" + currency + ")", CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum) + " (" + currency + ")", CF1);
                    iRows++;
                    //Пишем в цикле данные по рабочей форме в массиве
                    int nn = 1;
                    // Section and item counters restart for the material table, so its numbering
                    // is independent of the work table's.
                    int n = 1;
                    for (int i = 0; i < mat.size(); i++) {
                        MDSmeta mdSmetaM;
                        mdSmetaM = mat.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmetaM.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmetaM.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 6, iRows, "", CF3);
                                addLabel(wshee1, 7, iRows, "", CF3);
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Последовательный номер
                                addLabel(wshee1, 0, iRows,
                                        String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                //Название материала
                                addLabel(wshee1, 1, iRows, mdSmetaM.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 6, iRows, mdSmetaM.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 7, iRows, BigD.d(mdSmetaM.getQuantity()), CF3);
                                //Цена
                                addNumber(wshee1, 8, iRows, BigD.d(mdSmetaM.getPrice()), CF3);
                                //Сумма
                                addNumber(wshee1, 9, iRows, BigD.d(mdSmetaM.getSum()), CF3);
                                n++;
                                break;
                            case "sum":
                                //нижнее название раздела
                                nn++;
                                wshee1.mergeCells(0, iRows, 8, iRows);
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_group), CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, allRows, iRows, BigD.d(mdSmetaM.getSumItem()), CF6);
                                break;
                        }
                        // Here the cursor moves before the row sum is added; the order changes
                        // nothing, as each step touches a different variable.
                        iRows++;
                        b_sum_mat = b_sum_mat.add(BigD.big(mdSmetaM.getSum()));
                    }

                    //Если Прибыль равна нулю, то выводим итоги по смете
                    if (dbObjects.RatioMat(id).equals("")) {
                        // An empty RatioMat text again means one total row; otherwise the same
                        // three-row markup block as for work.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_mat, BigD.big(dbObjects.selectMain(id).getRatio_mat()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioMat(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_mat.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // The material total now includes its markup and flows into the local
                        // total.
                        b_sum_mat = b_sum_mat.add(ratio.getPercentageRatio());
                    }
                    // Moves past the last material total row.
                    iRows++;
                }
                //Итоги по Локальной смете
                wshee1.mergeCells(0, iRows, allRows, iRows);
                // The local total is written for every local estimate, even one whose tables were
                // not shown, and adds both table totals including their markups, formatted by
                // NF.fin.
                addLabel(wshee1, 0, iRows,
                        c.getString(R.string.total_item) +": "+ NF.fin(b_sum_job.add(b_sum_mat).doubleValue())+" "+currency, CF8);
                iRows++;
            }
            //Итог по смете в целом
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // After the loop comes a spacer row, then the estimate total.
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The grand total is sum_total from taxes_obj, not the sums built in the loop, so it
            // follows the tax calculation.
            addLabel(wshee1, 0, iRows, c.getString(R.string.estimate_sum) + ": " + NF.fin(new Gson()
                    .fromJson(EstUtil.taxes_obj(c, id, tab1, tab2), TypeTaxes.class).getSum_total())+" "+currency, CF8);
            iRows++;
            // Each tax line is written only when its text is non-empty, one merged CF8 row each.
            if(!nds_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, nds_txt, CF8);
                iRows++;
            }
            if(!npd_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, npd_txt, CF8);
                iRows++;
            }
            // The prepayment lines repeat the header's numbers: received sum_v and remainder
            // sum_total - sum_v.
            if (prepay){
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                        c.getString(R.string.receive), NF.fin(sum_v),
                        currency), CF8);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                        c.getString(R.string.all_to_pay),
                        NF.fin(new Gson().fromJson(EstUtil.taxes_obj(c, id, tab1, tab2), TypeTaxes.class)
                                .getSum_total() - sum_v),
                        currency), CF8);
                iRows++;
            }

            //Вывод данных в примечания
            if (dbObjects.selectMain(id).getNote() != null && !dbObjects.selectMain(id).getNote().equals("")){
                // The note block requires a non-null, non-empty note; it adds two spacer rows and
                // then the note after the smeta_note label.
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, c.getString(R.string.smeta_note)
                        + ": " +
                        dbObjects.selectMain(id).getNote(), TITLE);
                iRows++;
            }

            // Two spacer rows, the client signature line, a spacer and the contractor signature
            // line close the sheet; the cursor is not advanced after the last line since nothing
            // follows.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, c.getString(R.string.from_client)+":  _______________________________________________________________________", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, c.getString(R.string.from_contractor)+":  ______________________________________________________________________", TITLE);

            // Databases are closed and nulled before the workbook is written, so release() skips
            // them; a failure in write() or close() still leaves wworkbook set for release().
            dbSmeta.close();
            dbSmeta = null;
            dbObjects.close();
            dbObjects = null;

            // write() stores the whole sheet in the file; the workbook is nulled only after its
            // own close() returns.
            wworkbook.write();
            wworkbook.close();
            wworkbook = null;
        } catch (IOException e) {
            // Only IOException is handled here; the report is then left unfinished and the finally
            // block frees resources.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; after a success every argument is null.
            release(wworkbook, dbObjects, dbSmeta);
        }
    }

    //Заполнение таблицы по выполненым работам в формате КС 2
    public void Akt_xls(Context c, long id, boolean tab1, boolean tab2, Date d1, Date d2, Date d3,
                        boolean prepay, File dir) throws WriteException {
        // The act covers only rows recorded between d2 and d3, given to the queries as
        // milliseconds, and is dated d1. It uses six columns with fixed widths and no logo, and
        // its grand total is the sum of the shown tables plus taxes computed from that sum.
        WritableWorkbook wworkbook = null;
        DBObjects dbObjects = null;
        DBSmeta dbSmeta = null;
        try {

            wworkbook = workbook(dir);
            //Лист в книге excel
            WritableSheet wshee1 = wworkbook.createSheet(c.getString(R.string.sheet), 1);
            wshee1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0);
            //Параметры листа
            dbObjects = new DBObjects(c);
            dbSmeta = new DBSmeta(c);
            long obj_id = dbObjects.selectMain(id).getObject_id();
            // Currency for the act comes from dbSmeta, while the other reports read it from
            // dbObjects.
            currency = dbSmeta.Cur(id);

            //Позиция строки в таблице
            iRows = 0;
            // Six columns, 0 to 5; allRows is the last column index.
            allRows = 5;

            //Строка 1. Заказчик
            wshee1.mergeCells(0, 0, 5, 0);
            // The client block fills row 0 across all six columns; iRows is 0 here, so the literal
            // row in the merge matches the cursor.
            addLabel2(wshee1, 0, iRows, EstUtil.client_info_obj(c, id), TITLE);
            //Строка 2. Информация о контрагенте
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The contractor block takes the next full-width row, grown by addLabel2 to fit its
            // text.
            addLabel2(wshee1, 0, iRows, EstUtil.contractor_obj_info(c, id), TITLE);
            iRows++;
            //Объект
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The object name from selectObject follows on its own full-width row.
            addLabel(wshee1, 0, iRows, c.getString(R.string.object) + ": " + dbObjects.selectObject(obj_id).getName(), TITLE);
            iRows++;
            //Пустая строка
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            // Date block over three rows: columns 0-2 are merged and empty on each row, column 3
            // holds the report date label merged over two rows, and columns 4-5 hold the interval
            // label on the first row.
            wshee1.mergeCells(0, iRows, 2, iRows);
            // The date label spans this row and the next, so the second row writes only columns 4
            // and 5.
            wshee1.mergeCells(3, iRows, 3, iRows + 1);
            addLabel(wshee1, 3, iRows, c.getString(R.string.report_date), CF9);
            wshee1.mergeCells(4, iRows, allRows, iRows);
            addLabel(wshee1, 4, iRows, c.getString(R.string.report_interval), CF9);
            //Строка 1 Шапка
            iRows++;
            // Second row of the date block: the from and to labels under the interval label.
            wshee1.mergeCells(0, iRows, 2, iRows);
            addLabel(wshee1, 4, iRows, c.getString(R.string.with), CF9);
            addLabel(wshee1, 5, iRows, c.getString(R.string.by), CF9);
            iRows++;
            wshee1.mergeCells(0, iRows, 2, iRows);
            // Third row: d1 under the date label, d2 and d3 under from and to, all formatted by
            // PrefsUtil.sdf_d_m_y().
            addLabel(wshee1, 3, iRows, PrefsUtil.sdf_d_m_y().format(d1), CF1);
            addLabel(wshee1, 4, iRows, PrefsUtil.sdf_d_m_y().format(d2), CF1);
            addLabel(wshee1, 5, iRows, PrefsUtil.sdf_d_m_y().format(d3), CF1);
            //Заголовок акта
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // Act title in TITLE1, then the estimate number line in TITLE2.
            addLabel(wshee1, 0, iRows, c.getString(R.string.akt_kc2), TITLE1);
            //Название и номер сметы
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format("%s № %s",
                    c.getString(R.string.akt_to_est),
                    dbObjects.selectMain(id).getNum()), TITLE2);
            //Пустая строка
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            // Sum of the shown work and material totals over all local estimates, markups
            // included; taxes and the grand total are computed from it.
            BigDecimal all_job_mat = BigDecimal.ZERO;
            //Перебираем позиции Локальной сметы
            for (long est_id : dbObjects.List_smet_akt(id, d2.getTime(), d3.getTime())) {
                //Открываем Локальную смету и переносим все данные в Массив
                if ((dbSmeta.akt_list_job(est_id, d2.getTime(), d3.getTime()).size() != 0 && tab1) |
                        (dbSmeta.akt_list_mat(est_id, d2.getTime(), d3.getTime()).size() != 0 && tab2)) {
                    //Пишем имя Локальной сметы
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // A local estimate with no work rows (with tab1) and no material rows (with
                    // tab2) in the interval is skipped by continue: no name, tables, local total
                    // or share of all_job_mat. With && each query runs before its flag is checked.
                    addLabel(wshee1, 0, iRows, c.getString(R.string.item_) + " " + dbObjects.selectNameLocal(est_id).getName(), TITLE2);
                    iRows++;
                } else continue;
                // Totals for this local estimate, reset for each one that passed the test above.
                BigDecimal b_sum_job = BigDecimal.ZERO;
                BigDecimal b_sum_mat = BigDecimal.ZERO;
                //Переносим смету в массив
                ArrayList<MDSmeta> job = new ArrayList<>(dbSmeta.akt_list_job(est_id, d2.getTime(), d3.getTime()));

                //Пишем в excel работы смету работ
                if (job.size() != 0 & tab1 & dbObjects.done_job_akt(id)) {
                    //Пустая строка
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // The work table further requires dbObjects.done_job_akt(id); the job list is
                    // fetched again for the interval.
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.work), CF1);
                    //Заголовок таблицы
                    iRows++;
                    // The act merges no columns; each column gets a fixed width in characters
                    // instead: 4 for numbers, 42 for names, then 10, 11, 10 and 10. Both tables
                    // set the same widths.
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.setColumnView(1, 42);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_work), CF1);
                    wshee1.setColumnView(2, 10);
                    addLabel(wshee1, 2, iRows, c.getString(R.string.unit_measure), CF1);
                    wshee1.setColumnView(3, 11);
                    addLabel(wshee1, 3, iRows, c.getString(R.string.quant), CF1);
                    wshee1.setColumnView(4, 10);
                    addLabel(wshee1, 4, iRows, c.getString(R.string.price_value) + " (" + currency + ")", CF1);
                    wshee1.setColumnView(5, 10);
                    addLabel(wshee1, 5, iRows, c.getString(R.string.sum) + " (" + currency + ")", CF1);
                    iRows++;
                    // Same numbering as in est_xls: nn per section, n per item, n reset by item
                    // rows and nn advanced by sum rows.
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < job.size(); i++) {
                        MDSmeta mdSmeta;
                        mdSmeta = job.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 2, iRows, "", CF3);
                                addLabel(wshee1, 3, iRows, "", CF3);
                                addLabel(wshee1, 4, iRows, "", CF3);
                                addLabel(wshee1, 5, iRows, "", CF3);
                                // Section row done: the next element under it is numbered nn.1.
                                n = 1;
                                break;
                            case "element":
                                //Порядковый номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                //Название работы
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 2, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 3, iRows, BigD.d(mdSmeta.getQuantity()), CF3);
                                //Цена
                                addNumber(wshee1, 4, iRows, BigD.d(mdSmeta.getPrice()), CF3);
                                //Сумма
                                addNumber(wshee1, 5, iRows, BigD.d(mdSmeta.getSum()), CF6);
                                // Item sums in the act's work table use CF6 rather than CF3.
                                n++;
                                break;
                            case "sum":
                                // nn moves on first; the section total label spans columns 0-4
                                // with the total_group text, and the amount sits in column 5.
                                nn++;
                                //нижнее название раздела
                                wshee1.mergeCells(0, iRows, 4, iRows);
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_group), CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, 5, iRows, BigD.d(mdSmeta.getSumItem()), CF6);
                                break;
                        }
                        //Итоговая сумма работ
                        b_sum_job = b_sum_job.add(BigD.big(mdSmeta.getSum()));
                        // Every row's getSum() goes into the work total, then the cursor moves on.
                        iRows++;
                    }
                    //Если Прибыль равно нулю - то выводим всего по смете
                    if (dbObjects.RatioJob(id).equals("")) {
                        // Empty RatioJob text: one total row spanning columns 0-4 with the amount
                        // in column 5.
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, 5, iRows, b_sum_job.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, 5, iRows, b_sum_job.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_job, BigD.big(dbObjects.selectMain(id).getRatio_job()));
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioJob(id), CF5);
                        addNumber(wshee1, 5, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, 5, iRows,
                                BigD.d(b_sum_job.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        b_sum_job = b_sum_job.add(ratio.getPercentageRatio());
                    }
                    // Moves past the last work total row.
                    iRows++;
                }
                //Переносим смету в массив
                ArrayList<MDSmeta> mat = new ArrayList<>(dbSmeta.akt_list_mat(est_id, d2.getTime(), d3.getTime()));

                //Пишем в excel таблицу материалов
                if ((mat.size() != 0) & tab2 & dbObjects.done_mat_akt(id)) {
                    // The material table requires a non-empty interval list, tab2 and
                    // dbObjects.done_mat_akt(id).
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.materials), CF1);
                    //Заголовок таблицы
                    iRows++;
                    // Column widths are set again to the same values, so the material table lines
                    // up with the work table.
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.setColumnView(1, 42);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_mat), CF1);
                    wshee1.setColumnView(2, 10);
                    addLabel(wshee1, 2, iRows, c.getString(R.string.unit_measure), CF1);
                    wshee1.setColumnView(3, 11);
                    addLabel(wshee1, 3, iRows, c.getString(R.string.quant), CF1);
                    wshee1.setColumnView(4, 10);
                    addLabel(wshee1, 4, iRows, c.getString(R.string.price_value) + " (" + currency + ")", CF1);
                    wshee1.setColumnView(5, 10);
                    addLabel(wshee1, 5, iRows, c.getString(R.string.sum) + " (" + currency + ")", CF1);
                    iRows++;
                    //Пишем в цикле данные по рабочей форме
                    int nn = 1;
                    // Material numbering restarts at 1.1 independently of the work table.
                    int n = 1;
                    for (int i = 0; i < mat.size(); i++) {
                        MDSmeta mdSmeta;
                        mdSmeta = mat.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 2, iRows, "", CF3);
                                addLabel(wshee1, 3, iRows, "", CF3);
                                addLabel(wshee1, 4, iRows, "", CF3);
                                addLabel(wshee1, 5, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Последовательный номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                //Название материала
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 2, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 3, iRows, BigD.d(mdSmeta.getQuantity()), CF3);
                                //Цена
                                addNumber(wshee1, 4, iRows, BigD.d(mdSmeta.getPrice()), CF3);
                                //Сумма
                                addNumber(wshee1, 5, iRows, BigD.d(mdSmeta.getSum()), CF3);
                                n++;
                                break;
                            case "sum":
                                //нижнее название раздела
                                nn++;
                                wshee1.mergeCells(0, iRows, 4, iRows);
                                // The material section total uses the total_item label with a
                                // colon, unlike the work table's total_group.
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_item) + ":", CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, 5, iRows, mdSmeta.getSumItem(), CF6);
                                break;
                        }
                        iRows++;
                        // Each material row's getSum() is added after the cursor moves on.
                        b_sum_mat = b_sum_mat.add(BigD.big(mdSmeta.getSum()));
                    }

                    //Если Прибыль равна нулю, то выводим итоги по смете
                    if (dbObjects.RatioMat(id).equals("")) {
                        // Empty RatioMat text: one total row; otherwise plain total, ratio amount
                        // and their sum.
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, 5, iRows, b_sum_mat.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, 5, iRows, b_sum_mat.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_mat, BigD.big(dbObjects.selectMain(id).getRatio_mat()));
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioMat(id), CF5);
                        addNumber(wshee1, 5, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 4, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, 5, iRows,
                                BigD.d(b_sum_mat.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        b_sum_mat = b_sum_mat.add(ratio.getPercentageRatio());
                    }
                    iRows++;
                }
                //Итоги по Локальной смете
                if (dbObjects.done_job_akt(id)|(dbObjects.done_mat_akt(id))){
                    // The local total row appears only when done_job_akt or done_mat_akt holds for
                    // id; neither depends on est_id, so the choice is the same for every local
                    // estimate in the act.
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                            c.getString(R.string.total_item),
                            NF.fin(b_sum_job.add(b_sum_mat).doubleValue()),
                            currency), CF8);
                    iRows++;
                }
                // Accumulated even when the local total row is hidden; tables not shown leave
                // their totals at zero.
                all_job_mat = all_job_mat.add(b_sum_job).add(b_sum_mat);
            }
            //Итог по выбранным сметам в целом
            double sum_prepay = dbObjects.sum_prepay(id);

            //Итоговая сумма
            TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(c, id, all_job_mat.doubleValue()),TypeTaxes.class);
            // Taxes come from the taxes_obj overload that takes an amount, here all_job_mat, so
            // they follow the act's shown sums rather than the whole estimate.
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt();

            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            //Сумма по акту с налогами
            double all_sum = all_job_mat.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The act total line shows all_sum with the currency in CF8 across the full width.
            addLabel(wshee1, 0, iRows, c.getString(R.string.all_to_akt) + ": " + NF.fin(all_sum)+" "+currency, CF8);
            iRows++;
            // Tax texts are printed only when non-empty, each on its own merged row.
            if(!nds_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, 5, iRows);
                addLabel(wshee1, 0, iRows, nds_txt, CF8);
                iRows++;
            }
            if(!npd_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, npd_txt, CF8);
                iRows++;
            }
            // Prepayment lines appear only when prepay is set and a prepayment exists; with 1200
            // due and 500 received the remainder line shows 700.
            if (prepay & sum_prepay!=0){
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                        c.getString(R.string.receive), NF.fin(sum_prepay),
                        currency), CF8);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                        c.getString(R.string.all_to_pay),
                        NF.fin(all_sum - sum_prepay),
                        currency), CF8);
                iRows++;
            }

            // Two spacer rows, the issue signature line, a spacer and the accept signature line
            // end the act.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, c.getString(R.string.issue)+":  _______________________________________________________________________", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, c.getString(R.string.accept)+":  _____________________________________________________________________", TITLE);

            // Databases are closed and nulled before writing so release() leaves them alone.
            dbSmeta.close();
            dbSmeta = null;
            dbObjects.close();
            dbObjects = null;

            // write() stores the act; wworkbook is nulled only after close() returns.
            wworkbook.write();
            wworkbook.close();
            wworkbook = null;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            release(wworkbook, dbObjects, dbSmeta);
        }
    }

    //Заполнение таблицы список работ и материалов по выбранному интервалу
    public void ListVol(Context c, long id, boolean tab1, boolean tab2, Date d1, int p,
                        String s, File dir) throws WriteException {
        // Quantities-only listing: for each local estimate it prints the rows out_list_list
        // returns for filter p, with name, unit and quantity, and no prices, totals or taxes; s is
        // the title.
        WritableWorkbook wworkbook = null;
        DBObjects dbObjects = null;
        DBSmeta dbSmeta = null;
        try {
            // Same workbook and sheet setup as the other reports.
            wworkbook = workbook(dir);
            //Лист в книге excel
            WritableSheet wshee1 = wworkbook.createSheet(c.getString(R.string.sheet), 1);
            wshee1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0);
            //Параметры листа
            dbObjects = new DBObjects(c);
            dbSmeta = new DBSmeta(c);
            long obj_id = dbObjects.selectMain(id).getObject_id();

            //Позиция строки в таблице
            iRows = 0;
            // Ten columns again, 0 to 9, with the name spanning columns 1-7 in the tables below.
            allRows = 9;
            //Логотип caption
            addLogo(wshee1);
            //Заголовок таблицы
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The title is added to the sheet directly rather than through addLabel, so the title
            // row keeps its default height.
            wshee1.addCell(new Label(0, iRows, s, TITLE1));
            iRows++;
            //Дата создания
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format(" %s %s", c.getString(R.string.from),
                    PrefsUtil.sdf_d_m_y().format(d1)), TITLE2);
            //Строка 1 Шапка
            iRows++;
            // Header row of three addLabel2 blocks: contractor in columns 0-3, object name in 4-6,
            // client in 7-9.
            wshee1.mergeCells(0, iRows, 3, iRows);
            addLabel2(wshee1, 0, iRows, EstUtil.contractor_obj_info(c, id), TITLE);
            //Объект
            wshee1.mergeCells(4, iRows, 6, iRows);
            addLabel2(wshee1, 4, iRows,
                    String.format("%s: %s", c.getString(R.string.object), dbObjects.selectObject(obj_id).getName()), TITLE);
            //Заказчик
            wshee1.mergeCells(7, iRows, allRows, iRows);
            addLabel2(wshee1, 7, iRows, EstUtil.client_info_obj(c, id), TITLE);
            iRows++;
            //Пустая строка
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;
            //Перебираем позиции Локальной сметы
            for (long est_id : dbObjects.ListLocalEst(id)) {
                //Открываем Локальную смету и переносим все данные в Модельный класс (массив)
                if ((dbSmeta.out_list_est(est_id, tab_JOB).size() != 0) & tab1 |
                        (dbSmeta.out_list_est(est_id, tab_MAT).size() != 0) & tab2) {
                    //Пишем имя Локальной сметы
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // The name header test uses the unfiltered out_list_est lists while the tables
                    // below use the p-filtered lists, so a name can stand over no table when
                    // filter p removes every row.
                    addLabel(wshee1, 0, iRows, c.getString(R.string.item_) + " " + dbSmeta.selectName(est_id).getName(), TITLE2);
                    iRows++;
                }

                //Переносим в массив
                ArrayList<MDSmeta> job = dbSmeta.out_list_list(tab_JOB, est_id, p);

                //Переносим в массив
                ArrayList<MDSmeta> mat = dbSmeta.out_list_list(tab_MAT, est_id, p);

                //Пишем в excel работы смету работ
                if ((job.size() != 0) & tab1) {
                    //Пустая строка
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // A table needs its filtered list to be non-empty and its tab flag set.
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.work), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    // The name spans merged columns 1-7; unit and quantity take columns 8 and 9.
                    wshee1.mergeCells(1, iRows, 7, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_work), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.quant), CF1);
                    iRows++;
                    // The job list is fetched again with the same arguments and copied before
                    // numbering.
                    job=dbSmeta.out_list_list(tab_JOB, est_id, p);
                    ArrayList<MDSmeta> job_list = new ArrayList<>(job);
                    // Same nn.n numbering as the other reports.
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < job_list.size(); i++) {

                        MDSmeta mdSmeta = job_list.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 7, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Порядковый номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 7, iRows);
                                //Название работы
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 8, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 9, iRows, mdSmeta.getQuantity(), CF3);
                                n++;
                                break;
                            case "sum":
                                // A sum row only advances nn; it writes no cells but still uses a
                                // sheet row, leaving an empty row after each section.
                                nn++;
                                break;
                        }
                        // The cursor moves on for every row, whatever its tag.
                        iRows++;
                    }
                }
                //Пишем в excel таблицу материалов
                if ((mat.size() != 0) & tab2) {
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.materials), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.mergeCells(1, iRows, 7, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_mat), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.quant), CF1);
                    iRows++;
                    // The material list is fetched again with the same arguments and copied before
                    // numbering.
                    mat=dbSmeta.out_list_list(tab_MAT, est_id, p);
                    ArrayList<MDSmeta> mat_list = new ArrayList<>(mat);
                    //Пишем в цикле данные по рабочей форме в массиве
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < mat_list.size(); i++) {
                        MDSmeta mdSmeta;
                        mdSmeta = mat_list.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 7, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Последовательный номер
                                wshee1.addCell(new Label(0, iRows, String.format("%s.%s", nn, n), CF3));
                                wshee1.mergeCells(1, iRows, 7, iRows);
                                //Название материала
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 8, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество
                                addNumber(wshee1, 9, iRows, mdSmeta.getQuantity(), CF3);
                                n++;
                                break;
                            case "sum":
                                //нижнее название раздела
                                nn++;
                                // As in the work table, a sum row writes nothing and leaves an
                                // empty row.
                                break;
                        }
                        iRows++;
                    }
                }
                // Leaves one empty row after each local estimate.
                iRows++;
            }
            //Пишем в excel
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            //Вывод данных в примечания
            if (dbObjects.selectMain(id).getNote() != null && !dbObjects.selectMain(id).getNote().equals("")){
                // Note block: two spacers and the note, only for a non-null, non-empty note.
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, c.getString(R.string.smeta_note)
                        + ": " +
                        dbObjects.selectMain(id).getNote(), TITLE);
                iRows++;
            }

            // A closing spacer row ends the sheet; there are no signature lines in this listing.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows,"", TITLE);
            iRows++;
            // Databases are closed and nulled before writing so release() skips them.
            dbSmeta.close();
            dbSmeta = null;
            dbObjects.close();
            dbObjects = null;


            // write() stores the listing; wworkbook is nulled only after close() returns.
            wworkbook.write();
            wworkbook.close();
            wworkbook = null;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            release(wworkbook, dbObjects, dbSmeta);
        }
    }

    //Заполнение таблицы список работ и материалов по выбранному интервалу
    public void ListSum(Context c, long id, boolean tab1, boolean tab2, Date d1, int p,
                        String s, File dir) throws WriteException {
        // Sum listing: uses the p-filtered lists like ListVol but shows number, name and sum per
        // row, with table totals and markups, local totals, and a grand total with taxes computed
        // from the accumulated All.
        WritableWorkbook wworkbook = null;
        DBObjects dbObjects = null;
        DBSmeta dbSmeta = null;
        try {
            wworkbook = workbook(dir);
            //Лист в книге excel
            WritableSheet wshee1 = wworkbook.createSheet(c.getString(R.string.sheet), 1);
            wshee1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0);
            //Параметры листа
            dbObjects = new DBObjects(c);
            dbSmeta = new DBSmeta(c);
            long obj_id = dbObjects.selectMain(id).getObject_id();
            // Currency is read here because item sums and totals carry it.
            currency = dbObjects.Cur(id);

            //Позиция строки в таблице
            iRows = 0;
            allRows = 9;
            //Логотип caption
            addLogo(wshee1);
            //Заголовок таблицы
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The title goes through addLabel here, so a long title can raise its row.
            addLabel(wshee1, 0, iRows, s, TITLE1);
            iRows++;
            //Дата создания
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format(" %s %s", c.getString(R.string.from),
                    PrefsUtil.sdf_d_m_y().format(d1)), TITLE2);
            //Строка 1 Шапка
            iRows++;
            // Header row of three addLabel2 blocks, as in ListVol.
            wshee1.mergeCells(0, iRows, 3, iRows);
            addLabel2(wshee1, 0, iRows, EstUtil.contractor_obj_info(c, id), TITLE);
            //Объект
            wshee1.mergeCells(4, iRows, 6, iRows);
            addLabel2(wshee1, 4, iRows,
                    String.format("%s: %s", c.getString(R.string.object), dbObjects.selectObject(obj_id).getName()), TITLE);
            //Заказчик
            wshee1.mergeCells(7, iRows, allRows, iRows);
            addLabel2(wshee1, 7, iRows, EstUtil.client_info_obj(c, id), TITLE);
            iRows++;
            //Пустая строка
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            // Running total over all local estimates, markups included; taxes and the final line
            // are computed from it.
            BigDecimal All = BigDecimal.ZERO;

            //Перебираем позиции Локальной сметы
            for (long est_id : dbObjects.ListLocalEst(id)) {
                //Открываем Локальную смету и переносим все данные в Модельный класс (массив)
                if ((dbSmeta.out_list_est(est_id, tab_JOB).size() != 0) & tab1 |
                        (dbSmeta.out_list_est(est_id, tab_MAT).size() != 0) & tab2) {
                    //Пишем имя Локальной сметы
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // The name header uses the unfiltered out_list_est test, like ListVol, while
                    // the tables use the filtered lists.
                    addLabel(wshee1, 0, iRows, c.getString(R.string.item_) + " " + dbSmeta.selectName(est_id).getName(), TITLE2);
                    iRows++;
                }
                // Per-local-estimate totals, reset for each est_id.
                BigDecimal b_sum_job = BigDecimal.ZERO;
                BigDecimal b_sum_mat = BigDecimal.ZERO;
                //Переносим в массив
                ArrayList<MDSmeta> job = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, est_id, p));

                //Пишем в excel работы смету работ
                if ((job.size() != 0) & tab1) {
                    //Пустая строка
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.work), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    // The name spans merged columns 1-8 and the sum sits in column 9.
                    wshee1.mergeCells(1, iRows, 8, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_work), CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum)+" ("+currency+")", CF1);
                    iRows++;
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < job.size(); i++) {
                        MDSmeta mdSmeta;
                        mdSmeta = job.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 8, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Порядковый номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 8, iRows);
                                //Название работы
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Сумма
                                addLabel(wshee1, 9, iRows, NF.fin(mdSmeta.getSum()), CF3);
                                // Item sums are written as NF.fin text labels, while the table
                                // totals below are numeric cells.
                                n++;
                                break;
                            case "sum":
                                // A sum row only advances nn and leaves an empty sheet row, since
                                // no section totals are printed here.
                                nn++;
                                break;
                        }
                        // Every row's getSum() is added to the work total, whatever its tag.
                        b_sum_job = b_sum_job.add(BigD.big(mdSmeta.getSum()));
                        iRows++;
                    }
                    //Если Прибыль равно нулю - то выводим всего по смете
                    if (dbObjects.RatioJob(id).equals("")) {
                        // Empty RatioJob text: one total row; otherwise plain total, ratio amount
                        // and their sum as in est_xls.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_job, BigD.big(dbObjects.selectMain(id).getRatio_job()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioJob(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_job.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // The work total now includes the markup, which the local total and All
                        // inherit.
                        b_sum_job = b_sum_job.add(ratio.getPercentageRatio());
                    }
                    iRows++;
                }

                //Переносим в массив
                ArrayList<MDSmeta> mat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, est_id, p));

                //Пишем в excel таблицу материалов
                if ((mat.size() != 0) & tab2) {
                    // The material table mirrors the work table with the material name header and
                    // its own counters.
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.materials), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.mergeCells(1, iRows, 8, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_mat), CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum)+" ("+currency+")", CF1);
                    iRows++;
                    //Пишем в цикле данные по рабочей форме в массиве
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < mat.size(); i++) {
                        MDSmeta mdSmeta;
                        mdSmeta = mat.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 8, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Последовательный номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 8, iRows);
                                //Название материала
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Сумма
                                addLabel(wshee1, 9, iRows, NF.fin(mdSmeta.getSum()), CF3);
                                // The next material item in the same section gets the next number.
                                n++;
                                break;
                            case "sum":
                                //нижнее название раздела
                                nn++;
                                break;
                        }
                        // Each material row's getSum() goes into the material total.
                        b_sum_mat = b_sum_mat.add(BigD.big(mdSmeta.getSum()));
                        iRows++;
                    }

                    //Если Прибыль равна нулю, то выводим итоги по смете
                    if (dbObjects.RatioMat(id).equals("")) {
                        // Material totals follow the RatioMat rule: one row without markup text,
                        // three rows with it.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_mat, BigD.big(dbObjects.selectMain(id).getRatio_mat()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioMat(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ": ", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_mat.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // The material total now includes its markup.
                        b_sum_mat = b_sum_mat.add(ratio.getPercentageRatio());
                    }
                    iRows++;
                }

                // The local total uses the same unfiltered test as the name header, so both appear
                // together or not at all.
                if ((dbSmeta.out_list_est(est_id, tab_JOB).size() != 0) & tab1 |
                        (dbSmeta.out_list_est(est_id, tab_MAT).size() != 0) & tab2) {
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                            c.getString(R.string.total_item),
                            NF.fin(b_sum_job.add(b_sum_mat).doubleValue()),
                            currency), CF8);
                    iRows++;
                }
                // All grows by both table totals even when neither table was shown; their totals
                // are then zero.
                All = All.add(b_sum_job).add(b_sum_mat);

            }

            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            // Taxes are computed from All through the amount-based taxes_obj overload.
            TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(c, id, All.doubleValue()),TypeTaxes.class);
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt();

            // The final line adds the nds and npd amounts to All: 2000 with nds_sum 400 and
            // npd_sum 0 shows 2400.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                    c.getString(R.string.all),
                    NF.fin(All.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()),
                    currency), CF8);
            iRows++;
            // Tax texts are printed only when non-empty.
            if(!nds_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, nds_txt, CF8);
                iRows++;
            }
            if(!npd_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, npd_txt, CF8);
                iRows++;
            }

            //Вывод данных в примечания

            if (dbObjects.selectMain(id).getNote() != null && !dbObjects.selectMain(id).getNote().equals("")){
                // Note block as in the other listings, only for a non-null, non-empty note.
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, c.getString(R.string.smeta_note)
                        + ": " +
                        dbObjects.selectMain(id).getNote(), TITLE);
                iRows++;
            }

            // A closing spacer row ends the sheet.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows,"", TITLE);
            iRows++;


          // Databases are closed and nulled before writing so release() skips them.
          dbSmeta.close();
          dbSmeta = null;
          dbObjects.close();
          dbObjects = null;

          // write() stores the listing; wworkbook is nulled only after close() returns.
          wworkbook.write();
          wworkbook.close();
          wworkbook = null;
        } catch ( IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            release(wworkbook, dbObjects, dbSmeta);
        }
    }

    //Заполнение таблицы список работ и материалов по выбранному интервалу
    public void ListAll(Context c, long id, boolean tab1, boolean tab2, Date d1, int p,
                        String s, File dir) throws WriteException {
        // Full listing for filter p: the same ten-column tables with section totals as est_xls,
        // but built from the p-filtered lists, with a grand total from All plus taxes as in
        // ListSum and no signature lines.
        WritableWorkbook wworkbook = null;
        DBObjects dbObjects = null;
        DBSmeta dbSmeta = null;
        try {
            wworkbook = workbook(dir);
            //Лист в книге excel
            WritableSheet wshee1 = wworkbook.createSheet(c.getString(R.string.sheet), 1);
            wshee1.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0);
            //Параметры листа
            dbObjects = new DBObjects(c);
            dbSmeta = new DBSmeta(c);
            long obj_id = dbObjects.selectMain(id).getObject_id();
            // Currency for the money headers and total lines.
            currency = dbObjects.Cur(id);

            //Позиция строки в таблице
            iRows = 0;
            allRows = 9;
            //Логотип caption
            addLogo(wshee1);
            //Заголовок таблицы
            wshee1.mergeCells(0, iRows, allRows, iRows);
            // The title goes through addLabel, so its row can grow to fit.
            addLabel(wshee1, 0, iRows, s, TITLE1);
            iRows++;
            //Дата создания
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format(" %s %s", c.getString(R.string.from),
                    PrefsUtil.sdf_d_m_y().format(d1)), TITLE2);
            //Строка 1 Шапка
            iRows++;
            wshee1.mergeCells(0, iRows, 3, iRows);
            addLabel2(wshee1, 0, iRows, EstUtil.contractor_obj_info(c, id), TITLE);
            //Объект
            wshee1.mergeCells(4, iRows, 6, iRows);
            addLabel2(wshee1, 4, iRows,
                    String.format("%s: %s", c.getString(R.string.object), dbObjects.selectObject(obj_id).getName()), TITLE);
            //Заказчик
            wshee1.mergeCells(7, iRows, allRows, iRows);
            addLabel2(wshee1, 7, iRows, EstUtil.client_info_obj(c, id), TITLE);
            iRows++;
            //Пустая строка
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            // Running total over all local estimates, markups included.
            BigDecimal All = BigDecimal.ZERO;

            //Перебираем позиции Локальной сметы
            for (long est_id : dbObjects.ListLocalEst(id)) {
                //Открываем Локальную смету и переносим все данные в Модельный класс (массив)
                if ((dbSmeta.out_list_list(tab_JOB, est_id, p).size() != 0) & tab1 |
                        (dbSmeta.out_list_list(tab_MAT, est_id, p).size() != 0) & tab2) {
                    //Пишем имя Локальной сметы
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    // Here the name header and local total tests use the filtered lists, so a
                    // local estimate left empty by filter p gets neither a name nor a total row.
                    addLabel(wshee1, 0, iRows, c.getString(R.string.item_) + " " + dbSmeta.selectName(est_id).getName(), TITLE2);
                    iRows++;
                }
                // Per-local-estimate totals, reset for each est_id.
                BigDecimal b_sum_job = BigDecimal.ZERO;
                BigDecimal b_sum_mat = BigDecimal.ZERO;
                //Переносим в массив
                ArrayList<MDSmeta> job = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, est_id, p));

                //Пишем в excel работы смету работ
                if ((job.size() != 0) & tab1) {
                    //Пустая строка
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.work), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    // The name spans merged columns 1-5; unit, quantity, price and sum take
                    // columns 6 to 9.
                    wshee1.mergeCells(1, iRows, 5, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_work), CF1);
                    addLabel(wshee1, 6, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 7, iRows, c.getString(R.string.quant), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.price_value)+" ("+currency+")", CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum)+" ("+currency+")", CF1);
                    iRows++;
                    // Same nn.n numbering as est_xls.
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < job.size(); i++) {

                        MDSmeta mdSmeta = job.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 6, iRows, "", CF3);
                                addLabel(wshee1, 7, iRows, "", CF3);
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Порядковый номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                //Название работы
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 6, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество, цена, сумма
                                addNumber(wshee1, 7, iRows, BigD.d(mdSmeta.getQuantity()), CF3);
                                addNumber(wshee1, 8, iRows, BigD.d(mdSmeta.getPrice()), CF3);
                                // Quantity, price and sum are numeric cells, so the spreadsheet
                                // can total them.
                                addNumber(wshee1, 9, iRows, BigD.d(mdSmeta.getSum()), CF3);
                                n++;
                                break;
                            case "sum":
                                nn++;
                                // Unlike ListVol and ListSum, this listing prints section totals:
                                // label over columns 0-8, getSumItem() in the last column.
                                wshee1.mergeCells(0, iRows, 8, iRows);
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_group), CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, allRows, iRows, BigD.d(mdSmeta.getSumItem()), CF6);
                                break;
                        }
                        // Every row's getSum() goes into the work total before the cursor moves
                        // on.
                        b_sum_job = b_sum_job.add(BigD.big(mdSmeta.getSum()));
                        iRows++;
                    }
                    //Если Прибыль равно нулю - то выводим всего по смете
                    if (dbObjects.RatioJob(id).equals("")) {
                        // Empty RatioJob text: one total row; otherwise the three-row markup
                        // block.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_job.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_job, BigD.big(dbObjects.selectMain(id).getRatio_job()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioJob(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_job.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // The work total now includes the markup for the local total and All.
                        b_sum_job = b_sum_job.add(ratio.getPercentageRatio());
                    }
                    iRows++;
                }
                //Переносим в массив
                ArrayList<MDSmeta> mat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, est_id, p));
                //Пишем в excel таблицу материалов
                if ((mat.size() != 0) & tab2) {
                    // The material table mirrors the work table with its own counters and RatioMat
                    // markup.
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, "", TITLE);
                    iRows++;
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.materials), CF1);
                    //Заголовок таблицы
                    iRows++;
                    wshee1.setColumnView(0, 4);
                    addLabel(wshee1, 0, iRows, c.getString(R.string.num), CF1);
                    wshee1.mergeCells(1, iRows, 5, iRows);
                    addLabel(wshee1, 1, iRows, c.getString(R.string.name_mat), CF1);
                    addLabel(wshee1, 6, iRows, c.getString(R.string.unit_measure), CF1);
                    addLabel(wshee1, 7, iRows, c.getString(R.string.quant), CF1);
                    addLabel(wshee1, 8, iRows, c.getString(R.string.price_value)+" ("+currency+")", CF1);
                    addLabel(wshee1, 9, iRows, c.getString(R.string.sum)+" ("+currency+")", CF1);
                    iRows++;
                    //Пишем в цикле данные по рабочей форме в массиве
                    int nn = 1;
                    int n = 1;
                    for (int i = 0; i < mat.size(); i++) {
                        MDSmeta mdSmeta = mat.get(i);
                        //Если вид записи - раздел, пишем в первую колонку номер раздела
                        switch (mdSmeta.getTag()) {
                            case "item":
                                //Последовательный номер раздела
                                addNumber(wshee1, 0, iRows, nn, CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                // Название
                                addLabel(wshee1, 1, iRows, mdSmeta.getItem(), CF2);
                                //Пустые ячейки разделов
                                addLabel(wshee1, 6, iRows, "", CF3);
                                addLabel(wshee1, 7, iRows, "", CF3);
                                addLabel(wshee1, 8, iRows, "", CF3);
                                addLabel(wshee1, 9, iRows, "", CF3);
                                n = 1;
                                break;
                            case "element":
                                //Последовательный номер
                                addLabel(wshee1, 0, iRows, String.format("%s.%s", nn, n), CF3);
                                wshee1.mergeCells(1, iRows, 5, iRows);
                                //Название материала
                                addLabel(wshee1, 1, iRows, mdSmeta.getText(), CF2);
                                //Единица измернения
                                addLabel(wshee1, 6, iRows, mdSmeta.getMeasure(), CF3);
                                //Количество, цена, сумма
                                addNumber(wshee1, 7, iRows, BigD.d(mdSmeta.getQuantity()), CF3);
                                addNumber(wshee1, 8, iRows, BigD.d(mdSmeta.getPrice()), CF3);
                                addNumber(wshee1, 9, iRows, BigD.d(mdSmeta.getSum()), CF3);
                                n++;
                                break;
                            case "sum":
                                //нижнее название раздела
                                nn++;
                                // nn is advanced first, then the material section total is
                                // written.
                                wshee1.mergeCells(0, iRows, 8, iRows);
                                addLabel(wshee1, 0, iRows, c.getString(R.string.total_group), CF7);
                                //итоговая сумма по расделу
                                addNumber(wshee1, allRows, iRows, BigD.d(mdSmeta.getSumItem()), CF6);
                                break;
                        }
                        // The cursor moves on, then the row's getSum() is added to the material
                        // total.
                        iRows++;
                        b_sum_mat = b_sum_mat.add(BigD.big(mdSmeta.getSum()));
                    }

                    //Если Прибыль равна нулю, то выводим итоги по смете
                    if (dbObjects.RatioMat(id).equals("")) {
                        // Empty RatioMat text: one total row; otherwise plain total, ratio amount
                        // and their sum.
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                    } else { //В противном случае - итоги по Прибыли
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.total_), CF5);
                        addNumber(wshee1, allRows, iRows, b_sum_mat.doubleValue(), CF4);
                        iRows++;
                        // Коэфициент для заказов
                        MoneyCalc ratio = new MoneyCalc(b_sum_mat, BigD.big(dbObjects.selectMain(id).getRatio_mat()));
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, dbObjects.RatioMat(id), CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(ratio.getPercentageRatio().doubleValue()), CF4);
                        iRows++;
                        wshee1.mergeCells(0, iRows, 8, iRows);
                        addLabel(wshee1, 0, iRows, c.getString(R.string.all_sum) + ":", CF5);
                        addNumber(wshee1, allRows, iRows,
                                BigD.d(b_sum_mat.add(ratio.getPercentageRatio()).doubleValue()), CF4);
                        // The material total now includes its markup.
                        b_sum_mat = b_sum_mat.add(ratio.getPercentageRatio());
                    }
                    iRows++;
                }

                if ((dbSmeta.out_list_list(tab_JOB, est_id, p).size() != 0) & tab1 |
                        (dbSmeta.out_list_list(tab_MAT, est_id, p).size() != 0) & tab2) {
                    // The local total adds both table totals, markups included, formatted by
                    // NF.fin.
                    wshee1.mergeCells(0, iRows, allRows, iRows);
                    addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                            c.getString(R.string.total_item),
                            NF.fin(b_sum_job.add(b_sum_mat).doubleValue()),
                            currency), CF8);
                    iRows++;
                }
                // All collects this local estimate's totals for the tax calculation below.
                All = All.add(b_sum_job).add(b_sum_mat);

            }

            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, "", TITLE);
            iRows++;

            // Taxes come from the amount-based taxes_obj overload applied to All.
            TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(c, id, All.doubleValue()),TypeTaxes.class);
            double nds_sum = taxes.getNds_sum();
            double npd_sum = taxes.getNpd_sum();
            String nds_txt = taxes.getNds_txt();
            String npd_txt = taxes.getNpd_txt();

            // The final line is All plus nds_sum and npd_sum, as in ListSum.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows, String.format("%s: %s %s",
                    c.getString(R.string.all),
                    NF.fin(All.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue()),
                    currency), CF8);
            iRows++;
            // Tax texts are printed only when non-empty.
            if(!nds_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, nds_txt, CF8);
                iRows++;
            }
            if(!npd_txt.isEmpty()) {
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, npd_txt, CF8);
                iRows++;
            }

            //Вывод данных в примечания

            if (dbObjects.selectMain(id).getNote() != null && !dbObjects.selectMain(id).getNote().equals("")){
                // Note block only for a non-null, non-empty note.
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, "", TITLE);
                iRows++;
                wshee1.mergeCells(0, iRows, allRows, iRows);
                addLabel(wshee1, 0, iRows, c.getString(R.string.smeta_note)
                        + ": " +
                        dbObjects.selectMain(id).getNote(), TITLE);
                iRows++;
            }

            // A closing spacer row ends the sheet.
            wshee1.mergeCells(0, iRows, allRows, iRows);
            addLabel(wshee1, 0, iRows,"", TITLE);
            iRows++;


            // Databases are closed and nulled before writing so release() skips them.
            dbSmeta.close();
            dbSmeta = null;
            dbObjects.close();
            dbObjects = null;

            // write() stores the listing; wworkbook is nulled only after close() returns.
            wworkbook.write();
            wworkbook.close();
            wworkbook = null;
        } catch ( IOException e) {
            // Only IOException is handled; WriteException and runtime errors propagate after the
            // finally block.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            // Frees only the resources still set when the try block stopped early.
            release(wworkbook, dbObjects, dbSmeta);
        }
    }

}
