/*
 * Keeps saved records in a local SQLite database, with one table per kind of record plus a
 * settings table of named JSON rows. On a new install, SaveDBHelper builds the current schema in
 * onCreate, seeds the settings rows, and then pulls rows from a set of content-provider URIs into
 * the matching tables. While copying, it converts array columns when they hold valid JSON. For an
 * existing database, onUpgrade walks a cumulative chain of version steps that add columns and
 * tables, rewrite STEP values in gyps_roof and, at the last step, reconvert array columns and add
 * the pps settings row. Most upgrade statements go through execSqlQuietly, so a failing one is
 * reported to Firebase Crashlytics and the chain carries on.
 */
package ru.obvador.foreman.save_activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.fence_brick.Json_Num_B;
import ru.obvador.foreman.calc.fence_light.Json_Num_L;
import ru.obvador.foreman.calc.insulant.TypPps;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.utils.FileUtil;
import ru.obvador.foreman.other.utils.ViewUtils;

/**
 * SQLiteOpenHelper opens saved_activity.db on the first getReadableDatabase or getWritableDatabase
 * call. It then calls onCreate when there is no file yet, onUpgrade when the stored version is
 * below DATABASE_VERSION, or onDowngrade when it is above, and finally onOpen. The public
 * constants are the table and column names that the SQL in this class is built from. Renaming one
 * changes the SQL name, which databases already on disk still hold under the old name.
 */
