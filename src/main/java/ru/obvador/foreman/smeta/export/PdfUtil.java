/*
 * Builds the app's PDF exports with iText: a full estimate, a completion act for a date range,
 * three layouts of a per-list report (quantities, sums, or both), a price list and an
 * income/expense report. Every export follows the same sequence: Doc binds an A4 document to the
 * output file, the export opens it and adds a header block built on logo() with client and
 * contractor details, then job and material tables, then totals and a footer. Each export then
 * closes the document, and the database helper where it uses one, in a finally block. Fonts come
 * from font(), which reads the typeface chosen in preferences, and money values are formatted
 * through NF.fin. Estimate rows come from DBSmeta under the tab_JOB and tab_MAT keys. Tax lines
 * come from the JSON returned by EstUtil.taxes_est, which Gson parses into TypeTaxes.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import com.itextpdf.text.pdf.BaseFont;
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

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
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
 * Static helpers only: no instance state is kept between calls, and each export creates, fills and
 * closes its own document and database helper.
 */
public class PdfUtil {

	/**
	 * Key passed to the DBSmeta list queries to select the job rows of an estimate.
	 */
	static final String tab_JOB = "Smeta";
	/**
	 * Key passed to the same DBSmeta queries to select the material rows, so jobs and materials
	 * share one code path and differ only by this value.
	 */
	static final String tab_MAT = "Materials";
//----------------------------------------------------------------------------------------------
	public static Document Doc(File f) throws FileNotFoundException, DocumentException {
		// A4 page size for every export. The returned document is not open yet, so callers must
		// call open() before adding content and close() afterwards to finish writing the file.
		Document document = new Document(PageSize.A4);
		// PdfWriter.getInstance ties the document to a new FileOutputStream, which creates or
		// truncates f. A path that cannot be opened surfaces here as FileNotFoundException, before
		// any content is built.
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(f));
		// The Header page event is invoked by the writer for the pages it emits, so every export
		// gets the same page decoration without adding it itself.
		writer.setPageEvent(new Header());
		return document;
	}
//----------------------------------------------------------------------------------------------
	public static Font font(int size, int style) {
		// Turns the font name stored in preferences into a path inside the app assets; a stored
		// name X gives "assets/X.ttf".
		String fpath = "assets/" + PrefsUtil.Font() + ".ttf";
		// IDENTITY_H encoding with embedding set to true lets the PDF show any Unicode glyph
		// present in the TTF, which the Cyrillic resource strings used throughout these exports
		// require.
		return FontFactory.getFont(fpath, BaseFont.IDENTITY_H, true, size, style);
	}
//----------------------------------------------------------------------------------------------
	public static PdfPTable logo() {
		// One-column table at full page width. It is returned whether or not the logo loads, so
		// callers can always append their title cells below it.
		PdfPTable tb = new PdfPTable(1);
		tb.setWidthPercentage(100);
		PdfPCell cell = null;
		try {
			// The logo is read from the app folder on storage: FileUtil.Storage(), then the
			// app_path string resource, then "logo.png".
			Image logo = Image.getInstance(FileUtil.Storage() + "/" + ForemanApp.ctx.getString(
					R.string.app_path) + "/" + "logo.png");
			// scaleToFit keeps the aspect ratio inside a 75×75 box, so a 300×150 image is drawn at
			// 75×37.5 points.
			logo.scaleToFit(75, 75);
			logo.setAbsolutePosition(0, 0);
			// Wrapping the image in a borderless, left-aligned cell puts it in the first row of
			// the title table.
			cell = new PdfPCell(logo);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			tb.addCell(cell);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadElementException e) {
			e.printStackTrace();
		}
		return tb;
	}
//----------------------------------------------------------------------------------------------
	public static PdfPCell signature() {
		// Starts as an empty cell so that a failed image load still returns a usable cell instead
		// of null.
		PdfPCell cell = new PdfPCell();
		try {
			// The signature image is read from the same app folder as the logo, under the name
			// "sign.jpg".
			Image logo = Image.getInstance(FileUtil.Storage() + "/" + ForemanApp.ctx.getString(
					R.string.app_path) + "/" + "sign.jpg");
			// Same 75×75 fit as the logo, keeping the image's proportions.
			logo.scaleToFit(75, 75);
			logo.setAbsolutePosition(0, 0);
			// Replaces the placeholder, so right alignment and the removed border apply only when
			// the image loaded. On failure the plain default cell is returned unchanged.
			cell = new PdfPCell(logo);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(Rectangle.NO_BORDER);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadElementException e) {
			e.printStackTrace();
		}
		return cell;
	}
