/*
 * Shows one price group as a searchable list of either job prices or material prices, chosen by
 * the price flag, and lets the user open, add, delete, copy and reorder the records. MyListAdapter
 * renders rows loaded from DBSmeta and reports taps back through ItemListener. A tap opens the
 * editor activity, and a long tap starts an ActionMode that collects the ids of selected records.
 * The activity and adapter share the selection list, which the adapter uses to highlight rows.
 * Search, resume and deletion all refresh through updateList, which rereads the current search
 * query.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.dialogs.DialogCopyJob;
import ru.obvador.foreman.smeta.dialogs.DialogCopyMat;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Acts as its own ActionMode.Callback, so the contextual selection bar's menu, clicks and teardown
 * are all handled here.
 */
public class ListTextPrice extends BaseActivity implements ActionMode.Callback {

    /**
     * Table names passed to DBSmeta for deleting and moving records: tab_JOB for job prices,
     * tab_MAT for material prices.
     */
    private static final String tab_JOB = "Base";
    private static final String tab_MAT = "Base_materials";
    public static final int UPDATE_ITEM = 1;
    private static final int NEW_ITEM = 0;
    Intent Price, Base;
    Context mContext;
    DBSmeta mDBConnector;
    MyListAdapter mAdapter;
    RecyclerView recyclerView;
    TextView empty;
    long name_id, main_id, object_id, Id;
    int pos_id;
    boolean price, edit;
    FloatingActionButton add;
    String base_item;
    Menu menu1;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Holds record ids rather than list positions, so highlighting follows the records when the
     * list is reloaded or filtered.
     */
    private List<Long> selectedIds = new ArrayList<>();
    SearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);

        // The group name doubles as the screen title and as the filter for both list queries;
        // missing ids default to 0, and price defaults to true (job prices).
        base_item = getIntent().getStringExtra("item");
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        price = getIntent().getBooleanExtra("price", true);

        // Editor intent reused for every open and add; it targets the Price activity for job
        // prices and the Base activity for materials, and each use just replaces its "MyData"
        // extra.
        Price = new Intent(this, price ? Price.class : Base.class);

        setTitle(base_item);
        mContext = this;

        // соединение с БД
        mDBConnector = new DBSmeta(this);

        // кнопка добавления записи
        add = findViewById(R.id.add);

        // First load uses an empty search string, i.e. the whole group.
        mAdapter = new MyListAdapter(
                this,
                price ? mDBConnector.list_text_job(base_item, "") :
                        mDBConnector.list_text_mat(base_item, "")
        );


        recyclerView = findViewById(R.id.list);
        // Ties the floating add button to the list's scrolling.
        add.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        //нажатие
        mAdapter.setOnItemClickListener(new MyListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // While a selection is active, a tap toggles the row instead of opening it.
                if (isMultiSelect) multiSelect(position);
                else {
                    // Rereads the record by id from the job or material table and passes a fresh
                    // MDPrice copy to the editor as the "MyData" extra.
                    MDPrice myData;
                    if (price) myData = mDBConnector.selectPRICE(id);
                    else myData = mDBConnector.selectBASE(id);

                    MDPrice add = new MDPrice(
                            myData.getID(),
                            myData.getItems(),
                            myData.getText(),
                            myData.getMeasure(),
                            myData.getPrice()
                    );
                    startActivity(Price.putExtra("MyData", add));
                }
            }

            @Override
            public void onItemLongClick(View view, int position, long id) {
                // Only the first long tap starts a new selection and the action bar; later long
                // taps just toggle rows like taps.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(ListTextPrice.this);
                    }
                }

                multiSelect(position);
            }
        });


        // если список пуст
        empty = findViewById(R.id.empty);
        // The empty-list hint is hidden here only when rows exist; onResume runs updateList
        // straight after, which sets it either way.
        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so edits made in the editor activity appear when the user comes
        // back.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database connection opened in onCreate.
        mDBConnector.close();
    }

    /**
     * Needs an active action mode; finish() ends up in onDestroyActionMode, which resets the
     * selection state and highlights.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }


    /**
     * Toggles the record at this position in the selection, shows the count as the action bar
     * title, and ends the mode once nothing is left selected.
     */
    private void multiSelect(int position) {
        MDPrice data = mAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID())) {
                    selectedIds.remove(data.getID());
                } else selectedIds.add(data.getID());

                // For example, selecting three rows sets the title to "3"; deselecting the last
                // one clears the title and finishes the mode.
                if (selectedIds.size() > 0) {
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                } else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }

                // Hands the adapter the same list object, which also refreshes the highlights.
                mAdapter.setSelectedIds(selectedIds);
            }
        }
        // Item 2 is "copy to"; the copy dialogs take a single id, so it is shown only while at
        // most one record is selected.
        menu1.findItem(2).setVisible(selectedIds.size() > 1 ? false : true);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu built in onCreateActionMode needs no update.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether by finish() or by the user closing the bar; passing
        // an empty list to the adapter clears every highlight.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<>());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        // Item ids 1 (delete) and 2 (copy to) are the values matched in onActionItemClicked; menu1
        // is kept so multiSelect can hide the copy item.
        menu.add(0, 1, 0, R.string.delete)
                .setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 2, 0, R.string.copy_to);
        return true;
    }

    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item){
        switch (item.getItemId()){
            // Opens the editor for the first selected record, in the same way as a plain tap.
            case 0:
                MDPrice myData;
                if (price) myData = mDBConnector.selectPRICE(selectedIds.get(0));
                else myData = mDBConnector.selectBASE(selectedIds.get(0));

                MDPrice add = new MDPrice(
                        myData.getID(),
                        myData.getItems(),
                        myData.getText(),
                        myData.getMeasure(),
                        myData.getPrice()
                );
                startActivity(Price.putExtra("MyData", add));

                return true;
            case 1:
                DelDialog();
                return true;
            case 2:
                // Copies the first selected record through the job or material copy dialog, which
                // receives its id under the "id" key.
                if (price) {
                    DialogCopyJob dialog = new DialogCopyJob();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", selectedIds.get(0));
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else {
                    DialogCopyMat dialog = new DialogCopyMat();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", selectedIds.get(0));
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                }
                // Ends the selection once the dialog is shown; the dialog holds its own copy of
                // the id in its arguments.
                reset_action();

                return true;
            default:
                return false;
        }
    }

    // класс заполнения списка
    public static class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

        // интерфейс нажатия и удержания
        public interface ItemListener {
            void onItemClick(View v, int pos, long id);

            void onItemLongClick(View v, int pos, long id);
        }

        /**
         * Replaced wholesale by setArrayMyData on each reload; callers then call
         * notifyDataSetChanged themselves.
         */
        private ArrayList<MDPrice> arrayMyData;
        LayoutInflater mLayoutInflater;
        private ItemListener listener;
        Context context;
        private List<Long> selectedIds = new ArrayList<>();

        /**
         * The currency label is read once, when the adapter is created.
         */
        String currency = PrefsUtil.currency();

        public MyListAdapter(Context context, ArrayList<MDPrice> arrayMyData) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        public void setArrayMyData(ArrayList<MDPrice> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public void setOnItemClickListener(ItemListener listener) {
            this.listener = listener;
        }

        public MDPrice getItem(int index) {
            return arrayMyData.get(index);
        }

        @Override
        public int getItemCount() {
            return arrayMyData.size();
        }

        public void setSelectedIds(List<Long> selectedIds) {
            // Keeps the caller's list by reference, then rebinds every row so highlights match the
            // new selection.
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        // зполняем шаблон
        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = mLayoutInflater.inflate(R.layout.smeta_name_, parent, false);
            return new MyViewHolder(view);
        }

        // зполняем текст
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final MDPrice myData = arrayMyData.get(position);

            holder.name.setGravity(Gravity.START);
            // Builds a numbered two-line label; for example, position 2 with text "Plaster", price
            // "350" and measure "m2" shows "3. Plaster" over "350 <currency> m2".
            holder.name.setText(String.format("%s. %s", (position + 1), myData.getText() +
                    "\n" + myData.getPrice() + " " + currency + " " + myData.getMeasure()));

            // The listeners capture the position and id as of this bind, and both forward to the
            // activity's ItemListener.
            holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, position, myData.getID()));
            holder.rootView.setOnLongClickListener(view -> {
                listener.onItemLongClick(holder.rootView, position, myData.getID());
                return true;
            });
            // Selected rows get the select_item colour as a foreground overlay; others get a
            // transparent one, which clears the overlay on recycled views.
            if (selectedIds.contains(myData.getID())) {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
            } else {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        }

        // класс заполнения
        static class MyViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            FrameLayout rootView;

            MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.Text);
                rootView = view.findViewById(R.id.root_view);
            }
        }

        public void onDestroy() {
        }
    }

    /**
     * Both submit and every keystroke reload the list; updateList reads the query from mSearchView
     * itself, so the passed text only controls the add button.
     */
    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            getDealsFromDb(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            getDealsFromDb(newText);
            return true;
        }

        private void getDealsFromDb(String search) {
            // The add button is shown only while the search box is empty.
            if (search.length() == 0) add.setVisibility(View.VISIBLE);
            else add.setVisibility(View.GONE);
            updateList();
        }
    };

    // кнопка добавить запись
    public void Add(View view) {
        // Id -1 marks a new record for the editor, prefilled with the current group, empty text
        // and measure, and price "0".
        MDPrice add = new MDPrice((long) -1, base_item, "", "", "0");
        startActivity(Price.putExtra("MyData", add));
    }

    /**
     * Moves record Id one place up by swapping pos_text values with its upper neighbour, read from
     * adapter index pos_id - 2, so pos_id counts from 1. Example: pos_text 3, pos_id 3: Id gets 2,
     * the item at index 1 gets 3, pos_id becomes 2.
     */
    public void up(View view) {
        int pos_text = mDBConnector.selectPRICE(Id).getPos_text();
        // A record already at position 1 is left in place.
        if (pos_text != 1) {
            mDBConnector.moveItem(tab_JOB, Id, pos_text - 1);
            mDBConnector.moveItem(tab_JOB, mAdapter.getItem(pos_id - 2).getID(), pos_text);
            pos_id -= 1;
        }
        updateList();
    }

    /**
     * Mirror of up: Id takes pos_text + 1, and the item at adapter index pos_id, the next row when
     * pos_id counts from 1, takes the old pos_text.
     */
    public void down(View view) {
        int pos_text = mDBConnector.selectPRICE(Id).getPos_text();
        // Stops when the record is already last, its position equals the group's length from
        // LenGroupPrice.
        if (pos_text != mDBConnector.LenGroupPrice(mDBConnector.selectPRICE(Id).getItems())) {
            mDBConnector.moveItem(tab_JOB, Id, pos_text + 1);
            mDBConnector.moveItem(tab_JOB, mAdapter.getItem(pos_id).getID(), pos_text);
            pos_id += 1;
        }
        updateList();
    }

    // диалоговое окно при удалении
    private void DelDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The title states how many records will be removed.
        alert.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        alert.setPositiveButton(R.string.yes,
                (dialog, whichButton) -> {
                    // Deletes each selected id from the job or material table, then ends the
                    // selection and reloads the list.
                    for (long selectedId : selectedIds) {
                        if (price) mDBConnector.deleteTextPrice(tab_JOB, selectedId);
                        else mDBConnector.deleteTextPrice(tab_MAT, selectedId);
                    }
                    reset_action();
                    updateList();
                });
        alert.setNegativeButton(R.string.no,
                (dialog, whichButton) -> {
                    // Canceled.
                });
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Keeps the SearchView so updateList can read the current query; until the menu is built,
        // mSearchView is null and updateList uses an empty filter.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calc) {
            new CalcVar(this);
        }
        // Returning false lets normal menu handling continue after the calculator is opened.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void updateList() {
        String search = "";
        // A null SearchView means the options menu has not been created yet, so the whole group is
        // loaded.
        if (mSearchView != null) search = mSearchView.getQuery().toString();
        mAdapter.setArrayMyData(price ?
                mDBConnector.list_text_job(base_item, search) :
                mDBConnector.list_text_mat(base_item, search));
        mAdapter.notifyDataSetChanged();

        // Shows the empty-list hint only when the query returned no rows.
        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);
        else empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected record and flags, so they survive the activity being recreated.
        outState.putLong("Id", Id);
        outState.putLong("name_id", name_id);
        outState.putBoolean("edit", edit);
        outState.putBoolean("price", price);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these saved values replace the ones read from the intent; the
        // editor intent target was already chosen in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        Id = savedInstanceState.getLong("Id");
        name_id = savedInstanceState.getLong("name_id");
        edit = savedInstanceState.getBoolean("edit");
        price = savedInstanceState.getBoolean("price");
    }
}
