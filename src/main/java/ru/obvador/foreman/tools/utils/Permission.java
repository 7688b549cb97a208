/*
 * Checks and requests runtime permissions for external storage, contacts and the camera, and lists
 * the files at the external storage root. On API 23 and up, Storage, Contacts and Camera return
 * true only when the permission is already held. Otherwise they start a request and return false,
 * showing an explanation dialog first when the system says a rationale is due. The user's answer
 * then reaches the activity's permission callback with request code 1. The Context passed to these
 * three must be an Activity, and a failed cast is caught and recorded with Crashlytics.
 */
package ru.obvador.foreman.tools.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import ru.obvador.foreman.R;

public class Permission {

    /**
     * Holds the dialog most recently created by Dialog_memory, Dialog_contact or Dialog_camera, so
     * that the OK handler can dismiss it.
     */
    private AlertDialog alert;

    // Проверка разрешения доступа к памяти
    public boolean Storage(Context context) {
        boolean granted;
        // Below API 23, permissions are granted at install time, and the && short-circuits so that
        // no check is made and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(context)) {
            try {
                // The cast to Activity throws ClassCastException for a non-Activity context, and
                // the catch records it while the method still returns false.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Dialog_memory(context);
                else ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // False is returned even when a request was started, because the user's answer arrives
            // asynchronously through the activity callback.
            granted = false;
        } else granted = true;
        return granted;
    }

    public boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request is made only if the user taps OK. Cancelling with back leaves the permission
     * unrequested until the next call to Storage.
     */
    private void Dialog_memory(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.permissions_warning));
        builder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ActivityCompat.requestPermissions((Activity) ctx,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                alert.dismiss();
            }
        });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    /**
     * Returns null when read permission is not held or no storage directory is reported. listFiles
     * itself returns null if the path is not a readable directory.
     */
    public File[] getExternalStorageFiles(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard != null) return sdcard.listFiles();
        }
        return null;
    }

    // Проверка разрешения доступа к контактам
    public boolean Contacts(Context context) {
        // Starts as true, so below API 23 the method reports the permission as held without
        // checking.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                try {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.READ_CONTACTS))
                        Dialog_contact(context);
                    else ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // False is returned whether a dialog was shown, a request was started or the cast
                // failed.
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Same flow as Dialog_memory but for contacts: the request only happens on OK, and the alert
     * field is overwritten with this dialog.
     */
    private void Dialog_contact(Context ctx) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.permissions_contact));
        builder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ActivityCompat.requestPermissions((Activity) ctx,
                        new String[]{Manifest.permission.READ_CONTACTS}, 1);
                alert.dismiss();
            }
        });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    /**
     * Unlike Contacts, this takes an Activity directly, returns nothing and has no catch, so the
     * caller learns the outcome only from the permission callback.
     */
    public void requestContactPermission(final Activity ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ctx,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Read contacts access needed");
                    // A null listener makes OK simply close the dialog, which fires the dismiss
                    // listener below.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(ctx.getString(R.string.permissions_contact));
                    // The request runs on dismiss rather than on the button, so it happens however
                    // the dialog closes, whether by OK, back or a touch outside.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(ctx,
                                    new String[]{Manifest.permission.READ_CONTACTS}, 1);
                        }
                    });
                    builder.show();
                } else ActivityCompat.requestPermissions(ctx,
                        new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        }
    }

    public boolean Camera(Context context) {
        // Starts as true for the same reason as in Contacts, so that pre-API-23 devices report the
        // camera permission as held.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                try {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.CAMERA))
                        Dialog_camera(context);
                    else ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CAMERA}, 1);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Camera counterpart of Dialog_memory: the request is sent only from the OK button, and the
     * shared alert field then points at this dialog.
     */
    private void Dialog_camera(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.permissions_camera));
        builder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ActivityCompat.requestPermissions((Activity) ctx,
                        new String[]{Manifest.permission.CAMERA}, 1);
                alert.dismiss();
            }
        });
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }
}
