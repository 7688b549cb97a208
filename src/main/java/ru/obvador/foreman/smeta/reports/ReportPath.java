/*
 * Builds the folder that holds a saved report's photos. It reads the report's stored date and the
 * estimate's name from DBSmeta, formats the date as yyyyMMdd_HHmmss, and joins both under the
 * app's storage path.
 */
package ru.obvador.foreman.smeta.reports;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;

public class ReportPath {

   public File Fl(Context ctx, long name_id, long id) {
       DBSmeta dbSmeta = new DBSmeta(ctx);
       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
       String timeStamp = sdf.format(new Date(dbSmeta.selectReport(id).getDate()));


       File reportDir = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/Сметы/" + dbSmeta.selectName(name_id).getName() + "/report_" + timeStamp );
       // Each call opens its own DBSmeta and closes it before returning, so callers have no
       // connection to manage.
       dbSmeta.close();
       return reportDir;
   }
}
