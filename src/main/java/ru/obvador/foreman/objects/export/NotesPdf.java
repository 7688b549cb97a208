/*
 * Writes a note's text into a PDF in the app's storage folder and opens it. The constructor does
 * all the work: it checks storage and permission and builds the path. It then either asks before
 * overwriting an existing file or starts the Write task directly. Write builds an A4 document with
 * a page header and one paragraph in the preferred font, then reports the outcome through a result
 * code shown as a toast.
 */
package ru.obvador.foreman.objects.export;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class NotesPdf {

	private Context ctx;
	private String text;
	/**
	 * Kept as a field so the button listeners can close the dialog they belong to.
	 */
	private AlertDialog alert;
	private File sdFile;

	public NotesPdf(Context context, String fileName, String noteText, long object_id) {
		ctx = context;
		text = noteText;

		// Without storage or permission the constructor returns before any file work, so nothing
		// is written.
		if (!StorageUtil.State(ctx)) return;
		if (!new Permission().Storage(ctx)) return;

		String notes = ctx.getString(R.string.notes);

		// An object id of 0 means a general note, saved directly under the notes folder; any other
		// id puts it under Объекты/<object name>/<notes folder>.
		if (object_id != 0) {
			String object_note = new DBObjects(ctx)
					.selectObject(object_id).getName() + '/' + notes;

			notes = "Объекты/" + object_note;
		}

		File path = new File(FileUtil.Storage() + "/"+
				ctx.getString(R.string.app_path) + '/' + notes+ '/');
		sdFile = new File(path, fileName +".pdf");

		// Missing parent folders are created so that the FileOutputStream in Write can open the
		// file.
		if (!sdFile.getParentFile().exists()) {
			sdFile.getParentFile().mkdirs();
		}

		// An existing file is replaced only after the user confirms.
		if (sdFile.exists()) {
			Dialog();
		} else {
			new Write().execute();
		}
	}

	private void Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setMessage(ctx.getString(R.string.file_overwrite));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				new Write().execute();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
			}
		});

		builder.setCancelable(true);
		alert = builder.create();
		alert.show();
	}

	class Write extends AsyncTask<Void, Void, Integer> {

		final ProgressDialog pd = new ProgressDialog(ctx);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... a) {

			FileOutputStream out = null;
			try {
				Document document = new Document(PageSize.A4);
				out = new FileOutputStream(sdFile);
				PdfWriter writer = PdfWriter.getInstance(document, out);
				writer.setPageEvent(new Header());
				document.open();

				// The font is loaded from assets by its preferred name, with Identity-H encoding,
				// embedded, at 10 points.
				Font font = FontFactory.getFont("assets/" +
						PrefsUtil.Font()+ ".ttf",
						"Identity-H", true, 10.0F);

				Paragraph p = new Paragraph();
				p.add(new Chunk(text,font));
				document.add(p);

				document.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (sdFile.getName().contains("\"")) return 3;
				if (sdFile.getName().contains("<")) return 3;
				if (sdFile.getName().contains(">")) return 3;
				if (sdFile.getName().contains(":")) return 3;
				if (sdFile.getName().contains("/")) return 3;
				if (sdFile.getName().contains("\\")) return 3;
				if (sdFile.getName().contains("|")) return 3;
				if (sdFile.getName().contains("?")) return 3;
				if (sdFile.getName().contains("*")) return 3;
				return 1;
			} catch (DocumentException e) {
				e.printStackTrace();
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
					sdFile.delete();
				}
				return 2;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Errors from dismissing the progress dialog are printed and ignored, so the result
			// toast still appears.
			try {
				if (pd.isShowing()) pd.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (result ==0) {
				Toast.makeText(ctx, ctx.getString(R.string.saved_file_sd) + sdFile, Toast.LENGTH_LONG).show();
				FileUtil.openFile(ctx, sdFile);
			}

			if (result == 1) Toast.makeText(ctx, R.string.error_save_sd,Toast.LENGTH_LONG).show();
			if (result == 2) Toast.makeText(ctx, R.string.error_write_file,Toast.LENGTH_LONG).show();
			if (result == 3) Toast.makeText(ctx, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *",Toast.LENGTH_LONG).show();
		}
	}
}
