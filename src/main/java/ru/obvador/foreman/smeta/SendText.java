/*
 * Builds the plain-text estimate summary. It opens a DBSmeta and reads the job and material totals
 * and the currency, then writes a job section and a material section from the stored line items.
 * Last it appends the combined estimated cost and closes the database. A section is written only
 * when its flag is set and its list is non-empty. Each section ends with its own total and, when a
 * ratio label is stored, an adjustment line and that section's overall sum.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;

public class SendText {

    static String buildSummaryText(Context context, long nameId, boolean includeJobs, boolean includeMaterials) {

        // Totals stay zero for an excluded section, so the final cost line adds only what was
        // asked for; with both flags false it still prints a cost of zero.
        float jobTotal = 0, matTotal = 0;
        DBSmeta db = new DBSmeta(context);
        if (includeJobs) jobTotal = db.SumJob(nameId);
        if (includeMaterials) matTotal = db.SumMat(nameId);
        String currency = db.Cur(context, nameId);
        double s = 0;
        ArrayList<MDSmeta> items = new ArrayList<>(db.out_list_job(nameId));
        StringBuilder out = new StringBuilder();

        //Сметы на работу
        if (!items.isEmpty() & includeJobs) {
            out.append("Смета на работу").append("\n");

            // Each item plays one of three roles: a non-zero getSumItem prints a group subtotal
            // and a blank line, a non-null getItem prints a group heading, and only an item with
            // neither is printed as a detail row through the smeta_text template.
            for (int i = 0; i < items.size(); i++) {
                MDSmeta item = items.get(i);
                if (item.getSumItem() != 0)
                    out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total_item), NF.format(item.getSumItem()), currency))
                            .append("\n\n");

                if (item.getItem() != null) out.append(item.getItem()).append("\n");

                if (item.getItem() == null & item.getSumItem() == 0) {
                    out.append(context.getString(R.string.smeta_text,
                            item.getCount(),
                            item.getText(),
                            item.getQuantity(),
                            item.getMeasure(),
                            NF.format(item.getPrice()), currency,
                            NF.format(item.getSum()), currency));
                }
                // Every item's sum, heading and subtotal rows included, is rounded to two decimals
                // half-up before it is added, e.g. 10.125 is added as 10.13, so s is the section's
                // rounded running total.
                s += new BigDecimal(item.getSum()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
	    // An empty ratio label means no adjustment; otherwise the label is shown with the stored
	    // job total minus s, e.g. stored 1100 and s 1000 print the label = 100, then the overall
	    // 1100.
	    if (db.RatioJob(nameId).equals("")){
		out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total), NF.format(s), currency));
	    } else {
		out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total), NF.format(s), currency)).append("\n");
	        out.append(String.format("%1$s = %2$s %3$s", db.RatioJob(nameId), NF.format(db.SumJob(nameId) - s), currency)).append("\n");
		out.append(String.format("%1$s %2$s %3$s", "Общая сумма:", NF.format(jobTotal), currency));
	    }
            out.append("\n").append("\n");
        }
        //Сметы на материалы
         s = 0;
            // s is reset above so the material section sums only its own items, with the same
            // three-role rendering and rounding as the job section.
            ArrayList<MDSmeta> items2 = new ArrayList<>(db.out_list_mat(nameId));
            if (!items2.isEmpty() & includeMaterials) {
                out.append("Смета на материалы").append("\n");
                for (int i = 0; i < items2.size(); i++) {
                    MDSmeta item = items2.get(i);
                    if (item.getSumItem() != 0)
                        out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total_item), NF.format(item.getSumItem()), currency))
                                .append("\n\n");

                    if (item.getItem() != null) out.append(item.getItem()).append("\n");

                    if (item.getItem() == null & item.getSumItem() == 0) {
                        out.append(context.getString(R.string.smeta_text,
                                item.getCount(),
                                item.getText(),
                                item.getQuantity(),
                                item.getMeasure(),
                                NF.format(item.getPrice()), currency,
                                NF.format(item.getSum()), currency));

                    }
                    s += new BigDecimal(item.getSum()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
	        if (db.RatioMat(nameId).equals("")){
        		out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total), NF.format(s), currency));
	        } else {
		        out.append(String.format("%1$s %2$s %3$s", context.getString(R.string.total), NF.format(s), currency)).append("\n");
		        out.append(String.format("%1$s = %2$s %3$s", db.RatioMat(nameId), NF.format(db.SumMat(nameId) - s), currency)).append("\n");
		        out.append(String.format("%1$s %2$s %3$s", "Общая сумма:", NF.format(matTotal), currency));
	        }
                out.append("\n").append("\n");
            }
            // The combined cost line is always written and uses the flag-filtered stored totals,
            // not the rounded section sums.
            out.append(String.format("%1$s %2$s %3$s", "Сметная стоимость:", NF.format(jobTotal + matTotal), currency)).append("\n").append("\n");

        db.close();
        return out.toString();
    }
}
