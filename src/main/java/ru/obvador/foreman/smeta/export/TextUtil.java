/*
 * Builds plain-text reports for one estimate and hands each one to FileUtil.sendText. Each public
 * method reads rows from DBSmeta, opened at the start and closed at the end. The job and material
 * rows go into separate section builders. Each row is formatted by its tag, and the row sums are
 * added into a BigDecimal running total that may be raised by the ratio amount from MoneyCalc. Tax
 * lines and totals are built from the JSON that EstUtil.taxes_est returns, parsed by Gson into
 * TypeTaxes, and the sections are then joined in a fixed order under the title.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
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
 * Stateless helper: every method opens its own DBSmeta and builds its own StringBuilder, so calls
 * do not share data.
 */
public class TextUtil {
    /**
     * Table names passed to DBSmeta: this one selects the job rows, and tab_MAT selects the
     * material rows, for the estimate and list queries.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";


    /**
     * Appends one report line; every line written through here ends with a single "\n", so blank
     * lines between sections come only from the explicit "\n\n" appends.
     */
    private static void addTxt(StringBuilder txt, String data) {
        txt.append(data);
        txt.append("\n");
    }

    /**
     * Exports the full estimate. smeta and mat switch the job and material sections, and
     * txt_prepay adds the received and still-to-pay lines. The grand total printed here comes from
     * EstUtil.taxes_est, not from the locally summed sum_j and sum_m.
     */
    public static void SendEst(Context c, long est_id, boolean smeta, boolean mat, boolean txt_prepay) {
        DBSmeta db_est = new DBSmeta(c);
        StringBuilder txt = new StringBuilder();

        BigDecimal sum_m = BigDecimal.ZERO;
        BigDecimal sum_j = BigDecimal.ZERO;

        // Currency label appended after every amount in this report.
        String cur = db_est.Cur(est_id);

        // Rows come in display order and each carries a tag of "sum", "item" or "element" that
        // decides how it is printed below.
        ArrayList<MDSmeta> jobs = new ArrayList<>(db_est.out_list_est(est_id, tab_JOB));

        StringBuilder jobsT = new StringBuilder();
        // The object-name line is always written into jobsT, even when smeta is false or there are
        // no job rows, so it still heads the report.
        addTxt(jobsT, String.format("%s: %s", c.getString(R.string.object), db_est.selectName(est_id).getName()));
        // The section is written only when the table has rows and the caller asked for it;
        // otherwise jobsT holds just the object line and sum_j stays zero.
        if (jobs.size() != 0 & smeta) {
            addTxt(jobsT, c.getString(R.string.smeta_job));
            for (int i = 0; i < jobs.size(); i++) {
                // Any tag other than the three cases prints nothing, but its getSum() is still
                // added to the running total below.
                switch (jobs.get(i).getTag()) {
                    case "sum":
                        addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total_item),
                                NF.fin(jobs.get(i).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(jobsT, jobs.get(i).getItem());
                        break;
                    case "element":
                        addTxt(jobsT, String.format("%s. %s - %s %s * %s %s = %s %s", jobs.get(i).getCount(),
                                jobs.get(i).getText(), NF.fin(jobs.get(i).getQuantity()),
                                jobs.get(i).getMeasure(), NF.fin(jobs.get(i).getPrice()), cur,
                                NF.fin(jobs.get(i).getSum()), cur));
                        break;
                }
                // Adds the sum of every row whatever its tag, converted through BigD.big to keep
                // the running total in BigDecimal.
                sum_j = sum_j.add(BigD.big(jobs.get(i).getSum()));
            }
            // An empty ratio label means no ratio applies, so only the plain total is printed;
            // otherwise the total, the ratio line and the raised total follow.
            if (db_est.RatioJob(est_id).equals("")) {
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
            } else {
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
                // The ratio value comes from the estimate record while its label comes from
                // RatioJob. The extra amount is what MoneyCalc returns from getPercentageRatio for
                // the summed base, e.g. base 150 plus an amount of 15 prints 150, 15 and 165.
                MoneyCalc total_job = new MoneyCalc(sum_j, BigD.big(db_est.selectName(est_id).getRatio_job()));
                addTxt(jobsT, String.format("%s = %s %s", db_est.RatioJob(est_id), NF.fin(total_job.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_j2 = sum_j.add(total_job.getPercentageRatio());
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_j2.doubleValue()), cur));
                // sum_j is raised by the same ratio amount, so it matches the printed all_sum
                // figure from here on.
                sum_j = sum_j.add(total_job.getPercentageRatio());
            }
            jobsT.append("\n\n");
        }

        // Same layout as the job section but read from the materials table and headed by
        // materials_title.
        ArrayList<MDSmeta> materials = new ArrayList<>(db_est.out_list_est(est_id, tab_MAT));
        StringBuilder matT = new StringBuilder();

        if (materials.size() != 0 & mat) {
            addTxt(matT, c.getString(R.string.materials_title));
            for (int k = 0; k < materials.size(); k++) {
                switch (materials.get(k).getTag()) {
                    case "sum":
                        addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total_item),
                                NF.fin(materials.get(k).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(matT, materials.get(k).getItem());
                        break;
                    case "element":
                        addTxt(matT, String.format("%s. %s - %s %s * %s %s = %s %s", materials.get(k).getCount(),
                                materials.get(k).getText(), NF.fin(materials.get(k).getQuantity()),
                                materials.get(k).getMeasure(), NF.fin(materials.get(k).getPrice()), cur,
                                NF.fin(materials.get(k).getSum()), cur));
                        break;
                }

                // Every material row adds its getSum(), as in the job loop.
                sum_m = sum_m.add(BigD.big(materials.get(k).getSum()));
            }
            // The materials ratio works like the job ratio but uses RatioMat and getRatio_mat.
            if (db_est.RatioMat(est_id).equals("")) {
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
            } else {
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
                MoneyCalc total_mat = new MoneyCalc(sum_m, BigD.big(db_est.selectName(est_id).getRatio_mat()));
                addTxt(matT, String.format("%s = %s %s", db_est.RatioMat(est_id), NF.fin(total_mat.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_m2 = sum_m.add(total_mat.getPercentageRatio());
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_m2.doubleValue()), cur));
                sum_m = sum_m.add(total_mat.getPercentageRatio());
            }
            matT.append("\n\n");
        }

        // Stays 0 when db_est.pay reports true, so the receive line then shows zero and the to-pay
        // line equals the full estimate sum.
        double pay_sum = 0;

        if (!db_est.pay(est_id)) pay_sum = db_est.sum_prepay(est_id);

        // Taxes are computed from the estimate id and the two section flags, so the tax text
        // matches the sections chosen for export.
        String taxes_est = EstUtil.taxes_est(c, est_id, smeta, mat);
        TypeTaxes taxes = new Gson().fromJson(taxes_est, TypeTaxes.class);
        String nds_txt = taxes.getNds_txt();
        String npd_txt = taxes.getNpd_txt();
        // Job section, then material section, then the totals; empty builders add nothing.
        txt.append(jobsT);
        txt.append(matT);

        // The printed estimate sum is getSum_total from a fresh taxes_est call with the same
        // arguments as above.
        addTxt(txt, String.format("%s: %s %s", c.getString(R.string.estimate_sum), NF.fin(new Gson().fromJson
                (EstUtil.taxes_est(c, est_id, smeta, mat), TypeTaxes.class).getSum_total()), cur));
        // Tax lines appear only when taxes_est supplied text for them; empty strings are skipped.
        if (!nds_txt.isEmpty())
            addTxt(txt, nds_txt);
        if (!npd_txt.isEmpty())
            addTxt(txt, npd_txt);

        // The prepayment block is separated by one blank line. It shows the amount received and
        // the remainder, for example total 1000 and received 300 print 1000 received and 700 to
        // pay.
        if (txt_prepay) {
            txt.append("\n");
            addTxt(txt, String.format("%s: %s %s", c.getString(R.string.receive), NF.fin(pay_sum), cur));
            // The remainder is getSum_total from another taxes_est call, minus pay_sum, as a
            // double subtraction.
            addTxt(txt, String.format("%s: %s %s", c.getString(R.string.all_to_pay), NF.fin(new Gson().fromJson(EstUtil.taxes_est(c, est_id, smeta, mat), TypeTaxes.class).getSum_total() - pay_sum), cur));

        }
        txt.append("\n\n");

        txt.append("\n\n");
        // The finished text goes to FileUtil.sendText with the smeta_ string as its title. The
        // database is closed only after the text has been sent.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.smeta_));
        db_est.close();
    }


