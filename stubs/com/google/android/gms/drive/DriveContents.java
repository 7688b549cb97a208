// Stand-in for play-services-drive (the older Drive API): the contents of an opened or new file;
// what is written to it goes up on commit (an existing file) or createFile (a new one).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final DriveId driveId;
    private final byte[] data;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(DriveId driveId, byte[] data) {
        this.driveId = driveId;
        this.data = data;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    ByteArrayContent written() {
        return new ByteArrayContent(Drive.MIME, written.toByteArray());
    }

    /** Drops what was written; the file stays as it was. */
    public void discard(GoogleApiClient client) {
        written.reset();
    }

    /** Replaces the file's content with what was written. */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changes) {
        return new PendingResult<>(() -> {
            com.google.api.services.drive.Drive.Files.Update update =
                    Drive.service(client).files().update(driveId.id, new File(), written());
            update.getMediaHttpUploader().setDirectUploadEnabled(true);
            update.execute();
            return Status.RESULT_SUCCESS;
        }, status -> status);
    }
}
