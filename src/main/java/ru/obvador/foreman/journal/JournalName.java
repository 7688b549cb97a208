package ru.obvador.foreman.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.save_calc.DBSave;

/**
 * Lists the journal names for one object. A tap forwards the chosen table to JournalList, together
 * with the caller's journal, name_id, id, main_id and object_id extras.
 */
public class JournalName extends BaseActivity {

    public mListAdapter adapter;
    public DBSave dbSave;
    public TextView emptyView;
    public Context context;
    public Long objectId;
    public FloatingActionButton addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_list);

        context = this;

        dbSave = new DBSave(this);

        // Becomes 0 when the caller passed no object_id.
        objectId = getIntent().getLongExtra("object_id", 0);

        addButton = findViewById(R.id.add);
        ListView listView = findViewById(R.id.list);

        adapter = new mListAdapter(this, dbSave.list_object(objectId));

        // Attaching ties the button to the list's scrolling. The button is then shown at the end
        // of onCreate only for an object.
        addButton.attachToListView(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyView = findViewById(R.id.empty);
        // Here the empty view is only hidden; onResume shows it again when the list is empty. Its
        // initial visible state comes from the layout.
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
        addButton.setVisibility(objectId != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The add button: the calculators' menu for this object, whose saves go to the object.
     */
    public void Add(View view) {
        startActivity(new Intent(context, JournalCalc.class).putExtra("object_id", objectId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbSave.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to this screen, so records added or removed elsewhere show up.
        adapter.setArrayMyData(dbSave.list_object(objectId));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, final long id) {

            String tableName = adapter.getTable(position);

            // Without a "journal" extra a tap does nothing. Missing long extras are forwarded as
            // 0.
            if (getIntent().hasExtra("journal"))
                startActivity(new Intent(context, JournalList.class).putExtra("table", tableName)
                        .putExtra("journal", getIntent().getStringExtra("journal"))
                        .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                        .putExtra("id", getIntent().getLongExtra("id", 0))
                        .putExtra("main_id", getIntent().getLongExtra("main_id", 0))
                        .putExtra("object_id", objectId)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
    };
}
