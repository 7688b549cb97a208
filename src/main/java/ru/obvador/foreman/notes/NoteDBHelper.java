/*
 * Opens note.db at schema version 2, which holds a single note table. A new database is created
 * with the object column and filled from a notes content provider. A version 1 database gains the
 * object column on upgrade, and a downgrade shows a warning toast instead of failing.
 */
package ru.obvador.foreman.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;

public class NoteDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "note.db";
	public static final String NOTE = "note";
	public static final String IMAGES = "images";
	public static final String DATE = "date";
	public static final String OBJECT = "object";
	public static final String TAB_NOTE = "note";
	public static final String ID = "_id";
	private static final int DATABASE_VERSION = 2;
	private Context ctx;

	public NoteDBHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = ctx;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// On Android 8.0 and later, write-ahead logging is turned off on every open, so changes go
		// into the main file rather than a -wal side file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			db.disableWriteAheadLogging();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite gives the declared type LONG numeric affinity, so object ids are stored as
		// numbers.
		db.execSQL("CREATE TABLE " + TAB_NOTE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DATE + " TEXT, " + NOTE + " TEXT, " + IMAGES + " TEXT, " + OBJECT + " LONG); ");
		// Переносим данные из приложения заметки
		Transfer(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Covers databases created at version 1, whose table lacked the object column. An
		// SQLiteException, such as one for a column already present, is recorded and the upgrade
		// goes on.
		if (oldVersion <= 1) {
			try {
				db.execSQL("ALTER TABLE " + TAB_NOTE + " ADD COLUMN " + OBJECT + " LONG;");
			} catch (SQLiteException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This replaces SQLiteOpenHelper's default onDowngrade, which throws, so the database
		// still opens when its stored version is above 2.
		Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies _id, date and note from each provider row, keeping the original ids. It runs from
	 * onCreate, so it happens once, when note.db is first created. A null cursor, as when no app
	 * serves that authority, is logged and ends the loop. Any other exception closes the cursor
	 * and is recorded.
	 */
	void Transfer(SQLiteDatabase db) {
		// Переносим данные по заметкам
		String URL = "content://ru.obvador.provider.note/note";
		String[] URLS =
				new String[]{URL};
		Cursor c = null;
		try {
			for (String s : URLS) {
				Uri allNotes = Uri.parse(s);
				c = ctx.getContentResolver().query(allNotes, null, null, null, null);
				if (c != null) {
					if (s.equals(URL)) {
						c.moveToFirst();
						if (!c.isAfterLast()) {
							do {
								ContentValues values = new ContentValues();
								values.put("_id", c.getLong(c.getColumnIndex("_id")));
								values.put("date", c.getString(c.getColumnIndex("date")));
								values.put("note", c.getString(c.getColumnIndex("note")));
								db.insert("note", null, values);
							} while (c.moveToNext());
						}
						c.close();
					}
				} else {
					Log.d("dddd", "Cursor c == null.");
					break;
				}
			}
		} catch (Exception e) {
			if (c != null) c.close();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


}
