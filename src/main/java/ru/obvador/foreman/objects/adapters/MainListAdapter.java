/*
 * Binds each estimate record from the supplied list to a card in a RecyclerView, pulling totals,
 * completion figures, prepayments and client names through a DBObjects connection that the
 * constructor opens and onDestroy closes. All the work happens in onBindViewHolder, which queries
 * the database per row at bind time and shows or hides the work, material, total and prepay
 * blocks. It also routes row taps and long taps to an ItemListener and sends the info button to
 * DetailsMain. Selection comes from outside through setSelectedIds, which repaints every row with
 * a highlight foreground.
 */
package ru.obvador.foreman.objects.adapters;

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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.DetailsMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.MyViewHolder> {

    /**
     * Backing list; a RecyclerView position indexes straight into it, and the number shown on the
     * card is position + 1.
     */
    ArrayList<MDMain> arrayMyData;
    LayoutInflater mLayoutInflater;
    Context context;
    /**
     * Opened per adapter instance; call onDestroy once the list is gone so the connection is
     * closed, and bind no rows after that.
     */
    DBObjects mDBConnector;
    ItemListener listener;
    /**
     * Ids of rows to highlight; empty at start, so every row binds unhighlighted until
     * setSelectedIds is called.
     */
    List<Long> selectedIds = new ArrayList<>();

    public MainListAdapter(Context ctx, ArrayList<MDMain> modelData) {
        this.context = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
        mDBConnector = new DBObjects(ctx);
        setArrayMyData(modelData);
    }

    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * Only replaces the reference and does not notify the RecyclerView, so the caller has to
     * trigger the redraw.
     */
    public void setArrayMyData(ArrayList<MDMain> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MDMain getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Gives the record's database id, or 0 when the entry at this position is null.
     */
    @Override
    public long getItemId(int position) {
        MDMain md = arrayMyData.get(position);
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
     * notifyDataSetChanged rebinds every visible row, so the foreground set in onBindViewHolder
     * matches the new selection.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public MainListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = mLayoutInflater.inflate(R.layout.main_name_item, viewGroup, false);
        return new MainListAdapter.MyViewHolder(itemView);
    }

    /**
     * Resolves every child view once per inflated card, so binding does not repeat findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView num, name, name_, client, date, total_job, total_mat, total, prepay;
        ImageView image_pay, ratio_img_job, ratio_img_mat;
        LinearLayout lay_job, lay_mat;
        Button det;
        FrameLayout rootView;

        MyViewHolder(View view) {
            super(view);

            lay_job = view.findViewById(R.id.lay_job);
            lay_mat = view.findViewById(R.id.lay_mat);
            num = view.findViewById(R.id.num_smeta);
            name = view.findViewById(R.id.name_smeta);
            name_ = view.findViewById(R.id.name);
            client = view.findViewById(R.id.client);
            total_job = view.findViewById(R.id.total_job);
            total_mat = view.findViewById(R.id.total_mat);
            total = view.findViewById(R.id.total);
            prepay = view.findViewById(R.id.prepay);
            date = view.findViewById(R.id.date_smeta);
            image_pay = view.findViewById(R.id.image);
            ratio_img_job = view.findViewById(R.id.ratio_img);
            ratio_img_mat = view.findViewById(R.id.ratio_img2);
            det = view.findViewById(R.id.info);
            rootView = view.findViewById(R.id.root_view);
        }
    }

    @Override
    public void onBindViewHolder(MainListAdapter.MyViewHolder holder, final int position) {
        MDMain md = arrayMyData.get(position);
        int len_job, len_mat;
        boolean ratio_job, ratio_mat;
        // Both ids are final so the click lambdas below can capture them.
        final long id_main = md.getID();
        final long id_object = md.getObject_id();
        final String curen = mDBConnector.Cur(id_main);
        // The count is collapsed to 1 or 0 so the two flags can be combined with a bitwise AND
        // further down.
        len_job = mDBConnector.LenJobMain(id_main) != 0 ? 1 : 0;

        // True when RatioJob returns an empty string, which hides the ratio icon; any non-empty
        // result shows it.
        ratio_job = mDBConnector.RatioJob(id_main).equals("");
        len_mat = mDBConnector.LenMatMain(id_main) != 0 ? 1 : 0;
        ratio_mat = mDBConnector.RatioMat(id_main).equals("");
        String done_job;
        String done_mat;

        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText(String.format("%s \u2116 %s", context.getString(R.string.smeta_), md.getNum()));
        holder.name_.setText(String.format("%s", md.getName()));

        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the state of the previous row.
        if (md.getName().isEmpty())
            holder.name_.setVisibility(View.GONE);
        else holder.name_.setVisibility(View.VISIBLE);

        // The lambdas capture this bind's position and id. setOnItemClickListener must have run
        // before the first tap, since listener is called without a check.
        holder.rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, id_main));
        holder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, id_main);
            return true;
        });

        // Opens DetailsMain with this estimate's id and its object's id as extras.
        holder.det.setOnClickListener(v -> context.startActivity(new Intent(context, DetailsMain.class)
                .putExtra("main_id", id_main)
                .putExtra("object_id", id_object)));

        holder.date.setText(PrefsUtil.sdf_date_min().format(md.getDate()));

        // The work block appears only when LenJobMain reports rows. Its second line adds the
        // completion percentage and, when Sum_done_job is non-zero, the done amount in
        // parentheses.
        if (len_job != 0) {
            holder.lay_job.setVisibility(View.VISIBLE);
            holder.total_job.setText(String.format("Работы: %s %s", NF.fin(mDBConnector.SumJobMain(id_main)), curen));
            done_job = mDBConnector.Sum_done_job(id_main) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_job(id_main)), curen) : "";
            holder.total_job.append(len_job == 0 ? "" : String.format("\nВыполнено: %s %s %s", NF.fin(mDBConnector.percent_done_job(id_main)), '%', done_job));
            if (!ratio_job) {
                holder.ratio_img_job.setVisibility(View.VISIBLE);
                // A ratio below 1 picks the discount icon and anything else the raise icon; for
                // example, 0.9 gives discount, while 1.0 or 1.2 gives raise.
                holder.ratio_img_job.setImageDrawable(md.getRatio_job() < 1 ? AppCompatResources.getDrawable(context, R.drawable.discount) : AppCompatResources.getDrawable(context, R.drawable.raise));
            } else holder.ratio_img_job.setVisibility(View.GONE);
        } else holder.lay_job.setVisibility(View.GONE);

        // Materials follow the same layout rules as the work block, using the material sums and
        // percentages.
        if (len_mat != 0) {
            holder.lay_mat.setVisibility(View.VISIBLE);
            holder.total_mat.setText(String.format("Материалы: %s %s", NF.fin(mDBConnector.SumMatMain(id_main)), curen));
            done_mat = mDBConnector.Sum_done_mat(id_main) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_mat(id_main)), curen) : "";
            holder.total_mat.append(len_mat == 0 ? "" : String.format("\nВыполнено: %s %s %s", NF.fin(mDBConnector.percent_done_mat((id_main))), '%', done_mat));
            if (!ratio_mat) {
                holder.ratio_img_mat.setVisibility(View.VISIBLE);
                holder.ratio_img_mat.setImageDrawable(md.getRatio_mat() < 1 ? AppCompatResources.getDrawable(context, R.drawable.discount) : AppCompatResources.getDrawable(context, R.drawable.raise));
            } else holder.ratio_img_mat.setVisibility(View.GONE);
        } else holder.lay_mat.setVisibility(View.GONE);

        // The grand total shows only when both blocks are present: with work rows and no
        // materials, 1 & 0 is 0 and the total is hidden.
        if ((len_job & len_mat) != 0) {
            holder.total.setVisibility(View.VISIBLE);
            holder.total.setText(String.format("Общая сумма: %s %s", NF.fin(mDBConnector.SumJobMain(id_main) + mDBConnector.SumMatMain(id_main)), curen));
        } else holder.total.setVisibility(View.GONE);

        // The prepay line needs an unpaid estimate (getPay() == 0) with at least one payment
        // record; a paid estimate shows the pay icon below instead, so the two never appear
        // together.
        boolean a = md.getPay() == 0;
        boolean b = mDBConnector.selectPay(id_main).size() != 0;

        if (a & b) {
            holder.prepay.setVisibility(View.VISIBLE);
            holder.prepay.setText(String.format("Аванс: %s %s", NF.fin(mDBConnector.sum_prepay(id_main)), curen));
        } else holder.prepay.setVisibility(View.GONE);

        holder.date.setText(PrefsUtil.sdf_date_min().format(md.getDate()));
        // A client id below 1 means no client is linked and the line is hidden; otherwise the name
        // is looked up by id.
        if (md.getClient() < 1) {
            holder.client.setVisibility(View.GONE);
        } else if (md.getClient() < 1) {
            holder.client.setVisibility(View.GONE);
        } else {
            holder.client.setVisibility(View.VISIBLE);
            holder.client.setText(String.format("Заказчик: %s", mDBConnector.selectClient(md.getClient()).getClientName()));
        }
        if (md.getPay() == 1)
            holder.image_pay.setVisibility(View.VISIBLE);
        else holder.image_pay.setVisibility(View.GONE);

        // Unselected rows get a transparent foreground, so a recycled card that was highlighted
        // does not keep its highlight.
        if (selectedIds.contains(id_main)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    /**
     * Callbacks receive the card's root view, the adapter position and the estimate's database id.
     */
    public interface ItemListener {
        void onItemClick(View v, int position, long id_main);

        void onItemLongClick(View v, int position, long id_main);
    }
}
