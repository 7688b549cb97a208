/*
 * Builds one tab of a pager of finance lists from the section number and object id in the fragment
 * arguments. onCreateView loads active and archived lists from DBFin into two NameAdapter
 * instances and binds the one for its section to the list view. Tapping a row stores its id in
 * MyCache and opens ListFin with it. Each row asks the db field, opened in onCreateView, for its
 * totals as it is drawn.
 */
package ru.obvador.foreman.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * One page of the finance pager. Section 1 lists active lists and section 2 archived ones, of the
 * object "object_id" (0: of no object), each row showing income, expense and balance.
 */
public class PagerFragNameFin extends Fragment {

    public static final String ARG_SECTION_NUMBER = "section_number";
    DBFin db;
    NameAdapter namesAdapter;
    NameAdapter archiveAdapter;
    long nameId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        db = new DBFin(getActivity());
        // Both adapters are filled every time, though only the one for this section is attached.
        long objectId = getArguments().getLong("object_id");
        namesAdapter = new NameAdapter(getActivity(),
                objectId == 0 ? db.names() : db.names_object(objectId, 0));
        archiveAdapter = new NameAdapter(getActivity(),
                objectId == 0 ? db.names_archive() : db.names_object(objectId, 1));
        namesAdapter.notifyDataSetChanged();
        archiveAdapter.notifyDataSetChanged();

        View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
        ListView lvMain = (ListView) rootView.findViewById(R.id.list);
        registerForContextMenu(lvMain);
        TextView empty = (TextView) rootView.findViewById(R.id.empty);
        // The empty-state text stays visible when the list has no rows; a section other than 1 or
        // 2 leaves the list with no adapter.
        if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
            if (namesAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            lvMain.setAdapter(namesAdapter);
        } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
            if (archiveAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            lvMain.setAdapter(archiveAdapter);
        }
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the value from getItemId, the record's ID, not the row position.
                new MyCache().setLong("name_id", id);
                nameId = id;
                startActivity(new Intent(getActivity(), ListFin.class)
                        .putExtra("name_id", nameId));
            }
        });
        return rootView;
    }

    final class NameAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList items;
        Context context;

        public NameAdapter(Context context, ArrayList items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the record; code that needs the record reads items
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * A null entry gives 0.
         */
        public long getItemId(int position) {
            MyDataFin data = (MyDataFin) items.get(position);
            if (data != null)
                return data.getID();
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Read on each bind, so a changed currency shows up as rows are redrawn.
            String cur = PrefsUtil.currency();
            // Rows are recycled: an existing view is reused and all its fields are overwritten
            // below.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.fin_name_item, parent, false);

            MyDataFin data = (MyDataFin) items.get(position);
            TextView num = (TextView) convertView.findViewById(R.id.num_fin);
            TextView name = (TextView) convertView.findViewById(R.id.name_fin);
            TextView profit = (TextView) convertView.findViewById(R.id.profit);
            TextView expense = (TextView) convertView.findViewById(R.id.expense);
            TextView balance = (TextView) convertView.findViewById(R.id.total);

            // Rows are numbered from 1, e.g. position 0 shows "1. ".
            num.setText(String.format("%s. ", position + 1));
            name.setText(data.getName());
            // SumSort with 1 gives this list's income and with 0 its expense; the balance comes
            // from Sum.
            profit.setText(getString(R.string.profit_text, NF.fin(db.SumSort
                    (data.getID(), 1).doubleValue()), cur));
            expense.setText(getString(R.string.expense_text, NF.fin(db.SumSort
                    (data.getID(), 0).doubleValue()), cur));
            balance.setText(getString(R.string.balance_, NF.
                    fin(db.Sum(data.getID())), cur));
            return convertView;
        }
    }
}
