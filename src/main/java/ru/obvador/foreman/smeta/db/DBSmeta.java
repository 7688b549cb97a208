/*
 * Stores and reads the app's estimates in one SQLite database: estimate headers in Names, their
 * work and material rows, the two price bases, contractors, clients, units, reports, report images
 * and a single preferences row. Writers turn model objects into ContentValues and pass them
 * through the thin insert, update and delete wrappers. Readers walk cursors back into model
 * objects, or into flat display lists where section headers, numbered rows and per-section sum
 * rows are interleaved. Totals are summed in BigDecimal, either from each row's stored sum or,
 * when the estimate's conversion flag is on, from price_other times quantity times the row ratio.
 * Maintenance passes fill defaults, move stored payments to JSON, renumber sections and drop
 * duplicate prices. The constructor opens the connection, and close must be called to release it;
 * close first triggers a backup when Names is not empty.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DBSmeta {

    /**
     * The writable connection opened in the constructor. mDataBase holds the same object, so
     * closing through either name closes both.
     */
    public SQLiteDatabase mDB;
    // то же соединение под прежним именем
    public SQLiteDatabase mDataBase;

    /**
     * Used for string and array resources in the sum titles and Cur, for creating DBObjects in
     * setPay, and for AutoBackup in close.
     */
    Context ctx;
    /**
     * Currency label appended to the sum titles. It starts as the app default, and each call to
     * Cur or to a SumTitle method overwrites it for the estimate asked about.
     */
    private String currency;

    // имя файла базы данных
    public static final String DATABASE_NAME = "smeta.db";

    // названия таблиц
    private static final String TAB_NAMES = "Names";
    /**
     * The job and material base tables have the same columns (item, text, measure and price as
     * text). The same method can serve both by taking the table name.
     */
    private static final String TAB_BASE_JOB = "Base";
    private static final String TAB_BASE_MAT = "Base_materials";
    private static final String TAB_CONTRACTORS = "Contractors";
    private static final String TAB_CLIENTS = "Clients";
    /**
     * Work rows and material rows use the same column layout. That is why deleteEst, moveGroup,
     * updateJob and others take the table name as a parameter.
     */
    private static final String TAB_SMETA_JOB = "Smeta";
    private static final String TAB_SMETA_MAT = "Materials";
    private static final String TAB_SMETA_REPORTS = "Smeta_reports";
    /**
     * Public because callers outside this class query it. Inside this class, deleteContractor,
     * deleteClient and setPay read it.
     */
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    public static final String TAB_UNITS = "Units";
    private static final String TAB_PREFS = "Preferences";
    private static final String TAB_REPORT_IMAGES = "Report_images";

    /**
     * Columns in Names that hold the tax variants as integers. They are written by updateNDS and
     * updateNPD and read back by selectName.
     */
    public static final String NDS_VAR = "nds_var";
    public static final String NPD_VAR = "npd_var";

    /**
     * Preference columns that hold the names of the two price lists. They are read by Prefs_info.
     */
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";

    // названия столбцов
    // общие
    private static final String ID = "_id";
    private static final String DATE = "date";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String NAME_ID = "name_id";
    private static final String NAME = "name";
    private static final String TEXT = "text";
    private static final String RATIO = "ratio";
    private static final String QUANTITY = "quantity";
    private static final String MEASURE = "measure";
    private static final String PRICE = "price";
    private static final String PRICE_O = "price_other";
    private static final String SUM = "sum";
    private static final String NOTE = "note";
    private static final String NUM = "number";
    /**
     * Foreign key from Names and Main_smeta into Contractors. deleteContractor and
     * selectContractor use -1 to mean that no contractor is linked.
     */
    public static final String CONTRACTOR_ID = "contractor_id";
    public static final String UNIT = "unit";
    /**
     * Links an object's estimate and its rows to the main estimate. It is NULL for estimates
     * outside objects, and insertJob stores a 0 here as NULL.
     */
    public static final String MAIN_ID = "main_id";
    /**
     * Column "object": NULL marks an estimate outside any object. Every Names listing filters on
     * OBJECT_ID IS NULL, so copies made by copyToObj stay out of those lists.
     */
    private static final String OBJECT_ID = "object";

    // смета
    private static final String CHECK_DONE = "check_done";
    /**
     * Completion timestamp of a row. updateDateDone writes NULL for 0, and the act queries and
     * minDoneDate/maxDoneDate read this column.
     */
    private static final String DATE_DONE = "date_done";
    /**
     * Integer flag in Names. Convert treats exactly 1 as on, which switches every total from the
     * stored sum to price_other times quantity times ratio.
     */
    private static final String CONVERSION = "conversion";
    private static final String CUR_RATE = "currency_rate";
    /**
     * POSITION orders rows inside a section. POS_ITEM is the section's order number and is
     * repeated on every row of that section.
     */
    private static final String POSITION = "position";
    private static final String POS_ITEM = "pos_item";
    private static final String CURRENCY = "currency";
    /**
     * Section visibility flag, 0 or 1, stored on every row of the section. vis_update_* flips all
     * of them together, and insertJob/insertMat copy it to new rows.
     */
    private static final String VISIBLE = "visible";
    private static final String RATIO_JOB_VIS = "ratio_job_vis";
    private static final String RATIO_MAT_VIS = "ratio_mat_vis";
    private static final String RATIO_PRICE = "ratio_price";

    // расходники
    private static final String ITEM = "item";
    private static final String RATIO_MAT = "ratio_mat";

    // шаблоны
    private static final String CONTRACTOR_NAME = "contractor"; //contractors, names

    /**
     * Column "client" holds the client's name in Clients but the client's id in Names. insertName,
     * updateEstClient and deleteClient store ids there.
     */
    private static final String CLIENT = "client"; //clients, names

    private static final String OBJECT_NAME = "object_name";

    private static final String PAY = "payment";

    /**
     * Serialized payment list of an estimate. insertName seeds it with "[]", selectPay parses it
     * as a JSON array of TPay, and setGson converts the older delimited form.
     */
    private static final String PAYMENTS = "payments";

    private static final String PREPAY = "prepay";

    // подрядчики (contractors)
    private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    private static final String CONTRACTOR_EMAIL = "contractor_email";
    private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    private static final String CONTRACTOR_WEBSITE = "contractor_website";

    // клиенты (clients)
    private static final String CLIENT_ADDRESS1 = "client_address1";
    private static final String CLIENT_ADDRESS2 = "client_address2";
    private static final String CLIENT_EMAIL = "client_email";
    private static final String CLIENT_PHONE1 = "client_phone1";
    private static final String CLIENT_PHONE2 = "client_phone2";
    private static final String CLIENT_PHONE3 = "client_phone3";
    private static final String CLIENT_WEBSITE = "client_website";

    /**
     * 1 puts an estimate in the archive list (names_archive). names and names_pay only show rows
     * where it is 0.
     */
    private static final String ARCHIVE = "archive";

    private static final String COMPANY = "company";

    //отчеты
    private static final String TYPE = "type";
    private static final String RELATION = "relation";

    // фотоотчеты
    private static final String URI = "images_uri";
    private static final String PATH = "path_uri";
    /**
     * Logo image blob in the preferences row, returned as bytes by Prefs_info.
     */
    private static final String LOGO = "logo";
    /**
     * Thumbnail image column written by insertThumb together with the full image URI.
     */
    private static final String THUMB = "thumbnail";


    /**
     * Opens, or has the helper create, the database through SQLiteOpenHelper.getWritableDatabase.
     * Every method below relies on mDB being open, so the instance must not be used after close.
     */
    public DBSmeta(Context ctx) {

        this.ctx = ctx;
        // создаем объект для создания и управления версиями БД
        SmetaDBHelper mDBHelper = new SmetaDBHelper(ctx);

        // подключаемся к БД
        mDB = mDBHelper.getWritableDatabase();
        mDataBase = mDB;

        // The app-wide currency is the starting label. Cur replaces it per estimate when
        // conversion is on.
        currency = PrefsUtil.currency();
    }


    //**************************** обновить БД **********************************************************************************************************************//

    public long insert(String table, ContentValues cv) {
        // Returns the new row id, or -1 when SQLite rejects the insert. insertName and copyToObj
        // use the returned id as the estimate id for later rows.
        return mDB.insert(table, null, cv);
    }

    public int update(String table, ContentValues cv, String selection, String[] selectionArgs) {
        // Returns the number of rows changed. A selection that matches nothing changes 0 rows and
        // is not an error.
        return mDB.update(table, cv, selection, selectionArgs);
    }

    public void delete(String table, String selection, String[] selectionArgs) {
        // The count of deleted rows is dropped, so callers cannot tell whether anything matched.
        mDB.delete(table, selection, selectionArgs);
    }

    //*****************************************************************************************************************************************************************//


    // записать смету
    public long insertName(MDName name) {

        // Creates an estimate header. The fields this method fixes give a fresh estimate no markup
        // (ratio 1), unpaid status and an empty payment list.
        ContentValues val = new ContentValues();

        val.put(DATE, name.getDate());
        val.put(START_DATE, name.getDate_start());
        val.put(END_DATE, name.getDate_end());
        val.put(NAME, name.getName());
        val.put(OBJECT_NAME, name.getObject());
        // The client is stored by id in Names, not by name.
        val.put(CLIENT, name.getClientID());
        val.put(CONTRACTOR_ID, name.getContractor_id());
        val.put(CONTRACTOR_NAME, "");
        val.put(RATIO, "1");
        val.put(PAY, "0");
        val.put(NOTE, "");
        // "[]" is valid JSON for an empty list, so selectPay parses a new estimate directly and
        // never starts the old-format migration for it.
        val.put(PAYMENTS, "[]");

        // The returned id is what work and material rows of this estimate store in name_id.
        return insert(TAB_NAMES, val);
    }

    // записать подрядчика (contractors)
    public long insertContractor(MDContractor contractor) {

        // Writes the first address field only. The second address column is never filled here.
        ContentValues val = new ContentValues();

        val.put(CONTRACTOR_NAME, contractor.getName());
        val.put(CONTRACTOR_ADDRESS1, contractor.getAddress());
        val.put(CONTRACTOR_EMAIL, contractor.getEmail());
        val.put(CONTRACTOR_PHONE1, contractor.getPhone1());
        val.put(CONTRACTOR_PHONE2, contractor.getPhone2());
        val.put(CONTRACTOR_PHONE3, contractor.getPhone3());
        val.put(CONTRACTOR_WEBSITE, contractor.getWeb_site());

        return insert(TAB_CONTRACTORS, val);
    }

    // записать клиента (clients)
    public long insertClient(MDClient client) {

        // A new client row, with the client's name in the "client" column. Unlike in Names, the
        // column here holds text rather than an id.
        ContentValues val = new ContentValues();

        val.put(CLIENT, client.getClientName());
        val.put(CLIENT_ADDRESS1, client.getClient_address());
        val.put(CLIENT_EMAIL, client.getClient_email());
        val.put(CLIENT_PHONE1, client.getClient_phone1());
        val.put(CLIENT_PHONE2, client.getClient_phone2());
        val.put(CLIENT_PHONE3, client.getClient_phone3());

        return insert(TAB_CLIENTS, val);
    }

    // обновить данные по смете
    public void updateDetails(MDName name) {

        ContentValues val = new ContentValues();

        // Rewrites only the header fields shown below. Ratios, payments, pay status, conversion
        // and contractor keep their stored values.
        long id = name.getID();

        val.put(DATE, name.getDate());
        val.put(START_DATE, name.getDate_start());
        val.put(END_DATE, name.getDate_end());
        val.put(NAME, name.getName());
        val.put(OBJECT_NAME, name.getObject());
        val.put(CLIENT, name.getClientID());
        val.put(NOTE, name.getNote());

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // обновить подрядчика сметы
    public void updateEstContr(long id, long contr_id) {

        ContentValues val = new ContentValues();

        // Points the estimate at a contractor id. -1 is the same value deleteContractor writes
        // when the contractor is removed.
        val.put(CONTRACTOR_ID, contr_id);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // обновить клиента сметы
    public void updateEstClient(long id, long client_id) {

        ContentValues val = new ContentValues();

        // The estimate's client is kept as an id in the Names "client" column.
        val.put(CLIENT, client_id);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // обновить настройки
    public void updateChoosePrice(ContentValues val) {

        // Preferences are a single row, always addressed by _id 1, the row Prefs_info reads. The
        // caller supplies whatever columns to change.
        update(TAB_PREFS, val, ID + " = ?", new String[]{String.valueOf(1)});
    }

    // обновить подрядчика (contractors)
    public void updateContractor(MDContractor contractor) {

        ContentValues val = new ContentValues();

        // The contractor is matched by its _id; every listed field is overwritten, including
        // blanks.
        long id = contractor.getID();

        val.put(CONTRACTOR_NAME, contractor.getName());
        val.put(CONTRACTOR_ADDRESS1, contractor.getAddress());
        val.put(CONTRACTOR_EMAIL, contractor.getEmail());
        val.put(CONTRACTOR_PHONE1, contractor.getPhone1());
        val.put(CONTRACTOR_PHONE2, contractor.getPhone2());
        val.put(CONTRACTOR_PHONE3, contractor.getPhone3());
        val.put(CONTRACTOR_WEBSITE, contractor.getWeb_site());

        update(TAB_CONTRACTORS, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // обновить клиента (clients)
    public void updateClient(MDClient client) {

        ContentValues val = new ContentValues();

        // The client id from the model is the key; all contact columns are overwritten with the
        // model's values.
        long id = client.getClientID();

        val.put(CLIENT, client.getClientName());
        val.put(CLIENT_ADDRESS1, client.getClient_address());
        val.put(CLIENT_EMAIL, client.getClient_email());
        val.put(CLIENT_PHONE1, client.getClient_phone1());
        val.put(CLIENT_PHONE2, client.getClient_phone2());
        val.put(CLIENT_PHONE3, client.getClient_phone3());

        update(TAB_CLIENTS, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // записать выбранный КОЭФ. РАБОТЫ
    public void ratio_job_update(long id, double ratio) {

        ContentValues val = new ContentValues();

        // Estimate-level work ratio. SumJob, SumTitleJob and the other total methods multiply by
        // it unless it is 0 or 1.
        val.put(RATIO, ratio);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});

    }

    // записать выбранный КОЭФ. РАСХОДНИКОВ
    public void ratio_mat_update(long id, double ratio) {

        ContentValues val = new ContentValues();

        // Estimate-level material ratio, used the same way by the material totals.
        val.put(RATIO_MAT, ratio);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});

    }

    // обновить видимость работ в группе
    public void vis_update_job(long name_id, String item) {

        // Reads the section's rows for this estimate. All rows of a section carry the same VISIBLE
        // value, so the first row stands for the section.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(name_id)}, null, null, null);

        ContentValues val = new ContentValues();

        // Expects at least one row in the section; with none there is no first row to read.
        cursor.moveToFirst();
        int vis = cursor.getInt(cursor.getColumnIndex(VISIBLE));

        // Toggles: 0 becomes 1, and any other value becomes 0.
        if (vis == 0)
            vis = 1;
        else
            vis = 0;

        val.put(VISIBLE, vis);

        // Writes the new flag to every row of the section, which keeps the per-section value
        // identical across its rows.
        update(TAB_SMETA_JOB, val, ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(name_id)});

        cursor.close();
    }

    // обновить видимость расходников в группе
    public void vis_update_mat(long name_id, String item) {

        // Same toggle as for work rows, applied to the materials table.
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(name_id)}, null, null, null);

        ContentValues val = new ContentValues();

        cursor.moveToFirst();
        int vis = cursor.getInt(cursor.getColumnIndex(VISIBLE));

        if (vis == 0)
            vis = 1;
        else
            vis = 0;

        val.put(VISIBLE, vis);

        update(TAB_SMETA_MAT, val, ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(name_id)});

        cursor.close();
    }

    // записать произведенную оплату
    public void pay_update(long id, int pay) {

        // Stores the paid flag; names lists unpaid (pay != 1) and names_pay lists paid (pay = 1).
        ContentValues val = new ContentValues();

        val.put(PAY, pay);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // записать перемещение в архив
    public void archive_update(long id, int arch) {

        ContentValues val = new ContentValues();

        // 1 moves the estimate to the archive list, and 0 brings it back to the active lists.
        val.put(ARCHIVE, arch);

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // записать выбранную валюту в смете
    public void currency_update(MDName name) {

        ContentValues val = new ContentValues();

        long id = name.getID();

        // Stores the conversion flag, exchange rate and currency index together. Cur indexes the
        // currency string array with the stored currency value.
        val.put(CONVERSION, name.getConversion());
        val.put(CUR_RATE, name.getCurrency_rate());
        val.put(CURRENCY, name.getCurrency());

        update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // выполнение работы/расходника
    public void done_setCheck(long id, String tab, boolean done) {

        ContentValues val = new ContentValues();
        // Stores true as 1 and false as 0. Sum_done_*, percent_done_* and the act queries count
        // only rows equal to 1.
        val.put(CHECK_DONE, done ? 1 : 0);

        update(tab, val, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // конвертировать смету
    public void convertSmeta(long name_id, float conv) {

        // The rows of estimate name_id in both tables are converted: price_other = price /
        // conv. conv must be nonzero, because float division by zero gives Infinity instead of
        // throwing. Example: price 300 with conv 2.5 gives 120.
        String[] est = {String.valueOf(name_id)};
        // Rows are fetched in insertion order. Each row is updated by its own _id, so the order
        // does not change the result.
        Cursor crsJob = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?", est, null, null, ID);

        // One ContentValues is reused for every row; it holds only price_other, which is
        // overwritten each time.
        ContentValues val = new ContentValues();

        if (crsJob != null && crsJob.moveToFirst()) {
            do {
                float base = crsJob.getFloat(crsJob.getColumnIndex(PRICE));
                // The division is done in float, then passed to BigD.d before storing.
                val.put(PRICE_O, BigD.d(base / conv));

                long id = crsJob.getLong(crsJob.getColumnIndex(ID));

                update(TAB_SMETA_JOB, val, ID + " = ?", new String[]{String.valueOf(id)});

            } while (crsJob.moveToNext());
        }

        crsJob.close();

        // The same conversion is applied to the estimate's material rows with a separate
        // ContentValues.
        Cursor crsMat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?", est, null, null, ID);

        ContentValues cv = new ContentValues();

        if (crsMat != null && crsMat.moveToFirst()) {
            do {
                float base = crsMat.getFloat(crsMat.getColumnIndex(PRICE));
                cv.put(PRICE_O, BigD.d(base / conv));

                long id = crsMat.getLong(crsMat.getColumnIndex(ID));

                update(TAB_SMETA_MAT, cv, ID + " = ?", new String[]{String.valueOf(id)});

            } while (crsMat.moveToNext());
        }

        crsMat.close();

    }

    // записать работу в смету
    public void insertJob(MDSmeta job) {

        // Looks up existing rows of the same section in the same estimate, so the new row can take
        // the section's current visibility.
        String[] select = {job.getItem(), String.valueOf(job.getName_id())};
        Cursor vis_job = mDB.query(TAB_SMETA_JOB, null, ITEM + " = ? AND " + NAME_ID + " = ?",
                select, null, null, ID);
        int vis;
        // A new row joins a section with that section's VISIBLE value. The first row of a new
        // section is visible (1).
        if (vis_job != null && vis_job.moveToFirst())
            vis = vis_job.getInt(vis_job.getColumnIndex(VISIBLE));
        else
            vis = 1;
        vis_job.close();

        ContentValues cv = new ContentValues();

        cv.put(POSITION, job.getPosition());
        // Semicolons are stripped from the text and measure before storing.
        cv.put(TEXT, job.getText()
                .replace(";", ""));
        cv.put(QUANTITY, job.getQuantity());
        cv.put(MEASURE, job.getMeasure()
                .replace(";", ""));
        // Price and sum go through BigD.d. price_other is stored exactly as the model holds it.
        cv.put(PRICE, BigD.d(job.getPrice()));
        cv.put(SUM, BigD.d(job.getSum()));
        cv.put(ITEM, job.getItem());
        cv.put(NAME_ID, job.getName_id());
        cv.put(PRICE_O, job.getPrice_other());
        cv.put(POS_ITEM, job.getItem_pos());
        cv.put(VISIBLE, vis);
        cv.put(RATIO, BigD.d(job.getRatio()));
        cv.put(NOTE, job.getNote());
        // A 0 main or object id is stored as NULL. setObj treats NULL in either column as unset
        // and fills it from the estimate header.
        cv.put(MAIN_ID, (job.getMain_id() == 0 ? null : job.getMain_id()));
        cv.put(OBJECT_ID, (job.getObject_id() == 0 ? null : job.getObject_id()));

        insert(TAB_SMETA_JOB, cv);
    }

    // записать расходник
    public void insertMat(MDSmeta job) {

        // Same visibility inheritance as insertJob, using the materials table.
        String[] select = {job.getItem(), String.valueOf(job.getName_id())};
        Cursor vis_mat = mDB.query(TAB_SMETA_MAT, null, ITEM + " = ? AND " + NAME_ID + " = ?",
                select, null, null, ID);

        int vis;
        if (vis_mat != null && vis_mat.moveToFirst())
            vis = vis_mat.getInt(vis_mat.getColumnIndex(VISIBLE));
        else
            vis = 1;
        vis_mat.close();

        ContentValues cv = new ContentValues();

        cv.put(POSITION, job.getPosition());
        cv.put(TEXT, job.getText()
                .replace(";", ""));
        cv.put(QUANTITY, job.getQuantity());
        cv.put(MEASURE, job.getMeasure()
                .replace(";", ""));
        cv.put(PRICE, BigD.d(job.getPrice()));
        cv.put(SUM, BigD.d(job.getSum()));
        cv.put(ITEM, job.getItem());
        cv.put(NAME_ID, job.getName_id());
        cv.put(PRICE_O, job.getPrice_other());
        cv.put(POS_ITEM, job.getItem_pos());
        cv.put(VISIBLE, vis);
        cv.put(RATIO, BigD.d(job.getRatio()));
        cv.put(NOTE, job.getNote());
        cv.put(MAIN_ID, (job.getMain_id() == 0 ? null : job.getMain_id()));
        cv.put(OBJECT_ID, (job.getObject_id() == 0 ? null : job.getObject_id()));

        insert(TAB_SMETA_MAT, cv);
    }

    // записать расценку работы
    public void insertPriceJob(MDPrice name) {

        ContentValues cv = new ContentValues();

        // listCsv joins item, text, measure and price with ";". Stripping semicolons keeps each
        // exported line at exactly four fields.
        cv.put(ITEM, name.getItems()
                .replace(";", ""));
        cv.put(TEXT, name.getText()
                .replace(";", ""));
        cv.put(MEASURE, name.getMeasure()
                .replace(";", ""));
        // Prices in the base are stored with a dot as the decimal separator. listCsv turns it back
        // into a comma on export. An empty price is stored as "0", as the price editors save it,
        // since the estimate screens read it as a number.
        cv.put(PRICE, name.getPrice().isEmpty() ? "0" : name.getPrice()
                .replace(",", "."));

        insert(TAB_BASE_JOB, cv);
    }

    // записать расценку расходника
    public void insertBaseMat(MDPrice name) {

        ContentValues cv = new ContentValues();

        cv.put(ITEM, name.getItems()
                .replace(";", ""));
        cv.put(TEXT, name.getText()
                .replace(";", ""));
        cv.put(MEASURE, name.getMeasure()
                .replace(";", ""));
        // Same price rule as insertPriceJob: empty becomes "0" and a decimal comma becomes a dot.
        // For example, "12,50" is stored as "12.50".
        cv.put(PRICE, name.getPrice().isEmpty() ? "0" : name.getPrice()
                .replace(",", "."));

        insert(TAB_BASE_MAT, cv);
    }

    // записать отчет
    public void insertReport(MDReport name) {

        ContentValues cv = new ContentValues();

        // A report row is tied to its estimate by name_id. deleteName removes it together with the
        // estimate.
        cv.put(DATE, name.getDate());
        cv.put(ITEM, name.getItems());
        cv.put(NOTE, name.getNote());
        cv.put(NAME_ID, name.getNameId());

        insert(TAB_SMETA_REPORTS, cv);
    }

    // записать ед. измерения
    public void insertUnit(MDUnits name) {

        ContentValues cv = new ContentValues();

        // Only the unit text is stored; duplicate_unit lets callers check for an existing unit
        // first.
        cv.put(UNIT, name.getUnit());

        insert(TAB_UNITS, cv);
    }

    // обновить отчет
    public void updateReport(MDReport name) {

        ContentValues cv = new ContentValues();

        // The whole report row is rewritten, including name_id, using the model's id as the key.
        cv.put(DATE, name.getDate());
        cv.put(ITEM, name.getItems());
        cv.put(NOTE, name.getNote());
        cv.put(NAME_ID, name.getNameId());

        update(TAB_SMETA_REPORTS, cv, ID + " = ?",
                new String[]{String.valueOf(name.getID())});
    }

    // обновить ед. измерения
    public void updateUnit(MDUnits name) {

        ContentValues cv = new ContentValues();

        // Renames the unit in Units only; measure text already copied into estimate or price rows
        // is not changed.
        cv.put(UNIT, name.getUnit());

        update(TAB_UNITS, cv, ID + " = ?",
                new String[]{String.valueOf(name.getID())});
    }

    // обновить вариант НДС сметы
    public void updateNDS(long id, int nds) {

        ContentValues cv = new ContentValues();

        // Stores the chosen tax variant as an integer; selectName returns it.
        cv.put(NDS_VAR, nds);

        update(TAB_NAMES, cv, ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // обновить вариант НПД сметы
    public void updateNPD(long id, int npd) {

        ContentValues cv = new ContentValues();

        cv.put(NPD_VAR, npd);

        update(TAB_NAMES, cv, ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Sets or clears when a row was completed. The table name is passed in, so the same method
     * serves work and material rows.
     */
    public void updateDateDone(long id, String tab, long date) {
        ContentValues cv = new ContentValues();

        // 0 clears the date to NULL. A NULL date never matches the BETWEEN filter of the act
        // queries, and MIN/MAX in minDoneDate/maxDoneDate skip it.
        if (date == 0)
            cv.putNull(DATE_DONE);
        else
            cv.put(DATE_DONE, date);

        update(tab, cv, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void insertThumb(MDImages name) {

        ContentValues cv = new ContentValues();

        // Stores date, caption, image URI, thumbnail and owning estimate in Report_images.
        cv.put(DATE, name.getDate());
        cv.put(NOTE, name.getText());
        cv.put(URI, name.getUrl());
        cv.put(THUMB, name.getImg());
        cv.put(NAME_ID, name.getNameId());

        insert(TAB_REPORT_IMAGES, cv);
    }

    // обновить запись расценки работ
    public void updatePriceJob(MDPrice name) {

        ContentValues cv = new ContentValues();

        // Semicolons are stripped so the row still exports as four CSV fields.
        cv.put(ITEM, name.getItems()
                .replace(";", ""));
        cv.put(TEXT, name.getText()
                .replace(";", ""));
        cv.put(MEASURE, name.getMeasure()
                .replace(";", ""));
        // A decimal comma is turned into a dot, matching how insertPriceJob stores prices.
        cv.put(PRICE, name.getPrice()
                .replace(",", "."));
        update(TAB_BASE_JOB, cv, ID + " = ?",
                new String[]{String.valueOf(name.getID())});
    }

    // обновить запись расценки расходников
    public void updateBaseMat(MDPrice name) {

        ContentValues cv = new ContentValues();

        // The same text rules as updatePriceJob, applied to the materials base.
        cv.put(ITEM, name.getItems()
                .replace(";", ""));
        cv.put(TEXT, name.getText()
                .replace(";", ""));
        cv.put(MEASURE, name.getMeasure()
                .replace(";", ""));
        cv.put(PRICE, name.getPrice()
                .replace(",", "."));
        update(TAB_BASE_MAT, cv, ID + " = ?",
                new String[]{String.valueOf(name.getID())});
    }

    // обновить раздел расценок работ
    public void updateItemJob(String old_item, String item) {

        // Renames a section in the job base. The selection has no other filter, so every row in
        // that section moves to the new name.
        ContentValues cv = new ContentValues();

        cv.put(ITEM, item);
        update(TAB_BASE_JOB, cv, ITEM + " = ?",
                new String[]{String.valueOf(old_item)});
    }

    // обновить раздел расценок расходников
    public void updateItemMat(String old_item, String item) {

        // Renames a section in the materials base across all its rows.
        ContentValues cv = new ContentValues();

        cv.put(ITEM, item);
        update(TAB_BASE_MAT, cv, ITEM + " = ?",
                new String[]{String.valueOf(old_item)});
    }

    // обновить раздел работ в смете
    public void updateItemSmeta(String old_item, String item) {

        // The filter has no name_id, so the section is renamed in the work rows of every estimate
        // that uses it.
        Cursor smetaJob = mDB.query(TAB_SMETA_JOB, null, ITEM + " = ?",
                new String[]{old_item}, null, null, ID);

        ContentValues cv = new ContentValues();

        smetaJob.moveToFirst();
        if (!smetaJob.isAfterLast()) {
            do {
                cv.put(ITEM, item);
                // One update call already matches every row of old_item; later passes of the loop
                // find nothing left to change.
                update(TAB_SMETA_JOB, cv, ITEM + " = ?", new String[]{old_item});
            } while (smetaJob.moveToNext());
        }
        smetaJob.close();
    }

    // обновить раздел расходников в смете
    public void updateItemSmetaMat(String old_item, String item) {

        // Renames the section in the material rows of every estimate.
        Cursor smetaMat = mDB.query(TAB_SMETA_MAT, null, ITEM + " = ?",
                new String[]{old_item}, null, null, ID);

        ContentValues cv = new ContentValues();

        smetaMat.moveToFirst();
        if (!smetaMat.isAfterLast()) {
            do {
                cv.put(ITEM, item);
                update(TAB_SMETA_MAT, cv, ITEM + " = ?", new String[]{old_item});
            } while (smetaMat.moveToNext());
        }
        smetaMat.close();
    }

    // обновить работу
    public void updateJob(String table, MDSmeta job) {

        // Rewrites a row's content by _id in the given table. Position, section, visibility and
        // completion state are left as they are.
        ContentValues cv = new ContentValues();

        cv.put(TEXT, job.getText()
                .replace(";", ""));
        cv.put(QUANTITY, job.getQuantity());
        cv.put(MEASURE, job.getMeasure()
                .replace(";", ""));
        cv.put(PRICE, BigD.d(job.getPrice()));
        cv.put(SUM, BigD.d(job.getSum()));
        // price_other is stored unrounded, as in insertJob.
        cv.put(PRICE_O, job.getPrice_other());
        cv.put(RATIO, BigD.d(job.getRatio()));
        cv.put(NOTE, job.getNote());

        update(table, cv, ID + " = ?",
                new String[]{String.valueOf(job.getID())}
        );
    }

    // переместить позицию
    public void moveItem(String table, long id, int position) {

        ContentValues cv = new ContentValues();

        // Sets a row's order inside its section. Keeping positions unique within the section is
        // left to the caller.
        cv.put(POSITION, position);

        update(table, cv, ID + " = ?", new String[]{String.valueOf(id)});

    }

    // переместить группы
    public void moveGroup(String table, long name_id, String item, int val) {

        ContentValues cv = new ContentValues();

        // Rows of the section in this estimate; they all share one POS_ITEM, which is the
        // section's order number.
        Cursor cursor = mDB.query(table, null, NAME_ID + " = ? AND " + ITEM + " = ?",
                new String[]{String.valueOf(name_id), String.valueOf(item)}, null, null, ID);

        // Any row would give the same POS_ITEM; the last is read. The section must have at least
        // one row.
        cursor.moveToLast();
        int pos = cursor.getInt(cursor.getColumnIndex(POS_ITEM));

        cursor.close();

        // Moves up (val 1) unless the section is already first. Example: section B at 2 and A at
        // 1: A gets 2, then B gets 1.
        if (val == 1)
            if (pos != 1) {
                //запись на закладке снизу вверх
                cv.put(POS_ITEM, pos);
                // The section above takes this section's number first. Both sections briefly share
                // pos, which is why the next update also filters on item.
                update(table, cv, NAME_ID + " = ? AND " + POS_ITEM + " = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(pos - 1)});

                //запись на текущей закладке
                cv.put(POS_ITEM, pos - 1);
                // The item filter leaves the neighbour's rows, which now also have pos, untouched
                // and moves only this section to pos - 1.
                update(table, cv, NAME_ID + " = ? AND " + ITEM + " = ? AND " + POS_ITEM + " = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(item), String.valueOf(pos)});
            }

        // Moves down (val -1) unless the section is last, that is unless pos equals the number of
        // sections counted by QuantEstGroup.
        if (val == -1)
            if (pos != QuantEstGroup(table, name_id)) {
                //запись на закладке сверху вниз
                cv.put(POS_ITEM, pos);
                // The section below takes pos first; then this section alone, picked out by item,
                // takes pos + 1.
                update(table, cv, NAME_ID + " = ? AND " + POS_ITEM + " = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(pos + 1)});

                //запись на текущей закладке
                cv.put(POS_ITEM, pos + 1);
                update(table, cv, NAME_ID + " = ? AND " + ITEM + " = ? AND " + POS_ITEM + " = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(item), String.valueOf(pos)});
            }
    }

    // удалить запись сметы
    public void deleteName(long id) {

        // Removes the header, then the work rows, material rows and reports that point at it
        // through name_id.
        delete(TAB_NAMES, ID + " = ?", new String[]{String.valueOf(id)});

        delete(TAB_SMETA_JOB, NAME_ID + " = ?", new String[]{String.valueOf(id)});

        delete(TAB_SMETA_MAT, NAME_ID + " = ?", new String[]{String.valueOf(id)});

        delete(TAB_SMETA_REPORTS, NAME_ID + " = ?", new String[]{String.valueOf(id)});

    }

    // удалить подрядчика (contractors)
    public void deleteContractor(long id) {

        // Deletes the contractor, then unlinks it wherever it was referenced.
        mDB.delete(TAB_CONTRACTORS, ID + " = ?", new String[]{String.valueOf(id)});

        // Matches the contractor_id column against the id written as a quoted literal.
        String sql = CONTRACTOR_ID + " = '" + id + "'";

        Cursor names = mDB.query(TAB_NAMES, null, sql, null, null, null, null);

        ContentValues val = new ContentValues();

        names.moveToFirst();
        if (!names.isAfterLast()) {
            do {
                long contractor_id = names.getLong(names.getColumnIndex(ID));
                // -1 marks an estimate with no contractor; selectContractor returns a blank
                // contractor with id -1 for it.
                val.put(CONTRACTOR_ID, -1);
                update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(contractor_id)});
            } while (names.moveToNext());
        }

        names.close();

        // Main_smeta rows are unlinked in the same way, with the same ContentValues.
        Cursor main = mDB.query(TAB_MAIN_SMETA, null, sql, null, null, null, null);

        main.moveToFirst();
        if (!main.isAfterLast()) {
            do {
                long contractor_id = main.getLong(main.getColumnIndex(ID));
                val.put(CONTRACTOR_ID, -1);
                update(TAB_MAIN_SMETA, val, ID + " = ?",
                        new String[]{String.valueOf(contractor_id)});
            } while (main.moveToNext());
        }

        main.close();
    }

    // удалить клиента (clients)
    public void deleteClient(long id) {

        // Deletes the client, then sets -1 in the client column of every estimate and main
        // estimate that referenced it.
        mDB.delete(TAB_CLIENTS, ID + " = ?", new String[]{String.valueOf(id)});

        String sql = CLIENT + " = '" + id + "'";

        Cursor names = mDB.query(TAB_NAMES, null, sql, null, null, null, null);

        ContentValues val = new ContentValues();

        names.moveToFirst();
        if (!names.isAfterLast()) {
            do {
                long client_id = names.getLong(names.getColumnIndex(ID));
                // The Names client column holds the id, so -1 here means no client, as in set().
                val.put(CLIENT, -1);
                update(TAB_NAMES, val, ID + " = ?", new String[]{String.valueOf(client_id)});
            } while (names.moveToNext());
        }

        names.close();

        Cursor main = mDB.query(TAB_MAIN_SMETA, null, sql, null, null, null, null);

        main.moveToFirst();
        if (!main.isAfterLast()) {
            do {
                long client_id = main.getLong(main.getColumnIndex(ID));
                val.put(CLIENT, -1);
                update(TAB_MAIN_SMETA, val, ID + " = ?",
                        new String[]{String.valueOf(client_id)});
            } while (main.moveToNext());
        }

        main.close();

    }

    // удалить запись в смете
    public void deleteEst(String table, long id, long name_id, String item) {

        // Deletes the row, then renumbers the rest of its section so positions run 1, 2, 3 without
        // gaps.
        delete(table, ID + " = ?", new String[]{String.valueOf(id)});

        String[] select = {String.valueOf(name_id), item};
        // Remaining rows of the section in their current POSITION order.
        Cursor cursor = mDB.query(table, null, NAME_ID + " = ? AND " + ITEM + " = ?", select,
                null, null, POSITION);

        ContentValues cv = new ContentValues();

        if (cursor != null) {
            // getPosition is 0 on the first row after moveToNext, so rows get 1, 2, ... Example:
            // positions 1, 3, 4 become 1, 2, 3.
            while (cursor.moveToNext()) {
                int pos = cursor.getPosition();
                cv.put(POSITION, pos + 1);
                long _id = cursor.getLong(cursor.getColumnIndex(ID));
                update(table, cv, ID + " = ?", new String[]{String.valueOf(_id)});
            }
        }

        cursor.close();
    }

    // удалить раздел в смете
    public void deleteItemEst(String table, long name_id, String item) {
        // Deletes every row of the section in this estimate, then renumbers the remaining
        // sections.
        delete(table, NAME_ID + " = ? AND " + ITEM + " = ?",
                new String[]{String.valueOf(name_id), String.valueOf(item)});

        String sql = NAME_ID + " = '" + name_id + "'";
        // Grouping by item gives one row per remaining section, ordered by its current POS_ITEM.
        Cursor cursor = mDB.query(table, null, sql, null, ITEM, null, POS_ITEM);

        ContentValues cv = new ContentValues();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String item2 = cursor.getString(cursor.getColumnIndex(ITEM));
                int pos = cursor.getPosition();
                // Each section gets its rank as POS_ITEM on all of its rows. Example: sections at
                // 1, 3, 4 after a deletion become 1, 2, 3.
                cv.put(POS_ITEM, pos + 1);
                mDB.update(table, cv, NAME_ID + " = ? AND " + ITEM + " = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(item2)});
            }
        }

        cursor.close();
    }

    // удалить раздел расценки
    public void deleteItemPrice(String table, String item) {

        // Removes a whole section from the given price base.
        delete(table, ITEM + " = ?", new String[]{String.valueOf(item)});
    }

    public void deleteTextPrice(String table, long id) {

        // Removes one price row by _id from the given table.
        delete(table, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // удалить запись отчета
    public void deleteReport(long id) {

        delete(TAB_SMETA_REPORTS, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // удалить ед. измерения
    public void deleteUnit(long id) {

        delete(TAB_UNITS, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // выбрать запись расценки работ
    public MDPrice selectPRICE(long id) {

        // The row must exist. On an empty cursor the first read fails after moveToFirst returns
        // false.
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long global_id;
        String item, text, measure, price;

        cursor.moveToFirst();
        // The returned model uses the requested id instead of reading _id back.
        global_id = id;
        item = cursor.getString(cursor.getColumnIndex(ITEM));
        text = cursor.getString(cursor.getColumnIndex(TEXT));
        measure = cursor.getString(cursor.getColumnIndex(MEASURE));
        price = cursor.getString(cursor.getColumnIndex(PRICE));

        cursor.close();

        return new MDPrice(global_id, item, text, measure, price);
    }

    // выбрать запись расценки расходников
    public MDPrice selectBASE(long id) {

        Cursor cursor = mDB.query(TAB_BASE_MAT, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long global_id;
        String item, text, measure, price;

        cursor.moveToFirst();
        global_id = id;
        item = cursor.getString(cursor.getColumnIndex(ITEM));
        text = cursor.getString(cursor.getColumnIndex(TEXT));
        measure = cursor.getString(cursor.getColumnIndex(MEASURE));
        price = cursor.getString(cursor.getColumnIndex(PRICE));

        cursor.close();

        return new MDPrice(global_id, item, text, measure, price);
    }

    // выбрать запись работы
    public MDSmeta selectJob(long id) {

        // Expects an existing row; the cursor is read without checking moveToFirst.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long global_id, nameId, main_id, oid;
        int position, check, visible;
        String text, measure, item, note;
        double quantity, price, sum, price_o, ratio;

        cursor.moveToFirst();
        global_id = id;
        position = cursor.getInt(cursor.getColumnIndex(POSITION));
        text = cursor.getString(cursor.getColumnIndex(TEXT));
        quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
        measure = cursor.getString(cursor.getColumnIndex(MEASURE));
        price = cursor.getDouble(cursor.getColumnIndex(PRICE));
        sum = cursor.getDouble(cursor.getColumnIndex(SUM));
        item = cursor.getString(cursor.getColumnIndex(ITEM));
        nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
        check = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
        price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
        visible = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
        // The row ratio is read as float and widened to double.
        ratio = cursor.getFloat(cursor.getColumnIndex(RATIO));
        note = cursor.getString(cursor.getColumnIndex(NOTE));
        // A NULL main or object id is returned as the cursor's getLong value for that column.
        main_id = cursor.getLong(cursor.getColumnIndex(MAIN_ID));
        oid = cursor.getLong(cursor.getColumnIndex(OBJECT_ID));

        cursor.close();

        return new MDSmeta(global_id, position, text, quantity, measure,
                price, sum, item, nameId, check, price_o, visible, ratio, note, main_id, oid);
    }

    // выбрать запись расходника
    public MDSmeta selectMat(long id) {

        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long global_id, nameId, main_id, oid;
        int position, check, visible;
        String text, measure, item, note;
        double quantity, price, sum, price_o, ratio;

        cursor.moveToFirst();
        global_id = id;
        position = cursor.getInt(cursor.getColumnIndex(POSITION));
        text = cursor.getString(cursor.getColumnIndex(TEXT));
        quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
        measure = cursor.getString(cursor.getColumnIndex(MEASURE));
        price = cursor.getDouble(cursor.getColumnIndex(PRICE));
        sum = cursor.getDouble(cursor.getColumnIndex(SUM));
        item = cursor.getString(cursor.getColumnIndex(ITEM));
        nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
        check = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
        price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
        visible = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
        ratio = cursor.getFloat(cursor.getColumnIndex(RATIO));
        note = cursor.getString(cursor.getColumnIndex(NOTE));
        main_id = cursor.getLong(cursor.getColumnIndex(MAIN_ID));
        oid = cursor.getLong(cursor.getColumnIndex(OBJECT_ID));

        cursor.close();

        return new MDSmeta(global_id, position, text, quantity, measure,
                price, sum, item, nameId, check, price_o, visible, ratio, note, main_id, oid);
    }

    // выбрать запись отчета
    public MDReport selectReport(long id) {

        // Reads one report by _id; the returned model has no id.
        Cursor cursor = mDB.query(TAB_SMETA_REPORTS, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long date, nameId;
        int items;
        String note;

        cursor.moveToFirst();
        date = cursor.getLong(cursor.getColumnIndex(DATE));
        // The item column of reports is read as an integer.
        items = cursor.getInt(cursor.getColumnIndex(ITEM));
        note = cursor.getString(cursor.getColumnIndex(NOTE));
        nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));

        cursor.close();

        return new MDReport(date, items, note, nameId);
    }

    // список значений столбца в сметах без объекта
    public ArrayList<String> List_object(String search) {
        // Values of any Names column, given by name, for estimates outside objects, in id order.
        Cursor cursor = mDB.query(TAB_NAMES, null, OBJECT_ID + " IS NULL", null, null, null, ID);

        ArrayList<String> object = new ArrayList<>();

        String old_object = "";

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // NULL values are skipped.
                if (cursor.getString(cursor.getColumnIndex(search)) != null) {
                    String obj = cursor.getString(cursor.getColumnIndex(search));
                    // Only drops a value equal to the one just before it. Because rows come in id
                    // order, "A", "A", "B", "A" gives A, B, A.
                    if (!obj.equals(old_object)) {
                        old_object = obj;
                        object.add(old_object);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return object;
    }

    // список подрядчиков(contractors)
    public ArrayList<MDContractor> List_contractor() {

        // Contractors sorted by name. Each model carries only the id and the name.
        Cursor cursor = mDB.query(TAB_CONTRACTORS, null, null, null, null, null, CONTRACTOR_NAME);

        ArrayList<MDContractor> contractor = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String name = cursor.getString(cursor.getColumnIndex(CONTRACTOR_NAME));
                contractor.add(new MDContractor(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contractor;
    }

    // список клиентов(clients)
    public ArrayList<MDClient> List_clients() {

        // Clients sorted by name. The "client" column here holds the name.
        Cursor cursor = mDB.query(TAB_CLIENTS, null, null, null, null, null, CLIENT);

        ArrayList<MDClient> client = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String name = cursor.getString(cursor.getColumnIndex(CLIENT));
                client.add(new MDClient(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return client;
    }

    // список ед. измерения
    public ArrayList<String> List_unit(String table) {

        // Measures from the given table, sorted by measure. Equal values are adjacent, so the
        // previous-value check leaves each distinct measure once.
        Cursor cursor = mDB.query(table, null, null, null, null, null, MEASURE);

        ArrayList<String> obj = new ArrayList<>();

        String old_obj = "";

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(MEASURE)) != null) {
                    String object = cursor.getString(cursor.getColumnIndex(MEASURE));
                    // Example: "m", "m", "m2" gives m, m2. NULL measures are skipped.
                    if (!object.equals(old_obj)) {
                        old_obj = object;
                        obj.add(old_obj);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return obj;
    }

    // список настроек
    public MDPrefs Prefs_info() {

        // Reads the single preferences row, _id 1.
        Cursor pref = mDB.query(TAB_PREFS, null, ID + " = ?",
                new String[]{String.valueOf(1)}, null, null, null);

        // Without that row, a row seeded with the contractor name from PrefsUtil is inserted, and
        // blank preferences with no logo are returned for this call.
        if (pref.getCount() == 0) {

            ContentValues cv = new ContentValues();

            cv.put(CONTRACTOR_NAME, PrefsUtil.contractor());

            mDB.insert(TAB_PREFS, null, cv);

            pref.close();

            return new MDPrefs(null, "", "", "", "", "", "", "", "", "");
        }

        byte[] imgByte;
        String name_job, name_mat, contractor,
                address, email, phone1, phone2, phone3, web;

        pref.moveToFirst();
        // The logo is returned as raw bytes, which may be null when no logo was saved.
        imgByte = pref.getBlob(pref.getColumnIndex(LOGO));
        name_job = pref.getString(pref.getColumnIndex(NAME_PRICE_JOB));
        name_mat = pref.getString(pref.getColumnIndex(NAME_PRICE_MAT));
        contractor = pref.getString(pref.getColumnIndex(CONTRACTOR_NAME));
        address = pref.getString(pref.getColumnIndex(CONTRACTOR_ADDRESS1));
        email = pref.getString(pref.getColumnIndex(CONTRACTOR_EMAIL));
        phone1 = pref.getString(pref.getColumnIndex(CONTRACTOR_PHONE1));
        phone2 = pref.getString(pref.getColumnIndex(CONTRACTOR_PHONE2));
        phone3 = pref.getString(pref.getColumnIndex(CONTRACTOR_PHONE3));
        web = pref.getString(pref.getColumnIndex(CONTRACTOR_WEBSITE));

        pref.close();

        return new MDPrefs(imgByte, name_job, name_mat, contractor,
                address, email, phone1, phone2, phone3, web);
    }

    //данные подрядчика по номеру
    public MDContractor selectContractor(long id) {

        // A missing id yields a blank contractor with id -1, never null, so callers can show empty
        // fields.
        Cursor contr = mDB.query(TAB_CONTRACTORS, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long contractor_id;
        String contractor, address, email, phone1, phone2, phone3, web;

        if (contr != null && contr.moveToFirst()) {
            contractor_id = id;
            contractor = contr.getString(contr.getColumnIndex(CONTRACTOR_NAME));
            address = contr.getString(contr.getColumnIndex(CONTRACTOR_ADDRESS1));
            email = contr.getString(contr.getColumnIndex(CONTRACTOR_EMAIL));
            phone1 = contr.getString(contr.getColumnIndex(CONTRACTOR_PHONE1));
            phone2 = contr.getString(contr.getColumnIndex(CONTRACTOR_PHONE2));
            phone3 = contr.getString(contr.getColumnIndex(CONTRACTOR_PHONE3));
            web = contr.getString(contr.getColumnIndex(CONTRACTOR_WEBSITE));

            contr.close();

            return new MDContractor(contractor_id, contractor, address, email,
                    phone1, phone2, phone3, web);

        } else {

            contr.close();
            return new MDContractor(-1, "", "", "", "", "", "", "");
        }

    }

    //данные клиента по номеру
    public MDClient selectClient(long id) {

        // A missing id yields a blank client with id -1.
        Cursor client = mDB.query(TAB_CLIENTS, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        long client_id;
        String name, address, email, phone1, phone2, phone3;

        if (client != null && client.moveToFirst()) {
            client_id = id;
            name = client.getString(client.getColumnIndex(CLIENT));
            address = client.getString(client.getColumnIndex(CLIENT_ADDRESS1));
            email = client.getString(client.getColumnIndex(CLIENT_EMAIL));
            phone1 = client.getString(client.getColumnIndex(CLIENT_PHONE1));
            phone2 = client.getString(client.getColumnIndex(CLIENT_PHONE2));
            phone3 = client.getString(client.getColumnIndex(CLIENT_PHONE3));

            client.close();

            return new MDClient(client_id, name, address, email,
                    phone1, phone2, phone3);

        } else {
            client.close();
            return new MDClient(-1, "", "", "", "", "", "");
        }


    }

    // данные сметы по номеру
    public MDName selectName(long id) {

        // Returns the full header. Several total and title methods depend on it, and selectName is
        // called on each use without caching.
        Cursor name = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, DATE);

        if (name != null && name.moveToFirst()) {
            long date, date_start, date_end, client_id, contractor_id, object_id;
            String name_name, object, note, payments;
            float coef_job, coef_mat, curs;
            int pay, nds, npd, conv, arch, cur, ratio_job_vis, ratio_mat_vis;

            date = name.getLong(name.getColumnIndex(DATE));
            date_start = name.getLong(name.getColumnIndex(START_DATE));
            date_end = name.getLong(name.getColumnIndex(END_DATE));
            name_name = name.getString(name.getColumnIndex(NAME));
            coef_job = name.getFloat(name.getColumnIndex(RATIO));
            coef_mat = name.getFloat(name.getColumnIndex(RATIO_MAT));
            pay = name.getInt(name.getColumnIndex(PAY));
            nds = name.getInt(name.getColumnIndex(NDS_VAR));
            npd = name.getInt(name.getColumnIndex(NPD_VAR));
            object = name.getString(name.getColumnIndex(OBJECT_NAME));
            // The client column in Names holds an id, so it is read as long.
            client_id = name.getLong(name.getColumnIndex(CLIENT));
            contractor_id = name.getLong(name.getColumnIndex(CONTRACTOR_ID));
            note = name.getString(name.getColumnIndex(NOTE));
            conv = name.getInt(name.getColumnIndex(CONVERSION));
            curs = name.getFloat(name.getColumnIndex(CUR_RATE));
            cur = name.getInt(name.getColumnIndex(CURRENCY));
            arch = name.getInt(name.getColumnIndex(ARCHIVE));
            ratio_job_vis = name.getInt(name.getColumnIndex(RATIO_JOB_VIS));
            ratio_mat_vis = name.getInt(name.getColumnIndex(RATIO_MAT_VIS));
            payments = name.getString(name.getColumnIndex(PAYMENTS));
            object_id = name.getLong(name.getColumnIndex(OBJECT_ID));

            name.close();

            return new MDName(id, date, date_start, date_end, name_name, coef_job,
                    coef_mat, pay, nds, npd, object, client_id, contractor_id,
                    note, conv, curs, cur, arch,
                    ratio_job_vis, ratio_mat_vis, payments, object_id);

        } else {
            name.close();
            // A missing id returns null. RatioTitle*, SumTitle*, SumJob and the other callers that
            // call getRatio_* directly need the estimate to exist.
            return null;
        }
    }

    /**
     * Reads only the conversion settings of an estimate.
     */
    public MDName selectNameCur(long id) {

        Cursor name = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, DATE);

        // These fixed defaults are returned when the estimate does not exist.
        int conv = 0, currency = 1;
        float rate = 75.60f;

        if (name != null && name.moveToFirst()) {
            conv = name.getInt(name.getColumnIndex(CONVERSION));
            rate = name.getFloat(name.getColumnIndex(CUR_RATE));
            currency = name.getInt(name.getColumnIndex(CURRENCY));
        }

        name.close();

        return new MDName(id, conv, rate, currency);
    }

    // лист разделов расценок работ
    public ArrayList<String> listItemsJob() {

        // Grouping by item yields one row per section of the job base, sorted by name.
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, null, null, ITEM, null, ITEM);
        ArrayList<String> items = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                items.add(cursor.getString(cursor.getColumnIndex(ITEM)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    // лист разделов расценок расходников
    public ArrayList<String> listItemsMat() {

        // The same per-section list for the materials base.
        Cursor cursor = mDB.query(TAB_BASE_MAT, null, null, null, ITEM, null, ITEM);
        ArrayList<String> items = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                items.add(cursor.getString(cursor.getColumnIndex(ITEM)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Replaces the stored payment list with the string given. selectPay expects JSON in the form
     * produced by Gson for a list of TPay.
     */
    public void insertPay(long id, String payments) {

        ContentValues cv = new ContentValues();

        cv.put(PAYMENTS, payments);

        update(TAB_NAMES, cv, ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Parses the estimate's payment list; the estimate must exist.
     */
    public ArrayList<TPay> selectPay(long id) {

        Cursor cursor = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, DATE);

        cursor.moveToFirst();

        // A TypeToken subclass keeps the generic element type, so Gson builds TPay objects.
        Type type = new TypeToken<ArrayList<TPay>>() {
        }.getType();

        ArrayList<TPay> payments;
        try {
            // Parsing may fail on the older delimited format; the catch handles that case.
            payments = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(PAYMENTS)), type);
        } catch (Exception e) {
            // старый формат платежей: переводим все сметы в JSON
            payments = new ArrayList<>();
            // On failure, payments in every estimate are rewritten as JSON, and this call returns
            // an empty list. The next call reads the converted value.
            setGson(mDB);
        }

        // An empty stored string always gives an empty list, whatever Gson returned for it.
        if (cursor.getString(cursor.getColumnIndex(PAYMENTS)).length() == 0)
            payments = new ArrayList<>();

        cursor.close();

        return payments;
    }

    // лист отчетов
    public ArrayList<MDReport> list_reports(long nameId) {

        // The filter is passed as HAVING with GROUP BY _id. Each group is one row, so HAVING works
        // as a row filter.
        String where = nameId + "=" + NAME_ID;

        // Newest reports first (descending _id).
        Cursor cursor = mDB.query(TAB_SMETA_REPORTS, null, null, null, ID, where, ID + " desc");
        ArrayList<MDReport> reports = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                long date = cursor.getLong(cursor.getColumnIndex(DATE));
                int items = cursor.getInt(cursor.getColumnIndex(ITEM));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));
                long name_id = cursor.getLong(cursor.getColumnIndex(NAME_ID));

                reports.add(new MDReport(id, date, items, note, name_id));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return reports;
    }

    // лист неоплаченных смет
    public ArrayList<MDName> names(String str) {

        // Sort order comes from app preferences and is passed straight into ORDER BY.
        String sort = PrefsUtil.sorting_smeta_nameDb();

        // Arguments: archive = 0, pay != 1, and the name containing str. An empty str matches
        // every name.
        String[] select = new String[]{"0", "1", "%" + str + "%"};
        // Only estimates outside objects, not archived and not marked paid.
        Cursor name = mDB.query(TAB_NAMES, null, OBJECT_ID + " IS NULL AND "
                + ARCHIVE + " = ? AND " + PAY + " != ? AND " + NAME + " LIKE ?", select, null, null, sort);

        ArrayList<MDName> names = new ArrayList<>();

        name.moveToFirst();
        if (!name.isAfterLast()) {
            do {
                long id = name.getLong(name.getColumnIndex(ID));
                long date = name.getLong(name.getColumnIndex(DATE));
                String nameText = name.getString(name.getColumnIndex(NAME));
                float ratio = name.getFloat(name.getColumnIndex(RATIO));
                float ratio_mat = name.getFloat(name.getColumnIndex(RATIO_MAT));
                int pay = name.getInt(name.getColumnIndex(PAY));
                long client_id = name.getLong(name.getColumnIndex(CLIENT));
                long contractor_id = name.getLong(name.getColumnIndex(CONTRACTOR_ID));

                // The list model carries only the fields needed for the list row.
                names.add(new MDName(id, date, nameText, ratio, ratio_mat, pay, client_id, contractor_id));


            } while (name.moveToNext());
        }
        name.close();
        return names;
    }

    // лист оплаченных смет
    public ArrayList<MDName> names_pay(String str) {

        String sort = PrefsUtil.sorting_smeta_nameDb();

        // Same filters as names except pay = 1, so each active estimate appears in exactly one of
        // the two lists.
        String[] select = new String[]{"0", "1", "%" + str + "%"};
        Cursor name = mDB.query(TAB_NAMES, null, OBJECT_ID + " IS NULL AND "
                + ARCHIVE + " = ? AND " + PAY + " = ? AND " + NAME + " LIKE ?", select, null, null, sort);

        ArrayList<MDName> names = new ArrayList<>();

        name.moveToFirst();
        if (!name.isAfterLast()) {
            do {
                long id = name.getLong(name.getColumnIndex(ID));
                long date = name.getLong(name.getColumnIndex(DATE));
                String nameText = name.getString(name.getColumnIndex(NAME));
                float ratio = name.getFloat(name.getColumnIndex(RATIO));
                float ratio_mat = name.getFloat(name.getColumnIndex(RATIO_MAT));
                int pay = name.getInt(name.getColumnIndex(PAY));
                long client_id = name.getLong(name.getColumnIndex(CLIENT));
                long contractor_id = name.getLong(name.getColumnIndex(CONTRACTOR_ID));

                names.add(new MDName(id, date, nameText, ratio, ratio_mat, pay, client_id, contractor_id));


            } while (name.moveToNext());
        }
        name.close();
        return names;
    }

    // лист смет в архиве
    public ArrayList<MDName> names_archive(String str) {

        String sort = PrefsUtil.sorting_smeta_nameDb();

        // Archived estimates outside objects, whatever their pay flag.
        String[] select = new String[]{"1", "%" + str + "%"};
        Cursor name = mDB.query(TAB_NAMES, null, OBJECT_ID + " IS NULL AND "
                + ARCHIVE + " = ? AND " + NAME + " LIKE ?", select, null, null, sort);

        ArrayList<MDName> names = new ArrayList<>();

        name.moveToFirst();
        if (!name.isAfterLast()) {
            do {
                long id = name.getLong(name.getColumnIndex(ID));
                long date = name.getLong(name.getColumnIndex(DATE));
                String nameText = name.getString(name.getColumnIndex(NAME));
                float ratio = name.getFloat(name.getColumnIndex(RATIO));
                float ratio_mat = name.getFloat(name.getColumnIndex(RATIO_MAT));
                int pay = name.getInt(name.getColumnIndex(PAY));
                long client_id = name.getLong(name.getColumnIndex(CLIENT));
                long contractor_id = name.getLong(name.getColumnIndex(CONTRACTOR_ID));

                names.add(new MDName(id, date, nameText, ratio, ratio_mat, pay, client_id, contractor_id));


            } while (name.moveToNext());
        }
        name.close();
        return names;
    }

    // лист расценок работ
    public ArrayList<MDPrice> list_text_job(String item, String name) {

        // Prices of one section whose text contains name, in the order chosen in preferences.
        String sort = PrefsUtil.sorting_price_name();

        String[] select = new String[]{item, "%" + name + "%"};
        // Grouping by text returns one row for each distinct text, so duplicates in the base show
        // once.
        Cursor cursor = mDB.query(TAB_BASE_JOB, null,
                ITEM + " = ? AND " + TEXT + " LIKE ?", select, TEXT, null, sort);
        ArrayList<MDPrice> texts = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String items = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                String price = cursor.getString(cursor.getColumnIndex(PRICE));
                texts.add(new MDPrice(id, items, text, measure, price));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return texts;
    }

    // лист расходников
    public ArrayList<MDPrice> list_text_mat(String item, String name) {

        String sort = PrefsUtil.sorting_price_name();

        String[] select = new String[]{item, "%" + name + "%"};
        // Unlike the job list, this query has no grouping, so duplicate texts all show.
        Cursor cursor = mDB.query(TAB_BASE_MAT, null,
                ITEM + " = ? AND " + TEXT + " LIKE ?", select, null, null, sort);
        ArrayList<MDPrice> texts = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String items = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                String price = cursor.getString(cursor.getColumnIndex(PRICE));
                texts.add(new MDPrice(id, items, text, measure, price));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return texts;
    }

    // лист в смете
    public ArrayList<MDSmeta> out_list_est(long name_id, String table) {
        // Exports get prices with the row ratio applied (marked).
        return out_list_est(name_id, table, true);
    }

    // The exports take each row's price with its markup (marked); the estimate's screens take the
    // row's own price and add the markup themselves (formatRatio).
    private ArrayList<MDSmeta> out_list_est(long name_id, String table, boolean marked) {

        // The estimate filter goes through HAVING with GROUP BY _id, as in list_reports.
        String where = name_id + "=" + NAME_ID;

        // Sorted by section number, then by position, so rows of a section are adjacent. The
        // header and sum logic below depends on that.
        Cursor cursor = mDB.query(table, null, null, null, ID, where, POS_ITEM + ", " + POSITION);

        // Read once per call; it decides whether totals come from price_other.
        boolean convert = Convert(name_id);

        ArrayList<MDSmeta> ests = new ArrayList<>();
        // Name of the section being filled. It starts empty, so the first row opens a header
        // without emitting a sum first.
        String item_o = "";

        // With the numbering preference "items" each section is numbered from 1; otherwise
        // numbering runs through the whole estimate.
        String count = PrefsUtil.numeration_smeta();
        int i = 0;

        BigDecimal summa = BigDecimal.ZERO;

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                int position = cursor.getInt(cursor.getColumnIndex(POSITION));
                int item_int = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
                String item = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                double quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                double price = cursor.getDouble(cursor.getColumnIndex(PRICE));
                long nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                int check_done = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
                long done_date = cursor.getLong(cursor.getColumnIndex(DATE_DONE));
                double price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
                double ratio = cursor.getDouble(cursor.getColumnIndex(RATIO));
                double sum = cursor.getDouble(cursor.getColumnIndex(SUM));
                int visible = cursor.getInt(cursor.getColumnIndex(VISIBLE));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));

                // The running number carried from the previous row.
                int quant = i;

                // A change of section closes the previous one with its sum row, then emits a
                // header row with the section's visibility and number.
                if (!item.equals(item_o)) {

                    if (!item_o.equals("")) {
                        ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                        summa = BigDecimal.ZERO;
                    }

                    // Header rows use id -1 and the type "item".
                    ests.add(new MDSmeta(-1, item, visible, item_int, "item"));
                    item_o = item;

                    // Example: sections A (two rows) and B (one row) are numbered 1, 2, 1 with
                    // "items", and 1, 2, 3 otherwise.
                    if (count.equals("items"))
                        quant = 0;
                }

                // Marked total: 100 × 1.2 = 120; unmarked it stays 100. The stored sum is used as
                // is.
                double total = marked ? price * ratio : price;

                // With conversion on, both the unit total and the row sum come from price_other
                // times the row ratio, and the stored SUM is ignored. Example: price_other 2.5,
                // ratio 1.2 and quantity 10 give total 3.0 and sum 30.0 (unmarked, total 2.5).
                if (convert) {
                    total = marked ? BigD.d(price_o * ratio) : price_o;
                    sum = BigD.d(quantity * price_o * ratio);
                }

                // The section sum adds the row sums in BigDecimal and is reset at each new
                // section.
                summa = summa.add(BigD.big(sum));

                // ++quant gives this row its number, and the new value is carried forward through
                // i.
                ests.add(new MDSmeta(id, position, text, quantity, measure, total, sum,
                        nameId, ++quant, check_done, done_date, price_o, visible, ratio, note, "element"));

                i = quant;

                // The last row also emits the final section's sum row. An empty result returns an
                // empty list with no rows.
                if (cursor.isLast()) {
                    ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return ests;
    }

    // лист работ в акте
    public ArrayList<MDSmeta> akt_list_job(long name_id, long from, long to) {

        // Completed rows (check_done 1) whose completion date lies in [from, to]; BETWEEN includes
        // both ends.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ? AND "
                        + DATE_DONE + " BETWEEN ? AND ?",
                new String[]{String.valueOf(name_id), "1", String.valueOf(from), String.valueOf(to)},
                ID, null, POS_ITEM + ", " + POSITION);

        ArrayList<MDSmeta> ests = new ArrayList<>();

        boolean convert = Convert(name_id);

        String item_o = "";

        String count = PrefsUtil.numeration_smeta();
        int i = 0;

        BigDecimal summa = BigDecimal.ZERO;

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                int position = cursor.getInt(cursor.getColumnIndex(POSITION));
                int item_int = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
                String item = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                double quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                double price = cursor.getDouble(cursor.getColumnIndex(PRICE));
                long nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                int check_done = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
                long done_date = cursor.getLong(cursor.getColumnIndex(DATE_DONE));
                double price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
                double ratio = cursor.getDouble(cursor.getColumnIndex(RATIO));
                double sum = cursor.getDouble(cursor.getColumnIndex(SUM));
                int visible = cursor.getInt(cursor.getColumnIndex(VISIBLE));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));

                int quant = i;

                if (!item.equals(item_o)) {

                    if (!item_o.equals("")) {
                        ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                        summa = BigDecimal.ZERO;
                    }

                    ests.add(new MDSmeta(-1, item, visible, item_int, "item"));
                    item_o = item;

                    if (count.equals("items"))
                        quant = 0;
                }

                // Acts always use the marked unit price: price times row ratio.
                double total = price * ratio;

                if (convert) {
                    total = BigD.d(price_o * ratio);
                    sum = BigD.d(quantity * price_o * ratio);
                }

                summa = summa.add(BigD.big(sum));

                ests.add(new MDSmeta(id, position, text, quantity, measure, total, sum,
                        nameId, ++quant, check_done, done_date, price_o, visible, ratio, note, "element"));

                i = quant;

                if (cursor.isLast()) {
                    ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return ests;
    }

    // лист расходников в акте
    public ArrayList<MDSmeta> akt_list_mat(long name_id, long from, long to) {

        // Completed material rows dated within [from, to], grouped and sorted as in akt_list_job.
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ? AND "
                        + DATE_DONE + " BETWEEN ? AND ?",
                new String[]{String.valueOf(name_id), "1", String.valueOf(from), String.valueOf(to)},
                ID, null, POS_ITEM + ", " + POSITION);

        ArrayList<MDSmeta> ests = new ArrayList<>();

        boolean convert = Convert(name_id);

        String item_o = "";

        int i = 0;

        BigDecimal summa = BigDecimal.ZERO;

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                int position = cursor.getInt(cursor.getColumnIndex(POSITION));
                int item_int = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
                String item = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                double quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                double price = cursor.getDouble(cursor.getColumnIndex(PRICE));
                long nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                int check_done = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
                long done_date = cursor.getLong(cursor.getColumnIndex(DATE_DONE));
                double price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
                double ratio = cursor.getDouble(cursor.getColumnIndex(RATIO));
                double sum = cursor.getDouble(cursor.getColumnIndex(SUM));
                int visible = cursor.getInt(cursor.getColumnIndex(VISIBLE));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));

                // Without a numbering reset here, material rows in acts are numbered straight
                // through all sections.
                int quant = i;

                if (!item.equals(item_o)) {

                    if (!item_o.equals("")) {
                        ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                        summa = BigDecimal.ZERO;
                    }

                    ests.add(new MDSmeta(-1, item, visible, item_int, "item"));
                    item_o = item;
                }

                double total = price * ratio;

                if (convert) {
                    total = BigD.d(price_o * ratio);
                    sum = BigD.d(quantity * price_o * ratio);
                }

                summa = summa.add(BigD.big(sum));

                ests.add(new MDSmeta(id, position, text, quantity, measure, total, sum,
                        nameId, ++quant, check_done, done_date, price_o, visible, ratio, note, "element"));

                i = quant;

                if (cursor.isLast()) {
                    ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return ests;
    }


    // лист в смете работ/расходников (done: 2 - все, иначе по отметке выполнения)
    public ArrayList<MDSmeta> out_list_list(String tab, long name_id, int done) {

        // done 2 means every row; 0 or 1 keeps only rows with that check_done value.
        String where;

        if (done == 2) {
            where = NAME_ID + " = " + name_id;
        } else {
            where = NAME_ID + " = " + name_id + " AND " + CHECK_DONE + " = " + done;
        }

        // The filter string goes in HAVING with GROUP BY _id; rows come in section and position
        // order.
        Cursor cursor = mDB.query(tab, null, null, null, ID, where, POS_ITEM + ", " + POSITION);

        boolean convert = Convert(name_id);

        ArrayList<MDSmeta> ests = new ArrayList<>();
        String item_o = "";

        String count = PrefsUtil.numeration_smeta();
        int i = 0;

        BigDecimal summa = BigDecimal.ZERO;

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                int position = cursor.getInt(cursor.getColumnIndex(POSITION));
                int item_int = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
                String item = cursor.getString(cursor.getColumnIndex(ITEM));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                double quantity = cursor.getDouble(cursor.getColumnIndex(QUANTITY));
                String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                double price = cursor.getDouble(cursor.getColumnIndex(PRICE));
                long nameId = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                int check_done = cursor.getInt(cursor.getColumnIndex(CHECK_DONE));
                long done_date = cursor.getLong(cursor.getColumnIndex(DATE_DONE));
                double price_o = cursor.getDouble(cursor.getColumnIndex(PRICE_O));
                double ratio = cursor.getDouble(cursor.getColumnIndex(RATIO));
                double sum = cursor.getDouble(cursor.getColumnIndex(SUM));
                int visible = cursor.getInt(cursor.getColumnIndex(VISIBLE));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));

                int quant = i;

                if (!item.equals(item_o)) {

                    if (!item_o.equals("")) {
                        ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                        summa = BigDecimal.ZERO;
                    }

                    ests.add(new MDSmeta(-1, item, visible, item_int, "item"));
                    item_o = item;

                    if (count.equals("items"))
                        quant = 0;
                }

                // The marked unit price; with conversion it comes from price_other instead.
                double total = price * ratio;

                if (convert) {
                    total = BigD.d(price_o * ratio);
                    sum = BigD.d(quantity * price_o * ratio);
                }

                summa = summa.add(BigD.big(sum));

                ests.add(new MDSmeta(id, position, text, quantity, measure, total, sum,
                        nameId, ++quant, check_done, done_date, price_o, visible, ratio, note, "element"));

                i = quant;

                if (cursor.isLast()) {
                    ests.add(new MDSmeta(summa.doubleValue(), "sum"));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return ests;
    }


    // лист в ценниках
    public ArrayList<MDPrice> out_list_price(String tab, ArrayList<String> list_items) {

        // One entry per requested section: a header built from the section name, then its price
        // rows sorted by text.
        ArrayList<MDPrice> texts = new ArrayList<>();


        for (String s : list_items) {

            Cursor cursor = mDB.query(tab, null, ITEM + " = ?", new String[]{s}, null, null,
                    ITEM + ", " + TEXT);

            cursor.moveToFirst();

            // The header is added even when the section has no rows in this table.
            texts.add(new MDPrice(s));

            if (!cursor.isAfterLast()) {
                do {
                    String text = cursor.getString(cursor.getColumnIndex(TEXT));
                    String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                    String price = cursor.getString(cursor.getColumnIndex(PRICE));

                    // Price rows carry text, measure and the stored price string without their id.
                    texts.add(new MDPrice(text, measure, price));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return texts;
    }

    // лист ед. измерения
    public ArrayList<String> list_units() {

        // Unit names only, sorted alphabetically.
        Cursor cursor = mDB.query(TAB_UNITS, null, null, null, null, null, UNIT);
        ArrayList<String> units = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                units.add(cursor.getString(cursor.getColumnIndex(UNIT)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return units;
    }

    // лист ед. измерения
    public ArrayList<MDUnits> units() {

        // Units with their ids, for editing and deleting.
        Cursor cursor = mDB.query(TAB_UNITS, null, null, null, null, null, UNIT);
        ArrayList<MDUnits> units = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            if (!cursor.isAfterLast()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(ID));
                    String unit = cursor.getString(cursor.getColumnIndex(UNIT));

                    units.add(new MDUnits(id, unit));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return units;
    }

    //  выводит коэф-нт в смете работ
    public String RatioTitleJob(long id) {

        String title;
        // The estimate must exist; the ratio comes from its header.
        double ratio = selectName(id).getRatio_job();

        // With the ratio preference on, the plain coefficient is shown; otherwise it is shown as a
        // markup or discount percentage.
        if (PrefsUtil.ratio_var()) {
            title = "(Коэф.: " + NF.num(ratio) + ")";
        } else {
            if (ratio > 1) {
                // Ratio 1.15 gives "(Наценка: 15 %)" and 0.9 gives "(Скидка: 10 %)", with numbers
                // formatted by NF.num.
                title = "(Наценка: " + NF.num((ratio - 1) * 100) + " %)";
            } else {
                title = "(Скидка: " + NF.num((1 - ratio) * 100) + " %)";
            }
        }

        // A ratio of 0 or 1 changes nothing, so no title is shown. `|` evaluates both comparisons,
        // which does not change the result.
        if (ratio == 0 | ratio == 1)
            title = "";

        return title;
    }

    //  выводит коэф-нт в смете материалов
    public String RatioTitleMat(long id) {

        String title;
        // Same rules as RatioTitleJob, using the material ratio.
        double ratio = selectName(id).getRatio_mat();

        if (PrefsUtil.ratio_var()) {
            title = "(Коэф.: " + NF.num(ratio) + ")";
        } else {
            if (ratio > 1)
                title = "(Наценка: " + NF.num((ratio - 1) * 100) + " %)";
            else
                title = "(Скидка: " + NF.num((1 - ratio) * 100) + " %)";
        }

        if (ratio == 0 | ratio == 1) {
            title = "";
        }

        return title;
    }

    //  выводит коэф-нт в смете работ
    public String RatioJob(long id) {

        String title;
        // The same text as RatioTitleJob without the parentheses. SumTitleJob wraps it itself.
        double ratio = selectName(id).getRatio_job();

        if (PrefsUtil.ratio_var()) {
            title = "Коэф.: " + NF.num(ratio);
        } else {
            if (ratio > 1)
                title = "Наценка: " + NF.num((ratio - 1) * 100) + " %";
            else
                title = "Скидка: " + NF.num((1 - ratio) * 100) + " %";
        }

        if (ratio == 0 | ratio == 1) {
            title = "";
        }

        return title;
    }

    //  выводит коэф-нт в смете материалов
    public String RatioMat(long id) {

        String title;
        // The material version of RatioJob, with the same 0 and 1 rule.
        double ratio = selectName(id).getRatio_mat();

        if (PrefsUtil.ratio_var()) {
            title = "Коэф.: " + NF.num(ratio);
        } else {
            if (ratio > 1)
                title = "Наценка: " + NF.num((ratio - 1) * 100) + " %";
            else
                title = "Скидка: " + NF.num((1 - ratio) * 100) + " %";
        }

        if (ratio == 0 | ratio == 1) {
            title = "";
        }

        return title;
    }

    //  выводит сумму по работам
    public String SumTitleJob(long name_id) {

        String title_job;

        // Sets the shared currency field for this estimate before building the title.
        currency = Cur(name_id);

        // All work rows of the estimate, filtered through HAVING with GROUP BY _id.
        Cursor query_job = mDB.query(TAB_SMETA_JOB, null, null, null, ID, name_id + " = " + NAME_ID, null);
        boolean convert = Convert(name_id);
        BigDecimal sum_job = BigDecimal.ZERO;

        if (query_job != null && query_job.moveToFirst()) {
            do {
                double summa = query_job.getDouble(query_job.getColumnIndex(SUM));
                // With conversion on, the stored sum is replaced by price_other × quantity × row
                // ratio. Example: 2.5 × 10 × 1.2 = 30.
                if (convert) {
                    double price_o = query_job.getDouble(query_job.getColumnIndex(PRICE_O));
                    double quant = query_job.getDouble(query_job.getColumnIndex(QUANTITY));
                    double coef = query_job.getDouble(query_job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_job = sum_job.add(b);
            } while (query_job.moveToNext());
        }

        query_job.close();

        // The estimate-level ratio is applied on top of the row sums.
        double ratio = selectName(name_id).getRatio_job();

        // Ratio 0 or 1 leaves the sum unchanged and adds no ratio note.
        if (ratio == 0 | ratio == 1) {
            double s = sum_job.doubleValue();
            title_job = String.format("%s: %s %s", ctx.getString(R.string.total),
                    NF.fin(s), currency);
        } else {
            // Example: sums of 1000 with ratio 1.1 give 1100, followed by "(Наценка: 10 %)".
            BigDecimal ratio_job = sum_job.multiply(BigD.big(ratio));
            double total = ratio_job.doubleValue();
            String rat = String.format("(%s)", RatioJob(name_id));

            title_job = String.format("%s: %s %s %s", ctx.getString(R.string.total),
                    NF.fin(total), currency, rat);
        }

        return title_job;
    }

    //  выводит сумму по материалам
    public String SumTitleMat(long name_id) {

        String title_mat;

        // The materials title follows the same steps using the material ratio and RatioMat.
        currency = Cur(name_id);

        Cursor query_mat = mDB.query(TAB_SMETA_MAT, null, null, null, ID, name_id + " = " + NAME_ID, null);
        boolean convert = Convert(name_id);
        BigDecimal sum_mat = BigDecimal.ZERO;

        if (query_mat != null && query_mat.moveToFirst()) {
            do {
                double summa = query_mat.getDouble(query_mat.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_mat.getDouble(query_mat.getColumnIndex(PRICE_O));
                    double quant = query_mat.getDouble(query_mat.getColumnIndex(QUANTITY));
                    double coef = query_mat.getDouble(query_mat.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_mat = sum_mat.add(b);
            } while (query_mat.moveToNext());
        }
        query_mat.close();

        double ratio = selectName(name_id).getRatio_mat();

        if (ratio == 0 | ratio == 1) {
            double s = sum_mat.doubleValue();
            title_mat = String.format("%s: %s %s", ctx.getString(R.string.total),
                    NF.fin(s), currency);
        } else {
            BigDecimal ratio_mat = sum_mat.multiply(BigD.big(ratio));
            double total = ratio_mat.doubleValue();
            String rat = String.format("(%s)", RatioMat(name_id));

            title_mat = String.format("%s: %s %s %s", ctx.getString(R.string.total),
                    NF.fin(total), currency, rat);

        }

        return title_mat;
    }

    //  выводит сумму по работам
    public double SJob(long id) {

        // Work total without the estimate-level ratio. Only the conversion rule applies.
        Cursor query_job = mDB.query(TAB_SMETA_JOB, null, null, null, ID, id + " = " + NAME_ID, null);
        boolean convert = Convert(id);
        BigDecimal sum_job = BigDecimal.ZERO;

        if (query_job != null && query_job.moveToFirst()) {
            do {
                double summa = query_job.getDouble(query_job.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_job.getDouble(query_job.getColumnIndex(PRICE_O));
                    double quant = query_job.getDouble(query_job.getColumnIndex(QUANTITY));
                    double coef = query_job.getDouble(query_job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_job = sum_job.add(b);
            } while (query_job.moveToNext());
        }

        query_job.close();

        // The BigDecimal sum is passed through BigD.d on return.
        return BigD.d(sum_job.doubleValue());
    }

    //  выводит сумму по материалам
    public double SMat(long id) {

        // Material total without the estimate-level ratio.
        Cursor query_mat = mDB.query(TAB_SMETA_MAT, null, null, null, ID, id + " = " + NAME_ID, null);
        boolean convert = Convert(id);
        BigDecimal sum_mat = BigDecimal.ZERO;

        if (query_mat != null && query_mat.moveToFirst()) {
            do {
                double summa = query_mat.getDouble(query_mat.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_mat.getDouble(query_mat.getColumnIndex(PRICE_O));
                    double quant = query_mat.getDouble(query_mat.getColumnIndex(QUANTITY));
                    double coef = query_mat.getDouble(query_mat.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_mat = sum_mat.add(b);
            } while (query_mat.moveToNext());
        }
        query_mat.close();

        return BigD.d(sum_mat.doubleValue());
    }

    // посчитать стоимость работ
    public double SumJob(long id) {

        double tot_job;

        // Work total including the estimate-level ratio.
        Cursor query_job = mDB.query(TAB_SMETA_JOB, null, null, null, ID, id + " = " + NAME_ID, null);

        boolean convert = Convert(id);

        BigDecimal sum_job = BigDecimal.ZERO;

        if (query_job != null && query_job.moveToFirst()) {
            do {
                double summa = query_job.getDouble(query_job.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_job.getDouble(query_job.getColumnIndex(PRICE_O));
                    double quant = query_job.getDouble(query_job.getColumnIndex(QUANTITY));
                    double coef = query_job.getDouble(query_job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_job = sum_job.add(b);
            } while (query_job.moveToNext());
        }

        query_job.close();

        // The ratio is looked up after the cursor is closed. A ratio of 0 or 1 leaves the sum
        // unchanged.
        double ratio = selectName(id).getRatio_job();

        if (ratio == 0 | ratio == 1) {
            tot_job = sum_job.doubleValue();


        } else {
            // Example: row sums 400 + 600 = 1000; ratio 0.9 gives 900.
            BigDecimal ratio_job = sum_job.multiply(BigD.big(ratio));
            tot_job = ratio_job.doubleValue();
        }

        return BigD.d(tot_job);
    }

    // посчитать стоимость выполненных работ за период
    public double SumJobOutAkt(long name_id, long from, long to) {

        // Work done within [from, to] inclusive, the total that akt_list_job lists row by row.
        Cursor query_job = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ? AND "
                        + DATE_DONE + " BETWEEN ? AND ?",
                new String[]{String.valueOf(name_id), "1", String.valueOf(from), String.valueOf(to)},
                ID, null, null);

        boolean convert = Convert(name_id);

        BigDecimal sum_job = BigDecimal.ZERO;

        if (query_job != null && query_job.moveToFirst()) {
            do {
                double summa = query_job.getDouble(query_job.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_job.getDouble(query_job.getColumnIndex(PRICE_O));
                    double quant = query_job.getDouble(query_job.getColumnIndex(QUANTITY));
                    double coef = query_job.getDouble(query_job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_job = sum_job.add(b);
            } while (query_job.moveToNext());
        }

        query_job.close();

        double job_sum;

        double ratio = selectName(name_id).getRatio_job();

        if (ratio == 0 | ratio == 1) {
            job_sum = sum_job.doubleValue();
        } else {
            // Unlike SumJob, the ratio is multiplied in double before converting back with
            // BigD.big.
            job_sum = BigD.big(sum_job.doubleValue() * ratio).doubleValue();
        }

        return BigD.d(job_sum);
    }

    // посчитать стоимость расходников
    public double SumMat(long id) {

        // Material total including the estimate-level material ratio.
        Cursor query_mat = mDB.query(TAB_SMETA_MAT, null, null, null, ID, id + " = " + NAME_ID, null);

        boolean convert = Convert(id);

        BigDecimal sum_mat = BigDecimal.ZERO;

        if (query_mat != null && query_mat.moveToFirst()) {
            do {
                double summa = query_mat.getDouble(query_mat.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_mat.getDouble(query_mat.getColumnIndex(PRICE_O));
                    double quant = query_mat.getDouble(query_mat.getColumnIndex(QUANTITY));
                    double coef = query_mat.getDouble(query_mat.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_mat = sum_mat.add(b);
            } while (query_mat.moveToNext());
        }
        query_mat.close();

        double mat_sum;

        double ratio = selectName(id).getRatio_mat();

        if (ratio == 0 | ratio == 1) {
            mat_sum = sum_mat.doubleValue();
        } else {
            // The multiplication stays in BigDecimal here, as in SumJob.
            mat_sum = sum_mat.multiply(BigD.big(ratio)).doubleValue();
        }

        return BigD.d(mat_sum);
    }

    // посчитать стоимость выполненных расходников за период
    public double SumMatOutAkt(long name_id, long from, long to) {

        // Materials done within [from, to] inclusive, scaled by the material ratio.
        Cursor query_mat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ? AND "
                        + DATE_DONE + " BETWEEN ? AND ?",
                new String[]{String.valueOf(name_id), "1", String.valueOf(from), String.valueOf(to)}, ID, null, null);

        boolean convert = Convert(name_id);

        BigDecimal sum_mat = BigDecimal.ZERO;

        if (query_mat != null && query_mat.moveToFirst()) {
            do {
                double summa = query_mat.getDouble(query_mat.getColumnIndex(SUM));
                if (convert) {
                    double price_o = query_mat.getDouble(query_mat.getColumnIndex(PRICE_O));
                    double quant = query_mat.getDouble(query_mat.getColumnIndex(QUANTITY));
                    double coef = query_mat.getDouble(query_mat.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b = BigD.big(summa);
                sum_mat = sum_mat.add(b);
            } while (query_mat.moveToNext());
        }
        query_mat.close();

        double mat_sum;

        double ratio = selectName(name_id).getRatio_mat();

        if (ratio == 0 | ratio == 1) {
            mat_sum = sum_mat.doubleValue();
        } else {
            mat_sum = BigD.big(sum_mat.doubleValue() * ratio).doubleValue();
        }

        return BigD.d(mat_sum);
    }

    // посчитать сумму выполненных работ
    public double Sum_done_job(long id) {

        // All completed work rows of the estimate, whatever their date.
        Cursor done_job = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ? AND "
                        + CHECK_DONE + " = ?",
                new String[]{String.valueOf(id), "1"},
                null, null, null);

        boolean convert = Convert(id);

        BigDecimal sum_done_job = BigDecimal.ZERO;

        // With no completed rows the ratio is not looked up and 0 is returned.
        if (done_job != null && done_job.moveToFirst()) {

            if (!done_job.isAfterLast()) {
                do {
                    double summa = done_job.getDouble(done_job.getColumnIndex(SUM));
                    if (convert) {
                        double price_o = done_job.getDouble(done_job.getColumnIndex(PRICE_O));
                        double quant = done_job.getDouble(done_job.getColumnIndex(QUANTITY));
                        double coef = done_job.getDouble(done_job.getColumnIndex(RATIO));
                        summa = price_o * quant * coef;
                    }
                    BigDecimal b_job = BigD.big(summa);
                    sum_done_job = sum_done_job.add(b_job);
                } while (done_job.moveToNext());
            }

            // The ratio is applied only when it is neither 0 nor 1. Example: 500 done with ratio
            // 1.2 gives 600.
            double coef_job = selectName(id).getRatio_job();

            if (coef_job != 0 && coef_job != 1) {
                sum_done_job = BigD.big(sum_done_job.doubleValue() * coef_job);
            }

        }

        done_job.close();
        return sum_done_job.doubleValue();
    }

    // посчитать сумму выполненных расходников
    public double Sum_done_mat(long id) {

        // Completed material rows, with the same ratio rule as Sum_done_job.
        Cursor done_mat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ? AND "
                        + CHECK_DONE + " = ?",
                new String[]{String.valueOf(id), "1"},
                null, null, null);

        boolean convert = Convert(id);

        BigDecimal sum_done_mat = BigDecimal.ZERO;

        if (done_mat != null && done_mat.moveToFirst()) {
            if (!done_mat.isAfterLast()) {
                do {
                    double summa = done_mat.getDouble(done_mat.getColumnIndex(SUM));
                    if (convert) {
                        double price_o = done_mat.getDouble(done_mat.getColumnIndex(PRICE_O));
                        double quant = done_mat.getDouble(done_mat.getColumnIndex(QUANTITY));
                        double coef = done_mat.getDouble(done_mat.getColumnIndex(RATIO));
                        summa = price_o * quant * coef;
                    }
                    BigDecimal b_mat = BigD.big(summa);
                    sum_done_mat = sum_done_mat.add(b_mat);
                } while (done_mat.moveToNext());
            }

            double coef_mat = selectName(id).getRatio_mat();

            if (coef_mat != 0 && coef_mat != 1) {
                sum_done_mat = BigD.big(sum_done_mat.doubleValue() * coef_mat);
            }

        }

        done_mat.close();
        return sum_done_mat.doubleValue();
    }

    // посчитать сумму раздела работ
    public double SumItemJob(long name_id, String item) {

        // Total of one section's work rows, with conversion and estimate ratio applied as in
        // SumJob.
        Cursor job = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ? AND "
                        + ITEM + " = ?",
                new String[]{String.valueOf(name_id), item},
                null, null, null);

        boolean convert = Convert(name_id);

        BigDecimal sum_job = BigDecimal.ZERO;

        if (job != null && job.moveToFirst()) {
            do {
                double summa = job.getDouble(job.getColumnIndex(SUM));
                if (convert) {
                    double price_o = job.getDouble(job.getColumnIndex(PRICE_O));
                    double quant = job.getDouble(job.getColumnIndex(QUANTITY));
                    double coef = job.getDouble(job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b_job = BigD.big(summa);
                sum_job = sum_job.add(b_job);
            } while (job.moveToNext());
        }

        job.close();

        // Example: a section summing 250 with ratio 0.8 gives 200.
        double ratio_job = selectName(name_id).getRatio_job();

        if (ratio_job != 0 && ratio_job != 1) {
            sum_job = BigD.big(sum_job.doubleValue() * ratio_job);
        }

        return sum_job.doubleValue();
    }

    // посчитать сумму раздела расходников
    public double SumItemMat(long name_id, String item) {

        // Total of one section's material rows, scaled by the material ratio.
        Cursor job = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ? AND "
                        + ITEM + " = ?",
                new String[]{String.valueOf(name_id), item},
                null, null, null);

        boolean convert = Convert(name_id);

        BigDecimal sum_mat = BigDecimal.ZERO;

        if (job != null && job.moveToFirst()) {
            do {
                double summa = job.getDouble(job.getColumnIndex(SUM));
                if (convert) {
                    double price_o = job.getDouble(job.getColumnIndex(PRICE_O));
                    double quant = job.getDouble(job.getColumnIndex(QUANTITY));
                    double coef = job.getDouble(job.getColumnIndex(RATIO));
                    summa = price_o * quant * coef;
                }
                BigDecimal b_job = BigD.big(summa);
                sum_mat = sum_mat.add(b_job);
            } while (job.moveToNext());
        }

        job.close();

        double ratio_mat = selectName(name_id).getRatio_mat();

        if (ratio_mat != 0 && ratio_mat != 1) {
            sum_mat = BigD.big(sum_mat.doubleValue() * ratio_mat);
        }

        return sum_mat.doubleValue();
    }

    // перечень позиций в ценниках в формате CSV
    public StringBuilder listCsv(String tab, ArrayList<String> list_items) {

        // One line per price row, "section;text;measure;price". Sections follow the given list,
        // rows are sorted by text, and sections with no rows add nothing.
        StringBuilder builder = new StringBuilder();

        for (String s : list_items) {

            Cursor cursor = mDB.query(tab, null, ITEM + " = ?", new String[]{s}, null, null,
                    ITEM + ", " + TEXT);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    String text = cursor.getString(cursor.getColumnIndex(TEXT));
                    String measure = cursor.getString(cursor.getColumnIndex(MEASURE));
                    // Prices are stored with a dot; export turns it into a comma. Example: "12.50"
                    // is written as "12,50".
                    String price = cursor.getString(cursor.getColumnIndex(PRICE))
                            .replace(".", ",");

                    // Each line ends with "\n". The returned builder holds the whole file content.
                    builder.append(s + ";" + text + ";" + measure + ";" + price + "\n");

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return builder;
    }

    //  выводит авансы
    public double sum_prepay(long name_id) {

        // Adds up every payment value of the estimate in BigDecimal. With no payments the result
        // is 0.
        ArrayList<TPay> payList = selectPay(name_id);

        BigDecimal payListBig = BigDecimal.ZERO;
        for (TPay pay : payList) {
            payListBig = payListBig.add(BigD.big(pay.getValue()));
        }

        return payListBig.doubleValue();
    }

    public boolean pay(long name_id) {

        // Payments are totalled the same way as in sum_prepay before being compared with the
        // estimate totals.
        ArrayList<TPay> payList = selectPay(name_id);

        BigDecimal payListBig = BigDecimal.ZERO;
        for (TPay pay : payList) {
            payListBig = payListBig.add(BigD.big(pay.getValue()));
        }

        return SumJob(name_id) != 0 | SumMat(name_id) != 0
                && SumJob(name_id) + SumMat(name_id) <= payListBig.doubleValue();
    }

    public double percent_done_job(long id) {

        // Only check_done is fetched, one row per work row of the estimate.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, new String[]{CHECK_DONE},
                null, null, ID, id + "=" + NAME_ID, ID);

        int done = 0;
        double percent = 0;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex(CHECK_DONE)) == 1)
                    done += 1;
            } while (cursor.moveToNext());

            if (done != 0)
                percent = (double) done * 100 / cursor.getCount();
        }

        cursor.close();
        return percent;
    }

    public double percent_done_mat(long id) {

        // The same percentage for material rows.
        Cursor cursor = mDB.query(TAB_SMETA_MAT, new String[]{CHECK_DONE},
                null, null, ID, id + "=" + NAME_ID, ID);

        int done = 0;
        double percent = 0;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex(CHECK_DONE)) == 1)
                    done += 1;
            } while (cursor.moveToNext());

            if (done != 0)
                percent = (double) done * 100 / cursor.getCount();
        }
        cursor.close();
        return percent;
    }

    public int QuantEstGroup(String tab, long name_id) {

        // Grouping by item gives one row per section, so the count is the number of sections in
        // this estimate.
        Cursor cursor = mDB.query(tab, null, NAME_ID + " = '" + name_id + "'", null, ITEM, null, null);

        int len = 0;

        // An empty estimate gives 0.
        if (cursor != null && cursor.moveToFirst())
            len = cursor.getCount();

        cursor.close();
        return len;
    }

    public int LenGroupEst(String tab, long name_id, String item) {

        String[] select = {item, String.valueOf(name_id)};
        // Counts the rows in one section of one estimate.
        Cursor cursor = mDB.query(tab, null, ITEM + " = ? AND " + NAME_ID + " = ?", select, null, null, ID);

        int len = 0;

        if (cursor != null && cursor.moveToFirst())
            len = cursor.getCount();

        cursor.close();
        return len;
    }

    public int LenGroupPrice(String item) {

        String[] select = {item};
        // Counts rows of one section in the job base only.
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, ITEM + " = ?", select, null, null, ID);
        int len = 0;

        if (cursor != null && cursor.moveToFirst())
            len = cursor.getCount();

        cursor.close();
        return len;
    }

    public int LenChild(String tab, long name_id, String item) {

        String[] select = {String.valueOf(name_id), item};
        // Returns the section's current number if it exists; otherwise the next free number, one
        // past the section count. Example: 3 sections and a new item give 4.
        Cursor cursor = mDB.query(tab, null, NAME_ID + " = ? AND " + ITEM + " = ?", select, null, null, null);

        int lens;

        if (cursor != null && cursor.moveToFirst())
            lens = cursor.getInt(cursor.getColumnIndex(POS_ITEM));
        else
            lens = QuantEstGroup(tab, name_id) + 1;

        cursor.close();
        return lens;
    }

    public void cloneSmetaJob(long old_id, long name_id) {

        ContentValues cv = new ContentValues();

        // Copies every work row of old_id to name_id, ordered by section and position. The
        // estimate filter goes through HAVING.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, null, null, ID, old_id + " = " + NAME_ID,
                ITEM + ", " + POSITION);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                // One ContentValues serves every row. All the keys are overwritten on each pass,
                // so no value carries over from the previous row.
                cv.put(POSITION, cursor.getInt(cursor.getColumnIndex(POSITION)));
                cv.put(TEXT, cursor.getString(cursor.getColumnIndex(TEXT)));
                cv.put(QUANTITY, cursor.getDouble(cursor.getColumnIndex(QUANTITY)));
                cv.put(MEASURE, cursor.getString(cursor.getColumnIndex(MEASURE)));
                cv.put(PRICE, cursor.getDouble(cursor.getColumnIndex(PRICE)));
                cv.put(SUM, cursor.getDouble(cursor.getColumnIndex(SUM)));
                cv.put(ITEM, cursor.getString(cursor.getColumnIndex(ITEM)));
                cv.put(POS_ITEM, cursor.getInt(cursor.getColumnIndex(POS_ITEM)));
                cv.put(VISIBLE, cursor.getInt(cursor.getColumnIndex(VISIBLE)));
                cv.put(NOTE, cursor.getString(cursor.getColumnIndex(NOTE)));
                cv.put(RATIO, cursor.getFloat(cursor.getColumnIndex(RATIO)));

                // Only the listed columns are copied; completion state, price_other and the object
                // ids take whatever the table gives new rows.
                cv.put(NAME_ID, name_id);

                insert(TAB_SMETA_JOB, cv);
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    public void cloneSmetaMat(long old_id, long name_id) {

        ContentValues cv = new ContentValues();

        // The same copy for material rows.
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, null, null, ID, old_id + " = " + NAME_ID,
                ITEM + ", " + POSITION);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                cv.put(POSITION, cursor.getInt(cursor.getColumnIndex(POSITION)));
                cv.put(TEXT, cursor.getString(cursor.getColumnIndex(TEXT)));
                cv.put(QUANTITY, cursor.getDouble(cursor.getColumnIndex(QUANTITY)));
                cv.put(MEASURE, cursor.getString(cursor.getColumnIndex(MEASURE)));
                cv.put(PRICE, cursor.getDouble(cursor.getColumnIndex(PRICE)));
                cv.put(SUM, cursor.getDouble(cursor.getColumnIndex(SUM)));
                cv.put(ITEM, cursor.getString(cursor.getColumnIndex(ITEM)));
                cv.put(POS_ITEM, cursor.getInt(cursor.getColumnIndex(POS_ITEM)));
                cv.put(VISIBLE, cursor.getInt(cursor.getColumnIndex(VISIBLE)));
                cv.put(NOTE, cursor.getString(cursor.getColumnIndex(NOTE)));
                cv.put(RATIO, cursor.getFloat(cursor.getColumnIndex(RATIO)));

                cv.put(NAME_ID, name_id);

                insert(TAB_SMETA_MAT, cv);
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    public void copyToObj(long old_id, long main_id, long object_id, String object) {

        ContentValues cv = new ContentValues();

        // Creates an object estimate from old_id: a new header, then copies of its work and
        // material rows linked to the object.
        Cursor cursor = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);
        cursor.moveToFirst();

        cv.put(DATE, cursor.getLong(cursor.getColumnIndex(DATE)));
        cv.put(START_DATE, cursor.getLong(cursor.getColumnIndex(START_DATE)));
        cv.put(END_DATE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
        // Both the name and the object name of the new header are the object string.
        cv.put(NAME, object);
        cv.put(OBJECT_NAME, object);
        cv.put(CLIENT, cursor.getLong(cursor.getColumnIndex(CLIENT)));
        cv.put(CONTRACTOR_NAME, "");
        cv.put(RATIO, "1");
        cv.put(PAY, "0");
        cv.put(NOTE, "");
        // Setting main_id and object_id keeps the copy out of the Names listings, which require
        // OBJECT_ID IS NULL.
        cv.put(MAIN_ID, main_id);
        cv.put(OBJECT_ID, object_id);

        // The new header's id becomes name_id of every copied row.
        long name_id = insert(TAB_NAMES, cv);

        cursor.close();

        Cursor cursorJob = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);

        cursorJob.moveToFirst();

        if (!cursorJob.isAfterLast()) {
            do {
                // Copies go through insertJob, so semicolons are stripped again and visibility is
                // taken from the new estimate. Each section's first copied row is visible, and
                // later rows follow it.
                insertJob(new MDSmeta(-1, cursorJob.getInt(cursorJob.getColumnIndex(POSITION)),
                        cursorJob.getString(cursorJob.getColumnIndex(TEXT)),
                        cursorJob.getDouble(cursorJob.getColumnIndex(QUANTITY)),
                        cursorJob.getString(cursorJob.getColumnIndex(MEASURE)),
                        cursorJob.getDouble(cursorJob.getColumnIndex(PRICE)),
                        cursorJob.getDouble(cursorJob.getColumnIndex(SUM)),
                        cursorJob.getString(cursorJob.getColumnIndex(ITEM)),
                        name_id,
                        cursorJob.getInt(cursorJob.getColumnIndex(CHECK_DONE)),
                        0.0,
                        cursorJob.getInt(cursorJob.getColumnIndex(POS_ITEM)),
                        cursorJob.getDouble(cursorJob.getColumnIndex(RATIO)),
                        cursorJob.getString(cursorJob.getColumnIndex(NOTE)),
                        main_id, object_id));
            } while (cursorJob.moveToNext());
        }

        cursorJob.close();

        Cursor cursorMat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);

        cursorMat.moveToFirst();

        if (!cursorMat.isAfterLast()) {
            do {
                // Material copies go through insertMat with the same ids and rules.
                insertMat(new MDSmeta(-1, cursorMat.getInt(cursorMat.getColumnIndex(POSITION)),
                        cursorMat.getString(cursorMat.getColumnIndex(TEXT)),
                        cursorMat.getDouble(cursorMat.getColumnIndex(QUANTITY)),
                        cursorMat.getString(cursorMat.getColumnIndex(MEASURE)),
                        cursorMat.getDouble(cursorMat.getColumnIndex(PRICE)),
                        cursorMat.getDouble(cursorMat.getColumnIndex(SUM)),
                        cursorMat.getString(cursorMat.getColumnIndex(ITEM)),
                        name_id,
                        cursorMat.getInt(cursorMat.getColumnIndex(CHECK_DONE)),
                        0.0,
                        cursorMat.getInt(cursorMat.getColumnIndex(POS_ITEM)),
                        cursorMat.getDouble(cursorMat.getColumnIndex(RATIO)),
                        cursorMat.getString(cursorMat.getColumnIndex(NOTE)),
                        main_id, object_id));
            } while (cursorMat.moveToNext());
        }

        cursorMat.close();
    }

    public void copyToSmeta(long old_id, String object) {

        ContentValues cv = new ContentValues();

        // Makes a separate estimate from old_id, outside any object, named after the given string.
        Cursor cursor = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);
        cursor.moveToFirst();

        cv.put(DATE, cursor.getLong(cursor.getColumnIndex(DATE)));
        cv.put(START_DATE, cursor.getLong(cursor.getColumnIndex(START_DATE)));
        cv.put(END_DATE, cursor.getLong(cursor.getColumnIndex(END_DATE)));
        cv.put(NAME, object);
        cv.put(OBJECT_NAME, object);
        cv.put(CLIENT, cursor.getLong(cursor.getColumnIndex(CLIENT)));
        cv.put(CONTRACTOR_NAME, "");
        cv.put(RATIO, "1");
        cv.put(PAY, "0");
        cv.put(NOTE, "");

        long name_id = insert(TAB_NAMES, cv);

        cursor.close();

        Cursor cursorJob = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);

        cursorJob.moveToFirst();
        // Clearing drops the header columns from the shared ContentValues before it is reused for
        // rows.
        cv.clear();

        if (!cursorJob.isAfterLast()) {
            do {
                cv.put(POSITION, cursorJob.getInt(cursorJob.getColumnIndex(POSITION)));
                cv.put(TEXT, cursorJob.getString(cursorJob.getColumnIndex(TEXT)));
                cv.put(QUANTITY, cursorJob.getDouble(cursorJob.getColumnIndex(QUANTITY)));
                cv.put(MEASURE, cursorJob.getString(cursorJob.getColumnIndex(MEASURE)));
                cv.put(PRICE, cursorJob.getDouble(cursorJob.getColumnIndex(PRICE)));
                cv.put(SUM, cursorJob.getDouble(cursorJob.getColumnIndex(SUM)));
                cv.put(ITEM, cursorJob.getString(cursorJob.getColumnIndex(ITEM)));
                cv.put(NAME_ID, name_id);
                // price_other starts at 0 in the copy; convertSmeta can fill it later.
                cv.put(PRICE_O, 0);
                cv.put(POS_ITEM, cursorJob.getInt(cursorJob.getColumnIndex(POS_ITEM)));
                // The row ratio is copied, so marked prices match the source.
                cv.put(RATIO, cursorJob.getDouble(cursorJob.getColumnIndex(RATIO)));
                cv.put(NOTE, cursorJob.getString(cursorJob.getColumnIndex(NOTE)));

                insert(TAB_SMETA_JOB, cv);
            } while (cursorJob.moveToNext());
        }

        cursorJob.close();

        Cursor cursorMat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?",
                new String[]{String.valueOf(old_id)}, null, null, null);

        cursorMat.moveToFirst();
        cv.clear();

        if (!cursorMat.isAfterLast()) {
            do {
                cv.put(POSITION, cursorMat.getInt(cursorMat.getColumnIndex(POSITION)));
                cv.put(TEXT, cursorMat.getString(cursorMat.getColumnIndex(TEXT)));
                cv.put(QUANTITY, cursorMat.getDouble(cursorMat.getColumnIndex(QUANTITY)));
                cv.put(MEASURE, cursorMat.getString(cursorMat.getColumnIndex(MEASURE)));
                cv.put(PRICE, cursorMat.getDouble(cursorMat.getColumnIndex(PRICE)));
                cv.put(SUM, cursorMat.getDouble(cursorMat.getColumnIndex(SUM)));
                cv.put(ITEM, cursorMat.getString(cursorMat.getColumnIndex(ITEM)));
                cv.put(NAME_ID, name_id);
                cv.put(PRICE_O, 0);
                cv.put(POS_ITEM, cursorMat.getInt(cursorMat.getColumnIndex(POS_ITEM)));
                cv.put(RATIO, cursorMat.getDouble(cursorMat.getColumnIndex(RATIO)));
                cv.put(NOTE, cursorMat.getString(cursorMat.getColumnIndex(NOTE)));

                insert(TAB_SMETA_MAT, cv);
            } while (cursorMat.moveToNext());
        }

        cursorMat.close();
    }

    public boolean Convert(long id) {

        boolean conv = false;

        try {
            // A missing estimate makes selectName return null. The resulting exception is caught,
            // and the estimate counts as not converted.
            conv = selectName(id).getConversion() == 1;
        } catch (NullPointerException ignored) {
        }

        return conv;
    }

    public String Cur(long id) {

        // Currency names from resources, indexed by the estimate's stored currency value.
        String[] cur = ctx.getResources().getStringArray(R.array.currency);

        // Only converted estimates use their own currency; the rest use the app default. The
        // shared field is updated either way.
        if (Convert(id))
            currency = cur[selectName(id).getCurrency()];
        else
            currency = PrefsUtil.currency();

        return currency;
    }

    // id сметы вне объекта по названию объекта (как его перечисляет List_object)
    public long nameId(String object) {
        // The lowest id among estimates outside objects with this object name, or -1 when none
        // exists.
        Cursor cursor = mDB.query(TAB_NAMES, null, OBJECT_ID + " IS NULL AND " + OBJECT_NAME + " = ?",
                new String[]{object}, null, null, ID);
        long id = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex(ID)) : -1;
        cursor.close();
        return id;
    }

    public boolean name_check(String name) {

        // Checks the name against every estimate, including those inside objects.
        Cursor cursor = mDB.query(TAB_NAMES, null, NAME + " = ?",
                new String[]{name}, null, null, null);

        boolean is = false;

        // True when at least one estimate already has exactly this name.
        if (cursor != null && cursor.moveToFirst()) {
            is = cursor.getCount() > 0;
        }

        cursor.close();

        return is;

    }

    public boolean duplicate_text_job(long id, String item, String text) {

        String[] select = {String.valueOf(id), item, text};

        String[] select_col = {ID, NAME_ID, ITEM, TEXT};

        // True when the same text already exists in this section of this estimate. The match is
        // exact and case-sensitive.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, select_col, NAME_ID + " = ? AND " + ITEM
                + " = ? AND " + TEXT + " = ?", select, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_text_mat(long id, String item, String text) {

        String[] select = {String.valueOf(id), item, text};

        String[] select_col = {ID, NAME_ID, ITEM, TEXT};

        // The same check for material rows of the estimate.
        Cursor cursor = mDB.query(TAB_SMETA_MAT, select_col, NAME_ID + " = ? AND "
                + ITEM + " = ? AND " + TEXT + " = ?", select, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_base_job(String item, String text) {

        String[] select = {item, text};

        String[] select_col = {ID, ITEM, TEXT};

        // True when the job base already holds this text in this section.
        Cursor cursor = mDB.query(TAB_BASE_JOB, select_col, ITEM + " = ? AND "
                + TEXT + " = ?", select, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_base_mat(String item, String text) {

        String[] select = {item, text};

        String[] select_col = {ID, ITEM, TEXT};

        // The same check against the materials base.
        Cursor cursor = mDB.query(TAB_BASE_MAT, select_col, ITEM + " = ? AND "
                + TEXT + " = ?", select, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_item_job(String item) {

        // True when the job base already has any row in this section.
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, ITEM + " = ?",
                new String[]{item}, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_item_mat(String item) {

        // True when the materials base already has this section.
        Cursor cursor = mDB.query(TAB_BASE_MAT, null, ITEM + " = ?",
                new String[]{item}, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_contractor(String name) {

        // Exact name match against existing contractors.
        Cursor cursor = mDB.query(TAB_CONTRACTORS, null, CONTRACTOR_NAME + " = ?",
                new String[]{name}, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_client(String name) {

        // Exact name match against existing clients.
        Cursor cursor = mDB.query(TAB_CLIENTS, null, CLIENT + " = ?", new String[]{name}, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public boolean duplicate_unit(String unit) {

        // Exact match against existing unit names.
        Cursor cursor = mDB.query(TAB_UNITS, null, UNIT + " = ?", new String[]{unit}, ID, null, null);

        boolean b = false;

        if (cursor != null && cursor.moveToFirst()) {

            b = cursor.getCount() > 0;

        }

        cursor.close();

        return b;
    }

    public int len_est(String table) {

        // Reads the last AUTOINCREMENT value SQLite issued for the table from sqlite_sequence.
        Cursor cursor = mDB.rawQuery("select seq from sqlite_sequence WHERE name = ?",
                new String[]{ table });
        cursor.moveToFirst();
        // The table must already have an entry in sqlite_sequence; with no row the cursor has
        // nothing to read.
        int len = cursor.getInt(0);
        cursor.close();

        return len;
    }


    private double percent_conv(double discount) {

        double disc;

        // Turns a percentage into a multiplier: 15 gives 1.15 and -20 gives 0.8.
        if (discount >= 0) {
            disc = discount / 100 + 1;
        } else {
            disc = 1 - Math.abs(discount) / 100;
        }

        // 0 maps to exactly 1.0.
        if (discount == 0.0)
            disc = 1.0;

        return disc;
    }

    public long minDoneDate(long name_id) {

        long smeta, mat;

        // The earliest completion date among work rows; MIN skips NULL dates.
        Cursor min_smeta = mDB.rawQuery("SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB + " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(name_id)});
        min_smeta.moveToFirst();
        smeta = min_smeta.getLong(0);
        min_smeta.close();

        Cursor min_mat = mDB.rawQuery("SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT + " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(name_id)});
        min_mat.moveToFirst();
        mat = min_mat.getLong(0);
        min_mat.close();

        // The code treats 0 as no date. It returns the earlier of the two dates when both exist,
        // whichever exists otherwise, and the current time when neither does.
        if (smeta != 0 && mat != 0)
            return Math.min(smeta, mat);
        else if (smeta != 0)
            return smeta;
        else if (mat != 0)
            return mat;
        else
            return new Date().getTime();
    }

    public long maxDoneDate(long name_id) {

        long smeta, mat;

        // The latest completion date among work rows, combined with the materials the same way as
        // in minDoneDate.
        Cursor max_smeta = mDB.rawQuery("SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB + " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(name_id)});
        max_smeta.moveToFirst();
        smeta = max_smeta.getLong(0);
        max_smeta.close();

        Cursor max_mat = mDB.rawQuery("SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT + " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(name_id)});
        max_mat.moveToFirst();
        mat = max_mat.getLong(0);
        max_mat.close();

        if (smeta != 0 && mat != 0)
            return Math.max(smeta, mat);
        else if (smeta != 0)
            return smeta;
        else if (mat != 0)
            return mat;
        else
            return new Date().getTime();
    }

    // заполнить пустые поля смет значениями по умолчанию
    public void set() {

        // Goes through every estimate and writes defaults into NULL fields, one update per missing
        // field.
        Cursor cursor = mDB.query(TAB_NAMES, null, null, null, null, null, ID);

        ContentValues cv = new ContentValues();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // Cleared for each estimate so that values set for the previous estimate are not
                // written again.
                cv.clear();
                // A missing ratio becomes "1", which the total methods treat as no ratio.
                if (cursor.getString(cursor.getColumnIndex(RATIO)) == null) {
                    cv.put(RATIO, "1");
                    mDB.update(TAB_NAMES, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }

                if (cursor.getString(cursor.getColumnIndex(PAY)) == null) {
                    cv.put(PAY, "0");
                    mDB.update(TAB_NAMES, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }

                if (cursor.getString(cursor.getColumnIndex(CONTRACTOR_NAME)) == null) {
                    cv.put(CONTRACTOR_NAME, "");
                    mDB.update(TAB_NAMES, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }

                if (cursor.getString(cursor.getColumnIndex(NOTE)) == null) {
                    cv.put(NOTE, "");
                    mDB.update(TAB_NAMES, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }

                // A missing or empty client becomes -1, the value used for no client.
                if (cursor.getString(cursor.getColumnIndex(CLIENT)) == null
                        || cursor.getString(cursor.getColumnIndex(CLIENT)).equals("")) {
                    cv.put(CLIENT, -1);
                    mDB.update(TAB_NAMES, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void set2() {

        // Rows with no section are placed in a default section, which gets number 1.
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, null, null, null, null, ID);

        ContentValues cv = new ContentValues();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // The ContentValues keeps the same two values for every such row, so it needs no
                // clearing.
                if (cursor.getString(cursor.getColumnIndex(ITEM)) == null) {
                    cv.put(ITEM, "ОБЩИЙ РАЗДЕЛ");
                    cv.put(POS_ITEM, "1");
                    mDB.update(TAB_SMETA_JOB, cv, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        Cursor cursor_m = mDB.query(TAB_SMETA_MAT, null, null, null, null, null, ID);

        ContentValues cv_m = new ContentValues();

        cursor_m.moveToFirst();
        if (!cursor_m.isAfterLast()) {
            do {
                // Material rows with a NULL note get an empty note.
                if (cursor_m.getString(cursor_m.getColumnIndex(NOTE)) == null) {
                    cv_m.put(NOTE, "");
                    mDB.update(TAB_SMETA_MAT, cv_m, ID + " = ?",
                            new String[]{String.valueOf(cursor_m.getLong(cursor_m.getColumnIndex(ID)))});
                }
            } while (cursor_m.moveToNext());
        }

        cursor_m.close();
    }

    public void delDoublPrice() {
        // For each (item, text) pair, keeps the row with the lowest _id in each base. Example: ids
        // 3 and 7 with equal item and text leave only 3.
        mDB.execSQL("DELETE FROM " + TAB_BASE_JOB + " WHERE _id NOT IN (SELECT min(_id) FROM " + TAB_BASE_JOB + " GROUP BY "
                + ITEM + " ," + TEXT + " )");

        mDB.execSQL("DELETE FROM " + TAB_BASE_MAT + " WHERE _id NOT IN (SELECT min(_id) FROM " + TAB_BASE_MAT + " GROUP BY "
                + ITEM + " ," + TEXT + " )");

    }

    // перевести платежи из старого строкового формата в JSON
    private void setGson(SQLiteDatabase mDB) {
        // делаем запрос всех данных из таблицы
        Cursor cursor = mDB.query(TAB_NAMES, new String[]{ID, PAYMENTS}, null, null, null, null, null);

        // Only the payments column is put, and it is overwritten for each row.
        ContentValues cv = new ContentValues();

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                // Every estimate is rewritten, not only the one whose parse failed in selectPay.
                String pay = cursor.getString(cursor.getColumnIndex(PAYMENTS));

                ArrayList<TPay> payList = new ArrayList<>();

                // An empty string becomes "[]".
                if (pay.length() != 0) {
                    // Payments are separated by one delimiter string and their fields by another;
                    // each payment must have at least four fields.
                    String[] list = pay.split("¦");

                    for (String s : list) {
                        String[] payStr = s.split("\uffeb");
                        // The second field must parse as a long, or this pass throws.
                        TPay tPay = new TPay(payStr[0], Long.parseLong(payStr[1]), payStr[2], payStr[3]);
                        payList.add(tPay);
                    }
                }

                // Stores Gson's JSON for the list, the form selectPay reads.
                cv.put(PAYMENTS, new Gson().toJson(payList));

                mDB.update(TAB_NAMES, cv, ID + " = ?",
                        new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))});


            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    // проставить main_id и object в позициях смет объектов
    public void setObj() {
        // Estimates that belong to an object, where both object_id and main_id are set.
        Cursor cursor = mDB.query(TAB_NAMES, null, OBJECT_ID + " NOT NULL AND " + MAIN_ID + " NOT NULL", null, null, null, null);

        ContentValues cv = new ContentValues();

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                String[] select = {String.valueOf(cursor.getLong(cursor.getColumnIndex(ID)))};

                //смета
                Cursor job = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?", select, null, null, null);
                job.moveToFirst();

                if (!job.isAfterLast()) {
                    do {
                        // Fills a row when either of its ids is NULL, copying both from its
                        // estimate header.
                        if (job.isNull(job.getColumnIndex(MAIN_ID)) | job.isNull(job.getColumnIndex(OBJECT_ID))) {
                            cv.put(MAIN_ID, cursor.getLong(cursor.getColumnIndex(MAIN_ID)));
                            cv.put(OBJECT_ID, cursor.getLong(cursor.getColumnIndex(OBJECT_ID)));
                            mDB.update(TAB_SMETA_JOB, cv, ID + " = ?",
                                    new String[]{String.valueOf(job.getLong(job.getColumnIndex(ID)))});
                        }
                    } while (job.moveToNext());
                }
                job.close();

                //расходники
                Cursor mat = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?", select, null, null, null);
                // The same fill for the estimate's material rows.
                mat.moveToFirst();

                if (!mat.isAfterLast()) {
                    do {
                        if (mat.isNull(mat.getColumnIndex(MAIN_ID)) | mat.isNull(mat.getColumnIndex(OBJECT_ID))) {
                            cv.put(MAIN_ID, cursor.getLong(cursor.getColumnIndex(MAIN_ID)));
                            cv.put(OBJECT_ID, cursor.getLong(cursor.getColumnIndex(OBJECT_ID)));
                            mDB.update(TAB_SMETA_MAT, cv, ID + " = ?",
                                    new String[]{String.valueOf(mat.getLong(mat.getColumnIndex(ID)))});
                        }
                    } while (mat.moveToNext());
                }
                mat.close();

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void setPay() {
        // Works through DBObjects, which provides the payments and totals of main estimates.
        DBObjects dbObjects = new DBObjects(ctx);

        Cursor cursor = mDB.query(TAB_MAIN_SMETA, null, null, null, null, null, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));

                // Payment values are text and are parsed as double before BigD.d.
                ArrayList<TPay> payList = dbObjects.selectPay(id);

                double payListDouble = 0.0;

                for (int i = 0; i < payList.size(); i++) {
                    payListDouble = payListDouble + BigD.d(Double.parseDouble(payList.get(i).getValue()));
                }

                // The main estimate's total is the sum of its work and material totals from
                // DBObjects.
                double sumJob = BigD.d(dbObjects.SJobMain(id) + dbObjects.SMatMain(id));

                // Marked paid only when both payments and total are nonzero and payments cover the
                // total. Example: 5000 against 4800 gives 1, and 0 against 0 gives 0.
                if (payListDouble != 0 && sumJob != 0 && payListDouble >= sumJob)
                    dbObjects.pay_update(id, 1);
                else
                    dbObjects.pay_update(id, 0);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void setPos() {
        Cursor names = null;
        try {
            ContentValues cv = new ContentValues();
            // Limited to estimates whose date is greater than the fixed threshold.
            names = mDB.query(TAB_NAMES, null, DATE + " > 1622500000000", null, null, null, ID);

            names.moveToFirst();
            do {
                long nameId = names.getLong(names.getColumnIndex(ID));

                // One row per section of the estimate, in current POS_ITEM order.
                Cursor jobList = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?",
                        new String[]{String.valueOf(nameId)}, ITEM, null, POS_ITEM);
                if (jobList != null && jobList.moveToFirst()) {
                    int i = 1;
                    do {
                        //запись на текущей закладке
                        cv.put(POS_ITEM, i);
                        // Sections are renumbered 1, 2, 3 in that order on all their rows.
                        // Example: 2, 5, 9 become 1, 2, 3.
                        mDB.update(TAB_SMETA_JOB, cv, NAME_ID + " = ? AND " + ITEM + " = ?",
                                new String[]{String.valueOf(nameId), jobList.getString(jobList.getColumnIndex(ITEM))});
                        i += 1;
                    } while (jobList.moveToNext());
                }
                jobList.close();

                Cursor matList = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?",
                        new String[]{String.valueOf(nameId)}, ITEM, null, POS_ITEM);
                if (matList != null && matList.moveToFirst()) {
                    int i = 1;
                    do {
                        //запись на текущей закладке
                        cv.put(POS_ITEM, i);
                        mDB.update(TAB_SMETA_MAT, cv, NAME_ID + " = ? AND " + ITEM + " = ?",
                                new String[]{String.valueOf(nameId), matList.getString(matList.getColumnIndex(ITEM))});
                        i += 1;
                    } while (matList.moveToNext());
                }
                matList.close();

            } while (names.moveToNext());
            names.close();

        } catch (Exception e) {
            // Any exception in the pass is reported to Firebase Crashlytics instead of reaching
            // the caller.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (names != null) names.close();
        }

    }

    public boolean empty_base() {

        // True when Names has no rows. close uses it to skip the backup.
        Cursor cursor = mDB.rawQuery("select * from " + TAB_NAMES, null);

        boolean is = true;

        if (cursor != null && cursor.moveToFirst())
            is = cursor.getCount() == 0;

        cursor.close();

        return is;
    }

    //************************ прежние имена, под которыми экраны вызывают методы выше ************************//

    // лист работ сметы
    public ArrayList<MDSmeta> list_job(long name_id) {
        // Screens get each row's own price (unmarked) and apply the ratio themselves.
        return out_list_est(name_id, TAB_SMETA_JOB, false);
    }

    // лист расходников сметы
    public ArrayList<MDSmeta> list_mat(long name_id) {
        return out_list_est(name_id, TAB_SMETA_MAT, false);
    }

    // удалить работу
    public void deleteSmetaJob(long id) {
        // Deletes one work row without renumbering; setPosJ does the renumbering afterwards.
        delete(TAB_SMETA_JOB, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // удалить расходник
    public void deleteSmetaMat(long id) {
        delete(TAB_SMETA_MAT, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // перенумеровать работы раздела после удаления (id -1 не удаляет ничего); опустевший раздел
    // освобождает свой номер
    public void setPosJ(long name_id, String item) {
        // Example: after deleting the second of three rows, positions 1 and 3 become 1 and 2.
        deleteEst(TAB_SMETA_JOB, -1, name_id, item);
        // When the section has no rows left, the remaining sections are renumbered so section
        // numbers stay continuous.
        if (LenGroupEst(TAB_SMETA_JOB, name_id, item) == 0) deleteItemEst(TAB_SMETA_JOB, name_id, item);
    }

    // перенумеровать расходники раздела после удаления
    public void setPosM(long name_id, String item) {
        deleteEst(TAB_SMETA_MAT, -1, name_id, item);
        if (LenGroupEst(TAB_SMETA_MAT, name_id, item) == 0) deleteItemEst(TAB_SMETA_MAT, name_id, item);
    }

    // удалить раздел работ
    public void deleteItemSmetaJob(long name_id, String item) {
        // Removes the whole section from the estimate's work rows and renumbers the other
        // sections.
        deleteItemEst(TAB_SMETA_JOB, name_id, item);
    }

    // удалить раздел расходников
    public void deleteItemSmetaMat(long name_id, String item) {
        deleteItemEst(TAB_SMETA_MAT, name_id, item);
    }

    // кол-во работ в разделе
    public int LenIJob(long name_id, String item) {
        // Counts the rows in one work section.
        return LenGroupEst(TAB_SMETA_JOB, name_id, item);
    }

    // кол-во расходников в разделе
    public int LenIMat(long name_id, String item) {
        return LenGroupEst(TAB_SMETA_MAT, name_id, item);
    }

    // кол-во разделов работ
    public int LenItemJob(long name_id) {
        // Counts the sections in the estimate's work rows.
        return QuantEstGroup(TAB_SMETA_JOB, name_id);
    }

    // кол-во разделов расходников
    public int LenItemMat(long name_id) {
        return QuantEstGroup(TAB_SMETA_MAT, name_id);
    }

    // кол-во работ в смете
    public int LenJob(long name_id) {
        // Counts the estimate's work rows directly with a COUNT query.
        return (int) DatabaseUtils.queryNumEntries(mDB, TAB_SMETA_JOB, NAME_ID + " = ?",
                new String[]{String.valueOf(name_id)});
    }

    // кол-во расходников в смете
    public int LenMat(long name_id) {
        return (int) DatabaseUtils.queryNumEntries(mDB, TAB_SMETA_MAT, NAME_ID + " = ?",
                new String[]{String.valueOf(name_id)});
    }

    // закрываем подключение к БД
    synchronized public void close() {

        // A backup is made before closing, unless the estimates table is empty.
        if (!empty_base()) new AutoBackup(ctx, DATABASE_NAME);

        // After this the instance cannot run queries; a new DBSmeta must be created.
        if (mDB != null)
            mDB.close();
    }

}
