/*
 * Copies the data held by a content provider's tables into the given SQLite database, one table at
 * a time, from inside the constructor. For each source URI it reads every row and inserts a
 * matching row into the table of the same name, filling in defaults where the source has nulls.
 * Payment lists stored as delimited text are converted to JSON on the way. For Smeta and
 * Materials, if no copied row had a pos_item value, setPosJob or setPosMat then reads the freshly
 * written rows back and numbers them per estimate. Any exception is printed and reported to
 * Crashlytics, and the shared cursor is closed in the finally block.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Creating an instance performs the whole copy; there are no other public methods, so the object
 * itself has no later use.
 */
public class Transfer {

    /**
     * Column and table names; each must match a column present in both the provider's cursor and
     * the target table, because getColumnIndex returns -1 for an unknown name and the following
     * getter then throws.
     */
    public static final String MAIN_ID = "main_id";
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";
    private static final String NUM = "number";
    public static final String DATABASE_NAME = "smeta.db";
    private static final String NAME_ID = "name_id";
    private static final String ITEM = "item";
    private static final String PRICE_O = "price_other";

    private static final String ID = "_id";
    public static final String UNIT = "unit";
    private static final String QUANTITY = "quantity";
    private static final String PRICE = "price";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String SUM = "sum";
    private static final String POS_ITEM = "pos_item";
    private static final String TEXT = "text";
    private static final String VISIBLE = "visible";
    private static final String CHECK_DONE = "check_done";
    private static final String MEASURE = "measure";
    private static final String POSITION = "position";
    private static final String DATE = "date";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String RATIO_PRICE = "ratio_price";
    private static final String RATIO_MAT = "ratio_mat";
    private static final String COMPANY = "company";
    private static final String CONTRACTOR = "contractor";
    private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    private static final String CONTRACTOR_EMAIL = "contractor_email";
    private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    private static final String CONTRACTOR_WEBSITE = "contractor_website";
    public static final String NDS_VAR = "nds_var";
    private static final String ARCHIVE = "archive";
    private static final String PAY = "payment";
    private static final String OBJECT_NAME = "object_name";
    private static final String PREPAY = "prepay";
    private static final String PAYMENTS = "payments";
    private static final String NOTE = "note";
    private static final String CLIENT = "client";
    private static final String CLIENT_ADDRESS1 = "client_address1";
    private static final String CLIENT_ADDRESS2 = "client_address2";
    private static final String CLIENT_EMAIL = "client_email";
    private static final String CLIENT_PHONE1 = "client_phone1";
    private static final String CLIENT_PHONE2 = "client_phone2";
    private static final String CLIENT_PHONE3 = "client_phone3";
    private static final String CLIENT_WEBSITE = "client_website";
    private static final String OBJECT_ID = "object";
    private static final String RATIO = "ratio";
    public static final String TAB_UNITS = "Units";
    private static final String TAB_BASE_JOB = "Base";
    private static final String TAB_BASE_MAT = "Base_materials";
    private static final String TAB_CLIENTS = "Clients";
    private static final String TAB_NAMES = "Names";
    private static final String TAB_PREFS = "Preferences";
    private static final String TAB_REPORT_IMAGES = "Report_images";
    private static final String TAB_SMETA_JOB = "Smeta";
    private static final String TAB_SMETA_MAT = "Materials";
    private static final String TAB_SMETA_REPORTS = "Smeta_reports";

