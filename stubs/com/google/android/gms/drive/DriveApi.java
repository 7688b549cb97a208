// Stand-in for play-services-drive (the older Drive API): queries by title, new contents, folders.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;

public class DriveApi {
    /** The files whose title the query names, newest first. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        // Unlike the library's query, which searches all the files the app can see, this stub
        // lists only the appDataFolder space and keeps the files whose name its Query matches,
        // newest modified first.
        return new PendingResult<>(() -> {
            MetadataBuffer found = new MetadataBuffer();
            for (File f : Drive.service(client).files().list().setSpaces("appDataFolder")
                    .setFields("files(id, name, modifiedTime)").setOrderBy("modifiedTime desc").execute().getFiles())
                if (query.matches(f.getName())) found.add(new Metadata(f));
            return new MetadataBufferResult(Status.RESULT_SUCCESS, found);
        }, status -> new MetadataBufferResult(status, new MetadataBuffer()));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(() -> new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(null, new byte[0])),
                status -> new DriveContentsResult(status, null));
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder("appDataFolder");
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder("root");
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return id.asDriveFile();
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        public void release() {
            buffer.release();
        }
    }

    /** The files a query found; release() lets them go. */
    public static class MetadataBuffer extends ArrayList<Metadata> {
        public void release() {
            clear();
        }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
