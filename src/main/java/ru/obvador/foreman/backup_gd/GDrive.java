/*
 * An activity signs the user in to Google with only the Drive app-data scope, builds a Drive
 * client, and backs up or restores the database files named in a string-array resource. onCreate
 * shows a progress dialog and starts sign-in. The result comes back through onActivityResult and
 * handleSignInResult, which builds a DriveServiceHelper and calls query to fill arr with the
 * stored files. The backup button goes DialogSave, then save, then createDataFile, save2 or
 * upLoadContent. Restore goes through load and ends in Restore. These chains share the fields
 * count, arr, progress and h, and handle one file per step.
 */
package ru.obvador.foreman.backup_gd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class GDrive extends BaseFragActivity {
	private static final String TAG = "GDrive";
	/**
	 * Request code for the sign-in intent; onActivityResult checks it before reading the result.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private ProgressDialog progress;
	private DriveServiceHelper mDriveServiceHelper;
	AlertDialog alert;
	Button save, restore;
	CheckBox auto_save;
	SharedPreferences prefs;
	Context mContext;
	TextView account_name, date;
	Handler h;
	/**
	 * Index shared by the create, upload and download chains, used on db_name or arr. Each chain
	 * expects it to be 0 at the start and sets it back to 0 when it finishes or fails.
	 */
	int count = 0;
	LinearLayout ll;
	Map<String, String> m;
	/**
	 * One map per Drive file, with keys "name" and "id". query rebuilds it, and upLoadContent and
	 * load read it by count.
	 */
	ArrayList<Map<String, String>> arr;
	String[] db_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		account_name = (TextView) findViewById(R.id.account_name);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		save = (Button) findViewById(R.id.backup);
		// The button keeps the no-connection text until a successful sign-in replaces it with the
		// save label.
		save.setText(R.string.error_no_connection);
		restore = (Button) findViewById(R.id.restore);
		date = (TextView) findViewById(R.id.Text);
		auto_save = (CheckBox) findViewById(R.id.auto_save);
		mContext = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		auto_save.setChecked(PrefsUtil.auto_backup_gd());
		auto_save.setOnClickListener(ClickListener);
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setMessage(String.format("%s...", getString(R.string.connect)));
		progress.show();
		requestSignIn();
		// Assigned after requestSignIn, but the sign-in result only arrives later through
		// onActivityResult, so db_name is set before any create chain reads it.
		db_name = getResources().getStringArray(R.array.array_list_backup);
		// The storage permission is requested only on a fresh start, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) {
			new Permission().Storage(this);
		}
	}

	private void requestSignIn() {
		GoogleSignInOptions signInOptions =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
						.build();
		GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
		startActivityIfNeeded(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
				// Only an OK result that carries data closes the progress dialog and goes on to
				// read the account.
				if (resultCode == RESULT_OK && data != null) {
					progress.cancel();
					handleSignInResult(data);
				}
				break;
		}
	}

	private void handleSignInResult(Intent data) {
		GoogleSignIn.getSignedInAccountFromIntent(data)
				.addOnSuccessListener(googleAccount -> {
					account_name.setText(googleAccount.getEmail());
					save.setText(R.string.save_data);
					Log.d(TAG, "Signed in as " + googleAccount.getEmail());
					// The credential asks for the same DRIVE_APPDATA scope that sign-in requested,
					// bound to the chosen account. The client uses the root URL supplied by
					// DriveServiceHelper.
					GoogleAccountCredential credential =
							GoogleAccountCredential.usingOAuth2(
								this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
					credential.setSelectedAccount(googleAccount.getAccount());
					Drive googleDriveService =
							new Drive.Builder(
									new NetHttpTransport(),
									new GsonFactory(),
									credential)
									.setApplicationName("ПРОраб")
									.setRootUrl(DriveServiceHelper.rootUrl())
									.build();
					mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
					query();
				})
				.addOnFailureListener(exception -> {
					suicide(R.string.err_author);
					Log.e(TAG, "Unable to sign in.", exception);
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the progress dialog before the activity goes away; onPause and onDestroy do the
		// same.
		prg_stop();
		finish();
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
		prg_stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prg_stop();
	}

	/**
	 * Does nothing unless the dialog exists and is showing, so the lifecycle methods can call it
	 * repeatedly.
	 */
	void prg_stop() {
		if (progress != null && progress.isShowing())
			progress.cancel();
	}

	//запрашиваем файлы на диске
	private void query() {
		if (mDriveServiceHelper == null) {
			Log.d(TAG, "mDriveServiceHelper == null");
		} else {
			mDriveServiceHelper.queryFiles().addOnSuccessListener(fileList -> {
				// With no files, the row holding the last-save date stays hidden. Otherwise the
				// date comes from the first file in whatever order queryFiles returns them.
				if (fileList.getFiles().size() == 0) {
					ll.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.VISIBLE);
					date.setText(String.format("Последнее сохранение: %s",
							PrefsUtil.sdf_date_min().format(fileList.getFiles().get(0).getModifiedTime().getValue())));
				}
				// Replaces arr completely, so the next upload or restore uses the ids from this
				// listing.
				arr = new ArrayList<>();
				for (File file : fileList.getFiles()) {
					m = new HashMap<>();
					m.put("name", file.getName());
					m.put("id", file.getId());
					arr.add(m);
					Logger.L(file.getName());
				}
				prg_stop();
			})
					.addOnFailureListener(exception -> {
						// On failure the backup button shows the no-connection text and stops
						// taking clicks.
						save.setText(R.string.error_no_connection);
						save.setClickable(false);
						Log.e(TAG, "Unable to query files.", exception);
					});
		}
	}

	public void save2() {
		if (mDriveServiceHelper == null) {
			Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
		} else {
			// Calls delFile for each existing file id, then starts createDataFile right after the
			// loop to write the full set again.
			mDriveServiceHelper.queryFiles().addOnSuccessListener(fileList -> {
					if (fileList.getFiles().size() != 0) {
						for (File file : fileList.getFiles())
							mDriveServiceHelper.delFile(file.getId());
					}
					createDataFile();
	})
	.addOnFailureListener(exception -> {
		prg_stop();
		Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
		Log.e(TAG, "Unable to query files.", exception);
	});
}
	}

	public void save() {
		if (mDriveServiceHelper == null) {
			Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
		} else {
			// Picks a strategy from the file count. With 0 files every database is created. With
			// more than 6, for example 7, save2 deletes them all and recreates them. With 1 to 6,
			// upLoadContent overwrites the existing files by id. count is not reset here and
			// relies on the previous chain having reset it.
			mDriveServiceHelper.queryFiles().addOnSuccessListener(fileList -> {
						if (fileList.getFiles().size() == 0)
							createDataFile();
						else if (fileList.getFiles().size() > 6)
							save2();
						else
							upLoadContent();
					})
					.addOnFailureListener(exception -> {
						prg_stop();
						Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
						Log.e(TAG, "Unable to query files.", exception);
					});
		}
	}

	//создаем файлы на диске, если их нет, и кладем в них данные из БД
	public void createDataFile() {
		if (mDriveServiceHelper == null) {
			Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
		}else {
			new Thread(new Runnable() {
				public void run() {
					// Creates the file for db_name[count]. Success listeners without an executor
					// run on the main thread, so the next recursive step and the toasts start
					// there. Example: with 5 names, count runs from 0 to 4, and at count 4 the
					// test 4 < 4 fails, so the chain re-queries and sends message 0.
					mDriveServiceHelper.createDB(db_name[count])
							.addOnSuccessListener(fileId -> {
								if (count < (db_name.length - 1)) {
									updateMass();
									count++;
									createDataFile();
								} else {
									count = 0;
									query();
									h.sendEmptyMessage(0);
								}
							})
					.addOnFailureListener(exception -> {
						count = 0;
						prg_stop();
						Toast.makeText(GDrive.this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
						Log.e(TAG, "Couldn't create file.", exception);
					});
				}
			}).start();
			// The handler is built on the calling thread, which is the main thread for the first
			// call and for the recursive calls made from listeners. It is only read after the
			// remote call succeeds.
			h = new MyVeryOwnHandler(this);
		}
	}

	private void upLoadContent() {
		if (mDriveServiceHelper == null) {
			Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					// Overwrites arr[count] using its id and name. It repeats through arr the same
					// way createDataFile repeats through db_name.
					mDriveServiceHelper.updateDB(arr.get(count).get("id"), arr.get(count).get("name"))
							.addOnSuccessListener(fileId -> {
										if (count < (arr.size() - 1)) {
											updateMass();
											count++;
											upLoadContent();
										} else {
											count = 0;
											query();
											h.sendEmptyMessage(0);
										}
									})
							.addOnFailureListener(exception -> {
								count = 0;
								prg_stop();
								Toast.makeText(GDrive.this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
								Log.e(TAG, "Couldn't upload file.", exception);
							});
				}
			}).start();
			h = new MyVeryOwnHandler(this);
		}
	}

	//скачиваем бэкап на устройство
	public void load() {
		Log.d(TAG, "load......");
	if (mDriveServiceHelper == null) {
		Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
	}else {
		// arr.get(count) is read before any size check, so arr must hold at least one entry when a
		// restore starts.
		mDriveServiceHelper.download(arr.get(count).get("id"), arr.get(count).get("name"))
			.addOnSuccessListener(b -> {
				if (count < (arr.size() - 1)) {
					updateMass();
					count++;
					load();
				} else {
					//завершено
					count = 0;
					// The Restore step runs only while the activity's view is still shown, so
					// leaving mid-download skips it.
					if (getWindow().getDecorView().getRootView().isShown())
						new Restore(this, db_name);
					prg_stop();
				}
				Logger.L(b);
	})
		.addOnFailureListener(exception -> {
			count = 0;
			prg_stop();
			Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
			Log.e(TAG, "Couldn't load file.", exception);
		});
}
	}


	private class DownloadTask extends AsyncTask<String, Integer, String> {
		public DownloadTask(Context context) {
		}
		@Override
		protected String doInBackground(String... f_url) {
			// count advances only inside the success listener, so the loop exits only once those
			// callbacks have moved count to 5.
			while (count<5) {
				mDriveServiceHelper.download(arr.get(count).get("id"), arr.get(count).get("name"))
				.addOnSuccessListener(b -> {
					if (count < 5) {
						// Maps count 0 to 4 onto 0 to 68 percent in steps of 17.
						publishProgress(count * 17);
						count++;
						Logger.L(b);
					} else {
						count = 0;
						new Restore(GDrive.this, db_name);
						prg_stop();
					}
				})
					.addOnFailureListener(exception ->
					Log.e(TAG, "Couldn't load file.", exception));
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.show();
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The parameter named progress hides the dialog field, so the outer instance is named
			// explicitly.
			GDrive.this.progress.setProgress(progress[0]);
		}
		@Override
		protected void onPostExecute(String result) {
		progress.dismiss();
		if (result != null) {
			Toast.makeText(GDrive.this,
				"Download error: " + result, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(GDrive.this,
				"File downloaded", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static handler holding only a Context. Message 0 shows the saved toast and message 1 shows
	 * the read-error toast. The shown chains send only 0.
	 */
	private static class MyVeryOwnHandler extends Handler {
		Context ctx;
		public MyVeryOwnHandler(Context context) {
			this.ctx = context;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(ctx, R.string.saved, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(ctx, R.string.error_read_db, Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	//диалог переписи файлов
	private void DialogSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.overwrite_db_server));

		// Yes starts save and shows progress only if a Drive helper exists; otherwise the activity
		// shows the authorisation error and closes. No simply closes the activity.
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						if (mDriveServiceHelper != null) {
							save();
							updateMass();
							progress.show();
						} else
							suicide(R.string.err_author);
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.cancel();
						finish();
					}
				});
		builder.setCancelable(true);
		alert = builder.create();
		alert.show();
	}

	private final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stores the checkbox state under "auto_backup_gd" and warns the user when automatic
			// backup is turned on. onClick repeats the same logic for the auto_save id.
			prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
			if (auto_save.isChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GDrive.this);
				builder.setTitle(getString(R.string.warning)).setMessage(R.string.warning_save_gd)
						.setPositiveButton(getString(R.string.full_ok),
								(dialogInterface, i) -> dialogInterface.cancel());
				builder.create().show();
			}
		}
	};

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backup) {
			DialogSave();
		} else if (id == R.id.restore) {
			// The percentage uses count before it is reset, so it normally reads 0.
			progress.setMessage(String.format("%s... %s %s",
					getString(R.string.loading), count * 17, getString(R.string.percent)));
			progress.show();
			// Reset before load, because load starts from arr[count].
			count = 0;
			load();
		} else if (id == R.id.auto_save) {
			prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
			if (auto_save.isChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.warning)).setMessage(R.string.warning_save_gd)
						.setPositiveButton(getString(R.string.full_ok),
								(dialogInterface, i) -> dialogInterface.cancel());
				builder.create().show();
			}
		}
	}

	/**
	 * Shows the given string resource as a long toast and then closes the activity.
	 */
	private void suicide(int data) {
		Toast.makeText(this, data, Toast.LENGTH_LONG).show();
		finish();
	}

	public void updateMass() {
		// Called before count is incremented, so after the fourth file (count 3) the message reads
		// 69 percent. This step of 23 differs from the 17 used on the restore path.
		progress.setMessage(String.format("%s... %s %s",
				getString(R.string.loading), count * 23, getString(R.string.percent)));
	}

	public void updateProgress(int progress) {
		this.progress.setProgress(progress);
	}

	/**
	 * Recreates the dialog if it is missing and closes any showing instance. It then switches to
	 * the horizontal 0 to 100 style before show, since ProgressDialog needs the style set before
	 * it is first shown.
	 */
	public void showProgress(String message) {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setCancelable(false);
		}
		if (progress.isShowing()) {
			progress.dismiss();
		}
		progress.setMax(100);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(message);
		progress.show();
	}
}
