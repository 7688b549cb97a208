/*
 * Shows the strings returned by db.listItemsMat() and lets the user open, add, rename or delete
 * them. One input dialog is built once and shared by add and rename, and the newItem flag decides
 * what its OK button does. Adding starts Base for a result, then inserts the returned MDBase.
 * Renaming rewrites selectedItem in both update calls. Every change ends in reloadItems, which
 * rebuilds the adapter. A side drawer lists the cached "journal" array, and it is enabled only
 * when that array has more than one entry and edit mode is off.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;

public class ListItemsMat extends AppCompatActivity implements
		View.OnClickListener {

	ListView itemList;
	ArrayAdapter adapter;
	AlertDialog dialog;
	ListView drawerList;
	DrawerLayout drawerLayout;
	EditText nameInput;
	long nameId;
	String baseName, inputText, selectedItem;
	Button addButton, openDrawerButton, okButton, cancelButton;
	Context context;
	/**
	 * Chooses the OK path in onClick: true sends the typed name to Base for a new record, false
	 * renames selectedItem.
	 */
	boolean newItem = false;
	DBSmeta db;
	TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		openDrawerButton = (Button) findViewById(R.id.but_draw);

		// The drawer is filled here only on a fresh start, but onResume calls UpdateDrawer again
		// every time, so a recreated activity still gets it.
		if (savedInstanceState == null) {
			UpdateDrawer();
		}
		// Контекст
		context = this;

		db = new DBSmeta(context);

		Intent i = getIntent();

		baseName = i.getStringExtra("base_name");
		// nameId is 0 when the extra is absent. It feeds the title in onResume and is passed on to
		// ListTextMat.
		nameId = i.getLongExtra("name_id", 0);

		addButton = (Button) findViewById(R.id.add);
		addButton.setText(R.string.new_section);

		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);

		// The dialog layout is inflated once and reused for both add and rename. Its OK and Cancel
		// buttons report to this activity's onClick.
		View view2 = layoutInflaterAndroid.inflate(R.layout.adb, null);
		okButton = (Button) view2.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) view2.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		nameInput = (EditText) view2.findViewById(R.id.ET);

		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view2);
		dialog = builder.create();
		dialog.setTitle(R.string.name);

		// Asks for the soft keyboard to be visible whenever the name dialog opens.
		if (dialog.getWindow() != null)
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		itemList = (ListView) findViewById(R.id.list);

		adapter = new ArrayAdapter<>(this, R.layout.smeta_list_item,
				db.listItemsMat());

		itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(itemClickListener);
		registerForContextMenu(itemList);
		emptyView = (TextView) findViewById(R.id.empty);
		// Only hides the empty view here. reloadItems also shows it again when the list becomes
		// empty.
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// In edit mode (cached "edit" true) the title is fixed. Otherwise it is whatever
		// db.SumTitleMat returns for nameId.
		if (new Cache(context).getBoolean("edit")) {
			setTitle(R.string.title_materials);
		} else {
			setTitle(db.SumTitleMat(nameId));
		}
		reloadItems();
		UpdateDrawer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * Clears the shared input and sets newItem, so OK will start Base instead of renaming.
	 */
	public void Add(View v) {
		newItem = true;
		nameInput.setText("");

		dialog.show();
	}

	public void OpenDrawer(View v) {
		drawerLayout.openDrawer(drawerList);
	}

	public void UpdateDrawer() {
		// The drawer unlocks only when "journal" has at least two entries and edit mode is off.
		// For example, one entry hides the button and locks the drawer closed.
		if ((new Cache(this).getArray("journal").length > 1)
				& (!new Cache(this).getBoolean("edit"))) {
			drawerList.setAdapter(new ArrayAdapter(this,
					R.layout.drawer_list_item,
					new Cache(this).getArray("journal")));
			openDrawerButton.setVisibility(View.VISIBLE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			openDrawerButton.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:

			inputText = nameInput.getText().toString();
			// Empty input shows a toast and returns early, leaving the dialog open for another
			// try.
			if (nameInput.length() == 0) {
				Toast.makeText(ListItemsMat.this, R.string.error_no_value,
						Toast.LENGTH_LONG).show();
				return;

			}

			if (newItem) {
				// Request code 0 is the one onActivityResult uses to insert the returned MDBase.
				startActivityForResult(new Intent(context, Base.class)
						.putExtra("item", inputText), 0);

				dialog.cancel();
			} else {
				// The old name in selectedItem is the key, and both update calls get the same pair
				// so the two stores stay consistent.
				db.updateItemMat(selectedItem, inputText);

				db.updateItemSmetaMat(selectedItem, inputText);

				dialog.cancel();

			}
			break;

		case R.id.cancel:
			dialog.cancel();
		}
		// Runs after OK and after Cancel alike, so the list is re-read on every dialog button
		// press.
		reloadItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Expects the result extras to carry an MDBase under "MyData".
			MDBase mydata = (MDBase) bundle.getSerializable("MyData");
			if (requestCode == 0)
				db.insertBaseMat(mydata);

			reloadItems();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			TextView clickedView = (TextView) view;
			// The row's visible text is the item key passed on to ListTextMat.
			selectedItem = clickedView.getText().toString();

			startActivity(new Intent(context, ListTextMat.class).putExtra(
					"item", selectedItem).putExtra("name_id", nameId));

		}
	};

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Ids 1 (rename) and 2 (delete) are the cases matched in onContextItemSelected.
		menu.add(0, 1, 0, R.string.rename);
		menu.add(0, 2, 0, R.string.delete);

	}

	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TextView clickedView = (TextView) info.targetView;
		// selectedItem is overwritten by the long-pressed row. The delete listener reads this
		// field when the user confirms, not when the menu opened.
		selectedItem = clickedView.getText().toString();

		switch (item.getItemId()) {
		case 1:

			nameInput.setText(selectedItem);
			nameInput.setSelection(nameInput.length());
			newItem = false;
			dialog.show();

			return true;

		case 2:

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.delete_record);

			adb.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							db.deleteItemMat(selectedItem);
							reloadItems();
						}

					});

			adb.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			adb.show();

			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {

		// With a multi-entry journal, Back first closes an open drawer and leaves the screen only
		// on the next press.
		if (new Cache(this).getArray("journal").length > 1) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;

		}
		return false;
	}

	/**
	 * Replaces the adapter with a fresh query result and switches the empty view both ways.
	 */
	final void reloadItems() {
		adapter.clear();
		adapter = new ArrayAdapter<>(this, R.layout.smeta_list_item, db.listItemsMat());
		itemList.setAdapter(adapter);
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
		else
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match onRestoreInstanceState, so an unfinished add or rename keeps its target
		// and mode after recreation.
		outState.putLong("name_id", nameId);
		outState.putString("Item_name", inputText);
		outState.putString("item", selectedItem);
		outState.putBoolean("new_item", newItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		inputText = savedInstanceState.getString("Item_name");
		selectedItem = savedInstanceState.getString("item");
		newItem = savedInstanceState.getBoolean("new_item");

	}
}