    /**
     * The target db must already contain the tables named in the insert calls. No transaction
     * wraps the inserts, so each row is committed on its own and rows written before a failure
     * remain.
     */
    public Transfer(SQLiteDatabase db) {
        // The array order is the copy order. A null cursor for one entry stops the loop, so the
        // entries after it are not copied.
        String[] mTables = {"content://ru.obvador.provider.smeta/Names",
                "content://ru.obvador.provider.smeta/Smeta",
                "content://ru.obvador.provider.smeta/Base",
                "content://ru.obvador.provider.smeta/Base_materials",
                "content://ru.obvador.provider.smeta/Materials",
                "content://ru.obvador.provider.smeta/Clients", "content://ru.obvador.provider.smeta/Preferences"};

        // Declared outside the loop so that the finally block can close whichever cursor was open
        // when an exception interrupted a table.
        Cursor c = null;
        try {
            for (String s : mTables) {
                Uri mUri = Uri.parse(s);
                // Null projection, selection and sort order ask for every column of every row.
                c = ForemanApp.ctx.getContentResolver().query(mUri, null, null, null, null);
                if (c != null) {
                    // Each branch handles one URI by exact string match and closes its own cursor
                    // when it finishes.
                    if (s.equals("content://ru.obvador.provider.smeta/Names")) {
                        c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            ContentValues cv = new ContentValues();
                            // The source _id is kept rather than letting the insert assign a new
                            // one.
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getLong(c.getColumnIndex(DATE)));
                            // A null start_date or end_date falls back to the row's date, so both
                            // columns are always filled.
                            cv.put(START_DATE, c.isNull(c.getColumnIndex(START_DATE)) ? c.getLong(c.getColumnIndex(DATE)) : c.getLong(c.getColumnIndex(START_DATE)));
                            cv.put(END_DATE, c.isNull(c.getColumnIndex(END_DATE)) ? c.getLong(c.getColumnIndex(DATE)) : c.getLong(c.getColumnIndex(END_DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(RATIO, c.getFloat(c.getColumnIndex(RATIO)));
                            // Nullable numeric columns get fixed defaults: payment 0 here, archive
                            // 0, ratio_mat 1 (stored as 1.0f because the ternary is float), client
                            // -1 and prepay 0.
                            cv.put(PAY, c.isNull(c.getColumnIndex(PAY)) ? 0 : c.getInt(c.getColumnIndex(PAY)));
                            // object_name is filled from the source name column, not from an
                            // object_name column.
                            cv.put("object_name", c.getString(c.getColumnIndex(NAME)));
                            cv.put(ARCHIVE, c.isNull(c.getColumnIndex(ARCHIVE)) ? 0 : c.getInt(c.getColumnIndex(ARCHIVE)));
                            cv.put(RATIO_MAT, c.isNull(c.getColumnIndex(RATIO_MAT)) ? 1 : c.getFloat(c.getColumnIndex(RATIO_MAT)));
                            cv.put(CLIENT, c.isNull(c.getColumnIndex(CLIENT)) ? -1 : c.getInt(c.getColumnIndex(CLIENT)));
                            // Old delimited payments text is converted to JSON
                            if (!c.isNull(c.getColumnIndex(PAYMENTS))) {
                                // Text that is already valid JSON is copied unchanged in the else
                                // branch. A null payments value skips both branches, so the column
                                // is not put at all and the insert leaves it to the table's
                                // default.
                                if (!FileUtil.isJSONValid(c.getString(c.getColumnIndex(PAYMENTS)))) {
                                    String str = c.getString(c.getColumnIndex(PAYMENTS));
                                    List<Map<String, String>> list = new ArrayList<>();
                                    // An empty string yields an empty list, which Gson writes as
                                    // "[]".
                                    if (str.length() != 0) {
                                        // The first separator splits entries and the second splits
                                        // each entry into note, date, value and currency. For
                                        // example, an entry with the four parts x, y, 100 and z
                                        // becomes a map with note x, date y, value 100 and
                                        // currency z. An entry with fewer than four parts throws
                                        // ArrayIndexOutOfBoundsException, which the outer catch
                                        // handles, ending the copy.
                                        for (String pay : str.split("\u00a6")) {
                                            String[] sPay = pay.split("\uFFEB");
                                            Map<String, String> map = new HashMap<>();
                                            map.put("note", sPay[0]);
                                            map.put("date", sPay[1]);
                                            map.put("value", sPay[2]);
                                            map.put("currency", sPay[3]);
                                            list.add(map);
                                        }
                                    }
                                    Gson gson = new Gson();
                                    cv.put(PAYMENTS, gson.toJson(list));
                                } else {
                                    cv.put(PAYMENTS, c.getString(c.getColumnIndex(PAYMENTS)));
                                }
                            }
                            cv.put(NOTE, c.isNull(c.getColumnIndex(NOTE)) ? "" : c.getString(c.getColumnIndex(NOTE)));
                            cv.put(PREPAY, c.isNull(c.getColumnIndex(PREPAY)) ? 0 : c.getInt(c.getColumnIndex(PREPAY)));
                            // main_id and object stay null when absent instead of getting a
                            // default, because the ternary yields a Long that can be null.
                            cv.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                            cv.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));
                            db.insert("Names", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }
                    if (s.equals("content://ru.obvador.provider.smeta/Smeta")) {
                        // Set if any copied row already carries a pos_item. When it is set,
                        // numbering is skipped and the source values are kept as they are.
                        boolean posItem = false;
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(POSITION, c.getInt((c.getColumnIndex(POSITION))));
                            cv.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                            cv.put(QUANTITY, c.getString(c.getColumnIndex(QUANTITY)));
                            cv.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(SUM, c.getFloat(c.getColumnIndex(SUM)));
                            cv.put(ITEM, (c.isNull(c.getColumnIndex(ITEM))) ? null : c.getString(c.getColumnIndex(ITEM)));
                            cv.put(POS_ITEM, (c.isNull(c.getColumnIndex(POS_ITEM))) ? null : c.getString(c.getColumnIndex(POS_ITEM)));
                            // A missing visible flag defaults to 1, and a missing note to an empty
                            // string.
                            cv.put(VISIBLE, (c.isNull(c.getColumnIndex(VISIBLE)) ? 1 : c.getInt(c.getColumnIndex(VISIBLE))));
                            cv.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                            cv.put(CHECK_DONE, c.getInt(c.getColumnIndex(CHECK_DONE)));
                            cv.put(NOTE, (c.isNull(c.getColumnIndex(NOTE))) ? "" : c.getString(c.getColumnIndex(NOTE)));
                            if (!c.isNull(c.getColumnIndex(POS_ITEM)))
                                posItem = true;
                            // A null ratio, or one equal to 0, is stored as 1.0, so later
                            // multiplication by the ratio never zeroes a sum.
                            cv.put(RATIO, (c.isNull(c.getColumnIndex(RATIO)) || c.getDouble(c.getColumnIndex(RATIO)) == 0) ? 1 : c.getDouble(c.getColumnIndex(RATIO)));
                            cv.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                            cv.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));
                            db.insert("Smeta", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                        // Runs only after this table's cursor is closed and all of its rows are
                        // inserted, because setPosJob queries the target database rather than the
                        // source.
                        if (!posItem)
                            setPosJob(db);
                    }
                    // _id is not copied here, so these rows get whatever id the target table
                    // assigns on insert. Only item, text, measure and price are carried over.
                    if (s.equals("content://ru.obvador.provider.smeta/Base")) {
                        c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            ContentValues cv = new ContentValues();
                            cv.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                            cv.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                            cv.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            db.insert("Base", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }
                    // Same column set and handling as the Base branch, written to Base_materials.
                    if (s.equals("content://ru.obvador.provider.smeta/Base_materials")) {
                        c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            ContentValues cv = new ContentValues();
                            cv.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                            cv.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                            cv.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            db.insert("Base_materials", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }
                    // Same per-row mapping and defaults as the Smeta branch, followed by setPosMat
                    // when no row had a pos_item.
                    if (s.equals("content://ru.obvador.provider.smeta/Materials")) {
                        boolean posItem = false;
                        c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(POSITION, c.getInt((c.getColumnIndex(POSITION))));
                            cv.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                            cv.put(QUANTITY, c.getString(c.getColumnIndex(QUANTITY)));
                            cv.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(SUM, c.getFloat(c.getColumnIndex(SUM)));
                            cv.put(ITEM, (c.isNull(c.getColumnIndex(ITEM))) ? null : c.getString(c.getColumnIndex(ITEM)));
                            cv.put(POS_ITEM, (c.isNull(c.getColumnIndex(POS_ITEM))) ? null : c.getString(c.getColumnIndex(POS_ITEM)));
                            cv.put(VISIBLE, (c.isNull(c.getColumnIndex(VISIBLE)) ? 1 : c.getInt(c.getColumnIndex(VISIBLE))));
                            cv.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                            cv.put(CHECK_DONE, c.getInt(c.getColumnIndex(CHECK_DONE)));
                            cv.put(NOTE, (c.isNull(c.getColumnIndex(NOTE))) ? "" : c.getString(c.getColumnIndex(NOTE)));
                            if (!c.isNull(c.getColumnIndex(POS_ITEM)))
                                posItem = true;
                            cv.put(RATIO, (c.isNull(c.getColumnIndex(RATIO)) || c.getDouble(c.getColumnIndex(RATIO)) == 0) ? 1 : c.getDouble(c.getColumnIndex(RATIO)));
                            cv.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                            cv.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));
                            db.insert("Materials", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                        if (!posItem)
                            setPosMat(db);
                    }
                    if (s.equals("content://ru.obvador.provider.smeta/Clients")) {
                        c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            ContentValues cv = new ContentValues();
                            // Client _id is copied, so Names rows keep pointing to their clients.
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            // Only the client name, first address, email and three phone columns
                            // are carried over.
                            cv.put(CLIENT, c.getString(c.getColumnIndex(CLIENT)));
                            cv.put(CLIENT_ADDRESS1, c.getString(c.getColumnIndex(CLIENT_ADDRESS1)));
                            cv.put(CLIENT_EMAIL, c.getString(c.getColumnIndex(CLIENT_EMAIL)));
                            cv.put(CLIENT_PHONE1, c.getString(c.getColumnIndex(CLIENT_PHONE1)));
                            cv.put(CLIENT_PHONE2, c.getString(c.getColumnIndex(CLIENT_PHONE2)));
                            cv.put(CLIENT_PHONE3, c.getString(c.getColumnIndex(CLIENT_PHONE3)));
                            db.insert("Clients", null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }
                    if (s.equals("content://ru.obvador.provider.smeta/Preferences")) {
                        // Only the first row of the source is read. It is always stored with _id
                        // 1, so the target holds a single preferences row.
                        c.moveToFirst();
                        ContentValues cv = new ContentValues();
                        cv.put(ID, 1);
                        cv.put(NAME_PRICE_JOB, c.getString(c.getColumnIndex(NAME_PRICE_JOB)));
                        cv.put(NAME_PRICE_MAT, c.getString(c.getColumnIndex(NAME_PRICE_MAT)));
                        cv.put(CONTRACTOR, c.getString(c.getColumnIndex(CONTRACTOR)));
                        cv.put(CONTRACTOR_ADDRESS1, c.getString(c.getColumnIndex(CONTRACTOR_ADDRESS1)));
                        cv.put(CONTRACTOR_EMAIL, c.getString(c.getColumnIndex(CONTRACTOR_EMAIL)));
                        cv.put(CONTRACTOR_PHONE1, c.getString(c.getColumnIndex(CONTRACTOR_PHONE1)));
                        cv.put(CONTRACTOR_PHONE2, c.getString(c.getColumnIndex(CONTRACTOR_PHONE2)));
                        cv.put(CONTRACTOR_PHONE3, c.getString(c.getColumnIndex(CONTRACTOR_PHONE3)));
                        cv.put(CONTRACTOR_WEBSITE, c.getString(c.getColumnIndex(CONTRACTOR_WEBSITE)));

                        db.insert("Preferences", null, cv);
                        c.close();
                    }
                } else {
                    // A null cursor is logged and ends the loop, leaving the tables that come
                    // later in the array uncopied.
                    Log.d("dddd", "Cursor c == null.");
                    break;
                }
            }
        } catch (Exception e) {
            // Catches anything thrown during the copy, including a getter called with index -1 for
            // a missing column. The copy stops, and rows already inserted are kept.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Closes a cursor that an exception left open partway through a table. The branches
            // that finished normally have already closed theirs.
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    // Numbers the items of each estimate when the source had no pos_item values
    private void setPosJob(SQLiteDatabase db) {
        // Ordering by name_id makes each estimate's rows contiguous, so one id per run is
        // collected. For example, name_id values 3, 3, 5 give the list [3, 5]. Because name_id
        // starts at 0, a leading run whose name_id is 0 never counts as a change and is not
        // collected.
        Cursor c = db.query("Smeta", null, null, null, null, null, NAME_ID);
        long name_id = 0;
        ArrayList<Long> lIds = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                if (name_id != c.getLong(c.getColumnIndex(NAME_ID))) {
                    lIds.add(c.getLong(c.getColumnIndex(NAME_ID)));
                    name_id = c.getLong(c.getColumnIndex(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();
        for (Long l : lIds) {
            // Grouping by _id keeps every row as its own group, and the HAVING clause limits the
            // result to estimate l. Ordering by item places equal items next to each other, so a
            // change of item marks a new position.
            Cursor c1 = db.query("Smeta", null, null, null, ID,
                    l + " = " + NAME_ID, ITEM);
            // The same ContentValues is reused for every update in this estimate and holds only
            // pos_item, so no other column is touched.
            ContentValues cv = new ContentValues();
            int pos = 1;
            c1.moveToFirst();
            // Only the first row is checked. If its item is null, the whole estimate is left
            // unnumbered.
            if (c1.getString(c1.getColumnIndex(ITEM)) != null) {
                String start = c1.getString(c1.getColumnIndex(ITEM));
                if (!c1.isAfterLast()) {
                    do {
                        String s = c1.getString(c1.getColumnIndex(ITEM));
                        // Positions start at 1 and grow by one each time the item differs from the
                        // previous row's. For example, items A, A, B get pos_item 1, 1, 2.
                        if (!s.equals(start))
                            pos++;
                        start = s;
                        cv.put(POS_ITEM, pos);
                        // Each row is updated by its own _id, because the cursor was built from
                        // the same table.
                        db.update("Smeta", cv, "_id = ?", new String[]{String.valueOf(c1.getLong(c1.getColumnIndex(ID)))});
                    } while (c1.moveToNext());
                }
            }
            c1.close();
        }
    }

    private void setPosMat(SQLiteDatabase db) {
        // Collects the distinct name_id values of Materials, in ascending order, exactly as
        // setPosJob does for Smeta.
        Cursor c = db.query("Materials", null, null, null, null, null, NAME_ID);
        long name_id = 0;
        ArrayList<Long> lIds = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                if (name_id != c.getLong(c.getColumnIndex(NAME_ID))) {
                    lIds.add(c.getLong(c.getColumnIndex(NAME_ID)));
                    name_id = c.getLong(c.getColumnIndex(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();
        for (Long l : lIds) {
            // Same per-estimate query as in setPosJob, against Materials: every row of estimate l,
            // sorted by item.
            Cursor c1 = db.query("Materials", null, null, null, ID,
                    l + " = " + NAME_ID, ITEM);
            ContentValues cv = new ContentValues();
            int pos = 1;
            c1.moveToFirst();
            // Estimates whose first row has a null item are skipped, as in setPosJob.
            if (c1.getString(c1.getColumnIndex(ITEM)) != null ) {
                String start = c1.getString(c1.getColumnIndex(ITEM));
                if (!c1.isAfterLast()) {
                    do {
                        String s = c1.getString(c1.getColumnIndex(ITEM));
                        // For example, items X, Y, Y, Z in one estimate become pos_item 1, 2, 2,
                        // 3.
                        if (!s.equals(start))
                            pos++;
                        start = s;
                        cv.put(POS_ITEM, pos);
                        db.update("Materials", cv, "_id = ?", new String[]{String.valueOf(c1.getLong(c1.getColumnIndex(ID)))});
                    } while (c1.moveToNext());
                }
            }
            c1.close();
        }
    }

    /**
     * Rewrites the payments column of every Names row in place, from delimited text to a JSON
     * list, using the same split rules as the constructor. Unlike the constructor, it does not
     * first check whether the value is already JSON.
     */
    private void setGson(SQLiteDatabase db) {
        Cursor c = db.query("Names", null, null, null, null, null, null);
        // A single ContentValues holding only payments is overwritten on each row before that
        // row's update.
        ContentValues cv = new ContentValues();
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            String pays = c.getString(c.getColumnIndex(PAYMENTS));
            List<Map<String, String>> list = new ArrayList<>();
            // An empty payments string is written back as "[]".
            if (pays.length() != 0) {
                for (String pay : pays.split("\u00a6")) {
                    String[] sPay = pay.split("\uFFEB");
                    Map<String, String> map = new HashMap<>();
                    map.put("note", sPay[0]);
                    map.put("date", sPay[1]);
                    map.put("value", sPay[2]);
                    map.put("currency", sPay[3]);
                    list.add(map);
                }
            }
            Gson gson = new Gson();
            cv.put(PAYMENTS, gson.toJson(list));
            // The update matches on the row's own _id, so each row receives only its own converted
            // list.
            db.update("Names", cv, "_id = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(ID)))});
            c.moveToNext();
        }
        c.close();
    }
}
