/*
 * Lists the Units rows from DBSmeta and edits them through a name dialog. One DialogNameFrag2
 * serves both adding and renaming, told apart by the request code it hands back to onDialogResult.
 * That method rejects a name duplicate_unit reports, then inserts or updates and reloads.
 * updateList replaces units with a fresh query, and clicks read it by position, so it must match
 * the adapter's rows.
 */
package ru.obvador.foreman.smeta.prefs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDUnits;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * The units of measure the estimate and price forms offer (Units table). Add and a tap (rename)
 * ask for the unit's name; a long press deletes it.
 */
public class Units extends BaseActivity implements OnDialogClickListener {

    /**
     * Request codes passed to the dialog and returned in onDialogResult.
     */
    private static final int NEW_UNIT = 0, UPDATE_UNIT = 1;
    DBSmeta mDBConnector;
    ListView list;
    TextView empty;
    /**
     * Holds the rows in the adapter's order, so a list position indexes straight into it.
     */
    ArrayList<MDUnits> units;
    // the unit being renamed
    long unit_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        setTitle(R.string.unit_measure);
        mDBConnector = new DBSmeta(this);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        ((FloatingActionButton) findViewById(R.id.add)).attachToListView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Set before the dialog opens, because onDialogResult only gets the new name and needs
            // this id for UPDATE_UNIT.
            unit_id = units.get(position).getID();
            nameDialog(units.get(position).getUnit(), UPDATE_UNIT);
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Captured at press time, so the confirmation deletes the row that was pressed.
            long del_id = units.get(position).getID();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mDBConnector.deleteUnit(del_id);
                        updateList();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        });
        updateList();
    }

    public void Add(View v) {
        nameDialog("", NEW_UNIT);
    }

    void nameDialog(String text, int code) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        dialog.setArg(getString(R.string.unit_measure), text, code);
        dialog.show();
    }

    @Override
    public void onDialogResult(String result, int code, int mode) {
        // Runs for both request codes before anything is written.
        if (mDBConnector.duplicate_unit(result)) {
            ViewUtils.toastLong(this, R.string.error_item_exists);
            return;
        }
        // -1 is the id of a row not yet stored; the code decides whether to insert or update.
        if (code == NEW_UNIT) mDBConnector.insertUnit(new MDUnits(-1, result));
        if (code == UPDATE_UNIT) mDBConnector.updateUnit(new MDUnits(unit_id, result));
        updateList();
    }

    void updateList() {
        units = mDBConnector.units();
        ArrayList<String> names = new ArrayList<>();
        for (MDUnits unit : units) names.add(unit.getUnit());
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, names));
        // The empty-state text shows only when the query returns no units.
        empty.setVisibility(units.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
