/*
 * Main menu screen: it shows a news dialog after a version change, hands incoming shared data to
 * ImportShare, and opens each section's activity from button clicks. onCreate and onNewIntent both
 * pass intent data to ImportShare. onResume resets two buttons' visibility from preferences each
 * time the screen returns. onDestroy starts AutoGDrive when the auto_backup_gd preference is on.
 */
package ru.obvador.foreman.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.backup_gd.AutoGDrive;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.finance.ListNameFin;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.notes.NoteList;
import ru.obvador.foreman.objects.ListObjects;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.smeta.share.ImportShare;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MenuMain extends BaseActivity {
	Button journal, estimate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		journal = findViewById(R.id.journal);
		estimate = findViewById(R.id.smeta);

		// Runs only on a fresh start, not on recreation with saved state such as after rotation,
		// so the news dialog and the import do not repeat.
		if (savedInstanceState == null) {
			try {
				// The dialog appears whenever the stored version differs from the installed
				// version code. Pressing OK stores the current code under "old_version", so the
				// dialog stays hidden until the code changes again. Any exception here goes to
				// Crashlytics and the screen still opens.
				if (PrefsUtil.old_version() != Info.ver_code(this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.title_news))
							.setMessage(ForemanApp.note)
							.setPositiveButton(getString(R.string.full_ok), (dialog, which) -> {
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MenuMain.this);
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("old_version", Info.ver_code(MenuMain.this));
								editor.apply();
								dialog.cancel();
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			if (this.getIntent().getData() != null) {
				//с другого приложения
				new ImportShare(this, this.getIntent().getData());
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so getIntent() below returns the newly delivered
		// data rather than the intent that first started the activity.
		setIntent(intent);
		if (this.getIntent().getData() != null) {
			new ImportShare(this, this.getIntent().getData());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so preference changes made in MyPreferenceActivity
		// take effect as soon as the user comes back.
		new MyCache().clear();
		if (PrefsUtil.view_journal())
			journal.setVisibility(View.VISIBLE);
		else
			journal.setVisibility(View.GONE);
		if (PrefsUtil.estimate_vis_disable())
			estimate.setVisibility(View.GONE);
		else
			estimate.setVisibility(View.VISIBLE);

	}


	/**
	 * Click handler for the menu buttons, matched by view id. Each listed id opens one activity,
	 * and ids not listed do nothing.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.smeta:
				i = new Intent(this, ListName.class);
				startActivity(i);
				break;
			case R.id.square:
				i = new Intent(this, MenuSquare.class);
				startActivity(i);
				break;
			case R.id.objects:
				i = new Intent(this, ListObjects.class);
				startActivity(i);
				break;
			case R.id.journal:
				i = new Intent(this, JournalName.class);
				startActivity(i);
				break;
			case R.id.comp:
				i = new Intent(this, MenuCalc.class);
				startActivity(i);
				break;
			case R.id.notes:
				i = new Intent(this, NoteList.class);
				startActivity(i);
				break;
			case R.id.dis_mat:
				i = new Intent(this, ListItemsCons.class);
				startActivity(i);
				break;
			case R.id.finance:
				i = new Intent(this, ListNameFin.class);
				startActivity(i);
				break;
			case R.id.files:
				i = new Intent(this, FileManager.class);
				startActivity(i);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.gen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.pref:
				Intent i = new Intent(this, MyPreferenceActivity.class);
				startActivity(i);
				break;

			case R.id.calc:
				new CalcVar(this);
				break;
		}
		// Returns false for every item, including the two it handles.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check runs when the activity is destroyed, so a backup can follow each time the main
		// menu is finished, not each time it is only hidden.
		if (PrefsUtil.auto_backup_gd()) {
			new AutoGDrive(this);
		}
	}
}
