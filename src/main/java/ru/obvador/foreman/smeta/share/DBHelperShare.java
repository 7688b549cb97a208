/*
 * Copies estimate data between the app's local databases and a separate package database,
 * share.db, in both directions. Export walks one object through Main_smeta, Names, Smeta,
 * Materials and Smeta_reports, inserting each parent first so its new autoincrement id can go into
 * the children's main_id, name_id and object columns; calculations and notes travel as JSON text
 * rows, finance rows column by column. Restore repeats the walk from the package into local tables
 * with fresh local ids, while restoreNames and insertSmeta move single names. The package handle
 * stays open from the constructor until close; del empties the package by rebuilding its schema.
 */
package ru.obvador.foreman.smeta.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.DBSmeta;

/**
 * Every package-side read and write goes through the one database handle held here, while the
 * local databases are opened as helpers inside each copy method and closed before it returns.
 */
public class DBHelperShare
{
	/**
	 * Column name shared by the package schema and the local tables, so the same constant is used
	 * both to create the column and to copy it in either direction.
	 */
	public static final String NDS_VAR = "nds_var";
	/**
	 * Read by the inner ShareDbOpenHelper; instance field initializers run before the constructor
	 * body, so the name is already set when the constructor builds the helper.
	 */
	public String dbName = "share.db";
	public static final String NPD_VAR = "npd_var";
    /**
     * Opened writable in the constructor and released only by close(); SQLiteDatabase throws
     * IllegalStateException if a copy method uses it after close().
     */
    public SQLiteDatabase database;
	public Context context;


	/**
	 * Opening the helper creates share.db and runs onCreate on first use, so a schema or disk
	 * failure shows up here rather than in a later copy call.
	 */
	public DBHelperShare(Context context)
	{
		this.context = context;
		database = new ShareDbOpenHelper(this.context).getWritableDatabase();
	}

	/**
	 * Closes only the package handle; the local helpers used by the copy methods are closed inside
	 * those methods.
	 */
	public synchronized void close() {
		if (database != null) database.close();
	}

    // Экспорт Объекта в новую базу пакета

