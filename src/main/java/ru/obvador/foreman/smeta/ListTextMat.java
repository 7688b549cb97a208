/*
 * Activity that lists the material records db.list_text_mat returns for the title in the "item"
 * extra, with search, add, edit, copy, delete and reorder against the Base_materials table. A tap
 * opens the record in the Base editor when the cached "edit" flag is on; otherwise it passes the
 * record to SmetaMatInsert with the current name_id. Editor results return through
 * onActivityResult, are inserted or updated in DBSmeta, and refreshList then reloads the adapter.
 * onResume reloads as well. The fields selectedId and index carry the chosen row from the context
 * menu to the up and down handlers.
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
import ru.obvador.foreman.other.Units;

public class ListTextMat extends AppCompatActivity implements SearchView.OnQueryTextListener {
	DBSmeta db;
	ListView list, drawerList;
	MatItemAdapter adapter;
	TextView emptyView;
	Button addButton;

	String title, currency;
	Context context;
	ListView.OnItemClickListener itemClickListener;

	Dialog moveDialog;
    DrawerLayout drawerLayout;
    Button drawerButton;
	/**
	 * up and down read index as a 1-based row number, so the chosen row sits at adapter position
	 * index - 1.
	 */
	int index;
	/**
	 * selectedId is the id of the last row tapped or picked in the context menu. nameId comes from
	 * the "name_id" extra and defaults to 0.
	 */
	long selectedId, nameId;

	/**
	 * A single intent to Base serves add and edit; its flags are set to 0 or 1 to match the
	 * request code before it starts.
	 */
	Intent matIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.name_list_drawer);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);

        // A fresh start fills the drawer here; onResume fills it on every resume as well.
        if(savedInstanceState == null)
            UpdateDrawer();

        matIntent = new Intent(this, Base.class);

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

		// The adapter keeps the list it is given; refreshList and onQueryTextChange swap it out.
		adapter = new MatItemAdapter(this, db.list_text_mat(title));
		list.setAdapter(adapter);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
				selectedId = id;

				// In edit mode the record opens in Base as request 1; otherwise SmetaMatInsert
				// receives nameId and the row id.
				if (new Cache(context).getBoolean("edit")) {
					MDBase mdBase = db.selectBASE(selectedId);
					matIntent.putExtra("MyData", mdBase);
					matIntent.setFlags(1);
					startActivityForResult(matIntent, 1);
				} else {

					Intent intent = new Intent(context, SmetaMatInsert.class);
					intent.putExtra("name_id", nameId);
					intent.putExtra("id", selectedId);
					startActivity(intent);
				}

			}
		};

		list.setOnItemClickListener(itemClickListener);
		// A long press opens the context menu, which receives the row's position and id through
		// AdapterContextMenuInfo.
		registerForContextMenu(list);

		LayoutInflater inflater = LayoutInflater.from(this);
		View myView = inflater.inflate(R.layout.move, null);

		// The move dialog is built once, with no title and a transparent window background.
		moveDialog = new Dialog(this);
		moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (moveDialog.getWindow() != null)
			moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		moveDialog.setContentView(myView);

		emptyView = (TextView) findViewById(R.id.empty);
		// emptyView starts out visible and is hidden here only if rows were loaded.
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
        UpdateDrawer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSmeta helper opened in onCreate.
		db.close();
	}

	public void Add(View view) {
		// Flag 0 with request 0 means add: onActivityResult inserts the record that Base returns.
		matIntent.setFlags(0);
		startActivityForResult(matIntent.putExtra("item", title), 0);
	}

    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    /**
     * The drawer is usable only if the cached journal has more than one entry and edit mode is
     * off; otherwise its button is hidden and the drawer stays locked closed.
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
		// Without item_job, the swap works on adapter positions. Example: index 2 sends position 1
		// to 1 and position 0 to 2, and index drops to 1. At index 1 nothing moves.
		if (!db.item_job(nameId)) {
			if (index != 1) {
				db.move("Base_materials", adapter.getItemId(index - 1), index - 1);
				db.move("Base_materials", adapter.getItemId(index - 2), index);
				index--;
			}
		} else {
			// With item_job true, the record's stored pos_text is its position; it moves to pos -
			// 1 and the adapter row above it takes pos.
			int pos = db.selectBASE(selectedId).getPos_text();
			if (pos != 1) {
				db.move("Base_materials", selectedId, pos - 1);
				db.move("Base_materials", adapter.getItemId(index - 2), pos);
				index--;
			}
		}
		refreshList();
	}

	public void down(View v) {
		if (!db.item_job(nameId)) {
			// An index equal to the adapter count is the bottom row. Example with 4 rows and index
			// 3: position 2 goes to 4, position 3 goes to 3, and index becomes 4.
			if (index != adapter.getCount()) {
				db.move("Base_materials", adapter.getItemId(index - 1), index + 1);
				db.move("Base_materials", adapter.getItemId(index), index);
				index++;
			}
		} else {
			int pos = db.selectBASE(selectedId).getPos_text();
			// Here the bottom limit is LenIBaseMat of the record's items value.
			if (pos != db.LenIBaseMat(db.selectBASE(selectedId).getItems())) {
				db.move("Base_materials", selectedId, pos + 1);
				db.move("Base_materials", adapter.getItemId(index), pos);
				index++;
			}
		}
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is acted on: request 0 inserts the MDBase from "MyData", request 1
		// updates it, and the list is reloaded.
		if (resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			MDBase mdBase = (MDBase) extras.getSerializable("MyData");

			if (requestCode == 0)
				db.insertBaseMat(mdBase);
			if (requestCode == 1)
				db.updateBaseMat(mdBase);
			refreshList();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menu ids 0, 2 and 3 are the ones handled in onContextItemSelected.
		menu.add(0, 0, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.copy_to);
		menu.add(0, 3, 0, R.string.delete);
	}

	@SuppressLint("WrongConstant")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MDBase mdBase;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
			case 0:
				// Edit from the menu takes the same request 1 path as a tap in edit mode.
				mdBase = db.selectBASE(info.id);
				matIntent.putExtra("MyData", mdBase);
				matIntent.setFlags(1);
				startActivityForResult(matIntent, 1);
				return true;
			case 1:
				selectedId = info.id;
				moveDialog.show();
				index = info.position+1;
				return true;
			case 2:
				// The material copy dialog receives the row id as its "id" argument.
				DialogCopyMat copy = new DialogCopyMat();
				Bundle bundle = new Bundle();
				bundle.putLong("id", info.id);
				copy.setArguments(bundle);
				copy.show(getFragmentManager(), "ListTextMat");
				return true;
			case 3:
				index = info.position;
				selectedId = info.id;
				// A final copy of the id keeps the confirmation bound to the row picked now, even
				// if selectedId changes later.
				final long id = selectedId;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.delete_record);
				builder.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.selectBASE(id).getItems();
						// On Yes the record is deleted and the list reloaded; No only closes the
						// dialog.
						db.deleteTextMat(id);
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
        // When the journal drawer can be in use, Back first closes it if it is open.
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
		// Only calc is handled, and false is returned for every item.
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
			break;
		}

		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Clearing the query reloads the full list and shows the add button. Other text shows the
		// base_search_mat matches for this title and hides the button.
		if (newText.length() == 0) {
			refreshList();
            addButton.setVisibility(View.VISIBLE);
		} else {
			adapter.items = db.base_search_mat(title, newText);
			adapter.notifyDataSetChanged();
            addButton.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Adapter over the MDBase rows on screen; the activity replaces its items list as a whole.
	 */
	final class MatItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList items;

		MatItemAdapter(Context context, ArrayList array) {
			inflater = LayoutInflater.from(context);
			items = array;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the record; the other methods read items directly.
			return position;
		}

		public long getItemId(int position) {
			MDBase mdBase = (MDBase) items.get(position);
			// ListView passes this value as the id for clicks and for the context-menu info; a
			// null entry gives 0.
			return mdBase != null ? mdBase.getID() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a missing row view is inflated; recycled ones are reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_item, parent, false);
			}

			MDBase mdBase = (MDBase) items.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.Text);

			if (!new Cache(context).getBoolean("edit")) {
				// The duplicate check reads name_id from Cache, not the nameId field. In edit mode
				// every row is shown white.
				if (db.duplicate_text_mat(new Cache(context).getLong("name_id"), mdBase.getText(), mdBase.getItems()))
					text.setTextColor(Color.YELLOW);
				else
					text.setTextColor(Color.WHITE);
			} else
				text.setTextColor(Color.WHITE);


			String line = mdBase.getText() + "\n" + mdBase.getPrice() + " "
					+ currency + " " + mdBase.getMeasure();
			// Numbering starts at 1: position 4 shows "5. ", then the text, a newline, and the
			// price, currency and measure.
			text.setText(String.format("%s. %s", (position + 1), line));

			return convertView;
		}
	}

	final void refreshList() {
		// Loads the full list again, replacing any search result, and shows the empty view only if
		// nothing came back.
		adapter.items = db.list_text_mat(title);
		adapter.notifyDataSetChanged();

		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
		else 
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// selectedId and nameId are saved under "Id" and "name_id".
		savedInstanceState.putLong("Id", selectedId);
		savedInstanceState.putLong("name_id", nameId);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedId = savedInstanceState.getLong("Id");
		// Restore runs after onCreate, so the saved nameId overrides the value taken from the
		// intent.
		nameId = savedInstanceState.getLong("name_id");
	}

}
