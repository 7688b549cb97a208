/*
 * Shows the list of MDMain records that belong to one object, loaded from DBObjects by object_id,
 * and opens ListLocalS for a tapped record. A long press starts a contextual action mode in which
 * taps toggle record ids in selectedIds, and the chosen ids can be exported, deleted or summed.
 * The item listener, the action-mode callbacks and the dialogs share isMultiSelect, actionMode,
 * menu1 and selectedIds. The list is reloaded from the database in onResume and after every
 * activity result. The options menu launches the price and base editors, import and export,
 * settings, the calculator, the contractor and client lists, and help.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.objects.adapters.MainListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.dialogs.DialogDetailsMain;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ChoosePrice1;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;

public class ListMain extends BaseActivity implements ActionMode.Callback {
    private static final int NEW_NAME = 0;
    private static final int CLONE = 1;
    private static final int SETTING = 2;
    /**
     * Of these request codes, only SETTING is passed to startActivityForResult, so
     * onActivityResult can tell when the settings screen has returned.
     */
    private static final int JOB = 3;
    private static final int MAT = 4;
    private static final int EDIT = 5;
    private static final int COPY = 6;
    MainListAdapter mAdapter1;

    DBObjects mDBConnObj;
    DBSmeta mDBConnSmeta;
    long object_id, main_id, name_id;
    int pageNumber = 1;
    String name;
    Context mContext;
    FloatingActionButton add;
    TextView empty;
    /**
     * Non-null only while the contextual mode is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Menu of the current action mode, kept so multiSelect can show or hide the export item.
     */
    Menu menu1;
    /**
     * While true, a tap toggles the tapped item's selection instead of opening it.
     */
    private boolean isMultiSelect = false;
    /**
     * Ids of the selected MDMain records in the order they were tapped; Export, DelDialog and
     * SumDialog all read from it.
     */
    private List<Long> selectedIds = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);
        mContext = this;

        mDBConnObj = new DBObjects(ListMain.this);
        mDBConnSmeta = new DBSmeta(ListMain.this);
        // Without an extra, object_id defaults to 0, and every query in this screen then uses 0.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);

        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);
        RecyclerView revList = findViewById(R.id.list);

        add.attachToRecyclerView(revList);

        revList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter1 = new MainListAdapter(mContext, mDBConnObj.names_main(object_id));
        revList.setAdapter(mAdapter1);

        // The empty-state text is shown only when the adapter has no rows.
        empty.setVisibility(mAdapter1.getCount() != 0 ? View.GONE : View.VISIBLE);

        mAdapter1.setOnItemClickListener(new MainListAdapter.ItemListener() {

            @Override
            public void onItemClick (View view,int position, final long id){
                if (isMultiSelect)
                    multiSelect(position);
                else
                    startActivity(new Intent(mContext, ListLocalS.class)
                            .putExtra("object_id", object_id)
                            .putExtra("main_id", id));
            }
            @Override
            public void onItemLongClick (View view,int pos, final long id){
                // Entering multi-select starts the action mode before the first toggle, because
                // multiSelect does nothing while actionMode is null and it uses menu1, which
                // onCreateActionMode sets.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = ListMain.this.startActionMode(ListMain.this);
                    }
                }
                multiSelect(pos);
            }

        });

        name = mDBConnObj.selectObject(object_id).getName();
        setTitle(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDBConnObj.close();
        mDBConnSmeta.close();
    }

    /**
     * Must be called only while actionMode is non-null; finish() then triggers
     * onDestroyActionMode, which resets the flag and the adapter highlights.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Opens the details dialog for a new record; FLAG_ACTIVITY_NO_HISTORY keeps it off the back
     * stack, and onResume reloads the list when this screen returns.
     */
    public void Add(View v) {
        startActivity(new Intent(mContext, DialogDetailsMain.class)
                .putExtra("object_id", object_id)
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the settings screen returns, the DBObjects connection is closed and reopened, so
        // the queries that follow use a new instance; the list is refreshed for every request
        // code.
        if (requestCode == SETTING) {
            mDBConnObj.close();
            mDBConnObj = new DBObjects(ListMain.this);
        }
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.object_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.edit_price:
                startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));
                break;
            case R.id.export_price:
                DialogExportPrice dlg = new DialogExportPrice();
                Bundle b = new Bundle();
                b.putBoolean("price", true);
                dlg.setArguments(b);
                dlg.show(getSupportFragmentManager(), "Details");
                break;
            // Import starts only if the storage permission check passes; otherwise nothing is
            // launched.
            case R.id.import_price:
                if (!new Permission().Storage(mContext))
                    return false;
                startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", true));
                break;
            case R.id.edit_base:
                startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));
                break;
            case R.id.export_base:
                DialogExportPrice dlg1 = new DialogExportPrice();
                Bundle b1 = new Bundle();
                b1.putBoolean("price", false);
                dlg1.setArguments(b1);
                dlg1.show(getSupportFragmentManager(), "Details");
                break;
            case R.id.import_base:
                if (!new Permission().Storage(mContext))
                    return false;
                startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", false));
                break;
            case R.id.settings:
                i = new Intent(mContext, MyPreferenceActivity.class);
                startActivityForResult(i, SETTING);
                break;
            case R.id.calc:
                new CalcVar(mContext);
                break;
            case R.id.contractor:
                startActivity(new Intent(mContext, ContractorList.class));
                break;
            case R.id.client:
                startActivity(new Intent(mContext, ClientList.class));
                break;
            case R.id.help:
                i = new Intent(this, HelpWeb.class)
                        .putExtra("url", "file:///android_asset/help/help_obj.html");
                startActivity(i);
                break;
        }
        return false;
    }


    /**
     * Converts the selection to a long[] for DialogChooseObjDoc, then leaves the action mode.
     * Export is reachable only with at most one selected id, because multiSelect hides the item
     * otherwise.
     */
    private void Export() {
        long[] main_id_ = FileUtil.ArrToMass(selectedIds);
        DialogChooseObjDoc dlg = new DialogChooseObjDoc();
        Bundle b = new Bundle();
        b.putLong("object_id", object_id);
        b.putLongArray("main_id_", main_id_);
        dlg.setArguments(b);
        dlg.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        reset_action();
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // For each id, the directory is removed before the record because its path needs
                // selectMain(main_id).getNum(), which can be read only while the record still
                // exists.
                for (long main_id : selectedIds) {
                    //Удаляем папку со сметой
                    FileUtil.deleteDirectory(new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Объекты/" +
                            mDBConnObj.selectObject(object_id).getName() + "/Сметы" + "/Смета №" + mDBConnObj.selectMain(main_id).getNum()));
                    mDBConnObj.deleteMain(main_id);
                }
                // The action mode is closed and the list reloaded only after every selected record
                // has been processed.
                reset_action();
                updateList();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * The dialog title shows the total job plus material sum over all selected records. The
     * message shows the average completion percentages and the completed sums.
     */
    private void SumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder message = new StringBuilder();

        BigDecimal bd = new BigDecimal(0);

        double PerJob = 0, PerMat = 0, SumDJ = 0, SumDM = 0;
        int SizeJ = 0, SizeM = 0;

        // Totals are collected only when pageNumber is 1; for any other value every counter stays
        // 0 and the title shows 0.
        for (long main_id : selectedIds) {

            // SizeJ and SizeM count only records whose SJobMain or SMatMain is above 0. PerJob and
            // PerMat still add the percentages of every selected record.
            if (pageNumber == 1) {
                if (mDBConnObj.SJobMain(main_id) > 0)
                    SizeJ++;
                if (mDBConnObj.SMatMain(main_id) > 0)
                    SizeM++;

                Double Sum = mDBConnObj.SumJobMain(main_id) + mDBConnObj.SumMatMain(main_id);
                // Each double is added through BigDecimal so the running total does not build up
                // floating-point error; for example, sums of 0.1 and 0.2 give exactly 0.3.
                bd = bd.add(BigDecimal.valueOf(Sum));

                PerJob += mDBConnObj.percent_done_job(main_id);
                PerMat += mDBConnObj.percent_done_mat(main_id);
                SumDJ += mDBConnObj.Sum_done_job(main_id);
                SumDM += mDBConnObj.Sum_done_mat(main_id);
            }
        }
        // The average divides by the number of records that have jobs: with two such records at 50
        // and 100 percent, PerJob is 150 and SizeJ is 2, so 75 % is shown. The line is left out
        // when SizeJ is 0, which also avoids dividing by zero.
        message.append((SizeJ > 0) ? (String.format("\n%s: %s %s",
                getString(R.string.done_job),
                NF.fin(PerJob / SizeJ),
                "%")) : "");
        message.append(SumDJ > 0 ? String.format(" (%s)", NF.fin(SumDJ)) : "");

        message.append((SizeM > 0) ? (String.format("\n%s: %s %s",
                getString(R.string.done_mat),
                NF.fin(PerMat / SizeM),
                "%")) : "");
        message.append(SumDM > 0 ? String.format(" (%s)", NF.fin(SumDM)) : "");

        builder.setTitle(getString(R.string.all_sum) + ": " + NF.fin(bd.doubleValue()));
        // When pageNumber is 3 the message is only a line break; otherwise it is the text built
        // above.
        builder.setMessage(pageNumber == 3 ? "\n" : message);
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        mode.getMenuInflater().inflate(R.menu.main_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the action-mode menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.export:
                Export();
                return true;
            case R.id.del:
                DelDialog();
                return true;
            case R.id.auto_sum:
                SumDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user closes the mode and after reset_action or an emptied selection.
        // It clears every piece of selection state so the next long press starts fresh.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<Long>());
    }

    /**
     * Toggles the tapped record's id. The mode title shows the selection count, and the mode ends
     * when the count drops to 0.
     */
    private void multiSelect(int position) {
        if (pageNumber == 1) {
            MDMain item = mAdapter1.getItem(position);
            if (item != null && actionMode != null) {
                if (selectedIds.contains(item.getID()))
                    selectedIds.remove(item.getID());
                else
                    selectedIds.add(item.getID());
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                mAdapter1.setSelectedIds(selectedIds);
            }
            // The export action stays visible only while zero or one record is selected.
            menu1.findItem(R.id.export).setVisible(!(selectedIds.size() > 1));
        }
    }

    /**
     * Replaces the adapter's data with a fresh query for object_id and redraws it, then updates
     * the empty-state text the same way onCreate does.
     */
    public void updateList() {
        mAdapter1.setArrayMyData(mDBConnObj.names_main(object_id));
        mAdapter1.notifyDataSetChanged();
        empty.setVisibility(mAdapter1.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
    }
}
