/*
 * Builds the file path for a report from the report's date, formatted as yyyyMMdd_HHmmss, and the
 * estimate's name, using a temporary DBSmeta that it closes before returning.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.other.FileUtil;

public class ReportPath
{
	static File reportFile(Context ctx, long nameId,long reportId){
		DBSmeta db = new DBSmeta(ctx);
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(db.selectReport(reportId).getDate()));
		String fName = db.selectName(nameId).getName();
		File reportFile = new File(FileUtil.Storage() + "/PROrab/Сметы/" + fName + "/report_" + date);
		// Closes the database after both reads; the File is only a path and nothing is created on
		// disk.
		db.close();
		return reportFile;
	}
}
