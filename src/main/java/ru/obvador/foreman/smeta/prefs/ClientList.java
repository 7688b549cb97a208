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
 * a long press deletes the client (the estimates that had it keep none, -1).
 */
public class ClientList extends BaseActivity {

    DBSmeta mDBConnector;
    ListView list;
    TextView empty;
    ArrayList<MDClient> clients;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        setTitle(R.string.clients);
        mDBConnector = new DBSmeta(this);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        ((FloatingActionButton) findViewById(R.id.add)).attachToListView(list);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ClientSmeta.class)
                        .putExtra("client_id", clients.get(position).getClientID())));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            long client_id = clients.get(position).getClientID();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mDBConnector.deleteClient(client_id);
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
        startActivity(new Intent(this, ClientSmeta.class));
    }

    void updateList() {
        clients = mDBConnector.List_clients();
        ArrayList<String> names = new ArrayList<>();
        for (MDClient client : clients) names.add(client.getClientName());
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, names));
        empty.setVisibility(clients.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
