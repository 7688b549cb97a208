/*
 * Renames two folders under the app's storage directory, with the fixed names "Сметы" and
 * "Материалы", to the names held in the smeta_work and smeta_mat string resources, all inside the
 * constructor.
 */
package ru.obvador.foreman.other;

import android.content.Context;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.utils.FileUtil;

public class RenameFolders {

    public RenameFolders(Context context) {
        File data_smeta = new File(FileUtil.Storage() + "/" + context.getString(R.string.app_path) + "/" + "Сметы");
        File rename_smeta = new File(data_smeta.getParent(), context.getString(R.string.smeta_work));
        // The boolean from renameTo is not checked, so a missing source folder or an existing
        // target leaves the folders as they were and raises no error.
        data_smeta.renameTo(rename_smeta);
        File data_mat = new File(FileUtil.Storage() + "/" + context.getString(R.string.app_path) + "/" + "Материалы");
        File rename_mat = new File(data_mat.getParent(), context.getString(R.string.smeta_mat));
        data_mat.renameTo(rename_mat);
    }
}
