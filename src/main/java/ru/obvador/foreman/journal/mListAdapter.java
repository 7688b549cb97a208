/*
 * Feeds a list of MDItem records to an Android list view, showing each record's title and its
 * entry count in one journal row. The constructor stores the inflater and the list, and
 * setArrayMyData swaps the backing list without calling notifyDataSetChanged. Row ids and table
 * names are read straight from the item at each position.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;

public class mListAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater;

    public mListAdapter(Context context, ArrayList<MDItem> arrayMyData) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arrayMyData);
    }

    ArrayList<MDItem> arrayMyData;

    public void setArrayMyData(ArrayList<MDItem> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the MDItem, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        MDItem item = arrayMyData.get(position);
        // A null slot yields id 0 instead of throwing.
        return item != null ? item.getID() : 0;
    }

    public String getTable(int position) {
        MDItem item = arrayMyData.get(position);
        // A null slot yields an empty table name.
        return item != null ? item.getTable() : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list view has none to recycle; a reused view just gets new
        // text.
        if (convertView == null)
            convertView = mLayoutInflater.inflate(
                    R.layout.journal_list_item, parent, false);

        MDItem item = arrayMyData.get(position);

        TextView it = (TextView) convertView.findViewById(R.id.item);
        TextView cnt = (TextView) convertView.findViewById(R.id.count);

        it.setText(item.getItem());
        // Formats the count with the device locale's digits, e.g. a count of 5 gives "Записей: 5".
        cnt.setText(String.format(Locale.getDefault(), "Записей: %d", item.getCount()));

        return convertView;
    }
}