//----------------------------------------------------------------------------------------------
	public static void SmetaPdf(Context con, long mSid, boolean job_act, boolean mat_act,
	                            Date obj_d, boolean pre_act, File f) {
		// Writes the full estimate for mSid. It contains a title dated obj_d, a three-column party
		// block, the job and material tables when their flags allow, tax lines, optional
		// prepayment lines, a note and signature lines. Only FileNotFoundException and
		// DocumentException are caught, printed and recorded in Crashlytics. Any other exception
		// propagates to the caller after the inner finally has run.
		try {
			// Doc must succeed before anything else; if the file cannot be opened, control goes
			// straight to the catch below with nothing created.
			Document document = Doc(f);
			// open() has to precede every add call on the document.
			document.open();
			// Переменные по умолчанию
			DBSmeta db = new DBSmeta(con);
			try {
			// Row numbering mode from preferences. The value "items" restarts numbering at every
			// section heading; any other value numbers rows continuously through the whole table.
			String numeration = PrefsUtil.numeration_smeta();
			// Body text is 9 pt, headings and totals 10 pt, and the document title 12 pt bold, all
			// in the preferred font.
			Font font = font(9, Font.NORMAL);
			Font font_big = font(10, Font.NORMAL);
			Font font_title = font(12, Font.BOLD);
			// Currency label of this estimate, appended to the price and sum column headers and to
			// every total line.
			String cur = db.Cur(mSid);
			Gson gson = new Gson();
			// taxes_est receives the two section flags and returns JSON, which Gson maps onto
			// TypeTaxes. The VAT and tax texts are appended to the summary cell and are printed as
			// footer lines only when non-empty.
			String taxes = EstUtil.taxes_est(con, mSid, job_act, mat_act);
			TypeTaxes types = gson.fromJson(taxes, TypeTaxes.class);
			double nds_sum = types.getNds_sum();
			double npd_sum = types.getNpd_sum();
			String nds_txt = types.getNds_txt();
			String npd_txt = types.getNpd_txt();
			// Заголовок
			PdfPTable title = logo();
			PdfPCell cell = new PdfPCell(new Phrase(con.getString(R.string.object_smeta_title),
					font_title));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.NO_BORDER);
			title.addCell(cell);
			// Date line under the title, formatted with the app's day-month-year pattern from
			// obj_d.
			cell = new PdfPCell(new Phrase(con.getString(R.string.from) + " " +
					PrefsUtil.sdf_d_m_y().format(obj_d), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.NO_BORDER);
			title.addCell(cell);
			document.add(title);
			// Данные о клиенте и исполнителе
			double prymp = db.sum_prepay(mSid);
			// Three borderless columns: contractor on the left, object summary in the middle,
			// client on the right. The right padding of 10 keeps the texts apart.
			PdfPTable clicon = new PdfPTable(3);
			clicon.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(EstUtil.contractor_info(con, mSid), font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			// Stays empty unless pre_act is set, in which case the paid amount and the remainder
			// are appended to the middle cell.
			String estsum_txt = "";
			// The remainder is sum_total from a fresh taxes_est call minus the prepayment. For
			// example, a total of 12 500 with 5 000 prepaid shows 5 000 paid and 7 500 to pay.
			if (pre_act) estsum_txt = "\n" + con.getString(R.string.pay) + ": " +
					NF.fin(prymp) + " " + cur + "\n" + con.getString(
					R.string.all_to_pay)
					+ ": "
					+ NF.fin(Double.valueOf(
					gson.fromJson(EstUtil.taxes_est(con, mSid, job_act, mat_act), TypeTaxes.class).getSum_total()) -
					prymp
			)
					+ " " + cur;
			// Middle cell: object name, then the estimate total (sum_total from taxes_est), then
			// the tax texts appended directly after the currency, then the optional prepayment
			// text.
			cell = new PdfPCell(new Phrase(con.getString(R.string.object) + ": " +
					db.selectName(mSid).getName() + "\n" + con.getString(R.string.estimate_sum)
					+ ": " +
					NF.fin(Double.valueOf(
							gson.fromJson(EstUtil.taxes_est(con, mSid, job_act, mat_act),
									TypeTaxes.class).getSum_total())) + " " +
					cur+nds_txt+npd_txt + estsum_txt, font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			cell = new PdfPCell(new Phrase(EstUtil.client_info(con, mSid), font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			document.add(clicon);
			// BigDecimal accumulators for the table footers. Here the grand total printed later
			// comes from taxes_est, not from these sums.
			BigDecimal sum_job = BigDecimal.ZERO;
			BigDecimal sum_mat = BigDecimal.ZERO;
			// Таблица работ
			ArrayList<MDSmeta> j = db.out_list_est(mSid, tab_JOB);
			// The non-short-circuit & evaluates both sides. The section appears only when the
			// estimate has job rows and job_act is set.
			if ((j.size() != 0) & job_act) {
				// A single-space paragraph acts as vertical spacing before the table.
				document.add(new Paragraph(new Chunk(" ")));
				// Relative column widths summing to 17.7. The name column gets 9/17.7, about 51%
				// of the width; the number column about 4%; each of the last four about 11%.
				float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
				PdfPTable work = new PdfPTable(colsWidth);
				int n = 1;
				work.setWidthPercentage(100);
				// The section title spans all six columns and forms the first table row.
				cell = new PdfPCell(new Phrase(con.getString(R.string.work), font_big));
				cell.setColspan(6);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				// Header row in column order: number, name, unit, quantity, price, sum. Element
				// rows below must add their cells in the same order.
				cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.name_work), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
						cur + ")", font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				// Re-reads the job rows and copies them into a new list; the loop iterates this
				// copy rather than j.
				ArrayList<MDSmeta> jrows = new ArrayList<MDSmeta>(db.out_list_est(mSid, tab_JOB));
				for (int i = 0; i < jrows.size(); i++) {
					MDSmeta row = jrows.get(i);
					// Dispatches on the row tag. A tag other than item, element or sum adds no
					// cells, but its sum is still added at the end of the iteration.
					switch (row.getTag()) {
						// Section heading: an empty number cell plus a title spanning the other
						// five columns, which completes one six-cell row.
						case "item":
							work.addCell(new PdfPCell(new Phrase("")));
							cell = new PdfPCell(new Phrase(row.getItem(), font));
							cell.setHorizontalAlignment(Element.ALIGN_LEFT);
							cell
									.setColspan(5);
							work.addCell(cell);
							// In "items" mode, numbering restarts here. With headings A and B of
							// two elements each, the rows read 1, 2, 1, 2; in any other mode they
							// read 1, 2, 3, 4.
							if (numeration.equals("items")) n = 1;
							break;
						case "element":
							// Element row with exactly six cells. Alignment is set through the
							// cell that addCell returns, which is the one placed in the table.
							work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
									.setHorizontalAlignment(
											Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(row.getText(), font)));
							work.addCell(new PdfPCell(new Phrase(row.getMeasure(), font)))
									.setHorizontalAlignment(
											Element.ALIGN_CENTER);
							// Quantity, price and sum are each converted with Double.valueOf and
							// formatted with NF.fin, so they print in the app's number format.
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									row.getQuantity())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									row.getPrice())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									row.getSum())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							// Only element rows advance the counter, so headings and subtotals
							// take no number.
							n++;
							break;
						// Subtotal row: the total_item label spans five columns and the item's own
						// subtotal comes from getSumItem.
						case "sum":
							cell = new PdfPCell(new Phrase(con.getString(
									R.string.total_item) + ":", font));
							cell.setColspan(5);
							cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
							work.addCell(cell);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									row.getSumItem())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							break;
					}
					// Every row's getSum is added whatever its tag, so heading and subtotal rows
					// contribute their getSum values to the footer total too.
					sum_job = sum_job.add(BigD.big(Double.valueOf(row.getSum())));
				}
				// Footer label spanning five columns without a border, followed by the amount in
				// the sixth.
				cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// An empty RatioJob string means the estimate has no job coefficient, so the
				// footer is just the accumulated sum.
				if (db.RatioJob(mSid).equals("")) {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_job.doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
				} else {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_job.doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(new Phrase(db.RatioJob(mSid), font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					// The ratio is parsed from the estimate's ratio_job text with Float.valueOf
					// before conversion to BigDecimal, so it passes through float precision. A
					// non-numeric value throws NumberFormatException here.
					MoneyCalc calcJ =
							new MoneyCalc(sum_job, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_job())));
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									calcJ.getPercentageRatio().doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
							font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf((
									sum_job.add(calcJ.getPercentageRatio())).doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					// Keeps sum_job equal to the figure shown in the all-sum row.
					sum_job = sum_job.add(calcJ.getPercentageRatio());
				}
				document.add(work);
			}
			// ТАБЛИЦА материалов
			ArrayList<MDSmeta> m = db.out_list_est(mSid, tab_MAT);
			// Drawn only when the estimate has material rows and mat_act is set; both operands are
			// evaluated.
			if ((m.size() != 0) & mat_act) {
				document.add(new Paragraph(new Chunk(" ")));
				// Same six relative widths as the job table, so both tables line up column by
				// column.
				float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
				PdfPTable mat = new PdfPTable(colsWidth);
				int n = 1;
				mat.setWidthPercentage(100);
				cell = new PdfPCell(new Phrase(con.getString(R.string.materials), font_big));
				cell.setColspan(6);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.name_mat), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
						cur + ")", font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				// Like the job loop, this iterates a freshly read copy rather than m.
				ArrayList<MDSmeta> jrows = new ArrayList<MDSmeta>(db.out_list_est(mSid, tab_MAT));
				for (int i = 0; i < jrows.size(); i++) {
					MDSmeta s = jrows.get(i);
					switch (s.getTag()) {
						case "item":
							mat.addCell(new PdfPCell(new Phrase("")));
							cell = new PdfPCell(new Phrase(s.getItem(), font));
							cell.setHorizontalAlignment(Element.ALIGN_LEFT);
							cell
									.setColspan(5);
							mat.addCell(cell);
							// Same numbering rule as for jobs: restart at each heading only in
							// "items" mode.
							if (numeration.equals("items")) n = 1;
							break;
						case "element":
							// Material element row: number, name, unit, quantity, price and sum,
							// in the header's order.
							mat.addCell(new PdfPCell(new Phrase(String.valueOf(n), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(s.getText(), font)));
							mat.addCell(new PdfPCell(new Phrase(s.getMeasure(), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(
									Double.valueOf(s.getQuantity())), font))).
									setHorizontalAlignment(
											Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getPrice())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getSum())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
							n++;
							break;
						case "sum":
							cell = new PdfPCell(new Phrase(con.getString(R.string.total_item) +
									":", font));
							cell.setColspan(5);
							cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
							mat.addCell(cell);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getSumItem())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
							break;
					}
					// As for jobs, every material row's getSum is added regardless of tag.
					sum_mat = sum_mat.add(BigD.big(Double.valueOf(s.getSum())));
				}
				cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				// An empty RatioMat string means no material coefficient, so only the plain total
				// row is written.
				if (db.RatioMat(mSid).equals("")) {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_mat.doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
				} else {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_mat.doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(new Phrase(db.RatioMat(mSid), font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					// The material coefficient is read from ratio_mat, parsed as a float and
					// combined with the material subtotal by MoneyCalc.
					MoneyCalc calcM =
							new MoneyCalc(sum_mat, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_mat())));
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							calcM.getPercentageRatio().doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
							font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(
							new Phrase(NF.fin(Double.valueOf(sum_mat.add(
									calcM.getPercentageRatio()).doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					// sum_mat now matches the all-sum row of the material footer.
					sum_mat = sum_mat.add(calcM.getPercentageRatio());
				}
				document.add(mat);
			}
			// Вывод итоговой суммы
			Paragraph sum = new Paragraph(new Chunk(con.getString(R.string.estimate_sum) + ": " +
					(NF.fin(Double.valueOf(gson.fromJson(EstUtil.taxes_est(con, mSid,
																  job_act, mat_act), TypeTaxes.class).getSum_total()))
					+ " " +
							cur), font_big));
			sum.setAlignment(Element.ALIGN_RIGHT);
			document.add(sum);
			// Each tax text is printed on its own right-aligned line only when taxes_est produced
			// a non-empty text for it.
			if (!nds_txt.isEmpty()) {
				Paragraph nds = new Paragraph(new Chunk(nds_txt, font_big));
				nds.setAlignment(Element.ALIGN_RIGHT);
				document.add(nds);
			}
			if (!npd_txt.isEmpty()) {
				Paragraph nds = new Paragraph(new Chunk(npd_txt, font_big));
				nds.setAlignment(Element.ALIGN_RIGHT);
				document.add(nds);
			}
			// The prepayment footer depends only on pre_act; it is printed even when the prepaid
			// amount is zero. The to-pay figure is sum_total minus prymp.
			if (pre_act) {
				Paragraph prmp = new Paragraph(new Chunk(con.getString(R.string.receive) + ": " +
						(NF.fin(prymp)+" "+cur), font_big));
				prmp.setAlignment(Element.ALIGN_RIGHT);
				document.add(prmp);
				Paragraph npref = new Paragraph(new Chunk(con.getString(R.string.all_to_pay) +
						": " + (NF.fin(Double.valueOf(
						(gson.fromJson(EstUtil.taxes_est(con, mSid, job_act, mat_act), TypeTaxes.class).getSum_total())
								- prymp)) + " " + cur), font_big));
				npref.setAlignment(Element.ALIGN_RIGHT);
				document.add(npref);
			}
			// The note line appears only when the estimate's note is neither null nor empty.
			// selectName is queried again for each access.
			if (db.selectName(mSid).getNote() != null && !db.selectName(mSid).getNote().equals("")) {
				document.add(new Paragraph(new Chunk(" ")));
				Paragraph not = new Paragraph(new Chunk(con.getString(R.string.smeta_note) + ": " +
						(db.selectName(mSid).getNote()), font_big));
				document.add(not);
			}
			// Blank lines for the client and contractor signatures close the document.
			document.add(new Paragraph(new Chunk(" ")));
			document.add(new Paragraph(new Chunk(con.getString(R.string.from_client) +
					":  _________________________________________________________________________________",
					font_big)));
			document.add(new Paragraph(new Chunk(" ")));
			document.add(new Paragraph(new Chunk(con.getString(R.string.from_contractor) +
					":  ________________________________________________________________________________",
					font_big)));
			} finally {
				// The database is closed before the document, and both closes run on normal exit
				// and on any exception raised inside the try.
				db.close();
				document.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (DocumentException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
//----------------------------------------------------------------------------------------------
	public static void AktPdf(Context con, long mSid, boolean job_act, boolean mat_act,
	                          Date obj_d,
	                          Date date_start, Date date_stop, boolean pre_act, File f)
			throws FileNotFoundException,
			       DocumentException {
		// Writes a completion act for work dated between date_start and date_stop. Unlike
		// SmetaPdf, all totals are derived from the table sums, and FileNotFoundException and
		// DocumentException propagate to the caller.
		Document document = Doc(f);
		document.open();
		// Переменные по умолчанию
		DBSmeta db = new DBSmeta(con);
		try {
		Font font = font(9, Font.NORMAL);
		Font font_big = font(10, Font.NORMAL);
		Font font_title = font(12, Font.BOLD);
		// Currency label of this estimate, used in the column headers and totals.
		String cur = db.Cur(mSid);
		// Объект. Клиент. Исполнитель
		document.add(new Paragraph(new Chunk(EstUtil.client_info(con, mSid), font)));
		document.add(new Paragraph(new Chunk(EstUtil.contractor_info(con, mSid), font)));
		document.add(new Paragraph(new Chunk(con.getString(R.string.object) + ": " +
				db.selectName(mSid).getName(), font_big)));
		// Compact date block, 35% of the page width and right-aligned, with three columns.
		PdfPTable d_table = new PdfPTable(3);
		PdfPCell cell = null;
		d_table.setWidthPercentage(35);
		d_table.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell = new PdfPCell(new Phrase(con.getString(R.string.report_date), font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// The report-date heading spans two rows, so it sits beside both the interval heading and
		// the with/by subheadings.
		cell.setRowspan(2);
		d_table.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.report_interval), font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// The interval heading spans the two remaining columns of the first row.
		cell.setColspan(2);
		d_table.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.with), font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		d_table.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.by), font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		d_table.addCell(cell);
		// Third row: act date, period start and period end, each in day-month-year format under
		// its heading.
		cell = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(obj_d),
				font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		d_table.addCell(cell);
		cell = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(date_start),
				font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		d_table.addCell(cell);
		cell = new PdfPCell(new Phrase(PrefsUtil.sdf_d_m_y().format(date_stop), font));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		d_table.addCell(cell);
		document.add(d_table);
		// These sums are the basis of every total printed at the end of the act.
		BigDecimal sum_job = BigDecimal.ZERO;
		BigDecimal sum_mat = BigDecimal.ZERO;
		PdfPTable title = new PdfPTable(1);
		title.setWidthPercentage(100);
		// The act title is placed after the date block and before the tables.
		cell = new PdfPCell(new Phrase(con.getString(R.string.akt_kc2), font_title));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		title.addCell(cell);
		document.add(title);
		// Таблица работ
		ArrayList<MDSmeta> j = new ArrayList<MDSmeta>(db.akt_list_job(mSid, date_start.getTime(), date_stop.getTime()));
		// The table is drawn only when rows exist and job_act is set. Otherwise sum_job stays
		// zero, and the act total leaves jobs out.
		if ((j.size() != 0) & job_act) {
			document.add(new Paragraph(new Chunk(" ")));
			// Same six relative widths as the estimate tables.
			float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
			PdfPTable work = new PdfPTable(colsWidth);
			int n = 1;
			work.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(con.getString(R.string.work), font_big));
			cell.setColspan(6);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_work), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
					cur + ")", font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
					font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			// The numeration preference is not read here, so numbers run continuously through the
			// act: two headings of two elements each give 1, 2, 3, 4.
			for (int i = 0; i < j.size(); i++) {
				MDSmeta row = j.get(i);
				switch (row.getTag()) {
					// Heading row: an empty number cell plus a title over five columns. It adds
					// cells but never resets n.
					case "item":
						work.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(row.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						cell
								.setColspan(5);
						work.addCell(cell);
						break;
					case "element":
						work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
								.setHorizontalAlignment(
										Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(row.getText(), font)));
						work.addCell(new PdfPCell(new Phrase(row.getMeasure(), font)))
								.setHorizontalAlignment(
										Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								row.getQuantity())), font)))
								.setHorizontalAlignment(
										Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								row.getPrice())), font))).setHorizontalAlignment(
								Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(row.getSum())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						n++;
						break;
					// Subtotal row for a section: label over five columns, amount from getSumItem.
					case "sum":
						cell = new PdfPCell(new Phrase(con.getString(R.string.total_item) + ":",
								font));
						cell.setColspan(5);
						cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						work.addCell(cell);
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								row.getSumItem())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						break;
				}
				// As in SmetaPdf, every row's getSum is added whatever its tag.
				sum_job = sum_job.add(BigD.big(Double.valueOf(row.getSum())));
			}
			cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
			cell.setColspan(5);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(Rectangle.NO_BORDER);
			work.addCell(cell);
			// Empty RatioJob means the job footer is only the plain total.
			if (db.RatioJob(mSid).equals("")) {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_job.doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
			} else {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_job.doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(db.RatioJob(mSid), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// The coefficient is parsed from ratio_job with Float.valueOf, and the MoneyCalc
				// amount is shown on its own row beside the RatioJob text.
				MoneyCalc calcJ =
						new MoneyCalc(sum_job, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_job())));
				cell =
						new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								calcJ.getPercentageRatio().doubleValue())),
								font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
						font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(
						new Phrase(NF.fin(Double.valueOf(sum_job.add(
								calcJ.getPercentageRatio()).doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// Adding the coefficient amount here means the tax calculation and the act total
				// below include it.
				sum_job = sum_job.add(calcJ.getPercentageRatio());
			}
			document.add(work);
		}
		// ТАБЛИЦА материалов
		ArrayList<MDSmeta> m = db.akt_list_mat(mSid, date_start.getTime(), date_stop.getTime());
		// If materials are absent or mat_act is off, sum_mat stays zero and adds nothing to the
		// act total.
		if ((m.size() != 0) & mat_act) {
			document.add(new Paragraph(new Chunk(" ")));
			float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
			PdfPTable mat = new PdfPTable(colsWidth);
			int n = 1;
			mat.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(con.getString(R.string.materials), font_big));
			cell.setColspan(6);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_mat), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
					cur + ")", font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
					font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			for (int i = 0; i < m.size(); i++) {
				MDSmeta s = m.get(i);
				switch (s.getTag()) {
					case "item":
						mat.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(s.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						cell
								.setColspan(5);
						mat.addCell(cell);
						break;
					case "element":
						// Material element row with the same six columns as the header.
						mat.addCell(new PdfPCell(new Phrase(String.valueOf(n), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(s.getText(), font)));
						mat.addCell(new PdfPCell(new Phrase(s.getMeasure(), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(NF.fin(
								Double.valueOf(s.getQuantity())), font))).
								setHorizontalAlignment(
										Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								s.getPrice())), font))).setHorizontalAlignment(
								Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(s.getSum())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						n++;
						break;
					case "sum":
						cell = new PdfPCell(new Phrase(con.getString(R.string.total_item) + ":",
								font));
						cell.setColspan(5);
						cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						mat.addCell(cell);
						mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								s.getSumItem())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						break;
				}
				// Every material row's getSum is accumulated, whatever its tag.
				sum_mat = sum_mat.add(BigD.big(Double.valueOf(s.getSum())));
			}
			cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
			cell.setColspan(5);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(Rectangle.NO_BORDER);
			mat.addCell(cell);
			// Without a material coefficient only the plain total is written.
			if (db.RatioMat(mSid).equals("")) {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_mat.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
			} else {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_mat.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(db.RatioMat(mSid), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				MoneyCalc calcM =
						new MoneyCalc(sum_mat, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_mat())));
				cell =
						new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								calcM.getPercentageRatio().doubleValue())),
								font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
						font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(
						new Phrase(NF.fin(Double.valueOf(sum_mat.add(
								calcM.getPercentageRatio()).doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				// sum_mat now includes the material coefficient amount, matching the all-sum row.
				sum_mat = sum_mat.add(calcM.getPercentageRatio());
			}
			document.add(mat);
		}
		//Вывод итоговой суммы
		Gson gson = new Gson();
		// Taxes are computed from the amount actually shown, jobs plus materials including
		// coefficients, rather than from the section flags as in SmetaPdf.
		String taxes = EstUtil.taxes_est(con, mSid, sum_job.add(sum_mat).doubleValue());
		TypeTaxes types = gson.fromJson(taxes, TypeTaxes.class);
		double nds_sum = types.getNds_sum();
		double npd_sum = types.getNpd_sum();
		String nds_txt = types.getNds_txt();
		String npd_txt = types.getNpd_txt();
		// Prepayment total of the estimate, used in the optional lines below.
		double prymp = db.sum_prepay(mSid);
		// Act total equals sums plus VAT plus the other tax. For example, jobs 8 000, materials 2
		// 000, nds_sum 0 and npd_sum 600 give 10 600.
		double smeta = sum_job.add(sum_mat).add(BigD.big(Double.valueOf(nds_sum)))
				.add(BigD.big(Double.valueOf(npd_sum))).doubleValue();
		// A blank paragraph separates the tables from the totals.
		document.add(new Paragraph(new Chunk(" ")));
		Paragraph sum = new Paragraph(new Chunk(con.getString(R.string.all_to_akt) + ": " +
				(NF.fin(smeta)+" "+cur), font_big));
		sum.setAlignment(Element.ALIGN_RIGHT);
		document.add(sum);
		if (!nds_txt.isEmpty()) {
			Paragraph nds = new Paragraph(new Chunk(nds_txt, font_big));
			nds.setAlignment(Element.ALIGN_RIGHT);
			document.add(nds);
		}
		if (!npd_txt.isEmpty()) {
			Paragraph nds = new Paragraph(new Chunk(npd_txt, font_big));
			nds.setAlignment(Element.ALIGN_RIGHT);
			document.add(nds);
		}
		// Unlike SmetaPdf, the prepayment lines need both pre_act and a non-zero prepayment. With
		// the 10 600 total above and 3 000 prepaid, the to-pay line shows 7 600.
		if (pre_act && prymp != 0) {
			Paragraph prmp = new Paragraph(new Chunk(con.getString(R.string.receive) + ": " +
					(NF.fin(prymp)+" "+cur), font_big));
			prmp.setAlignment(Element.ALIGN_RIGHT);
			document.add(prmp);
			// This label is written inline in the code, not read from the string resources used
			// elsewhere.
			Paragraph npref = new Paragraph(new Chunk("Всего к оплате: " +
					(NF.fin((smeta-prymp)) + " " + cur),
					font_big));
			npref.setAlignment(Element.ALIGN_RIGHT);
			document.add(npref);
		}
		// Blank lines for the issuing and accepting signatures, with extra spacing between them.
		document.add(new Paragraph(new Chunk(" ")));
		document.add(new Paragraph(new Chunk(con.getString(R.string.issue) +
				":  _________________________________________________________________________________",
				font_big)));
		document.add(new Paragraph(new Chunk(" ")));
		document.add(new Paragraph(new Chunk(" ")));
		document.add(new Paragraph(new Chunk(con.getString(R.string.accept) +
				":  _______________________________________________________________________________",
				font_big)));
		} finally {
			// The database and the document are closed even if building the act throws. The
			// exception still reaches the caller.
			db.close();
			document.close();
		}
	}
