/*
 * Connects a Google Drive API client for the chosen account and moves the app's local database
 * files to and from the Drive root, matching them by title. Connecting starts a title query.
 * createData uploads each name in databaseNames, overwriting a matching Drive file or creating a
 * new one through createDataFile, while get finds each match and hands it to getContent, which
 * copies it over the local file. All Drive calls are asynchronous and report through result
 * callbacks, and several of those callbacks write the shared driveId, currentQuery and
 * currentFileName fields. The account picker and connection resolution come back through
 * onActivityResult, which rebuilds or reconnects the client.
 */
package ru.obvador.foreman.gd;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * The activity is the listener for connection and failure, so onConnected and onConnectionFailed
 * run for every client it builds.
 */
@SuppressWarnings("FieldCanBeLocal")
public class Main extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code for startResolutionForResult; onActivityResult reconnects on RESULT_OK for it
	 * and otherwise shows an error toast and finishes.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 123;
	/**
	 * Request code for the account picker, whose result carries the picked account name.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	/**
	 * Static, so the last picked or stored address is shared by all instances; onCreate and
	 * onResume reload it from PrefsUtil.
	 */
	private static String accountEmail = null;
	static final String logTag = Main.class.getSimpleName();
	/**
	 * Last query built by createData or get; each loop pass replaces it.
	 */
	Query currentQuery;
	/**
	 * Set by get to the name whose download was started most recently.
	 */
	String currentFileName;
	/**
	 * Filled in onResume; createData and get iterate over it, so they rely on onResume having run
	 * first.
	 */
	String[] databaseNames;
	GoogleApiClient apiClient;
	ProgressDialog progressDialog;
	/**
	 * Id of the last file seen by a query or created by createDataFile; several callbacks set it.
	 */
	DriveId driveId;
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		accountEmail = PrefsUtil.email();
		// Skipped when restoring from saved state, and in that case onResume builds a client with
		// no account name instead.
		if (savedInstanceState == null) {
			if (apiClient == null) {
				// Create the API client and bind it to an instance variable.
				// We use this instance as the callback for connection and connection
				// failures.
				apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
						.addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this).setAccountName(accountEmail).build();
			}
			// Connect the client.
			apiClient.connect();
		}
		// Starts as an indeterminate dialog; showProgress later switches it to a horizontal bar
		// from 0 to 100.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		accountEmail = PrefsUtil.email();
		// A client built here gets no account name and no app-folder scope; an existing client
		// keeps the settings it was built with.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		// Connects again on every resume because onPause disconnects.
		apiClient.connect();
		// Local database file names, resolved with getDatabasePath and matched against Drive file
		// titles.
		databaseNames = new String[]{"smeta.db", "finance.db", "materials.db", "note.db", "saved_activity.db", "consumption.db"};
	}

	@Override
	protected void onPause() {
		if (null != apiClient) {
			apiClient.disconnect();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.d(logTag, "onConnected......");
		// The query searches all files the client can see by this title, not only the root folder.
		Query query = new Query.Builder()
				.addFilter(Filters.eq(SearchableField.TITLE, "smeta.db")).build();

		Drive.DriveApi.query(apiClient, query)
				.setResultCallback(new ResultCallback() {
					@Override
					public void onResult(@NonNull Result result) {
						DriveApi.MetadataBufferResult res=(DriveApi.MetadataBufferResult)result;
						Log.d(logTag, "onResult......"+res.getStatus().isSuccess());
						int i = 0;
						if (res.getStatus().isSuccess()) {
							// Each match stores its id in driveId and starts a root-folder search
							// by the same title, so two matches start two searches.
							for (Metadata m : res.getMetadataBuffer()) {
								driveId = m.getDriveId();
								Log.d(logTag, "driveFileId:" + driveId);
								search("smeta.db");
								i++;
							}
							res.getMetadataBuffer().release();
							Log.d(logTag, "onResult......"+i);
						}
					}
				});
	}

	/**
	 * Queries the root folder's children by title on a new thread and logs the id, folder flag and
	 * title of the first valid, untrashed entry; nothing is returned to the caller.
	 */
	public void search(final String fname) {
		final Query query = new Query.Builder()
				.addFilter(Filters.eq(SearchableField.TITLE, fname)).build();

		final DriveFolder folder= Drive.DriveApi.getRootFolder(apiClient);

		new Thread (new Runnable() {
			@Override
			public void run() {
				folder.queryChildren(apiClient,query)
						.setResultCallback(new ResultCallback() {
							@Override
							public void onResult(@NonNull Result result) {
								DriveApi.MetadataBufferResult res=(DriveApi.MetadataBufferResult)result;
								if(res.getStatus().isSuccess()) {
									for (Metadata m : res.getMetadataBuffer()) {

										// Skips null, stale or trashed entries so that only a live
										// file is logged.
										if (m == null || !m.isDataValid() || m.isTrashed()) {
											continue;
										}

										Log.d("dddd", "  "+m.getDriveId().encodeToString()+"    "+m.isFolder()+"     "+m.getTitle());
										break;
									}
									res.getMetadataBuffer().release();
									ExecutorService es= Executors.newSingleThreadExecutor();
									es.shutdown();
								}
							}
						});
			}
		}).start();
	}

	/**
	 * For each database name, a title query decides the path: if Drive holds files of that title,
	 * the last match's contents are replaced with the local file; otherwise createDataFile makes a
	 * new file. The loop only starts queries, so their callbacks can arrive in any order.
	 */
	public void createData() {
		new Thread (new Runnable() {
			@Override
			public void run() {
				for (final String dbn : databaseNames) {
					// currentQuery is replaced on each pass, but each callback uses the final dbn,
					// so every result is handled under its own name.
					currentQuery = new Query.Builder()
							.addFilter(Filters.eq(SearchableField.TITLE, dbn)).build();

					Drive.DriveApi.query(apiClient, currentQuery)
							.setResultCallback(new ResultCallback() {
								@Override
								public void onResult(@NonNull Result result) {
									DriveApi.MetadataBufferResult res=(DriveApi.MetadataBufferResult)result;
									Log.d(logTag, "onResult......"+res.getStatus().isSuccess());
									int i = 0;
									if (res.getStatus().isSuccess()) {
										// After the loop driveId holds the last match; with three
										// files titled finance.db, only the third is overwritten.
										for (Metadata m : res.getMetadataBuffer()) {
											driveId = m.getDriveId();
											Log.d(logTag, "driveFileId:" + driveId);
											i++;
										}
										res.getMetadataBuffer().release();
										Log.d(logTag, "onResult......"+i);
										// i counts matches. Zero, or a query that did not succeed,
										// falls through to createDataFile.
										if (i != 0) {
											DriveFile file= driveId.asDriveFile();
											// Write-only mode gives contents whose output stream
											// replaces the file's data once committed.
											file.open(apiClient,DriveFile.MODE_WRITE_ONLY,new DriveFile.DownloadProgressListener() {
												@Override
												public void onProgress(long downloaded, long total) {
													// Whole percent, for example 512 of 2048 bytes gives
													// 25.
													int percent=(int)(100*downloaded/total);
													Log.d(logTag, String.format("Loading progress: %d percent", percent));

												}
											}).setResultCallback(new ResultCallback() {
												@Override
												public void onResult(@NonNull Result result) {
													DriveApi.DriveContentsResult r=(DriveApi.DriveContentsResult)result;
													if (r.getStatus().isSuccess()) {
														Log.d(logTag, "on..." + r.getDriveContents().getDriveId());
														DriveContents c = r.getDriveContents();
														OutputStream oos = c.getOutputStream();
														// Copies the local database in 1 KB chunks until
														// read returns -1 at end of file.
														final byte[] buf = new byte[1024];
														int i;
														try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(getApplicationContext().getDatabasePath(dbn)))) {
															while ((i = bis.read(buf)) != -1)
																oos.write(buf, 0, i);

														} catch (IOException e) {
															Log.i(logTag,"problem converting input stream to output stream: " + e);
															e.printStackTrace();
															// On a read failure the opened contents are
															// discarded, so the Drive file keeps its old data.
															c.discard(apiClient);
															return;
														}
														// A null change set keeps the file's existing title
														// and metadata and saves only the written bytes.
														c.commit(apiClient,null).setResultCallback(new ResultCallback() {
															@Override
															public void onResult(@NonNull Result result) {
																Status s=(Status) result;
																Log.d(logTag,"onResult..."+s);
																if(s.isSuccess());
															}
														});
													}
												}
											});
											// Returning here stops createDataFile from adding a
											// duplicate of a file that already exists.
											return;
										}
									}
									// if there are no results, just create it.
									createDataFile(dbn);
								}
							});
				}
			}
		}).start();
	}

	/**
	 * Creates a new starred file in the Drive root, titled dbn and filled with the local
	 * database's bytes. The steps run in order: newDriveContents, then a copy into its output
	 * stream, then createFile. Any failed step cancels the dialog and returns, and a failed copy
	 * also discards the contents first.
	 */
	public void createDataFile(final String dbn) {
		Log.i(logTag, "Creating new contents.");
		// The dialog is cancelled when creation finishes or fails.
		progressDialog.show();
		Drive.DriveApi.newDriveContents(apiClient)
				.setResultCallback(new ResultCallback() {
					@Override
					public void onResult(@NonNull Result result) {
						DriveApi.DriveContentsResult res = (DriveApi.DriveContentsResult) result;
						if (!res.getStatus().isSuccess()) {
							Log.i(logTag, "Failed to create new IOT file contents.");
							progressDialog.cancel();
							return;
						}
						// Otherwise, we can write our data to the new contents.
						// Get an output stream for the contents.
						DriveContents contents = res.getDriveContents();
						OutputStream oos = contents.getOutputStream();
						Log.i(logTag, "adding text file to outputstream...");

						final byte[] buf = new byte[1024];
						int i;
						try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(getApplicationContext().getDatabasePath(dbn)))) {
							while ((i = bis.read(buf)) != -1)
								oos.write(buf, 0, i);

						} catch (IOException e) {
							Log.i(logTag,"problem converting input stream to output stream: " + e);
							e.printStackTrace();
							// Releases the unused contents before giving up.
							contents.discard(apiClient);
							progressDialog.cancel();
							return;
						}
						// Create the initial metadata - MIME type and title.
						MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
								.setTitle(dbn)
								.setMimeType("text/plain")
								.setStarred(true).build();
						// Create the file in the root folder.
						Drive.DriveApi.getRootFolder(apiClient).createFile(apiClient, metadataChangeSet,
								contents).setResultCallback(new ResultCallback() {
							@Override
							public void onResult(@NonNull Result result) {
								// This res shadows the contents result of the enclosing callback.
								DriveFolder.DriveFileResult res = (DriveFolder.DriveFileResult) result;
								Log.d(logTag, "result..." + res.toString());
								if (!res.getStatus().isSuccess()) {
									progressDialog.cancel();
									return;
								}
								Log.d(logTag, "id..." + res.getDriveFile().getDriveId());
								// Stores the new file's id in the shared field.
								driveId = res.getDriveFile().getDriveId();
								progressDialog.cancel();
							}
						});
					}
				});
	}

	/**
	 * Restores every database name that has a Drive copy. Each title query that finds at least one
	 * match downloads the last match through getContent. Names with no Drive file leave the local
	 * database untouched.
	 */
	public void get() {
		new Thread (new Runnable() {
			@Override
			public void run() {
				for (final String dbn : databaseNames) {
					currentQuery = new Query.Builder()
							.addFilter(Filters.eq(SearchableField.TITLE, dbn)).build();
					Drive.DriveApi.query(apiClient, currentQuery)
							.setResultCallback(new ResultCallback() {
								@Override
								public void onResult(@NonNull Result result) {
									DriveApi.MetadataBufferResult res=(DriveApi.MetadataBufferResult)result;
									Log.d(logTag, "onResult......"+res.getStatus().isSuccess());
									int i = 0;
									if (res.getStatus().isSuccess()) {
										for (Metadata m : res.getMetadataBuffer()) {
											driveId = m.getDriveId();
											Log.d(logTag, "driveFileId:" + driveId);
											i++;
										}
										res.getMetadataBuffer().release();
										Log.d(logTag, "onResult......"+i);
										if (i != 0) {
											// Callbacks for different names can interleave, so
											// this field holds whichever name was started last.
											currentFileName = dbn;
											// Passes driveId as it stands right after the loop
											// above set it.
											getContent(driveId, dbn);
										}
									}
								}
							});
				}
			}
		}).start();
	}

	/**
	 * Opens the file read-only and copies its stream to the database path through a side file
	 * named dbn plus .tmp.
	 */
	public void getContent(DriveId driveId,final String dbn) {
		// Shows a horizontal bar with an empty message; it is cancelled once the copy ends or
		// fails.
		showProgress("");
		DriveFile file = Drive.DriveApi.getFile(apiClient, driveId);
		// Progress reports are ignored, so this download does not advance the bar.
		DriveFile.DownloadProgressListener l = new DriveFile.DownloadProgressListener() {
			@Override
			public void onProgress(long arg0, long arg1) {
			}
		};
		file.open(apiClient, DriveFile.MODE_READ_ONLY, l).setResultCallback(new ResultCallback() {
			@Override
			public void onResult(@NonNull Result result) {
				DriveApi.DriveContentsResult res = (DriveApi.DriveContentsResult) result;
				InputStream iStream = null;
				FileOutputStream outputStream = null;
				// The copy goes to a side file first, so the local database is replaced only by a
				// complete download.
				File tmpFile = new File(getDatabasePath(dbn).getPath() + ".tmp");
				try {
					if (res.getStatus().isSuccess()) {
						iStream = res.getDriveContents().getInputStream();
						outputStream = new FileOutputStream(tmpFile);
						int read;
						byte[] bytes = new byte[1024];
						// A read result of 0 or -1 ends the copy.
						while ((read = iStream.read(bytes)) > 0)
							outputStream.write(bytes, 0, read);

						outputStream.flush();
						outputStream.close();
						iStream.close();
						// renameTo replaces the existing database; if it fails, only a log line is
						// written and the finally block removes the side file.
						if (!tmpFile.renameTo(getDatabasePath(dbn)))
							Log.i(logTag, "could not replace local file " + dbn);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs after both success and failure, so the dialog is closed either way.
					progressDialog.cancel();
					try {
						if (outputStream != null)
							outputStream.close();
						if (iStream != null)
							iStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// After a successful rename the side file no longer exists and delete returns
					// false; otherwise a partial or unrenamed copy is removed.
					tmpFile.delete();
					// Only a successful open has contents to release.
					if (res.getStatus().isSuccess())
						res.getDriveContents().discard(apiClient);
				}
			}
		});
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(logTag, "onConnectionSuspended......i" + i);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(logTag, "onConnectionFailed......connectionResult.hasResolution()" + connectionResult.toString());
		// A resolvable failure, such as needed sign-in or consent, opens the system UI, whose
		// outcome reaches onActivityResult with REQUEST_CODE_RESOLUTION.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				Log.d(logTag, "onConnectionFailed......SendIntentException" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			// Otherwise Play services shows its own error dialog; request code 0 has no case in
			// onActivityResult.
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
		}
	}
	/**
	 * Handles taps on the views with ids account and restore; any other id does nothing.
	 */
	public void onClick(View v){
		switch(v.getId()){
			case R.id.account:
				// Offers only accounts of type com.google, with none preselected.
				startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
						false, null, null, null, null), REQUEST_CODE_SIGN_IN); break;
			case R.id.restore: get(); break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult......Request" + requestCode + " ResultCode:" + resultCode + " data:" + data);
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
				// Saves the picked address under account_mail in the default shared preferences
				// and builds a new client bound to it.
				if (resultCode == RESULT_OK && data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
					accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("account_mail", accountEmail).apply();
					Log.d(logTag, "res " + accountEmail);
					apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
							.addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this).setAccountName(accountEmail).build();
					apiClient.connect();
					Log.d(logTag, "reconnect ");
				}
				if (resultCode == RESULT_CANCELED) {
					// The account picker dialog was cancelled by the user.
					Log.d(logTag, "#onActivityResult RC_SIGN_IN user cancelled");
					finish();
				}
				break;
			case REQUEST_CODE_RESOLUTION:
				// The user resolved the problem, so connecting is tried again.
				if (resultCode == RESULT_OK) {
					apiClient.connect();
					break;
				} else {
					Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
					finish();
				}
		}
	}

	/**
	 * Takes effect only while the dialog is showing; the value uses the 0 to 100 scale set by
	 * showProgress.
	 */
	public void updateProgress(int i) {
		if (progressDialog.isShowing())
			progressDialog.setProgress(i);
	}

	/**
	 * Reuses the dialog, dismissing it first if it is showing, then shows it again as a horizontal
	 * bar with maximum 100 and the given message. Only a dialog created in the null branch is made
	 * non-cancelable.
	 */
	public void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
}
