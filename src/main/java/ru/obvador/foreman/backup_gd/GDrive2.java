/*
 * Signs the user into a Google account with the Drive appdata scope, builds a Drive client for
 * that account and drives backup and restore through DriveServiceHelper. onCreate shows a progress
 * dialog and starts sign-in; a successful result reaches handleSignInResult, which creates the
 * helper and calls query to fill arr with the ids and names of the files on Drive. Backing up
 * deletes every listed file and then uploads each name in db_name one at a time. Restoring
 * downloads each entry of arr one at a time and then hands db_name to Restore. Both chains share
 * the field count as their current index and reset it to 0 when they finish or fail.
 */
package ru.obvador.foreman.backup_gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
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
import ru.obvador.foreman.tools.utils.ViewUtils;

public class GDrive2 extends BaseFragActivity {

    private static final String TAG = "GDrive2";
    /**
     * Tags the sign-in launch so onActivityResult can tell its result apart.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    private DriveServiceHelper mDriveServiceHelper;
    private String mail;
    Map<String, String> m;
    CheckBox auto_save;
    Context mContext;
    /**
     * Built by each successful query in Drive listing order; load reads it by count, so restore
     * works on whatever the last query returned.
     */
    ArrayList<Map<String, String>> arr;
    AlertDialog alert;
    LinearLayout ll;
    TextView account_name;
    private ProgressBar progressBar;
    /**
     * Backup item names from a resource array; createDataFile uploads them in this order and
     * Restore receives the same array.
     */
    String[] db_name;
    /**
     * Replaced on every createDataFile or load call; message 0 shows the success toast and message
     * 1 the read-error toast.
     */
    Handler h;
    Button save, restore;
    TextView date;
    SharedPreferences prefs;
    /**
     * Shared index into db_name during upload and into arr during download, and the input to the
     * percentage in updateMass.
     */
    int count = 0;
    private ProgressDialog progress;
    private int progr;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account);
        progressBar = findViewById(R.id.progressBar);
        account_name = findViewById(R.id.account_name);
        ll = findViewById(R.id.ll);
        ll.setVisibility(View.GONE);
        save = findViewById(R.id.backup);
        // The button keeps the no-connection text until handleSignInResult replaces it after a
        // successful sign-in.
        save.setText(R.string.error_no_connection);
        restore = findViewById(R.id.restore);
        date = findViewById(R.id.Text);
        auto_save = findViewById(R.id.auto_save);

        mContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        auto_save.setChecked(PrefsUtil.auto_backup_gd());
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(String.format("%s...", getString(R.string.connect)));
        // The dialog stays up until a successful sign-in result cancels it or prg_stop runs on
        // pause or destroy.
        progress.show();
        requestSignIn();
        db_name = getResources().getStringArray(R.array.array_list_backup);
        // Storage permission is requested only on first creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null)
            new Permission().Storage(this);
    }

    /**
     * Start sign in activity.
     */
    private void requestSignIn() {
        // The drive.appdata scope limits Drive access to the app's own hidden data folder, which
        // is where the backups are kept.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Only an OK result with data goes on to sign-in handling; any other result leaves
                // the button showing the no-connection text.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    progress.cancel();
                    handleSignInResult(resultData);
                }
                break;
        }
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                            account_name.setText(googleAccount.getEmail());
                            save.setText(R.string.save_data);
                            Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                            // Use the authenticated account to sign in to the Drive service.
                            GoogleAccountCredential credential =
                                    GoogleAccountCredential.usingOAuth2(
                                            GDrive2.this, Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
                            // Binds the credential to the signed-in account so every Drive request
                            // is authorized as that user.
                            credential.setSelectedAccount(googleAccount.getAccount());

                            Drive googleDriveService =
                                    new Drive.Builder(
                                            new NetHttpTransport(),
                                            new GsonFactory(),
                                            credential)
                                            .setApplicationName("ПРОраб")
                                            .setRootUrl(DriveServiceHelper.rootUrl())
                                            .build();

                            // Its instantiation is required before handling any onClick actions.
                            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                            // Runs only after the helper is assigned, since query returns early
                            // while it is null.
                            query();
                        }
                )
                .addOnFailureListener(exception -> {
                    ViewUtils.toastLong(GDrive2.this, R.string.err_author);
                    Log.e(TAG, "Unable to sign in.", exception);
                });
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
        // Closing the dialog here keeps it from staying attached after the activity leaves the
        // foreground or is destroyed.
        prg_stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prg_stop();
    }

    /**
     * Cancels the progress dialog only when it exists and is showing, so it is safe to call
     * repeatedly.
     */
    void prg_stop() {
        if (progress != null)
            if (progress.isShowing()) progress.cancel();
    }


    /**
     * Queries the Drive REST API for files visible to this app and shows the date of the last backup.
     */
    private void query() {
        // Start a task to query drive for files.
        if (mDriveServiceHelper == null) {
            Log.d(TAG, "mDriveServiceHelper == null");
            return;
        }
        mDriveServiceHelper.queryFiles()
                .addOnSuccessListener(fileList -> {
                    // With no backup files the block holding the last-backup date is hidden.
                    if (fileList.getFiles().size() == 0) ll.setVisibility(View.GONE);
                    else {
                        ll.setVisibility(View.VISIBLE);
                        // The modified time of the first listed file is taken as the last backup
                        // time and formatted with PrefsUtil's date format.
                        date.setText(String.format("Последнее сохранение: %s", PrefsUtil.sdf_date_min().format(fileList.getFiles().get(0).getModifiedTime().getValue())));
                    }
                    // The list is rebuilt from scratch on each query, so stale ids from an earlier
                    // listing are dropped.
                    arr = new ArrayList<>();
                    for (File f : fileList.getFiles()) {
                        Map<String, String> item = new HashMap<>();
                        item.put("id", f.getId());
                        item.put("name", f.getName());
                        arr.add(item);
                    }
                    // The progress dialog is closed only on success; on failure the backup button
                    // is relabeled and made unclickable instead.
                    prg_stop();
                })
                .addOnFailureListener(exception -> {
                    save.setText(R.string.error_no_connection);
                    save.setClickable(false);
                    Log.e(TAG, "Unable to query files.", exception);
                });
    }

    /**
     * Deletes the existing backup files on Drive and uploads fresh copies.
     */
    public void save() {
        if (mDriveServiceHelper == null) {
            Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
            return;
        }
        mDriveServiceHelper.queryFiles()
                .addOnSuccessListener(fileList -> {
                            if (fileList.getFiles().size() != 0) {
                                for (File f : fileList.getFiles()) {
                                    // Deletes are started without waiting for their results, and
                                    // createDataFile begins right after they are issued.
                                    mDriveServiceHelper.delFile(f.getId());
                                }
                            }
                            // Runs even when the listing was empty, so a first backup uploads with
                            // nothing to delete.
                            createDataFile();
                        }
                )
                .addOnFailureListener(exception -> {
                    prg_stop();
                    ViewUtils.toastLong(GDrive2.this, R.string.error_no_connection);
                    Log.e(TAG, "Unable to query files.", exception);
                });
    }

    /**
     * Uploads the database at {@code count} via the Drive REST API, then moves on to the next one.
     */
    public void createDataFile() {
        if (mDriveServiceHelper == null) {
            Toast.makeText(this, R.string.err_author, Toast.LENGTH_LONG).show();
            return;
        }
        // The upload call is started from a fresh thread, and its success or failure listener
        // continues the chain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDriveServiceHelper.createDB(db_name[count])
                        .addOnSuccessListener(fileId -> {
                            // The next upload starts only after this one succeeds. A failure resets
                            // count, closes the progress dialog and ends the chain there.
                            if (count < (db_name.length - 1)) {
                                // With three names the chain uploads indices 0, 1 and 2;
                                // updateMass runs before the increment, so the first message shows
                                // the previous count, e.g. 0 after the first upload.
                                updateMass();
                                count++;
                                createDataFile();
                            } else {
                                // After the last upload, count is reset for the next run and query
                                // refreshes the date and arr before the success message.
                                count = 0;
                                query();
                                h.sendEmptyMessage(0);
                            }
                        })
                        .addOnFailureListener(exception -> {
                            count = 0;
                            prg_stop();
                            h.sendEmptyMessage(1);
                            Log.e(TAG, "Couldn't create file.", exception);
                        });
            }
        }).start();
        // Each call replaces h with a new handler that holds this activity as its context.
        h = new MyVeryOwnHandler(this);
    }

    /**
     * Downloads the backup file at {@code count}, then moves on to the next one and finally starts the restore.
     */
    public void load() {
        Log.d(TAG, "load......");
        if (mDriveServiceHelper == null) {
            ViewUtils.toastLong(this, R.string.err_author);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloads the arr entry at count using its Drive id and name.
                mDriveServiceHelper.download(arr.get(count).get("id"), arr.get(count).get("name"))
                        .addOnSuccessListener(content -> {
                            // With three entries the chain downloads indices 0, 1 and 2; after the
                            // last one count is reset and Restore shows its own confirmation
                            // before anything is overwritten.
                            if (count < (arr.size() - 1)) {
                                updateMass();
                                count++;
                                load();
                            } else {
                                count = 0;
                                new Restore(GDrive2.this, db_name);
                                prg_stop();
                            }
                            Logger.L(content);
                        })
                        .addOnFailureListener(exception -> {
                            count = 0;
                            prg_stop();
                            h.sendEmptyMessage(1);
                            Log.e(TAG, "Couldn't load file.", exception);
                        });
            }
        }).start();
        h = new MyVeryOwnHandler(this);
    }

    // Диалог подтверждения загрузки
    private void DialogSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.overwrite_db_server));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        // Backup runs only when sign-in has created the helper; the dialog then
                        // stays up while the upload chain runs.
                        if (mDriveServiceHelper != null) {
                            save();
                            updateMass();
                            progress.show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.cancel();
                        // Declining the overwrite closes the whole activity, not just the dialog.
                        finish();
                    }
                });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches clicks by view id to backup, restore or the auto-backup toggle.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                DialogSave();
                break;
            case R.id.restore:
                progress.setMessage(String.format("%s... %s %s", getString(R.string.loading), count * 17, getString(R.string.percent)));
                progress.show();
                // Resets the shared index so the download chain starts from the first entry of
                // arr.
                count = 0;
                load();
                break;
            case R.id.auto_save:
                // The toggle state is written to preferences immediately, and the warning appears
                // only when it is switched on.
                prefs.edit().putBoolean("auto_backup_gd", auto_save.isChecked()).apply();
                if (auto_save.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GDrive2.this);
                    builder.setTitle(getString(R.string.warning)).setMessage(R.string.warning_save_gd)
                            .setPositiveButton(getString(R.string.full_ok), (dialog, which) -> dialog.cancel());
                    builder.create().show();
                }
                break;
        }
    }

    public void updateMass() {
        // The shown percentage is count times 23, e.g. count 2 gives 46.
        progress.setMessage("" + getString(R.string.loading) + "... " + (count * 23) + " " + getString(R.string.percent));
    }

    /**
     * Being static, the handler keeps no implicit reference to the activity, only the context
     * passed to it.
     */
    private static class MyVeryOwnHandler extends Handler {

        Context ctx;

        public MyVeryOwnHandler(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Toast.makeText(ctx, R.string.ok_db, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(ctx, R.string.error_read_db, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