	public void exportObject(long oID){
		// Two local helpers: dbO supplies the object and its Main_smeta rows, dbSmeta supplies
		// names, items, materials and reports.
		DBSmeta dbSmeta = new DBSmeta(context);
		DBObjects dbO = new DBObjects(context);

		ContentValues values = new ContentValues();
		// Only date, name and archive of the object are copied; the package assigns its own _id,
		// newOID, which every row written below carries in its object column.
		values.put("date", dbO.selectObject(oID).getDate());
		values.put("name", dbO.selectObject(oID).getName());
		values.put("archive", dbO.selectObject(oID).getArchive());
		long newOID = database.insert("Objects", null, values);

		// Main_smeta rows are read through the DBObjects handle and selected by the local object
		// id.
		Cursor c = dbO.mDB.query("Main_smeta", null, "object = ?",
				new String[]{String.valueOf(oID)},null, null, null);

		// moveToFirst followed by the isAfterLast check skips the do-while entirely when the
		// cursor is empty; the same guard is used for every cursor in this class.
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				ContentValues valuesMain = new ContentValues();
				// The local id is kept only to find this estimate's names and reports; the package
				// row gets a new id from insert.
				long mainID = c.getLong(c.getColumnIndex("_id"));
				valuesMain.put("date", c.getLong(c.getColumnIndex("date")));
				valuesMain.put("start_date", c.getLong(c.getColumnIndex("start_date")));
				valuesMain.put("end_date", c.getLong(c.getColumnIndex("end_date")));
				valuesMain.put("name", c.getString(c.getColumnIndex("name")));
				valuesMain.put("number", c.getInt(c.getColumnIndex("number")));
				// Clients are not exported with an object, so the link is cleared to -1, the same
				// value the package schema uses as default.
				valuesMain.put("client", -1);
				valuesMain.put("note", c.getString(c.getColumnIndex("note")));
				valuesMain.put("ratio_job", c.getDouble(c.getColumnIndex("ratio_job")));
				valuesMain.put("ratio_mat", c.getDouble(c.getColumnIndex("ratio_mat")));
				valuesMain.put("payments", c.getString(c.getColumnIndex("payments")));
				valuesMain.put("payment", c.getInt(c.getColumnIndex("payment")));
				valuesMain.put(NDS_VAR, c.getInt(c.getColumnIndex(NDS_VAR)));
				valuesMain.put(NPD_VAR, c.getInt(c.getColumnIndex(NPD_VAR)));
				valuesMain.put("conversion", c.getInt(c.getColumnIndex("conversion")));
				valuesMain.put("currency_rate", c.getDouble(c.getColumnIndex("currency_rate")));
				valuesMain.put("currency", c.getInt(c.getColumnIndex("currency")));
				valuesMain.put("archive", c.getInt(c.getColumnIndex("archive")));
				valuesMain.put("object", newOID);
				// Inserted before its names are read so newMainID is known and can be written into
				// each child row as main_id.
				long newMainID = database.insert("Main_smeta", null, valuesMain);
				Cursor cNames = dbSmeta.mDB.query("Names", null, "main_id = ?",
						new String[]{String.valueOf(mainID)},null, null, null);
				// Logs how many names belong to this Main_smeta row.
				Logger.L(cNames.getCount());

				cNames.moveToFirst();
				if (!cNames.isAfterLast()) {
					do {
						ContentValues valuesNames = new ContentValues();

						long nameID = cNames.getLong(cNames.getColumnIndex("_id"));
						valuesNames.put("date", cNames.getLong(cNames.getColumnIndex("date")));
						valuesNames.put("start_date", cNames.getLong(cNames.getColumnIndex("start_date")));
						valuesNames.put("end_date", cNames.getLong(cNames.getColumnIndex("end_date")));
						valuesNames.put("name", cNames.getString(cNames.getColumnIndex("name")));
						valuesNames.put("object_name", cNames.getString(cNames.getColumnIndex("object_name")));
						// Client link cleared to -1 for the same reason as on the Main_smeta row.
						valuesNames.put("client", -1);
						valuesNames.put("contractor", cNames.getString(cNames.getColumnIndex("contractor")));
						valuesNames.put("ratio", cNames.getDouble(cNames.getColumnIndex("ratio")));
						valuesNames.put("ratio_mat", cNames.getDouble(cNames.getColumnIndex("ratio_mat")));
						valuesNames.put("payment", cNames.getInt(cNames.getColumnIndex("payment")));
						valuesNames.put(NDS_VAR, cNames.getInt(cNames.getColumnIndex(NDS_VAR)));
						valuesNames.put(NPD_VAR, cNames.getInt(cNames.getColumnIndex(NPD_VAR)));
						valuesNames.put("conversion", cNames.getInt(cNames.getColumnIndex("conversion")));
						valuesNames.put("currency_rate", cNames.getDouble(cNames.getColumnIndex("currency_rate")));
						valuesNames.put("currency", cNames.getInt(cNames.getColumnIndex("currency")));
						valuesNames.put("archive", cNames.getInt(cNames.getColumnIndex("archive")));
						valuesNames.put("ratio_job_vis", cNames.getInt(cNames.getColumnIndex("ratio_job_vis")));
						valuesNames.put("ratio_mat_vis", cNames.getInt(cNames.getColumnIndex("ratio_mat_vis")));
						valuesNames.put("payments", cNames.getString(cNames.getColumnIndex("payments")));
						valuesNames.put("note", cNames.getString(cNames.getColumnIndex("note")));
						// Both links are rewritten to package ids, so the name points at the
						// package Main_smeta row and package object rather than the local ones.
						valuesNames.put("main_id", newMainID);
						valuesNames.put("object", newOID);

						// The package id of this name becomes name_id for its Smeta and Materials
						// rows below.
						long newNameID = database.insert("Names", null, valuesNames);

						// Items are selected by the local name id, then written with the three
						// package ids newNameID, newMainID and newOID.
						Cursor cSmeta = dbSmeta.mDB.query("Smeta", null, "name_id = ?",
								new String[]{String.valueOf(nameID)},null, null, null);
						cSmeta.moveToFirst();

						if (!cSmeta.isAfterLast()) {
							do {
								ContentValues valuesSmeta = new ContentValues();

								valuesSmeta.put("position", cSmeta.getInt(cSmeta.getColumnIndex("position")));
								valuesSmeta.put("text", cSmeta.getString(cSmeta.getColumnIndex("text")));
								// quantity, price, sum, price_other and ratio are read with
								// getFloat, so they reach the package at float precision.
								valuesSmeta.put("quantity", cSmeta.getFloat(cSmeta.getColumnIndex("quantity")));
								valuesSmeta.put("measure", cSmeta.getString(cSmeta.getColumnIndex("measure")));
								valuesSmeta.put("price", cSmeta.getFloat(cSmeta.getColumnIndex("price")));
								valuesSmeta.put("sum", cSmeta.getFloat(cSmeta.getColumnIndex("sum")));
								valuesSmeta.put("item", cSmeta.getString(cSmeta.getColumnIndex("item")));
								valuesSmeta.put("name_id", newNameID);
								valuesSmeta.put("price_other", cSmeta.getFloat(cSmeta.getColumnIndex("price_other")));
								valuesSmeta.put("pos_item", cSmeta.getInt(cSmeta.getColumnIndex("pos_item")));
								valuesSmeta.put("visible", cSmeta.getInt(cSmeta.getColumnIndex("visible")));
								valuesSmeta.put("check_done", cSmeta.getInt(cSmeta.getColumnIndex("check_done")));
								valuesSmeta.put("date_done", cSmeta.getLong(cSmeta.getColumnIndex("date_done")));
								valuesSmeta.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
								valuesSmeta.put("ratio", cSmeta.getFloat(cSmeta.getColumnIndex("ratio")));
								valuesSmeta.put("main_id", newMainID);
								valuesSmeta.put("object", newOID);

								database.insert("Smeta", null, valuesSmeta);
							}
							while (cSmeta.moveToNext());
						}
						cSmeta.close();


						// Materials rows have the same columns as Smeta rows and are copied the
						// same way, with the same three ids rewritten.
						Cursor cMaterials = dbSmeta.mDB.query("Materials", null, "name_id = ?",
								new String[]{String.valueOf(nameID)},null, null, null);
						cMaterials.moveToFirst();

						if (!cMaterials.isAfterLast()) {
							do {
								ContentValues valuesMaterials = new ContentValues();

								valuesMaterials.put("position", cMaterials.getInt(cMaterials.getColumnIndex("position")));
								valuesMaterials.put("text", cMaterials.getString(cMaterials.getColumnIndex("text")));
								valuesMaterials.put("quantity", cMaterials.getFloat(cMaterials.getColumnIndex("quantity")));
								valuesMaterials.put("measure", cMaterials.getString(cMaterials.getColumnIndex("measure")));
								valuesMaterials.put("price", cMaterials.getFloat(cMaterials.getColumnIndex("price")));
								valuesMaterials.put("sum", cMaterials.getFloat(cMaterials.getColumnIndex("sum")));
								valuesMaterials.put("item", cMaterials.getString(cMaterials.getColumnIndex("item")));
								valuesMaterials.put("name_id", newNameID);
								valuesMaterials.put("price_other", cMaterials.getFloat(cMaterials.getColumnIndex("price_other")));
								valuesMaterials.put("pos_item", cMaterials.getInt(cMaterials.getColumnIndex("pos_item")));
								valuesMaterials.put("visible", cMaterials.getInt(cMaterials.getColumnIndex("visible")));
								valuesMaterials.put("check_done", cMaterials.getInt(cMaterials.getColumnIndex("check_done")));
								valuesMaterials.put("date_done", cMaterials.getLong(cMaterials.getColumnIndex("date_done")));
								valuesMaterials.put("note", cMaterials.getString(cMaterials.getColumnIndex("note")));
								valuesMaterials.put("ratio", cMaterials.getFloat(cMaterials.getColumnIndex("ratio")));
								valuesMaterials.put("main_id", newMainID);
								valuesMaterials.put("object", newOID);

								database.insert("Materials", null, valuesMaterials);
							}
							while (cMaterials.moveToNext());
						}
						cMaterials.close();

					} while (cNames.moveToNext());
				}
				cNames.close();


				// Reports hang off the Main_smeta row, not a name; name_id is not set, so it stays
				// NULL in the package.
				Cursor cSmetaReports = dbSmeta.mDB.query("Smeta_reports", null, "main_id = ?",
						new String[]{String.valueOf(mainID)},null, null, null);
				cSmetaReports.moveToFirst();

				if (!cSmetaReports.isAfterLast()) {
					do {
						ContentValues valuesReports = new ContentValues();

						valuesReports.put("date", cSmetaReports.getLong(cSmetaReports.getColumnIndex("date")));
						valuesReports.put("item", cSmetaReports.getString(cSmetaReports.getColumnIndex("item")));
						valuesReports.put("note", cSmetaReports.getString(cSmetaReports.getColumnIndex("note")));
						valuesReports.put("main_id", newMainID);
						valuesReports.put("object", newOID);

						database.insert("Smeta_reports", null, valuesReports);
					}
					while (cSmetaReports.moveToNext());
				}
				cSmetaReports.close();
			}
			while (c.moveToNext());
		}
		// The cursor and both local helpers are closed before the collect methods run, since each
		// of those opens its own local helper.
		c.close();
		dbSmeta.close();
		dbO.close();

		// The local oID selects the source rows, newOID is what the package rows are stored under.
		collectCalculations(oID, newOID);
		// Finance rows, calculations and notes are stored with newOID, the package's object id.
		collectFinance(oID, newOID);
		collectNotes(oID, newOID);
	}
