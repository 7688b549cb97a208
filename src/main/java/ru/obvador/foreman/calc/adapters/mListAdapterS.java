package ru.obvador.foreman.calc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Shows each TypS as a room_item row: its name, an add or remove icon, and a line "a × b = area –
 * count".
 */
public class mListAdapterS extends BaseAdapter
{
	LayoutInflater mLayoutInflater;
    ArrayList<TypS> arrayMyData;

    public mListAdapterS(Context context, ArrayList<TypS> arr) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arr);
    }

    /**
     * Keeps the passed list itself, not a copy, so the list screens' changes show after
     * notifyDataSetChanged.
     */
    public void setArrayMyData(ArrayList<TypS> arr) {
        arrayMyData = arr;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The four %s slots are filled in order a, b, area, count.
        String tex_txt = "<a><font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м *</font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м = </font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м<sup><small>2</small></sup> -</font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> шт.</font>" +
        		" </a>";
        if (view == null)
            view = mLayoutInflater.inflate(R.layout.room_item, parent, false);

        TypS re = arrayMyData.get(position);
        float a = re.getA();
        float b = re.getB();

        ImageView ic = (ImageView) view.findViewById(R.id.id);
        TextView na = (TextView) view.findViewById(R.id.name);
        TextView ch = (TextView) view.findViewById(R.id.a);
        // Only "+" gets the add icon; any other sign gets the remove icon.
        if (re.getPos().equals("+"))
        	ic.setImageResource(R.drawable.ic_add_24dp);
        else ic.setImageResource(R.drawable.ic_remove_24dp);

        na.setText(re.getName());
        // The area of one piece is a × b.
        ch.setText(ViewUtils.fromHtml(String.format(tex_txt,
				NF.num(a), NF.num(b), NF.num(a * b), NF.num(re.getQuantity()))));
        return view;
    }
}
