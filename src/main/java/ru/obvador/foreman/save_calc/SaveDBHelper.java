/*
 * Keeps the app's saved calculations in a local SQLite database, with one table per calculator and
 * a settings table of named JSON rows. On a new file, onCreate builds every table in its current
 * shape, seeds three settings rows and then runs Transfer, which copies rows out of an older
 * content provider into the new tables. On an existing file, onUpgrade climbs a ladder of version
 * steps that add columns and tables and, at some steps, rewrite stored values through Converter.
 * Column and table names are public constants so that other code queries the same schema. The
 * helpers share the Context kept by the constructor for strings, toasts and the content resolver,
 * and each rewrite pass reuses one ContentValues for every row it touches.
 */
package ru.obvador.foreman.save_calc;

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

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.fence_brick.Json_Num_B;
import ru.obvador.foreman.calc.fence_light.Json_Num_L;
import ru.obvador.foreman.calc.insulant.TypPps;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * SQLiteOpenHelper decides which of onCreate, onUpgrade or onDowngrade runs by comparing
 * DATABASE_VERSION with the version stored in the file, and it wraps that call in one transaction.
 * So an exception that escapes onCreate or onUpgrade rolls back every change in that call, and the
 * stored version stays where it was.
 */
public class SaveDBHelper extends SQLiteOpenHelper {

    /**
     * Kept for the helper's whole life and read by onDowngrade for the toast, by set_1 for a
     * localized string, and by Transfer for the content resolver. Whatever Context the caller
     * passes stays referenced for as long as the helper is reachable.
     */
    Context ctx;

    /**
     * The open compares this number with the version stored in the file. A lower stored number
     * calls onUpgrade with that number, and a higher one calls onDowngrade. When this is raised to
     * 18, the same change must appear twice: as a new "oldVersion <= 17" block at the end of
     * onUpgrade, and in the matching CREATE TABLE in onCreate, so that new and upgraded installs
     * end with the same columns.
     */
    private final static int DATABASE_VERSION = 17;

    /**
     * File name inside the app's database directory. Pointing it at another name gives an empty
     * file, which runs onCreate again, and with it Transfer.
     */
    public static final String DATABASE_NAME = "saved_activity.db";

    /**
     * Column names below are shared across many tables, so one constant can name a column of
     * several calculators. Tables differ only in which of these names they list in their CREATE
     * TABLE statements.
     */
    public static final String DATE = "date";
    public static final String NAME = "name";
    public static final String NOTE = "note";
    public static final String TAG = "tag";
    public static final String OBJECT = "object";
    /**
     * Every table declares this as its INTEGER PRIMARY KEY AUTOINCREMENT. Transfer still writes it
     * explicitly, so a migrated record keeps the id it had in the old provider. The update loops
     * below also find each row by it.
     */
    public static final String ID = "_id";
    /**
     * These three names are declared REAL in the room table and TEXT in most other tables. The
     * same ContentValues string therefore lands as a number in one table and as text in another,
     * because of SQLite column affinity.
     */
    public static final String L = "l";
    public static final String W = "w";
    public static final String H = "h";
    public static final String V = "v";
    /**
     * Array columns hold serialized lists as text. Whenever a pass rewrites them, the wall, roof,
     * floor and slope_m2 columns go through Converter.gson_s, and the two per columns and the
     * slope column go through Converter.gson_p.
     */
    public static final String ARR_WALL = "arr_wall";
    public static final String ARR_ROOF = "arr_roof";
    public static final String ARR_FLOOR = "arr_floor";
    public static final String ARR_PER_ROOF = "arr_part_roof";
    public static final String ARR_PER_FLOOR = "arr_part_floor";
    public static final String ARR_SLOPE = "arr_slope";
    public static final String ARR_SLOPE_M2 = "arr_slope_m2";

    /**
     * Square arrays are rewritten through Converter.gson_s and volume arrays through
     * Converter.gson_v, in both square_new and Transfer. ARR_1 and ARR_2 belong only to the
     * foundation table and are copied unchanged.
     */
    public static final String ARR_S = "arr_square";
    public static final String ARR_V = "arr_volume";
    public static final String ARR_1 = "arr_1";
    public static final String ARR_2 = "arr_2";
    public static final String CORRECTION = "correction";

    /**
     * Most tables declare this column with the text default '0'. Rows that existed before the
     * column was added by ALTER TABLE therefore also read '0', not null.
     */
    public static final String RESERVE = "reserve";
    public static final String PRICE = "price";
    /**
     * Stored as text. In the armature table, set_1 rewrites it into the codes "0" and "1" by
     * comparing it with the localized R.string.price_piece text.
     */
    public static final String PRICE_POS = "price_pos";
    public static final String NR_ROWS = "NR_rows";
    public static final String DIR = "direction";
    public static final String L_PAN = "l_pan";
    public static final String W_PAN = "w_pan";
    public static final String LEN = "len";
    public static final String PER = "per";
    public static final String LAYER = "layer";
    public static final String TYPE = "type";
    public static final String MARK = "mark";
    public static final String HUM = "humidity";
    public static final String WEIGHT = "weight";
    public static final String DOORS = "doorway";

    /**
     * Only the three gypsum tables use these. When a row lacks the width or profile length, the
     * schema and Transfer both fall back to '1.2' and '3'. The upgrade step that adds the height
     * column fills older rows with '2.5'.
     */
    public static final String H_GKL = "h_gkl";
    public static final String W_GKL = "w_gkl";
    public static final String L_PROF = "l_prof";

    public static final String W_VST = "w_vst";
    /**
     * In the gypsum roof table, gyps_roof_new remaps the stored values of this column during the
     * step-11 upgrade, so the meaning of its values changed at that step.
     */
    public static final String STEP = "step";
    public static final String W_ROLL = "w_roll";
    public static final String L_ROLL = "l_roll";
    public static final String DIS = "discharge";
    public static final String D = "d";
    public static final String RB = "rb";
    public static final String KOL = "quantity";

    public static final String W_SEAM = "width_seam";
    public static final String TH_TILE = "th_tile";
    public static final String P_GROUT = "p_grout";
    public static final String PACKING_GROUT = "pack_grout";
    public static final String KOL_BOX = "pieces";
    public static final String RAMMER = "rammer";

    public static final String T_WALL = "t_wall";
    public static final String SEAM = "seam";

    /**
     * Holds a JSON document as text. The settings table keys one such document per name, and the
     * fence, armstrong and multiple tables keep their whole input in it. The images column exists
     * only in the two room tables.
     */
    public static final String JSON = "json";
    public static final String IMAGES = "images";



