// Stand-in for play-services-drive (the older Drive API): a folder to create files in and to query.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import com.google.api.services.drive.model.File;

import java.util.Collections;

public class DriveFolder {
    private final String id;

    DriveFolder(String id) {
        this.id = id;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes,
                                                     DriveContents contents) {
        return new PendingResult<>(() -> {
            com.google.api.services.drive.Drive.Files.Create create = Drive.service(client).files().create(
                    new File().setName(changes.title).setParents(Collections.singletonList(id)), contents.written());
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return new DriveFileResult(Status.RESULT_SUCCESS, new DriveFile(new DriveId(create.execute().getId())));
        }, status -> new DriveFileResult(status, null));
    }

    /**
     * The folder's id is ignored here: this stub searches the whole app data space, whereas the
     * library searches only this folder's children.
     */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return Drive.DriveApi.query(client, query);
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }
}
