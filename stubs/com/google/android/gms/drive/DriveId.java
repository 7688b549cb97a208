// Stand-in for play-services-drive (the older Drive API): the id of a file on the Drive server.
package com.google.android.gms.drive;

public class DriveId {
    final String id;

    DriveId(String id) {
        this.id = id;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public String encodeToString() {
        return "DriveId:" + id;
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
