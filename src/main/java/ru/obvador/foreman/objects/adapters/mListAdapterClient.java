/*
 * Feeds an AdapterView with client names loaded through DBObjects, preceded by a fixed first row
 * labelled with the new-client string. setArrayMyData builds the Item list from List_clients.
 * getView renders row 0 as text alone and every later row with the client name plus an image that
 * opens ClientMain for that client.
 */
package ru.obvador.foreman.objects.adapters;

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
import ru.obvador.foreman.objects.ClientMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.MDClient;

public class mListAdapterClient extends BaseAdapter {

    ArrayList<Item> arrayMyData;
    Context ctx;
    DBObjects mDBConnector;

    public mListAdapterClient(Context ctx, DBObjects mDBConnector) {
        this.ctx = ctx;
        this.mDBConnector = mDBConnector;
        setArrayMyData();
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated calls do not duplicate rows.
     */
    public void setArrayMyData() {
        arrayMyData = new ArrayList<Item>();

        // Copies the query result into a fresh list before each client is wrapped in a ChildItem.
        ArrayList<MDClient> items = new ArrayList<>(mDBConnector.List_clients());

        // Row 0 carries a null client and is the only such row, so every real client sits one
        // position after its index in the query result.
        ChildItem childSave = new ChildItem(ctx.getString(R.string.new_client), null);
        arrayMyData.add(childSave);
        for (int i = 0; i < items.size(); i++) {
            MDClient md = items.get(i);

            Item child = new ChildItem(md.getClientName(), md);
            arrayMyData.add(child);

        }
    }

    public int getCount() {
        return arrayMyData.size();
    }

    /**
     * Returns the position itself rather than the Item.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Row 0 gives 0; every other row gives its client's id.
     */
    public long getItemId(int position) {
        MDClient md = arrayMyData.get(position).md;
        if (md != null) {
            return md.getClientID();
        }
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is offered and inflates a row only on first use.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        }

        final MDClient md = arrayMyData.get(position).md;

        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);

        // Text and image visibility are set in both branches because convertView may come from
        // another position.
        if (position == 0) {
            item.setText(arrayMyData.get(position).name);
            image.setVisibility(View.GONE);

        } else {
            item.setText(md.getClientName());
            image.setVisibility(View.VISIBLE);
        }

        // The handler captures this row's client and passes its id as "client_id"; on row 0 the
        // image is hidden.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ctx.startActivity(new Intent(ctx, ClientMain.class)
                        .putExtra("client_id", md.getClientID()));
            }
        });


        return convertView;
    }
    public class ChildItem extends Item {
        public ChildItem(String name, MDClient md) {
            this.name = name;
            this.md = md;
        }
    }

    /**
     * Each row holds a display name and an optional client; ChildItem is the subclass that fills
     * both.
     */
    public abstract class Item {
        public String name;
        public MDClient md;
    }
}
