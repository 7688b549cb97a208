/*
 * Binds a list of MyData into RecyclerView rows that show each title. Rows whose id is in a
 * separate selection list get an activated-color foreground. Selection is keyed by item id rather
 * than position, so it follows an item wherever it sits in the list. setSelectedIds swaps that
 * list and forces a full rebind.
 */
package ru.obvador.foreman.notes;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ItemHolder> {
    private Context context;
    private List<MyData> items;
    /**
     * Holds MyData ids, not adapter positions; it starts empty, so nothing is highlighted until
     * setSelectedIds is called.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public MyAdapter(Context context, List<MyData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_layout, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        itemHolder.titleView.setText(items.get(position).getTitle());
        int id = items.get(position).getId();
        // Both branches set the foreground because holders are recycled; without the transparent
        // reset, a reused row would keep an earlier highlight.
        if (selectedIds.contains(id))
            itemHolder.rootView.setForeground(
                    new ColorDrawable(ContextCompat.getColor(context,
                            R.color.colorControlActivated)));
        else
            itemHolder.rootView.setForeground
                    (new ColorDrawable(ContextCompat.getColor(context,
                            android.R.color.transparent)));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MyData getItem(int position) {
        return items.get(position);
    }

    final class ItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        FrameLayout rootView;

        ItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            // The root_view element must be a FrameLayout or this cast throws.
            rootView = (FrameLayout) view.findViewById(R.id.root_view);
        }
    }

    public void setSelectedIds(List<Integer> ids) {
        // Keeps the caller's list reference as is rather than copying it; notifyDataSetChanged
        // then rebinds every visible row against it.
        selectedIds = ids;
        notifyDataSetChanged();
    }
}
