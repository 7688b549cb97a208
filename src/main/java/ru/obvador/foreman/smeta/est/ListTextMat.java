/*
 * Shows a searchable list of material price entries for one base item and lets the user open, add,
 * copy or delete them. The activity itself is the search listener: each text change hides or shows
 * the add button and calls updateList, which reloads the list through DBSmeta.list_text_mat with
 * the current query. Tapping a row opens the Base editor when the edit extra is true, and
 * otherwise opens SmetaMatInsert with the object, main and name ids. The context menu copies
 * through DialogCopyMat and deletes from the Base_materials table after confirmation.
 */
package ru.obvador.foreman.smeta.est;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.dialogs.DialogCopyMat;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ListTextMat extends BaseActivityDL implements SearchView.OnQueryTextListener{

    private static final  int NEW_ITEM = 0	,	UPDATE_ITEM = 1;
    /**
     * name_id, object_id and main_id come from the launching intent and are forwarded to
     * SmetaMatInsert. Id keeps the database id of the row last tapped or picked in the context
     * menu and is kept in the saved state.
     */
    long name_id, object_id, main_id, Id;
    String currency, base_item;
    /**
     * Despite its name, this intent targets the Base activity; each use replaces its MyData extra.
     */
    Intent Price;
    /**
     * True opens rows for editing; false picks a material to insert into the estimate.
     */
    boolean edit;
    TextView empty;
    Context mContext;
    DBSmeta mDBConnector;
    myListAdapter mAdapter;
    ListView mListView;
    FloatingActionButton add;
    SearchView mSearchView;
    /**
     * Table name passed to deleteTextPrice when a material row is deleted.
     */
    private static final String tab_MAT = "Base_materials";
    Dialog dialog_move;
    int pos_id;

    /**
     * id is the record's database id, because the adapter's getItemId returns it.
     */
    OnItemClickListener itemListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent,  View v, int position, final long id) {
            Id = id;
            if (edit){
               // The record is read by id and copied into a new MDPrice, which is sent as the
               // MyData extra to the Base editor.
               MDPrice base = mDBConnector.selectBASE(Id);
                MDPrice mdbase = new MDPrice(base.getID(), base.getItems(),
                        base.getText(), base.getMeasure(), base.getPrice());
                startActivity(Price.putExtra("MyData", mdbase));
            } else
                startActivity(new Intent(mContext, SmetaMatInsert.class).
                        putExtra("object_id", object_id).
                        putExtra("main_id", main_id).
                        putExtra("name_id", name_id).
                        putExtra("id", Id));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // activity_frame is looked up after super.onCreate, and this screen's list layout is added
        // into it.
        FrameLayout contentFrameLayout = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View v = inflater.inflate(R.layout.name_list,null,true);
        contentFrameLayout.addView(v);
        Price = new Intent(this, Base.class);
        // The item name is the screen title and the filter for every list query. Absent ids
        // default to 0 and edit to false.
        base_item = getIntent().getStringExtra("item");
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id",0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        setTitle(base_item);
        currency = PrefsUtil.currency();
        mContext = this;
        mDBConnector = new DBSmeta(this);
        add = findViewById(R.id.add);
        add.setVisibility(View.VISIBLE);
        //Название работы
        assert getSupportActionBar() != null;
        // The subtitle shows the name stored under name_id.
        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
        //Списки найденных элементов и листенер
        mListView = findViewById(R.id.list);
        // Links the floating add button to the list's scrolling.
        add.attachToListView(mListView);
        // The initial query is empty because the search view only exists after
        // onCreateOptionsMenu.
        mAdapter = new myListAdapter(this, mDBConnector.list_text_mat(base_item, ""));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemListener);
        registerForContextMenu(mListView);
        // The move dialog is created once, without a title and on a transparent background.
        View view = LayoutInflater.from(this).inflate(R.layout.move, null);
        dialog_move = new Dialog(this);
        dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //убираем цвет подложки у диалога
        if (dialog_move.getWindow() != null)
            dialog_move.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_move.setContentView(view);
        empty = findViewById(R.id.empty);
        // Only hides the empty view; onResume's updateList then sets its visibility in both
        // directions.
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded after returning from Base or SmetaMatInsert, so their changes are
        // shown.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper created in onCreate.
        mDBConnector.close();
    }

    /**
     * Handler for the add button. It opens the Base editor with a blank record: id -1, the current
     * base item, empty text and measure, and price "0".
     */
    public void Add(View v){
        MDPrice base = new MDPrice(-1, base_item,"","","0");
        startActivity(Price.putExtra("MyData", base));
    }

    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Edit is listed only when edit is false, because in edit mode a tap already opens the
        // editor.
        if (!edit)
           menu.add(0,0,0, R.string.edit);
        menu.add(0,2,0, R.string.copy_to);
        menu.add(0,3,0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // acmi.id comes from getItemId and is therefore the database id.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                MDPrice base = mDBConnector.selectBASE(acmi.id);
                MDPrice mdbase = new MDPrice(base.getID(), base.getItems(),
                        base.getText(), base.getMeasure(), base.getPrice());
                    startActivity(Price.putExtra("MyData", mdbase));
                return true;
            case 1:
                Id = acmi.id;
                dialog_move.show();
                pos_id = acmi.position+1;
                return true;
            case 2:
                // The record id is passed to the copy dialog under "id".
                DialogCopyMat dialog = new DialogCopyMat();
                Bundle b = new Bundle();
                b.putLong("id", acmi.id);
                dialog.setArguments(b);
                dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                return true;
            case 3:
                pos_id = acmi.position;
                // Stores the row id in Id and passes it to the confirmation dialog.
                DelDialog(Id = acmi.id);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    private void DelDialog(final long id){
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.delete_record);
        ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Yes deletes the record from Base_materials and reloads the list; No does
                // nothing.
                mDBConnector.deleteTextPrice(tab_MAT, id);
                updateList();
            }
        });
        ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.show();
    }

    //Создание меню, поиск и калькулятор
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.search_menu, menu);
            MenuItem myActionMenuItem = menu .findItem(R.id.action_search);
            mSearchView = (SearchView) myActionMenuItem.getActionView();
            // The activity registers itself as the query listener. The search view reference lets
            // updateList read the current text.
            mSearchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

       int id = item.getItemId();

        // Only the calculator item is handled; false is returned for every item.
        if (id == R.id.calc) {
            new CalcVar(this);
        }
        return false;
    }

    // поиск элементов при вводе букв
    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query shows the add button and any text hides it. Then the list is reloaded,
        // with updateList reading the text from mSearchView.
        if (newText.length()==0)
            add.setVisibility(View.VISIBLE);
        else
            add.setVisibility(View.GONE);
        updateList();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; the list already follows each
        // text change.
        return false;
    }

    /**
     * The query is empty until the search view exists. The adapter's list is replaced as a whole
     * and redrawn, and the placeholder shows only for an empty result.
     */
    public void updateList(){
        String query;
        if (mSearchView!=null)
            query = mSearchView.getQuery().toString();
        else query = "";
        mAdapter.setArrayMyData(mDBConnector.list_text_mat(base_item, query));
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
        else  empty.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over MDPrice records, each shown as one TextView.
     */
    class myListAdapter extends BaseAdapter{
        LayoutInflater mLayoutInflater;
        ArrayList<MDPrice> arrayMyData;

        myListAdapter(Context context, ArrayList<MDPrice> arrayMyData){
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        void setArrayMyData(ArrayList<MDPrice> arrayMyData){
            this.arrayMyData = arrayMyData;
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record.
            return position;
        }

        @Override
        public long getItemId(int position){
            // A null entry is reported with id 0.
            MDPrice myData = arrayMyData.get(position);
            if(myData != null) {
                return myData.getID();
            }else return 0;
        }

        @SuppressLint({"SetTextI18n", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null)
                convertView = mLayoutInflater.inflate(R.layout.base_item, parent, false);
            MDPrice myData = arrayMyData.get(position);
            TextView Text = convertView.findViewById(R.id.Text);
            // Example: position 2 with text "Cement", price "300", currency "rub" and measure
            // "bag" gives "3. Cement" on one line and "300 rub bag" on the next.
            String gridText = (position+1) + ". " + myData.getText() + "\n"+ myData.getPrice()
                    + " " + currency + " " + myData.getMeasure();
            //если элемент уже существует - жёлтый цвет//
            if (!edit) {
                // In pick mode, materials that duplicate_text_mat finds already present under
                // name_id are yellow and the others white. Edit mode leaves the colour as
                // inflated.
                if (mDBConnector.duplicate_text_mat(name_id, myData.getItems(), myData.getText()))
                    Text.setTextColor(Color.rgb(255, 255, 0));
                else
                    Text.setTextColor(Color.WHITE);
            }
            Text.setText(gridText);
            return convertView;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves Id, name_id and edit; the other ids and base_item are read from the intent again
        // in onCreate.
        outState.putLong("Id", Id);
        outState.putLong("name_id", name_id);
        outState.putBoolean("edit", edit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Id = savedInstanceState.getLong("Id");
        name_id = savedInstanceState.getLong("name_id");
        edit = savedInstanceState.getBoolean("edit");
    }
}
