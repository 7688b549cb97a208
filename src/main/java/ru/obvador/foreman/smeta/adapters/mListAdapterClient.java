/*
 * Adapter for a client picker. The list is built once in the constructor as a null placeholder
 * followed by DBSmeta's clients, so clients added later appear only in a new adapter. getView
 * draws the placeholder as the new-client row and every client with an icon that opens
 * ClientSmeta.
 */
package ru.obvador.foreman.smeta.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;

/**
 * The clients to pick for an estimate (the estimates' form of the objects' adapter of the same
 * name). Position 0 is the "new client" row (id 0); the clients follow, each with an icon that
 * opens its card.
 */
public class mListAdapterClient extends BaseAdapter {

    Context ctx;
    ArrayList<MDClient> clients = new ArrayList<>();

    public mListAdapterClient(Context ctx, DBSmeta mDBConnector) {
        this.ctx = ctx;
        // The null at index 0 is the marker each method tests for the new-client row, and it
        // shifts every client by one: the client at index 2 of List_clients is at position 3.
        clients.add(null);
        clients.addAll(mDBConnector.List_clients());
    }

    public int getCount() {
        return clients.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the client.
        return position;
    }

    public long getItemId(int position) {
        // Row 0 reports id 0; any other row reports the client's own id.
        return position == 0 ? 0 : clients.get(position).getClientID();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);
        MDClient md = clients.get(position);
        item.setText(md == null ? ctx.getString(R.string.new_client) : md.getClientName());
        // Visibility is set on every bind because rows are recycled. Row 0 hides its icon, so a
        // listener left from an earlier client cannot be tapped there.
        image.setVisibility(md == null ? View.GONE : View.VISIBLE);
        if (md != null)
            image.setOnClickListener(v -> ctx.startActivity(new Intent(ctx, ClientSmeta.class)
                    .putExtra("client_id", md.getClientID())));
        return convertView;
    }
}
