/*
 * Produces the work price list as a PDF and opens or shares it, using the same constructor checks,
 * send and overwrite choice, confirmation dialog and status codes as the Excel export.
 * PdfWriteTask builds the document with iText on a background thread: a borderless title block,
 * then a four-column table of group headings and numbered items. onPostExecute closes the database
 * and acts on the returned code.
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

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

/**
 * Renders the work price list from db.out_list_price(SmetaDBHelper.TAB_BASE_JOB, db.listItemsJob()) into a fixed-name PDF, then opens or shares
 * it. The prompt and result handling match SaveBaseToXls.
 */
public class SavePriceToPdf {
	DBSmeta db;
	Context context;
	File outDir;
	File outFile;
	boolean dirReady;
	/**
	 * True when the finished PDF is to be shared rather than opened; it also picks the dialog's
	 * message.
	 */
	boolean send;
	AlertDialog dialog;

	public SavePriceToPdf(Context context, boolean sn) {
		this.context = context;
		send = sn;
		if (!StorageUtil.State(context)) return;
		if (!new Permission().Storage(context)) return;
		db = new DBSmeta(context);
		outDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_job) + "/");
		outFile = new File(outDir, "Прайс на работу.pdf");
		dirReady = outFile.getParentFile().exists() || outFile.getParentFile().mkdirs();
		// With send set, an existing file is rewritten and shared without asking, and a missing
		// one first brings up Dialog. Without send, an existing file needs confirmation before it
		// is overwritten, and a missing one is written at once.
		if (send){
			if (outFile.exists()) new PdfWriteTask().execute();
			else Dialog();
		}
		else {
			if (outFile.exists()) Dialog();
			else new PdfWriteTask().execute();
		}
	}


	private void Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(send ? context.getString(R.string.error_doc_not_save) : context.getString(R.string.file_overwrite));

		// добавляем кнопки
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Если "Да"
						SavePriceToPdf.this.dialog.dismiss();
						// Yes dismisses rather than cancels, so the cancel listener does not close
						// the database the task needs.
						new PdfWriteTask().execute();
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Если "Нет" или ничего - то ничего
						SavePriceToPdf.this.dialog.cancel();
					}
				});

		builder.setCancelable(true);
		// "Нет", back or a touch outside cancels the dialog, and no task will close the database then.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				db.close();
			}
		});
		dialog = builder.create();
		dialog.show();
	}


	final class PdfWriteTask extends AsyncTask {

		/**
		 * Shown in onPreExecute and cancelled in onPostExecute, around the background write.
		 */
		final ProgressDialog progress = new ProgressDialog(context);

		@Override
		protected Object doInBackground(Object[] p1) {
			return writePdf();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.cancel();
			// Closed for every status, after writePdf has finished reading from it.
			db.close();
			if ((int) result == 0) {
				Toast.makeText(context, context.getString(R.string.saved_file_sd) + outFile, Toast.LENGTH_LONG).show();
				try {
					if (send) FileUtil.sendFile(context, outFile, context.getString(R.string.price));
					else FileUtil.openFile(context, outFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ((int) result == 1) {
				Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
			}
			if ((int) result == 2) {
				Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage(context.getString(R.string.wait));
			progress.show();
		}

		/**
		 * Returns 0 on success, 1 when the output file cannot be opened, and 2 on an iText
		 * document error. The Header page event is registered before open so that it receives the
		 * page events.
		 */
		private Integer writePdf(){
			int i = 1;
			try {
				Document document = new Document(PageSize.A4);
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outFile));
				writer.setPageEvent(new Header());
				document.open();
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				String numeration = sp.getString("numeration_smeta", "list");
				//font, subfont;
				Font SubFont = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 10);

				Font SubFont8 = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 9);

				Font mainFont = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 14);
				//Headers
				String c_r = PrefsUtil.currency();
				// A single-column borderless table centres the title and the date line across the
				// page.
				PdfPTable head = new PdfPTable(1);
				head.setWidthPercentage(100);
				PdfPCell ShapkGlavBuk = new PdfPCell(new Phrase(context.getString(R.string.price), mainFont));
				ShapkGlavBuk.setHorizontalAlignment(Element.ALIGN_CENTER);
				ShapkGlavBuk.setBorder(0);
				head.addCell(ShapkGlavBuk);

				PdfPCell Gor = new PdfPCell(new Phrase(" от " + sdf.format(new Date()), SubFont));
				Gor.setHorizontalAlignment(Element.ALIGN_CENTER);
				Gor.setBorder(0);
				head.addCell(Gor);
				document.add(head);
				document.add(new Paragraph(new Chunk(" ")));
				//Таблица
				PdfPTable table = new PdfPTable(new float[]{0.7f, 14, 2, 2});
				table.setWidthPercentage(100);
				PdfPCell ShapkPrice = new PdfPCell(new Phrase(context.getString(R.string.price), SubFont));
				// This caption spans all four columns, so the header cells that follow start a
				// fresh row.
				ShapkPrice.setColspan(4);
				ShapkPrice.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(ShapkPrice);

				PdfPCell sn = new PdfPCell(new Phrase(context.getString(R.string.num), SubFont));
				sn.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(sn);
				PdfPCell snName = new PdfPCell(new Phrase(context.getString(R.string.vid_work), SubFont));
				snName.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(snName);
				PdfPCell sEd = new PdfPCell(new Phrase(context.getString(R.string.ed), SubFont));
				sEd.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(sEd);
				PdfPCell sPr = new PdfPCell(new Phrase(context.getString(R.string.price_value) +" (" + c_r + ")", SubFont));
				sPr.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(sPr);
				ArrayList<MDPrice> itms = new ArrayList<>(db.out_list_price(SmetaDBHelper.TAB_BASE_JOB, db.listItemsJob())); //список расценок



				for (int j=0; j < itms.size(); j++){
					MDPrice pr = itms.get(j);
					// Group heading: an empty number cell plus the heading spanning the other
					// three columns, which keeps four cells per row. Under items numbering the
					// counter restarts, so groups of two and one items are numbered 1,2,1.
					if (pr.getItems() != null) {
						PdfPCell np = new PdfPCell(new Phrase(""));
						table.addCell(np);
						PdfPCell dNumb = new PdfPCell(new Phrase(pr.getItems(), SubFont));
						dNumb.setHorizontalAlignment(Element.ALIGN_LEFT);
						dNumb.setColspan(3);
						table.addCell(dNumb);
						if (numeration.equals("items"))
							i = 1;
					}
					else if (pr.getItems() == null) {
						// Item rows use the 9-point font, smaller than the headings.
						PdfPCell np = new PdfPCell(new Phrase(String.valueOf(i), SubFont8));
						np.setHorizontalAlignment(Element.ALIGN_CENTER);
						table.addCell(np);
						PdfPCell name = new PdfPCell(new Phrase(pr.getText(), SubFont8));
						table.addCell(name);
						PdfPCell measure = new PdfPCell(new Phrase(pr.getMeasure(), SubFont8));
						measure.setHorizontalAlignment(Element.ALIGN_CENTER);
						table.addCell(measure);
						// The price goes in as stored text, without the two-place rounding the
						// Excel export applies.
						PdfPCell price = new PdfPCell(new Phrase(pr.getPrice(), SubFont8));
						price.setHorizontalAlignment(Element.ALIGN_CENTER);
						table.addCell(price);
						i++;
					}

				}

				// The table is added only after all rows are built.
				document.add(table);


				// close completes the PDF in the output file.
				document.close();
			}
			catch (FileNotFoundException e){
				e.printStackTrace();
				return 1;
			} catch (DocumentException e) {
				e.printStackTrace();
				return 2;
			}

			return 0;
		}
	}
}
