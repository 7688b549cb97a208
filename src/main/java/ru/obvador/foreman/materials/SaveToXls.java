/*
 * Exports one materials estimate to an .xls file on external storage, then opens the file or
 * passes it to a send action. The constructor checks storage state and permission, opens
 * DBMaterials and builds the file path from the estimate name. It then either starts ExportTask at
 * once or asks first through Dialog. ExportTask builds the sheet with jxl on a background thread,
 * then closes the database on the UI thread and reports the result code. The database opened in
 * the constructor is closed in onPostExecute after an export, or in the dialog's cancel listener
 * when the user declines.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import ru.obvador.foreman.smeta.db.MDSmetaMat;

public class SaveToXls {
	Context context;
	Long smetaId;
	/**
	 * send picks what happens after a successful export: true passes the file to
	 * FileUtil.sendFile, false to FileUtil.openFile. It also decides which existing-file case
	 * needs confirmation.
	 */
	boolean dirCreated, send;
	AlertDialog dialog;
	DBMaterials db;
	File dir, file;

	public SaveToXls(Context context, long smetaId, boolean send) {
		this.context = context;
		this.smetaId = smetaId;
		this.send = send;
		// When storage is unavailable or permission is missing, nothing is opened or written, and
		// db, dir and file stay null.
		if (StorageUtil.State(context)
				&& new Permission().Storage(context)) {
			db = new DBMaterials(context);
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/PROrab/"
					+ context.getString(R.string.smeta_mat) + "/");
			// The file name is the estimate name plus .xls, so two estimates with the same name
			// write to the same file.
			file = new File(dir,
					db.selectName(smetaId).getName() + ".xls");
			// mkdirs is only attempted when the folder is missing; the outcome is kept in
			// dirCreated.
			dirCreated = file.getParentFile().exists()
					|| file.getParentFile().mkdirs();
			// When sending, an existing file is exported again at once, and a missing one first
			// shows the dialog whose Yes exports. When opening, an existing file first asks about
			// overwriting, and a missing one is exported directly.
			if (send)
				if (file.exists())
					new ExportTask().execute();
				else
					Dialog();
			else if (file.exists())
				Dialog();
			else
				new ExportTask().execute();
		}
	}

	/**
	 * Result codes from buildWorkbook are 0 for written, 1 for FileNotFoundException and 2 for any
	 * other IO or jxl error; onPostExecute maps each to a toast.
	 */
	final class ExportTask extends AsyncTask<Void, Void, Integer> {
		private final ProgressDialog progressDialog = new ProgressDialog(
				context);

		@Override
		protected final Integer doInBackground(Void... voids) {
			return buildWorkbook();
		}

		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// db is closed here after every export, whatever the result, so this instance cannot
			// run a second export.
			db.close();
			if (result == 0) {
				Toast.makeText(
						context,
						context.getString(R.string.saved_file_sd) + file,
						Toast.LENGTH_LONG).show();
				// Failures while opening or sending are only printed; the success toast has
				// already been shown.
				try {
					if (send)
						FileUtil.sendFile(context, file,
								context.getString(R.string.smeta_mat_));

					else
						FileUtil.openFile(context, file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result == 1)
				Toast.makeText(context, R.string.error_free_memory,
						Toast.LENGTH_LONG).show();
			if (result == 2)
				Toast.makeText(context, R.string.error_write_file,
						Toast.LENGTH_LONG).show();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(context.getString(R.string.wait));
			progressDialog.show();
		}

		private Integer buildWorkbook() {
			WritableWorkbook workbook = null;
			WritableSheet sheet;
			WritableFont font_cell, tableHeader;
			WritableCellFormat headerFormat, tableHeaderFormat, tableCellFormat, tableCenterFormat, totalFormat, totalRightFormat, itemSumFormat, itemSumLabelFormat;
			double sumTotal = 0, sum;
			int item = 1;
			String currency;
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy",
					Locale.ENGLISH);
			try {
				WorkbookSettings ws = new WorkbookSettings();
				// Buffers the workbook in a temporary file rather than in memory while writing.
				ws.setUseTemporaryFileDuringWrite(true);
				ws.setLocale(new Locale("ru", "US"));
				ws.setFormulaAdjust(true);
				ws.setExcelDisplayLanguage("US");
				ws.setExcelRegionalSettings("US");
				workbook = Workbook.createWorkbook(file, ws);
				sheet = workbook.createSheet("Лист1", 1);
				sheet.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, 0,
						0);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Defaults to "list"; only the value "items" changes behaviour, restarting the row
				// number at each section header.
				String numeration = prefs.getString("numeration_smeta", "list");
				tableHeader = new WritableFont(WritableFont.ARIAL, 8,
						WritableFont.BOLD, true);// Вспомогательный шрифт
				font_cell = new WritableFont(
						WritableFont.createFont("Calibri"), 9,
						WritableFont.BOLD, true);// Вспомогательный шрифт
				headerFormat = new WritableCellFormat(font_cell);// Создаем формат
																 // ячейки и
																 // передаем в конструктор шрифт
				headerFormat.setAlignment(Alignment.LEFT);// Выравнивание по
															// левому краю
				tableHeaderFormat = new WritableCellFormat(tableHeader);
				tableHeaderFormat.setAlignment(Alignment.CENTRE);
				tableHeaderFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				// Границы
				tableHeaderFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
				tableCellFormat = new WritableCellFormat(font_cell);
				tableCellFormat.setAlignment(Alignment.LEFT);
				tableCellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				tableCellFormat.setWrap(true);// Перенос текста
				tableCellFormat.setBorder(Border.ALL, BorderLineStyle.HAIR,
						Colour.BLACK);
				tableCenterFormat = new WritableCellFormat(font_cell);
				tableCenterFormat.setAlignment(Alignment.CENTRE);
				tableCenterFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				tableCenterFormat.setWrap(true);
				tableCenterFormat.setBorder(Border.ALL, BorderLineStyle.HAIR,
						Colour.BLACK);
				totalFormat = new WritableCellFormat(font_cell);
				totalFormat.setAlignment(Alignment.CENTRE);
				totalFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				totalFormat.setWrap(true);
				totalFormat.setBorder(Border.TOP, BorderLineStyle.MEDIUM,
						Colour.BLACK);
				totalRightFormat = new WritableCellFormat(font_cell);
				totalRightFormat.setAlignment(Alignment.RIGHT);
				totalRightFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				totalRightFormat.setBorder(Border.TOP, BorderLineStyle.MEDIUM,
						Colour.BLACK);
				itemSumFormat = new WritableCellFormat(font_cell);
				itemSumFormat.setAlignment(Alignment.CENTRE);
				itemSumFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				itemSumFormat.setWrap(true);// Перенос текста
				itemSumFormat.setBorder(Border.ALL, BorderLineStyle.HAIR,
						Colour.BLACK);
				itemSumLabelFormat = new WritableCellFormat(font_cell);
				itemSumLabelFormat.setAlignment(Alignment.RIGHT);
				itemSumLabelFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				itemSumLabelFormat.setBorder(Border.ALL, BorderLineStyle.HAIR,
						Colour.BLACK);
				currency = PrefsUtil.currency();
				// Rows 0 to 4 form a heading block, each merged over columns 0 to 5: the title
				// with the estimate date, then object, client, contractor and a blank spacer row.
				sheet.mergeCells(0, 0, 5, 0);
				sheet.addCell(new Label(
						0,
						0,
						context.getString(R.string.materials_title)
								+ " от "
								+ format.format(db.selectName(
										smetaId).getDate()),
						headerFormat));
				sheet.mergeCells(0, 1, 5, 1);
				sheet.addCell(new Label(0, 1, "Объект: "
						+ db.selectName(smetaId).getName(),
						headerFormat));
				sheet.mergeCells(0, 2, 5, 2);
				sheet.addCell(new Label(0, 2, "Заказчик: "
						+ db.selectName(smetaId).getClient(),
						headerFormat));
				sheet.mergeCells(0, 3, 5, 3);
				sheet.addCell(new Label(0, 3, "Подрядчик: "
						+ db.selectName(smetaId).getContractor(),
						headerFormat));
				sheet.mergeCells(0, 4, 5, 4);
				sheet.addCell(new Label(0, 4, "", headerFormat));
				// Row 5 holds the column captions. setColumnView widths are in characters, so the
				// number column is narrow and the name column wide. The price and sum captions
				// carry the currency in parentheses.
				sheet.setColumnView(0, 3);
				sheet.addCell(new Label(0, 5, context.getString(R.string.num),
						tableHeaderFormat));
				sheet.setColumnView(1, 45);
				sheet.addCell(new Label(1, 5, context
						.getString(R.string.name_mat), tableHeaderFormat));
				sheet.setColumnView(2, 10);
				sheet.addCell(new Label(2, 5, context
						.getString(R.string.quant), tableHeaderFormat));
				sheet.setColumnView(3, 12);
				sheet.addCell(new Label(3, 5, context.getString(R.string.ed),
						tableHeaderFormat));
				sheet.setColumnView(4, 10);
				sheet.addCell(new Label(4, 5, context
						.getString(R.string.price_value) + " (" + currency + ")",
						tableHeaderFormat));
				sheet.setColumnView(5, 10);
				sheet.addCell(new Label(5, 5, context
						.getString(R.string.sum) + " (" + currency + ")",
						tableHeaderFormat));
				// Data starts at row 6 and moves down exactly one row per list entry, whatever
				// kind of entry it is.
				int rowSmeta = 6;
				ArrayList<MDSmetaMat> list = new ArrayList<>(db.list(smetaId));
				for (int i = 0; i < list.size(); i++) {
					// An entry with an item title is a section header: the title goes in column 1,
					// and the other five cells are empty bordered cells.
					if (list.get(i).getItem() != null) {
						//верхняя строка таблицы, разделитель по разделам
						Log.d("dddd", "");
						sheet.addCell(new Label(0, rowSmeta, "", tableCenterFormat));
						sheet.addCell(new Label(1, rowSmeta, list.get(i).getItem(), tableCellFormat));
						sheet.addCell(new Label(2, rowSmeta, "", tableCenterFormat));
						sheet.addCell(new Label(3, rowSmeta, "", tableCenterFormat));
						sheet.addCell(new Label(4, rowSmeta, "", tableCenterFormat));
						sheet.addCell(new Label(5, rowSmeta, "", tableCenterFormat));
						if (numeration.equals("items"))
							item = 1;
					}
					// A plain material entry has no title and no section sum. It gets the running
					// number item, and its quantity, price and sum are rounded to two decimals
					// with HALF_UP on the exact binary value of the double, so 2.675 becomes 2.67.
					if (list.get(i).getItem() == null & list.get(i).getSumItem() == 0) {
						//таблица
						sheet.addCell(new jxl.write.Number(0, rowSmeta, item, tableCenterFormat));
						sheet.addCell(new Label(1, rowSmeta, list.get(i).getText(), tableCellFormat));
						sheet.addCell(new jxl.write.Number(2, rowSmeta, new BigDecimal(list.get(i).getQuantity()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), tableCenterFormat));
						sheet.addCell(new Label(3, rowSmeta, list.get(i).getMeasure(), tableCenterFormat));
						sheet.addCell(new jxl.write.Number(4, rowSmeta, new BigDecimal(list.get(i).getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), tableCenterFormat));
						sheet.addCell(new jxl.write.Number(5, rowSmeta, new BigDecimal(list.get(i).getSum()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), tableCenterFormat));
						item++;
					}
					//нижняя строка таблицы, разделитель по разделам(сумма по разделу)
					if (list.get(i).getSumItem() != 0) {
						// A nonzero section sum marks a subtotal row: columns 0 to 4 are merged
						// under the total_item label, and the rounded sum goes in column 5.
						BigDecimal sumItem = new BigDecimal(list.get(i).getSumItem());
						sheet.mergeCells(0, rowSmeta, 4, rowSmeta);
						sheet.addCell(new Label(0, rowSmeta, context.getString(R.string.total_item), itemSumLabelFormat));
						sheet.addCell(new jxl.write.Number(5, rowSmeta, sumItem.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), itemSumFormat));
					}
					rowSmeta++;
					// The getSum of every entry, rounded to two decimals, is added to the grand
					// total, header and subtotal entries included.
					sum = new BigDecimal(list.get(i).getSum()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					sumTotal += sum;
				}
				// A ratio other than 0 or 1 adds two more rows. The ratio row shows db.SumMat
				// rounded to two places minus sumTotal, and the last row shows SumMat itself. With
				// sumTotal 1000 and SumMat 1150 the three rows read 1000, 150 and 1150.
				if (db.selectName(smetaId).getRatio() != 0 && db.selectName(smetaId).getRatio() != 1) {
					sheet.mergeCells(0, rowSmeta, 4, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, context.getString(R.string.total), totalRightFormat));
					BigDecimal materials = new BigDecimal(db.SumMat(smetaId));
					sheet.addCell(new jxl.write.Number(5, rowSmeta, sumTotal, totalFormat));
					rowSmeta++;
					sheet.mergeCells(0, rowSmeta, 4, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, db.Ratio(smetaId), totalRightFormat));
					sheet.addCell(new jxl.write.Number(5, rowSmeta, ((materials.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) - sumTotal), totalFormat));
					rowSmeta ++;
					sheet.mergeCells(0, rowSmeta, 4, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, "Общая сумма:", totalRightFormat));
					sheet.addCell(new jxl.write.Number(5, rowSmeta, materials.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), totalFormat));
				} else {
					// Without an active ratio, only the plain total row is written.
					sheet.mergeCells(0, rowSmeta, 4, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, context
							.getString(R.string.total), totalRightFormat));
					sheet.addCell(new jxl.write.Number(5, rowSmeta, sumTotal,
							totalFormat));
				}
				// Steps past the last total row before the note and footer.
				rowSmeta++;

				// A note that is neither null nor empty adds two blank spacer rows and then a note
				// row.
				if (db.selectName(smetaId).getNote() != null
						&& !db.selectName(smetaId).getNote().equals("")) {
					sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, "", headerFormat));
					rowSmeta++;
					sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, "", headerFormat));
					rowSmeta++;
					sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
					sheet.addCell(new Label(0, rowSmeta, "Примечание: "
							+ db.selectName(smetaId)
							.getNote(), headerFormat));
					rowSmeta++;
				}
				// The footer is always written: a blank row, the customer signature line, another
				// blank row, then the contractor signature line.
				sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
				sheet.addCell(new Label(0, rowSmeta, "", headerFormat));
				rowSmeta++;
				sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
				sheet.addCell(new Label(0, rowSmeta,
						"От заказчика:  "
								+ "______________________________________________________________________",
						headerFormat));
				rowSmeta++;
				sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
				sheet.addCell(new Label(0, rowSmeta, "", headerFormat));
				rowSmeta++;
				sheet.mergeCells(0, rowSmeta, 5, rowSmeta);
				sheet.addCell(new Label(0, rowSmeta,
						"От подрядчика:  "
								+ "____________________________________________________________________",
						headerFormat));
				// The workbook is put into the file by write, before close releases it.
				workbook.write();
				workbook.close();
				// Set to null after a normal close so finally does not close it a second time;
				// after an exception, finally closes the still-open workbook.
				workbook = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A target file that cannot be created or opened gives code 1, shown as the
				// free-memory error.
				return 1;
			} catch (IOException | JXLException e) {
				e.printStackTrace();
				// Any other IO or jxl failure gives code 2, shown as the write error.
				return 2;
			} finally {
				if (workbook != null)
					try {
						workbook.close();
					} catch (IOException | JXLException e) {
						e.printStackTrace();
					}
			}
			// Reached only when no exception was caught.
			return 0;
		}
	}

	/**
	 * Confirmation dialog. Yes runs the export. No or cancelling closes the dialog and the
	 * database opened in the constructor.
	 */
	private void Dialog() {// показываем диалоговое окно подтверждения сохранения
		// The message depends on mode: when sending it says the document is not saved yet,
		// otherwise it asks about overwriting.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (send)
			builder.setMessage(context.getString(R.string.error_doc_not_save));
		else
			builder.setMessage(context.getString(R.string.file_overwrite));
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int id) {
						new ExportTask().execute();
						// dismiss does not fire the cancel listener, so db stays open for the task
						// started just above, which closes it itself.
						SaveToXls.this.dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int id) {
						// cancel fires the cancel listener set below, which closes db.
						SaveToXls.this.dialog.cancel();
					}
				});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				db.close();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
}
