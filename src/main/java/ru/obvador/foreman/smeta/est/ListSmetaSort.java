/*
 * Lets the user reorder the rows of one estimate: its work rows on page 1 (table "Smeta") and its
 * material rows on page 2 (table "Materials"). A move applies either to a single element within
 * its group or to a whole group. The selection lives in fields (nameId, itemId, position, group,
 * page) that come from the launching intent and survive recreation through the saved state bundle.
 * The up and down handlers write new positions through DBSmeta and then call updateList, which
 * reloads the current page's rows into its SmetaListAdapter. The adapter draws header, total and
 * element rows according to each row's tag.
 */
package ru.obvador.foreman.smeta.est;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;

public class ListSmetaSort extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every read, move and check update on this screen
     * goes through it.
     */
    public DBSmeta db;
    /**
     * page picks the table: 1 means work rows in Smeta, 2 means material rows in Materials. In the
     * element branches of up and down, position is one more than the element's adapter index, so
     * index position-2 is the row above and index position the row below. groupMoves drops by one
     * per group step up and rises by one per step down.
     */
    public int position, page = 1, groupMoves;
    public Context context;
    public String currency, group;
    /**
     * itemId is the selected element's database id, or -1 when a whole group was chosen; nameId is
     * the estimate whose rows are listed.
     */
    public long itemId, nameId;
    /**
     * Both adapters are filled here, but the ListView is given only jobAdapter.
     */
    public SmetaListAdapter jobAdapter, materialAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_sort);
        // Intent extras are read only on first creation. After recreation, nameId, page, itemId,
        // position and group come back through onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            position = getIntent().getIntExtra("pos_id", 0);
            getIntent().getLongExtra("id_pos", 0);
            itemId = getIntent().getLongExtra("Id", 0);
            nameId = getIntent().getLongExtra("name_id", 0);
        }
        context = this;
        db = new DBSmeta(context);
        ListView list = findViewById(R.id.list);
        jobAdapter = new SmetaListAdapter(context, db.list_job(nameId));
        materialAdapter = new SmetaListAdapter(context, db.list_mat(nameId));
        list.setAdapter(jobAdapter);
        // A chosen group is named by its row, which the screen opens on page 1 to. On recreation
        // itemId is still 0 here, and the name comes back through onRestoreInstanceState.
        if (itemId == -1) group = jobAdapter.items.get(position).getItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; no handler may use db after this.
        db.close();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        page = savedInstanceState.getInt("pageNumber");
        itemId = savedInstanceState.getLong("Id");
        position = savedInstanceState.getInt("pos_id");
        group = savedInstanceState.getString("group");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so this reload uses the restored nameId.
        // After recreation that replaces the lists onCreate built while nameId was still 0.
        updateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onRestoreInstanceState; group is saved because onCreate
        // only derives it on first creation.
        outState.putLong("name_id", nameId);
        outState.putInt("pageNumber", page);
        outState.putLong("Id", itemId);
        outState.putInt("pos_id", position);
        outState.putString("group", group);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void up(View view) {
        if (page == 1) {
            if (itemId != -1) {
                // pos is the element's stored place within its group; 1 means it is already first,
                // so nothing moves.
                int pos = db.selectJob(itemId)
                        .getPosition();
                if (pos != 1) {
                    // Swaps with the row above: the element takes pos-1 and the neighbour at
                    // adapter index position-2 takes pos. E.g. an element at index 4 (position 5)
                    // with pos 3 gets 2, the row at index 3 gets 3, and position becomes 4 to keep
                    // following it.
                    db.moveItem("Smeta", itemId, pos - 1);
                    db.moveItem("Smeta", jobAdapter.getItemId(position - 2), pos);
                    position--;
                }
            } else if (jobAdapter.getItemPosition(position) != 1) {
                db.moveGroup("Smeta", nameId, group, 1);
                groupMoves--;
            }
        }
        if (page == 2) {
            if (itemId != -1)  {
                int pos = db.selectMat(itemId)
                        .getPosition();
                if (pos != 1) {
                    db.moveItem("Materials", itemId, pos - 1);
                    db.moveItem("Materials", materialAdapter.getItemId(position - 2), pos);
                    position--;
                }
            } else if (materialAdapter.getItemPosition(position) != 1) {
                db.moveGroup("Materials", nameId, group, 1);
                groupMoves--;
            }
        }
        updateList();
    }

    public void down(View view) {
        if (page == 1) {
            if (itemId != -1) {
                int pos = db.selectJob(itemId)
                        .getPosition();
                // The element moves down only while pos differs from the count db.LenIJob gives
                // for its group, which serves as the last place in that group.
                if (pos != db.LenIJob(nameId, db.selectJob(itemId).getItem())) {
                    db.moveItem("Smeta", itemId, pos + 1);
                    // The row below sits at adapter index position and takes over the element's
                    // old pos.
                    db.moveItem("Smeta", jobAdapter.getItemId(position), pos);
                    position++;
                }
            } else if (jobAdapter.getItemPosition(position) != db.LenItemJob(nameId)) {
                db.moveGroup("Smeta", nameId, group, -1);
                groupMoves++;
            }
        }
        // The materials page mirrors the work page, using the Materials table, selectMat, LenIMat,
        // LenItemMat and materialAdapter.
        if (page == 2) {
            if (itemId != -1) {
                int pos = db.selectMat(itemId)
                        .getPosition();
                if (pos != db.LenIMat(nameId, db.selectMat(itemId).getItem())) {
                    db.moveItem("Materials", itemId, pos + 1);
                    db.moveItem("Materials", materialAdapter.getItemId(position), pos);
                    position++;
                }
            } else if (materialAdapter.getItemPosition(position) != db.LenItemMat(nameId)) {
                db.moveGroup("Materials", nameId, group, -1);
                groupMoves++;
            }
        }
        updateList();
    }

    public void updateList() {
        // Currency is reloaded before the adapter is notified because getView formats every price
        // and sum with it; only the current page's adapter is refreshed.
        currency = db.Cur(nameId);
        if (page == 1) {
            jobAdapter.setItems(db.list_job(nameId));
            jobAdapter.notifyDataSetChanged();
        }
        if (page == 2) {
            materialAdapter.setItems(db.list_mat(nameId));
            materialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one page's rows in display order as returned by DBSmeta. setItems swaps in a new list,
     * and the rows are read directly by index.
     */
    public class SmetaListAdapter extends BaseAdapter {
        public ArrayList<MDSmeta> items;
        public LayoutInflater inflater;

        public SmetaListAdapter(Context context, ArrayList<MDSmeta> items) {
            this.inflater = LayoutInflater.from(context);
            setItems(items);
        }

        /**
         * Returns the stored item position of the row at this adapter index, or 0 for a null row.
         * up and down compare it with 1 and with the group count.
         */
        public int getItemPosition(final int position) {
            MDSmeta item = items.get(position);
            int pos_id = 0;
            if (item != null) {
                pos_id = item.getItem_pos();
            }
            return pos_id;
        }

        /**
         * Builds the markup suffix for a price line from a percentage ratio. A positive ratio
         * multiplies by 1 + ratio/100 and a negative one by 1 - |ratio|/100. E.g. ratio 10 on
         * price 200 gives " + 10 <percent> = 220 <currency>", and ratio -25 gives "- 25" and 150.
         */
        public String formatRatio(double ratio, double sum) {
            String sign;
            String text = null;
            if (ratio >= 0) {
                sign = "+";
            } else {
                sign = "-";
            }
            double num;
            if (ratio >= 0) {
                num = (Math.abs(ratio) / 100) + 1;
            } else {
                num = 1 - (Math.abs(ratio) / 100);
            }
            if (ratio == 0) {
                num = 1;
            }
            double sum_price = sum * num;
            // A zero ratio yields an empty suffix, so the price line ends at the currency.
            if (ratio != 0) {
                text = String.format(" %s %s %s = %s %s", sign, NF.num(Math.abs(ratio)), getString(R.string.percent), NF.fin(sum_price), currency);
            } else {
                text = "";
            }
            return text;
        }

        public void setItems(ArrayList<MDSmeta> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the row; code that needs the row reads items
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Gives the database id of the row, or 0 for a null entry; up and down use it to find
            // the neighbour to swap with.
            final MDSmeta item = items.get(position);
            long Id = 0;
            if (item != null) {
                Id = item.getID();
            }
            return Id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final MDSmeta item = items.get(position);
            final long id = item.getID();
            // ViewHolder pattern: a fresh row is inflated once and its child views are cached in
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.smeta_item, parent, false);
                holder = new ViewHolder();
                holder.idText = convertView.findViewById(R.id.id);
                holder.workText = convertView.findViewById(R.id.work);
                holder.quantText = convertView.findViewById(R.id.Kol);
                holder.priceText = convertView.findViewById(R.id.price);
                holder.sumText = convertView.findViewById(R.id.Sum);
                holder.layout = convertView.findViewById(R.id.l);
                holder.checkBox = convertView.findViewById(R.id.checkBox);
                holder.noteIcon = convertView.findViewById(R.id.note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is reattached on every bind so a recycled view writes to the current
            // row's id. The table is chosen from page at click time, and the list is then reloaded
            // from the database.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String table;
                    if (page == 1) {
                        table = "Smeta";
                    } else {
                        table = "Materials";
                    }
                    db.done_setCheck(id, table, holder.checkBox.isChecked());
                    updateList();
                }
            });

            // Each case sets the visibility of every field because a recycled view may last have
            // shown a different tag. A header drawn into a former element's view must hide the
            // element fields, and the reverse.
            switch (item.getTag()) {
                case "item":
                    holder.layout.setGravity(Gravity.START);
                    holder.idText.setText(String.format("\n%s", item.getItem()));
                    holder.idText.setTextColor(ContextCompat.getColor(context, R.color.item_color));
                    holder.workText.setVisibility(View.GONE);
                    holder.quantText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.sumText.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.noteIcon.setVisibility(View.GONE);
                    break;
                case "sum":
                    holder.layout.setGravity(Gravity.END);
                    SpannableString str = new SpannableString(String.format(
                            "%1$s: %2$s %3$s", getString(R.string.total_item),
                            NF.fin(item.getSumItem()), currency));
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_color));
                    StyleSpan normal = new StyleSpan(Typeface.ITALIC);
                    // The first 17 characters of the total text get italic style and item_color. A
                    // foreground span overrides setTextColor, so only the rest shows in sum_color.
                    str.setSpan(normal, 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(fcs, 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.idText.setText(str);
                    holder.idText.setTextColor(ContextCompat.getColor(context, R.color.sum_color));
                    holder.workText.setVisibility(View.GONE);
                    holder.quantText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.sumText.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.noteIcon.setVisibility(View.GONE);
                    break;
                case "element":
                    // Element rows clear the header and total styling left by recycling: start
                    // gravity and white number text.
                    holder.layout.setGravity(Gravity.START);
                    holder.idText.setTextColor(Color.WHITE);
                    holder.workText.setVisibility(View.VISIBLE);
                    holder.quantText.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.sumText.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(View.VISIBLE);
                    holder.idText.setText(String.format("%s. ", item.getCount()));
                    holder.workText.setText(item.getText());
                    String Quant = getString(R.string.quant);
                    holder.quantText.setText(String.format("%1$s: %2$s %3$s", Quant,
                            NF.fin(item.getQuantity()), item.getMeasure()));
                    String price = getString(R.string.price_value);
                    holder.priceText.setText(String.format("%1$s: %2$s %3$s %4$s", price, NF.fin(item.getPrice()),
                            currency, formatRatio(item.getRatio(), item.getPrice())));
                    holder.sumText.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(item.getSum()), currency));
                    // A stored done flag of 1 shows as checked; any other value shows unchecked.
                    boolean is_check = item.getCheck_done() == 1;
                    holder.checkBox.setChecked(is_check);
                    // The note icon was made visible above and is hidden again only for an empty
                    // note.
                    if (item.getNote().isEmpty()) {
                        holder.noteIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Holds the child views of one inflated smeta_item row; one instance is kept in each row
         * view's tag.
         */
        public class ViewHolder {
            public LinearLayout layout;
            public TextView idText;
            public TextView workText;
            public TextView quantText;
            public TextView priceText;
            public TextView sumText;
            public ImageView noteIcon;
            public CheckBox checkBox;
        }
    }
}
