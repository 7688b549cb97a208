/*
 * Restores databases and settings from the backup folder on external storage. The constructor
 * checks storage and permission. If any name in the given array has a file in the folder, it asks
 * for confirmation; otherwise it starts Write at once. Write returns code 3 when
 * FileUtil.check_base(sdPath) is true. Otherwise it copies each present, non-empty backup file
 * over the database of the same name, and when it reaches Settings it restores preferences and
 * opens the settings screen. onPostExecute maps the result code to a toast.
 */
package ru.obvador.foreman.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Restore {
	AlertDialog alert;
	Context ctx;
	File sdPath;
	String[] db_name;
	public Restore(Context ctx, String[] db_name) {
		this.ctx = ctx;
		this.db_name = db_name;
		if (!StorageUtil.State(ctx)) return;
		if (!new Permission().Storage(ctx)) return;
		// Children of this folder are resolved with new File(sdPath, base), as in hasBackup and
		// Write.
		sdPath = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/backup/");
		if (hasBackup()){
			Dialog();
		}else
		new Write().execute();
	}
	// Any backup file replaces current data, so it is confirmed first.
	private boolean hasBackup() {
		for (String base : db_name)
			if (new File(sdPath, base).exists()) return true;
		return false;
	}
	private void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(ctx.getString(R.string.overwrite_db));
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						new Write().execute();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.cancel();
					}
				});
		builder.setCancelable(true);
		alert = builder.create();
		alert.show();
	}
	class Write extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shown in onPreExecute and cancelled in onPostExecute, so it covers the whole restore.
		 */
		final ProgressDialog pd = new ProgressDialog(ctx);
		/**
		 * Holds the last name whose backup file existed, so a code 2 toast can name that database.
		 */
		String Db_name;

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
    	}
		
		@Override
		protected Integer doInBackground(Void... params) {
					if (FileUtil.check_base(sdPath)) return 3;
					try{
					for (String base : db_name){
					File sdFile = new File(sdPath, base);
					if (sdFile.exists()){
						Db_name = base;
						// Processing stops at Settings, so names after it in the array are not
						// restored.
						if(base.equals("Settings")){
							RestorePrefs();
							break;
						} else {
							FileInputStream in = null;
							OutputStream out = null;
							try {
								// an empty backup database is skipped
								if (FileUtil.check_base_empty(sdPath, base)) continue;
								in = new FileInputStream(sdFile);
								// Opening the output truncates the live database, so its contents
								// are replaced in place by the backup bytes.
								out = new FileOutputStream(ctx.getDatabasePath(base));
								byte[] buffer = new byte[1024];int length;
								while ((length = in.read(buffer)) > 0)
								out.write(buffer, 0, length);
							} catch (FileNotFoundException e) {
								// The finally block still runs before this return and closes any
								// stream that was opened.
								return 2;
							}finally{
								if (out != null) {
									out.flush();
								}
								if (out != null) out.close();
								if (in != null) in.close();
							}
						}
					}
					}
				} catch (IOException e) {
					// An IOException from reading, writing, flushing or closing any file gives
					// code 1.
					return 1;
				}
			return 0;
		}
		
    	@Override
    	protected void onPostExecute(Integer result) {
    		super.onPostExecute(result);
    		pd.cancel();
        	switch(result){
        	case 0:
        		ViewUtils.toast(ctx,R.string.ok_db);
        		break;
        	case 1:
        		ViewUtils.toastLong(ctx,R.string.error_read_db);
        		break;
        	case 2:
        		// For code 2, a missing backup file gets a message naming the database; otherwise
        		// the generic read error is shown.
        		if (!new File(sdPath,Db_name).exists()) ViewUtils.toast(ctx, "База"+" "+Db_name+" "+ctx.getString(R.string.file_missing));
        		else ViewUtils.toastLong(ctx,R.string.error_read_db);
        		break;
        	case 3:
        		ViewUtils.toastLong(ctx,ctx.getString(R.string.error_base_old));
			}
		}
 	}

	private void RestorePrefs(){
		try {
			FileUtil.setPrefsXML(new FileInputStream(new File(sdPath,"Settings")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
			// FLAG_ACTIVITY_CLEAR_TOP clears any activities above the settings screen if it is
			// already in the stack; the screen is started even when the Settings file could not be
			// opened.
			ctx.startActivity(new Intent(ctx, MyPreferenceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}


}
