/*
 * Activity that lists the records db.list_text_job returns for the title in the "item" extra, and
 * lets the user search, add, edit, copy, delete and reorder them in the Base table. A tap opens
 * the record in the Price editor when the cached "edit" flag is on; otherwise it passes the record
 * to SmetaInsert with the current name_id. Editor results come back through onActivityResult,
 * which inserts or updates the record in DBSmeta, and refreshList then reloads the adapter.
 * onResume also reloads, so changes made on other screens appear. The shared fields selectedId and
 * index carry the chosen row from the context menu to the up and down handlers.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.ContextMenu;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Logger;
import ru.obvador.foreman.other.Units;

public class ListText extends AppCompatActivity implements SearchView.OnQueryTextListener {
	DBSmeta db;
	ListView list, drawerList;
	TextItemAdapter adapter;
	TextView emptyView;
	Button addButton;

	String title, currency;
	Context context;
	ListView.OnItemClickListener itemClickListener;

	Dialog moveDialog;
    DrawerLayout drawerLayout;
    Button drawerButton;
	/**
	 * up and down treat index as a 1-based row number: the chosen row is adapter position index -
	 * 1 and the row above it is index - 2.
	 */
	int index;
	/**
	 * selectedId holds the database id of the last row tapped or picked in the context menu.
	 * nameId comes from the "name_id" extra, defaults to 0, and is passed to SmetaInsert and
	 * item_job.
	 */
	long selectedId, nameId;

	/**
	 * One intent to Price serves both add and edit; its flags are set to match the request code (0
	 * add, 1 edit) before each start.
	 */
	Intent priceIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.name_list_drawer);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);

        // The drawer is filled here only on a fresh start; onResume fills it again on every
        // resume.
        if(savedInstanceState == null)
            UpdateDrawer();

		priceIntent = new Intent(this, Price.class);

		title = getIntent().getStringExtra("item");
		nameId = getIntent().getLongExtra("name_id", 0);

		setTitle(title);
		currency = Units.currency(this);

		context = this;

		db = new DBSmeta(this);

		addButton = (Button) findViewById(R.id.add);
		addButton.setText(R.string.new_item);
		addButton.setVisibility(View.VISIBLE);

		list = (ListView) findViewById(R.id.list);

		// The adapter keeps the list it is given; refreshList and onQueryTextChange replace that
		// list and notify.
		adapter = new TextItemAdapter(ListText.this, db.list_text_job(title));
		list.setAdapter(adapter);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
									long id) {
				selectedId = id;

				// With the cached "edit" flag set, the tapped record opens in Price as request 1;
				// otherwise SmetaInsert receives nameId and the row id.
				if (new Cache(context).getBoolean("edit")) {
					MDBase mdBase = db.selectPRICE(selectedId);
					priceIntent.putExtra("MyData", mdBase);
					priceIntent.setFlags(1);
					startActivityForResult(priceIntent, 1);
				} else {

					selectedId = id;
					Intent intent = new Intent(context,	SmetaInsert.class);
					intent.putExtra("name_id", nameId);
					intent.putExtra("id", selectedId);
					startActivity(intent);
				}

			}

		};

		list.setOnItemClickListener(itemClickListener);
		// A long press opens the menu from onCreateContextMenu, and AdapterContextMenuInfo
		// supplies the row's position and id.
		registerForContextMenu(list);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The move layout is inflated without a parent and placed in a dialog with no title and a
		// transparent background.
		View myView = inflater.inflate(R.layout.move, null);

		moveDialog = new Dialog(this);
		moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (moveDialog.getWindow() != null) {
			moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}

		moveDialog.setContentView(myView);

		emptyView = (TextView) findViewById(R.id.empty);
		// emptyView starts out visible and is hidden here only when rows were loaded; refreshList
		// later handles both cases.
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made in SmetaInsert or in any other screen.
		refreshList();
        UpdateDrawer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	public void Add(View view) {
		// Flag 0 with request 0 marks an add, so onActivityResult inserts the record that comes
		// back; the title travels as the "item" extra.
		priceIntent.setFlags(0);
		startActivityForResult(priceIntent.putExtra("item", title), 0);
	}

    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    /**
     * The drawer is shown and unlocked only when the cached "journal" array has more than one
     * entry and edit mode is off; otherwise its button is hidden and the drawer is locked closed.
     */
    public void UpdateDrawer(){
        if((new Cache(this).getArray("journal").length > 1) &
                !new Cache(this).getBoolean("edit")){
            drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item,
                    new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else{
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

	public void up(View v) {
		// When item_job is false, the swap uses adapter positions alone. Example: index 3 sends
		// position 2 to 2 and position 1 to 3, then index becomes 2. Index 1 is the top row, so
		// nothing moves.
		if (!db.item_job(nameId)) {
			if (index != 1) {
				db.move("Base", adapter.getItemId(index - 1), index - 1);
				db.move("Base", adapter.getItemId(index - 2), index);
				index--;
			}
		} else {
			// Otherwise the record's stored pos_text is its current position; the record moves to
			// pos - 1 and the adapter row above it takes pos.
			int pos = db.selectPRICE(selectedId).getPos_text();
			if (pos != 1) {
				db.move("Base", selectedId, pos - 1);
				db.move("Base", adapter.getItemId(index - 2), pos);
				index--;
			}
		}
		refreshList();
	}

	public void down(View v) {
		if (!db.item_job(nameId)) {
			// An index equal to the row count is the bottom row. Example with 5 rows and index 2:
			// position 1 goes to 3, position 2 goes to 2, and index becomes 3.
			if (index != adapter.getCount()) {
				db.move("Base", adapter.getItemId(index - 1), index + 1);
				db.move("Base", adapter.getItemId(index), index);
				index++;
			}
		} else {
			int pos = db.selectPRICE(selectedId).getPos_text();
			// In this branch the bottom limit is LenIPrice of the record's items value, not the
			// adapter count.
			if (pos != db.LenIPrice(db.selectPRICE(selectedId).getItems())) {
				db.move("Base", selectedId, pos + 1);
				db.move("Base", adapter.getItemId(index), pos);
				index++;
			}
		}
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is acted on: request 0 inserts the MDBase from "MyData", request 1
		// updates it, and both then reload the list.
		if (resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			MDBase mdBase = (MDBase) extras.getSerializable("MyData");

			if (requestCode == 0)
				db.insertBase(mdBase);
			if (requestCode == 1)
				db.updateBase(mdBase);
			refreshList();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The three entries use ids 0, 2 and 3, which are the ids onContextItemSelected switches
		// on.
		menu.add(0, 0, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.copy_to);
		menu.add(0, 3, 0, R.string.delete);
	}

	@SuppressLint("WrongConstant")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MDBase mdBase;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case 0:
			// Edit from the menu follows the same request 1 path as a tap in edit mode.
			mdBase = db.selectPRICE(info.id);
			priceIntent.putExtra("MyData", mdBase);
			priceIntent.setFlags(1);
			startActivityForResult(priceIntent, 1);
			return true;
		case 1:
			selectedId = info.id;
			moveDialog.show();
			index = info.position+1;
			return true;
		case 2:
			// The copy dialog receives the row id in its arguments and is shown through the
			// framework fragment manager.
			DialogCopy copy = new DialogCopy();
			Bundle bundle = new Bundle();
			bundle.putLong("id", info.id);
			copy.setArguments(bundle);
			copy.show(getFragmentManager(), "ListText");
			return true;
		case 3:
			index = info.position;
			selectedId = info.id;
			// Copying the id into a final local ties the confirm button to the row picked now,
			// even if selectedId changes before the user answers.
			final long id = selectedId;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete_record);
			builder.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					db.selectPRICE(id).getItems();
					// On Yes the row is deleted and the list reloaded; No only closes the dialog.
					db.deleteText(id);
					refreshList();
				}
			});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

    @Override
    public void onBackPressed(){
        // When the journal has more than one entry the drawer may be open, so Back closes it
        // first.
        if(new Cache(this).getArray("journal").length > 1){
            if (drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawer(drawerList);
            else
                super.onBackPressed();
        }
        else
            super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
			break;
		}

		// False is returned for every item, including calc.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Logger.L("search");
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// An empty query restores the full list and the add button. Any other text shows the
		// price_search matches for this title and hides the add button.
		if (newText.length() == 0) {
			refreshList();
            addButton.setVisibility(View.VISIBLE);
		} else {
			adapter.items = db.price_search(title, newText);
			adapter.notifyDataSetChanged();
            addButton.setVisibility(View.GONE);
		}
		return false;
	}


	/**
	 * Adapter over the MDBase records on screen; the activity replaces its items list as a whole.
	 */
	final class TextItemAdapter extends BaseAdapter {
		ArrayList items;
		private LayoutInflater inflater;

		TextItemAdapter(Context context, ArrayList array) {
			inflater = LayoutInflater.from(context);
			items = array;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the record; getView and getItemId read items directly.
			return position;
		}

		public long getItemId(int position) {
			MDBase mdBase = (MDBase) items.get(position);
			// ListView passes this value as the id to the click listener and as info.id to the
			// context menu; a null entry gives 0.
			return mdBase != null ? mdBase.getID() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MDBase mdBase;

			// Only a missing row view is inflated; a recycled one is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_item, parent,false);
			}

			mdBase = (MDBase) items.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.Text);

			// In edit mode every row is shown white. Yellow marks a duplicate_text hit.
			if (!new Cache(context).getBoolean("edit")) {
				if (db.duplicate_text(
						nameId,
						mdBase.getText(),
						mdBase.getItems()))
					text.setTextColor(Color.YELLOW);
				else
					text.setTextColor(Color.WHITE);
			} else
				text.setTextColor(Color.WHITE);

			String line = mdBase.getText() + "\n" + mdBase.getPrice() + " "
					+ currency + " " + mdBase.getMeasure();
			// Rows are numbered from 1: position 0 shows "1. ", then the text, a newline, and the
			// price, currency and measure separated by spaces.
			text.setText(String.format("%s. %s", (position + 1), line));

			return convertView;
		}
	}

	final void refreshList() {
		// Loads the full list for this title again, dropping any search result, then shows the
		// empty view only if no rows remain.
		adapter.items = db.list_text_job(title);
		adapter.notifyDataSetChanged();

		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
		else 
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only selectedId and nameId are saved, under "Id" and "name_id".
		savedInstanceState.putLong("Id", selectedId);
		savedInstanceState.putLong("name_id", nameId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate, so the saved nameId replaces the value read from the intent
		// there.
		selectedId = savedInstanceState.getLong("Id");
		nameId = savedInstanceState.getLong("name_id");
	}
}
