/*
 * Supplies an AdapterView with contractor names read through DBObjects, led by a fixed first row
 * carrying the new-contractor string. setArrayMyData fills the Item list from List_contractor.
 * getView shows row 0 as text only, while each later row gets the contractor's name and an image
 * that starts ContractorSmeta for it.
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
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;

public class mListAdapterContr extends BaseAdapter {

    ArrayList<Item> arrayMyData;
    Context ctx;
    DBObjects mDBConnector;

    public mListAdapterContr(Context ctx, DBObjects mDBConnector) {
        this.ctx = ctx;
        this.mDBConnector = mDBConnector;
        setArrayMyData();
    }

    /**
     * Creates a new list on every call, so a refresh replaces the rows instead of adding to them.
     */
    public void setArrayMyData() {
        arrayMyData = new ArrayList<Item>();

        ArrayList<MDContractor> items = new ArrayList<>(mDBConnector.List_contractor());

        // The leading row has no contractor attached, so contractor rows start at position 1.
        ChildItem childSave = new ChildItem(ctx.getString(R.string.new_contractor), null);
        arrayMyData.add(childSave);
        for (int i = 0; i < items.size(); i++) {
            MDContractor md = items.get(i);

            Item child = new ChildItem(md.getName(), md);
            arrayMyData.add(child);

        }
    }

    public int getCount() {
        return arrayMyData.size();
    }

    /**
     * Hands back the position, not the Item stored there.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Row 0 yields 0; other rows yield the contractor's id.
     */
    public long getItemId(int position) {
        MDContractor md = arrayMyData.get(position).md;
        if (md != null) {
            return md.getID();
        }
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when AdapterView has none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        }

        final MDContractor md = arrayMyData.get(position).md;

        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);

        // Both branches reset text and image visibility, since a recycled view may still show
        // another row's state.
        if (position == 0) {
            item.setText(arrayMyData.get(position).name);
            image.setVisibility(View.GONE);

        } else {
            item.setText(md.getName());
            image.setVisibility(View.VISIBLE);
        }

        // Sends the captured contractor's id as "contractor_id"; row 0 keeps its image hidden.
        image.setOnClickListener(v -> ctx.startActivity(new Intent(ctx, ContractorSmeta.class)
                .putExtra("contractor_id", md.getID())));


        return convertView;
    }
    public class ChildItem extends Item {
        public ChildItem(String name, MDContractor md) {
            this.name = name;
            this.md = md;
        }
    }

    /**
     * Each entry pairs a display name with an optional contractor record.
     */
    public abstract class Item {
        public String name;
        public MDContractor md;
    }
}
