/*
 * Builds a plain-text version of a materials estimate for sending, reading the same entry list as
 * the spreadsheet export.
 */
package ru.obvador.foreman.materials;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.MDSmetaMat;

public class SendText {
	
	/**
	 * Entries are written in list order. A nonzero section sum becomes a total_item line with
	 * currency and a blank line, and a section title becomes its own line. An entry with neither
	 * becomes one smeta_text line with count, text, quantity, measure, price and NF-formatted sum.
	 */
	static String buildText(Context context, long smetaId) {
				
		DBMaterials db = new DBMaterials(context);
		
		String currency = PrefsUtil.currency();

		ArrayList<MDSmetaMat> list = new ArrayList<>(db.list(smetaId));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			MDSmetaMat mat = list.get(i);
			if (mat.getSumItem() != 0){
				text.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total_item), NF.format(Float.valueOf(mat.getSumItem())), currency)).append("\n\n");
			}
			if(mat.getItem() != null){
				text.append(mat.getItem()).append("\n");
			}
			if(mat.getItem() == null & mat.getSumItem() == 0){
				text.append(context.getString(R.string.smeta_text,
						mat.getCount(),
						mat.getText(),
						mat.getQuantity(),
						mat.getMeasure(),
						mat.getPrice(), currency,
						NF.format(Float.valueOf(mat.getSum())), currency));
			}
		}
		// The database is opened and closed within this call, so the caller holds no connection.
		db.close();
		return text.toString();
	}
}
