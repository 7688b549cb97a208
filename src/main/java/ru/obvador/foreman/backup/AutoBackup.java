/*
 * Copies one database and the app's default preferences XML to a backup folder on external
 * storage, and can also start the Drive backup, with no user interaction. The constructor does all
 * the work. It checks storage state and permission, then resolves the backup folder. It starts the
 * Drive backup if that setting is on, and then runs Write off the main thread if auto-save is on.
 * Write copies the database named in the constructor to a file of the same name and the
 * preferences to a file named Settings, and onPostExecute shows a toast only for an error code.
 */
package ru.obvador.foreman.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup_gd.AutoGDrive;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class AutoBackup {
	AlertDialog alert;
	Context ctx;
	String base;
	File sdPath;
	List<String> files = new ArrayList<>();
	boolean success;
	public AutoBackup(Context ctx, String db_name) {
		this.ctx = ctx;
		this.base = db_name;
		// If either check fails, sdPath stays null and both backups are skipped, so Write never
		// starts without a resolved folder.
		if (!StorageUtil.State(ctx)) return;
		if (!new Permission().Storage(this.ctx)) return;
		sdPath = new File(FileUtil.Storage() + "/" + this.ctx.getString(R.string.app_path) + "/backup");
		// This mkdir creates only the app folder, not backup; its result is overwritten at once,
		// so success ends up holding whether the backup folder exists.
		success = new File(FileUtil.Storage() + "/" + this.ctx.getString(R.string.app_path) + "/").mkdir();
		success = sdPath.exists();
		// The Drive backup is started independently of the local one, so both can run in the same
		// call.
		if (PrefsUtil.auto_backup_gd()) new AutoGDrive(this.ctx);
		if(PrefsUtil.auto_save()) new Write().execute();
	}

	class Write extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
			   	 	// Creates the backup folder on first use; mkdir returns false when it already
			   	 	// exists, and the copy below proceeds either way.
			   	 	success = sdPath.mkdir();
				try (FileInputStream in = new FileInputStream(ctx
							   .getDatabasePath(base))) {
					   String outFileName = sdPath + "/" + base;

					   try (OutputStream out = new FileOutputStream(outFileName)) {
					   // Copies in 1 KB chunks until read returns -1 at end of file; with a
					   // non-empty buffer read does not return 0, so the loop ends only at end of
					   // file.
					   byte[] buf = new byte[1024];int len;
					   while ((len = in.read(buf)) > 0)
						   out.write(buf, 0, len);
					   out.flush();
					   out.close();
					   }
					   in.close();
				}

				// The default preferences file sits in shared_prefs beside the files directory, so
				// the path is built from the parent of getFilesDir().
				try (FileInputStream in_s = new FileInputStream(ctx.getFilesDir().getParent() + "/shared_prefs/ru.obvador.foreman_preferences.xml")) {
					  String outFileName_s = sdPath + "/Settings";

					   try (OutputStream out_s = new FileOutputStream(outFileName_s)) {
					   byte[] buf_s = new byte[1024];int len_s;
					   while ((len_s = in_s.read(buf_s)) > 0)
						   out_s.write(buf_s, 0, len_s);
					   out_s.flush();
				out_s.close();
					   }
				in_s.close();
				}
					return (0);
				} catch (ArrayIndexOutOfBoundsException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
					// Code 2 maps to the read-error toast in onPostExecute.
					return 2;
				} catch (UnsupportedEncodingException | FileNotFoundException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
				} catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
				   return 2;
			} 
				   return 0;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			if(res==1) Toast.makeText(ctx,ctx.getString(R.string.error_format_file),Toast.LENGTH_LONG).show();
			if(res==2) Toast.makeText(ctx,ctx.getString(R.string.error_read),Toast.LENGTH_LONG).show();
			if(res==3) Toast.makeText(ctx,ctx.getString(R.string.error_read),Toast.LENGTH_LONG).show();
		}
	}
}
