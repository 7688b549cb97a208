/*
 * Wraps one writable SQLite database opened through SaveDBHelper and offers table-agnostic insert,
 * update, delete, rename and lookup helpers keyed on the _id column. Rows are read back as MDSave
 * records of id, date, name and object, where a null object becomes 0; an object id of 0 in a
 * filter means no filter. Per-table counts across the tables listed by Names_num produce MDItem
 * summaries and totals. The connection is opened in the constructor and must be released with
 * close. Before closing, close first creates an AutoBackup for the database when sqlite_sequence
 * holds at least two rows.
 */
package ru.obvador.foreman.save_calc;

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
     * Column names read and filtered on by the helpers below, so any table passed to them needs
     * these columns.
     */
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String DATE = "date";
    private static final String OBJECT = "object";
    Context ctx;
    public SQLiteDatabase mDB;

    public DBSave(Context context) {
        ctx = context;
        // Opened once here and kept for the object's whole life; every helper uses this handle
        // until close.
        mDB = new SaveDBHelper(ctx).getWritableDatabase();
    }

    public long insert (String table, ContentValues cv) {
        return mDB.insert (table, null, cv);
    }

    public long update(String table, ContentValues cv, String strFilter, String[] strFilterArgs) {
        return mDB.update (table,  cv,  strFilter, strFilterArgs);
    }

    public void delete(String table, String strFilter, String[] strFilterArgs) {
        mDB.delete (table, strFilter,strFilterArgs);
    }

    /**
     * Argument-order variant that forwards unchanged, returning the new row id from
     * SQLiteDatabase.insert, or -1 on failure.
     */
    public long insert(ContentValues cv, String table) {
        return insert(table, cv);
    }

    /**
     * Updates only the row whose _id equals id; the result is the number of rows changed, 0 if
     * none matched.
     */
    public long update(ContentValues cv, String table, long id) {
        return update(table, cv, ID + " = ?", new String[] {String.valueOf(id)});

    }
    public String select(long id, String table, String col) {
        Cursor cur = mDB.query(table, null, ID + " = ?", new String[] { String.valueOf(id)}, null, null, null);
        cur.moveToFirst();
        String result = cur.getString(cur.getColumnIndex(col));
        cur.close();
        return result;
    }
    public ArrayList<MDSave> getAll(String table){
        // Sorted by _id descending, so rows with ids 7, 3 and 5 come back as 7, 5, 3.
        Cursor cursor = mDB.query(table, null, null, null, null, null, ID  + " desc");
        ArrayList<MDSave> mDataList = new ArrayList<>();
        long _id;
        String name, date;
        long object;
        // moveToFirst plus the isAfterLast check skips the loop on an empty table, so an empty
        // list is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            do {
                _id = cursor.getLong(cursor.getColumnIndex(ID));
                date = cursor.getString(cursor.getColumnIndex(DATE));
                name = cursor.getString(cursor.getColumnIndex(NAME));
                // A null object column is mapped to 0, the same value getAllObject and list_object
                // treat as no object.
                object = cursor.isNull(cursor.getColumnIndex(OBJECT)) ? 0
                        : cursor.getLong(cursor.getColumnIndex(OBJECT));

                mDataList.add(new MDSave(_id, date, name, object));
            }
            while (cursor.moveToNext());

        cursor.close();
        return mDataList;
    }

    public ArrayList<MDSave> getAllObject(String table, long id){
        // An id of 0 drops the filter and returns every row; otherwise only rows whose object
        // column equals id are returned, e.g. id 4 gives object = '4'.
        String where = id == 0 ? null : OBJECT + " = '" + id + "'";
        Cursor cursor = mDB.query(table, null, where, null, null, null, ID  + " desc");
        ArrayList<MDSave> mDataList = new ArrayList<>();
        long _id;
        String name, date;
        long object;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            do {
                _id = cursor.getLong(cursor.getColumnIndex(ID));
                date = cursor.getString(cursor.getColumnIndex(DATE));
                name = cursor.getString(cursor.getColumnIndex(NAME));
                object = cursor.isNull(cursor.getColumnIndex(OBJECT)) ? 0
                        : cursor.getLong(cursor.getColumnIndex(OBJECT));

                mDataList.add(new MDSave(_id, date, name, object));
            }
            while (cursor.moveToNext());

        cursor.close();
        return mDataList;
    }

    /**
     * Removes every row attached to the object id, unlike deleteItem, which removes the single row
     * with that _id.
     */
    public void deleteObj(String table, long id) {
        delete(table, OBJECT + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteItem(String table, long id) {
        delete(table, ID + " = ?", new String[] {String.valueOf(id)});
    }

    public long rename(long id, String table, String name) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        return update(table, cv, ID + " = ?", new String[] {String.valueOf(id)});
    }

    public ArrayList<String> list_tables() {
        ArrayList<String> mDataList = new ArrayList<>();
        // Lists table names from sqlite_master, leaving out the bookkeeping tables
        // android_metadata and sqlite_sequence.
        Cursor cursor = mDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' and name != 'android_metadata' and name != 'sqlite_sequence'", null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            do {
                mDataList.add(cursor.getString(0));
            }
            while (cursor.moveToNext());

        cursor.close();
        return mDataList;
    }

    /**
     * Builds one MDItem per Names_num table that has matching rows, holding -1 as id, the
     * localized name, the row count and the table name. Tables with no matching rows are left out,
     * and an id of 0 counts all rows.
     */
    public ArrayList<MDItem> list_object(long id) {
        ArrayList<MDItem> mDataList = new ArrayList<>();
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num item = Names_num.values()[i];
            String where = id == 0 ? null : OBJECT + " = '" + id + "'";
            Cursor cursor = mDB.query(item.getTab(), null, where, null, null, null, null);
            if(cursor != null && cursor.getCount() != 0)
                mDataList.add(new MDItem(-1, ctx.getString(item.getName()), cursor.getCount(), item.getTab()));

            cursor.close();
        }
        return mDataList;
    }

    /**
     * Uses the same per-table filter as list_object but sums the counts, e.g. 2 rows in one table
     * and 3 in another give 5.
     */
    public int count_calc_obj(long id) {
        int count = 0;
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num item = Names_num.values()[i];
            String where = id == 0 ? null : OBJECT + " = '" + id + "'";
            Cursor cursor = mDB.query(item.getTab(), null, where, null, null, null, null);
            if(cursor != null && cursor.getCount() != 0)
                count += cursor.getCount();

            cursor.close();
        }
        return count;
    }

    /**
     * Unfiltered form of list_object: one MDItem per non-empty Names_num table with its full row
     * count.
     */
    public ArrayList<MDItem> list_all() {
        ArrayList<MDItem> mDataList = new ArrayList<>();
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num item = Names_num.values()[i];
            Cursor cursor = mDB.query(item.getTab(), null, null, null, null, null, null);
            if(cursor != null && cursor.getCount() != 0)
                mDataList.add(new MDItem(-1, ctx.getString(item.getName()), cursor.getCount(), item.getTab()));
            cursor.close();
        }
        return mDataList;
    }

    /**
     * Reports empty when sqlite_sequence has no rows or only one. Since sqlite_sequence keeps one
     * row per AUTOINCREMENT table, a single such table that has ever taken inserts still counts as
     * empty.
     */
    public boolean empty_base() {
        boolean result;
        Cursor cursor = mDB.rawQuery("select seq from sqlite_sequence", null);
        if(cursor == null || !cursor.moveToFirst() || cursor.getCount() < 2) {
            result = true;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    /**
     * The backup check runs before the database is closed, because empty_base needs the open
     * connection.
     */
    public synchronized void close() {
        if(!empty_base())
            new AutoBackup(ctx, "saved_activity.db");

        if (mDB != null){
            mDB.close();
        }
    }
}
