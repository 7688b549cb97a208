package ru.obvador.foreman.backup_gd;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.Collections;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Automatic backup to Google Drive: uploads the databases and the settings to the app data folder
 * of the account last signed in on the GDrive screen, in the background and at most once in ten
 * minutes. A backup file of the same name is overwritten. Without a signed-in account nothing is
 * sent.
 */
public class AutoGDrive {
    private static final String TAG = "AutoGDrive";

    public AutoGDrive(Context ctx) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);
        if (account == null || !PrefsUtil.last_backup()) return;
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                ctx, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        Drive googleDriveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName("ПРОраб")
                .setRootUrl(DriveServiceHelper.rootUrl())
                .build();
        DriveServiceHelper helper = new DriveServiceHelper(googleDriveService);
        String[] db_name = ctx.getResources().getStringArray(R.array.array_list_backup);
        helper.queryFiles().addOnSuccessListener(fileList -> {
            for (String name : db_name) {
                String id = null;
                for (File file : fileList.getFiles())
                    if (file.getName().equals(name)) id = file.getId();
                if (id == null) helper.createDB(name);
                else helper.updateDB(id, name);
            }
        }).addOnFailureListener(exception -> Log.e(TAG, "Unable to query files.", exception));
    }
}
