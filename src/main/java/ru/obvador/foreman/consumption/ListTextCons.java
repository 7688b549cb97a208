/*
 * Activity that lists the consumption entries stored under one parent item; the parent's id
 * arrives as the name_id extra, and its name becomes the title. Tapping a row opens Consumption
 * with the entry's id and name_id. A long press offers edit, through DialogTextPrefs with new_item
 * false, and delete after confirmation. A SearchView filters rows through base_search, and
 * updateList reapplies the current query so reloads keep the filter. DialogTextPrefs calls
 * onResume here after saving, which is how new or changed entries reach the list.
 */
package ru.obvador.foreman.consumption;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class ListTextCons extends BaseActivityDL
{
	ListView mListView;
	FloatingActionButton add;
	DBConsumption mDBConnector;
	myListAdapter mAdapter;
	Context mContext;
	long name_id;
	TextView empty;
	SearchView mSearchView;
	/**
	 * One Intent is reused for every row tap; its extras are overwritten on each click before
	 * Consumption starts.
	 */
	Intent Dis;
	/**
	 * Id of the last tapped or edited entry. It is saved across recreation with name_id and passed
	 * to new-entry dialogs, where DialogTextPrefs ignores it because new_item is true.
	 */
	long Id;


	@SuppressLint("InflateParams")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout content = findViewById(R.id.activity_frame);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		@SuppressLint("InflateParams") View mView = mInflater.inflate(R.layout.name_list, null, true);
		content.addView(mView);
		mContext = this;
		mDBConnector = new DBConsumption(this);
		Dis = new Intent(this, Consumption.class);
		// Defaults to 0 when the extra is missing; the title lookup and every query below use this
		// value.
		name_id = getIntent().getLongExtra("name_id", 0);
		setTitle(mDBConnector.selectITEM(name_id).getItems());
		add = findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);
		mAdapter = new myListAdapter(this, mDBConnector.base_search(name_id, ""));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);

		registerForContextMenu(mListView);
		empty = findViewById(R.id.empty);
		if(mAdapter.getCount() != 0) empty.setVisibility(View.GONE);
		// An item with no entries opens the new-entry dialog at once.
		if(mAdapter.getCount() == 0) Add(add);
	}

	AdapterView.OnItemClickListener itemListener = (adapterView, view, position, id) -> {
        Id = id;
        Dis.putExtra("id", Id);
        Dis.putExtra("name_id", name_id);
        startActivity(Dis);
	};

	public void Add(View v)
	{
		DialogTextPrefs dialogPrefs = new DialogTextPrefs();
		Bundle args = new Bundle();
		args.putLong("name_id", name_id);
		args.putLong("id", Id);
		args.putBoolean("new_item", true);
		dialogPrefs.setArguments(args);
		dialogPrefs.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(0, 1, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.delete);

	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is read when an action is chosen, so nothing has to be kept from
		// onCreateContextMenu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case 1:
            Id = info.id;
			DialogTextPrefs dialogPrefs = new DialogTextPrefs();
			Bundle args2 = new Bundle();
			args2.putLong("name_id", name_id);
			args2.putLong("id", Id);
			args2.putBoolean("new_item", false);
			dialogPrefs.setArguments(args2);
			dialogPrefs.show(getSupportFragmentManager(), null);
			return true;
		case 2:
			DelDialog(info.id);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) menuItem.getActionView();
        mSearchView.setOnQueryTextListener(onQueryTextListener);
		// Collapsing the search action restores the unfiltered list; expanding changes nothing.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mAdapter.setArrayMyData(mDBConnector.base_search(name_id, ""));
                mAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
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

	private void DelDialog(final long id)
	{
		// Создаем AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.delete_record);

		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Passes the entry id captured when the menu opened to deleteName, then reloads.
            mDBConnector.deleteName(id);
            updateList();
        });
		builder.setNegativeButton(R.string.no, (dialog, which) -> {});
		builder.show();
	}

	SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			getDealsFromDb(s);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			getDealsFromDb(s);
			return true;
		}

		// Empty text reloads through updateList and brings back the add button. Any other text
		// shows only matching rows and hides the add button, so new entries can only be added from
		// the unfiltered list.
		private void getDealsFromDb(String s) {
			if(s.length() == 0) {
                updateList();
                add.setVisibility(View.VISIBLE);
            }
			else {
                mAdapter.setArrayMyData(mDBConnector.base_search(name_id, s));
                mAdapter.notifyDataSetChanged();
                add.setVisibility(View.GONE);
            }
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and whenever DialogTextPrefs calls it after a save.
		updateList();
		UpdateDrawer();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	private void updateList() {
		mAdapter.setArrayMyData(mDBConnector.base_search(name_id, ""));
		mAdapter.notifyDataSetChanged();
		// The empty-state view is hidden while entries exist and shown again when none remain.
		empty.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
		// mSearchView is null until onCreateOptionsMenu has run, so early reloads skip the filter.
		// The empty view above is set from the full list, so three entries with a query matching
		// none show no rows and no empty view.
		if(mSearchView != null) {
            mAdapter.setArrayMyData(mDBConnector.base_search(name_id, mSearchView.getQuery().toString()));
            mAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * Same shape as the item adapter, but rows use base_item and show a running number before the
	 * entry name.
	 */
	static class myListAdapter extends BaseAdapter
	{
		LayoutInflater mLayoutInflater;
		ArrayList<MDBaseCons> arrayMyData;

		public myListAdapter(Context context, ArrayList<MDBaseCons> arrayData) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(arrayData);
		}

		public void setArrayMyData(ArrayList<MDBaseCons> arrayData) {
			arrayMyData = arrayData;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			MDBaseCons item = arrayMyData.get(position);

			if (item != null) {
				id= item.getID();
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.base_item, parent, false);
			}

			MDBaseCons item = arrayMyData.get(position);

			TextView text = convertView.findViewById(R.id.Text);
			// Numbers follow the current row order: position 0 named Sand shows "1. Sand", and a
			// filtered list is numbered again from 1.
			text.setText(String.format("%s. %s", (position + 1), item.getName()));

			return convertView;
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
        // name_id and Id survive recreation; onRestoreInstanceState runs after onCreate, so the
        // restored values replace the ones read from the intent.
        outState.putLong("name_id", name_id);
        outState.putLong("id", Id);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        Id = savedInstanceState.getLong("id");
	}

}
