/*
 * Turns one stored estimate, identified by `est`, into plain text and hands it to
 * `FileUtil.sendText` for sharing. There are five variants: a priced estimate, an act covering a
 * date range, a bare quantity list, a quantity list with totals, and a filtered priced list. Every
 * public method follows the same path. It opens `DBObjects` and `DBSmeta`, writes a header with
 * the estimate number and object name, then walks the estimate's local ids, writing a jobs section
 * and a materials section from `MDSmeta` rows tagged "element", "item" or "sum". After the loop it
 * adds totals, tax lines and, in two methods, payment lines, closes both databases and sends the
 * text. No state is shared between calls; each builds its own `StringBuilder`.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Package-private holder of static exporters with no instance state, so each call is independent
 * and builds its whole text from the database in one pass.
 */
class TextUtil {

    /**
     * Table name passed to every `DBSmeta` list query that fetches job rows. It is
     * package-visible, so the same name can be used by other exporters in this package.
     */
    final static String tab_JOB = "Smeta";
    /**
     * Table name passed to `DBSmeta` list queries for material rows, used alongside `tab_JOB` in
     * each per-item loop.
     */
    final static String tab_MAT = "Materials";

//ОТПРАВИТЬ ТЕКСТОМ
    static private void addTxt(StringBuilder text, String line){
        // Every visible line in the exports is written through here, so each ends with exactly one
        // newline; callers append extra bare newlines when they want a blank line between
        // sections.
        text.append(line).append("\n");
    }

