/*
 * Shows the app version on a splash screen. When a Google account name is stored, it also backs up
 * six local database files to Drive before moving on to MenuMain. After connecting, a worker
 * thread queries Drive by title for each name; a file that is found is overwritten through
 * OpenResultCallback, and a missing one is created through CreateContentsCallback. The main menu
 * opens one second after connecting, after a failure that has no resolution, or after a declined
 * account request, and also when no account is stored. The callbacks reach driveClient and driveId
 * through package-visible fields.
 */
package ru.obvador.foreman.menu;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class SplashActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag shared by this activity and the Drive callbacks in this package.
     */
    static final String TAG = SplashActivity.class.getSimpleName();
    TextView versionView;
    /**
     * Static, so the name outlives this activity instance within the process.
     */
    private static String accountName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);
        versionView = (TextView) findViewById(R.id.ver);
        versionView.setText(String.format("%s ver. %s", getString(R.string.app_name), Info.ver(this)));

        // Проверка на наличие аккаунта Google
        accountName = PrefsUtil.email();
        // Without an account no client is built, and the menu opens after the one-second delay.
        if (accountName != null) {

            // Создаем api google drive
            if (driveClient == null) {
                driveClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .setAccountName(accountName)
                        .build();
            }
            // Connecting ends in onConnected or onConnectionFailed, both registered above.
            driveClient.connect();
        } else
            startMainMenu();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume......" + accountName);
        // Массив имен файлов резервного копирования
        dbFileNames = new String[]{"smeta.db", "finance.db", "materials.db", "note.db",
                "saved_activity.db", "consumption.db"};
    }

    @Override
    protected void onPause() {
        // Null when no account was stored, because the client is built only in that case.
        if (driveClient != null) {
            driveClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driveClient != null) {
            driveClient.disconnect();
        }
    }

    /**
     * Package-visible so the callbacks can reach the client and store ids.
     */
    GoogleApiClient driveClient;
    String[] dbFileNames;
    /**
     * Written by the query loop and by CreateFileCallback; it holds whichever id was stored last.
     */
    DriveId driveId;
    Query driveQuery;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected......");

        //пробегаем по файлам в массиве
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String dbFileName : dbFileNames) {
                    // Matches files whose title equals the database name, e.g. "note.db".
                    driveQuery = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, dbFileName)).build();
                    Drive.DriveApi.query(driveClient, driveQuery).setResultCallback
                            (new ResultCallback() {
                                @Override
                                public void onResult(@NonNull Result result) {
                                    DriveApi.MetadataBufferResult metadataBufferResult = (DriveApi.MetadataBufferResult) result;
                                    Log.d(TAG, "onResult......" + metadataBufferResult.getStatus().isSuccess());
                                    if (metadataBufferResult.getStatus().isSuccess()) {
                                        int is = 0;
                                        // Each match overwrites driveId, so with several files of
                                        // the same title the last one listed is used; is counts
                                        // the matches.
                                        for (Metadata metadata : metadataBufferResult.getMetadataBuffer()) {
                                            is++;
                                            driveId = metadata.getDriveId();
                                            Log.d(TAG, "driveFileId:" + String.valueOf(driveId));
                                        }
                                        // The buffer is released after the loop, once the id has
                                        // been copied out.
                                        metadataBufferResult.release();
                                        Log.d(TAG, "onResult......" + is);
                                        // A found file is opened write-only, and the return skips
                                        // creation. Zero matches or a failed query fall through to
                                        // createDataFile.
                                        if (is != 0) {
                                            DriveFile file = driveId.asDriveFile();
                                            ProgressLogListener downloadProgressListener = new
                                                    ProgressLogListener(SplashActivity.this);
                                            file
                                                    .open(driveClient, DriveFile.MODE_WRITE_ONLY,
                                                            downloadProgressListener)
                                                    .setResultCallback(new OpenResultCallback(SplashActivity.this, dbFileName));
                                            return;
                                        }
                                    }
                                    createDataFile(dbFileName);
                                }
                            });
                }
            }
        });
        thread.start();
        // Runs without waiting for the thread; one second later the activity finishes.
        startMainMenu();
    }

    public void createDataFile(final String dbFileName) {
        Log.i(TAG, "Creating new contents.");
        // CreateContentsCallback continues once empty contents are ready.
        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(
                new CreateContentsCallback(SplashActivity.this, dbFileName));

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended......i" + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //Если соединение не удачно запрос аккаунта
        Log.d(TAG, "onConnectionFailed......connectionResult.hasResolution()" + connectionResult.toString());
        if (connectionResult.hasResolution()) {
            try {
                // The resolution activity reports back under request code 123, which
                // onActivityResult handles.
                if (accountName != null)
                    connectionResult.startResolutionForResult(SplashActivity.this, 123);
            } catch (IntentSender.SendIntentException e) {
                Log.d(TAG, "onConnectionFailed......SendIntentException" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // With no resolution, an error dialog is shown and the menu still opens.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            Log.d(TAG, "GooglePlayServicesUtil");
            startMainMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                // On success, any returned account name is stored and the client reconnects.
                if (resultCode == RESULT_OK) {
                    // Only a non-null account name replaces the stored one; otherwise the
                    // reconnect uses the previous name.
                    if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                        accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    }
                    driveClient.reconnect();
                } else {
                    // Declined or cancelled: the user is told, and the app continues without a
                    // backup.
                    Toast.makeText(SplashActivity.this, R.string.err_author, Toast.LENGTH_LONG).show();
                    startMainMenu();
                }
                break;
        }
    }

    private void startMainMenu() {
        // Delays the start by 1000 ms; finish removes the splash screen, so Back does not return
        // to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MenuMain.class));
                finish();
            }
        }, 1000);
    }
}
