/*
 * Activity listing the material item groups from DBMaterials, with add, rename and delete actions.
 * Tapping a group opens ListTextMat for it. Adding collects a name in a reusable AlertDialog and
 * passes it to the Base activity, and the MDBaseMat that Base returns is inserted in
 * onActivityResult. Renaming calls updateItem and updateItemSmetaMat with the old and new names. A
 * side drawer lists the cached "journal" entries and is unlocked only when there is more than one
 * entry and the cached "edit" flag is false. refreshList rebuilds the list from the database after
 * each change and on every resume.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.smeta.MDBaseMat;

public class ListItemsMat extends AppCompatActivity implements View.OnClickListener {

    Context context;
    DBMaterials database;
    ListView itemList;
    String itemName;
    EditText nameField;
    AlertDialog inputDialog;
    Button addButton, okButton, cancelButton;
    ArrayAdapter itemAdapter;
    TextView emptyView;

    /**
     * Text of the last tapped or long-pressed row. The rename branch of onClick uses it as the old
     * name, and the delete confirmation uses it as the target.
     */
    String selectedItem;
    /**
     * Read from Cache "name_id" and passed to SumTitleMat for the title; replaced by the saved
     * value when state is restored.
     */
    long nameId;
    /**
     * Request code used to start Base and checked again in onActivityResult before inserting.
     */
    int requestCode = 0;
    /**
     * True when the input dialog was opened by Add and false when opened by Rename; it decides
     * what OK does.
     */
    boolean newItem = false;

    //Drawer
    DrawerLayout drawerLayout;
    ListView drawerList;
    Button drawerButton;

    //Click list
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        selectedItem = ((TextView) view).getText().toString();
        startActivity(
                new Intent(context, ListTextMat.class)
                        .putExtra("item", selectedItem));
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_drawer);

        //Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // On recreation the drawer is not filled here; onResume calls UpdateDrawer in every case.
        if (savedInstanceState == null) UpdateDrawer();

        context = this;

        database = new DBMaterials(context);
        nameId = new Cache(this).getLong("name_id");

        //buttons
        addButton = (Button) findViewById(R.id.add);
        addButton.setText(R.string.new_section);
        // The dialog content is inflated once and reused for both adding and renaming; its OK and
        // Cancel buttons route to this activity's onClick.
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.adb,
                null);

        okButton = (Button) textEntryView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) textEntryView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        nameField = (EditText) textEntryView.findViewById(R.id.ET);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textEntryView);
        inputDialog = builder.create();
        inputDialog.setTitle(R.string.name);
        if (inputDialog.getWindow() != null) inputDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        itemList = (ListView) findViewById(R.id.list);

        // The adapter wraps the list that selectItems returns; refreshList replaces it with a new
        // adapter rather than updating this one.
        itemAdapter = new ArrayAdapter<>(this,
                R.layout.smeta_list_item, database.selectItems());

        itemList.setAdapter(itemAdapter);

        itemList.setOnItemClickListener(itemClickListener);
        registerForContextMenu(itemList);

        emptyView = (TextView) findViewById(R.id.empty);
        // The empty-state text is hidden only when there is at least one item.
        if (itemAdapter.getCount() != 0) emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the cached "edit" flag is true the title is fixed; otherwise it comes from
        // SumTitleMat for the current nameId.
        if (new Cache(context).getBoolean("edit"))
            setTitle(R.string.title_materials);
        else
            setTitle(database.SumTitleMat(nameId));
        refreshList();
        UpdateDrawer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }


    /**
     * The View parameter matches the signature of an android:onClick handler. Clearing the field
     * and setting newItem makes OK start Base instead of renaming.
     */
    public void Add(View view) {
        newItem = true;
        nameField.setText("");
        inputDialog.show();
    }

    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // The drawer needs more than one journal entry; for example, a single entry keeps it
        // locked closed with its button hidden. The non-short-circuit & evaluates both flags.
        boolean exist = new Cache(this).getArray("journal").length > 1;
        boolean edit = !new Cache(this).getBoolean("edit");
        if (exist & edit) {
            drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                itemName = nameField.getText().toString();
                // An empty name shows a toast and returns early, leaving the dialog open and
                // skipping refreshList.
                if (nameField.length() == 0) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                    return;
                }
                // For a new item only the name is handed to Base; nothing is written until Base
                // returns RESULT_OK.
                if (newItem) {
                    startActivityForResult(
                            new Intent(context, Base.class)
                                    .putExtra("item", itemName), requestCode);
                    inputDialog.cancel();
                    break;
                }
                // Renames selectedItem to the entered text through both update methods.
                database.updateItem(selectedItem, itemName);
                database.updateItemSmetaMat(selectedItem, itemName);
                inputDialog.cancel();
                break;
            case R.id.cancel:
                inputDialog.cancel();
                break;
        }
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Base must return an MDBaseMat under "MyData".
        if (resultCode == RESULT_OK) {
            MDBaseMat moduleData = (MDBaseMat) data.getExtras()
                    .getSerializable("MyData");

            // Only results for this activity's request code are inserted, but the list is
            // refreshed for any RESULT_OK.
            if (requestCode == this.requestCode)
                database.insertBase(moduleData);
            refreshList();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Menu ids 1 and 2 are matched in onContextItemSelected as rename and delete.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.rename);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // selectedItem is taken from the long-pressed row before either action, so the rename
        // dialog and the delete confirmation both act on that row.
        selectedItem = ((TextView) info.targetView).getText().toString();

        switch (item.getItemId()) {
            case 1:
                // The field is prefilled with the current name and the cursor placed at its end;
                // newItem false makes OK rename rather than add.
                nameField.setText(selectedItem);
                nameField.setSelection(nameField.length());
                newItem = false;
                inputDialog.show();
                return true;

            case 2:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.delete_record);
                adb.setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Deletes the group by its name and redraws the list. The No button does
                    // nothing but close the prompt.
                    database.deleteItem(selectedItem);
                    refreshList();
                });
                adb.setNegativeButton(R.string.no, (dialog, which) -> {

                });
                adb.show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With more than one journal entry, Back first closes an open drawer; otherwise it behaves
        // normally.
        if (new Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) drawerLayout.closeDrawer(drawerList);
            else super.onBackPressed();
        } else super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                // Opens the calculator helper; returning false leaves the event unconsumed.
                new CalcVar(this);
                break;
        }
        return false;
    }

    final void refreshList() {
        // The old adapter is cleared and replaced by one built from a fresh selectItems query,
        // then the empty-state text is shown or hidden to match the new count.
        itemAdapter.clear();
        itemAdapter = new ArrayAdapter<>(this,
                R.layout.smeta_list_item, database.selectItems());
        itemList.setAdapter(itemAdapter);
        if (itemAdapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState, which runs after onCreate, so these values replace
        // the nameId read from Cache there and keep a pending rename or add working after
        // recreation.
        outState.putLong("name_id", nameId);
        outState.putString("Item_name", itemName);
        outState.putString("item", selectedItem);
        outState.putBoolean("new_item", newItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        itemName = savedInstanceState.getString("Item_name");
        selectedItem = savedInstanceState.getString("item");
        newItem = savedInstanceState.getBoolean("new_item");
    }

}
