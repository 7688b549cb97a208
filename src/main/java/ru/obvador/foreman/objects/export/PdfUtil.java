/*
 * Builds the app's PDF exports of an estimate with iText: a full estimate, an act of work limited
 * to a date range, and three list layouts (quantities only, sums only, and full). Each export
 * method follows the same order. Doc creates an A4 document bound to the output file with the
 * Header page event, and the method then opens it. It builds a header, then walks each local
 * estimate of the main record, rendering a job table and a materials table from DBSmeta rows that
 * are tagged item, element or sum. Money totals accumulate in BigDecimal, optional ratio
 * adjustments are added per section, and taxes come from EstUtil as JSON parsed into TypeTaxes
 * with Gson. A finally block closes both database helpers and the document, which completes the
 * file.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

import com.google.gson.Gson;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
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
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Static helper with no instance state apart from the two table-name constants. Each export method
 * creates, fills and closes its own document and database helpers, so calls do not depend on one
 * another.
 */
public class PdfUtil {

    /**
     * Table selector passed to out_list_est and out_list_list to fetch job rows; tab_MAT below
     * selects material rows. Both are package-private, so other classes in this package can pass
     * the same keys.
     */
    final static String tab_JOB = "Smeta";
    final static String tab_MAT = "Materials";

    /**
     * Creates an A4 document whose writer streams into pdfFile and runs the Header page event on
     * each page. The document is returned unopened: callers must call open() before adding content
     * and close() afterwards, and closing it finishes the PDF and its FileOutputStream. An
     * unwritable path surfaces as FileNotFoundException here, before any caller has opened
     * anything.
     */
    public static Document Doc(File pdfFile) throws FileNotFoundException, DocumentException {

        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
        // The page event is attached before the document is opened, so the first page already
        // passes through it.
        writer.setPageEvent(new Header());
        return document;
    }

    /**
     * Loads the font file named by the font preference from the assets folder with Identity-H
     * encoding and embedding turned on. Cyrillic and other non-Latin text can then render, and the
     * PDF shows the same glyphs on machines that lack the font. Size is in points, and style takes
     * Font constants such as Font.BOLD; callers pass 0 for normal.
     */
    public static Font font(int size, int style ) {
        return FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf", "Identity-H", true, size, style);
    }

