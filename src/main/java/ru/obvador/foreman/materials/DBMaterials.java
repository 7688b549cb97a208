/*
 * Stores and reads three SQLite tables for material estimates. Names holds one header row per
 * estimate (date, client, ratio, payment and archive flags, and a packed payments string).
 * Smeta_materials holds the estimate's lines, linked to the header through name_id. Base_materials
 * is a reusable price catalogue grouped by item. The constructor opens a single writable
 * connection through the inner DatabaseHelper, which creates or upgrades the schema; every method
 * runs its queries on that connection, list builders turn cursors into model objects with header
 * and subtotal entries, and the sum methods scale line totals by the estimate's ratio.
 */
package ru.obvador.foreman.materials;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.MDNameMat;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.db.MDSmetaMat;

/**
 * Each instance opens its own connection in the constructor and holds it until close().
 */
public class DBMaterials {
    public static final String DATABASE_NAME = "materials.db";
    /**
     * Opened writable in the constructor and used by every method; public, so code outside the
     * class can reach the same connection.
     */
    public SQLiteDatabase mDataBase;
    SharedPreferences preferences;
    private Context context;
    private String currency;

    /**
     * Opening the database here may run DatabaseHelper.onCreate on first use or onUpgrade after a
     * version change, so construction can do schema work.
     */
    public DBMaterials(Context context) {
        this.context = context;
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        mDataBase = databaseHelper.getWritableDatabase();
        // Read on each call by list and the names methods, so numbering and sorting settings take
        // effect without recreating this object.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The value from PrefsUtil.currency() is cached once here, so a change afterwards is not
        // seen by this instance.
        currency = PrefsUtil.currency();
    }

    /**
     * Inserts a new estimate header; archive, payments and other columns not put here take their
     * table defaults. Returns the new _id, or -1 when SQLite rejects the row, as
     * SQLiteDatabase.insert does.
     */
    public long insertName(MDNameMat MDNameMat) {
        ContentValues cv = new ContentValues();
        cv.put("date", MDNameMat.getDate());
        cv.put("name", MDNameMat.getName());
        cv.put("ratio", MDNameMat.getRatio());
        cv.put("payment", MDNameMat.getPay());
        cv.put("object_name", MDNameMat.getObject());
        cv.put("client", MDNameMat.getClient());
        cv.put("contractor", MDNameMat.getContractor());
        cv.put("note", MDNameMat.getNote());
        return mDataBase.insert("Names", null, cv);
    }