    /**
     * Builds a completion act for rows dated between date_from and date_to. Unlike SendEst, the
     * taxes and the grand total here are computed from the locally summed job and material totals.
     */
    public static void SendAkt(Context c, long est_id, boolean send_job, boolean send_mat,
                               Date akt_date, Date date_from, Date date_to, boolean txt_prepay) {

        DBSmeta db_est = new DBSmeta(c);
        ArrayList<MDSmeta> akt;
        BigDecimal sum_j = BigDecimal.ZERO;
        BigDecimal sum_m = BigDecimal.ZERO;
        StringBuilder txt = new StringBuilder();
        String cur = db_est.Cur(est_id);
        StringBuilder utxt = new StringBuilder();

        // The header gives the act title, the act date, the covered period and the object name,
        // with every date formatted by PrefsUtil.sdf_d_m_y.
        addTxt(utxt, c.getString(R.string.akt_kc2));
        addTxt(utxt, String.format("%s %s", c.getString(R.string.from), PrefsUtil.sdf_d_m_y().format(akt_date)));
        addTxt(utxt, String.format("%s %s %s %s", c.getString(R.string.with), PrefsUtil.sdf_d_m_y().format(date_from),
                c.getString(R.string.by), PrefsUtil.sdf_d_m_y().format(date_to)));
        addTxt(utxt, String.format("%s: %s", c.getString(R.string.object), db_est.selectName(est_id).getName()));

        // The period bounds are passed as epoch milliseconds from Date.getTime, so the date
        // filtering is done inside DBSmeta.
        akt = new ArrayList<>(db_est.akt_list_job(est_id, date_from.getTime(), date_to.getTime()));
        StringBuilder jobsT = new StringBuilder();
        // When send_job is false or the period has no job rows, jobsT stays empty and sum_j stays
        // zero, so jobs add nothing to the taxes or to total_all.
        if (akt.size() != 0 & send_job) {
            addTxt(jobsT, c.getString(R.string.jobs));

            for (int d = 0; d < akt.size(); d++) {
                switch (akt.get(d).getTag()) {
                    case "sum":
                        addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(akt.get(d).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(jobsT, akt.get(d).getItem());
                        break;
                    case "element":
                        addTxt(jobsT, String.format("%s. %s - %s %s * %s %s = %s %s", akt.get(d).getCount(),
                                akt.get(d).getText(), NF.fin(akt.get(d).getQuantity()), akt.get(d).getMeasure(),
                                NF.fin(akt.get(d).getPrice()), cur, NF.fin(akt.get(d).getSum()), cur));
                        break;
                }
                // Every row's getSum() counts toward the act total, whatever its tag.
                sum_j = sum_j.add(BigD.big(akt.get(d).getSum()));
            }

            // With a ratio, MoneyCalc is built before the total line is printed. The printed order
            // is the same as in SendEst: total, ratio line, raised total.
            if (db_est.RatioJob(est_id).equals("")) {
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
            } else {
                MoneyCalc total_job = new MoneyCalc(sum_j, BigD.big(db_est.selectName(est_id).getRatio_job()));
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
                addTxt(jobsT, String.format("%s = %s %s", db_est.RatioJob(est_id), NF.fin(total_job.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_j2 = sum_j.add(total_job.getPercentageRatio());
                addTxt(jobsT, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_j2.doubleValue()), cur));
                sum_j = sum_j.add(total_job.getPercentageRatio());
            }
            jobsT.append("\n\n");
        }

        // The akt variable is reused for the material rows of the same period; the job list is no
        // longer needed once jobsT is built.
        akt = new ArrayList<>(db_est.akt_list_mat(est_id, date_from.getTime(), date_to.getTime()));

        StringBuilder matT = new StringBuilder();
        // A skipped or empty materials section leaves sum_m at zero, as with jobs.
        if (akt.size() != 0 & send_mat) {
            addTxt(matT, c.getString(R.string.materials));

            for (int d = 0; d < akt.size(); d++) {
                switch (akt.get(d).getTag()) {
                    case "sum":
                        addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(akt.get(d).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(matT, akt.get(d).getItem());
                        break;
                    case "element":
                        addTxt(matT, String.format("%s. %s - %s %s * %s %s = %s %s", akt.get(d).getCount(),
                                akt.get(d).getText(), NF.fin(akt.get(d).getQuantity()), akt.get(d).getMeasure(),
                                NF.fin(akt.get(d).getPrice()), cur, NF.fin(akt.get(d).getSum()), cur));
                        break;
                }
                sum_m = sum_m.add(BigD.big(akt.get(d).getSum()));
            }

            if (db_est.RatioMat(est_id).equals("")) {
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
            } else {
                MoneyCalc total_mat = new MoneyCalc(sum_m, BigD.big(db_est.selectName(est_id).getRatio_mat()));
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
                addTxt(matT, String.format("%s = %s %s", db_est.RatioMat(est_id), NF.fin(total_mat.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_m2 = sum_m.add(total_mat.getPercentageRatio());
                addTxt(matT, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_m2.doubleValue()), cur));
                sum_m = sum_m.add(total_mat.getPercentageRatio());
            }
            matT.append("\n\n");
        }

        // This taxes_est overload takes the combined amount, already raised by any ratio amounts,
        // instead of the section flags.
        String taxes_akt = EstUtil.taxes_est(c, est_id, sum_j.add(sum_m).doubleValue());

        TypeTaxes taxesA = new Gson().fromJson(taxes_akt, TypeTaxes.class);

        double nds_sum  = taxesA.getNds_sum();
        double npd_sum = taxesA.getNpd_sum();
        String nds_txt = taxesA.getNds_txt();
        String npd_txt = taxesA.getNpd_txt();
        // The grand total is the two section sums plus the two tax sums, added in BigDecimal and
        // converted to double only at the end, e.g. 1000 + 500 + 0 + 60 gives 1560.
        double total_all =  sum_j.add(sum_m).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        txt.append(utxt);
        txt.append(jobsT);
        txt.append(matT);

        // All sections come first, then the total and any non-empty tax lines.
        addTxt(txt, String.format("%s: %s %s", c.getString(R.string.all_to_akt), NF.fin(total_all), cur));
        if (!nds_txt.isEmpty())
            addTxt(txt, nds_txt);
        if (!npd_txt.isEmpty())
            addTxt(txt, npd_txt);

        // Unlike SendEst, the prepaid sum is read whenever txt_prepay is set, without the
        // db_est.pay check, and is subtracted from the locally computed total_all.
        double pay_sum = 0;
        if (txt_prepay) {
            pay_sum = db_est.sum_prepay(est_id);
            addTxt(txt, String.format("%s: %s %s", c.getString(R.string.receive), NF.fin(pay_sum), cur));
            addTxt(txt, String.format("%s: %s %s", c.getString(R.string.all_to_pay), NF.fin(total_all - pay_sum), cur));

        }
        txt.append("\n\n");


        txt.append("\n\n");
        // Sent with the akt_ string as its title, then the database is closed.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.akt_));
        db_est.close();
    }


    /**
     * Exports a quantity-only list: "sum" rows are skipped, and element lines show count, text,
     * quantity and measure with no prices or totals. int_vol is passed to out_list_list unchanged.
     */
    public static void ListVol(Context c, long est_id, boolean vol_job, boolean vol_mat, int int_vol) {
        DBSmeta db_est = new DBSmeta(c);
        ArrayList<MDSmeta> list_all;
        StringBuilder txt = new StringBuilder();
        // The list query takes the table name first, then the estimate id and int_vol.
        list_all = new ArrayList<>(db_est.out_list_list(tab_JOB, est_id, int_vol));
        StringBuilder tv = new StringBuilder();
        addTxt(tv, c.getString(R.string.list));
        addTxt(tv, String.format("%s %s", c.getString(R.string.object), db_est.selectName(est_id).getName()));
        StringBuilder tj = new StringBuilder();
        // The section appears only if it has rows and the flag asks for it; the header builder tv
        // is always written.
        if (list_all.size() != 0 & vol_job) {
            addTxt(tj, c.getString(R.string.jobs));
            for (int d = 0; d < list_all.size(); d++) {
                // Only "item" and "element" tags produce output here; any other tag is ignored.
                switch (list_all.get(d).getTag()) {
                    case "item":
                        addTxt(tj, list_all.get(d).getItem());
                        break;
                    case "element":
                        addTxt(tj, String.format("%s. %s - %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getQuantity()),
                                list_all.get(d).getMeasure()));
                        break;
                }
            }
            tj.append("\n\n");
        }
        // The same list query runs on the materials table, with the same int_vol filter value.
        list_all = new ArrayList<>(db_est.out_list_list(tab_MAT, est_id, int_vol));
        StringBuilder tm = new StringBuilder();
        if (list_all.size() != 0 & vol_mat) {
            addTxt(tm, c.getString(R.string.materials));
            for (int d = 0; d < list_all.size(); d++) {
                switch (list_all.get(d).getTag()) {
                    case "item":
                        addTxt(tm, list_all.get(d).getItem());
                        break;
                    case "element":
                        addTxt(tm, String.format("%s. %s - %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getQuantity()),
                                list_all.get(d).getMeasure()));
                        break;
                }
            }
            tm.append("\n\n");
        }
        txt.append(tv);
        txt.append(tj);
        txt.append(tm);
        txt.append("\n\n");
        // Titled with the list string, the same title ListSum and ListAll use.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db_est.close();
    }

    /**
     * Exports the list with money only: element lines show count, text, row sum and currency, and
     * the totals, ratio and tax handling follow SendAkt.
     */
    public static void ListSum(Context c, long est_id, boolean vol_job, boolean vol_mat, int int_vol) {
        DBSmeta db_est = new DBSmeta(c);
        ArrayList<MDSmeta> list_all;
        StringBuilder txt = new StringBuilder();
        BigDecimal sum_m = BigDecimal.ZERO;
        BigDecimal sum_j = BigDecimal.ZERO;
        String cur = db_est.Cur(est_id);
        list_all = new ArrayList<>(db_est.out_list_list(tab_JOB, est_id, int_vol));
        StringBuilder tv = new StringBuilder();
        addTxt(tv, c.getString(R.string.list));
        addTxt(tv, String.format("%s %s", c.getString(R.string.object), db_est.selectName(est_id).getName()));
        StringBuilder tj = new StringBuilder();
        if (list_all.size() != 0 & vol_job) {
            addTxt(tj, c.getString(R.string.jobs));
            for (int d = 0; d < list_all.size(); d++) {
                switch (list_all.get(d).getTag()) {
                    case "item":
                        addTxt(tj, list_all.get(d).getItem());
                        break;
                    // The quantity and price are left out, so the format has four slots: count,
                    // text, formatted sum and currency.
                    case "element":
                        addTxt(tj, String.format("%s. %s - %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getSum()), cur));
                        break;
                }
                // "sum" tags print nothing in this list, but every row's getSum() is still added
                // to the section total.
                sum_j = sum_j.add(BigD.big(list_all.get(d).getSum()));
            }
            if (db_est.RatioJob(est_id).equals("")) {
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
            } else {
                MoneyCalc total_job = new MoneyCalc(sum_j, BigD.big(db_est.selectName(est_id).getRatio_job()));
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
                addTxt(tj, String.format("%s = %s %s", db_est.RatioJob(est_id), NF.fin(total_job.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_j2 = sum_j.add(total_job.getPercentageRatio());
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_j2.doubleValue()), cur));
                sum_j = sum_j.add(total_job.getPercentageRatio());
            }
            tj.append("\n\n");
        }
        list_all = new ArrayList<>(db_est.out_list_list(tab_MAT, est_id, int_vol));
        StringBuilder tm = new StringBuilder();

        if (list_all.size() != 0 & vol_mat) {
            addTxt(tm, c.getString(R.string.materials));
            for (int d = 0; d < list_all.size(); d++) {
                switch (list_all.get(d).getTag()) {
                    case "item":
                        addTxt(tm, list_all.get(d).getItem());
                        break;
                    case "element":
                        addTxt(tm, (String.format("%s. %s - %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getSum()), cur)));
                        break;
                }

                sum_m = sum_m.add(BigD.big(list_all.get(d).getSum()));
            }
            if (db_est.RatioMat(est_id).equals("")) {
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
            } else {
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
                MoneyCalc total_mat = new MoneyCalc(sum_m, BigD.big(db_est.selectName(est_id).getRatio_mat()));
                addTxt(tm, String.format("%s = %s %s", db_est.RatioMat(est_id), NF.fin(total_mat.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_m2 = sum_m.add(total_mat.getPercentageRatio());
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_m2.doubleValue()), cur));
                sum_m = sum_m.add(total_mat.getPercentageRatio());
            }
            tm.append("\n\n");
        }

        // Taxes use the combined total after any ratio amounts, so a section left out through
        // vol_job or vol_mat is not taxed.
        String taxes_list = EstUtil.taxes_est(c, est_id, sum_j.add(sum_m).doubleValue());

        TypeTaxes taxesA = new Gson().fromJson(taxes_list, TypeTaxes.class);

        double nds_sum  = taxesA.getNds_sum();
        double npd_sum = taxesA.getNpd_sum();
        String nds_txt = taxesA.getNds_txt();
        String npd_txt = taxesA.getNpd_txt();
        // The same BigDecimal addition as in SendAkt: section sums plus the two tax sums from
        // TypeTaxes.
        double total_all =  sum_j.add(sum_m).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        txt.append(tv);
        txt.append(tj);
        txt.append(tm);
        // The total is labelled with the all string, and no prepayment lines follow in this
        // export.
        addTxt(txt, String.format("%s: %s %s", c.getString(R.string.all), NF.fin(total_all), cur));
        if (!nds_txt.isEmpty())
            addTxt(txt, nds_txt);
        if (!npd_txt.isEmpty())
            addTxt(txt, npd_txt);
        txt.append("\n\n");
        txt.append("\n\n");
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db_est.close();
    }

    /**
     * The most detailed list: it prints "sum", "item" and "element" rows with quantity, price and
     * sum, like SendEst, but takes its rows from out_list_list with int_vol and computes its taxes
     * from the local totals.
     */
    public static void ListAll(Context c, long est_id, boolean vol_job, boolean vol_mat, int int_vol) {
        DBSmeta db_est = new DBSmeta(c);
        ArrayList<MDSmeta> list_all;
        StringBuilder txt = new StringBuilder();
        BigDecimal sum_m = BigDecimal.ZERO;
        BigDecimal sum_j = BigDecimal.ZERO;
        String cur = db_est.Cur(est_id);
        list_all = new ArrayList<>(db_est.out_list_list(tab_JOB, est_id, int_vol));
        StringBuilder tv = new StringBuilder();
        addTxt(tv, c.getString(R.string.list));
        addTxt(tv, String.format("%s: %s", c.getString(R.string.object), db_est.selectName(est_id).getName()));
        StringBuilder tj = new StringBuilder();
        // Both the row list and vol_job must allow the jobs section; otherwise sum_j stays zero.
        if (list_all.size() != 0 & vol_job) {
            addTxt(tj, c.getString(R.string.jobs));
            for (int d = 0; d < list_all.size(); d++) {
                switch (list_all.get(d).getTag()) {
                    case "sum":
                        addTxt(tj, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(list_all.get(d).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(tj, list_all.get(d).getItem());
                        break;
                    case "element":
                        addTxt(tj, String.format("%s. %s - %s %s * %s %s = %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getQuantity()),
                                list_all.get(d).getMeasure(), NF.fin(list_all.get(d).getPrice()), cur,
                                NF.fin(list_all.get(d).getSum()), cur));
                        break;
                }
                sum_j = sum_j.add(BigD.big(list_all.get(d).getSum()));
            }
            if (db_est.RatioJob(est_id).equals("")) {
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
            } else {
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_j.doubleValue()), cur));
                MoneyCalc total_job = new MoneyCalc(sum_j, BigD.big(db_est.selectName(est_id).getRatio_job()));
                addTxt(tj, String.format("%s = %s %s", db_est.RatioJob(est_id), NF.fin(total_job.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_j2 = sum_j.add(total_job.getPercentageRatio());
                addTxt(tj, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_j2.doubleValue()), cur));
                sum_j = sum_j.add(total_job.getPercentageRatio());
            }
            tj.append("\n\n");
        }
        list_all = new ArrayList<>(db_est.out_list_list(tab_MAT, est_id, int_vol));
        StringBuilder tm = new StringBuilder();

        if (list_all.size() != 0 & vol_mat) {
            addTxt(tm, c.getString(R.string.materials)); 
            for (int d = 0; d < list_all.size(); d++) {
                switch (list_all.get(d).getTag()) {
                    case "sum":
                        addTxt(tm, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(list_all.get(d).getSumItem()), cur));
                        break;
                    case "item":
                        addTxt(tm, list_all.get(d).getItem());
                        break;
                    case "element":
                        addTxt(tm, String.format("%s. %s - %s %s * %s %s = %s %s", list_all.get(d).getCount(),
                                list_all.get(d).getText(), NF.fin(list_all.get(d).getQuantity()),
                                list_all.get(d).getMeasure(), NF.fin(list_all.get(d).getPrice()), cur,
                                NF.fin(list_all.get(d).getSum()), cur));
                        break;
                }
                sum_m = sum_m.add(BigD.big(list_all.get(d).getSum()));
            }
            if (db_est.RatioMat(est_id).equals("")) {
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
            } else {
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(sum_m.doubleValue()), cur));
                MoneyCalc total_mat = new MoneyCalc(sum_m, BigD.big(db_est.selectName(est_id).getRatio_mat()));
                addTxt(tm, String.format("%s = %s %s", db_est.RatioMat(est_id), NF.fin(total_mat.getPercentageRatio().doubleValue()), cur));

                BigDecimal sum_m2 = sum_m.add(total_mat.getPercentageRatio());
                addTxt(tm, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(sum_m2.doubleValue()), cur));
                sum_m = sum_m.add(total_mat.getPercentageRatio());
            }
            tm.append("\n\n");
        }

        // The combined section totals, including any ratio amounts, go to the same taxes_est
        // overload that SendAkt and ListSum use.
        String taxes_list = EstUtil.taxes_est(c, est_id, sum_j.add(sum_m).doubleValue());

        TypeTaxes taxesA = new Gson().fromJson(taxes_list, TypeTaxes.class);

        double nds_sum  = taxesA.getNds_sum();
        double npd_sum = taxesA.getNpd_sum();
        String nds_txt = taxesA.getNds_txt();
        String npd_txt = taxesA.getNpd_txt();
        // The grand total is section sums plus nds_sum and npd_sum, added in BigDecimal before
        // converting to double for NF.fin.
        double total_all =  sum_j.add(sum_m).add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();
        txt.append(tv);
        txt.append(tj);
        txt.append(tm);
        addTxt(txt, String.format("%s: %s %s", c.getString(R.string.all), NF.fin(total_all), cur));
        if (!nds_txt.isEmpty())
            addTxt(txt, nds_txt);
        if (!npd_txt.isEmpty())
            addTxt(txt, npd_txt);
        txt.append("\n\n");
        txt.append("\n\n");
        // It shares the list title with ListVol and ListSum, and the database is closed only after
        // sending.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db_est.close();
    }

}
