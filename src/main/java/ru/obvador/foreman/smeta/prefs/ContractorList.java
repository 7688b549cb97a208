package ru.obvador.foreman.smeta.prefs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDContractor;

/**
 * The contractors of the estimates. A tap opens the contractor in ContractorSmeta, Add opens an
 * empty one and a long press deletes the contractor (the estimates that had it keep none, -1).
 */
public class ContractorList extends BaseActivity {

    DBSmeta mDBConnector;
    ListView list;
    TextView empty;
    ArrayList<MDContractor> contractors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        setTitle(R.string.contractors);
        mDBConnector = new DBSmeta(this);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        ((FloatingActionButton) findViewById(R.id.add)).attachToListView(list);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ContractorSmeta.class)
                        .putExtra("contractor_id", contractors.get(position).getID())));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            long contractor_id = contractors.get(position).getID();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mDBConnector.deleteContractor(contractor_id);
                        updateList();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    public void Add(View v) {
        startActivity(new Intent(this, ContractorSmeta.class));
    }

    void updateList() {
        contractors = mDBConnector.List_contractor();
        ArrayList<String> names = new ArrayList<>();
        for (MDContractor contractor : contractors) names.add(contractor.getName());
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, names));
        empty.setVisibility(contractors.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
