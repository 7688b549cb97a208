/*
 * Logs the outcome of committing Drive contents that an OpenResultCallback wrote, and names that
 * callback's file in each message.
 */
package ru.obvador.foreman.menu;

import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class CommitResultCallback implements ResultCallback {
    /**
     * Supplies the file name of the upload whose commit is being reported.
     */
    private final OpenResultCallback owner;

    CommitResultCallback(OpenResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        // The cast assumes a Status, which is the result type of the commit made in
        // OpenResultCallback.
        Status status = (Status) result;
        // A failed commit is logged as an error.
        if (status.isSuccess()) {
            Log.d(SplashActivity.TAG, "onResult...upload" + status);
            Log.d(SplashActivity.TAG, "update......" + owner.fileName);
        } else {
            Log.e(SplashActivity.TAG, "update failed......" + owner.fileName + " " + status);
        }
    }
}
