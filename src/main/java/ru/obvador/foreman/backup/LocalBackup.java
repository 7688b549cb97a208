/*
 * Screen that makes a manual copy of the app's databases and settings on external storage, toggles
 * automatic local backup, and starts a restore. onCreate lists the database files that currently
 * exist, then update shows the date of the last backup when the backup folder is present. The
 * backup button asks for overwrite confirmation if a backup folder already exists, then runs Write
 * in the background. Write copies each listed database and the preferences XML into the folder,
 * and on success shows a toast and calls update again to refresh the date. The restore button
 * hands the backup names to Restore.
 */
package ru.obvador.foreman.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class LocalBackup extends BaseFragActivity {
	AlertDialog alert;
	Context ctx;
	Button save,restore;
	TextView date,account_name;
	Context mContext;
	CheckBox auto_save;
	/**
	 * Backup folder, set in update and used by Write and the overwrite dialog; it is null until
	 * update runs.
	 */
	File sdPath;
	/**
	 * True when the backup folder existed at the last update, which decides whether a backup asks
	 * for confirmation; Write overwrites it with the mkdir result, and a successful Write calls
	 * update, which sets it from the exists check again.
	 */
	boolean success;
	SharedPreferences prefs;
	String[] db_name;
	LinearLayout ll;
	/**
	 * Holds only database names found in the database directory during onCreate; Write copies
	 * exactly these, so a database created later is left out until the screen is created again.
	 */
	List<String> files = new ArrayList<>();
	private final static String TAG = "LocalBackup";
	int count=0;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTheme(R.style.MyDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		ctx = this;
		ProgressBar bar = findViewById(R.id.progressBar);
		account_name =  findViewById(R.id.account_name);
		account_name.setText(R.string.local_reserve);
		ll = findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		save = findViewById(R.id.backup);
		restore = findViewById(R.id.restore);
		date = findViewById(R.id.Text);
		auto_save = findViewById(R.id.auto_save);
		mContext = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		auto_save.setOnClickListener(ClickListener);
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		db_name = getResources().getStringArray(R.array.array_list_backup);
		// Each candidate is checked so Write never opens a missing database; if none exist, Write
		// still backs up Settings.
		if (ctx.getDatabasePath("smeta.db").exists()) files.add("smeta.db");
		if (ctx.getDatabasePath("finance.db").exists()) files.add("finance.db");
		if (ctx.getDatabasePath("note.db").exists()) files.add("note.db");
		if (ctx.getDatabasePath("saved_activity.db").exists()) files.add("saved_activity.db");
		if (ctx.getDatabasePath("consumption.db").exists()) files.add("consumption.db");
	   // update must run after the views are bound, since it writes to auto_save, date and ll.
	   update();
	   // Permission is requested only on first creation, not when the activity is recreated from
	   // saved state.
	   if (savedInstanceState == null) new Permission().Storage(this);
	}	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here keeps the progress dialog from staying on screen once the activity
		// pauses or is destroyed.
		prg_stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prg_stop();
	}
	void prg_stop() {
		if (progress != null && progress.isShowing()) {
			progress.cancel();
		}
	}
	void update(){
		sdPath = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path_backup));
		// Only the app folder is created here; success then reflects whether the backup folder
		// itself exists.
		success = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/").mkdir();
		success = sdPath.exists();
		auto_save.setChecked(PrefsUtil.auto_save());
		if (success) {
			// The date line and ll become visible only when a backup folder exists; otherwise ll
			// stays hidden as set in onCreate.
			date.setText(String.format("%s: %s", getString(R.string.last_backup), FileUtil.getLastMod(sdPath)));
			ll.setVisibility(View.VISIBLE);
		}
	}
	private final View.OnClickListener ClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  // Saves the checkbox state on every click; apply writes it asynchronously, so the
			  // click handler does not wait on disk.
			  prefs.edit().putBoolean("auto_backup_", auto_save.isChecked()).apply();
		  }
	};
	private void DialogSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message includes the folder's last modification time so the user sees which backup
		// would be replaced.
		builder.setMessage(ctx.getString(R.string.file_overwrite_db, FileUtil.getLastMod(sdPath)));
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
				// Declining closes the whole screen, not just the dialog.
				finish();
			 }
		 });
		builder.setCancelable(true);
		alert = builder.create();
		alert.show();
	}
	/**
	 * Shows a message given by resource id, then closes the activity.
	 */
	private void suicide(int mes){
		Toast.makeText(this,mes,Toast.LENGTH_LONG).show();
		this.finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup:
				// Without an existing backup folder there is nothing to overwrite, so the copy
				// starts without confirmation.
				if (success) {
					DialogSave();
				} else {
					new Write().execute();
				}
		  break;
		case R.id.restore:
				// Restore does its own storage, permission and confirmation checks; it receives
				// the whole backup name array, not only the databases found in onCreate.
				new Restore(this,getResources().getStringArray(R.array.array_list_backup));
		}
	}
	public void updateMass(){
		progress.setMessage(String.format("%s... %s %s" , getString(R.string.loading), (count*23),getString(R.string.percent)));
	}
	public void updateProgress(int procent){
		progress.setProgress(procent);
	}
	public void showProgress(String title){
		// A new dialog is created only when progress is null; otherwise the one from onCreate is
		// reused and switched to a horizontal bar from 0 to 100.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setCancelable(false);
		}
		// A dialog already showing is dismissed first, so show is called fresh with the new title.
		if (progress.isShowing()) {
			progress.dismiss();
		}
		progress.setMax(100);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(title);
		progress.show();
	}

	class Write extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
			   	 	// Creates the folder when missing, which the FileOutputStream calls below
			   	 	// need.
			   	 	success = sdPath.mkdir();
				   for (String base : files){
						   String outFileName = sdPath + "/" + base;
						   // Both streams close automatically, even when a copy throws; the first
						   // failure ends the loop, so later databases are not copied and code 2
						   // is returned.
						   try (FileInputStream in = new FileInputStream(ctx
									   .getDatabasePath(base));
								OutputStream out = new FileOutputStream(outFileName)) {
						   byte[] buf = new byte[1024];int len;
						   while ((len = in.read(buf)) > 0)
							   out.write(buf, 0, len);
						   out.flush();
						   }
				   }
					// The settings copy is named Settings, the name Restore looks for.
					String outFileName_s = sdPath + "/Settings";
					try (FileInputStream in_s = new FileInputStream(getFilesDir().getParent() + "/shared_prefs/ru.obvador.foreman_preferences.xml");
						 OutputStream out_s = new FileOutputStream(outFileName_s)) {
					byte[] buf_s = new byte[1024];int len_s;
					while ((len_s = in_s.read(buf_s)) > 0)
						out_s.write(buf_s, 0, len_s);
					out_s.flush();
					}
					return (0);
				} catch (ArrayIndexOutOfBoundsException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
					return 2;
				} catch (UnsupportedEncodingException | FileNotFoundException e) {
						FirebaseCrashlytics.getInstance().recordException(e);
						FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
						return 2;
				   } catch (IOException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					FirebaseCrashlytics.getInstance().log(getClass().getName() + ": " + e.getMessage());
					   return 2;
				   }
		}
		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			if(res==0) {
				Toast.makeText(ctx,ctx.getString(R.string.saved),Toast.LENGTH_LONG).show();
				// Refreshing after success makes the date show the new backup and ll become
				// visible on the first backup.
				update();
			}
			if(res==1) Toast.makeText(ctx,ctx.getString(R.string.error_format_file),Toast.LENGTH_LONG).show();
			if(res==2) Toast.makeText(ctx,ctx.getString(R.string.error_read),Toast.LENGTH_LONG).show();
			if(res==3) Toast.makeText(ctx,ctx.getString(R.string.error_read),Toast.LENGTH_LONG).show();
		}
	}
}
