/*
 * Stores and reads a set of linked records in one SQLite database: objects, main estimates, local
 * estimates, their job and material rows, reports, clients, contractors, units and company
 * preferences. The constructor opens a writable handle through SmetaDBHelper, most methods work
 * through the public mDB handle, and close must be the last call on an instance. Main estimates
 * link to objects through the object column, and local estimates and estimate rows link upward
 * through main_id and name_id; the delete methods follow those links by hand. The totals methods
 * read the conversion flag and coefficients of a main estimate through selectMain, and Cur and
 * SumTitleJob rewrite the shared currency field that SumTitleLocal later prints.
 */
package ru.obvador.foreman.objects.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.adapters.domain.ChildItem1;
import ru.obvador.foreman.objects.adapters.domain.Item1;
import ru.obvador.foreman.objects.adapters.domain.ParentItem1;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDPrefs;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.db.MDUnits;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Table and column names are held as constants. Four of them are public (DATABASE_NAME,
 * TAB_OBJECTS, TAB_MAIN_SMETA, TAB_UNITS) and the rest are private, while a few raw queries below
 * spell the table names out literally.
 */
public class DBObjects {
    public static final String DATABASE_NAME = "smeta.db";
    public static final String TAB_OBJECTS = "Objects";
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    private static final String TAB_REPORT_IMAGES = "Report_images";
    private static final String TAB_SMETA_JOB = "Smeta";
    private static final String TAB_SMETA_MAT = "Materials";
    private static final String TAB_SMETA_REPORTS = "Smeta_reports";
    private static final String TAB_CLIENTS = "Clients";
    private static final String TAB_NAMES = "Names";
    private static final String TAB_CONTRACTORS = "Contractors";
    private static final String TAB_BASE_JOB = "Base";
    private static final String TAB_BASE_MAT = "Base_materials";
    public static final String TAB_UNITS = "Units";
    private static final String TAB_PREFS = "Preferences";
    private static final String CLIENT_PHONE3 = "client_phone3";
    private static final String CLIENT_PHONE2 = "client_phone2";
    private static final String CLIENT_PHONE1 = "client_phone1";
    private static final String CLIENT_EMAIL = "client_email";
    private static final String CLIENT_ADDRESS2 = "client_address2";
    private static final String CLIENT_ADDRESS1 = "client_address1";
    private static final String QUANTITY = "quantity";
    private static final String RATIO = "ratio";
    private static final String RATIO_JOB = "ratio_job";
    private static final String RATIO_MAT = "ratio_mat";
    private static final String RATIO_PRICE = "ratio_price";
    private static final String SUM = "sum";
    private static final String NUM = "number";
    private static final String PAYMENTS = "payments";
    private static final String CHECK_DONE = "check_done";
    private static final String DATE_DONE = "date_done";
    private static final String ITEM = "item";
    private static final String PRICE = "price";
    private static final String PRICE_O = "price_other";
    private static final String NDS_VAR = "nds_var";
    private static final String NPD_VAR = "npd_var";
    private static final String NAME_PRICE_JOB = "name_price_job";
    private static final String NAME_PRICE_MAT = "name_price_mat";
    private static final String CLIENT_WEBSITE = "client_website";
    private static final String CONTRACTOR_WEBSITE = "contractor_website";
    private static final String ARCHIVE = "archive";
    private static final String RATIO_JOB_VIS = "ratio_job_vis";
    private static final String RATIO_MAT_VIS = "ratio_mat_vis";
    private static final String OBJECT_NAME = "object_name";
    private static final String CURRENCY = "currency";
    private static final String CUR_RATE = "currency_rate";
    private static final String CONVERSION = "conversion";
    private static final String NOTE = "note";
    private static final String CLIENT = "client";
    private static final String CONTRACTOR = "contractor";
    private static final String CONTRACTOR_ID = "contractor_id";
    private static final String CONTRACTOR_EMAIL = "contractor_email";
    private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    private static final String NAME_ID = "name_id";
    private static final String MAIN_ID = "main_id";
    private static final String PATH = "path_uri";
    private static final String TEXT = "text";
    private static final String MEASURE = "measure";
    private static final String ID = "_id";
    private static final String TYPE = "type";
    private static final String IMAGES = "images";
    private static final String URI = "images_uri";
    private static final String THUMB = "thumbnail";
    private static final String NAME = "name";
    private static final String DATE = "date";
    private static final String UNIT = "unit";
    private static final String LOGO = "logo";
    private static final String COMPANY = "company";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String PAY = "payment";
    private static final String PREPAY = "prepay";
    private static final String POS_ITEM = "pos_item";
    private static final String POSITION = "position";
    private static final String VISIBLE = "visible";
    /**
     * The column that links rows to an object is named "object", so code filtering by object id
     * must use this constant and not an object_id spelling.
     */
    private static final String OBJECT_ID = "object";
    private static final String RELATION = "relation";
    /**
     * Open writable handle shared by every query of this instance. It is public, so callers can
     * run their own statements on it, and it stays usable until close runs.
     */
    public SQLiteDatabase mDB;
    private Context ctx;
    /**
     * Currency label used in the total strings. It starts as the preference value and is
     * overwritten by Cur, so SumTitleLocal prints whatever currency the last Cur or SumTitleJob
     * call left here.
     */
    private String currency;

    /**
     * The database is opened in the constructor, so each new instance holds an open handle until
     * close is called. The currency label is read once here from the preferences.
     */
    public DBObjects(Context ctx) {
        this.ctx = ctx;
        SmetaDBHelper mDBHelper = new SmetaDBHelper(ctx);
        mDB = mDBHelper.getWritableDatabase();
        currency = PrefsUtil.currency();
    }

    //Добавление объекта
    public long insert(String table, ContentValues dates) {
        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        // The insertObject, insertMain, insertNameLocal, insertContr and insertClient methods pass
        // this id on to their callers.
        return mDB.insert(table, null, dates);
    }

    //Обновить данные
    public long update(String table, ContentValues dates, String where, String[] args) {
        // Returns the number of rows changed, with the int from SQLiteDatabase.update widened to
        // long; 0 means no row matched the where clause.
        return mDB.update(table, dates, where, args);
    }

    public void delete(String table, String where, String[] args) {
        // The row count returned by SQLiteDatabase.delete is dropped, so callers cannot tell
        // whether anything matched.
        mDB.delete(table, where, args);
    }

    //Добавление объекта
    public long insertObject(MDObject object) {
        // Only the date and name are written. The archive flag and the other columns take whatever
        // defaults the table defines.
        ContentValues cv = new ContentValues();
        cv.put(DATE, object.getDate());
        cv.put(NAME, object.getName());
        return insert(TAB_OBJECTS, cv);
    }

    //Добавляем смету
    public long insertMain(MDMain main) {
        // The client and contractor are stored as ids, and the object id ties the estimate to its
        // object so that names_main, getNum and deleteObject can find it by that column.
        // Coefficients, conversion and payments are not set here.
        ContentValues cv = new ContentValues();
        cv.put(DATE, main.getDate());
        cv.put(START_DATE, main.getDate_start());
        cv.put(END_DATE, main.getDate_end());
        cv.put(NUM, main.getNum());
        cv.put(NAME, main.getName());
        cv.put(CLIENT, main.getClient());
        cv.put(CONTRACTOR_ID, main.getContractor_id());
        cv.put(OBJECT_ID, main.getObject_id());
        return insert(TAB_MAIN_SMETA, cv);
    }

    /**
     * One date value fills the creation, start and end columns. The contractor, ratio, payment and
     * note columns get fixed starting values instead of values from the model.
     */
    public long insertNameLocal(MDNameLocal name) {
        ContentValues cv = new ContentValues();
        cv.put(DATE, name.getDate());
        cv.put(START_DATE, name.getDate());
        cv.put(END_DATE, name.getDate());
        cv.put(NAME, name.getName());
        cv.put(OBJECT_NAME, name.getObject());
        cv.put(CLIENT, name.getClient());
        cv.put(CONTRACTOR, "");
        // The ratio starts at "1" and the payment at "0", passed as text; the column types decide
        // how SQLite stores them.
        cv.put(RATIO, "1");
        cv.put(PAY, "0");
        cv.put(NOTE, "");
        // A main or object id of 0 is stored as NULL rather than 0, so a row created without a
        // parent has no link. For example, main id 0 writes NULL and main id 7 writes 7.
        cv.put(MAIN_ID, name.getMain_id() == 0 ? null : name.getMain_id());
        cv.put(OBJECT_ID, name.getObject_id() == 0 ? null : name.getObject_id());
        return insert(TAB_NAMES, cv);
    }

    //Добавляем контрагента
    public long insertContr(MDContractor contr) {
        // Only the first address column is written; contractor_address2 is left unset.
        ContentValues cv = new ContentValues();
        cv.put(CONTRACTOR, contr.getName());
        cv.put(CONTRACTOR_ADDRESS1, contr.getAddress());
        cv.put(CONTRACTOR_EMAIL, contr.getEmail());
        cv.put(CONTRACTOR_PHONE1, contr.getPhone1());
        cv.put(CONTRACTOR_PHONE2, contr.getPhone2());
        cv.put(CONTRACTOR_PHONE3, contr.getPhone3());
        cv.put(CONTRACTOR_WEBSITE, contr.getWeb_site());

        return insert(TAB_CONTRACTORS, cv);
    }

