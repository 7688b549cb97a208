// Stand-in for play-services-drive (the older Drive API, not served): its calls go through the
// Drive v3 client to the same server and storage as the app's backups (DriveServiceHelper): Drive's
// own, or the local one that the system property "drive.root" names.
package com.google.android.gms.drive;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope(DriveScopes.DRIVE_FILE);
    public static final Scope SCOPE_APPFOLDER = new Scope(DriveScopes.DRIVE_APPDATA);
    public static final DriveApi DriveApi = new DriveApi();
    static final String MIME = "application/octet-stream";

    /** The Drive v3 client for the client's account. */
    static com.google.api.services.drive.Drive service(GoogleApiClient client) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(client.getContext(),
                Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(new Account(client.getAccountName(), "com.google"));
        return new com.google.api.services.drive.Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName(client.getContext().getPackageName())
                .setRootUrl(System.getProperty("drive.root", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .build();
    }
}
