/*
 * Checks and requests the runtime permissions for reading contacts and writing external storage,
 * and lists the files in external storage. On API 23 and above, a missing permission leads either
 * to a rationale dialog whose button makes the request or to a direct request. Every request uses
 * request code 1, so the result arrives in the activity's onRequestPermissionsResult. In Contacts
 * and Storage, an exception from casting the context to Activity is recorded in Crashlytics. The
 * dialog field keeps the last rationale dialog shown so its button handler can dismiss it.
 */
package ru.obvador.foreman.other.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import ru.obvador.foreman.R;

public class Permission {
    /**
     * Replaced by each call to a show...Dialog method; the positive-button handlers dismiss
     * whatever dialog it holds at click time.
     */
    public AlertDialog dialog;
    /**
     * Returns true only when the API is below 23 or READ_CONTACTS is already granted. Otherwise it
     * starts a request and returns false, so callers must act again once the permission result
     * arrives.
     */
    public boolean Contacts(final Context context){
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
		    if (!(ContextCompat.checkSelfPermission(context,
				    Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)) {
			    try {
				    if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity) context,
						    Manifest.permission.READ_CONTACTS)) {
					    showContactPermissionDialog(context);
				    } else {
					    ActivityCompat.requestPermissions((Activity) context,
							    new String[]{Manifest.permission.READ_CONTACTS}, 1);
				    }
			    } catch (Exception e) {
				    FirebaseCrashlytics.getInstance().recordException(e);
			    }
			    // Returns false even after a request is issued, because the user's answer arrives
			    // later.
			    return false;
		    } else {
			    return true;
		    }
	    } else {
		    return true;
	    }
    }
    /**
     * Follows the same flow as Contacts, but for WRITE_EXTERNAL_STORAGE, using checkPermission for
     * the grant test.
     */
    public boolean Storage(final Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkPermission(context)) {
                try {
                    if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity) context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionDialog(context);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
	            return false;
            } else {
	            return true;
            }
        } else {
	        return true;
        }
    }
	/**
	 * Shows the contacts rationale; pressing OK requests READ_CONTACTS and then closes the dialog.
	 */
	public final void showContactPermissionDialog(final Context context){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(context.getString(R.string.permissions_contact));
			dialogBuilder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ActivityCompat.requestPermissions((Activity) context,
							new String[]{Manifest.permission.READ_CONTACTS}, 1);
					Permission.this.dialog.dismiss();
				}
			});
		// Cancelable, so pressing back closes the dialog without making any request.
		dialogBuilder.setCancelable(true);
		dialog = dialogBuilder.create();
		dialog.show();
	}
    /**
     * Storage counterpart of showContactPermissionDialog, requesting WRITE_EXTERNAL_STORAGE when
     * OK is pressed.
     */
    public final void showStoragePermissionDialog(final Context context){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(context.getString(R.string.permissions_warning));
            dialogBuilder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    Permission.this.dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
    }
    /** Checks the storage write permission */
    public boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /** Lists the files of the external storage directory */
    @Nullable
    public File[] getExternalStorageFiles(Context context) {
        // Requires READ_EXTERNAL_STORAGE and returns null when it is not granted. listFiles itself
        // also returns null when the path is not a directory or cannot be read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage != null) {
                return externalStorage.listFiles();
            }
        }
        return null;
    }
	/**
	 * Unlike Contacts, this takes an Activity directly, has no try/catch and returns nothing; the
	 * caller learns the outcome only from the permission result.
	 */
	public void requestContactPermission(final Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (!(ContextCompat.checkSelfPermission(activity,
					Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.READ_CONTACTS)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Read contacts access needed");
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setMessage(activity.getString(R.string.permissions_contact));
					// onDismiss runs for the OK button and for back or outside taps alike, so the
					// request always follows the rationale.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.M)
						public void onDismiss(DialogInterface dialog) {
							ActivityCompat.requestPermissions(
									activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
						}
					});
					builder.show();
				} else {
					ActivityCompat.requestPermissions(activity, new String[]
							{Manifest.permission.READ_CONTACTS}, 1);

				}
			}
		}
	}
}
