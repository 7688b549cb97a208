/*
 * Backs a RecyclerView of plain strings, each drawn in a smeta_name__ row whose root gets a
 * highlight foreground when its string is in the selected list. Clicks and long clicks on a row go
 * to one ItemListener with the row's position and string. The caller keeps the selection state and
 * passes it back through setSelectedIds.
 */
package ru.obvador.foreman.smeta.price;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;

public class MyListAdapterPrice extends RecyclerView.Adapter<MyListAdapterPrice.MyViewHolder> {

    Context context;
    LayoutInflater mLayoutInflater;
    private ArrayList<String> arrayMyData;
    private ItemListener listener;
    private List<String> selectedIds = new ArrayList<>();

    public MyListAdapterPrice(Context context, ArrayList<String> arrMyData) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arrMyData);
    }

    /**
     * Only swaps the reference; rows are redrawn when the caller notifies the adapter.
     */
    public void setArrayMyData(ArrayList<String> arrMyData) {
        this.arrayMyData = arrMyData;
    }

    public void setOnItemClickListener(ItemListener myListener) {
        this.listener = myListener;
    }

    public String getItem(int position) {
        return arrayMyData.get(position);
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIds(List<String> selectedIds) {
        // Selection is matched by string value, so two rows with equal text are highlighted
        // together. The whole list is rebound because any row may change.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.smeta_name__, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final String item = arrayMyData.get(position);

        holder.name.setText(item);

        // listener is dereferenced at click time, so setOnItemClickListener must be called before
        // the user can tap a row. The position passed is the one captured when the row was bound.
        holder.rootView.setOnClickListener((View.OnClickListener) view ->
                listener.onItemClick(holder.rootView, position, item));

        holder.rootView.setOnLongClickListener(view -> {
            listener.onItemLongClick(holder.rootView, position, item);
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        });

        // Both branches set the foreground because holders are recycled; without the else, a
        // reused row would keep an old highlight.
        if (selectedIds.contains(item)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    public interface ItemListener {
        void onItemClick(View view, int position, String item);

        void onItemLongClick(View view, int position, String item);
    }

    public void onDestroy() {

    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        FrameLayout rootView;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.Text);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }
}
