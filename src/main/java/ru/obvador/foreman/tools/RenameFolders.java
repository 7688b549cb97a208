/*
 * Renames the two fixed estimate folders in the app's storage folder to the localized names
 * smeta_work and smeta_mat, keeping each in the same parent; renameTo returns false instead of
 * throwing when a folder is missing, and that result is only stored in success and success1.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;

public class RenameFolders {
    
    boolean success;
    boolean success1;
    
    public RenameFolders(Context ctx){
        File dir = new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/Сметы");
        success = dir.renameTo(new File(dir.getParent(),ctx.getString(R.string.smeta_work)));
        File dir1 = new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/Материалы");
        success1 = dir1.renameTo(new File(dir1.getParent(),ctx.getString(R.string.smeta_mat)));
    }
}
