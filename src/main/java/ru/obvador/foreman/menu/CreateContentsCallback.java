/*
 * Creates a new Drive file from a local database. It receives fresh empty contents, copies the
 * database file into them in 1024-byte chunks, then creates a starred plain-text file in the app
 * folder with the database name as its title. CreateFileCallback then reports the outcome through
 * this object's two fields.
 */
package ru.obvador.foreman.menu;

import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CreateContentsCallback implements ResultCallback {
    /**
     * Supplies the Drive client and receives the new file's id.
     */
    final SplashActivity activity;
    final String fileName;

    CreateContentsCallback(SplashActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        DriveApi.DriveContentsResult driveContentsResult = (DriveApi.DriveContentsResult) result;
        // Without contents nothing can be written, so no file is created.
        if (!driveContentsResult.getStatus().isSuccess()) {
            Log.i(SplashActivity.TAG, "Failed to create new IOT file contents.");
            return;
        }
        DriveContents driveContents = driveContentsResult.getDriveContents();
        OutputStream outputStream = driveContents.getOutputStream();
        Log.i(SplashActivity.TAG, "adding text file to outputstream...");
        byte[] buffer = new byte[1024];
        // getDatabasePath resolves the bare name inside the app's database directory, e.g.
        // "note.db" becomes a path ending in databases/note.db.
        String inFile = activity.getApplicationContext().getDatabasePath(fileName).toString();
        int read;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(inFile))) {
            // read returns how many bytes it filled, at most 1024, or -1 at end of file. Only that
            // many bytes are written, so the last partial chunk is not padded.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // After a read error, the contents are discarded and no file is created.
            Log.i(SplashActivity.TAG, "problem converting input stream to output stream: " + e);
            e.printStackTrace();
            driveContents.discard(activity.driveClient);
            return;
        }
        // Указываем имя и дескрипшинз
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                .setTitle(fileName)
                .setMimeType("text/plain")
                .setStarred(true).build();
        // Создаем файл
        Drive.DriveApi.getAppFolder(activity.driveClient)
                .createFile(activity.driveClient, metadataChangeSet, driveContents)
                .setResultCallback(new CreateFileCallback(this));
    }
}
