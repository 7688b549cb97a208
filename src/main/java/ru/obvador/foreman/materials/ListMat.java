/*
 * Shows the material rows of one estimate, picked by the static nameId, as a list backed by
 * DBMaterials, with a side drawer of journals and menus for export, sending and settings.
 * MatAdapter draws each row from database.list(nameId), and updateList re-reads that list after
 * every change, then refreshes the title total and the empty view. The context menu stores the
 * touched row in selectedItemId and position, and up and down read those fields to swap stored
 * positions. The static fields are shared by every instance, so a value set here or in another
 * screen carries over. journalPending is set before JournalName opens and is used up by
 * UpdateDrawer on the next resume.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.MDBaseMat;
import ru.obvador.foreman.smeta.MDSmetaMat;

public class ListMat extends AppCompatActivity {
	TextView emptyView;
	/**
	 * 1-based index of the row being moved, set by the move menu item and changed by up and down;
	 * the delete dialog reuses it as a counter.
	 */
	int position;
	/**
	 * Estimate whose rows are shown; static, so it outlives this instance and is read by the
	 * handlers below.
	 */
	static Long nameId;
	/**
	 * Id of the row last tapped or long-pressed; 0 marks a row without an id.
	 */
	static long selectedItemId;
	DBMaterials database;
	String currency;
	MatAdapter adapter;
	ListView listView;
	Button addButton, drawerButton;
	Context context;
	DrawerLayout drawerLayout;
	ListView drawerList;
	Dialog moveDialog;
	/**
	 * Request code for the Base screen; onActivityResult compares it before inserting.
	 */
	final int requestCode = 0;
	/**
	 * Set to 1 before JournalName opens; UpdateDrawer then opens and closes the drawer once and
	 * sets it back to 0.
	 */
	static int journalPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list_drawer);
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.left_drawer);
		drawerButton = findViewById(R.id.but_draw);
		context = this;
		currency = Units.currency(this);
		// When ListNameMat.selectedId is 0, the id cached under "name_id" is used instead.
		nameId = ListNameMat.selectedId != 0 ? ListNameMat.selectedId : new Cache(this).getLong("name_id");
		database = new DBMaterials(this);
		addButton = findViewById(R.id.add);
		listView = findViewById(R.id.list);
		adapter = new MatAdapter(this, database.list(nameId));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = findViewById(R.id.empty);
		if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
		setTitle(database.SumTitleMat(nameId));
		// The move dialog is built once, with no title and a transparent window, and is shown
		// again each time the move menu item is chosen.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.move, null);
		moveDialog = new Dialog(this);
		moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (moveDialog.getWindow() != null) {
			moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		moveDialog.setContentView(dialogView);

		// Runs only on a fresh start, not on re-creation; with an empty estimate the add screen
		// opens at once.
		if (savedInstanceState == null) {
			UpdateDrawer();
			if (adapter.getCount() == 0) Add(addButton);
		}
		// Logs to crash reports whether the cache preferences file exists.
		FirebaseCrash.log("Cache " + new File(String.format("%s/shared_prefs/cach.xml",
				getFilesDir().getParentFile())).exists());
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Rows whose id is 0, which getItemId returns for null entries, cannot be opened.
			if (id != 0) {
				selectedItemId = id;
				// The id is kept both in the static field and in the cache under "Id" before the
				// edit screen starts.
				new Cache(getApplicationContext()).setLong("Id", id);
				Intent detailIntent = new Intent(context, SmetaMatUpdate.class);
				startActivity(detailIntent);
			}
		}
	};

	public void Add(View v) {
		Intent add = new Intent(this, ListItemsMat.class);
		startActivity(add);
	}

	public void OpenDrawer(View v) {
		drawerLayout.openDrawer(drawerList);
	}

	public void UpdateDrawer() {
		// The drawer is usable only when the cached "journal" array has more than one entry;
		// otherwise its button is hidden and it stays locked closed.
		if (new Cache(this).getArray("journal").length > 1) {
			drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item,
					new Cache(this).getArray("journal")));
			drawerButton.setVisibility(View.VISIBLE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			// With a journal pending, the drawer opens after 1 s and closes after 3 s, and the
			// flag is cleared so this happens once.
			if (journalPending == 1) {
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
				journalPending = 0;
			}
		} else {
			drawerButton.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
		UpdateDrawer();
	}

	/**
	 * Swaps the moved row with the one above it. Without groups, position 3 gives row index 2 the
	 * stored position 2 and row index 1 the position 3, then position becomes 2. With groups, the
	 * row's stored position p_smeta is used instead, and the move stops at 1.
	 */
	public void up(View v) {
		if (!database.item_mat(nameId)) {
			if (position != 1) {
				database.move((adapter.getItemId(position - 1)), position - 1);
				database.move((adapter.getItemId(position - 2)), position);
				position--;
			}
		} else {
			int p_smeta = database.selectSmeta(selectedItemId).getPosition();
			if (p_smeta != 1) {
				database.move(selectedItemId, p_smeta - 1);
				database.move((adapter.getItemId(position - 2)), p_smeta);
				position--;
			}
		}
		updateList();
	}

	/**
	 * Swaps the moved row with the one below it. Without groups, position 2 of 4 gives index 1 the
	 * position 3 and index 2 the position 2. With groups, the limit is the LenIMat count for the
	 * row's item name, not the list size.
	 */
	public void down(View v) {
		if (!database.item_mat(nameId)) {
			if (position != adapter.getCount()) {
				database.move((adapter.getItemId(position - 1)), position + 1);
				database.move((adapter.getItemId(position)), position);
				position++;
			}
		} else {
			int p_smeta = database.selectSmeta(selectedItemId).getPosition();
			int z = database.LenIMat(nameId, database.selectSmeta(selectedItemId).getItem());
			if (p_smeta != z) {
				database.move(selectedItemId, p_smeta + 1);
				database.move((adapter.getItemId(position)), p_smeta);
				position++;
			}
		}
		updateList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedItemId = info.id;
		// Rows with id 0 get an empty menu.
		if (selectedItemId != 0) {
			menu.add(0, 1, 0, R.string.delete);
			menu.add(0, 2, 0, R.string.move);
			menu.add(0, 3, 0, R.string.add_to_price);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			position = info.position;
			selectedItemId = info.id;
			// The confirmation appears only when CheckMat.pay_check returns false; the item is
			// handled either way.
			if (!CheckMat.pay_check(this, nameId)) {
				// Copied into a final local because the dialog callback runs later, after
				// selectedItemId may have changed.
				final long id = selectedItemId;
				AlertDialog.Builder AB_del = new AlertDialog.Builder(this);
				AB_del.setTitle(R.string.delete_record);
				AB_del.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The stored position and item name are read before deletion because the
						// record is gone afterwards.
						position = database.selectSmeta(id).getPosition();
						String item_name = database.selectSmeta(id).getItem();
						database.deleteSmeta(id);
						updateList();
						// Without groups, the rows after the gap are renumbered down. Deleting
						// position 2 of 4 leaves 3 rows, and the loop gives index 1 the position 2
						// and index 2 the position 3. With groups, del_mat is called with the
						// deleted row's item name.
						if (!database.item_mat(nameId))
							for (int i = position - 1; i < adapter.getCount(); i++) {
								database.move(adapter.getItemId(position - 1), position);
								position++;
							}
						else {
							database.del_mat(nameId, item_name);
						}
						updateList();
					}
				});
				AB_del.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AB_del.show();
			}
			return true;
		case 2:
			moveDialog.show();
			// Stored 1-based, the way up and down expect it.
			position = info.position + 1;
			return true;
		case 3:
			// Passes the selected row's item, text, measure and price to Base; the MDBaseMat it
			// returns is inserted in onActivityResult.
			startActivityForResult(new Intent(context, Base.class)
					.putExtra("item", database.selectSmeta(selectedItemId).getItem())
					.putExtra("text", database.selectSmeta(selectedItemId).getText())
					.putExtra("measure", database.selectSmeta(selectedItemId).getMeasure())
					.putExtra("price", database.selectSmeta(selectedItemId).getPrice()), requestCode);
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The result has to carry a serializable "MyData" extra.
			MDBaseMat baseMat = (MDBaseMat) data.getExtras().getSerializable("MyData");
			if (requestCode == this.requestCode) database.insertBase(baseMat);
			updateList();
		}
	}

	@Override
	public void onBackPressed() {
		// With the drawer enabled, back first closes an open drawer before leaving.
		if (new Cache(this).getArray("journal").length > 1) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else super.onBackPressed();
		} else super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.smeta_menu_2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.open_calc:
			journalPending = 1;
			startActivity(new Intent(this, JournalName.class).putExtra("journal", getClass().getName()));
			break;
		case R.id.details:
			// The id is cached so that a later start can fall back to it.
			new Cache(context).setLong("name_id", nameId);
			startActivity(new Intent(this, Details.class).putExtra("name_id", nameId));
			break;
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.save_pdf:
			new SaveToPdf(context, nameId, false);
			break;
		case R.id.save_xls:
			new SaveToXls(this, nameId, false);
			break;
		case R.id.send_pdf:
			new SaveToPdf(context, nameId, true);
			break;
		case R.id.send_txt:
			new SendText();
			String text = SendText.buildText(this, nameId) + database.SumTitleMat(nameId);
			new Send(this, text, getString(R.string.smeta_mat_));
			break;
		case R.id.prefs:
			startActivity(new Intent(this, MyPreferenceActivity.class));
			break;
		case R.id.send_excel:
			new SaveToXls(this, nameId, true);
			break;
		}
		// Returns false for every item, including the handled ones.
		return false;
	}

	public void updateList() {
		// Swaps in a fresh query result rather than editing the old list.
		adapter.items = (database.list(nameId));
		adapter.notifyDataSetChanged();
		setTitle(database.SumTitleMat(nameId));
		if (adapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onRestoreInstanceState, which runs after onCreate, so the adapter is first
		// filled with the id that onCreate resolved.
		outState.putLong("name_id", nameId);
		outState.putInt("pos_id", position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		position = savedInstanceState.getInt("pos_id");
	}

	/**
	 * Holds the estimate rows as MDSmetaMat objects; getItem returns the position itself, and the
	 * ids come from getItemId.
	 */
	final class MatAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList items;

		public MatAdapter(Context context, ArrayList items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return ((MDSmetaMat) items.get(position)) != null ? ((MDSmetaMat) items.get(position)).getID() : 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smeta_item, parent, false);
			}
			MDSmetaMat doc = (MDSmetaMat) items.get(position);
			TextView numbView = convertView.findViewById(R.id.id);
			final long itemId = doc.getID();
			final CheckBox checkBox = convertView.findViewById(R.id.checkBox);
			// A tap saves done as 1 or 0 at once and replaces the item list without notifying the
			// list view.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int d = checkBox.isChecked() ? 1 : 0;
					database.done_update(new MDSmetaMat(itemId, d));
					adapter.items = database.list(nameId);
				}
			});

			TextView workView = convertView.findViewById(R.id.work);
			TextView kolView = convertView.findViewById(R.id.Kol);
			TextView priceView = convertView.findViewById(R.id.price);
			TextView sumView = convertView.findViewById(R.id.Sum);
			// A row with a non-zero item sum is drawn as a red total line and one with an item
			// name as a blue header; both hide the detail fields and the checkbox. Any other row
			// shows full details.
			if (doc.getSumItem() != 0) {
				numbView.setText(String.format("%1$s %2$s %3$s", getString(R.string.total_item),
						NF.format(doc.getSumItem()), currency));
				numbView.setTextColor(Color.RED);
				workView.setVisibility(View.GONE);
				kolView.setVisibility(View.GONE);
				priceView.setVisibility(View.GONE);
				sumView.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			} else if (doc.getItem() != null) {
				numbView.setText(String.format("%s", doc.getItem()));
				numbView.setTextColor(Color.rgb(96, 164, 219));
				workView.setVisibility(View.GONE);
				kolView.setVisibility(View.GONE);
				priceView.setVisibility(View.GONE);
				sumView.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			} else {
				numbView.setTextColor(Color.WHITE);
				workView.setVisibility(View.VISIBLE);
				kolView.setVisibility(View.VISIBLE);
				priceView.setVisibility(View.VISIBLE);
				sumView.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
				numbView.setText(String.format("%s", doc.getCount()));
				workView.setText(doc.getText());
				kolView.setText(String.format("%1$s %2$s %3$s", getString(R.string.kol_work), doc.getQuantity(),
						doc.getMeasure()));
				priceView.setText(String.format("%1$s %2$s %3$s", getString(R.string.price_ed), doc.getPrice(),
						currency));
				sumView.setText(getString(R.string.text_sum, NF.format(doc.getSum()), currency));
				checkBox.setChecked(doc.getCheck_done() == 1);
			}
			return convertView;
		}
	}

}
