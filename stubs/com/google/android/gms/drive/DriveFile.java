// Stand-in for play-services-drive (the older Drive API): a file, opened for reading (its content
// is downloaded) or for writing (see DriveContents.commit).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;
    private final DriveId driveId;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                           DownloadProgressListener listener) {
        return new PendingResult<>(() -> {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (mode == MODE_READ_ONLY) {
                Drive.service(client).files().get(driveId.id).executeMediaAndDownloadTo(data);
                // Progress is reported once, after the whole download, and not at all for an empty
                // file; the library reports it as bytes arrive.
                if (listener != null && data.size() > 0) listener.onProgress(data.size(), data.size());
            }
            return new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(driveId, data.toByteArray()));
        }, status -> new DriveApi.DriveContentsResult(status, null));
    }
}
