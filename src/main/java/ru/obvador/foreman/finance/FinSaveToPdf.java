/*
 * Creates a PDF finance report for one object under external storage and then opens or sends it
 * through FileUtil. The constructor resolves the target file from the object's name in DBFin, then
 * either starts PdfGenerateTask at once or asks first through Dialog. The task shows a wait
 * dialog, writes the document on a background thread, and back on the UI thread maps its integer
 * result to the file action or an error toast. The database opened in the constructor is closed
 * either when the dialog is cancelled or when the task finishes.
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
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Header;
import ru.obvador.foreman.other.Permission;
import ru.obvador.foreman.other.StorageState;

/**
 * Builds a PDF finance report for one object and then opens or sends it. In send mode an existing
 * file is rebuilt and sent. Otherwise an existing file is overwritten only after the user agrees.
 */
public class FinSaveToPdf {
	private File file, folder;
	final Context context;
	boolean folderReady, sendMode;
	ProgressDialog progressDialog;
	DBFin db;
	Long objectId;
	/**
	 * Kept in a field so the button listeners can close the dialog they belong to.
	 */
	AlertDialog dialog;
	
	public FinSaveToPdf(Context c, long wrkEstId, boolean flag){
		context = c;
		objectId = wrkEstId;
		sendMode = flag;
		// Failing the storage or permission check returns before the database is opened or any
		// file is touched, so nothing is built and nothing needs closing.
		if(!new StorageState().State(context) || !new Permission().State(context)) return;

		db = new DBFin(context);
		progressDialog = new ProgressDialog(c);
		//Папка для отчётов
		folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/" +
				"PROrab/"+c.getString(R.string.finance)+"/");
		//Получаем название документа (она же - имя файла)
		String fileName = db.selectName(wrkEstId).getName();
		// The object's name becomes the file name, so characters the file system rejects surface
		// later as result code 3 in buildPdf.
		file = new File(folder, fileName+".pdf");
		//Если папка не существует, то она создается и результат присваивается folderReady
		folderReady = file.getParentFile().exists() || file.getParentFile().mkdirs();