    /**
     * Only records the name, version and context; SQLiteOpenHelper opens or creates the file on
     * the first getWritableDatabase or getReadableDatabase call, and that first call is when
     * onCreate or onUpgrade and then onOpen run. The null factory gives the platform's default
     * cursors.
     */
    public SaveDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }


    /**
     * Runs on every open, after any create or upgrade. On API 26 and later it turns write-ahead
     * logging off for this connection, so the database uses the rollback journal. Older devices
     * keep whatever journal mode the platform chose.
     */
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Settings table holding rows of name plus JSON. onCreate seeds the fence_light, fence_brick
     * and pps rows. Upgraded installs get the fence rows at step 12 and the pps row at the end of
     * square_new.
     */
    public static final String TAB_PREFS = "settings";


    /**
     * The two room tables differ only in that room also stores single l, w and h values.
     * square_new and Transfer treat their array columns the same way.
     */
    public static final String TAB_ROOM = "room";
    public static final String TAB_ROOM_R = "room_r";
    public static final String TAB_CONCRETE = "concrete";
    public static final String TAB_SOLUTION = "solution";
    public static final String TAB_FOUNDATION = "foundation";
    public static final String TAB_BRICK = "brick";
    public static final String TAB_BLOCKS = "blocks";
    public static final String TAB_GYPS_PART = "gyps_part";
    public static final String TAB_GYPS_ROOF = "gyps_roof";
    public static final String TAB_GYPS_WALL = "gyps_wall";
    public static final String TAB_TILE = "tile";
    public static final String TAB_WALLPAPER = "wallpaper";
    public static final String TAB_CEILING = "ceiling";
    public static final String TAB_LAMINATE = "laminate";
    public static final String TAB_LINOLEUM = "linoleum";
    public static final String TAB_PLINTH = "plinth";
    public static final String TAB_PANELS = "panels";
    public static final String TAB_DRY_FLOOR = "dry_floor";
    public static final String TAB_BALK = "balk";
    public static final String TAB_ARMATURE = "armature";
    public static final String TAB_TIMBER = "timber";
    public static final String TAB_INSULANT = "soft_insulant";
    public static final String TAB_PPS = "pps";
    public static final String TAB_PLASTERS = "plasters";
    public static final String TAB_LOOSE = "loose_materials";

    /**
     * The multiple, fence and armstrong tables keep their calculator input in the JSON column and
     * have no per-field columns. That is why neither square_new nor Transfer rewrites them.
     */
    public static final String TAB_MULTIPLE = "multiple";
    public static final String TAB_FENCE_L = "fence_light";
    public static final String TAB_FENCE_B = "fence_brick";

    public static final String TAB_ARMSTRONG = "armstrong";

    /**
     * Runs once, on a file with no stored version, inside SQLiteOpenHelper's transaction. Each
     * statement here already has the final column set, so a fresh install never passes through
     * onUpgrade. The execSQL calls are not wrapped by upgrade(), so any failure here aborts the
     * whole creation, and the next open tries again from an empty file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // REAL affinity on l, w and h means SQLite stores a numeric string such as "3.5" as the
        // number 3.5. Transfer copies these with getString, so they still end up numeric.
        db.execSQL("CREATE TABLE " + TAB_ROOM + " (" + ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " REAL, " + W + " REAL, " + H + " REAL, " + ARR_WALL + " TEXT, " + ARR_ROOF + " TEXT, " + ARR_FLOOR + " TEXT, "
                + ARR_PER_ROOF + " TEXT, " + ARR_PER_FLOOR + " TEXT, " + ARR_SLOPE + " TEXT," + ARR_SLOPE_M2 + " TEXT," +
                NOTE + " TEXT, " + TAG + " TEXT, " + IMAGES + " TEXT, " + OBJECT +" TEXT); ");

        // Same array and note columns as room but without the single l, w and h values. Transfer
        // copies only the date, name and array columns into it.
        db.execSQL("CREATE TABLE " + TAB_ROOM_R + " (" + ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + ARR_WALL + " TEXT, " + ARR_ROOF + " TEXT, " + ARR_FLOOR + " TEXT, "
                + ARR_PER_ROOF + " TEXT, " + ARR_PER_FLOOR + " TEXT, " + ARR_SLOPE + " TEXT, " + ARR_SLOPE_M2 + " TEXT, " +
                NOTE + " TEXT, " + TAG + " TEXT, " + IMAGES + " TEXT, " + OBJECT +" TEXT); ");

        // Foundation rows keep two separate arrays plus a correction. Transfer fills only ARR_1,
        // so migrated rows leave ARR_2 and correction null and reserve at its '0' default.
        db.execSQL("CREATE TABLE " + TAB_FOUNDATION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + TYPE
                + " TEXT, " + MARK + " TEXT, "
                + ARR_1 + " TEXT, " + ARR_2 + " TEXT, " + CORRECTION + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Concrete and solution share one shape: a volume array, a type, a mark and a correction.
        // square_new and Transfer convert the volume array with gson_v for both.
        db.execSQL("CREATE TABLE " + TAB_CONCRETE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + TYPE
                + " TEXT, " + MARK + " TEXT, "
                + ARR_V + " TEXT, " + CORRECTION + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_SOLUTION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + TYPE
                + " TEXT, " + MARK + " TEXT, "
                + ARR_V + " TEXT, " + CORRECTION + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Loose materials keep a volume array with weight and rammer values. Their volume array is
        // the third one that square_new passes through gson_v.
        db.execSQL("CREATE TABLE " + TAB_LOOSE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + ARR_V + " TEXT, " + TYPE + " TEXT, " + WEIGHT + " TEXT," + RAMMER + " TEXT," + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Brick and blocks have identical columns. Only the wall array is converted when either
        // table is rewritten; every other column is copied as text.
        db.execSQL("CREATE TABLE " + TAB_BRICK + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L
                + " TEXT, " + W + " TEXT, " + H + " TEXT, " + SEAM + " TEXT, " + T_WALL + " TEXT, " + ARR_WALL + " TEXT, "
                + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + WEIGHT + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_BLOCKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L
                + " TEXT, " + W + " TEXT, " + H + " TEXT, " + SEAM + " TEXT, " + T_WALL + " TEXT, " + ARR_WALL + " TEXT, "
                + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + WEIGHT + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Beam and timber tables have no reserve column, which is why neither the step-6 upgrade
        // nor Transfer writes reserve for them.
        db.execSQL("CREATE TABLE " + TAB_BALK + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + W + " TEXT, " + H + " TEXT, " + V + " TEXT, " + KOL + " TEXT, " + RB + " TEXT, " +
                PRICE + " TEXT, " + PRICE_POS + " TEXT, " + TYPE + " TEXT, " + HUM + " TEXT, " + WEIGHT + " TEXT, " +
                NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_TIMBER + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + D + " TEXT, " + V + " TEXT, " + KOL + " TEXT, " + RB + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                TYPE + " TEXT, " + HUM + " TEXT, " + WEIGHT + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Tile has the most per-row settings: seam width, tile thickness, grout density and grout
        // packing. Rows upgraded from version 2 or earlier take '0', '8', '1.8' and '2' from the
        // ALTER TABLE defaults.
        db.execSQL("CREATE TABLE " + TAB_TILE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + W + " TEXT, " + LAYER + " TEXT, " + ARR_S + " TEXT, "+ W_SEAM + " TEXT, "+ TH_TILE + " TEXT, " +
                P_GROUT + " TEXT, " + PACKING_GROUT + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + KOL_BOX + " TEXT, " + WEIGHT + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Panels hold only a square array, their dimensions and price data. The square array is
        // rewritten with gson_s.
        db.execSQL("CREATE TABLE " + TAB_PANELS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + L +" TEXT, " + W + " TEXT, " + ARR_S + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Ceiling rows carry a row count column that Transfer does not copy, so migrated ceiling
        // rows have it null.
        db.execSQL("CREATE TABLE " + TAB_CEILING + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + W + " TEXT, " + W_PAN + " TEXT, "+ W_VST + " TEXT, "+ NR_ROWS + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_LAMINATE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + W + " TEXT, " + DIR + " TEXT, "+ L_PAN + " TEXT, "+ W_PAN + " TEXT, "+ PRICE + " TEXT, "+ PRICE_POS +
                " TEXT, "+ KOL_BOX + " TEXT, "+ RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PLINTH + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " +
                LEN +" TEXT, " + PER + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + RESERVE + " TEXT DEFAULT '0', " +
                NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // The three gypsum tables share the defaults '1.2' and '3'. Transfer writes those same
        // strings when the old row holds null, so new and migrated rows agree.
        db.execSQL("CREATE TABLE " + TAB_GYPS_PART + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + H + " TEXT, " + STEP + " TEXT, " + LAYER + " TEXT, "+ DOORS + " TEXT, "+ PRICE +
                " TEXT, " + H_GKL + " TEXT, " + W_GKL + " TEXT DEFAULT '1.2', "+ L_PROF + " TEXT DEFAULT '3', " +
                RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Gypsum roof keeps a value under D where the part and wall tables keep l. Its step values
        // are the ones gyps_roof_new remapped during the upgrade.
        db.execSQL("CREATE TABLE " + TAB_GYPS_ROOF + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + D
                +" TEXT, " + W + " TEXT, " + STEP + " TEXT, " + LAYER + " TEXT, "+ PRICE + " TEXT, " + H_GKL + " TEXT, " +
                W_GKL + " TEXT DEFAULT '1.2', "+ L_PROF + " TEXT DEFAULT '3', " + RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_GYPS_WALL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L
                +" TEXT, " + H + " TEXT, " + STEP + " TEXT, " + LAYER + " TEXT, "+ DOORS + " TEXT, "+ PRICE + " TEXT, " +
                H_GKL + " TEXT, " + W_GKL + " TEXT DEFAULT '1.2', "+ L_PROF + " TEXT DEFAULT '3', " +
                RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // The roll width and length columns are REAL here but TEXT in the wallpaper table, so the
        // same names hold numbers in one table and text in the other.
        db.execSQL("CREATE TABLE " + TAB_LINOLEUM + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + W
                +" TEXT, " + L + " TEXT, " + W_ROLL + " REAL, " + L_ROLL + " REAl, "+ DIR + " TEXT, " + PRICE + " TEXT, " + PRICE_POS +
                " TEXT, "+ RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_WALLPAPER + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + PER
                +" TEXT, " + H + " TEXT, " + STEP + " TEXT, " + W_ROLL + " TEXT, "+ L_ROLL + " TEXT, " + PRICE + " TEXT, "
                +  RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PLASTERS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + ARR_S + " TEXT, " + DIS +" TEXT, " + WEIGHT + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_DRY_FLOOR + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L
                +" TEXT, " + W + " TEXT, " + LAYER + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                RESERVE + " TEXT DEFAULT '0', " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Soft insulant and pps both have a square array and a JSON column. square_new converts
        // the pps JSON with Converter.pps_update and leaves the insulant JSON untouched.
        db.execSQL("CREATE TABLE " + TAB_INSULANT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + ARR_S + " TEXT, " + TYPE + " TEXT, " + L + " TEXT, " + W + " TEXT, " + H + " TEXT, " + LAYER + " TEXT, "
                + KOL_BOX + " TEXT, " + PRICE + " TEXT, "  + PRICE_POS + " TEXT, "+ RESERVE + " TEXT DEFAULT '0', " + JSON + " TEXT, "
                + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_PPS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + ARR_S + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                + JSON + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_ARMATURE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                " TEXT, " + D + " TEXT, " + WEIGHT + " TEXT, " + KOL + " TEXT, " + RB + " TEXT, " + PRICE + " TEXT, " +
                PRICE_POS + " TEXT, " + TYPE + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Several calculations saved as one record. The note and tag sit beside the JSON document
        // rather than inside it.
        db.execSQL("CREATE TABLE " + TAB_MULTIPLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + TAG + " TEXT, " + JSON + " TEXT, " + NOTE + " TEXT, " + OBJECT +" TEXT); ");

        // Fence and armstrong rows keep all input in JSON. Their defaults live in the settings
        // table, not in column defaults.
        db.execSQL("CREATE TABLE " + TAB_FENCE_L + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + JSON + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_FENCE_B + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + JSON + " TEXT, " + OBJECT +" TEXT); ");

        db.execSQL("CREATE TABLE " + TAB_ARMSTRONG + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                + JSON + " TEXT, " + OBJECT +" TEXT); ");

        // Settings rows are looked up by name. No uniqueness constraint exists, so inserting the
        // same name twice gives two rows.
        db.execSQL("CREATE TABLE " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ NAME + " TEXT, " + JSON + " TEXT); ");

        // Lights fence
        db.execSQL("INSERT INTO " + TAB_PREFS + " (name, json) Values ('fence_light', '" + Json_Num_L.L().toString() + "')");

        // Brick fence
        db.execSQL("INSERT INTO " + TAB_PREFS + " (name, json) Values ('fence_brick', '" + Json_Num_B.B().toString() + "')");

        // PPS
        db.execSQL("INSERT INTO " + TAB_PREFS + " (name, json) Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");

        // Runs last, because its inserts need every table above to exist. It shares onCreate's
        // transaction, so the migrated rows commit together with the new schema. Transfer catches
        // its own exceptions, so an absent or failing old provider still leaves a usable empty
        // database.
        Transfer(db);
    }

    /**
     * Runs one SQL statement and swallows any SQLiteException, reporting it to Crashlytics. This
     * lets the version ladder carry on when a step meets a state it does not expect, for example a
     * duplicate column from ADD COLUMN, or a CREATE TABLE for a table that already exists. Only
     * the statement itself is skipped; earlier and later statements still apply.
     */
    void upgrade(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Steps are cumulative, not exclusive. A file stored at version 12 runs the blocks for 12, 13,
     * 14, 15 and 16, in that order, within one transaction. A file at version 1 runs every block.
     * Version 0 never arrives here, because an empty file goes to onCreate instead. Later blocks
     * assume that the columns from earlier blocks exist, so the order of blocks matters.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Step 1 gives older gypsum partition rows a step of '40' and a doorway count of '0', and
        // gives wall rows a doorway count of '0'.
        if(oldVersion <= 1) {
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + STEP + " TEXT DEFAULT '40';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + DOORS + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + DOORS + " TEXT DEFAULT '0';");
        }
        // Step 2 fills the four tile grout settings for existing rows and gives both room tables
        // an empty slope_m2 array. square_new later runs gson_s on that empty string.
        if(oldVersion <= 2) {
            upgrade(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + W_SEAM + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + TH_TILE + " TEXT DEFAULT '8';");
            upgrade(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + P_GROUT + " TEXT DEFAULT '1.8';");
            upgrade(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + PACKING_GROUT + " TEXT DEFAULT '2';");
            upgrade(db, "ALTER TABLE " + TAB_ROOM + " ADD COLUMN " + ARR_SLOPE_M2 + " TEXT DEFAULT '';");
            upgrade(db, "ALTER TABLE " + TAB_ROOM_R + " ADD COLUMN " + ARR_SLOPE_M2 + " TEXT DEFAULT '';");
        }
        // Step 3 creates the panels table. The if has no braces, so only this one statement
        // belongs to the step.
        if(oldVersion <= 3)
            upgrade(db, "CREATE TABLE " + TAB_PANELS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + L +" TEXT, " + W + " TEXT, " + ARR_S + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                    NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

        // Step 4 gives every existing gypsum row a sheet height of '2.5' and creates the plasters
        // table. Plasters has no reserve column yet; that column arrives with step 6.
        if(oldVersion <= 4) {
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + H_GKL + " TEXT DEFAULT '2.5';");

            upgrade(db, "CREATE TABLE " + TAB_PLASTERS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + ARR_S + " TEXT, " + DIS +" TEXT, " + WEIGHT + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                    NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        // Step 5 creates the dry floor table without reserve. Step 6 adds that column, so the
        // order of the two steps matters.
        if(oldVersion <= 5) {
            upgrade(db, "CREATE TABLE " + TAB_DRY_FLOOR + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L
                    +" TEXT, " + W + " TEXT, " + LAYER + " TEXT, " + PRICE + " TEXT, " + PRICE_POS + " TEXT, " +
                    NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        // Step 6 adds reserve with default '0' to fourteen tables. A table that already has the
        // column makes its ALTER fail inside upgrade(), and the remaining statements still run.
        if(oldVersion <= 6) {
            upgrade(db, "ALTER TABLE " + TAB_CONCRETE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_SOLUTION + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            upgrade(db, "ALTER TABLE " + TAB_BRICK + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_TILE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_PANELS + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_CEILING + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_LAMINATE + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_PLINTH + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            upgrade(db, "ALTER TABLE " + TAB_LINOLEUM + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_WALLPAPER + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_PLASTERS + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");

            upgrade(db, "ALTER TABLE " + TAB_DRY_FLOOR + " ADD COLUMN " + RESERVE + " TEXT DEFAULT '0';");
        }

        // Step 7 gives existing gypsum roof rows a step of '60' and one layer, then creates the
        // insulant and pps tables already containing reserve and json.
        if(oldVersion <= 7) {
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + STEP + " TEXT DEFAULT '60';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + LAYER + " TEXT DEFAULT '1';");

            upgrade(db, "CREATE TABLE " + TAB_INSULANT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + ARR_S + " TEXT, " + TYPE + " TEXT, " + L + " TEXT, " + W + " TEXT, " + H + " TEXT, " + LAYER + " TEXT, "
                    + KOL_BOX + " TEXT, " + PRICE + " TEXT, "  + PRICE_POS + " TEXT, "+ RESERVE + " TEXT DEFAULT '0', " + JSON + " TEXT, "
                    + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

            upgrade(db, "CREATE TABLE " + TAB_PPS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + ARR_S + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                    + JSON + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        // Steps 8 to 10 each only create one table that older files lack: foundation, loose
        // materials and blocks.
        if(oldVersion <= 8) {
            upgrade(db, "CREATE TABLE " + TAB_FOUNDATION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " +
                    NAME + " TEXT, " + TYPE + " TEXT, " + MARK + " TEXT, "
                    + ARR_1 + " TEXT, " + ARR_2 + " TEXT, " + CORRECTION + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                    + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        if(oldVersion <= 9) {
            upgrade(db, "CREATE TABLE " + TAB_LOOSE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + ARR_V + " TEXT, " + TYPE + " TEXT, " + WEIGHT + " TEXT," + RAMMER + " TEXT," + RESERVE + " TEXT DEFAULT '0', "
                    + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        if(oldVersion <= 10) {
            upgrade(db, "CREATE TABLE " + TAB_BLOCKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME
                    + " TEXT, " + L + " TEXT, " + W + " TEXT, " + H + " TEXT, " + SEAM + " TEXT, " + T_WALL + " TEXT, " + ARR_WALL + " TEXT, "
                    + PRICE + " TEXT, " + PRICE_POS + " TEXT, " + WEIGHT + " TEXT, " + RESERVE + " TEXT DEFAULT '0', "
                    + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");
        }

        // Step 11 creates the armature table and then remaps the gypsum roof step values. That
        // remap reads the step column, so it relies on step 7 having already added that column.
        if(oldVersion <= 11) {
            upgrade(db, "CREATE TABLE " + TAB_ARMATURE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, " + L +
                    " TEXT, " + D + " TEXT, " + WEIGHT + " TEXT, " + KOL + " TEXT, " + RB + " TEXT, " + PRICE + " TEXT, " +
                    PRICE_POS + " TEXT, " + TYPE + " TEXT, " + NOTE + " TEXT, " + TAG + " TEXT, " + OBJECT +" TEXT); ");

            gyps_roof_new(db);
        }

        // Step 12 drops the old fence_prefs table, creates the fence and settings tables only if
        // they are missing, and seeds the two fence rows. The pps settings row is added later, by
        // square_new at step 14.
        if(oldVersion <= 12) {
            upgrade(db, "DROP TABLE IF EXISTS fence_prefs");
            upgrade(db, "CREATE TABLE IF NOT EXISTS " + TAB_FENCE_L + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + JSON + " TEXT, " + OBJECT +" TEXT); ");
            upgrade(db, "CREATE TABLE IF NOT EXISTS " + TAB_FENCE_B + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + JSON + " TEXT, " + OBJECT +" TEXT); ");
            upgrade(db, "CREATE TABLE IF NOT EXISTS " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ NAME + " TEXT, " + JSON + " TEXT); ");
            upgrade(db, "INSERT INTO " + TAB_PREFS + " (name, json) Values ('fence_light', '" + Json_Num_L.L().toString() + "')");
            upgrade(db, "INSERT INTO " + TAB_PREFS + " (name, json) Values ('fence_brick', '" + Json_Num_B.B().toString() + "')");
        }

        // Step 13 gives existing gypsum rows a sheet width of '1.2', the same value onCreate uses
        // as its column default.
        if(oldVersion <= 13) {
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + W_GKL + " TEXT DEFAULT '1.2';");
        }

        // Step 14 rewrites the stored arrays of ten tables into a new format. Unlike the other
        // steps, its queries and updates are not wrapped by upgrade(), so an exception there rolls
        // back the whole upgrade and the open fails.
        if(oldVersion <= 14)
            square_new(db);

        // Step 15 adds the profile length '3' to all three gypsum tables. Step 16 creates the
        // armstrong table for files stored at version 16 or earlier.
        if(oldVersion <= 15) {
            upgrade(db, "ALTER TABLE " + TAB_GYPS_ROOF + " ADD COLUMN " + L_PROF + " TEXT DEFAULT '3';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_PART + " ADD COLUMN " + L_PROF + " TEXT DEFAULT '3';");
            upgrade(db, "ALTER TABLE " + TAB_GYPS_WALL + " ADD COLUMN " + L_PROF + " TEXT DEFAULT '3';");
        }
        if(oldVersion <= 16) {
            upgrade(db, "CREATE TABLE " + TAB_ARMSTRONG + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ DATE + " TEXT, " + NAME + " TEXT, "
                    + JSON + " TEXT, " + OBJECT +" TEXT); ");
        }
    }

    /**
     * The default SQLiteOpenHelper.onDowngrade throws, which would make the open fail. This
     * override only shows R.string.warning_update through ViewUtils.toastLong. The schema is left
     * exactly as the newer version built it, and the open goes on with the lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ViewUtils.toastLong(ctx, ctx.getString(R.string.warning_update));
    }

    // Дополнить старые значения новым параметром
    void set_1(SQLiteDatabase db) {
        // Walks every armature row and replaces its price_pos text with a code: "0" when it equals
        // the localized R.string.price_piece text, and "1" for any other text. For example, a row
        // holding exactly that string becomes "0", and a row holding any other unit text becomes
        // "1". Each row is updated by its _id, so rows are matched one to one.
        Cursor c = db.query(TAB_ARMATURE, null, null, null, null, null, null);
        ContentValues cv = new ContentValues();

        // moveToFirst on an empty cursor leaves it after the last row. The isAfterLast check then
        // skips the do-while, which would otherwise read from a row that does not exist.
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                if (c.getString(c.getColumnIndex(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
                    cv.put(PRICE_POS, "0");
                else
                    cv.put(PRICE_POS, "1");
                // The one ContentValues is reused for every row without clear(). That works
                // because every pass puts the same single key, which overwrites the value from the
                // previous row.
                db.update(TAB_ARMATURE, cv, ID + " = ?",
                        new String[]{String.valueOf(c.getLong(c.getColumnIndex(ID)))});
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Runs only at step 11 and remaps the stored step of each gypsum roof row, reading rows in _id
     * order. It works on the values that step 7 wrote as the column default, which is '60'.
     */
    void gyps_roof_new(SQLiteDatabase db) {
        Cursor c = db.query(TAB_GYPS_ROOF, null, null, null, null, null, ID);
        ContentValues cv = new ContentValues();

        c.moveToFirst();
        if (!c.isAfterLast()) {
            String step = "";
            do {
                // Translates the old step text into the new codes: "60" becomes "0" and "40"
                // becomes "5". For example, a row added at step 7 with the default '60' leaves
                // this loop holding "0".
                if (c.getString(c.getColumnIndex(STEP)).equals("60"))
                    step ="0";
                if (c.getString(c.getColumnIndex(STEP)).equals("40"))
                    step ="5";

                // The chosen step is written back by _id, so only the row under the cursor
                // changes.
                cv.put(STEP, step);

                db.update(TAB_GYPS_ROOF, cv, ID + " = ?",
                        new String[]{String.valueOf(c.getLong(c.getColumnIndex(ID)))});
            } while (c.moveToNext());
        }
        c.close();
    }

    // Tag 14. New format square
    void square_new(SQLiteDatabase db) {
        // Converts every stored array in ten tables into the new format, one table at a time.
        // Wall, roof, floor and slope_m2 arrays go through gson_s, the two per arrays and the
        // slope array through gson_p, volume arrays through gson_v, and the pps JSON through
        // pps_update. Each table gets its own cursor, which is closed before the next table is
        // read. At the end it seeds the pps settings row.
        Cursor c = db.query(TAB_ROOM, null, null, null, null, null, null);
        ContentValues cv = new ContentValues();

        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                // Reads each column's current text and writes back the converted string in the
                // same pass. If one of these getString calls returns null, the Converter call
                // receives that null.
                cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                cv.put(ARR_ROOF, Converter.gson_s(c.getString(c.getColumnIndex(ARR_ROOF))));
                cv.put(ARR_FLOOR, Converter.gson_s(c.getString(c.getColumnIndex(ARR_FLOOR))));

                cv.put(ARR_PER_ROOF, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_ROOF))));
                cv.put(ARR_PER_FLOOR, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_FLOOR))));

                cv.put(ARR_SLOPE, Converter.gson_p(c.getString(c.getColumnIndex(ARR_SLOPE))));
                cv.put(ARR_SLOPE_M2, Converter.gson_s(c.getString(c.getColumnIndex(ARR_SLOPE_M2))));

                // All seven converted columns of the row go into one update keyed by _id, so each
                // room row is rewritten in a single statement.
                db.update(TAB_ROOM, cv, ID + " = ?",
                        new String[]{String.valueOf(c.getLong(c.getColumnIndex(ID)))});
            } while (c.moveToNext());
        }
        c.close();

        Cursor cR = db.query(TAB_ROOM_R, null, null, null, null, null, null);
        // clear() is needed whenever the next table has other columns. Without it, keys left from
        // the previous table, such as arr_roof, would be sent with the update for a table that
        // lacks them, and that update would fail.
        cv.clear();

        cR.moveToFirst();
        if (!cR.isAfterLast()) {
            do {
                cv.put(ARR_WALL, Converter.gson_s(cR.getString(cR.getColumnIndex(ARR_WALL))));
                cv.put(ARR_ROOF, Converter.gson_s(cR.getString(cR.getColumnIndex(ARR_ROOF))));
                cv.put(ARR_FLOOR, Converter.gson_s(cR.getString(cR.getColumnIndex(ARR_FLOOR))));

                cv.put(ARR_PER_ROOF, Converter.gson_p(cR.getString(cR.getColumnIndex(ARR_PER_ROOF))));
                cv.put(ARR_PER_FLOOR, Converter.gson_p(cR.getString(cR.getColumnIndex(ARR_PER_FLOOR))));

                cv.put(ARR_SLOPE, Converter.gson_p(cR.getString(cR.getColumnIndex(ARR_SLOPE))));
                cv.put(ARR_SLOPE_M2, Converter.gson_s(cR.getString(cR.getColumnIndex(ARR_SLOPE_M2))));

                db.update(TAB_ROOM_R, cv, ID + " = ?",
                        new String[]{String.valueOf(cR.getLong(cR.getColumnIndex(ID)))});
            } while (cR.moveToNext());
        }
        cR.close();

        // Blocks and brick store only one array, the wall array, so each of these passes puts a
        // single key.
        Cursor c3 = db.query(TAB_BLOCKS, null, null, null, null, null, null);
        cv.clear();

        c3.moveToFirst();
        if (!c3.isAfterLast()) {
            do {
                cv.put(ARR_WALL, Converter.gson_s(c3.getString(c3.getColumnIndex(ARR_WALL))));

                db.update(TAB_BLOCKS, cv, ID + " = ?",
                        new String[]{String.valueOf(c3.getLong(c3.getColumnIndex(ID)))});
            } while (c3.moveToNext());
        }
        c3.close();

        Cursor c4 = db.query(TAB_BRICK, null, null, null, null, null, null);
        cv.clear();

        c4.moveToFirst();
        if (!c4.isAfterLast()) {
            do {
                cv.put(ARR_WALL, Converter.gson_s(c4.getString(c4.getColumnIndex(ARR_WALL))));

                db.update(TAB_BRICK, cv, ID + " = ?",
                        new String[]{String.valueOf(c4.getLong(c4.getColumnIndex(ID)))});
            } while (c4.moveToNext());
        }
        c4.close();

        // The insulant, pps, panels, plasters and tile tables keep their areas in arr_square,
        // converted with gson_s exactly like the room walls.
        Cursor c5 = db.query(TAB_INSULANT, null, null, null, null, null, null);
        cv.clear();

        c5.moveToFirst();
        if (!c5.isAfterLast()) {
            do {
                cv.put(ARR_S, Converter.gson_s(c5.getString(c5.getColumnIndex(ARR_S))));

                db.update(TAB_INSULANT, cv, ID + " = ?",
                        new String[]{String.valueOf(c5.getLong(c5.getColumnIndex(ID)))});
            } while (c5.moveToNext());
        }
        c5.close();

        Cursor c6 = db.query(TAB_PPS, null, null, null, null, null, null);
        cv.clear();

        c6.moveToFirst();
        if (!c6.isAfterLast()) {
            do {
                cv.put(ARR_S, Converter.gson_s(c6.getString(c6.getColumnIndex(ARR_S))));

                db.update(TAB_PPS, cv, ID + " = ?",
                        new String[]{String.valueOf(c6.getLong(c6.getColumnIndex(ID)))});
            } while (c6.moveToNext());
        }
        c6.close();

        Cursor c7 = db.query(TAB_PANELS, null, null, null, null, null, null);
        cv.clear();

        c7.moveToFirst();
        if (!c7.isAfterLast()) {
            do {
                cv.put(ARR_S, Converter.gson_s(c7.getString(c7.getColumnIndex(ARR_S))));

                db.update(TAB_PANELS, cv, ID + " = ?",
                        new String[]{String.valueOf(c7.getLong(c7.getColumnIndex(ID)))});
            } while (c7.moveToNext());
        }
        c7.close();

        Cursor c8 = db.query(TAB_PLASTERS, null, null, null, null, null, null);
        cv.clear();

        c8.moveToFirst();
        if (!c8.isAfterLast()) {
            do {
                cv.put(ARR_S, Converter.gson_s(c8.getString(c8.getColumnIndex(ARR_S))));

                db.update(TAB_PLASTERS, cv, ID + " = ?",
                        new String[]{String.valueOf(c8.getLong(c8.getColumnIndex(ID)))});
            } while (c8.moveToNext());
        }
        c8.close();

        Cursor c9 = db.query(TAB_TILE, null, null, null, null, null, null);
        cv.clear();

        c9.moveToFirst();
        if (!c9.isAfterLast()) {
            do {
                cv.put(ARR_S, Converter.gson_s(c9.getString(c9.getColumnIndex(ARR_S))));

                db.update(TAB_TILE, cv, ID + " = ?",
                        new String[]{String.valueOf(c9.getLong(c9.getColumnIndex(ID)))});
            } while (c9.moveToNext());
        }
        c9.close();

        // Concrete, solution and loose materials keep volumes in arr_volume, and this pass and the
        // next two use gson_v instead of gson_s.
        Cursor c10 = db.query(TAB_CONCRETE, null, null, null, null, null, null);
        cv.clear();

        c10.moveToFirst();
        if (!c10.isAfterLast()) {
            do {
                cv.put(ARR_V, Converter.gson_v(c10.getString(c10.getColumnIndex(ARR_V))));

                db.update(TAB_CONCRETE, cv, ID + " = ?",
                        new String[]{String.valueOf(c10.getLong(c10.getColumnIndex(ID)))});
            } while (c10.moveToNext());
        }
        c10.close();

        Cursor c11 = db.query(TAB_SOLUTION, null, null, null, null, null, null);
        cv.clear();

        c11.moveToFirst();
        if (!c11.isAfterLast()) {
            do {
                cv.put(ARR_V, Converter.gson_v(c11.getString(c11.getColumnIndex(ARR_V))));

                db.update(TAB_SOLUTION, cv, ID + " = ?",
                        new String[]{String.valueOf(c11.getLong(c11.getColumnIndex(ID)))});
            } while (c11.moveToNext());
        }
        c11.close();

        // Loose materials
        Cursor c12 = db.query(TAB_LOOSE, null, null, null, null, null, null);
        cv.clear();

        c12.moveToFirst();
        if (!c12.isAfterLast()) {
            do {
                cv.put(ARR_V, Converter.gson_v(c12.getString(c12.getColumnIndex(ARR_V))));

                db.update(TAB_LOOSE, cv, ID + " = ?",
                        new String[]{String.valueOf(c12.getLong(c12.getColumnIndex(ID)))});
            } while (c12.moveToNext());
        }
        c12.close();

        // PPS
        Cursor c13 = db.query(TAB_PPS, null, null, null, null, null, null);
        // The pps table is read a second time, this time for its JSON column, after its square
        // array was converted above. The two passes touch different columns, so their order does
        // not change the result.
        cv.clear();

        c13.moveToFirst();
        if (!c13.isAfterLast()) {
            do {
                // Converter.pps_update turns each stored pps document into the current layout. The
                // JSON column is written back by _id like the arrays.
                cv.put(JSON, Converter.pps_update(c13.getString(c13.getColumnIndex(JSON))));

                db.update(TAB_PPS, cv, ID + " = ?",
                        new String[]{String.valueOf(c13.getLong(c13.getColumnIndex(ID)))});
            } while (c13.moveToNext());
        }
        c13.close();

        // Goes through upgrade(), so a failing insert of the pps defaults is reported and the
        // migration still finishes. Fresh installs get this same row directly from onCreate.
        upgrade(db, "INSERT INTO " + TAB_PREFS + " (name, json) Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");
    }

    // Перенести значения из старого приложения
    void Transfer(SQLiteDatabase db) {
        // Copies saved records from the older provider's tables into the new ones, visiting the
        // URIs in array order. A null cursor ends the whole walk, and so does any exception, so
        // records from URIs later in the list are then not copied. Columns that a branch does not
        // copy take their column default, such as reserve '0', or stay null.
        Log.d("dddd", "Transfer");
        // Declared outside the loop so that the catch block can still close whatever cursor was
        // open when the failure happened.
        Cursor c = null;

        // Old saved DB
        String[] uris = {
                "content://ru.obvador.provider.save/room",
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
                "content://ru.obvador.provider.save/armature",
        };
        // Each pass queries one URI, and exactly one branch below matches it by string comparison.
        // The order of the array decides which tables are copied before a failure stops the loop.
        for (int i = 0; i < uris.length; i++) {
            try {
                Uri contact = Uri.parse(uris[i]);
                // ContentResolver.query returns null when no provider answers the authority, which
                // is what the else branch at the end tests for.
                c = ctx.getContentResolver().query(contact, null, null, null, null);

                if (c != null) {
                    // For the room table, each old row becomes one new ContentValues. It is built
                    // fresh for every row, so no key from a previous row carries over.
                    if (uris[i].equals("content://ru.obvador.provider.save/room")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                // The old _id is inserted explicitly. Ids therefore match the old
                                // provider, and AUTOINCREMENT continues from the largest copied
                                // id.
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(H, c.getString(c.getColumnIndex(H)));

                                // The validity of the wall array alone decides the path for all
                                // seven arrays. When it is valid JSON, all seven are converted;
                                // otherwise all seven are copied unchanged.
                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                    cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                                    cv.put(ARR_ROOF, Converter.gson_s(c.getString(c.getColumnIndex(ARR_ROOF))));
                                    cv.put(ARR_FLOOR, Converter.gson_s(c.getString(c.getColumnIndex(ARR_FLOOR))));
                                    cv.put(ARR_PER_ROOF, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_ROOF))));
                                    cv.put(ARR_PER_FLOOR, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_FLOOR))));
                                    cv.put(ARR_SLOPE, Converter.gson_p(c.getString(c.getColumnIndex(ARR_SLOPE))));
                                    cv.put(ARR_SLOPE_M2, Converter.gson_s(c.getString(c.getColumnIndex(ARR_SLOPE_M2))));
                                } else {
                                    // Copied unchanged because the wall text did not parse as
                                    // JSON. Whatever the old provider held is kept as is.
                                    cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                    cv.put(ARR_ROOF, c.getString(c.getColumnIndex(ARR_ROOF)));
                                    cv.put(ARR_FLOOR, c.getString(c.getColumnIndex(ARR_FLOOR)));
                                    cv.put(ARR_PER_ROOF, c.getString(c.getColumnIndex(ARR_PER_ROOF)));
                                    cv.put(ARR_PER_FLOOR, c.getString(c.getColumnIndex(ARR_PER_FLOOR)));

                                    cv.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                    cv.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                                }
                                // SQLiteDatabase.insert catches SQL errors and returns -1, so a
                                // row that fails, for example on a duplicate _id, is skipped
                                // silently and the loop moves on.
                                db.insert(TAB_ROOM, null, cv);
                            } while (c.moveToNext());
                        Log.d("dddd", "room " + uris[i]);
                        c.close();
                    }

                    // The room_r branch repeats the room logic without l, w and h, again letting
                    // the wall array's validity choose between converting and copying.
                    if (uris[i].equals("content://ru.obvador.provider.save/room_r")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_WALL)))) {
                                    cv.put(ARR_WALL, Converter.gson_s(c.getString(c.getColumnIndex(ARR_WALL))));
                                    cv.put(ARR_ROOF, Converter.gson_s(c.getString(c.getColumnIndex(ARR_ROOF))));
                                    cv.put(ARR_FLOOR, Converter.gson_s(c.getString(c.getColumnIndex(ARR_FLOOR))));
                                    cv.put(ARR_PER_ROOF, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_ROOF))));
                                    cv.put(ARR_PER_FLOOR, Converter.gson_p(c.getString(c.getColumnIndex(ARR_PER_FLOOR))));
                                    cv.put(ARR_SLOPE, Converter.gson_p(c.getString(c.getColumnIndex(ARR_SLOPE))));
                                    cv.put(ARR_SLOPE_M2, Converter.gson_s(c.getString(c.getColumnIndex(ARR_SLOPE_M2))));
                                } else {
                                    cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                    cv.put(ARR_ROOF, c.getString(c.getColumnIndex(ARR_ROOF)));
                                    cv.put(ARR_FLOOR, c.getString(c.getColumnIndex(ARR_FLOOR)));
                                    cv.put(ARR_PER_ROOF, c.getString(c.getColumnIndex(ARR_PER_ROOF)));
                                    cv.put(ARR_PER_FLOOR, c.getString(c.getColumnIndex(ARR_PER_FLOOR)));

                                    cv.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                    cv.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                                }
                                db.insert(TAB_ROOM_R, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // Concrete and solution copy type, mark, correction and the volume array,
                    // converting it with gson_v only when it is valid JSON. Reserve is not copied,
                    // so it falls back to '0'.
                    if (uris[i].equals("content://ru.obvador.provider.save/concrete")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                cv.put(MARK, c.getString(c.getColumnIndex(MARK)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                    cv.put(ARR_V, Converter.gson_v(c.getString(c.getColumnIndex(ARR_V))));
                                } else {
                                    cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                }

                                cv.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                                db.insert(TAB_CONCRETE, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/solution")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                cv.put(MARK, c.getString(c.getColumnIndex(MARK)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                    cv.put(ARR_V, Converter.gson_v(c.getString(c.getColumnIndex(ARR_V))));
                                } else {
                                    cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                }

                                cv.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                                db.insert(TAB_SOLUTION, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The foundation branch copies only ARR_1 of the two arrays and no correction.
                    if (uris[i].equals("content://ru.obvador.provider.save/foundation")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                cv.put(MARK, c.getString(c.getColumnIndex(MARK)));
                                cv.put(ARR_1, c.getString(c.getColumnIndex(ARR_1)));
                                db.insert(TAB_FOUNDATION, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The brick and blocks branches copy the dimensions, seam, wall thickness and
                    // price data, and convert the wall array only when it is valid JSON. Weight is
                    // not copied.
                    if (uris[i].equals("content://ru.obvador.provider.save/brick")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                                } else {
                                    cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                }

                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_BRICK, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/blocks")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                                } else {
                                    cv.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                }

                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_BLOCKS, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The gypsum branches copy the sizes, step, layer and sheet height. The
                    // partition branch also copies doorways, which the roof and wall branches do
                    // not.
                    if (uris[i].equals("content://ru.obvador.provider.save/gyps_part")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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

                                // A null width or profile length in the old row is replaced with
                                // the schema default. Copying the null as it is would store NULL,
                                // because an explicit value overrides the column default.
                                if(c.isNull(c.getColumnIndex(W_GKL)))
                                    cv.put(W_GKL, "1.2");
                                else
                                    cv.put(W_GKL, c.getString(c.getColumnIndex(W_GKL)));

                                if(c.isNull(c.getColumnIndex(L_PROF)))
                                    cv.put(L_PROF, "3");
                                else
                                    cv.put(L_PROF, c.getString(c.getColumnIndex(L_PROF)));

                                db.insert(TAB_GYPS_PART, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/gyps_roof")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                // The roof branch reads D and W where the partition and wall
                                // branches read L and H, matching the different columns of the
                                // gypsum roof table.
                                cv.put(D, c.getString(c.getColumnIndex(D)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                cv.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));

                                if(c.isNull(c.getColumnIndex(W_GKL)))
                                    cv.put(W_GKL, "1.2");
                                else
                                    cv.put(W_GKL, c.getString(c.getColumnIndex(W_GKL)));

                                if(c.isNull(c.getColumnIndex(L_PROF)))
                                    cv.put(L_PROF, "3");
                                else
                                    cv.put(L_PROF, c.getString(c.getColumnIndex(L_PROF)));

                                db.insert(TAB_GYPS_ROOF, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/gyps_wall")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(H, c.getString(c.getColumnIndex(H)));
                                cv.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                cv.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));

                                if(c.isNull(c.getColumnIndex(W_GKL)))
                                    cv.put(W_GKL, "1.2");
                                else
                                    cv.put(W_GKL, c.getString(c.getColumnIndex(W_GKL)));

                                if(c.isNull(c.getColumnIndex(L_PROF)))
                                    cv.put(L_PROF, "3");
                                else
                                    cv.put(L_PROF, c.getString(c.getColumnIndex(L_PROF)));

                                db.insert(TAB_GYPS_WALL, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // Tile is one of the few branches that copies reserve itself, together with
                    // the four grout settings, converting the square array only when it is valid
                    // JSON.
                    if (uris[i].equals("content://ru.obvador.provider.save/tile")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                    cv.put(ARR_S, Converter.gson_s(c.getString(c.getColumnIndex(ARR_S))));
                                } else {
                                    cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                }

                                cv.put(W_SEAM, c.getString(c.getColumnIndex(W_SEAM)));
                                cv.put(TH_TILE, c.getString(c.getColumnIndex(TH_TILE)));
                                cv.put(P_GROUT, c.getString(c.getColumnIndex(P_GROUT)));
                                cv.put(PACKING_GROUT, c.getString(c.getColumnIndex(PACKING_GROUT)));

                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                cv.put(RESERVE, c.getString(c.getColumnIndex(RESERVE)));

                                db.insert(TAB_TILE, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The wallpaper branch copies its columns one to one, with no conversion and
                    // no price position.
                    if (uris[i].equals("content://ru.obvador.provider.save/wallpaper")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The ceiling branch copies the dimensions and the panel and insert widths.
                    // The row count and reserve take their defaults.
                    if (uris[i].equals("content://ru.obvador.provider.save/ceiling")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(W_PAN, c.getString(c.getColumnIndex(W_PAN)));
                                cv.put(W_VST, c.getString(c.getColumnIndex(W_VST)));
                                db.insert(TAB_CEILING, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The laminate and linoleum branches copy direction, piece or roll sizes and
                    // price data unchanged. Linoleum roll sizes land in REAL columns, so numeric
                    // text is stored as numbers.
                    if (uris[i].equals("content://ru.obvador.provider.save/laminate")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/linoleum")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(DIR, c.getString(c.getColumnIndex(DIR)));
                                cv.put(L_ROLL, c.getString(c.getColumnIndex(L_ROLL)));
                                cv.put(W_ROLL, c.getString(c.getColumnIndex(W_ROLL)));
                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_LINOLEUM, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The plinth branch copies length, perimeter and price data. Reserve takes its
                    // '0' default.
                    if (uris[i].equals("content://ru.obvador.provider.save/plinth")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(LEN, c.getString(c.getColumnIndex(LEN)));
                                cv.put(PER, c.getString(c.getColumnIndex(PER)));
                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_PLINTH, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The panels branch converts the square array with gson_s when it is valid
                    // JSON and otherwise copies it unchanged.
                    if (uris[i].equals("content://ru.obvador.provider.save/panels")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                    cv.put(ARR_S, Converter.gson_s(c.getString(c.getColumnIndex(ARR_S))));
                                } else {
                                    cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                }

                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_PANELS, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // Dry floor copies only its size and layer. Its price columns stay null in
                    // migrated rows.
                    if (uris[i].equals("content://ru.obvador.provider.save/dry_floor")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                db.insert(TAB_DRY_FLOOR, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The beam and timber branches copy sizes, quantity, the rb value and price
                    // data. V, type, humidity and weight stay null.
                    if (uris[i].equals("content://ru.obvador.provider.save/balk")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/timber")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The insulant branch converts its square array when it is valid JSON and
                    // copies type, sizes, layer, pieces and prices. Its JSON column is not copied.
                    if (uris[i].equals("content://ru.obvador.provider.save/soft_insulant")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                    cv.put(ARR_S, Converter.gson_s(c.getString(c.getColumnIndex(ARR_S))));
                                } else {
                                    cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                }

                                cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                cv.put(L, c.getString(c.getColumnIndex(L)));
                                cv.put(W, c.getString(c.getColumnIndex(W)));
                                cv.put(H, c.getString(c.getColumnIndex(H)));
                                cv.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                cv.put(KOL_BOX, c.getString(c.getColumnIndex(KOL_BOX)));
                                cv.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                cv.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_INSULANT, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // For pps the two checks are independent, so a row can have a converted square
                    // array and a JSON column copied unchanged, or the reverse.
                    if (uris[i].equals("content://ru.obvador.provider.save/pps")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                    cv.put(ARR_S, Converter.gson_s(c.getString(c.getColumnIndex(ARR_S))));
                                } else {
                                    cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                }

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(JSON)))) {
                                    cv.put(JSON, Converter.pps_update(c.getString(c.getColumnIndex(JSON))));
                                } else {
                                    cv.put(JSON, c.getString(c.getColumnIndex(JSON)));
                                }

                                db.insert(TAB_PPS, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // Plasters is the only branch that copies the note. Weight and price columns
                    // stay null.
                    if (uris[i].equals("content://ru.obvador.provider.save/plasters")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_S)))) {
                                    cv.put(ARR_S, Converter.gson_s(c.getString(c.getColumnIndex(ARR_S))));
                                } else {
                                    cv.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                }

                                cv.put(DIS, c.getString(c.getColumnIndex(DIS)));
                                cv.put(NOTE, c.getString(c.getColumnIndex(NOTE)));

                                db.insert(TAB_PLASTERS, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // The loose materials branch converts the volume array with gson_v when it is
                    // valid JSON and copies type, weight and rammer.
                    if (uris[i].equals("content://ru.obvador.provider.save/loose_materials")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));

                                if (FileUtil.isJSONValid(c.getString(c.getColumnIndex(ARR_V)))) {
                                    cv.put(ARR_V, Converter.gson_v(c.getString(c.getColumnIndex(ARR_V))));
                                } else {
                                    cv.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                }

                                cv.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                cv.put(WEIGHT, c.getString(c.getColumnIndex(WEIGHT)));
                                cv.put(RAMMER, c.getString(c.getColumnIndex(RAMMER)));

                                db.insert(TAB_LOOSE, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                    // Armature copies price_pos as its old text. set_1 is what turns such text
                    // into the "0" and "1" codes.
                    if (uris[i].equals("content://ru.obvador.provider.save/armature")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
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
                            } while (c.moveToNext());
                        c.close();
                    }

                    if (uris[i].equals("content://ru.obvador.provider.save/armstrong")) {
                        c.moveToFirst();
                        if (!c.isAfterLast())
                            do {
                                ContentValues cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                                cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(JSON, c.getString(c.getColumnIndex(JSON)));
                                cv.put(OBJECT, c.getString(c.getColumnIndex(OBJECT)));
                                db.insert(TAB_ARMATURE, null, cv);
                            } while (c.moveToNext());
                        c.close();
                    }

                } else {
                    // No old provider: stop the transfer
                    Log.d("dddd", "Cursor c == null.");
                    // A null cursor ends the whole transfer rather than only this URI, so the
                    // remaining URIs are never queried.
                    break;
                }

            } catch (Exception e) {
                // Any exception from a branch lands here, including a read of a column the old
                // cursor lacks, since getColumnIndex then gives -1 and the getter throws. Rows
                // inserted before the failure stay, and the rest are not copied.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // Closes only a cursor that is still open. Branches that finished already closed
                // their cursor, and the check prevents a second close.
                if (c != null && !c.isClosed())
                    c.close();
                // Like the null case, a failure on one URI stops the loop, so the tables later in
                // the list stay empty.
                break;
            }
        }
    }
}
