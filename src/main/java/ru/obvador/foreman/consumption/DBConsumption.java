/*
 * Keeps consumption rates of materials in a local SQLite file with two linked tables, where each
 * rate row points to its category through name_id. The constructor opens the file, creates the
 * tables on the first run and then starts the asset load. The query methods turn cursor rows into
 * MDBaseCons objects, and close backs the file up before closing it. Callers open an instance, use
 * it and close it, as Consumption and DialogItemPrefs do.
 */
package ru.obvador.foreman.consumption;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import ru.obvador.foreman.backup.AutoBackup;

/**
 * The consumption rates of materials: categories (table items) and their rates (table base). A
 * new database is filled from the assets by LoadBaseConsf. Each instance must be closed.
 */
public class DBConsumption {
    public static final String DATABASE_NAME = "consumption.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TAB_ITEMS = "items";
    private static final String TAB_BASE = "base";
    private static final String ID = "_id";
    private static final String ITEMS = "items";
    private static final String UNIT = "unit";
    private static final String NAME_ID = "name_id";
    private static final String NAME = "name";
    private static final String CONS = "cons";
    private static final String NOTE = "note";
    private static final String OUT_UNIT = "out_unit";
    public Context ctx;
    public SQLiteDatabase mDB;

    public DBConsumption(Context ctx) {
        this.ctx = ctx;
        ConsDBHelper helper = new ConsDBHelper(ctx);
        // getWritableDatabase runs ConsDBHelper.onCreate only when the file does not exist yet. So
        // created is read after this call, and it is true only for the instance that made the
        // file.
        mDB = helper.getWritableDatabase();
        if (helper.created)
            new LoadBaseConsf(ctx).execute();
    }

    public ArrayList<MDBaseCons> list_items() {
        ArrayList<MDBaseCons> list = new ArrayList<>();
        // Categories come back in _id order, which is the order they were added.
        Cursor c = mDB.query(TAB_ITEMS, null, null, null, null, null, ID);
        while (c.moveToNext())
            list.add(item(c));
        c.close();
        return list;
    }

    private MDBaseCons item(Cursor c) {
        return new MDBaseCons(c.getLong(c.getColumnIndex(ID)), c.getString(c.getColumnIndex(ITEMS)),
                c.getString(c.getColumnIndex(UNIT)));
    }

    public MDBaseCons selectITEM(long id) {
        Cursor c = mDB.query(TAB_ITEMS, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        // A missing category yields a placeholder with the requested id and an empty name and unit
        // instead of null. This lets values() read its unit without a check, and in that case the
        // stored unit is "".
        MDBaseCons md = c.moveToFirst() ? item(c) : new MDBaseCons(id, "", "");
        c.close();
        return md;
    }

    public long insertItems(MDBaseCons md) {
        ContentValues cv = new ContentValues();
        cv.put(ITEMS, md.getItems());
        cv.put(UNIT, md.getUnit());
        // Returns the new row id, or -1 when SQLite reports an error.
        return mDB.insert(TAB_ITEMS, null, cv);
    }

    public void updateItem(MDBaseCons md) {
        ContentValues cv = new ContentValues();
        cv.put(ITEMS, md.getItems());
        cv.put(UNIT, md.getUnit());
        mDB.update(TAB_ITEMS, cv, ID + " = ?", new String[]{String.valueOf(md.getID())});
    }

    /**
     * Deletes the category with its rates.
     */
    public void deleteItem(long id) {
        // Rates go first, matched by name_id, so no rate is left pointing at a deleted category.
        mDB.delete(TAB_BASE, NAME_ID + " = ?", new String[]{String.valueOf(id)});
        mDB.delete(TAB_ITEMS, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The rates of a category whose names contain the text, in the order they were added.
     */
    public ArrayList<MDBaseCons> base_search(long name_id, String text) {
        ArrayList<MDBaseCons> list = new ArrayList<>();
        // The text is wrapped in % on both sides, so an empty text returns every rate of the
        // category, and a % or _ typed by the user acts as a wildcard. SQLite's LIKE ignores case
        // for ASCII letters only.
        Cursor c = mDB.query(TAB_BASE, null, NAME_ID + " = ? AND " + NAME + " LIKE ?",
                new String[]{String.valueOf(name_id), "%" + text + "%"}, null, null, ID);
        while (c.moveToNext())
            list.add(base(c));
        c.close();
        return list;
    }

    private MDBaseCons base(Cursor c) {
        return new MDBaseCons(c.getLong(c.getColumnIndex(ID)), c.getLong(c.getColumnIndex(NAME_ID)),
                c.getString(c.getColumnIndex(NAME)), c.getFloat(c.getColumnIndex(CONS)),
                c.getString(c.getColumnIndex(NOTE)), c.getString(c.getColumnIndex(OUT_UNIT)));
    }

    public MDBaseCons select_name(long id) {
        Cursor c = mDB.query(TAB_BASE, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        // Unlike selectITEM, a missing rate gives null.
        MDBaseCons md = c.moveToFirst() ? base(c) : null;
        c.close();
        return md;
    }

    private ContentValues values(MDBaseCons md) {
        ContentValues cv = new ContentValues();
        cv.put(NAME_ID, md.getName_id());
        cv.put(NAME, md.getName());
        cv.put(CONS, md.getCons());
        cv.put(NOTE, md.getNote());
        // A rate without its own unit takes the unit of its category.
        cv.put(OUT_UNIT, md.getOut_unit() != null ? md.getOut_unit() : selectITEM(md.getName_id()).getUnit());
        return cv;
    }

    public long insertBase(MDBaseCons md) {
        return mDB.insert(TAB_BASE, null, values(md));
    }

    public void updateBase(MDBaseCons md) {
        mDB.update(TAB_BASE, values(md), ID + " = ?", new String[]{String.valueOf(md.getID())});
    }

    public void deleteName(long id) {
        mDB.delete(TAB_BASE, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public boolean empty_base() {
        // sqlite_sequence gets a row for an AUTOINCREMENT table at its first insert and keeps it
        // after deletes. So this is true only while nothing has ever been inserted into either
        // table.
        Cursor c = mDB.rawQuery("select seq from sqlite_sequence", null);
        boolean n = !c.moveToFirst();
        c.close();
        return n;
    }

    public synchronized void close() {
        // The check queries mDB, so it must run before mDB is closed; a database that never had a
        // row is not backed up.
        if (!empty_base())
            new AutoBackup(ctx, DATABASE_NAME);
        if (mDB != null)
            mDB.close();
    }

    private static class ConsDBHelper extends SQLiteOpenHelper {
        /**
         * Set when this open created the database, so the base data is loaded once.
         */
        boolean created;

        ConsDBHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TAB_ITEMS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ITEMS + " TEXT, " + UNIT + " TEXT);");
            db.execSQL("CREATE TABLE " + TAB_BASE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NAME_ID + " LONG, " + NAME + " TEXT, " + CONS + " REAL, " + NOTE + " TEXT, "
                    + OUT_UNIT + " TEXT);");
            created = true;
        }

        /**
         * With the version fixed at 1 this is never reached. Raising DATABASE_VERSION would open
         * existing files without any change to their tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
