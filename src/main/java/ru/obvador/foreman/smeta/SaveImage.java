/*
 * Saves a bitmap as a timestamp-named JPEG in the estimates folder on storage and reports the
 * result by toast. The constructor checks storage and permission, opens the database, builds the
 * file name from the current time and starts SaveImageTask. That task compresses the image off the
 * UI thread and then closes the database.
 */
package ru.obvador.foreman.smeta;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;

public class SaveImage {

	DBSmeta db;
	Context context;
	Bitmap bitmap;
	File outDir;
	File outFile;
	boolean dirReady;
	Long recordId;

	public SaveImage(Context context, long recordId, Bitmap bitmap) {
		this.context = context;
		this.recordId = recordId;
		this.bitmap = bitmap;
		// If storage is unavailable or permission is missing, nothing is written and no task
		// starts.
		if (!StorageUtil.State(context)) return;
		if (!new Permission().Storage(context)) return;
		db = new DBSmeta(context);
		db.selectName(recordId).getName();
		outDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.smeta_folder) + "/");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentTimeStamp = dateFormat.format(new Date());
		// The name has no extension here; writeJpeg appends .jpg, giving a file named in the form
		// yyyyMMdd_HHmmss.jpg.
		outFile = new File(outDir, currentTimeStamp);
		dirReady = outFile.getParentFile().exists() || outFile.getParentFile().mkdirs();
		new SaveImageTask().execute();
	}


	final class SaveImageTask extends AsyncTask {

		final ProgressDialog progress = new ProgressDialog(context);

		@Override
		protected Object doInBackground(Object[] p1) {
			return writeJpeg();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.cancel();
			// Closed for every outcome once the background write is done.
			db.close();
			if ((int) result == 0) {
				Toast.makeText(context, context.getString(R.string.saved_file_sd) + outFile, Toast.LENGTH_LONG).show();
			}
			if ((int) result == 1) {
				Toast.makeText(context, R.string.error_free_memory, Toast.LENGTH_LONG).show();
			}
			if ((int) result == 2) {
				Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
			}
			if ((int) result == 3) {
				Toast.makeText(context, "Название не может содержать сиволы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage(context.getString(R.string.wait));
			progress.show();
		}

		/**
		 * Compresses at quality 100, the highest JPEG setting, and returns 0 on success, 2 if the
		 * file cannot be opened, and 1 on a later I/O error.
		 */
		private Integer writeJpeg(){
			try {
				FileOutputStream out = new FileOutputStream(outFile + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch(FileNotFoundException e){
				e.printStackTrace();
				return 2;
			} catch(IOException e){
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
	}
}
