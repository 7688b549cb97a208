/*
 * Main list screen: a three-page ViewPager of PagerFragNameSmeta fragments, refreshed through
 * notifyDataSetChanged after each change and on resume. A long press on an entry stores selectedId
 * and selectedName. The context menu then offers details, checked deletion with removal of its
 * folder, share and save dialogs, cloning and an archive toggle. Child screens started for a
 * result are told apart by request code: 0 new entry, 1 clone, 2 settings, 3 and 4 exports. The
 * options menu sets the cached "edit" flag before opening the price or base editors. onStop starts
 * AutoBackup each time the screen stops.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.HelpSmeta;
import ru.obvador.foreman.other.Permission;

public class ListName extends AppCompatActivity {

	SectionsPagerAdapter pagerAdapter;
	ViewPager pager;
	DBSmeta db;
	Context context;
	String selectedName;
	/**
	 * Set from the long-pressed row in onCreateContextMenu, or from db.Last() after a new entry is
	 * created. The clone result reads it later, so it must not change while DialogDetails is open.
	 */
	long selectedId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_pager);
		context = this;
		db = new DBSmeta(this);
		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		new AutoBackup(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	public void Add(View v) {

		// Request code 0: on RESULT_OK, onActivityResult takes db.Last() as the id of the new
		// entry.
		startActivityForResult(new Intent(context, DialogDetails.class), 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == 0) {
				// Clearing "edit" and caching name_id makes screens such as ListItemsMat show
				// per-entry titles and the journal drawer.
				selectedId = db.Last();
				new Cache(getApplicationContext()).setBoolean("edit", false);
				new Cache(getApplicationContext()).setLong("name_id", selectedId);
				startActivity(new Intent(this, ListSmeta.class).putExtra(
						"name_id", selectedId));
			}

			if (requestCode == 1) {
				// Clones the entry that was long-pressed when DialogDetails was started with
				// request code 1.
				db.cloneSmetaJob(selectedId);
				db.cloneSmetaMat(selectedId);
			}

			if (requestCode == 3) {
				new ExportPrice(this, data.getStringExtra("filename"));
			}

			if (requestCode == 4) {
				new ExportMat(this, data.getStringExtra("filename"));
			}

		}

		// Handled whatever the result code: the database helper is reopened after returning from
		// settings.
		if (requestCode == 2) {
			db.close();
			db = new DBSmeta(this);
		}
		// Called after every result, so the fragments are rebuilt even after a cancel.
		pagerAdapter.notifyDataSetChanged();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.id is the adapter row id, used directly as the entry id for every action below.
		selectedId = info.id;
		selectedName = db.selectName(selectedId).getName();
		menu.add(0, 0, 0, R.string.details);
		menu.add(0, 1, 0, R.string.delete);

		menu.addSubMenu(0, 3, 0,R.string.share);

		menu.addSubMenu(0, 7, 0, R.string.save);

		menu.add(0, 13, 0, R.string.clone);
		// An archive value of 0 offers "to archive", anything else "from archive". Case 14 flips
		// the value with the same test.
		if (db.selectName(selectedId).getArchive() == 0) {
			menu.add(0, 14, 0, R.string.to_archive);
		} else {
			menu.add(0, 14, 0, R.string.from_archive);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			new Cache(getApplicationContext()).setLong("name_id", selectedId);
			startActivity(new Intent(this, Details.class).putExtra(
					"name_id", selectedId));
			return true;
		case 1:
			// The confirmation appears only when CheckSmeta.del_check returns false.
			if (!CheckSmeta.del_check(this, selectedId)) {

				// Copied into a final local so the confirm listener deletes the entry chosen now,
				// even if selectedId changes before the user answers.
				final long id = selectedId;
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.delete_smeta);

				adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The folder path is built before deleteName because it needs the entry's
						// name, which is looked up by id.
						File dir = new File(FileUtil.Storage() + "/PROrab/" + "Сметы" + "/" + db.selectName(id).getName());
						db.deleteName(id);
						FileUtil.deleteDirectory(dir);
						pagerAdapter.notifyDataSetChanged();

					}
				});

				adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.show();
			}
			return true;

		case 3: {
			DialogCheckSend dialogDetails = new DialogCheckSend();
			Bundle b = new Bundle();
			b.putLong("name_id", selectedId);
			dialogDetails.setArguments(b);
			dialogDetails.show(getFragmentManager(), "Details");

			return true;
		}

		case 7: {
			DialogCheckSave dialogCheckSave = new DialogCheckSave();
			Bundle b = new Bundle();
			b.putLong("name_id", selectedId);
			dialogCheckSave.setArguments(b);
			dialogCheckSave.show(getFragmentManager(), "Details");

			return true;
		}

		case 13:
			startActivityForResult(new Intent(this, DialogDetails.class), 1);

			return true;
		case 14:
			if (db.selectName(selectedId).getArchive() == 0) {
				db.archive_update(selectedId, 1);
			} else {
				db.archive_update(selectedId, 0);
			}
			pagerAdapter.notifyDataSetChanged();

			return true;
		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smeta_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.edit_price:
			// Edit mode makes ListItemsMat show a fixed title and keep its drawer locked.
			new Cache(getApplicationContext()).setBoolean("edit", true);
			startActivity(new Intent(this, ListItems.class));
			break;
		case R.id.edit_base:
			new Cache(getApplicationContext()).setBoolean("edit", true);
			startActivity(new Intent(this, ListItemsMat.class));
			break;
		case R.id.export_price:
			startActivityForResult(new Intent(this, DialogName.class), 3);
			break;
		case R.id.export_base:
			startActivityForResult(new Intent(this, DialogName.class), 4);
			break;
		case R.id.import_price:
			// The file browser opens only when Permission().State returns true. The "price" extra
			// is 0 for price import and 1 for base import.
			if (new Permission().State(this))
				startActivity(new Intent(this, FileManager.class).putExtra(
						"price", 0));
			break;
		case R.id.import_base:
			if (new Permission().State(this))
				startActivity(new Intent(this, FileManager.class).putExtra(
						"price", 1));
			break;
		case R.id.settings:
			startActivityForResult(new Intent(this, MyPreferenceActivity.class), 2);
			break;

		case R.id.help:
			Intent i = new Intent(this, HelpSmeta.class);
			i.putExtra("text", getString(R.string.smeta_help));
			i.putExtra("scr", R.drawable.help_price);
			startActivity(i);
			break;

		case R.id.send_price_excel:
			// The second argument is true for the send_ items and false for the matching save_
			// items.
			new SavePriceToXls(this, true);
			break;

		case R.id.send_base_excel:
			new SaveBaseToXls(this, true);
			break;

		case R.id.send_price_pdf:
			new SavePriceToPdf(this, true);
			break;

		case R.id.send_base_pdf:
			new SaveBaseToPdf(this, true);
			break;

		case R.id.save_price_xls:
			new SavePriceToXls(this, false);
			break;

		case R.id.save_base_xls:
			new SaveBaseToXls(this, false);
			break;

		case R.id.save_price_pdf:
			new SavePriceToPdf(this, false);
			break;

		case R.id.save_base_pdf:
			new SaveBaseToPdf(this, false);
			break;

		}
		return false;

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = new PagerFragNameSmeta();
			Bundle args = new Bundle();
			// Sections are numbered from 1: position 0 gets section_number 1.
			args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {

			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every fragment on each
			// notifyDataSetChanged, so the lists re-read their data.
			return POSITION_NONE;
		}
	}

}
