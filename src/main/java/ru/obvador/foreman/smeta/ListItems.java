/*
 * Activity that lists the item sections from DBSmeta and lets the user open, add, rename or delete
 * them. Tapping a row opens ListText for that item and nameId. Add and the rename context action
 * share one dialog, told apart by newItem, while item holds the name being renamed or deleted. A
 * new name is passed to Price, whose returned MDBase is inserted in onActivityResult. The title
 * and the side drawer depend on the cached edit flag and journal array, and refreshList rebuilds
 * the adapter after each change.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class ListItems extends AppCompatActivity implements View.OnClickListener {

    EditText nameInput;
    /**
     * Id passed in as name_id; it selects the title sum and is forwarded to ListText.
     */
    long nameId;
    Button addButton;
    ListView listView, drawerList;
    /**
     * Single name dialog reused for both adding and renaming; its OK and Cancel buttons route to
     * onClick.
     */
    AlertDialog dialog;

    Button okButton, cancelButton;
    ArrayAdapter adapter;
    String itemName;
    /**
     * Name of the row last tapped or long-pressed; rename and delete act on this old name.
     */
    String item;
    TextView emptyView;

    Context context;

    DBSmeta db;

    /**
     * True while the dialog adds a section, false while it renames item.
     */
    boolean newItem = false;

    //Drawer
    androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    Button drawerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_drawer);
        
        //Drawer
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);
        // onResume calls UpdateDrawer again, so a recreated activity still sets up the drawer.
        if (savedInstanceState == null)
            UpdateDrawer();

        context = this;

        db = new DBSmeta(context);

        // Defaults to 0 when the extra is absent; after recreation onRestoreInstanceState, which
        // runs after onCreate, overwrites it with the saved value.
        nameId = getIntent().getLongExtra("name_id", 0);

        addButton = (Button) findViewById(R.id.add);
        addButton.setText(R.string.new_section);
        View v = LayoutInflater.from(this).inflate(R.layout.adb, null);
        okButton = (Button) v.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        nameInput = (EditText) v.findViewById(R.id.ET);
        // Capitalises each word of the typed section name.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setView(v);
        dialog = ad.create();
        dialog.setTitle(R.string.name);
        // Asks for the soft keyboard to show as soon as the dialog opens.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        listView = (ListView) findViewById(R.id.list);
        // The first load only hides the empty view; refreshList also shows it again when the list
        // becomes empty.
        adapter = new ArrayAdapter<>(this, R.layout.smeta_list_item, db.listItemsJob());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);


        // Long-pressing a row opens the rename and delete menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In edit mode the title is the fixed price title; otherwise it is the sum text DBSmeta
        // builds for nameId.
        if (new Cache(context).getBoolean("edit"))
            setTitle(R.string.title_price);
        else setTitle(db.SumTitleJob(nameId));
        // Reloads on every return to this screen, so sections changed elsewhere are shown.
        refreshList();
        UpdateDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void Add(View v) {
        // Marks the dialog as adding and clears any name left from a rename.
        newItem = true;
        nameInput.setText("");
        dialog.show();
    }

    public void OpenDrawer(View v) {
        drawerLayout.openDrawer(drawerList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // An empty name only shows a toast and returns before refreshList, leaving the
                // dialog open.
                if (nameInput.length() == 0) {
                    Toast.makeText(ListItems.this,
                            R.string.error_no_value, Toast.LENGTH_LONG).show();
                    return;
                }
                itemName = nameInput.getText().toString();
                if (newItem) {
                    // The new section is not stored here: Price receives the name and returns the
                    // record to onActivityResult with request code 0.
                    Intent intent = new Intent(context, Price.class).putExtra("item", itemName);
                    startActivityForResult(intent, 0);
                    dialog.cancel();
                } else {
                    // Both calls take the old name from item and the new one from the dialog,
                    // applying the rename in two places.
                    db.updateItem(item, itemName);
                    db.updateItemSmeta(item, itemName);

                    dialog.cancel();
                }
                break;

            case R.id.cancel:
                dialog.cancel();
                break;
        }
        // Runs after OK and Cancel alike; only the empty-name return above skips it.
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A RESULT_OK reply must carry a Serializable MDBase under MyData.
            MDBase myData = (MDBase) data.getExtras().getSerializable("MyData");
            if (requestCode == 0) {
                db.insertBase(myData);
            }

            refreshList();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 and 2 are the values matched in onContextItemSelected.
        menu.add(0, 1, 0, R.string.rename);
        menu.add(0, 2, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The row view is cast to TextView, so the list item layout's root must be one; its text
        // is the section name.
        String itemName = ((TextView) acmi.targetView).getText().toString();
        this.item = itemName;
        switch (item.getItemId()) {
            case 1:
                nameInput.setText(this.item);
                nameInput.setSelection(nameInput.length());
                // In rename mode OK calls the update methods instead of opening Price.
                newItem = false;
                dialog.show();
                return true;
            case 2:
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.delete_record);
                ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Deletes by the name stored in item when the menu opened; the list
                        // refreshes only after the user confirms.
                        db.deleteItem(ListItems.this.item);
                        refreshList();
                    }
                });
                ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                });
                ad.show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Cache mCache = new Cache(ListItems.this);
        // With more than one journal entry the back key first closes an open drawer; otherwise it
        // behaves as usual.
        if (mCache.getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawer(drawerList);
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    //Нажатие на название - открытие списка работ
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Also sets item, the same field the context menu uses.
            item = ((TextView) view).getText().toString();
            startActivity(new Intent(context, ListText.class)
                    .putExtra("item", item)
                    .putExtra("name_id", nameId));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.calc:
                new CalcVar(ListItems.this);
                break;
        }

        // Returns false for every option, after CalcVar has been created for the calc entry.
        return false;
    }

    /**
     * Builds a fresh adapter from the database instead of refilling the old one, then shows the
     * empty view only for zero rows.
     */
    final void refreshList() {
        adapter.clear();
        adapter = new ArrayAdapter<>(context, R.layout.smeta_list_item, db.listItemsJob());
        listView.setAdapter(adapter);
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nameId and the dialog state fields, which onRestoreInstanceState puts back under
        // the same keys.
        outState.putLong("name_id", nameId);
        outState.putString("Item_name", itemName);
        outState.putString("item", item);
        outState.putBoolean("new_item", newItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        itemName = savedInstanceState.getString("Item_name");
        item = savedInstanceState.getString("item");
        newItem = savedInstanceState.getBoolean("new_item");
    }

    //Drawer
    public void UpdateDrawer() {
        Cache mCache = new Cache(ListItems.this);
        // The drawer lists journal entries and is usable only with more than one entry outside
        // edit mode; otherwise its button is hidden and it is locked closed.
        boolean drawerEnable = (mCache.getArray("journal").length > 1);
        boolean notEditMode = !new Cache(ListItems.this).getBoolean("edit");

        // Non-short-circuit & evaluates both flags, which are already computed, so the result
        // matches &&.
        if (drawerEnable & notEditMode) {
            drawerList.setAdapter(new ArrayAdapter<>(ListItems.this, R.layout.drawer_list_item, new Cache(ListItems.this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
}
