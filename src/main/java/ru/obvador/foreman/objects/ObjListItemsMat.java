/*
 * Lists the material item names returned by listItemsMat and lets the user open, add, rename or
 * delete one. Launch ids and an edit flag come from the Intent in onCreate, and each onResume
 * reloads the list and title so edits made in the launched screens appear on return.
 * DialogNameFrag2 serves both adding and renaming; its result reaches onDialogResult tagged
 * NEW_ITEM or UPDATE_ITEM. The long-pressed row's text is held in item until the rename or delete
 * dialog answers, and a tap forwards the name with the ids to ObjListTextMat.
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
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class ObjListItemsMat extends BaseActivityDL implements OnDialogClickListener {
    /**
     * Echoed back as code in onDialogResult, where they select between launching Base and
     * renaming.
     */
    private static final int NEW_ITEM = 0;
    private static final int UPDATE_ITEM = 1;
    /**
     * Materials table name passed to deleteItemPrice.
     */
    private static final String tab_MAT = "Base_materials";
    FloatingActionButton add;
    Context mContext;
    /**
     * Read from the Intent with 0 as the fallback; only name_id is used directly, for subtitle and
     * title, and all three are passed on to ObjListTextMat.
     */
    long object_id, main_id, name_id;
    TextView empty;
    /**
     * Row name captured from a long press or tap and read later by the rename and delete
     * callbacks.
     */
    String item;
    ListView mListView;
    DBSmeta mDBConnector;
    myListAdapter mAdapter;
    /**
     * Selects the fixed price title over SumTitleMat's text in onResume, and is forwarded to
     * ObjListTextMat.
     */
    boolean edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout mFrameLayout = findViewById(R.id.activity_frame);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base activity supplies activity_frame; name_list is added into it before any of its
        // views are looked up.
        mFrameLayout.addView(mLayoutInflater.inflate(R.layout.name_list, null, true));
        mContext = this;
        mDBConnector = new DBSmeta(mContext);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        // Set once from the name record for name_id; onResume does not update it.
        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
        add = findViewById(R.id.add);
        mListView = findViewById(R.id.list);
        // Links the add button to the list's scrolling.
        add.attachToListView(mListView);
        mAdapter = new myListAdapter(mContext, mDBConnector.listItemsMat());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemListener);
        registerForContextMenu(mListView);
        empty = findViewById(R.id.empty);
        // Leaves the empty view as laid out when the list is empty; updateList in onResume decides
        // its final state.
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so database-derived text is current.
        if (edit) {
            setTitle(R.string.title_price);
        } else {
            setTitle(mDBConnector.SumTitleMat(name_id));
        }
        // Picks up any row added through Base, since a new name is not stored in onDialogResult.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DBSmeta connection opened in onCreate.
        mDBConnector.close();
    }

    /**
     * Starts the add flow with a blank dialog tagged NEW_ITEM; the result lands in onDialogResult.
     */
    public void Add(View view) {
        DialogNameFrag2 add = new DialogNameFrag2(this);
        add.setOnDialogClickListener(this);
        // Requests capital letters from the keyboard without changing the text itself.
        add.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        add.setArg(getString(R.string.item_),"",NEW_ITEM);
        add.show();
    }

    /**
     * Shared by both dialogs: when duplicate_item_mat returns true, a hard-coded toast is shown
     * and the method returns before any branch or reload.
     */
    @Override
    public void onDialogResult(String edittext, int code, int mode) {

        if (mDBConnector.duplicate_item_mat(edittext)) {
            Toast.makeText(this, "Такой раздел уже существует!",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (code==NEW_ITEM) {
            // Nothing is saved here; an MDPrice of -1, the typed name, two empty strings and "0"
            // goes to Base under the key MyData.
            MDPrice data = new MDPrice(-1, edittext, "", "", "0");
            startActivity(new Intent(mContext, Base.class).putExtra("MyData", data));
        }
        if (code==UPDATE_ITEM) {
            // Both calls change the old name held in item to the typed text.
            mDBConnector.updateItemMat(item, edittext);
            mDBConnector.updateItemSmetaMat(item, edittext);
        }
        // Runs for both codes; after NEW_ITEM the list is unchanged until the onResume reload.
        updateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 1 and 2 match the switch cases in onContextItemSelected.
        menu.add(Menu.NONE, 1, 0, R.string.rename);
        menu.add(Menu.NONE, 2, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Captured before the switch because both dialogs answer later; it assumes the row view is
        // a TextView. this.item is needed because the parameter shares the name.
        this.item = ((TextView) info.targetView).getText().toString();
        switch (item.getItemId()) {
            case 1:
                DialogNameFrag2 add = new DialogNameFrag2(this);
                add.setOnDialogClickListener(this);
                // The rename dialog opens holding the current name, tagged UPDATE_ITEM.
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
     * Confirming deletes the row named in item from tab_MAT and refreshes; declining only
     * dismisses.
     */
    private void DelDialog() {
        AlertDialog.Builder builder1;
        builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.delete_record);
        builder1.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDBConnector.deleteItemPrice(tab_MAT, item);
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
     * Records the tapped name in item and opens ObjListTextMat with it, the edit flag and the
     * three ids.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            item = ((TextView) v).getText().toString();
            startActivity(new Intent(mContext, ObjListTextMat.class)
                    .putExtra("edit", edit).putExtra("item", item).putExtra("name_id", name_id)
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
        // Opens CalcVar for the calc entry; every call returns false, calc included.
        if (item.getItemId()==R.id.calc)
            new CalcVar(this);
        return false;
    }

    /**
     * Installs a new list from listItemsMat, notifies the adapter, then syncs the empty view with
     * the count.
     */
    private void updateList() {
        mAdapter.setArrayMyData(mDBConnector.listItemsMat());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
        else
            empty.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the given list reference as is and renders each entry as one text row.
     */
    static class myListAdapter extends BaseAdapter {
        ArrayList<String> arrayMyData;
        LayoutInflater mLayoutInflater;

        myListAdapter(Context context, ArrayList<String> arrayMyData) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        /**
         * Swaps the reference only; notifyDataSetChanged must follow, as in updateList.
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
            // Inflates a row only when no recycled view is passed; attach is false so the ListView
            // adds it itself.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.smeta_list_item, viewGroup, false);
            }
            // Set text to the TextView
            String text = arrayMyData.get(i);
            final TextView secText = view.findViewById(R.id.Text);
            // A null entry would appear as "null".
            secText.setText(String.format("%s", text));
            return view;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving item lets a rename or delete still find its row after the activity is recreated.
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
        // Restored after onStart and before onResume, so onResume sees these values; the subtitle
        // and list from onCreate came from the Intent.
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
        name_id = savedInstanceState.getLong("name_id");
        item = savedInstanceState.getString("item");
        edit = savedInstanceState.getBoolean("edit");
    }

}
