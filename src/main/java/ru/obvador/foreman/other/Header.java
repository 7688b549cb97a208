/*
 * iText page event that draws a footer on each page reading "page / total", where the total is not
 * known until the document closes. A 30 by 16 template is created on open and wrapped in an Image
 * placed in every footer. On close, the final page count is written into that template, so every
 * page shows it.
 */
package ru.obvador.foreman.other;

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

	public class Header extends PdfPageEventHelper {
		// внутренний шаблон
		PdfTemplate total;
		public void onOpenDocument(PdfWriter writer, Document document) {
			// Must run before any page ends, because onEndPage uses the image and font created
			// here.
			total = writer.getDirectContent().createTemplate(30, 16);
			try {
				image = Image.getInstance(total);
				image.setRole(PdfName.ARTIFACT);
				font=new Font(Font.FontFamily.TIMES_ROMAN, 7);
			} catch (DocumentException e) {
				throw new ExceptionConverter(e);
			}
		}
		Font font;
		public void onEndPage(PdfWriter writer, Document document) {
			PdfPTable WriterTable = new PdfPTable(new float[]{1, 1, 1});
			WriterTable.setTotalWidth(document.getPageSize().getWidth()+180);
			WriterTable.getDefaultCell().setFixedHeight(20);
			WriterTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
			String strText="";
			WriterTable.addCell(new Phrase(strText, font));
			WriterTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			// The page number is followed by a slash. The third cell carries the shared template
			// that later shows the total.
			String strPage=String.format(Locale.getDefault(),"%d /", writer.getPageNumber());
			WriterTable.addCell(new Phrase(strPage, font));
			PdfPCell imageCell = new PdfPCell(image);
			imageCell.setBorder(Rectangle.BOTTOM);
			WriterTable.addCell(imageCell);
			PdfContentByte canvas= writer.getDirectContent();
			// Footer content is marked as an artifact so it stays out of the tagged document
			// structure.
			canvas.beginMarkedContentSequence(PdfName.ARTIFACT);
			WriterTable.writeSelectedRows(0, -1, 36, 18, canvas);
			canvas.endMarkedContentSequence();
		}

		private Image image;
		/**
		 * When the document closes, the writer's page number is already one past the last page,
		 * hence the minus one.
		 */
		public void onCloseDocument(PdfWriter writer, Document document) {
			// закрывается документ, нужно заполнить шаблон количеством страниц
			ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
					new Phrase(String.valueOf(writer.getPageNumber() - 1),font),
					0, 7, 0);
		}
	}
