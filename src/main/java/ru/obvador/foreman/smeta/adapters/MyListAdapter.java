/*
 * Binds estimates to a RecyclerView, one card each, and reports taps to an owner-supplied
 * listener. The constructor opens its own DBSmeta, which onBindViewHolder queries on every bind
 * for currency, sums, completion, prepayment and the client name. A tap or long press passes the
 * row position and estimate ID to ItemListener, while the card's info button opens Details
 * directly. setSelectedIds replaces the set of highlighted IDs and rebinds all rows, so selection
 * state lives in the caller's list. The owner must call setOnItemClickListener before rows can be
 * tapped and onDestroy when finished, to close the connector.
 */
package ru.obvador.foreman.smeta.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.lang.String.format;
import static ru.obvador.foreman.tools.filters.NF.fin;
import static ru.obvador.foreman.tools.utils.PrefsUtil.sdf_date_min;

public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

    /**
     * Table keys for QuantEstGroup: the first counts work lines, the second material lines of an
     * estimate.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    ArrayList<MDName> arrayMyData; 
    DBSmeta mDBConnector;
    LayoutInflater mLayoutInflater;
    ItemListener listener;
    Context context;
    /**
     * Estimate IDs drawn with the selection overlay; starts empty, so nothing is highlighted until
     * setSelectedIds is called.
     */
    List<Long> selectedIds = new ArrayList<>();

    public MyListAdapter(Context c, ArrayList<MDName> aData) {
        context=c;
        mLayoutInflater = LayoutInflater.from(c);
        // Owned by this adapter and released only through onDestroy.
        mDBConnector = new DBSmeta(c);
        setArrayMyData(aData);
    }

    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * Keeps the caller's list itself; the caller must notify the adapter after changing or
     * swapping it.
     */
    public void setArrayMyData(ArrayList<MDName> array) {
        arrayMyData = array;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }
    public int getCount() {
        return arrayMyData.size(); // количество эдементов в списке
    }

    public MDName getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Gives 0 for a null entry; no null check is made in onBindViewHolder.
     */
    @Override
    public long getItemId(int position) {
        MDName myData = arrayMyData.get(position);
        return (myData != null ? myData.getID() : 0);
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }
    /**
     * Replaces the list reference rather than copying it, then rebinds every row so overlays match
     * the new selection.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.smeta_name_item_, parent,
                false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        MDName myData = arrayMyData.get(position);
        // Captured by the click lambdas so each handler reports the estimate bound at this time.
        final long iD = myData.getID();

        String currency = mDBConnector.Cur(iD);

        int job = 0, mat = 0;
        if (mDBConnector.QuantEstGroup(tab_JOB, iD) != 0)
            job = 1;
        if (mDBConnector.QuantEstGroup(tab_MAT, iD) != 0)
            mat = 1;
        boolean ch_job = mDBConnector.RatioJob(iD).equals("");
        boolean ch_mat = mDBConnector.RatioMat(iD).equals("");
        // One-based numbering: position 2 shows "3. ".
        viewHolder.num.setText(format("%s. ", position + 1));
        viewHolder.name.setText(myData.getName());
        // listener is called without a null check, so it must be set before the user can tap a
        // row.
        viewHolder.rootView.setOnClickListener(v ->
                listener.onItemClick(viewHolder.rootView,position, iD));
        // Returning true consumes the long press, so no ordinary click follows it.
        viewHolder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(viewHolder.rootView, position, iD);
            return true;
            });
        // Opens Details for this estimate, bypassing ItemListener.
        viewHolder.det.setOnClickListener(v -> context.startActivity(new Intent(context, Details.class)
                .putExtra("name_id", iD)));
        // Holders are reused, so each block sets visibility and text in both branches to clear
        // what a previous estimate left.
        if (job != 0) {
            viewHolder.lay_job.setVisibility(VISIBLE);
            // setText resets the text before the completion line is appended, so rebinding does
            // not accumulate lines.
            viewHolder.total_job.setText(format("Работы: %s %s", fin(mDBConnector
                    .SumJob(iD)), currency));
            // Only a non-zero done amount is shown in parentheses after the percent.
            String st_job = mDBConnector.Sum_done_job(iD) != 0 ? format(
                    "(%s %s)", fin(mDBConnector
                            .Sum_done_job(iD)), currency) : "";

            String st = mDBConnector.QuantEstGroup(tab_JOB, iD) == 0 ? ""
                    : format("\nВыполнено: %s %s %s", fin(mDBConnector
                    .percent_done_job(iD)), "%", st_job);
            viewHolder.total_job.append(st);
            if (!ch_job) {
                viewHolder.ratio_img_job.setVisibility(VISIBLE);
                // Reached only when a ratio string is set; a value below 1 (e.g. 0.85) picks the
                // discount drawable, 1 or more the raise drawable.
                viewHolder.ratio_img_job.setImageDrawable(myData.getRatio_job() < 1 ? AppCompatResources
                        .getDrawable(context, R.drawable.discount)
                        : AppCompatResources.getDrawable(context, R.drawable.raise));

            } else {
                viewHolder.ratio_img_job.setVisibility(GONE);
            }
        } else
            viewHolder.lay_job.setVisibility(GONE);
        if (mat != 0) {
            viewHolder.lay_mat.setVisibility(VISIBLE);

            viewHolder.total_mat.setText(format("Материалы: %s %s", fin(mDBConnector
                    .SumMat(iD)), currency));

            String st_mat = mDBConnector.Sum_done_mat(iD) != 0 ? format(
                    "(%s %s)", fin(mDBConnector
                            .Sum_done_mat(iD)), currency) : "";

            String st1 = mDBConnector.QuantEstGroup(tab_MAT, iD) == 0 ? ""
                    : format("\nВыполнено: %s %s %s", fin(mDBConnector
                    .percent_done_mat(iD)), "%", st_mat);
            viewHolder.total_mat.append(st1);

            if (!ch_mat) {
                viewHolder.ratio_img_mat.setVisibility(VISIBLE);
                viewHolder.ratio_img_mat.setImageDrawable(myData.getRatio_mat() < 1 ?
                        AppCompatResources.getDrawable(context, R.drawable.discount) : AppCompatResources
                        .getDrawable(context, R.drawable.raise));

            } else {
                viewHolder.ratio_img_mat.setVisibility(GONE);
            }

        } else
            viewHolder.lay_mat.setVisibility(GONE);
        // Both 0/1 flags must be 1 for the AND to be non-zero; the grand total then adds SumJob
        // and SumMat, e.g. 1000 and 500 give 1500 before formatting by fin.
        if ((job & mat) != 0) {
            viewHolder.total.setVisibility(VISIBLE);
            viewHolder.total.setText(format("Общая сумма: %s %s", fin(mDBConnector
                    .SumJob(iD) + mDBConnector.SumMat(iD)), currency));
        } else
            viewHolder.total.setVisibility(GONE);
        // With the non-short-circuit &, selectPay is queried for every row; prepayment shows only
        // when payments exist and pay is 0.
        if (((mDBConnector.selectPay(iD).size() != 0) & (myData.getPay() == 0))) {
            viewHolder.prepay.setVisibility(VISIBLE);
            viewHolder.prepay.setText(format("Аванс: %s %s", fin(mDBConnector.sum_prepay(iD)),
                    currency));
        } else
            viewHolder.prepay.setVisibility(GONE);

        viewHolder.date.setText(sdf_date_min().format(myData.getDate()));

        // A client ID below 1 hides the line; otherwise the name is looked up through
        // selectClient.
        if (myData.getClientID() < 1)
            viewHolder.client.setVisibility(GONE);
        else {
            if (myData.getClientID() < 1)
                viewHolder.client.setVisibility(GONE);
            else {
                viewHolder.client.setVisibility(VISIBLE);
                viewHolder.client.setText(format(
                        "Заказчик: %s", mDBConnector.selectClient(myData.getClientID()).getClientName()));
            }

        }
        // Pay value 1 shows the paid icon; any other value hides it.
        if (myData.getPay() == 1)
            viewHolder.image_pay.setVisibility(VISIBLE);
        else viewHolder.image_pay.setVisibility(GONE);

        // The foreground overlay is set both ways on every bind, so a recycled holder drops the
        // highlight of its previous estimate; contains compares the boxed long by value.
        if (selectedIds.contains(iD)) {
            viewHolder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context,
                    R.color.select_item)));
        } else {
            viewHolder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context,
                    android.R.color.transparent)));
        }

    }

    /**
     * Implemented by the owner; both methods receive the card view, adapter position and estimate
     * ID.
     */
    public interface ItemListener {
        void onItemClick(View view, int pos, long id);
        void onItemLongClick(View view, int pos, long id);
    }

    /**
     * Looks up every child view once per inflated card; rootView carries the click handlers and
     * selection overlay.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num;
        TextView name;
        TextView client;
        TextView total_job;
        TextView total_mat;
        TextView total;
        TextView prepay;
        TextView date;
        LinearLayout lay_job;
        LinearLayout lay_mat;
        ImageView image_pay;
        ImageView ratio_img_job;
        ImageView ratio_img_mat;
        Button det;
        FrameLayout rootView;

        MyViewHolder(View v) {
            super(v);
                lay_job = v.findViewById(R.id.lay_job);
                lay_mat = v.findViewById(R.id.lay_mat);
                num = v.findViewById(R.id.num_smeta);
                name = v.findViewById(R.id.name_smeta);
                client = v.findViewById(R.id.client);
                total_job = v.findViewById(R.id.total_job);
                total_mat = v.findViewById(R.id.total_mat);
                total = v.findViewById(R.id.total);
                prepay = v.findViewById(R.id.prepay);
                date = v.findViewById(R.id.date_smeta);
                image_pay = v.findViewById(R.id.image);
                ratio_img_job = v.findViewById(R.id.ratio_img);
                ratio_img_mat = v.findViewById(R.id.ratio_img2);
                det = v.findViewById(R.id.info);
                rootView = v.findViewById(R.id.root_view);
            }
    }
}