// Восстановление Объекта
	public void restoreObjects(){
		// Target of the restore: objects, estimates, names, items, materials and reports are all
		// inserted through this helper's handle.
		DBSmeta dbSmeta = new DBSmeta(context);

		// Every object in the package is restored, with no filter; each call inserts new local
		// rows and nothing checks for copies made by an earlier call.
		Cursor c = database.query("Objects", null, null, null, null, null, null);
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				ContentValues values = new ContentValues();

				// Package id of the object; the package children store this id in their object
				// column, because exportObject wrote the package id there.
				long oID = c.getLong(c.getColumnIndex("_id"));
				values.put("date", c.getLong(c.getColumnIndex("date")));
				values.put("name", c.getString(c.getColumnIndex("name")));
				values.put("archive", c.getInt(c.getColumnIndex("archive")));
				// The new local object id passed down to every restored child row.
				long newOID = dbSmeta.mDB.insert("Objects", null, values);
				// Calculations, finance and notes need only the two object ids, so they are
				// restored before the estimates; each opens and closes its own local helper.
				restoreCalculations(oID, newOID);
				restoreFinance(oID, newOID);
				restoreNotes(oID, newOID);

				// Estimates of this package object, found by the package id stored in their object
				// column.
				Cursor cMain = database.query("Main_smeta", null, "object = ?",
						new String[]{String.valueOf(oID)}, null, null, null);

				cMain.moveToFirst();
				if (!cMain.isAfterLast()) {
					do {
						ContentValues valuesMain = new ContentValues();

						long mainID = cMain.getLong(cMain.getColumnIndex("_id"));
						valuesMain.put("date", cMain.getLong(cMain.getColumnIndex("date")));
						valuesMain.put("start_date", cMain.getLong(cMain.getColumnIndex("start_date")));
						valuesMain.put("end_date", cMain.getLong(cMain.getColumnIndex("end_date")));
						valuesMain.put("name", cMain.getString(cMain.getColumnIndex("name")));
						valuesMain.put("number", cMain.getInt(cMain.getColumnIndex("number")));
						// The client link is cleared, since clients are not part of the object
						// package.
						valuesMain.put("client", -1);
						valuesMain.put("note", cMain.getString(cMain.getColumnIndex("note")));
						valuesMain.put("ratio_job", cMain.getDouble(cMain.getColumnIndex("ratio_job")));
						valuesMain.put("ratio_mat", cMain.getDouble(cMain.getColumnIndex("ratio_mat")));
						valuesMain.put("payments", cMain.getString(cMain.getColumnIndex("payments")));
						valuesMain.put("payment", cMain.getInt(cMain.getColumnIndex("payment")));
						valuesMain.put(NDS_VAR, cMain.getInt(cMain.getColumnIndex(NDS_VAR)));
						valuesMain.put(NPD_VAR, cMain.getInt(cMain.getColumnIndex(NPD_VAR)));
						valuesMain.put("conversion", cMain.getInt(cMain.getColumnIndex("conversion")));
						valuesMain.put("currency_rate", cMain.getDouble(cMain.getColumnIndex("currency_rate")));
						valuesMain.put("currency", cMain.getInt(cMain.getColumnIndex("currency")));
						valuesMain.put("archive", cMain.getInt(cMain.getColumnIndex("archive")));
						valuesMain.put("object", newOID);
						// Inserted first so newMainID is known for the names, items, materials and
						// reports below.
						long newMainID = dbSmeta.mDB.insert("Main_smeta", null, valuesMain);
						// The eighth argument is the limit overload's limit; null means no limit.
						Cursor cNames = database.query("Names", null, "main_id = ?",
								new String[]{String.valueOf(mainID)},null, null, null, null);

						cNames.moveToFirst();
						if (!cNames.isAfterLast()) {
							do {
								ContentValues valuesNames = new ContentValues();

								long nameID = cNames.getLong(cNames.getColumnIndex("_id"));
								valuesNames.put("date", cNames.getLong(cNames.getColumnIndex("date")));
								valuesNames.put("start_date", cNames.getLong(cNames.getColumnIndex("start_date")));
								valuesNames.put("end_date", cNames.getLong(cNames.getColumnIndex("end_date")));
								valuesNames.put("name", cNames.getString(cNames.getColumnIndex("name")));
								valuesNames.put("object_name", cNames.getString(cNames.getColumnIndex("name")));
								valuesNames.put("client", -1);
								valuesNames.put("contractor", cNames.getString(cNames.getColumnIndex("contractor")));
								valuesNames.put("ratio", cNames.getDouble(cNames.getColumnIndex("ratio")));
								valuesNames.put("ratio_mat", cNames.getDouble(cNames.getColumnIndex("ratio_mat")));
								valuesNames.put("payment", cNames.getInt(cNames.getColumnIndex("payment")));
								valuesNames.put(NDS_VAR, cNames.getInt(cNames.getColumnIndex(NDS_VAR)));
								valuesNames.put(NPD_VAR, cNames.getInt(cNames.getColumnIndex(NPD_VAR)));
								valuesNames.put("conversion", cNames.getInt(cNames.getColumnIndex("conversion")));
								valuesNames.put("currency_rate", cNames.getDouble(cNames.getColumnIndex("currency_rate")));
								valuesNames.put("currency", cNames.getInt(cNames.getColumnIndex("currency")));
								valuesNames.put("archive", cNames.getInt(cNames.getColumnIndex("archive")));
								valuesNames.put("ratio_job_vis", cNames.getInt(cNames.getColumnIndex("ratio_job_vis")));
								valuesNames.put("ratio_mat_vis", cNames.getInt(cNames.getColumnIndex("ratio_mat_vis")));
								valuesNames.put("payments", cNames.getString(cNames.getColumnIndex("payments")));
								valuesNames.put("note", cNames.getString(cNames.getColumnIndex("note")));
								valuesNames.put("main_id", newMainID);
								valuesNames.put("object", newOID);

								// Local id of the restored name, used as name_id for its items and
								// materials.
								long newNameID = dbSmeta.mDB.insert("Names", null, valuesNames);

								// Items are looked up by the package name id and written with the
								// new local name, estimate and object ids.
								Cursor cSmeta = database.query("Smeta", null, "name_id = ?",
										new String[]{String.valueOf(nameID)},null, null, null);

								cSmeta.moveToFirst();
								if (!cSmeta.isAfterLast()) {
									do {
										ContentValues valuesSmeta = new ContentValues();

										valuesSmeta.put("position", cSmeta.getInt(cSmeta.getColumnIndex("position")));
										valuesSmeta.put("text", cSmeta.getString(cSmeta.getColumnIndex("text")));
										valuesSmeta.put("quantity", cSmeta.getFloat(cSmeta.getColumnIndex("quantity")));
										valuesSmeta.put("measure", cSmeta.getString(cSmeta.getColumnIndex("measure")));
										valuesSmeta.put("price", cSmeta.getFloat(cSmeta.getColumnIndex("price")));
										// sum and price_other are read as double here, while
										// quantity and price go through float.
										valuesSmeta.put("sum", cSmeta.getDouble(cSmeta.getColumnIndex("sum")));
										valuesSmeta.put("item", cSmeta.getString(cSmeta.getColumnIndex("item")));
										valuesSmeta.put("name_id", newNameID);
										valuesSmeta.put("price_other", cSmeta.getDouble(cSmeta.getColumnIndex("price_other")));
										valuesSmeta.put("pos_item", cSmeta.getInt(cSmeta.getColumnIndex("pos_item")));
										valuesSmeta.put("visible", cSmeta.getInt(cSmeta.getColumnIndex("visible")));
										valuesSmeta.put("check_done", cSmeta.getInt(cSmeta.getColumnIndex("check_done")));
										valuesSmeta.put("date_done", cSmeta.getLong(cSmeta.getColumnIndex("date_done")));
										valuesSmeta.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
										// A stored ratio of 0 is written as 1, the schema default;
										// any other value, such as 1.5, is kept as read.
										valuesSmeta.put("ratio", cSmeta.getFloat(cSmeta.getColumnIndex("ratio")) == 0 ? 1 :
												cSmeta.getFloat(cSmeta.getColumnIndex("ratio")));
										valuesSmeta.put("main_id", newMainID);
										valuesSmeta.put("object", newOID);

										dbSmeta.mDB.insert("Smeta", null, valuesSmeta);
									}
									while (cSmeta.moveToNext());
								}
								cSmeta.close();


								Cursor cMaterials = database.query("Materials", null, "name_id = ?",
										new String[]{String.valueOf(nameID)},null, null, null);
								cMaterials.moveToFirst();

								if (!cMaterials.isAfterLast()) {
									do {
										ContentValues valuesMaterials = new ContentValues();

										valuesMaterials.put("position", cMaterials.getInt(cMaterials.getColumnIndex("position")));
										valuesMaterials.put("text", cMaterials.getString(cMaterials.getColumnIndex("text")));
										valuesMaterials.put("quantity", cMaterials.getFloat(cMaterials.getColumnIndex("quantity")));
										valuesMaterials.put("measure", cMaterials.getString(cMaterials.getColumnIndex("measure")));
										valuesMaterials.put("price", cMaterials.getFloat(cMaterials.getColumnIndex("price")));
										valuesMaterials.put("sum", cMaterials.getDouble(cMaterials.getColumnIndex("sum")));
										valuesMaterials.put("item", cMaterials.getString(cMaterials.getColumnIndex("item")));
										valuesMaterials.put("name_id", newNameID);
										valuesMaterials.put("price_other", cMaterials.getDouble(cMaterials.getColumnIndex("price_other")));
										valuesMaterials.put("pos_item", cMaterials.getInt(cMaterials.getColumnIndex("pos_item")));
										valuesMaterials.put("visible", cMaterials.getInt(cMaterials.getColumnIndex("visible")));
										valuesMaterials.put("check_done", cMaterials.getInt(cMaterials.getColumnIndex("check_done")));
										valuesMaterials.put("date_done", cMaterials.getLong(cMaterials.getColumnIndex("date_done")));
										valuesMaterials.put("note", cMaterials.getString(cMaterials.getColumnIndex("note")));
										// Same rule as for items: a ratio of 0 becomes 1, other
										// ratios pass through.
										valuesMaterials.put("ratio", cMaterials.getFloat(cMaterials.getColumnIndex("ratio")) == 0 ? 1 :
												cMaterials.getFloat(cMaterials.getColumnIndex("ratio")));
										valuesMaterials.put("main_id", newMainID);
										valuesMaterials.put("object", newOID);

										dbSmeta.mDB.insert("Materials", null, valuesMaterials);
									}
									while (cMaterials.moveToNext());
								}
								cMaterials.close();
							}
							while (cNames.moveToNext());
						}
						cNames.close();

						// Reports are matched by the package Main_smeta id and re-linked to the
						// new local estimate and object.
						Cursor cSmetaReports = database.query("Smeta_reports", null, "main_id = ?",
								new String[]{String.valueOf(mainID)},null, null, null);
						cSmetaReports.moveToFirst();

						if (!cSmetaReports.isAfterLast()) {
							do {
								ContentValues valuesReports = new ContentValues();

								valuesReports.put("date", cSmetaReports.getLong(cSmetaReports.getColumnIndex("date")));
								valuesReports.put("item", cSmetaReports.getString(cSmetaReports.getColumnIndex("item")));
								valuesReports.put("note", cSmetaReports.getString(cSmetaReports.getColumnIndex("note")));
								valuesReports.put("main_id", newMainID);
								valuesReports.put("object", newOID);

								dbSmeta.mDB.insert("Smeta_reports", null, valuesReports);
							}
							while (cSmetaReports.moveToNext());
						}
						cSmetaReports.close();
					}
					while (cMain.moveToNext());
				}
				cMain.close();
			}
			while (c.moveToNext());
		}
		// Closes the package cursor and the local helper; the package handle itself stays open.
		c.close();
		dbSmeta.close();
	}


    // Восстановление из базы пакета


	public void restoreNames(){

		// Local target for names restored without an object; every Names row in the package is
		// processed.
		DBSmeta dbSmeta = new DBSmeta(context);

		// All package names are read, regardless of which object or estimate they belong to.
		Cursor c = database.query("Names", null, null, null, null, null, null);
		c.moveToFirst();
		ContentValues values = new ContentValues();

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
                // Package id used to find this name's items, materials and reports.
                long nameID = c.getLong(c.getColumnIndex("_id"));
                // If both "Roof" and "Roof#" exist locally, the name is inserted as "Roof##"; the
                // unique value is used for both name and object_name.
                String updName = c.getString(c.getColumnIndex("name"));
                // Append "#" until the name is unique in the target database
                while (dbSmeta.name_check(updName)) updName += "#";
				values = new ContentValues();

				values.put("date", c.getLong(c.getColumnIndex("date")));
				values.put("start_date", c.getLong(c.getColumnIndex("start_date")));
				values.put("end_date", c.getLong(c.getColumnIndex("end_date")));
				values.put("name", updName);
                values.put("object_name", updName);
				// The client link is cleared, since no client rows are restored here.
				values.put("client",-1);
				values.put("contractor", c.getString(c.getColumnIndex("contractor")));
				values.put("ratio", c.getFloat(c.getColumnIndex("ratio")));
				values.put("ratio_mat", c.getFloat(c.getColumnIndex("ratio_mat")));
				values.put("payment", c.getInt(c.getColumnIndex("payment")));
				values.put(NDS_VAR, c.getInt(c.getColumnIndex(NDS_VAR)));
				values.put(NPD_VAR, c.getInt(c.getColumnIndex(NPD_VAR)));
				values.put("conversion", c.getInt(c.getColumnIndex("conversion")));
				values.put("currency_rate", c.getFloat(c.getColumnIndex("currency_rate")));
				values.put("currency", c.getInt(c.getColumnIndex("currency")));
				values.put("archive", c.getInt(c.getColumnIndex("archive")));
				values.put("ratio_job_vis", c.getInt(c.getColumnIndex("ratio_job_vis")));
				values.put("ratio_mat_vis", c.getInt(c.getColumnIndex("ratio_mat_vis")));
				values.put("payments", c.getString(c.getColumnIndex("payments")));
				values.put("note", c.getString(c.getColumnIndex("note")));
				// main_id is copied as read from the package, without mapping it to a local
				// estimate id.
				values.put("main_id", c.getString(c.getColumnIndex("main_id")));


				// Local id of the new name, written as name_id into its items, materials and
				// reports.
				long newNameID = dbSmeta.mDB.insert("Names", null, values);

				Cursor cSmeta = database.query("Smeta", null, "name_id = ?",
						new String[]{String.valueOf(nameID)},null, null, null);
				// One ContentValues is reused for every item; each pass puts the same keys, so no
				// value from an earlier row remains.
				ContentValues valuesSmeta = new ContentValues();

				cSmeta.moveToFirst();
				if (!cSmeta.isAfterLast()) {
					do {
						valuesSmeta.put("position", cSmeta.getInt(cSmeta.getColumnIndex("position")));
						valuesSmeta.put("text", cSmeta.getString(cSmeta.getColumnIndex("text")));
						valuesSmeta.put("quantity",cSmeta.getFloat(cSmeta.getColumnIndex("quantity")));
						valuesSmeta.put("measure",cSmeta.getString(cSmeta.getColumnIndex("measure")));
						valuesSmeta.put("price", cSmeta.getFloat(cSmeta.getColumnIndex("price")));
						valuesSmeta.put("sum", cSmeta.getFloat(cSmeta.getColumnIndex("sum")));
						valuesSmeta.put("item", cSmeta.getString(cSmeta.getColumnIndex("item")));
						// Only name_id links the item here; main_id and object are not set.
						valuesSmeta.put("name_id", newNameID);
						valuesSmeta.put("price_other", cSmeta.getFloat(cSmeta.getColumnIndex("price_other")));
						valuesSmeta.put("pos_item", cSmeta.getInt(cSmeta.getColumnIndex("pos_item")));
						valuesSmeta.put("visible", cSmeta.getInt(cSmeta.getColumnIndex("visible")));
						valuesSmeta.put("check_done", cSmeta.getInt(cSmeta.getColumnIndex("check_done")));
						valuesSmeta.put("date_done", cSmeta.getLong(cSmeta.getColumnIndex("date_done")));
						valuesSmeta.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
						// A ratio of 0 is written as 1; other values are kept.
						valuesSmeta.put("ratio", cSmeta.getFloat(cSmeta.getColumnIndex("ratio")) == 0 ? 1 :
								cSmeta.getFloat(cSmeta.getColumnIndex("ratio")));

						dbSmeta.mDB.insert("Smeta", null, valuesSmeta);
					}
					while (cSmeta.moveToNext());
				}
				cSmeta.close();


				Cursor cMaterials = database.query("Materials", null, "name_id = ?",
						new String[]{String.valueOf(nameID)},null, null, null);
				// Reused across rows in the same way as valuesSmeta, with each pass overwriting
				// every key.
				ContentValues valuesMaterials = new ContentValues();

				cMaterials.moveToFirst();
				if (!cMaterials.isAfterLast()) {
					do {
						valuesMaterials.put("position", cMaterials.getInt(cMaterials.getColumnIndex("position")));
						valuesMaterials.put("text", cMaterials.getString(cMaterials.getColumnIndex("text")));
						valuesMaterials.put("quantity", cMaterials.getFloat(cMaterials.getColumnIndex("quantity")));
						valuesMaterials.put("measure", cMaterials.getString(cMaterials.getColumnIndex("measure")));
						valuesMaterials.put("price", cMaterials.getFloat(cMaterials.getColumnIndex("price")));
						valuesMaterials.put("sum", cMaterials.getFloat(cMaterials.getColumnIndex("sum")));
						valuesMaterials.put("item", cMaterials.getString(cMaterials.getColumnIndex("item")));
						valuesMaterials.put("name_id", newNameID);
						valuesMaterials.put("price_other", cMaterials.getFloat(cMaterials.getColumnIndex("price_other")));
						valuesMaterials.put("pos_item", cMaterials.getInt(cMaterials.getColumnIndex("pos_item")));
						valuesMaterials.put("visible", cMaterials.getInt(cMaterials.getColumnIndex("visible")));
						valuesMaterials.put("check_done", cMaterials.getInt(cMaterials.getColumnIndex("check_done")));
						valuesMaterials.put("date_done", cMaterials.getLong(cMaterials.getColumnIndex("date_done")));
						valuesMaterials.put("note", cMaterials.getString(cMaterials.getColumnIndex("note")));
						valuesMaterials.put("ratio", cMaterials.getFloat(cMaterials.getColumnIndex("ratio")) == 0 ? 1 :
								cMaterials.getFloat(cMaterials.getColumnIndex("ratio")));

						dbSmeta.mDB.insert("Materials", null, valuesMaterials);
					}
					while (cMaterials.moveToNext());
				}
				cMaterials.close();

				// Reports are selected by the package name id and re-linked by name_id alone.
				Cursor cSmetaReports = database.query("Smeta_reports", null, "name_id = ?",
						new String[]{String.valueOf(nameID)},null, null, null);

				// A fresh ContentValues so the name's keys do not end up in the report rows.
				values = new ContentValues();
				cSmetaReports.moveToFirst();
				if (!cSmetaReports.isAfterLast()) {
					do {
						values.put("date", cSmetaReports.getLong(cSmetaReports.getColumnIndex("date")));
						values.put("item", cSmetaReports.getString(cSmetaReports.getColumnIndex("item")));
						values.put("note", cSmetaReports.getString(cSmetaReports.getColumnIndex("note")));
						values.put("name_id", newNameID);

						dbSmeta.mDB.insert("Smeta_reports", null, values);
					}
					while (cSmetaReports.moveToNext());
				}
				cSmetaReports.close();
			}

			while (c.moveToNext());
		}
		// Closes the package cursor and the local helper.
		c.close();
		dbSmeta.close();
	}

	/**
	 * Copies one local name, nameID, into the package together with its items, materials, client
	 * and reports; only name_id is rewritten, so main_id, object and client keep their local
	 * values.
	 */
	public void insertSmeta(long nameID){

		DBSmeta dbSmeta = new DBSmeta(context);

		ContentValues values = new ContentValues();
		// Each field is taken from a separate selectName(nameID) call on the local database.
		values.put("date", dbSmeta.selectName(nameID).getDate());
		values.put("start_date", dbSmeta.selectName(nameID).getDate_start());
		values.put("end_date", dbSmeta.selectName(nameID).getDate_end());
		values.put("name", dbSmeta.selectName(nameID).getName());
		values.put("object_name", dbSmeta.selectName(nameID).getObject());
		values.put("client", dbSmeta.selectName(nameID).getClientID());
		values.put("contractor", dbSmeta.selectName(nameID).getContractor());
		values.put("ratio", dbSmeta.selectName(nameID).getRatio_job());
		values.put("ratio_mat", dbSmeta.selectName(nameID).getRatio_mat());
		values.put("payment", dbSmeta.selectName(nameID).getPay());
		values.put(NDS_VAR, dbSmeta.selectName(nameID).getNDS_var());
		values.put(NPD_VAR, dbSmeta.selectName(nameID).getNPD_var());
		values.put("conversion", dbSmeta.selectName(nameID).getConversion());
		values.put("currency_rate", dbSmeta.selectName(nameID).getCurrency_rate());
		values.put("currency", dbSmeta.selectName(nameID).getCurrency());
		values.put("archive", dbSmeta.selectName(nameID).getArchive());
		values.put("ratio_job_vis", dbSmeta.selectName(nameID).getRatio_job_vis());
		values.put("ratio_mat_vis", dbSmeta.selectName(nameID).getRatio_mat_vis());
		values.put("payments", dbSmeta.selectName(nameID).getPayments());
		values.put("note", dbSmeta.selectName(nameID).getNote());
		values.put("main_id", dbSmeta.selectName(nameID).getMain_id());

		// Package id of the copied name, written as name_id into the copied items, materials and
		// reports.
		long newNameID = database.insert("Names", null, values);

		Cursor cSmeta = dbSmeta.mDB.query("Smeta", null, "name_id = ?",
				new String[]{String.valueOf(nameID)},null, null, null);
		cSmeta.moveToFirst();

		if (!cSmeta.isAfterLast()) {
			do {
				ContentValues valuesSmeta = new ContentValues();

				valuesSmeta.put("position", cSmeta.getInt(cSmeta.getColumnIndex("position")));
				valuesSmeta.put("text", cSmeta.getString(cSmeta.getColumnIndex("text")));
				valuesSmeta.put("quantity", cSmeta.getFloat(cSmeta.getColumnIndex("quantity")));
				valuesSmeta.put("measure", cSmeta.getString(cSmeta.getColumnIndex("measure")));
				valuesSmeta.put("price", cSmeta.getFloat(cSmeta.getColumnIndex("price")));
				valuesSmeta.put("sum", cSmeta.getFloat(cSmeta.getColumnIndex("sum")));
				valuesSmeta.put("item", cSmeta.getString(cSmeta.getColumnIndex("item")));
				valuesSmeta.put("name_id", newNameID);
				valuesSmeta.put("price_other", cSmeta.getFloat(cSmeta.getColumnIndex("price_other")));
				valuesSmeta.put("pos_item", cSmeta.getInt(cSmeta.getColumnIndex("pos_item")));
				valuesSmeta.put("visible", cSmeta.getInt(cSmeta.getColumnIndex("visible")));
				valuesSmeta.put("check_done", cSmeta.getInt(cSmeta.getColumnIndex("check_done")));
				valuesSmeta.put("date_done", cSmeta.getLong(cSmeta.getColumnIndex("date_done")));
				valuesSmeta.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
				valuesSmeta.put("ratio", cSmeta.getFloat(cSmeta.getColumnIndex("ratio")));
				// main_id and object are copied as they are in the local database, not remapped.
				valuesSmeta.put("main_id", cSmeta.getLong(cSmeta.getColumnIndex("main_id")));
				valuesSmeta.put("object", cSmeta.getLong(cSmeta.getColumnIndex("object")));

				database.insert("Smeta", null, valuesSmeta);
			}
			while (cSmeta.moveToNext());
		}
		cSmeta.close();

		Cursor cMaterials = dbSmeta.mDB.query("Materials", null, "name_id = ?",
				new String[]{String.valueOf(nameID)},null, null, null);
		cMaterials.moveToFirst();

		if (!cMaterials.isAfterLast()) {
			do {
				ContentValues valuesMaterials = new ContentValues();

				valuesMaterials.put("position", cMaterials.getInt(cMaterials.getColumnIndex("position")));
				valuesMaterials.put("text", cMaterials.getString(cMaterials.getColumnIndex("text")));
				valuesMaterials.put("quantity", cMaterials.getFloat(cMaterials.getColumnIndex("quantity")));
				valuesMaterials.put("measure", cMaterials.getString(cMaterials.getColumnIndex("measure")));
				valuesMaterials.put("price", cMaterials.getFloat(cMaterials.getColumnIndex("price")));
				valuesMaterials.put("sum", cMaterials.getFloat(cMaterials.getColumnIndex("sum")));
				valuesMaterials.put("item", cMaterials.getString(cMaterials.getColumnIndex("item")));
				valuesMaterials.put("name_id", newNameID);
				valuesMaterials.put("price_other", cMaterials.getFloat(cMaterials.getColumnIndex("price_other")));
				valuesMaterials.put("pos_item", cMaterials.getInt(cMaterials.getColumnIndex("pos_item")));
				valuesMaterials.put("visible", cMaterials.getInt(cMaterials.getColumnIndex("visible")));
				valuesMaterials.put("check_done", cMaterials.getInt(cMaterials.getColumnIndex("check_done")));
				valuesMaterials.put("date_done", cMaterials.getLong(cMaterials.getColumnIndex("date_done")));
				valuesMaterials.put("note", cMaterials.getString(cMaterials.getColumnIndex("note")));
				valuesMaterials.put("ratio", cMaterials.getFloat(cMaterials.getColumnIndex("ratio")));
				valuesMaterials.put("main_id", cMaterials.getLong(cMaterials.getColumnIndex("main_id")));
				valuesMaterials.put("object", cMaterials.getLong(cMaterials.getColumnIndex("object")));

				database.insert("Materials", null, valuesMaterials);
			}
			while (cMaterials.moveToNext());
		}
		cMaterials.close();

		// The client is looked up by the name's local client id; when no row has that id the loop
		// body never runs. The copied client gets a new package _id, while the package name keeps
		// the local client id, and client_address2 and client_website are not copied, so they take
		// their '' defaults.
		Cursor cClient = dbSmeta.mDB.query("Clients", null, "_id = ?",
				new String[]{String.valueOf(dbSmeta.selectName(nameID).getClientID())},null, null, null);

		cClient.moveToFirst();
		if (!cClient.isAfterLast()) {
			do {
				ContentValues valuesClient = new ContentValues();

				valuesClient.put("client", cClient.getString(cClient.getColumnIndex("client")));
				valuesClient.put("client_address1", cClient.getString(cClient.getColumnIndex("client_address1")));
				valuesClient.put("client_email",cClient.getString(cClient.getColumnIndex("client_email")));
				valuesClient.put("client_phone1",cClient.getString(cClient.getColumnIndex("client_phone1")));
				valuesClient.put("client_phone2", cClient.getString(cClient.getColumnIndex("client_phone2")));
				valuesClient.put("client_phone3", cClient.getString(cClient.getColumnIndex("client_phone3")));

				database.insert("Clients", null, valuesClient);
			}
			while (cClient.moveToNext());
		}
		cClient.close();

		// Reports get the new package name id; main_id and object keep their local values.
		Cursor cSmetaReports = dbSmeta.mDB.query("Smeta_reports", null, "name_id = ?",
				new String[]{String.valueOf(nameID)},null, null, null);

		cSmetaReports.moveToFirst();
		if (!cSmetaReports.isAfterLast()) {
			do {
				ContentValues valuesReports = new ContentValues();

				valuesReports.put("date", cSmetaReports.getLong(cSmetaReports.getColumnIndex("date")));
				valuesReports.put("item", cSmetaReports.getString(cSmetaReports.getColumnIndex("item")));
				valuesReports.put("note", cSmetaReports.getString(cSmetaReports.getColumnIndex("note")));
				valuesReports.put("name_id", newNameID);
				valuesReports.put("main_id", cSmetaReports.getLong(cSmetaReports.getColumnIndex("main_id")));
				valuesReports.put("object", cSmetaReports.getLong(cSmetaReports.getColumnIndex("object")));

				database.insert("Smeta_reports", null, valuesReports);
			}
			while (cSmetaReports.moveToNext());
		}
		cSmetaReports.close();

		// Closes only the local helper; the package handle stays open.
		dbSmeta.close();
	}

	/**
	 * Non-static inner class so it can read the outer dbName; it manages share.db at schema
	 * version 1.
	 */
	public class ShareDbOpenHelper extends SQLiteOpenHelper {

        public ShareDbOpenHelper(Context context) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // On API 26 and above the write-ahead log is turned off, so the connection uses the
            // default rollback journal and commits land in share.db itself rather than in a
            // separate -wal file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                db.disableWriteAheadLogging();
            }
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the eleven package tables; runs when share.db is first created and again
			// from del() after the tables are dropped.
			db.execSQL ("CREATE TABLE Objects " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"date LONG, "+
					"name TEXT DEFAULT '', " +
					"archive INTEGER DEFAULT '0'); ");
			// Columns the copy methods do not set, such as those with defaults here, take these
			// defaults in the package.
			db.execSQL ("CREATE TABLE Main_smeta " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"date LONG, " +
					"start_date LONG, " +
					"end_date LONG, " +
					"name TEXT DEFAULT '', " +
					"number INTEGER, " +
					"client INTEGER DEFAULT '-1'," +
					"note TEXT DEFAULT '', " +
					"ratio_job REAL DEFAULT '1', " +
					"ratio_mat REAL DEFAULT '1', " +
					"payments TEXT DEFAULT '[]', " +
					"payment INTEGER DEFAULT '0', " +
					NDS_VAR + " INTEGER DEFAULT '0', " +
					NPD_VAR + " INTEGER DEFAULT '0', " +
					"conversion INTEGER DEFAULT '0', " +
					"currency_rate REAL DEFAULT '56.60', " +
					"currency INTEGER DEFAULT '1', " +
					"archive INTEGER DEFAULT '0', " +
					"object LONG); ");
			// number, company, prepay, type and relation are never filled by the copy methods in
			// this class, so they hold their defaults or NULL.
			db.execSQL("CREATE TABLE Names " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"date LONG, " +
					"start_date LONG, " +
					"end_date LONG, " +
					"name TEXT, " +
					"ratio REAL DEFAULT '1', " +
					"ratio_job_vis REAL DEFAULT '1', " +
					"ratio_mat REAL DEFAULT '1', " +
					"ratio_mat_vis REAL DEFAULT '1', " +
					"payment INTEGER DEFAULT '0', " +
					NDS_VAR + " INTEGER DEFAULT '0', " +
					NPD_VAR + " INTEGER DEFAULT '0', " +
					"number INTEGER, " +
					"object_name TEXT DEFAULT '', " +
					"client INTEGER DEFAULT '-1', " +
					"contractor TEXT DEFAULT '', " +
					"company TEXT DEFAULT '', " +
					"object LONG, " +
					"note TEXT DEFAULT '', " +
					"prepay REAL DEFAULT '0', " +
					"type TEXT DEFAULT '', " +
					"conversion INTEGER DEFAULT '0', " +
					"currency_rate REAL DEFAULT '56.60', " +
					"currency INTEGER DEFAULT '1', " +
					"archive INTEGER DEFAULT '0', " +
					"relation INTEGER DEFAULT '0', " +
					"payments TEXT DEFAULT '[]', " +
					"main_id LONG); ");
			// name_id, main_id and object are plain LONG columns with no foreign-key constraints,
			// so only the copy code keeps the links between tables consistent.
			db.execSQL("CREATE TABLE Smeta " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"position INTEGER, " +
					"item TEXT, " +
					"pos_item INTEGER, " +
					"text TEXT, " +
					"quantity REAL, " +
					"measure TEXT, " +
					"price REAL, " +
					"sum REAL, " +
					"name_id LONG, " +
					"visible INTEGER DEFAULT '1', " +
					"check_done INTEGER DEFAULT '0', " +
					"date_done LONG, " +
					"price_other REAL, " +
					"ratio REAL DEFAULT '1', " +
					"note TEXT DEFAULT '', " +
					"main_id LONG, " +
					"object LONG); ");
			// Same columns as Smeta; only price_other has a default here.
			db.execSQL("CREATE TABLE Materials " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"position INTEGER, " +
					"item TEXT, " +
					"pos_item INTEGER, " +
					"text TEXT, " +
					"quantity REAL, " +
					"measure TEXT, " +
					"price REAL, " +
					"sum REAL, " +
					"name_id LONG, " +
					"visible INTEGER DEFAULT '1', " +
					"check_done INTEGER DEFAULT '0', " +
					"date_done LONG, " +
					"price_other REAL DEFAULT '0', " +
					"ratio REAL DEFAULT '1', " +
					"note TEXT DEFAULT '', " +
					"main_id LONG, "+
					"object LONG); ");
			// exportObject fills main_id and object, insertSmeta fills all three link columns.
			db.execSQL("CREATE TABLE Smeta_reports " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"date LONG, " +
					"item INTEGER DEFAULT '0', " +
					"note TEXT DEFAULT '', " +
					"name_id LONG, " +
					"main_id LONG, " +
					"object LONG); ");
			// Only insertSmeta writes to this table.
			db.execSQL("CREATE TABLE Clients " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"client TEXT DEFAULT '', " +
					"client_address1 TEXT DEFAULT '', " +
					"client_address2 TEXT DEFAULT '', " +
					"client_email TEXT DEFAULT '', " +
					"client_phone1 TEXT DEFAULT '', " +
					"client_phone2 TEXT DEFAULT '', " +
					"client_phone3 TEXT DEFAULT '', " +
					"client_website TEXT DEFAULT ''); ");
			// One row per exported calculation row: object is the package object id, json holds
			// the row as text.
			db.execSQL("CREATE TABLE Calculation " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"object LONG, " +
					"json TEXT); ");
			// Finance names of exported objects; collectFinance keeps their local _id values.
			db.execSQL("CREATE TABLE Names_fin " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT, " +
					"archive INTEGER DEFAULT '0', " +
					"object LONG); ");
			db.execSQL("CREATE TABLE Finance " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"position TEXT, " +
					"tag TEXT, " +
					"note TEXT, " +
					"sum REAL, " +
					"date TEXT, " +
					"name_id LONG, " +
					"date_l LONG, " +
					"object LONG); ");
			// Same layout as Calculation, used for exported notes.
			db.execSQL("CREATE TABLE Note " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"object LONG, " +
					"json TEXT); ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * Drops all eleven package tables and recreates them empty on the same open handle; the extra
	 * helper is built only to reach onCreate and is never opened.
	 */
	public void del() {
        database.execSQL("DROP TABLE IF EXISTS Objects");
		database.execSQL("DROP TABLE IF EXISTS Main_smeta");
		database.execSQL("DROP TABLE IF EXISTS Names");
		database.execSQL("DROP TABLE IF EXISTS Smeta");
		database.execSQL("DROP TABLE IF EXISTS Materials");
		database.execSQL("DROP TABLE IF EXISTS Smeta_reports");
		database.execSQL("DROP TABLE IF EXISTS Clients");
		database.execSQL("DROP TABLE IF EXISTS Calculation");
        database.execSQL("DROP TABLE IF EXISTS Names_fin");
        database.execSQL("DROP TABLE IF EXISTS Finance");
        database.execSQL("DROP TABLE IF EXISTS Note");
        new ShareDbOpenHelper(context).onCreate(database);
	}

	/**
	 * Copies the finance names of local object oID and their finance entries into Names_fin and
	 * Finance of the package, tagging both with newOID.
	 */
	public final void collectFinance(long oID, long newOID) {
        DBFin dbFin = new DBFin(context);
        // The seventh argument is the order-by clause, so rows come sorted by object.
        Cursor c = dbFin.mDB.query("Names", null, "object = ?",
                new String[]{String.valueOf(oID)},null, null, "object");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                ContentValues valuesNames = new ContentValues();
                long nameID = c.getLong(c.getColumnIndex("_id"));
                // The local _id is kept, so package name ids match the local ones; if that _id
                // already exists in Names_fin, insert returns -1 and the Finance rows below get
                // name_id -1.
                valuesNames.put("_id", c.getString(c.getColumnIndex("_id")));
                valuesNames.put("name", c.getString(c.getColumnIndex("name")));
                valuesNames.put("object", String.valueOf(newOID));
                // newNameID equals the kept local _id when the insert succeeds.
                long newNameID = database.insert("Names_fin", null, valuesNames);

                // Entries of this finance name, selected by its local id.
                Cursor cSmeta = dbFin.mDB.query("Finance", null,
                        "name_id = ?", new String[]{String.valueOf(nameID)}, null, null, null);
                cSmeta.moveToFirst();
                if (!cSmeta.isAfterLast()) {
                    do {
                        ContentValues values = new ContentValues();
                        // Entry ids are kept as well, so a repeated export of the same entries
                        // hits the same primary keys.
                        values.put("_id", cSmeta.getString(cSmeta.getColumnIndex("_id")));
                        values.put("tag", cSmeta.getString(cSmeta.getColumnIndex("tag")));
                        values.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
                        values.put("sum", cSmeta.getFloat(cSmeta.getColumnIndex("sum")));
                        values.put("date", cSmeta.getString(cSmeta.getColumnIndex("date")));
                        // Links the entry to the package finance name id returned above.
                        values.put("name_id", newNameID);
                        values.put("date_l", cSmeta.getLong(cSmeta.getColumnIndex("date_l")));
                        values.put("object", newOID);
                        database.insert("Finance", null, values);
                    }
                    while (cSmeta.moveToNext());
                }
                cSmeta.close();
            }
            while (c.moveToNext());
        }
        c.close();
        dbFin.close();
	}

	/**
	 * Stores each local note of object oID as one JSON string in the package Note table under newOID. All
	 * values are kept as text, and the JSON is tagged "table":"note" so restoreNotes can check
	 * where it came from.
	 */
	public final void collectNotes(long oID, long newOID) {
		DBNotes notes = new DBNotes(context);
		Cursor c = notes.mDB.query("note", null, "object = ?",
				new String[]{String.valueOf(oID)}, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				try {
					JSONObject jo = new JSONObject();
					jo.put("table", "note");
					// Starts at index 1 so column 0 is left out; the object column is included and
					// later replaced by restoreNotes, and a NULL read as null is not stored,
					// because JSONObject.put with a null value removes the key.
					for (int i = 1; i < c.getColumnCount(); i++) {
						jo.put(c.getColumnName(i), c.getString(i));
					}
					ContentValues values = new ContentValues();
                    // The package object id, so restoreNotes can find the note through the package
                    // object row.
                    values.put("object", String.valueOf(newOID));
                    values.put("json", String.valueOf(jo));
                    database.insert("Note", null, values);
                } catch (JSONException e) {
					// A failing row is reported and skipped; the loop goes on with the next note.
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
			while (c.moveToNext());
		}
		c.close();
		notes.close();
	}

	/**
	 * Inserts each package note stored under package object oID into the local note table under
	 * local object newOID, after checking that every key in its JSON is a column of that table.
	 */
	public final void restoreNotes(long oID, long newOID) {
		DBNotes notes = new DBNotes(context);
		// Selected by the package object id that collectNotes stored.
		Cursor c = database.query("Note", null,
				"object = ?", new String[]{String.valueOf(oID)}, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				try {
					ContentValues values = new ContentValues();
					// Malformed JSON or a missing "table" key throws JSONException, which is
					// caught below, so only that row is skipped.
					JSONObject jo = new JSONObject(c.getString(c.getColumnIndex("json")));
					String table = jo.getString("table");
					// Inside a do-while, continue jumps to the condition, so moveToNext still runs
					// and the loop goes on with the next row.
					if (!"note".equals(table)) continue;
					// Column names of the local note table; empty if that table does not exist.
					Set<String> columns = tableColumns(notes.mDB, table);
					// The local object id is set first, and the JSON's own object key is removed
					// so the loop below cannot overwrite it.
					values.put("object", newOID);
					// Removing the tag keeps it out of the column check and the insert, since it
					// is not a column.
					jo.remove("table");
					jo.remove("object");
					JSONArray names = jo.names();
					if (names != null)
						for (int u = 0; u < names.length(); u++)
							values.put(names.getString(u), jo.getString(names.getString(u)));
					// Any key that is not a local column skips the whole note; with a missing
					// table the set is empty and the object key alone fails the check.
					if (!columns.containsAll(values.keySet())) continue;
					notes.mDB.insert(table, null, values);
					// Logs the JSON of the note that was inserted.
					Logger.L(jo);
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}
			while (c.moveToNext());
		}
		c.close();
		notes.close();
	}

	/**
	 * For each table that save.list_object reports for oID, stores every row of that table for the
	 * object as one JSON string in Calculation under newOID. The JSON keeps the table name under "table" so
	 * restoreCalculations knows where to insert it.
	 */
	public final void collectCalculations(long oID, long newOID) {
		DBSave save = new DBSave(context);
		// list_object gives the calculation tables to export for this object; each entry names one
		// table through getTable.
		List<MDItem> mdTables = new ArrayList<>(save.list_object(oID));

		for (int i = 0; i < mdTables.size(); i++) {
			MDItem mdItem = mdTables.get(i);
			// All rows of that table whose object column equals the local object id.
			final Cursor cTemp = save.mDB.query(mdItem.getTable(), null,
					"object = ?", new String[]{String.valueOf(oID)}, null, null, null);
			cTemp.moveToFirst();
			if (!cTemp.isAfterLast()) {
				do {
					try {
						JSONObject jo = new JSONObject();
						jo.put("table", mdItem.getTable());
						// date and name are fetched by column name, so restoreCalculations can
						// rely on those two keys.
						jo.put("date", cTemp.getString(cTemp.getColumnIndex("date")));
						jo.put("name", cTemp.getString(cTemp.getColumnIndex("name")));
						// Columns from index 3 on are copied as text, so the first three columns
						// are left out; an object column at index 3 or later is included and
						// replaced on restore.
						for (int i1 = 3; i1 < cTemp.getColumnCount(); i1++) {
							jo.put(cTemp.getColumnName(i1), cTemp.getString(i1));
						}
						ContentValues values = new ContentValues();
						// Stored under the package object id, the same id the Calculation rows are
						// later queried by.
						values.put("object", String.valueOf(newOID));
						values.put("json", String.valueOf(jo));
						database.insert("Calculation", null, values);
					} catch (JSONException e) {
						// A failing row is reported and skipped; other rows of the table are still
						// copied.
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
				while (cTemp.moveToNext());
			}
			cTemp.close();
		}
		save.close();
	}

	/**
	 * Inserts each package calculation row of package object oID back into the local table named
	 * in its JSON, under local object newOID, and skips any row whose table or keys do not match
	 * the local schema.
	 */
	public final void restoreCalculations(long oID, long newOID) {
		DBSave save = new DBSave(context);
		Cursor c = database.query("Calculation", null,
				"object = ?", new String[]{String.valueOf(oID)}, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				try {
					ContentValues values = new ContentValues();
					// Malformed JSON, or a missing table, date or name key, throws JSONException,
					// so that row is skipped in the catch below.
					JSONObject jo = new JSONObject(c.getString(c.getColumnIndex("json")));
					String table = jo.getString("table");
					// Empty when the named table does not exist locally, which makes the next
					// check skip the row.
					Set<String> columns = tableColumns(save.mDB, table);
					// Only tables with an object column are restored, since newOID must be stored
					// there.
					if (!columns.contains("object")) continue;
					values.put("date", jo.getString("date"));
					values.put("name", jo.getString("name"));
					// newOID is put first and the JSON's object key is removed afterwards, so the
					// copied columns cannot overwrite the local object id.
					values.put("object", newOID);
					jo.remove("table");
					jo.remove("date");
					jo.remove("name");
					jo.remove("object");
					// Whatever keys remain are the columns written by collectCalculations from
					// index 3 on.
					JSONArray names = jo.names();
					if (names != null)
						for (int u = 0; u < names.length(); u++)
							values.put(names.getString(u), jo.getString(names.getString(u)));
					// A key that is not a column of the local table skips the whole row rather
					// than letting insert fail on an unknown column.
					if (!columns.containsAll(values.keySet())) continue;
					save.mDB.insert(table, null, values);
					// Logs the remaining JSON of the row that was inserted.
					Logger.L(jo);
                } catch (JSONException e) {
					// A failing row is printed and skipped, and the loop moves on to the next one.
					e.printStackTrace();
				}
			}
			while (c.moveToNext());
		}
		c.close();
		save.close();
	}

	/**
	 * Returns the column names of table in db, or an empty set when no such table exists or its
	 * name starts with "sqlite_" in any case; the restore methods use it to check JSON keys before
	 * inserting.
	 */
	private static Set<String> tableColumns(SQLiteDatabase db, String table) {
		Set<String> columns = new HashSet<>();
		// The table name is bound as an argument, and a match in sqlite_master proves the table
		// exists before it is used as a query target.
		Cursor t = db.query("sqlite_master", new String[]{"name"}, "type = 'table' AND name = ?",
				new String[]{table}, null, null, null);
		boolean exists = t.moveToFirst();
		t.close();
		// For example, "SQLITE_sequence" lowercases to "sqlite_sequence" and returns the empty set
		// even though that table exists.
		if (!exists || table.toLowerCase().startsWith("sqlite_")) return columns;
		// A limit of "0" returns no rows, but the cursor still reports every column name of the
		// table.
		Cursor p = db.query(table, null, null, null, null, null, null, "0");
		columns.addAll(Arrays.asList(p.getColumnNames()));
		p.close();
		return columns;
	}

	/**
	 * Restores the finance names and entries of package object oID into the local finance database
	 * under the local object newOID. Neither insert sets _id, so the target tables assign new ones.
	 */
	public final void restoreFinance(long oID, long newOID) {
        DBFin dbFin = new DBFin(context);
        // Names stored under the package object id by collectFinance; the seventh argument orders
        // them by object.
        Cursor c = database.query("Names_fin", null, "object = ?",
                new String[]{String.valueOf(oID)}, null, null, "object");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                ContentValues valuesNames = new ContentValues();
                long nameID = c.getLong(c.getColumnIndex("_id"));
                valuesNames.put("name", c.getString(c.getColumnIndex("name")));
                // Stored under the new local object id rather than the package one.
                valuesNames.put("object", newOID);
                long newNameID = dbFin.mDB.insert("Names", null, valuesNames);

                // Entries of this package finance name, matched through the package name id.
                Cursor cSmeta = database.query("Finance", null,
                        "name_id = ?", new String[]{String.valueOf(nameID)}, null, null, null);

                // One ContentValues is reused for every entry; each pass puts the same keys, so no
                // value from an earlier entry remains.
                ContentValues values = new ContentValues();
                cSmeta.moveToFirst();
                if (!cSmeta.isAfterLast()) {
                    do {
                        values.put("tag", cSmeta.getString(cSmeta.getColumnIndex("tag")));
                        values.put("note", cSmeta.getString(cSmeta.getColumnIndex("note")));
                        values.put("sum",cSmeta.getFloat(cSmeta.getColumnIndex("sum")));
                        values.put("date",cSmeta.getString(cSmeta.getColumnIndex("date")));
                        // Links the entry to the local finance name just inserted.
                        values.put("name_id", newNameID);
                        values.put("date_l", cSmeta.getLong(cSmeta.getColumnIndex("date_l")));
                        values.put("object", newOID);

                        dbFin.mDB.insert("Finance", null, values);
                    }
                    while (cSmeta.moveToNext());
                }
                cSmeta.close();
            }
            while (c.moveToNext());
        }
        c.close();
        dbFin.close();
	}
}
