/*
 * A RecyclerView adapter that shows one row per MyDataFin record, with a 1-based number, the
 * record's name and three money lines filled by querying DBFin with the record's ID. Rows whose ID
 * is in selectedIds get a highlight drawn as the row's foreground. Taps and long presses are
 * passed to the ItemListener with the position and record ID. The adapter opens its own DBFin in
 * the constructor, which onDestroy closes. setOnItemClickListener should be called before rows can
 * be tapped, because the click handlers call the stored listener directly.
 */
package ru.obvador.foreman.finance;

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
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyListAdapterFN
        extends RecyclerView.Adapter<MyListAdapterFN.MyViewHolder> {
    Context context;
    ArrayList<MyDataFin> arrayMyData;
    LayoutInflater mLayoutInflater;
    /**
     * Opened in the constructor and closed only by onDestroy; every bind runs three queries on it
     * for that row's amounts.
     */
    DBFin mDBConnector;
    /**
     * IDs of highlighted rows, compared against MyDataFin.getID(); it starts empty, so nothing is
     * highlighted until setSelectedIds is called.
     */
    List<Long> selectedIds = new ArrayList<>();
    ItemListener listener;

    public MyListAdapterFN(Context Context, ArrayList<MyDataFin> arrayMyData) {
        this.context = Context;
        mLayoutInflater = LayoutInflater.from(Context);
        mDBConnector = new DBFin(Context);
        setArrayMyData(arrayMyData);
    }

    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * Only swaps the list reference without calling notifyDataSetChanged, so a caller replacing
     * the data after the list is shown must notify the adapter to redraw.
     */
    public void setArrayMyData(ArrayList<MyDataFin> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MyDataFin getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Reports the record's own ID rather than its position; a null entry in the list yields 0.
     */
    @Override
    public long getItemId(int position) {
        MyDataFin myData = arrayMyData.get(position);
        if (myData != null) {
            return myData.getID();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Redraws every row, because adding or removing one ID can change the highlight of any visible
     * row.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    // inflates the cell layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.fin_name_item, parent, false);
        return new MyViewHolder(view);
    }

    // binds the data to the views you created for each cell
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final long id;
        final FrameLayout rootView = holder.rootView;
        final String cur = PrefsUtil.currency();
        // The ID is captured once in a final local so the click lambdas below report this record's
        // ID.
        final MyDataFin myData = arrayMyData.get(position);
        id = myData.getID();
        // Numbering starts at 1: position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText(myData.getName());
        // SumSort is called with 1 for the profits line and 0 for the expenses line; both results
        // go through doubleValue() before NF.fin, and each line reads "<label>: <formatted amount>
        // <currency from PrefsUtil>".
        holder.prof.setText(String.format("%s: %s %s",
                context.getString(R.string.profits),
                NF.fin(mDBConnector.SumSort(id, 1).doubleValue()), cur));
        holder.exp.setText(String.format("%s: %s %s",
                context.getString(R.string.expenses),
                NF.fin(mDBConnector.SumSort(id, 0).doubleValue()), cur));
        // Unlike the two lines above, the balance passes Sum(id) to NF.fin directly.
        holder.total.setText(String.format("%s: %s %s",
                context.getString(R.string.balance),
                NF.fin(mDBConnector.Sum(id)), cur));
        // The handlers are set again on every bind, so a recycled holder reports the position and
        // ID of the row it now shows, not the row it was created for.
        rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, id));
        rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, id);
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        });
        // Both branches set a foreground, so a recycled holder that was highlighted is reset to
        // transparent when it is reused for an unselected row.
        if (selectedIds.contains(id)) {
            rootView.setForeground(new ColorDrawable(
                    ContextCompat.getColor(context, R.color.select_item)));
        } else {
            rootView.setForeground(new ColorDrawable(
                    ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    // stores and recycles views as they are scrolled off screen
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, name, prof, exp, total;
        FrameLayout rootView;

        MyViewHolder(View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num_fin);
            name = itemView.findViewById(R.id.name_fin);
            prof = itemView.findViewById(R.id.profit);
            exp = itemView.findViewById(R.id.expense);
            total = itemView.findViewById(R.id.total);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }

    public interface ItemListener {
        void onItemLongClick(View v, int pos, long id);

        void onItemClick(View v, int pos, long id);
    }
}
