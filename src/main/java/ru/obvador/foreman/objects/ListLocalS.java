/*
 * Shows the local estimates that belong to one main record (main_id) of an object (object_id) and
 * lets the user create, open, rename, clone, copy, delete and total them. A tap opens ObjListEst
 * for that estimate, and a long press starts an action mode in which taps toggle selection. Text
 * dialogs report back through onDialogResult with one of the code constants, and the shared field
 * name_id carries the target estimate from the action that opened the dialog to the handler.
 * updateList reloads the adapter from DBObjects after resume, activity results, dialog results,
 * deletion and unknown action items.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.objects.adapters.LocalListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.dialogs.DialogCopyToNum;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ChoosePrice1;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ListLocalS extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {
    /**
     * Codes handed to DialogNameFrag2 and returned as the code argument of onDialogResult, which
     * branches on NEW_NAME, COPY, CLONE and EDIT; SETTING is the request code for the preferences
     * screen.
     */
    private static final int NEW_NAME = 0;
    private static final int COPY = 6;
    private static final int CLONE = 1;
    private static final int SETTING = 2;
    private static final int JOB = 3;
    private static final int MAT = 4;
    private static final int EDIT = 5;
    TextView empty;
    long object_id, main_id;
    LocalListAdapter mAdapter1;
    Context mContext;
    /**
     * Estimate targeted by the pending dialog: set from the first selected id before clone,
     * rename, copy or copy-to-number, and set to the new row id after NEW_NAME.
     */
    long name_id;
    private ActionMode actionMode;
    /**
     * While true, taps toggle selection instead of opening an estimate; onDestroyActionMode resets
     * it.
     */
    private boolean isMultiSelect = false;
    private List<Long> selectedIds = new ArrayList<>();
    Menu menu1;
    /**
     * multiSelect toggles selection only while this is 1, and nothing in this class changes it.
     */
    int pageNumber = 1;
    DBSmeta mDBConnSmeta;
    DBObjects mDBConnector;
    FloatingActionButton add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);
        mContext = this;
        mDBConnector = new DBObjects(this);
        mDBConnSmeta = new DBSmeta(this);
        // Both ids fall back to 0 when the starting intent lacks them.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);
        // The subtitle shows the number of the main record loaded by main_id.
        getSupportActionBar().setSubtitle(String.format("%s №%s", getString(R.string.smeta_), mDBConnector.selectMain(main_id).getNum()));
        mAdapter1 = new LocalListAdapter(mContext, mDBConnector.names_local(main_id));
        RecyclerView recyclerView = findViewById(R.id.list);
        add.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter1);
        // The custom touch listener supplies both tap and long-press callbacks for the rows.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect)
                    multiSelect(position);
                else
                    startActivity(new Intent(mContext, ObjListEst.class)
                            .putExtra("object_id", object_id)
                            .putExtra("main_id", main_id)
                            .putExtra("name_id", mAdapter1.getItemId(position)));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press outside selection mode starts with an empty selection.
                // startActionMode calls onCreateActionMode at once, which sets menu1, so
                // multiSelect below can change menu item visibility.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = startActionMode(ListLocalS.this);
                    }
                }
                multiSelect(position);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in ObjListEst and the other screens
        // started from here.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
        mDBConnSmeta.close();
    }

    /**
     * Finishing the action mode triggers onDestroyActionMode, which also clears the flags and the
     * adapter's selection; actionMode must not be null here.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Opens the name dialog with NEW_NAME, so its result creates a new estimate in onDialogResult.
     */
    public void Add(View view) {
        DialogNameFrag2 dg = new DialogNameFrag2(this);
        dg.setOnDialogClickListener(this);
        dg.setArg(getString(R.string.item_), "", NEW_NAME);
        dg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the preferences screen both database helpers are closed and reopened; the list is
        // refreshed for every request code.
        if (requestCode == SETTING) {
            mDBConnector.close();
            mDBConnector = new DBObjects(this);
            mDBConnSmeta.close();
            mDBConnSmeta = new DBSmeta(this);
        }
        updateList();
    }

    @Override
    public void onDialogResult(String value, int code, int option) {

        // COPY refuses a name already present in the estimate database, shows an error and returns
        // before the refresh; otherwise it copies estimate name_id under the typed name.
        if (code == COPY) {
            if (mDBConnSmeta.name_check(value)) {
                ViewUtils.toastLong(this, R.string.error_doc_duplicate);
                return;
            }
            mDBConnSmeta.copyToSmeta(name_id, value);
            ViewUtils.toast(this, R.string.ok);
            reset_action();
        }
        if (code == NEW_NAME) {

            // A new estimate inherits the client of its main record.
            long client_id = mDBConnector.selectMain(main_id).getClient();

            // The typed value fills both name fields, the creation time is stored as milliseconds,
            // and -1 is passed as the id; the id returned by the insert is opened straight away.
            name_id = mDBConnector.insertNameLocal(new MDNameLocal(-1, new Date(System.currentTimeMillis()).getTime(), value, value, client_id, "", main_id, object_id));
            startActivity(new Intent(this, ObjListEst.class).putExtra("object_id", object_id).putExtra("main_id", main_id).putExtra("name_id", name_id));
        }
        // CLONE copies estimate name_id under the new name, with the client, main record and
        // object of this screen.
        if (code == CLONE) {
            long client_id = mDBConnector.selectMain(main_id).getClient();
            mDBConnector.cloneSmetaLocal(name_id, value, client_id, main_id, object_id);
            reset_action();
        }
        if (code == EDIT) {
            mDBConnector.updateNameLocal(new MDNameLocal(name_id, value, value));
            reset_action();
        }

        // Runs for every code, including those that matched no branch.
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_local_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menu_id = item.getItemId();
        // The "price" extra picks the price list (true) or the base (false) for the edit, export
        // and import screens alike.
        if (menu_id == R.id.edit_price) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));
        } else if (menu_id == R.id.export_price) {
            DialogExportPrice price1 = new DialogExportPrice();
            Bundle args = new Bundle();
            args.putBoolean("price", true);
            price1.setArguments(args);
            price1.show(getSupportFragmentManager(), getClass().getSimpleName());

        } else if (menu_id == R.id.import_price) {
            // Without storage permission the import screen is not started and the item is reported
            // unhandled.
            if (!new Permission().Storage(this))
                return false;
            startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", true));
        } else if (menu_id == R.id.edit_base) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));
        } else if (menu_id == R.id.export_base) {
            DialogExportPrice price = new DialogExportPrice();
            Bundle arg = new Bundle();
            arg.putBoolean("price", false);
            price.setArguments(arg);
            price.show(getSupportFragmentManager(), this.getClass().getSimpleName());

        } else if (menu_id == R.id.import_base) {
            if (!new Permission().Storage(this))
                return false;
            startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", false));
        } else if (menu_id == R.id.settings) {
            startActivityForResult(new Intent(mContext, MyPreferenceActivity.class), SETTING);
        } else if (menu_id == R.id.calc) {
            new CalcVar(mContext);
        } else if (menu_id == R.id.contractor) {
            startActivity(new Intent(mContext, ContractorList.class));
        } else if (menu_id == R.id.client) {
            startActivity(new Intent(mContext, ClientList.class));
        } else if (menu_id == R.id.help) {
            startActivity(new Intent(this, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_est1.html"));
        } else if (menu_id == R.id.export) {
            // Export gets the object id and an array holding the single main id of this screen.
            DialogChooseObjDoc d = new DialogChooseObjDoc();
            Bundle args = new Bundle();
            args.putLong("object_id", object_id);
            args.putLongArray("main_id_", new long[]{main_id});
            d.setArguments(args);
            d.show(getSupportFragmentManager(), this.getClass().getSimpleName());
            return true;
        }
        // Only the export branch returns true; all other handled items fall through to false.
        return false;
    }

    private void DelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The title includes the number of selected estimates.
        dialog.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        dialog.setPositiveButton(R.string.yes, (dialog1, which) -> {
            // For each selected id the folder named after the estimate is deleted first, because
            // the name is read from the row that deleteNameLocal then removes.
            for (long id : selectedIds) {
                FileUtil.deleteDirectory(new File(FileUtil.Storage() + "/"
                        + getString(R.string.app_path) + "/Объекты/Сметы/" + mDBConnector.selectNameLocal(id).getName()));
                mDBConnector.deleteNameLocal(id);
            }
            reset_action();
            updateList();
        });
        dialog.setNegativeButton(R.string.no, (dialog12, which) -> {
        });
        dialog.show();
    }

    /**
     * Totals the selected estimates: sum_end adds job and material sums of each one, c_j and c_m
     * count estimates with a positive job or material sum, and the completion percentages are
     * summed for the averages below. Example: A has job 200, material 0 and 40 % jobs done; B has
     * job 100, material 50 and 60 % jobs done; then sum_end is 350, c_j is 2, c_m is 1, and the
     * job average is (40 + 60) / 2 = 50.
     */
    private void SumDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        double sum_end = 0;
        int c_j = 0;
        int c_m = 0;
        double sum_done_job = 0;
        double sum_done_mat = 0;
        double perc_job = 0;
        double perc_mat = 0;
        for (long id : selectedIds) {
            if (mDBConnSmeta.SumJob(id) > 0) c_j++;
            if (mDBConnSmeta.SumMat(id) > 0) c_m++;
            sum_end += mDBConnSmeta.SumJob(id) + mDBConnSmeta.SumMat(id);
            perc_job += mDBConnSmeta.percent_done_job(id);
            perc_mat += mDBConnSmeta.percent_done_mat(id);
            sum_done_job += mDBConnSmeta.Sum_done_job(id);
            sum_done_mat += mDBConnSmeta.Sum_done_mat(id);
        }

        // Average completion percentage over the estimates that have a non-zero sum
        String d_work = c_j > 0 ? String.format("\n%s: %s %s", getString(R.string.done_job), NF.fin(perc_job / c_j), "%") : "";
        String d_mat = c_m > 0 ? String.format("\n%s: %s %s", getString(R.string.done_mat), NF.fin(perc_mat / c_m), "%") : "";

        // The completed amounts are appended in parentheses only when they are positive.
        String d_sum_work = sum_done_job > 0 ? String.format(" (%s)", NF.fin(sum_done_job)) : "";
        String d_sum_mat = sum_done_mat > 0 ? String.format(" (%s)", NF.fin(sum_done_mat)) : "";

        // The grand total goes in the title, and the completion lines in the message.
        dialog.setTitle(getString(R.string.all_sum) + ": " + NF.fin(sum_end));
        dialog.setMessage(d_work + d_sum_work + d_mat + d_sum_mat);
        dialog.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is kept so multiSelect can hide single-item actions as the selection grows.
        menu1 = menu;
        mode.getMenuInflater().inflate(R.menu.smeta_local_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The copy-to-estimate item is hidden when the preference disables it; false tells the
        // framework the menu was not changed.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.copy_to_est).setVisible(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selection is copied into an array; single-item actions use its first element, and
        // they are visible only while at most one item is selected.
        long[] mm = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            mm[i] = selectedIds.get(i);
        }
        int itemId = item.getItemId();

        DialogNameFrag2 dg = new DialogNameFrag2(this);
        dg.setOnDialogClickListener(this);

        if (itemId == R.id.del) {
            DelDialog();
            return true;
        } else if (itemId == R.id.clone) {
            name_id = mm[0];
            dg.setArg("", CLONE);
            dg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            dg.show();
            return true;
        } else if (itemId == R.id.rename) {
            name_id = mm[0];
            dg.setArg(mDBConnector.selectNameLocal(name_id).getName(), EDIT);
            dg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            dg.show();
            return true;
        } else if (itemId == R.id.copy_to_est) {
            name_id = mm[0];
            // The suggested copy name joins the object name and the estimate name with ". ".
            String val = mDBConnector.selectObject(object_id).getName() + ". "
                    + mDBConnector.selectNameLocal(name_id).getName();
            dg.setArg(val, COPY);
            dg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            dg.show();
            return true;
        } else if (itemId == R.id.copy_to_num) {
            name_id = mm[0];
            DialogCopyToNum d = new DialogCopyToNum();
            Bundle arg = new Bundle();
            arg.putLong("name_id", mm[0]);
            arg.putLong("object_id", object_id);
            d.setArguments(arg);
            d.show(getSupportFragmentManager(), "Copy");
            return true;
        } else if (itemId == R.id.auto_sum) {
            SumDialog();
            return true;
        } else {
            reset_action();
            updateList();
            return false;
        }
    }

    /**
     * Toggles the tapped estimate by its database id, shows the count as the action mode title,
     * and ends the mode when the selection becomes empty.
     */
    private void multiSelect(int position) {
        if (pageNumber == 1) {
            MDNameLocal data = mAdapter1.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    // Long.valueOf makes remove match the id as an object; a bare long would pick
                    // the index-based remove(int) overload.
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(Long.valueOf(data.getID()));
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    // The adapter gets the same list instance, so it sees later changes to it as
                    // well.
                    mAdapter1.setSelectedIds(selectedIds);
                }
            }
        }
        // Single-item actions are only available when at most one item is selected
        menu1.findItem(R.id.clone).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.rename).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_est).setVisible(selectedIds.size() <= 1 && !PrefsUtil.estimate_vis_disable());
        menu1.findItem(R.id.copy_to_num).setVisible(selectedIds.size() <= 1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears all selection state so the next long press starts afresh.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
    }

    /**
     * Sets the title to the main record's total and reloads its estimates; any exception here
     * closes the activity.
     */
    public void updateList() {
        try {
            setTitle(mDBConnector.SumTitleLocal(main_id));
            mAdapter1.setArrayMyData(mDBConnector.names_local(main_id));
            mAdapter1.notifyDataSetChanged();
            // The empty view is shown only while the list has no items.
            empty.setVisibility(mAdapter1.getCount() != 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the ids across recreation, because onCreate reads them only from the intent.
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Restoring runs after onCreate and before onResume, so the next updateList uses the saved
        // ids.
        object_id = outState.getLong("object_id");
        main_id = outState.getLong("main_id");
    }
}
