/*
 * Loads a semicolon-separated materials price file from storage into the Base_materials table. The
 * constructor checks storage and permission, opens DBSmeta and resolves the file, then starts
 * ImportMatTask. The task shows a spinner, parses every line into rows off the main thread, and
 * returns a status code. On code 0 it replaces the table with the rows. The table is rebuilt only
 * after the whole file has parsed, so a bad line leaves the existing data untouched.
 */
package ru.obvador.foreman.smeta.price;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ImportMat_ {
	
	public Context context;
	public DBSmeta db;
	public File dir, file;
	/**
	 * Filled on the background thread and read in onPostExecute; each map holds the keys item,
	 * text_base, unit and value.
	 */
	public ArrayList<Map<String, Object>> rows = new ArrayList<>();
	public Map<String, Object> currentRow;
	public int rowNumber;
	
	public ImportMat_(Context context, String baseName){
		this.context = context;
		
		// If either check fails, the constructor returns without opening the database or starting
		// the task.
		if (!StorageUtil.State(context))
			return;

        if (!new Permission().Storage(context))
			return;
		
		db = new DBSmeta(context);
		
		// The file is looked up as Storage()/app_path/price_mat/baseName.
		dir = new File(FileUtil.Storage()+"/"+context.getString(R.string.app_path)+"/"
				+context.getString(R.string.price_mat));

		file = new File(dir, baseName);

		if (!file.exists()){
			// The toast shows the full path followed by the file_missing text.
			Toast.makeText(context, file+context.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
			return;
		}
		
		new ImportMatTask().execute();
	}
	
	public class ImportMatTask extends AsyncTask<Object, Integer, Integer> {

		
		public ProgressDialog progressDialog;
		@Override
		public Integer doInBackground(Object... params) {
			
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"))) {
				
				// The file is decoded as Windows-1251. Each line must be item;text;unit;price.
				// split drops trailing empty fields, so "a;b;c;" yields three elements and fails
				// as a format error.
				// 1-based number of the line being parsed. After a failure it still points at the
				// failing line, and the messages report it.
				rowNumber = 1;

				String str;
				
				while ((str = br.readLine()) != null) {

					String[] array = str.split(";");
					
					currentRow = new HashMap<>();
					// An empty line or one with fewer than four fields throws
					// ArrayIndexOutOfBoundsException here or just below, which gives code 1;
					// fields after the fourth are ignored.
					currentRow.put("item", array[0]);
					currentRow.put("text_base", array[1]);
					currentRow.put("unit", array[2]);

                    // Spaces are removed and a decimal comma becomes a point, so "1 234,50" is
                    // stored as "1234.50".
                    String work=array[3].replaceAll(" ", "").replaceAll(",", ".");
					currentRow.put("value", work);
					
					// The row is added before the check so that, on a bad price,
					// rows.get(rowNumber-1) is the failing row shown by code 3. For a bad first
					// line, rowNumber is 1 and the row is at index 0.
					rows.add(currentRow);
					// validates the price of the row
					Float.parseFloat(work);
					rowNumber++;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return  1;
			} catch ( UnsupportedEncodingException | FileNotFoundException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return 2;
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return 2;
			}
			catch (NumberFormatException e){
				FirebaseCrashlytics.getInstance().recordException(e);
				return 3;
			}
			return 0;
		}

		 @Override
		public void onPostExecute(Integer i) {
			super.onPostExecute(i);

			// Only one of these branches matches: 0 success, 1 missing field, 2 read failure, 3
			// bad price.
			if (i == 0) {
				// Dropping and recreating the table removes every previous row before the new rows
				// are inserted.
				db.mDB.execSQL("DROP TABLE IF EXISTS Base_materials");
				db.mDB.execSQL("CREATE TABLE Base_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");
				for (int x = 0; x < rows.size(); x++) {
					// The item is upper-cased with the default locale; the price is kept as the
					// text string.
					String item = String.valueOf(rows.get(x).get("item")).toUpperCase();
					String text_base = String.valueOf(rows.get(x).get("text_base"));
					String unit = String.valueOf(rows.get(x).get("unit"));
					String value = String.valueOf(rows.get(x).get("value"));

					db.insertBaseMat(new MDPrice(-1L, item, text_base, unit, value));
				}
				ViewUtils.toastLong(context, context.getString(R.string.price_upload));


			}
			 if (i == 1){

				 ViewUtils.toastLong(context, String.format("%s\n%s: %s",  context.getString(R. string.error_format_file), context.getString(R.string.row), rowNumber));
			 }
			 if (i == 2) {
				 ViewUtils.toastLong(context, context.getString(R.string.error_read));
			 }
			 if (i == 3){

				 ViewUtils.toastLong(context, String.format("%s\n%s: %s \n%s: %s",  context.getString(R. string.error_read), context.getString(R.string.row),
						 rowNumber, context.getString(R.string.error_write_sum), rows.get(rowNumber-1).get("value")));
			 }
			// Closing and cancelling happen for every code; the dialog was created in
			// onPreExecute.
			db.close();
			progressDialog.cancel();
		}

		 @Override
		public void onProgressUpdate(Integer... i) {
			super.onProgressUpdate(i);
		}
		 
		 @Override
			public void onPreExecute() {
			 	super.onPreExecute();
            	progressDialog = new ProgressDialog(context);
     			progressDialog.setIndeterminate(true);
              progressDialog.setMessage(context.getString(R.string.loading_wait));
              progressDialog.show();
		 }
	}

}