		// sendMode true: rebuild and send the file if it exists, else ask before generating it.
		// False: ask before overwriting, else generate.
		if(sendMode){
			if(file.exists()) {
				new PdfGenerateTask().execute();
			} else {
				Dialog();
			}
		} else {
			if(file.exists()) {
				Dialog();
			} else {
				new PdfGenerateTask().execute();
			}
			Log.d("Flag", folderReady + " "+file);
		}
	} 
	
	/**
	 * Yes generates the file. No or back closes the dialog and the database and builds nothing.
	 */
	private void Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(sendMode ? context.getString(R.string.error_doc_not_save) :
				context.getString(R.string.file_overwrite));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing rather than cancelling keeps the OnCancelListener from closing the
				// database, which the task still reads; the task closes it when done.
				FinSaveToPdf.this.dialog.dismiss();
				new PdfGenerateTask().execute();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FinSaveToPdf.this.dialog.cancel();
			}
		});

		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				db.close();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * Raw AsyncTask: buildPdf returns an Integer code as Object, which onPostExecute unboxes; 0 is
	 * success, 1 the file could not be opened for writing, 2 an iText document error, 3 a name
	 * with a forbidden character.
	 */
	final class PdfGenerateTask extends AsyncTask {
		/**
		 * Shown in onPreExecute before the background work starts and cancelled in onPostExecute
		 * whatever the result code.
		 */
		final ProgressDialog waitDialog = new ProgressDialog(context);

		@Override
		protected Object doInBackground(Object[] paramArrayOfParams) {
			return buildPdf();
		}
		
		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			waitDialog.cancel();
			// Closed here because buildPdf, running off the UI thread, is the last reader of the
			// database.
			db.close();
			int resultNum = (Integer)result;
			if(resultNum == 0){
				// The saved path is appended to the message; an IOException from opening or
				// sending becomes a toast, with String.valueOf turning a null message into text.
				Toast.makeText(context, context.getString(R.string.saved_file_sd)+file,
						Toast.LENGTH_LONG).show();
				try {
					if (sendMode) {
						FileUtil.sendFile(context, file, context.getString(R.string.finance));
					} else {
						FileUtil.openFile(context, file);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, String.valueOf(e.getLocalizedMessage()),
							Toast.LENGTH_LONG).show();
				}
			}
			if(resultNum == 1){
				Toast.makeText(context, R.string.error_free_memory,
						Toast.LENGTH_LONG).show();
			} 
			if(resultNum == 2) {
				Toast.makeText(context, R.string.error_write_file,
						Toast.LENGTH_LONG).show();
			}
			if(resultNum == 3) {
				// Lists the same nine characters that buildPdf tests the file name for.
				Toast.makeText(context, "Название не может " +
								"содержать символы: \", <, >, :, /, \\, |, ?, *",
						Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			waitDialog.setMessage(context.getString(R.string.wait));
			waitDialog.show();
		}
		
		 private Integer buildPdf()
			{
                Document document = new Document(PageSize.A4);
		    	try {
		    		// Both fonts load the same TrueType asset with Identity-H encoding and
		    		// embedding, so non-Latin text renders in the PDF; only the size differs, 10
		    		// for headings and 9 for table rows.
		    		Font times = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 10f);
		    		Font calibri = FontFactory.getFont("assets/calibriz.ttf", "Identity-H", true, 9f);
		    		
		    		// Opening the output stream is where an unwritable or badly named file throws
		    		// FileNotFoundException; the writer, with Header as its page event, must be
		    		// attached before document.open.
		    		PdfWriter.getInstance(document, new FileOutputStream(file)).setPageEvent(new Header());
		    		document.open();
                    //заголовок
		    		String title = context.getString(R.string.report_on_finances);
                    document.add(new Paragraph(title, times));
					document.add(new Paragraph(new Chunk("Объект: "+db.selectName(objectId).getName(), times)));
					Chunk space = new Chunk(" ");
					document.add(new Paragraph(space));

					PdfPTable table = new PdfPTable(4);
                    // Relative widths sum to 13.6, so the description column takes 8/13.6, about
                    // 59 percent of the table, which fills the full available width.
                    table.setWidths(new float[]{0.6f, 3f, 8f, 2f});
					table.setWidthPercentage(100f);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(new Phrase(context.getString(R.string.num),times)); // 1 header - номер
					table.addCell(new Phrase(context.getString(R.string.date), times)); // 2 header - дата
					table.addCell(new Phrase(context.getString(R.string.description),times)); // 3 header - наименование
					table.addCell(new Phrase(context.getString(R.string.sum), times)); // 4 header - сумма

					Phrase title_profit = new Phrase(context.getString(R.string.profit_), times);
					// Section heading: a cell added as a PdfPCell keeps its own span, height and
					// alignment instead of the default cell's.
					PdfPCell cell_profit = new PdfPCell(title_profit);
					cell_profit.setFixedHeight(20f);
					cell_profit.setColspan(4);
					cell_profit.setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(cell_profit); // приходы

					table.getDefaultCell().setColspan(1);
					int pp = 1;
					// Rows are fetched by object and by the category string; numbering restarts at
					// 1 in each section because pp and pp2 are separate counters.
					ArrayList<MyDataFin> profitList = db.list_out(objectId, context.getString(R.string.title_profit));
					float profit = 0;
					for (MyDataFin line: profitList) {
						table.addCell(new Phrase(String.valueOf(pp++), calibri)); // 1 column - номер
						table.addCell(new Phrase(line.getDate(), calibri)); // 2 column - дата
						// addCell with a Phrase copies the current default cell, so switching to
						// left alignment just for the note and back to centre affects only that
						// column.
						table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
						table.addCell(new Phrase(line.getNote(), calibri)); // 3 column - примечание
						table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
						table.addCell(new Phrase(NF.format(Float.valueOf(line.getSum())), calibri)); // 4 column - сумма
						// The running total sums the same values shown in the rows; an empty list
						// gives a total of 0.
						profit += line.getSum();
					}
					// The total row fills the four columns as a right-aligned label spanning three
					// plus the value in the last; colspan must return to 1 before further single
					// cells.
					table.getDefaultCell().setColspan(3);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
					table.addCell(new Phrase(context.getString(R.string.total), calibri));
					table.getDefaultCell().setColspan(1);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(new Phrase(NF.format(Float.valueOf(profit)), calibri));

					Phrase title_expense = new Phrase(context.getString(R.string.expense_), times);
					PdfPCell cell_expense = new PdfPCell(title_expense);
					cell_expense.setFixedHeight(20f);
					cell_expense.setColspan(4);
					cell_expense.setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(cell_expense); // расходы

					table.getDefaultCell().setColspan(1);
					int pp2 = 1;
					ArrayList<MyDataFin> expenseList = db.list_out(objectId, context.getString(R.string.title_expense));
					float expense = 0;
					for (MyDataFin line: expenseList) {
						table.addCell(new Phrase(String.valueOf(pp2++), calibri)); // 1 column - номер
						table.addCell(new Phrase(line.getDate(), calibri)); // 2 column - дата
						table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
						table.addCell(new Phrase(line.getNote(), calibri)); // 3 column - примечание
						table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
						table.addCell(new Phrase(NF.format(Float.valueOf(line.getSum())), calibri)); // 4 column - сумма
						expense += line.getSum();
					}
					table.getDefaultCell().setColspan(3);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
					table.addCell(new Phrase(context.getString(R.string.total), calibri));
					table.getDefaultCell().setColspan(1);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(new Phrase(NF.format(Float.valueOf(expense)), calibri));

					table.getDefaultCell().setColspan(3);
					table.getDefaultCell().setMinimumHeight(20f);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
					table.addCell(new Phrase(context.getString(R.string.balance), calibri));
					table.getDefaultCell().setColspan(1);
					table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
					// Balance is income minus expense: 1500 in and 400 out prints 1100, and
					// spending more than was received gives a negative value.
					table.addCell(new Phrase(NF.format(Float.valueOf(profit-expense)), calibri));

					document.add(table);

                    document.close();
            	} catch (FileNotFoundException e){
            		e.printStackTrace();
            		// Any of nine characters in the file name turns a failed open into code 3;
            		// otherwise it is code 1, shown as a free-memory error.
            		if(file.getName().contains("\"")) return 3;
					if(file.getName().contains("<")) return 3;
					if(file.getName().contains(">")) return 3;
					if(file.getName().contains(":")) return 3;
					if(file.getName().contains("/")) return 3;
					if(file.getName().contains("\\")) return 3;
					if(file.getName().contains("|")) return 3;
					if(file.getName().contains("?")) return 3;
					if(file.getName().contains("*")) return 3;
            		return 1;
            	} catch (DocumentException e) {
            		e.printStackTrace();
            		document.close();
            		return 2;
            	}
            	return 0;
			}
		}

}