    /**
     * Overwrites every editable header column of the row whose _id matches the model's id; archive
     * and payments are left untouched. Returns the number of rows changed, 0 when no row has that
     * id.
     */
    public int updateName(MDNameMat MDNameMat) {
        ContentValues cv = new ContentValues();
        long rowID = MDNameMat.getID();
        cv.put("date", MDNameMat.getDate());
        cv.put("name", MDNameMat.getName());
        cv.put("ratio", MDNameMat.getRatio());
        cv.put("payment", MDNameMat.getPay());
        cv.put("object_name", MDNameMat.getObject());
        cv.put("client", MDNameMat.getClient());
        cv.put("contractor", MDNameMat.getContractor());
        cv.put("note", MDNameMat.getNote());
        return mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * Writes only the ratio; SumMat, SumTitleMat and Ratio read it back through selectName to
     * scale totals.
     */
    public int ratio_update(MDNameMat MDNameMat) {
        ContentValues cv = new ContentValues();
        long rowID = MDNameMat.getID();
        cv.put("ratio", MDNameMat.getRatio());
        return mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * The payment flag splits the active lists: names() shows rows where it is not 1, names_()
     * rows where it is 1.
     */
    public int pay_update(long id, int pay) {
        ContentValues cv = new ContentValues();
        cv.put("payment", pay);
        return mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * archive 1 moves an estimate into names_D(); 0 returns it to names() or names_() depending on
     * payment.
     */
    public int archive_update(long id, int archive) {
        ContentValues cv = new ContentValues();
        cv.put("archive", archive);
        return mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * check_done 1 marks the line as done; Sum_done_mat and percent_done_mat count only such
     * lines.
     */
    public int done_update(MDSmetaMat MDSmetaMat) {
        ContentValues cv = new ContentValues();
        long rowID = MDSmetaMat.getID();
        cv.put("check_done", MDSmetaMat.getCheck_done());
        return mDataBase.update("Smeta_materials", cv, "_id = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * check_done is not put here, so new lines take the column default of 0.
     */
    public long insertSmeta(MDSmetaMat MDSmetaMat) {

        ContentValues cv = new ContentValues();
        cv.put("position", MDSmetaMat.getPosition());
        cv.put("text", MDSmetaMat.getText());
        cv.put("quantity", MDSmetaMat.getQuantity());
        cv.put("measure", MDSmetaMat.getMeasure());
        cv.put("price", MDSmetaMat.getPrice());
        cv.put("sum", MDSmetaMat.getSum());
        cv.put("item", MDSmetaMat.getItem());
        cv.put("name_id", MDSmetaMat.getNameId());
        return mDataBase.insert("Smeta_materials", null, cv);
    }

    /**
     * Commas in the price become dots before storing, so a catalogue price typed as "12,5" is
     * stored as "12.5"; saveBaseCsv turns it back.
     */
    public long insertBase(MDPrice MDPrice) {
        ContentValues cv = new ContentValues();
        cv.put("item", MDPrice.getItems());
        cv.put("text", MDPrice.getText());
        cv.put("measure", MDPrice.getMeasure());
        cv.put("price", MDPrice.getPrice().replace(",", "."));
        return mDataBase.insert("Base_materials", null, cv);
    }

    public int updateBase(MDPrice MDPrice) {
        ContentValues cv = new ContentValues();
        long rowID = MDPrice.getID();
        cv.put("item", MDPrice.getItems());
        cv.put("text", MDPrice.getText());
        cv.put("measure", MDPrice.getMeasure());
        cv.put("price", MDPrice.getPrice().replace(",", "."));
        return mDataBase.update("Base_materials", cv, "_id = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * Renames category item to items in catalogue rows. The update's where clause matches every
     * row with the old name, so the first pass renames them all; when the cursor has no rows
     * nothing is written.
     */
    public void updateItem(String item, String items) {
        String selection = "item = ?";
        String[] selectionArgs = {item}; // condition
        ContentValues cv = new ContentValues();
        Cursor c = mDataBase.query("Base_materials", null, selection, selectionArgs, null, null, "_id");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                cv.put("item", items);
                mDataBase.update("Base_materials", cv, selection, new String[]{String.valueOf(item)});
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Rewrites a line by _id with every column except check_done; that flag changes only through
     * done_update.
     */
    public int updateSmeta(MDSmetaMat MDSmetaMat) {
        ContentValues cv = new ContentValues();
        long rowID = MDSmetaMat.getID();
        cv.put("position", MDSmetaMat.getPosition());
        cv.put("text", MDSmetaMat.getText());
        cv.put("quantity", MDSmetaMat.getQuantity());
        cv.put("measure", MDSmetaMat.getMeasure());
        cv.put("price", MDSmetaMat.getPrice());
        cv.put("sum", MDSmetaMat.getSum());
        cv.put("item", MDSmetaMat.getItem());
        cv.put("name_id", MDSmetaMat.getNameId());
        return mDataBase.update("Smeta_materials", cv, "_id = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * Sets the display order of one line; list() sorts each item group by this position.
     */
    public int move(long _id, int position) {
        ContentValues cv = new ContentValues();
        cv.put("position", position);
        return mDataBase.update("Smeta_materials", cv, "_id = ?", new String[]{String.valueOf(_id)});
    }

    /**
     * Lines are tied to a header only through name_id, so they are deleted here together with it;
     * deleting the header alone would leave lines no list can reach.
     */
    public void deleteName(long _id) {
        mDataBase.delete("Names", "_id = ?", new String[]{String.valueOf(_id)});
        mDataBase.delete("Smeta_materials", "name_id = ?", new String[]{String.valueOf(_id)});
    }

    public void deleteSmeta(long _id) {
        mDataBase.delete("Smeta_materials", "_id = ?", new String[]{String.valueOf(_id)});
    }

    /**
     * Empties the whole catalogue; estimate lines live in a separate table and stay.
     */
    public void deleteBase() {
        mDataBase.delete("Base_materials", null, null);
    }

    /**
     * Removes every catalogue row of one category.
     */
    public void deleteItem(String item) {
        mDataBase.delete("Base_materials", "item = ?", new String[]{String.valueOf(item)});
    }

    public void deleteText(long id) {
        mDataBase.delete("Base_materials", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The id must exist: on an empty cursor moveToFirst leaves it before any row, and the
     * getString calls then throw.
     */
    public MDPrice selectBASE(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)}; // condition
        Cursor c = mDataBase.query("Base_materials", null, selection, selectionArgs, null, null, null);
        c.moveToFirst();
        String item = c.getString(c.getColumnIndex("item"));
        String text = c.getString(c.getColumnIndex("text"));
        String measure = c.getString(c.getColumnIndex("measure"));
        String price = c.getString(c.getColumnIndex("price"));
        MDPrice BASE = new MDPrice(id, item, text, measure,
                price);
        c.close();
        return BASE;
    }

    /**
     * Same precondition as selectBASE; sum is read as a float and check_done as an int.
     */
    public MDSmetaMat selectSmeta(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)}; // condition
        Cursor c = mDataBase.query("Smeta_materials", null, selection, selectionArgs, null, null, null);
        c.moveToFirst();
        int position = c.getInt(c.getColumnIndex("position"));
        String text = c.getString(c.getColumnIndex("text"));
        String quantity = c.getString(c.getColumnIndex("quantity"));
        String measure = c.getString(c.getColumnIndex("measure"));
        String price = c.getString(c.getColumnIndex("price"));
        Float sum = c.getFloat(c.getColumnIndex("sum"));
        String item = c.getString(c.getColumnIndex("item"));
        Long name_id = c.getLong(c.getColumnIndex("name_id"));
        int check_done = c.getInt(c.getColumnIndex("check_done"));
        MDSmetaMat Smeta = new MDSmetaMat(id, position, text,
                quantity, measure, price, sum, item,
                name_id, check_done);
        c.close();
        return Smeta;
    }

    /**
     * Collects measure values for a picker, skipping nulls and skipping only a value equal to the
     * one just added. Rows come in _id order, so repeats that are not adjacent are added again:
     * measures m, m, kg, m give [m, kg, m].
     */
    public ArrayList List_unit() {
        ArrayList base = new ArrayList();
        String text1 = "";
        Cursor c = mDataBase.query("Base_materials", null, null, null, null, null, "_id");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                if (c.getString(c.getColumnIndex("measure")) != null) {
                    String text2;
                    text2 = c.getString(c.getColumnIndex("measure"));
                    if (text2.equals(text1) == false) {
                        text1 = c.getString(c.getColumnIndex("measure"));
                        base.add(text1);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return base;
    }

    /**
     * Ordering by date has no effect because at most one row matches the id; as in selectBASE, the
     * row must exist.
     */
    public MDNameMat selectName(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)}; // condition
        Cursor c = mDataBase.query("Names", null, selection, selectionArgs, null, null, "date");
        c.moveToFirst();
        long date = c.getLong(c.getColumnIndex("date"));
        String name = c.getString(c.getColumnIndex("name"));
        float ratio = c.getFloat(c.getColumnIndex("ratio"));
        int payment = c.getInt(c.getColumnIndex("payment"));
        String object = c.getString(c.getColumnIndex("object_name"));
        String client = c.getString(c.getColumnIndex("client"));
        String contractor = c.getString(c.getColumnIndex("contractor"));
        String note = c.getString(c.getColumnIndex("note"));
        int archive = c.getInt(c.getColumnIndex("archive"));
        MDNameMat Name = new MDNameMat(id, date, name, ratio, payment,
                object, client, contractor, note, archive);
        c.close();
        return Name;
    }

    /**
     * n is a Names column name passed straight to getColumnIndex, so it must be one of the table's
     * columns. Values are collected as in List_unit, skipping nulls and only adjacent repeats in
     * _id order.
     */
    public ArrayList List_object(String n) {
        ArrayList base = new ArrayList();
        String text1 = "";
        Cursor c = mDataBase.query("Names", null, null, null, null, null, "_id");
        c.moveToFirst();

        if (c.isAfterLast() == false) {
            do {
                if (c.getString(c.getColumnIndex(n)) != null) {
                    String text2;
                    text2 = c.getString(c.getColumnIndex(n));
                    if (text2.equals(text1) == false) {
                        text1 = c.getString(c.getColumnIndex(n));
                        base.add(text1);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return base;
    }

    /**
     * Rows are ordered by item, so equal items are adjacent and the adjacent-repeat check yields
     * each category once, in SQLite's text order.
     */
    public ArrayList selectItems() {
        ArrayList bases = new ArrayList();
        String item_1 = "";
        Cursor c = mDataBase.query("Base_materials", null, null, null, null, null, "item");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                String item_2;
                item_2 = c.getString(c.getColumnIndex("item"));
                if (item_2.equals(item_1) == false) {
                    item_1 = c.getString(c.getColumnIndex("item"));
                    bases.add(item_1);
                }
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Despite its name, this updates the packed payments string of an existing header. The return
     * is the number of rows changed, widened to long, and is 0 for an unknown id.
     */
    public long insertPay(long id, String pay) {
        ContentValues cv = new ContentValues();
        cv.put("payments", pay);
        return mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the raw packed string that sum_prepay splits; new rows default to an empty string.
     */
    public String selectPay(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)}; // condition
        Cursor c = mDataBase.query("Names", null, selection, selectionArgs, null, null, "date");
        c.moveToFirst();
        String payments = c.getString(c.getColumnIndex("payments"));
        c.close();
        return payments;
    }

    /**
     * Builds the display list for one estimate: for each new item a header entry, then its lines,
     * then a subtotal entry. Grouping by _id keeps one row per line, and the having clause filters
     * by name_id. Lines are ordered by item then position; SQLite sorts NULL first, so lines
     * without an item lead the list. Example: (A,10),(A,5),(B,3) gives header A, line, line,
     * subtotal 15, header B, line, subtotal 3.
     */
    public ArrayList list(long xText) {

        ArrayList bases = new ArrayList();

        // x2 holds the previous row's item so a change can be detected. x5 picks the numbering:
        // "items" restarts at 1 in each group, and any other value counts through the whole list,
        // so the example is numbered 1,2,3 or 1,2,1.
        String x2 = "", x5 = preferences.getString("numeration_smeta", "list");
        float sums = 0;
        int numb = 0;

        Cursor c = mDataBase.query("Smeta_materials", null, null, null,
                "_id", xText + "=name_id", "item, position");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                if (c.getString(c.getColumnIndex("item")) != null) {
                    String text1 = c.getString(c.getColumnIndex("item"));
                    if (text1.equals(x2) == false) {
                        // A group's subtotal is added only when the next group starts and the
                        // running total is non-zero, so a group whose sums add up to 0 gets no
                        // subtotal entry.
                        if (sums != 0) {
                            bases.add(new MDSmetaMat(sums));
                            sums = 0;
                        }
                        bases.add(new MDSmetaMat(text1));
                        if (x5.equals("items")) numb = 0;
                    }
                    long id = c.getLong(c.getColumnIndex("_id"));
                    int position = c.getInt(c.getColumnIndex("position"));
                    String text2 = c.getString(c.getColumnIndex("text"));
                    String quantity = c.getString(c.getColumnIndex("quantity"));
                    String measure = c.getString(c.getColumnIndex("measure"));
                    String price = c.getString(c.getColumnIndex("price"));
                    Float sum = c.getFloat(c.getColumnIndex("sum"));
                    Long name_id = c.getLong(c.getColumnIndex("name_id"));
                    int check_done = c.getInt(c.getColumnIndex("check_done"));
                    numb = numb + 1;
                    sums = sums + sum;
                    bases.add(new MDSmetaMat(id, position, text2, quantity, measure,
                            price, sum, name_id, numb, check_done));
                    // The last group has no following header to trigger its subtotal, so its
                    // subtotal is added here on the final row.
                    if (c.isLast()) bases.add(new MDSmetaMat(sums));
                    x2 = text1;
                } else {
                    // rows without an item are listed without a subtotal
                    long id = c.getLong(c.getColumnIndex("_id"));
                    int position = c.getInt(c.getColumnIndex("position"));
                    String text2 = c.getString(c.getColumnIndex("text"));
                    String quantity = c.getString(c.getColumnIndex("quantity"));
                    String measure = c.getString(c.getColumnIndex("measure"));
                    String price = c.getString(c.getColumnIndex("price"));
                    Float sum = c.getFloat(c.getColumnIndex("sum"));
                    Long name_id = c.getLong(c.getColumnIndex("name_id"));
                    int check_done = c.getInt(c.getColumnIndex("check_done"));
                    numb = numb + 1;
                    bases.add(new MDSmetaMat(id, position, text2, quantity, measure,
                            price, sum, name_id, numb, check_done));
                }
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Reads every line of one estimate into MDSmeta objects, with quantity and price read as
     * numbers by the cursor. No ordering is given, so rows come in whatever order SQLite returns
     * them.
     */
    public ArrayList list_trans(long text) {
        ArrayList bases = new ArrayList();
        Cursor c = mDataBase.query("Smeta_materials", null, null, null,
                "_id", text + "=name_id", null);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                int position = c.getInt(c.getColumnIndex("position"));
                String item = c.getString(c.getColumnIndex("item"));
                String text2 = c.getString(c.getColumnIndex("text"));
                double quantity = c.getDouble(c.getColumnIndex("quantity"));
                String measure = c.getString(c.getColumnIndex("measure"));
                float price = c.getFloat(c.getColumnIndex("price"));
                Float sum = c.getFloat(c.getColumnIndex("sum"));
                Long name_id = c.getLong(c.getColumnIndex("name_id"));
                int check_done = c.getInt(c.getColumnIndex("check_done"));
                bases.add(new MDSmeta(id, position, text2, quantity, measure, price, sum, item, name_id, check_done, 0.0F, 0));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Returns every header, archived or not. The preference picks the order: "date" gives newest
     * first, and any other value sorts by client, then newest first within each client.
     */
    public ArrayList names_trans() {
        String sorting;

        sorting = preferences.getString("sorting_smeta_name", "date");

        sorting = sorting.equals("date") ? "  date desc" : " client, date desc";

        ArrayList bases = new ArrayList();
        Cursor c = mDataBase.query("Names", null, null, null, null, null, sorting);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                long date = c.getLong(c.getColumnIndex("date"));
                String name = c.getString(c.getColumnIndex("name"));
                float ratio = c.getFloat(c.getColumnIndex("ratio"));
                int payment = c.getInt(c.getColumnIndex("payment"));
                String object = c.getString(c.getColumnIndex("object_name"));
                String client = c.getString(c.getColumnIndex("client"));
                String contractor = c.getString(c.getColumnIndex("contractor"));
                String note = c.getString(c.getColumnIndex("note"));
                int archive = c.getInt(c.getColumnIndex("archive"));
                bases.add(new MDNameMat(id, date, name, ratio, payment, object, client, contractor, note, archive));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }


    /**
     * Active unpaid estimates: archive 0 and payment anything but 1, in the same preference-driven
     * order as names_trans.
     */
    public ArrayList names() {
        String sorting;
        sorting = preferences.getString("sorting_smeta_name", "date");
        sorting = sorting.equals("date") ? "  date desc" : " client, date desc";

        ArrayList bases = new ArrayList();
        String selection = "archive = '0' AND payment != '1'";

        Cursor c = mDataBase.query("Names", null, selection, null, null, null, sorting);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                long date = c.getLong(c.getColumnIndex("date"));
                String name = c.getString(c.getColumnIndex("name"));
                float ratio = c.getFloat(c.getColumnIndex("ratio"));
                int payment = c.getInt(c.getColumnIndex("payment"));
                String object = c.getString(c.getColumnIndex("object_name"));
                String client = c.getString(c.getColumnIndex("client"));
                String contractor = c.getString(c.getColumnIndex("contractor"));
                String note = c.getString(c.getColumnIndex("note"));
                int archive = c.getInt(c.getColumnIndex("archive"));
                bases.add(new MDNameMat(id, date, name, ratio, payment, object, client,
                        contractor, note, archive));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Active paid estimates: archive 0 and payment 1.
     */
    public ArrayList names_() {
        String sorting;
        sorting = preferences.getString("sorting_smeta_name", "date");
        sorting = sorting.equals("date") ? "  date desc" : " client, date desc";

        ArrayList bases = new ArrayList();
        String selection = "archive = '0' AND payment = '1'";
        Cursor c = mDataBase.query("Names", null, selection, null, null, null, sorting);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                long date = c.getLong(c.getColumnIndex("date"));
                String name = c.getString(c.getColumnIndex("name"));
                float ratio = c.getFloat(c.getColumnIndex("ratio"));
                int payment = c.getInt(c.getColumnIndex("payment"));
                String object = c.getString(c.getColumnIndex("object_name"));
                String client = c.getString(c.getColumnIndex("client"));
                String contractor = c.getString(c.getColumnIndex("contractor"));
                String note = c.getString(c.getColumnIndex("note"));
                int archive = c.getInt(c.getColumnIndex("archive"));
                bases.add(new MDNameMat(id, date, name, ratio, payment, object, client,
                        contractor, note, archive));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Archived estimates, whatever their payment flag.
     */
    public ArrayList names_D() {
        String sorting;
        sorting = preferences.getString("sorting_smeta_name", "date");
        sorting = sorting.equals("date") ? "  date desc" : " client, date desc";

        ArrayList bases = new ArrayList();
        String selection = "archive = '1'";
        Cursor c = mDataBase.query("Names", null, selection, null, null, null, sorting);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                long date = c.getLong(c.getColumnIndex("date"));
                String name = c.getString(c.getColumnIndex("name"));
                float ratio = c.getFloat(c.getColumnIndex("ratio"));
                int payment = c.getInt(c.getColumnIndex("payment"));
                String object = c.getString(c.getColumnIndex("object_name"));
                String client = c.getString(c.getColumnIndex("client"));
                String contractor = c.getString(c.getColumnIndex("contractor"));
                String note = c.getString(c.getColumnIndex("note"));
                int archive = c.getInt(c.getColumnIndex("archive"));
                bases.add(new MDNameMat(id, date, name, ratio, payment, object, client,
                        contractor, note, archive));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Catalogue entries of one category, grouped by text so each distinct text appears once. When
     * several rows share a text, SQLite takes the other columns from one row of that group.
     */
    public ArrayList base(String x) {
        ArrayList bases = new ArrayList();
        String selection = "item = ?";
        String[] selectionArgs = {String.valueOf(x)}; // condition
        Cursor c = mDataBase.query("Base_materials", null, selection, selectionArgs, "text", null, null);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                String items = c.getString(c.getColumnIndex("item"));
                String text = c.getString(c.getColumnIndex("text"));
                String measure = c.getString(c.getColumnIndex("measure"));
                String price = c.getString(c.getColumnIndex("price"));
                bases.add(new MDPrice(id, items, text, measure, price));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * The whole catalogue with ids, in storage order.
     */
    public ArrayList base_trans() {
        ArrayList bases = new ArrayList();
        Cursor c = mDataBase.query("Base_materials", null, null, null, null, null, null);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                String items = c.getString(c.getColumnIndex("item"));
                String text = c.getString(c.getColumnIndex("text"));
                String measure = c.getString(c.getColumnIndex("measure"));
                String price = c.getString(c.getColumnIndex("price"));
                bases.add(new MDPrice(id, items, text, measure, price));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Builds the catalogue view: a header MDPrice for each new item, then one entry per row built
     * from text, measure and price only. Rows are ordered by item, so each header appears once.
     */
    public ArrayList list_base_mat() {
        ArrayList bases = new ArrayList();
        String x2 = "";
        Cursor c = mDataBase.query("Base_materials", null, null, null, null, null, "item");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                String text1;
                text1 = c.getString(c.getColumnIndex("item"));
                if (text1.equals(x2) == false) {
                    x2 = c.getString(c.getColumnIndex("item"));
                    bases.add(new MDPrice(x2));
                }
                c.getLong(c.getColumnIndex("_id"));
                String text2 = c.getString(c.getColumnIndex("text"));
                // quantity holds the measure column here.
                String quantity = c.getString(c.getColumnIndex("measure"));
                String price = c.getString(c.getColumnIndex("price"));
                bases.add(new MDPrice(text2, quantity, price));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Matches the category exactly and the text by substring. SQLite LIKE ignores case only for
     * ASCII letters, and any % or _ in text act as wildcards.
     */
    public ArrayList base_search_mat(String item, String text) {
        ArrayList bases = new ArrayList();
        String selection = "item = ? AND text LIKE ?";
        String[] selectionArgs = {String.valueOf(item), "%" + text + "%"};

        Cursor c = mDataBase.query("Base_materials", null, selection, selectionArgs, null, null, null);

        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                String items = c.getString(c.getColumnIndex("item"));
                String text1 = c.getString(c.getColumnIndex("text"));
                String measure = c.getString(c.getColumnIndex("measure"));
                String price = c.getString(c.getColumnIndex("price"));
                bases.add(new MDPrice(id, items, text1, measure, price));
            } while (c.moveToNext());
        }
        c.close();
        return bases;
    }

    /**
     * Builds the bracketed ratio label used by SumTitleMat. When CheckMat.ratio(context) is true,
     * the raw ratio is shown. Otherwise a ratio above 1 is shown as a markup percentage and one
     * below 1 as a discount, formatted by NF: 1.15 gives about 15 % markup and 0.9 about 10 %
     * discount.
     */
    public String RatioTitle(long id) {
        float ratio = selectName(id).getRatio();
        String ret;
        if (ratio > 1) {
            if (CheckMat.ratio(context))
                ret = "(Коэф.: " + NF.format(ratio) + ")";
            else
                ret = "(Наценка: " + NF.format((ratio - 1) * 100) + " %)";
        } else {
            if (CheckMat.ratio(context))
                ret =  "(Коэф.: " + NF.format(ratio) + ")";
            else
                ret =  "(Скидка: " + NF.format((1 - ratio) * 100) + " %)";
        }
        // Ratios of 0 and 1 both mean no adjustment, so the label is cleared whichever branch ran.
        if (ratio == 1 | ratio == 0) ret = "";
        return ret;
    }

    /**
     * Same label as RatioTitle, without the brackets.
     */
    public String Ratio(long id) {
        float ratio = selectName(id).getRatio();
        String ret;
        if (ratio > 1) {
            if (CheckMat.ratio(context))
                 ret="Коэф.: " + NF.format(ratio);
            else
                ret="Наценка: " + NF.format((ratio - 1) * 100) + " %";
        } else {
            if (CheckMat.ratio(context))
                ret=  "Коэф.: " + NF.format(ratio);
            else
                ret =  "Скидка: " + NF.format((1 - ratio) * 100) + " %";
        }
        if (ratio == 1 | ratio == 0) ret = "";
        return ret;
    }

    /**
     * Adds the sum column of every line of the estimate and formats it with R.string.smeta_total,
     * passing total, currency and ratio label. Lines of 100 and 50 with ratio 1.2 give 180 plus
     * the label; ratio 0 or 1 leaves 150 with an empty label.
     */
    public String SumTitleMat(long name_id) {
        Cursor sumMat = mDataBase.query("Smeta_materials", null, null, null,
                "_id", name_id + " = name_id", null);
        float retSum = 0;
        if (sumMat.moveToFirst()) {
            do {
                retSum = retSum + sumMat.getFloat(sumMat.getColumnIndex("sum"));
            } while (sumMat.moveToNext());
        }
        float k = selectName(name_id).getRatio();
        String ret;
        if (k == 1 | k == 0)
            ret = context.getString(R.string.smeta_total, NF.format(retSum), currency, "");
        else
            ret = context.getString(R.string.smeta_total, NF.format(retSum * k), currency, RatioTitle(name_id));

        sumMat.close();
        return ret;
    }

    /**
     * Numeric counterpart of SumTitleMat: the line sums times the ratio, left unscaled when the
     * ratio is 0 or 1.
     */
    public float SumMat(long name_id) {
        Cursor sumMat = mDataBase.query("Smeta_materials", null, null, null,
                "_id", name_id + " = name_id", null);
        float retSum = 0;
        if (sumMat.moveToFirst()) {
            do {
                retSum = retSum + sumMat.getFloat(sumMat.getColumnIndex("sum"));
            } while (sumMat.moveToNext());
        }
        float k = selectName(name_id).getRatio();
        if (k != 0 & k != 1) retSum = retSum * k;

        sumMat.close();
        return retSum;
    }

    /**
     * Like SumMat, but only lines with check_done 1 count, giving the value of the lines marked
     * done.
     */
    public float Sum_done_mat(long name_id) {
        Cursor sumMat = mDataBase.query("Smeta_materials", null, null, null,
                "_id", name_id + " = name_id", null);
        float retSum = 0;
        if (sumMat != null) {
            if (sumMat.moveToFirst()) {
                do {
                    int check = sumMat.getInt(sumMat.getColumnIndex("check_done"));
                    if (check == 1)
                        retSum = retSum + sumMat.getFloat(sumMat.getColumnIndex("sum"));
                } while (sumMat.moveToNext());
            }
            float k = selectName(name_id).getRatio();
            if (k != 0 & k != 1) retSum = retSum * k;
            sumMat.close();
        }
        return retSum;
    }

    /**
     * Exports the catalogue ordered by item, one row per line as item;text;measure;price. The dot
     * in prices is turned back into a comma, the reverse of insertBase.
     */
    public StringBuilder saveBaseCsv() {

        StringBuilder csv = new StringBuilder();
        Cursor c = mDataBase.query("Base_materials", null, null, null, null, null, "item");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                String items = c.getString(c.getColumnIndex("item"));
                String text = c.getString(c.getColumnIndex("text"));
                String measure = c.getString(c.getColumnIndex("measure"));
                String price = c.getString(c.getColumnIndex("price"));
                String nlin = items + ";" + text + ";" + measure + ";" + price.replace(".", ",") + "\n";
                csv.append(nlin);
            } while (c.moveToNext());
        }
        c.close();
        return csv;
    }

    /**
     * Renumbers one item's lines in an estimate to positions 1..n, keeping their current order;
     * positions 1, 3, 4 become 1, 2, 3.
     */
    public void del_mat(long name_id, String item) {
        String where = "name_id = ? AND item = ?";
        String[] whereArgs = {String.valueOf(name_id), String.valueOf(item)};
        Cursor c = mDataBase.query("Smeta_materials", null, where, whereArgs, null, null, "position");
        ContentValues cv = new ContentValues();
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            int xx = 0;
            do {
                xx = xx + 1;
                long rowID = c.getLong(c.getColumnIndex("_id"));
                cv.put("position", xx);
                mDataBase.update("Smeta_materials", cv, "_id = ?", new String[]{String.valueOf(rowID)});
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Same rename as updateItem, applied to lines of every estimate rather than to the catalogue.
     */
    public void updateItemSmetaMat(String item, String items) {
        String selection = "item = ?";
        String[] selectionArgs = {item}; // condition
        ContentValues cv = new ContentValues();
        Cursor c = mDataBase.query("Smeta_materials", null, selection, selectionArgs, null, null, "_id");
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                cv.put("item", items);
                mDataBase.update("Smeta_materials", cv, selection, new String[]{String.valueOf(item)});
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Lines are ordered by item and SQLite sorts NULL first, so the last row has a non-null item
     * whenever any line of the estimate has one. The result is true exactly then, and false for an
     * estimate with no lines.
     */
    public boolean item_mat(long key) {
        Cursor c = mDataBase.query("Smeta_materials", null, null, null, "_id", key + " = name_id", "item");
        if (c.moveToLast()) {
            String x1 = c.getString(c.getColumnIndex("item"));
            if (x1 != null) {
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Sums the prepayments packed in the payments column. Two records whose third fields are 100
     * and 50.5 give 150.5, and an empty string gives 0. A record with fewer than three fields, or
     * a non-numeric third field, makes the indexing or parseFloat throw.
     */
    public float sum_prepay(long id) {
        float sum = 0;
        String pp = selectPay(id);
        if (pp.length() != 0) {
            // records are separated by '¦', the third field of each record is summed
            String[] pay_m = pp.split("¦");
            for (String match : pay_m) {
                String[] pay1_m = match.split("\uffeb");
                sum += Float.parseFloat(pay1_m[2]);
            }
        }
        return sum;
    }

    /**
     * True when a line with the same item in the same estimate already has exactly this text,
     * compared case-sensitively. The bind arguments fill the placeholders of the having clause,
     * which acts as the filter because each _id group holds one row.
     */
    public boolean duplicate_text_mat(long name_id, String xText, String item) {
        String where = "item = ? AND name_id = ?";
        String[] whereArgs = {String.valueOf(item), String.valueOf(name_id)};
        Cursor c = mDataBase.query("Smeta_materials", null, null, whereArgs, "_id", where, null);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                String test = c.getString(c.getColumnIndex("text"));
                if (test.equals(xText)) {
                    c.close();
                    return true;
                }
            } while (c.moveToNext());
        }
        c.close();
        return false;
    }

    /**
     * Same check as duplicate_text_mat, against the catalogue within one category.
     */
    public boolean duplicate_base_mat(String item, String xText) {
        String where = "item = ?";
        String[] whereArgs = {String.valueOf(item)};
        Cursor c = mDataBase.query("Base_materials", null, null, whereArgs, "_id", where, null);
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                String test = c.getString(c.getColumnIndex("text"));
                if (test.equals(xText)) {
                    c.close();
                    return true;
                }
            } while (c.moveToNext());
        }
        c.close();
        return false;
    }

    /**
     * Percentage of lines marked done, computed with integer division before the float return: 3
     * of 7 gives 300 / 7 = 42. When no line is done, 0 is returned without dividing, which also
     * covers an estimate with no lines.
     */
    public float percent_done_mat(long name_id) {
        int len;
        int len_done = 0;
        Cursor c = mDataBase.query("Smeta_materials", null, null, null, "_id", name_id + "=name_id", "_id");

        len = c.getCount();
        c.moveToFirst();
        if (c.isAfterLast() == false) {
            do {
                int done = c.getInt(c.getColumnIndex("check_done"));
                if (done == 1) len_done++;
            } while (c.moveToNext());
        }
        c.close();
        return len_done == 0 ? 0 : len_done * 100 / len;
    }

    /**
     * Number of lines in the estimate, counted from one row per _id group.
     */
    public int LenMat(long name_id) {
        Cursor c = mDataBase.query("Smeta_materials", null, null, null, "_id", name_id + " = name_id", "_id");
        int len = c.getCount();
        c.close();
        return len;
    }

    /**
     * Number of lines in the estimate that carry the given item.
     */
    public int LenIMat(long name_id, String item) {
        String where = "item = ? AND name_id = ?";
        String[] whereArgs = {String.valueOf(item), String.valueOf(name_id)};
        Cursor c = mDataBase.query("Smeta_materials", null, where, whereArgs, null, null, "_id");
        int len = c.getCount();
        c.close();
        return len;
    }

    /**
     * Copies every line of estimate xId into the header with the largest _id, so the new header
     * must be inserted before this is called. check_done is not copied, so copies start as not
     * done; cv is reused, and every key is overwritten on each row.
     */
    public void cloneSmetaMat(long xId) {

        ContentValues cv = new ContentValues();
        Cursor sm = mDataBase.query("Smeta_materials", null, null, null, "_id", xId + " = name_id", "item, position");
        sm.moveToFirst();
        if (sm.isAfterLast() == false) {
            do {
                int position = sm.getInt(sm.getColumnIndex("position"));
                String text = sm.getString(sm.getColumnIndex("text"));
                String quantity = sm.getString(sm.getColumnIndex("quantity"));
                String mes = sm.getString(sm.getColumnIndex("measure"));
                String price = sm.getString(sm.getColumnIndex("price"));
                float sum = sm.getFloat(sm.getColumnIndex("sum"));
                String item = sm.getString(sm.getColumnIndex("item"));
                cv.put("position", position);
                cv.put("text", text);
                cv.put("quantity", quantity);
                cv.put("measure", mes);
                cv.put("price", price);
                cv.put("sum", sum);
                cv.put("item", item);
                // Last() is queried again for each row; it returns the same id as long as no
                // header is inserted meanwhile.
                cv.put("name_id", Last());
                mDataBase.insert("Smeta_materials", null, cv);

            } while (sm.moveToNext());
        }
        sm.close();

    }

    /**
     * Headers are ordered by _id, so the last row has the largest id, which with AUTOINCREMENT is
     * the most recently inserted. Throws when Names is empty.
     */
    public long Last() {
        Cursor c = mDataBase.query("Names", null, null, null, null, null, "_id");
        c.moveToLast();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /**
     * Closes the shared connection; this instance cannot run queries afterwards.
     */
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
    }

    /**
     * Creates the schema at version 6 on first open, and adds columns when a file from an older
     * version is opened.
     */
    final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 6);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Builds the final schema directly, so a fresh install runs none of the onUpgrade
            // steps.
            db.execSQL("CREATE TABLE Names (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, " +
                    "name TEXT, ratio REAL, payment INTEGER, note TEXT, number INTEGER, " +
                    "object_name TEXT, client TEXT DEFAULT '', contractor TEXT, " +
                    "company TEXT, object LONG, prepay REAL DEFAULT '0', type TEXT DEFAULT '', " +
                    "archive INTEGER DEFAULT '0', payments TEXT DEFAULT ''" +
                    "); ");
            db.execSQL("CREATE TABLE Base_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "item TEXT, text TEXT, measure TEXT, price TEXT" +
                    "); ");
            db.execSQL("CREATE TABLE Smeta_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "position INTEGER, item TEXT, text TEXT, quantity REAL, measure TEXT, price REAL, " +
                    "sum REAL, note TEXT, name_id LONG, check_done INTEGER DEFAULT '0'" +
                    "); ");
        }

        /**
         * The checks are plain ifs, not else-if, so a file at version 1 runs every later step in
         * order up to 6; each step adds only the columns that later versions expect.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion <= 1) {
                db.execSQL("ALTER TABLE Names ADD COLUMN number INTEGER;");
                db.execSQL("ALTER TABLE Names ADD COLUMN object_name TEXT DEFAULT '';");
                db.execSQL("ALTER TABLE Names ADD COLUMN client TEXT DEFAULT '';");
                db.execSQL("ALTER TABLE Names ADD COLUMN contractor TEXT DEFAULT '';");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE Names ADD COLUMN prepay REAL DEFAULT '0';");
                db.execSQL("ALTER TABLE Names ADD COLUMN type TEXT DEFAULT '';");
            }

            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE Smeta_materials ADD COLUMN check_done INTEGER DEFAULT '0';");
            }

            if (oldVersion <= 4) {
                db.execSQL("ALTER TABLE Names ADD COLUMN archive INTEGER DEFAULT '0';");
            }
            if (oldVersion <= 5) {
                db.execSQL("ALTER TABLE Names ADD COLUMN payments TEXT DEFAULT '';");
            }
        }

        /**
         * The empty body keeps SQLiteOpenHelper from throwing when the file is newer than version
         * 6, and leaves the schema as it is.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
