/*
 * Stores construction estimates in a local SQLite database: estimate headers in the Names table,
 * work lines in Smeta, material lines in Materials, two reference price books, progress reports
 * and report images. The constructor opens one writable handle that all methods share until close
 * is called. The nested helper builds the schema at version 11, seeds the reference books from an
 * external content provider or from bundled CSV assets, and migrates older schemas one step at a
 * time. Each estimate line belongs to a named section: pos_item orders the sections and position
 * orders the lines inside a section, and several methods renumber these after inserts, moves and
 * deletes. List builders turn the lines into header, line and subtotal entries, and the sum
 * methods total them, using the converted price_other when conversion is on and scaling by the
 * header's ratio.
 */
package ru.obvador.foreman.smeta;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.Logger;
import ru.obvador.foreman.other.Units;

public class DBSmeta {

	/**
	 * Constants for the tables other than the header table; every query on the header table uses
	 * the literal "Names" instead.
	 */
	public static final String DATABASE_NAME = "smeta.db";
	public static final String TAB_SMETA_JOB = "Smeta";
	public static final String TAB_SMETA_MAT = "Materials";
	public static final String TAB_SMETA_REPORTS = "Smeta_reports";
	public static final String TAB_REPORT_IMAGES = "Report_images";
	public static final String TAB_ITEMS = "Items";
	public static final String TAB_BASE = "Base";
	public static final String TAB_BASE_MAT = "Base_materials";
	public static final String TAB_SUBITEMS = "SubItems";

	/**
	 * Opened once in the constructor and used by every method of the outer class; after close() is
	 * called, any further call on it throws.
	 */
	public SQLiteDatabase mDataBase;
	SharedPreferences preferences;
	/**
	 * Starts as the value returned by Units.currency. Cur and the two SumTitle methods overwrite
	 * it with the currency of the estimate they last handled, so its value depends on which of
	 * them ran last.
	 */
	private String currency;
	/**
	 * Used for string and array resources, the CSV assets, the content resolver while the schema
	 * is being created, and CheckSmeta.ratio_var.
	 */
	private Context context;

	public DBSmeta(Context context) {
		// This must be assigned before the helper is built. getWritableDatabase may run onCreate
		// or onUpgrade, and those reach this outer field through the inner helper.
		this.context = context;
		DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
		// The first call on a device creates or upgrades the file, so constructing this object can
		// import data and block until that finishes.
		mDataBase = mDatabaseHelper.getWritableDatabase();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		currency = Units.currency(context);
	}

