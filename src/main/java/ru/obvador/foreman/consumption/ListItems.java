/*
 * Shows the consumption items stored in DBConsumption and lets the user add, rename or delete them
 * through one reused dialog, and opens ListText for a tapped item, passing its row id as
 * "name_id". The dialog is shared by adding and editing: the adding flag and selectedId decide
 * whether OK inserts a new row or updates the chosen one. After every change, and on each resume,
 * refreshList reloads the whole list from the database. A side drawer of journals appears only
 * when the cache holds more than one journal entry. The static drawerPending flag makes the drawer
 * briefly open and close once after returning from JournalName.
 */
package ru.obvador.foreman.consumption;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;

public class ListItems extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    DBConsumption db;
    ListView listView;
    ListView drawerList;
    DrawerLayout drawerLayout;
    Button drawerButton;
    ItemAdapter adapter;
    /**
     * True after Add, false after the context-menu edit; onClick reads it to choose between
     * insertItems and updateItem.
     */
    boolean adding = false;
    Button cancelButton, okButton, addButton;
    /**
     * Database id of the row last tapped or long-pressed; the edit, delete and update paths all
     * act on this id.
     */
    long selectedId;
    TextView emptyView;
    TextView unitText;
    AlertDialog dialog;
    EditText nameField;
    NoDefaultSpinner unitSpinner;
    String[] units;
    /**
     * Static, so it outlives this activity instance; it is set to 1 before JournalName is started
     * and is cleared by the next UpdateDrawer that plays the hint.
     */
    static int drawerPending=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // Only a fresh start fills the drawer here; onResume calls UpdateDrawer again anyway, so
        // it is refreshed after recreation too.
        if (savedInstanceState == null) {
            UpdateDrawer();
        }
        context = this;
        db = new DBConsumption(context);
        addButton = (Button) findViewById(R.id.add);
        listView = (ListView) findViewById(R.id.list);
        // The adapter's getItemId returns each row's database id, which is why click and
        // context-menu ids can be passed straight to the database.
        adapter = new ItemAdapter(context, db.list_items());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
        // The empty view is only hidden here; refreshList later shows or hides it as the row count
        // changes.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The dialog layout is inflated once with no parent and reused for both adding and
        // editing, so its fields keep whatever the last use left in them.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.details_category, null);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        nameField = (EditText) view.findViewById(R.id.name);
        unitText = (TextView) view.findViewById(R.id.text_unit);
        unitSpinner = (NoDefaultSpinner) view.findViewById(R.id.spin);
        units = getResources().getStringArray(R.array.array_cons);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        unitSpinner.setAdapter(spinAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The unit is saved from unitText, not from the spinner position, so picking an
                // entry copies its text there.
                unitText.setText(units[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        dialog = alertDialog.create();
        // Asks for the keyboard to show when the dialog opens; getWindow can return null, hence
        // the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    /**
     * Clears the name and switches to insert mode; unitText is set to the first unit of array_cons
     * after the dialog is shown.
     */
    public void Add(View view) {
        adding = true;
        nameField.setText("");
        dialog.show();
        unitText.setText(units[0]);
    }
    public void OpenDrawer(View view){
        drawerLayout.openDrawer(drawerList);
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedId = id;
            // The tapped row's database id becomes the "name_id" extra that ListText uses to load
            // its entries.
            startActivity(new Intent(context, ListText.class).putExtra("name_id", selectedId));
        }
    };
    /**
     * With more than one cached journal entry the drawer is unlocked and its button shown;
     * otherwise the drawer is locked closed and the button hidden. If drawerPending is 1, the
     * drawer opens after 1000 ms and closes after 3000 ms, and the flag is reset so this happens
     * only once.
     */
    public void UpdateDrawer() {
        Cache cache = new Cache(ListItems.this);
        if (cache.getArray("journal").length > 1) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ListItems.this, R.layout.drawer_list_item, cache.getArray("journal"));
            drawerList.setAdapter(adapter);
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (drawerPending == 1) {
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1000);
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(drawerList);
                    }
                }, 3000);
                drawerPending=0;
            }
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
    /**
     * OK with an empty name shows a toast and returns before the dialog closes or the list
     * reloads. Otherwise it saves the name and unitText and closes the dialog. Both buttons end in
     * refreshList.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                if (nameField.length()==0){
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                    return;
                }
                if (adding) {
                    db.insertItems(new MDBaseCons(-1L, nameField.getText().toString(), unitText.getText().toString()));
                    dialog.cancel();
                } else {
                    db.updateItem(new MDBaseCons(selectedId, nameField.getText().toString(), unitText.getText().toString()));
                    dialog.cancel();
                }
                break;
            case R.id.cancel:
                dialog.cancel();
                break;
        }
        refreshList();
    }
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed row's id is stored now, before the user picks Edit (1) or Delete (2).
        selectedId = info.id;
        menu.add(0, 1, 0, R.string.edit);
        menu.add(0, 2, 0, R.string.delete);
    }
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Loads the stored name and unit into the dialog and clears adding, so OK will
                // call updateItem for selectedId.
                nameField.setText(db.selectITEM(selectedId).getItems());
                unitText.setText(db.selectITEM(selectedId).getUnit());
                adding = false;
                dialog.show();
                break;
            case 2:
                // Deleting needs a confirmation: Yes removes selectedId and reloads the list, No
                // just closes the prompt.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.delete_record);
                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        db.deleteItem(selectedId);
                        refreshList();
                    }
                });
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertDialog.show();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.open_menu, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_calc:
                // Arms the one-time drawer hint, then opens JournalName, passing this class's name
                // under "journal".
                drawerPending=1;
                startActivity(new Intent(this, JournalName.class).putExtra("journal", (ListItems.this.getClass().getName())));
                break;
        }
        // Returns false whichever item was chosen.
        return false;
    }
    /**
     * When the drawer is enabled and open, Back closes it instead of leaving the screen.
     */
    public void onBackPressed() {
        Cache cache = new Cache(this);
        if (cache.getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else super.onBackPressed();
        } else super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the drawer and reloads the list so that changes made in other screens show up
        // on return.
        UpdateDrawer();
        refreshList();
    }
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
    /**
     * Adapts a raw list of MDBaseCons rows to the ListView. getItem returns the position itself,
     * getItemId returns the row's database id (0 for a null entry), and each row shows only the
     * item name.
     */
    final class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList items;

        public ItemAdapter(Context context, ArrayList items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int i) {
            return i;
        }
        @Override
        public long getItemId(int i) {
            final MDBaseCons item = (MDBaseCons) items.get(i);
            return item != null ? item.getID() : 0L;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            View v = view;
            if (v == null) {
                v = inflater.inflate(R.layout.smeta_list_item, parent, false);
            }
            MDBaseCons item = (MDBaseCons) items.get(position);
            TextView text = (TextView) v.findViewById(R.id.Text);
            text.setText(String.format("%s", item.getItems()));
            return v;
        }
    }
    /**
     * Swaps in a freshly queried list rather than editing the old one, then shows or hides the
     * empty view to match.
     */
    void refreshList() {
        adapter.items = db.list_items();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }
}
