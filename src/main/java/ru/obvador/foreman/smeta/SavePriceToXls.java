/*
 * Exports the job price list from the local database into an .xls spreadsheet in a folder on
 * shared storage, then opens or shares the file. The constructor checks storage and permission,
 * opens the database, and either starts the background write at once or asks the user first in a
 * yes/no dialog. PriceSaveTask shows a progress dialog and builds the workbook off the main thread
 * with JExcelApi. When it finishes, it closes the database and turns its integer result code into
 * a toast. The database opened in the constructor is closed either when the task finishes or when
 * the dialog is cancelled.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class SavePriceToXls {

    /**
     * file and folder are set only when the storage checks pass; the task uses file both as the
     * write target and as the file to open or send.
     */
    File file, folder;
    Context context;
	AlertDialog dialog;
	/**
	 * sendAfterSave chooses between sending and opening the result and reverses which file state
	 * triggers the dialog; folderReady records whether the folder exists or was created.
	 */
	boolean sendAfterSave, folderReady;
	/**
	 * Opened in the constructor and must stay open until the task's onPostExecute or the dialog's
	 * cancel listener closes it.
	 */
	DBSmeta db;

	public SavePriceToXls(Context context, boolean sendAfterSave) {
		this.context = context;
		this.sendAfterSave = sendAfterSave;
		// If either check fails, nothing is created and neither a dialog nor a task runs.
		if (StorageUtil.State(context) && new Permission().Storage(context)) {
			db = new DBSmeta(context);
			folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_job) + "/");
			file = new File(folder, "Прайс на работу.xls");
			// mkdirs creates any missing parent folders; the short-circuit skips it when the
			// folder already exists.
			folderReady = (file.getParentFile().exists() || file.getParentFile().mkdirs());
			// When sending, an existing file is rewritten without asking; a missing file first
			// brings up the dialog.
			if (sendAfterSave){
				if (file.exists())
					new PriceSaveTask().execute();
				else
					Dialog();
			}else{
				// When only saving, an existing file is overwritten only after the user confirms;
				// a missing file is written at once.
				if (file.exists())
					Dialog();
				else
					new PriceSaveTask().execute();
			}
		}
	}

	/**
	 * The prompt text depends on sendAfterSave; yes starts the write task, while no or dismissing
	 * by back cancels the dialog, which closes the database through the cancel listener.
	 */
	private void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(sendAfterSave ? context.getString(R.string.error_doc_not_save) : context.getString(R.string.file_overwrite))
				.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
					// The dialog field is read inside the lambdas, which run only after show, so
					// it is assigned by then.
					dialog.dismiss();
						new PriceSaveTask().execute();
				}).setNegativeButton(R.string.no, (dialogInterface, which) -> dialog.cancel()).setCancelable(true)
				.setOnCancelListener(dialogInterface -> db.close());
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Non-static inner task that uses the outer context and fields, so the lint warning is
	 * suppressed.
	 */
	@SuppressLint("StaticFieldLeak")
	final class PriceSaveTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Built with the outer context when the task is constructed, before onPreExecute shows it.
		 */
		final ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected final Integer doInBackground(Void... params) {
			// Runs on a worker thread; returns 0 on success, or 1, 2 or 3 from writeXls's catch
			// blocks.
			return writeXls();
		}

		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// The database must be closed here, because the path that started the task leaves it
			// open.
			db.close();
			if (result==0){
				Toast.makeText(context, context.getString(R.string.saved_file_sd) + file,
						Toast.LENGTH_LONG).show();
				// Failures to open or send are only logged; the saved toast has already been
				// shown.
				try {
					if (sendAfterSave)
						FileUtil.sendFile(context, file,context.getString(R.string.price));
					else
						FileUtil.openFile(context, file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Codes follow writeXls: 1 for FileNotFoundException, 2 for other IO or JXL errors, 3
			// for NumberFormatException.
			if (result==1)
				Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
			if (result==2)
				Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
			if (result==3)
				Toast.makeText(context, R.string.error_format_file, Toast.LENGTH_LONG).show();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(context.getString(R.string.wait));
			progressDialog.show();
		}

		/**
		 * Writes four title rows merged across columns 0 to 3, a column header in row 4, then one
		 * row per MDPrice starting at row 5.
		 */
		private Integer writeXls() {
			WritableWorkbook workbook = null;
			try {
				WorkbookSettings ws = new WorkbookSettings();
				// JExcelApi buffers the workbook in a temporary file instead of memory while it
				// builds it.
				ws.setUseTemporaryFileDuringWrite(true);
				ws.setLocale(new Locale("us", "US"));
				ws.setFormulaAdjust(true);
				ws.setExcelDisplayLanguage("US");
				ws.setExcelRegionalSettings("US");
				workbook = Workbook.createWorkbook(file, ws);
				WritableSheet sheet = workbook.createSheet("Лист1", 1);
				sheet.setPageSetup(
						PageOrientation.PORTRAIT,
						PaperSize.A4, 0, 0);
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// With the value "items", numbering restarts after each group heading; with the
				// default "list", one number runs through the whole sheet.
				String num = prefs.getString("numeration_smeta", "list");

				/**
				 * Шрифты
				 * */
				WritableFont small = new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD, true);
				WritableFont normal = new WritableFont(WritableFont.createFont("Calibri"), 9, WritableFont.BOLD, true);
				WritableFont bold = new WritableFont(WritableFont.createFont("Calibri"), 12, WritableFont.BOLD, true);

				WritableCellFormat B_A = new WritableCellFormat(normal);
				B_A.setAlignment(Alignment.LEFT);

				WritableCellFormat head = new WritableCellFormat(bold);
				head.setAlignment(Alignment.CENTRE);
				head.setVerticalAlignment(VerticalAlignment.CENTRE);

				WritableCellFormat date = new WritableCellFormat(normal);
				date.setAlignment(Alignment.CENTRE);
				date.setVerticalAlignment(VerticalAlignment.CENTRE);
				/**
				 * заголовки и шапка
				 * */
				WritableCellFormat smeta_name = new WritableCellFormat(normal);
				smeta_name.setAlignment(Alignment.CENTRE);
				smeta_name.setVerticalAlignment(VerticalAlignment.CENTRE);
				smeta_name.setBorder(Border.ALL, BorderLineStyle.THIN);

				WritableCellFormat items = new WritableCellFormat(normal);
				items.setAlignment(Alignment.LEFT);
				items.setVerticalAlignment(VerticalAlignment.CENTRE);
				items.setWrap(true);
				items.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

				WritableCellFormat item = new WritableCellFormat(normal);
				item.setAlignment(Alignment.CENTRE);
				item.setVerticalAlignment(VerticalAlignment.CENTRE);
				item.setWrap(true);
				item.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

				WritableCellFormat total = new WritableCellFormat(normal);
				total.setAlignment(Alignment.CENTRE);
				total.setVerticalAlignment(VerticalAlignment.CENTRE);
				total.setWrap(true);
				total.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

				WritableCellFormat totalE = new WritableCellFormat(normal);
				totalE.setAlignment(Alignment.RIGHT);
				totalE.setVerticalAlignment(VerticalAlignment.CENTRE);
				totalE.setBorder(Border.TOP, BorderLineStyle.MEDIUM, Colour.BLACK);

				WritableCellFormat empty = new WritableCellFormat(normal);
				empty.setAlignment(Alignment.CENTRE);
				empty.setVerticalAlignment(VerticalAlignment.CENTRE);
				empty.setWrap(true);
				empty.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

				WritableCellFormat emptyR = new WritableCellFormat(normal);
				emptyR.setAlignment(Alignment.RIGHT);
				emptyR.setVerticalAlignment(VerticalAlignment.CENTRE);
				emptyR.setBorder(Border.ALL, BorderLineStyle.HAIR, Colour.BLACK);

				String cur = PrefsUtil.currency();

				// mergeCells takes column and row of two corners, so this spans columns 0 to 3
				// within row 0.
				sheet.mergeCells(0, 0, 3, 0);
				sheet.addCell(new Label(0, 0, context.getString(R.string.price), head));

				sheet.mergeCells(0, 1, 3, 1);
				sheet.addCell(new Label(0, 1, " от " + formatter.format(new Date()), date));

				sheet.mergeCells(0, 2, 3, 2);
				sheet.addCell(new Label(0, 2, "", B_A));

				sheet.mergeCells(0, 3, 3, 3);
				sheet.addCell(new Label(0, 3, context.getString(R.string.price), smeta_name));
				// Widths are in characters: a narrow number column, a wide description, and two
				// medium columns for unit and price.
				sheet.setColumnView(0, 3);
				sheet.addCell(new Label(0, 4, context.getString(R.string.num), smeta_name));
				sheet.setColumnView(1, 62);
				sheet.addCell(new Label(1, 4, context.getString(R.string.vid_work), smeta_name));
				sheet.setColumnView(2, 10);
				sheet.addCell(new Label(2, 4, context.getString(R.string.ed), smeta_name));
				sheet.setColumnView(3, 10);
				sheet.addCell(new Label(3, 4, context.getString(R.string.price_value) + " (" + cur + ")", smeta_name));
				// j is the sheet row, starting below header row 4; i is the running item number
				// written to column 0.
				int j = 5;
				int i=1;
				List<MDPrice> price = new ArrayList<>(db.out_list_price(SmetaDBHelper.TAB_BASE_JOB, db.listItemsJob()));
				for (int k1 = 0; k1 < price.size(); k1++) {
					final MDPrice bundle = price.get(k1);
					// An entry with non-null items is a group heading, with text in column 1,
					// blank bordered cells elsewhere, and no number used. For example, heading A,
					// two jobs, heading B and one job are numbered 1, 2, 1 with "items" and 1, 2,
					// 3 with "list".
					if (bundle.getItems() != null) {
						sheet.addCell(new Label(0, j, "", item));
						sheet.addCell(new Label(1, j, bundle.getItems(), items));
						sheet.addCell(new Label(2, j, "", item));
						sheet.addCell(new Label(3, j, "", item));
						if (num.equals("items"))
							i = 1;
					} else if (bundle.getItems()== null) {
						sheet.addCell(new jxl.write.Number(0, j, i, item));
						sheet.addCell(new Label(1, j, bundle.getText(), items));
						sheet.addCell(new Label(2, j, bundle.getMeasure(), item));
						// The price is rounded half-up to two places, so 12.345 becomes 12.35; a
						// value BigDecimal cannot build throws NumberFormatException, which ends
						// the write with code 3.
						sheet.addCell(new jxl.write.Number(3, j, new BigDecimal(bundle.getPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue(), item));
						i++;
					}
                    // j advances for headings and items alike, so each entry takes exactly one
                    // row.
                    j++;
				}
				workbook.write();
				workbook.close();
				// Clearing the reference keeps the finally block from closing the workbook a
				// second time.
				workbook = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 1;
			} catch (IOException | JXLException e) {
				e.printStackTrace();
				return 2;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 3;
			} finally {
				// Reached after any exception before the normal close, so a partly built workbook
				// is still closed; errors from this close are only logged.
				if (workbook != null) {
					try {
						workbook.close();
					} catch (IOException | JXLException e) {
						e.printStackTrace();
					}
				}
			}
			return 0;
		}
	}
}