public class SaveDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "saved_activity.db";
    /**
     * SQLiteOpenHelper stores this number in the database file. onUpgrade has steps keyed on
     * oldVersion up to 14, so a file at 14 or below runs every step it missed. A new schema change
     * needs a bump here, a new oldVersion <= 15 block and the same end state written directly into
     * onCreate.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Where a provider source exists, each table name equals the last path segment of its provider
     * URI in copyFromProvider. TAB_MULTIPLE, the two fence tables and TAB_PREFS have no provider
     * source, so they start empty apart from the seeded settings rows.
     */
    public static final String TAB_ROOM = "room";
    public static final String TAB_ROOM_R = "room_r";
    public static final String TAB_CONCRETE = "concrete";
    public static final String TAB_SOLUTION = "solution";
    public static final String TAB_BRICK = "brick";
    public static final String TAB_BLOCKS = "blocks";
    public static final String TAB_BALK = "balk";
    public static final String TAB_TIMBER = "timber";
    public static final String TAB_TILE = "tile";
    public static final String TAB_PANELS = "panels";
    public static final String TAB_CEILING = "ceiling";
    public static final String TAB_LAMINATE = "laminate";
    public static final String TAB_PLINTH = "plinth";
    public static final String TAB_GYPS_PART = "gyps_part";
    public static final String TAB_GYPS_ROOF = "gyps_roof";
    public static final String TAB_GYPS_WALL = "gyps_wall";
    public static final String TAB_LINOLEUM = "linoleum";
    public static final String TAB_WALLPAPER = "wallpaper";
    public static final String TAB_PLASTERS = "plasters";
    public static final String TAB_DRY_FLOOR = "dry_floor";
    /**
     * The Java name and the SQL name differ: the stored table is soft_insulant, which is also the
     * provider path read for it.
     */
    public static final String TAB_INSULANT = "soft_insulant";
    public static final String TAB_PPS = "pps";
    public static final String TAB_FOUNDATION = "foundation";
    public static final String TAB_LOOSE = "loose_materials";
    public static final String TAB_ARMATURE = "armature";
    public static final String TAB_MULTIPLE = "multiple";
    public static final String TAB_FENCE_L = "fence_light";
    public static final String TAB_FENCE_B = "fence_brick";
    /**
     * Holds name/json pairs rather than records. onCreate seeds three rows here, and
     * convertArrayColumns inserts into it by the literal name settings, so this value and that
     * literal must stay equal.
     */
    public static final String TAB_PREFS = "settings";

    /**
     * Every table declares this as INTEGER PRIMARY KEY AUTOINCREMENT. Android cursor adapters
     * expect a column named _id, and copyFromProvider writes it explicitly so that copied rows
     * keep the ids they had at the source.
     */
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String DATE = "date";
    public static final String L = "l";
    public static final String W = "w";
    public static final String H = "h";
    public static final String D = "d";
    public static final String V = "v";
    /**
     * The ARR_* columns are TEXT holding serialised arrays, passed through Converter in both
     * copyFromProvider and convertArrayColumns. ARR_V goes through gson_v; ARR_PER_POT,
     * ARR_PER_POL and ARR_SLOPE go through gson_p; the other room arrays and ARR_S go through
     * gson_s. ARR_1 and ARR_2 are never converted in this class.
     */
    public static final String ARR_V = "arr_volume";
    public static final String ARR_WALL = "arr_wall";
    public static final String ARR_POT = "arr_roof";
    public static final String ARR_POL = "arr_floor";
    public static final String ARR_PER_POT = "arr_part_roof";
    public static final String ARR_PER_POL = "arr_part_floor";
    public static final String ARR_SLOPE = "arr_slope";
    public static final String ARR_SLOPE_M2 = "arr_slope_m2";
    /**
     * NOTE, TAG and OBJECT are created in almost every record table, and IMAGES only in room and
     * room_r. copyFromProvider fills none of them except NOTE for plasters.
     */
    public static final String NOTE = "note";
    public static final String TAG = "tag";
    public static final String IMAGES = "images";
    public static final String OBJECT = "object";

    /**
     * Several constants have a Java name that differs from their SQL column name, for example KOL,
     * KOL_BOX, HUM, DIS, DIR and DOORS. SQL strings and ContentValues keys here always use the
     * string value, never the Java name.
     */
    public static final String KOL = "quantity";
    public static final String LEN = "len";
    public static final String PER = "per";
    public static final String ARR_S = "arr_square";
    public static final String TYPE = "type";
    public static final String MARK = "mark";
    public static final String CORRECTION = "correction";
    public static final String RESERVE = "reserve";
    public static final String ARR_1 = "arr_1";
    public static final String ARR_2 = "arr_2";
    public static final String W_SEAM = "width_seam"; //ширина шва
    public static final String TH_TILE = "th_tile";   //толщина плитки
    public static final String P_GROUT = "p_grout";   //расход на 1м2
    public static final String PACKING_GROUT = "pack_grout";
    public static final String RB = "rb";
    public static final String WEIGHT = "weight";
    public static final String LAYER = "layer";
    public static final String W_ROLL = "w_roll"; //ширина рулона
    public static final String L_ROLL = "l_roll"; //длинна рулона
    public static final String W_PAN = "w_pan";   //ширина панели
    public static final String W_VST = "w_vst";   //ширина вставки
    public static final String L_PAN = "l_pan"; //длинна панели
    /**
     * The SQL name keeps its capital letters. SQLite column names are case-insensitive, so a query
     * naming nr_rows would match it as well.
     */
    public static final String NR_ROWS = "NR_rows";     // кол-во рядов настила
    public static final String STEP = "step";
    public static final String HUM = "humidity";
    public static final String DIS = "discharge";
    public static final String T_WALL = "t_wall";
    public static final String SEAM = "seam";
    public static final String RAMMER = "rammer";
    /**
     * Whole JSON documents live in this column. The settings rows, the pps and soft_insulant
     * tables, the multiple table and both fence tables all have it.
     */
    public static final String JSON = "json";
    public static final String PRICE = "price";
    public static final String PRICE_POS = "price_pos";
    public static final String DIR = "direction";
    public static final String H_GKL = "h_gkl";
    public static final String W_GKL = "w_gkl";
    public static final String DOORS = "doorway";
    public static final String KOL_BOX = "pieces";

    /**
     * Kept for the life of the helper. copyFromProvider uses it to get a ContentResolver, and
     * onDowngrade uses it for a string resource and a toast, so it must stay usable for as long as
     * the helper may open the database.
     */
    public Context context;

    /**
     * Passes a null CursorFactory, so the default cursor class is used. Nothing is opened here;
     * the first getReadableDatabase or getWritableDatabase call creates or migrates the file.
     */
    public SaveDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Imports records from the provider URIs below into the freshly created tables, one provider
     * per table. For each URI it queries every row, copies a fixed subset of columns into
     * ContentValues and inserts the row. Columns it does not copy take the schema default, so
     * RESERVE becomes '0', or stay NULL. Array columns are converted only when the source text
     * passes FileUtil.isJSONValid; otherwise the stored text is copied as it is. Within this class
     * it is called only from the end of onCreate, after every target table exists.
     */
    public void copyFromProvider(final SQLiteDatabase db) {

        // Debug entries use the tag dddd; this one marks the start of the transfer.
        Log.d("dddd", "Transfer");
        // The branches below match the full URI string, not just its last segment. The order of
        // this list is the import order. Because a null cursor stops the loop, a provider that
        // cannot be resolved also skips every URI listed after it.
        List<String> providers = Arrays.asList("content://ru.obvador.provider.save/room",
                "content://ru.obvador.provider.save/room_r",
                "content://ru.obvador.provider.save/concrete",
                "content://ru.obvador.provider.save/solution",
                "content://ru.obvador.provider.save/foundation",
                "content://ru.obvador.provider.save/brick",
                "content://ru.obvador.provider.save/blocks",
                "content://ru.obvador.provider.save/gyps_part",
                "content://ru.obvador.provider.save/gyps_roof",
                "content://ru.obvador.provider.save/gyps_wall",
                "content://ru.obvador.provider.save/tile",
                "content://ru.obvador.provider.save/wallpaper",
                "content://ru.obvador.provider.save/ceiling",
                "content://ru.obvador.provider.save/laminate",
                "content://ru.obvador.provider.save/linoleum",
                "content://ru.obvador.provider.save/plinth",
                "content://ru.obvador.provider.save/panels",
                "content://ru.obvador.provider.save/dry_floor",
                "content://ru.obvador.provider.save/balk",
                "content://ru.obvador.provider.save/timber",
                "content://ru.obvador.provider.save/soft_insulant",
                "content://ru.obvador.provider.save/pps",
                "content://ru.obvador.provider.save/plasters",
                "content://ru.obvador.provider.save/loose_materials",
                "content://ru.obvador.provider.save/armature");

        // Declared outside the loop so that the finally block can close whatever cursor is still
        // open when an exception leaves the loop early.
        Cursor c = null;
        try {
            for (String q : providers) {
                Uri uri = Uri.parse(q);
                // Null projection, selection and sort order mean every column and every row, in
                // the provider's default order. The resolver returns null when no provider answers
                // for the URI, which the else branch handles.
                c = context.getContentResolver().query(uri, null, null, null, null); //Retrieve data from start

                if (c != null) {

                    // Each of the twenty-five URIs in the list has exactly one branch whose string
                    // equals it, so every non-null cursor is consumed and closed by that branch.
                    if (q.equals("content://ru.obvador.provider.save/room")) {
                        // On an empty cursor moveToFirst returns false and isAfterLast is already
                        // true. The while loop then inserts nothing, and the branch just closes
                        // the cursor.
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            // The source _id is written into the AUTOINCREMENT key, so a copied
                            // record keeps its id. SQLite then numbers later inserts above the
                            // largest id it has seen in the table.
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));

                            // Only ARR_WALL is tested, and its result decides for all seven array
                            // columns. If it is valid JSON, every one of the seven goes through
                            // Converter; otherwise all seven are copied as stored text, even if a
                            // later one would have been valid.
                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                                cv.put(ARR_POT, Converter.gson_s(c.getString(c.getColumnIndex(ARR_POT))));
                                cv.put(ARR_POL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_POL))));
                                // These three columns use gson_p while the other four use gson_s.
                                // The same split is repeated for room_r and twice in
                                // convertArrayColumns, so changing one column's converter means
                                // changing it in each of those places.
                                cv.put(ARR_PER_POT, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_POT))));
                                cv.put(ARR_PER_POL, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_POL))));
                                cv.put(ARR_SLOPE, Converter.gson_p(c.getString(c.getColumnIndex(ARR_SLOPE))));
                                cv.put(ARR_SLOPE_M2, Converter.gson_s(c.getString(c.getColumnIndex(ARR_SLOPE_M2))));
                            } else {
                                cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                cv.put(ARR_POT, c.getString(c.getColumnIndex(ARR_POT)));
                                cv.put(ARR_POL, c.getString(c.getColumnIndex(ARR_POL)));
                                cv.put(ARR_PER_POT, c.getString(c.getColumnIndex(ARR_PER_POT)));
                                cv.put(ARR_PER_POL, c.getString(c.getColumnIndex(ARR_PER_POL)));
                                cv.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                cv.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                            }
                            // SQLiteDatabase.insert reports a rejected row by returning -1 instead
                            // of throwing. A row that fails, for example on a duplicate _id, is
                            // therefore skipped and the loop moves on to the next one.
                            db.insert(TAB_ROOM, null, cv);
                            c.moveToNext();
                        }
                        // Logged only for the room provider, after all its rows are inserted.
                        Log.d("dddd", "room " + q);
                        // Each branch closes its own cursor before the next query replaces c. The
                        // finally block closes a cursor only if it is still open, which happens
                        // when an exception interrupts a branch.
                        c.close();
                    }

                    // Same array handling as room, but room_r has no L, W or H columns, so only
                    // the shared fields and the seven arrays are copied.
                    if (q.equals("content://ru.obvador.provider.save/room_r")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                                cv.put(ARR_POT, Converter.gson_s(c.getString(c.getColumnIndex(ARR_POT))));
                                cv.put(ARR_POL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_POL))));
                                cv.put(ARR_PER_POT, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_POT))));
                                cv.put(ARR_PER_POL, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_POL))));
                                cv.put(ARR_SLOPE, Converter.gson_p(c.getString(c.getColumnIndex(ARR_SLOPE))));
                                cv.put(ARR_SLOPE_M2, Converter.gson_s(c.getString(c.getColumnIndex(ARR_SLOPE_M2))));
                            } else {
                                cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                cv.put(ARR_POT, c.getString(c.getColumnIndex(ARR_POT)));
                                cv.put(ARR_POL, c.getString(c.getColumnIndex(ARR_POL)));
                                cv.put(ARR_PER_POT, c.getString(c.getColumnIndex(ARR_PER_POT)));
                                cv.put(ARR_PER_POL, c.getString(c.getColumnIndex(ARR_PER_POL)));
                                cv.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                cv.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                            }
                            db.insert(TAB_ROOM_R, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // RESERVE is not read from the provider, so every copied concrete row gets the
                    // column default '0'. NOTE, TAG and OBJECT stay NULL.
                    if (q.equals("content://ru.obvador.provider.save/concrete")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                            cv.put(MARK, c.getString(c.getColumnIndex(MARK)));

                            // ARR_V is converted with gson_v only when its text is valid JSON, and
                            // the same string is read again for the conversion.
                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                String s = c.getString(c.getColumnIndex(ARR_V));
                                cv.put(ARR_V, Converter.gson_v(s));
                            } else cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));

                            cv.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                            db.insert(TAB_CONCRETE, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Same columns and conversion as concrete, written to TAB_SOLUTION instead.
                    if (q.equals("content://ru.obvador.provider.save/solution")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                            cv.put(MARK, c.getString(c.getColumnIndex(MARK)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                String s = c.getString(c.getColumnIndex(ARR_V));
                                cv.put(ARR_V, Converter.gson_v(s));
                            } else cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));

                            cv.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                            db.insert(TAB_SOLUTION, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // ARR_1 is copied raw, without a JSON test or conversion. ARR_2 and CORRECTION
                    // are not read, so they stay NULL, while RESERVE takes its default '0'.
                    if (q.equals("content://ru.obvador.provider.save/foundation")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                            cv.put(MARK, c.getString(c.getColumnIndex(MARK)));

                            cv.put(ARR_1, c.getString(c.getColumnIndex(ARR_1)));
                            db.insert(TAB_FOUNDATION, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // WEIGHT is not read and stays NULL, and RESERVE gets '0'. ARR_WALL is the
                    // only array column here and follows the usual valid-JSON test with gson_s.
                    if (q.equals("content://ru.obvador.provider.save/brick")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(SEAM, c.getString(c.getColumnIndex(SEAM)));
                            cv.put(T_WALL, c.getString(c.getColumnIndex(T_WALL)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                            } else cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));

                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));

                            db.insert(TAB_BRICK, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Same columns and conversion as the brick branch, written to TAB_BLOCKS.
                    if (q.equals("content://ru.obvador.provider.save/blocks")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(SEAM, c.getString(c.getColumnIndex(SEAM)));
                            cv.put(T_WALL, c.getString(c.getColumnIndex(T_WALL)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                            } else cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));

                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));

                            db.insert(TAB_BLOCKS, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // PRICE is not copied for this table, so it stays NULL; RESERVE defaults to
                    // '0'.
                    if (q.equals("content://ru.obvador.provider.save/gyps_part")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                            cv.put(DOORS, c.getString(c.getColumnIndex(DOORS)));
                            cv.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                            // A NULL source value is replaced with '1.2', the same literal as the
                            // column default. The substitution is needed because putting a null
                            // into ContentValues stores an explicit NULL, and then the DEFAULT
                            // clause does not apply. Example: a provider row without W_GKL is
                            // inserted with '1.2', while one holding '0.6' keeps '0.6'.
                            cv.put(W_GKL, c.isNull(c.getColumnIndex(W_GKL)) ? "1.2" : c.getString(c.getColumnIndex(W_GKL)));
                            db.insert(TAB_GYPS_PART, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Unlike the other two gyps tables, this one stores D and W rather than L and
                    // H and has no DOORS column.
                    if (q.equals("content://ru.obvador.provider.save/gyps_roof")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(D, c.getString(c.getColumnIndex(D)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                            cv.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                            cv.put(W_GKL, c.isNull(c.getColumnIndex(W_GKL)) ? "1.2" : c.getString(c.getColumnIndex(W_GKL)));
                            db.insert(TAB_GYPS_ROOF, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    if (q.equals("content://ru.obvador.provider.save/gyps_wall")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                            cv.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                            cv.put(W_GKL, c.isNull(c.getColumnIndex(W_GKL)) ? "1.2" : c.getString(c.getColumnIndex(W_GKL)));
                            db.insert(TAB_GYPS_WALL, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // RESERVE is copied from the provider here, so the source value replaces the
                    // default '0'. KOL_BOX and WEIGHT are not copied and stay NULL.
                    if (q.equals("content://ru.obvador.provider.save/tile")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_S));
                                cv.put(ARR_S, Converter.gson_s(arr));
                            } else cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));

                            cv.put(W_SEAM, c.getString(c.getColumnIndex(W_SEAM)));
                            cv.put(TH_TILE, c.getString(c.getColumnIndex(TH_TILE)));
                            cv.put(P_GROUT, c.getString(c.getColumnIndex(P_GROUT)));
                            cv.put(PACKING_GROUT, c.getString(c.getColumnIndex(PACKING_GROUT)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            cv.put(RESERVE, c.getString(c.getColumnIndex(RESERVE)));
                            db.insert(TAB_TILE, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Only scalar fields are copied, so no JSON test applies. RESERVE defaults to
                    // '0', and this table has no PRICE_POS column.
                    if (q.equals("content://ru.obvador.provider.save/wallpaper")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(PER, c.getString(c.getColumnIndex(PER)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                            cv.put(W_ROLL, c.getString(c.getColumnIndex(W_ROLL)));
                            cv.put(L_ROLL, c.getString(c.getColumnIndex(L_ROLL)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            db.insert(TAB_WALLPAPER, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // NR_ROWS is not copied and stays NULL, and RESERVE gets '0'.
                    if (q.equals("content://ru.obvador.provider.save/ceiling")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(W_PAN, c.getString(c.getColumnIndex(W_PAN)));
                            cv.put(W_VST, c.getString(c.getColumnIndex(W_VST)));
                            db.insert(TAB_CEILING, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // KOL_BOX is not copied. DIR, L_PAN, W_PAN and both price columns are taken as
                    // stored.
                    if (q.equals("content://ru.obvador.provider.save/laminate")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));

                            cv.put(DIR, c.getString(c.getColumnIndex(DIR)));

                            cv.put(L_PAN, c.getString(c.getColumnIndex(L_PAN)));
                            cv.put(W_PAN, c.getString(c.getColumnIndex(W_PAN)));

                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_LAMINATE, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    if (q.equals("content://ru.obvador.provider.save/linoleum")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(DIR, c.getString(c.getColumnIndex(DIR)));
                            // W_ROLL and L_ROLL are REAL columns in this table. SQLite's REAL
                            // affinity stores each string read here as a number when it looks
                            // numeric, and as text otherwise.
                            cv.put(L_ROLL, c.getString(c.getColumnIndex(L_ROLL)));
                            cv.put(W_ROLL, c.getString(c.getColumnIndex(W_ROLL)));

                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_LINOLEUM, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Only LEN, PER and the two price columns are copied; RESERVE defaults to '0'.
                    if (q.equals("content://ru.obvador.provider.save/plinth")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(LEN, c.getString(c.getColumnIndex(LEN)));
                            cv.put(PER, c.getString(c.getColumnIndex(PER)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_PLINTH, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // ARR_S follows the same valid-JSON test and gson_s conversion as in the tile,
                    // soft_insulant, pps and plasters branches.
                    if (q.equals("content://ru.obvador.provider.save/panels")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_S));
                                cv.put(ARR_S, Converter.gson_s(arr));
                            } else cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));

                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_PANELS, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Only W, L and LAYER are copied, so PRICE and PRICE_POS stay NULL.
                    if (q.equals("content://ru.obvador.provider.save/dry_floor")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                            db.insert(TAB_DRY_FLOOR, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }


                    // V, TYPE, HUM and WEIGHT are not read, so they stay NULL. This table has no
                    // RESERVE column.
                    if (q.equals("content://ru.obvador.provider.save/balk")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(KOL, c.getString(c.getColumnIndex(KOL)));
                            cv.put(RB, c.getString(c.getColumnIndex(RB)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));

                            db.insert(TAB_BALK, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Same pattern as balk, with D in place of W and H.
                    if (q.equals("content://ru.obvador.provider.save/timber")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(D, c.getString(c.getColumnIndex(D)));
                            cv.put(KOL, c.getString(c.getColumnIndex(KOL)));
                            cv.put(RB, c.getString(c.getColumnIndex(RB)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));

                            db.insert(TAB_TIMBER, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // The JSON column exists in this table but is not copied, so it stays NULL;
                    // RESERVE defaults to '0'.
                    if (q.equals("content://ru.obvador.provider.save/soft_insulant")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_S));
                                cv.put(ARR_S, Converter.gson_s(arr));
                            } else cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));

                            cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(W, c.getString(c.getColumnIndex(W)));
                            cv.put(H, c.getString(c.getColumnIndex(H)));
                            cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                            cv.put(KOL_BOX, c.getString(c.getColumnIndex(KOL_BOX)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_INSULANT, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // Two independent tests run here. ARR_S goes through gson_s and JSON through
                    // Converter.pps_update, each only when its own column is valid JSON, so one
                    // can be converted while the other is copied raw.
                    if (q.equals("content://ru.obvador.provider.save/pps")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_S));
                                cv.put(ARR_S, Converter.gson_s(arr));
                            } else cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(JSON)))) {
                                String j = c.getString(c.getColumnIndex(JSON));
                                cv.put(JSON, Converter.pps_update(j));
                            } else cv.put(JSON, c.getString(c.getColumnIndex(JSON)));
                            db.insert(TAB_PPS, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // WEIGHT, PRICE and PRICE_POS are not copied. NOTE is, which makes this the
                    // only table whose NOTE column comes across from the provider.
                    if (q.equals("content://ru.obvador.provider.save/plasters")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_S));
                                cv.put(ARR_S, Converter.gson_s(arr));
                            } else cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));

                            cv.put(DIS, c.getString(c.getColumnIndex(DIS)));
                            cv.put(NOTE, c.getString(c.getColumnIndex(NOTE)));
                            db.insert(TAB_PLASTERS, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // ARR_V gets the same test and gson_v conversion as in concrete and solution.
                    // TYPE, WEIGHT and RAMMER are copied as text.
                    if (q.equals("content://ru.obvador.provider.save/loose_materials")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                            if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                String arr = c.getString(c.getColumnIndex(ARR_V));
                                cv.put(ARR_V, Converter.gson_v(arr));
                            } else cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                            cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                            cv.put(WEIGHT, c.getString(c.getColumnIndex(WEIGHT)));
                            cv.put(RAMMER, c.getString(c.getColumnIndex(RAMMER)));
                            db.insert(TAB_LOOSE, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    // TYPE is not copied and stays NULL; the armature table has no RESERVE column.
                    if (q.equals("content://ru.obvador.provider.save/armature")) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            cv.put(L, c.getString(c.getColumnIndex(L)));
                            cv.put(D, c.getString(c.getColumnIndex(D)));
                            cv.put(WEIGHT, c.getString(c.getColumnIndex(WEIGHT)));
                            cv.put(KOL, c.getString(c.getColumnIndex(KOL)));
                            cv.put(RB, c.getString(c.getColumnIndex(RB)));
                            cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                            cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                            db.insert(TAB_ARMATURE, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                } else {
                    // Example: if the third URI returns null, the rows from the first two
                    // providers are already inserted and remain, and the other twenty-two URIs are
                    // never queried.
                    Log.d("dddd", "Cursor c == null.");
                    // Без курсора перенос прекращается
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, from the resolver or while reading a row, ends the whole transfer. It
            // is printed and recorded in Crashlytics, and because it is swallowed here, onCreate
            // still completes, so the database is created with whatever rows were inserted before
            // the failure.
            e.printStackTrace();FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Closes the cursor an exception left open; the isClosed check skips cursors that a
            // branch has already closed.
            if (c != null && !c.isClosed()) c.close();
        }
    }

    /**
     * Rewrites the STEP column of TAB_GYPS_ROOF in _id order: '60' becomes '0' and '40' becomes
     * '5'. Any other value is replaced by the last result produced, or by the empty starting value
     * if no 60 or 40 row has been seen yet. Example: steps 60, 50, 40, 45 in id order become '0',
     * '0', '5', '5'. It is called from the version 11 upgrade block, after the version 7 block has
     * given existing rows the default '60'.
     */
    public void migrateGypsRoofSteps(SQLiteDatabase db) {
        // Sorting by ID fixes the order in which the carried-over value passes from row to row.
        Cursor c = db.query(TAB_GYPS_ROOF, null, null, null, null, null, ID);
        // One ContentValues is reused for every row; each put replaces the STEP value, so every
        // update writes only that one column.
        ContentValues cv = new ContentValues();
        c.moveToFirst();
        // Значение сохраняется между строками, если шаг не 60 и не 40
        String s = "";
        while (!c.isAfterLast()) {
            // Both checks run on every row, but the two values exclude each other, so at most one
            // assignment happens per row.
            if (c.getString(c.getColumnIndex(STEP)).equals("60")) s = "0";
            if (c.getString(c.getColumnIndex(STEP)).equals("40")) s = "5";
            cv.put(STEP, s);
            // The row is matched by its _id, passed as a bound argument rather than placed in the
            // SQL text.
            db.update(TAB_GYPS_ROOF, cv, ID + " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(ID)))});
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Конвертирует колонки с массивами через Converter
     * и добавляет настройки pps.
     */
    public void convertArrayColumns(SQLiteDatabase db) {
        // --- room ---
        Cursor rooms = db.query(TAB_ROOM, null, null, null, null, null, null);
        // Rewrites every row's array columns through Converter in one fixed table order and, as
        // its final statement, inserts the pps preset into settings through execSqlQuietly. Unlike
        // copyFromProvider it makes no JSON test, so each stored value is handed to the converter
        // as it is. One ContentValues is shared across all tables and cleared before each new
        // table. Without the clear, keys from the previous table would go into the next update,
        // where that table may lack those columns.
        ContentValues cv = new ContentValues();
        rooms.moveToFirst();
        while (!rooms.isAfterLast()) {
            // The seven room arrays use the same gson_s/gson_p split as copyFromProvider. Each row
            // gets one update carrying all seven columns, matched by its _id.
            cv.put(ARR_WALL, Converter.gson_s(rooms.getString(rooms.getColumnIndex(ARR_WALL))));
            cv.put(ARR_POT, Converter.gson_s(rooms.getString(rooms.getColumnIndex(ARR_POT))));
            cv.put(ARR_POL, Converter.gson_s(rooms.getString(rooms.getColumnIndex(ARR_POL))));
            cv.put(ARR_PER_POT, Converter.gson_p(rooms.getString(rooms.getColumnIndex(ARR_PER_POT))));
            cv.put(ARR_PER_POL, Converter.gson_p(rooms.getString(rooms.getColumnIndex(ARR_PER_POL))));
            cv.put(ARR_SLOPE, Converter.gson_p(rooms.getString(rooms.getColumnIndex(ARR_SLOPE))));
            cv.put(ARR_SLOPE_M2, Converter.gson_s(rooms.getString(rooms.getColumnIndex(ARR_SLOPE_M2))));
            db.update(TAB_ROOM, cv, ID + " = ?", new String[]{String.valueOf(rooms.getLong(rooms.getColumnIndex(ID)))});
            rooms.moveToNext();
        }
        rooms.close();

        // --- room_r ---
        Cursor windows = db.query(TAB_ROOM_R, null, null, null, null, null, null);
        // room_r receives the same seven keys that room used, so each put below overwrites them;
        // the clear keeps this block independent of the one before it.
        cv.clear();
        windows.moveToFirst();
        while (!windows.isAfterLast()) {
            cv.put(ARR_WALL, Converter.gson_s(windows.getString(windows.getColumnIndex(ARR_WALL))));
            cv.put(ARR_POT, Converter.gson_s(windows.getString(windows.getColumnIndex(ARR_POT))));
            cv.put(ARR_POL, Converter.gson_s(windows.getString(windows.getColumnIndex(ARR_POL))));
            cv.put(ARR_PER_POT, Converter.gson_p(windows.getString(windows.getColumnIndex(ARR_PER_POT))));
            cv.put(ARR_PER_POL, Converter.gson_p(windows.getString(windows.getColumnIndex(ARR_PER_POL))));
            cv.put(ARR_SLOPE, Converter.gson_p(windows.getString(windows.getColumnIndex(ARR_SLOPE))));
            cv.put(ARR_SLOPE_M2, Converter.gson_s(windows.getString(windows.getColumnIndex(ARR_SLOPE_M2))));
            db.update(TAB_ROOM_R, cv, ID + " = ?", new String[]{String.valueOf(windows.getLong(windows.getColumnIndex(ID)))});
            windows.moveToNext();
        }
        windows.close();

        // --- Блоки ---
        Cursor blocks = db.query(TAB_BLOCKS, null, null, null, null, null, null);
        // From here on each table carries only one array column, so after the clear each update
        // writes just ARR_WALL, ARR_S or ARR_V.
        cv.clear();
        blocks.moveToFirst();
        while (!blocks.isAfterLast()) {
            cv.put(ARR_WALL, Converter.gson_s(blocks.getString(blocks.getColumnIndex(ARR_WALL))));
            db.update(TAB_BLOCKS, cv, ID + " = ?", new String[]{String.valueOf(blocks.getLong(blocks.getColumnIndex(ID)))});
            blocks.moveToNext();
        }
        blocks.close();

        // --- Кирпич ---
        Cursor bricks = db.query(TAB_BRICK, null, null, null, null, null, null);
        cv.clear();
        bricks.moveToFirst();
        while (!bricks.isAfterLast()) {
            cv.put(ARR_WALL, Converter.gson_s(bricks.getString(bricks.getColumnIndex(ARR_WALL))));
            db.update(TAB_BRICK, cv, ID + " = ?", new String[]{String.valueOf(bricks.getLong(bricks.getColumnIndex(ID)))});
            bricks.moveToNext();
        }
        bricks.close();

        // --- Мягкая изоляция ---
        Cursor insulants = db.query(TAB_INSULANT, null, null, null, null, null, null);
        cv.clear();
        insulants.moveToFirst();
        while (!insulants.isAfterLast()) {
            cv.put(ARR_S, Converter.gson_s(insulants.getString(insulants.getColumnIndex(ARR_S))));
            db.update(TAB_INSULANT, cv, ID + " = ?", new String[]{String.valueOf(insulants.getLong(insulants.getColumnIndex(ID)))});
            insulants.moveToNext();
        }
        insulants.close();

        // --- PPS ---
        Cursor pps = db.query(TAB_PPS, null, null, null, null, null, null);
        cv.clear();
        pps.moveToFirst();
        while (!pps.isAfterLast()) {
            cv.put(ARR_S, Converter.gson_s(pps.getString(pps.getColumnIndex(ARR_S))));
            db.update(TAB_PPS, cv, ID + " = ?", new String[]{String.valueOf(pps.getLong(pps.getColumnIndex(ID)))});
            pps.moveToNext();
        }
        pps.close();

        // --- Панели ---
        Cursor panels = db.query(TAB_PANELS, null, null, null, null, null, null);
        cv.clear();
        panels.moveToFirst();
        while (!panels.isAfterLast()) {
            cv.put(ARR_S, Converter.gson_s(panels.getString(panels.getColumnIndex(ARR_S))));
            db.update(TAB_PANELS, cv, ID + " = ?", new String[]{String.valueOf(panels.getLong(panels.getColumnIndex(ID)))});
            panels.moveToNext();
        }
        panels.close();

        // --- Штукатурка ---
        Cursor plasters = db.query(TAB_PLASTERS, null, null, null, null, null, null);
        cv.clear();
        plasters.moveToFirst();
        while (!plasters.isAfterLast()) {
            cv.put(ARR_S, Converter.gson_s(plasters.getString(plasters.getColumnIndex(ARR_S))));
            db.update(TAB_PLASTERS, cv, ID + " = ?", new String[]{String.valueOf(plasters.getLong(plasters.getColumnIndex(ID)))});
            plasters.moveToNext();
        }
        plasters.close();

        // --- Плитка ---
        Cursor tiles = db.query(TAB_TILE, null, null, null, null, null, null);
        cv.clear();
        tiles.moveToFirst();
        while (!tiles.isAfterLast()) {
            cv.put(ARR_S, Converter.gson_s(tiles.getString(tiles.getColumnIndex(ARR_S))));
            db.update(TAB_TILE, cv, ID + " = ?", new String[]{String.valueOf(tiles.getLong(tiles.getColumnIndex(ID)))});
            tiles.moveToNext();
        }
        tiles.close();

        // --- Бетон ---
        Cursor concrete = db.query(TAB_CONCRETE, null, null, null, null, null, null);
        // The ARR_V columns of concrete, solution and loose_materials all go through gson_v rather
        // than gson_s.
        cv.clear();
        concrete.moveToFirst();
        while (!concrete.isAfterLast()) {
            cv.put(ARR_V, Converter.gson_v(concrete.getString(concrete.getColumnIndex(ARR_V))));
            db.update(TAB_CONCRETE, cv, ID + " = ?", new String[]{String.valueOf(concrete.getLong(concrete.getColumnIndex(ID)))});
            concrete.moveToNext();
        }
        concrete.close();

        // --- Раствор ---
        Cursor solution = db.query(TAB_SOLUTION, null, null, null, null, null, null);
        cv.clear();
        solution.moveToFirst();
        while (!solution.isAfterLast()) {
            cv.put(ARR_V, Converter.gson_v(solution.getString(solution.getColumnIndex(ARR_V))));
            db.update(TAB_SOLUTION, cv, ID + " = ?", new String[]{String.valueOf(solution.getLong(solution.getColumnIndex(ID)))});
            solution.moveToNext();
        }
        solution.close();

        // --- Насыпные ---
        Cursor loose = db.query(TAB_LOOSE, null, null, null, null, null, null);
        cv.clear();
        loose.moveToFirst();
        while (!loose.isAfterLast()) {
            cv.put(ARR_V, Converter.gson_v(loose.getString(loose.getColumnIndex(ARR_V))));
            db.update(TAB_LOOSE, cv, ID + " = ?", new String[]{String.valueOf(loose.getLong(loose.getColumnIndex(ID)))});
            loose.moveToNext();
        }
        loose.close();

        // --- PPS-JSON ---
        Cursor ppsJson = db.query(TAB_PPS, null, null, null, null, null, null);
        // The clear drops the ARR_V key left by the loose_materials pass, so this update touches
        // only JSON.
        cv.clear();
        ppsJson.moveToFirst();
        while (!ppsJson.isAfterLast()) {
            cv.put(JSON, Converter.pps_update(ppsJson.getString(ppsJson.getColumnIndex(JSON))));
            db.update(TAB_PPS, cv, ID + " = ?", new String[]{String.valueOf(ppsJson.getLong(ppsJson.getColumnIndex(ID)))});
            ppsJson.moveToNext();
        }
        ppsJson.close();

        // Предустановленные настройки
        execSqlQuietly(db, "INSERT INTO settings (name, json) Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");
    }

    /**
     * Runs one statement and, if it throws SQLiteException, records the exception in Crashlytics
     * instead of rethrowing, so the caller carries on with its next statement. Other exception
     * types are not caught. In onUpgrade this means that, for example, an ALTER TABLE ADD COLUMN
     * naming a column that already exists raises SQLiteException, and that statement is skipped.
     */
    public void execSqlQuietly(final SQLiteDatabase db, final String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs only when the database file does not exist yet. It builds every table at the current
     * schema directly, so no onUpgrade step runs for a new install, then seeds the settings table
     * and finally imports provider data. The CREATE statements must come first because
     * copyFromProvider inserts into these tables. They use execSQL rather than execSqlQuietly, so
     * a failing statement throws and the database is not created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // room declares L, W and H as REAL, while every other table that has those columns stores
        // them as TEXT.
        db.execSQL("CREATE TABLE " + TAB_ROOM + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " REAL, " +
                W + " REAL, " +
                H + " REAL, " +
                ARR_WALL + " TEXT, " +
                ARR_POT + " TEXT, " +
                ARR_POL + " TEXT, " +
                ARR_PER_POT + " TEXT, " +
                ARR_PER_POL + " TEXT, " +
                ARR_SLOPE + " TEXT, " +
                ARR_SLOPE_M2 + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                IMAGES + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_ROOM_R + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                ARR_WALL + " TEXT, " +
                ARR_POT + " TEXT, " +
                ARR_POL + " TEXT, " +
                ARR_PER_POT + " TEXT, " +
                ARR_PER_POL + " TEXT, " +
                ARR_SLOPE + " TEXT, " +
                ARR_SLOPE_M2 + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                IMAGES + " TEXT, " +
                OBJECT + " TEXT); ");

        // Tables with a RESERVE column declare it with DEFAULT '0'. Inserts that leave it out,
        // such as most of copyFromProvider's, rely on that default.
        db.execSQL("CREATE TABLE " + TAB_FOUNDATION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                TYPE + " TEXT, " +
                MARK + " TEXT, " +
                ARR_1 + " TEXT, " +
                ARR_2 + " TEXT, " +
                CORRECTION + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_CONCRETE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                TYPE + " TEXT, " +
                MARK + " TEXT, " +
                ARR_V + " TEXT, " +
                CORRECTION + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_SOLUTION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                TYPE + " TEXT, " +
                MARK + " TEXT, " +
                ARR_V + " TEXT, " +
                CORRECTION + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_BRICK + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                H + " TEXT, " +
                SEAM + " TEXT, " +
                T_WALL + " TEXT, " +
                ARR_WALL + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                WEIGHT + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_BLOCKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                H + " TEXT, " +
                SEAM + " TEXT, " +
                T_WALL + " TEXT, " +
                ARR_WALL + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                WEIGHT + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        // balk and timber hold V, TYPE, HUM and WEIGHT beyond what copyFromProvider fills, and
        // like armature they have no RESERVE column.
        db.execSQL("CREATE TABLE " + TAB_BALK + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                H + " TEXT, " +
                V + " TEXT, " +
                KOL + " TEXT, " +
                RB + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                TYPE + " TEXT, " +
                HUM + " TEXT, " +
                WEIGHT + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_TIMBER + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                D + " TEXT, " +
                V + " TEXT, " +
                KOL + " TEXT, " +
                RB + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                TYPE + " TEXT, " +
                HUM + " TEXT, " +
                WEIGHT + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_TILE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                LAYER + " TEXT, " +
                ARR_S + " TEXT, " +
                W_SEAM + " TEXT, " +
                TH_TILE + " TEXT, " +
                P_GROUT + " TEXT, " +
                PACKING_GROUT + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                KOL_BOX + " TEXT, " +
                WEIGHT + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PANELS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                ARR_S + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_CEILING + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                W_PAN + " TEXT, " +
                W_VST + " TEXT, " +
                NR_ROWS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_LAMINATE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                DIR + " TEXT, " +
                L_PAN + " TEXT, " +
                W_PAN + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                KOL_BOX + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PLINTH + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                LEN + " TEXT, " +
                PER + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        // W_GKL defaults to '1.2', the same literal that copyFromProvider substitutes for a NULL
        // source value.
        db.execSQL("CREATE TABLE " + TAB_GYPS_PART + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                H + " TEXT, " +
                STEP + " TEXT, " +
                LAYER + " TEXT, " +
                DOORS + " TEXT, " +
                PRICE + " TEXT, " +
                H_GKL + " TEXT, " +
                W_GKL + " TEXT DEFAULT '1.2', " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_GYPS_ROOF + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                D + " TEXT, " +
                W + " TEXT, " +
                STEP + " TEXT, " +
                LAYER + " TEXT, " +
                PRICE + " TEXT, " +
                H_GKL + " TEXT, " +
                W_GKL + " TEXT DEFAULT '1.2', " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_GYPS_WALL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                H + " TEXT, " +
                STEP + " TEXT, " +
                LAYER + " TEXT, " +
                DOORS + " TEXT, " +
                PRICE + " TEXT, " +
                H_GKL + " TEXT, " +
                W_GKL + " TEXT DEFAULT '1.2', " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        // W_ROLL and L_ROLL get REAL affinity here while wallpaper keeps them as TEXT. SQLite
        // reads type names case-insensitively, so the second declaration is REAL as well.
        db.execSQL("CREATE TABLE " + TAB_LINOLEUM + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                W + " TEXT, " +
                L + " TEXT, " +

                W_ROLL + " REAL, " +
                L_ROLL + " REAl, " +

                DIR + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_WALLPAPER + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                PER + " TEXT, " +
                H + " TEXT, " +
                STEP + " TEXT, " +
                W_ROLL + " TEXT, " +
                L_ROLL + " TEXT, " +
                PRICE + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PLASTERS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                ARR_S + " TEXT, " +
                DIS + " TEXT, " +
                WEIGHT + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_DRY_FLOOR + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                LAYER + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_INSULANT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                ARR_S + " TEXT, " +
                TYPE + " TEXT, " +
                L + " TEXT, " +
                W + " TEXT, " +
                H + " TEXT, " +
                LAYER + " TEXT, " +
                KOL_BOX + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                JSON + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PPS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                ARR_S + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                JSON + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_LOOSE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                ARR_V + " TEXT, " +
                TYPE + " TEXT, " +
                WEIGHT + " TEXT, " +
                RAMMER + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_ARMATURE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                L + " TEXT, " +
                D + " TEXT, " +
                WEIGHT + " TEXT, " +
                KOL + " TEXT, " +
                RB + " TEXT, " +
                PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " +
                TYPE + " TEXT, " +
                NOTE + " TEXT, " +
                TAG + " TEXT, " +
                OBJECT + " TEXT); ");

        // multiple, fence_light and fence_brick keep each record's data in a single JSON column.
        // They have no provider source, so a new database starts with them empty.
        db.execSQL("CREATE TABLE " + TAB_MULTIPLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                TAG + " TEXT, " +
                JSON + " TEXT, " +
                NOTE + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_FENCE_L + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                JSON + " TEXT, " +
                OBJECT + " TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_FENCE_B + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DATE + " TEXT, " +
                NAME + " TEXT, " +
                JSON + " TEXT, " +
                OBJECT + " TEXT); ");

        // settings has no DATE or OBJECT column; each row pairs a NAME with a JSON document.
        db.execSQL("CREATE TABLE " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NAME + " TEXT, " +
                JSON + " TEXT); ");

        // Seeds the three preset rows, each holding the toString of a default object built by
        // Json_Num_L, Json_Num_B or TypPps, with the JSON text placed between single quotes
        // directly in the SQL. Older databases get the same rows from onUpgrade: fence_light and
        // fence_brick at the version 12 block, pps through convertArrayColumns.
        db.execSQL("INSERT INTO " + TAB_PREFS + " (" + NAME + ", " + JSON + ") Values ('fence_light', '" + Json_Num_L.L().toString() + "')");
        db.execSQL("INSERT INTO " + TAB_PREFS + " (" + NAME + ", " + JSON + ") Values ('fence_brick', '" + Json_Num_B.B().toString() + "')");
        db.execSQL("INSERT INTO " + TAB_PREFS + " (" + NAME + ", " + JSON + ") Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");

        // Called last so that every target table exists. It catches its own exceptions, so a
        // failed import leaves tables empty or partly filled but does not stop the database from
        // being created.
        copyFromProvider(db);
    }

    /**
     * Every block tests oldVersion <= n rather than using else-if, so the blocks are cumulative. A
     * database at version 12 runs the 12, 13 and 14 blocks in that order, and one at version 1
     * runs all fourteen. newVersion is not consulted; SQLiteOpenHelper stores DATABASE_VERSION
     * after this method returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the gyps_part STEP column and the DOORS columns; the DEFAULT clauses fill them in
        // on existing rows.
        if (oldVersion <= 1) {
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + STEP + " TEXT DEFAULT '40';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + DOORS + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + DOORS + " TEXT DEFAULT '0';");
        }
        if (oldVersion <= 2) {
            // Adds four tile columns with defaults '0', '8', '1.8' and '2', plus ARR_SLOPE_M2 on
            // both room tables.
            execSqlQuietly(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + W_SEAM + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + TH_TILE + " TEXT DEFAULT '8';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + P_GROUT + " TEXT DEFAULT '1.8';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + PACKING_GROUT + " TEXT DEFAULT '2';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_ROOM + " ADD COLUMN " + ARR_SLOPE_M2 + " TEXT DEFAULT '';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_ROOM_R + " ADD COLUMN " + ARR_SLOPE_M2 + " TEXT DEFAULT '';");
        }
        if (oldVersion <= 3) {
            // panels is created here without RESERVE. Any database at version 6 or below then gets
            // RESERVE added by the version 6 block, so one upgraded from version 2 runs this
            // CREATE first and that ALTER afterwards.
            execSqlQuietly(db, "CREATE TABLE " + TAB_PANELS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + L + " TEXT, " + W + " TEXT, " + ARR_S + " TEXT, " + PRICE + " TEXT, " +
                    PRICE_POS + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 4) {
            // All three gyps tables get H_GKL with the same default '2.5'.
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");
            // plasters is created here without RESERVE, which the version 6 block then adds.
            execSqlQuietly(db, "CREATE TABLE " + TAB_PLASTERS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + ARR_S + " TEXT, " + DIS + " TEXT, " + WEIGHT + " TEXT, " + PRICE + " TEXT, " +
                    PRICE_POS + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 5) {
            // dry_floor is created without RESERVE, which the version 6 block adds in turn.
            execSqlQuietly(db, "CREATE TABLE " + TAB_DRY_FLOOR + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + L + " TEXT, " + W + " TEXT, " + LAYER + " TEXT, " +
                    PRICE + " TEXT, " + PRICE_POS + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");

        }
        if (oldVersion <= 6) {
            // Adds RESERVE with default '0' to fifteen tables, including panels, plasters and
            // dry_floor, which steps 3 to 5 created without it.
            execSqlQuietly(db, "ALTER TABLE " + TAB_CONCRETE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_SOLUTION + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_BRICK + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            execSqlQuietly(db, "ALTER TABLE " + TAB_PANELS + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_CEILING + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_LAMINATE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            execSqlQuietly(db, "ALTER TABLE " + TAB_PLINTH + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            execSqlQuietly(db, "ALTER TABLE " + TAB_LINOLEUM + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_WALLPAPER + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_PLASTERS + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_DRY_FLOOR + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
        }
        if (oldVersion <= 7) {
            // gyps_roof gets STEP with default '60' and LAYER with default '1'. Any database at 7
            // or below also runs the version 11 block, where migrateGypsRoofSteps rewrites those
            // '60' values to '0'.
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + STEP + " TEXT DEFAULT '60';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + LAYER + " TEXT DEFAULT '1';");
            // soft_insulant and pps are created with RESERVE already in the statement, so no later
            // ALTER is needed for them.
            execSqlQuietly(db, "CREATE TABLE " + TAB_INSULANT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + ARR_S + " TEXT, " + TYPE + " TEXT, " + L + " TEXT, " +
                    W + " TEXT, " + H + " TEXT, " + LAYER + " TEXT, " + KOL_BOX + " TEXT, " + PRICE + " TEXT, " +
                    PRICE_POS + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " + JSON + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
            execSqlQuietly(db, "CREATE TABLE " + TAB_PPS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + ARR_S + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " + JSON + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 8) {
            // foundation is created with the same columns onCreate gives it.
            execSqlQuietly(db, "CREATE TABLE " + TAB_FOUNDATION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + TYPE + " TEXT, " + MARK + " TEXT, " + ARR_1 + " TEXT, " +
                    ARR_2 + " TEXT, " + CORRECTION + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, "
                    + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 9) {
            // loose_materials is created with the same columns as in onCreate.
            execSqlQuietly(db, "CREATE TABLE " + TAB_LOOSE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + ARR_V + " TEXT, " + TYPE + " TEXT, " + WEIGHT + " TEXT, " + RAMMER + " TEXT, " +
                    RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 10) {
            // blocks is created with the same columns as brick, matching onCreate.
            execSqlQuietly(db, "CREATE TABLE " + TAB_BLOCKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + L + " TEXT, " + W + " TEXT, " + H + " TEXT, " +
                    SEAM + " TEXT, " + T_WALL + " TEXT, " + ARR_WALL + " TEXT, " + PRICE + " TEXT, " +
                    PRICE_POS + " TEXT, " + WEIGHT + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " +
                    NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
        }
        if (oldVersion <= 11) {
            // armature is created without a RESERVE column, as in onCreate.
            execSqlQuietly(db, "CREATE TABLE " + TAB_ARMATURE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + L + " TEXT, " + D + " TEXT, " + WEIGHT + " TEXT, " +
                    KOL + " TEXT, " + RB + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + TYPE + " TEXT, " +
                    NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT + " TEXT); ");
            // Not wrapped in execSqlQuietly: an exception here leaves onUpgrade. SQLiteOpenHelper
            // runs the upgrade inside a transaction, so it then rolls back every block and keeps
            // the old version number.
            migrateGypsRoofSteps(db);
        }
        if (oldVersion <= 12) {
            // IF EXISTS and IF NOT EXISTS let this block run whether or not the old table or the
            // new fence and settings tables are already present.
            execSqlQuietly(db, "DROP TABLE IF EXISTS fence_prefs");
            execSqlQuietly(db, "CREATE TABLE IF NOT EXISTS " + TAB_FENCE_L + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + JSON + " TEXT, " + OBJECT + " TEXT); ");
            execSqlQuietly(db, "CREATE TABLE IF NOT EXISTS " + TAB_FENCE_B + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " TEXT, " + NAME + " TEXT, " + JSON + " TEXT, " + OBJECT + " TEXT); ");
            execSqlQuietly(db, "CREATE TABLE IF NOT EXISTS " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NAME + " TEXT, " + JSON + " TEXT); ");
            // Only the two fence presets are inserted here; the pps preset comes from
            // convertArrayColumns in the version 14 block.
            execSqlQuietly(db, "INSERT INTO " + TAB_PREFS + " (" + NAME + ", " + JSON + ") Values ('fence_light', '" + Json_Num_L.L().toString() + "')");
            execSqlQuietly(db, "INSERT INTO " + TAB_PREFS + " (" + NAME + ", " + JSON + ") Values ('fence_brick', '" + Json_Num_B.B().toString() + "')");
        }
        if (oldVersion <= 13) {
            // All three gyps tables get W_GKL with default '1.2', the value onCreate also
            // declares.
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
            execSqlQuietly(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
        }
        // With DATABASE_VERSION at 15, every upgrade reaches this block. It runs last, after
        // earlier blocks have created every table that convertArrayColumns reads.
        if (oldVersion <= 14) {
            // Конвертация колонок с массивами во всех таблицах
            convertArrayColumns(db);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override only shows a long toast with
     * the warning_update string and leaves the tables unchanged, after which the helper records
     * the lower version and the database opens.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ViewUtils.toastLong(context, context.getString(R.string.warning_update));
    }

    /**
     * Called on every open, after any create or upgrade. On API 26 and above, write-ahead logging
     * is switched off so the database uses a rollback journal; below that level the call is
     * skipped and the platform's default journal mode stays.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }
}
