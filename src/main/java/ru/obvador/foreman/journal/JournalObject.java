package ru.obvador.foreman.journal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.MDSave;

/**
 * Saved calculations of the table "table" that belong to the object "object_id", newest first. A
 * tap opens the calculator on that record. When the list was opened to pick a calculation for an
 * estimate ("journal"), the calculator hands its text over and closes, as in JournalList.
 */
public class JournalObject extends BaseActivity {
    DBSave dbSave;
    String tableName;
    long objectId;
    ArrayList<MDSave> items;
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        dbSave = new DBSave(this);
        tableName = getIntent().getStringExtra("table");
        objectId = getIntent().getLongExtra("object_id", 0);
        setTitle(Names_num.valueOf(tableName).getName());

        adapter = new ArrayAdapter<>(this, R.layout.drawer_list_item, new ArrayList<>());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, Names_num.valueOf(tableName).getCs())
                    .putExtra("ID", items.get(position).getID());
            if (getIntent().hasExtra("journal")) {
                startActivity(intent.putExtra("journal", "")
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                finish();
            } else startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbSave.close();
    }

    public void updateList() {
        items = dbSave.getAllObject(tableName, objectId);
        adapter.clear();
        for (int i = 0; i < items.size(); i++)
            adapter.add(String.format("%s. %s\n%s", i + 1, items.get(i).getName(), items.get(i).getDate()));
        adapter.notifyDataSetChanged();
    }
}
