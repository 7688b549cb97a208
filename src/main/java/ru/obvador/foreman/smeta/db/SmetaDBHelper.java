/*
 * Builds and migrates the local SQLite database "smeta.db" that stores estimates, their work and
 * material lines, reports, clients, contractors and base price lists. onCreate writes the current
 * schema in one pass, seeds the two base price tables and then fills Units from them. onUpgrade
 * walks a chain of numbered steps up to DATABASE_VERSION, and each step adds tables or columns
 * before calling a private set* helper that rewrites old rows into the new layout. The stored
 * Context supplies the content resolver, assets, default preferences and the downgrade toast. The
 * public name constants are the column and table names the rest of the app queries by.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.tools.filters.BigD;

/**
 * As a SQLiteOpenHelper subclass, the framework compares the version stored in the file with
 * DATABASE_VERSION and then calls onCreate, onUpgrade or onDowngrade, followed by onOpen. A
 * migration block added to onUpgrade only runs once DATABASE_VERSION is raised to at least that
 * block's number.
 */
public class SmetaDBHelper extends SQLiteOpenHelper {
    // имя файла базы данных
    public static final String DATABASE_NAME = "smeta.db";
    // версия базы данных
    public static final int DATABASE_VERSION = 23;
    // имя таблицы
    public static final String TAB_BASE_JOB = "Base";
    /**
     * Has the same five columns as TAB_BASE_JOB. load_price chooses between the two tables by the
     * asset file name, and setUnits reads the measure column of both.
     */
    public static final String TAB_BASE_MAT = "Base_materials";
    /**
     * Work lines of an estimate. Each row points to its Names row through name_id, to its
     * Main_smeta row through main_id and to an object through the "object" column.
     */
    public static final String TAB_SMETA_JOB = "Smeta";
    /**
     * Material lines with the same columns as TAB_SMETA_JOB. The migrations that touch one of
     * these tables (setPosMat, setRatio, setDateDone) repeat the same logic for the other.
     */
    public static final String TAB_SMETA_MAT = "Materials";
    public static final String TAB_SMETA_REPORTS = "Smeta_reports";
    public static final String TAB_CLIENTS = "Clients";
    public static final String TAB_CONTRACTORS = "Contractors";
    /**
     * Report header rows. read_info inserts one row from SharedPreferences during the version 13
     * step, and setContractor later copies its contractor fields into Contractors.
     */
    public static final String TAB_PREFS = "Preferences";
    /**
     * Directory of estimates. Most upgrade steps add columns here, and setRatioMat, setClients,
     * setDate, setGson and set rewrite its existing rows.
     */
    public static final String TAB_NAMES = "Names";
    public static final String TAB_OBJECTS = "Objects";
    public static final String TAB_FIN = "Finance";
    public static final String TAB_NOTES = "Notes";
    /**
     * Created from CREATE_REPORT_IMAGES both in onCreate and in the version 23 step, so new and
     * upgraded databases get the same columns.
     */
    public static final String TAB_REPORT_IMAGES = "Report_images";
    /**
     * Filled by setUnits with the distinct measure strings found in both base price tables.
     */
    public static final String TAB_UNITS = "Units";
    /**
     * Main estimate rows. An upgraded database receives the name, nds_var, npd_var and
     * contractor_id columns through separate later steps, which brings it in line with the table
     * onCreate builds.
     */
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    // поля Основной сметы
    public static final String CONTRACTOR_ID = "contractor_id";
    public static final String NPD_VAR = "npd_var";
    /**
     * In Names, Smeta, Materials and Smeta_reports this column holds the _id of the Main_smeta row
     * the record belongs to. setDateDone follows it to read end_date.
     */
    public static final String MAIN_ID = "main_id";
    public static final String TAXES = "taxes";
    // поля таблиц
    public static final String ID = "_id"; // id
    public static final String POSITION = "position"; // № позиции (работы или материала)
    public static final String NAME_ID = "name_id"; // id Названия сметы (Основной)
    public static final String ITEM = "item"; // № по порядку в смете
    /**
     * setPosJob and setPosMat fill this with the rank of the row's item value inside its estimate.
     * All rows that share an item value get the same number.
     */
    public static final String POS_ITEM = "pos_item"; // позиция в смете в рамках ITEM
    public static final String TYPE = "type"; // тип Названия сметы
    public static final String TEXT = "text"; // название работы или материала
    public static final String UNIT = "unit"; // единица измерения
    public static final String COMPANY = "company"; // строка Компания
    /**
     * Before the version 13 step, Names kept the client's name as text here. setClients replaces
     * it with the _id of the matching Clients row, or with -1 when there is no name, and the newer
     * tables declare it INTEGER with default -1.
     */
    public static final String CLIENT = "client"; // заказчик
    public static final String CONTRACTOR = "contractor"; // строка Подрядчик
    public static final String OBJECT_NAME = "object_name"; // строка Объект
    public static final String NAME = "name"; // Название сметы
    public static final String NOTE = "note"; // примечание
    public static final String NUM = "number"; // номер контракта
    public static final String RELATION = "relation"; // редактирование/просмотр/копирование Сметы/Отчета
    public static final String PREPAY = "prepay"; // предоплата
    public static final String NDS_VAR = "nds_var"; // вариант НДС
    public static final String PAY = "payment"; // оплат (или вариант уведомления вчера, сегодня, завтра)
    public static final String CONVERSION = "conversion"; // пересчет в р.
    public static final String CUR_RATE = "currency_rate"; // курс валюты
    public static final String CURRENCY = "currency"; // валюта
    public static final String IMAGES = "images";
    /**
     * A JSON array produced by Gson from a list of TPay, with '[]' as the empty value. setGson
     * converts older delimited strings into this form.
     */
    public static final String PAYMENTS = "payments";
    public static final String ARCHIVE = "archive";
    public static final String QUANTITY = "quantity"; // количество
    public static final String MEASURE = "measure"; // ед. изм.
    public static final String START_DATE = "start_date"; // дата начала
    public static final String END_DATE = "end_date"; // дата окончания
    public static final String PRICE = "price"; // расценка
    public static final String PRICE_O = "price_other"; // изменение расценки отредактированное
    public static final String SUM = "sum"; //сумма по позиции
    /**
     * In Smeta and Materials this becomes a multiplier from the version 18 step on, where setRatio
     * converts the older percentage values. 1 means the price is left unchanged.
     */
    public static final String RATIO = "ratio"; //столбец коэффициента
    public static final String RATIO_PRICE = "ratio_price";
    public static final String RATIO_JOB = "ratio_job"; //коэф. на работы
    public static final String RATIO_MAT = "ratio_mat"; //коэф. на материалы
    public static final String RATIO_JOB_VIS = "ratio_job_vis"; //коэф. на работы вывода
    public static final String RATIO_MAT_VIS = "ratio_mat_vis"; //коэф. на материалы вывода
    public static final String PATH = "path_uri"; //путь к фото в папке приложения
    public static final String URI = "images_uri"; //путь к фото
    public static final String VISIBLE = "visible"; //1 — показывать, 0 — не показывать
    /**
     * Stored as an integer. setDateDone only assigns a date_done to rows whose value here is
     * exactly 1.
     */
    public static final String CHECK_DONE = "check_done"; //выполнена или нет
    public static final String LOGO = "logo"; //лого для смет
    public static final String DATE = "date"; //дата создания сметы
    public static final String THUMB = "thumbnail"; //миниатюра фото в базе данных
    public static final String NAME_PRICE_JOB = "name_price_job"; //название базовой расценки для фин. отчета
    public static final String NAME_PRICE_MAT = "name_price_mat"; //название базовой расценки для фин. отчета
    /**
     * The constant's value is "object", so queries must use this constant and not the literal
     * "object_id".
     */
    public static final String OBJECT_ID = "object";
    /**
     * Holds epoch milliseconds. setDateDone fills it with either Calendar time or a copied
     * end_date value.
     */
    public static final String DATE_DONE = "date_done"; //дата выполнения позиции
    public static final String RANGE_DATE_DONE = "range_date_done"; //диапазон дат редактирования выполнения позиций
    public static final String CONTRACTOR_WEBSITE = "contractor_website";
    public static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    public static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    public static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    public static final String CONTRACTOR_EMAIL = "contractor_email";
    public static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    public static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    public static final String CLIENT_WEBSITE = "client_website"; // сайт заказчика
    public static final String CLIENT_PHONE3 = "client_phone3"; // телефон 3 заказчика
    public static final String CLIENT_PHONE2 = "client_phone2"; // телефон 2 заказчика
    public static final String CLIENT_PHONE1 = "client_phone1"; // телефон  1 заказчика
    public static final String CLIENT_EMAIL = "client_email"; // адрес эл. почты заказчика
    public static final String CLIENT_ADDRESS2 = "client_address2"; // адрес 2 заказчика
    public static final String CLIENT_ADDRESS1 = "client_address1"; // адрес 1 заказчика
    /**
     * Kept because onCreate, the migration helpers and onDowngrade all need a Context long after
     * the constructor has returned.
     */
    private final Context ctx;
    // создание таблицы
    public static final String CREATE_PRICE_JOB
            = "CREATE TABLE " + TAB_BASE_JOB + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ITEM + " TEXT, "
            + TEXT + " TEXT, "
            + MEASURE + " TEXT, "
            + PRICE + " TEXT); ";

