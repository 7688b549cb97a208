/*
 * Turns an object, or a single estimate, into one JSON string that holds every row pointing at it
 * in the estimate, calculation, finance and notes databases, and rebuilds those rows from such a
 * string. Export copies each matching row column by column into a JSON object and groups the rows
 * under fixed section keys, together with app_version and date_created. Import inserts parents
 * before children, keeps each newly generated id, and rewrites the object, main_id and name_id
 * links of child rows that pointed at the old id. The estimate rows are inserted inside one
 * transaction. Calculations, finance and notes are loaded afterwards through their own helpers.
 * Both import paths end by opening a list screen.
 */
package ru.obvador.foreman.smeta.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.ListObjects;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;

public class ShareJson {
    /**
     * Column that ties rows in the estimate, calculation, finance and notes tables back to their
     * owning object row.
     */
    private static final String OBJECT_ID = "object";
    private static final int DATABASE_VERSION = 22;
    private final static String TAB_MAIN_SMETA = "Main_smeta", TAB_SMETA_JOB = "Smeta", TAB_SMETA_MAT = "Materials", TAB_NAMES = "Names", TAB_OBJECTS = "Objects", TAB_SMETA_REPORTS = "Smeta_reports";
    /**
     * Top-level keys of the exported JSON, with one array per source table, plus the column names
     * used to match and rewrite links on import.
     */
    private static final String ESTIMATE = "estimate", EST_JOB = "est_job", EST_MAT = "est_mat", EST_NAMES = "est_names", EST_REPORTS = "est_reports", EST_MAIN = "est_main", OBJECT = "object", CALCULATIONS = "calculations", FIN_NAMES = "fin_names", TAB_CLIENTS = "Clients", NAME_ID = "name_id", MAIN_ID = "main_id", FIN_ITEMS = "fin_items", ID = "_id", NOTES = "notes";
    /**
     * Used to open every database helper and to start the list activity after an import.
     */
    Context ctx;

    public ShareJson(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns every row of tab whose column name equals id, with each column stored as a string.
     * Ordering by _id lets import replay the rows in their saved order.
     */
    private JSONArray EstCur(String tab, long id, String name) {
        DBSmeta dbSmeta = new DBSmeta(ctx);
        Cursor c;
        JSONArray array = new JSONArray();
        // The column name is concatenated into the selection, so callers pass only the fixed names
        // _id, object or name_id. The id itself goes in as a bound argument.
        c = dbSmeta.mDB.query(tab, null, name + " = ?", new String[]{String.valueOf(id)}, null, null, "_id");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A null column is passed to put as a null value, which org.json treats as
                    // removing the key, so that column is simply absent from the JSON row.
                    object.put(c.getColumnName(i), c.getString(i));
                }
                array.put(object);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        c.close();
        dbSmeta.close();
        return array;
    }

    /**
     * Collects calculation rows from every table that dbSave.list_object reports for this object.
     * Each row is tagged with its source table name, so loadCalc knows where to insert it again.
     */
    private JSONArray CalcCur(long objectName) {
        DBSave dbSave = new DBSave(ctx);
        final JSONArray array = new JSONArray();
        final ArrayList<MDItem> item = new ArrayList<>(dbSave.list_object(objectName));
        for (MDItem tab : item) {
            Cursor calc = dbSave.mDB.query(tab.getTable(), null, OBJECT_ID + " = ?", new String[]{String.valueOf(objectName)}, null, null, null);
            for (calc.moveToFirst(); !calc.isAfterLast(); calc.moveToNext()) {
                try {
                    JSONObject object = new JSONObject();
                    // "table" is added before the columns and is removed again in loadCalc. After
                    // that removal, the row's own first column is back at the front for CV.
                    object.put("table", tab.getTable());
                    for (int i = 0; i < calc.getColumnCount(); i++) {
                        // putOpt ignores null values, so columns that are NULL in the database are
                        // left out of the row.
                        object.putOpt(calc.getColumnName(i), calc.getString(i));
                    }
                    array.put(object);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            calc.close();
        }
        dbSave.close();
        return array;
    }

    /**
     * Same per-row copy as EstCur, but against the finance database and always filtered on the
     * object column.
     */
    private JSONArray FinCur(String tab, long id) {
        DBFin dbFin = new DBFin(ctx);
        Cursor c;
        JSONArray array = new JSONArray();
        c = dbFin.mDB.query(tab, null, "object = ?", new String[]{String.valueOf(id)}, null, null, "_id");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    object.put(c.getColumnName(i), c.getString(i));
                }
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        dbFin.close();
        return array;
    }

    /**
     * Exports the object's rows from the "note" table of the notes database, in _id order.
     */
    private JSONArray NoteCur(long id) {
        DBNotes dbNote = new DBNotes(ctx);
        Cursor c;
        JSONArray array = new JSONArray();
        c = dbNote.mDB.query("note", null, "object = ?", new String[]{String.valueOf(id)}, null, null, "_id");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    object.put(c.getColumnName(i), c.getString(i));
                }
                array.put(object);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        c.close();
        dbNote.close();
        return array;
    }

