/*
 * Builds the summary lines for cement results. When Solution.volume is non-zero it adds a
 * total-volume line and Converter.dop_s of the shared list. When Converter.min of that list is
 * non-zero it adds a cement_text line and Converter.min_s. If both are zero, the list comes back
 * empty.
 */
package ru.obvador.foreman.cement;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;

public class CementText {

static NumberFormat formatter;

	
public static ArrayList TextS(Context context){
	
	formatter = NumberFormat.getInstance();
	formatter.setMaximumFractionDigits(2);
	
	ArrayList<String> out = new ArrayList<>();	
	
	if (Solution.volume != 0){
		out.add(context.getString(R.string.volume)
		+ ": " + formatter.format(Solution.volume) + " куб.м.\n");
		out.add(Converter.dop_s(CementList.arr_cem));
	}
	
	if (Converter.min(CementList.arr_cem) != 0){
		out.add(context.getString(R.string.cement_text, 
				formatter.format(Converter.min(CementList.arr_cem))));
		out.add(Converter.min_s(CementList.arr_cem));
			
	}
	
	return out;
	
}

}
