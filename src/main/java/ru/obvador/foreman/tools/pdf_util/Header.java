/*
 * Draws a three-column row near the bottom of each PDF page: an empty cell, the current page
 * number followed by a slash, and a small template image. The template is created once when the
 * document opens, and the same one is placed on every page. It is filled only at close, when the
 * writer's page number is already one past the last page, so subtracting one gives the total and
 * every page shows that same count. The handler must be registered before the document opens so
 * that the template and font exist.
 */
package ru.obvador.foreman.tools.pdf_util;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.Locale;

//Page footer event handler: writes "page / total" on each page
public class Header extends PdfPageEventHelper {

    // This is the pageTemplate with the total number of pages.
    public PdfTemplate pageTemplate;
    public Image pageNumberImage;
    public Font font;

    /**
     * Runs once when the document opens: it creates the 30 by 16 point template and wraps it in an
     * Image so a table cell can hold it before its text exists.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // We initialize the template:
        pageTemplate = writer.getDirectContent().createTemplate(30, 16);

        try {
            pageNumberImage = Image.getInstance(pageTemplate);
            pageNumberImage.setRole(PdfName.ARTIFACT);
            font = new Font(Font.FontFamily.TIMES_ROMAN, 7);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    //each page event
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Now write the text:
        PdfPTable table = new PdfPTable(new float[]{1, 1, 1});
        // The table is the page width plus 180 points wide, split equally across the three columns
        // by the 1:1:1 relative widths.
        table.setTotalWidth(document.getPageSize().getWidth() + 180);
        table.getDefaultCell().setFixedHeight(20);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        PdfPCell cell;
        table.addCell(new Phrase("", font));
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(new Phrase(String.format(Locale.getDefault(), "%d /", writer.getPageNumber()), font));
        cell = new PdfPCell(pageNumberImage);
        cell.setBorder(Rectangle.BOTTOM);
        table.addCell(cell);
        PdfContentByte canvas = writer.getDirectContent();
        canvas.beginMarkedContentSequence(PdfName.ARTIFACT);
        // Rows 0 to -1 means every row, with the table's top-left corner placed at x=36, y=18. The
        // marked sequence tags the row as an artifact rather than as document content.
        table.writeSelectedRows(0, -1, 36, 18, canvas);
        canvas.endMarkedContentSequence();
    }

    //when document is closed
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // Add the total number of pages to the pageTemplate:
        ColumnText.showTextAligned(pageTemplate, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber() - 1), font), 0, 7, 0);
    }

}