    //Добавляем клиента
    public long insertClient(MDClient client) {
        // Unlike insertContr, no website column is written here, and client_address2 is not
        // written either.
        ContentValues cv = new ContentValues();
        cv.put(CLIENT, client.getClientName());
        cv.put(CLIENT_ADDRESS1, client.getClient_address());
        cv.put(CLIENT_EMAIL, client.getClient_email());
        cv.put(CLIENT_PHONE1, client.getClient_phone1());
        cv.put(CLIENT_PHONE2, client.getClient_phone2());
        cv.put(CLIENT_PHONE3, client.getClient_phone3());
        return insert(TAB_CLIENTS, cv);
    }

    //Обновляем контрагента
    public void updateContr(MDContractor contr) {
        // Every contact field is overwritten, with NULL where the model returns null. The row is
        // matched by the model's own id.
        ContentValues cv = new ContentValues();
        long id = contr.getID();

        cv.put(CONTRACTOR, contr.getName());
        cv.put(CONTRACTOR_ADDRESS1, contr.getAddress());
        cv.put(CONTRACTOR_EMAIL, contr.getEmail());
        cv.put(CONTRACTOR_PHONE1, contr.getPhone1());
        cv.put(CONTRACTOR_PHONE2, contr.getPhone2());
        cv.put(CONTRACTOR_PHONE3, contr.getPhone3());
        cv.put(CONTRACTOR_WEBSITE, contr.getWeb_site());
        String where = ID + " = ?";
        update(TAB_CONTRACTORS, cv, where, new String[]{id + ""});
    }

    //Обновляем клиента
    public void updateClient(MDClient client) {
        // Same pattern as updateContr, applied to the clients table; no website column is
        // involved.
        ContentValues cv = new ContentValues();
        long id = client.getClientID();

        cv.put(CLIENT, client.getClientName());
        cv.put(CLIENT_ADDRESS1, client.getClient_address());
        cv.put(CLIENT_EMAIL, client.getClient_email());
        cv.put(CLIENT_PHONE1, client.getClient_phone1());
        cv.put(CLIENT_PHONE2, client.getClient_phone2());
        cv.put(CLIENT_PHONE3, client.getClient_phone3());
        String where = ID + " = ?";
        update(TAB_CLIENTS, cv, where, new String[]{id + ""});
    }

