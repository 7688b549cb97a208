/*
 * Lists the entries that belong to one consumption item, whose id arrives as the "name_id" extra,
 * and uses that item's name as the title. Entries are added, edited and deleted through one reused
 * dialog holding a name, a consumption number and a unit. Tapping an entry opens Consumption with
 * the entry id and the parent id. A search box swaps the list for base_search results, and an
 * empty query restores the full list. If there are no entries at creation, the add dialog opens at
 * once, and AutoBackup runs every time the screen stops.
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
import androidx.appcompat.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;

public class ListText extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
    private Context context;
    ListView listView;
    ListView drawerList;
    DrawerLayout drawerLayout;
    Button drawerButton;
    SearchView searchView;
    DBConsumption db;
    NameAdapter adapter;
    /**
     * One Intent is reused for every tap; its "id" and "name_id" extras are overwritten before
     * each start.
     */
    Intent consumptionIntent;
    boolean adding = false;
    Button cancelButton, okButton, addButton;
    /**
     * Id of the entry being edited or opened; onClick uses it for updateBase.
     */
    long itemId;
    /**
     * Parent item id; every query, insert and update is scoped to it.
     */
    long nameId;
    TextView emptyView;
    TextView unitText;
    AlertDialog dialog;
    EditText nameField, consField;
    NoDefaultSpinner unitSpinner;
    String[] units;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);
        if (savedInstanceState == null) {
            UpdateDrawer();
        }
        context = this;
        db = new DBConsumption(context);
        consumptionIntent = new Intent(this, Consumption.class);
        Intent i = getIntent();
        // A missing extra yields 0, which is then used as the parent id for the title and the
        // list.
        nameId = i.getLongExtra("name_id", 0);
        setTitle(db.selectITEM(nameId).getItems());
        addButton = (Button) findViewById(R.id.add);
        // Shown here and hidden while a search query is active.
        addButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list);
        adapter = new NameAdapter(this, db.names(nameId));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.details_cons, null);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        nameField = (EditText) view.findViewById(R.id.name);
        consField = (EditText) view.findViewById(R.id.cons);
        unitText = (TextView) view.findViewById(R.id.text_unit);
        unitSpinner = (NoDefaultSpinner) view.findViewById(R.id.spin);
        // FilterM watches consField, whose text is later parsed as a float when OK is pressed.
        consField.addTextChangedListener(new FilterM(consField));
        // This screen uses the array_cons_ unit list, not the array_cons list used for items.
        units = getResources().getStringArray(R.array.array_cons_);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        unitSpinner.setAdapter(spinAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitText.setText(units[i]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        dialog = alertDialog.create();
        // Must come after the dialog is created: with no entries yet, the add dialog opens
        // immediately.
        if (adapter.getCount() == 0) Add(addButton);
    }
    public void OpenDrawer(View view){
        drawerLayout.openDrawer(drawerList);
    }
    //Обработчики нажатий
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's database id from the adapter is stored in itemId and sent to Consumption
            // together with the parent id.
            itemId = id;
            consumptionIntent.putExtra("id", id);
            consumptionIntent.putExtra("name_id", nameId);
            startActivity(consumptionIntent);
        }
    };
    /**
     * Works like the item list's drawer update, but with no delayed open-and-close hint.
     */
    public void UpdateDrawer() {
        Cache cache = new Cache(ListText.this);
        if (cache.getArray("journal").length > 1) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ListText.this, R.layout.drawer_list_item, cache.getArray("journal"));
            drawerList.setAdapter(adapter);
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
    /**
     * Clears both inputs and defaults the unit to the first unit of array_cons_ before showing the
     * dialog in insert mode.
     */
    public void Add(View view) {
        adding = true;
        nameField.setText("");
        consField.setText("");
        unitText.setText(units[0]);
        dialog.show();
    }
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // Both the name and the consumption must be non-empty; if either is empty, a toast
                // appears and the dialog stays open. The non-short-circuit | still evaluates both
                // lengths.
                if (nameField.length()==0 | consField.length()==0){
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                    return;
                }
                if (adding) {
                    // The consumption text is parsed with Float.parseFloat, so "2.5" is stored as
                    // 2.5f; the new row is linked to nameId.
                    db.insertBase(new MDBaseCons(-1L, nameId, nameField.getText().toString(),
                            Float.parseFloat(consField.getText().toString()), "", unitText.getText().toString()));
                    dialog.cancel();
                } else {
                    // Updates the row whose id the context-menu edit put in itemId.
                    db.updateBase(new MDBaseCons(itemId, nameId, nameField.getText().toString(),
                            Float.parseFloat(consField.getText().toString()), "", unitText.getText().toString()));
                    dialog.cancel();
                }
                break;
            case R.id.cancel:
                dialog.cancel();
                break;
        }
        refreshList();
    }
    //Контекстное меню
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Unlike the item list, the long-pressed row id is not read here; onContextItemSelected
        // takes it from the menu item's info.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.edit);
        menu.add(0, 2, 0, R.string.delete);
    }
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                // Each field is read with its own select_name call; the cursor goes to the end of
                // the number for editing, and adding is cleared so OK updates.
                itemId = info.id;
                nameField.setText(db.select_name(info.id).getName());
                consField.setText(String.valueOf(db.select_name(info.id).getCons()));
                consField.setSelection(consField.length());
                unitText.setText(String.valueOf(db.select_name(info.id).getOut_unit()));
                adding = false;
                dialog.show();
                return true;
            case 2:
                // The id is copied into a final local so the Yes listener deletes the row that was
                // long-pressed.
                final long deleteId = info.id;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.delete_record);
                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        db.deleteName(deleteId);
                        refreshList();
                    }
                });
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertDialog.show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView in the action bar reports query changes to this activity.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query reloads the full list and brings back the add button. Any other text
        // replaces the adapter's list with base_search results for this parent and hides the add
        // button.
        if (query.length() == 0) {
            refreshList();
            addButton.setVisibility(View.VISIBLE);
        } else {
            adapter.names = db.base_search(nameId, query);
            adapter.notifyDataSetChanged();
            addButton.setVisibility(View.GONE);
        }
        return false;
    }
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
        refreshList();
        UpdateDrawer();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A backup is started each time this screen stops, including when another screen is
        // opened.
        new AutoBackup(this, true);
    }
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
    /**
     * Adapts the entry list to the ListView; getItemId returns database ids, which the click and
     * context-menu code depend on.
     */
    final class NameAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList names;

        public NameAdapter(Context context, ArrayList names) {
            this.inflater = LayoutInflater.from(context);
            this.names = names;
        }
        @Override
        public int getCount() {
            return names.size();
        }
        @Override
        public Object getItem(int i) {
            return i;
        }
        @Override
        public long getItemId(int i) {
            final MDBaseCons item = (MDBaseCons) names.get(i);
            return item != null ? item.getID() : 0L;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            View v = view;
            if (v == null) {
                v = inflater.inflate(R.layout.base_item, parent, false);
            }
            MDBaseCons currentName = (MDBaseCons) names.get(position);
            TextView name = (TextView) v.findViewById(R.id.Text);
            // Rows are numbered from 1, so position 0 with name "Tile" shows as "1. Tile".
            name.setText(String.format("%s. %s", position + 1, currentName.getName()));
            return v;
        }
    }
    void refreshList() {
        // Always reloads the unfiltered list for nameId, dropping any search results.
        adapter.names = db.names(nameId);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the parent and edited entry ids across recreation; onRestoreInstanceState puts
        // them back after onCreate has read nameId from the intent.
        savedInstanceState.putLong("name_id", nameId);
        savedInstanceState.putLong("id", itemId);
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        itemId = savedInstanceState.getLong("id");
    }
}