//----------------------------------------------------------------------------------------------
	public static void ListVol(Context con, long mSid, boolean job_act, boolean mat_act, Date obj_d,
	                           int tab, String title, File f) throws FileNotFoundException,
	                                                                 DocumentException {
		// Writes a quantities-only report for the list tab: title, parties, then job and material
		// tables without prices, sums, coefficients or taxes. Exceptions propagate to the caller.
		Document document = Doc(f);
		document.open();
		// Переменные по умолчанию
		DBSmeta db = new DBSmeta(con);
		try {
		Font font = font(9, Font.NORMAL);
		Font font_big = font(10, Font.NORMAL);
		Font font_title = font(12, Font.BOLD);
		// Numbering mode; "items" restarts row numbers at each heading.
		String numeration = PrefsUtil.numeration_smeta();
		// Заголовок
		PdfPTable t = logo();
		PdfPCell cell = new PdfPCell(new Phrase(title, font_title));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		// The date line starts with a space before the "from" word, unlike the one in SmetaPdf.
		cell = new PdfPCell(new Phrase(" " + con.getString(R.string.from) + " " +
				PrefsUtil.sdf_d_m_y().format(obj_d), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		document.add(t);
		// Данные о клиенте и исполнителе
		PdfPTable clicon = new PdfPTable(3);
		clicon.setWidthPercentage(100);
		cell = new PdfPCell(new Phrase(EstUtil.contractor_info(con, mSid), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.object) + ": " +
				db.selectName(mSid).getName(), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		cell = new PdfPCell(new Phrase(EstUtil.client_info(con, mSid), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		document.add(clicon);
		// Таблица работ
		ArrayList<MDSmeta> j = db.out_list_list(tab_JOB, mSid, tab);
		if ((j.size() != 0) & job_act) {
			document.add(new Paragraph(new Chunk(" ")));
			// Four relative widths summing to 13.7, so the name column takes about 66% of the
			// width.
			float[] colsWidth = {0.7f, 9f, 2f, 2f};
			PdfPTable work = new PdfPTable(colsWidth);
			int n = 1;
			work.setWidthPercentage(100);
			// The section title spans all four columns.
			cell = new PdfPCell(new Phrase(con.getString(R.string.jobs), font_big));
			cell.setColspan(4);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_work), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			for (int i = 0; i < j.size(); i++) {
				MDSmeta row = j.get(i);
				// Only headings and elements are drawn. Subtotal rows and any other tags add no
				// cells and, with no sums kept here, are skipped entirely.
				switch (row.getTag()) {
					case "item":
						work.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(row.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						// Three columns after the empty number cell, which completes a four-cell
						// row.
						cell
								.setColspan(3);
						work.addCell(cell);
						// Restarts numbering at each heading in "items" mode.
						if (numeration.equals("items")) n = 1;
						break;
					case "element":
						// Element row: number, name, unit and formatted quantity, matching the
						// four headers.
						work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
								.setHorizontalAlignment(
										Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(row.getText(), font)));
						work.addCell(new PdfPCell(new Phrase(row.getMeasure(), font))).
								setHorizontalAlignment(Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								row.getQuantity())), font))).setHorizontalAlignment(
								Element.ALIGN_CENTER);
						n++;
						break;
				}
			}
			document.add(work);
		}
		// ТАБЛИЦА материалов
		ArrayList<MDSmeta> m = db.out_list_list(tab_MAT, mSid, tab);
		if ((m.size() != 0) & mat_act) {
			document.add(new Paragraph(new Chunk(" ")));
			float[] colsWidth = {0.7f, 9f, 2f, 2f};
			PdfPTable mat = new PdfPTable(colsWidth);
			int n = 1;
			mat.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(con.getString(R.string.materials), font_big));
			cell.setColspan(4);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_mat), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			for (int i = 0; i < m.size(); i++) {
				MDSmeta s = m.get(i);
				switch (s.getTag()) {
					case "item":
						mat.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(s.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						cell
								.setColspan(3);
						mat.addCell(cell);
						// Numbering restarts per heading in "items" mode, independently of the job
						// table.
						if (numeration.equals("items")) n = 1;
						break;
					case "element":
						mat.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
								.setHorizontalAlignment(
										Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(s.getText(), font)));
						mat.addCell(new PdfPCell(new Phrase(s.getMeasure(), font))).
								setHorizontalAlignment(Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								s.getQuantity())), font))).setHorizontalAlignment(
								Element.ALIGN_CENTER);
						n++;
						break;
				}
			}
			document.add(mat);
		}
		// Подвал
		if (db.selectName(mSid).getNote() != null && !db.selectName(mSid).getNote().isEmpty()) {
			document.add(new Paragraph(new Chunk(" ")));
			Paragraph sum = new Paragraph(new Chunk(con.getString(R.string.smeta_note) + ": " +
					(db.selectName(mSid).getNote()),
					font_big));
			document.add(sum);
		}
		} finally {
			db.close();
			document.close();
		}
	}