    /**
     * Builds the full export of one object. Its own row is looked up by _id, and every dependent
     * table is looked up by its object column. Any JSONException is recorded and the sections
     * gathered so far are still returned.
     */
    String insertObj(long objectName) {
        JSONObject object = new JSONObject();

        try {
            object.put("app_version", Info.ver_code(ctx));
            object.put("date_created", new Date().getTime());
            object.put(OBJECT, EstCur(TAB_OBJECTS, objectName, ID));
            object.put(EST_MAIN, EstCur(TAB_MAIN_SMETA, objectName, OBJECT_ID));
            object.put(EST_NAMES, EstCur(TAB_NAMES, objectName, OBJECT_ID));
            object.put(EST_JOB, EstCur(TAB_SMETA_JOB, objectName, OBJECT_ID));
            object.put(EST_MAT, EstCur(TAB_SMETA_MAT, objectName, OBJECT_ID));
            object.put(EST_REPORTS, EstCur(TAB_SMETA_REPORTS, objectName, OBJECT_ID));
            object.put(CALCULATIONS, CalcCur(objectName));
            // TAB_NAMES here is read from the finance database, so fin_names and est_names come
            // from two different tables that share the name "Names".
            object.put(FIN_NAMES, FinCur(TAB_NAMES, objectName));
            object.put(FIN_ITEMS, FinCur("Finance", objectName));
            object.put(NOTES, NoteCur(objectName));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Logger.L(object);
        return object.toString();
    }

    // Skips the first key (the row's own _id) so the insert gets a fresh id
    private ContentValues CV(JSONObject object) {
        // Column names come from the imported JSON, so each one is quoted. Values are always
        // stored as strings and SQLite column affinity converts them. A JSONException midway
        // leaves the columns read so far in cv.
        ContentValues cv = new ContentValues();
        JSONArray array = object.names();
        if (array != null)
            try {
                for (int i = 1; i < array.length(); i++) {
                    cv.put(quoteName(array.getString(i)), object.getString(array.getString(i)));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        return cv;
    }

    /**
     * Produces a double-quoted SQL identifier, with embedded quotes doubled. For example, a"b
     * becomes "a""b".
     */
    private static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Imports a string made by insertObj as a new object. The name is made unique and the rows are
     * inserted top-down, each child relinked to the ids just generated. Any JSONException is
     * recorded, and the list screen is opened in every case.
     */
    public void loadObj(String j) {
        DBObjects db = new DBObjects(ctx);
        DBSmeta dbSmeta = new DBSmeta(ctx);
        JSONObject objectEst, objectObj;
        JSONArray array_est, array_main, array_obj, array_mat, array_reports;
        try {
            objectEst = new JSONObject(j);
            array_obj = objectEst.getJSONArray("object");
            objectObj = array_obj.getJSONObject(0);
            String name = objectObj.getString("name");
            // name_check_obj returns -1 when no object has this name. Each clash appends one "#",
            // so "House" becomes "House#", then "House##", until a free name is found.
            long exist = db.name_check_obj(name);
            while (exist != -1) {
                name = name + "#";
                exist = db.name_check_obj(name);
            }
            objectObj.putOpt("name", name);
            // The object row and all estimate rows go in one transaction. A JSONException before
            // setTransactionSuccessful makes the finally block's endTransaction roll all of them
            // back.
            dbSmeta.mDB.beginTransaction();
            long objId = dbSmeta.mDB.insert(TAB_OBJECTS, null, CV(objectObj));
            array_main = objectEst.optJSONArray(EST_MAIN);
            if (array_main != null)
                for (int i = 0; i < array_main.length(); i++) {
                    JSONObject object_main = array_main.getJSONObject(i);
                    // The exported _id is kept before the insert, because children in the other
                    // arrays still refer to this old value.
                    long oldMainId = object_main.getLong(ID);
                    object_main.putOpt(OBJECT_ID, objId);
                    long mainId = dbSmeta.mDB.insert(TAB_MAIN_SMETA, null, CV(object_main));
                    // The full names array is scanned once per main row, and only rows whose
                    // main_id matches the current old id are used. The cost grows as main rows ×
                    // names × jobs and materials.
                    array_est = objectEst.optJSONArray(EST_NAMES);
                    if (array_est != null)
                        for (int j1 = 0; j1 < array_est.length(); j1++) {
                            // The row is copied before its fields are rewritten, so the source
                            // array keeps its original ids. A rewritten main_id therefore cannot
                            // match a later main row whose old id happens to equal the new one.
                            JSONObject object_est = new JSONObject(array_est.getJSONObject(j1).toString());
                            if (object_est.getLong(MAIN_ID) == oldMainId) {
                                long oldEstId = object_est.getLong(ID);
                                object_est.putOpt(MAIN_ID, mainId);
                                object_est.putOpt(OBJECT_ID, objId);
                                // Client and contractor links are set to -1, because no client
                                // rows are carried in the export.
                                object_est.putOpt("client", -1);
                                object_est.putOpt("contractor", -1);
                                long estId = dbSmeta.mDB.insert(TAB_NAMES, null, CV(object_est));
                                array_obj = objectEst.optJSONArray(EST_JOB);
                                if (array_obj != null)
                                    for (int j2 = 0; j2 < array_obj.length(); j2++) {
                                        JSONObject sm = new JSONObject(array_obj.getJSONObject(j2).toString());
                                        long nameEst = sm.getLong(NAME_ID);
                                        // Jobs and materials belong to an estimate through
                                        // name_id. Their object, main_id and name_id are all
                                        // replaced with the new ids.
                                        if (nameEst == oldEstId) {
                                            sm.putOpt(OBJECT_ID, objId);
                                            sm.putOpt(MAIN_ID, mainId);
                                            sm.putOpt(NAME_ID, estId);
                                            dbSmeta.mDB.insert(TAB_SMETA_JOB, null, CV(sm));
                                        }
                                    }
                                array_mat = objectEst.optJSONArray(EST_MAT);
                                if (array_mat != null)
                                    for (int j2 = 0; j2 < array_mat.length(); j2++) {
                                        JSONObject mat = new JSONObject(array_mat.getJSONObject(j2).toString());
                                        long m = mat.getLong(NAME_ID);
                                        if (m == oldEstId) {
                                            mat.putOpt(OBJECT_ID, objId);
                                            mat.putOpt(MAIN_ID, mainId);
                                            mat.putOpt(NAME_ID, estId);
                                            dbSmeta.mDB.insert(TAB_SMETA_MAT, null, CV(mat));
                                        }
                                    }
                            }
                        }
                    array_reports = objectEst.optJSONArray(EST_REPORTS);
                    if (array_reports != null)
                        for (int j1 = 0; j1 < array_reports.length(); j1++) {
                            JSONObject rep = new JSONObject(array_reports.getJSONObject(j1).toString());
                            // Reports are matched to the main row only through main_id. Their
                            // name_id keeps its exported value.
                            if (rep.getLong(MAIN_ID) == oldMainId) {
                                rep.putOpt(OBJECT_ID, objId);
                                rep.putOpt(MAIN_ID, mainId);
                                dbSmeta.mDB.insert(TAB_SMETA_REPORTS, null, CV(rep));
                            }
                        }
                }
            dbSmeta.mDB.setTransactionSuccessful();
            // The transaction is committed before the other databases are loaded. A failure in
            // loadCalc, loadFin or loadNote therefore leaves the object and its estimates in
            // place.
            dbSmeta.mDB.endTransaction();
            // The object row is already inserted, so objId is passed to the helpers that relink
            // calculation, finance and note rows to it.
            loadCalc(objId, objectEst);
            loadFin(objId, objectEst);
            loadNote(objId, objectEst);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger.L(e);
        } finally {
            // This only matters after an exception, when the transaction is still open and ending
            // it rolls it back.
            if (dbSmeta.mDB.inTransaction())
                dbSmeta.mDB.endTransaction();
            dbSmeta.close();
            db.close();
            ctx.startActivity(new Intent(ctx, ListObjects.class));
        }
    }

    /**
     * Reinserts calculation rows into the tables named by their "table" tag, with the object
     * column pointing at the new object i.
     */
    void loadCalc(long i, JSONObject object) {
        DBSave dbSave = new DBSave(ctx);
        try {
            JSONArray array = object.optJSONArray(CALCULATIONS);
            if (array != null)
                for (int j = 0; j < array.length(); j++) {
                    JSONObject c = array.getJSONObject(j);
                    String tab = c.getString("table");
                    // The table name comes from the imported data, so it is checked against
                    // sqlite_master. Rows whose table does not exist in this database are skipped.
                    Cursor t = dbSave.mDB.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tab});
                    boolean known = t.moveToFirst();
                    t.close();
                    if (!known)
                        continue;
                    c.remove("table");
                    // Because "object" is already among the row's keys, put replaces its value
                    // without moving it. The key order that CV depends on stays the same.
                    c.put(OBJECT_ID, i);
                    dbSave.mDB.insert(quoteName(tab), null, CV(c));
                    Logger.L(c);
                }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger.L(e);
        } finally {
            dbSave.close();
        }
    }

    /**
     * Imports finance name rows and then, for each one, the finance items whose name_id matched
     * that row's old _id. The items get the new name id and the new object i.
     */
    void loadFin(long i, JSONObject object) {
        DBFin dbFin = new DBFin(ctx);
        try {
            JSONArray array = object.optJSONArray(FIN_NAMES);
            if (array != null)
                for (int j = 0; j < array.length(); j++) {
                    JSONObject c = array.getJSONObject(j);
                    c.putOpt(OBJECT_ID, i);
                    long name_id = c.getLong(ID);
                    long n_id = dbFin.mDB.insert(TAB_NAMES, null, CV(c));
                    JSONArray arrayitem = object.optJSONArray(FIN_ITEMS);
                    if (arrayitem != null)
                        for (int i2 = 0; i2 < arrayitem.length(); i2++) {
                            JSONObject item = new JSONObject(arrayitem.getJSONObject(i2).toString());
                            if (item.getLong(NAME_ID) == name_id) {
                                // Exports from app_version below 159 carry no usable position. It
                                // is derived from the tag: 1 when the tag equals the localized
                                // profit title, otherwise 0.
                                if (object.getInt("app_version") < 159) {
                                    String tag = item.getString("tag");
                                    item.putOpt("position", tag.equals(ctx.getString(R.string.title_profit)) ? 1 : 0);
                                }
                                item.putOpt(OBJECT_ID, i);
                                item.putOpt(NAME_ID, n_id);
                                dbFin.mDB.insert("Finance", null, CV(item));
                            }
                        }
                }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger.L(e);
        } finally {
            dbFin.close();
        }
    }

    /**
     * Copies each exported note into "note" with object set to i. Notes have no child rows, so no
     * other id needs rewriting.
     */
    void loadNote(long i, JSONObject object) {
        DBNotes dbNotes = new DBNotes(ctx);
        try {
            JSONArray array = object.optJSONArray(NOTES);
            if (array != null)
                for (int j = 0; j < array.length(); j++) {
                    JSONObject c = array.getJSONObject(j);
                    c.putOpt(OBJECT_ID, i);
                    dbNotes.mDB.insert("note", null, CV(c));
                }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Logger.L(e);
        } finally {
            dbNotes.close();
        }
    }

    /**
     * Exports one estimate: its Names row looked up by _id, plus the job, material and report rows
     * whose name_id points to it.
     */
    String insertEst(long nameId) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_version", Info.ver_code(ctx));
            object.put("date_created", new Date().getTime());
            object.put(ESTIMATE, EstCur(TAB_NAMES, nameId, ID));
            object.put(EST_JOB, EstCur(TAB_SMETA_JOB, nameId, NAME_ID));
            object.put(EST_MAT, EstCur(TAB_SMETA_MAT, nameId, NAME_ID));
            object.put(EST_REPORTS, EstCur(TAB_SMETA_REPORTS, nameId, NAME_ID));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        Logger.L(object);
        return object.toString();
    }

