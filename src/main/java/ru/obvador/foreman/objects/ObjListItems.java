/*
 * Lists the item names returned by listItemsJob and lets the user open, add, rename or delete one.
 * onCreate reads the object, main and name ids and an edit flag from the launching Intent and
 * fills the adapter. onResume reloads the list, so changes made in screens launched from here show
 * on return. Adding and renaming both use DialogNameFrag2, whose answer arrives in onDialogResult
 * tagged NEW_ITEM or UPDATE_ITEM. The long-pressed row's text is kept in item so that the rename
 * and delete callbacks, which fire later, know their target; a tap passes the name and the ids on
 * to ObjListText.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ObjListItems extends BaseActivityDL implements OnDialogClickListener {
    /**
     * Request codes handed to DialogNameFrag2 and echoed back as code in onDialogResult, which
     * chooses between opening Price and renaming by them.
     */
    private static final int NEW_ITEM = 0;
    private static final int UPDATE_ITEM = 1;
    /**
     * Table name given to deleteItemPrice when a row is deleted.
     */
    private static final String tab_JOB = "Base";
    FloatingActionButton add;
    Context mContext;
    /**
     * Taken from the launching Intent, with 0 when an extra is absent; name_id feeds the subtitle
     * and title, while all three are forwarded to ObjListText and saved across recreation.
     */
    long object_id, main_id, name_id;
    TextView empty;
    /**
     * Name of the row last long-pressed or tapped; it is set before the rename or delete dialog
     * opens and read when that dialog answers, so it must survive that gap.
     */
    String item;
    ListView mListView;
    DBSmeta mDBConnector;
    myListAdapter mAdapter;
    /**
     * When true the title is the fixed price title instead of SumTitleJob's text; it is also
     * passed on to ObjListText.
     */
    boolean edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout mFrameLayout = findViewById(R.id.activity_frame);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Puts name_list inside the frame supplied by the base activity; the list, button and
        // empty view are looked up only after this.
        mFrameLayout.addView(mLayoutInflater.inflate(R.layout.name_list, null, true));
        mContext = this;
        mDBConnector = new DBSmeta(mContext);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        // The subtitle is set once here from the name record for name_id and is not refreshed in
        // onResume.
        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
        add = findViewById(R.id.add);
        mListView = findViewById(R.id.list);
        // Ties the floating add button to the list's scrolling.
        add.attachToListView(mListView);
        mAdapter = new myListAdapter(mContext, mDBConnector.listItemsJob());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemListener);
        registerForContextMenu(mListView);
        empty = findViewById(R.id.empty);
        // Only hides the empty view here; updateList in onResume sets it either way, so an empty
        // list shows it then.
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is recomputed on every resume, so text taken from the database is current
        // after returning from another screen.
        if (edit) {
            setTitle(R.string.title_price);
        } else {
            setTitle(mDBConnector.SumTitleJob(name_id));
        }
        // This reload is what shows a name added through Price, since onDialogResult only launches
        // that screen for a new entry.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        mDBConnector.close();
    }


    /**
     * Opens an empty name dialog tagged NEW_ITEM; the typed name comes back through
     * onDialogResult.
     */
    public void Add(View view) {
        DialogNameFrag2 add = new DialogNameFrag2(this);
        add.setOnDialogClickListener(this);
        // Asks the keyboard for capital letters; the text is not upper-cased by this class.
        add.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        add.setArg(getString(R.string.item_),"",NEW_ITEM);
        add.show();
    }

    /**
     * Handles both dialogs: a name for which duplicate_item_job returns true is refused with a
     * toast before either branch runs, and nothing is changed or reloaded.
     */
    @Override
    public void onDialogResult(String edittext, int code, int mode) {

        if (mDBConnector.duplicate_item_job(edittext)) {
            ViewUtils.toastLong(this,R.string.error_section_exists);
            return;
        }
        if (code==NEW_ITEM) {
            // No row is written here: an MDPrice built from -1, the typed name, two empty strings
            // and "0" is sent to Price under the key MyData.
            MDPrice data = new MDPrice(-1, edittext, "", "", "0");
            startActivity(new Intent(mContext, Price.class).putExtra("MyData", data));
        }
        if (code==UPDATE_ITEM) {
            // Renames from the old name held in item to the typed text, through both update calls.
            mDBConnector.updateItemJob(item, edittext);
            mDBConnector.updateItemSmeta(item, edittext);
        }
        // For NEW_ITEM this method stores nothing, so the list can only change after onResume
        // reloads it.
        updateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 1 and 2 are the cases handled in onContextItemSelected.
        menu.add(Menu.NONE, 1, 0, R.string.rename);
        menu.add(Menu.NONE, 2, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored before the switch because the rename and delete dialogs answer later; it relies
        // on the row view itself being a TextView. The parameter shadows the field, hence
        // this.item.
        this.item = ((TextView) info.targetView).getText().toString();
        switch (item.getItemId()) {
            case 1:
                DialogNameFrag2 add = new DialogNameFrag2(this);
                add.setOnDialogClickListener(this);
                // Pre-fills the dialog with the current name and tags it UPDATE_ITEM.
                add.setArg(getString(R.string.item_), this.item, UPDATE_ITEM);
                add.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                add.show();
                return true;
            case 2:
                DelDialog();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Yes deletes the row named in item from tab_JOB and reloads; No only closes the dialog.
     */
    private void DelDialog() {
        AlertDialog.Builder builder1;
        builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.delete_record);
        builder1.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDBConnector.deleteItemPrice(tab_JOB, item);
                updateList();
            }
        });
        builder1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder1.show();
    }

    /**
     * A tap also overwrites item, then opens ObjListText for that name with the ids and the edit
     * flag.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            item = ((TextView) v).getText().toString();
            startActivity(new Intent(mContext, ObjListText.class)
                    .putExtra("item", item).putExtra("edit", edit).putExtra("name_id", name_id)
                    .putExtra("main_id", main_id).putExtra("object_id", object_id));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the calc entry is handled, and false is returned for every entry, calc included.
        if (item.getItemId()==R.id.calc)
            new CalcVar(this);
        return false;
    }

    /**
     * Replaces the adapter's list with a fresh query instead of editing the old one, then shows or
     * hides the empty view to match the count.
     */
    private void updateList() {
        mAdapter.setArrayMyData(mDBConnector.listItemsJob());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
        else
            empty.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the list reference exactly as given and shows one name per row.
     */
    static class myListAdapter extends BaseAdapter {
        ArrayList<String> arrayMyData;
        LayoutInflater mLayoutInflater;

        myListAdapter(Context context, ArrayList<String> arrayMyData) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        /**
         * Replaces the reference only; callers must call notifyDataSetChanged afterwards, as
         * updateList does.
         */
        void setArrayMyData(ArrayList<String> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        // Gets the number of data in the list
        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        // Returns the position itself as the item
        @Override
        public Object getItem(int i) {
            return i;
        }

        // Row ids are not used; always 0
        @Override
        public long getItemId(int i) {
            String text = arrayMyData.get(i);
            if (text!=null) {
                return 0;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when given one; inflating without attaching leaves adding the
            // row to the ListView.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.smeta_list_item, viewGroup, false);
            }
            // Set text to the TextView
            String text = arrayMyData.get(i);
            final TextView secText = view.findViewById(R.id.Text);
            // A null entry would be shown as the text "null".
            secText.setText(String.format("%s", text));
            return view;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the launch ids, the edit flag and the pending row name, so a rename or delete
        // confirmed after recreation still has its target.
        super.onSaveInstanceState(outState);
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);
        outState.putLong("name_id", name_id);
        outState.putString("item", item);
        outState.putBoolean("edit", edit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart and before onResume, so onResume's title uses these
        // values, while the subtitle and list built in onCreate used the Intent's.
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
        name_id = savedInstanceState.getLong("name_id");
        item = savedInstanceState.getString("item");
        edit = savedInstanceState.getBoolean("edit");
    }

}
