/*
 * Shows the saved rows of the table named by the intent extra "table" in a RecyclerView and lets
 * the user pick, rename or delete them. A tap returns the row's _id as the extra "ID" with
 * RESULT_OK and finishes. A long press starts an action mode in which taps toggle rows into
 * selectedIds, a list the adapter shares to draw highlights. Rename goes through DialogNameFrag2
 * and comes back in onDialogResult; delete goes through a confirmation dialog; both end with
 * reset_action and updateList. The two database connections and the adapter's own connection are
 * opened in onCreate and closed in onDestroy.
 */
package ru.obvador.foreman.save_calc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class ListSave extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {
    Context mContext;
    DBSave mDBConnector;
    DBObjects mDBConnObj;
    TextView empty;
    MyListAdapter mAdapter;
    RecyclerView recyclerView;
    String table;
    /**
     * Callback code handed to the rename dialog and checked in onDialogResult to recognise a
     * rename result.
     */
    int UPDATE_NAME = 1;
    String filename;
    Menu menu1;
    private boolean isMultiSelect = false;
    /**
     * Ids of rows picked in action mode; the same list object is handed to the adapter, so its
     * highlighting follows this list.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private ActionMode actionMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_dummy_);
        mContext = this;
        mDBConnector = new DBSave(this);
        mDBConnObj = new DBObjects(this);

        table = getIntent().getStringExtra("table");

        // Initial load; onResume reloads again, so rows changed while the activity was paused are
        // shown.
        mAdapter = new MyListAdapter(this, mDBConnector.getAll(table));
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ListSave.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyListAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                // While in multi-select, a tap toggles the row's selection instead of returning a
                // result.
                if(isMultiSelect)
                    multiSelect(position);
                else {
                    // Returns the tapped row's _id to the caller under the extra "ID".
                    setResult(RESULT_OK, getIntent().putExtra("ID", id));
                    finish();
                }
            }
            @Override
            public void onItemLongClick(View v, int position, long id) {
                // The first long press starts a fresh selection and the action mode before
                // toggling, because multiSelect only records ids while actionMode is set.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = startActionMode(ListSave.this);
                    }
                }
                multiSelect(position);
            }
        });
        // The empty label stays visible only when the table has no rows.
        if(mAdapter.getItemCount() != 0)
            empty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
        mDBConnObj.close();
        mAdapter.onDestroy();
    }

    /**
     * Finishing the action mode triggers onDestroyActionMode, which clears the selection state and
     * the adapter highlights.
     */
    void reset_action(){
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Toggles the row's id in selectedIds, shows the count as the mode title and ends the mode
     * when the last id is removed. Rename (item 1) is hidden once more than one row is selected: 2
     * selected hides it, 1 shows it.
     */
    private void multiSelect(int position) {
        MDSave data = mAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID()))
                    selectedIds.remove(Long.valueOf(data.getID()));
                else
                    selectedIds.add(data.getID());
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    actionMode.finish();
                }
                mAdapter.setSelectedIds(selectedIds);
            }
        }
        menu1.findItem(1).setVisible(selectedIds.size() <= 1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<Long>());
    }

    @Override
    public void onDialogResult(String name, int callbackCode, int pos) {
        filename = name;
        if (callbackCode == UPDATE_NAME) {
            mDBConnector.rename(selectedIds.get(0),table,filename);
        }
        reset_action();
        updateList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        // 1 - rename, 2 - delete
        menu.add(0, 1, 0, R.string.rename).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, 2, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu needed no update here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Menu.FIRST equals 1, so the first case matches the rename item added in
        // onCreateActionMode.
        switch (item.getItemId()) {
            case Menu.FIRST:
                // Loads the current name of the selected row so the dialog opens with it filled
                // in.
                long id = selectedIds.get(0);
                filename = mDBConnector.select(id, table, "name") ;
                DialogNameFrag2 dialogName = new DialogNameFrag2(ListSave.this);
                dialogName.setOnDialogClickListener(this);
                dialogName.setArg(filename, UPDATE_NAME);
                dialogName.show();
                return true;
            case 2:
                DelDialog();
                return true;
            default:
                return false;
        }
    }

    private void DelDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        // The title includes the number of selected rows.
        alt_bld.setTitle(getString(R.string.delete)+" " + selectedIds.size() + " шт.?");
        alt_bld.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Deletes each selected row by _id before the mode is reset, since reset_action clears
            // selectedIds.
            for(long id : selectedIds)
                mDBConnector.deleteItem(table, id);
            reset_action();
            updateList();
        });

        alt_bld.setNegativeButton(R.string.no, (dialog, which) -> {});

        alt_bld.show();
    }

    /**
     * Replaces the adapter's list with a fresh query and shows or hides the empty label to match.
     */
    private void updateList() {
        mAdapter.setArrayMyData(mDBConnector.getAll(table));
        mAdapter.notifyDataSetChanged();
        if(mAdapter.getItemCount() != 0)
            empty.setVisibility(View.GONE);
        else
            empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the table name across recreation; onRestoreInstanceState reads it back.
        outState.putString("table", table);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        table = savedInstanceState.getString("table");
    }

    /**
     * Binds MDSave rows into save_item_ views, looks up each attached object's name through its
     * own DBObjects connection, and tints rows whose ids are in selectedIds.
     */
    public static class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        Context context;
        DBObjects mDBConnObj;
        private ItemListener listener;
        private ArrayList<MDSave> arrayMyData;
        private List<Long> selectedIds = new ArrayList<>();

        public MyListAdapter(Context ctx, ArrayList<MDSave> mDataList) {
            context = ctx;
            mDBConnObj = new DBObjects(ctx);
            setArrayMyData(mDataList);
        }

        /**
         * Closes the adapter's DBObjects connection; ListSave calls this from onDestroy.
         */
        public void onDestroy() {
            mDBConnObj.close();
        }

        /**
         * Replaces the backing list without notifying; callers follow up with
         * notifyDataSetChanged.
         */
        public void setArrayMyData(ArrayList<MDSave> data) {
            arrayMyData = data;
        }

        public void setOnItemClickListener(ItemListener listener) {
            this.listener = listener;
        }

        public MDSave getItem(int position) {
            return arrayMyData.get(position);
        }

        @Override
        public int getItemCount() {
            return arrayMyData.size();
        }

        /**
         * Stores the given list itself rather than a copy and redraws all rows so the highlights
         * match.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.save_item_,
                    parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            MDSave md = arrayMyData.get(position);
            // Numbering is 1-based, so position 0 shows "1. ".
            holder.num.setText(String.format(Locale.US, "%d. ", position + 1));
            holder.name.setText(md.getName());
            // The object label appears only for rows with a nonzero object, and its name is
            // fetched from DBObjects on every bind.
            if (md.getObject() != 0) {
                holder.object.setVisibility(View.VISIBLE);
                String ob = mDBConnObj.selectObject(md.getObject()).getName();
                holder.object.setText(String.format("%s: %s", context.getString(R.string.object), ob));
            }
            else
                holder.object.setVisibility(View.GONE);

            holder.date.setText(md.getDate());
            // The listeners capture the bound position and id and pass them back to ListSave's
            // ItemListener.
            holder.rootView.setOnClickListener(v -> {
                listener.onItemClick(holder.rootView, position, md.getID());
            });
            holder.rootView.setOnLongClickListener(v -> {
                listener.onItemLongClick(holder.rootView, position, md.getID());
                return true;
            });
            // The foreground tint marks selected rows; the transparent branch clears any tint left
            // on a recycled holder.
            if(selectedIds.contains(md.getID()))
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
            else
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }

        /**
         * Caches the row's views so binding avoids repeated findViewById lookups.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, num, object, date;
            FrameLayout rootView;
            
            MyViewHolder(View itemView) {
                super(itemView);
                num = itemView.findViewById(R.id.num);
                name = itemView.findViewById(R.id.name);
                object = itemView.findViewById(R.id.object);
                date = itemView.findViewById(R.id.date);
                rootView = itemView.findViewById(R.id.root_view);
            }     
        }

        /**
         * Callback for taps and long presses, carrying the adapter position and the row's _id.
         */
        public interface ItemListener {
            void onItemClick(View v, int position, long id);
            void onItemLongClick(View v, int position, long id);
        }
    }
}
