/*
 * Logs the progress of opening a Drive file as a whole-number percentage.
 */
package ru.obvador.foreman.menu;

import android.util.Log;

import com.google.android.gms.drive.DriveFile;

final class ProgressLogListener implements DriveFile.DownloadProgressListener {
    private final SplashActivity activity;

    ProgressLogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(long downloadBytes, long totalBytes) {
        final long DOWNLOAD_PROGRESS_GRANULARITY = 100;
        // Multiplying before dividing keeps integer precision, e.g. 512 of 2048 bytes gives
        // 100*512/2048 = 25.
        int progress = (int) (DOWNLOAD_PROGRESS_GRANULARITY * downloadBytes / totalBytes);
        Log.d(SplashActivity.TAG, String.format("Loading progress: %d percent", progress));
    }
}
