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
import ru.obvador.foreman.smeta.db.MDClient;

/**
 * The clients of the estimates. A tap opens the client in ClientSmeta, Add opens an empty one and
 * a long press deletes the client (the estimates that had it keep none, -1). ContractorList is the
 * same screen over the contractors.
 */
public class ClientList extends BaseActivity {

    DBSmeta mDBConnector;
    ListView list;
    TextView empty;
    /** The listed rows' ids, in the list's order. */
    ArrayList<Long> ids = new ArrayList<>();
    /**
     * The title, the card and its id's extra: the clients' here, the contractors' in
     * ContractorList.
     */
    int title = R.string.clients;
    Class<?> card = ClientSmeta.class;
    String key = "client_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        setTitle(title);
        mDBConnector = new DBSmeta(this);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        ((FloatingActionButton) findViewById(R.id.add)).attachToListView(list);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, card).putExtra(key, (long) ids.get(position))));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            long row_id = ids.get(position);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        delete(row_id);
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
        startActivity(new Intent(this, card));
    }

    void updateList() {
        ids.clear();
        ArrayList<String> names = new ArrayList<>();
        rows(names);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, names));
        empty.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Fills ids and names with the clients. */
    void rows(ArrayList<String> names) {
        for (MDClient client : mDBConnector.List_clients()) {
            ids.add(client.getClientID());
            names.add(client.getClientName());
        }
    }

    void delete(long id) {
        mDBConnector.deleteClient(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
