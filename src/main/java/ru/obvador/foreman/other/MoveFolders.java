/*
 * Moves saved calculation folders under the app directory into its "Расчёты" subfolder, all inside
 * the constructor. It lists the directory under FileUtil.Storage(), collects each entry whose name
 * contains any of the listed calculation-type strings, then moves each collected entry with
 * FileUtil.directoryMove and deletes the source.
 */
package ru.obvador.foreman.other;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.utils.FileUtil;

public class MoveFolders {

	public List<File> folders = new ArrayList<>();

	public MoveFolders(Context c) {

		File dir = new File(FileUtil.Storage()
				+ "/" + c.getString(R.string.app_path) + "/");
		try {
			// listFiles returns null when the directory is missing or cannot be listed, and the
			// loop then throws NullPointerException, which the catch below reports to Crashlytics
			// so the move is skipped.
			for (File f : dir.listFiles()) {
				// The checks are independent, so a name containing two of these strings is
				// collected once per match.
				if (f.getName().contains(c.getString(R.string.square_room)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.solution)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.concrete)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.foundation)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.brick)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.gyps_roof)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.gyps_wall)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.gyps_part)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.tile)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.wallpaper)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.ceiling)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.laminate)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.linoleum)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.plinth)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.panels)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.dry_floor)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.plank_balk)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.round_timbers)))
					folders.add(f);
				if (f.getName().contains(c.getString(R.string.plaster_)))
					folders.add(f);
			}

			// The target keeps the entry's own name inside "Расчёты", and the source is deleted
			// only after directoryMove returns.
			for (int i = 0; i < folders.size(); i++) {
				FileUtil.directoryMove(
						folders.get(i),
						new File(
								FileUtil.Storage() + "/"
										+ c.getString(R.string.app_path)
										+ "/Расчёты/"
										+ folders.get(i).getName()));

				folders.get(i).delete();
			}

		} catch (ArrayIndexOutOfBoundsException e){
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
