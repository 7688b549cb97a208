/*
 * Activity that lists consumption items from DBConsumption.list_items and lets the user open, add,
 * edit or delete them. Tapping a row opens ListTextCons for that item. A long press opens a
 * context menu whose edit and delete actions act on the item remembered in name_id: editing and
 * adding go through DialogItemPrefs, and deleting happens after a yes/no AlertDialog. The list
 * reloads in onResume and after a delete, and one DBConsumption connection stays open until
 * onDestroy.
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

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class ListItemsCons extends BaseActivityDL
{
	ListView mListView;
	FloatingActionButton add;
	DBConsumption mDBConnector;
	myListAdapter mAdapter;
	Context mContext;
	/**
	 * Id of the last tapped or long-pressed item, starting at 0; it carries the context menu's
	 * target to the action chosen later, and Add passes it along as well.
	 */
	long name_id;
	TextView empty;

	@SuppressLint("InflateParams")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout content = findViewById(R.id.activity_frame);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// With a null root the attach flag has no effect, so the inflated layout is added to the
		// base activity's frame by hand.
		View mView = mInflater.inflate(R.layout.name_list, null, true);
		content.addView(mView);
		mContext = this;
		mDBConnector = new DBConsumption(this);
		add = findViewById(R.id.add);
		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);
		mAdapter = new myListAdapter(mContext, mDBConnector.list_items());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);
		empty = findViewById(R.id.empty);
		// Here the empty-state view is only hidden; updateList also makes it visible again when
		// the list empties.
		if(mAdapter.getCount() != 0) empty.setVisibility(View.GONE);
	}

	/**
	 * The id given to the listener is the record id from myListAdapter.getItemId, not the row
	 * position.
	 */
	AdapterView.OnItemClickListener itemListener = (adapterView, view, position, id) -> {
		name_id = id;
		startActivity(new Intent(mContext, ListTextCons.class)
				.putExtra("name_id", name_id));
	};

	public void Add(View v)
	{
		DialogItemPrefs dialogPrefs = new DialogItemPrefs();
		Bundle args = new Bundle();
		args.putLong("name_id", name_id);
		args.putBoolean("new_item", true);
		dialogPrefs.setArguments(args);
		dialogPrefs.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Stored now because onContextItemSelected runs later and reads name_id rather than the
		// menu info.
		name_id = info.id;
		menu.add(0, 1, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.delete);

	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			DialogItemPrefs dialogPrefs = new DialogItemPrefs();
			Bundle args2 = new Bundle();
			args2.putLong("name_id", name_id);
			args2.putBoolean("new_item", false);
			dialogPrefs.setArguments(args2);
			dialogPrefs.show(getSupportFragmentManager(), null);
			return true;
		case 2:
			DelDialog();
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void DelDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_record);
        
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Deletes the id captured at the long press, then rebuilds the list and the empty view
            // from the database.
            mDBConnector.deleteItem(name_id);
            updateList();
        });
        
        builder.setNegativeButton(R.string.no, (dialog, which) -> {});
        builder.show();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.open_calc:
			// JOURNAL is set before JournalName starts with this class's name;
			// FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack once the user
			// leaves it.
			JOURNAL = 1;
			startActivity(new Intent(this, JournalName.class)
                    .putExtra("journal", this.getClass().getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			break;
		}

		// false is returned for every item, including the two handled above.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first display queries the database twice, and
		// changes saved while another activity was on top show up on return.
		updateList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	private void updateList() {
		mAdapter.setArrayMyData(mDBConnector.list_items());
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount() != 0) empty.setVisibility(View.GONE);
		else empty.setVisibility(View.VISIBLE);
	}

	/**
	 * Adapter over a list of MDBaseCons that shows each item's getItems text in a smeta_list_item
	 * row.
	 */
	static class myListAdapter extends BaseAdapter
	{
		LayoutInflater mLayoutInflater;
		ArrayList<MDBaseCons> arrayMyData;

		public myListAdapter(Context context, ArrayList<MDBaseCons> arrayData) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(arrayData);
		}

		/**
		 * Only replaces the list reference; callers must call notifyDataSetChanged afterwards.
		 */
		public void setArrayMyData(ArrayList<MDBaseCons> arrayData) {
			arrayMyData = arrayData;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record; the listeners here work from getItemId
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// A null entry yields 0; otherwise the record's ID, which ListView reports to item
			// clicks and to AdapterContextMenuInfo.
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
				// Rows are recycled: a view is inflated only when none is offered, and its text is
				// rewritten every time.
				convertView = mLayoutInflater.inflate(R.layout.smeta_list_item, parent, false);
			}
			MDBaseCons item = arrayMyData.get(position);
			TextView text = convertView.findViewById(R.id.Text);
			text.setText(String.format("%s", item.getItems()));

			return convertView;
		}
	}

}
