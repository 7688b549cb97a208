/*
 * Overwrites an existing Drive file with a local database. The file was opened write-only, so this
 * callback copies the database file into the contents' output stream in 1024-byte chunks and then
 * commits. CommitResultCallback logs the commit outcome using this object's fileName.
 */
package ru.obvador.foreman.menu;

import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class OpenResultCallback implements ResultCallback {
    private final SplashActivity activity;
    /**
     * Package-visible so CommitResultCallback can name the file in its log lines.
     */
    final String fileName;

    OpenResultCallback(SplashActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        byte[] buffer;
        DriveApi.DriveContentsResult driveContentsResult = (DriveApi.DriveContentsResult) result;
        // A failed open leaves the remote file as it was and logs nothing.
        if (driveContentsResult.getStatus().isSuccess()) {

            Log.d(SplashActivity.TAG, "on..." + driveContentsResult.getDriveContents().getDriveId());

            DriveContents driveContents = driveContentsResult.getDriveContents();
            OutputStream outputStream = driveContents.getOutputStream();
            buffer = new byte[1024];
            // The name is resolved inside the app's database directory, as it is for new files.
            String inFile = activity.getApplicationContext().getDatabasePath(fileName).toString();
            int read;
            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(inFile))) {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.i(SplashActivity.TAG, "problem converting input stream to output stream: " + e);
                e.printStackTrace();
                // Discarding drops the partly written contents, so nothing from this attempt is
                // committed.
                driveContents.discard(activity.driveClient);
                return;
            }
            // Commit passes no metadata changes. It runs only after the whole file was copied.
            driveContents.commit(activity.driveClient, null).setResultCallback(new CommitResultCallback(this));
        }
    }
}
