/*
 * Shows one estimate's work rows and material rows on two ViewPager pages, each a list filled by
 * an ItemAdapter with rows that DBSmeta loads for nameId. Page clicks, the context menu and row
 * checkboxes write changes through DBSmeta and then call updateList, which reloads the current
 * page's rows, titles and empty-page labels. Several fields carry state between calls: currentPage
 * (1 work, 2 materials), and gId, row_pos and group_item, which the context menu sets before the
 * delete dialogs, the move dialog and up/down read them. A side drawer lists the calculation
 * journal from MyCache and is locked when that journal has at most one entry.
 */
package ru.obvador.foreman.smeta.est;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.dialogs.DialogCopyToOther;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.smeta.reports.ReportPath;
import ru.obvador.foreman.smeta.share.DBHelperShare;

/**
 * Date picking is done by local listeners in dialog() and in the row checkbox handler, so the
 * activity's own onDateSet does nothing.
 */
public class ListSmeta extends BaseActivity implements DatePickerDialog.OnDateSetListener {

	public ViewPager pager;
	public ItemAdapter jobAdapter;
	public ItemAdapter matAdapter;
	/**
	 * nameId keys every DBSmeta query here; id and obID come from the launching intent and are
	 * only passed on to the activities this screen starts.
	 */
	public long nameId, id, obID;
	public DBSmeta dbSmeta;
	public Context context;
	public DrawerLayout drawerLayout;
	public ListView mDrawerList;
	/**
	 * Adapter position of the row the context menu was opened on; up and down read row_pos - 1 or
	 * row_pos + 1 to find the neighbouring row's id, then shift row_pos so repeated taps keep
	 * following the moved row.
	 */
	public int row_pos;
	public Dialog mDialog;
	/**
	 * group_item holds the heading name chosen for a group move; job_title and mat_title are the
	 * page titles, rebuilt from sums in updateList.
	 */
	public String group_item, job_title, mat_title;
	/**
	 * Currency text appended to every amount in the rows; only updateList assigns it.
	 */
	public String Cur;
	public int pending = 0; //Если значение = 1 выводы панель журнала вычислений
	public Button But_draw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_pager_list_draw);
		mDrawerList = findViewById(R.id.left_drawer);
		mDrawerList.setBackgroundResource(R.color.colorBG);
		drawerLayout = findViewById(R.id.drawer_layout);
		But_draw = findViewById(R.id.but_draw);
		// Only a fresh start fills the drawer here; onResume calls UpdateDrawer again every time.
		if (savedInstanceState == null) {
			UpdateDrawer();
		}
		context = this;
		obID = getIntent().getLongExtra("object_id", 0);
		id = getIntent().getLongExtra("main_id", 0);
		nameId = getIntent().getLongExtra("name_id", 0);

		dbSmeta = new DBSmeta(context);
		// The button must be found before SectionsPagerAdapter is built, because its constructor
		// attaches the button to both lists.
		add = findViewById(R.id.add);
		job_title = dbSmeta.SumTitleJob(nameId);
		mat_title = dbSmeta.SumTitleMat(nameId);
		getSupportActionBar().setSubtitle(dbSmeta.selectName(nameId).getName());
		// Both adapters must exist before the pager adapter, whose constructor sets them on the
		// two lists.
		jobAdapter = new ItemAdapter(context, dbSmeta.list_job(nameId));
		matAdapter = new ItemAdapter(context, dbSmeta.list_mat(nameId));
		pagerAdapter = new SectionsPagerAdapter();
		pager = findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					setTitle(job_title);
				}
				if (arg0 == 1) {
					setTitle(mat_title);
				}
				// Pager indexes are 0-based and currentPage is 1-based: selecting the materials
				// page (index 1) gives currentPage 2.
				currentPage = arg0 + 1;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		LayoutInflater inflater = LayoutInflater.from(ListSmeta.this);
		// The move dialog is built once and reused; context menu item 2 shows it after recording
		// which row or group to move.
		final View promptView = inflater.inflate(R.layout.move, null);
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mDialog.setContentView(promptView);
		// Сразу открываем вкладку материалов
		if (getIntent().hasExtra("materials")) {
			// Changing the page makes the listener above run, which sets currentPage to 2 and the
			// materials title.
			pager.setCurrentItem(1);
		}
	}
	/**
	 * 1 means the work page, 2 the materials page; every branch on the page reads this field
	 * rather than the pager.
	 */
	public int currentPage = 1;
	public FloatingActionButton add;

	/**
	 * Opens the picker list for the visible page, telling it which base to read and which estimate
	 * to add to.
	 */
	public void Add(View v) {
		// Отправляем данные в Base и выбираем содержимое по требованию позиции
		if (currentPage == 1) {
			startActivity(new Intent(this, ListItems.class)
					.putExtra("base_name", "Base")
					.putExtra("name_id", nameId)
					.putExtra("main_id", id)
					.putExtra("object_id", obID));
		}
		if (currentPage == 2) {
			startActivity(new Intent(this, ListItemsMat.class)
					.putExtra("base_name", "Base_materials")
					.putExtra("name_id", nameId)
					.putExtra("main_id", id)
					.putExtra("object_id", obID));
		}
	}

	public void OpenDrawer(View v) {
		drawerLayout.openDrawer(mDrawerList);
	}

	private void openDrawerPanel() {
		drawerLayout.openDrawer(mDrawerList);
	}

	private void closeDrawerPanel() {
		drawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * The journal counts as present only with more than one entry. With pending set by the
	 * open_calc menu item, the drawer opens after 1 second and closes after 3 seconds, and pending
	 * is reset so this happens once per trip to the journal. Otherwise the drawer button is hidden
	 * and the drawer locked closed, so it cannot be swiped open.
	 */
	public void UpdateDrawer () {
		if ((new MyCache()).getJournal("journal").length > 1) {
			mDrawerList.setAdapter(new ArrayAdapter<>(ListSmeta.this, R.layout.drawer_list_item, (new MyCache()).getJournal("journal")));
			But_draw.setVisibility(View.VISIBLE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			if (pending == 1) {
				drawerLayout.postDelayed(this::openDrawerPanel, 1000);
				drawerLayout.postDelayed(this::closeDrawerPanel, 3000);
				pending = 0;
			}
		} else {
			But_draw.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onBackPressed() {
		// While the journal drawer is usable, Back first closes an open drawer and only leaves the
		// screen when it is already closed.
		if ((new MyCache()).getJournal("journal").length > 1) {
			if (drawerLayout.isDrawerOpen(mDrawerList)) {
				drawerLayout.closeDrawer(mDrawerList);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows a date picker preset to today; the chosen date is only written into the local Calendar
	 * cal.
	 */
	@TargetApi(21)
	public void dialog() {
		final Calendar cal = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// Настраиваем календарь на дату, выбранную с помощью средства
				// выбора даты
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		DatePickerDialog dpDialog = new DatePickerDialog(this, date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dpDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	}
	/**
	 * Id of the row last used from the context menu or clicked: -1 marks a group heading, a
	 * positive value a single row, and 0 (a null row) gets no context menu.
	 */
	public long gId;

	/**
	 * For a single row, swaps stored positions with the row above: with pos 3 and row_pos 7, the
	 * row goes to 2, the row at adapter position 6 goes to 3 and row_pos becomes 6. Position 1 is
	 * the top of its group, so nothing moves. A heading (gId -1) moves its whole group via
	 * moveGroup with direction 1.
	 */
	public void up(View v) {
		if (currentPage == 1) {
			if (gId != -1) {
				int pos = dbSmeta.selectJob(gId).getPosition();
				if (pos != 1) {
					dbSmeta.moveItem("Smeta", gId, pos - 1);
					dbSmeta.moveItem("Smeta", jobAdapter.getItemId(row_pos - 1), pos);
					row_pos--;
				}
			} else {
				dbSmeta.moveGroup("Smeta", nameId, group_item, 1);
			}
		}
		if (currentPage == 2) {
			if (gId != -1) {
				int pos = dbSmeta.selectMat(gId).getPosition();
				if (pos != 1) {
					dbSmeta.moveItem("Materials", gId, pos - 1);
					dbSmeta.moveItem("Materials", matAdapter.getItemId(row_pos - 1), pos);
					row_pos--;
				}
			} else {
				dbSmeta.moveGroup("Materials", nameId, group_item, 1);
			}
		}
		updateList();
	}

	/**
	 * Mirror of up: the bottom position of a group equals the count LenIJob or LenIMat returns for
	 * that group, and there nothing moves; a heading moves its group with direction -1.
	 */
	public void down(View v) {
		if (currentPage == 1) {
			if (gId != -1) {
				int pos = dbSmeta.selectJob(gId).getPosition();
				if (pos != dbSmeta.LenIJob(nameId, dbSmeta.selectJob(gId).getItem())) {
					dbSmeta.moveItem("Smeta", gId, pos + 1);
					dbSmeta.moveItem("Smeta", jobAdapter.getItemId(row_pos + 1), pos);
					row_pos++;
				}
			} else {
				dbSmeta.moveGroup("Smeta", nameId, group_item, -1);
			}
		}
		if (currentPage == 2) {
			if (gId != -1) {
				int pos = dbSmeta.selectMat(gId).getPosition();
				if (pos != dbSmeta.LenIMat(nameId, dbSmeta.selectMat(gId).getItem())) {
					dbSmeta.moveItem("Materials", gId, pos + 1);
					dbSmeta.moveItem("Materials", matAdapter.getItemId(row_pos + 1), pos);
					row_pos++;
				}
			} else {
				dbSmeta.moveGroup("Materials", nameId, group_item, -1);
			}
		}
		updateList();
	}

	/**
	 * The position and group name are read before the delete, since the row is gone afterwards;
	 * the group name is then passed to setPosJ or setPosM for this estimate. The parameter id
	 * shadows the activity field of the same name.
	 */
	public final void confirmDeleteRecord(final long id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.delete_record);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentPage == 1) {
					row_pos = dbSmeta.selectJob(id).getPosition();
					String gItem = dbSmeta.selectJob(id).getItem();
					dbSmeta.deleteSmetaJob(id);
					updateList();
					dbSmeta.setPosJ(nameId, gItem);
				}
				if (currentPage == 2) {
					row_pos = dbSmeta.selectMat(id).getPosition();
					String gItem = dbSmeta.selectMat(id).getItem();
					dbSmeta.deleteSmetaMat(id);
					updateList();
					dbSmeta.setPosM(nameId, gItem);
				}
				updateList();
			}
		});
		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.show();
	}

	/**
	 * Deletes a whole group, found by the heading name at adapter position pos on the current
	 * page.
	 */
	public final void confirmDeleteItem(final int pos) {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.delete_item);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentPage == 1) {
					dbSmeta.deleteItemSmetaJob(nameId, jobAdapter.getItemName(pos));
				}
				if (currentPage == 2) {
					dbSmeta.deleteItemSmetaMat(nameId, matAdapter.getItemName(pos));
				}
				updateList();
			}
		});
		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		b.show();
	}

	public SectionsPagerAdapter pagerAdapter;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built from the long-pressed row's id: no menu for id 0, Delete for every
		// other row, Move on either page, Add to price for single rows only, and Copy for single
		// work rows. The single bar in the page test evaluates both sides, which gives the same
		// result as || here.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		gId = info.id;
		if (gId == 0)
			return;
		menu.add(0, 1, 0, R.string.delete);
		if (currentPage == 1 | currentPage == 2) {
			menu.add(0, 2, 0, R.string.move);
			if (gId != -1)
				menu.add(0, 3, 0, getString(R.string.add_to_price));
			// Copying to another estimate (case 5) reads the row as a job.
			if (gId != -1 && currentPage == 1)
				menu.add(0, 5, 0, R.string.copy_to);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Item ids match those added in onCreateContextMenu; gId was already set there, so only
		// row_pos and group_item are taken from the menu info here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		switch (aItem.getItemId()) {
		case 1:// Delete
			row_pos = info.position;
			if (gId != -1)
				confirmDeleteRecord(gId);
			else
				confirmDeleteItem(info.position);
			return true;
		case 2:// Move rows
			row_pos = info.position;
			if (gId == -1) {
				if (currentPage == 1)
					group_item = jobAdapter.getItemName(info.position);
				if (currentPage == 2)
					group_item = matAdapter.getItemName(info.position);
			}
			mDialog.show();
			return true;
		case 3:// To price
			if (currentPage == 1) {
				// The editor (Price for work, Base for materials) reads the new price entry (id -1)
				// from "MyData" and saves it itself.
				MDSmeta job = dbSmeta.selectJob(gId);
				// Request code 0 marks a work price and 1 a material base entry; onActivityResult
				// picks the insert by this code.
				startActivityForResult(new Intent(context, Price.class)
						.putExtra("MyData", new MDPrice(-1, job.getItem(), job.getText(),
								job.getMeasure(), String.valueOf(job.getPrice()))), 0);
				Logger.L(dbSmeta.selectJob(gId).getPrice());
			}
			if (currentPage == 2) {
				MDSmeta mat = dbSmeta.selectMat(gId);
				startActivityForResult(new Intent(context, Base.class)
						.putExtra("MyData", new MDPrice(-1, mat.getItem(), mat.getText(),
								mat.getMeasure(), String.valueOf(mat.getPrice()))), 1);
			}
			return true;
		case 4: {// Отправка отчёта
			// The stored category number indexes the report_cat array, so a value of 2 takes that
			// array's third title.
			int ij = dbSmeta.selectReport(gId).getItems();
			String[] items = getResources().getStringArray(R.array.report_cat);
			String title = items[ij] + " ОТЧЁТ";
			File file = new ReportPath().Fl(this, nameId, gId);
			FileUtil.sendFileList(this, dbSmeta.selectReport(gId).getNote(), file, title);
			return true;
		}
		case 5: {// Скопировать в другие сметы
			// The copy dialog receives the estimate and the single row id as its arguments.
			DialogCopyToOther dialog = new DialogCopyToOther();
			Bundle bundle = new Bundle();
			bundle.putLong("name_id", nameId);
			bundle.putLong("id", gId);
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), "DialogCopyToOther");
			return true;
		}
		}
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor changes nothing. On success the returned MDBase is inserted into the
		// job price list (code 0) or the material base (code 1), and then the rows are redrawn.
		if (resultCode == RESULT_OK) {
			MDBase mdb;
			Bundle extras = data.getExtras();
			mdb = (MDBase) extras.getSerializable("MyData");
			if (requestCode == 0) {
				dbSmeta.insertPriceJob(mdb);
			}

			if (requestCode == 1)
				dbSmeta.insertBaseMat(mdb);
			updateList();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.export:
			DialogChooseDoc dialog = new DialogChooseDoc();
			Bundle args = new Bundle();
			// The export dialog takes the estimate's id as a long.
			args.putLong("name_id", nameId);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
			return true;
	    case R.id.share:
	      // The share database is cleared, filled with this estimate only and closed before its
	      // file is sent.
	      DBHelperShare db = new DBHelperShare(this);
	      db.del();
	      db.insertSmeta(nameId);
	      db.close();
	      File file = getDatabasePath("share.db");
	      FileUtil.sendFile(this, file, "Share.db");
	    	break;
	    case R.id.calc:
			new CalcVar(this);
		  break;
		case R.id.open_calc:
			// Makes the next UpdateDrawer, run from onResume when this screen returns, briefly
			// open and close the journal drawer.
			pending = 1;
			startActivity(new Intent(this, JournalName.class)
					.putExtra("journal", getClass().getName())
					.putExtra("name_id", nameId)
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			break;
		case R.id.details:
			startActivity(new Intent(this, Details.class).putExtra("name_id", nameId));
			break;
		case R.id.open_files:
			startActivity(new Intent(this, FileManager.class));
			break;
		case R.id.open_cons:
			startActivity(new Intent(this, ListItemsCons.class).putExtra("name_id", nameId));
			break;
		}
		// Every branch falls through to false, including the ones that already acted.
		return false;
	}

	public void updateList() {
		// Currency and both titles are reloaded every time, but only the current page's adapter
		// gets new rows; the other keeps its list until updateList runs while that page is
		// current.
		Cur = dbSmeta.Cur(nameId);
		job_title = dbSmeta.SumTitleJob(nameId);
		mat_title = dbSmeta.SumTitleMat(nameId);
		if (currentPage == 1) {
			setTitle(job_title);
			jobAdapter.setItems(dbSmeta.list_job(nameId));
			jobAdapter.notifyDataSetChanged();
		}
		if (currentPage == 2) {
			setTitle(mat_title);
			matAdapter.setItems(dbSmeta.list_mat(nameId));
			matAdapter.notifyDataSetChanged();
		}
		// Because getItemPosition returns POSITION_NONE, this drops and re-adds both prebuilt
		// pages; update then sets their empty labels from the fresh counts.
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter.update();
	}


	// Обновляем строки после выбора из Base
	@Override
	public void onResume() {
		super.onResume();
		updateList();
		// Runs after every return to this screen, so a journal opened from the menu shows up in
		// the drawer.
		UpdateDrawer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper opened in onCreate is released with the activity.
		dbSmeta.close();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("name_id", nameId);
		// nameId and the 1-based page are read back in onRestoreInstanceState, which runs after
		// onCreate has already built the adapters from the intent's nameId.
		savedInstanceState.putInt("pageNumber", currentPage);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		currentPage = savedInstanceState.getInt("pageNumber");
	}

	/**
	 * Both pages are inflated once in the constructor and reused. instantiateItem only adds the
	 * prebuilt view to the container and returns that view, so the view itself is the page key.
	 * destroyItem casts the page to FrameLayout, so fragment_main_dummy's root must be a
	 * FrameLayout.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		public View workPage;
		public TextView workEmptyView;
		public View matPage;
		public TextView matEmptyView;

		public SectionsPagerAdapter() {
			LayoutInflater inflater = LayoutInflater.from(context);
			workPage =  inflater.inflate(R.layout.fragment_main_dummy, null);
			workEmptyView = workPage.findViewById(R.id.empty);
			ListView workList = workPage.findViewById(R.id.list);
			add.attachToListView(workList);
			registerForContextMenu(workList);
			workList.setAdapter(jobAdapter);
			workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// A heading row (id -1) passes its group name to vis_update_job and reloads; a
				// single row (id > 0) is remembered in gId and opens the editor; id 0 does
				// nothing.
				public void onItemClick(AdapterView<?> a, View v, int position, final long id) {
					if (id == -1) {
						dbSmeta.vis_update_job(nameId, jobAdapter.getItemName(position));
						updateList();
					} else if (id > 0) {
						gId = id;
						Intent i = new Intent(context, SmetaUpdate.class)
								.putExtra("object_id", obID)
								.putExtra("name_id", nameId)
								.putExtra("id", id);
						startActivity(i);
					}
				}
			});
			matPage = inflater.inflate(R.layout.fragment_main_dummy, null);
			matEmptyView = matPage.findViewById(R.id.empty);
			ListView matList = matPage.findViewById(R.id.list);
			add.attachToListView(matList);
			registerForContextMenu(matList);
			matList.setAdapter(matAdapter);
			matList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, final long id) {
					// Same click rules as the work list, using the material update call and
					// editor.
					if (id == -1) {
						dbSmeta.vis_update_mat(nameId, matAdapter.getItemName(position));
						updateList();
					} else if (id > 0) {
						gId = id;
						Intent i = new Intent(context, SmetaMatUpdate.class)
								.putExtra("object_id", obID)
								.putExtra("name_id", nameId)
								.putExtra("id", id);
						startActivity(i);
					}
				}
			});
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			switch (position) {
				case 0:
					container.addView(workPage);
					return workPage;
				case 1:
					container.addView(matPage);
					return matPage;
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((FrameLayout) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the device's default locale.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.work).toUpperCase(l);
				case 1:
					return getString(R.string.materials).toUpperCase(l);
			}
			return null;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// Makes every notifyDataSetChanged recreate both pages instead of keeping them.
			return POSITION_NONE;
		}

		/**
		 * Each page's empty label shows only when its adapter has zero rows.
		 */
		public void update() {
			workEmptyView.setVisibility(jobAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			matEmptyView.setVisibility(matAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Binds three row kinds, chosen by the row's tag: "item" is a group heading, "element" a
	 * priced row and "sum" a group total. getItemId returns the row's database id, which the lists
	 * hand to their click listener and context menu.
	 */
	public class ItemAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public ArrayList<MDSmeta> items;

		public ItemAdapter(Context context, ArrayList<MDSmeta> items) {
			inflater = LayoutInflater.from(context);
			setItems(items);
		}
		/**
		 * A null row yields an empty name.
		 */
		public String getItemName(int i) {
			MDSmeta item = items.get(i);
			return item != null ? item.getItem(): "";
		}
		/**
		 * Example: ratio 1.1 and price 200 give op "+", NF.num of about 10 for the percent and
		 * NF.fin of 220, so the suffix reads " + 10 % = 220" followed by the currency; ratio 0.9
		 * gives "-" and 180. Only a ratio of exactly 1 gives no suffix.
		 */
		public String formatRatio(double ratio, double price) {
			String op = ratio>1?"+":"-";
			String percent = NF.num(Math.abs(1-ratio)*100);
			String sum = NF.fin(ratio*price);
			String sRatio = String.format(" %s %s %s = %s %s", op, percent, getString(R.string.percent), sum, Cur);
			return ratio == 1?"":sRatio;
		}
		/**
		 * Holds a row's views so a recycled row needs no repeated findViewById; it is kept in the
		 * row's tag.
		 */
		public class ItemViewHolder {
			public TextView idView;
			public TextView workView;
			public TextView quantityView;
			public TextView priceView;
			public TextView sumView;
			public LinearLayout layout;
			public CheckBox checkBox;
			public ImageView noteView;
			public TextView dateView;
		}
		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged to redraw.
		 */
		public void setItems(ArrayList<MDSmeta> items) {
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder h;
			LinearLayout lv;
			final MDSmeta smeta = items.get(position);
			long id = smeta.getID();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smeta_item, parent, false);
				h = new ItemViewHolder();
				lv = convertView.findViewById(R.id.list_item);
				h.idView = convertView.findViewById(R.id.id);
				h.workView = convertView.findViewById(R.id.work);
				h.quantityView = convertView.findViewById(R.id.Kol);
				h.priceView = convertView.findViewById(R.id.price);
				h.sumView = convertView.findViewById(R.id.Sum);
				h.layout = convertView.findViewById(R.id.l);
				h.checkBox = convertView.findViewById(R.id.checkBox);
				h.noteView = convertView.findViewById(R.id.note);
				h.dateView = convertView.findViewById(R.id.date_done);
				convertView.setTag(h);
			} else {
				h = (ItemViewHolder) convertView.getTag();
			}
			// A new listener is attached on each bind so it acts on this row's id, not on the row
			// a recycled view showed before.
			h.checkBox.setOnClickListener(new View.OnClickListener() {
				private void saveDoneDate(Calendar cal, long id, String table, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					dbSmeta.done_setCheck(id, table, true);
					dbSmeta.updateDateDone(id, table, cal.getTimeInMillis());
					updateList();
				}
				@Override
				public void onClick(View v) {
					// The table is chosen from the page current at click time.
					String table = currentPage == 1 ? "Smeta" : "Materials";
					// Unchecking clears the done flag at once and writes 0 as the date. Checking
					// only opens a date picker; the flag and date are stored in saveDoneDate once
					// a date is set.
					if (!h.checkBox.isChecked()) {
						dbSmeta.done_setCheck(id, table, false);
						dbSmeta.updateDateDone(id, table, 0);
					} else {
						Calendar cal = Calendar.getInstance();
						DatePickerDialog.OnDateSetListener listener =
								(view, year, monthOfYear, dayOfMonth) -> saveDoneDate(cal, id, table, view, year, monthOfYear, dayOfMonth);
						DatePickerDialog dp = new DatePickerDialog(ListSmeta.this, R.style.MyAlertDialogThemeIndigo, listener,
								cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						// The picker allows dates from six months ahead back to five years before
						// that, i.e. four and a half years before today.
						cal.add(Calendar.MONTH, + 6);
						dp.getDatePicker().setMaxDate(cal.getTimeInMillis());
						cal.add(Calendar.YEAR,  - 5);
						dp.getDatePicker().setMinDate(cal.getTimeInMillis());
						dp.show();
					}
					// This reload runs before any date is picked, so the box reads the stored flag
					// and shows unchecked until a date is saved; cancelling the picker leaves the
					// row not done.
					updateList();
				}
			});
			switch (smeta.getTag()) {
				case "item":
					convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorControlActivated));
					h.layout.setGravity(Gravity.START);
					// The heading name is shown in the id view, with a leading line break.
					h.idView.setText(String.format("\n%s", smeta.getItem()));
					h.idView.setTextColor(ContextCompat.getColor(context, R.color.white));
					h.workView.setVisibility(View.GONE);
					h.quantityView.setVisibility(View.GONE);
					h.priceView.setVisibility(View.GONE);
					h.sumView.setVisibility(View.GONE);
					h.checkBox.setVisibility(View.GONE);
					h.noteView.setVisibility(View.GONE);
					h.dateView.setVisibility(View.GONE);
				break;
				case "element":
					convertView.setBackgroundColor(Color.TRANSPARENT);
					h.layout.setGravity(Gravity.START);
					h.idView.setTextColor(Color.WHITE);
					h.workView.setVisibility(View.VISIBLE);
					h.quantityView.setVisibility(View.VISIBLE);
					h.priceView.setVisibility(View.VISIBLE);
					h.sumView.setVisibility(View.VISIBLE);
					h.checkBox.setVisibility(View.VISIBLE);
					h.noteView.setVisibility(View.VISIBLE);
					h.dateView.setVisibility(View.VISIBLE);
					// Single rows are numbered from getCount.
					h.idView.setText(String.format("%s. ", smeta.getCount()));
					h.workView.setText(smeta.getText());
					h.quantityView.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.v(smeta.getQuantity()), smeta.getMeasure()));
					h.priceView.setText(String.format("%1$s: %2$s %3$s %4$s", getString(R.string.price_value), NF.fin(smeta.getPrice()), Cur,
                            formatRatio(smeta.getRatio(), smeta.getPrice())));
					h.sumView.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(smeta.getSum()), Cur));
					h.checkBox.setChecked(smeta.getCheck_done() == 1);
					// The note icon shows only when the note is non-empty; a stored date of 0
					// means no done date, matching what unchecking writes.
					if (smeta.getNote().isEmpty())
						h.noteView.setVisibility(View.GONE);
					if (smeta.getDate_done() == 0)
						h.dateView.setVisibility(View.GONE);
					else
						h.dateView.setText(PrefsUtil.sdf_d_m_y().format(smeta.getDate_done()));
				break;
				case "sum":
					convertView.setBackgroundColor(Color.TRANSPARENT);
					h.layout.setGravity(Gravity.END);
					SpannableString spannable = new SpannableString(String.format("%1$s: %2$s %3$s", getString(R.string.total_item), NF.fin(smeta.getSumItem()), Cur));
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_color));
					// Both spans cover characters 0 to 17 of the total text; setSpan needs that
					// text to be at least 17 characters long.
					spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(foregroundColorSpan, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					h.idView.setText(spannable);
					h.idView.setTextColor(ContextCompat.getColor(context, R.color.white));
					h.workView.setVisibility(View.GONE);
					h.quantityView.setVisibility(View.GONE);
					h.priceView.setVisibility(View.GONE);
					h.sumView.setVisibility(View.GONE);
					h.checkBox.setVisibility(View.GONE);
					h.noteView.setVisibility(View.GONE);
					h.dateView.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position, not the row; code here reads rows through items and getItemId.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * A null row maps to id 0, which gets no context menu and is ignored by the click
		 * listeners.
		 */
		public long getItemId(int position) {
			final MDSmeta item = items.get(position);
			return item != null ? item.getID() : 0;
		}
	}
}