    /**
     * Returns a one-column, full-width table whose first cell holds the stored logo.png. Callers
     * keep adding title cells to it, so it also serves as the header container. If the file is
     * missing or unreadable, the exception is printed and the table comes back with no cells, so
     * the export continues without a logo instead of failing.
     */
    public static PdfPTable logo() {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        try {
            // The path is the storage root, then the folder named by the app_path string resource,
            // then logo.png; it is resolved through the application-wide ForemanApp.ctx, not a
            // caller's context.
            Image logo = Image.getInstance(FileUtil.Storage() + "/"
                    + ForemanApp.ctx.getString(R.string.app_path) + "/logo.png");
            // scaleToFit keeps the aspect ratio inside a 75 by 75 point box, so a 300 by 150 image
            // ends up 75 by 37.5 points.
            logo.scaleToFit(75f, 75f);

            logo.setAbsolutePosition(0f, 0f);

            // Wrapping the image in a PdfPCell lets the table fit it into the cell; with left
            // alignment and no border it sits at the left of the header without a frame.
            PdfPCell cell = new PdfPCell(logo);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);

            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadElementException e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Writes the full estimate for main_id: a header with logo, number, print date and name, then
     * a three-column block with contractor, object totals and customer. Each local estimate
     * follows with its job and material tables, and the document ends with the estimate total, tax
     * lines, optional prepayment, note and two signature lines. show_job and show_mat decide which
     * sections are printed and are also passed to the tax calculation, so the totals follow the
     * same selection.
     */
    public static void SmetaPdf(
            Context ctx,
            long main_id,
            boolean show_job,
            boolean show_mat,
            Date print_date,
            boolean add_prepay,
            File pdfFile) throws FileNotFoundException, DocumentException {

        // Creating and opening the document happens outside the try; once inside, the finally
        // block closes the helpers and the document even if a query or an iText call throws.
        Document document = Doc(pdfFile);

        document.open();

        // Both database helpers are created here and closed in the finally block; every query
        // below goes through them, so they must stay open until the last paragraph is added.
        DBSmeta db = new DBSmeta(ctx);
        DBObjects dbl = new DBObjects(ctx);
        try {


        // The main record points to its object; object_id is used only to print the object's name
        // in the info block.
        long object_id = dbl.selectMain(main_id).getObject_id();
        Logger.L(main_id);
        // Three fonts share the chosen typeface: 9 point for table cells and the info block, 10
        // point for headings and summary lines, 12 point bold for the title.
        Font info = font(9, 0);
        Font normal = font(10, 0);
        Font title = font(12, Font.BOLD);

        // money is the currency label shown after each amount and in the price and sum column
        // headers; prepay is the received amount that the prepayment lines subtract from the
        // total.
        String money = dbl.Cur(main_id);
        double prepay = dbl.sum_prepay(main_id);

        // The tax calculation returns JSON, which Gson maps onto TypeTaxes; the same show_job and
        // show_mat flags go in, so taxes cover only the sections that will be printed.
        String tax = EstUtil.taxes_obj(ctx, main_id, show_job, show_mat);

        TypeTaxes taxes = new Gson().fromJson(tax, TypeTaxes.class);

        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        // nds and npd are ready-made text lines. They are appended to the info block as they are,
        // and at the end of the document each is printed only when non-empty, so an empty text
        // means that tax line is left out.
        String nds = taxes.getNds_txt();
        String npd = taxes.getNpd_txt();

        //Заголовок
        PdfPTable t = logo();

        // The title takes the estimate number from a fresh selectMain call and uses the bold 12
        // point font. Like the next two cells it is borderless and centred, so the header reads as
        // plain text under the logo.
        Phrase smeta_title = new Phrase(ctx.getString(R.string.object_smeta_title) + " №" + dbl.selectMain(main_id).getNum(), title);
        PdfPCell ptitle = new PdfPCell(smeta_title);
        ptitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        ptitle.setBorder(Rectangle.NO_BORDER);
        t.addCell(ptitle);

        // Produces a line made of a leading space, the from label, a space and the print date,
        // formatted with the formatter that PrefsUtil.sdf_d_m_y() returns.
        String date = String.format(" %s %s", ctx.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(print_date));
        Phrase print_date1 = new Phrase(date, normal);
        PdfPCell p2 = new PdfPCell(print_date1);
        p2.setHorizontalAlignment(Element.ALIGN_CENTER);
        p2.setBorder(Rectangle.NO_BORDER);
        t.addCell(p2);

        String name_obj = dbl.selectMain(main_id).getName();
        Phrase name_obj1 = new Phrase(name_obj, normal);
        PdfPCell p3 = new PdfPCell(name_obj1);
        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
        p3.setBorder(Rectangle.NO_BORDER);
        t.addCell(p3);
        // Adding the header table writes the logo and the three title cells as one block at the
        // top of the first page.
        document.add(t);
        //Конец заголовка

        //Информация о объекте, подрядчике и заказчике
        PdfPTable t2 = new PdfPTable(3);
        // Three equal columns at full width: contractor on the left, object and money summary in
        // the middle, customer on the right. With borders off, the 10 point right padding keeps
        // neighbouring texts apart.
        t2.setWidthPercentage(100);

        // The contractor text is built entirely by EstUtil and may span several lines; it goes
        // into the cell as a single phrase.
        String contractor = EstUtil.contractor_obj_info(ctx, main_id);
        Phrase contr = new Phrase(contractor, info);
        PdfPCell pCont = new PdfPCell(contr);
        pCont.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCont.setBorder(Rectangle.NO_BORDER);
        pCont.setPaddingRight(10f);
        t2.addCell(pCont);

        // When add_prepay is set, pay holds two lines, each preceded by a newline: the received
        // amount, and the tax-inclusive total minus prepay. For a total of 10000 and a prepay of
        // 3000 the second line shows 7000. Otherwise pay is empty and adds nothing to the object
        // cell.
        String pay =  add_prepay ? "\n" +
                String.format("%s: %s %s",
                    ctx.getString(R.string.pay),
                    NF.fin(prepay),money) +
                "\n" +
                String.format("%s: %s %s",
                        ctx.getString(R.string.all_to_pay),
                        NF.fin(new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, show_job, show_mat), TypeTaxes.class).getSum_total() - prepay),money) : "";

        // The middle cell starts with the object name and the tax-inclusive estimate sum on two
        // lines. The nds and npd texts and the pay lines are then appended unchanged, so any line
        // breaks between them must already be inside those strings. The total comes from a new
        // taxes_obj call with the same arguments as the one that produced taxes.
        String object = String.format("%s: %s\n%s: %s %s",
                        ctx.getString(R.string.object),
                        dbl.selectObject(object_id).getName(),
                        ctx.getString(R.string.estimate_sum),
                        NF.fin(new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, show_job, show_mat), TypeTaxes.class).getSum_total()),
                        money) +
                nds +
                npd +
                pay;

        Phrase obj = new Phrase(object, info);
        PdfPCell pCellObj = new PdfPCell(obj);
        pCellObj.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellObj.setBorder(Rectangle.NO_BORDER);
        pCellObj.setPaddingRight(10f);
        t2.addCell(pCellObj);

        // The customer text comes from EstUtil just like the contractor text and fills the
        // right-hand column.
        String customer = EstUtil.client_info_obj(ctx, main_id);

        Phrase custom = new Phrase(customer, info);
        PdfPCell pCellCus = new PdfPCell(custom);
        pCellCus.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellCus.setBorder(Rectangle.NO_BORDER);
        pCellCus.setPaddingRight(10f);
        t2.addCell(pCellCus);

        // The info block is complete here; the blank paragraph that follows separates it from the
        // first local estimate.
        document.add(t2);
        //Конец

        document.add(new Paragraph(new Chunk(" ")));
        // Each id in ls is a local estimate of this main record. The loop renders them in the
        // returned order, and a local whose shown sections have no rows prints nothing.
        List<Long> ls = dbl.ListLocalEst(main_id);
        for (long local : ls) {

            // The non-short-circuit & and | evaluate both queries on every pass, and the title is
            // printed only when at least one shown section has rows. With show_job false and only
            // job rows present, the condition is false and neither the title nor any table
            // appears.
            if ((db.out_list_est(local, tab_JOB).size() != 0 & show_job) | (db.out_list_est(local, tab_MAT).size() != 0 & show_mat)) {
                Paragraph paragraph = new Paragraph(new Chunk(ctx.getString(R.string.item_) + " " + dbl.selectNameLocal(local).getName(), normal));
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            // Per-local running totals, reset for each local estimate. They feed the local total
            // line and include any ratio adjustment added after each table.
            BigDecimal gi_job = BigDecimal.ZERO;
            BigDecimal gi_mat = BigDecimal.ZERO;
            // The same job query runs again for this check and once more to fetch the list below.
            // The table is built only when job rows exist and jobs are shown.
            if (db.out_list_est(local, tab_JOB).size() != 0 & show_job) {

                document.add(new Paragraph(new Chunk(" ")));
                // Six columns with relative widths 0.7, 9, 2, 2, 2, 2: number, name, unit,
                // quantity, price, sum. Out of 17.7 units, the name column takes about 51 percent
                // of the width and each of the last four about 11 percent.
                PdfPTable workTable = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                workTable.setWidthPercentage(100);

                Phrase works = new Phrase(ctx.getString(R.string.work), normal);
                PdfPCell c_jobs = new PdfPCell(works);
                // The section caption spans all six columns, so the column headers below start on
                // a fresh row.
                c_jobs.setColspan(6);
                c_jobs.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(c_jobs);

                Phrase num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_num = new PdfPCell(num);
                pcell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_num);

                Phrase name = new Phrase(ctx.getString(R.string.name_work), normal);
                PdfPCell pcell_name = new PdfPCell(name);
                pcell_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_name);

                Phrase unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_unit = new PdfPCell(unit);
                pcell_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_unit);

                Phrase quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_quant = new PdfPCell(quant);
                pcell_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_quant);

                // The price and sum headers carry the currency label in brackets, so the amounts
                // in the rows are printed without it.
                Phrase price = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell pcell_price = new PdfPCell(price);
                pcell_price.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_price);

                Phrase sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_sum = new PdfPCell(sum);
                pcell_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_sum);

                ArrayList<MDSmeta> list = db.out_list_est(local, tab_JOB);
                // The rows are copied into a new list before iterating; only the copy is read
                // below.
                ArrayList<MDSmeta> list_new = new ArrayList<>(list);
                // group numbers the item groups and num2 the elements within the current group.
                // For the tags item, element, element, sum, item, element, the number column shows
                // 1, 1.1, 1.2, then a subtotal row, then 2, 2.1.
                int group = 1;
                int num2 = 1;
                for (int i = 0; i < list_new.size(); i++) {
                    MDSmeta p = list_new.get(i);

                    // Rows are dispatched on their tag. A tag other than element, item or sum adds
                    // no cells, but its sum still goes into the running total below the switch.
                    switch (p.getTag()) {
                        case "element":
                            // The two ints are formatted as a group.element label such as 2.3.
                            String toNum = String.format("%s.%s", group, num2);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(toNum_pcell);

                            Phrase text = new Phrase(p.getText(), info);
                            // The name cell keeps the default left alignment, so long descriptions
                            // wrap inside the widest column.
                            PdfPCell text_pcell = new PdfPCell(text);
                            workTable.addCell(text_pcell);

                            Phrase mea = new Phrase(p.getMeasure(), info);
                            PdfPCell mea_pcell = new PdfPCell(mea);
                            mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(mea_pcell);

                            Phrase quantity = new Phrase(NF.fin(p.getQuantity()), info);
                            PdfPCell q_pcell = new PdfPCell(quantity);
                            q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(q_pcell);

                            Phrase price1 = new Phrase(NF.fin(p.getPrice()), info);
                            PdfPCell price_pcell = new PdfPCell(price1);
                            price_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(price_pcell);

                            Phrase itog = new Phrase(NF.fin(p.getSum()), info);
                            PdfPCell itog_pcell = new PdfPCell(itog);
                            itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(itog_pcell);
                            // Incrementing after the cells keeps element numbers 1-based within
                            // each group.
                            num2++;
                            break;

                        case "item":

                            Phrase item_group = new Phrase(String.valueOf(group), info);
                            PdfPCell item_group_pcell = new PdfPCell(item_group);
                            item_group_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(item_group_pcell);

                            // The item heading spans the remaining five columns, so the row still
                            // has six cells. Without the colspan, the next row's cells would fill
                            // this row and shift the whole grid.
                            Phrase item = new Phrase(p.getItem(), info);
                            PdfPCell  item_pcell = new PdfPCell(item);
                            item_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            item_pcell.setColspan(5);
                            workTable.addCell(item_pcell);
                            // Restarting num2 here means element numbering begins at 1 under each
                            // new heading, even if the previous group had no closing sum row.
                            num2 = 1;
                            break;

                        case "sum":
                            // group is advanced at the subtotal, so the next item heading gets the
                            // next number. The subtotal shows getSumItem of this row, not the
                            // running total kept below.
                            group++;
                            Phrase parser_item = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell parser_item_pcell = new PdfPCell(parser_item);
                            // The label spans five columns and the amount fills the sixth, so the
                            // label sits right-aligned next to its value.
                            parser_item_pcell.setColspan(5);
                            parser_item_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            workTable.addCell(parser_item_pcell);

                            Phrase sum_item = new Phrase(NF.fin(p.getSumItem()), info);
                            PdfPCell sum_item_pcell = new PdfPCell(sum_item);
                            sum_item_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(sum_item_pcell);
                            break;
                    }

                    // Every row's getSum is added whatever its tag, so headings and subtotal rows
                    // also add whatever sum they carry to gi_job.
                    BigDecimal total = BigD.big(p.getSum());
                    gi_job = gi_job.add(total);

                }

                // The closing rows have no border, which sets the totals apart from the bordered
                // item grid.
                Phrase itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_itogo = new PdfPCell(itogo);
                pcell_itogo.setColspan(5);
                pcell_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_itogo.setBorder(Rectangle.NO_BORDER);
                workTable.addCell(pcell_itogo);

                // An empty RatioJob text means no job adjustment, and only the plain total is
                // printed. Otherwise more label and value pairs follow: the plain total, the ratio
                // text with its computed amount, and the combined all-sum.
                if (dbl.RatioJob(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum3);

                } else {

                    Phrase itog_sum = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum);

                    Phrase ratio_job = new Phrase(dbl.RatioJob(main_id), info);
                    PdfPCell pcell_ratio_job = new PdfPCell(ratio_job);
                    pcell_ratio_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_job.setColspan(5);
                    pcell_ratio_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_ratio_job);

                    // MoneyCalc is built from the section total and the main record's stored job
                    // ratio, and its getPercentageRatio value is both printed and added. If that
                    // value is 150 on a total of 1000, the all-sum row shows 1150.
                    MoneyCalc total_job = new MoneyCalc(gi_job, BigD.big(dbl.selectMain(main_id).getRatio_job()));

                    Phrase percentage_job = new Phrase(NF.fin(total_job.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_job = new PdfPCell(percentage_job);
                    percentage_cell_job.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(percentage_cell_job);

                    Phrase itogo2 = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_itogo2 = new PdfPCell(itogo2);
                    pcell_itogo2.setColspan(5);
                    pcell_itogo2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_itogo2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itogo2);

                    Phrase itog_sum2 = new Phrase(NF.fin((gi_job.add(total_job.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2 = new PdfPCell(itog_sum2);
                    pcell_itog_sum2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum2);
                    // Adding the adjustment into gi_job makes the local total line below include
                    // it.
                    gi_job = gi_job.add(total_job.getPercentageRatio());
                }

                // The table is added only after its total rows are in place, so the section is
                // laid out as a single table that iText may split across pages.
                document.add(workTable);
            }

            // Materials use the same layout and numbering as jobs, but with the material rows, the
            // name_mat header and a separate material ratio.
            if (db.out_list_est(local, tab_MAT).size() != 0 & show_mat) {

                document.add(new Paragraph(new Chunk(" ")));
                PdfPTable matTable = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                matTable.setWidthPercentage(100);

                Phrase mat = new Phrase(ctx.getString(R.string.materials), normal);
                PdfPCell cell_inTable = new PdfPCell(mat);
                cell_inTable.setColspan(6);
                cell_inTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(cell_inTable);


                Phrase m_num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_m_num = new PdfPCell(m_num);
                pcell_m_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_num);

                Phrase m_name = new Phrase(ctx.getString(R.string.name_mat), normal);
                PdfPCell pcell_m_name = new PdfPCell(m_name);
                pcell_m_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_name);

                Phrase m_unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_m_unit = new PdfPCell(m_unit);
                pcell_m_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_unit);

                Phrase m_quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_m_quant = new PdfPCell(m_quant);
                pcell_m_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_quant);

                Phrase m_price = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell pcell_m_price = new PdfPCell(m_price);
                pcell_m_price.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_price);

                Phrase m_sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_m_sum = new PdfPCell(m_sum);
                pcell_m_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_sum);

                ArrayList<MDSmeta> list1 = db.out_list_est(local, tab_MAT);
                ArrayList<MDSmeta> list_new1 = new ArrayList<>(list1);
                // group and num restart at 1, so material numbering does not continue from the job
                // table.
                int group = 1;
                int num = 1;
                for (int i = 0; i < list_new1.size(); i++) {
                    MDSmeta p1 = list_new1.get(i);

                    switch (p1.getTag()) {
                        case "element":
                            String toNum = String.format("%s.%s", group, num);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(toNum_pcell);

                            Phrase m_text = new Phrase(p1.getText(), info);
                            PdfPCell m_text_pcell = new PdfPCell(m_text);
                            matTable.addCell(m_text_pcell);

                            Phrase m_mea = new Phrase(p1.getMeasure(), info);
                            PdfPCell m_mea_pcell = new PdfPCell(m_mea);
                            m_mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_mea_pcell);

                            Phrase m_quantity = new Phrase(NF.fin(p1.getQuantity()), info);
                            PdfPCell m_q_pcell = new PdfPCell(m_quantity);
                            m_q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_q_pcell);

                            Phrase m_price1 = new Phrase(NF.fin(p1.getPrice()), info);
                            PdfPCell m_price_pcell = new PdfPCell(m_price1);
                            m_price_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_price_pcell);

                            Phrase m_itog = new Phrase(NF.fin(p1.getSum()), info);
                            PdfPCell m_itog_pcell = new PdfPCell(m_itog);
                            m_itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_itog_pcell);
                            num++;
                            break;

                        case "item":
                            Phrase m_num_item = new Phrase(String.valueOf(group), info);
                            PdfPCell m_num_pcell = new PdfPCell(m_num_item);
                            m_num_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_num_pcell);

                            Phrase m_itemNMat = new Phrase(p1.getItem(), info);
                            PdfPCell m_itemNMat_pcell = new PdfPCell(m_itemNMat);
                            m_itemNMat_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            m_itemNMat_pcell.setColspan(5);
                            matTable.addCell(m_itemNMat_pcell);
                            num = 1;
                            break;

                        case "sum":
                            group++;
                            Phrase fragm = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell fragm_pcell = new PdfPCell(fragm);
                            fragm_pcell.setColspan(5);
                            fragm_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            matTable.addCell(fragm_pcell);

                            Phrase fragm_total = new Phrase(NF.fin(p1.getSumItem()), info);
                            PdfPCell fragm_total_pcell = new PdfPCell(fragm_total);
                            fragm_total_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(fragm_total_pcell);
                            break;
                    }
                    // As with jobs, every material row adds its getSum to gi_mat regardless of its
                    // tag.
                    BigDecimal total = BigD.big(p1.getSum());
                    gi_mat = gi_mat.add(total);
                }

                Phrase m_itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_m_itogo = new PdfPCell(m_itogo);
                pcell_m_itogo.setColspan(5);
                pcell_m_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_m_itogo.setBorder(Rectangle.NO_BORDER);
                matTable.addCell(pcell_m_itogo);

                // Mirrors the job adjustment but reads RatioMat and getRatio_mat, so each section
                // can be adjusted on its own or not at all.
                if (dbl.RatioMat(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum3);

                } else {
                    Phrase itog_sum = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum);

                    Phrase ratio_mat = new Phrase(dbl.RatioMat(main_id), info);
                    PdfPCell pcell_ratio_mat = new PdfPCell(ratio_mat);
                    pcell_ratio_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_mat.setColspan(5);
                    pcell_ratio_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_ratio_mat);

                    MoneyCalc total_mat = new MoneyCalc(gi_mat, BigD.big(dbl.selectMain(main_id).getRatio_mat()));

                    Phrase percentage_mat = new Phrase(NF.fin(total_mat.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_mat = new PdfPCell(percentage_mat);
                    percentage_cell_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(percentage_cell_mat);

                    Phrase gi_ratio_mat = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_btn_itogo_mat = new PdfPCell(gi_ratio_mat);
                    pcell_btn_itogo_mat.setColspan(5);
                    pcell_btn_itogo_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_btn_itogo_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_btn_itogo_mat);

                    Phrase result_sum2_mat = new Phrase(NF.fin((gi_mat.add(total_mat.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2_mat = new PdfPCell(result_sum2_mat);
                    pcell_itog_sum2_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum2_mat);
                    // gi_mat now includes the material adjustment, matching the all-sum row just
                    // printed.
                    gi_mat = gi_mat.add(total_mat.getPercentageRatio());
                }
                document.add(matTable);
            }

            // Uses the same condition as the local title, so the two appear together. The line
            // shows gi_job plus gi_mat, both already adjusted: with jobs at 1150 and materials at
            // 500 it reads 1650.
            if ((db.out_list_est(local, tab_JOB).size() != 0 & show_job) | (db.out_list_est(local, tab_MAT).size() != 0 & show_mat)) {

                Paragraph gi_local = new Paragraph(
                        new Chunk(String.format("%s: %s %s",
                                ctx.getString(R.string.total_item),
                                NF.fin(gi_job.add(gi_mat).doubleValue()),
                                money), normal));
                gi_local.setAlignment(Element.ALIGN_RIGHT);
                document.add(gi_local);
            }
        }

        // The grand total comes from the tax calculation, not from the per-local sums, so it is
        // whatever EstUtil computes for the chosen sections, taxes included.
        document.add(new Paragraph(new Chunk(" ")));
        double est = new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, show_job, show_mat), TypeTaxes.class).getSum_total();
        Paragraph esta = new Paragraph(new Chunk(String.format("%s: %s %s",
                ctx.getString(R.string.estimate_sum),
                NF.fin(est),
                money), normal));

        esta.setAlignment(Element.ALIGN_RIGHT);
        document.add(esta);

        // Each tax line is printed only when its text is non-empty; the text already carries its
        // own label and amount.
        if (!nds.isEmpty()) {
            Paragraph nds_ = new Paragraph(new Chunk(nds, normal));
            nds_.setAlignment(Element.ALIGN_RIGHT);
            document.add(nds_);
        }

        if (!npd.isEmpty()) {
            Paragraph npd_ = new Paragraph(new Chunk(npd, normal));
            npd_.setAlignment(Element.ALIGN_RIGHT);
            document.add(npd_);
        }

        // With add_prepay, the end of the document repeats the received amount and the remainder,
        // computed again from a fresh taxes_obj call. For a total of 10000 and a prepay of 3000
        // the remainder line shows 7000.
        if(add_prepay) {
            Paragraph po_smete_money = new Paragraph(new Chunk(String.format("%s: %s %s",
                    ctx.getString(R.string.receive),
                    NF.fin(prepay),
                    money), normal));

            po_smete_money.setAlignment(Element.ALIGN_RIGHT);
            document.add(po_smete_money);

            Paragraph no_smete_money = new Paragraph(new Chunk(String.format("%s: %s %s",
                    ctx.getString(R.string.all_to_pay),
                    NF.fin(new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, show_job, show_mat), TypeTaxes.class).getSum_total() - prepay),
                    money), normal));

            no_smete_money.setAlignment(Element.ALIGN_RIGHT);
            document.add(no_smete_money);
        }

        // The note is fetched through separate selectMain calls for the null check, the empty
        // check and the text; a null or empty note adds nothing.
        if(dbl.selectMain(main_id).getNote()!=null && !dbl.selectMain(main_id).getNote().equals("")) {
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph itogo = new Paragraph(new Chunk(String.format("%s: %s",ctx.getString(R.string.smeta_note),
                            dbl.selectMain(main_id).getNote()), normal));
            document.add(itogo);
        }

        // Two signature lines close the document, each preceded by a blank paragraph; the
        // underscores leave room to sign.
        document.add(new Paragraph(new Chunk(" ")));
        Paragraph provod = new Paragraph(new Chunk(ctx.getString(R.string.from_client)+":  _________________________________________________________________________________", normal));
        document.add(provod);

        document.add(new Paragraph(new Chunk(" ")));
        Paragraph zakazchik = new Paragraph(new Chunk(ctx.getString(R.string.from_contractor)+":  ________________________________________________________________________________", normal));
        document.add(zakazchik);

        //close all
        } finally {
            // Runs whether building succeeded or threw: the database helpers are closed first,
            // then document.close() completes the PDF and its output stream.
            dbl.close();
            db.close();
            document.close();
        }
    }

    /**
     * Writes the act of completed work for main_id over the period from from_date to to_date.
     * Unlike SmetaPdf, it opens with customer, contractor and object paragraphs, a small dates
     * table, the act title and the estimate number, and it has no logo. Only local estimates and
     * rows returned for the period are shown. The final amount is built from the sums actually
     * printed plus taxes on them, not from the whole estimate.
     */
    public static void AktPdf(
            Context ctx,
            long main_id,
            boolean show_job,
            boolean show_mat,
            Date print_date,
            Date from_date,
            Date to_date,
            boolean add_prepay,
            File pdfFile)
            throws FileNotFoundException, DocumentException {

        Document document = Doc(pdfFile);

        document.open();

        DBSmeta db = new DBSmeta(ctx);
        DBObjects dbl = new DBObjects(ctx);
        try {

        long object_id = dbl.selectMain(main_id).getObject_id();
        Font info = font(9, 0);
        Font normal = font(10, 0);
        Font title = font(12, Font.BOLD);

        // Currency label for the column headers and summary lines of the act.
        String money = dbl.Cur(main_id);

        //Заказчик
        String customer = EstUtil.client_info_obj(ctx, main_id);

        // The parties are written first as plain 10 point paragraphs, customer before contractor,
        // instead of the three-column block used by the other exports.
        Paragraph custom = new Paragraph(new Chunk(customer, normal));
        document.add(custom);
        //Конец

        //подрядчик
        String contractor = EstUtil.contractor_obj_info(ctx, main_id);

        Paragraph contr = new Paragraph(new Chunk(contractor, normal));
        document.add(contr);
        //конец

        //объект
        String object = ctx.getString(R.string.object) + ": " + dbl.selectObject(object_id).getName();
        Paragraph obj = new Paragraph(new Chunk(object, normal));
        document.add(obj);
        //конец

        //даты
        PdfPTable t3 = new PdfPTable(3);
        // A table 35 percent wide, pushed to the right margin. The report date cell spans two rows
        // and the interval heading spans two columns, so the grid reads: date and interval
        // headings, then with and by under the interval, then the print date, from date and to
        // date in that order.
        t3.setWidthPercentage(35);
        t3.setHorizontalAlignment(Element.ALIGN_RIGHT);

        Phrase report_date = new Phrase(ctx.getString(R.string.report_date), info);
        PdfPCell p4 = new PdfPCell(report_date);
        p4.setHorizontalAlignment(Element.ALIGN_CENTER);
        p4.setRowspan(2);
        t3.addCell(p4);

        Phrase report_interval = new Phrase(ctx.getString(R.string.report_interval), info);
        PdfPCell p5 = new PdfPCell(report_interval);
        p5.setHorizontalAlignment(Element.ALIGN_CENTER);
        p5.setColspan(2);
        t3.addCell(p5);

        Phrase d1 = new Phrase(ctx.getString(R.string.with), info);
        PdfPCell p6 = new PdfPCell(d1);
        p6.setHorizontalAlignment(Element.ALIGN_CENTER);
        t3.addCell(p6);

        Phrase d2 = new Phrase(ctx.getString(R.string.by), info);
        PdfPCell p7 = new PdfPCell(d2);
        p7.setHorizontalAlignment(Element.ALIGN_CENTER);
        t3.addCell(p7);

        Phrase pdate = new Phrase(PrefsUtil.sdf_d_m_y().format(print_date), info);
        PdfPCell p8 = new PdfPCell(pdate);
        p8.setHorizontalAlignment(Element.ALIGN_CENTER);
        t3.addCell(p8);

        Phrase fdate = new Phrase(PrefsUtil.sdf_d_m_y().format(from_date), info);
        PdfPCell p9 = new PdfPCell(fdate);
        p9.setHorizontalAlignment(Element.ALIGN_CENTER);
        t3.addCell(p9);

        Phrase tdate = new Phrase(PrefsUtil.sdf_d_m_y().format(to_date), info);
        PdfPCell p10 = new PdfPCell(tdate);
        p10.setHorizontalAlignment(Element.ALIGN_CENTER);
        t3.addCell(p10);

        document.add(t3);
        //конец

        //Заголовок
        PdfPTable t = new PdfPTable(1);
        t.setWidthPercentage(100);

        // The act title uses the bold title font in a borderless one-cell table, so it is centred
        // across the page.
        Phrase akt_title = new Phrase(ctx.getString(R.string.akt_kc2), title);
        PdfPCell ptitle = new PdfPCell(akt_title);
        ptitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        ptitle.setBorder(Rectangle.NO_BORDER);
        t.addCell(ptitle);

        document.add(t);
        //конец

        //N сметы
        PdfPTable t2 = new PdfPTable(1);
        t2.setWidthPercentage(100);

        // The format puts the akt_to_est label, a numero sign and the estimate number on one
        // centred line.
        String num = String.format("%s № %s" ,ctx.getString(R.string.akt_to_est),dbl.selectMain(main_id).getNum());
        Phrase name_est = new Phrase(num, normal);
        PdfPCell p3 = new PdfPCell(name_est);
        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
        p3.setBorder(Rectangle.NO_BORDER);
        t2.addCell(p3);

        document.add(t2);
        //конец

        BigDecimal ggi = BigDecimal.ZERO;

        // ggi, declared above, collects every printed section total, adjustments included, across
        // all locals; it is the base for the taxes and the act total. List_smet_akt and the row
        // queries receive the period bounds as epoch milliseconds from Date.getTime().
        List<Long> lsAkt = dbl.List_smet_akt(main_id, from_date.getTime(), to_date.getTime());
        for (long local : lsAkt) {

            //проверка есть ли выполненные работы
            if (!((db.akt_list_job(local, from_date.getTime(), to_date.getTime()).size() != 0 & show_job) | (db.akt_list_mat(local, from_date.getTime(), to_date.getTime()).size() != 0 & show_mat)))
                continue;

            // Locals reaching this point passed the check above: at least one shown section has
            // rows in the period. A local that fails it is skipped before anything is printed, so
            // it adds nothing to ggi.
            Paragraph local_title = new Paragraph(new Chunk(ctx.getString(R.string.item_) + dbl.selectNameLocal(local).getName(), normal));
            local_title.setAlignment(Element.ALIGN_CENTER);
            document.add(local_title);

            // Section totals restart for each local and are added to ggi at the end of the
            // iteration.
            BigDecimal gi_job = BigDecimal.ZERO;
            BigDecimal gi_mat = BigDecimal.ZERO;

            //Работы
            ArrayList<MDSmeta> list = db.akt_list_job(local, from_date.getTime(), to_date.getTime());
            // The job rows for the period are fetched again, since the check above ran the same
            // query. The table needs rows, show_job, and done_job_akt for the main record all to
            // hold.
            ArrayList<MDSmeta> list_new = new ArrayList<>(list);

            if (list_new.size() != 0 & show_job & dbl.done_job_akt(main_id)) {
                document.add(new Paragraph(new Chunk(" ")));
                // Same six-column grid and widths as the estimate tables, so acts and estimates
                // line up column for column.
                PdfPTable t4 = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                t4.setWidthPercentage(100);

                Phrase wk = new Phrase(ctx.getString(R.string.work), normal);
                PdfPCell p11 = new PdfPCell(wk);
                p11.setColspan(6);
                p11.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p11);

                Phrase pnum = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell p12 = new PdfPCell(pnum);
                p12.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p12);

                Phrase pname = new Phrase(ctx.getString(R.string.name_work), normal);
                PdfPCell p13 = new PdfPCell(pname);
                p13.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p13);

                Phrase punit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell p14 = new PdfPCell(punit);
                p14.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p14);

                Phrase pquant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell p15 = new PdfPCell(pquant);
                p15.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p15);

                Phrase ppricejob = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell p16 = new PdfPCell(ppricejob);
                p16.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p16);

                Phrase psumjob = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell p17 = new PdfPCell(psumjob);
                p17.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4.addCell(p17);



                // Numbering works as in SmetaPdf: item rows print the group and reset the element
                // counter, element rows print group.element, and sum rows advance the group and
                // print the subtotal from getSumItem.
                int group = 1;
                int num2 = 1;
                for (int i = 0; i < list_new.size(); i++) {
                    MDSmeta p = list_new.get(i);

                    switch (p.getTag()) {
                        case "item":
                            Phrase pnumitem = new Phrase(String.valueOf(group), info);
                            PdfPCell p18 = new PdfPCell(pnumitem);
                            p18.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p18);

                            Phrase pitem = new Phrase(p.getItem(), info);
                            PdfPCell p19 = new PdfPCell(pitem);
                            p19.setHorizontalAlignment(Element.ALIGN_LEFT);
                            p19.setColspan(5);
                            t4.addCell(p19);

                            num2 = 1;
                            break;

                        case "element":
                            String num_item = String.format("%s.%s", group, num2);
                            Phrase pnum_item = new Phrase(num_item, info);
                            PdfPCell p20 = new PdfPCell(pnum_item);
                            p20.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p20);

                            Phrase pwork = new Phrase(p.getText(), info);
                            PdfPCell p21 = new PdfPCell(pwork);
                            t4.addCell(p21);

                            Phrase punit1 = new Phrase(p.getMeasure(), info);
                            PdfPCell p22 = new PdfPCell(punit1);
                            p22.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p22);

                            Phrase pquant1 = new Phrase(NF.fin(p.getQuantity()), info);
                            PdfPCell p23 = new PdfPCell(pquant1);
                            p23.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p23);

                            Phrase pprice = new Phrase(NF.fin(p.getPrice()), info);
                            PdfPCell p24 = new PdfPCell(pprice);
                            p24.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p24);

                            Phrase ptot = new Phrase(NF.fin(p.getSum()), info);
                            PdfPCell p25 = new PdfPCell(ptot);
                            p25.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(p25);
                            num2++;
                            break;

                        case "sum":
                            group++;
                            Phrase parser_item = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell parser_item_pcell = new PdfPCell(parser_item);
                            parser_item_pcell.setColspan(5);
                            parser_item_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            t4.addCell(parser_item_pcell);

                            Phrase sum_item = new Phrase(NF.fin(p.getSumItem()), info);
                            PdfPCell sum_item_pcell = new PdfPCell(sum_item);
                            sum_item_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4.addCell(sum_item_pcell);
                            break;
                    }
                    // Every row's getSum goes into gi_job regardless of tag, as in the estimate
                    // export.
                    BigDecimal total = BigD.big(p.getSum());
                    gi_job = gi_job.add(total);
                }

                Phrase pitog = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell p26 = new PdfPCell(pitog);
                p26.setColspan(5);
                p26.setHorizontalAlignment(Element.ALIGN_RIGHT);
                p26.setBorder(Rectangle.NO_BORDER);
                t4.addCell(p26);

                // The job ratio is applied to this period's total only. When a ratio is set, the
                // adjustment is computed on gi_job built from this act's rows, not from the whole
                // estimate.
                if (dbl.RatioJob(main_id).equals("")) {

                    Phrase pitog_job = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell p27 = new PdfPCell(pitog_job);
                    p27.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p27.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p27);

                } else {
                    Phrase pwork_itog_job = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell p28 = new PdfPCell(pwork_itog_job);
                    p28.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p28.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p28);

                    Phrase padjustment_work = new Phrase(dbl.RatioJob(main_id), info);
                    PdfPCell p29 = new PdfPCell(padjustment_work);
                    p29.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    p29.setColspan(5);
                    p29.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p29);

                    // The stored ratio is turned into a BigDecimal and combined with gi_job by
                    // MoneyCalc. A getPercentageRatio of 80 on a total of 800 makes the all-sum
                    // row 880.
                    BigDecimal ratio_job = BigD.big(dbl.selectMain(main_id).getRatio_job());
                    MoneyCalc adjustment_job_calc = new MoneyCalc(gi_job, ratio_job);

                    Phrase padjustment_work_result = new Phrase(NF.fin(adjustment_job_calc.getPercentageRatio().doubleValue()), info);
                    PdfPCell p30 = new PdfPCell(padjustment_work_result);
                    p30.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p30.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p30);

                    Phrase pall_total2 = new Phrase(ctx.getString(R.string.all_sum)+":", info);
                    PdfPCell p31 = new PdfPCell(pall_total2);
                    p31.setColspan(5);
                    p31.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    p31.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p31);

                    Phrase pAll_total_work_result = new Phrase(NF.fin((gi_job.add(adjustment_job_calc.getPercentageRatio())).doubleValue()), info);
                    PdfPCell p32 = new PdfPCell(pAll_total_work_result);
                    p32.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p32.setBorder(Rectangle.NO_BORDER);
                    t4.addCell(p32);
                    // gi_job now carries the adjustment, so both the local line and ggi include
                    // it.
                    gi_job = gi_job.add(adjustment_job_calc.getPercentageRatio());
                }

                document.add(t4);
            }

            //Материалы
            ArrayList<MDSmeta> list3 = db.akt_list_mat(local, from_date.getTime(), to_date.getTime());
            // Material rows for the period; the table needs rows, show_mat, and done_mat_akt for
            // the main record all to hold.
            ArrayList<MDSmeta> list_new3 = new ArrayList<>(list3);

            if (list_new3.size() != 0 & show_mat & dbl.done_mat_akt(main_id)) {
                document.add(new Paragraph(new Chunk(" ")));
                PdfPTable t5 = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                t5.setWidthPercentage(100);

                Phrase material = new Phrase(ctx.getString(R.string.materials), normal);
                PdfPCell cell_inTable1 = new PdfPCell(material);
                cell_inTable1.setColspan(6);
                cell_inTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(cell_inTable1);

                Phrase pnummat = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell p33 = new PdfPCell(pnummat);
                p33.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p33);

                Phrase pbasis = new Phrase(ctx.getString(R.string.name_mat), normal);
                PdfPCell p34 = new PdfPCell(pbasis);
                p34.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p34);

                Phrase punitmat = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell p35 = new PdfPCell(punitmat);
                p35.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p35);

                Phrase pquantmat = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell p36 = new PdfPCell(pquantmat);
                p36.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p36);

                Phrase pmatprice = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell p37 = new PdfPCell(pmatprice);
                p37.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p37);

                Phrase psummat = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell p38 = new PdfPCell(psummat);
                p38.setHorizontalAlignment(Element.ALIGN_CENTER);
                t5.addCell(p38);

                // group3 and num3 restart at 1, so material numbering does not depend on the job
                // table.
                int group3 = 1;
                int num3 = 1;
                for (int i = 0; i < list_new3.size(); i++) {
                    MDSmeta pl = list_new3.get(i);

                    switch (pl.getTag()) {
                        case "item":
                            Phrase pmatitem = new Phrase(String.valueOf(group3), info);
                            PdfPCell p39 = new PdfPCell(pmatitem);
                            p39.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p39);

                            Phrase pbasismat = new Phrase(pl.getItem(), info);
                            PdfPCell p40 = new PdfPCell(pbasismat);
                            p40.setHorizontalAlignment(Element.ALIGN_LEFT);
                            p40.setColspan(5);
                            t5.addCell(p40);

                            num3 = 1;
                            break;

                        case "element":
                            String num_material = String.format("%s.%s", group3, num3);
                            Phrase pmaterial_num = new Phrase(num_material, info);
                            PdfPCell p41 = new PdfPCell(pmaterial_num);
                            p41.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p41);

                            Phrase pmaterial = new Phrase(pl.getText(), info);
                            PdfPCell p42 = new PdfPCell(pmaterial);
                            t5.addCell(p42);

                            Phrase punitstat2 = new Phrase(pl.getMeasure(), info);
                            PdfPCell p43 = new PdfPCell(punitstat2);
                            p43.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p43);

                            Phrase pquantity2 = new Phrase(NF.fin(pl.getQuantity()), info);
                            PdfPCell p44 = new PdfPCell(pquantity2);
                            p44.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p44);

                            Phrase pprice2 = new Phrase(NF.fin(pl.getPrice()), info);
                            PdfPCell p45 = new PdfPCell(pprice2);
                            p45.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p45);

                            Phrase psum2 = new Phrase(NF.fin(pl.getSum()), info);
                            PdfPCell p46 = new PdfPCell(psum2);
                            p46.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p46);

                            num3++;
                            break;

                        case "sum":
                            group3++;
                            Phrase fragum = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell p47 = new PdfPCell(fragum);
                            p47.setColspan(5);
                            p47.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            t5.addCell(p47);

                            Phrase phragum_total = new Phrase(NF.fin(pl.getSumItem()), info);
                            PdfPCell p48 = new PdfPCell(phragum_total);
                            p48.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t5.addCell(p48);
                            break;
                    }
                    // Every material row's getSum is added to gi_mat, whatever its tag.
                    BigDecimal total = BigD.big(pl.getSum());
                    gi_mat = gi_mat.add(total);
                }

                Phrase all_total_mat = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell p49 = new PdfPCell(all_total_mat);
                p49.setColspan(5);
                p49.setHorizontalAlignment(Element.ALIGN_RIGHT);
                p49.setBorder(Rectangle.NO_BORDER);
                t5.addCell(p49);

                // The material ratio follows the same rule as the job ratio: when it is set, the
                // adjustment is computed on this act's material total alone.
                if (dbl.RatioMat(main_id).equals("")) {

                    Phrase all_total_work = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell p50 = new PdfPCell(all_total_work);
                    p50.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p50.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p50);

                } else {
                    Phrase all_total_mat1 = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell p51 = new PdfPCell(all_total_mat1);
                    p51.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p51.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p51);

                    Phrase padjustment_mat = new Phrase(dbl.RatioMat(main_id), info);
                    PdfPCell p52 = new PdfPCell(padjustment_mat);
                    p52.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    p52.setColspan(5);
                    p52.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p52);

                    BigDecimal ratio_mat = BigD.big(dbl.selectMain(main_id).getRatio_mat());
                    MoneyCalc adjustment_mat_calc = new MoneyCalc(gi_mat, ratio_mat);

                    Phrase padjustment_mat_result = new Phrase(NF.fin(adjustment_mat_calc.getPercentageRatio().doubleValue()), info);
                    PdfPCell p53 = new PdfPCell(padjustment_mat_result);
                    p53.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p53.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p53);

                    Phrase pall_total_mat2 = new Phrase(ctx.getString(R.string.all_sum)+":", info);
                    PdfPCell p54 = new PdfPCell(pall_total_mat2);
                    p54.setColspan(5);
                    p54.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    p54.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p54);

                    Phrase pAll_total_work_result_mat = new Phrase(NF.fin((gi_mat.add(adjustment_mat_calc.getPercentageRatio())).doubleValue()), info);
                    PdfPCell p55 = new PdfPCell(pAll_total_work_result_mat);
                    p55.setHorizontalAlignment(Element.ALIGN_CENTER);
                    p55.setBorder(Rectangle.NO_BORDER);
                    t5.addCell(p55);
                    // The adjusted material total now feeds both the local line and ggi.
                    gi_mat = gi_mat.add(adjustment_mat_calc.getPercentageRatio());

                }
                document.add(t5);
            }

            // The local total line depends only on done_job_akt or done_mat_akt for the main
            // record, not on which tables were drawn for this local. When either flag holds it
            // shows gi_job plus gi_mat, and a section that was not drawn contributes zero.
            if (dbl.done_job_akt(main_id)  | dbl.done_mat_akt(main_id)) {

                Paragraph itog_local = new Paragraph(
                        new Chunk(String.format("%s: %s %s",
                                ctx.getString(R.string.total_item),
                                NF.fin(gi_job.add(gi_mat).doubleValue()),
                                money), normal));

                itog_local.setAlignment(Element.ALIGN_RIGHT);
                document.add(itog_local);
            }
            // ggi gains this local's adjusted job and material totals whether or not the line
            // above was printed.
            ggi = ggi.add(gi_job).add(gi_mat);
        }

        // prepay is read after the loop; it appears only when add_prepay is set and the amount is
        // non-zero.
        double prepay = dbl.sum_prepay(main_id);
        // This overload of taxes_obj takes the printed total ggi instead of the section flags, so
        // the taxes match what the act lists.
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, ggi.doubleValue()), TypeTaxes.class);

        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        String nds = taxes.getNds_txt();
        String npd = taxes.getNpd_txt();
        // est adds both tax amounts to ggi in BigDecimal before converting back to double. With
        // ggi at 10000, nds_sum at 2000 and npd_sum at 0, the all-to-act line shows 12000.
        double est = ggi.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        //отступ
        document.add(new Paragraph(new Chunk(" ")));
        Paragraph sum = new Paragraph(
                new Chunk(String.format("%s: %s %s",
                        ctx.getString(R.string.all_to_akt),
                        NF.fin(est),
                        money), normal));

        sum.setAlignment(Element.ALIGN_RIGHT);
        document.add(sum);

        // The tax text lines follow the total only when EstUtil returned them non-empty.
        if (!nds.isEmpty()) {
            Paragraph nds_akt = new Paragraph(new Chunk(nds, normal));
            nds_akt.setAlignment(Element.ALIGN_RIGHT);
            document.add(nds_akt);
        }

        if (!npd.isEmpty()) {
            Paragraph npd_akt = new Paragraph(new Chunk(npd, normal));
            npd_akt.setAlignment(Element.ALIGN_RIGHT);
            document.add(npd_akt);
        }

        // The prepayment lines need both add_prepay and a non-zero prepay. Unlike SmetaPdf, the
        // remainder is est minus prepay, based on the act total: with est at 12000 and prepay at
        // 5000 it shows 7000.
        if(add_prepay) {
            if (prepay != 0) {
                Paragraph po_smete_money = new Paragraph(new Chunk(String.format("%s: %s %s",
                        ctx.getString(R.string.receive),
                        NF.fin(prepay),
                        money), normal));

                po_smete_money.setAlignment(Element.ALIGN_RIGHT);
                document.add(po_smete_money);

                Paragraph no_smete_money = new Paragraph(new Chunk("Всего к оплате: " + NF.fin(est - prepay) + " " + money, normal));
                no_smete_money.setAlignment(Element.ALIGN_RIGHT);
                document.add(no_smete_money);
            }
        }

        //отступ
        document.add(new Paragraph(new Chunk(" ")));
        // The issue and accept signature lines close the act; two blank paragraphs between them
        // leave room for signatures.
        Paragraph provod = new Paragraph(new Chunk(ctx.getString(R.string.issue)+":  _________________________________________________________________________________", normal));
        document.add(provod);

        //отступ
        document.add(new Paragraph(new Chunk(" ")));

        //отступ
        document.add(new Paragraph(new Chunk(" ")));
        Paragraph zakazchik = new Paragraph(new Chunk(ctx.getString(R.string.accept)+":  _______________________________________________________________________________", normal));
        document.add(zakazchik);

        //close all
        } finally {
            // Closes the helpers, then the document, whether the act was built fully or an
            // exception interrupted it.
            dbl.close();
            db.close();
            document.close();
        }
    }

    /**
     * Writes a volume list: the estimate header and info block, then for each local estimate job
     * and material tables with number, name, unit and quantity only, without prices or totals.
     * Rows come from out_list_list filtered by p_flag, and name_list supplies the title, so the
     * caller decides which list this is. The object block shows only the object name, with no
     * money figures.
     */
    public static void ListVol(
            Context ctx,
            long main_id,
            boolean show_job,
            boolean show_mat,
            Date print_date,
            int p_flag,
            String name_list,
            File pdfFile)
            throws FileNotFoundException, DocumentException {

        Document document = Doc(pdfFile);

        document.open();

        DBSmeta db = new DBSmeta(ctx);
        DBObjects dbl = new DBObjects(ctx);
        try {

        long object_id = dbl.selectMain(main_id).getObject_id();
        // The local ids are fetched once, before the header is built; the loop below iterates over
        // this list.
        List<Long> ls = dbl.ListLocalEst(main_id);
        Font info = font(9, 0);
        Font normal = font(10, 0);
        Font title = font(12, Font.BOLD);

        //Заголовок
        PdfPTable t = logo();

        // The caller's name_list is the header title in place of the estimate number.
        Phrase list_title = new Phrase(name_list, title);
        PdfPCell ptitle = new PdfPCell(list_title);
        ptitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        ptitle.setBorder(Rectangle.NO_BORDER);
        t.addCell(ptitle);

        String date = String.format(" %s %s", ctx.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(print_date));
        Phrase pdate = new Phrase(date, normal);
        PdfPCell pd = new PdfPCell(pdate);
        pd.setHorizontalAlignment(Element.ALIGN_CENTER);
        pd.setBorder(Rectangle.NO_BORDER);
        t.addCell(pd);

        String name_obj = dbl.selectMain(main_id).getName();
        Phrase n1 = new Phrase(name_obj, normal);
        PdfPCell p3 = new PdfPCell(n1);
        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
        p3.setBorder(Rectangle.NO_BORDER);
        t.addCell(p3);
        document.add(t);
        //Конец заголовка

        //Информация о объекте, подрядчике и заказчике
        PdfPTable t2 = new PdfPTable(3);
        t2.setWidthPercentage(100);

        String contractor = EstUtil.contractor_obj_info(ctx, main_id);
        Phrase contr = new Phrase(contractor, info);
        PdfPCell pCont = new PdfPCell(contr);
        pCont.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCont.setBorder(Rectangle.NO_BORDER);
        pCont.setPaddingRight(10f);
        t2.addCell(pCont);

        String object = ctx.getString(R.string.object) + ": " + dbl.selectObject(object_id).getName();
        Phrase obj = new Phrase(object, info);
        PdfPCell pCellObj = new PdfPCell(obj);
        pCellObj.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellObj.setBorder(Rectangle.NO_BORDER);
        pCellObj.setPaddingRight(10f);
        t2.addCell(pCellObj);

        String customer = EstUtil.client_info_obj(ctx, main_id);

        Phrase custom = new Phrase(customer, info);
        PdfPCell pCellCus = new PdfPCell(custom);
        pCellCus.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellCus.setBorder(Rectangle.NO_BORDER);
        pCellCus.setPaddingRight(10f);
        t2.addCell(pCellCus);
        document.add(t2);
        //Конец

        document.add(new Paragraph(new Chunk(" ")));

        for (long local : ls) {
            //Локальная смета
            if ((db.out_list_list(tab_JOB, local, p_flag).size() != 0 & show_job) | (db.out_list_list(tab_MAT, local, p_flag).size() != 0 & show_mat)) {
                // The local title appears when at least one shown section has rows for p_flag;
                // both queries run because & and | do not short-circuit.
                Paragraph paragraph = new Paragraph(new Chunk(ctx.getString(R.string.item_) + " " + dbl.selectNameLocal(local).getName(), normal));
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            ArrayList<MDSmeta> list = db.out_list_list(tab_JOB, local, p_flag);
            // The job query runs again for the table and its result is copied before iterating.
            ArrayList<MDSmeta> list_new = new ArrayList<>(list);
            if (list_new.size() != 0 & show_job) {

                document.add(new Paragraph(new Chunk(" ")));
                // Four columns with widths 0.7, 9, 2, 2 out of 13.7: number, name, unit and
                // quantity. The name column takes about two thirds of the width.
                PdfPTable workTable = new PdfPTable(new float[]{0.7F, 9, 2, 2});
                workTable.setWidthPercentage(100);

                Phrase works = new Phrase(ctx.getString(R.string.jobs), normal);
                PdfPCell c_jobs = new PdfPCell(works);
                // The caption spans all four columns, so the headers start on a new row.
                c_jobs.setColspan(4);
                c_jobs.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(c_jobs);

                Phrase num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_num = new PdfPCell(num);
                pcell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_num);

                Phrase name = new Phrase(ctx.getString(R.string.name_work), normal);
                PdfPCell pcell_name = new PdfPCell(name);
                pcell_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_name);

                Phrase unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_unit = new PdfPCell(unit);
                pcell_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_unit);

                Phrase quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_quant = new PdfPCell(quant);
                pcell_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_quant);

                // Numbering matches the priced exports, but sum rows only advance group: no
                // subtotal row is drawn and no amounts are summed.
                int group = 1;
                int num2 = 1;
                for (int i = 0; i < list_new.size(); i++) {
                    MDSmeta p = list_new.get(i);

                    switch (p.getTag()) {
                        case "item":

                            Phrase item_group = new Phrase(String.valueOf(group), info);
                            PdfPCell item_group_pcell = new PdfPCell(item_group);
                            item_group_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(item_group_pcell);

                            Phrase item = new Phrase(p.getItem(), info);
                            PdfPCell  item_pcell = new PdfPCell(item);
                            item_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // Item headings span the three columns after the number, so each row
                            // still has four cells.
                            item_pcell.setColspan(3);
                            workTable.addCell(item_pcell);
                            num2 = 1;
                            break;

                        case "element":

                            String toNum = String.format("%s.%s", group, num2);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(toNum_pcell);

                            Phrase text = new Phrase(p.getText(), info);
                            PdfPCell text_pcell = new PdfPCell(text);
                            workTable.addCell(text_pcell);

                            Phrase mea = new Phrase(p.getMeasure(), info);
                            PdfPCell mea_pcell = new PdfPCell(mea);
                            mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(mea_pcell);

                            Phrase quantity = new Phrase(NF.fin(p.getQuantity()), info);
                            PdfPCell q_pcell = new PdfPCell(quantity);
                            q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(q_pcell);
                            num2++;
                            break;

                        // A sum row only moves the counter on, so the next heading receives the
                        // next group number.
                        case "sum":
                            group++;
                            break;
                    }
                }
                document.add(workTable);
            }

            ArrayList<MDSmeta> list1 = db.out_list_list(tab_MAT, local, p_flag);
            ArrayList<MDSmeta> list_new1 = new ArrayList<>(list1);
            // The material table follows the same four-column layout, gated by material rows and
            // show_mat.
            if (list_new1.size() != 0 & show_mat) {

                document.add(new Paragraph(new Chunk(" ")));
                PdfPTable matTable = new PdfPTable(new float[]{0.7F, 9, 2, 2});
                matTable.setWidthPercentage(100);

                Phrase mat = new Phrase(ctx.getString(R.string.materials), normal);
                PdfPCell cell_inTable = new PdfPCell(mat);
                cell_inTable.setColspan(4);
                cell_inTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(cell_inTable);

                Phrase m_num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_m_num = new PdfPCell(m_num);
                pcell_m_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_num);

                Phrase m_name = new Phrase(ctx.getString(R.string.name_mat), normal);
                PdfPCell pcell_m_name = new PdfPCell(m_name);
                pcell_m_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_name);

                Phrase m_unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_m_unit = new PdfPCell(m_unit);
                pcell_m_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_unit);

                Phrase m_quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_m_quant = new PdfPCell(m_quant);
                pcell_m_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_quant);

                // Material numbering restarts at 1, independently of the job table.
                int group = 1;
                int num = 1;

                for (int i = 0; i < list_new1.size(); i++) {
                    MDSmeta p1 = list_new1.get(i);

                    switch (p1.getTag()) {

                        case "item":
                            Phrase m_num_item = new Phrase(String.valueOf(group), info);
                            PdfPCell m_num_pcell = new PdfPCell(m_num_item);
                            m_num_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_num_pcell);

                            Phrase m_itemNMat = new Phrase(p1.getItem(), info);
                            PdfPCell m_itemNMat_pcell = new PdfPCell(m_itemNMat);
                            m_itemNMat_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // The heading spans three columns, completing the four-cell row for
                            // materials as well.
                            m_itemNMat_pcell.setColspan(3);
                            matTable.addCell(m_itemNMat_pcell);
                            num = 1;
                            break;

                        case "element":

                            String toNum = String.format("%s.%s", group, num);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(toNum_pcell);

                            Phrase m_text = new Phrase(p1.getText(), info);
                            PdfPCell m_text_pcell = new PdfPCell(m_text);
                            matTable.addCell(m_text_pcell);

                            Phrase m_mea = new Phrase(p1.getMeasure(), info);
                            PdfPCell m_mea_pcell = new PdfPCell(m_mea);
                            m_mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_mea_pcell);

                            Phrase m_quantity = new Phrase(NF.fin(p1.getQuantity()), info);
                            PdfPCell m_q_pcell = new PdfPCell(m_quantity);
                            m_q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_q_pcell);
                            num++;
                            break;

                        case "sum":
                            group++;
                            break;
                    }
                }
                document.add(matTable);
            }
        }
        // A non-empty note is the last content; this list has no totals, tax lines or signature
        // lines.
        if(dbl.selectMain(main_id).getNote()!=null && !dbl.selectMain(main_id).getNote().equals("")) {
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph itogo = new Paragraph(new Chunk(String.format("%s: %s",ctx.getString(R.string.smeta_note),
                    dbl.selectMain(main_id).getNote()), normal));
            document.add(itogo);
        }
        //close all
        } finally {
            // Closes the helpers and then the document regardless of how building ended.
            dbl.close();
            db.close();
            document.close();
        }
    }

    /**
     * Writes a sums list: header and info block as in ListVol, then per local estimate job and
     * material tables with number, name and sum only, followed by section totals, ratio
     * adjustments and the local total. As in AktPdf, the grand total is the sum of the printed
     * section totals plus taxes computed on it. Rows come from out_list_list filtered by p_flag.
     */
    public static void ListSum(
            Context ctx,
            long main_id,
            boolean show_job,
            boolean show_mat,
            Date print_date,
            int p_flag,
            String name_list,
            File pdfFile)
            throws FileNotFoundException, DocumentException {

        Document document = Doc(pdfFile);

        document.open();

        DBSmeta db = new DBSmeta(ctx);
        DBObjects dbl = new DBObjects(ctx);
        try {

        long object_id = dbl.selectMain(main_id).getObject_id();
        List<Long> ls = dbl.ListLocalEst(main_id);
        Font info = font(9, 0);
        Font normal = font(10, 0);
        Font title = font(12, Font.BOLD);
        // The currency label is needed here because the sum columns and total lines show amounts.
        String money = dbl.Cur(main_id);

        //Заголовок
        PdfPTable t = logo();

        Phrase list_title = new Phrase(name_list, title);
        PdfPCell ptitle = new PdfPCell(list_title);
        ptitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        ptitle.setBorder(Rectangle.NO_BORDER);
        t.addCell(ptitle);

        String date = String.format(" %s %s", ctx.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(print_date));
        Phrase pdate = new Phrase(date, normal);
        PdfPCell pd = new PdfPCell(pdate);
        pd.setHorizontalAlignment(Element.ALIGN_CENTER);
        pd.setBorder(Rectangle.NO_BORDER);
        t.addCell(pd);

        String name_obj = dbl.selectMain(main_id).getName();
        Phrase n1 = new Phrase(name_obj, normal);
        PdfPCell p3 = new PdfPCell(n1);
        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
        p3.setBorder(Rectangle.NO_BORDER);
        t.addCell(p3);
        document.add(t);
        //Конец заголовка

        //Информация о объекте, подрядчике и заказчике
        PdfPTable t2 = new PdfPTable(3);
        t2.setWidthPercentage(100);

        String contractor = EstUtil.contractor_obj_info(ctx, main_id);
        Phrase contr = new Phrase(contractor, info);
        PdfPCell pCont = new PdfPCell(contr);
        pCont.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCont.setBorder(Rectangle.NO_BORDER);
        pCont.setPaddingRight(10f);
        t2.addCell(pCont);

        // Only the object name is shown; the money totals appear at the end of the document
        // instead.
        String object = String.format("%s: %s", ctx.getString(R.string.object), dbl.selectObject(object_id).getName());
        Phrase obj = new Phrase(object, info);
        PdfPCell pCellObj = new PdfPCell(obj);
        pCellObj.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellObj.setBorder(Rectangle.NO_BORDER);
        pCellObj.setPaddingRight(10f);
        t2.addCell(pCellObj);

        String customer = EstUtil.client_info_obj(ctx, main_id);

        Phrase custom = new Phrase(customer, info);
        PdfPCell pCellCus = new PdfPCell(custom);
        pCellCus.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellCus.setBorder(Rectangle.NO_BORDER);
        pCellCus.setPaddingRight(10f);
        t2.addCell(pCellCus);
        document.add(t2);
        //Конец

        document.add(new Paragraph(new Chunk(" ")));

        // ggi accumulates each local's adjusted job and material totals and becomes the base for
        // the taxes and the final line.
        BigDecimal ggi = BigDecimal.ZERO;
        for (long local : ls) {
            //Локальная смета
            if ((db.out_list_list(tab_JOB, local, p_flag).size() != 0 & show_job) | (db.out_list_list(tab_MAT, local, p_flag).size() != 0 & show_mat)) {
                // Printed under the same condition that later prints the local total, so a local's
                // title and total appear together.
                Paragraph paragraph = new Paragraph(new Chunk(ctx.getString(R.string.item_) + " " + dbl.selectNameLocal(local).getName(), normal));
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            BigDecimal gi_job = BigDecimal.ZERO;
            BigDecimal gi_mat = BigDecimal.ZERO;
            ArrayList<MDSmeta> list = db.out_list_list(tab_JOB, local, p_flag);
            ArrayList<MDSmeta> list_new = new ArrayList<>(list);
            if (list_new.size() != 0 & show_job) {

                document.add(new Paragraph(new Chunk(" ")));
                // Three columns with widths 0.7, 9, 2 out of 11.7: number, name and sum. The name
                // column takes about 77 percent of the width.
                PdfPTable workTable = new PdfPTable(new float[]{0.7F, 9, 2});
                workTable.setWidthPercentage(100);

                Phrase works = new Phrase(ctx.getString(R.string.jobs), normal);
                PdfPCell c_jobs = new PdfPCell(works);
                c_jobs.setColspan(4);
                c_jobs.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(c_jobs);

                Phrase num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_num = new PdfPCell(num);
                pcell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_num);

                Phrase name = new Phrase(ctx.getString(R.string.name_work), normal);
                PdfPCell pcell_name = new PdfPCell(name);
                pcell_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_name);

                Phrase sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_sum = new PdfPCell(sum);
                pcell_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_sum);

                // Item, element and sum rows are numbered as in the other exports; here each
                // element row shows only its name and getSum.
                int group = 1;
                int num2 = 1;
                for (int i = 0; i < list_new.size(); i++) {
                    MDSmeta p = list_new.get(i);

                    switch (p.getTag()) {
                        case "item":

                            Phrase item_group = new Phrase(String.valueOf(group), info);
                            PdfPCell item_group_pcell = new PdfPCell(item_group);
                            item_group_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(item_group_pcell);

                            Phrase item = new Phrase(p.getItem(), info);
                            PdfPCell item_pcell = new PdfPCell(item);
                            item_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // The item heading spans the two columns after the number, completing
                            // the three-cell row.
                            item_pcell.setColspan(2);
                            workTable.addCell(item_pcell);

                            num2 = 1;
                            break;

                        case "element":

                            String toNum = String.format("%s.%s", group, num2);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(toNum_pcell);

                            Phrase text = new Phrase(p.getText(), info);
                            PdfPCell text_pcell = new PdfPCell(text);
                            workTable.addCell(text_pcell);

                            Phrase itog = new Phrase(NF.fin(p.getSum()), info);
                            PdfPCell itog_pcell = new PdfPCell(itog);
                            itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(itog_pcell);
                            num2++;
                            break;

                        // Sum rows advance the group and print a subtotal from getSumItem, with
                        // the label across two columns and the value in the third.
                        case "sum":
                            group++;

                            Phrase parser_item = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell parser_item_pcell = new PdfPCell(parser_item);
                            parser_item_pcell.setColspan(2);
                            parser_item_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            workTable.addCell(parser_item_pcell);

                            Phrase sum_item = new Phrase(NF.fin(p.getSumItem()), info);
                            PdfPCell sum_item_pcell = new PdfPCell(sum_item);
                            sum_item_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(sum_item_pcell);
                            break;
                    }
                    // gi_job takes every row's getSum, whatever its tag.
                    BigDecimal total = BigD.big(p.getSum());
                    gi_job = gi_job.add(total);
                }

                Phrase itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_itogo = new PdfPCell(itogo);
                // Total rows use a two-column label and a one-column value to fit the three-column
                // grid.
                pcell_itogo.setColspan(2);
                pcell_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_itogo.setBorder(Rectangle.NO_BORDER);
                workTable.addCell(pcell_itogo);

                // An empty RatioJob text prints only the plain total; otherwise the ratio line,
                // its MoneyCalc amount and the combined all-sum follow, with two-column labels.
                if (dbl.RatioJob(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum3);

                } else {

                    Phrase itog_sum = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum);

                    Phrase ratio_job = new Phrase(dbl.RatioJob(main_id), info);
                    PdfPCell pcell_ratio_job = new PdfPCell(ratio_job);
                    pcell_ratio_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_job.setColspan(2);
                    pcell_ratio_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_ratio_job);

                    MoneyCalc total_job = new MoneyCalc(gi_job, BigD.big(dbl.selectMain(main_id).getRatio_job()));

                    Phrase percentage_job = new Phrase(NF.fin(total_job.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_job = new PdfPCell(percentage_job);
                    percentage_cell_job.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(percentage_cell_job);

                    Phrase itogo2 = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_itogo2 = new PdfPCell(itogo2);
                    pcell_itogo2.setColspan(2);
                    pcell_itogo2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_itogo2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itogo2);

                    Phrase itog_sum2 = new Phrase(NF.fin((gi_job.add(total_job.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2 = new PdfPCell(itog_sum2);
                    pcell_itog_sum2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum2);

                    // The adjusted job total is what reaches the local line and ggi.
                    gi_job = gi_job.add(total_job.getPercentageRatio());

                }
                document.add(workTable);
            }

            ArrayList<MDSmeta> list1 = db.out_list_list(tab_MAT, local, p_flag);
            ArrayList<MDSmeta> list_new1 = new ArrayList<>(list1);
            // Materials follow the same three-column layout, gated by material rows and show_mat.
            if (list_new1.size() != 0 & show_mat) {

                document.add(new Paragraph(new Chunk(" ")));
                PdfPTable matTable = new PdfPTable(new float[]{0.7F, 9, 2});
                matTable.setWidthPercentage(100);

                Phrase mat = new Phrase(ctx.getString(R.string.materials), normal);
                PdfPCell cell_inTable = new PdfPCell(mat);
                // The materials caption spans all three columns.
                cell_inTable.setColspan(3);
                cell_inTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(cell_inTable);

                Phrase m_num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_m_num = new PdfPCell(m_num);
                pcell_m_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_num);

                Phrase m_name = new Phrase(ctx.getString(R.string.name_mat), normal);
                PdfPCell pcell_m_name = new PdfPCell(m_name);
                pcell_m_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_name);

                Phrase m_sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_m_sum = new PdfPCell(m_sum);
                pcell_m_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_sum);

                // Material numbering restarts at 1, independently of the job table.
                int group = 1;
                int num = 1;
                for (int i = 0; i < list_new1.size(); i++) {
                    MDSmeta p1 = list_new1.get(i);

                    switch (p1.getTag()) {

                        case "item":
                            Phrase m_num_item = new Phrase(String.valueOf(group), info);
                            PdfPCell m_num_pcell = new PdfPCell(m_num_item);
                            m_num_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_num_pcell);

                            Phrase m_itemNMat = new Phrase(p1.getItem(), info);
                            PdfPCell m_itemNMat_pcell = new PdfPCell(m_itemNMat);
                            m_itemNMat_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            m_itemNMat_pcell.setColspan(2);
                            matTable.addCell(m_itemNMat_pcell);
                            num = 1;
                            break;

                        case "element":

                            String toNum = String.format("%s.%s", group, num);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(toNum_pcell);

                            Phrase m_text = new Phrase(p1.getText(), info);
                            PdfPCell m_text_pcell = new PdfPCell(m_text);
                            matTable.addCell(m_text_pcell);

                            Phrase m_itog = new Phrase(NF.fin(p1.getSum()), info);
                            PdfPCell m_itog_pcell = new PdfPCell(m_itog);
                            m_itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_itog_pcell);
                            num++;
                            break;

                        case "sum":
                            group++;

                            Phrase fragm = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell fragm_pcell = new PdfPCell(fragm);
                            fragm_pcell.setColspan(2);
                            fragm_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            matTable.addCell(fragm_pcell);

                            Phrase fragm_total = new Phrase(NF.fin(p1.getSumItem()), info);
                            PdfPCell fragm_total_pcell = new PdfPCell(fragm_total);
                            fragm_total_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(fragm_total_pcell);
                            break;
                    }
                    // Every material row's getSum is added to gi_mat regardless of tag.
                    BigDecimal total = BigD.big(p1.getSum());
                    gi_mat = gi_mat.add(total);
                }

                Phrase m_itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_m_itogo = new PdfPCell(m_itogo);
                pcell_m_itogo.setColspan(2);
                pcell_m_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_m_itogo.setBorder(Rectangle.NO_BORDER);
                matTable.addCell(pcell_m_itogo);

                // The material ratio is handled like the job ratio, with RatioMat and
                // getRatio_mat.
                if (dbl.RatioMat(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum3);

                } else {
                    Phrase itog_sum = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum);

                    Phrase ratio_mat = new Phrase(dbl.RatioMat(main_id), info);
                    PdfPCell pcell_ratio_mat = new PdfPCell(ratio_mat);
                    pcell_ratio_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_mat.setColspan(2);
                    pcell_ratio_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_ratio_mat);

                    MoneyCalc total_mat = new MoneyCalc(gi_mat, BigD.big(dbl.selectMain(main_id).getRatio_mat()));

                    Phrase percentage_mat = new Phrase(NF.fin(total_mat.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_mat = new PdfPCell(percentage_mat);
                    percentage_cell_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(percentage_cell_mat);

                    Phrase gi_ratio_mat = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_btn_itogo_mat = new PdfPCell(gi_ratio_mat);
                    pcell_btn_itogo_mat.setColspan(2);
                    pcell_btn_itogo_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_btn_itogo_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_btn_itogo_mat);

                    Phrase result_sum2_mat = new Phrase(NF.fin((gi_mat.add(total_mat.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2_mat = new PdfPCell(result_sum2_mat);
                    pcell_itog_sum2_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum2_mat);
                    // gi_mat now includes the material adjustment shown in the all-sum row.
                    gi_mat = gi_mat.add(total_mat.getPercentageRatio());
                }
                document.add(matTable);
            }

            // Same condition as the local title. The line shows gi_job plus gi_mat after
            // adjustments: jobs at 900 and materials at 300 give 1200.
            if ((db.out_list_list(tab_JOB, local, p_flag).size() != 0 & show_job) | (db.out_list_list(tab_MAT, local, p_flag).size() != 0 & show_mat)) {

                Paragraph gi_local = new Paragraph(
                        new Chunk(String.format("%s: %s %s",
                                ctx.getString(R.string.total_item),
                                NF.fin(gi_job.add(gi_mat).doubleValue()),
                                money), normal));

                gi_local.setAlignment(Element.ALIGN_RIGHT);
                document.add(gi_local);
            }
            // ggi grows by this local's adjusted totals even when neither section was shown, in
            // which case both are zero.
            ggi = ggi.add(gi_job).add(gi_mat);
        }

        // Taxes are computed from the printed total ggi through the amount overload, not from the
        // section flags.
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, ggi.doubleValue()), TypeTaxes.class);


        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        String nds = taxes.getNds_txt();
        String npd = taxes.getNpd_txt();
        // est adds both tax amounts to ggi in BigDecimal before converting back to double.
        double est = ggi.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        //отступ
        document.add(new Paragraph(new Chunk(" ")));
        // Labelled with the all string: with ggi at 5000, nds_sum at 1000 and npd_sum at 0 it
        // shows 6000.
        Paragraph esta = new Paragraph(new Chunk(String.format("%s: %s %s",
                ctx.getString(R.string.all),
                NF.fin(est),
                money), normal));

        esta.setAlignment(Element.ALIGN_RIGHT);
        document.add(esta);

        // Tax text lines are printed only when EstUtil returned them non-empty.
        if (!nds.isEmpty()) {
            Paragraph nds_ = new Paragraph(new Chunk(nds, normal));
            nds_.setAlignment(Element.ALIGN_RIGHT);
            document.add(nds_);
        }

        if (!npd.isEmpty()) {
            Paragraph npd_ = new Paragraph(new Chunk(npd, normal));
            npd_.setAlignment(Element.ALIGN_RIGHT);
            document.add(npd_);
        }

        // A non-empty note ends this list; there are no prepayment or signature lines.
        if(dbl.selectMain(main_id).getNote()!=null && !dbl.selectMain(main_id).getNote().equals("")) {
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph itogo = new Paragraph(new Chunk(String.format("%s: %s",ctx.getString(R.string.smeta_note),
                    dbl.selectMain(main_id).getNote()), normal));
            document.add(itogo);
        }

        //close all
        } finally {
            // Closes the helpers, then the document, completing the file even when an exception
            // ended building early.
            dbl.close();
            db.close();
            document.close();
        }
    }

    /**
     * Writes a full list: the same header and info block as ListSum, then six-column job and
     * material tables laid out like SmetaPdf's but filled from out_list_list with p_flag. Totals
     * accumulate into ggi, and the final amount is ggi plus taxes on it, so it covers only the
     * rows that passed the filter.
     */
    public static void ListAll(
            Context ctx,
            long main_id,
            boolean show_job,
            boolean show_mat,
            Date print_date,
            int p_flag,
            String name_list,
            File pdfFile)
            throws FileNotFoundException, DocumentException {

        Document document = Doc(pdfFile);

        document.open();

        DBSmeta db = new DBSmeta(ctx);
        DBObjects dbl = new DBObjects(ctx);
        try {

        long object_id = dbl.selectMain(main_id).getObject_id();
        Font info = font(9, 0);
        Font normal = font(10, 0);
        Font title = font(12, Font.BOLD);
        // The currency label is used in the price and sum headers and in every total line.
        String money = dbl.Cur(main_id);

        //Заголовок
        PdfPTable t = logo();

        Phrase list_title = new Phrase(name_list, title);
        PdfPCell ptitle = new PdfPCell(list_title);
        ptitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        ptitle.setBorder(Rectangle.NO_BORDER);
        t.addCell(ptitle);

        String date = String.format(" %s %s", ctx.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(print_date));
        Phrase pdate = new Phrase(date, normal);
        PdfPCell pd = new PdfPCell(pdate);
        pd.setHorizontalAlignment(Element.ALIGN_CENTER);
        pd.setBorder(Rectangle.NO_BORDER);
        t.addCell(pd);

        String name_obj = dbl.selectMain(main_id).getName();
        Phrase n1 = new Phrase(name_obj, normal);
        PdfPCell p3 = new PdfPCell(n1);
        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
        p3.setBorder(Rectangle.NO_BORDER);
        t.addCell(p3);
        document.add(t);
        //Конец заголовка

        //Информация о объекте, подрядчике и заказчике
        PdfPTable t2 = new PdfPTable(3);
        t2.setWidthPercentage(100);

        String contractor = EstUtil.contractor_obj_info(ctx, main_id);
        Phrase contr = new Phrase(contractor, info);
        PdfPCell pCont = new PdfPCell(contr);
        pCont.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCont.setBorder(Rectangle.NO_BORDER);
        pCont.setPaddingRight(10f);
        t2.addCell(pCont);

        // Only the object name is shown; the money totals appear at the end of the document.
        String object = String.format("%s: %s", ctx.getString(R.string.object), dbl.selectObject(object_id).getName());
        Phrase obj = new Phrase(object, info);
        PdfPCell pCellObj = new PdfPCell(obj);
        pCellObj.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellObj.setBorder(Rectangle.NO_BORDER);
        pCellObj.setPaddingRight(10f);
        t2.addCell(pCellObj);

        String customer = EstUtil.client_info_obj(ctx, main_id);

        Phrase custom = new Phrase(customer, info);
        PdfPCell pCellCus = new PdfPCell(custom);
        pCellCus.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellCus.setBorder(Rectangle.NO_BORDER);
        pCellCus.setPaddingRight(10f);
        t2.addCell(pCellCus);
        document.add(t2);
        //Конец

        document.add(new Paragraph(new Chunk(" ")));

        // ggi gathers each local's adjusted totals for the tax calculation and the final line.
        BigDecimal ggi = BigDecimal.ZERO;
        // The local ids are fetched in the loop header itself; otherwise the iteration matches
        // ListSum.
        for (long local : dbl.ListLocalEst(main_id)) {
            //Локальная смета
            if ((db.out_list_list(tab_JOB, local, p_flag).size() != 0 & show_job) | (db.out_list_list(tab_MAT, local, p_flag).size() != 0 & show_mat)) {
                // Printed when at least one shown section has filtered rows; both queries run
                // because & and | do not short-circuit.
                Paragraph paragraph = new Paragraph(new Chunk(ctx.getString(R.string.item_) + " " + dbl.selectNameLocal(local).getName(), normal));
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            BigDecimal gi_job = BigDecimal.ZERO;
            BigDecimal gi_mat = BigDecimal.ZERO;

            ArrayList<MDSmeta> list = db.out_list_list(tab_JOB, local, p_flag);
            ArrayList<MDSmeta> list_new = new ArrayList<>(list);
            if (list_new.size() != 0 & show_job) {

                document.add(new Paragraph(new Chunk(" ")));
                // Six columns with relative widths 0.7, 9, 2, 2, 2, 2 (number, name, unit,
                // quantity, price, sum), matching the estimate export.
                PdfPTable workTable = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                workTable.setWidthPercentage(100);

                Phrase works = new Phrase(ctx.getString(R.string.jobs), normal);
                PdfPCell c_jobs = new PdfPCell(works);
                c_jobs.setColspan(6);
                c_jobs.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(c_jobs);

                Phrase num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_num = new PdfPCell(num);
                pcell_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_num);

                Phrase name = new Phrase(ctx.getString(R.string.name_work), normal);
                PdfPCell pcell_name = new PdfPCell(name);
                pcell_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_name);

                Phrase unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_unit = new PdfPCell(unit);
                pcell_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_unit);

                Phrase quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_quant = new PdfPCell(quant);
                pcell_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_quant);

                Phrase price = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell pcell_price = new PdfPCell(price);
                pcell_price.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_price);

                Phrase sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_sum = new PdfPCell(sum);
                pcell_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                workTable.addCell(pcell_sum);

                // Numbering follows the usual scheme: item rows print the group and reset num2,
                // element rows print group.num2, and sum rows advance the group.
                int group = 1;
                int num2 = 1;
                for (int i = 0; i < list_new.size(); i++) {
                    MDSmeta p = list_new.get(i);

                    switch (p.getTag()) {
                        case "element":
                            String toNum = String.format("%s.%s", group, num2);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(toNum_pcell);

                            Phrase text = new Phrase(p.getText(), info);
                            PdfPCell text_pcell = new PdfPCell(text);
                            workTable.addCell(text_pcell);

                            Phrase mea = new Phrase(p.getMeasure(), info);
                            PdfPCell mea_pcell = new PdfPCell(mea);
                            mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(mea_pcell);

                            Phrase quantity = new Phrase(NF.fin(p.getQuantity()), info);
                            PdfPCell q_pcell = new PdfPCell(quantity);
                            q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(q_pcell);

                            Phrase price1 = new Phrase(NF.fin(p.getPrice()), info);
                            PdfPCell price_pcell = new PdfPCell(price1);
                            price_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(price_pcell);

                            Phrase itog = new Phrase(NF.fin(p.getSum()), info);
                            PdfPCell itog_pcell = new PdfPCell(itog);
                            itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(itog_pcell);
                            num2++;
                            break;

                        case "item":
                            Phrase item_group = new Phrase(String.valueOf(group), info);
                            PdfPCell item_group_pcell = new PdfPCell(item_group);
                            item_group_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(item_group_pcell);

                            Phrase item = new Phrase(p.getItem(), info);
                            PdfPCell  item_pcell = new PdfPCell(item);
                            item_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            // The heading spans the five columns after the number, so each row
                            // still has six cells.
                            item_pcell.setColspan(5);
                            workTable.addCell(item_pcell);
                            num2 = 1;
                            break;

                        // group advances here so the next heading gets the next number; the
                        // subtotal comes from this row's getSumItem.
                        case "sum":
                            group++;
                            Phrase parser_item = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell parser_item_pcell = new PdfPCell(parser_item);
                            parser_item_pcell.setColspan(5);
                            parser_item_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            workTable.addCell(parser_item_pcell);

                            Phrase sum_item = new Phrase(NF.fin(p.getSumItem()), info);
                            PdfPCell sum_item_pcell = new PdfPCell(sum_item);
                            sum_item_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            workTable.addCell(sum_item_pcell);
                            break;
                    }
                    // Every row's getSum goes into gi_job, whatever its tag.
                    BigDecimal total = BigD.big(p.getSum());
                    gi_job = gi_job.add(total);

                }

                Phrase itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_itogo = new PdfPCell(itogo);
                pcell_itogo.setColspan(5);
                pcell_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_itogo.setBorder(Rectangle.NO_BORDER);
                workTable.addCell(pcell_itogo);

                // Without a job ratio only the plain total is printed; with one, the MoneyCalc
                // amount and the combined all-sum follow.
                if (dbl.RatioJob(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum3);

                } else {

                    Phrase itog_sum = new Phrase(NF.fin(gi_job.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum);

                    Phrase ratio_job = new Phrase(dbl.RatioJob(main_id), info);
                    PdfPCell pcell_ratio_job = new PdfPCell(ratio_job);
                    pcell_ratio_job.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_job.setColspan(5);
                    pcell_ratio_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_ratio_job);

                    MoneyCalc total_job = new MoneyCalc(gi_job, BigD.big(dbl.selectMain(main_id).getRatio_job()));

                    Phrase percentage_job = new Phrase(NF.fin(total_job.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_job = new PdfPCell(percentage_job);
                    percentage_cell_job.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_job.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(percentage_cell_job);

                    Phrase itogo2 = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_itogo2 = new PdfPCell(itogo2);
                    pcell_itogo2.setColspan(5);
                    pcell_itogo2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_itogo2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itogo2);

                    Phrase itog_sum2 = new Phrase(NF.fin((gi_job.add(total_job.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2 = new PdfPCell(itog_sum2);
                    pcell_itog_sum2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2.setBorder(Rectangle.NO_BORDER);
                    workTable.addCell(pcell_itog_sum2);

                    // Adding the adjustment makes the local total and ggi reflect the adjusted job
                    // sum.
                    gi_job = gi_job.add(total_job.getPercentageRatio());

                }
                document.add(workTable);
            }

            ArrayList<MDSmeta> list1 = db.out_list_list(tab_MAT, local, p_flag);
            ArrayList<MDSmeta> list_new1 = new ArrayList<>(list1);
            // Materials use the same six-column layout, gated by material rows and show_mat.
            if (list_new1.size() != 0 & show_mat) {

                document.add(new Paragraph(new Chunk(" ")));
                PdfPTable matTable = new PdfPTable(new float[]{0.7F, 9, 2, 2, 2, 2});
                matTable.setWidthPercentage(100);

                Phrase mat = new Phrase(ctx.getString(R.string.materials), normal);
                PdfPCell cell_inTable = new PdfPCell(mat);
                cell_inTable.setColspan(6);
                cell_inTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(cell_inTable);

                Phrase m_num = new Phrase(ctx.getString(R.string.num), normal);
                PdfPCell pcell_m_num = new PdfPCell(m_num);
                pcell_m_num.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_num);

                Phrase m_name = new Phrase(ctx.getString(R.string.name_mat), normal);
                PdfPCell pcell_m_name = new PdfPCell(m_name);
                pcell_m_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_name);

                Phrase m_unit = new Phrase(ctx.getString(R.string.unit_measure), normal);
                PdfPCell pcell_m_unit = new PdfPCell(m_unit);
                pcell_m_unit.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_unit);

                Phrase m_quant = new Phrase(ctx.getString(R.string.quant), normal);
                PdfPCell pcell_m_quant = new PdfPCell(m_quant);
                pcell_m_quant.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_quant);

                Phrase m_price = new Phrase(ctx.getString(R.string.price_value) + " (" + money + ")", normal);
                PdfPCell pcell_m_price = new PdfPCell(m_price);
                pcell_m_price.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_price);

                Phrase m_sum = new Phrase(ctx.getString(R.string.sum) + " (" + money + ")", normal);
                PdfPCell pcell_m_sum = new PdfPCell(m_sum);
                pcell_m_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                matTable.addCell(pcell_m_sum);

                // Material numbering restarts at 1, separately from jobs.
                int group = 1;
                int num = 1;
                for (int i = 0; i < list_new1.size(); i++) {
                    MDSmeta p1 = list_new1.get(i);

                    switch (p1.getTag()) {
                        case "element":
                            String toNum = String.format("%s.%s", group, num);
                            Phrase toNum_phrase = new Phrase(toNum, info);
                            PdfPCell toNum_pcell = new PdfPCell(toNum_phrase);
                            toNum_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(toNum_pcell);

                            Phrase m_text = new Phrase(p1.getText(), info);
                            PdfPCell m_text_pcell = new PdfPCell(m_text);
                            matTable.addCell(m_text_pcell);

                            Phrase m_mea = new Phrase(p1.getMeasure(), info);
                            PdfPCell m_mea_pcell = new PdfPCell(m_mea);
                            m_mea_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_mea_pcell);

                            Phrase m_quantity = new Phrase(NF.fin(p1.getQuantity()), info);
                            PdfPCell m_q_pcell = new PdfPCell(m_quantity);
                            m_q_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_q_pcell);

                            Phrase m_price1 = new Phrase(NF.fin(p1.getPrice()), info);
                            PdfPCell m_price_pcell = new PdfPCell(m_price1);
                            m_price_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_price_pcell);

                            Phrase m_itog = new Phrase(NF.fin(p1.getSum()), info);
                            PdfPCell m_itog_pcell = new PdfPCell(m_itog);
                            m_itog_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_itog_pcell);
                            num++;
                            break;

                        case "item":
                            Phrase m_num_item = new Phrase(String.valueOf(group), info);
                            PdfPCell m_num_pcell = new PdfPCell(m_num_item);
                            m_num_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(m_num_pcell);

                            Phrase m_itemNMat = new Phrase(p1.getItem(), info);
                            PdfPCell m_itemNMat_pcell = new PdfPCell(m_itemNMat);
                            m_itemNMat_pcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            m_itemNMat_pcell.setColspan(5);
                            matTable.addCell(m_itemNMat_pcell);
                            num = 1;
                            break;

                        case "sum":
                            group++;
                            Phrase fragm = new Phrase(ctx.getString(R.string.total_group), info);
                            PdfPCell fragm_pcell = new PdfPCell(fragm);
                            fragm_pcell.setColspan(5);
                            fragm_pcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            matTable.addCell(fragm_pcell);

                            Phrase fragm_total = new Phrase(NF.fin(p1.getSumItem()), info);
                            PdfPCell fragm_total_pcell = new PdfPCell(fragm_total);
                            fragm_total_pcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            matTable.addCell(fragm_total_pcell);
                            break;
                    }

                    // Every material row's getSum is added to gi_mat regardless of tag.
                    BigDecimal total = BigD.big(p1.getSum());
                    gi_mat = gi_mat.add(total);

                }

                Phrase m_itogo = new Phrase(ctx.getString(R.string.total_), info);
                PdfPCell pcell_m_itogo = new PdfPCell(m_itogo);
                pcell_m_itogo.setColspan(5);
                pcell_m_itogo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pcell_m_itogo.setBorder(Rectangle.NO_BORDER);
                matTable.addCell(pcell_m_itogo);

                // The material ratio works like the job ratio, using RatioMat and getRatio_mat.
                if (dbl.RatioMat(main_id).equals("")) {

                    Phrase itog_sum3 = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum3 = new PdfPCell(itog_sum3);
                    pcell_itog_sum3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum3.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum3);

                } else {
                    Phrase itog_sum = new Phrase(NF.fin(gi_mat.doubleValue()), info);
                    PdfPCell pcell_itog_sum = new PdfPCell(itog_sum);
                    pcell_itog_sum.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum);

                    Phrase ratio_mat = new Phrase(dbl.RatioMat(main_id), info);
                    PdfPCell pcell_ratio_mat = new PdfPCell(ratio_mat);
                    pcell_ratio_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_ratio_mat.setColspan(5);
                    pcell_ratio_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_ratio_mat);

                    MoneyCalc total_mat = new MoneyCalc(gi_mat, BigD.big(dbl.selectMain(main_id).getRatio_mat()));

                    Phrase percentage_mat = new Phrase(NF.fin(total_mat.getPercentageRatio().doubleValue()), info);
                    PdfPCell percentage_cell_mat = new PdfPCell(percentage_mat);
                    percentage_cell_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    percentage_cell_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(percentage_cell_mat);

                    Phrase gi_ratio_mat = new Phrase(ctx.getString(R.string.all_sum) + ":", info);
                    PdfPCell pcell_btn_itogo_mat = new PdfPCell(gi_ratio_mat);
                    pcell_btn_itogo_mat.setColspan(5);
                    pcell_btn_itogo_mat.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    pcell_btn_itogo_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_btn_itogo_mat);

                    Phrase result_sum2_mat = new Phrase(NF.fin((gi_mat.add(total_mat.getPercentageRatio())).doubleValue()), info);
                    PdfPCell pcell_itog_sum2_mat = new PdfPCell(result_sum2_mat);
                    pcell_itog_sum2_mat.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcell_itog_sum2_mat.setBorder(Rectangle.NO_BORDER);
                    matTable.addCell(pcell_itog_sum2_mat);
                    // gi_mat now includes the material adjustment shown in the all-sum row.
                    gi_mat = gi_mat.add(total_mat.getPercentageRatio());
                }
                document.add(matTable);
            }

            // Same condition as the local title; the line shows the sum of both adjusted section
            // totals.
            if ((db.out_list_list(tab_JOB, local, p_flag).size() != 0 & show_job) | (db.out_list_list(tab_MAT, local, p_flag).size() != 0 & show_mat)) {

                Paragraph gi_local = new Paragraph(
                        new Chunk(String.format("%s: %s %s",
                                ctx.getString(R.string.total_item),
                                NF.fin(gi_job.add(gi_mat).doubleValue()),
                                money), normal));

                gi_local.setAlignment(Element.ALIGN_RIGHT);
                document.add(gi_local);
            }
            // ggi grows by this local's adjusted totals, which are zero for sections that were not
            // shown.
            ggi = ggi.add(gi_job).add(gi_mat);
        }

        // Taxes are computed on the printed total ggi, so they match the filtered list rather than
        // the whole estimate.
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(ctx, main_id, ggi.doubleValue()), TypeTaxes.class);

        double nds_sum = taxes.getNds_sum();
        double npd_sum = taxes.getNpd_sum();
        String nds = taxes.getNds_txt();
        String npd = taxes.getNpd_txt();
        // With ggi at 8000, nds_sum at 1600 and npd_sum at 0, est is 9600, which is the figure on
        // the all line below.
        double est =  ggi.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        //отступ
        document.add(new Paragraph(new Chunk(" ")));
        Paragraph esta = new Paragraph(new Chunk(String.format("%s: %s %s",
                ctx.getString(R.string.all),
                NF.fin(est),
                money), normal));

        esta.setAlignment(Element.ALIGN_RIGHT);
        document.add(esta);

        // Each tax text is printed only when non-empty, under the total line.
        if (!nds.isEmpty()) {
            Paragraph nds_ = new Paragraph(new Chunk(nds, normal));
            nds_.setAlignment(Element.ALIGN_RIGHT);
            document.add(nds_);
        }

        if (!npd.isEmpty()) {
            Paragraph npd_ = new Paragraph(new Chunk(npd, normal));
            npd_.setAlignment(Element.ALIGN_RIGHT);
            document.add(npd_);
        }

        // A non-empty note ends the list; no prepayment or signature lines are added here.
        if(dbl.selectMain(main_id).getNote()!=null && !dbl.selectMain(main_id).getNote().equals("")) {
            document.add(new Paragraph(new Chunk(" ")));
            Paragraph itogo = new Paragraph(new Chunk(String.format("%s: %s", ctx.getString(R.string.smeta_note),
                    dbl.selectMain(main_id).getNote()), normal));
            document.add(itogo);
        }
        //close all
        } finally {
            // Closes the database helpers, then the document, completing the file whether building
            // finished or threw.
            dbl.close();
            db.close();
            document.close();
        }
    }


}