    /**
     * Links a main estimate to a contractor by writing the contractor id. id_obj is the main
     * estimate's own _id, not an object id.
     */
    public void updateNameContr(long id_obj, long id_contr) {
        ContentValues cv = new ContentValues();
        cv.put(CONTRACTOR_ID, id_contr);
        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id_obj + ""});
    }

    /**
     * Writes the client id into the client column of the main estimate, the same column that
     * insertMain fills and selectMain reads back with getLong.
     */
    public void updateNameClient(long id_obj, long id_client) {
        ContentValues cv = new ContentValues();
        cv.put(CLIENT, id_client);
        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id_obj + ""});
    }

    //Update object name
    public void updateObjectName(MDObject object) {
        // Rewrites the date and name of the object row. The archive flag changes only through
        // archive_update.
        ContentValues cv = new ContentValues();
        long id = object.getID();
        cv.put(DATE, object.getDate());
        cv.put(NAME, object.getName());

        String where = ID + " = ?";
        update(TAB_OBJECTS, cv, where, new String[]{id + ""});
    }

    /**
     * Updates the descriptive fields of a main estimate, including the note. The contractor,
     * object link, coefficients and tax flags are not touched and keep their stored values.
     */
    public void updateNameMain(MDMain main) {
        ContentValues cv = new ContentValues();
        long id = main.getID();
        cv.put(DATE, main.getDate());
        cv.put(START_DATE, main.getDate_start());
        cv.put(END_DATE, main.getDate_end());
        cv.put(NUM, main.getNum());
        cv.put(NAME, main.getName());
        cv.put(CLIENT, main.getClient());
        cv.put(NOTE, main.getNote());

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    /**
     * Renames a local estimate; no other column of the row changes.
     */
    public void updateNameLocal(MDNameLocal name) {
        ContentValues cv = new ContentValues();
        long id = name.getID();
        cv.put(NAME, name.getName());

        String where = ID + " = ?";
        update(TAB_NAMES, cv, where, new String[]{id + ""});
    }

    /**
     * Stores the nds_var mode of a main estimate. selectMain reads it back, and Sum_nds adds tax
     * only when the value is 2.
     */
    public void updateNDS(long id, int var) {
        ContentValues cv = new ContentValues();
        cv.put(NDS_VAR, var);

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    /**
     * Same as updateNDS for the npd_var column. This class only reads that value back, in
     * selectMain and names_main.
     */
    public void updateNPD(long id, int var) {
        ContentValues cv = new ContentValues();
        cv.put(NPD_VAR, var);

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    /**
     * Writes the payment flag of a main estimate, matched by its _id.
     */
    public void pay_update(long id, int var) {
        ContentValues cv = new ContentValues();
        cv.put(PAY, var);

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    /**
     * The archive flag lives on the object row, not on the estimate. objects lists rows with 0 and
     * object_archive lists rows with 1, so any other value appears in neither list.
     */
    public void archive_update(long id, int var) {
        ContentValues cv = new ContentValues();
        cv.put(ARCHIVE, var);

        String where = ID + " = ?";
        update(TAB_OBJECTS, cv, where, new String[]{id + ""});
    }

    /**
     * Stores the job coefficient. The totals treat 0 and 1 as no coefficient, so writing 0 leaves
     * job totals unscaled everywhere except Sum_nds, which multiplies by it directly.
     */
    public void ratio_job_update(long id, double dbl) {
        ContentValues cv = new ContentValues();
        cv.put(RATIO_JOB, dbl);

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    /**
     * Material counterpart of ratio_job_update. It is read by SumMatMain, the material sum
     * methods, RatioMat and Sum_nds.
     */
    public void ratio_mat_update(long id, double dbl) {
        ContentValues cv = new ContentValues();
        cv.put(RATIO_MAT, dbl);

        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, cv, where, new String[]{id + ""});
    }

    //Удаление объекта
    public void deleteObject(long id) {
        // Removes an object and what hangs off it. First its own row goes, then the main
        // estimates, local estimates, job, material and report rows in this database whose object
        // column holds its id.
        String where = ID + " = ?";
        delete(TAB_OBJECTS, where, new String[]{id + ""});
        String where_main = OBJECT_ID + " = ?";
        mDB.delete(TAB_MAIN_SMETA, where_main, new String[]{id + ""});
        mDB.delete(TAB_NAMES, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_JOB, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_MAT, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_REPORTS, where_main, new String[]{id + ""});
        // Rows in other stores are cleared as well. This covers each table that DBSave.list_object
        // returns for this object, the names and finance rows through DBFin, and the notes through
        // DBNotes, all filtered by the same object column.
        DBSave mDBS = new DBSave(ctx);
        ArrayList<MDItem> itemsS = new ArrayList<>(mDBS.list_object(id));
        for (int i = 0; i < itemsS.size(); i++) {
            MDItem items = itemsS.get(i);
            mDBS.mDB.delete(items.getTable(), where_main, new String[]{id + ""});
        }
        DBFin mDBf = new DBFin(ctx);
        mDBf.mDB.delete(TAB_NAMES, where_main, new String[]{id + ""});
        mDBf.mDB.delete("Finance", where_main, new String[]{id + ""});
        DBNotes mDBn = new DBNotes(ctx);
        mDBn.mDB.delete("note", where_main, new String[]{id + ""});
        // The three helper instances opened above are closed here; this instance's own handle
        // stays open.
        mDBS.close();
        mDBf.close();
        mDBn.close();
    }

    //Удаление отчета
    public void deleteReport(long id) {
        // Deletes only the report row with this id.
        String where = ID + " = ?";
        delete(TAB_SMETA_REPORTS, where, new String[]{id + ""});
    }

    //Удаление сметы
    public void deleteMain(long id) {
        // Deleting a main estimate cascades by main_id to its local estimates, job rows, material
        // rows and reports. The object row stays.
        String where = ID + " = ?";
        delete(TAB_MAIN_SMETA, where, new String[]{id + ""});
        String where_main = MAIN_ID + " = ?";
        mDB.delete(TAB_NAMES, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_JOB, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_MAT, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_REPORTS, where_main, new String[]{id + ""});
    }

    /**
     * Deleting a local estimate removes its job, material and report rows by name_id. The main
     * estimate and the rows of its other local estimates remain.
     */
    public void deleteNameLocal(long id) {
        String where = ID + " = ?";
        delete(TAB_NAMES, where, new String[]{id + ""});
        String where_main = NAME_ID + " = ?";
        mDB.delete(TAB_SMETA_JOB, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_MAT, where_main, new String[]{id + ""});
        mDB.delete(TAB_SMETA_REPORTS, where_main, new String[]{id + ""});
    }

    /**
     * Returns only the id and name of each contractor, sorted by the contractor column; an empty
     * table gives an empty list.
     */
    public ArrayList<MDContractor> List_contractor() {
        Cursor c = mDB.query(TAB_CONTRACTORS, null, null, null, null, null, CONTRACTOR);
        long id;
        String contr;
        ArrayList<MDContractor> contractors = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                contr = c.getString(c.getColumnIndex(CONTRACTOR));
                contractors.add(new MDContractor(id, contr));
            } while (c.moveToNext());
        }
        // The cursor is closed on both paths, including when the query returned no rows.
        c.close();
        return contractors;
    }

    /**
     * Same shape as List_contractor for clients: id and name only, sorted by client name.
     */
    public ArrayList<MDClient> List_clients() {
        Cursor c = mDB.query(TAB_CLIENTS, null, null, null, null, null, CLIENT);
        long id;
        String client;
        ArrayList<MDClient> clients = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                client = c.getString(c.getColumnIndex(CLIENT));
                clients.add(new MDClient(id, client));
            } while (c.moveToNext());
        }
        c.close();
        return clients;
    }

    /**
     * Collects the ids of the local estimates under one main estimate. The id is concatenated into
     * the selection in quotes, and an id with no children gives an empty list.
     */
    public List<Long> ListLocalEst(long id) {
        String selection = MAIN_ID + " = " + "'" + id + "'";
        Cursor c = mDB.query(TAB_NAMES, null, selection, null, null, null, null);
        List<Long> id_est = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id_est.add(c.getLong(c.getColumnIndex(ID)));
            } while (c.moveToNext());
        }
        c.close();
        return id_est;
    }

    /**
     * Collects the ids of the main estimates of one object, using the same quoted-selection
     * pattern as ListLocalEst.
     */
    public List<Long> ListMainEst(long id) {
        String selection = OBJECT_ID + " = " + "'" + id + "'";
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, selection, null, null, null, null);
        List<Long> id_est = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id_est.add(c.getLong(c.getColumnIndex(ID)));
            } while (c.moveToNext());
        }
        c.close();
        return id_est;
    }

    //Список для акта
    public ArrayList<MDSmeta> akt_list_job(String table, long id, long name_id, long dtime, long dtime1) {
        // Builds the flat list for an act. Only rows of the given main and local estimate that are
        // marked done and whose done date lies between dtime and dtime1 inclusive are selected,
        // ordered by section position and then row position.
        String[] id2 = {String.valueOf(id), String.valueOf(name_id), String.valueOf("1"), String.valueOf(dtime), String.valueOf(dtime1)};
        String where = MAIN_ID + " = ? AND " + NAME_ID + " = ? AND " + CHECK_DONE + " = ? AND " + DATE_DONE + " BETWEEN ? AND ?";
        // Grouping by _id keeps one result per row. The table name is a parameter, so the same
        // method serves both the job and the material tables.
        Cursor c = mDB.query(table, null, where, id2, ID, null, POS_ITEM + ", " + POSITION);

        long id1;
        String item = "";
        String text;
        double quantity;
        String measure;
        double cost;
        double new_cost;
        double sum;
        int position;
        int pos_item;
        long pos_id;
        int numeration = 0;
        double c_item = 0;
        int visible;
        int available;
        double ratio;
        double price_other;
        String note;
        ArrayList<MDSmeta> itemsSmet = new ArrayList<>();
        //Если нумерация сметы
        String numeration_smeta = PrefsUtil.numeration_smeta();
        // Conversion is looked up once before the loop. For a converted estimate, prices and sums
        // come from price_other instead of the stored price and sum.
        boolean converted = Convert(id);
        if (c != null && c.moveToFirst()) {
            // new_item holds the section name of the previous row and starts empty. A first row
            // with a non-empty section name therefore opens a header without a preceding subtotal.
            String new_item = "";
            do {
                id1 = c.getLong(c.getColumnIndex(ID));
                position = c.getInt(c.getColumnIndex(POSITION));
                pos_item = c.getInt(c.getColumnIndex(POS_ITEM));
                item = c.getString(c.getColumnIndex(ITEM));
                text = c.getString(c.getColumnIndex(TEXT));
                quantity = c.getDouble(c.getColumnIndex(QUANTITY));
                measure = c.getString(c.getColumnIndex(MEASURE));
                cost = c.getDouble(c.getColumnIndex(PRICE));
                pos_id = c.getLong(c.getColumnIndex(NAME_ID));
                available = c.getInt(c.getColumnIndex(CHECK_DONE));
                // The dtime parameter is reused to hold each row's done date; the query above had
                // already consumed the original value.
                dtime = c.getLong(c.getColumnIndex(DATE_DONE));
                price_other = c.getDouble(c.getColumnIndex(PRICE_O));
                ratio = c.getDouble(c.getColumnIndex(RATIO));
                sum = c.getDouble(c.getColumnIndex(SUM));
                visible = c.getInt(c.getColumnIndex(VISIBLE));
                note = c.getString(c.getColumnIndex(NOTE));

                // A change of section name closes the previous section with a "sum" entry carrying
                // its subtotal and resets the subtotal. It then opens the new section with an
                // "item" header whose id is -1.
                if (!item.equals(new_item))
                {
                    if (!new_item.equals(""))
                    {
                        itemsSmet.add(new MDSmeta(c_item, "sum"));
                        c_item = 0;
                    }
                    itemsSmet.add(new MDSmeta(-1L, item, visible, pos_item, "item"));
                    if (numeration_smeta.equals("items")) {
                        numeration = 0;
                        new_item = item;
                    }
                    else new_item = item;
                }
                // Example with rows in sections A, A, B: under the "items" preference they are
                // numbered 1, 2, then 1; under any other value they run 1, 2, 3.
                numeration += 1;
                new_cost = cost * ratio;
                // Example for a converted estimate: price_other 10, quantity 3 and ratio 1.2 give
                // a unit price of 12 and a sum of 36, replacing the stored sum. Otherwise the unit
                // price is price times ratio and the stored sum is kept.
                if (converted) {
                    new_cost = price_other * ratio;
                    sum = price_other * quantity * ratio;
                }
                // Example: section A with row sums 100 and 50, then section B with 30, yields
                // header A, two elements, sum 150, header B, one element, sum 30.
                c_item += sum;
                itemsSmet.add(new MDSmeta(id1, position, text, quantity, measure, new_cost, sum, pos_id, numeration, available, dtime, price_other, visible, ratio, note, "element"));

                // The last row closes its section here, because no later change of section would
                // emit the final subtotal.
                if (c.isLast()) {
                    itemsSmet.add(new MDSmeta(c_item, "sum"));
                }
            } while (c.moveToNext());
        }
        c.close();
        return itemsSmet;
    }

    //локальные сметы с выполненными за период работами
    public List<Long> List_smet_akt(long id, long date0, long date1) {
        // Grouping by name_id lists each local estimate once if it has at least one done job row
        // in the date range. Only the job table is checked, not materials.
        String[] id2 = {String.valueOf(id), String.valueOf("1"), String.valueOf(date0), String.valueOf(date1)};
        Cursor c = mDB.query(TAB_SMETA_JOB, null, MAIN_ID + " = ? AND " + CHECK_DONE + " = ? AND " + DATE_DONE + " BETWEEN ? AND ?", id2, NAME_ID, null, null);
        List<Long> id_est = new ArrayList<Long>();
        if (c != null && c.moveToFirst()) {
            do {
                id_est.add(c.getLong(c.getColumnIndex(NAME_ID)));
            } while (c.moveToNext());
        }
        c.close();
        return id_est;
    }

    //Есть ли хоть одна работа для акта
    public boolean done_job_akt(long id) {
        // The id is embedded as quoted text in the where clause. Any matching done job row makes
        // the count non-zero and the result true.
        String where = MAIN_ID + " = " + "'" + id + "' AND " + CHECK_DONE + " = '1'";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, where, null, null, null, null);
        c.moveToFirst();
        if (c.getCount() != 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    //Есть ли хоть один материал для акта
    public boolean done_mat_akt(long id) {
        // Material counterpart of done_job_akt: true when at least one material row of the main
        // estimate is marked done.
        String where = MAIN_ID + " = " + "'" + id + "' AND " + CHECK_DONE + " = '1'";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, where, null, null, null, null);
        c.moveToFirst();
        if (c.getCount() != 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    //Информация о конторе
    public MDPrefs Prefs_info() {
        // Company settings live in the row with _id 1. When that row is missing, a row holding
        // only the contractor name from the preferences is inserted, and this call returns a blank
        // MDPrefs with a null logo.
        MDPrefs prefs;
        Cursor c = mDB.query(TAB_PREFS, null, ID + " = ?", new String[]{1 + ""}, null, null, null);
        if (c.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put(CONTRACTOR, PrefsUtil.contractor());
            insert(TAB_PREFS, cv);
            prefs = new MDPrefs(null, "", "", "", "", "", "", "", "", "");
        } else {
            c.moveToFirst();
            // The logo comes back as raw bytes; the other fields are text columns of the same row.
            byte[] logo = c.getBlob(c.getColumnIndex(LOGO));
            String price_job = c.getString(c.getColumnIndex(NAME_PRICE_JOB));
            String price_mat = c.getString(c.getColumnIndex(NAME_PRICE_MAT));
            String company = c.getString(c.getColumnIndex(CONTRACTOR));
            String address = c.getString(c.getColumnIndex(CONTRACTOR_ADDRESS1));
            String email = c.getString(c.getColumnIndex(CONTRACTOR_EMAIL));
            String phone1 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE1));
            String phone2 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE2));
            String phone3 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE3));
            String webSite = c.getString(c.getColumnIndex(CONTRACTOR_WEBSITE));
            prefs = new MDPrefs(logo, price_job, price_mat, company, address, email, phone1, phone2, phone3, webSite);
        }
        c.close();
        return prefs;
    }

    //Информация о контрагенте
    public MDContractor selectContractor(long id) {
        // A missing contractor yields a placeholder with id -1 and empty strings rather than null,
        // so callers can test the id.
        Cursor c = mDB.query(TAB_CONTRACTORS, null, ID + " = ?", new String[]{id + ""}, null, null, null);
        if (c != null && c.moveToFirst())
        {
            String contr = c.getString(c.getColumnIndex(CONTRACTOR));
            String address = c.getString(c.getColumnIndex(CONTRACTOR_ADDRESS1));
            String email = c.getString(c.getColumnIndex(CONTRACTOR_EMAIL));
            String phone1 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE1));
            String phone2 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE2));
            String phone3 = c.getString(c.getColumnIndex(CONTRACTOR_PHONE3));
            String webSite = c.getString(c.getColumnIndex(CONTRACTOR_WEBSITE));
            c.close();
            return new MDContractor(id, contr, address, email, phone1, phone2, phone3, webSite);
        }
        c.close();
        return new MDContractor(-1, "", "", "", "", "", "", "");
    }

    //Информация о клиенте
    public MDClient selectClient(long id) {
        // Same lookup as selectContractor, but the id is concatenated into the selection. A
        // missing client gives id -1 and empty fields.
        String selection = ID + " = '" + id + "'";
        Cursor c = mDB.query(TAB_CLIENTS, null, selection, null, null, null, null);
        if (c != null && c.moveToFirst())
        {
            String client = c.getString(c.getColumnIndex(CLIENT));
            String address = c.getString(c.getColumnIndex(CLIENT_ADDRESS1));
            String email = c.getString(c.getColumnIndex(CLIENT_EMAIL));
            String phone1 = c.getString(c.getColumnIndex(CLIENT_PHONE1));
            String phone2 = c.getString(c.getColumnIndex(CLIENT_PHONE2));
            String phone3 = c.getString(c.getColumnIndex(CLIENT_PHONE3));
            c.close();
            return new MDClient(id, client, address, email, phone1, phone2, phone3);
        }
        c.close();
        return new MDClient(-1, "", "", "", "", "", "");
    }

    //Данные объекта
    public MDObject selectObject(long id) {
        // When no object row matches, the result keeps the requested id with date 0, an empty name
        // and archive 0, so a missing object cannot be told apart by its id.
        Cursor c = mDB.query(TAB_OBJECTS, null, ID + " = ?", new String[]{id + ""}, null, null, DATE);
        long date = 0;
        String name = "";
        int archive = 0;

        if (c != null && c.moveToFirst()) {
            date = c.getLong(c.getColumnIndex(DATE));
            name = c.getString(c.getColumnIndex(NAME));
            archive = c.getInt(c.getColumnIndex(ARCHIVE));
        }
        c.close();
        return new MDObject(id, date, name, archive);
    }

    //Данные сметы
    public MDMain selectMain(long id) {
        // Reads every column of a main estimate into MDMain, or returns null when the id matches
        // no row. Convert, Cur and the Ratio and Sum methods call getters on this result directly,
        // so they need an existing main id.
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, ID + " = ?", new String[]{id + ""}, null, null, DATE);
        if (c != null && c.moveToFirst())
        {
            long date = c.getLong(c.getColumnIndex(DATE));
            long date_start = c.getLong(c.getColumnIndex(START_DATE));
            long date_end = c.getLong(c.getColumnIndex(END_DATE));
            int num = c.getInt(c.getColumnIndex(NUM));
            String name = c.getString(c.getColumnIndex(NAME));
            double ratio_job = c.getDouble(c.getColumnIndex(RATIO_JOB));
            double ratio_mat = c.getDouble(c.getColumnIndex(RATIO_MAT));
            int pay = c.getInt(c.getColumnIndex(PAY));
            int nds = c.getInt(c.getColumnIndex(NDS_VAR));
            int npd = c.getInt(c.getColumnIndex(NPD_VAR));
            long client = c.getLong(c.getColumnIndex(CLIENT));
            long contractor = c.getLong(c.getColumnIndex(CONTRACTOR_ID));
            String note = c.getString(c.getColumnIndex(NOTE));
            int convers = c.getInt(c.getColumnIndex(CONVERSION));
            double cur_rate = c.getDouble(c.getColumnIndex(CUR_RATE));
            int cur = c.getInt(c.getColumnIndex(CURRENCY));
            int arch = c.getInt(c.getColumnIndex(ARCHIVE));
            String pays = c.getString(c.getColumnIndex(PAYMENTS));
            long object = c.getLong(c.getColumnIndex(OBJECT_ID));
            c.close();
            return new MDMain(id, date, date_start, date_end, num, name, ratio_job, ratio_mat, pay, nds, npd, client, contractor, note, convers, cur_rate, cur, arch, pays, object);
        }
        c.close();
        return null;
    }

    public MDNameLocal selectNameLocal(long id) {
        // Unlike selectMain, this does not check the moveToFirst result, so the id must exist. The
        // row supplies the coefficients, conversion, currency, visibility flags and parent ids of
        // a local estimate.
        Cursor c = mDB.query(TAB_NAMES, null, ID + " = ?", new String[]{id + ""}, null, null, DATE);
        c.moveToFirst();
        long date = c.getLong(c.getColumnIndex(DATE));
        String name = c.getString(c.getColumnIndex(NAME));
        double ratio = c.getDouble(c.getColumnIndex(RATIO));
        double ratio_mat = c.getDouble(c.getColumnIndex(RATIO_MAT));
        int pay = c.getInt(c.getColumnIndex(PAY));
        String obj = c.getString(c.getColumnIndex(OBJECT_NAME));
        long client = c.getLong(c.getColumnIndex(CLIENT));
        String contractor = c.getString(c.getColumnIndex(CONTRACTOR));
        String note = c.getString(c.getColumnIndex(NOTE));
        int convers = c.getInt(c.getColumnIndex(CONVERSION));
        double cur_rate = c.getDouble(c.getColumnIndex(CUR_RATE));
        int cur = c.getInt(c.getColumnIndex(CURRENCY));
        int arch = c.getInt(c.getColumnIndex(ARCHIVE));
        int ratio_job_vis = c.getInt(c.getColumnIndex(RATIO_JOB_VIS));
        int ratio_mat_vis = c.getInt(c.getColumnIndex(RATIO_MAT_VIS));
        String pays = c.getString(c.getColumnIndex(PAYMENTS));
        long main_id = c.getLong(c.getColumnIndex(MAIN_ID));
        long object_id = c.getLong(c.getColumnIndex(OBJECT_ID));
        c.close();
        return new MDNameLocal(id, date, name, ratio, ratio_mat, pay, obj, client, contractor, note, convers, cur_rate, cur, arch, ratio_job_vis, ratio_mat_vis, pays, main_id, object_id);
    }

    // add payments
    public void insertPay(long id, String addr) {
        // The payments column holds the whole payment list as one string, which selectPay parses
        // as a JSON array of TPay. Each call replaces the previous list.
        ContentValues values = new ContentValues();
        values.put(PAYMENTS, addr);
        String where = ID + " = ?";
        update(TAB_MAIN_SMETA, values, where, new String[]{id + ""});
    }

    //платежи
    public ArrayList<TPay> selectPay(long id) {
        // Reads the payments string of a main estimate and parses it with Gson into a TPay list.
        // The TypeToken gives Gson the generic element type.
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, ID + " = ?", new String[]{id + ""}, null, null, DATE);
        c.moveToFirst();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<TPay>>() {
        }.getType();
        ArrayList<TPay> pays;
        pays = gson.fromJson(c.getString(c.getColumnIndex(PAYMENTS)), type);
        // An empty string yields a fresh empty list regardless of what Gson returned for it, so
        // sum_prepay and pay can iterate the result.
        if (c.getString(c.getColumnIndex(PAYMENTS)).length() == 0)
            pays = new ArrayList<TPay>();
        c.close();
        return pays;
    }

    //Создание отчета
    public void insertReport(MDReportMain mdReport) {
        // A report stores its date, the item value, a note and both parent ids. The row id is
        // assigned by the insert.
        ContentValues values = new ContentValues();
        values.put(DATE, mdReport.getDate());
        values.put(ITEM, mdReport.getItems());
        values.put(NOTE, mdReport.getNote());

        values.put(MAIN_ID, mdReport.getMain_id());
        values.put(OBJECT_ID, mdReport.getObject_id());
        insert(TAB_SMETA_REPORTS, values);
    }

    //Обновление отчета
    public void updateReport(MDReportMain mdReport) {
        // Writes the same field set as insertReport, parent ids included. The row is chosen by the
        // report's own id.
        ContentValues values = new ContentValues();
        values.put(DATE, mdReport.getDate());
        values.put(ITEM, mdReport.getItems());
        values.put(NOTE, mdReport.getNote());

        values.put(MAIN_ID, mdReport.getMain_id());
        values.put(OBJECT_ID, mdReport.getObject_id());
        String where = ID + " = ?";
        update(TAB_SMETA_REPORTS, values, where, new String[]{mdReport.getID() + ""});
    }

    //Получение списка отчетов
    public ArrayList<MDReportMain> list_reports(long obj) {
        // The main id filter is a HAVING condition on rows grouped by _id, which leaves one row
        // per report. The results come in descending _id order.
        String selection = obj + "=" + MAIN_ID;
        Cursor c = mDB.query(TAB_SMETA_REPORTS, null, null, null, ID, selection, ID + " desc");
        long date;
        String note;
        long id;
        int items;
        ArrayList<MDReportMain> list = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                date = c.getLong(c.getColumnIndex(DATE));
                items = c.getInt(c.getColumnIndex(ITEM));
                note = c.getString(c.getColumnIndex(NOTE));
                list.add(new MDReportMain(id, date, items, note));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    //Выборка данных для отчета
    public MDReportMain selectReport(long id) {
        // The main_id value read here is discarded. A missing report yields one with the requested
        // id, date 0, item value 0 and an empty note.
        Cursor c = mDB.query(TAB_SMETA_REPORTS, null, ID + " = ?", new String[]{id + ""}, null, null, null);
        if (c != null && c.moveToFirst()) {
            long items_date = c.getLong(c.getColumnIndex(DATE));
            int items = c.getInt(c.getColumnIndex(ITEM));
            String note = c.getString(c.getColumnIndex(NOTE));
            c.getLong(c.getColumnIndex(MAIN_ID));
            c.close();
            return new MDReportMain(id, items_date, items, note);
        }
        c.close();
        return new MDReportMain(id, 0, 0, "");
    }

    //объекты не в архиве
    public ArrayList<MDObject> objects(String filter) {

        // Lists non-archived objects whose name contains the filter text, latest date first. An
        // empty filter gives the pattern %%, which matches every non-null name, and % or _ typed
        // into the filter act as wildcards.
        Cursor c = mDB.query(TAB_OBJECTS, null, ARCHIVE + " = ? AND " + NAME + " LIKE ?", new String[]{0 + "", "%" + filter + "%"}, null, null, DATE + " desc");
        long id;
        long date;
        String name;
        int archive;
        ArrayList<MDObject> list = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                date = c.getLong(c.getColumnIndex(DATE));
                name = c.getString(c.getColumnIndex(NAME));
                archive = c.getInt(c.getColumnIndex(ARCHIVE));
                list.add(new MDObject(id, date, name, archive));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    //архив
    public ArrayList<MDObject> object_archive(String filter) {

        // Same query as objects with the archive flag set to 1, so only archived objects whose
        // name contains the filter are returned.
        Cursor c = mDB.query(TAB_OBJECTS, null, ARCHIVE + " = ? AND " + NAME + " LIKE ?", new String[]{1 + "", "%" + filter + "%"}, null, null, DATE + " desc");
        long id;
        long date;
        String name;
        int archive;
        ArrayList<MDObject> list = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                date = c.getLong(c.getColumnIndex(DATE));
                name = c.getString(c.getColumnIndex(NAME));
                archive = c.getInt(c.getColumnIndex(ARCHIVE));
                list.add(new MDObject(id, date, name, archive));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public ArrayList<MDNameLocal> names_local(long obj) {

        // Returns all local estimates of one main estimate in _id order; despite its name, the
        // parameter is a main estimate id.
        Cursor c = mDB.query(TAB_NAMES, null, MAIN_ID + " = ?", new String[]{obj + ""}, null, null, ID);
        long id;
        long date, main_id, object_id;
        String name;
        String obj_name;
        String contractor;
        double ratio;
        double ratio_mat;
        int archive, ratio_job_vis, ratio_mat_vis;
        int pay;
        long client;
        String note;
        String payment;
        int convers;
        double cur_rate;
        int value;
        ArrayList<MDNameLocal> list = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                date = c.getLong(c.getColumnIndex(DATE));
                name = c.getString(c.getColumnIndex(NAME));
                ratio = c.getDouble(c.getColumnIndex(RATIO));
                ratio_mat = c.getDouble(c.getColumnIndex(RATIO_MAT));
                pay = c.getInt(c.getColumnIndex(PAY));
                obj_name = c.getString(c.getColumnIndex(OBJECT_NAME));
                client = c.getLong(c.getColumnIndex(CLIENT));
                contractor = c.getString(c.getColumnIndex(CONTRACTOR));
                note = c.getString(c.getColumnIndex(NOTE));
                convers = c.getInt(c.getColumnIndex(CONVERSION));
                cur_rate = c.getDouble(c.getColumnIndex(CUR_RATE));
                value = c.getInt(c.getColumnIndex(CURRENCY));
                archive = c.getInt(c.getColumnIndex(ARCHIVE));
                ratio_job_vis = c.getInt(c.getColumnIndex(RATIO_JOB_VIS));
                ratio_mat_vis = c.getInt(c.getColumnIndex(RATIO_MAT_VIS));
                payment = c.getString(c.getColumnIndex(PAYMENTS));
                main_id = c.getLong(c.getColumnIndex(MAIN_ID));
                object_id = c.getLong(c.getColumnIndex(OBJECT_ID));
                list.add(new MDNameLocal(id, date, name, ratio, ratio_mat, pay, obj_name, client, contractor, note, convers, cur_rate, value, archive, ratio_job_vis, ratio_mat_vis, payment, main_id, object_id));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    //Выборка смет объекта
    public ArrayList<MDMain> names_main(long obj) {

        // Returns the main estimates of one object, ordered by their number column.
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, OBJECT_ID + " = ?", new String[]{obj + ""}, null, null, NUM);
        long id;
        long date;
        long date_start;
        long date_end;
        int num;
        String name;
        int archive;
        double ratio_job, ratio_mat;
        int pay, nds, npd;
        long client;
        long contractor;
        String note;
        int convers;
        double cur_rate;
        int cur;
        String payment;
        long object;
        ArrayList<MDMain> list = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                date = c.getLong(c.getColumnIndex(DATE));
                date_start = c.getLong(c.getColumnIndex(START_DATE));
                date_end = c.getLong(c.getColumnIndex(END_DATE));
                num = c.getInt(c.getColumnIndex(NUM));
                name = c.getString(c.getColumnIndex(NAME));
                ratio_job = c.getDouble(c.getColumnIndex(RATIO_JOB));
                ratio_mat = c.getDouble(c.getColumnIndex(RATIO_MAT));
                pay = c.getInt(c.getColumnIndex(PAY));
                nds = c.getInt(c.getColumnIndex(NDS_VAR));
                npd = c.getInt(c.getColumnIndex(NPD_VAR));
                client = c.getLong(c.getColumnIndex(CLIENT));
                contractor = c.getLong(c.getColumnIndex(CONTRACTOR_ID));
                note = c.getString(c.getColumnIndex(NOTE));
                convers = c.getInt(c.getColumnIndex(CONVERSION));
                cur_rate = c.getDouble(c.getColumnIndex(CUR_RATE));
                cur = c.getInt(c.getColumnIndex(CURRENCY));
                archive = c.getInt(c.getColumnIndex(ARCHIVE));
                payment = c.getString(c.getColumnIndex(PAYMENTS));
                object = c.getLong(c.getColumnIndex(OBJECT_ID));
                list.add(new MDMain(id, date, date_start, date_end, num, name, ratio_job, ratio_mat, pay, nds, npd, client, contractor, note, convers, cur_rate, cur, archive, payment, object));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    //Просмотр ЛСР
    public ArrayList<ArrayList<MDSmeta>> list_est(long obj, String table) {
        // Returns the rows of one local estimate split into runs of consecutive rows with the same
        // section name, one inner list per run. The local estimate is selected by a HAVING
        // condition on rows grouped by _id.
        String selection = obj + "=" + NAME_ID;
        Cursor c = mDB.query(table, null, null, null, ID, selection, POS_ITEM + ", " + POSITION);
        long id;
        String item;
        String text;
        float quantity;
        String measure;
        double cost;
        int pos_item;
        int position;
        long pos_id;
        int available;
        double ratio;
        double amount;
        double price_other;
        long date;
        int visible;
        String note;
        ArrayList<ArrayList<MDSmeta>> followers = new ArrayList<>();
        ArrayList<MDSmeta> leaders = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            // new_item is seeded from the first row so that the first row joins the first group
            // instead of pushing an empty list.
            String new_item = c.getString(c.getColumnIndex(ITEM));
            do {
                id = c.getLong(c.getColumnIndex(ID));
                position = c.getInt(c.getColumnIndex(POSITION));
                pos_item = c.getInt(c.getColumnIndex(POS_ITEM));
                item = c.getString(c.getColumnIndex(ITEM));
                text = c.getString(c.getColumnIndex(TEXT));
                quantity = c.getFloat(c.getColumnIndex(QUANTITY));
                measure = c.getString(c.getColumnIndex(MEASURE));
                cost = c.getDouble(c.getColumnIndex(PRICE));
                pos_id = c.getLong(c.getColumnIndex(NAME_ID));
                available = c.getInt(c.getColumnIndex(CHECK_DONE));
                date = c.getLong(c.getColumnIndex(DATE_DONE));
                price_other = c.getDouble(c.getColumnIndex(PRICE_O));
                ratio = c.getDouble(c.getColumnIndex(RATIO));
                amount = c.getDouble(c.getColumnIndex(SUM));
                visible = c.getInt(c.getColumnIndex(VISIBLE));
                note = c.getString(c.getColumnIndex(NOTE));
                if (item.equals(new_item)) {
                    leaders.add(new MDSmeta(id, position, text, quantity, measure, cost, amount, item, pos_id, available, date, price_other, pos_item, visible, ratio, note));
                } else {
                    // On a change of section, the finished group is stored and a new group starts
                    // with the current row. For example, rows A, A, B give [[A, A], [B]].
                    followers.add(leaders);
                    leaders = new ArrayList<>();
                    leaders.add(new MDSmeta(id, position, text, quantity, measure, cost, amount, item, pos_id, available, date, price_other, pos_item, visible, ratio, note));
                    new_item = item;
                }
                // The last group is stored here because no later change would store it. A local
                // estimate with no rows gives an empty outer list.
                if (c.isLast()) {
                    followers.add(leaders);
                }
            } while (c.moveToNext());
        }
        c.close();
        return followers;
    }

    //ЛСР
    public ArrayList<Item1> list_job3(long obj, String table) {
        // Builds the adapter list for a local estimate. A ParentItem1 with type 0 is added before
        // each new section and a ChildItem1 with type 1 for every row, in section and row order.
        String selection = obj + "=" + NAME_ID;
        Cursor c = mDB.query(table, null, null, null, ID, selection, POS_ITEM + ", " + POSITION);
        long id;
        String item;
        String text;
        float quantity;
        String measure;
        double cost;
        int pos_item;
        int position;
        long pos_id;
        int available;
        double ratio;
        double amount;
        double price_other;
        long date;
        int visible;
        String note;
        ArrayList<Item1> itemsSmet = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            String new_item = "";
            do {
                id = c.getLong(c.getColumnIndex(ID));
                position = c.getInt(c.getColumnIndex(POSITION));
                pos_item = c.getInt(c.getColumnIndex(POS_ITEM));
                item = c.getString(c.getColumnIndex(ITEM));
                text = c.getString(c.getColumnIndex(TEXT));
                quantity = c.getFloat(c.getColumnIndex(QUANTITY));
                measure = c.getString(c.getColumnIndex(MEASURE));
                cost = c.getDouble(c.getColumnIndex(PRICE));
                pos_id = c.getLong(c.getColumnIndex(NAME_ID));
                available = c.getInt(c.getColumnIndex(CHECK_DONE));
                date = c.getLong(c.getColumnIndex(DATE_DONE));
                price_other = c.getDouble(c.getColumnIndex(PRICE_O));
                ratio = c.getDouble(c.getColumnIndex(RATIO));
                amount = c.getDouble(c.getColumnIndex(SUM));
                visible = c.getInt(c.getColumnIndex(VISIBLE));
                note = c.getString(c.getColumnIndex(NOTE));
                // тип строки: 0 - раздел, 1 - позиция
                if (!item.equals(new_item)) {
                    // The header takes the id, visibility and section position of the first row of
                    // its section, with a zero amount and an empty note.
                    ParentItem1 parent = new ParentItem1(new MDSmeta(id, item, visible, pos_item, 0.0, ""), 0);
                    itemsSmet.add(parent);
                    new_item = item;
                }
                ChildItem1 child = new ChildItem1(new MDSmeta(id, position, text, quantity, measure, cost, amount, item, pos_id, available, date, price_other, pos_item, visible, ratio, note), 1);
                itemsSmet.add(child);
                Logger.L(item);
            } while (c.moveToNext());
        }
        c.close();
        return itemsSmet;
    }

    //проверка выполнена или нет
    public boolean check_all_done(long id, String table, long date_start, long date_end) {
        // Counts all rows of the main estimate, then the rows marked done within the date range,
        // and returns true only when the two counts are equal. For example, 5 rows with 5 done in
        // range give true and 4 done give false; an estimate with no rows also gives true.
        String selection = id + "=" + MAIN_ID;
        Cursor c = mDB.query(table, null, null, null, ID, selection, POS_ITEM + ", " + POSITION);
        int count_smeta = c.getCount();
        c.close();
        String[] id2 = {String.valueOf(id), String.valueOf("1"), String.valueOf(date_start), String.valueOf(date_end)};
        String where = MAIN_ID + " = ? AND " + CHECK_DONE + " = ? AND " + DATE_DONE + " BETWEEN ? AND ?";
        Cursor f = mDB.query(table, null, where, id2, ID, null, POS_ITEM + ", " + POSITION);
        int count_smeta_quanity = f.getCount();
        f.close();
        return count_smeta == count_smeta_quanity;
    }

    /**
     * Sets visibility on every row of one section, matched by section name within one local
     * estimate.
     */
    public void vis_update_job(long id, String name, int vis) {
        ContentValues cv = new ContentValues();
        cv.put(VISIBLE, vis);
        String where = ITEM + " = ? AND " + NAME_ID + " = ?";
        update(TAB_SMETA_JOB, cv, where, new String[]{name, id + ""});
    }

    /**
     * Material counterpart of vis_update_job; it calls mDB.update directly rather than through the
     * update wrapper.
     */
    public void vis_update_mat(long id, String name, int vis) {
        ContentValues cv = new ContentValues();
        cv.put(VISIBLE, vis);
        String where = ITEM + " = ? AND " + NAME_ID + " = ?";
        mDB.update(TAB_SMETA_MAT, cv, where, new String[]{name, id + ""});
    }

    public ArrayList<MDUnits> units() {
        // Returns all units sorted by unit name.
        Cursor c = mDB.query(TAB_UNITS, null, null, null, null, null, UNIT);
        String unit;
        long id;
        ArrayList<MDUnits> list = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getLong(c.getColumnIndex(ID));
                unit = c.getString(c.getColumnIndex(UNIT));
                MDUnits item = new MDUnits(id, unit);
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    //	получаем наибольший номер сметы объекта
    public int getNum(long id) {
        // Returns the highest estimate number of one object from a raw MAX query, with the id
        // concatenated into the SQL; the value is read from column 0.
        String query = "SELECT MAX (" + NUM + ") FROM " + TAB_MAIN_SMETA + " WHERE " + OBJECT_ID + " = " + id;
        Cursor cursor = mDB.rawQuery(query, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /**
     * Builds the bracketed coefficient label shown next to a job total. With the coefficient
     * preference on, the raw coefficient is shown. With it off, 1.15 produces the first percentage
     * label with 15 and 0.9 the second with 10.
     */
    public String RatioTitleJob(long id) {
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        String done = "";
        if (PrefsUtil.ratio_var()) {
            done = "(Коэф.: " + NF.num(coef) + ")";
        } else {
            // A value above 1 is shown as (coef − 1) × 100 percent under one label, and a value of
            // 1 or less as (1 − coef) × 100 under the other.
            if (coef > 1) {
                done = "(Наценка: " + NF.num((coef - 1) * 100) + " %)";
            } else {
                done = "(Скидка: " + NF.num((1 - coef) * 100) + " %)";
            }
        }
        // A coefficient of 0 or 1 means none is applied, so the label is blanked whichever branch
        // ran above.
        if (coef == 0 | coef == 1) {
            done = "";
        }
        return done;
    }

    /**
     * Same label logic as RatioTitleJob, applied to the material coefficient of the main estimate.
     */
    public String RatioTitleMat(long id) {
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_mat();
        String done = "";
        if (PrefsUtil.ratio_var()) {
            done = "(Коэф.: " + NF.num(coef) + ")";
        } else {
            if (coef > 1) {
                done = "(Наценка: " + NF.num((coef - 1) * 100) + " %)";
            } else {
                done = "(Скидка: " + NF.num((1 - coef) * 100) + " %)";
            }
        }
        if (coef == 0 | coef == 1) {
            done = "";
        }
        return done;
    }

    /**
     * Same text as RatioTitleJob without the surrounding brackets; SumTitleJob adds its own
     * brackets around it.
     */
    public String RatioJob(long id) {
        String done = "";
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        if (PrefsUtil.ratio_var()) {
            done = "Коэф.: " + NF.num(coef);
        } else {
            if (coef > 1) {
                done = "Наценка: " + NF.num((coef - 1) * 100) + " %";
            } else {
                done = "Скидка: " + NF.num((1 - coef) * 100) + " %";
            }
        }
        if (coef == 0 | coef == 1) {
            done = "";
        }
        return done;
    }

    /**
     * Unbracketed material label, following the same rules as RatioJob with ratio_mat.
     */
    public String RatioMat(long id) {
        String done = "";
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_mat();
        if (PrefsUtil.ratio_var()) {
            done = "Коэф.: " + NF.num(coef);
        } else {
            if (coef > 1) {
                done = "Наценка: " + NF.num((coef - 1) * 100) + " %";
            } else {
                done = "Скидка: " + NF.num((1 - coef) * 100) + " %";
            }
        }
        if (coef == 0 | coef == 1) {
            done = "";
        }
        return done;
    }

    public String SumTitleJob(long id) {
        // Sets the shared currency field through Cur before formatting, so later SumTitleLocal
        // calls also show this estimate's currency.
        currency = Cur(id);
        String text = "";
        String coef_text = "";
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        // Rows of a converted estimate contribute price_other × quantity × ratio; rows of other
        // estimates add their stored sum column. The total is accumulated as a BigDecimal.
        boolean converted = Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                if (converted) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(PRICE_O)) * c.getDouble(c.getColumnIndex(QUANTITY)) * c.getDouble(c.getColumnIndex(RATIO))));
                } else {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        //Коэффициент с обработкой
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        // A coefficient of 0 or 1 leaves the total as it is. Otherwise the total is multiplied by
        // the coefficient and the RatioJob text is appended in brackets; for example, 1000 with
        // 1.1 becomes 1100 before formatting.
        if (coef == 0 | coef == 1) {
            text = String.format("%s: %s %s", ctx.getString(R.string.total), NF.fin(t.doubleValue()), currency);
        }
        else {
            t = t.multiply(BigD.big(coef));
            coef_text = "(" + RatioJob(id) + ")";
            text = String.format("%s: %s %s %s", ctx.getString(R.string.total), NF.fin(t.doubleValue()), currency, coef_text);
        }
        return text;
    }

    //	Общая сумма по работам
    public double SJobMain(long mainId) {
        // Job total of a main estimate without the estimate coefficient, using the same per-row
        // rule as SumTitleJob. The result is passed through BigD.d.
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{mainId + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        boolean converted = Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                if (converted) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(PRICE_O)) * c.getDouble(c.getColumnIndex(QUANTITY)) * c.getDouble(c.getColumnIndex(RATIO))));
                } else {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        return BigD.d(t.doubleValue());
    }

    //	Общая сумма по материалам
    public double SMatMain(long mainId) {
        // Material total of a main estimate without the coefficient, using price_other for
        // converted estimates.
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{mainId + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        boolean converted = Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                if (converted) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(PRICE_O)) * c.getDouble(c.getColumnIndex(QUANTITY)) * c.getDouble(c.getColumnIndex(RATIO))));
                } else {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        return BigD.d(t.doubleValue());
    }

    /**
     * Text total of jobs plus materials with each coefficient applied. The sums come from raw SUM
     * queries over the stored sum column, so price_other is not consulted here.
     */
    public String SumTitleLocal(long id) {
        String text = "";
        String coef_text = "";
        String query_job;
        Cursor cursor;
        double job = 0;
        double mat = 0;
        // Table and column names are written out literally in this SQL rather than through the
        // constants.
        query_job = "SELECT SUM(sum) sales FROM Smeta WHERE main_id = ?";
        cursor = mDB.rawQuery(query_job, new String[]{id + ""});
        cursor.moveToFirst();
        job = cursor.getDouble(0);
        cursor.close();
        query_job = "SELECT SUM(sum) sales FROM Materials WHERE main_id = ?";
        cursor = mDB.rawQuery(query_job, new String[]{id + ""});
        cursor.moveToFirst();
        mat = cursor.getDouble(0);
        cursor.close();
        double coef_job = selectMain(id).getRatio_job();
        // A coefficient of 0 or 1 counts as 1. For example, jobs 1000 with 1.1 and materials 500
        // with coefficient 0 give 1100 + 500 = 1600.
        if (coef_job == 0 | coef_job == 1) coef_job = 1;
        double coef_mat = selectMain(id).getRatio_mat();
        if (coef_mat == 0 | coef_mat == 1) coef_mat = 1;
        double amount = BigD.d(job * coef_job + mat * coef_mat);
        // coef_text stays empty, so the string ends with a space after the currency, and the
        // currency is whatever the shared field last held.
        text = String.format("%s: %s %s %s", ctx.getString(R.string.total), NF.fin(amount), currency, coef_text);
        return text;
    }

    /**
     * Job total of the main estimate with the job coefficient applied, using the same per-row rule
     * as SJobMain; a coefficient of 0 or 1 leaves the total unchanged.
     */
    public double SumJobMain(long id) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        boolean converted = Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                if (converted) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(PRICE_O)) * c.getDouble(c.getColumnIndex(QUANTITY)) * c.getDouble(c.getColumnIndex(RATIO))));
                } else {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        // Example: a raw total of 2000 with coefficient 0.95 returns 1900, while coefficient 0
        // returns 2000.
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Job total of one local estimate, selected by name_id, from the stored sum column. It is
     * scaled by the job coefficient of the main estimate given as mainId.
     */
    public double SumJobOut(long id, long mainId) {
        String selection = NAME_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(mainId);
        double coef = estInfo.getRatio_job();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Total of the job rows marked done within the date range of a main estimate, taken from the
     * stored sums and scaled by the job coefficient.
     */
    public double SumJobOutAkt(long id, long date0, long date1) {
        String[] id2 = {String.valueOf(id), String.valueOf("1"), String.valueOf(date0), String.valueOf(date1)};
        Cursor c = mDB.query(TAB_SMETA_JOB, null, MAIN_ID + " = ? AND " + CHECK_DONE + " = ? AND " + DATE_DONE + " BETWEEN ? AND ?", id2, ID, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Material total of a main estimate, using price_other for converted estimates and applying
     * the material coefficient unless it is 0 or 1.
     */
    public double SumMatMain(long id) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        boolean converted = Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                if (converted) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(PRICE_O)) * c.getDouble(c.getColumnIndex(QUANTITY)) * c.getDouble(c.getColumnIndex(RATIO))));
                } else {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_mat();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Material total of one local estimate from the stored sums, scaled by the material
     * coefficient of mainId.
     */
    public double SumMatOut(long id, long mainId) {
        String selection = NAME_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(mainId);
        double coef = estInfo.getRatio_mat();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Total of the material rows marked done within the date range, scaled by the material
     * coefficient.
     */
    public double SumMatOutAkt(long id, long date0, long date1) {
        String[] id2 = {String.valueOf(id), String.valueOf("1"), String.valueOf(date0), String.valueOf(date1)};
        Cursor c = mDB.query(TAB_SMETA_MAT, null, MAIN_ID + " = ? AND " + CHECK_DONE + " = ? AND " + DATE_DONE + " BETWEEN ? AND ?", id2, ID, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_mat();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Adds the stored sums of job rows marked done across the main estimate, then applies the job
     * coefficient. For example, done rows of 200 and 300 with coefficient 0.9 give 450.
     */
    public double Sum_done_job(long id) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(CHECK_DONE)) == 1) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_job();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * The query already keeps only the done rows of the local estimate, so the check inside the
     * loop repeats that filter. The coefficient comes from the main estimate mainId.
     */
    public double Sum_done_job_out(long id, long mainId) {
        String selection = NAME_ID + " = ? AND " + CHECK_DONE + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{id + "", 1 + ""}, ID, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(CHECK_DONE)) == 1) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(mainId);
        double coef = estInfo.getRatio_job();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Material counterpart of Sum_done_job_out: done rows of one local estimate, scaled by the
     * material coefficient of mainId.
     */
    public double Sum_done_mat_out(long id, long mainId) {
        String selection = NAME_ID + " = ? AND " + CHECK_DONE + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{id + "", 1 + ""}, ID, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(mainId);
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(CHECK_DONE)) == 1) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(mainId);
        double coef = estInfo.getRatio_mat();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    /**
     * Total of the material rows marked done across the main estimate, scaled by the material
     * coefficient.
     */
    public double Sum_done_mat(long id) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{id + ""}, null, null, null);
        BigDecimal t = BigDecimal.ZERO;
        Convert(id);
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(CHECK_DONE)) == 1) {
                    t = t.add(BigD.big(c.getDouble(c.getColumnIndex(SUM))));
                }
            } while (c.moveToNext());
        }
        c.close();
        MDMain estInfo = selectMain(id);
        double coef = estInfo.getRatio_mat();
        if (coef == 0 | coef == 1) {
            return t.doubleValue();
        } else {
            return t.multiply(BigD.big(coef)).doubleValue();
        }
    }

    //	Расчет НДС
    public double Sum_nds(long id) {
        // Each total from SJobMain and SMatMain is multiplied by its stored coefficient as it is.
        // A coefficient of 0 therefore zeroes that part here, while the Sum methods treat 0 as 1.
        double amount = 0;
        amount = SJobMain(id) * selectMain(id).getRatio_job() + SMatMain(id) * selectMain(id).getRatio_mat();
        // With mode 2 the amount grows by 20 percent: 1000 becomes 1000 / 100 × 20 + 1000 = 1200.
        // Any other mode leaves it unchanged.
        amount += (selectMain(id).getNDS_var() == 2) ? amount / 100D * 20D : 0;
        return BigD.d(amount);
    }

    /**
     * Adds up all payment values of a main estimate from selectPay as a BigDecimal; an empty
     * payment list gives 0.
     */
    public double sum_prepay(long id) {
        BigDecimal t = BigDecimal.ZERO;
        ArrayList<TPay> prepayment = selectPay(id);
        for (TPay i : prepayment) {
            t = t.add(BigD.big(i.getValue()));
        }
        return t.doubleValue();
    }

    /**
     * Returns true when the estimate has a non-zero job or material total and the payments cover
     * the coefficient-adjusted total. For example, jobs 600 and materials 400 with payments of 700
     * and 300 give true, and a payment of 900 gives false. Both totals at 0 give false whatever
     * was paid.
     */
    public boolean pay(long id) {
        BigDecimal t = BigDecimal.ZERO;
        ArrayList<TPay> prepayment = selectPay(id);
        for (TPay i : prepayment) {
            t = t.add(BigD.big(i.getValue()));
        }
        return (SumJobMain(id) != 0 | SumMatMain(id) != 0) && (SumJobMain(id) + SumMatMain(id)) <= t.doubleValue();
    }

    /**
     * Percentage of job rows marked done. For example, 3 of 4 rows done gives 75.0. With no rows
     * done the result is 0 without dividing, which also covers an estimate with no rows.
     */
    public double percent_done_job(long id) {
        double percent = 0;
        int count = 0;
        int done = 0;
        Cursor ce = mDB.query(TAB_SMETA_JOB, null, MAIN_ID + " = ?", new String[]{id + ""}, ID, null, null);
        count = ce.getCount();
        if (ce != null && ce.moveToFirst()) {
            do {
                if (ce.getInt(ce.getColumnIndex(CHECK_DONE)) == 1) {
                    done += 1;
                }
            } while (ce.moveToNext());
        }
        ce.close();
        if (done == 0)
            percent = 0;
        else
            percent = done * 100D / count;
        return percent;
    }

    /**
     * Percentage of material rows marked done, computed as in percent_done_job.
     */
    public double percent_done_mat(long id) {
        double percent = 0;
        int count = 0;
        int done = 0;
        Cursor ce = mDB.query(TAB_SMETA_MAT, null, MAIN_ID + " = ?", new String[]{id + ""}, ID, null, null);
        count = ce.getCount();
        if (ce != null && ce.moveToFirst()) {
            do {
                if (ce.getInt(ce.getColumnIndex(CHECK_DONE)) == 1) {
                    done += 1;
                }
            } while (ce.moveToNext());
        }
        ce.close();
        if (done == 0)
            percent = 0;
        else
            percent = done * 100D / count;
        return percent;
    }

    /**
     * Counts the job rows of a main estimate.
     */
    public int LenJobMain(long mainId) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_JOB, null, selection, new String[]{mainId + ""}, null, null, null);
        int len = c.getCount();
        c.close();
        return len;
    }

    /**
     * Counts the material rows of a main estimate.
     */
    public int LenMatMain(long mainId) {
        String selection = MAIN_ID + " = ?";
        Cursor c = mDB.query(TAB_SMETA_MAT, null, selection, new String[]{mainId + ""}, null, null, null);
        int len = c.getCount();
        c.close();
        return len;
    }

    /**
     * Earliest done date over the job and material rows of a main estimate. A table that yields 0
     * is skipped, and when both yield 0 the current time is returned; for example, jobs 500 and
     * materials 0 give 500.
     */
    public long minDoneDate(long id) {
        long date_s;
        long date_m;
        String query;
        Cursor cursor;

        query = "SELECT MIN(date_done) FROM Smeta WHERE main_id = ?";
        cursor = mDB.rawQuery(query, new String[]{id + ""});
        cursor.moveToFirst();
        date_s = cursor.getLong(0);
        cursor.close();

        query = "SELECT MIN(date_done) FROM Materials WHERE main_id = ?";
        cursor = mDB.rawQuery(query, new String[]{id + ""});
        cursor.moveToFirst();
        date_m = cursor.getLong(0);

        cursor.close();
        if (date_m == 0 && date_s == 0)
            return new Date().getTime();
        else if (date_m == 0)
            return date_s;
        else if (date_s == 0)
            return date_m;

        return (date_m < date_s) ? date_m : date_s;
    }

    /**
     * Latest done date over both tables, with the same fallbacks as minDoneDate: one zero side is
     * ignored, and both zero give the current time.
     */
    public long maxDoneDate(long id) {
        long date_s;
        long date_m;
        String query;
        Cursor cursor;

        query = "SELECT MAX(date_done) FROM Smeta WHERE main_id = ?";
        cursor = mDB.rawQuery(query, new String[]{id + ""});
        cursor.moveToFirst();
        date_s = cursor.getLong(0);
        cursor.close();
        query = "SELECT MAX(date_done) FROM Materials WHERE main_id = ?";
        cursor = mDB.rawQuery(query, new String[]{id + ""});

        cursor.moveToFirst();
        date_m = cursor.getLong(0);
        cursor.close();
        // Example: jobs 800 and materials 900 give 900, and jobs 800 with materials 0 give 800.
        if (date_m == 0 && date_s == 0)
            return new Date().getTime();
        else if (date_m == 0)
            return date_s;
        else if (date_s == 0)
            return date_m;
        return (date_m > date_s) ? date_m : date_s;
    }

    /**
     * Copies a local estimate. A new local estimate row is created under main_id and object
     * id_obj, then every job and material row of locId is copied to it with the new name_id and
     * the given main and object ids.
     */
    public void cloneSmetaLocal(long locId, String name, long main_id, long id, long id_obj) {
        // The new local estimate gets the current time, and its returned id is written into every
        // copied row.
        long new_local_id = insertNameLocal(new MDNameLocal(-1, new Date(System.currentTimeMillis()).getTime(), name, name, main_id, "", id, id_obj));
        // One ContentValues is reused for every insert. Each pass puts the same keys, so the
        // previous row's values are overwritten rather than carried over. Columns not put here,
        // such as check_done, date_done and price_other, take the table defaults in the copies.
        ContentValues cv = new ContentValues();
        int position;
        int pos_item;
        int visible;
        float ratio;
        String measure;
        String note;
        String quantity;
        String item;
        String text;
        String price;
        double amount;
        // Source rows are selected by a HAVING condition on name_id over rows grouped by _id,
        // ordered by section name and position. Quantity and price are read as text and ratio as
        // float before being written back.
        Cursor fr = mDB.query(TAB_SMETA_JOB, null, null, null, ID, locId + " = " + NAME_ID, ITEM + ", " + POSITION);
        if (fr != null && fr.moveToFirst()) {
            do {
                position = fr.getInt(fr.getColumnIndex(POSITION));
                text = fr.getString(fr.getColumnIndex(TEXT));
                quantity = fr.getString(fr.getColumnIndex(QUANTITY));
                measure = fr.getString(fr.getColumnIndex(MEASURE));
                price = fr.getString(fr.getColumnIndex(PRICE));
                amount = fr.getDouble(fr.getColumnIndex(SUM));
                item = fr.getString(fr.getColumnIndex(ITEM));
                pos_item = fr.getInt(fr.getColumnIndex(POS_ITEM));

                visible = fr.getInt(fr.getColumnIndex(VISIBLE));
                note = fr.getString(fr.getColumnIndex(NOTE));
                ratio = fr.getFloat(fr.getColumnIndex(RATIO));

                cv.put(POSITION, position);
                cv.put(TEXT, text);
                cv.put(QUANTITY, quantity);
                cv.put(MEASURE, measure);
                cv.put(PRICE, price);
                cv.put(SUM, amount);
                cv.put(ITEM, item);
                cv.put(POS_ITEM, pos_item);

                cv.put(VISIBLE, visible);
                cv.put(NOTE, note);
                cv.put(RATIO, ratio);
                cv.put(NAME_ID, new_local_id);
                cv.put(MAIN_ID, id);
                cv.put(OBJECT_ID, id_obj);
                insert(TAB_SMETA_JOB, cv);
            } while (fr.moveToNext());
        }
        fr.close();

        // Material rows are copied the same way into the materials table under the new local id.
        Cursor fr1 = mDB.query(TAB_SMETA_MAT, null, null, null, ID, locId + " = " + NAME_ID, ITEM + ", " + POSITION);
        if (fr1 != null && fr1.moveToFirst()) {
            do {
                position = fr1.getInt(fr1.getColumnIndex(POSITION));
                text = fr1.getString(fr1.getColumnIndex(TEXT));
                quantity = fr1.getString(fr1.getColumnIndex(QUANTITY));
                measure = fr1.getString(fr1.getColumnIndex(MEASURE));
                price = fr1.getString(fr1.getColumnIndex(PRICE));
                amount = fr1.getDouble(fr1.getColumnIndex(SUM));
                item = fr1.getString(fr1.getColumnIndex(ITEM));
                pos_item = fr1.getInt(fr1.getColumnIndex(POS_ITEM));

                visible = fr1.getInt(fr1.getColumnIndex(VISIBLE));
                note = fr1.getString(fr1.getColumnIndex(NOTE));
                ratio = fr1.getFloat(fr1.getColumnIndex(RATIO));
                cv.put(POSITION, position);
                cv.put(TEXT, text);
                cv.put(QUANTITY, quantity);
                cv.put(MEASURE, measure);
                cv.put(PRICE, price);
                cv.put(SUM, amount);
                cv.put(ITEM, item);
                cv.put(POS_ITEM, pos_item);

                cv.put(VISIBLE, visible);
                cv.put(NOTE, note);
                cv.put(RATIO, ratio);
                cv.put(NAME_ID, new_local_id);
                cv.put(MAIN_ID, id);
                cv.put(OBJECT_ID, id_obj);
                insert(TAB_SMETA_MAT, cv);

            } while (fr1.moveToNext());
        }
        fr1.close();
    }

    /**
     * Returns and stores the currency label. A converted estimate uses the entry of the currency
     * string array at its stored currency index; any other estimate uses the currency preference.
     */
    public String Cur(long id) {
        String[] list = ctx.getResources().getStringArray(R.array.currency);
        boolean converted = Convert(id);
        if (converted)
            currency = list[selectMain(id).getCurrency()];
        else
            currency = PrefsUtil.currency();

        return currency;
    }

    //	конвертация в другую валюту?
    public boolean Convert(long id) {
        // Conversion is on only when the stored flag is exactly 1, and selectMain must find the
        // id.
        int convert = selectMain(id).getConversion();
        return convert == 1;
    }

    //  совпадение имен объектов
    public long name_check_obj(String name) {
        // Scans every object and returns the id of the first whose name equals the given text
        // exactly, with case counted, or -1 when none matches.
        Cursor c = mDB.query(TAB_OBJECTS, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String name1 = c.getString(c.getColumnIndex(NAME));
                if (name1.equals(name)) {
                    long found = c.getLong(c.getColumnIndex(ID));
                    c.close();
                    return found;
                }
            } while (c.moveToNext());
        }
        c.close();
        return -1;
    }

    public long name_check_main(long id, String name) {
        // Compares the text of the number column of each main estimate in the table with name and
        // returns the first matching id, or -1. The search is not limited to one object.
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String name1 = c.getString(c.getColumnIndex(NUM));
                if (name1.equals(name)) {
                    long found = c.getLong(c.getColumnIndex(ID));
                    c.close();
                    return found;
                }
            } while (c.moveToNext());
        }
        c.close();
        return -1;
    }

    //    совпадение имен номеров
    public long nameNum_check(long obj, int num) {
        // Within one object, returns the id of the first main estimate carrying this number, or -1
        // when the number is free.
        Cursor c = mDB.query(TAB_MAIN_SMETA, null, OBJECT_ID + " = ?", new String[]{obj + ""}, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                int num1 = c.getInt(c.getColumnIndex(NUM));
                if (num1 == num) {
                    long found = c.getLong(c.getColumnIndex(ID));
                    c.close();
                    return found;
                }
            } while (c.moveToNext());
        }
        c.close();
        return -1;
    }

    //  дубликат клиента
    public boolean duplicate_client(String name) {
        boolean status = false;
        // Returns true when at least one client row has exactly this name.
        Cursor c = mDB.query(TAB_CLIENTS, null, CLIENT + " = ?", new String[]{name}, ID, null, null);
        if (c != null && c.moveToFirst())
            status = c.getCount() > 0;
        c.close();
        return status;
    }

    public boolean empty_base() {
        boolean empty = false;
        // Returns true when the local estimates table has no rows; close uses this to decide
        // whether to construct AutoBackup.
        Cursor c = mDB.rawQuery("select * from " + TAB_NAMES, null);
        if (c == null || !c.moveToFirst() || c.getCount() == 0)
            empty = true;
        c.close();
        return empty;
    }

    // close data
    public synchronized void close() {
        // AutoBackup is constructed only when at least one local estimate exists. This check must
        // run before the handle is closed, because empty_base still queries mDB.
        if (!empty_base()) {
            new AutoBackup(ctx, DATABASE_NAME);
        }
        // Closing releases the handle opened in the constructor; the instance cannot run queries
        // after this.
        if (mDB != null) {
            mDB.close();
        }
    }

}
