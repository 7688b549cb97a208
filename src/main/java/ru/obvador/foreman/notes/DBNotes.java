/*
 * Data access for the note table in NoteDBHelper's database, which the constructor opens writable
 * and keeps in mDB until close(). A note tied to an object keeps that object's id in the object
 * column, while a free note keeps NULL there; list_notes and list_notes_object use this to split
 * the two sets. close() first makes a backup through AutoBackup when the table has ever received a
 * row, then closes the database.
 */
package ru.obvador.foreman.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DBNotes {
	public Context ctx;
	public static final String OBJECT = "object";
	public static final String TAB_NOTE = "note";
	private static final String ID = "_id";
	private static final String DATE = "date";
	private static final String NOTE = "note";
	private static final String IMAGES = "images";
	public SQLiteDatabase mDB;


	public DBNotes(Context ctx) {
		this.ctx = ctx;
		NoteDBHelper mDBHelper = new NoteDBHelper(ctx);
		mDB = mDBHelper.getWritableDatabase();
	}

	public long insert(String table, ContentValues cv) {
		return mDB.insert(table, null, cv);
	}

	public long update(String table, ContentValues cv, String where, String[] args) {
		return mDB.update(table, cv, where, args);
	}

	public void delete(String tab, String where, String[] args) {
		mDB.delete(tab, where, args);
	}

	public long insert(MDNotes notes) {
		// The creation time is formatted with the shared date pattern and stored as text, so it is
		// later shown exactly as written.
		String date = PrefsUtil.sdf_date_min().format(new Date(System.currentTimeMillis()));
		long r;
		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(NOTE, notes.getNote());
		// An object id of 0 means no object and is stored as NULL, so the note appears in
		// list_notes and not in list_notes_object.
		cv.put(DBNotes.OBJECT, notes.getObject_id() == 0 ? null : notes.getObject_id());
		r = insert(TAB_NOTE, cv);
		return r;
	}

	/**
	 * Changes only the text, and the date keeps its creation value. Returns the number of rows
	 * changed, which is 0 when no row has that id.
	 */
	public long update(long id, String text) {
		long r;
		ContentValues cv = new ContentValues();
		cv.put(NOTE, text);
		r = update(TAB_NOTE, cv, ID + " = ?",
				new String[]{String.valueOf(id)});
		return r;
	}

	/**
	 * Removes every note tied to the given object id, not the note whose own id matches.
	 */
	public void deleteObj(long id) {
		delete(TAB_NOTE, OBJECT + " = ?", new String[]{String.valueOf(id)});
	}

	public void delete(long id) {
		delete(TAB_NOTE, ID + " = ?", new String[]{String.valueOf(id)});
	}

	public String note(long id) {
		Cursor c = mDB.query(TAB_NOTE, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		c.moveToFirst();
		String text = c.getString(c.getColumnIndex(NOTE));
		c.close();
		return text;
	}

	public String date(long id) {
		Cursor c = mDB.query(TAB_NOTE, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		c.moveToFirst();
		String text = c.getString(c.getColumnIndex(DATE));
		c.close();
		return text;
	}

	/**
	 * Matches free notes whose text contains txt anywhere, newest id first. An empty txt gives the
	 * pattern "%%", which lists every free note.
	 */
	public ArrayList<MDNotes> list_notes(String txt) {
		Cursor c;
		c = mDB.query(TAB_NOTE, null, OBJECT + " IS NULL AND " + NOTE + " LIKE ?", new String[]{"%" + txt + "%"}, null, null, ID + " desc");
		ArrayList<MDNotes> notes_array = new ArrayList<>();
		int id;
		String date, note;
		long object_id;

		if (c.moveToFirst()) {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				id = c.getInt(c.getColumnIndex(ID));
				date = c.getString(c.getColumnIndex(DATE));
				note = c.getString(c.getColumnIndex(NOTE));
				object_id = c.getLong(c.getColumnIndex(OBJECT));
				MDNotes mdNotes = new MDNotes(id, date, note, object_id);
				notes_array.add(mdNotes);
				c.moveToNext();
			}

		}
		c.close();
		return notes_array;
	}

	/**
	 * Returns the object's notes newest first; MDNotes is built here without an object id.
	 */
	public ArrayList<MDNotes> list_notes_object(long object_id) {
		Cursor c;
		c = mDB.query(TAB_NOTE, null, OBJECT + " = ?", new String[]{String.valueOf(object_id)}, null, null, ID + " desc");
		ArrayList<MDNotes> notes_array = new ArrayList<>();
		int _id;
		String date, note;

		if (c.moveToFirst()) {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				_id = c.getInt(c.getColumnIndex(ID));
				date = c.getString(c.getColumnIndex(DATE));
				note = c.getString(c.getColumnIndex(NOTE));
				MDNotes mdNotes = new MDNotes(_id, date, note);
				notes_array.add(mdNotes);
				c.moveToNext();
			}

		}
		c.close();
		return notes_array;
	}

	/**
	 * sqlite_sequence gains a row for an AUTOINCREMENT table on its first insert and keeps it
	 * after all notes are deleted. An empty result therefore means nothing was ever inserted.
	 */
	public boolean empty_base() {
		Cursor c = mDB.rawQuery("select seq from sqlite_sequence", null);
		boolean n = c == null || !c.moveToFirst() || c.getCount() == 0;
		c.close();
		return n;
	}

	/**
	 * synchronized, so concurrent close calls on this connector run one after the other through
	 * the backup and the close.
	 */
	public synchronized void close() {
		if (!this.empty_base()) {
			AutoBackup backup = new AutoBackup(this.ctx, NoteDBHelper.DATABASE_NAME); //Создаем резервную копию файла
		}
		if (mDB != null) {
			mDB.close();
		}
	}
}
