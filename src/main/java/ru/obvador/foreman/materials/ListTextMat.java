/*
 * Lists the base materials for one item name passed in the "item" extra, read from DBMaterials,
 * with a search box that filters the same list. The "edit" flag in Cache chooses the mode: when it
 * is set, tapping a row opens Base to edit that material; otherwise the row's id is cached as "Id"
 * and SmetaMatInsert starts, and rows already in the estimate cached as "name_id" are coloured.
 * Base sends its result back as a serialized MDBaseMat, which is inserted or updated. A side
 * drawer lists the cached "journal" entries when there are more than one and edit mode is off.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.MDBaseMat;

public class ListTextMat extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Id of the row last chosen for insertion or deletion. It is saved with the instance state and
     * restored from it.
     */
    static long selectedItemId;

    /**
     * editIntent targets Base and is reused for both add and edit requests. listIntent targets
     * ListMat.
     */
    Intent editIntent, listIntent;
    DBMaterials db;
    int requestAdd = 0, requestEdit = 1;
    Context context;
    ListView listView, drawerList;
    DrawerLayout drawerLayout;
    TextListAdapter adapter;
    TextView emptyView;
    Button addButton, drawerButton;
    String itemName, currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_drawer);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerButton = (Button) findViewById(R.id.but_draw);

        // The drawer is filled here only on a fresh start, and onResume fills it again every time
        // anyway.
        if (savedInstanceState == null)
            UpdateDrawer();

        editIntent = new Intent(this, Base.class);
        listIntent = new Intent(this, ListMat.class);
        // The "item" extra serves both as the title and as the key for db.base and the search
        // queries.
        itemName = getIntent().getStringExtra("item");
        setTitle(itemName);
        currency = Units.currency(ListTextMat.this);
        context = this;
        db = new DBMaterials(this);
        addButton = (Button) findViewById(R.id.add);
        addButton.setText(R.string.new_item);
        addButton.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list);
        // The adapter starts with every material for itemName, and the empty view is hidden only
        // when there are rows.
        adapter = new TextListAdapter(this, db.base(itemName));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
        UpdateDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Opens Base with the current item name. A RESULT_OK answer is inserted into the base in
     * onActivityResult.
     */
    public void Add(View view) {
        editIntent.setFlags(requestAdd);
        startActivityForResult(editIntent.putExtra("item", itemName), requestAdd);
    }

    public void OpenDrawer(View v) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // The drawer is usable only when the journal array has more than one entry and edit mode
        // is off. Otherwise its button is hidden and the drawer is locked closed.
        if (new Cache(this).getArray("journal").length > 1 & !new Cache(this).getBoolean("edit")) {
            drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Base must return the saved material under "MyData" as a Serializable MDBaseMat. Only
            // RESULT_OK is read, so a cancelled Base changes nothing.
            MDBaseMat savedTask = (MDBaseMat) data.getExtras().getSerializable("MyData");
            if (requestCode == requestAdd) {
                db.insertBase(savedTask);
            }
            if (requestCode == requestEdit) {
                db.updateBase(savedTask);
            }
            refreshList();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 1, 0, R.string.copy_to);
        menu.add(0, 2, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id comes from TextListAdapter.getItemId, so it is the material's ID.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                // Edit loads the current row and sends it to Base under "MyData" with requestEdit,
                // so the result is updated rather than inserted.
                MDBaseMat items = db.selectBASE(info.id);
                editIntent.putExtra("MyData", items);
                editIntent.setFlags(requestEdit);
                startActivityForResult(editIntent, requestEdit);
                return true;
            case 1:
                DialogCopyMat dialog = new DialogCopyMat();
                Bundle bundle = new Bundle();
                // The material id reaches DialogCopyMat as its "id" argument.
                bundle.putLong("id", info.id);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "ListText");
                return true;
            case 2:
                selectedItemId = info.id;
                // A final local makes the confirmation callback delete the row chosen now.
                final long id = selectedItemId;
                AlertDialog.Builder builder = new AlertDialog.Builder(ListTextMat.this);
                builder.setTitle(R.string.delete_record);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.deleteText(id);
                        refreshList();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the journal drawer can exist, Back first closes an open drawer and leaves the
        // screen only on a later press.
        if (new Cache(this).getArray("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawer(drawerList);
            else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(this);
        return true;
    }

    @Override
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
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list and the add button. Any other text replaces the
        // rows with base_search_mat results for the same item name and hides the add button.
        if (newText.length() == 0) {
            refreshList();
            addButton.setVisibility(View.VISIBLE);
        } else {
            adapter.items = db.base_search_mat(itemName, newText);
            adapter.notifyDataSetChanged();
            addButton.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Row adapter for materials. items must hold MDBaseMat objects, because getItemId and getView
     * cast every element.
     */
    final class TextListAdapter extends BaseAdapter {

        ArrayList items;
        private LayoutInflater inflater;

        TextListAdapter(Context adapterContext, ArrayList items) {
            this.inflater = LayoutInflater.from(adapterContext);
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int index) {
            return index;
        }

        @Override
        public final long getItemId(int index) {
            MDBaseMat item = (MDBaseMat) items.get(index);
            // A null element maps to id 0.
            return item != null ? item.getID() : 0;
        }

        @Override
        public final View getView(int index, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.base_item, parent, false);
            }
            MDBaseMat item = (MDBaseMat) items.get(index);
            TextView text = (TextView) view.findViewById(R.id.Text);
            // Highlight materials already present in the current estimate
            if (!new Cache(context).getBoolean("edit")) {
                // The check uses the estimate id cached as "name_id" together with the row's text
                // and items values. True colours the text yellow and false white, while edit mode
                // leaves the colour unchanged.
                if (db.duplicate_text_mat(new Cache(context).getLong("name_id"), item.getText(), item.getItems()))
                    text.setTextColor(Color.YELLOW);
                else
                    text.setTextColor(Color.WHITE);
            }
            // The row shows its 1-based number and text, then on a second line the price, currency
            // and measure, so index 0 starts with "1. ".
            String text_measure = item.getText() + "\n" + item.getPrice() + " " + currency + " " + item.getMeasure();
            text.setText(String.format("%s. %s", (index + 1), text_measure));
            return view;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // In edit mode a tap opens Base with the stored row, just as the context menu's edit
            // entry does.
            if (new Cache(context).getBoolean("edit")) {
                MDBaseMat mdBaseMat = db.selectBASE(id);
                editIntent.putExtra("MyData", mdBaseMat);
                editIntent.setFlags(requestEdit);
                startActivityForResult(editIntent, requestEdit);
            } else {
                selectedItemId = id;
                // Outside edit mode the chosen id is cached as "Id" for SmetaMatInsert before that
                // screen starts.
                new Cache(getApplicationContext()).setLong("Id", selectedItemId);
                startActivity(new Intent(context, SmetaMatInsert.class));
            }
        }
    };

    /**
     * Reloads the full list for itemName, dropping any search filter, and sets the empty view's
     * visibility for either outcome.
     */
    final void refreshList() {
        adapter.items = db.base(itemName);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedItemId is stored under "Id" and read back in onRestoreInstanceState.
        outState.putLong("Id", selectedItemId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedItemId = savedInstanceState.getLong("Id");
    }
}
