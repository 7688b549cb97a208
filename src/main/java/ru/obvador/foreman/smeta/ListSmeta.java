/*
 * Shows one estimate, chosen by the "name_id" extra, as a three-page ViewPager of works, materials
 * and reports, each page backed by its own adapter and filled from DBSmeta. The field tab (page
 * index plus one) is shared by nearly every handler: it decides which table a checkbox, delete,
 * move, add or refresh acts on. A context-menu choice records the row in sel_id and pos, and up
 * and down then reorder that row or its section using those fields. After each change updateList
 * reloads only the current tab's list and the title. A side drawer lists cached journal entries
 * when there is more than one.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Logger;

@SuppressLint("Registered")
public class ListSmeta extends AppCompatActivity {

	/**
	 * Renders MDSmeta rows for the works and materials pages in three forms: a red section total,
	 * a section header, or a full priced row with a done checkbox.
	 */
	final class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ArrayList items;

		public ItemAdapter(Context context, ArrayList items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position itself rather than the row; callers get row data through
			// getItemId, getItemPos and getItemName instead.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			// A null entry yields id 0, which the click listeners and onCreateContextMenu both
			// ignore.
			MDSmeta n = (MDSmeta) items.get(position);
			return n != null ? n.getID() : 0;
		}

		/**
		 * up and down compare this section position with 1 or with the section count to decide
		 * whether a header row can still move.
		 */
		public final int getItemPos(int position) {
			MDSmeta n = (MDSmeta) items.get(position);
			return n != null ? n.getItem_pos() : 0;
		}

		public final String getItemName(int position) {
			MDSmeta n = (MDSmeta) items.get(position);
			return n != null ? n.getItem() : "";
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			MDSmeta s = (MDSmeta) items.get(position);
			final long id = s.getID();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smeta_item, parent, false);
			}
			// A new holder is built and every view looked up on each call; nothing is stored as a
			// tag on convertView.
			final ItemHolder holder = new ItemHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.id);
			holder.workView = (TextView) convertView.findViewById(R.id.work);
			holder.quantityView = (TextView) convertView.findViewById(R.id.Kol);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.sumView = (TextView) convertView.findViewById(R.id.Sum);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.l);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The listener captures this row's id, so a recycled view writes to the row it was
			// last bound to.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int check = holder.checkBox.isChecked() ? 1 : 0;
					// The table written depends on the current tab, not on which adapter built the
					// row: tab 1 updates works and tab 2 updates materials.
					if (tab == 1)
						db.done_setCheck_job(new MDSmeta(id, check));
					if (tab == 2)
						db.done_setCheck_mat(new MDSmeta(id, check));

					updateList();
				}
			});
			// Each branch sets the visibility of every child view, because convertView may be a
			// recycled row of another kind and would otherwise keep its layout. A nonzero section
			// sum takes priority over a non-null item name.
			if (s.getSumItem() != 0) {
				holder.rowLayout.setGravity(Gravity.RIGHT);
				holder.idView.setText(String.format("%1$s %2$s %3$s", getString(R.string.total_item),
						NF.format(s.getSumItem()), currency));
				holder.idView.setTextColor(Color.RED);
				holder.workView.setVisibility(View.GONE);
				holder.quantityView.setVisibility(View.GONE);
				holder.priceView.setVisibility(View.GONE);
				holder.sumView.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
			} else if (s.getItem() != null) {
				holder.rowLayout.setGravity(Gravity.LEFT);
				holder.idView.setText(String.format("\n%s", s.getItem()));
				holder.idView.setTextColor(Color.rgb(96, 164, 219));
				holder.workView.setVisibility(View.GONE);
				holder.quantityView.setVisibility(View.GONE);
				holder.priceView.setVisibility(View.GONE);
				holder.sumView.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.rowLayout.setGravity(Gravity.LEFT);
				holder.idView.setTextColor(Color.WHITE);
				holder.workView.setVisibility(View.VISIBLE);
				holder.quantityView.setVisibility(View.VISIBLE);
				holder.priceView.setVisibility(View.VISIBLE);
				holder.sumView.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				// Only ordinary rows show the count, text, quantity with unit, unit price, sum and
				// done state; the checkbox is checked when getCheck_done is 1.
				holder.idView.setText(String.format("%s. ", s.getCount()));
				holder.workView.setText(s.getText());
				holder.quantityView.setText(String.format("%1$s %2$s %3$s", getString(R.string.kol_work),
						s.getQuantity(), s.getMeasure()));
				holder.priceView.setText(String.format("%1$s %2$s %3$s", getString(R.string.price_ed),
						NF.format(s.getPrice()), currency));
				holder.sumView.setText(getString(R.string.text_sum, NF.format(s.getSum()), currency));
				holder.checkBox.setChecked(s.getCheck_done() == 1);
			}

			return convertView;
		}

		final class ItemHolder {
			TextView idView;
			TextView workView;
			TextView quantityView;
			TextView priceView;
			TextView sumView;
			CheckBox checkBox;
			LinearLayout rowLayout;
		}
	}

	/**
	 * Lists report entries with their category, a note and photo label, and the formatted date.
	 */
	final class ReportAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ArrayList reports;

		public ReportAdapter(Context context, ArrayList reports) {
			inflater = LayoutInflater.from(context);
			this.reports = reports;
		}

		@Override
		public final int getCount() {
			return reports.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			MDReport n = (MDReport) reports.get(position);
			return n != null ? n.getID() : 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smeta_report_item, parent, false);
			}
			MDReport r = (MDReport) reports.get(position);
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
			TextView item = (TextView) convertView.findViewById(R.id.item);
			TextView note = (TextView) convertView.findViewById(R.id.note);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			// The photo folder name is built from the report's timestamp in yyyyMMdd_HHmmss form,
			// under a folder named after the estimate, so renaming the estimate or changing this
			// format detaches existing photos.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
			String currentDate = sdf.format(r.getDate());
			File foto = new File(FileUtil.Storage() + "/PROrab/Сметы/" + db.selectName(nameId).getName() + "/report_" + currentDate);
			File[] files;
			// listFiles returns null when the folder is missing or unreadable, and that case is
			// counted as zero photos.
			if (foto.listFiles() == null)
				files = new File[0];
			else
				files = foto.listFiles();
			// getItems is used as an index into the report_cat array, so it must fall within that
			// array's bounds.
			item.setText(getResources().getStringArray(R.array.report_cat)[r.getItems()]);
			// With an empty note only the photo count is shown. With a note, the comment label is
			// shown, followed by the count only when at least one photo exists.
			if (r.getNote().equals("")) {
				note.setText(String.format("%s Фото", files.length));
			} else {
				if (files.length != 0) {
					note.setText(String.format("Комментарий, %s Фото", files.length));
				} else {
					note.setText("Комментарий");
				}
			}
			date.setText(formatter.format(r.getDate()));

			return convertView;
		}
	}

	/**
	 * Builds all three page views once and reuses them. The constructor reads context, jobAdapter,
	 * matAdapter and reportAdapter, so onCreate must assign those before creating it.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		View jobView;

		View matView;

		View reportView;

		public SectionsPagerAdapter() {
			LayoutInflater inflater = LayoutInflater.from(context);
			jobView = inflater.inflate(R.layout.fragment_main_dummy, null);
			ListView listJob = (ListView) jobView.findViewById(R.id.list);
			registerForContextMenu(listJob);
			TextView emptyJob = (TextView) jobView.findViewById(R.id.empty);
			listJob.setAdapter(jobAdapter);
			// Each list keeps its empty label's visibility in step with its adapter.
			if (jobAdapter.getCount() != 0)
				emptyJob.setVisibility(View.GONE);
			listJob.setEmptyView(emptyJob);

			listJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {

					// Id -1 marks a row that is handled by its item name: clicking it toggles that
					// section's visibility in the database. Positive ids open the editor only when
					// CheckSmeta.pay_check returns false, and the id is also stored in sel_id and
					// in the cache under "Id". Id 0 does nothing.
					if (itemId == -1) {
						db.vis_update_job(nameId, jobAdapter.getItemName(position));
						updateList();
					}

					else if (itemId > 0 && !CheckSmeta.pay_check(context, nameId)) {
						sel_id = itemId;
						Cache mCache = new Cache(context);
						mCache.setLong("Id", itemId);
						Intent intent = new Intent(context, SmetaUpdate.class).putExtra("name_id", nameId).putExtra("id", itemId);
						startActivity(intent);
					}
				}
			});

			matView = inflater.inflate(R.layout.fragment_main_dummy, null);
			ListView listMat = (ListView) matView.findViewById(R.id.list);
			registerForContextMenu(listMat);
			TextView emptyMat = (TextView) matView.findViewById(R.id.empty);
			listMat.setAdapter(matAdapter);
			if (matAdapter.getCount() != 0)
				emptyMat.setVisibility(View.GONE);
			listMat.setEmptyView(emptyMat);
			listMat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {

					if (itemId == -1) {
						db.vis_update_mat(nameId, matAdapter.getItemName(position));
						updateList();
					}

					else if (itemId > 0 && !CheckSmeta.pay_check(context, nameId)) {
						sel_id = itemId;
						Cache mCache = new Cache(context);
						mCache.setLong("Id", itemId);
						Intent intent = new Intent(context, SmetaMatUpdate.class).putExtra("name_id", nameId).putExtra("id", itemId);
						startActivity(intent);
					}
				}
			});

			reportView = inflater.inflate(R.layout.fragment_main_dummy, null);
			ListView listReport = (ListView) reportView.findViewById(R.id.list);
			registerForContextMenu(listReport);
			TextView emptyReport = (TextView) reportView.findViewById(R.id.empty);
			listReport.setAdapter(reportAdapter);
			if (reportAdapter.getCount() != 0)
				emptyReport.setVisibility(View.GONE);
			listReport.setEmptyView(emptyReport);
			listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("WrongConstant")
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
					// Opens the clicked report with flags set to 1, whereas Add opens Reports with
					// flags 0.
					Intent intent = new Intent(context, Reports.class).putExtra("name_id", nameId).putExtra("id", itemId)
							.setFlags(1);
					startActivity(intent);
				}
			});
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
				return getString(R.string.work).toUpperCase(l);
			case 1:
				return getString(R.string.materials).toUpperCase(l);
			case 2:
				return getString(R.string.reports).toUpperCase(l);
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every pagerAdapter.notifyDataSetChanged call in
			// updateList destroy and re-instantiate all pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root view of fragment_main_dummy to be a RelativeLayout.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position) {
			case 0:
				container.addView(jobView);
				view = jobView;
				break;
			case 1:
				container.addView(matView);
				view = matView;
				break;
			case 2:
				container.addView(reportView);
				view = reportView;
				break;
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * currency is reloaded in updateList and read by ItemAdapter rows. selectedItem holds the
	 * header name of the section chosen for moving.
	 */
	String currency, selectedItem;

	Button addButton, drawerButton;

	Context context;

	DBSmeta db;

	DrawerLayout drawerLayout;

	ListView drawerList;

	ItemAdapter jobAdapter, matAdapter;

	ReportAdapter reportAdapter;

	ViewPager pager;

	SectionsPagerAdapter pagerAdapter;

	Dialog moveDialog;

	Long nameId;

	/**
	 * pos is the one-based list position of the row being moved or deleted. offset counts net
	 * section moves, decreasing on up and increasing on down. pendingDrawerOpen set to 1 requests
	 * the drawer demo on the next UpdateDrawer call.
	 */
	int pos, pendingDrawerOpen, offset, tab;

	{
		// tab starts at 1 so that it matches the pager's initial page 0.
		pendingDrawerOpen = 0;
		tab = 1;
	}

	/**
	 * sel_id is the id of the last row chosen through a click or the context menu, with -1 meaning
	 * a header row. id keeps a copy taken when a move starts.
	 */
	long id, sel_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_pager_);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerButton = (Button) findViewById(R.id.but_draw);
		// Runs only on a fresh start; onResume calls UpdateDrawer again in every case.
		if (savedInstanceState == null)
			UpdateDrawer();
		context = this;
		nameId = getIntent().getLongExtra("name_id", 0);
		db = new DBSmeta(context);
		addButton = (Button) findViewById(R.id.add);
		// The adapters must exist before SectionsPagerAdapter is constructed, because its
		// constructor attaches them to the list views.
		jobAdapter = new ItemAdapter(context, db.list_job(nameId));
		matAdapter = new ItemAdapter(context, db.list_mat(nameId));
		reportAdapter = new ReportAdapter(context, db.list_reports(nameId));

		pagerAdapter = new SectionsPagerAdapter();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public final void onPageSelected(int position) {
				if (position == 0) {
					ListSmeta.this.setTitle(db.SumTitleJob(nameId));
					jobAdapter.notifyDataSetChanged();
				}
				if (position == 1) {
					ListSmeta.this.setTitle(db.SumTitleMat(nameId));
					matAdapter.notifyDataSetChanged();
				}
				if (position == 2) {
					setTitle(getString(R.string.reports));
					reportAdapter.notifyDataSetChanged();
				}

				// Converts the zero-based page index to the one-based tab code used by every other
				// handler.
				tab = position + 1;
				Logger.L("act: " + tab);
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		// The move dialog is built once with no title and a transparent background; case 2 of the
		// context menu shows it.
		View viewDialog = inflater.inflate(R.layout.move, null);
		moveDialog = new Dialog(this);
		moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (moveDialog.getWindow() != null)
			moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		moveDialog.setContentView(viewDialog);

		// Opens directly on the materials page when the caller passes a "materials" extra.
		if (getIntent().hasExtra("materials"))
			pager.setCurrentItem(1);

		// Logs whether the shared-preferences file named cache.xml exists.
		FirebaseCrash.log("Cache " + new File(getFilesDir().getParentFile() + "/shared_prefs/cache.xml").exists());
	}

	/**
	 * Acts only when CheckSmeta.pay_check returns false. On the works or materials tab it opens
	 * the matching catalog screen; on the reports tab it opens Reports with flags 0 and the
	 * current sel_id.
	 */
	public void Add(View view) {
		if (!CheckSmeta.pay_check(this, nameId)) {

			if (tab == 1)
				startActivity(new Intent(this, ListItems.class).putExtra("base_name", "Base").putExtra("name_id", nameId));
			if (tab == 2)
				startActivity(new Intent(this, ListItemsMat.class).putExtra("base_name", "Base_materials").putExtra("name_id", nameId));
			if (tab == 3)
				startActivity(new Intent(this, Reports.class).putExtra("name_id", nameId).putExtra("id", sel_id).setFlags(0));

		}
	}

	public void OpenDrawer(View v) {
		drawerLayout.openDrawer(drawerList);
	}

	/**
	 * The drawer is enabled only when the cached "journal" array has more than one entry;
	 * otherwise its button is hidden and the drawer is locked closed.
	 */
	public void UpdateDrawer() {
		Cache cache = new Cache(this);
		if (cache.getArray("journal").length > 1) {
			ArrayAdapter press = new ArrayAdapter(this, R.layout.drawer_list_item, cache.getArray("journal"));
			drawerList.setAdapter(press);
			drawerButton.setVisibility(View.VISIBLE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			// After returning from JournalName, the drawer opens at 1 s and closes at 3 s. The
			// flag is then reset so the sequence runs once per request.
			if (pendingDrawerOpen == 1) {
				drawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.openDrawer(drawerList);
					}
				}, 1000);
				drawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(drawerList);
					}
				}, 3000);
				pendingDrawerOpen = 0;
			}
		} else {
			drawerButton.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database helper opened in onCreate; no list may be reloaded after this point.
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current tab on every return, which picks up edits made in SmetaUpdate, the
		// catalog screens or Reports.
		updateList();
		UpdateDrawer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Creates an AutoBackup every time the activity stops.
		new AutoBackup(this, true);
	}

	/**
	 * Moves the selected row or section one step up, using pos, sel_id and selectedItem as set by
	 * the context menu's move choice.
	 */
	public void up(View view) {
		if (tab == 1) {
			if (sel_id != -1) {
				if (!db.item_job(nameId)) {
					// Ungrouped lists assume stored positions run 1..n in list order, so index
					// pos-1 holds the selected row. For example, with pos 3 the row at index 2
					// gets position 2, the row at index 1 gets position 3, and pos becomes 2.
					if (pos != 1) {
						db.move("Smeta", jobAdapter.getItemId(pos - 1), pos - 1);
						db.move("Smeta", jobAdapter.getItemId(pos - 2), pos);
						pos--;
					}
				} else {
					// When rows are grouped, the limit is the row's position inside its section
					// (stg), and it trades places with the row just above it in the list.
					int stg = db.selectJob(sel_id).getPosition();
					if (stg != 1) {
						db.move("Smeta", sel_id, stg - 1);
						db.move("Smeta", jobAdapter.getItemId(pos - 2), stg);
						pos--;
					}
				}
			} else if (jobAdapter.getItemPos(pos) != 1) {
				// A header row moves its whole section through moveItem, with 1 meaning up.
				db.moveItem("Smeta", nameId, selectedItem, 1);
				offset--;
			}
		}
		if (tab == 2) {
			if (sel_id != -1) {
				if (!db.item_mat(nameId)) {
					if (pos != 1) {
						db.move("Materials", matAdapter.getItemId(pos - 1), pos - 1);
						db.move("Materials", matAdapter.getItemId(pos - 2), pos);
						pos--;
					}
				} else {
					int stg = db.selectMat(sel_id).getPosition();
					if (stg != 1) {
						db.move("Materials", sel_id, stg - 1);
						db.move("Materials", matAdapter.getItemId(pos - 2), stg);
						pos--;
					}
				}
			} else if (matAdapter.getItemPos(pos) != 1) {
				db.moveItem("Materials", nameId, selectedItem, 1);
				offset--;
			}
		}
		updateList();
	}

	/**
	 * Mirror of up. The bound is the list length for ungrouped rows, the section size from LenI or
	 * LenIMat for grouped rows, and LenItemJob or LenItemMat for sections; -1 is the downward
	 * direction.
	 */
	public void down(View view) {
		if (tab == 1) {
			if (sel_id != -1) {
				if (!db.item_job(nameId)) {
					if (pos != jobAdapter.getCount()) {
						db.move("Smeta", jobAdapter.getItemId(pos - 1), pos + 1);
						// For example, with pos 2 the selected row at index 1 gets position 3, the
						// row at index 2 gets position 2, and pos becomes 3.
						db.move("Smeta", jobAdapter.getItemId(pos), pos);
						pos++;
					}
				} else {
					int stg = db.selectJob(sel_id).getPosition();
					if (stg != db.LenI(nameId, db.selectJob(sel_id).getItem())) {
						db.move("Smeta", sel_id, stg + 1);
						db.move("Smeta", jobAdapter.getItemId(pos), stg);
						pos++;
					}
				}
			} else if (jobAdapter.getItemPos(pos) != db.LenItemJob(nameId)) {
				db.moveItem("Smeta", nameId, selectedItem, -1);
				offset++;
			}
		}
		if (tab == 2) {
			if (sel_id != -1) {
				if (!db.item_mat(nameId)) {
					if (pos != matAdapter.getCount()) {
						db.move("Materials", matAdapter.getItemId(pos - 1), pos + 1);
						db.move("Materials", matAdapter.getItemId(pos), pos);
						pos++;
					}
				} else {
					int stg = db.selectMat(sel_id).getPosition();
					if (stg != db.LenIMat(nameId, db.selectMat(sel_id).getItem())) {
						db.move("Materials", sel_id, stg + 1);
						db.move("Materials", matAdapter.getItemId(pos), stg);
						pos++;
					}
				}
			} else if (matAdapter.getItemPos(pos) != db.LenItemMat(nameId)) {
				db.moveItem("Materials", nameId, selectedItem, -1);
				offset++;
			}
		}
		updateList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		sel_id = info.id;
		if (sel_id != 0) {
			menu.add(0, 1, 0, R.string.delete);
			if (tab == 1 | tab == 2) {
				menu.add(0, 2, 0, R.string.move);
				if (sel_id != -1) {
					menu.add(0, 3, 0, getString(R.string.add_to_price));
				}
			}
			if (tab == 3) {
				menu.add(0, 4, 0, R.string.share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			pos = info.position;
			final long id;
			// The non-short-circuit & evaluates pay_check in both branches. Ordinary rows take the
			// first branch and header rows (sel_id -1) take the second.
			if (!CheckSmeta.pay_check(this, nameId) & sel_id != -1) {
				id = this.sel_id;
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.delete_record);
				adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tab == 1) {
							// pos is replaced with the row's stored position, read before the row
							// is deleted, so the renumbering starts at the gap.
							pos = db.selectJob(id).getPosition();
							String it = db.selectJob(id).getItem();
							db.deleteSmetaJob(id);
							// The list is reloaded before renumbering so getItemId reads the list
							// without the deleted row. The loop then writes position k+1 to the
							// row at each index k from pos - 1 on.
							updateList();
							if (!db.item_job(nameId)) {
								// For example, with rows at positions 1..4, deleting position 2
								// leaves three rows; the loop sets index 1 to 2 and index 2 to 3
								// and then stops.
								for (int i = pos - 1; i < jobAdapter.getCount(); i++) {
									db.move("Smeta", jobAdapter.getItemId(pos - 1), pos);
									pos++;
								}
							} else {
								// Grouped rows are renumbered by setPosJ for the deleted row's
								// section name, read before the delete.
								db.setPosJ(nameId, it);
							}
						}
						if (tab == 2) {
							pos = db.selectMat(id).getPosition();
							String it = db.selectMat(id).getItem();
							db.deleteSmetaMat(id);
							updateList();
							if (!db.item_mat(nameId)) {
								for (int i = pos - 1; i < matAdapter.getCount(); i++) {
									db.move("Materials", matAdapter.getItemId(pos - 1), pos);
									pos++;
								}
							} else {
								db.setPosM(nameId, it);
							}
						}
						if (tab == 3) {
							ReportPath rp = new ReportPath();
							// The photo folder path is resolved before the report row is removed,
							// and the folder is deleted afterwards.
							File foto = rp.reportFile(context, nameId, id);
							db.mDataBase.delete("Smeta_reports", "_id = ?", new String[] { String.valueOf(id) });
							FileUtil.deleteDirectory(foto);
						}
						updateList();
					}
				});
				adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				adb.show();
			}
			// Deleting a header removes its section by name, taking the name from the adapter at
			// the pressed position.
			if (!CheckSmeta.pay_check(this, nameId) & sel_id == -1) {
				final int position = info.position;
				AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
				adb2.setTitle(R.string.delete_item);
				adb2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tab == 1)
							db.deleteItemSmetaJob(nameId, jobAdapter.getItemName(position));
						if (tab == 2)
							db.deleteItemSmetaMat(nameId, matAdapter.getItemName(position));
						updateList();
					}
				});
				adb2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				adb2.show();
			}
			break;
		case 2:
			// pos is stored one-based. For header rows the section name is also kept, because up
			// and down move sections by name.
			pos = info.position + 1;
			sel_id = info.id;
			if (sel_id == -1) {
				if (tab == 1) {
					selectedItem = jobAdapter.getItemName(info.position);
				}
				if (tab == 2) {
					selectedItem = matAdapter.getItemName(info.position);
				}
			}
			this.id = sel_id;

			moveDialog.show();

			updateList();
			break;
		case 3:
			// Sends the row's item, text, measure and price to Price (request 0) or Base (request
			// 1); onActivityResult uses the request code to pick the target table.
			if (tab == 1)
				startActivityForResult(new Intent(context, Price.class).putExtra("item", db.selectJob(sel_id).getItem())
						.putExtra("text", db.selectJob(sel_id).getText()).putExtra("measure", db.selectJob(sel_id).getMeasure())
						.putExtra("price", db.selectJob(sel_id).getPrice()), 0);
			if (tab == 2)
				startActivityForResult(new Intent(context, Base.class).putExtra("item", db.selectMat(sel_id).getItem())
						.putExtra("text", db.selectMat(sel_id).getText()).putExtra("measure", db.selectMat(sel_id).getMeasure())
						.putExtra("price", db.selectMat(sel_id).getPrice()), 1);
			break;
		case 4:
			String[] ra = getResources().getStringArray(R.array.report_cat);
			// The subject is the report's category name followed by a fixed suffix. The note and
			// the report's photo folder are passed to FileUtil.sendFileList.
			String sub = ra[db.selectReport(sel_id).getItems()];
			String sub2 = " ОТЧЁТ";
			String subject = sub + sub2;

			ReportPath rp = new ReportPath();
			File foto = rp.reportFile(this, nameId, sel_id);
			try {
				FileUtil.sendFileList(this, db.selectReport(sel_id).getNote(), foto, subject);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		// Opens DialogCopyToOther with the estimate id and the selected row id.
		case 5:
			DialogCopyToOther dialogCopy = new DialogCopyToOther();
			Bundle args = new Bundle();
			args.putLong("name_id", nameId);
			args.putLong("id", sel_id);
			dialogCopy.setArguments(args);
			dialogCopy.show(getFragmentManager(), "DialogCopyToOther");
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the returned "MyData" extra is inserted into the works base for request 0
		// or the materials base for request 1.
		if (resultCode == RESULT_OK) {
			MDBase prodData = (MDBase) data.getExtras().getSerializable("MyData");
			if (requestCode == 0) {
				db.insertBase(prodData);
			}
			if (requestCode == 1) {
				db.insertBaseMat(prodData);
			}
			updateList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Cache mCache;
		Intent intent;
		Bundle args;
		switch (item.getItemId()) {
		case R.id.open_calc:
			pendingDrawerOpen = 1;
			mCache = new Cache(getApplicationContext());
			mCache.setLong("name_id", nameId);
			intent = new Intent(ListSmeta.this, JournalName.class).putExtra("journal", getClass().getName()).putExtra("name_id", nameId);
			startActivity(intent);
			break;
		case R.id.open_cons:
			intent = new Intent(ListSmeta.this, ru.obvador.foreman.consumption.ListItems.class).putExtra("name_id", nameId);
			startActivity(intent);
			break;
		case R.id.save:
			DialogCheckSave save = new DialogCheckSave();
			args = new Bundle();
			args.putLong("name_id", nameId);
			save.setArguments(args);
			save.show(getFragmentManager(), "Details");
			break;
		case R.id.send:
			DialogCheckSend send = new DialogCheckSend();
			args = new Bundle();
			args.putLong("name_id", nameId);
			send.setArguments(args);
			send.show(getFragmentManager(), "Details");
			break;
		case R.id.prefs:
			startActivity(new Intent(ListSmeta.this, MyPreferenceActivity.class));
			break;
		case R.id.details:
			mCache = new Cache(getApplicationContext());
			mCache.setLong("name_id", nameId);
			intent = new Intent(ListSmeta.this, Details.class).putExtra("name_id", nameId);
			startActivity(intent);
			break;
		case R.id.calc:
			new CalcVar(this);
			break;
		default:
			break;
		}
		// Returns false for every choice, including ones it handled.
		return false;
	}

	@Override
	public void onBackPressed() {
		Cache cache = new Cache(getApplicationContext());
		// When the drawer is in use, Back closes it first if it is open; a second Back then leaves
		// the activity.
		if (cache.getArray("journal").length > 1) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	public void updateList() {
		// currency is refreshed first because getView reads it for every row. Only the current
		// tab's list is requeried and given to its adapter.
		currency = db.Cur(context, nameId);
		// Because getItemPosition returns POSITION_NONE, this rebuilds all three pages from their
		// cached views.
		pagerAdapter.notifyDataSetChanged();
		if (tab == 1) {
			setTitle(db.SumTitleJob(nameId));
			jobAdapter.items = db.list_job(nameId);
			jobAdapter.notifyDataSetChanged();
		}
		if (tab == 2) {
			setTitle(db.SumTitleMat(nameId));
			matAdapter.items = db.list_mat(nameId);
			matAdapter.notifyDataSetChanged();
		}
		if (tab == 3) {
			int str = R.string.reports;
			setTitle(getString(str));
			reportAdapter.reports = db.list_reports(nameId);
			reportAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the estimate id and the tab code; onRestoreInstanceState reads them back into
		// nameId and tab.
		savedInstanceState.putLong("name_id", nameId);
		savedInstanceState.putInt("pageNumber", tab);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		tab = savedInstanceState.getInt("pageNumber");
	}
}