	/**
	 * The helper is a non-static inner class so that onCreate, onUpgrade and the CSV loaders can
	 * read the outer context field. The version passed to the superclass decides whether onCreate
	 * or onUpgrade runs.
	 */
	final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Raising 11 needs a matching block at the end of onUpgrade, because each block there
			// is keyed on the old version number.
			super(context, DATABASE_NAME, null, 11);
		}

		/**
		 * Creates the current schema in full, so a fresh install never passes through onUpgrade.
		 * The CREATE statements here and the ALTER steps in onUpgrade must end up with the same
		 * columns. Once the tables exist, data is seeded: if the external provider answers, five
		 * of its tables are copied; if its probe query returns null or throws, both reference
		 * books are read from the CSV assets instead.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db)
		{
			// Создать таблицу с атрибутами
			db.execSQL("CREATE TABLE Names"
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, name TEXT, "
					+ "ratio REAL DEFAULT '1', " +
					"ratio_mat REAL DEFAULT '1', " +
					"payment INTEGER DEFAULT '0', "
					+ "number INTEGER, object_name TEXT DEFAULT '', "
					+ "client TEXT DEFAULT '', "
					+ "contractor TEXT DEFAULT '', "
					+ "company TEXT DEFAULT '', "
					+ "object LONG, note TEXT DEFAULT '', " +
					"prepay REAL DEFAULT '0', " +
					"type TEXT DEFAULT '', " +
					"conversion INTEGER DEFAULT '0', " +
					"currency_rate REAL DEFAULT '56.60', " +
					"currency INTEGER DEFAULT '1', " +
					"archive INTEGER DEFAULT '0', " +
					"relation INTEGER DEFAULT '0', " +
					"payments TEXT DEFAULT ''); ");
			// price is TEXT here, so reference-book prices keep the string written by the loaders
			// and insert methods. Estimate lines store price as REAL.
			db.execSQL("CREATE TABLE " + TAB_BASE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");
			// In each line, position orders it inside its section, pos_item gives its section's
			// place, name_id holds the Names._id it belongs to, visible and check_done are 0/1
			// flags, and price_other holds the price divided by the rate passed to updateDetails.
			db.execSQL("CREATE TABLE "
					+ TAB_SMETA_JOB
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, item TEXT, pos_item INTEGER, text TEXT, quantity REAL, measure TEXT, price REAL, sum REAL, name_id LONG, visible INTEGER DEFAULT '1', check_done INTEGER DEFAULT '0', price_other REAL); ");
			db.execSQL("CREATE TABLE " + TAB_BASE_MAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");
			// Same layout as Smeta plus a note column; here price_other defaults to 0, while the
			// Smeta column has no default and stays NULL when not written.
			db.execSQL("CREATE TABLE "
					+ TAB_SMETA_MAT
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, item TEXT, pos_item INTEGER, text TEXT, quantity REAL, measure TEXT, price REAL, sum REAL, note TEXT, name_id LONG, visible INTEGER DEFAULT '1', check_done INTEGER DEFAULT '0', price_other REAL DEFAULT '0'); ");
			// Reports and images link to their estimate only through name_id, so deleting a header
			// leaves these rows in place.
			db.execSQL("CREATE TABLE "
					+ TAB_SMETA_REPORTS
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, item INTEGER DEFAULT '0', note TEXT, name_id LONG); ");
			db.execSQL("CREATE TABLE "
					+ TAB_REPORT_IMAGES
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, note TEXT, images_uri TEXT, thumbnail BLOB, name_id LONG); ");

			//Получение данных для приложения
			try {

				// A probe query on the provider's Base path chooses the data source.
				// ContentResolver.query returns null when no provider answers for that authority,
				// which sends control to the CSV branch.
				Uri uri = Uri.parse("content://ru.obvador.provider.smeta/Base");
				Cursor check = context.getContentResolver().query(uri, null, null, null, null);

				if (check != null) {
					check.close();

					// The line tables are copied with their _id and name_id unchanged, so each
					// line still points at the Names row that was copied with its original _id.
					String[] uris = {"content://ru.obvador.provider.smeta/Names",
							"content://ru.obvador.provider.smeta/Smeta",
							"content://ru.obvador.provider.smeta/Base",
							"content://ru.obvador.provider.smeta/Base_materials",
							"content://ru.obvador.provider.smeta/Materials"};
					for (String string : uris) {
						try {

							uri = Uri.parse(string);
							Cursor c = context.getContentResolver().query(uri, null, null, null, null);

							// A null cursor for any one table ends the whole import at that point.
							// Tables already copied stay, later ones are skipped, and no CSV
							// fallback runs.
							if (c == null) {
								Log.d("dddd", "Cursor c == null.");
								return;
							}

							// Если есть данные, добавляем в БД
							if (string.equals("content://ru.obvador.provider.smeta/Names")) {

								// moveToFirst followed by the isAfterLast check keeps an empty
								// cursor out of the do-while body; the same pattern guards every
								// loop in this class.
								c.moveToFirst();
								if (!c.isAfterLast()) {
									do {
										ContentValues values = new ContentValues();
										values.put("_id", c.getLong(c.getColumnIndex("_id")));
										values.put("date", c.getLong(c.getColumnIndex("date")));
										values.put("name", c.getString(c.getColumnIndex("name")));
										values.put("ratio", c.getFloat(c.getColumnIndex("ratio")));
										// payment and archive fall back to 0 when the provider
										// returns NULL, the same value as the column defaults.
										values.put("payment", c.isNull(c.getColumnIndex("payment")) ? 0 : c.getInt(c.getColumnIndex("payment")));
										// object_name is filled from the provider's name column,
										// so imported headers start with the same object and name.
										// client, contractor and the other newer columns take
										// their defaults.
										values.put("object_name", c.getString(c.getColumnIndex("name")));
										values.put("archive", c.isNull(c.getColumnIndex("archive")) ? 0 : c.getInt(c.getColumnIndex("archive")));
										db.insert("Names", null, values);
									} while (c.moveToNext());
								}
								c.close();
							}

							if (string.equals("content://ru.obvador.provider.smeta/Smeta")) {

								c.moveToFirst();
								if (!c.isAfterLast()) {
									do {
										ContentValues values = new ContentValues();
										values.put("_id", c.getLong(c.getColumnIndex("_id")));
										values.put("position", c.getInt(c.getColumnIndex("position")));
										values.put("text", c.getString(c.getColumnIndex("text")));
										// quantity and price are read as strings and stored into
										// REAL columns, where SQLite's affinity turns
										// numeric-looking text back into numbers.
										values.put("quantity", c.getString(c.getColumnIndex("quantity")));
										values.put("measure", c.getString(c.getColumnIndex("measure")));
										values.put("price", c.getString(c.getColumnIndex("price")));
										values.put("sum", c.getFloat(c.getColumnIndex("sum")));
										values.put("item", (c.isNull(c.getColumnIndex("item")) ? null : c.getString(c.getColumnIndex("item"))));
										values.put("name_id", c.getLong(c.getColumnIndex("name_id")));
										values.put("check_done", c.getInt(c.getColumnIndex("check_done")));
										db.insert(TAB_SMETA_JOB, null, values);
									} while (c.moveToNext());
								}
								c.close();
								// pos_item is not copied from the provider, so the section order
								// of every imported estimate is rebuilt here from the item names.
								renumberSmetaItems(db);
							}

							if (string.equals("content://ru.obvador.provider.smeta/Base")) {

								c.moveToFirst();
								if (!c.isAfterLast()) {
									do {
										ContentValues values = new ContentValues();
										// _id is not copied for the reference books, so SQLite
										// assigns new ids. Nothing refers to reference rows by id
										// across tables.
										values.put("item", c.getString(c.getColumnIndex("item")));
										values.put("text", c.getString(c.getColumnIndex("text")));
										values.put("measure", c.getString(c.getColumnIndex("measure")));
										values.put("price", c.getString(c.getColumnIndex("price")));
										db.insert(TAB_BASE, null, values);
									} while (c.moveToNext());
								}
								c.close();
							}

							if (string.equals("content://ru.obvador.provider.smeta/Base_materials")) {

								c.moveToFirst();
								if (!c.isAfterLast()) {
									do {
										ContentValues values = new ContentValues();
										values.put("item", c.getString(c.getColumnIndex("item")));
										values.put("text", c.getString(c.getColumnIndex("text")));
										values.put("measure", c.getString(c.getColumnIndex("measure")));
										values.put("price", c.getString(c.getColumnIndex("price")));
										db.insert(TAB_BASE_MAT, null, values);
									} while (c.moveToNext());
								}
								c.close();
							}

							if (string.equals("content://ru.obvador.provider.smeta/Materials")) {

								c.moveToFirst();
								if (!c.isAfterLast()) {
									do {
										ContentValues values = new ContentValues();
										values.put("_id", c.getLong(c.getColumnIndex("_id")));
										values.put("position", c.getInt(c.getColumnIndex("position")));
										values.put("text", c.getString(c.getColumnIndex("text")));
										values.put("quantity", c.getString(c.getColumnIndex("quantity")));
										values.put("measure", c.getString(c.getColumnIndex("measure")));
										values.put("price", c.getString(c.getColumnIndex("price")));
										values.put("sum", c.getFloat(c.getColumnIndex("sum")));
										values.put("item", c.getString(c.getColumnIndex("item")));
										values.put("name_id", c.getLong(c.getColumnIndex("name_id")));
										values.put("check_done", c.getInt(c.getColumnIndex("check_done")));
										db.insert(TAB_SMETA_MAT, null, values);
									} while (c.moveToNext());
								}
								c.close();
								// Material lines get their pos_item rebuilt the same way as the
								// work lines above.
								renumberMaterialItems(db);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}

				} else {
					// The provider is absent, so both reference books are loaded from the bundled
					// CSV assets and the estimate tables start empty.
					loadPriceCsv(db);
					loadMaterialsCsv(db);
				}

			} catch (Exception e) {
				// Reached mainly when the probe query throws, since each per-table step has its
				// own catch. No provider rows have been inserted at that point.
				loadPriceCsv(db);
				loadMaterialsCsv(db);
			}
		}

		/**
		 * The blocks are cumulative: an old version runs every block whose bound is at least that
		 * version, in ascending order. Upgrading from 8 runs the blocks for 8, 9 and 10. Later
		 * blocks rely on earlier ones, so a new step must be appended at the end with the next
		 * bound.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion <= 1)
				db.execSQL("ALTER TABLE Names ADD COLUMN payment INTEGER DEFAULT '0';");
			if(oldVersion <= 2)
				db.execSQL("ALTER TABLE Smeta ADD COLUMN item TEXT;");
			if(oldVersion <= 3){
				db.execSQL("ALTER TABLE Names ADD COLUMN number INTEGER;");
				db.execSQL("ALTER TABLE Names ADD COLUMN object_name TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE Names ADD COLUMN client TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE Names ADD COLUMN contractor TEXT DEFAULT '';");
			}
			if(oldVersion <= 4){
				db.execSQL("ALTER TABLE Names ADD COLUMN note TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE Names ADD COLUMN prepay REAL DEFAULT '0';");
				db.execSQL("ALTER TABLE Names ADD COLUMN type TEXT DEFAULT '';");
			}
			if(oldVersion <= 5){
				db.execSQL("ALTER TABLE Smeta ADD COLUMN check_done INTEGER DEFAULT '0';");
				db.execSQL("ALTER TABLE Names ADD COLUMN conversion INTEGER DEFAULT '0';");
				db.execSQL("ALTER TABLE Names ADD COLUMN currency_rate REAL DEFAULT '56.60';");
				db.execSQL("ALTER TABLE Names ADD COLUMN currency INTEGER DEFAULT '1';");
			}
			if(oldVersion <= 6)
				db.execSQL("ALTER TABLE Smeta ADD COLUMN price_other REAL;");
			if(oldVersion <= 7)
				db.execSQL("ALTER TABLE Names ADD COLUMN archive INTEGER DEFAULT '0';");
			if(oldVersion <= 8)
				db.execSQL("ALTER TABLE Names ADD COLUMN payments TEXT DEFAULT '';");
			// Materials is created here without pos_item and visible. The version-10 block that
			// follows adds both, so the upgrade ends with the same columns as onCreate.
			if(oldVersion <= 9){
				db.execSQL("CREATE TABLE " + TAB_BASE_MAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");
				db.execSQL("CREATE TABLE "
						+ TAB_SMETA_MAT
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, item TEXT, text TEXT, quantity REAL, measure TEXT, price REAL, sum REAL, note TEXT, name_id LONG, check_done INTEGER DEFAULT '0', price_other REAL DEFAULT '0'); ");
				// This constructs TransferMat with the outer context while the upgrade transaction
				// is still open.
				new TransferMat(context);
			}
			if(oldVersion <= 10){
				db.execSQL("ALTER TABLE Names ADD COLUMN ratio_mat REAL DEFAULT '1';");
				db.execSQL("CREATE TABLE "
						+ TAB_SMETA_REPORTS
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, item INTEGER DEFAULT '0', note TEXT, name_id LONG); ");
				db.execSQL("CREATE TABLE "
						+ TAB_REPORT_IMAGES
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, note TEXT, images_uri TEXT, thumbnail BLOB, name_id LONG); ");
				// The pos_item and visible columns must be added before the renumbering calls just
				// below, because those calls write pos_item.
				db.execSQL("ALTER TABLE Smeta ADD COLUMN pos_item INTEGER;");
				db.execSQL("ALTER TABLE Materials ADD COLUMN pos_item INTEGER;");
				db.execSQL("ALTER TABLE Smeta ADD COLUMN visible INTEGER DEFAULT '1';");
				db.execSQL("ALTER TABLE Materials ADD COLUMN visible INTEGER DEFAULT '1';");
				renumberSmetaItems(db);
				renumberMaterialItems(db);
				Cursor c;
				// Copies ratio into ratio_mat for every header, treating a stored ratio of 0 as 1.
				// A ratio of 1.2 is copied as 1.2, and a ratio of 0 becomes 1.
				c = db.query("Names", null, null, null, null, null, "_id");
				// One ContentValues is reused for every row; its single key is overwritten on each
				// pass.
				ContentValues cv = new ContentValues();
				c.moveToFirst();
				if (!c.isAfterLast()) {
					do {
						cv.put("ratio_mat", c.getFloat(c.getColumnIndex("ratio")) == 0 ? 1 : c
								.getFloat(c.getColumnIndex("ratio")));
						db.update("Names", cv, "_id = ?", new String[] { String.valueOf(c.getLong(c
								.getColumnIndex("_id"))) });
					} while (c.moveToNext());
				}
				c.close();
			}
		}

		/**
		 * An empty override. Opening a file that has a higher stored version therefore proceeds
		 * without changes, instead of the default SQLiteException.
		 */
		@Override
		public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){

		}

		/**
		 * Rebuilds pos_item for every estimate in Smeta. Sections are numbered 1, 2, 3 in
		 * alphabetical order of their item name, and each line takes its section's number, so
		 * items A, A, B, C become 1, 1, 2, 3. An estimate whose alphabetically first line has a
		 * NULL item is skipped entirely.
		 */
		private static void renumberSmetaItems(SQLiteDatabase db){
			Cursor c, cu;
			int len = 0;
			long pos_id = 0;
			// Sorting by name_id puts equal ids next to each other, so comparing with the previous
			// id collects each id once. pos_id starts at 0, so a name_id of 0 is never collected.
			c = db.query(TAB_SMETA_JOB, null, null, null, null, null, "name_id");
			ArrayList<Long> id = new ArrayList<>();
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {

					if(pos_id != c.getLong(c.getColumnIndex("name_id"))){
						id.add(c.getLong(c.getColumnIndex("name_id")));
						pos_id = c.getLong(c.getColumnIndex("name_id"));
					}
				} while (c.moveToNext());
			}
			c.close();

			for (long jobId : id){
				// Grouping by _id leaves one row per line, and the HAVING clause keeps only this
				// estimate's lines. When ordering by item, SQLite puts NULL values first.
				cu = db.query(TAB_SMETA_JOB, null, null, null, "_id", jobId
						+ " = name_id", "item");
				ContentValues cv = new ContentValues();
				cu.moveToFirst();
				// Because NULL sorts first, a non-null first item means no later line of this
				// estimate has a NULL item, which the equals call below relies on. The cursor is
				// never empty here, because the id came from an existing line.
				if (cu.getString(cu.getColumnIndex("item")) != null) {
					len = 1;
					String item = cu.getString(cu.getColumnIndex("item"));
					if (!cu.isAfterLast()) {
						do {
							String itemN = cu.getString(cu.getColumnIndex("item"));
							// len rises only when the item changes from the previous row, so all
							// lines of one section share a number.
							if (!itemN.equals(item))
								len++;
							cv.put("pos_item", len);
							db.update(
									TAB_SMETA_JOB,
									cv,
									"_id = ?",
									new String[] { String.valueOf(cu.getLong(cu.getColumnIndex("_id"))) });
							item = itemN;
						} while (cu.moveToNext());
					}
				}
				cu.close();
			}
		}

		/**
		 * Does the same renumbering as renumberSmetaItems, applied to the Materials table.
		 */
		private static void renumberMaterialItems(SQLiteDatabase db){
			Cursor c, cu;
			int len;
			long pos_id = 0;
			c = db.query(TAB_SMETA_MAT, null, null, null, null, null, "name_id");
			ArrayList<Long> id = new ArrayList<>();
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {

					if(pos_id != c.getLong(c.getColumnIndex("name_id"))){
						id.add(c.getLong(c.getColumnIndex("name_id")));
						pos_id = c.getLong(c.getColumnIndex("name_id"));
					}
				} while (c.moveToNext());
			}
			c.close();

			for (long jobId : id){
				cu = db.query(TAB_SMETA_MAT, null, null, null, "_id", jobId
						+ " = name_id", "item");
				ContentValues cv = new ContentValues();
				cu.moveToFirst();
				if (cu.getString(cu.getColumnIndex("item")) != null) {
					len = 1;
					String item = cu.getString(cu.getColumnIndex("item"));
					if (!cu.isAfterLast()) {
						do {
							String itemN = cu.getString(cu.getColumnIndex("item"));
							if (!itemN.equals(item))
								len++;
							cv.put("pos_item", len);
							db.update(
									TAB_SMETA_MAT,
									cv,
									"_id = ?",
									new String[] { String.valueOf(cu.getLong(cu.getColumnIndex("_id"))) });
							item = itemN;
						} while (cu.moveToNext());
					}
				}
				cu.close();
			}
		}

		//Загружаем базу расценок
		private void loadPriceCsv(SQLiteDatabase db) {
			// Lines are decoded as Windows-1251. Each line must hold at least four ';'-separated
			// fields: item, text, measure and price. String.split drops trailing empty fields, so
			// a line ending in an empty price yields only three elements.
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets()
						.open("price.csv"), "Windows-1251"));
				String str;

				while ((str = in.readLine()) != null) {
					String[] data = str.split(";");
					String item = data[0];
					String text = data[1];
					String measure = data[2];
					String price = data[3];

					ContentValues values = new ContentValues();
					values.put("item", item);
					values.put("text", text);
					values.put("measure", measure);
					// A decimal comma becomes a point, so 12,50 is stored as 12.50; savePrice
					// turns the point back into a comma.
					values.put("price", price.replace(",", "."));
					db.insert(TAB_BASE, null, values);
				}
				in.close();
			} catch (IOException e) {
				// пишем стек в лог
				e.printStackTrace();
			}
		}

		//Загружаем базу материалов
		private void loadMaterialsCsv(SQLiteDatabase db) {
			// Uses the same file format and comma conversion as loadPriceCsv, reading
			// materials.csv into Base_materials.
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets()
						.open("materials.csv"), "Windows-1251"));
				String str;

				while ((str = in.readLine()) != null) {
					String[] data = str.split(";");

					ContentValues values = new ContentValues();
					values.put("item", data[0]);
					values.put("text", data[1]);
					values.put("measure", data[2]);
					values.put("price", data[3].replace(",", "."));
					db.insert(TAB_BASE_MAT, null, values);
				}
				in.close();
			} catch (IOException e) {
				// пишем стек в лог
				e.printStackTrace();
			}
		}
	}

	//Добавим заголовок
	public long insertName(MDName name) {
		// Writes only the descriptive fields. conversion, currency, archive, ratio_mat and
		// payments take their column defaults. Returns the new _id, or -1 when SQLite rejects the
		// insert.
		ContentValues cv = new ContentValues();

		cv.put("date", name.getDate());
		cv.put("name", name.getName());
		cv.put("ratio", name.getRatio_job());
		cv.put("payment", name.getPay());
		cv.put("object_name", name.getObject());
		cv.put("client", name.getClient());
		cv.put("contractor", name.getContractor());
		cv.put("note", name.getNote());

		return mDataBase.insert("Names", null, cv);
	}

	//Добавим заголовок
	public long insertName(MDNameMat name) {
		// Differs from the MDName overload in two ways: the ratio comes from getRatio, and archive
		// is stored as well.
		ContentValues cv = new ContentValues();

		cv.put("date", name.getDate());
		cv.put("name", name.getName());
		cv.put("ratio", name.getRatio());
		cv.put("payment", name.getPay());
		cv.put("object_name", name.getObject());
		cv.put("client", name.getClient());
		cv.put("contractor", name.getContractor());
		cv.put("note", name.getNote());
		cv.put("archive", name.getArchive());

		return mDataBase.insert("Names", null, cv);
	}

	//Обновим данные заголовков
	public long updateName(MDName name) {
		// Leaves payment, archive, ratio_mat and the currency columns untouched, since each has
		// its own update method. Returns the number of rows changed, which is 0 when no header has
		// that id.
		ContentValues cv = new ContentValues();
		long date, id;

		id = name.getID();
		date = name.getDate();
		cv.put("date", date);
		cv.put("name", name.getName());
		cv.put("ratio", name.getRatio_job());
		cv.put("object_name", name.getObject());
		cv.put("client", name.getClient());
		cv.put("contractor", name.getContractor());
		cv.put("note", name.getNote());

		return mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Changes only the work ratio. The materials ratio is kept in ratio_mat and is changed by
	 * ratio_mat_update.
	 */
	public void ratio_job_update(long _id, float ratio) {
		ContentValues cv = new ContentValues();
		cv.put("ratio", ratio);
		mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	public void ratio_mat_update(long _id, float ratio) {
		ContentValues cv = new ContentValues();
		cv.put("ratio_mat", ratio);
		mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Toggles the visibility of a whole section. The flag is read from the first matching line,
	 * and the flipped value is written to every line of the section, so lines that disagreed end
	 * up with one value. 0 becomes 1 and any non-zero value becomes 0. The section must have at
	 * least one line, or getInt throws on the empty cursor.
	 */
	public void vis_update_job(long id, String item){
		String selection = "name_id = ? AND item = ?";
		// String.valueOf on a null item gives the text "null", which matches only a section
		// literally named that.
		String[] args = new String[] { String.valueOf(id), String.valueOf(item) };
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selection, args, null, null, null);
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		int vis = c.getInt(c.getColumnIndex("visible"));
		vis = vis == 0 ? 1 : 0;
		cv.put("visible", vis);
		mDataBase.update(TAB_SMETA_JOB, cv, selection, args);
		c.close();
	}

	/**
	 * Does the same section toggle as vis_update_job, on Materials.
	 */
	public void vis_update_mat(long id, String item){
		String selection = "name_id = ? AND item = ?";
		String[] args = new String[] { String.valueOf(id), String.valueOf(item) };
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selection, args, null, null, null);
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		int vis = c.getInt(c.getColumnIndex("visible"));
		vis = vis == 0 ? 1 : 0;
		cv.put("visible", vis);
		mDataBase.update(TAB_SMETA_MAT, cv, selection, args);
		c.close();
	}

	/**
	 * Returns the number of rows updated. names and names_pay split on payment = 1, so this value
	 * decides which of the two lists shows the estimate.
	 */
	public int pay_update(long _id, int pay_num){
		ContentValues cv = new ContentValues();
		cv.put("payment", pay_num);
		return mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * archive = 1 moves the estimate into names_archive and out of both names and names_pay,
	 * whatever its payment value.
	 */
	public int archive_update(long _id, int archive){
		ContentValues cv = new ContentValues();
		cv.put("archive", archive);
		return mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	//---update currency field---
	public int currency_update(MDName name){
		// conversion = 1 makes Convert true, which switches every list and sum for this estimate
		// to price_other. currency is the index into R.array.currency that Cur reads.
		ContentValues cv = new ContentValues();
		long _id = name.getID();
		cv.put("conversion", name.getConversion());
		cv.put("currency_rate", name.getCurrency_rate());
		cv.put("currency", name.getCurrency());
		return mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	//---update check done job---
	public int done_setCheck_job(MDSmeta md){
		// check_done = 1 counts the line in Sum_done_job and percent_done_job.
		ContentValues cv = new ContentValues();
		long _id = md.getID();
		cv.put("check_done", md.getCheck_done());
		return mDataBase.update(TAB_SMETA_JOB, cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	//---update check done mat---
	public int done_setCheck_mat(MDSmeta md){
		// Same flag update as done_setCheck_job, for a Materials line.
		ContentValues cv = new ContentValues();
		long _id = md.getID();
		cv.put("check_done", md.getCheck_done());
		return mDataBase.update(TAB_SMETA_MAT, cv, "_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Recomputes price_other for every line of every estimate in both tables, not for one
	 * estimate: price divided by Usd, rounded half-up to two decimals. A price of 100 with Usd 3
	 * gives 33.333… and stores 33.33.
	 */
	public void updateDetails(float Usd) {
		Cursor c;
		c = mDataBase.query(TAB_SMETA_JOB, null, null, null, null, null, "_id");
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				// A Usd of 0 makes the quotient infinite or NaN, which the BigDecimal constructor
				// rejects with NumberFormatException.
				double price = c.getFloat(c.getColumnIndex("price")) / Usd;
				// new BigDecimal(double) keeps the exact binary value, so a quotient written as
				// 2.675 but held as 2.67499… rounds down to 2.67.
				BigDecimal bd = new BigDecimal(price);
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				double value = bd.doubleValue();
				cv.put("price_other", value);
				mDataBase.update(TAB_SMETA_JOB, cv, "_id = ?", new String[] { String.valueOf(c.getLong(c
						.getColumnIndex("_id"))) });
			} while (c.moveToNext());
		}
		c.close();

		// The materials pass uses its own cursor and ContentValues but the same rate and rounding.
		Cursor d = mDataBase.query(TAB_SMETA_MAT, null, null, null, null, null, "_id");
		ContentValues cv2 = new ContentValues();
		d.moveToFirst();
		if (!d.isAfterLast()) {
			do {
				double price = d.getFloat(d.getColumnIndex("price")) / Usd;
				BigDecimal bd = new BigDecimal(price);
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				double value = bd.doubleValue();
				cv2.put("price_other", value);
				mDataBase.update(TAB_SMETA_MAT, cv2, "_id = ?", new String[] { String.valueOf(d.getLong(d
						.getColumnIndex("_id"))) });
			} while (d.moveToNext());
		}
		d.close();
	}

	//Добавим позицию в смету работ
	public long insertSmeta(MDSmeta smeta) {
		// A new line takes the visible flag of its section's earliest line, so adding to a hidden
		// section keeps it hidden, while a new section starts visible. The caller supplies
		// position and pos_item; nothing here renumbers.
		int vis = 1;
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery,
				new String[] { String.valueOf(smeta.getItem()), String.valueOf(smeta.getNameId()) }, null, null, "_id");
		if(c.moveToFirst())
			vis = c.getInt(c.getColumnIndex("visible"));

		ContentValues cv = new ContentValues();
		cv.put("position", smeta.getPosition());
		// Semicolons are removed from text and measure, following the reference-book methods,
		// whose CSV form uses ';' between fields.
		cv.put("text", smeta.getText().replace(";", ""));
		cv.put("quantity", smeta.getQuantity());
		cv.put("measure", smeta.getMeasure().replace(";", ""));
		cv.put("price", smeta.getPrice());
		// sum is rounded half-up to two decimals before it is stored, so 24.756 becomes 24.76.
		BigDecimal bd = new BigDecimal(smeta.getSum());
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		double value = bd.doubleValue();
		cv.put("sum", value);
		cv.put("item", smeta.getItem());
		cv.put("name_id", smeta.getNameId());
		cv.put("price_other", smeta.getPrice_other());
		cv.put("pos_item", smeta.getItem_pos());
		cv.put("visible", vis);
		// The lookup cursor is closed only after its flag has been copied into cv.
		c.close();

		return mDataBase.insert(TAB_SMETA_JOB, null, cv);
	}

	//Добавим позицию в смету материалов
	public long insertMat(MDSmeta smeta) {
		// Works like insertSmeta, but the inherited visible flag comes from the Materials lines of
		// the same section.
		int vis = 1;
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery,
				new String[] { String.valueOf(smeta.getItem()), String.valueOf(smeta.getNameId()) }, null, null, "_id");
		if(c.moveToFirst())
			vis = c.getInt(c.getColumnIndex("visible"));

		ContentValues cv = new ContentValues();
		cv.put("position", smeta.getPosition());
		cv.put("text", smeta.getText().replace(";", ""));
		cv.put("quantity", smeta.getQuantity());
		cv.put("measure", smeta.getMeasure().replace(";", ""));
		cv.put("price", smeta.getPrice());
		BigDecimal bd = new BigDecimal(smeta.getSum());
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		double value = bd.doubleValue();
		cv.put("sum", value);
		cv.put("item", smeta.getItem());
		cv.put("name_id", smeta.getNameId());
		cv.put("price_other", smeta.getPrice_other());
		cv.put("pos_item", smeta.getItem_pos());
		cv.put("visible", vis);
		c.close();

		return mDataBase.insert(TAB_SMETA_MAT, null, cv);
	}

	//Добавим запись в справочник
	public long insertBase(MDBaseMat price) {
		// Strips ';' from the text fields so that the line savePrice writes keeps exactly four
		// fields. The price is stored with a decimal point, the form savePrice turns back into a
		// comma.
		ContentValues cv = new ContentValues();
		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice().replace(",", "."));

		return mDataBase.insert(TAB_BASE, null, cv);
	}

	//Добавим запись в справочник материалов
	public long insertBaseMat(MDBaseMat price) {
		// Same handling as insertBase, for the materials reference book.
		ContentValues cv = new ContentValues();
		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice().replace(",", "."));

		return mDataBase.insert(TAB_BASE_MAT, null, cv);
	}

	//Добавим запись в справочник
	public long insertBase(MDBase price) {
		// This overload for MDBase handles the fields the same way as the MDBaseMat version.
		ContentValues cv = new ContentValues();
		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice().replace(",", "."));

		return mDataBase.insert(TAB_BASE, null, cv);
	}

	/**
	 * Same as insertBaseMat(MDBaseMat) for an MDBase, except that the new row id is not returned.
	 */
	public void insertBaseMat(MDBase price) {
		ContentValues cv = new ContentValues();
		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice().replace(",", "."));

		mDataBase.insert(TAB_BASE_MAT, null, cv);
	}

	//Добавляем отчет
	public void insertReport(MDReport report){

		// SQLite assigns _id; updateReport and selectReport later find the row by that id.
		ContentValues cv = new ContentValues();
		cv.put("date", report.getDate());
		cv.put("item", report.getItems());
		cv.put("note", report.getNote());
		cv.put("name_id", report.getNameId());
		mDataBase.insert(TAB_SMETA_REPORTS, null, cv);
	}

	//Обновляем отчет
	public void updateReport(MDReport report){

		// Overwrites every column of the report with that _id, including name_id, so the report
		// may end up attached to another estimate.
		ContentValues cv = new ContentValues();
		cv.put("date", report.getDate());
		cv.put("item", report.getItems());
		cv.put("note", report.getNote());
		cv.put("name_id", report.getNameId());
		mDataBase.update(TAB_SMETA_REPORTS, cv, "_id = ?", new String[] { String.valueOf(report.getID()) });
	}

	//Добавляем фото
	public long insertThumb(MDImages img) {
		// Returns the new row id, or -1 if the insert fails; the thumbnail column is declared
		// BLOB.
		ContentValues cv = new ContentValues();
		cv.put("date", img.getDate());
		cv.put("note", img.getText());
		cv.put("images_uri", img.getUrl());
		cv.put("thumbnail", img.getImg());
		cv.put("name_id", img.getNameId());

		return mDataBase.insert(TAB_REPORT_IMAGES, null, cv);
	}

	//Обновим данные справочника
	public int updateBase(MDBase price) {
		// Unlike insertBase, the price is stored as given, without turning a decimal comma into a
		// point. Returns the number of rows changed.
		ContentValues cv = new ContentValues();
		long id = price.getID();

		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice());

		return mDataBase.update(TAB_BASE, cv,
				"_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Same as updateBase, for Base_materials.
	 */
	public int updateBaseMat(MDBase price) {
		ContentValues cv = new ContentValues();
		long id = price.getID();

		cv.put("item", price.getItems().replace(";", ""));
		cv.put("text", price.getText().replace(";", ""));
		cv.put("measure", price.getMeasure().replace(";", ""));
		cv.put("price", price.getPrice());

		return mDataBase.update(TAB_BASE_MAT, cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	//Обновим все разделы с одинаковым именем
	public void updateItem(String item_old, String item_new){
		// Renames a section throughout the reference book by matching every row with the old item
		// name. Estimate lines keep their old section name; updateItemSmeta renames those.
		ContentValues cv = new ContentValues();
		cv.put("item", item_new);
		mDataBase.update(TAB_BASE, cv, "item = ?", new String[] { String.valueOf(item_old) });
	}

	/**
	 * Same section rename as updateItem, for the materials reference book.
	 */
	public void updateItemMat(String item_old, String item_new){
		ContentValues cv = new ContentValues();
		cv.put("item", item_new);
		mDataBase.update(TAB_BASE_MAT, cv, "item = ?", new String[] { String.valueOf(item_old) });
	}

	//Обновим данные смет
	public int updateSmeta(MDSmeta smeta) {
		// Rewrites the editable columns of one line found by _id. pos_item, visible and check_done
		// are left alone, so a line given a different item here keeps its old pos_item until a
		// renumbering method runs.
		ContentValues cv = new ContentValues();
		long id = smeta.getID();

		cv.put("position", smeta.getPosition());
		cv.put("text", smeta.getText().replace(";", ""));
		cv.put("quantity", smeta.getQuantity());
		cv.put("measure", smeta.getMeasure().replace(";", ""));
		cv.put("price", smeta.getPrice());
		BigDecimal bd = new BigDecimal(smeta.getSum());
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		double value = bd.doubleValue();
		cv.put("sum", value);
		cv.put("item", smeta.getItem().replace(";", ""));
		cv.put("name_id", smeta.getNameId());
		cv.put("price_other", smeta.getPrice_other());
		return mDataBase.update(TAB_SMETA_JOB, cv,
				"_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Same as updateSmeta for Materials, except that sum is stored without the two-decimal
	 * rounding.
	 */
	public int updateMat(MDSmeta smeta) {
		ContentValues cv = new ContentValues();
		long id = smeta.getID();

		cv.put("position", smeta.getPosition());
		cv.put("text", smeta.getText().replace(";", ""));
		cv.put("quantity", smeta.getQuantity());
		cv.put("measure", smeta.getMeasure().replace(";", ""));
		cv.put("price", smeta.getPrice());
		cv.put("sum", smeta.getSum());
		cv.put("item", smeta.getItem().replace(";", ""));
		cv.put("name_id", smeta.getNameId());
		cv.put("price_other", smeta.getPrice_other());

		return mDataBase.update(TAB_SMETA_MAT, cv,
				"_id = ?", new String[] { String.valueOf(id) });
	}

	//Обновим данные смет для перемещения пунктов
	public int move(String table, long id, int _pos) {
		// Sets only position. SQLiteDatabase builds the table name into the statement text,
		// because table names cannot be bound, so the argument should be one of the table
		// constants.
		ContentValues cv = new ContentValues();

		cv.put("position", _pos);

		return mDataBase.update(table, cv,
				"_id = ?", new String[] { String.valueOf(id) });
	}

	//Перемещение заголовков разделов
	public void moveItem(String table, long name_id, String item, int strel){
		// Swaps a section with its neighbour in pos_item order. A negative strel swaps with the
		// section numbered one higher, and any other value with the one numbered one lower. With B
		// at 2 and C at 3, strel −1 gives C 2 and B 3. If no section holds the neighbouring
		// number, nothing changes.
		Cursor c, cu;
		ContentValues cv = new ContentValues();
		String selectQuery = "name_id = ? AND item = ?";
		c = mDataBase.query(table, null, selectQuery, new String[] { String.valueOf(name_id), String.valueOf(item) } , null, null, "_id");

		if(c.moveToFirst()) {
			// The section's current number is taken from its earliest line; all its lines are
			// expected to share it.
			int pos_id = c.getInt(c.getColumnIndex("pos_item"));
			if(strel < 0){
				String selectQuery2 = "name_id = ? AND pos_item = ?";
				cu = mDataBase.query(table, null, selectQuery2, new String[] { String.valueOf(name_id), String.valueOf(pos_id + 1) } , null, null, "_id");
				if(cu.moveToFirst()){
					// The neighbour is updated first, keyed on pos_item, and the moved section
					// second, keyed on its name. In the reverse order the moved section would
					// already hold the neighbour's number, and the pos_item-keyed update would
					// catch both sections.
					cv.put("pos_item", pos_id);
					mDataBase.update(table, cv, selectQuery2, new String[] { String.valueOf(name_id), String.valueOf(pos_id + 1) });
					cv.put("pos_item", pos_id + 1);
					mDataBase.update(table, cv, selectQuery, new String[] { String.valueOf(name_id), String.valueOf(item) });
				}
				cu.close();
			}else {
				String selectQuery3 = "name_id = ? AND pos_item = ?";
				cu = mDataBase.query(table, null, selectQuery3, new String[] { String.valueOf(name_id), String.valueOf(pos_id - 1) } , null, null, "_id");
				if(cu.moveToFirst()){
					cv.put("pos_item", pos_id);
					mDataBase.update(table, cv, selectQuery3, new String[] { String.valueOf(name_id), String.valueOf(pos_id - 1) });
					cv.put("pos_item", pos_id - 1);
					mDataBase.update(table, cv, selectQuery, new String[] { String.valueOf(name_id), String.valueOf(item) });
				}
				cu.close();
			}
			Logger.L("pos_id " + pos_id);
			Logger.L("name_id " + name_id);
		}
		c.close();
	}

	//Удалим заголовок
	public void deleteName(long _id) {
		// Removes the header and its work lines in Smeta.
		mDataBase.delete("Names", "_id = ?", new String[] { String.valueOf(_id) });
		mDataBase.delete(TAB_SMETA_JOB, "name_id = ?", new String[] { String.valueOf(_id) });
	}

	//Удалим позицию сметы
	public void deleteSmetaJob(long _id) {
		// Removes one line by _id, leaving gaps in position; setPosJ closes them.
		mDataBase.delete(TAB_SMETA_JOB, "_id = ?", new String[] { String.valueOf(_id) });
	}

	public void deleteSmetaMat(long _id) {
		mDataBase.delete(TAB_SMETA_MAT, "_id = ?", new String[] { String.valueOf(_id) });
	}

	//Удаляем раздел в смете
	public void deleteItemSmetaJob(long name_id, String item){
		// Deletes every line of one section in one estimate, then renumbers the remaining sections
		// 1..n in their existing order. Sections at 1, 2 and 3 with 2 deleted become 1 and 2.
		mDataBase.delete(TAB_SMETA_JOB,
				"name_id = ? AND item = ?",
				new String[] { String.valueOf(name_id), String.valueOf(item) });

		// The id is written into the text as a quoted literal. It still matches because name_id is
		// declared LONG, which gives it numeric affinity, so SQLite converts the text before
		// comparing.
		String selectQuery = "name_id = '" + name_id + "'";
		// Grouping by item yields one row per section, and ordering by pos_item keeps the old
		// sequence. The columns come from any one line of each group, which is enough because only
		// item is read.
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery, null, "item", null, "pos_item");
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int pos = 0;
			do {
				String item_ = c.getString(c.getColumnIndex("item"));
				// The update is keyed on the item name, so every line of the section gets the new
				// number.
				cv.put("pos_item", ++pos);
				mDataBase.update(TAB_SMETA_JOB, cv,
						"name_id = ? AND item = ?",
						new String[] { String.valueOf(name_id), String.valueOf(item_) });
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Same deletion and section renumbering as deleteItemSmetaJob, on Materials.
	 */
	public void deleteItemSmetaMat(long name_id, String item){
		mDataBase.delete(TAB_SMETA_MAT,
				"name_id = ? AND item = ?",
				new String[] { String.valueOf(name_id), String.valueOf(item) });

		String selectQuery = "name_id = '" + name_id + "'";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery, null, "item", null, "pos_item");
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int pos = 0;
			do {
				String item_ = c.getString(c.getColumnIndex("item"));
				cv.put("pos_item", ++pos);
				mDataBase.update(TAB_SMETA_MAT, cv,
						"name_id = ? AND item = ?",
						new String[] { String.valueOf(name_id), String.valueOf(item_) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Удаляем справочник
	public void deleteBase() {
		// Empties the whole work reference book, with no condition.
		mDataBase.delete(TAB_BASE, null, null);
	}
	public void deleteBaseMat() {
		mDataBase.delete(TAB_BASE_MAT, null, null);
	}

	/**
	 * Deletes every reference row in the section with that exact name.
	 */
	public void deleteItem(String item) {
		mDataBase.delete(TAB_BASE,
				"item = ?",
				new String[] { String.valueOf(item) });
	}
	public void deleteItemMat(String item) {
		mDataBase.delete(TAB_BASE_MAT,
				"item = ?",
				new String[] { String.valueOf(item) });
	}

	/**
	 * Deletes one reference row by _id.
	 */
	public void deleteText(long _id) {
		mDataBase.delete(TAB_BASE,
				"_id = ?",
				new String[] { String.valueOf(_id) });
	}
	public void deleteTextMat(long _id) {
		mDataBase.delete(TAB_BASE_MAT,
				"_id = ?",
				new String[] { String.valueOf(_id) });
	}

	//Выбираем одну строку данных PRICE словаря
	public MDBase selectPRICE(long id) {
		// Reads one Base row. The id must exist, because the getters throw
		// CursorIndexOutOfBoundsException on an empty cursor.
		Cursor c;

		c = mDataBase.query(TAB_BASE, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		c.moveToFirst();

		String items = c.getString(c.getColumnIndex("item"));
		String text = c.getString(c.getColumnIndex("text"));
		String measure = c.getString(c.getColumnIndex("measure"));
		String prices = c.getString(c.getColumnIndex("price"));

		c.close();
		return new MDBase(id, items, text, measure, prices);
	}

	/**
	 * Same as selectPRICE, but it reads Base_materials.
	 */
	public MDBase selectBASE(long id) {
		Cursor c;

		c = mDataBase.query(TAB_BASE_MAT, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		c.moveToFirst();

		String items = c.getString(c.getColumnIndex("item"));
		String text = c.getString(c.getColumnIndex("text"));
		String measure = c.getString(c.getColumnIndex("measure"));
		String prices = c.getString(c.getColumnIndex("price"));

		c.close();
		return new MDBase(id, items, text, measure, prices);
	}

	//Выбираем одну строку данных работ
	public MDSmeta selectJob(long id) {
		// Reads one Smeta line, which must exist. quantity is read as a string, so a stored REAL 2
		// comes back as SQLite's text form, 2.0.
		Cursor c;

		c = mDataBase.query(TAB_SMETA_JOB, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		c.moveToFirst();

		int position = c.getInt(c
				.getColumnIndex("position"));
		String text = c.getString(c.getColumnIndex("text"));
		String quantity = c.getString(c.getColumnIndex("quantity"));
		String measure = c.getString(c.getColumnIndex("measure"));
		float price = c.getFloat(c.getColumnIndex("price"));
		Float sum = c.getFloat(c.getColumnIndex("sum"));
		String item = c.getString(c.getColumnIndex("item"));
		Long name_id = c.getLong(c.getColumnIndex("name_id"));
		int check_done = c.getInt(c.getColumnIndex("check_done"));
		float price_other = c.getFloat(c.getColumnIndex("price_other"));
		int pos_item = c.getInt(c.getColumnIndex("pos_item"));

		c.close();
		return new MDSmeta(id, position, text, quantity, measure, price, sum, item, name_id, check_done, price_other, pos_item);
	}

	/**
	 * Same as selectJob, for a Materials line.
	 */
	public MDSmeta selectMat(long id) {
		Cursor c;

		c = mDataBase.query(TAB_SMETA_MAT, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		c.moveToFirst();

		int position = c.getInt(c
				.getColumnIndex("position"));
		String text = c.getString(c.getColumnIndex("text"));
		String quantity = c.getString(c.getColumnIndex("quantity"));
		String measure = c.getString(c.getColumnIndex("measure"));
		float price = c.getFloat(c.getColumnIndex("price"));
		Float sum = c.getFloat(c.getColumnIndex("sum"));
		String item = c.getString(c.getColumnIndex("item"));
		Long name_id = c.getLong(c.getColumnIndex("name_id"));
		int check_done = c.getInt(c.getColumnIndex("check_done"));
		float price_other = c.getFloat(c.getColumnIndex("price_other"));
		int pos_item = c.getInt(c.getColumnIndex("pos_item"));

		c.close();
		return new MDSmeta(id, position, text, quantity, measure, price, sum, item, name_id, check_done, price_other, pos_item);
	}

	/**
	 * The four-argument MDReport is built without the _id. The id must exist.
	 */
	public MDReport selectReport(long id) {
		Cursor c;

		c = mDataBase.query(TAB_SMETA_REPORTS, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		c.moveToFirst();

		long date = c.getLong(c.getColumnIndex("date"));
		int item = c.getInt(c.getColumnIndex("item"));
		String note = c.getString(c.getColumnIndex("note"));
		Long name_id = c.getLong(c.getColumnIndex("name_id"));

		c.close();
		return new MDReport(date, item, note,	name_id);
	}

	//Создаем список значений колонки заголовков
	public ArrayList List_object(String column) {
		// Collects non-null values of the given Names column in _id order. A value is skipped only
		// when it equals the value added just before it, so A, A, B, A becomes A, B, A.
		Cursor c;
		ArrayList<String> list_object = new ArrayList<String>();
		c = mDataBase.query("Names", null, null, null, null, null,
				"_id");

		String object_name = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				if (c.getString(c.getColumnIndex(column)) != null && !c.getString(c.getColumnIndex(column)).equals(object_name)) {
					object_name = c.getString(c.getColumnIndex(column));
					list_object.add(object_name);
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_object;
	}

	//Создаем список ед. изм
	public ArrayList List_unit(String tab) {
		// Applies the same rule to the measure column of any table given by name, dropping only
		// consecutive repeats in _id order.
		Cursor c;
		ArrayList<String> list_unit = new ArrayList<String>();
		c = mDataBase.query(tab, null, null, null, null, null,
				"_id");

		String measure = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				if (c.getString(c.getColumnIndex("measure")) != null && !c.getString(c.getColumnIndex("measure")).equals(measure)) {
					measure = c.getString(c.getColumnIndex("measure"));
					list_unit.add(measure);
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_unit;
	}

	//Выбираем заголовок
	public MDName selectName(long id) {
		// Convert, Cur, the Ratio methods and every sum method call this, so a header id that does
		// not exist makes all of them throw.
		Cursor c;

		c = mDataBase.query("Names", null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, "date");

		c.moveToFirst();

		long date = c.getLong(c.getColumnIndex("date"));
		String name = c.getString(c.getColumnIndex("name"));
		float ratio = c.getFloat(c.getColumnIndex("ratio"));
		float ratio_mat = c.getFloat(c.getColumnIndex("ratio_mat"));
		int pay = c.getInt(c.getColumnIndex("payment"));
		String object = c.getString(c.getColumnIndex("object_name"));
		String client = c.getString(c.getColumnIndex("client"));
		String contractor = c.getString(c.getColumnIndex("contractor"));
		String note = c.getString(c.getColumnIndex("note"));
		int conversion = c.getInt(c.getColumnIndex("conversion"));
		float currency_rate = c.getFloat(c.getColumnIndex("currency_rate"));
		int currency = c.getInt(c.getColumnIndex("currency"));
		int archive = c.getInt(c.getColumnIndex("archive"));
		c.close();

		return new MDName(id, date, name, ratio, ratio_mat, pay, object, client, contractor, note, conversion, currency_rate, currency, archive);
	}
	//Выбираем валюту заголовка
	public MDName selectNameCur(long id) {
		// Reads only the three currency columns; the id must exist.
		Cursor c;

		c = mDataBase.query("Names", null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, "date");

		c.moveToFirst();

		int conversion = c.getInt(c.getColumnIndex("conversion"));
		float currency_rate = c.getFloat(c.getColumnIndex("currency_rate"));
		int currency = c.getInt(c.getColumnIndex("currency"));

		c.close();

		return new MDName(id, conversion, currency_rate, currency);
	}
	//---retrieves a list of item---
	public ArrayList listItemsJob() {

		// Sorting by item makes equal names adjacent, so comparing with the previous value yields
		// each section once, in alphabetical order. Every Base row needs a non-null item, because
		// equals is called on it.
		Cursor c = mDataBase.query(TAB_BASE, null, null, null, null, null, "item");
		ArrayList<String> items = new ArrayList<String>();
		String item = "";
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String items_ = c.getString(c.getColumnIndex("item"));
				if (!items_.equals(item))
					items.add(items_);
				item = items_;
			} while (c.moveToNext());
		}
		c.close();
		return items;
	}

	//---retrieves a list of item---
	public ArrayList listItemsMat() {

		// Same distinct, sorted section list as listItemsJob, for Base_materials.
		Cursor c = mDataBase.query(TAB_BASE_MAT, null, null, null, null, null, "item");
		ArrayList<String> items = new ArrayList<String>();
		String item = "";
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String items_ = c.getString(c.getColumnIndex("item"));
				if (!items_.equals(item))
					items.add(items_);
				item = items_;
			} while (c.moveToNext());
		}
		c.close();
		return items;
	}

	//Добавляем платеж
	public long insertPay(long id, String data) {
		// Replaces the whole payments string of the header; sum_prepay parses that format. Returns
		// the number of updated rows as a long.
		ContentValues cv = new ContentValues();
		cv.put("payments", data);

		return mDataBase.update("Names", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	//Выбираем платежи
	public String selectPay(long id) {
		// Returns the raw payments string; the header must exist.
		Cursor c;

		c = mDataBase.query("Names", null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, "date");

		c.moveToFirst();

		String data = c.getString(c.getColumnIndex("payments"));

		c.close();
		return data;
	}

	//Выбираем смету
	public ArrayList list_job(long id) {
		// Builds the display list of one estimate, ordered by section number and then position.
		// Each new section adds a header entry, and each line adds an entry numbered by i. A
		// subtotal entry holding the accumulated section sum follows each section. Lines with a
		// NULL item are added without header or subtotal.
		Cursor c;
		c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id",
				id + " = name_id", "pos_item, position");

		// Read once per call; each call runs one query on Names.
		boolean Convert = Convert(id);

		ArrayList<MDSmeta> list_smeta = new ArrayList<MDSmeta>();
		// With "items", the numbering restarts at 1 in each section; any other value numbers lines
		// continuously across the estimate.
		String numeration = preferences.getString("numeration_smeta", "list");
		int i = 0;
		float ItemSum = 0;
		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				if(c.getString(c.getColumnIndex("item")) != null) {
					String item = c.getString(c.getColumnIndex("item"));
						if (!item.equals(Item)) {
							// A subtotal is added only when the finished section's sum is
							// non-zero, so a section totalling 0 gets no subtotal entry.
							if (ItemSum != 0) {
								list_smeta.add(new MDSmeta(ItemSum));
								ItemSum = 0;
							}
							int vis = c.getInt(c.getColumnIndex("visible"));
							int pos_item = c.getInt(c.getColumnIndex("pos_item"));
							// The header entry carries the section's visible flag and pos_item,
							// both read from its first line, and -1 in place of an id.
							list_smeta.add(new MDSmeta(-1L, item, vis, pos_item));
							if (numeration.equals("items"))
								i = 0;
							Item = item;
						}

					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					int visible = c.getInt(c.getColumnIndex("visible"));

					// Under conversion the sum becomes price_other × quantity, unrounded, and the
					// shown price becomes price_other. price_other 2.5 with quantity 4 gives 10.
					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
						* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}

						// Hidden lines still add to the section sum and to the counter, so visible
						// lines keep the numbers they would have with the section shown.
						ItemSum += sum;

						i++;
						if(visible == 1)
							list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other, visible));
						// The final subtotal is emitted only when the last row belongs to a
						// section.
						if (c.isLast())
							list_smeta.add(new MDSmeta(ItemSum));

				}else{
					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}

					i++;
					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_smeta;
	}

	//Выбираем смету
	public ArrayList list_mat(long id) {
		// Same structure as list_job on Materials. The counter is raised before the conversion
		// step here, which gives the same numbering.
		Cursor c;
		c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id",
				id + "=name_id", "pos_item, position");

		ArrayList<MDSmeta> list_smeta = new ArrayList<MDSmeta>();
		boolean Convert = Convert(id);
		String numeration = preferences.getString("numeration_smeta", "list");
		int i = 0;
		float ItemSum = 0;
		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				if(c.getString(c.getColumnIndex("item")) != null) {
					String item = c.getString(c.getColumnIndex("item"));
						if (!item.equals(Item)) {
							if (ItemSum != 0) {
								list_smeta.add(new MDSmeta(ItemSum));
								ItemSum = 0;
							}
							int vis = c.getInt(c.getColumnIndex("visible"));
							int pos_item = c.getInt(c.getColumnIndex("pos_item"));
							list_smeta.add(new MDSmeta(-1L, item, vis, pos_item));
							if (numeration.equals("items"))
								i = 0;
							Item = item;
						}

					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					int visible = c.getInt(c.getColumnIndex("visible"));

					i++;

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					ItemSum += sum;

					if(visible == 1)
						list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other, visible));
					if (c.isLast())
						list_smeta.add(new MDSmeta(ItemSum));

				}else{
					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					i++;
					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_smeta;
	}

	//Выбираем отчеты
	public ArrayList list_reports(long id) {
		// Lists the estimate's reports newest first, by descending _id.
		Cursor c;
		c = mDataBase.query(TAB_SMETA_REPORTS, null, null, null, "_id",
				id + "=name_id", "_id desc");

		ArrayList<MDReport> list_reports = new ArrayList<>();
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				long date = c.getLong(c.getColumnIndex("date"));
				int item = c.getInt(c.getColumnIndex("item"));
				String note = c.getString(c.getColumnIndex("note"));
				long name_id = c.getLong(c.getColumnIndex("name_id"));

				list_reports.add(new MDReport(_id, date, item, note, name_id));

			} while (c.moveToNext());
		}
		c.close();
		return list_reports;
	}

	//Создаем список заголовков
	public ArrayList names() {
		// Lists headers that are neither archived nor paid. The preference "sorting_smeta_name"
		// picks the order: "date" sorts newest first, and any other value sorts by client and then
		// newest first.
		Cursor c;

		String sortOrder;
		String order = preferences.getString("sorting_smeta_name", "date");

		if(order.equals("date")) sortOrder = "  date desc"; else sortOrder = " client, date desc";

		// A NULL payment satisfies neither payment != '1' nor names_pay's payment = '1', so such a
		// header appears in neither list.
		c = mDataBase.query("Names", null, "archive = '0' AND payment != '1'", null, null, null,
				sortOrder);

		ArrayList<MDName> names = new ArrayList<>();
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				long date = c.getLong(c.getColumnIndex("date"));
				String name = c.getString(c.getColumnIndex("name"));
				float ratio = c.getFloat(c.getColumnIndex("ratio"));
				float ratio_mat = c.getFloat(c.getColumnIndex("ratio_mat"));
				int pay = c.getInt(c.getColumnIndex("payment"));
				String object = c.getString(c.getColumnIndex("object_name"));
				String client = c.getString(c.getColumnIndex("client"));
				String contr = c.getString(c.getColumnIndex("contractor"));
				String note = c.getString(c.getColumnIndex("note"));
				int conv = c.getInt(c.getColumnIndex("conversion"));
				float currency_rate = c.getFloat(c.getColumnIndex("currency_rate"));
				int currency = c.getInt(c.getColumnIndex("currency"));
				int archive = c.getInt(c.getColumnIndex("archive"));


				names.add(new MDName(_id, date, name, ratio, ratio_mat, pay, object, client, contr, note, conv, currency_rate,
						currency, archive));
			} while (c.moveToNext());
		}
		c.close();
		return names;
	}
	//Создаем список оплаченных заголовков
	public ArrayList names_pay() {
		// Lists paid headers that are not archived, with the same sort rule as names.
		Cursor c;

		String sortOrder;
		String order = preferences.getString("sorting_smeta_name", "date");

		if(order.equals("date")) sortOrder = "  date desc"; else sortOrder = " client, date desc";

		c = mDataBase.query("Names", null, "archive = '0' AND payment = '1'", null, null, null,
				sortOrder);

		ArrayList<MDName> names = new ArrayList<>();
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				long date = c.getLong(c.getColumnIndex("date"));
				String name = c.getString(c.getColumnIndex("name"));
				float ratio = c.getFloat(c.getColumnIndex("ratio"));
				float ratio_mat = c.getFloat(c.getColumnIndex("ratio_mat"));
				int pay = c.getInt(c.getColumnIndex("payment"));
				String object = c.getString(c.getColumnIndex("object_name"));
				String client = c.getString(c.getColumnIndex("client"));
				String contr = c.getString(c.getColumnIndex("contractor"));
				String note = c.getString(c.getColumnIndex("note"));
				int conv = c.getInt(c.getColumnIndex("conversion"));
				float currency_rate = c.getFloat(c.getColumnIndex("currency_rate"));
				int currency = c.getInt(c.getColumnIndex("currency"));
				int archive = c.getInt(c.getColumnIndex("archive"));


				names.add(new MDName(_id, date, name, ratio, ratio_mat, pay, object, client, contr, note, conv, currency_rate,
						currency, archive));
			} while (c.moveToNext());
		}
		c.close();
		return names;
	}
	//Создаем список архивных заголовков
	public ArrayList names_archive() {
		// Lists archived headers whether or not they are paid, with the same sort rule.
		Cursor c;

		String sortOrder;
		String order = preferences.getString("sorting_smeta_name", "date");

		if(order.equals("date")) sortOrder = "  date desc"; else sortOrder = " client, date desc";

		c = mDataBase.query("Names", null, "archive = '1'", null, null, null,
				sortOrder);

		ArrayList<MDName> names = new ArrayList<>();
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				long date = c.getLong(c.getColumnIndex("date"));
				String name = c.getString(c.getColumnIndex("name"));
				float ratio = c.getFloat(c.getColumnIndex("ratio"));
				float ratio_mat = c.getFloat(c.getColumnIndex("ratio_mat"));
				int pay = c.getInt(c.getColumnIndex("payment"));
				String object = c.getString(c.getColumnIndex("object_name"));
				String client = c.getString(c.getColumnIndex("client"));
				String contr = c.getString(c.getColumnIndex("contractor"));
				String note = c.getString(c.getColumnIndex("note"));
				int conv = c.getInt(c.getColumnIndex("conversion"));
				float currency_rate = c.getFloat(c.getColumnIndex("currency_rate"));
				int currency = c.getInt(c.getColumnIndex("currency"));
				int archive = c.getInt(c.getColumnIndex("archive"));


				names.add(new MDName(_id, date, name, ratio, ratio_mat, pay, object, client, contr, note, conv, currency_rate,
						currency, archive));
			} while (c.moveToNext());
		}
		c.close();
		return names;
	}

	public ArrayList list_text_job(String item){
		Cursor c;
		// Grouping by text returns one entry per distinct text in the section. Its id and price
		// come from any one of the rows sharing that text.
		c = mDataBase.query(TAB_BASE, null, "item = ?",
				new String[] { item }, "text", null, null);
		ArrayList<MDBase> text = new ArrayList<MDBase>();
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));

				text.add(new MDBase(_id, items, texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();

		return text;
	}

	public ArrayList list_text_mat(String item){
		Cursor c;
		// Same grouping by text as list_text_job, on Base_materials.
		c = mDataBase.query(TAB_BASE_MAT, null, "item = ?",
				new String[] { String.valueOf(item) }, "text", null, null);
		ArrayList<MDBase> text = new ArrayList<MDBase>();
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				long _id = c.getLong(c.getColumnIndex("_id"));
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				text.add(new MDBase(_id, items, texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();

		return text;
	}

	/**
	 * Same grouping and conversion as list_job, but hidden lines are included, and section headers
	 * use the constructor that takes only the item name.
	 */
	public ArrayList out_list_job(long id) {
		Cursor c;
		c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id",
				id + " = name_id", "pos_item, position");

		boolean Convert = Convert(id);

		ArrayList<MDSmeta> list_smeta = new ArrayList<MDSmeta>();
		String numeration = preferences.getString("numeration_smeta", "list");
		int i = 0;
		float ItemSum = 0;
		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				if(c.getString(c.getColumnIndex("item")) != null) {
					String item = c.getString(c.getColumnIndex("item"));
					if (!item.equals(Item)) {
						if (ItemSum != 0) {
							list_smeta.add(new MDSmeta(ItemSum));
							ItemSum = 0;
						}
						list_smeta.add(new MDSmeta(item));
						if (numeration.equals("items"))
							i = 0;
						Item = item;
					}

					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					i++;

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					ItemSum += sum;
					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
					if (c.isLast())
						list_smeta.add(new MDSmeta(ItemSum));
				}else{
					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					i++;
					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_smeta;
	}

	//Выбираем смету
	public ArrayList out_list_mat(long id) {
		// Same as out_list_job, on Materials.
		Cursor c;
		c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id",
				id + "=name_id", "pos_item, position");

		ArrayList<MDSmeta> list_smeta = new ArrayList<MDSmeta>();
		boolean Convert = Convert(id);
		String numeration = preferences.getString("numeration_smeta", "list");
		int i = 0;
		float ItemSum = 0;
		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {

			do {
				if(c.getString(c.getColumnIndex("item")) != null) {
					String item = c.getString(c.getColumnIndex("item"));
					if (!item.equals(Item)) {
						if (ItemSum != 0) {
							list_smeta.add(new MDSmeta(ItemSum));
							ItemSum = 0;
						}
						list_smeta.add(new MDSmeta(item));
						if (numeration.equals("items"))
							i = 0;
						Item = item;
					}

					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					i++;

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					ItemSum += sum;

					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
					if (c.isLast())
						list_smeta.add(new MDSmeta(ItemSum));
				}else{
					long _id = c.getLong(c.getColumnIndex("_id"));
					int position = c.getInt(c
							.getColumnIndex("position"));
					String text = c.getString(c.getColumnIndex("text"));
					String quantity = c.getString(c
							.getColumnIndex("quantity"));
					String measure = c.getString(c
							.getColumnIndex("measure"));
					float price = c.getFloat(c.getColumnIndex("price"));
					Float sum = c.getFloat(c.getColumnIndex("sum"));
					Long name_id = c.getLong(c.getColumnIndex("name_id"));
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					float price_other = c.getFloat(c.getColumnIndex("price_other"));

					if(Convert){
						sum = c.getFloat(c.getColumnIndex("price_other"))
								* c.getFloat(c.getColumnIndex("quantity"));
						price = price_other;
					}
					i++;
					list_smeta.add(new MDSmeta(_id, position, text, quantity, measure, price, sum, name_id, i, check_done, price_other));
				}
			} while (c.moveToNext());
		}
		c.close();
		return list_smeta;
	}

	/**
	 * Flattens the work reference book, sorted by section, into a header entry for each new
	 * section followed by an entry for each row. The row entries carry no id. A NULL item in any
	 * row breaks the equals call.
	 */
	public ArrayList out_list_price() {
		Cursor c;

		c = mDataBase.query(TAB_BASE, null, null, null, null, null, "item");
		ArrayList<MDBase> list_price = new ArrayList<MDBase>();

		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				//Для вывода в файл
				//Берем данные из базы
				String items = c.getString(c.getColumnIndex("item"));
				if (!items.equals(Item)) {
					list_price.add(new MDBase(items));
					Item = items;
				}
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				list_price.add(new MDBase(texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();
		return list_price;
	}

	/**
	 * Same flattening as out_list_price, for Base_materials.
	 */
	public ArrayList out_list_base() {
		Cursor c;

		c = mDataBase.query(TAB_BASE_MAT, null, null, null, null, null, "item");
		ArrayList<MDBase> list_base = new ArrayList<MDBase>();

		String Item = "";
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				//Для вывода в файл
				//Берем данные из базы
				String items = c.getString(c.getColumnIndex("item"));
				if (!items.equals(Item)) {
					list_base.add(new MDBase(items));
					Item = items;
				}
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				list_base.add(new MDBase(texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();
		return list_base;
	}

	//Поиск справочника
	public ArrayList price_search(String item, String text) {

		// Matches rows of one section whose text contains the search string. SQLite's LIKE ignores
		// case only for ASCII letters, and '%' or '_' typed in the search text act as wildcards
		// because they are not escaped.
		String selectQuery = "item = ? AND text LIKE ?";

		Cursor c = mDataBase.query(TAB_BASE, null, selectQuery,
				new String[] { String.valueOf(item), "%" + text + "%" }, null, null, null);
		ArrayList<MDBase> list_price = new ArrayList<MDBase>();
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				//Берем данные из базы
				long _id = c.getLong(c.getColumnIndex("_id"));
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				list_price.add(new MDBase(_id, items, texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();
		return list_price;
	}

	//Поиск справочника
	public ArrayList base_search_mat(String item, String text) {

		// Same search as price_search, in Base_materials.
		String selectQuery = "item = ? AND text LIKE ?";

		Cursor c = mDataBase.query(TAB_BASE_MAT, null, selectQuery,
				new String[] { String.valueOf(item), "%" + text + "%" }, null, null, null);
		ArrayList<MDBase> list_price = new ArrayList<MDBase>();
		c.moveToFirst();

		if (!c.isAfterLast()) {
			do {
				//Берем данные из базы
				long _id = c.getLong(c.getColumnIndex("_id"));
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				list_price.add(new MDBase(_id, items, texts, mes, price));
			} while (c.moveToNext());
		}
		c.close();
		return list_price;
	}

	/**
	 * Builds a ratio caption in parentheses from the header's work ratio. When
	 * CheckSmeta.ratio_var returns true, the first label shows the ratio itself. Otherwise a ratio
	 * above 1 shows (ratio − 1) × 100, so 1.15 shows about 15, and any other ratio shows (1 −
	 * ratio) × 100, so 0.9 shows about 10.
	 */
	public String RatioTitleJob(long id){
		float ratio_ktu = selectName(id).getRatio_job();
		String ratio_pc;
		if(CheckSmeta.ratio_var(context))
			ratio_pc = "(\u041a\u043e\u044d\u0444.: " + NF.format_num(ratio_ktu) + ")";
		else
			if(ratio_ktu > 1)
				ratio_pc = "(\u041d\u0430\u0446\u0435\u043d\u043a\u0430: " + NF.format_num((ratio_ktu - 1) * 100) + " %)";
			else
				ratio_pc = "(\u0421\u043a\u0438\u0434\u043a\u0430: " + NF.format_num((1 - ratio_ktu) * 100) + " %)";

		// A ratio of exactly 1 or 0 returns an empty string, discarding the label built above. The
		// non-short-circuit '|' evaluates both comparisons but gives the same result as '||'.
		boolean ratio = (ratio_ktu == 1 | ratio_ktu == 0);
		return ratio ? "" : ratio_pc;
	}

	/**
	 * Same caption as RatioTitleJob, built from ratio_mat.
	 */
	public String RatioTitleMat(long id){
		float ratio_ktu = selectName(id).getRatio_mat();
		String ratio_pc;
		if(CheckSmeta.ratio_var(context))
			ratio_pc = "(\u041a\u043e\u044d\u0444.: " + NF.format_num(ratio_ktu) + ")";
		else
		if(ratio_ktu > 1)
			ratio_pc = "(\u041d\u0430\u0446\u0435\u043d\u043a\u0430: " + NF.format_num((ratio_ktu - 1) * 100) + " %)";
		else
			ratio_pc = "(\u0421\u043a\u0438\u0434\u043a\u0430: " + NF.format_num((1 - ratio_ktu) * 100) + " %)";

		boolean ratio = (ratio_ktu == 1 | ratio_ktu == 0);
		return ratio ? "" : ratio_pc;
	}

	/**
	 * Same text as RatioTitleJob without the parentheses; SumTitleJob adds its own.
	 */
	public String RatioJob(long id){
		float ratio_ktu = selectName(id).getRatio_job();
		String ratio_pc;
		if(CheckSmeta.ratio_var(context))
			ratio_pc = "\u041a\u043e\u044d\u0444.: " + NF.format_num(ratio_ktu);
		else
		if(ratio_ktu > 1)
			ratio_pc = "\u041d\u0430\u0446\u0435\u043d\u043a\u0430: " + NF.format_num((ratio_ktu - 1) * 100) + " %";
		else
			ratio_pc = "\u0421\u043a\u0438\u0434\u043a\u0430: " + NF.format_num((1 - ratio_ktu) * 100) + " %";

		boolean ratio = (ratio_ktu == 1 | ratio_ktu == 0);
		return ratio ? "" : ratio_pc;
	}

	/**
	 * Same text as RatioMat caption without parentheses, from ratio_mat.
	 */
	public String RatioMat(long id){
		float ratio_ktu = selectName(id).getRatio_mat();
		String ratio_pc;
		if(CheckSmeta.ratio_var(context))
			ratio_pc = "\u041a\u043e\u044d\u0444.: " + NF.format_num(ratio_ktu);
		else
		if(ratio_ktu > 1)
			ratio_pc = "\u041d\u0430\u0446\u0435\u043d\u043a\u0430: " + NF.format_num((ratio_ktu - 1) * 100) + " %";
		else
			ratio_pc = "\u0421\u043a\u0438\u0434\u043a\u0430: " + NF.format_num((1 - ratio_ktu) * 100) + " %";

		boolean ratio = (ratio_ktu == 1 | ratio_ktu == 0);
		return ratio ? "" : ratio_pc;
	}

	/**
	 * Formats the work total of an estimate. Without conversion it adds the stored sum of each
	 * line. With conversion each line is price_other × quantity rounded half-up to two decimals
	 * before adding. Lines of 100 and 50 with ratio 1.1 show 165 alongside the RatioJob text.
	 */
	public String SumTitleJob(long name_id) {
		// Cur also overwrites the shared currency field as a side effect.
		currency = Cur(context, name_id);
		String sum="";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);
		if(c != null){
			float Sum = 0;
			if(c.moveToFirst()){
				do{
					if(Convert){
						float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
						BigDecimal bd = new BigDecimal(sum_other);
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						double value = bd.doubleValue();
						Sum += value;
					}else
						Sum += c.getFloat(c.getColumnIndex("sum"));

				}while(c.moveToNext());
			}else
				Sum = 0;

			// A ratio of 0 is treated like 1, so the unscaled total is shown rather than zero.
			float ratio = selectName(name_id).getRatio_job();
			boolean rat = (ratio == 1 | ratio == 0);
			sum =  rat ? context.getString(R.string.smeta_total, NF.format(Sum), currency, "") :
					String.format("%1$s %2$s %3$s %4$s", context.getString(R.string.total),
							NF.format(Sum * ratio), currency, String.format("(%1$s)", RatioJob(name_id)));
			c.close();
		}

		return sum;
	}

	/**
	 * Same as SumTitleJob for Materials, scaled by ratio_mat.
	 */
	public String SumTitleMat(long name_id) {
		currency = Cur(context, name_id);
		String sum="";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);
		if(c != null){
			float Sum = 0;
			if(c.moveToFirst()){
				do{
					if(Convert){
						float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
						BigDecimal bd = new BigDecimal(sum_other);
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						double value = bd.doubleValue();
						Sum += value;
					}else
						Sum += c.getFloat(c.getColumnIndex("sum"));

				}while(c.moveToNext());
			}else
				Sum = 0;

			float ratio = selectName(name_id).getRatio_mat();
			boolean rat = (ratio == 1 | ratio == 0);
			sum =  rat ? context.getString(R.string.smeta_total, NF.format(Sum), currency, "") :
					String.format("%1$s %2$s %3$s %4$s", context.getString(R.string.total),
							NF.format(Sum * ratio), currency, String.format("(%1$s)", RatioMat(name_id)));
			c.close();
		}

		return sum;
	}

	/**
	 * Returns the work total as a number: the same per-line sum as SumTitleJob, multiplied by the
	 * ratio unless that is 1 or 0, then rounded half-up to two decimals. Totals of 100.004 and 50
	 * with ratio 1 give 150.0.
	 */
	public float SumJob(long name_id) {
		float Sum = 0;
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);
		if(c != null){
			if(c.moveToFirst()){
				do{
					if(Convert){
						float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
						BigDecimal bd = new BigDecimal(sum_other);
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						double value = bd.doubleValue();
						Sum += value;
					}else
						Sum += c.getFloat(c.getColumnIndex("sum"));

				}while(c.moveToNext());
			}else
				Sum = 0;

			float ratio = selectName(name_id).getRatio_job();
			boolean rat = (ratio == 1 | ratio == 0);
			if(!rat)
				Sum *= ratio;

			c.close();
		}
		// The float is widened to its exact binary value before rounding, and the rounded result
		// is narrowed back to float, so it can carry a tiny representation error.
		BigDecimal bd = new BigDecimal(Sum);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Same as SumJob for Materials. This version reads the cursor without a null check.
	 */
	public float SumMat(long name_id) {
		float Sum = 0;
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);

		if (c.moveToFirst()) {
			do{
				if(Convert){
					float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
					BigDecimal bd = new BigDecimal(sum_other);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					double value = bd.doubleValue();
					Sum += value;
				}else
					Sum += c.getFloat(c.getColumnIndex("sum"));

			}while(c.moveToNext());
		}else
			Sum = 0;

		float ratio = selectName(name_id).getRatio_mat();
		boolean rat = (ratio == 1 | ratio == 0);
		if(!rat)
			Sum *= ratio;

		c.close();
		BigDecimal bd = new BigDecimal(Sum);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Totals only lines with check_done = 1, applying the same conversion and ratio rules as
	 * SumJob, but the result is not rounded to two decimals.
	 */
	public float Sum_done_job(long name_id) {
		float sum=0;
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);
		if(c != null){
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					if (check_done == 1) {
						if(Convert){
							float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
							BigDecimal bd = new BigDecimal(sum_other);
							bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							double value = bd.doubleValue();
							sum += value;
						}else
							sum += c.getFloat(c.getColumnIndex("sum"));
					}
				} while (c.moveToNext());
			}

			float ratio = selectName(name_id).getRatio_job();
			boolean rat = (ratio == 1 | ratio == 0);
			if(!rat)
				sum *= ratio;

			c.close();
		}

		return sum;
	}

	/**
	 * Same as Sum_done_job for Materials, scaled by ratio_mat.
	 */
	public float Sum_done_mat(long name_id) {
		float sum=0;
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id", name_id + " = name_id", null);
		boolean Convert = Convert(name_id);
		if(c != null){
			c.moveToFirst();
			if (!c.isAfterLast()) {
				do {
					int check_done = c.getInt(c.getColumnIndex("check_done"));
					if (check_done == 1) {
						if(Convert){
							float sum_other = c.getFloat(c.getColumnIndex("price_other")) * c.getFloat(c.getColumnIndex("quantity"));
							BigDecimal bd = new BigDecimal(sum_other);
							bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							double value = bd.doubleValue();
							sum += value;
						}else
							sum += c.getFloat(c.getColumnIndex("sum"));
					}
				} while (c.moveToNext());
			}

			float ratio = selectName(name_id).getRatio_mat();
			boolean rat = (ratio == 1 | ratio == 0);
			if(!rat)
				sum *= ratio;

			c.close();
		}

		return sum;
	}

	//---creates a string to save to a file---
	public StringBuilder savePrice() {
		// Produces one "item;text;measure;price" line per Base row, sorted by section, which is
		// the format loadPriceCsv reads.
		Cursor c  = mDataBase.query(TAB_BASE, null, null, null, null, null, "item");
		StringBuilder calls = new StringBuilder();

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				// Every point in the price becomes a comma, which reverses the loader's
				// conversion, so 12.50 is written as 12,50.
				price = price.replace(".", ",");
				calls.append(items + ";" + texts + ";" + mes + ";" + price + "\n");
			} while (c.moveToNext());
		}
		c.close();

		return calls;
	}
	//---creates a string to save to a file---
	public StringBuilder saveBase() {
		// Same export as savePrice, for Base_materials.
		Cursor c  = mDataBase.query(TAB_BASE_MAT, null, null, null, null, null, "item");
		StringBuilder calls = new StringBuilder();

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String items = c.getString(c.getColumnIndex("item"));
				String texts = c.getString(c.getColumnIndex("text"));
				String mes = c.getString(c.getColumnIndex("measure"));
				String price = c.getString(c.getColumnIndex("price"));
				price = price.replace(".", ",");
				calls.append(items + ";" + texts + ";" + mes + ";" + price + "\n");
			} while (c.moveToNext());
		}
		c.close();

		return calls;
	}

	//Перенумеруем позиции
	public void setPosJ(long id, String item) {
		// Renumbers the lines of one section 1..n in their current position order, so positions 1,
		// 3, 4 become 1, 2, 3.
		Cursor c;

		String selectQuery = "name_id = ? AND item = ?";
		c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery,
				new String[] { String.valueOf(id), String.valueOf(item) }, null, null, "position");
		ContentValues cv = new ContentValues();
		// An empty section leads to deleteItemSmetaJob, which deletes nothing but renumbers the
		// remaining sections of the estimate.
		if (c.getCount() == 0)
			deleteItemSmetaJob(id, item);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int position = 0;
			do {
				cv.put("position", ++position);
				mDataBase.update(TAB_SMETA_JOB, cv, "_id = ?",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex("_id"))) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Перенумеруем позиции
	public void setPosM(long id, String item) {
		// Same position renumbering as setPosJ, for Materials.
		Cursor c;

		String selectQuery = "name_id = ? AND item = ?";
		c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery,
				new String[] { String.valueOf(id), String.valueOf(item) }, null, null, "position");
		ContentValues cv = new ContentValues();
		if (c.getCount() == 0)
			deleteItemSmetaMat(id, item);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int position = 0;
			do {
				cv.put("position", ++position);
				mDataBase.update(TAB_SMETA_MAT, cv, "_id = ?",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex("_id"))) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Перенумеруем позиции
	public void del_price(String item) {
		Cursor c;

		String selectQuery = "item = ?";
		c = mDataBase.query(TAB_BASE, null, selectQuery, new String[] { String.valueOf(item) }, null, null, null);
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int position = 0;
			do {
				cv.put("position", ++position);
				mDataBase.update(TAB_BASE, cv, "_id = ?",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex("_id"))) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Перенумеруем позиции
	public void del_base(String item) {
		Cursor c;

		String selectQuery = "item = ?";
		c = mDataBase.query(TAB_BASE_MAT, null, selectQuery, new String[] { String.valueOf(item) }, null, null, null);
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int position = 0;
			do {
				cv.put("position", ++position);
				mDataBase.update(TAB_BASE_MAT, cv, "_id = ?",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex("_id"))) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Сменим название раздела
	public void updateItemSmeta(String old, String item){

		// Renames a section in every estimate at once, since name_id is not filtered. The first
		// update already renames all matching lines, so later passes of the loop match no rows.
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, "item = ?",
				new String[] { old }, null, null, "_id");
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				cv.put("item", item);
				mDataBase.update(TAB_SMETA_JOB, cv, "item = ?",
						new String[] { String.valueOf(old) });
			} while (c.moveToNext());
		}
		c.close();
	}

	//Сменим название раздела
	public void updateItemSmetaMat(String old, String item){

		// Same rename as updateItemSmeta, in Materials.
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, "item = ?",
				new String[] { old }, null, null, "_id");
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				cv.put("item", item);
				mDataBase.update(TAB_SMETA_MAT, cv, "item = ?",
						new String[] { String.valueOf(old) });
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Returns true when the estimate has at least one line with a section. After ordering by item,
	 * NULL sorts first, so the last row is non-null exactly when any row is. An empty estimate
	 * returns false.
	 */
	public boolean item_job(long id) {
		boolean item;
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id",	id + "=name_id", "item");
		if (c.moveToLast() && c.getString(c.getColumnIndex("item")) != null) {
			item = true;
		} else {
			item = false;
		}
		c.close();
		return item;
	}

	/**
	 * Same test as item_job, on Materials.
	 */
	public boolean item_mat(long id) {
		boolean item;
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id",	id + " = name_id", "item");
		if (c.moveToLast() && c.getString(c.getColumnIndex("item")) != null) {
			item = true;
		} else {
			item = false;
		}
		c.close();
		return item;
	}

	//---Подсчитаем сумму ранее выплаченного аванса---
	public float sum_prepay(long id){
		// Sums the third field of each payment record. Records are split on the first separator
		// character and fields on the second, so two records whose third fields are 100 and 50.5
		// give 150.5. An empty string gives 0.
		float p_sum = 0;
		String prepay = selectPay(id);
		if(prepay.length() != 0){
			String[] alldata = prepay.split("\u00a6");
			for(String oneData : alldata) {
				p_sum = Float.parseFloat(oneData.split("\uffeb")[2]) + p_sum;
			}
		}
		return p_sum;
	}

	//Поиск дубля
	public boolean duplicate_text(long id, String text, String item){
		// The selection is passed as the HAVING clause after grouping by _id. The positional
		// arguments bind to its placeholders, limiting the check to this section of this estimate.
		// Texts are compared exactly, so letter case matters.
		String Selection = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null,
				new String[] { String.valueOf(item), String.valueOf(id) }, "_id", Selection, null);

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String texts = c.getString(c.getColumnIndex("text"));
				if(texts.equals(text)){
					c.close();
					return true;
				}
			} while (c.moveToNext());
		}
		c.close();
		return false;
	}

	//Поиск дубля
	public boolean duplicate_text_mat(long id, String text, String item){
		// Same exact-text duplicate check as duplicate_text, in Materials.
		String Selection = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null,
				new String[] { String.valueOf(item), String.valueOf(id) }, "_id", Selection, null);

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String texts = c.getString(c.getColumnIndex("text"));
				if(texts.equals(text)){
					c.close();
					return true;
				}
			} while (c.moveToNext());
		}
		c.close();
		return false;
	}

	//Поиск дубля
	public boolean duplicate_base(String item, String text){
		// Checks for an exact text match within one section of the work reference book, using the
		// same HAVING binding.
		String Selection = "item = ?";
		Cursor c = mDataBase.query(TAB_BASE, null, null,
				new String[] { String.valueOf(item) }, "_id", Selection, null);

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String texts = c.getString(c.getColumnIndex("text"));
				if(texts.equals(text)){
					c.close();
					return true;
				}
			} while (c.moveToNext());
		}
		c.close();
		return false;
	}

	//Поиск дубля
	public boolean duplicate_base_mat(String item, String text){
		// Same check as duplicate_base, in Base_materials.
		String Selection = "item = ?";
		Cursor c = mDataBase.query(TAB_BASE_MAT, null, null,
				new String[] { String.valueOf(item) }, "_id", Selection, null);

		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String texts = c.getString(c.getColumnIndex("text"));
				if(texts.equals(text)){
					c.close();
					return true;
				}
			} while (c.moveToNext());
		}
		c.close();
		return false;
	}

	//Считаем процент выполнения
	public float percent_done_job(long name_id) {
		// Returns the share of lines marked done, as a whole percentage truncated by integer
		// division: 2 of 3 gives 200 / 3 = 66. The l == 0 test returns before dividing, which also
		// covers an estimate with no lines.
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id",	name_id + "=name_id", "_id");
		int all = c.getCount();
		int l = 0;

		//Считаем сколько строк отмечено выполнено
		if (c.moveToFirst()) {
			do {
				int check_done = c.getInt(c.getColumnIndex("check_done"));
				if (check_done == 1)
					++l;
			} while (c.moveToNext());
		}
		c.close();
		return l == 0 ? 0 : (l * 100) / all;
	}

	//Считаем процент выполнения
	public float percent_done_mat(long name_id) {
		// Same percentage as percent_done_job, for Materials.
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id",	name_id + "=name_id", "_id");
		int all = c.getCount();
		int l = 0;

		//Считаем сколько строк отмечено выполнено
		if (c.moveToFirst()) {
			do {
				int check_done = c.getInt(c.getColumnIndex("check_done"));
				if (check_done == 1)
					++l;
			} while (c.moveToNext());
		}
		c.close();
		return l == 0 ? 0 : (l * 100) / all;
	}

	//Возвращаем кол-во строк в смете
	public int Len(long id){
		// Counts every line of the estimate, hidden and section-less lines included.
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id",	id + "=name_id", "_id");
		int L = c.getCount();
		c.close();
		return L;
	}

	//Возвращаем кол-во строк в смете
	public int LenMat(long id){
		// Same count as Len, for Materials.
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id",	id + " = name_id", "_id");
		int L = c.getCount();
		c.close();
		return L;
	}

	//Возвращаем кол-во строк у раздела
	public int LenI(long id, String item){
		// Counts the lines of one section in one estimate; 0 means the section does not exist.
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery,
				new String[] { String.valueOf(item), String.valueOf(id) }, null, null, "_id");
		int L = c.getCount();
		c.close();
		return L;
	}
	//Возвращаем кол-во строк у раздела
	public int LenIMat(long id, String item){
		// Same section count as LenI, in Materials.
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery,
				new String[] { String.valueOf(item), String.valueOf(id) }, null, null, "_id");
		int L = c.getCount();
		c.close();
		return L;
	}

	//Возвращаем кол-во строк у заголовков справочника
	public int LenIPrice(String item){
		// Counts the reference rows in one section of the work book.
		String selectQuery = "item = ?";
		Cursor c = mDataBase.query(TAB_BASE, null, selectQuery, new String[] { String.valueOf(item) }, null, null, "_id");
		int L = c.getCount();
		c.close();
		return L;
	}

	//Возвращаем кол-во строк у заголовков справочника
	public int LenIBaseMat(String item){
		// Same count as LenIPrice, for Base_materials.
		String selectQuery = "item = ?";
		Cursor c = mDataBase.query(TAB_BASE_MAT, null, selectQuery, new String[] { String.valueOf(item) }, null, null, "_id");
		int L = c.getCount();
		c.close();
		return L;
	}

	/**
	 * Returns the highest pos_item in the estimate, since the last row of an ascending sort holds
	 * it. The estimate needs at least one line. If every pos_item is NULL, getInt reads 0.
	 */
	public int LenItemJob(long id){
		String selectQuery = "name_id = '" + id + "'";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery, null,	null, null, "pos_item");
		c.moveToLast();
		int pos = c.getInt(c.getColumnIndex("pos_item"));
		c.close();
		return pos;
	}

	/**
	 * Same highest-number lookup as LenItemJob, in Materials.
	 */
	public int LenItemMat(long id){
		String selectQuery = "name_id = '" + id + "'";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery, null,	null, null, "pos_item");
		c.moveToLast();
		int pos = c.getInt(c.getColumnIndex("pos_item"));
		c.close();
		return pos;
	}

	//Получим номер позиции по имени заголовка
	public int PosIJob(long id, String items){
		// For an existing section this returns its pos_item. For a new section it returns 1 plus
		// the number of item changes in the estimate's rows, so rows A, A, B give 3, the next free
		// number. The rows are unordered, so a section whose lines are not adjacent in storage
		// order is counted more than once.
		int pos = 1;
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, selectQuery,
				new String[] { String.valueOf(items), String.valueOf(id) }, null, null, null);
		if (c.getCount() == 0){
			String selectQuery2 = "name_id = '" + id + "'";
			Cursor d =  mDataBase.query(TAB_SMETA_JOB, null, selectQuery2, null,	null, null, null);
			String itemt = "";
			d.moveToFirst();
			if (!d.isAfterLast()) {
				do {
					String oneData =  d.getString(d.getColumnIndex("item"));
					if (!oneData.equals(itemt))
					pos++;
					itemt = oneData;
				}while(d.moveToNext());
			}
			d.close();
		}
		else {
			if(c.moveToLast()){
				pos = c.getInt(c.getColumnIndex("pos_item"));
			}
		}
		c.close();
		Logger.L(pos);
		return pos;
	}

	/**
	 * Same lookup as PosIJob, in Materials.
	 */
	public int PosIMat(long id, String items){
		int pos = 1;
		String selectQuery = "item = ? AND name_id = ?";
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, selectQuery,
				new String[] { String.valueOf(items), String.valueOf(id) }, null, null, null);
		if (c.getCount() == 0){
			String selectQuery2 = "name_id = '" + id + "'";
			Cursor d =  mDataBase.query(TAB_SMETA_MAT, null, selectQuery2, null,	null, null, null);
			String itemt = "";
			d.moveToFirst();
			if (!d.isAfterLast()) {
				do {
					String oneData =  d.getString(d.getColumnIndex("item"));
					if (!oneData.equals(itemt))
						pos++;
					itemt = oneData;
				}while(d.moveToNext());
			}
			d.close();
		}
		else {
			if(c.moveToLast()){
				pos = c.getInt(c.getColumnIndex("pos_item"));
			}
		}
		c.close();
		return pos;
	}

	//Клонируем смету работ в последний заголовок
	public void cloneSmetaJob(long _id)
	{
		// Copies every line of estimate _id into the Names row with the highest _id at call time,
		// so the target header must be inserted first. check_done and price_other are not copied
		// and take their column defaults.
		ContentValues cv = new ContentValues();
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id", _id + " = name_id", "item, position");
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				cv.put("position", c.getInt(c.getColumnIndex("position")));
				cv.put("text", c.getString(c.getColumnIndex("text")));
				cv.put("quantity", c.getString(c.getColumnIndex("quantity")));
				cv.put("measure", c.getString(c.getColumnIndex("measure")));
				cv.put("price", c.getString(c.getColumnIndex("price")));
				cv.put("sum", c.getFloat(c.getColumnIndex("sum")));
				cv.put("item", c.getString(c.getColumnIndex("item")));
				cv.put("pos_item", c.getInt(c.getColumnIndex("pos_item")));
				cv.put("visible", c.getInt(c.getColumnIndex("visible")));
				// Last() is queried again for each line; the answer stays the same unless a header
				// is inserted during the loop.
				cv.put("name_id", Last());
				mDataBase.insert(TAB_SMETA_JOB, null, cv);
			} while (c.moveToNext());
		}
		c.close();
	}

	//Клонируем смету материалов в последний заголовок
	public void cloneSmetaMat(long _id)
	{
		// Same copy as cloneSmetaJob, into Materials.
		ContentValues cv = new ContentValues();
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id", _id + " = name_id", "item, position");
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				cv.put("position", c.getInt(c.getColumnIndex("position")));
				cv.put("text", c.getString(c.getColumnIndex("text")));
				cv.put("quantity", c.getString(c.getColumnIndex("quantity")));
				cv.put("measure", c.getString(c.getColumnIndex("measure")));
				cv.put("price", c.getString(c.getColumnIndex("price")));
				cv.put("sum", c.getFloat(c.getColumnIndex("sum")));
				cv.put("item", c.getString(c.getColumnIndex("item")));
				cv.put("pos_item", c.getInt(c.getColumnIndex("pos_item")));
				cv.put("visible", c.getInt(c.getColumnIndex("visible")));
				cv.put("name_id", Last());
				mDataBase.insert(TAB_SMETA_MAT, null, cv);
			} while (c.moveToNext());
		}
		c.close();
	}

	//Получаем валюту
	public String Cur(Context context, long name_id){
		// Under conversion the currency string is the R.array.currency entry at the header's
		// currency index, so index 1 picks the second entry. Otherwise it is Units.currency. The
		// result is also stored in the shared currency field.
		String[] currency_out = context.getResources().getStringArray(R.array.currency);
		if(Convert(name_id))
			currency = currency_out[selectName(name_id).getCurrency()];
		else currency = Units.currency(context);

		return currency;
	}

	//Проверяем нужно ли конвертировать
	public boolean Convert(long name_id){
		// Each call reads the whole header through selectName, and only conversion = 1 counts as
		// on.
		return selectName(name_id).getConversion() == 1;
	}

	/**
	 * Returns the highest _id in Names; the table must hold at least one row.
	 */
	public long Last(){
		Cursor c = mDataBase.query("Names", null, null, null, null, null, "_id");
		c.moveToLast();
		long last =  c.getLong(c.getColumnIndex("_id"));
		c.close();

		return last;
	}

	//Ищем дубликат имени
	public long name_check(String name) {
		// Returns the _id of the first header, in _id order, whose name equals the argument
		// exactly, or -1 when none does.
		Cursor c = mDataBase.query("Names", null, null, null, null, null, "_id");
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				String check = c.getString(c.getColumnIndex("name"));
				if(check.equals(name)) {
					long found = c.getLong(c.getColumnIndex("_id"));
					c.close();
					return found;
				}

			} while (c.moveToNext());
		}
		c.close();
		return -1;
	}

	//id сметы по названию объекта (как его перечисляет List_object)
	public long nameId(String object) {
		// Returns the lowest _id among headers with that object name, or -1 when none exists.
		Cursor c = mDataBase.query("Names", null, "object_name = ?", new String[] { object }, null, null, "_id");
		long id = c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : -1;
		c.close();
		return id;
	}

	//Получаем id последнего заголовка
	public long getIdName(){
		// Gives the same result as Last().
		Cursor c = mDataBase.query("Names", null, null, null, null, null, "_id");
		c.moveToLast();
		long last =  c.getLong(c.getColumnIndex("_id"));
		c.close();
		return last;
	}

	//Назначаем установленные позиции
	public void setPosJob() {
		// Public counterpart of the helper's renumberSmetaItems, run on the shared handle.
		// Sections of each estimate are renumbered alphabetically by item, and estimates whose
		// first item is NULL are skipped.
		Cursor c = mDataBase.query(TAB_SMETA_JOB, null, null, null, null, null, "name_id");

		ArrayList<Long> id = new ArrayList<Long>();
		long pos_id = 0;
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {

				if(pos_id != c.getLong(c.getColumnIndex("name_id"))){
					id.add(c.getLong(c.getColumnIndex("name_id")));
					pos_id = c.getLong(c.getColumnIndex("name_id"));
				}
			} while (c.moveToNext());
		}
		c.close();

		for (long jobId : id){

			Cursor cu = mDataBase.query(TAB_SMETA_JOB, null, null, null, "_id", jobId
					+ " = name_id", "item") ;
			ContentValues cv = new ContentValues();
			cu.moveToFirst();

			// NULL sorts first, so a non-null first item rules out NULL items among the remaining
			// lines.
			if(cu.getString(cu.getColumnIndex("item")) != null) {
				int len = 1;
				String item = cu.getString(cu.getColumnIndex("item"));
				if (!cu.isAfterLast()) {
					do {
						String itemN = cu.getString(cu.getColumnIndex("item"));
						if (!itemN.equals(item))
							++len;

						cv.put("pos_item", len);
						mDataBase.update(TAB_SMETA_JOB, cv, "_id = ?",
								new String[]{String.valueOf(cu.getLong(cu.getColumnIndex("_id")))});

						item = itemN;

					} while (cu.moveToNext());
				}
			}
			cu.close();
		}
	}

	//Назначаем установленные позиции
	public void setPosMat() {
		// Same alphabetical renumbering as setPosJob, for Materials.
		Cursor c = mDataBase.query(TAB_SMETA_MAT, null, null, null, null, null, "name_id");

		ArrayList<Long> id = new ArrayList<Long>();
		long pos_id = 0;
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {

				if(pos_id != c.getLong(c.getColumnIndex("name_id"))){
					id.add(c.getLong(c.getColumnIndex("name_id")));
					pos_id = c.getLong(c.getColumnIndex("name_id"));
				}
			} while (c.moveToNext());
		}
		c.close();

		for (long jobId : id){

			Cursor cu = mDataBase.query(TAB_SMETA_MAT, null, null, null, "_id", jobId
					+ " = name_id", "item");
			ContentValues cv = new ContentValues();
			cu.moveToFirst();

			if(cu.getString(cu.getColumnIndex("item")) != null) {
				int len = 1;
				String item = cu.getString(cu.getColumnIndex("item"));
				if (!cu.isAfterLast()) {
					do {
						String itemN = cu.getString(cu.getColumnIndex("item"));
						if (!itemN.equals(item))
							++len;

						cv.put("pos_item", len);
						mDataBase.update(TAB_SMETA_MAT, cv, "_id = ?",
								new String[]{String.valueOf(cu.getLong(cu.getColumnIndex("_id")))});

						item = itemN;

					} while (cu.moveToNext());
				}
			}
			cu.close();
		}
	}

	//  Закрытие БД
	public synchronized void close() {
		// Synchronized and null-checked. Every other method uses the same handle, so no call may
		// follow this one.
		if (mDataBase != null)
			mDataBase.close();
	}
}
