/*
 * Creates and migrates the SQLite database finance.db, which holds a Names table of finance names
 * (archive flag, object) and a Finance table of entries linked to a name by name_id. When the
 * database is first created, onCreate builds both tables and then fills them from an external
 * content provider through Transfer. onUpgrade applies every step from the stored version up to
 * DATABASE_VERSION in order. Those steps use upgrade to add columns and setObj and set_2 to
 * rewrite data. The column constants are shared by all queries here.
 */
package ru.obvador.foreman.finance;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;

public class FinDBHelper extends SQLiteOpenHelper {
    public static final String TAB_NAME_FIN = "Names";
    public static final String NAME = "name";
    public static final String DATABASE_NAME = "finance.db";
    /**
     * Raising this requires a matching oldV branch in onUpgrade, since each step runs only for
     * older versions.
     */
    public static final int DATABASE_VERSION = 6;
    public static final String TAB_FIN = "Finance";
    public static final String ID = "_id";
    public static final String POS = "position";
    public static final String TAG = "tag";
    public static final String NOTE = "note";
    public static final String SUM = "sum";
    public static final String DATE = "date";
    /**
     * Holds the date as a long value, alongside the text DATE column.
     */
    public static final String DATE_ = "date_l";
    public static final String ARCHIVE = "archive";
    public static final String NAME_ID = "name_id";
    public static final String OBJECT = "object";
    /**
     * Used for the downgrade toast and for the content resolver in Transfer.
     */
    public Context ctx;

    FinDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 26 and above, write-ahead logging is turned off on every open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // archive defaults to 0, and the "LONG" declared type gives object numeric affinity under
        // SQLite's type rules.
        db.execSQL("CREATE TABLE "+TAB_NAME_FIN+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+NAME+" TEXT, "
            +ARCHIVE+" INTEGER DEFAULT '0',"+OBJECT+" LONG); ");

        db.execSQL("CREATE TABLE "+TAB_FIN+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+POS+" TEXT, "
                +TAG+" TEXT, "+NOTE+" TEXT, "
                +SUM+" REAL, "+DATE+" TEXT, "+NAME_ID+" LONG, "+DATE_+" LONG, "+OBJECT+" LONG); ");

