/*
 * Binds a list of MDNotes to note_item rows for a RecyclerView and highlights rows whose note id
 * is in selectedIds. The list and the selection are both held by reference. setArrayMyData swaps
 * the list without notifying, so the caller has to call notifyDataSetChanged. setSelectedIds
 * notifies by itself, which rebinds every row with the new highlight.
 */
package ru.obvador.foreman.notes;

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

/**
 * Rows of notes (date and text); notes whose ids are selected are drawn highlighted. Clicks come
 * through RecyclerItemClickListener on the list.
 */
public class myListAdapterNote extends RecyclerView.Adapter<myListAdapterNote.MyViewHolder> {
    Context context;
    ArrayList<MDNotes> arrayMyData;
    LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so no row is highlighted until setSelectedIds is called. Ids are matched with
     * contains, which relies on equality of boxed Long values.
     */
    List<Long> selectedIds = new ArrayList<>();

    public myListAdapterNote(Context context, ArrayList<MDNotes> arrayMyData) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arrayMyData);
    }

    public void setArrayMyData(ArrayList<MDNotes> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    /**
     * getCount and getItem mirror getItemCount and the list for callers that work by position.
     */
    public int getCount() {
        return arrayMyData.size();
    }

    public MDNotes getItem(int position) {
        return arrayMyData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The note's database id serves as the item id.
        return arrayMyData.get(position).getID();
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.note_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MDNotes md = arrayMyData.get(position);
        holder.date.setText(md.getDate());
        holder.note.setText(md.getNote());
        // A foreground is set on every bind, transparent for unselected notes, so a recycled row
        // never keeps the highlight of the note it showed before.
        holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context,
                selectedIds.contains(md.getID()) ? R.color.select_item : android.R.color.transparent)));
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, note;
        FrameLayout rootView;

        MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            note = itemView.findViewById(R.id.note);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }
}
