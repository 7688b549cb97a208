package ru.obvador.foreman.backup_gd;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.obvador.foreman.app.ForemanApp;

/**
 * Runs the Drive calls of the backups one after another on its own thread; the tasks report back
 * on the main thread. Backups live in the app data folder under the names of R.array.array_list_backup:
 * "Settings" stands for the preferences file, any other name for the database of that name.
 * Downloads go to the cache folder, where Restore takes them from.
 */
public class DriveServiceHelper {
    private static final String FOLDER = "appDataFolder";
    private static final String MIME = "application/octet-stream";
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Drive's own root URL, unless the system property "drive.root" points the client at another
     * server (the local one of the tests and the start command).
     */
    public static String rootUrl() {
        return System.getProperty("drive.root", Drive.DEFAULT_ROOT_URL);
    }

    /** The backup files in the app data folder, newest first. */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setSpaces(FOLDER)
                .setFields("files(id, name, modifiedTime)").setOrderBy("modifiedTime desc").execute());
    }

    /** Uploads the local file of this name as a new backup file and gives its id. */
    public Task<String> createDB(String name) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setParents(Collections.singletonList(FOLDER)).setName(name);
            Drive.Files.Create create = mDriveService.files().create(metadata, content(name));
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute().getId();
        });
    }

    /** Replaces the content of the backup file fileId with the local file of this name. */
    public Task<String> updateDB(String fileId, String name) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Update update = mDriveService.files().update(fileId, new File(), content(name));
            update.getMediaHttpUploader().setDirectUploadEnabled(true);
            return update.execute().getId();
        });
    }

    /** Downloads the backup file fileId into the cache folder under this name and gives its path. */
    public Task<String> download(String fileId, String name) {
        return Tasks.call(mExecutor, () -> {
            java.io.File to = new java.io.File(ForemanApp.ctx.getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(to)) {
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            return to.getPath();
        });
    }

    public Task<Void> delFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            return null;
        });
    }

    /** A database the app has not created yet goes up empty. */
    private static AbstractInputStreamContent content(String name) {
        Context ctx = ForemanApp.ctx;
        java.io.File f = name.equals("Settings")
                ? new java.io.File(ctx.getFilesDir().getParent() + "/shared_prefs/" + ctx.getPackageName() + "_preferences.xml")
                : ctx.getDatabasePath(name);
        return f.exists() ? new FileContent(MIME, f) : new ByteArrayContent(MIME, new byte[0]);
    }
}
