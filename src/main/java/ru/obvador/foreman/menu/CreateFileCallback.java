/*
 * Handles the result of creating a Drive file. On success it logs the new file's id and stores it
 * in the activity's driveId field, replacing any id held there.
 */
package ru.obvador.foreman.menu;

import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

final class CreateFileCallback implements ResultCallback {
    /**
     * The creating callback, which gives access to the activity and the file name.
     */
    private final CreateContentsCallback owner;

    CreateFileCallback(CreateContentsCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        DriveFolder.DriveFileResult driveFileResult = (DriveFolder.DriveFileResult) result;
        Log.d(SplashActivity.TAG, "result..." + driveFileResult.toString());
        // On failure the activity's driveId is left unchanged.
        if (!driveFileResult.getStatus().isSuccess()) {
            Log.d(SplashActivity.TAG, "Create failed......" + driveFileResult.getStatus());
            return;
        }

        Log.d(SplashActivity.TAG, "id..." + driveFileResult.getDriveFile().getDriveId());
        owner.activity.driveId=driveFileResult.getDriveFile().getDriveId();
        Log.d(SplashActivity.TAG, "Create......" + owner.fileName);
    }
}
