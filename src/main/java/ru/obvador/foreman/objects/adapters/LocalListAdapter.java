/*
 * Binds one row per local estimate (MDNameLocal) in a RecyclerView. On each bind it reads the
 * currency, job and material totals, done sums and done percentages from DBSmeta. Rows whose id is
 * in selectedIds get a coloured foreground overlay. The DBSmeta connection is opened in the
 * constructor and is released by onDestroy.
 */
package ru.obvador.foreman.objects.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.filters.NF;

public class LocalListAdapter extends RecyclerView.Adapter<LocalListAdapter.MyViewHolder> {

	ArrayList<MDNameLocal> arrayMyData;
	Context context;
	LayoutInflater mLayoutInflater;
	DBSmeta mDBConnector;
    /**
     * Table names passed to QuantEstGroup to check whether the estimate has any job rows or
     * material rows.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
	ItemListener listener;
	List<Long> selectedIds = new ArrayList<>();

	public LocalListAdapter(Context context, ArrayList<MDNameLocal> arrayMyData) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		mDBConnector = new DBSmeta(context);
		setArrayMyData(arrayMyData);

	}

	public void onDestroy() {
		mDBConnector.close();
	}

	/**
	 * Unlike setSelectedIds, this does not notify, so after swapping the list the caller has to
	 * refresh the view itself.
	 */
	public void setArrayMyData(ArrayList<MDNameLocal> arrayMyData) {
		this.arrayMyData = arrayMyData;
	}

	public void setOnItemClickListener(ItemListener listener){
		this.listener = listener;
	}

	public int getCount() {
		return arrayMyData.size();
	}

	public MDNameLocal getItem(int pos) {
		return arrayMyData.get(pos);
	}

	/**
	 * A null entry maps to id 0.
	 */
	@Override
	public long getItemId(int pos) {
		MDNameLocal i = arrayMyData.get(pos);
		return (i != null) ? i.getID() : 0;
	}

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

	/**
	 * Selection is matched by estimate id rather than by position, so a selected row stays marked
	 * if the list is reordered.
	 */
	public void setSelectedIds(List<Long> selectedIds) {
		this.selectedIds = selectedIds;
		notifyDataSetChanged();
	}

    @Override
    public LocalListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = mLayoutInflater.inflate(R.layout.smeta_name_local_item, viewGroup, false);
        return new LocalListAdapter.MyViewHolder(rootView);
    }

    /**
     * Every figure comes from DBSmeta queries keyed by the estimate id; md supplies only the id
     * and the name.
     */
    @Override
    public void onBindViewHolder(LocalListAdapter.MyViewHolder myViewHolder, int position) {
        MDNameLocal md = arrayMyData.get(position);

        long id = md.getID();

        String cur = mDBConnector.Cur(id);

        // Numbering is 1-based from the position: position 0 shows "1. ".
        myViewHolder.num.setText(String.format("%s. ", position + 1));
        myViewHolder.name.setText(md.getName());

        // A section is shown only when its table has rows for this estimate; otherwise its layout
        // is set to GONE.
        boolean j = mDBConnector.QuantEstGroup(tab_JOB, id) != 0;
        boolean m = mDBConnector.QuantEstGroup(tab_MAT, id) != 0;

        // The unselected case is set explicitly to transparent because a recycled holder keeps the
        // foreground from its last bind.
        if (selectedIds.contains(id)) {
            myViewHolder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            myViewHolder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }

        if (j) {
            myViewHolder.lay_job.setVisibility(View.VISIBLE);
            // The first line holds the total and currency; the done line is appended under it, and
            // setText here clears any text left from a previous bind.
            myViewHolder.total_job.setText(String.format("Работы: %s %s", NF.fin(Double.valueOf(mDBConnector.SumJob(id))), cur));
            String doneJobSum = "";
            // The amount in parentheses appears only when the done sum is non-zero; otherwise the
            // done line ends with the percent sign and a trailing space.
            if (mDBConnector.Sum_done_job(id) != 0)
                doneJobSum = String.format("(%s %s)", NF.fin(Double.valueOf(mDBConnector.Sum_done_job(id))), cur);
            String doneJobText = "";
            if (mDBConnector.QuantEstGroup(tab_JOB, id) != 0)
                doneJobText = String.format("\nВыполнено: %s %s %s",
                        NF.fin(Double.valueOf(mDBConnector.percent_done_job(id))),
                        "%",
                        doneJobSum);
            myViewHolder.total_job.append(doneJobText);
        } else {
            myViewHolder.lay_job.setVisibility(View.GONE);
        }

        if (m) {
            myViewHolder.lay_mat.setVisibility(View.VISIBLE);
            myViewHolder.total_mat.setText(String.format("Материалы: %s %s",
                    NF.fin(Double.valueOf(mDBConnector.SumMat(id))), cur));

            String doneMatSum = "";
            if (mDBConnector.Sum_done_mat(id) != 0)
                doneMatSum = String.format("(%s %s)", NF.fin(Double.valueOf(mDBConnector.Sum_done_mat(id))), cur);

            String doneMatText = "";
            if (mDBConnector.QuantEstGroup(tab_MAT, id) != 0)
                doneMatText = String.format("\nВыполнено: %s %s %s",
                        NF.fin(Double.valueOf(mDBConnector.percent_done_mat(id))),
                        "%",
                        doneMatSum);
            myViewHolder.total_mat.append(doneMatText);
        } else {
            myViewHolder.lay_mat.setVisibility(View.GONE);
        }

        // The grand total appears only when both sections are present; with a job sum of 1000 and
        // a material sum of 250 it shows 1250, formatted by NF.fin, followed by the currency.
        if (j & m) {
            myViewHolder.total.setVisibility(View.VISIBLE);
            myViewHolder.total.setText(String.format("Общая сумма: %s %s",
                    NF.fin(Double.valueOf(mDBConnector.SumJob(id) + mDBConnector.SumMat(id))), cur));
        } else {
            myViewHolder.total.setVisibility(View.GONE);
        }

    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView num;
        TextView name;
        TextView total;
        LinearLayout lay_job;
        LinearLayout lay_mat;
        TextView total_job;
        TextView total_mat;
        FrameLayout rootView;

        MyViewHolder(View view) {
            super(view);
            num = view.findViewById(R.id.num_smeta);
            name = view.findViewById(R.id.name_smeta);
            lay_job = view.findViewById(R.id.lay_job);
            lay_mat = view.findViewById(R.id.lay_mat);
            total_job = view.findViewById(R.id.total_job);
            total_mat = view.findViewById(R.id.total_mat);
            total = view.findViewById(R.id.total);
            rootView = view.findViewById(R.id.root_view);
        }
    }

    /**
     * Click callback type for owners of this list; ExpandableRecyclerAdapter also accepts this
     * type in its setOnItemClickListener.
     */
    public interface ItemListener {

		void onItemClick(View v, int position, long id);

		void onItemLongClick(View v, int position, long id);
	}
}