    /**
     * Imports a string from insertEst as a new estimate. Only name_id is rewritten. The object and
     * main_id columns of every row keep the values from the exported data.
     */
    public void loadEst(String j) {
        DBSmeta dbSmeta = new DBSmeta(ctx);
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(j);
            jsonArray = jsonObject.getJSONArray("estimate");
            JSONObject name = jsonArray.getJSONObject(0);
            String s = name.getString("name");
            // name_check returns true while the name is taken, so "#" is appended until it is
            // free.
            while (dbSmeta.name_check(s)) {
                s = s + "#";
            }
            name.putOpt("name", s);
            dbSmeta.mDB.beginTransaction();
            // The new estimate id is read from this insert. Every job, material and report row is
            // then pointed at it through name_id.
            long name_id = dbSmeta.mDB.insert(TAB_NAMES, null, CV(name));
            JSONArray array_job = jsonObject.optJSONArray(EST_JOB);
            JSONArray array_mat = jsonObject.optJSONArray(EST_MAT);
            JSONArray array_r = jsonObject.optJSONArray(EST_REPORTS);
            if (array_job != null)
                for (int i = 0; i < array_job.length(); i++) {
                    JSONObject objectJ = array_job.getJSONObject(i);
                    objectJ.putOpt(NAME_ID, name_id);
                    dbSmeta.mDB.insert(TAB_SMETA_JOB, null, CV(objectJ));
                }
            if (array_mat != null)
                for (int i = 0; i < array_mat.length(); i++) {
                    JSONObject objectM = array_mat.getJSONObject(i);
                    objectM.putOpt(NAME_ID, name_id);
                    dbSmeta.mDB.insert(TAB_SMETA_MAT, null, CV(objectM));
                }
            if (array_r != null)
                for (int i = 0; i < array_r.length(); i++) {
                    JSONObject objectM = array_r.getJSONObject(i);
                    objectM.putOpt(NAME_ID, name_id);
                    dbSmeta.mDB.insert(TAB_SMETA_REPORTS, null, CV(objectM));
                }
            // The transaction is marked successful only after all three arrays are inserted. A
            // JSONException skips this line, and the finally block's endTransaction rolls the
            // whole estimate back.
            dbSmeta.mDB.setTransactionSuccessful();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Logger.L(e);
        } finally {
            if (dbSmeta.mDB.inTransaction())
                dbSmeta.mDB.endTransaction();
            dbSmeta.close();
            // The estimate list opens whether the import succeeded or not.
            ctx.startActivity(new Intent(ctx, ListName.class));
        }
    }
}
