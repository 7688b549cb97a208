/*
 * Adapter for a contractor picker. The list is filled once in the constructor with a null
 * placeholder and then DBSmeta's contractors, so later database changes appear only in a new
 * adapter. getView draws the placeholder as the new-contractor row and every contractor with an
 * icon that opens ContractorSmeta.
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
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;

/**
 * The contractors to pick for an estimate (the estimates' form of the objects' adapter of the same
 * name). Position 0 is the "new contractor" row (id 0); the contractors follow, each with an icon that
 * opens its card.
 */
public class mListAdapterContr extends BaseAdapter {

    Context ctx;
    ArrayList<MDContractor> contractors = new ArrayList<>();

    public mListAdapterContr(Context ctx, DBSmeta mDBConnector) {
        this.ctx = ctx;
        // Index 0 holds null as the marker for the new-contractor row, and it shifts every
        // contractor by one: the contractor at index 0 of List_contractor is at position 1.
        contractors.add(null);
        contractors.addAll(mDBConnector.List_contractor());
    }

    public int getCount() {
        return contractors.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the contractor.
        return position;
    }

    public long getItemId(int position) {
        // Row 0 reports id 0; any other row reports the contractor's stored id.
        return position == 0 ? 0 : contractors.get(position).getID();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);
        MDContractor md = contractors.get(position);
        item.setText(md == null ? ctx.getString(R.string.new_contractor) : md.getName());
        // Set on every bind because rows are recycled. Row 0 hides the icon, so a listener left
        // from a previous contractor cannot be tapped there.
        image.setVisibility(md == null ? View.GONE : View.VISIBLE);
        if (md != null)
            image.setOnClickListener(v -> ctx.startActivity(new Intent(ctx, ContractorSmeta.class)
                    .putExtra("contractor_id", md.getID())));
        return convertView;
    }
}
