/*
 * Shows the saved records that DBSave returns for one table and object in a ListView, and reloads
 * them on every resume. onCreate reads the extras and builds SaveAdapter. onResume calls
 * updateList, which reloads the records and toggles the empty view. onDestroy closes both
 * databases. The adapter gives each row its record ID as the item id, and the click listener
 * forwards that id as the "ID" extra; while binding rows, the adapter reads object names through
 * dbObjects.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.MDSave;

/**
 * Lists the saved records of the table named by the "table" extra that belong to the object
 * "object_id" (all of them for 0). Tapping a row opens that record
 * only when the activity was started with a "journal" extra.
 */
public class JournalList extends BaseActivity {

    public ListView listView;
    /**
     * The same string picks the records to load and, on a tap, the activity to open.
     */
    public String tableName;
    public SaveAdapter adapter;
    public DBSave dbSave;
    public DBObjects dbObjects;
    public TextView emptyView;
    public Context context;
    /**
     * Set to 0 when the intent has no "object_id" extra.
     */
    public long objectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_list);

        context = this;

        // Both helpers stay open for the activity's whole life because getView queries dbObjects
        // each time it binds a row; onDestroy closes them.
        dbSave = new DBSave(this);
        dbObjects = new DBObjects(this);

        TextView text = findViewById(R.id.text);
        listView = findViewById(R.id.list);

        tableName = getIntent().getStringExtra("table");
        objectId = getIntent().getLongExtra("object_id", 0);

        // onResume always follows onCreate and calls updateList, so on start the records are read
        // twice.
        adapter = new SaveAdapter(context, dbSave.getAllObject(tableName, objectId));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        // Its visibility is first set by updateList in onResume, so it must be assigned here
        // before that runs.
        emptyView = findViewById(R.id.empty);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbSave.close();
        dbObjects.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateList();
    }

    /**
     * Replaces the whole list with a fresh query instead of editing the old one, so after
     * returning from another screen both the rows and their numbering are current.
     */
    public final void updateList() {
        adapter.setItems(dbSave.getAllObject(tableName, objectId));
        adapter.notifyDataSetChanged();


        if(adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, final long id) {

            // The class to open is derived from the table name, and this lookup runs on every tap,
            // even when no "journal" extra is present.
            Class cs = Names_num.valueOf(tableName).getCs();

            if (getIntent().hasExtra("journal")) {
                // id is the record ID from getItemId. Together, NO_HISTORY and finish leave
                // neither this list nor the opened screen on the back stack once the user leaves
                // it.
                startActivity(new Intent(context, cs).putExtra("ID", id).putExtra("journal", "")
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                finish();
            }
        }
    };

    public class SaveAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<MDSave> items;

        public SaveAdapter(Context context, ArrayList<MDSave> list) {
            inflater = LayoutInflater.from(context);
            setItems(list);
        }

        public void setItems(ArrayList<MDSave> list) {
            items = list;
        }

        @Override
        public int getCount() {
            // The list from getAllObject is stored without a check, so it must not be null.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // A null entry yields 0, which onItemClick would then pass on as the "ID".
            MDSave md = items.get(position);
            if (md != null)
                return md.getID();
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no recycled one is offered; a recycled one may still
            // show another record, so every field below is overwritten.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.save_item, parent, false);

            MDSave md = items.get(position);

            TextView tvNum = convertView.findViewById(R.id.num);
            TextView tvName = convertView.findViewById(R.id.name);
            TextView tvObject = convertView.findViewById(R.id.object);
            TextView tvDate = convertView.findViewById(R.id.date);

            // Numbering starts at 1: position 0 shows "1. ". Locale.US keeps the digits ASCII.
            tvNum.setText(String.format(Locale.US, "%d. ", (position + 1)));
            tvName.setText(md.getName());

            // 0 means the record has no object. The else branch must hide the line, because a
            // recycled row may still have it visible. Otherwise the object name is read from
            // dbObjects once for each row bound.
            if(md.getObject() != 0) {
                tvObject.setVisibility(View.VISIBLE);
                String object = dbObjects.selectObject(md.getObject()).getName();
                tvObject.setText(String.format("%s: %s", getString(R.string.object), object));
            } else {
                tvObject.setVisibility(View.GONE);
            }

            tvDate.setText(md.getDate());

            return convertView;
        }
    }
}
