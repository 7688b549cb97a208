/*
 * Binds MDName records to RecyclerView rows. Each row's totals, done percentages, prepayment and
 * client name are read from DBSmeta by the record's ID at bind time. onCreateViewHolder inflates
 * smeta_name_item, and SmetaViewHolder caches its widgets; onBindViewHolder fills them and wires
 * taps that open ListSmeta or Details, passing the ID under "name_id". No constructor fills the
 * public fields data, inflater, db, lID and context, so the owner must assign them before the list
 * is laid out. lID holds the IDs drawn as selected, and each holder reads the listener from
 * setOnItemClickListener when it is tapped.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.est.ListSmeta;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.SmetaViewHolder> {

    /**
     * Backing list that getItemCount, getItem and onBindViewHolder index directly, so it must be
     * non-null; setArrayMyData swaps it without notifying the RecyclerView, so refreshing is left
     * to the caller.
     */
    public ArrayList<MDName> data;
    public LayoutInflater inflater;
    public DBSmeta db;
    /**
     * IDs of rows drawn with the select_item foreground; each bind checks it with contains, so
     * rows must be rebound after it changes.
     */
    public List<Long> lID;
    public Context context;
    public OnItemClickListener itemClickListener;

    public int getCount() {
        return data.size();
    }

    public MDName getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        MDName md = getItem(i);
        return md != null ? md.getID() : 0L;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setArrayMyData(ArrayList<MDName> myData) {
        data = myData;
    }

    // записывает на экран данные отображаемые в списке
    @Override
    public void onBindViewHolder(SmetaViewHolder holder, final int pos) {
        // Every database figure is queried by this row's ID on each bind, so one bind issues
        // several queries; the ID is final so the click handlers below can capture it.
        MDName md = data.get(pos);
        final long id = md.getID();
        // The string returned by db.Cur is appended after every amount shown in this row.
        String cur = db.Cur(id);

        // A section counts as present when its length query is non-zero, and a ratio counts as set
        // when its string is non-empty.
        boolean hasJob = db.LenJob(id) != 0;
        boolean hasMat = db.LenMat(id) != 0;
        boolean hasRatioJ = !db.RatioJob(id).equals("");
        boolean hasRatioM = !db.RatioMat(id).equals("");

        // Positions are zero-based, so position 0 shows "1. ".
        holder.numText.setText(String.format("%s. ", pos + 1));
        holder.nameText.setText(md.getName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ListSmeta.class).putExtra("name_id", (id)));
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, Details.class).putExtra("name_id", (id)));
            }
        });

        // Every block below sets visibility both ways, because a recycled holder keeps whatever
        // the previous row left visible.
        if (hasJob) {
            holder.jobLayout.setVisibility(View.VISIBLE);
            holder.totalJobText.setText(String.format("Работы: %s %s", NF.fin(db.SumJob(id)), cur));
            // The done amount appears in parentheses only when it is non-zero; a done sum of 0
            // leaves just the percentage line.
            String s = db.Sum_done_job(id) != 0 ? String.format("(%s %s)", NF.fin(db.Sum_done_job(id)), cur) : "";
            String s_done = db.LenJob(id) == 0 ? "" : String.format("\nВыполнено: %s %s %s", NF.fin(db.percent_done_job(id)), "%", s);
            holder.totalJobText.append(s_done);
            if (hasRatioJ) {
                holder.ratioJobImage.setVisibility(View.VISIBLE);
                // A ratio below 1 shows the discount icon, and anything from 1 up shows the raise
                // icon; for example, 0.9 gives discount and 1.0 gives raise.
                if (md.getRatio_job() < 1)
                    holder.ratioJobImage.setImageDrawable(context.getResources().getDrawable(R.drawable.discount));
                else
                    holder.ratioJobImage.setImageDrawable(context.getResources().getDrawable(R.drawable.raise));
            } else
                holder.ratioJobImage.setVisibility(View.GONE);
        } else
            holder.jobLayout.setVisibility(View.GONE);

        if (hasMat) {

            holder.matLayout.setVisibility(View.VISIBLE);
            holder.totalMatText.setText(String.format("Материалы: %s %s", NF.fin(db.SumMat(id)), cur));
            String s = db.Sum_done_mat(id) != 0 ? String.format("(%s %s)", NF.fin(db.Sum_done_mat(id)), cur) : "";
            String s_done = db.LenMat(id) == 0 ? "" : String.format("\nВыполнено: %s %s %s", NF.fin(db.percent_done_mat(id)), "%", s);
            holder.totalMatText.append(s_done);
            if (hasRatioM) {
                holder.ratioMatImage.setVisibility(View.VISIBLE);
                if (md.getRatio_mat() < 1)
                    holder.ratioMatImage.setImageDrawable(context.getResources().getDrawable(R.drawable.discount));
                else
                    holder.ratioMatImage.setImageDrawable(context.getResources().getDrawable(R.drawable.raise));
            } else
                holder.ratioMatImage.setVisibility(View.GONE);
        } else
            holder.matLayout.setVisibility(View.GONE);

        // The combined total appears only when both sections have items, as SumJob plus SumMat;
        // for example, 1000 and 250 pass 1250 to NF.fin.
        if (hasJob & hasMat) {
            holder.totalText.setVisibility(View.VISIBLE);
            holder.totalText.setText(String.format("Общая сумма: %s %s", NF.fin(db.SumJob(id) + db.SumMat(id)), cur));
        } else
            holder.totalText.setVisibility(View.GONE);

        // The prepayment line is shown only when the record's pay flag is 0 and selectPay returns
        // at least one row; a pay flag of 1 shows paidImage below instead.
        boolean unpaid = md.getPay() == 0, hasPrepay =
                db.selectPay(id).size() != 0;

        if (unpaid & hasPrepay) {
            holder.prepayText.setVisibility(View.VISIBLE);
            holder.prepayText.setText(String.format("Аванс: %s %s", NF.fin(db.sum_prepay(id)), cur));
        } else
            holder.prepayText.setVisibility(View.GONE);

        holder.dateText.setText(PrefsUtil.sdf_date_min().format(md.getDate()));

        // A client ID below 1 hides the client line; otherwise the name is looked up with
        // selectClient.
        if (md.getClientID() < 1)
            holder.clientText.setVisibility(View.GONE);
        else if (md.getClientID() < 1)
            holder.clientText.setVisibility(View.GONE);
        else {
            holder.clientText.setVisibility(View.VISIBLE);
            holder.clientText.setText(String.format("Заказчик: %s", db.selectClient(md.getClientID()).getClientName()));
        }
        if (md.getPay() == 1)
            holder.paidImage.setVisibility(View.VISIBLE);
        else
            holder.paidImage.setVisibility(View.GONE);
        // Selected rows get a select_item colour overlay as foreground; others get transparent,
        // which clears a highlight left on a recycled holder.
        if (lID.contains(id))
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        else
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    @Override
    @NonNull
    public SmetaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout's root parameters resolve.
        View view = inflater.inflate(R.layout.smeta_name_item, parent, false);
        return new SmetaViewHolder(view, this);

    }

    public final OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback for row taps, reached through SmetaViewHolder.onClick with the holder and its
     * layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(SmetaViewHolder item, int pos);
        void onItemLongClick(SmetaViewHolder item, int pos);
    }

    /**
     * Caches the row's widgets once per inflated view and forwards taps on the item view to the
     * adapter's listener; it keeps the adapter so the listener is read at tap time, not at
     * creation.
     */
    public static class SmetaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText, clientText, numText, totalJobText, totalMatText, totalText, prepayText, dateText;
        public LinearLayout jobLayout, matLayout;
        public ImageView paidImage, ratioJobImage, ratioMatImage;
        public Button infoButton;
        public FrameLayout rootView;
        public final MyRecyclerViewAdapter adapter;


        public SmetaViewHolder(View itemView, MyRecyclerViewAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            jobLayout = itemView.findViewById(R.id.lay_job);
            matLayout = itemView.findViewById(R.id.lay_mat);
            // ссылки на виджиты
            numText = itemView.findViewById(R.id.num_smeta);
            nameText = itemView.findViewById(R.id.name_smeta);
            clientText = itemView.findViewById(R.id.client);
            totalJobText = itemView.findViewById(R.id.total_job);
            totalMatText = itemView.findViewById(R.id.total_mat);
            totalText = itemView.findViewById(R.id.total);
            prepayText = itemView.findViewById(R.id.prepay);
            dateText = itemView.findViewById(R.id.date_smeta);
            paidImage = itemView.findViewById(R.id.image);
            ratioJobImage = itemView.findViewById(R.id.ratio_img);
            ratioMatImage = itemView.findViewById(R.id.ratio_img2);
            infoButton = itemView.findViewById(R.id.info);
            rootView = itemView.findViewById(R.id.root_view);
        }


        // вызывается при нажатии View
        @Override
        public void onClick(View view) {

            final OnItemClickListener listener = adapter.getItemClickListener();

            // With no listener set, the tap is ignored; getLayoutPosition gives the position as
            // currently laid out.
            if (listener != null) listener.onItemClick(this, getLayoutPosition());

        }
    }
}
