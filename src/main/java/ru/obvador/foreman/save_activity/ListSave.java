/*
 * Screen that lists the saved rows of one table, named by the "table" intent extra, newest first.
 * A tap sends the row's id back to the caller as the "ID" extra with RESULT_OK and finishes. A
 * long press enters selection mode and starts an ActionMode with rename and delete. selectedIds
 * holds the chosen database ids and is shared with the adapter, which highlights them. Rename uses
 * the first selected id, delete removes each one, and both then clear the selection and reload
 * through updateList, which also runs on every onResume and shows emptyView only when the table
 * has no rows.
 */
package ru.obvador.foreman.save_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.other.dialog_util.OnDialogClickListener;

public class ListSave extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {

    public DBSave db;
    public DBObjects objectsDb;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public String tableName, selectedName;
    public ListSave.MyListAdapter adapter;
    public Menu menu;
    /**
     * Used both as the dialog request code and as the menu item id of rename in
     * onCreateActionMode, so menu.findItem(RENAME) finds the rename item.
     */
    public int RENAME = 1;

    public boolean selectionMode = false;
    /**
     * Holds database _id values, not list positions.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main_dummy_);
        db = new DBSave(this);
        objectsDb = new DBObjects(this);
        Intent intent = getIntent();
        tableName = intent.getStringExtra("table");
        // Initial load; onResume reloads the list again right after creation.
        adapter = new ListSave.MyListAdapter(this, db.getAll(tableName));

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ListSave.this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int adapterPosition, long id) {
                // While selecting, a tap only toggles the row; otherwise it ends the screen with
                // the chosen id.
                if (selectionMode) {
                    toggleSelection(adapterPosition);
                } else {
                    // putExtra returns the same launching Intent with "ID" added, and that Intent
                    // is handed back as the result.
                    setResult(RESULT_OK, getIntent().putExtra("ID", id));
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int adapterPosition, long id) {
                // Only the first long press resets the selection and starts the ActionMode; later
                // long presses just toggle rows.
                if (!selectionMode) {
                    selectedIds = new ArrayList<>();
                    selectionMode = true;
                    if (actionMode == null) {
                        actionMode = startActionMode(ListSave.this);
                    }
                }
                toggleSelection(adapterPosition);
            }
        });
        emptyView = findViewById(R.id.empty);
        // Only hidden here; updateList handles both showing and hiding afterwards.
        if (adapter.getItemCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, replacing the table name read from the intent with the one saved
        // below.
        tableName = savedInstanceState.getString("table");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("table", tableName);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.menu = menu;
        // Item ids 1 and 2 are the cases onActionItemClicked switches on.
        menu.add(0, 1, 0, R.string.rename).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, 2, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    /**
     * Issues one delete per id, so the AutoBackup step in DBSave runs once per selected row. It
     * then ends selection mode and reloads.
     */
    private void deleteSelected(DialogInterface dialog, int which) {
        for (long id : selectedIds) {
            db.deleteItem(tableName, id);
        }
        clearSelection();
        updateList();
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        builder.setPositiveButton(R.string.yes, this::deleteSelected);
        // Does nothing, so the dialog just closes and the selection stays.
        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });

        builder.show();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Rename works on the first selected id; toggleSelection hides this item once two
                // or more rows are selected.
                long id = selectedIds.get(0);
                // The current name is read so the dialog opens prefilled with it.
                selectedName = db.select(id, tableName, "name");
                DialogNameFrag2 dialog = new DialogNameFrag2(this);
                dialog.setOnDialogClickListener(this);
                dialog.setArg(selectedName, RENAME);
                dialog.show();
                return true;
            case 2:
                showDeleteDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resets all selection state. The adapter gets a fresh empty list, so it stops sharing the
        // old selectedIds and repaints every row unhighlighted.
        actionMode = null;
        selectionMode = false;
        selectedIds = new ArrayList<>();
        adapter.setSelectedIds(new ArrayList<>());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the two handles opened in onCreate. The adapter's DBObjects is closed by its
        // own onDestroy, called here.
        db.close();
        objectsDb.close();
        adapter.onDestroy();
    }

    @Override
    public void onDialogResult(String data, int reqCode, int resultCode) {
        // Only the RENAME request code renames the row. Any result clears the selection and
        // reloads the list.
        selectedName = data;
        if (reqCode == RENAME)
            db.rename(selectedIds.get(0), tableName, selectedName);
        clearSelection();
        updateList();
    }

    /**
     * index is an adapter position and is turned into the row's database id. For example,
     * selecting ids 5 and 9 sets the title to "2" and hides rename. Deselecting 9 sets the title
     * to "1" and shows rename again. Deselecting 5 clears the title and finishes the ActionMode,
     * which triggers onDestroyActionMode.
     */
    public final void toggleSelection(int index) {
        MDSave item = adapter.getItem(index);
        if (item != null && actionMode != null) {
            if (selectedIds.contains(item.getID())) {
                // Boxing to Long makes List.remove(Object) remove the id; a plain long would pick
                // remove(int) and treat the id as an index.
                selectedIds.remove(Long.valueOf(item.getID()));
            } else {
                selectedIds.add(item.getID());
            }
            if (selectedIds.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedIds.size()));
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            // Passes the same list object, so later changes here also reach the adapter's
            // highlight check.
            adapter.setSelectedIds(selectedIds);

        }
        menu.findItem(RENAME).setVisible(selectedIds.size() <= 1);

    }

    /**
     * The ActionMode must still be active, because finish is called on it directly; finishing it
     * then runs onDestroyActionMode.
     */
    public void clearSelection() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Queries the whole table again and redraws every row. The new list replaces the old one, so
     * positions and highlights come from the fresh data.
     */
    public final void updateList() {
        adapter.setArrayMyData(db.getAll(tableName));
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds MDSave rows to save_item_ views. It keeps its own DBObjects to look up object names on
     * every bind, and the activity's selectedIds to highlight rows.
     */
    public static class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ItemViewHolder> {

        public ArrayList<MDSave> items;
        public ItemListener itemListener;
        public Context context;
        public DBObjects objectsDb;
        public List<Long> selectedIds = new ArrayList<>();

        public MyListAdapter(Context context, ArrayList<MDSave> items) {
            this.context = context;
            // Opened here and closed only by onDestroy, which the activity calls.
            objectsDb = new DBObjects(context);
            setArrayMyData(items);
        }

        public MDSave getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void onDestroy() {
            objectsDb.close();
        }

        public void setOnItemClickListener(ItemListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged.
         */
        public void setArrayMyData(ArrayList<MDSave> items) {
            this.items = items;
        }

        /**
         * Keeps the given list by reference and redraws all rows, so highlights follow the new
         * selection at once.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final MDSave item = items.get(position);
            // Numbering is 1-based, so position 0 shows "1. ".
            holder.numView.setText(String.format(Locale.US, "%d. ", (position + 1)));
            holder.nameView.setText(item.getName());
            String obj;
            // 0 means the row has no object, matching the NULL-to-0 mapping in DBSave.getAll. Any
            // other value is looked up in DBObjects and shown by name.
            if (item.getObject() != 0) {
                holder.objectView.setVisibility(View.VISIBLE);
                obj = objectsDb.selectObject(item.getObject()).getName();
                holder.objectView.setText(String.format("%s: %s", context.getString(R.string.object), obj));
            } else
                holder.objectView.setVisibility(View.GONE);
            holder.dateView.setText(item.getDate());
            // This listener on rootView passes the row's database id, with the position captured
            // at bind time.
            holder.rootView.setOnClickListener(view -> itemListener.onItemClick(holder.rootView, position, item.getID()));

            // The highlight is drawn as a foreground overlay, so the row's own background stays
            // unchanged. Unselected rows get a transparent overlay so reused views lose old
            // highlights.
            if (selectedIds.contains(item.getID()))
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
            else
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.save_item_, parent, false);
            return new ItemViewHolder(view);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView numView;

            public TextView nameView;

            public TextView objectView;

            public TextView dateView;
            public FrameLayout rootView;

            public ItemViewHolder(View view) {
                super(view);
                numView = view.findViewById(R.id.num);
                nameView = view.findViewById(R.id.name);
                objectView = view.findViewById(R.id.object);
                dateView = view.findViewById(R.id.date);
                rootView = view.findViewById(R.id.root_view);
                // These listeners sit on the whole item view and pass the adapter position as both
                // the position and the id argument.
                view.setOnClickListener(this::handleClick);
                view.setOnLongClickListener(this::handleLongClick);
            }

            private void handleClick(View view) {
                itemListener.onItemClick(view, getAdapterPosition(), getAdapterPosition());
            }

            private boolean handleLongClick(View view) {
                itemListener.onItemLongClick(view, getAdapterPosition(), getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }

        }

        /**
         * Implemented by ListSave to drive taps and selection.
         */
        public interface ItemListener {
            void onItemClick(View view, int adapterPosition, long id);

            void onItemLongClick(View view, int adapterPosition, long id);
        }

    }
}
