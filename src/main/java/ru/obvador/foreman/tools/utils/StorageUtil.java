package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import ru.obvador.foreman.R;

public class StorageUtil {

    /**
     * True when the shared storage can be written; otherwise says so and gives false.
     */
    public static boolean State(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return true;
        Toast.makeText(context, R.string.error_storage, Toast.LENGTH_LONG).show();
        return false;
    }
}
