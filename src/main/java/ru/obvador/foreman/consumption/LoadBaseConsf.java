/*
 * Imports a material catalogue from the bundled base_mat.csv asset into the consumption database
 * on a background thread. Each semicolon-separated row yields one material record, and a group
 * record is inserted first whenever the row's group column differs from the previous row's.
 */
package ru.obvador.foreman.consumption;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadBaseConsf extends AsyncTask<Void, Void, Void> {

	Context context;
	private DBConsumption consumptionDb;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public LoadBaseConsf(Context context) {
		this.context = context;
		// The database helper is created on the calling thread and is then used from
		// doInBackground.
		consumptionDb = new DBConsumption(this.context);

	}

	@Override
	protected Void doInBackground(Void... arg0) {
		InputStream is = null;
		try {
			is = context.getAssets().open("base_mat.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "Windows-1251"));
			String line;
			String predGrp = "";
			String groupMat;
			String nameMat;
			float price;
			String note;
			String unit;
			int n = 0;
			while ((line = br.readLine()) != null) {

				String[] parts = line.split(";");

				groupMat = parts[0];
				unit = parts[1];

				// A new group starts whenever the first column changes
				if (!groupMat.equals(predGrp)) {
					// Groups are numbered from 1 in order of appearance, and this counter is the
					// group id stored with each material; rows A, A, B give ids 1, 1, 2, so a
					// group that reappears after another group gets a fresh number.
					n = n + 1;
					// Only the unit from a group's first row is stored.
					consumptionDb.insertItems(new MDBaseCons(-1, groupMat, unit));
					Log.d("dddd", groupMat + " " + n);
					predGrp = groupMat;
				}

				nameMat = parts[2];
				price = Float.parseFloat(parts[3]);
				note = "";

				consumptionDb.insertBase(new MDBaseCons(-1, n, nameMat, price, note));

				Log.d("dddd", nameMat + " " + n);
			}
		} catch (
				IOException e) {
			FirebaseCrash.logcat(
					Log.ERROR, "consumption.db", String.valueOf(e));
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					FirebaseCrash.logcat(
							Log.ERROR, "consumption.db", String.valueOf(e));
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
