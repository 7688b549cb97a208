/*
 * Shows a numbered list of objects, each row with its name and a day-month-year date, and reports
 * taps and long taps to an ItemListener along with the object's database id. Unlike the estimate
 * list it touches no database: every value comes from the MDObject list passed in. Highlighting is
 * driven by the id list supplied through setSelectedIds.
 */
package ru.obvador.foreman.objects.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ObjListAdapter extends RecyclerView.Adapter<ObjListAdapter.MyViewHolder> {

    ArrayList<MDObject> arrayMyData;
    LayoutInflater mLayoutInflater;
    Context context;
    ItemListener listener;
    /**
     * Ids compared with each row's getID() to decide the highlight; empty until setSelectedIds is
     * called.
     */
    List<Long> selectedIds = new ArrayList<>();

    public ObjListAdapter(Context ctx, ArrayList<MDObject> modelData) {
        this.context = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
        setArrayMyData(modelData);
    }

    /**
     * Swaps the reference only; the RecyclerView is not notified here.
     */
    public void setArrayMyData(ArrayList<MDObject> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MDObject getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Falls back to 0 when the entry at this position is null.
     */
    @Override
    public long getItemId(int position) {
        MDObject md = arrayMyData.get(position);
        if (md != null) {
            return md.getID();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Rebinding all rows is what applies the new highlight state.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public ObjListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = mLayoutInflater.inflate(R.layout.object_name_item, viewGroup, false);
        return new ObjListAdapter.MyViewHolder(itemView);
    }

    /**
     * Holds the card's three text views and its clickable root, looked up once per inflation.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView num, name, date;
        FrameLayout rootView;

        MyViewHolder(View view) {
            super(view);
            num = view.findViewById(R.id.num_smeta);
            name = view.findViewById(R.id.name_smeta);
            date = view.findViewById(R.id.date_smeta);
            rootView = view.findViewById(R.id.root_view);
        }
    }

    @Override
    public void onBindViewHolder(final ObjListAdapter.MyViewHolder holder, final int position) {
        MDObject md = arrayMyData.get(position);
        final long id_object = md.getID();
        // Row numbers are 1-based, so position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText((md.getName()));
        holder.date.setText(PrefsUtil.sdf_d_m_y().format(md.getDate()));

        // The listener must be set before the first tap, as it is called without a null check.
        // Returning true from the long-click handler consumes the event, so no plain click follows
        // it.
        holder.rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, id_object));
        holder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, id_object);
            return true;
        });
        // Both branches set a foreground so a recycled row loses any earlier highlight.
        if (selectedIds.contains(id_object)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    public interface ItemListener {
        void onItemClick(View v, int position, long id_object);
        void onItemLongClick(View v, int position, long id_object);
    }
}
