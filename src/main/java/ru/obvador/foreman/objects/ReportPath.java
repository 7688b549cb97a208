/*
 * Builds a report's folder path from stored data: the object's name, the estimate's number and the
 * report's date.
 */
package ru.obvador.foreman.objects;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Folder of one report of an object's estimate, the same one ReportsMain keeps its photos in.
 */
public class ReportPath {

    public File Fl(Context ctx, long object_id, long main_id, long id) {
        DBObjects dbObjects = new DBObjects(ctx);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        // The English locale keeps the digits ASCII on any device; the time zone is the device
        // default.
        String timeStamp = sdf.format(new Date(dbObjects.selectReport(id).getDate()));
        File reportDir = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/Объекты/"
                + dbObjects.selectObject(object_id).getName() + "/Сметы/Смета №"
                + dbObjects.selectMain(main_id).getNum() + "/report_" + timeStamp);
        // Closed only after all three lookups; the folder is not created here, only its path
        // returned.
        dbObjects.close();
        return reportDir;
    }
}
