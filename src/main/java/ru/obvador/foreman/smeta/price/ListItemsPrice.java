/*
 * Manages the section names of one price table, works or materials, picked by the "price" extra,
 * through DBSmeta. MyListAdapterPrice shows the names. A long press starts an ActionMode, and
 * while it is active taps toggle names in selectedItems, which the adapter highlights. Adding and
 * renaming share one name dialog told apart by request code. Delete removes each selected section
 * from the table named by tab_JOB or tab_MAT. Ending the action mode empties the selection, and
 * onResume reloads the names so sections created in the editor show up.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * The sections of the price base: works ("price" true, table Base) or materials (false,
 * Base_materials). A tap opens the section's entries in ListTextPrice; Add names a new section and
 * opens its first entry in the editor; a long press selects sections to delete or rename (rename
 * renames them in the estimates too).
 */
public class ListItemsPrice extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {

    /**
     * Table names handed to deleteItemPrice; the other queries pick their table by method.
     */
    private static final String tab_JOB = "Base";
    private static final String tab_MAT = "Base_materials";
    /**
     * Dialog request codes. UPDATE_ITEM also serves as the Rename menu item's id, and 2 is the
     * Delete item's id.
     */
    private static final int NEW_ITEM = 0, UPDATE_ITEM = 1;
    DBSmeta mDBConnector;
    MyListAdapterPrice mAdapter;
    TextView empty;
    boolean price;
    private ActionMode actionMode;
    /**
     * Names in the order they were picked; rename uses the first one, which is the only one when
     * Rename is offered.
     */
    private List<String> selectedItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);
        // Without the extra the screen works on the works table.
        price = getIntent().getBooleanExtra("price", true);
        setTitle(price ? R.string.title_price : R.string.title_base);
        mDBConnector = new DBSmeta(this);
        empty = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.list);
        ((FloatingActionButton) findViewById(R.id.add)).attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Initial data only; onResume calls updateList, which loads the names again.
        mAdapter = new MyListAdapterPrice(this, items());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyListAdapterPrice.ItemListener() {
            @Override
            public void onItemClick(View view, int position, String item) {
                // While selecting, a tap toggles the section instead of opening it.
                if (actionMode != null) select(item);
                else startActivity(new Intent(ListItemsPrice.this, ListTextPrice.class)
                        .putExtra("item", item)
                        .putExtra("price", price));
            }

            @Override
            public void onItemLongClick(View view, int position, String item) {
                // Starts the mode only once; later long presses just toggle like taps.
                if (actionMode == null) actionMode = startActionMode(ListItemsPrice.this);
                select(item);
            }
        });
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
    }

    ArrayList<String> items() {
        return price ? mDBConnector.listItemsJob() : mDBConnector.listItemsMat();
    }

    void updateList() {
        mAdapter.setArrayMyData(items());
        mAdapter.notifyDataSetChanged();
        empty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    // выбор раздела; снятие последнего закрывает режим выбора
    private void select(String item) {
        // Names are unique keys here, so a second tap on the same name undoes the first, for
        // example selecting A then A again leaves none.
        if (selectedItems.contains(item)) selectedItems.remove(item);
        else selectedItems.add(item);
        if (selectedItems.isEmpty()) {
            actionMode.finish();
            return;
        }
        actionMode.setTitle(String.valueOf(selectedItems.size()));
        // Rename stays visible only for exactly one name, for example A and B picked hide it. The
        // lookup works because onCreateActionMode gave it the id UPDATE_ITEM.
        actionMode.getMenu().findItem(UPDATE_ITEM).setVisible(selectedItems.size() == 1);
        mAdapter.setSelectedIds(selectedItems);
    }

    public void Add(View v) {
        nameDialog("", NEW_ITEM);
    }

    void nameDialog(String text, int code) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        // Asks the keyboard for capitals; it does not convert text typed otherwise.
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dialog.setArg(getString(R.string.item_), text, code);
        dialog.show();
    }

    @Override
    public void onDialogResult(String result, int code, int mode) {
        // Checks the name against the current table for both adding and renaming.
        if (price ? mDBConnector.duplicate_item_job(result) : mDBConnector.duplicate_item_mat(result)) {
            ViewUtils.toastLong(this, R.string.error_section_exists);
            return;
        }
        if (code == NEW_ITEM) {
            // A section exists through its entries, so the new name goes to the editor with an
            // empty entry (id -1).
            startActivity(new Intent(this, price ? Price.class : Base.class)
                    .putExtra("MyData", new MDPrice(-1, result, "", "", "0")));
        }
        if (code == UPDATE_ITEM) {
            // The single selected name, since Rename is only offered for a selection of one.
            String old_item = selectedItems.get(0);
            if (price) {
                // Renames the section in the base table and then the same name in the estimate
                // rows, so estimates keep pointing at it.
                mDBConnector.updateItemJob(old_item, result);
                mDBConnector.updateItemSmeta(old_item, result);
            } else {
                mDBConnector.updateItemMat(old_item, result);
                mDBConnector.updateItemSmetaMat(old_item, result);
            }
            // Ending the mode clears the selection through onDestroyActionMode.
            actionMode.finish();
        }
        updateList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(0, UPDATE_ITEM, 0, R.string.rename);
        menu.add(0, 2, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu built in onCreateActionMode is never changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == UPDATE_ITEM) {
            nameDialog(selectedItems.get(0), UPDATE_ITEM);
            return true;
        }
        if (item.getItemId() == 2) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.delete) + " " + selectedItems.size() + " шт.?")
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Deletes one section per call, each from the table of this screen.
                        for (String section : selectedItems)
                            mDBConnector.deleteItemPrice(price ? tab_JOB : tab_MAT, section);
                        // Finishes the mode, which resets the selection, before the list reloads.
                        actionMode.finish();
                        updateList();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        // Other menu ids are left to the system.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        selectedItems = new ArrayList<>();
        // Hands the adapter the new empty list so no row stays highlighted.
        mAdapter.setSelectedIds(selectedItems);
    }
}
