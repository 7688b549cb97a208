/*
 * Wraps one writable SQLite database, opened through SaveDBHelper, with helpers that read saved
 * rows newest first, count rows for each table listed in Names_num, and insert, update, rename or
 * delete rows. Every write goes through delete, insert or update, and each of these constructs an
 * AutoBackup with the flag true before it touches the table, so the by-id and convenience
 * overloads inherit that step. Readers open a cursor, walk it from first row to after-last and
 * close it before returning. The owner must call close when done; ListSave does so in onDestroy.
 */
package ru.obvador.foreman.save_activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.journal.Names_num;

public class DBSave {

	/**
	 * Opened once in the constructor and shared by every method; it is never reopened, so no
	 * method may be called after close().
	 */
	public SQLiteDatabase DB;
	public Context context;

	public DBSave(Context context) {
		this.context = context;
		DB = new SaveDBHelper(context).getWritableDatabase();
	}

	public synchronized void close() {
		if (DB != null)
			DB.close();
	}

	/**
	 * All delete paths end here, so the AutoBackup step runs once per call, not once per row.
	 * selectionArgs bind in order to the ? placeholders in selection, and the deleted-row count
	 * from DB.delete is dropped.
	 */
	public void delete(String table, String selection, String[] selectionArgs) {
		new AutoBackup(context, true);
		DB.delete(table, selection, selectionArgs);
	}

	public void deleteItem(String table, long id) {
		delete(table, "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Removes every row whose object column equals id; for example, deleteObj("t", 7) clears all
	 * rows tied to object 7, not the row with _id 7.
	 */
	public void deleteObj(String table, long id) {
		delete(table, "object = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Ordering by _id descending puts the most recently inserted rows first. An empty table gives
	 * an empty list, because moveToFirst on an empty cursor leaves isAfterLast true and the loop
	 * never runs.
	 */
	public ArrayList<MDSave> getAll(String table) {
		Cursor c = DB.query(table, null, null, null, null, null, "_id desc");
		ArrayList<MDSave> arrayList = new ArrayList<>();
		String get_date;
		String get_name;
		long object;
		long id;

		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getLong(c.getColumnIndex("_id"));
			get_date = c.getString(c.getColumnIndex("date"));
			get_name = c.getString(c.getColumnIndex("name"));
			// A NULL object column becomes 0, the same value getAllObject and list_object read as
			// "no object" and the list adapter reads as "hide the object line".
			object = c.isNull(c.getColumnIndex("object")) ? 0 : c.getLong(c.getColumnIndex("object"));
			arrayList.add(new MDSave(id, get_date, get_name, object));
			c.moveToNext();
		}
		c.close();
		return arrayList;
	}

	/**
	 * An object of 0 selects rows whose object is NULL; any other value selects rows equal to it.
	 * Rows are built without an object value.
	 */
	public ArrayList<MDSave> getAllObject(String table, long object) {
		Cursor c;
		String where;
		if (object == 0)
			where = "object IS NULL";
		else
			where = "object = '" + object + "'";
		c = DB.query(table, null, where, null, null, null, "_id desc");
		ArrayList<MDSave> arrayList = new ArrayList<>();
		String get_date, get_name;
		long id;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getLong(c.getColumnIndex("_id"));
			get_date = c.getString(c.getColumnIndex("date"));
			get_name = c.getString(c.getColumnIndex("name"));
			arrayList.add(new MDSave(id, get_date, get_name));
			c.moveToNext();
		}
		c.close();
		return arrayList;
	}

	public long insert(String table, ContentValues cv) {
		new AutoBackup(context, true);
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return DB.insert(table, null, cv);
	}

	/**
	 * For each Names_num entry in declaration order, counts all rows of its table. Only tables
	 * with at least one row are added, each as an MDItem with id -1, its localized name, the row
	 * count and the table name.
	 */
	public ArrayList<MDItem> list_all(long object) {
		ArrayList<MDItem> mdArrayList = new ArrayList<>();
		Cursor c;
		for (int i = 0; i < Names_num.values().length; i++) {
			Names_num name = Names_num.values()[i];
			c = DB.query(name.getTab(), null, null, null, null, null, null);
			if (c != null) {
				if (c.getCount() != 0) {
					mdArrayList.add(new MDItem(-1, context.getString(name.getName()), c.getCount(), name.getTab()));
				}
				c.close();
			}
		}
		return mdArrayList;
	}

	/**
	 * Same as list_all, but counts only rows for obj, where 0 counts rows with no object.
	 */
	public ArrayList<MDItem> list_object(long obj) {
		ArrayList<MDItem> mdArrayList = new ArrayList<>();
		Cursor c;
		for (int i = 0; i < Names_num.values().length; i++) {
			Names_num name = Names_num.values()[i];
			String where;
			if (obj == 0)
				where = "object IS NULL";
			else
				where = "object = '" + obj + "'";
			c = DB.query(name.getTab(), null, where, null, null, null, null);
			if (c != null) {
				if (c.getCount() != 0) {
					mdArrayList.add(new MDItem(-1, context.getString(name.getName()), c.getCount(), name.getTab()));
				}
			}
			c.close();
		}
		return mdArrayList;
	}

	public ArrayList<String> list_tables() {
		ArrayList<String> list = new ArrayList<>();
		// Lists the user tables in sqlite_master, leaving out android_metadata and
		// sqlite_sequence, which Android and SQLite create on their own.
		Cursor cursor = DB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' and name != 'android_metadata' and name != 'sqlite_sequence'", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Writes arg into the name column of row id and returns the number of rows changed, 0 when no
	 * row has that id.
	 */
	public long rename(long id, String table_name, String arg) {
		ContentValues cv = new ContentValues();
		cv.put("name", arg);
		return update(table_name, cv, "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * The caller must pass an existing id. With no match, moveToFirst leaves the cursor without a
	 * row for getString to read.
	 */
	public String select(long id, String table_name, String column) {
		Cursor cursor = DB.query(table_name, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		String result = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return result;
	}

	public long update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		new AutoBackup(context, true);
		// Returns the number of rows affected.
		return DB.update(table, cv, whereClause, whereArgs);
	}

	/**
	 * Argument-swapped overload that only delegates, so it keeps the AutoBackup step of
	 * insert(table, cv).
	 */
	public long insert(ContentValues cv, String table) {
		return insert(table, cv);
	}

	public long update(ContentValues cv, String table, long id) {
		return update(table, cv, "_id = ?", new String[]{String.valueOf(id)});
	}
}
