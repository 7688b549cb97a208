/*
 * Shows a list of TypV entries as rows. Each row has an add or remove icon, a name, and one
 * coloured HTML line reading "a м * b м * c м = v м³ - count шт.". The list is held by reference.
 * setArrayMyData swaps in a new list, and getCount reads its size on every call.
 */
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
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class mListAdapterV extends BaseAdapter
{
	LayoutInflater mLayoutInflater;
    ArrayList<TypV> arrayMyData;   

    public mListAdapterV(Context context, ArrayList<TypV> arr) {
       
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arr);
    }
    
    public void setArrayMyData(ArrayList<TypV> arr) {
        arrayMyData = arr;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }   

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the TypV at that position, so callers of getItem
        // get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
              
        View view = convertView;        
        
        // The five %s slots are filled in this order: a, b, c, the volume v, and the count.
        String tex_txt = "<a><font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м *</font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м *</font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м = </font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> м<sup><small>3</small></sup> -</font>" +
        		"<font color='yellow'> %s </font>  " +
        		"<font color='#FFFFFF'> шт.</font>" +
        		" </a>";      
        
        // A recycled row is reused as-is. Its icon and both texts are overwritten below, so no
        // value from the previous item survives.
        if (view == null)
            view = mLayoutInflater.inflate(R.layout.room_item, parent, false);

        TypV re = arrayMyData.get(position);
        String pos = re.getPos();
        String nam = re.getName();
        String aa = NF.num(re.getA());
        String b = NF.num(re.getB());
        String c = NF.num(re.getC());
        // The volume goes through NFV, while the three lengths and the quantity go through NF.
        String v = NFV.num(re.getV());
        String count = NF.num(re.getQuantity());
        
        ImageView ic = (ImageView) view.findViewById(R.id.id);
        TextView na = (TextView) view.findViewById(R.id.name);
        TextView ch = (TextView) view.findViewById(R.id.a);
        // Only an exact "+" gets the add icon. Any other pos value gets the remove icon.
        if (pos.equals("+"))
        	ic.setImageResource(R.drawable.ic_add_24dp);
        else ic.setImageResource(R.drawable.ic_remove_24dp);
        
        na.setText(nam);
        ch.setText(ViewUtils.fromHtml(String.format(tex_txt,
				aa, b, c, v, count)));
        
        return view;    
    }
}
