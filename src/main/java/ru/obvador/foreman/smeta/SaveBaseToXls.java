/*
 * Exports the material price list to a fixed-name Excel file in the app's storage folder, then
 * either opens it or hands it to a share routine. The constructor checks storage and permission,
 * opens the database, and uses the send flag and whether the file already exists to choose between
 * starting XlsWriteTask at once or asking first through Dialog. The task writes the sheet on a
 * background thread and returns a status code, which onPostExecute turns into a toast and the open
 * or send step. The database opened in the constructor is closed either by that task or by the
 * dialog's cancel handler.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

public class SaveBaseToXls {

	DBSmeta db;
	Context context;
	File outDir;
	File outFile;
	boolean dirReady;
	/**
	 * True when the finished file is to be shared rather than opened; it also picks the dialog's
	 * message.
	 */
	boolean send;
	/**
	 * Kept so the button handlers can dismiss or cancel the dialog they belong to.
	 */
	AlertDialog dialog;

	public SaveBaseToXls(Context context, boolean snd) {
		this.context = context;
		send = snd;
		// If storage is unavailable or permission is missing, the constructor returns early,
		// leaving db null and starting no task.
		if (!StorageUtil.State(context)) return;
		if (!new Permission().Storage(context)) return;
		db = new DBSmeta(context);
		outDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_mat) + "/");
		outFile = new File(outDir, "Прайс на материалы.xls");
		dirReady = outFile.getParentFile().exists() || outFile.getParentFile().mkdirs();
		// With send set, an existing file is rewritten and shared without asking, and a missing
		// one first brings up Dialog. Without send the roles swap: an existing file needs
		// confirmation before it is overwritten, and a missing one is written at once.
		if (send){
			if (outFile.exists()) new XlsWriteTask().execute();
			else Dialog();
		}
		else {
			if (outFile.exists()) Dialog();
			else new XlsWriteTask().execute();
		}
	}


	private void Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The message follows the same flag: with send it warns that the document is not saved
		// yet, otherwise it asks about overwriting.
		builder.setMessage(send ? context.getString(R.string.error_doc_not_save) : context.getString(R.string.file_overwrite));

		// добавляем кнопки
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Если "Да"
						SaveBaseToXls.this.dialog.dismiss();
						// Yes dismisses rather than cancels, so the cancel listener does not close
						// the database that the new task still needs.
						new XlsWriteTask().execute();
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Если "Нет" или ничего - то ничего
						SaveBaseToXls.this.dialog.cancel();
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

	/**
	 * Raw AsyncTask: doInBackground returns the Integer status from writeWorkbook, and
	 * onPostExecute unboxes it on the UI thread.
	 */
	final class XlsWriteTask extends AsyncTask {

		/**
		 * Built from the caller's context when the task is created, and shown in onPreExecute
		 * before the background work starts.
		 */
		final ProgressDialog progress = new ProgressDialog(context);

		@Override
		protected Object doInBackground(Object[] p1) {
			return writeWorkbook();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.cancel();
			// Closed here for every status, once the background write no longer uses it.
			db.close();
			// Status 0 means the file was written; a failure while opening or sending it is only
			// logged.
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
		 * Builds the whole sheet and returns 0 on success, 1 when the output file cannot be
		 * created, and 2 on other I/O or jxl errors; on failure the partly built workbook is
		 * closed through closeQuietly.
		 */
		private Integer writeWorkbook(){ //запись файла
			String numeration;
			int rowCount = 0;
			WritableWorkbook wb = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
				WorkbookSettings wbSettings = new WorkbookSettings();
				// jxl keeps the workbook data in a temporary file instead of memory while writing.
				wbSettings.setUseTemporaryFileDuringWrite(true);
				wbSettings.setLocale(new Locale("ru", "US"));
				wbSettings.setFormulaAdjust(true);
				wbSettings.setExcelDisplayLanguage("US");
				wbSettings.setExcelRegionalSettings("US");
				wb = Workbook.createWorkbook(outFile, wbSettings);
				WritableSheet sheet = wb.createSheet("Лист1", 1);
				// Portrait A4 with zero header and footer margins.
				sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0.0, 0.0);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				// numeration_smeta decides how item numbers run; with no stored value it is list,
				// which numbers items continuously.
				numeration = sp.getString("numeration_smeta", "list");
				//Шрифты, стили
				WritableFont arial8B = new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD, true); //bold
				WritableFont my7 = new WritableFont(WritableFont.createFont("Calibri"),9,WritableFont.BOLD, true); //bold
				WritableFont my9 = new WritableFont(WritableFont.createFont("Calibri"), 12,WritableFont.BOLD, true); //bold big
				WritableCellFormat cost = new WritableCellFormat(my7);
				cost.setAlignment(Alignment.LEFT);
				WritableCellFormat ShapkGlavBuk = new WritableCellFormat(my9);
				ShapkGlavBuk.setAlignment(Alignment.CENTRE);
				ShapkGlavBuk.setVerticalAlignment(VerticalAlignment.CENTRE);
				WritableCellFormat gor = new WritableCellFormat(my7);
				gor.setAlignment(Alignment.CENTRE);
				gor.setVerticalAlignment(VerticalAlignment.CENTRE);
				WritableCellFormat headerItog = new WritableCellFormat(arial8B);
				headerItog.setAlignment(Alignment.CENTRE);
				headerItog.setVerticalAlignment(VerticalAlignment.CENTRE);
				headerItog.setBorder(Border.ALL, BorderLineStyle.THIN);
				WritableCellFormat left7BORD = new WritableCellFormat(my7); //по левому краю
				left7BORD.setAlignment(Alignment.LEFT);
				left7BORD.setVerticalAlignment(VerticalAlignment.CENTRE);
				left7BORD.setWrap(true);
				left7BORD.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
				WritableCellFormat center7BORD = new WritableCellFormat(my7); //таблица
				center7BORD.setAlignment(Alignment.CENTRE);
				center7BORD.setVerticalAlignment(VerticalAlignment.CENTRE);
				center7BORD.setWrap(true);
				center7BORD.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
				WritableCellFormat center7BORD_UP = new WritableCellFormat(my7);
				center7BORD_UP.setAlignment(Alignment.CENTRE);
				center7BORD_UP.setVerticalAlignment(VerticalAlignment.CENTRE);
				center7BORD_UP.setWrap(true);
				center7BORD_UP.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);
				WritableCellFormat right7BORD = new WritableCellFormat(my7);
				right7BORD.setAlignment(Alignment.RIGHT);
				right7BORD.setVerticalAlignment(VerticalAlignment.CENTRE);
				right7BORD.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

				WritableCellFormat center7BORD_P = new WritableCellFormat(my7);
				center7BORD_P.setAlignment(Alignment.CENTRE);
				center7BORD_P.setVerticalAlignment(VerticalAlignment.CENTRE);
				center7BORD_P.setWrap(true);
				center7BORD_P.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);
				WritableCellFormat right7BORD_P = new WritableCellFormat(my7);
				right7BORD_P.setAlignment(Alignment.RIGHT);
				right7BORD_P.setVerticalAlignment(VerticalAlignment.CENTRE);
				right7BORD_P.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

				//Шапка
				String c_r = PrefsUtil.currency();
				// Title rows span columns 0 to 3, the full width of the four-column table below.
				sheet.mergeCells(0, rowCount, 3, rowCount);
				sheet.addCell(new Label(0, rowCount, context.getString(R.string.price), ShapkGlavBuk)); rowCount++;
				sheet.mergeCells(0, rowCount, 3, rowCount);
				sheet.addCell(new Label(0, rowCount, " от " + sdf.format(new Date()), gor)); rowCount++;
				sheet.mergeCells(0, rowCount, 3, rowCount);
				sheet.addCell(new Label(0, rowCount, "", cost)); rowCount++;
				//Заголовок таблицы
				sheet.setColumnView(0,3);
				sheet.addCell(new Label(0, rowCount, context.getString(R.string.num), headerItog));
				sheet.setColumnView(1,62);
				sheet.addCell(new Label(1, rowCount, context.getString(R.string.name_mat), headerItog));
				sheet.setColumnView(2,12);
				sheet.addCell(new Label(2, rowCount, context.getString(R.string.ed), headerItog));
				sheet.setColumnView(3,10);
				sheet.addCell(new Label(3, rowCount, context.getString(R.string.price_value) +" (" + c_r + ")", headerItog));
				rowCount++;
				//Список материалов
				int i = 1;
				// Rows come back as one mixed list, where a non-null getItems marks a group
				// heading and a null one an item; they are written in the order returned.
				ArrayList<MDPrice> itms = new ArrayList <> (db.out_list_price(SmetaDBHelper.TAB_BASE_MAT, db.listItemsMat()));
				for (int j = 0; j < itms.size(); j++){
					MDPrice mdBase = itms.get(j);
					// Group heading: the name goes in column 1 with empty bordered cells around
					// it, and no number is used. With numeration items the counter restarts, so
					// group A with two items and group B with one are numbered 1,2,1; with list
					// they are numbered 1,2,3.
					if (mdBase.getItems() != null) {
						Log.d("dddd", "");
						sheet.addCell(new Label(0, rowCount, "", center7BORD));
						sheet.addCell(new Label(1, rowCount, mdBase.getItems(), left7BORD));
						sheet.addCell(new Label(2, rowCount, "", center7BORD));
						sheet.addCell(new Label(3, rowCount, "", center7BORD));
						if (numeration.equals("items"))
							i = 1;
					}
					else if (mdBase.getItems() == null) {
						// The item number is written as a numeric cell, not as text.
						sheet.addCell(new jxl.write.Number(0, rowCount, i, center7BORD));
						sheet.addCell(new Label(1, rowCount, mdBase.getText(), left7BORD));
						sheet.addCell(new Label(2, rowCount, mdBase.getMeasure(), center7BORD));
						// The price string must parse as a decimal. It is rounded half-up to two
						// places, so 12.345 becomes 12.35, and stored as a number cell.
						sheet.addCell(new jxl.write.Number(3, rowCount, new BigDecimal(mdBase.getPrice()).
								setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), center7BORD));
						i++;
					}

					// Every row, heading or item, moves the sheet down one row.
					rowCount++;
				}
				// write must come before close for the cells to reach the file.
				wb.write();
				wb.close();
			}
			catch (FileNotFoundException e){
				e.printStackTrace();
				closeQuietly(wb);
				return 1;
			} catch (IOException | JXLException e) {
				e.printStackTrace();
				closeQuietly(wb);
				return 2;
			}
			return 0;
		}

		/**
		 * Closes a workbook after a failure and swallows any further exception, so the original
		 * status code is still returned; a null workbook means creation itself failed.
		 */
		private void closeQuietly(WritableWorkbook wb) {
			if (wb == null) return;
			try {
				wb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