    /**
     * Used by the version 10 step. It defines the same columns that onCreate writes inline for
     * Base_materials.
     */
    public static final String CREATE_BASE_MAT
            = "CREATE TABLE " + TAB_BASE_MAT + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ITEM + " TEXT, "
            + TEXT + " TEXT, "
            + MEASURE + " TEXT, "
            + PRICE + " TEXT); ";

    /**
     * LONG is not a SQLite type name. Under SQLite's affinity rules it gets NUMERIC affinity, so
     * whole-number dates and ids are stored as integers.
     */
    public static final String CREATE_REPORT_IMAGES
            = "CREATE TABLE " + TAB_REPORT_IMAGES + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATE + " LONG, "
            + NOTE + " TEXT DEFAULT '', "
            + URI + " TEXT, "
            + THUMB + " BLOB, "
            + NAME_ID + " LONG); ";

    // удаление таблицы
    public static final String DROP_TAB_JOB = "DROP TABLE IF EXISTS " + TAB_BASE_JOB;
    /**
     * IF EXISTS keeps these statements from failing when the base table is absent.
     */
    public static final String DROP_TAB_MAT = "DROP TABLE IF EXISTS " + TAB_BASE_MAT;

    /**
     * A null CursorFactory selects the default cursors. The file is only opened, created or
     * upgraded on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public SmetaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context is stored so the lifecycle callbacks can reach assets, preferences and the
        // content resolver.
        ctx = context;
    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        // super.onOpen runs first. Write-ahead logging is then disabled on API 26 and later every
        // time the database opens, so the file uses the rollback journal there.
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }
    /**
     * Writes the full current schema directly, and none of the onUpgrade steps run on a fresh
     * install. A column added in a new migration step must also be added to the matching CREATE
     * statement here, or new installs and upgraded installs will differ.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Таблица объектов */
        db.execSQL("CREATE TABLE " + TAB_OBJECTS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATE + " LONG, "
                + NAME + " TEXT DEFAULT '', "
                + NOTE + " TEXT DEFAULT '', "
                + ARCHIVE + " INTEGER DEFAULT '0'); ");
        /* Таблица основной сметы */
        db.execSQL("CREATE TABLE " + TAB_MAIN_SMETA + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATE + " LONG, "
                + START_DATE + " LONG, "
                + END_DATE + " LONG, "
                + NUM + " INTEGER, "
                + CLIENT + " INTEGER DEFAULT '-1', "
                + NAME + " TEXT DEFAULT '', "
                + NOTE + " TEXT DEFAULT '', "
                + NDS_VAR + " INTEGER DEFAULT '0', "
                + NPD_VAR + " INTEGER DEFAULT '0', "
                + RATIO_JOB + " REAL DEFAULT '1', "
                + RATIO_MAT + " REAL DEFAULT '1', "
                + PAYMENTS + " TEXT DEFAULT '[]', "
                + PAY + " INTEGER DEFAULT '0', "
                + CONVERSION + " INTEGER DEFAULT '0', "
                + CUR_RATE + " REAL DEFAULT '75.60', "
                + CURRENCY + " INTEGER DEFAULT '1', "
                + ARCHIVE + " INTEGER DEFAULT '0', "
                + CONTRACTOR_ID + " LONG, "
                + OBJECT_ID + " LONG); ");
        /* Таблица справочника смет */
        db.execSQL("CREATE TABLE " + TAB_NAMES + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATE + " LONG, "
                + START_DATE + " LONG, "
                + END_DATE + " LONG, "
                + NAME + " TEXT, "
                + RATIO + " REAL DEFAULT '1', " //коэффициент на работы
                + RATIO_JOB_VIS + " REAL DEFAULT '1', " // коэф. на работы вывода
                + RATIO_MAT + " REAL DEFAULT '1', " //коэффициент на материалы
                + RATIO_MAT_VIS + " REAL DEFAULT '1', " // коэф. на материалы вывода
                + PAY + " INTEGER DEFAULT '0', " //поле вида получения напоминаний
                + NUM + " INTEGER, " // номер контракта
                + NDS_VAR + " INTEGER DEFAULT '0', "
                + NPD_VAR + " INTEGER DEFAULT '0', "
                + OBJECT_NAME + " TEXT DEFAULT '', "// поле Объект
                + CLIENT + " INTEGER DEFAULT '-1', " // поле Заказчик
                + CONTRACTOR + " TEXT DEFAULT '', "// строка Подрядчик
                + COMPANY + " TEXT DEFAULT '', " // строка Компания
                + OBJECT_ID + " LONG, "
                + NOTE + " TEXT DEFAULT '', " // примечание
                + PREPAY + " REAL DEFAULT '0', " // предоплата
                + TYPE + " TEXT DEFAULT '', " // тип сметы
                + CONVERSION + " INTEGER DEFAULT '0', " // пересчет в р.
                + CUR_RATE + " REAL DEFAULT '75.60', " // курс валюты
                + CURRENCY + " INTEGER DEFAULT '1', " // выбранная валюта
                + ARCHIVE + " INTEGER DEFAULT '0', "
                + RELATION + " INTEGER DEFAULT '0', "
                + PAYMENTS + " TEXT DEFAULT '[]', "
                + CONTRACTOR_ID + " LONG, "
                + MAIN_ID + " LONG); ");
        /* Таблица базовых расценок */
        db.execSQL("CREATE TABLE " + TAB_BASE_JOB + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ITEM + " TEXT, "
                + TEXT + " TEXT, "
                + MEASURE + " TEXT, "
                + PRICE + " TEXT); ");
        /* Таблица базовых расценок на материалы*/
        db.execSQL("CREATE TABLE " + TAB_BASE_MAT + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ITEM + " TEXT, "
                + TEXT + " TEXT, "
                + MEASURE + " TEXT, "
                + PRICE + " TEXT); ");
        /* Таблица работ */
        db.execSQL("CREATE TABLE " + TAB_SMETA_JOB + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + POSITION + " INTEGER, "
                + ITEM + " TEXT, "
                + POS_ITEM + " INTEGER, "
                + TEXT + " TEXT, "
                + QUANTITY + " REAL, "
                + MEASURE + " TEXT, "
                + PRICE + " REAL, "
                + SUM + " REAL, "
                + NAME_ID + " LONG, "
                + VISIBLE + " INTEGER DEFAULT '1', "
                + CHECK_DONE + " INTEGER DEFAULT '0', "
                + DATE_DONE + " LONG, "
                + PRICE_O + " REAL, "
                + RATIO + " REAL DEFAULT '1', "
                + NOTE + " TEXT DEFAULT '', "
                + MAIN_ID + " LONG, "
                + OBJECT_ID + " LONG); ");
        /* Таблица материалов */
        db.execSQL("CREATE TABLE " + TAB_SMETA_MAT  + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + POSITION + " INTEGER, "
                + ITEM + " TEXT, "
                + POS_ITEM + " INTEGER, "
                + TEXT + " TEXT, "
                + QUANTITY + " REAL, "
                + MEASURE + " TEXT, "
                + PRICE + " REAL, "
                + SUM + " REAL, "
                + NAME_ID + " LONG, "
                + VISIBLE + " INTEGER DEFAULT '1', "
                + CHECK_DONE + " INTEGER DEFAULT '0', "
                + DATE_DONE + " LONG, "
                + PRICE_O + " REAL DEFAULT '0', "
                + RATIO + " REAL DEFAULT '1', "
                + NOTE + " TEXT DEFAULT '', "
                + MAIN_ID + " LONG, "
                + OBJECT_ID + " LONG); ");
        /* Таблица Отчетов с фото */
        db.execSQL("CREATE TABLE " + TAB_SMETA_REPORTS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATE + " LONG, "
                + ITEM + " INTEGER DEFAULT '0', "
                + NOTE + " TEXT DEFAULT '', "
                + NAME_ID + " LONG, "
                + MAIN_ID + " LONG, "
                + OBJECT_ID + " LONG); ");
        /* Таблица фото отчетов */
        db.execSQL(CREATE_REPORT_IMAGES);
        /* Таблица заказчиков */
        db.execSQL("CREATE TABLE " + TAB_CLIENTS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CLIENT + " TEXT DEFAULT '', "
                + CLIENT_ADDRESS1 + " TEXT DEFAULT '', "
                + CLIENT_ADDRESS2 + " TEXT DEFAULT '', "
                + CLIENT_EMAIL + " TEXT DEFAULT '', "
                + CLIENT_PHONE1 + " TEXT DEFAULT '', "
                + CLIENT_PHONE2 + " TEXT DEFAULT '', "
                + CLIENT_PHONE3 + " TEXT DEFAULT '', "
                + CLIENT_WEBSITE + " TEXT DEFAULT ''); ");
        /* Таблица Подрядчики */
        db.execSQL("CREATE TABLE " + TAB_CONTRACTORS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTRACTOR + " TEXT DEFAULT '', "
                + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', "
                + CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', "
                + CONTRACTOR_EMAIL + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE2 + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE3 + " TEXT DEFAULT '', "
                + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");
        /* Таблица Шапка отчета */
        db.execSQL("CREATE TABLE " + TAB_PREFS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME_PRICE_JOB + " TEXT DEFAULT '', "
                + NAME_PRICE_MAT + " TEXT DEFAULT '', "
                + LOGO + " BLOB, "
                + CONTRACTOR + " TEXT DEFAULT '', "
                + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', "
                + CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', "
                + CONTRACTOR_EMAIL + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE2 + " TEXT DEFAULT '', "
                + CONTRACTOR_PHONE3 + " TEXT DEFAULT '', "
                + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");
        /* Таблица единиц измерения */
        db.execSQL("CREATE TABLE " + TAB_UNITS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UNIT + " TEXT DEFAULT ''); ");

        // Before seeding from assets, asks a content provider for its Base table. Any cursor that
        // comes back means the provider answered.
        try {
            Uri uri = Uri.parse("content://ru.obvador.provider.smeta/Base");
            Cursor cursor = ctx.getContentResolver().query(uri, null,null,null,null);
            if (cursor != null) {
                // When the provider answers, a Transfer is built over the new db, the asset price
                // lists are not loaded, and the cursor is then closed.
                new Transfer(db);
                cursor.close();
            } else {
                // A null cursor means no provider answered, so both base price lists come from the
                // CSV assets: price.csv for works and materials.csv for materials.
                load_price(db, "price.csv");
                load_price(db, "materials.csv");
            }
        } catch (Exception e) {
            // Any exception raised inside the try falls back to the asset files and is reported to
            // Crashlytics. Database creation therefore still finishes.
            load_price(db, "price.csv");
            load_price(db, "materials.csv");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Runs last because Units is built from the measures already present in Base and
        // Base_materials. If both are empty, Units stays empty.
        setUnits(db);
    }
    /**
     * Runs a single statement and only catches SQLiteException, which it logs. An already existing
     * column or table then does not stop the steps that follow, while any other exception still
     * propagates.
     */
    private void upgrade(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * The blocks are independent ifs rather than else-ifs, so an upgrade from version k runs every
     * step above k in order. For example, oldVersion 20 runs the blocks for 21, 22 and 23. Because
     * upgrade() swallows SQLiteException, a failing statement does not abort the chain, and the
     * stored version is still set to newVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        /* Обновление в версии 2 */
            if (oldVersion <= 1) {
                // Each ALTER appends a column with a default. Existing rows read that default, and
                // setters such as set() handle columns that were added without one.
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + PAY + " INTEGER DEFAULT '0'" + ";");
            }
        /* Обновление в версии 3 */
            if (oldVersion <= 2) {
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + ITEM + " TEXT; ");
            }
        /* Обновление в версии 4 */
            if (oldVersion <= 3) {
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + NUM + " INTEGER; ");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + OBJECT_NAME + " TEXT DEFAULT '';");
                // Added as TEXT holding a client name. The version 13 step later turns these
                // values into Clients ids.
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CLIENT + " TEXT DEFAULT '';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CONTRACTOR + " TEXT DEFAULT '';");
            }
        /* Обновление в версии 5 */
            if (oldVersion <= 4) {
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + NOTE + " TEXT DEFAULT '';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + PREPAY + " REAL DEFAULT '0';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + TYPE + " TEXT DEFAULT '';");
            }
        /* Обновление в версии 6 */
            if (oldVersion <= 5) {
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + CHECK_DONE + " INTEGER DEFAULT '0';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CONVERSION + " INTEGER DEFAULT '0';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CUR_RATE + " REAL DEFAULT '75.60';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CURRENCY + " INTEGER DEFAULT '1';");
            }
        /* Обновление в версии 7 */
            if (oldVersion <= 6) {
                // Added without a default, so older Smeta rows hold NULL in price_other.
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + PRICE_O + " REAL; ");
            }
        /* Обновление в версии 8 */
            if (oldVersion <= 7) {
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + ARCHIVE + " INTEGER DEFAULT '0';");
            }
        /* Обновление в версии 9 */
            if (oldVersion <= 8) {
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + PAYMENTS + " TEXT DEFAULT '[]';");
            }
        /* Обновление в версии 10 - добавление прайса материалов */
            if (oldVersion <= 9) {
                // Version 10 creates both material tables. The Materials definition here lacks
                // pos_item, visible, ratio, main_id, object and date_done, which the steps for
                // versions 11, 14, 16 and 21 add.
                upgrade(db, CREATE_BASE_MAT);
                upgrade(db, "CREATE TABLE " + TAB_SMETA_MAT + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + POSITION + " INTEGER, "
                        + ITEM + " TEXT, "
                        + TEXT + " TEXT, "
                        + QUANTITY + " REAL, "
                        + MEASURE + " TEXT, "
                        + PRICE + " REAL, "
                        + SUM + " REAL, "
                        + NOTE + " TEXT, "
                        + NAME_ID + " LONG, "
                        + CHECK_DONE + " INTEGER DEFAULT '0', "
                        + PRICE_O + " REAL DEFAULT '0'); ");
            }
        /* Обновление в версии 11 - расширение смет, добавление нумеровки пунктов, порядка для коэффициентов */
            if (oldVersion <= 10) {
                // setRatioMat, called at the end of this block, writes into this new column, so it
                // must exist first.
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + RATIO_MAT + " REAL DEFAULT '1';");
                upgrade(db, "CREATE TABLE " + TAB_SMETA_REPORTS  + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DATE + " LONG, "
                        + ITEM + " INTEGER DEFAULT '0', "
                        + NOTE + " TEXT DEFAULT '', "
                        + NAME_ID + " LONG); ");
                // pos_item and visible must be added to both line tables before setPosJob and
                // setPosMat write pos_item.
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + POS_ITEM + " INTEGER;");
                upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + POS_ITEM + " INTEGER;");
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + VISIBLE + " INTEGER DEFAULT '1';");
                upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + VISIBLE + " INTEGER DEFAULT '1';");
                // Data steps run after the schema changes above: line numbering per estimate
                // first, then copying the works ratio into ratio_mat.
                setPosJob(db);
                setPosMat(db);
                setRatioMat(db);
            }
        /* Обновление в версии 12 - добавление данных коэффициентов для вывода сметы и части отчета */
            if (oldVersion <= 11) {
                // The display ratios default to 1, so existing estimates keep their output
                // unchanged.
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + RATIO_JOB_VIS + " REAL DEFAULT '1';");
                upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + RATIO_MAT_VIS + " REAL DEFAULT '1';");
            }
        /* Обновление в версии 13 - добавление заказчиков, шапки отчета */
            if (oldVersion <= 12) {
                // Clients must exist before setClients inserts names into it and rewrites
                // Names.client to ids.
                upgrade(db, "CREATE TABLE " + TAB_CLIENTS  + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CLIENT + " TEXT DEFAULT '', "
                        + CLIENT_ADDRESS1 + " TEXT DEFAULT '', "
                        + CLIENT_ADDRESS2 + " TEXT DEFAULT '', "
                        + CLIENT_EMAIL + " TEXT DEFAULT '', "
                        + CLIENT_PHONE1 + " TEXT DEFAULT '', "
                        + CLIENT_PHONE2 + " TEXT DEFAULT '', "
                        + CLIENT_PHONE3 + " TEXT DEFAULT '', "
                        + CLIENT_WEBSITE + " TEXT DEFAULT ''); ");
                // Preferences must exist before setInfo inserts the header row read from
                // SharedPreferences.
                upgrade(db, "CREATE TABLE " + TAB_PREFS + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + NAME_PRICE_JOB + " TEXT DEFAULT '', "
                        + NAME_PRICE_MAT + " TEXT DEFAULT '', "
                        + LOGO + " BLOB, "
                        + CONTRACTOR + " TEXT DEFAULT '', "
                        + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', "
                        + CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', "
                        + CONTRACTOR_EMAIL + " TEXT DEFAULT '', "
                        + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', "
                        + CONTRACTOR_PHONE2 + " TEXT DEFAULT '', "
                        + CONTRACTOR_PHONE3 + " TEXT DEFAULT '', "
                        + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");

                // Converts client names to Clients ids. The Clients table is empty at this point,
                // so the ids it assigns start at 1.
                setClients(db);
                // Adds one Preferences row carrying the contractor string from default
                // SharedPreferences.
                setInfo(db);
            }
        /* Обновление в версии 14 - коэффициенты в сметах для каждой позиции */
            if (oldVersion <= 13) {
                // After these columns are added, set() fills NULL ratio, payment, contractor and
                // note values in Names.
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + RATIO + " REAL DEFAULT '1';");
                upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + RATIO + " REAL DEFAULT '1';");
                upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + NOTE + " TEXT DEFAULT '';");
                set(db);
            }
        /* Обновление в версии 15 - прикрепление смет на объекты */
            if (oldVersion <= 14) {
                // This Objects layout includes a client column. The version 16 step drops and
                // rebuilds the table without it.
                upgrade(db, "CREATE TABLE " + TAB_OBJECTS  + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DATE + " LONG, "
                        + NAME + " TEXT DEFAULT '', "
                        + CLIENT + " INTEGER DEFAULT '-1',"
                        + ARCHIVE + " INTEGER DEFAULT '0'); ");
                upgrade(db, "CREATE TABLE " + TAB_UNITS  + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + UNIT + " TEXT DEFAULT ''); ");
                // Base and Base_materials both exist by this version, so Units can be filled from
                // their measures.
                setUnits(db);
            }
        /* Обновление в версии 16 - расширение для автоматического заполнения данных смет, обновление таблицы объектов, добавление основной сметы */
        if (oldVersion <= 15) {
            // Dropping the table discards every row stored in Objects under the version 15 layout
            // before the table is recreated with a note column.
            upgrade(db, "DROP TABLE IF EXISTS "+TAB_OBJECTS);
            upgrade(db, "CREATE TABLE " + TAB_OBJECTS  + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DATE + " LONG, "
                    + NAME + " TEXT DEFAULT '', "
                    + NOTE + " TEXT DEFAULT '', "
                    + ARCHIVE + " INTEGER DEFAULT '0'); ");

            // These columns link Names, both line tables and reports to a Main_smeta row and to an
            // object. Existing rows get NULL, which setDateDone later treats as "no object".
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + MAIN_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + MAIN_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + OBJECT_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + MAIN_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + OBJECT_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_REPORTS + " ADD COLUMN " + MAIN_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_REPORTS + " ADD COLUMN " + OBJECT_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + START_DATE + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + END_DATE + " LONG;");

            // Main_smeta is created without name, nds_var, npd_var and contractor_id. The steps
            // for versions 17, 19, 20 and 22 add these.
            upgrade(db, "CREATE TABLE " + TAB_MAIN_SMETA  + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DATE + " LONG, "
                    + START_DATE + " LONG, "
                    + END_DATE + " LONG, "
                    + NUM + " INTEGER, "
                    + CLIENT + " INTEGER DEFAULT '-1',"
                    + NOTE + " TEXT DEFAULT '', "
                    + RATIO_JOB + " REAL DEFAULT '1', "
                    + RATIO_MAT + " REAL DEFAULT '1', "
                    + PAYMENTS + " TEXT DEFAULT '[]', "
                    + PAY + " INTEGER DEFAULT '0', "
                    + CONVERSION + " INTEGER DEFAULT '0', "
                    + CUR_RATE + " REAL DEFAULT '75.60', "
                    + CURRENCY + " INTEGER DEFAULT '1', "
                    + ARCHIVE + " INTEGER DEFAULT '0', "
                    + OBJECT_ID + " LONG); ");

            // setDate needs start_date and end_date, which are added above. setGson then rewrites
            // payments in the same Names rows.
            setDate(db);
            setGson(db);
        }
        /* Обновление в версии 17 - добавление налога НДС */
        if (oldVersion <= 16) {
            upgrade(db, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN " + NDS_VAR + " INTEGER DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + NDS_VAR + " INTEGER DEFAULT '0';");
        }
        /* Обновление в версии 18 - перенесение расценок в коэффициент */
        if (oldVersion <= 17) { setRatio(db); }
        /* Обновление в версии 19 - добавление в основную смету название */
        if (oldVersion <= 18) {
            upgrade(db, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN " + NAME + " TEXT DEFAULT '';");
        }
        /* Обновление в версии 20  - добавление в основную смету и справочник варианта НПД */
        if (oldVersion <= 19) {
            upgrade(db, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN " + NPD_VAR + " INTEGER DEFAULT '0';");
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + NPD_VAR + " INTEGER DEFAULT '0';");
        }
        /* Обновление в версии 21  - добавление даты выполнения работ */
        if (oldVersion <= 20) {
            // date_done is added to both line tables first. setDateDone then back-fills it for
            // rows already marked done.
            upgrade(db, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN " + DATE_DONE + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN " + DATE_DONE + " LONG;");
            setDateDone(db);
        }
        /* Обновление в версии 22  - нормализация данных */
        if (oldVersion <= 21) {
            // The contractor_id columns must exist before setContractor sets them.
            upgrade(db, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN " + CONTRACTOR_ID + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + CONTRACTOR_ID + " LONG;");

            // Contractors must exist before setContractor copies Preferences contractor data into
            // it. Since the table is new, its first row gets _id 1.
            upgrade(db, "CREATE TABLE " + TAB_CONTRACTORS + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CONTRACTOR + " TEXT DEFAULT '', "
                    + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', "
                    + CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', "
                    + CONTRACTOR_EMAIL + " TEXT DEFAULT '', "
                    + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', "
                    + CONTRACTOR_PHONE2 + " TEXT DEFAULT '', "
                    + CONTRACTOR_PHONE3 + " TEXT DEFAULT '', "
                    + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");

            setContractor(db);
        }
        /* Обновление в версии 23  - таблица фото отчетов */
        if (oldVersion <= 22) {
            // The same constant that onCreate uses, so both paths yield identical Report_images
            // tables.
            upgrade(db, CREATE_REPORT_IMAGES);
        }
    }
    /**
     * Only shows a warning and changes no schema. Because super is not called, the default
     * SQLiteOpenHelper behaviour of throwing on a downgrade is avoided and the database opens. The
     * stored version then becomes newVersion, so a later newer build reruns its upgrade steps from
     * that lower number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        if(oldVersion > newVersion) {
            Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
        }
    }
    // запись номера расценки по порядку для каждого пункта раздела
    private void setPosJob(SQLiteDatabase db) {
        // nameId holds the last name_id seen while walking rows sorted by name_id. Each distinct
        // value is therefore appended once to ar.
        long id, nameId = 0;
        String item;
        int c;
        Cursor cr = db.query(SmetaDBHelper.TAB_SMETA_JOB, null, null, null, null, null, SmetaDBHelper.NAME_ID);
        ArrayList<Long> ar = new ArrayList<>();
        // On an empty table moveToFirst fails and the cursor is after the last row. The
        // isAfterLast guard makes the single pass of the do-while do nothing.
        cr.moveToFirst();
        do {
            if (!cr.isAfterLast()) {
                if (nameId != cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID))) {
                    ar.add(cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID)));
                    nameId = cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID));
                }
            }
        } while (cr.moveToNext());
        cr.close();
        for (int i = 0; i < ar.size(); i++) {
            c = 1;
            // Grouping by _id makes every row its own group, and the HAVING clause keeps the rows
            // of one estimate. Rows are ordered by item as text, so "10" sorts before "2".
            Cursor c1 = db.query(SmetaDBHelper.TAB_SMETA_JOB, null,
                    null, null, SmetaDBHelper.ID,
                    ar.get(i) + " = " + SmetaDBHelper.NAME_ID, SmetaDBHelper.ITEM);
            ContentValues cv = new ContentValues();
            c1.moveToFirst();
            // If the first row of an estimate has a NULL item, the whole estimate is skipped and
            // its pos_item stays NULL.
            if (c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM)) != null) {
                item = c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM));
                // c starts at 1 and rises whenever item changes. For example, items
                // "1","1","2","3","3" get pos_item 1,1,2,3,3. Each row is updated by its _id.
                do {
                    if (!c1.isAfterLast()) {
                        String item_new = c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM));
                        if (!item_new.equals(item)) {
                            c++;
                        }
                        cv.put(SmetaDBHelper.POS_ITEM, c);
                        id = c1.getLong(c1.getColumnIndex(SmetaDBHelper.ID));
                        item = item_new;
                        db.update(SmetaDBHelper.TAB_SMETA_JOB, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(id)});
                    }
                } while (c1.moveToNext());
            }
            c1.close();
        }
    }
    // запись номера материала по порядку для каждого пункта раздела
    private void setPosMat(SQLiteDatabase db) {
        // Same numbering as setPosJob, applied to Materials rows grouped by name_id and ordered by
        // item.
        long id, nameId = 0;
        String item;
        int c;
        Cursor cr = db.query(SmetaDBHelper.TAB_SMETA_MAT, null, null, null, null, null, SmetaDBHelper.NAME_ID);
        ArrayList<Long> ar = new ArrayList<>();
        cr.moveToFirst();
        do {
            if (!cr.isAfterLast()) {
                if (nameId != cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID))) {
                    ar.add(cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID)));
                    nameId = cr.getLong(cr.getColumnIndex(SmetaDBHelper.NAME_ID));
                }
            }
        } while (cr.moveToNext());
        cr.close();
        for (int i = 0; i < ar.size(); i++) {
            c = 1;
            Cursor c1 = db.query(SmetaDBHelper.TAB_SMETA_MAT, null,
                    null, null, SmetaDBHelper.ID,
                    ar.get(i) + " = " + SmetaDBHelper.NAME_ID,
                    SmetaDBHelper.ITEM);
            ContentValues cv = new ContentValues();
            c1.moveToFirst();
            if (c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM)) != null) {
                item = c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM));
                do {
                    if (!c1.isAfterLast()) {
                        String item_new = c1.getString(c1.getColumnIndex(SmetaDBHelper.ITEM));
                        if (!item_new.equals(item)) {
                            c++;
                        }
                        cv.put(SmetaDBHelper.POS_ITEM, c);
                        id = c1.getLong(c1.getColumnIndex(SmetaDBHelper.ID));
                        item = item_new;
                        db.update(SmetaDBHelper.TAB_SMETA_MAT, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(id)});
                    }
                } while (c1.moveToNext());
            }
            c1.close();
        }
    }
    /* запись значения коэффициента на материалы, если в старой версии обновления на работы был */
    private void setRatioMat(SQLiteDatabase db) {
        long id;
        // Walks every Names row in _id order. The shared ContentValues only ever holds ratio_mat,
        // so each update writes just that column.
        Cursor cr = db.query(SmetaDBHelper.TAB_NAMES, null, null, null, null, null, SmetaDBHelper.ID);
        ContentValues cv = new ContentValues();
        cr.moveToFirst();
        do {
            if (!cr.isAfterLast()) {
                // Copies the works ratio into the materials ratio, with a stored 0 becoming 1. For
                // example, ratio 1.2 gives ratio_mat 1.2, and ratio 0 gives 1.
                float rat = cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO)) == 0 ? 1 : cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO));
                cv.put(SmetaDBHelper.RATIO_MAT, rat);
                id = cr.getLong(cr.getColumnIndex(SmetaDBHelper.ID));
                db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                        " = ?", new String[]{String.valueOf(id)});
            }
        } while (cr.moveToNext());
        cr.close();
    }
    // перенесение коэффициентов в поле Коэффициента с учетом вида коэффициента (наценка или скидка)
    public void setRatio(SQLiteDatabase db) {
        // Rewrites the ratio of every Smeta row and then every Materials row. The single
        // ContentValues carries only ratio, so each update replaces nothing else.
        long id;
        float  rat;
        ContentValues cv = new ContentValues();
        Cursor cr = db.query(SmetaDBHelper.TAB_SMETA_JOB, null, null, null, null, null, null);
        cr.moveToFirst();
        do {
            if (!cr.isAfterLast()) {
                // A positive percentage becomes a multiplier of one plus the percentage over 100.
                // For example, 15 becomes 15 / 100 + 1 = 1.15.
                if (cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO)) > 0)
                    rat = cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO)) / 100 + 1;
                else
                    rat = 1 - cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO))/100;
                // A stored 0 is written as exactly 1.0. Any other value is written as the result
                // of BigD.d(rat).
                double rat2 = cr.getFloat(cr.getColumnIndex(SmetaDBHelper.RATIO)) == 0 ? 1.0 : BigD.d(rat);
                cv.put(SmetaDBHelper.RATIO, rat2);
                id = cr.getLong(cr.getColumnIndex(SmetaDBHelper.ID));
                db.update(SmetaDBHelper.TAB_SMETA_JOB, cv, SmetaDBHelper.ID +
                        " = ?", new String[]{String.valueOf(id)});
            }
        } while (cr.moveToNext());
        cr.close();
        // Same conversion for Materials, reusing the same ContentValues and rat variable.
        Cursor cr1 = db.query(SmetaDBHelper.TAB_SMETA_MAT, null, null, null, null, null, null);
        cr1.moveToFirst();
        do {
            if (!cr1.isAfterLast()) {
                if (cr1.getFloat(cr1.getColumnIndex(SmetaDBHelper.RATIO)) > 0)
                    rat = cr1.getFloat(cr1.getColumnIndex(SmetaDBHelper.RATIO)) / 100 + 1;
                else
                    rat = 1 - cr1.getFloat(cr1.getColumnIndex(SmetaDBHelper.RATIO))/100;
                double rat2 = cr1.getFloat(cr1.getColumnIndex(SmetaDBHelper.RATIO)) == 0 ? 1.0 : BigD.d(rat);
                cv.put(SmetaDBHelper.RATIO, rat2);
                id = cr1.getLong(cr1.getColumnIndex(SmetaDBHelper.ID));
                db.update(SmetaDBHelper.TAB_SMETA_MAT, cv, SmetaDBHelper.ID +
                        " = ?", new String[]{String.valueOf(id)});
            }
        } while (cr1.moveToNext());
        cr1.close();
    }
    // перенесение данных заказчиков в новую таблицу Заказчики
    private void setClients(SQLiteDatabase db) {
        // fio starts as "" and clientId as -1, so an empty name never creates a Clients row.
        long id;
        long clientId = -1;
        String fio = "";
        // Sorting by client groups equal names together, so each distinct name is inserted into
        // Clients once.
        Cursor cr = db.query(SmetaDBHelper.TAB_NAMES, null, null, null, null, null, SmetaDBHelper.CLIENT);
        ContentValues cv = new ContentValues();
        cr.moveToFirst();
        do {
            if (!cr.isAfterLast()) {
                String _fio = cr.getString(cr.getColumnIndex(SmetaDBHelper.CLIENT));
                if (_fio != null) {
                    // A name that differs from the previous one is inserted into Clients, and the
                    // new _id is kept in clientId. The same ContentValues is then reused with
                    // client set to that id for the update of the Names row.
                    if (!_fio.equals(fio)) {
                        cv.put(SmetaDBHelper.CLIENT, _fio);
                        clientId = db.insert(SmetaDBHelper.TAB_CLIENTS, null, cv);
                        fio = _fio;
                    }
                    // For example, rows sorted as NULL, "", "A", "A", "B" are rewritten to -1, -1,
                    // id of A, id of A, id of B.
                    cv.put(SmetaDBHelper.CLIENT, _fio.equals("") ? -1 : clientId);
                    } else {
                    cv.put(SmetaDBHelper.CLIENT, -1);
                }
                id = cr.getLong(cr.getColumnIndex(SmetaDBHelper.ID));
                db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                        " = ?", new String[]{String.valueOf(id)});
            }
        } while (cr.moveToNext());
        cr.close();
    }
    private void setUnits(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // UNION drops duplicate measures across both base tables. The GROUP BY applies to the
        // second SELECT only, which UNION's de-duplication already covers.
        Cursor c = db.rawQuery("SELECT " + SmetaDBHelper.MEASURE +
                " FROM " + SmetaDBHelper.TAB_BASE_JOB + " UNION SELECT " + SmetaDBHelper.MEASURE +
                " FROM " + SmetaDBHelper.TAB_BASE_MAT + " GROUP BY " + SmetaDBHelper.MEASURE, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    cv.put(SmetaDBHelper.UNIT,
                            c.getString(c.getColumnIndex(SmetaDBHelper.MEASURE)));
                    // One Units row is inserted per distinct measure. A NULL measure is inserted
                    // as a row with a NULL unit.
                    db.insert(SmetaDBHelper.TAB_UNITS, null, cv);
                } while (c.moveToNext());
            }
        }
        c.close();
    }
    /* добавление дат начала и окончания в справочник */
    private void setDate(SQLiteDatabase db) {
        // For every Names row, copies the creation date into both start_date and end_date.
        // Existing estimates then get a one-day range starting on their creation date.
        ContentValues cv = new ContentValues();
        Cursor c = db.query(TAB_NAMES, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    cv.put(START_DATE, c.getLong(c.getColumnIndex(DATE)));
                    cv.put(END_DATE, c.getLong(c.getColumnIndex(DATE)));
                    db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                            " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(SmetaDBHelper.ID)))});
                } while (c.moveToNext());
            }
        }
        c.close();
    }
    // перевод списка оплат из строки с разделителями в JSON
    private void setGson(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Only _id and payments are read, because these are all the conversion needs.
        Cursor c = db.query(TAB_NAMES, new String[] {ID, PAYMENTS}, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String pay = c.getString(c.getColumnIndex(SmetaDBHelper.PAYMENTS));
                    ArrayList<TPay> payList = new ArrayList<>();
                    // An empty string or "[]" yields an empty list, which is written back as "[]".
                    // This also makes a second run on already-converted rows harmless.
                    if (pay.length() != 0 && !pay.equals("[]")) {
                        // The old format separates entries with the first escaped character and
                        // the fields inside an entry with the second. Each entry must have four
                        // fields, and the second must parse as a long for the TPay constructor.
                        String[] pays = pay.split("\u00a6");
                        for (String str: pays) {
                            String[] str_pays = str.split("\uffeb");
                            TPay pay_new = new TPay(str_pays[0], Long.parseLong(str_pays[1]),
                                    str_pays[2], str_pays[3]);
                            payList.add(pay_new);
                        }
                    }
                    Gson gson = new Gson();
                    // The payments column is overwritten with the Gson JSON of the TPay list, the
                    // format the PAYMENTS constant now describes.
                    cv.put(PAYMENTS, gson.toJson(payList));
                    db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                            " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(SmetaDBHelper.ID)))});
                } while (c.moveToNext());
            }
        }
        c.close();
    }
    // перенос данных в Шапку отчета
    void setInfo(SQLiteDatabase db) {
        // Delegates to read_info, which writes the single header row.
        read_info(db);
    }
    // перенос подрядчика из настроек в Шапку отчета
    private void read_info(SQLiteDatabase db) {
        // Reads the "contractor" key from default SharedPreferences, falling back to "". It
        // inserts one Preferences row with only that field set, and the other columns take their
        // '' defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ContentValues cv = new ContentValues();
        cv.put(SmetaDBHelper.CONTRACTOR, prefs.getString(SmetaDBHelper.CONTRACTOR, ""));
        db.insert(SmetaDBHelper.TAB_PREFS, null, cv);
    }
    /* задание пустых полей значением: "" или 0, либо default параметра */
    private void set(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Visits every Names row in _id order and writes a default only where a column is NULL.
        Cursor cursor = db.query(TAB_NAMES, null, null, null, null, null, ID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // cv is cleared once per row, not per check. A later update in the same row
                    // therefore also rewrites the defaults put earlier, with the same values.
                    cv.clear();
                    if (cursor.isNull(cursor.getColumnIndex(SmetaDBHelper.RATIO))) {
                        // The default ratio and payment are put as strings. Column affinity in
                        // SQLite converts them to numbers when the column is REAL or INTEGER.
                        String default_rat = "1";
                        cv.put(SmetaDBHelper.RATIO, default_rat);
                        db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(SmetaDBHelper.ID)))});
                    }
                    if (cursor.isNull(cursor.getColumnIndex(SmetaDBHelper.PAY))) {
                        String default_pay = "0";
                        cv.put(SmetaDBHelper.PAY, default_pay);
                        db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(SmetaDBHelper.ID)))});
                    }
                    if (cursor.isNull(cursor.getColumnIndex(SmetaDBHelper.CONTRACTOR))) {
                        String default_con = "";
                        cv.put(SmetaDBHelper.CONTRACTOR, default_con);
                        db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(SmetaDBHelper.ID)))});
                    }
                    if (cursor.isNull(cursor.getColumnIndex(SmetaDBHelper.NOTE))) {
                        String default_not = "";
                        cv.put(SmetaDBHelper.NOTE, default_not);
                        db.update(SmetaDBHelper.TAB_NAMES, cv, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(SmetaDBHelper.ID)))});
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }
    /* добавление данных по дате фактического выполнения для работ и материалов */
    private void setDateDone(SQLiteDatabase db) {
        // Only the columns used below are read. Rows with check_done other than 1 are left
        // untouched.
        Cursor c = db.query(TAB_SMETA_JOB, new String[] {OBJECT_ID, MAIN_ID, NAME_ID, ID, CHECK_DONE}, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        // Captured once, so every row without a matching estimate receives the same timestamp.
        Calendar rightNow = Calendar.getInstance();
        if (c.moveToFirst())
            do {
                if (c.getInt(c.getColumnIndex(CHECK_DONE)) == 1) {
                    // The current time is the fallback. It is kept when the lookup below finds no
                    // row.
                    cv.put(DATE_DONE, rightNow.getTimeInMillis());
                    // A NULL object marks a line that predates main estimates, so the end date
                    // comes from its Names row through name_id. Otherwise it comes from the
                    // Main_smeta row through main_id.
                    if (c.isNull(c.getColumnIndex(OBJECT_ID))) {
                        Cursor cursor = db.query(TAB_NAMES, null, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(SmetaDBHelper.NAME_ID)))}, null, null, null);
                        if (cursor != null)
                            if (cursor.moveToFirst()) {
                                cv.put(DATE_DONE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
                            }
                        cursor.close();
                    } else {
                        Cursor cursor = db.query(TAB_MAIN_SMETA, null, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(MAIN_ID)))}, null, null, null);
                        if (cursor != null)
                            if (cursor.moveToFirst()) {
                                cv.put(DATE_DONE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
                            }
                        cursor.close();
                    }
                    db.update(SmetaDBHelper.TAB_SMETA_JOB, cv, SmetaDBHelper.ID +
                            " = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndex(SmetaDBHelper.ID)))});
                }
            } while (c.moveToNext());
        c.close();
        // The same back-fill for Materials, reusing cv and the single rightNow timestamp.
        Cursor cc = db.query(TAB_SMETA_MAT, new String[] {OBJECT_ID, MAIN_ID, NAME_ID, ID, CHECK_DONE}, null, null, null, null, null);
        if (cc.moveToFirst())
            do {
                if (cc.getInt(cc.getColumnIndex(CHECK_DONE)) == 1) {
                    cv.put(DATE_DONE, rightNow.getTimeInMillis());
                    if (cc.isNull(cc.getColumnIndex(OBJECT_ID))) {
                        Cursor cursor = db.query(TAB_NAMES, null, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cc.getLong(cc.getColumnIndex(SmetaDBHelper.NAME_ID)))}, null, null, null);
                        if (cursor != null)
                            if (cursor.moveToFirst())
                                cv.put(DATE_DONE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
                        cursor.close();
                    } else {
                        Cursor cursor = db.query(TAB_MAIN_SMETA, null, SmetaDBHelper.ID +
                                " = ?", new String[]{String.valueOf(cc.getLong(cc.getColumnIndex(MAIN_ID)))}, null, null, null);
                        if (cursor != null)
                            if (cursor.moveToFirst())
                                cv.put(DATE_DONE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
                        cursor.close();
                    }
                    db.update(SmetaDBHelper.TAB_SMETA_MAT, cv, SmetaDBHelper.ID +
                            " = ?", new String[]{String.valueOf(cc.getLong(cc.getColumnIndex(SmetaDBHelper.ID)))});
                }
            } while (cc.moveToNext());
        cc.close();
    }
    /* перенос данных в новую таблицу Подрядчики */
    private void setContractor(SQLiteDatabase db) {
        // Visits every Preferences row. Rows with an empty contractor string are skipped.
        Cursor cursor = db.query(TAB_PREFS, null, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.getString(cursor.getColumnIndex(SmetaDBHelper.CONTRACTOR))
                            .isEmpty()) {
                        // Copies the name, first address, email, three phones and website into a
                        // new Contractors row.
                        cv.put(CONTRACTOR, cursor.getString(cursor.getColumnIndex(CONTRACTOR)));
                        cv.put(CONTRACTOR_ADDRESS1, cursor.getString(cursor.getColumnIndex(CONTRACTOR_ADDRESS1)));
                        cv.put(CONTRACTOR_EMAIL, cursor.getString(cursor.getColumnIndex(CONTRACTOR_EMAIL)));
                        cv.put(CONTRACTOR_PHONE1, cursor.getString(cursor.getColumnIndex(CONTRACTOR_PHONE1)));
                        cv.put(CONTRACTOR_PHONE2, cursor.getString(cursor.getColumnIndex(CONTRACTOR_PHONE2)));
                        cv.put(CONTRACTOR_PHONE3, cursor.getString(cursor.getColumnIndex(CONTRACTOR_PHONE3)));
                        cv.put(CONTRACTOR_WEBSITE, cursor.getString(cursor.getColumnIndex(CONTRACTOR_WEBSITE)));
                        db.insert(TAB_CONTRACTORS, null, cv);
                        // Every Names and Main_smeta row is pointed at contractor id 1, the id
                        // that the first insert into the newly created Contractors table receives.
                        String update = "UPDATE " + TAB_NAMES + " SET " + CONTRACTOR_ID + " = '1';";
                        db.execSQL(update);
                        update = "UPDATE " + TAB_MAIN_SMETA + " SET " + CONTRACTOR_ID + " = '1';";
                        db.execSQL(update);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }
    // загрузка базы расценок из csv-файла в папке assets: price.csv — в таблицу Base, остальные — в Base_materials
    private void load_price(SQLiteDatabase db, String name) {
        // Reads one asset file line by line and inserts one base-price row per line.
        String file;
        BufferedReader reader = null;
        ContentValues initialValues;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(ctx.getAssets().open(name), "Windows-1251"));
            while ((file = reader.readLine()) != null) {
                // Lines are split on ';' into item, text, measure and price, so each line needs at
                // least four fields.
                String str[] = file.split(";");
                initialValues = new ContentValues();
                initialValues.put(ITEM, str[0]);
                initialValues.put(TEXT, str[1]);
                initialValues.put(MEASURE, str[2]);
                // Decimal commas become dots, so "12,50" is stored as "12.50" in the TEXT price
                // column.
                initialValues.put(PRICE, str[3].replace(",", "."));
                // Only the exact name "price.csv" goes to Base, and any other file name goes to
                // Base_materials.
                if (name.equals("price.csv"))
                    db.insert(TAB_BASE_JOB, null, initialValues);
                else
                    db.insert(TAB_BASE_MAT, null, initialValues);
            }
        } catch (IOException e) {
            // On an IOException the rows inserted before the failure stay in place, and the error
            // is reported.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The reader is closed in finally whether reading succeeded or not. A failure to close
            // is reported as well.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }
}