//----------------------------------------------------------------------------------------------
	public static void ListSum(Context con, long mSid, boolean job_act, boolean mat_act, Date obj_d,
	                           int tab, String title, File f) throws FileNotFoundException,
	                                                                 DocumentException {
		// Writes a sums-only report for the list tab: number, name and sum per row, with
		// subtotals, coefficients and a tax-inclusive total. Exceptions propagate to the caller.
		Document document = Doc(f);
		document.open();
		// Переменные по умолчанию
		DBSmeta db = new DBSmeta(con);
		try {
		Font font = font(9, Font.NORMAL);
		Font font_big = font(10, Font.NORMAL);
		Font font_title = font(12, Font.BOLD);
		// Numbering mode; "items" restarts numbering at each heading.
		String numeration = PrefsUtil.numeration_smeta();
		// Currency of the estimate for the sum header and the totals.
		String cur = db.Cur(mSid);
		// Заголовок
		PdfPTable t = logo();
		PdfPCell cell = new PdfPCell(new Phrase(title, font_title));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		cell = new PdfPCell(new Phrase(" " + con.getString(R.string.from) + " " +
				PrefsUtil.sdf_d_m_y().format(obj_d), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		document.add(t);
		// Данные о клиенте и исполнителе
		PdfPTable clicon = new PdfPTable(3);
		clicon.setWidthPercentage(100);
		cell = new PdfPCell(new Phrase(EstUtil.contractor_info(con, mSid), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.object) + ": " +
				db.selectName(mSid).getName(), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		cell = new PdfPCell(new Phrase(EstUtil.client_info(con, mSid), font));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingRight(10);
		clicon.addCell(cell);
		document.add(clicon);
		BigDecimal sum_job = BigDecimal.ZERO;
		BigDecimal sum_mat = BigDecimal.ZERO;
		// Таблица работ
		ArrayList<MDSmeta> j = db.out_list_list(tab_JOB, mSid, tab);
		if ((j.size() != 0) & job_act) {
			document.add(new Paragraph(new Chunk(" ")));
			// Three relative widths summing to 11.7, so the name column takes about 77% of the
			// width.
			float[] colsWidth = {0.7f, 9f, 2f};
			PdfPTable work = new PdfPTable(colsWidth);
			int n = 1;
			work.setWidthPercentage(100);
			// The section title spans all three columns.
			cell = new PdfPCell(new Phrase(con.getString(R.string.jobs), font_big));
			cell.setColspan(3);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_work), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
					font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			work.addCell(cell);
			for (int i = 0; i < j.size(); i++) {
				MDSmeta m = j.get(i);
				// Only headings and elements are drawn. Subtotal rows are not shown, but their
				// getSum is still added below like every other row's.
				switch (m.getTag()) {
					case "item":
						work.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(m.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						// The heading spans the two columns after the empty number cell.
						cell.setColspan(2);
						work.addCell(cell);
						if (numeration.equals("items")) n = 1;
						break;
					case "element":
						work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
								.setHorizontalAlignment(Element.ALIGN_CENTER);
						work.addCell(new PdfPCell(new Phrase(m.getText(), font)));
						// Element row: number, name and formatted sum.
						work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								m.getSum())), font))).setHorizontalAlignment(Element.ALIGN_CENTER);
						n++;
						break;
				}
				// Accumulates the getSum of every row regardless of tag.
				sum_job = sum_job.add(BigD.big(Double.valueOf(m.getSum())));
			}
			cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
			// With three columns, footer labels span two and the amount takes the last one.
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(Rectangle.NO_BORDER);
			work.addCell(cell);
			// An empty RatioJob string leaves only the plain job total.
			if (db.RatioJob(mSid).equals("")) {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_job.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
			} else {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_job.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(db.RatioJob(mSid), font));
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// The job coefficient from ratio_job is applied through MoneyCalc, and its amount
				// is shown next to the RatioJob text.
				MoneyCalc calcJ =
						new MoneyCalc(sum_job, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_job())));
				cell =
						new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								calcJ.getPercentageRatio().doubleValue())),
								font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
						font));
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				cell = new PdfPCell(
						new Phrase(NF.fin(Double.valueOf(sum_job.add(
								calcJ.getPercentageRatio()).doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// The job sum now includes the coefficient amount, which feeds the tax calculation
				// below.
				sum_job = sum_job.add(calcJ.getPercentageRatio());
			}
			document.add(work);
		}
		// ТАБЛИЦА материалов
		ArrayList<MDSmeta> m = db.out_list_list(tab_MAT, mSid, tab);
		if ((m.size() != 0) & mat_act) {
			document.add(new Paragraph(new Chunk(" ")));
			float[] colsWidth = {0.7f, 9f, 2f};
			PdfPTable mat = new PdfPTable(colsWidth);
			int n = 1;
			mat.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(con.getString(R.string.materials), font_big));
			cell.setColspan(3);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.name_mat), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
					font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mat.addCell(cell);
			for (int i = 0; i < m.size(); i++) {
				MDSmeta mat_m = m.get(i);
				switch (mat_m.getTag()) {
					case "item":
						mat.addCell(new PdfPCell(new Phrase("")));
						cell = new PdfPCell(new Phrase(mat_m.getItem(), font));
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
						cell.setColspan(2);
						mat.addCell(cell);
						// Numbering restarts per heading in "items" mode, independently of the
						// jobs.
						if (numeration.equals("items")) n = 1;
						break;
					case "element":
						mat.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
								.setHorizontalAlignment(Element.ALIGN_CENTER);
						mat.addCell(new PdfPCell(new Phrase(mat_m.getText(), font)));
						mat.addCell(new PdfPCell(new Phrase(
								NF.fin(Double.valueOf(mat_m.getSum())), font))).
								setHorizontalAlignment(Element.ALIGN_CENTER);
						n++;
						break;
				}
				// Every material row's getSum is accumulated, as for jobs.
				sum_mat = sum_mat.add(BigD.big(Double.valueOf(mat_m.getSum())));
			}
			cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(Rectangle.NO_BORDER);
			mat.addCell(cell);
			// An empty RatioMat string leaves only the plain material total.
			if (db.RatioMat(mSid).equals("")) {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_mat.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
			} else {
				cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
						sum_mat.doubleValue())),
						font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(db.RatioMat(mSid), font));
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				// Material coefficient from ratio_mat, applied through MoneyCalc.
				MoneyCalc calcM =
						new MoneyCalc(sum_mat, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_mat())));
				cell =
						new PdfPCell(new Phrase(NF.fin(Double.valueOf(
								calcM.getPercentageRatio().doubleValue())),
								font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
						font));
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				cell = new PdfPCell(
						new Phrase(NF.fin(Double.valueOf(sum_mat.add(
								calcM.getPercentageRatio()).doubleValue())), font));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				// sum_mat now includes the coefficient amount, matching the all-sum row.
				sum_mat = sum_mat.add(calcM.getPercentageRatio());
			}
			document.add(mat);
		}
		//Вывод итоговой суммы
		Gson gson = new Gson();
		// Taxes are computed from the displayed sums, coefficients included. A skipped section
		// contributes zero.
		String taxes = EstUtil.taxes_est(con, mSid, sum_job.add(sum_mat).doubleValue());
		TypeTaxes types = gson.fromJson(taxes, TypeTaxes.class);
		double nds_sum = types.getNds_sum();
		double npd_sum = types.getNpd_sum();
		String nds_txt = types.getNds_txt();
		String npd_txt = types.getNpd_txt();
		// Grand total is jobs plus materials plus nds_sum plus npd_sum, built in BigDecimal and
		// formatted once.
		Paragraph sum = new Paragraph(new Chunk(con.getString(R.string.all) + ": " +
				NF.fin(((sum_job.add(sum_mat).add(BigD.big(Double.valueOf(nds_sum)))).add(BigD.big(Double.valueOf(npd_sum)))).doubleValue()) + " " + cur, font_big));
		sum.setAlignment(Element.ALIGN_RIGHT);
		document.add(sum);
		// Tax text lines are added only when non-empty.
		if (!nds_txt.isEmpty()) {
			Paragraph nds = new Paragraph(new Chunk(nds_txt, font_big));
			nds.setAlignment(Element.ALIGN_RIGHT);
			document.add(nds);
		}
		if (!npd_txt.isEmpty()) {
			Paragraph nds = new Paragraph(new Chunk(npd_txt, font_big));
			nds.setAlignment(Element.ALIGN_RIGHT);
			document.add(nds);
		}
		// The note is shown only when it is neither null nor empty.
		if (db.selectName(mSid).getNote() != null && !db.selectName(mSid).getNote().isEmpty()) {
			document.add(new Paragraph(new Chunk(" ")));
			Paragraph note = new Paragraph(new Chunk(con.getString(R.string.smeta_note) + ": " +
					(db.selectName(mSid).getNote()),
					font_big));
			document.add(note);
		}
		} finally {
			db.close();
			document.close();
		}
	}
