// Stand-in for play-services-drive (the older Drive API): what a query found about one file. The
// server has no trash and no folders.
package com.google.android.gms.drive;

import com.google.api.services.drive.model.File;

public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public DriveId getDriveId() {
        return new DriveId(file.getId());
    }

    public String getTitle() {
        return file.getName();
    }

    public boolean isDataValid() {
        return true;
    }

    public boolean isTrashed() {
        return false;
    }

    public boolean isFolder() {
        return false;
    }
}
