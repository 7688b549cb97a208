/*
 * Lists the names returned by DBSmeta.listItemsJob and lets the user open, add, rename or delete
 * them. A tap sends the tapped name, the ids and the edit flag from the launching intent on to
 * ListText. The floating button and the rename choice in the context menu both open a
 * DialogNameFrag2, and its answer comes back through onDialogResult, where the request code tells
 * a new name from a rename. The field item carries the chosen name from the tap or long press to
 * the later dialog callback or delete confirmation, so it must be set before those run. onResume
 * reloads the list each time the screen returns to the front.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ListItems extends BaseActivityDL implements OnDialogClickListener{

	DBSmeta mDBConnector;
	ListView mListView;
	myListAdapter mAdapter;
	Context mContext;
	/**
	 * Table name handed to deleteItemPrice when a name is deleted from this screen.
	 */
	private static final String tab_JOB = "Base";
	/**
	 * Ids read from the launching intent, 0 when absent, and forwarded unchanged to ListText;
	 * name_id also picks the subtitle and the summed title.
	 */
	long object_id, main_id, name_id;
	/**
	 * When true the title shows the price caption instead of the sum for name_id; the flag is also
	 * forwarded to ListText.
	 */
	boolean edit;
	/**
	 * Name of the row last tapped or long-pressed; onDialogResult uses it as the old name on
	 * rename and DelDialog as the name to delete.
	 */
	String item;
	TextView empty;
	/**
	 * Request codes for the name dialog; UPDATE_ITEM is also the context menu id for rename, so
	 * one constant ties the menu choice to the dialog result.
	 */
	private static final int NEW_ITEM = 0, UPDATE_ITEM = 1;
	FloatingActionButton add;
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row view is cast straight to TextView, so this relies on the root of
			// smeta_list_item being that TextView.
			item = ((TextView)arg1).getText().toString();			
			startActivity(new Intent(mContext, ListText.class)
            	.putExtra("item", item)
            	.putExtra("edit", edit)
            	.putExtra("name_id", name_id)
            	.putExtra("main_id", main_id)
            	.putExtra("object_id", object_id));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// name_list is inflated and added into activity_frame first, because the lookups below for
		// add, list and empty find views inside it.
		FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(R.layout.name_list, null, true);
		mFrameLayout.addView(mainView);
		mContext = this;
    	mDBConnector = new DBSmeta(mContext);
    	// Missing extras fall back to 0 and false.
    	object_id = getIntent().getLongExtra("object_id", 0);
    	main_id = getIntent().getLongExtra("main_id", 0);
		name_id = getIntent().getLongExtra("name_id", 0);
		edit = getIntent().getBooleanExtra("edit", false);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
		add = (FloatingActionButton)findViewById(R.id.add);
		mListView = (ListView) findViewById(R.id.list);
		// Ties the floating button to the list's scrolling.
		add.attachToListView(mListView);
		mAdapter = new myListAdapter(mContext, mDBConnector.listItemsJob());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemListener);
		// Registering the list makes a long press build the menu in onCreateContextMenu.
		registerForContextMenu(mListView);
		empty = (TextView)findViewById(R.id.empty);
        // Only hides the label here; updateList, which onResume calls, can also show it again when
        // the list becomes empty.
        if (mAdapter.getCount() != 0) empty.setVisibility(View.GONE);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Title and list are recomputed on every return, so changes made in ListText or Price show
        // up without restarting this screen.
        if (edit) setTitle(R.string.title_price);
        else setTitle(mDBConnector.SumTitleJob(name_id));
        updateList();
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Closes the connection opened in onCreate; no database call may follow it.
	    mDBConnector.close();
	}
	
	/**
	 * Opens the name dialog empty and in NEW_ITEM mode, with the keyboard set to capital letters.
	 */
	public void Add (View v) {
		DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
		dialogNameFrag.setOnDialogClickListener(this);
		dialogNameFrag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dialogNameFrag.setArg(getString(R.string.item_), "", NEW_ITEM);
		dialogNameFrag.show();
	}

	@Override
	public void onDialogResult(String result, int code, int mode) {
		// The duplicate check runs before either branch, so an existing name stops both adding and
		// renaming and leaves the list as it was.
		if (mDBConnector.duplicate_item_job(result)) {
			ViewUtils.toastLong(this, R.string.error_section_exists);
			return;
		}
		if (code == NEW_ITEM) {
			// No row is written here; Price receives an MDPrice with id -1, the typed name, two
			// empty strings and "0".
			MDPrice MData = new MDPrice(-1, result, "", "", "0");
			startActivity(new Intent(mContext, Price.class).putExtra("MyData", MData));
		}
		if (code == UPDATE_ITEM) {
			// Renames in two places using item as the old name, so item must still hold the name
			// picked in the context menu.
			mDBConnector.updateItemJob(item, result);
			mDBConnector.updateItemSmeta(item, result);			
		}
		// Reloads at once after a rename; after a new name onResume reloads again when Price
		// returns.
		updateList();		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Ids 1 and 2 are the values matched in onContextItemSelected.
	    menu.add(0, UPDATE_ITEM, 0, R.string.rename);        
	    menu.add(0, 2, 0, R.string.delete);  
	}
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuInfo;
	    menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();	    
	    // Captures the long-pressed name before branching, so rename and delete both act on it.
	    item = ((TextView)menuInfo.targetView).getText().toString();
	    switch (aItem.getItemId()) {
	    case UPDATE_ITEM:
	    	DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
	    	dialogNameFrag.setOnDialogClickListener(this);
	    	// Prefills the dialog with the current name.
	    	dialogNameFrag.setArg(getString(R.string.item_), item, UPDATE_ITEM);
	    	dialogNameFrag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	    	dialogNameFrag.show();	       
	        return true;
	    case 2:
	    	DelDialog();
	        return true;
	    default:
	        return super.onContextItemSelected(aItem);
		}
	}
	
	private void DelDialog()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.delete_record);
		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which) {
		    	// Deletes by name rather than by id, then refreshes so the row disappears.
		    	mDBConnector.deleteItemPrice(tab_JOB, item);
		    	updateList();
		    }
		});
		adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//Ничего не делать
				
			}
		});
		adb.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.calc) new CalcVar(this);
		// Returns false even after opening the calculator, so the selection is not reported as
		// handled.
		return false;
	}
	
	private void updateList() {
        // Swaps in a fresh query result instead of editing the old list, notifies the ListView,
        // then shows the empty label only when the count is 0.
        mAdapter.setArrayMyData(mDBConnector.listItemsJob());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() != 0) empty.setVisibility(View.GONE);
        else empty.setVisibility(View.VISIBLE);
    }
	
	@Override
		protected void onSaveInstanceState(Bundle outState) {
		   // Keeps name_id, item and edit across recreation; onRestoreInstanceState runs after
		   // onCreate and overwrites the values read from the intent, so a pending rename or
		   // delete still has its target name.
		   super.onSaveInstanceState(outState);
		   outState.putLong("name_id", name_id);
		   outState.putString("item", item);
		   outState.putBoolean("edit", edit);
		}
		 
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
		   super.onRestoreInstanceState(savedInstanceState);
		   name_id = savedInstanceState.getLong("name_id");
		   item = savedInstanceState.getString("item");
		   edit = savedInstanceState.getBoolean("edit");
		}
	
	/**
	 * Adapter over a list of name strings, one TextView row per entry.
	 */
	static class myListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<String> arrayMyData;

        myListAdapter(Context context, ArrayList<String> arrayMyData) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }
        /**
         * Only swaps the reference; the caller must then call notifyDataSetChanged.
         */
        void setArrayMyData(ArrayList<String> arrayMyData) {
            this.arrayMyData = arrayMyData;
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
            String item = arrayMyData.get(position);
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is passed in.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.smeta_list_item, parent, false);
            }
            
            String item = arrayMyData.get(position);
            
            TextView Text = (TextView)view.findViewById(R.id.Text);
            // The "%s" format turns a null entry into the text null instead of throwing.
            Text.setText(String.format("%s", item));
            
            return view;
        }
	}
}