//----------------------------------------------------------------------------------------------
	public static void ListAll(Context con, long mSid, boolean job_act, boolean mat_act, Date obj_d,
	                           int tab, String title, File f) {
		// Writes the full per-list report for tab: the same six-column tables as SmetaPdf, but
		// rows come from the list query and the total is derived from the table sums.
		// FileNotFoundException and DocumentException are caught, printed and recorded in
		// Crashlytics.
		try {
			Document document = Doc(f);
			document.open();
			// Переменные по умолчанию
			DBSmeta db = new DBSmeta(con);
			try {
			// Numbering mode; "items" restarts row numbers at each heading.
			String numeration = PrefsUtil.numeration_smeta();
			Font font = font(9, Font.NORMAL);
			Font font_big = font(10, Font.NORMAL);
			Font font_title = font(12, Font.BOLD);
			// Currency of the estimate, used in the column headers and totals.
			String cur = db.Cur(mSid);
			// Заголовок
			PdfPTable t = logo();
			PdfPCell cell = new PdfPCell(new Phrase(title, font_title));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.NO_BORDER);
			t.addCell(cell);
			cell = new PdfPCell(new Phrase(" " + con.getString(R.string.from) + " " +
					PrefsUtil.sdf_d_m_y().format(obj_d), font_big));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.NO_BORDER);
			t.addCell(cell);
			document.add(t);
			// Данные о клиенте и исполнителе
			PdfPTable clicon = new PdfPTable(3);
			clicon.setWidthPercentage(100);
			cell = new PdfPCell(new Phrase(EstUtil.contractor_info(con, mSid), font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			cell = new PdfPCell(new Phrase(con.getString(R.string.object) + ": " +
					db.selectName(mSid).getName(), font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			cell = new PdfPCell(new Phrase(EstUtil.client_info(con, mSid), font));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingRight(10);
			clicon.addCell(cell);
			document.add(clicon);
			BigDecimal sum_job = BigDecimal.ZERO;
			BigDecimal sum_mat = BigDecimal.ZERO;
			// Таблица работ
			ArrayList<MDSmeta> j = db.out_list_list(tab_JOB, mSid, tab);
			// The section is drawn only when rows exist and job_act is set; otherwise sum_job
			// stays zero.
			if ((j.size() != 0) & job_act) {
				document.add(new Paragraph(new Chunk(" ")));
				// Six relative widths, the same as in the estimate tables.
				float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
				PdfPTable work = new PdfPTable(colsWidth);
				int n = 1;
				work.setWidthPercentage(100);
				cell = new PdfPCell(new Phrase(con.getString(R.string.work), font_big));
				cell.setColspan(6);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.name_work), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
						cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				work.addCell(cell);
				for (int i = 0; i < j.size(); i++) {
					MDSmeta m = j.get(i);
					// Only headings and elements are drawn, so subtotal rows present in SmetaPdf
					// do not appear here. Their getSum is still accumulated.
					switch (m.getTag()) {
						case "item":
							work.addCell(new PdfPCell(new Phrase("")));
							cell = new PdfPCell(new Phrase(m.getItem(), font));
							cell.setHorizontalAlignment(Element.ALIGN_LEFT);
							cell.setColspan(5);
							work.addCell(cell);
							// Restarts numbering at each heading in "items" mode.
							if (numeration.equals("items")) n = 1;
							break;
						case "element":
							// Element row with all six columns in header order.
							work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
									.setHorizontalAlignment(
											Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(m.getText(), font)));
							work.addCell(new PdfPCell(new Phrase(m.getMeasure(), font)))
									.setHorizontalAlignment(Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									m.getQuantity())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									m.getPrice())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							work.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									m.getSum())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							n++;
							break;
					}
					// Every row's getSum is added regardless of tag.
					sum_job = sum_job.add(BigD.big(Double.valueOf(m.getSum())));
				}
				cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				work.addCell(cell);
				// Empty RatioJob means no job coefficient row.
				if (db.RatioJob(mSid).equals("")) {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_job.doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
				} else {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_job.doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(new Phrase(db.RatioJob(mSid), font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					// The job coefficient from ratio_job is applied through MoneyCalc and shown
					// with its own row and an all-sum row.
					MoneyCalc calcJ =
							new MoneyCalc(sum_job, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_job())));
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							calcJ.getPercentageRatio().doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
							font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					cell = new PdfPCell(
							new Phrase(NF.fin(Double.valueOf(sum_job.add(
									calcJ.getPercentageRatio()).doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					work.addCell(cell);
					// The job sum now includes the coefficient amount for the tax calculation
					// below.
					sum_job = sum_job.add(calcJ.getPercentageRatio());
				}
				document.add(work);
			}
			// ТАБЛИЦА материалов
			ArrayList<MDSmeta> m = db.out_list_list(tab_MAT, mSid, tab);
			// Drawn only when rows exist and mat_act is set.
			if ((m.size() != 0) & mat_act) {
				document.add(new Paragraph(new Chunk(" ")));
				float[] colsWidth = {0.7f, 9f, 2f, 2f, 2f, 2f};
				PdfPTable mat = new PdfPTable(colsWidth);
				int n = 1;
				mat.setWidthPercentage(100);
				cell = new PdfPCell(new Phrase(con.getString(R.string.materials), font_big));
				cell.setColspan(6);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.name_mat), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.quant), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
						cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				cell = new PdfPCell(new Phrase(con.getString(R.string.sum) + " (" + cur + ")",
						font_big));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				mat.addCell(cell);
				for (int i = 0; i < m.size(); i++) {
					MDSmeta s = m.get(i);
					switch (s.getTag()) {
						case "item":
							mat.addCell(new PdfPCell(new Phrase("")));
							cell = new PdfPCell(new Phrase(s.getItem(), font));
							cell.setHorizontalAlignment(Element.ALIGN_LEFT);
							cell.setColspan(5);
							mat.addCell(cell);
							// Numbering restarts per heading in "items" mode.
							if (numeration.equals("items")) n = 1;
							break;
						case "element":
							mat.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
									.setHorizontalAlignment(Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(s.getText(), font)));
							mat.addCell(new PdfPCell(new Phrase(s.getMeasure(), font)))
									.setHorizontalAlignment(Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getQuantity())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getPrice())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							mat.addCell(new PdfPCell(new Phrase(NF.fin(Double.valueOf(
									s.getSum())), font))).setHorizontalAlignment(
									Element.ALIGN_CENTER);
							n++;
							break;
					}
					// Every material row's getSum is accumulated.
					sum_mat = sum_mat.add(BigD.big(Double.valueOf(s.getSum())));
				}
				cell = new PdfPCell(new Phrase(con.getString(R.string.total_), font));
				cell.setColspan(5);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(Rectangle.NO_BORDER);
				mat.addCell(cell);
				// Empty RatioMat means no material coefficient row.
				if (db.RatioMat(mSid).equals("")) {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_mat.doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
				} else {
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							sum_mat.doubleValue())),
							font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(new Phrase(db.RatioMat(mSid), font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					// Material coefficient from ratio_mat, applied through MoneyCalc.
					MoneyCalc calcM =
							new MoneyCalc(sum_mat, BigD.big(Float.valueOf(db.selectName(mSid).getRatio_mat())));
					cell = new PdfPCell(new Phrase(NF.fin(Double.valueOf(
							calcM.getPercentageRatio().doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(new Phrase(con.getString(R.string.all_sum) + ":",
							font));
					cell.setColspan(5);
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					cell = new PdfPCell(
							new Phrase(NF.fin(Double.valueOf(sum_mat.add(
									calcM.getPercentageRatio()).doubleValue())), font));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.NO_BORDER);
					mat.addCell(cell);
					// sum_mat now includes the coefficient amount.
					sum_mat = sum_mat.add(calcM.getPercentageRatio());
				}
				document.add(mat);
			}
			//Вывод итоговой суммы
			Gson gson = new Gson();
			// Taxes are based on the displayed totals, coefficients included.
			String taxes = EstUtil.taxes_est(con, mSid, sum_job.add(sum_mat).doubleValue());
			TypeTaxes types = gson.fromJson(taxes, TypeTaxes.class);
			double nds_sum = types.getNds_sum();
			double npd_sum = types.getNpd_sum();
			String nds_txt = types.getNds_txt();
			String npd_txt = types.getNpd_txt();
			// Grand total equals sums plus nds_sum plus npd_sum. For example, 10 000 in tables
			// with nds_sum 2 000 and npd_sum 0 prints 12 000.
			Paragraph sum = new Paragraph(new Chunk(con.getString(R.string.all) + ": " +
					NF.fin(((sum_job.add(sum_mat).add(BigD.big(Double.valueOf(nds_sum)))).add(BigD.big(Double.valueOf(npd_sum)))).doubleValue()) + " " + cur, font_big));
			sum.setAlignment(Element.ALIGN_RIGHT);
			document.add(sum);
			// Each tax text appears only when it is non-empty.
			if (!nds_txt.isEmpty()) {
				Paragraph nds = new Paragraph(new Chunk(nds_txt, font_big));
				nds.setAlignment(Element.ALIGN_RIGHT);
				document.add(nds);
			}
			if (!npd_txt.isEmpty()) {
				Paragraph nds = new Paragraph(new Chunk(npd_txt, font_big));
				nds.setAlignment(Element.ALIGN_RIGHT);
				document.add(nds);
			}
			// Вывод примечания о смете
			if (db.selectName(mSid).getNote() != null && !db.selectName(mSid)
					.getNote().equals("")) {
				document.add(new Paragraph(new Chunk(" ")));
				Paragraph note =
						new Paragraph(new Chunk(con.getString(R.string.smeta_note) + ": " +
								(db.selectName(mSid).getNote()), font_big));
				document.add(note);
			}
			} finally {
				db.close();
				document.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (DocumentException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
//----------------------------------------------------------------------------------------------
	public static void PricePdf(Context con, File f, ArrayList<MDPrice> p) throws
			FileNotFoundException, DocumentException {
		// Writes a price list from the rows p supplied by the caller, with no database access.
		// Exceptions propagate after the document is closed.
		Document document = Doc(f);
		document.open();
		try {
		// Переменные по умолчанию

		Font font = font(9, Font.NORMAL);
		Font font_big = font(10, Font.NORMAL);
		Font font_title = font(12, Font.BOLD);
		// Numbering mode; "items" restarts numbering at each section heading.
		String numeration = PrefsUtil.numeration_smeta();
		// The currency comes from preferences, not from an estimate.
		String cur = PrefsUtil.currency();
		// Заголовок
		PdfPTable t = logo();
		// The price title is added to the logo table.
		PdfPCell cell = new PdfPCell(new Phrase(con.getString(R.string.price), font_title));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.from) + " " +
				PrefsUtil.sdf_d_m_y().format(new Date()), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell);
		document.add(t);
		document.add(new Paragraph(new Chunk(" ")));
		// Four relative widths summing to 18.7, so the name column takes about 75% of the width.
		float[] colsWidth = {0.7f, 14f, 2f, 2f};
		PdfPTable work = new PdfPTable(colsWidth);
		// Counter for priced rows only; headings take no number.
		int n = 1;
		work.setWidthPercentage(100);

		// Header row without a spanning title: number, name, unit, price.
		cell = new PdfPCell(new Phrase(con.getString(R.string.num), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		work.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.name_), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		work.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.unit_measure), font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		work.addCell(cell);
		cell = new PdfPCell(new Phrase(con.getString(R.string.price_value) + " (" +
				cur + ")",
				font_big));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		work.addCell(cell);

		for (int i = 0; i < p.size(); i++) {
			MDPrice m = p.get(i);
			// Logs the heading and text of every row as it is written.
			Logger.L(m.getItems() + ";" + m.getText());
			// A non-null getItems marks a section heading: an empty number cell plus the heading
			// over three columns, in the larger font.
			if (m.getItems() != null) {
				work.addCell(new PdfPCell(new Phrase("")));
				cell = new PdfPCell(new Phrase(m.getItems(), font_big));
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell
						.setColspan(3);
				work.addCell(cell);
				if (numeration.equals("items")) n = 1;
			} else {

				// Any other row is a priced entry with number, name, unit and price.
				work.addCell(new PdfPCell(new Phrase(String.valueOf(n), font)))
						.setHorizontalAlignment(
								Element.ALIGN_CENTER);
				work.addCell(new PdfPCell(new Phrase(m.getText(), font)));
				work.addCell(new PdfPCell(new Phrase(m.getMeasure(), font)))
						.setHorizontalAlignment(Element.ALIGN_CENTER);
				// The price is written as the text getPrice returns, not passed through NF.fin
				// like the amounts in the estimate exports.
				work.addCell(new PdfPCell(new Phrase(m.getPrice(), font))).
						setHorizontalAlignment(Element.ALIGN_CENTER);
				n++;
			}
		}
		document.add(work);
		} finally {
			// Only the document is closed here, because this export opens no database helper.
			document.close();
		}
	}
//----------------------------------------------------------------------------------------------
	public static void FinancePdf(Context con, long id, String obj_name, File f) throws
			FileNotFoundException,
			        DocumentException {
		// Writes the income and expense report for finance record id. It contains a title, an
		// optional object line, the record name, then one table with numbered income and expense
		// sections, their totals and the balance.
		Document document = Doc(f);
		// The finance database helper is created before the document opens and is closed after it
		// in the finally block.
		DBFin db = new DBFin(con);
		document.open();
		try {
		// Переменные по умолчанию
		Font font = font(9, Font.NORMAL);
		Font font_big = font(10, Font.NORMAL);
		Font font_title = font(12, Font.BOLD);
		// Заголовок
		PdfPTable t = new PdfPTable(1);
		t.setWidthPercentage(100);
		PdfPCell cell_s = new PdfPCell(new Phrase(con.getString(R.string.report_on_finances),
				font_title));
		cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_s.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell_s);
		// The object line is added only when obj_name is non-empty.
		if (!obj_name.isEmpty()) {
			cell_s = new PdfPCell(new Phrase(
					con.getString(R.string.object) + ": " +
							obj_name, font));
			cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell_s.setBorder(Rectangle.NO_BORDER);
			t.addCell(cell_s);
		}
		// Name of the finance record, read from DBFin.
		cell_s = new PdfPCell(new Phrase(db.selectName(id).getName(), font));
		cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_s.setBorder(Rectangle.NO_BORDER);
		t.addCell(cell_s);
		document.add(t);
		document.add(new Paragraph(new Chunk(" ")));
		// Four relative widths summing to 13.6, so the description column takes about 59% of the
		// width.
		PdfPTable table = new PdfPTable(4);
		table.setWidths(new float[] {0.6f, 3f, 8f, 2f});
		table.setWidthPercentage(100);
		// Cells added as Phrase take the default cell's settings at the moment of each add.
		// Changing the alignment, colspan or height before an add therefore shapes that cell and
		// every later one.
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		// The header row uses the default cell with centred alignment.
		table.addCell(new Phrase(con.getString(R.string.num), font_big));
		table.addCell(new Phrase(con.getString(R.string.date), font_big));
		table.addCell(new Phrase(con.getString(R.string.description), font_big));
		table.addCell(new Phrase(con.getString(R.string.sum), font_big));
		//Доходная часть
		cell_s = new PdfPCell(new Phrase(con.getString(R.string.profits), font_big));
		cell_s.setFixedHeight(20);
		cell_s.setColspan(4);
		cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell_s);
		// Resets the default colspan so the income rows take one column per cell.
		table.getDefaultCell().setColspan(1);
		// Type 1 selects the income entries; the expense section below uses type 0.
		ArrayList<MyDataFin> dd = db.list_out(id, 1);
		for (int i = 0; i < dd.size(); i++) {
			MyDataFin d = dd.get(i);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			// Entries are numbered from 1 within each section, so the expense list starts at 1
			// again.
			table.addCell(new Phrase(String.valueOf(i + 1), font));
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(new Phrase(d.getDate(), font));
			// Description is left-aligned and amounts right-aligned by switching the default cell
			// before each add.
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(new Phrase(d.getNote(), font));
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(new Phrase(NF.fin(Double.valueOf(d.getSum())),
					font));
		}
		//Подвал доходов
		table.getDefaultCell().setColspan(3);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(new Phrase(con.getString(R.string.total_), font));
		table.getDefaultCell().setColspan(1);
		// The income total comes from DBFin.SumSort, not from summing the printed rows.
		table.addCell(new Phrase(NF.fin(Double.valueOf(db.SumSort(id, 1).doubleValue())), font));
		//расходная часть
		cell_s = new PdfPCell(new Phrase(con.getString(R.string.expenses), font_big));
		cell_s.setFixedHeight(20);
		cell_s.setColspan(4);
		cell_s.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell_s);
		table.getDefaultCell().setColspan(1);
		// Type 0 selects the expense entries.
		ArrayList<MyDataFin> data = db.list_out(id, 0);
		for (int i = 0; i < data.size(); i++) {
			MyDataFin d = data.get(i);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			// Numbering restarts at 1 for expenses.
			table.addCell(new Phrase(String.valueOf(i + 1), font));
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(new Phrase(d.getDate(), font));
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(new Phrase(d.getNote(), font));
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(new Phrase(NF.fin(Double.valueOf(d.getSum())),
					font));
		}
		//Подвал расходов
		table.getDefaultCell().setColspan(3);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(new Phrase(con.getString(R.string.total_), font));
		table.getDefaultCell().setColspan(1);
		// Expense total from DBFin.SumSort with type 0.
		table.addCell(new Phrase(NF.fin(Double.valueOf(db.SumSort(id, 0).doubleValue())), font));
		//Итог
		table.getDefaultCell().setColspan(3);
		table.getDefaultCell().setMinimumHeight(20);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
		table.addCell(new Phrase(con.getString(R.string.balance) + ":", font));
		table.getDefaultCell().setColspan(1);
		// The balance comes from DBFin.Sum for the record, formatted with NF.fin.
		table.addCell(new Phrase(NF.fin(db.Sum(id)), font));
		//Вывод таблицы
		document.add(table);
		} finally {
			// Closes the document and then the database helper, also when building the table
			// throws.
			document.close();
			db.close();
		}
	}
//----------------------------------------------------------------------------------------------
}