    /**
     * Priced export of the whole estimate. `nds` decides whether jobs sections are printed and
     * `npd` whether materials sections are printed, and both are also passed to
     * `EstUtil.taxes_obj`. `prepay` adds a payment line and a remaining-amount line at the end.
     */
    public static void SendEst(Context context, long est, boolean nds,
                               boolean npd, boolean prepay) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        StringBuilder st = new StringBuilder();
        // Currency text appended after every amount in this export.
        String cur = dbObjects.Cur(est);
        // Local ids of the estimate; items appear in the text in the order this list returns them.
        List<Long> localIds = dbObjects.ListLocalEst(est);
        // The object id of the estimate's main record is used only to look up the object name for
        // the header line.
        long m = dbObjects.selectMain(est).getObject_id();
        double pay = dbObjects.sum_prepay(est);
        // Tax figures come back as JSON from `EstUtil.taxes_obj` and are parsed into `TypeTaxes`.
        // The same call is made and parsed again further down to read the grand total, so the
        // printed total does not come from the per-item sums built in the loop.
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(context, est, nds, npd), TypeTaxes.class);
        double sn = taxes.getNds_sum();
        double npdSum = taxes.getNpd_sum();

        // These two strings are later checked with `isEmpty()`, so they must be non-null for the
        // method to finish.
        String nds_txt = taxes.getNds_txt();
        String npd_txt = taxes.getNpd_txt();

        StringBuilder text = new StringBuilder();
        //Заголовок сметы
        addTxt(text, context.getString(R.string.object_smeta_title)+" №" + dbObjects.selectMain(est).getNum());
        addTxt(text, context.getString(R.string.object)+": " + dbObjects.selectObject(m).getName());

        for (long local : localIds) {
            // `&` binds tighter than `|`, so this reads as (job rows exist and `nds`) or (material
            // rows exist and `npd`). Because neither operator short-circuits, both queries always
            // run. The item name is printed only when at least one section below it will be
            // printed.
            if (dbSmeta.out_list_est(local, tab_JOB).size() != 0 & nds
                    | dbSmeta.out_list_est(local, tab_MAT).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.item)+": " + dbObjects.selectNameLocal(local).getName());
            }
            // Per-item running totals restart at zero for every local id. If a section is switched
            // off by its flag, its total stays zero and adds nothing to the item total.
            BigDecimal total_job = BigDecimal.ZERO;
            BigDecimal total_mat = BigDecimal.ZERO;
            // The query result is copied into a fresh `ArrayList` before it is walked.
            List<MDSmeta> listJob = new ArrayList<>(dbSmeta.out_list_est(local, tab_JOB));
            //Работы
            if (listJob.size() != 0 & nds) {
                addTxt(text, context.getString(R.string.jobs));
                // `nd` is the group number and `nz` the element number inside the group. For rows
                // item, element, element, sum, item, element, the output numbers are "1", "1.1",
                // "1.2", subtotal, "2", "2.1".
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listJob.size(); k++) {
                    MDSmeta tempJob = listJob.get(k);
                    // Switching on a `String` throws `NullPointerException` for a null tag. Tags
                    // other than the three listed print nothing, but their sum is still added
                    // below.
                    switch (tempJob.getTag()) {
                        case "element":
                            // Element line format is "N.M text - quantity measure * price currency
                            // = sum currency", with each number formatted by `NF.fin`.
                            addTxt(text, nd + "." + nz + " " + tempJob.getText()
                                    + " - " + NF.fin(tempJob.getQuantity()) + " " + tempJob.getMeasure()
                                    + " * " + NF.fin(tempJob.getPrice()) + " " + cur + " = "
                                    + NF.fin(tempJob.getSum()) + " " + cur);
                            nz++;
                            break;
                        case "item":
                            // A group heading shows the current group number and the item title.
                            // It resets `nz`, so the next element is numbered N.1.
                            addTxt(text, nd + " " + tempJob.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            // A subtotal row prints the group's `getSumItem` after the label and
                            // then advances `nd`, so the next heading is numbered one higher.
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempJob.getSumItem()));
                            nd++;
                            break;
                    }
                    // Each row's `getSum` is added whatever its tag, including item and sum rows,
                    // and is converted through `BigD.big` so the running total is kept as a
                    // `BigDecimal`.
                    total_job = total_job.add(BigD.big(tempJob.getSum()));
                }
                // An empty ratio label means the estimate has no job ratio, so only the plain
                // total is printed. Otherwise the code prints the total, the ratio amount under
                // that label, and the sum of the two.
                if (dbObjects.RatioJob(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                    // `MoneyCalc` is given the section total and the main record's job ratio. Its
                    // `getPercentageRatio` value is shown on the next line and then folded into
                    // `total_job`.
                    MoneyCalc moneyCalc = new MoneyCalc(total_job, BigD.big(dbObjects.selectMain(est).getRatio_job()));
                    addTxt(text, dbObjects.RatioJob(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_job.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    // This must come after the two lines above, because they print `total_job`
                    // before the ratio is added. From here on, the item total includes the ratio
                    // amount.
                    total_job = total_job.add(moneyCalc.getPercentageRatio());
                }
                // Two newlines after the section give one blank line before whatever follows.
                text.append("\n").append("\n");
            }
            // The materials section repeats the jobs pattern on `tab_MAT`, gated by `npd` instead
            // of `nds`.
            List<MDSmeta> listMat = new ArrayList<>(dbSmeta.out_list_est(local, tab_MAT));
            //Материалы
            if (listMat.size() != 0 & npd) {
                addTxt(text, context.getString(R.string.materials));
                int nd = 1;
                int nz = 1;
                // A for-each loop is used here instead of an index loop; numbering and totals
                // behave the same as in the jobs loop.
                for (MDSmeta tempMat :listMat) {
                    switch (tempMat.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempMat.getText()
                                    + " - " + NF.fin(tempMat.getQuantity()) + " " + tempMat.getMeasure()
                                    + " * " + NF.fin(tempMat.getPrice()) + " " + cur
                                    + " = " + NF.fin(tempMat.getSum()) + " " + cur);
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempMat.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempMat.getSumItem()));
                            nd++;
                            break;
                    }
                    // As with jobs, every material row adds its `getSum` regardless of tag.
                    total_mat = total_mat.add(BigD.big(tempMat.getSum()));
                }
                // The material ratio is handled like the job ratio, using `RatioMat` for the label
                // and `getRatio_mat` for the amount.
                if (dbObjects.RatioMat(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_mat, BigD.big(dbObjects.selectMain(est).getRatio_mat()));
                    addTxt(text, dbObjects.RatioMat(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_mat.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    // Folding the ratio in after printing makes the item total below include the
                    // material ratio amount.
                    total_mat = total_mat.add(moneyCalc.getPercentageRatio());

                }
                text.append("\n").append("\n");
            }
            // The test is the same as the item-name test above, so an item gets a total line
            // exactly when it got a name line; both queries run again here.
            if (dbSmeta.out_list_est(local, tab_JOB).size() != 0 & nds
                    | dbSmeta.out_list_est(local, tab_MAT).size() != 0 & npd) {
                // The item total is the job total plus the material total, each already including
                // its ratio amount when a ratio label is set.
                addTxt(text, context.getString(R.string.total_item)+": "
                        + NF.fin(total_job.add(total_mat).doubleValue()) + " " + cur);
                text.append("\n");
            }
        }
        //НДС, НПД

        addTxt(text, context.getString(R.string.estimate_sum)+": " + NF.fin(new Gson().fromJson(EstUtil.taxes_obj(context, est, nds, npd), TypeTaxes.class)
                .getSum_total()) + " " + cur);
        // Tax text lines are printed only when `taxes_obj` returned non-empty text for them.
        if (!nds_txt.isEmpty()){
            addTxt(text, nds_txt);
        }
        if (!npd_txt.isEmpty()) {
            addTxt(text, npd_txt);
        }
        //Оплата
        if (!dbObjects.pay(est)) {
            pay = dbObjects.sum_prepay(est);
        }
        // With `prepay` set, the prepaid amount is printed and then subtracted from the tax total.
        // For example, a total of 12000 with 5000 prepaid prints 7000 as the remaining amount.
        if (prepay) {
            addTxt(text, context.getString(R.string.pay)+": " + NF.fin(pay) + " " + cur);
            addTxt(text, context.getString(R.string.all_to_pay)+": " + NF.fin(new Gson().fromJson(EstUtil.taxes_obj(context, est, nds, npd), TypeTaxes.class)
                    .getSum_total() - pay) + " " + cur);
        }
        // The built text gets two newlines, is copied into `st`, and then `st` gets two more, so
        // the sent text ends with four newlines after its last line.
        st.append(text.append("\n").append("\n")).append("\n").append("\n");

        // Both database helpers are closed only after all queries are done; the text is already
        // fully built, so the send below needs neither of them.
        dbSmeta.close();
        dbObjects.close();
        // The title for the share is the `smeta_` string resource.
        FileUtil.sendText(context, st.toString(), context.getString(R.string.smeta_));
    }

    /**
     * Act export for a period. `date` is printed as the act's date, and `date1` and `date2` are
     * printed as the period and passed as epoch milliseconds to `akt_list_job` and `akt_list_mat`,
     * so only the rows those queries return for the period are listed. Taxes are computed on the
     * sum of the printed item totals rather than read as a ready total.
     */
    public static void SendAkt(Context context, long est, boolean nds, boolean npd,
                               Date date, Date date1, Date date2, boolean prepay) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        StringBuilder st = new StringBuilder();
        String cur = dbObjects.Cur(est);
        List<Long> localIds = dbObjects.ListLocalEst(est);
        long m = dbObjects.selectMain(est).getObject_id();

        StringBuilder text = new StringBuilder();
        //Заголовок сметы
        addTxt(text, context.getString(R.string.akt_kc2));
        addTxt(text, context.getString(R.string.akt_to_est)+" № " + dbObjects.selectMain(est).getNum());
        addTxt(text, context.getString(R.string.from)+" " + PrefsUtil.sdf_d_m_y().format(date));
        addTxt(text, context.getString(R.string.with)+" " + PrefsUtil.sdf_d_m_y().format(date1)
                + " "+context.getString(R.string.by)+" " + PrefsUtil.sdf_d_m_y().format(date2));
        addTxt(text, context.getString(R.string.object)+": " + dbObjects.selectObject(m).getName());

        // This accumulates the item totals, ratios included, across all local ids. Tax sums are
        // added to it after the loop.
        BigDecimal total_est = BigDecimal.ZERO;
        for (long local : localIds) {
            // The item-name test queries the period lists, the same rows the sections below print.
            if (dbSmeta.akt_list_job(local, date1.getTime(), date2.getTime()).size() != 0 & nds
                    | dbSmeta.akt_list_mat(local, date1.getTime(), date2.getTime()).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.item)+": " + dbObjects.selectNameLocal(local).getName());
            }
            BigDecimal total_job = BigDecimal.ZERO;
            BigDecimal total_mat = BigDecimal.ZERO;

            // Job rows for this item restricted to the act period, again copied into a new list.
            List<MDSmeta> listJob = new ArrayList<>(dbSmeta.akt_list_job(local, date1.getTime(), date2.getTime()));
            //Работы
            if (listJob.size() != 0 & nds) {
                addTxt(text, context.getString(R.string.jobs));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listJob.size(); k++) {
                    MDSmeta tempJob = listJob.get(k);
                    switch (tempJob.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempJob.getText()
                                    + " - " + NF.fin(tempJob.getQuantity()) + " " + tempJob.getMeasure()
                                    + " * " + NF.fin(tempJob.getPrice()) + " " + cur
                                    + " = " + NF.fin(tempJob.getSum()) + " " + cur);
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempJob.getItem());
                            nz = 1;
                            break;
                        // Here `nd` is advanced before the subtotal is printed. The subtotal line
                        // does not show `nd`, so the order does not change the output.
                        case "sum":
                            nd++;
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempJob.getSumItem()));
                            break;
                    }
                    total_job = total_job.add(BigD.big(tempJob.getSum()));
                }
                if (dbObjects.RatioJob(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_job, BigD.big(dbObjects.selectMain(est).getRatio_job()));
                    addTxt(text, dbObjects.RatioJob(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_job.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_job = total_job.add(moneyCalc.getPercentageRatio());
                }
                // A single newline closes each section in the act, where `SendEst` uses two.
                text.append("\n");
            }
            List<MDSmeta> listMat = new ArrayList<>(dbSmeta.akt_list_mat(local, date1.getTime(), date2.getTime()));
            //Материалы
            if (listMat.size() != 0 & npd) {
                addTxt(text, context.getString(R.string.materials));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listMat.size(); k++) {
                    MDSmeta tempMat = listMat.get(k);
                    switch (tempMat.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempMat.getText()
                                    + " - " + NF.fin(tempMat.getQuantity()) + " " + tempMat.getMeasure()
                                    + " * " + NF.fin(tempMat.getPrice()) + " " + cur
                                    + " = " + NF.fin(tempMat.getSum()) + " " + cur);
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempMat.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            nd++;
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempMat.getSumItem()));
                            break;
                    }
                    total_mat = total_mat.add(BigD.big(tempMat.getSum()));
                }
                if (dbObjects.RatioMat(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_mat, BigD.big(dbObjects.selectMain(est).getRatio_mat()));
                    addTxt(text, dbObjects.RatioMat(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_mat.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_mat = total_mat.add(moneyCalc.getPercentageRatio());
                }
                text.append("\n");
            }
            // This is the same test as the item header, so an item gets a total line exactly when
            // it got a name line.
            if (listJob.size() != 0 & nds
                    | listMat.size() != 0 & npd) {
                // The item total is printed only for items that also got a name line, as the
                // comment above states.
                addTxt(text, context.getString(R.string.total_item)+": "
                        + NF.fin(total_job.add(total_mat).doubleValue()) + " " + cur);
                text.append("\n");
            }
            // Item totals are added only after both ratio adjustments, so the base for taxes
            // includes ratio amounts.
            total_est = total_est.add(total_job).add(total_mat);
        }
        //НДС, НПД
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(context, est, total_est.doubleValue()), TypeTaxes.class);
        double sn = taxes.getNds_sum();
        double npdSum = taxes.getNpd_sum();
        String nds_txt = taxes.getNds_txt();
        String npd_txt = taxes.getNpd_txt();
        total_est = total_est.add(BigD.big(sn)).add(BigD.big(npdSum));
        addTxt(text, context.getString(R.string.estimate_sum)+": " + NF.fin(total_est.doubleValue()) + " " + cur);
        // As in `SendEst`, each tax text line appears only when non-empty.
        if (!nds_txt.isEmpty()){
            addTxt(text, nds_txt);
        }
        if (!npd_txt.isEmpty()){
            addTxt(text, npd_txt);
        }

        //Оплата
        if (prepay) {
            // The prepaid amount is read only when it will be printed. It is labelled with the
            // `receive` string, and the line after it shows the act total minus this amount.
            double pay = dbObjects.sum_prepay(est);
            addTxt(text, context.getString(R.string.receive)+": " + NF.fin(pay) + " " + cur);
            addTxt(text, context.getString(R.string.all_to_pay)+": " + NF.fin(total_est.doubleValue()
                    - pay) + " " + cur);
        }
        // Same four trailing newlines as the other exports.
        st.append(text.append("\n").append("\n")).append("\n").append("\n");

        dbSmeta.close();
        dbObjects.close();
        // The act is shared under the `akt_` string title.
        FileUtil.sendText(context, st.toString(), context.getString(R.string.akt_));
    }

    /**
     * Quantity-only list without prices, currency, totals or taxes. `show` is passed to
     * `out_list_list` to select which rows appear.
     */
    public static void SendList(Context context, long est, boolean nds, boolean npd, int show) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        StringBuilder st = new StringBuilder();
        // No currency is fetched here, because no line in this export shows an amount.
        List<Long> localIds = dbObjects.ListLocalEst(est);
        long m = dbObjects.selectMain(est).getObject_id();

        StringBuilder text = new StringBuilder();
        //Заголовок сметы
        addTxt(text, context.getString(R.string.list)+" №" + dbObjects.selectMain(est).getNum());
        addTxt(text, context.getString(R.string.object)+": " + dbObjects.selectObject(m).getName());
        text.append("\n");

        for (long local : localIds) {
            // The item-name test here queries `out_list_est`, while the sections below are filled
            // from `out_list_list` with `show`.
            if (dbSmeta.out_list_est(local, tab_JOB).size() != 0 & nds
                    | dbSmeta.out_list_est(local, tab_MAT).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.item)+": " + dbObjects.selectNameLocal(local).getName());
            }

            // Job rows come from the list query that takes `show`; element lines show only text,
            // quantity and measure.
            List<MDSmeta> listJob = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, local, show));
            //Работы
            if (listJob.size() != 0 & nds) {
                addTxt(text, context.getString(R.string.jobs));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listJob.size(); k++) {
                    MDSmeta tempJob = listJob.get(k);
                    switch (tempJob.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempJob.getText()
                                    + " - " + NF.fin(tempJob.getQuantity()) + " " + tempJob.getMeasure());
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempJob.getItem());
                            nz = 1;
                            break;
                        // A sum row prints nothing in this export and only advances the group
                        // number, so numbering still matches the priced exports.
                        case "sum":
                            nd++;
                            break;
                    }
                }
                // Blank line after the jobs section.
                text.append("\n").append("\n");
            }

            List<MDSmeta> listMat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, local, show));
            //Материалы
            if (listMat.size() != 0 & npd) {
                addTxt(text, context.getString(R.string.materials));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listMat.size(); k++) {
                    MDSmeta tempMat = listMat.get(k);
                    switch (tempMat.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempMat.getText()
                                    + " - " + NF.fin(tempMat.getQuantity()) + " " + tempMat.getMeasure());
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempMat.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            nd++;
                            break;
                    }
                }
            }
        }

        // The remaining text is finished with the same trailing newlines as the other exports.
        st.append(text.append("\n").append("\n")).append("\n").append("\n");
        dbSmeta.close();
        dbObjects.close();
        // The share title is the `list` string, the same resource used for the header.
        FileUtil.sendText(context, st.toString(), context.getString(R.string.list));
    }

    /**
     * List export whose element lines show only quantities, while each section still prints money
     * totals, ratio lines, item totals, a grand total and tax text. The totals are built from each
     * row's `getSum` even though element lines never show prices.
     */
    public static void ListSum(Context context, long est, boolean nds,
                               boolean npd, int show) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        StringBuilder st = new StringBuilder();
        String cur = dbObjects.Cur(est);
        List<Long> localIds = dbObjects.ListLocalEst(est);
        long m = dbObjects.selectMain(est).getObject_id();

        // The header is built as in `SendList`: list title with the estimate number, then the
        // object name.
        StringBuilder text = new StringBuilder();
        //Заголовок сметы
        addTxt(text, context.getString(R.string.list)+" №" + dbObjects.selectMain(est).getNum());
        addTxt(text, context.getString(R.string.object)+": " + dbObjects.selectObject(m).getName());

        // Grand total across items, ratios included, before taxes are added.
        BigDecimal total_list = BigDecimal.ZERO;
        text.append("\n");
        for (long local : localIds) {
            // As in `SendList`, the item-name test uses `out_list_est`, while the sections use
            // `out_list_list` with `show`.
            if (dbSmeta.out_list_est(local, tab_JOB).size() != 0 & nds
                    | dbSmeta.out_list_est(local, tab_MAT).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.item)+": " + dbObjects.selectNameLocal(local).getName());
            }
            BigDecimal total_job = BigDecimal.ZERO;
            BigDecimal total_mat = BigDecimal.ZERO;
            List<MDSmeta> listJob = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, local, show));
            //Работы
            if (listJob.size() != 0 & nds) {
                addTxt(text, context.getString(R.string.jobs));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listJob.size(); k++) {
                    MDSmeta tempJob = listJob.get(k);
                    switch (tempJob.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempJob.getText()
                                    + " - " + NF.fin(tempJob.getQuantity()) + " " + tempJob.getMeasure());
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempJob.getItem());
                            nz = 1;
                            break;
                        // Sum rows print nothing here; they only advance the group number.
                        case "sum":
                            nd++;
                            break;
                    }
                    // Money totals are summed from every shown row, so the printed totals cover
                    // only the rows the `show` filter returned.
                    total_job = total_job.add(BigD.big(tempJob.getSum()));
                }
                // Ratio handling matches `SendEst`: the plain total when the label is empty,
                // otherwise the ratio amount and the combined sum, with the ratio then folded into
                // `total_job`.
                if (dbObjects.RatioJob(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_job, BigD.big(dbObjects.selectMain(est).getRatio_job()));
                    addTxt(text, dbObjects.RatioJob(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_job.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_job = total_job.add(moneyCalc.getPercentageRatio());
                }
                text.append("\n").append("\n");
            }
            List<MDSmeta> listMat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, local, show));
            //Материалы
            if (listMat.size() != 0 & npd) {
                addTxt(text, context.getString(R.string.materials));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listMat.size(); k++) {
                    MDSmeta tempMat = listMat.get(k);
                    switch (tempMat.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempMat.getText()
                                    + " - " + NF.fin(tempMat.getQuantity()) + " " + tempMat.getMeasure());
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempMat.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            nd++;
                            break;
                    }
                    total_mat = total_mat.add(BigD.big(tempMat.getSum()));
                }
                // The material ratio is handled the same way, using `RatioMat` and `getRatio_mat`.
                if (dbObjects.RatioMat(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_mat, BigD.big(dbObjects.selectMain(est).getRatio_mat()));
                    addTxt(text, dbObjects.RatioMat(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_mat.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_mat = total_mat.add(moneyCalc.getPercentageRatio());
                }
                text.append("\n").append("\n");
            }
            // The item total is gated by the same `out_list_est` test as the item name.
            if (dbSmeta.out_list_est(local, tab_JOB).size() != 0 & nds
                    | dbSmeta.out_list_est(local, tab_MAT).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.total_item)+": "
                        + NF.fin(total_job.add(total_mat).doubleValue()) + " " + cur);
                text.append("\n");
            }
            // Both section totals are added after any ratio amounts have been folded in.
            total_list = total_list.add(total_job).add(total_mat);
        }
        //НДС, НПД
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(context, est, total_list.doubleValue()), TypeTaxes.class);
        double sn = taxes.getNds_sum();
        double npdSum = taxes.getNpd_sum();
        String nds_txt = taxes.getNds_txt();
        String npd_txt = taxes.getNpd_txt();
        total_list = total_list.add(BigD.big(sn)).add(BigD.big(npdSum));

        // The final total is printed under the `all` string label.
        addTxt(text, context.getString(R.string.all)+": " + NF.fin(total_list.doubleValue()) + " " + cur);
        if (!nds_txt.isEmpty()) {
            addTxt(text, nds_txt);
        }
        if (!npd_txt.isEmpty()) {
            // Unlike the `nds` text above, the `npd` text is appended directly with `append`, not
            // through `addTxt`.
            text.append(npd_txt);
        }
        st.append(text.append("\n").append("\n")).append("\n").append("\n");
        dbSmeta.close();
        dbObjects.close();
        // This export is shared under the same `list` title as `SendList`.
        FileUtil.sendText(context, st.toString(), context.getString(R.string.list));
    }

    /**
     * Priced list filtered by `show`. Element lines show price and sum, group subtotals are
     * printed, and totals, ratios and taxes are handled as in `ListSum`.
     */
    public static void SendListAll(Context context, long est, boolean nds,
                                   boolean npd, int show) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        StringBuilder st = new StringBuilder();
        String cur = dbObjects.Cur(est);
        List<Long> localIds = dbObjects.ListLocalEst(est);
        long m = dbObjects.selectMain(est).getObject_id();

        StringBuilder text = new StringBuilder();
        //Заголовок сметы
        addTxt(text, context.getString(R.string.list)+" №" + dbObjects.selectMain(est).getNum());
        addTxt(text, context.getString(R.string.object)+": " + dbObjects.selectObject(m).getName());

        // Accumulates item totals for the whole list before taxes are added.
        BigDecimal total_all = BigDecimal.ZERO;
        for (long local : localIds) {
            // This item-name test uses the same `show`-filtered queries as the sections, so a name
            // line is printed only when a section will follow it.
            if (dbSmeta.out_list_list(tab_JOB, local, show).size() != 0 & nds
                    | dbSmeta.out_list_list(tab_MAT, local, show).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.item)+": " + dbObjects.selectNameLocal(local).getName());
            }
            BigDecimal total_job = BigDecimal.ZERO;
            BigDecimal total_mat = BigDecimal.ZERO;
            List<MDSmeta> listJob = new ArrayList<>(dbSmeta.out_list_list(tab_JOB, local, show));
            //Работы
            if (listJob.size() != 0 & nds) {
                addTxt(text, context.getString(R.string.jobs));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listJob.size(); k++) {
                    MDSmeta tempJob = listJob.get(k);
                    switch (tempJob.getTag()) {
                        case "element":
                            // The parentheses group the text part of the line into one string
                            // before it is appended to the number; the resulting line matches the
                            // other element formats.
                            addTxt(text, nd + "." + nz + " " + (tempJob.getText()
                                    + " - " + NF.fin(tempJob.getQuantity()) + " " + tempJob.getMeasure()
                                    + " * " + NF.fin(tempJob.getPrice()) + " " + cur
                                    + " = " + NF.fin(tempJob.getSum()) + " " + cur));
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempJob.getItem());
                            nz = 1;
                            break;
                        // Advancing `nd` before the subtotal does not change the output, because
                        // the subtotal line does not show the group number.
                        case "sum":
                            nd++;
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempJob.getSumItem()));
                            break;
                    }
                    total_job = total_job.add(BigD.big(tempJob.getSum()));
                }
                if (dbObjects.RatioJob(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_job.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_job, BigD.big(dbObjects.selectMain(est).getRatio_job()));
                    addTxt(text, dbObjects.RatioJob(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_job.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_job = total_job.add(moneyCalc.getPercentageRatio());
                }
                text.append("\n").append("\n");
            }
            List<MDSmeta> listMat = new ArrayList<>(dbSmeta.out_list_list(tab_MAT, local, show));
            //Материалы
            if (listMat.size() != 0 & npd) {
                addTxt(text, context.getString(R.string.materials));
                int nd = 1;
                int nz = 1;
                for (int k = 0; k < listMat.size(); k++) {
                    MDSmeta tempMat = listMat.get(k);
                    switch (tempMat.getTag()) {
                        case "element":
                            addTxt(text, nd + "." + nz + " " + tempMat.getText()
                                    + " - " + NF.fin(tempMat.getQuantity()) + " " + tempMat.getMeasure()
                                    + " * " + NF.fin(tempMat.getPrice()) + " " + cur
                                    + " = " + NF.fin(tempMat.getSum()) + " " + cur);
                            nz++;
                            break;
                        case "item":
                            addTxt(text, nd + " " + tempMat.getItem());
                            nz = 1;
                            break;
                        case "sum":
                            nd++;
                            addTxt(text, context.getString(R.string.total_group)+"." + NF.fin(tempMat.getSumItem()));
                            break;
                    }
                    // Material row sums are added for every tag, as in the jobs loop.
                    total_mat = total_mat.add(BigD.big(tempMat.getSum()));
                }
                if (dbObjects.RatioMat(est).equals("")) {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                } else {
                    addTxt(text, context.getString(R.string.total)+": " + NF.fin(total_mat.doubleValue()) + " " + cur);
                    MoneyCalc moneyCalc = new MoneyCalc(total_mat, BigD.big(dbObjects.selectMain(est).getRatio_mat()));
                    addTxt(text, dbObjects.RatioMat(est) + " = " + NF.fin(moneyCalc.getPercentageRatio().doubleValue()) + " " + cur);
                    addTxt(text, context.getString(R.string.all_sum)+": " + NF.fin(
                            total_mat.add(moneyCalc.getPercentageRatio()).doubleValue()) + " " + cur);
                    total_mat = total_mat.add(moneyCalc.getPercentageRatio());
                }
                text.append("\n").append("\n");
            }
            // This gate repeats the filtered test used for the item name, so name line and total
            // line appear together.
            if (dbSmeta.out_list_list(tab_JOB, local, show).size() != 0 & nds
                    | dbSmeta.out_list_list(tab_MAT, local, show).size() != 0 & npd) {
                addTxt(text, context.getString(R.string.total_item)+": "
                        + NF.fin(total_job.add(total_mat).doubleValue()) + " " + cur);
                text.append("\n");
            }
            // Item totals, ratios included, feed the grand total.
            total_all = total_all.add(total_job).add(total_mat);
        }
        //НДС, НПД
        TypeTaxes taxes = new Gson().fromJson(EstUtil.taxes_obj(context, est, total_all.doubleValue()), TypeTaxes.class);
        double sn = taxes.getNds_sum();
        double npdSum = taxes.getNpd_sum();
        String nds_txt = taxes.getNds_txt();
        String npd_txt = taxes.getNpd_txt();
        total_all = total_all.add(BigD.big(sn)).add(BigD.big(npdSum));

        // Grand total line, followed by any non-empty tax text lines.
        addTxt(text, context.getString(R.string.all)+": " + NF.fin(total_all.doubleValue()) + " " + cur);
        if (!nds_txt.isEmpty()) {
            addTxt(text, nds_txt);
        }
        if (!npd_txt.isEmpty()) {
            addTxt(text, npd_txt);
        }
        // Same four trailing newlines as the other exports.
        st.append(text.append("\n").append("\n")).append("\n").append("\n");

        dbSmeta.close();
        dbObjects.close();
        // The filtered list is shared under the `list` title, like the other two list exports.
        FileUtil.sendText(context, st.toString(), context.getString(R.string.list));
    }

}