        // The import runs only on first creation, after both tables exist; upgrades never call it.
        Transfer(db);
    }
    /**
     * Logs and swallows an SQLiteException, for example from adding a column that already exists,
     * so the later migration steps still run.
     */
    void upgrade(SQLiteDatabase db, String sql){
        try {
            db.execSQL(sql);
        } catch (SQLiteException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // The branches are independent ifs, so every step from oldV on runs in order. For example,
        // oldV 3 adds the object columns, then runs setObj, then set_2.
        if (oldV<= 1){
            //VERSION 2
            upgrade(db, "ALTER TABLE "+TAB_FIN+" ADD COLUMN "+DATE_+" LONG;");
        }
        if (oldV<= 2){
            //VERSION 3
            upgrade(db, "ALTER TABLE "+TAB_NAME_FIN+" ADD COLUMN "+ARCHIVE+" INTEGER DEFAULT '0';");
        }
        if (oldV<= 3){
            //VERSION 4
            upgrade(db, "ALTER TABLE "+TAB_NAME_FIN+" ADD COLUMN "+OBJECT+" LONG;");
            upgrade(db, "ALTER TABLE "+TAB_FIN+" ADD COLUMN "+OBJECT+" LONG;");
        }
        if (oldV<= 4){
            //VERSION 5
            setObj(db);
        }
        if (oldV<= 5){
            //VERSION 6
            set_2(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        // Overriding this stops SQLiteOpenHelper's default downgrade exception: the newer schema
        // is kept and only a warning toast is shown.
        Toast.makeText(ctx, ctx.getString(R.string.warning_update),Toast.LENGTH_LONG).show();
    }
    /**
     * Reads the first Names row and adds the object column to both tables when that row's object
     * is NULL; an SQLiteException from the ALTERs is logged.
     */
    public void set_1(SQLiteDatabase db){
        Cursor cursor2 = db.query(FinDBHelper.TAB_NAME_FIN, null, null, null, null, null, null);
        cursor2.moveToFirst();
        try {
            if (cursor2.isNull(cursor2.getColumnIndex(FinDBHelper.OBJECT))){
                db.execSQL("ALTER TABLE "+FinDBHelper.TAB_NAME_FIN+" ADD COLUMN "+FinDBHelper.OBJECT+" LONG;");
                db.execSQL("ALTER TABLE "+FinDBHelper.TAB_FIN+" ADD COLUMN "+FinDBHelper.OBJECT+" LONG;");
            }
        } catch (SQLiteException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        cursor2.close();
    }
    public void setObj(SQLiteDatabase db){
        // One ContentValues is reused, but each update sets OBJECT again, so no value carries over
        // between rows.
        ContentValues cv = new ContentValues();
        Cursor cursor = db.query(FinDBHelper.TAB_FIN, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // Only rows whose object is NULL change: the owning Names row is found by name_id.
                // An object of 0, which is also how NULL reads through getLong, is stored as NULL;
                // for example, a name with object 7 gives 7.
                if (cursor.isNull(cursor.getColumnIndex(FinDBHelper.OBJECT))){
                    Cursor cursor2 = db.query(FinDBHelper.TAB_NAME_FIN, null, FinDBHelper.ID+" = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(FinDBHelper.NAME_ID)))}, null, null, null);
                    long obj;
                    if (cursor2!=null&&cursor2.moveToFirst()) {
                        obj = cursor2.getLong(cursor2.getColumnIndex(FinDBHelper.OBJECT));
                        cursor2.close();
                        if (obj==0L) cv.putNull(FinDBHelper.OBJECT);
                        else cv.put(FinDBHelper.OBJECT, obj);
                        db.update(FinDBHelper.TAB_FIN, cv, FinDBHelper.ID + " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(FinDBHelper.ID)))});
                    } else if (cursor2 != null) cursor2.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Rewrites pos for every Finance row: "1" when the tag equals the fixed literal ДОХОД, "0"
     * otherwise, so pos becomes a two-value flag.
     */
    public void set_2(SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        Cursor cursor = db.query(FinDBHelper.TAB_FIN, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(FinDBHelper.TAG)).equals("ДОХОД"))
                    cv.put(FinDBHelper.POS, "1");
                else cv.put(FinDBHelper.POS, "0");
                db.update(FinDBHelper.TAB_FIN, cv, FinDBHelper.ID + " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(FinDBHelper.ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @SuppressLint({"Range", "WrongConstant"})
    private void Transfer(SQLiteDatabase db){
        // Names is read before Finance, so the name ids exist before entries that refer to them
        // are inserted.
        String[] mProvider = new String[]{
                "content://ru.obvador.provider.finance/Names",
                "content://ru.obvador.provider.finance/Finance"
        };
        Cursor cursor = null;
        try {
            for (String s : mProvider) {
                Uri uri = Uri.parse(s);
                cursor = ctx.getContentResolver().query(uri, null, null, null, null);
                // A null cursor ends the whole import; if Names is unavailable, Finance is not
                // queried either.
                if (cursor == null) return;

                if (s.equals("content://ru.obvador.provider.finance/Names")) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        do {
                            ContentValues cv = new ContentValues();
                            // The source _id values are copied so that imported Finance.name_id
                            // values still point at the matching Names rows.
                            cv.put(FinDBHelper.ID, cursor.getLong(cursor.getColumnIndex(FinDBHelper.ID)));
                            cv.put(FinDBHelper.NAME, cursor.getString(cursor.getColumnIndex(FinDBHelper.NAME)));
                            int arch = 0;
                            // A NULL archive value is stored as 0, the same as the column default.
                            if (!cursor.isNull(cursor.getColumnIndex(FinDBHelper.ARCHIVE)))
                                arch = cursor.getInt(cursor.getColumnIndex(FinDBHelper.ARCHIVE));
                            cv.put(FinDBHelper.ARCHIVE, arch);
                            db.insert(FinDBHelper.TAB_NAME_FIN, null, cv);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                if (s.equals("content://ru.obvador.provider.finance/Finance")) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        do {
                            ContentValues cv = new ContentValues();
                            cv.put(FinDBHelper.ID, cursor.getLong(cursor.getColumnIndex(FinDBHelper.ID)));
                            cv.put(FinDBHelper.TAG, cursor.getString(cursor.getColumnIndex(FinDBHelper.TAG)));
                            // A missing pos is derived from the tag: "1" when it equals the
                            // title_profit string, otherwise "0". The object column is not filled
                            // by this import.
                            if (cursor.isNull(cursor.getColumnIndex(FinDBHelper.POS))) {
                                String pos = "0";
                                if (cursor.getString(cursor.getColumnIndex(FinDBHelper.TAG)).equals(ctx.getString(R.string.title_profit)))
                                    pos = "1";
                                cv.put(FinDBHelper.POS, pos);
                            } else
                                cv.put(FinDBHelper.POS, cursor.getString(cursor.getColumnIndex(FinDBHelper.POS)));
                            cv.put(FinDBHelper.NOTE, cursor.getString(cursor.getColumnIndex(FinDBHelper.NOTE)));
                            cv.put(FinDBHelper.SUM, cursor.getDouble(cursor.getColumnIndex(FinDBHelper.SUM)));
                            cv.put(FinDBHelper.DATE, cursor.getString(cursor.getColumnIndex(FinDBHelper.DATE)));
                            cv.put(FinDBHelper.NAME_ID, cursor.getLong(cursor.getColumnIndex(FinDBHelper.NAME_ID)));
                            cv.put(FinDBHelper.DATE_, cursor.getLong(cursor.getColumnIndex(FinDBHelper.DATE_)));
                            db.insert(FinDBHelper.TAB_FIN, null, cv);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e){
            if (cursor != null) cursor.close();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
