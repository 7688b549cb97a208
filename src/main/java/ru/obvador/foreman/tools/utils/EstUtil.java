/*
 * Reads app-wide choices such as the export font, estimate sorting, ratio mode and tax rates from
 * the default SharedPreferences, and builds display text and tax figures for an estimate in
 * DBSmeta or a work object in DBObjects. The info methods find a client or contractor id through
 * the estimate or object row, then join the non-empty contact fields into a newline-separated
 * block. The taxes methods take a base sum, either passed in or read as job and material totals.
 * They pick the included or separate calculation for NDS and NPD from the row's flags and return a
 * TypeTaxes serialized with Gson. Each database method closes the helpers it opened just before
 * returning.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;

public class EstUtil {

    /**
     * Shared by every preference getter below. It is created once, when the class is first loaded,
     * so ForemanApp.ctx must already be set at that moment.
     */
    static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);

    /**
     * Returns the stored export font name, or "calibri" when the font_export key has never been
     * written.
     */
    public static String Font()
    {
        return prefs.getString("font_export", "calibri");
    }

    /**
     * The fallback comes from the default_numeration_smeta string resource, so with nothing stored
     * the value follows the resource set chosen for the device locale.
     */
    public static String numeration_smeta()
    {
        return prefs.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    /**
     * Maps the stored sorting choice to a sort-clause fragment. The value "date" gives newest date
     * first; any other stored value sorts by client, then newest date within each client.
     */
    public static String sorting_smeta_nameDb()
    {
        // The default here is the literal "date", while sorting_smeta_name falls back to the
        // default_sorting_smeta resource, so on a fresh install the two getters agree only if that
        // resource is also "date".
        String sorting = prefs.getString("sorting_smeta_name", "date");
        assert sorting != null;
        if(sorting.equals("date")){
            sorting = "  date desc";
        } else {
            sorting = " client, date desc";
        }
        return sorting;
    }

    /**
     * Raw stored sorting choice for estimates, with the resource default when the key is missing.
     * requireNonNull turns a null into an immediate NullPointerException instead of returning it.
     */
    public static String sorting_smeta_name()
    {
        String sorting = prefs.getString("sorting_smeta_name", ForemanApp.ctx.getString(R.string.default_sorting_smeta));
        return Objects.requireNonNull(sorting);
    }

    /**
     * Returns the stored ratio mode string unchanged. ratio_var below reads the same key and the
     * same resource default.
     */
    public static String ratio_smeta()
    {
        return prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
    }

    public static boolean ratio_var()
    {
        String ratio_var = prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
        assert ratio_var != null;
        // True only for the exact string "ratio". Any other stored value, and the resource default
        // unless it equals "ratio", gives false.
        return ratio_var.equals("ratio");
    }

    public static String sorting_price_name()
    {
        return prefs.getString("sorting_price_name", ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    /**
     * Returns an empty string when no contractor has been stored.
     */
    public static String contractor()
    {
        return prefs.getString("contractor", "");
    }

    /**
     * NDS percentage parsed from the string preference nds_value. A missing key gives "20", and an
     * empty string also falls back to 20. Otherwise the text is parsed, so "18.5" gives 18.5,
     * while non-numeric text throws NumberFormatException.
     */
    public static double nds()
    {
        double nds;
        String ndsVal = prefs.getString("nds_value", "20");
        assert ndsVal != null;
        if(ndsVal.isEmpty()){
            nds = 20;
        } else {
            nds = Double.parseDouble(Objects.requireNonNull(prefs.getString("nds_value", "20")));
        }
        return nds;
    }

    /**
     * Same rule as nds for the npd_value key, with 4 as both the missing-key default and the
     * empty-string fallback; "6" gives 6.0.
     */
    public static double npd()
    {
        double npd;
        String npdVal = prefs.getString("npd_value", "4");
        assert npdVal != null;
        if(npdVal.isEmpty()){
            npd = 4;
        } else {
            npd = Double.parseDouble(Objects.requireNonNull(prefs.getString("npd_value", "4")));
        }
        return npd;
    }

    /**
     * False unless the estimate_vis_disable switch has been stored as true.
     */
    public static boolean estimate_vis_disable()
    {
        return prefs.getBoolean("estimate_vis_disable", false);
    }

    // Share of a tax already contained in a gross sum: sum * rate / (100 + rate).
    private static BigDecimal inclTax(BigDecimal sum, double rate) {
        BigDecimal r = BigD.big(rate);
        // Rounds to two decimals with HALF_UP. For a gross of 1200 at 20 the result is 1200*20/120
        // = 200.00; for 1000 at 20 it is 166.666..., which rounds to 166.67. A rate of -100 makes
        // the divisor zero, and divide then throws ArithmeticException.
        return sum.multiply(r).divide(r.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
    }

    /**
     * Builds the client block for an estimate. The estimate row from selectName supplies the
     * client id, and each contact field comes from its own selectClient lookup of that id. The
     * name line is always present. Address, email and up to three phone lines follow only when
     * non-empty, each on a new line with its localized label.
     */
    public static String client_info(Context context, long est_id) {
        DBSmeta dbSmeta = new DBSmeta(context);
        long client_id = dbSmeta.selectName(est_id).getClientID();
        String client_name = dbSmeta.selectClient(client_id).getClientName();
        String client_address = dbSmeta.selectClient(client_id).getClient_address();
        String client_email = dbSmeta.selectClient(client_id).getClient_email();
        String client_phone1 = dbSmeta.selectClient(client_id).getClient_phone1();
        String client_phone2 = dbSmeta.selectClient(client_id).getClient_phone2();
        String client_phone3 = dbSmeta.selectClient(client_id).getClient_phone3();

        // With only phone1 filled, the result is two lines: the client name line and a single
        // phone line.
        StringBuilder client_infoStr = new StringBuilder(context.getString(R.string.client) + ": " + client_name);
        if(!client_address.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.address)).append(": ").append(client_address);
        if(!client_email.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.email)).append(": ").append(client_email);
        if(!client_phone1.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone1);
        if(!client_phone2.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone2);
        if(!client_phone3.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone3);
        // Closed only after all six field reads, since every lookup above goes through this
        // helper.
        dbSmeta.close();
        return client_infoStr.toString();
    }

    /**
     * Same client block as client_info, but the client id comes from the work object's row via
     * DBObjects.selectMain. The client details are still read from DBSmeta, so both helpers stay
     * open until the end.
     */
    public static String client_info_obj(Context context, long obj_id) {
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        // Both helpers must be opened before this line: the id comes from DBObjects, and the reads
        // that follow use DBSmeta.
        long client_id = dbObjects.selectMain(obj_id).getClient();
        String client_name = dbSmeta.selectClient(client_id).getClientName();
        String client_address = dbSmeta.selectClient(client_id).getClient_address();
        String client_email = dbSmeta.selectClient(client_id).getClient_email();
        String client_phone1 = dbSmeta.selectClient(client_id).getClient_phone1();
        String client_phone2 = dbSmeta.selectClient(client_id).getClient_phone2();
        String client_phone3 = dbSmeta.selectClient(client_id).getClient_phone3();

        StringBuilder client_infoStr = new StringBuilder(context.getString(R.string.client) + ": " + client_name);
        if(!client_address.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.address)).append(": ").append(client_address);
        if(!client_email.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.email)).append(": ").append(client_email);
        if(!client_phone1.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone1);
        if(!client_phone2.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone2);
        if(!client_phone3.isEmpty()) client_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(client_phone3);
        dbSmeta.close();
        dbObjects.close();
        return client_infoStr.toString();
    }

    /**
     * Contractor block for a work object. The contractor id comes from the object's row in
     * DBObjects, and the details come from DBSmeta.selectContractor. Unlike the client blocks, a
     * website line is appended after the phones, so the block can reach seven lines.
     */
    public static String contractor_obj_info(Context context, long obj_id){
        DBObjects dbObjects = new DBObjects(context);
        DBSmeta dbSmeta = new DBSmeta(context);
        long id = dbObjects.selectMain(obj_id).getContractor_id();
        String name = dbSmeta.selectContractor(id).getName();
        String address = dbSmeta.selectContractor(id).getAddress();
        String email = dbSmeta.selectContractor(id).getEmail();
        String phone1 = dbSmeta.selectContractor(id).getPhone1();
        String phone2 = dbSmeta.selectContractor(id).getPhone2();
        String phone3 = dbSmeta.selectContractor(id).getPhone3();
        String web_site = dbSmeta.selectContractor(id).getWeb_site();

        StringBuilder contractor_infoStr = new StringBuilder(context.getString(R.string.contractor) + ": " + name);
        if(!address.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.address)).append(": ").append(address);
        if(!email.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.email)).append(": ").append(email);
        if(!phone1.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone1);
        if(!phone2.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone2);
        if(!phone3.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone3);
        if(!web_site.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.website)).append(": ").append(web_site);
        dbSmeta.close();
        dbObjects.close();
        return contractor_infoStr.toString();
    }

    /**
     * Contractor block for an estimate, in the same layout as contractor_obj_info. Here the
     * contractor id is taken from the estimate row through selectName, so only DBSmeta is opened.
     */
    public static String contractor_info(Context context, long est_id) {
        DBSmeta dbSmeta = new DBSmeta(context);
        long id = dbSmeta.selectName(est_id).getContractor_id();
        String name = dbSmeta.selectContractor(id).getName();
        String address = dbSmeta.selectContractor(id).getAddress();
        String email = dbSmeta.selectContractor(id).getEmail();
        String phone1 = dbSmeta.selectContractor(id).getPhone1();
        String phone2 = dbSmeta.selectContractor(id).getPhone2();
        String phone3 = dbSmeta.selectContractor(id).getPhone3();
        String web_site = dbSmeta.selectContractor(id).getWeb_site();

        StringBuilder contractor_infoStr = new StringBuilder(context.getString(R.string.contractor) + ": " + name);
        if(!address.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.address)).append(": ").append(address);
        if(!email.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.email)).append(": ").append(email);
        if(!phone1.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone1);
        if(!phone2.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone2);
        if(!phone3.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.phone_)).append(": ").append(phone3);
        if(!web_site.isEmpty()) contractor_infoStr.append("\n").append(context.getString(R.string.website)).append(": ").append(web_site);
        dbSmeta.close();
        return contractor_infoStr.toString();
    }

    /**
     * Computes NDS and NPD for an estimate on the caller's base sum sumRab. For each tax, flag 1
     * is the included case and flag 2 the separate case. Any other flag leaves its text empty and
     * both of its sums zero. This overload sets no Sum or Sum_total.
     */
    public static String taxes_est(Context context, long est_id, double sumRab) {
        TypeTaxes taxes = new TypeTaxes();
        DBSmeta dbSmeta = new DBSmeta(context);
        // Currency label appended to every tax display line built below.
        String cur = dbSmeta.Cur(est_id);

        //NDS
        double nds = PrefsUtil.nds();
        String nds_txt="";
        String ndsTxt_Act="";
        // These zero defaults reach TypeTaxes whenever the NDS flag is neither 1 nor 2. nds_Sum
        // also stays zero in the included case.
        BigDecimal nds_Sum = BigDecimal.ZERO;
        BigDecimal nds_Sum_act = BigDecimal.ZERO;

        //Сумма НДС для расчетов
        MoneyCalc sumNdsCalc = new MoneyCalc(BigD.big(sumRab), BigD.big(nds));

        //Расчет НДС включенного в стоимость
        if(dbSmeta.selectName(est_id).getNDS_var()==1){
            // Included case: the tax is extracted from the gross with inclTax. For example, sumRab
            // 1200 at rate 20 shows 200.00. It is recorded only as the actual amount, not in
            // nds_Sum.
            nds_txt = "\n" + context.getString(R.string.nds_in)+": "+ NF.fin(inclTax(BigD.big(sumRab), nds).doubleValue()) + " "+cur;
            //определяем фактическое значение НДС
            nds_Sum_act = inclTax(BigD.big(sumRab), nds);
            ndsTxt_Act = context.getString(R.string.nds_in);
        }

        //Расчет НДС разделенного от стоимости
        if(dbSmeta.selectName(est_id).getNDS_var()==2){
            // Separate case: the amount is MoneyCalc's percentage of sumRab at the NDS rate. It is
            // stored both as nds_Sum and as the actual amount.
            nds_Sum = sumNdsCalc.getPercentage();
            nds_txt = "\n" + context.getString(R.string.nds_to)+": "+ NF.fin(sumNdsCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НДС
            nds_Sum_act = sumNdsCalc.getPercentage();
            ndsTxt_Act = context.getString(R.string.nds_to);
        }

        //НПД
        double npd = PrefsUtil.npd();
        String npd_txt="";
        String npdTxt_Act="";
        BigDecimal npd_Sum = BigDecimal.ZERO;
        // As with NDS, npd_Sum is filled only by the separate branch, and npd_Sum_act by either
        // branch.
        BigDecimal npd_Sum_act = BigDecimal.ZERO;

        //Сумма НПД для расчетов
        MoneyCalc sumNpdCalc = new MoneyCalc(BigD.big(sumRab), BigD.big(npd));

        //Расчет НПД включенного в стоимость
        if(dbSmeta.selectName(est_id).getNPD_var()==1){
            // The included NPD branch takes the same MoneyCalc percentage as the separate branch
            // below, not inclTax. For one base, both NPD branches therefore report the same
            // amount, and only npd_Sum differs.
            npd_txt = "\n" + context.getString(R.string.npd_in)+": "+ NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_in);
        }

        //Расчет НПД разделенного от стоимости
        if(dbSmeta.selectName(est_id).getNPD_var()==2){
            npd_Sum = sumNpdCalc.getPercentage();
            npd_txt = "\n" + context.getString(R.string.npd_to)+": "+ NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_to);
        }

        // The rates are stored with the sums, so the JSON also carries the percentages used.
        taxes.setNds(nds);
        taxes.setNds_sum(nds_Sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_Sum_act.doubleValue());
        taxes.setNds_txt_act(ndsTxt_Act);

        taxes.setNpd(npd);
        taxes.setNpd_sum(npd_Sum.doubleValue());
        taxes.setNpd_txt(npd_txt);
        taxes.setNpd_sum_act(npd_Sum_act.doubleValue());
        taxes.setNpd_txt_act(npdTxt_Act);

        dbSmeta.close();
        // Default Gson settings are used, so the JSON keys are TypeTaxes' Java field names.
        return new Gson().toJson(taxes);
    }

    /**
     * Same calculation as the sum-based taxes_est. Here the currency and the NDS and NPD flags
     * come from the work object's row in DBObjects, and sumObj is the base.
     */
    public static String taxes_obj(Context context, long obj_id, double sumObj) {
        TypeTaxes taxes = new TypeTaxes();
        DBObjects dbObjects = new DBObjects(context);
        String cur = dbObjects.Cur(obj_id);

        //NDS
        double nds = PrefsUtil.nds();
        String nds_txt="";
        String ndsTxt_Act="";
        BigDecimal nds_Sum = BigDecimal.ZERO;
        BigDecimal nds_Sum_act = BigDecimal.ZERO;

        //Сумма НДС для расчетов
        MoneyCalc sumNdsCalc = new MoneyCalc(BigD.big(sumObj), BigD.big(nds));

        //Расчет НДС включенного в стоимость
        if(dbObjects.selectMain(obj_id).getNDS_var()==1){
            // Included case for an object: inclTax on sumObj, so sumObj 600 at 20 shows 100.00.
            nds_txt = "\n" + context.getString(R.string.nds_in)+": "+ NF.fin(inclTax(BigD.big(sumObj), nds).doubleValue()) + " "+cur;
            //определяем фактическое значение НДС
            nds_Sum_act = inclTax(BigD.big(sumObj), nds);
            ndsTxt_Act = context.getString(R.string.nds_in);
        }

        //Расчет НДС разделенного от стоимости
        if(dbObjects.selectMain(obj_id).getNDS_var()==2){
            nds_Sum = sumNdsCalc.getPercentage();
            nds_txt = "\n" + context.getString(R.string.nds_to)+": "+ NF.fin(sumNdsCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НДС
            nds_Sum_act = sumNdsCalc.getPercentage();
            ndsTxt_Act = context.getString(R.string.nds_to);
        }

        //НПД
        double npd = PrefsUtil.npd();
        String npd_txt="";
        String npdTxt_Act="";
        BigDecimal npd_Sum = BigDecimal.ZERO;
        BigDecimal npd_Sum_act = BigDecimal.ZERO;

        //Сумма НПД для расчетов
        MoneyCalc sumNpdCalc = new MoneyCalc(BigD.big(sumObj), BigD.big(npd));

        //Расчет НПД включенного в стоимость
        if(dbObjects.selectMain(obj_id).getNPD_var()==1){
            // The included NPD branch uses the MoneyCalc percentage here too, matching the
            // estimate version.
            npd_txt = "\n" + context.getString(R.string.npd_in)+": "+ NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_in);
        }

        //Расчет НПД разделенного от стоимости
        if(dbObjects.selectMain(obj_id).getNPD_var()==2){
            npd_Sum = sumNpdCalc.getPercentage();
            npd_txt = "\n" + context.getString(R.string.npd_to)+": "+ NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " "+cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_to);
        }

        taxes.setNds(nds);
        taxes.setNds_sum(nds_Sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_Sum_act.doubleValue());
        taxes.setNds_txt_act(ndsTxt_Act);

        taxes.setNpd(npd);
        taxes.setNpd_sum(npd_Sum.doubleValue());
        taxes.setNpd_txt(npd_txt);
        taxes.setNpd_sum_act(npd_Sum_act.doubleValue());
        taxes.setNpd_txt_act(npdTxt_Act);

        // Closed after the last selectMain read. The JSON is then built from the already filled
        // TypeTaxes.
        dbObjects.close();
        return new Gson().toJson(taxes);
    }


    /**
     * Overload that derives the base from the estimate itself. The job and material totals come
     * from SumJob and SumMat, and MoneyCalc combines them into sumIt. The tax branches match the
     * sum-based overload. This overload also sets Sum and Sum_total.
     */
    public static String taxes_est(Context context, long est_id, boolean isJob, boolean isMat) {
        TypeTaxes taxes = new TypeTaxes();
        DBSmeta dbSmeta = new DBSmeta(context);
        String cur = dbSmeta.Cur(est_id);

        //NDS
        double nds = PrefsUtil.nds();
        String nds_txt = "";
        String ndsTxt_Act = "";
        BigDecimal nds_Sum = BigDecimal.ZERO;
        BigDecimal nds_Sum_act = BigDecimal.ZERO;

        //Работы
        BigDecimal sumRab = isJob ? BigD.big(dbSmeta.SumJob(est_id)) : BigDecimal.ZERO;

        //Материалы
        BigDecimal sumMat = isMat ? BigD.big(dbSmeta.SumMat(est_id)) : BigDecimal.ZERO;

        // sumIt is the base for both the NDS and the NPD calculations, and it is also the reported
        // Sum.
        BigDecimal sumIt = new MoneyCalc(sumRab, sumMat).getSum();
        //Сумма НДС для расчетов
        MoneyCalc sumNdsCalc = new MoneyCalc(sumIt, BigD.big(nds));

        //Расчет НДС включенного в стоимость
        if (dbSmeta.selectName(est_id).getNDS_var() == 1) {
            // For example, sumIt 1200 at rate 20 with flag 1 shows 200.00 as included NDS, and
            // Sum_total stays 1200 for that tax.
            nds_txt = "\n" + context.getString(R.string.nds_in) + ": " + NF.fin(inclTax(sumIt, nds).doubleValue()) + " " + cur;
            //определяем фактическое значение НДС
            nds_Sum_act = inclTax(sumIt, nds);
            ndsTxt_Act = context.getString(R.string.nds_in);
        }

        //Расчет НДС разделенного от стоимости
        if (dbSmeta.selectName(est_id).getNDS_var() == 2) {
            // Only this separate branch gives nds_Sum a value, which is later added to Sum_total.
            nds_Sum = sumNdsCalc.getPercentage();
            nds_txt = "\n" + context.getString(R.string.nds_to) + ": " + NF.fin(sumNdsCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НДС
            nds_Sum_act = sumNdsCalc.getPercentage();
            ndsTxt_Act = context.getString(R.string.nds_to);
        }

        //НПД
        double npd = PrefsUtil.npd();
        String npd_txt = "";
        String npdTxt_Act = "";
        BigDecimal npd_Sum = BigDecimal.ZERO;
        BigDecimal npd_Sum_act = BigDecimal.ZERO;

        //Сумма НПД для расчетов
        MoneyCalc sumNpdCalc = new MoneyCalc(sumIt, BigD.big(npd));

        //Расчет НПД включенного в стоимость
        if (dbSmeta.selectName(est_id).getNPD_var() == 1) {
            npd_txt = "\n" + context.getString(R.string.npd_in) + ": " + NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_in);
        }

        //Расчет НПД разделенного от стоимости
        if (dbSmeta.selectName(est_id).getNPD_var() == 2) {
            // Only this separate branch gives npd_Sum a value for Sum_total.
            npd_Sum = sumNpdCalc.getPercentage();
            npd_txt = "\n" + context.getString(R.string.npd_to) + ": " + NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_to);
        }

        taxes.setNds(nds);
        taxes.setNds_sum(nds_Sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_Sum_act.doubleValue());
        taxes.setNds_txt_act(ndsTxt_Act);

        taxes.setNpd(npd);
        taxes.setNpd_sum(npd_Sum.doubleValue());
        taxes.setNpd_txt(npd_txt);
        taxes.setNpd_sum_act(npd_Sum_act.doubleValue());
        taxes.setNpd_txt_act(npdTxt_Act);

        taxes.setSum(sumIt.doubleValue());
        // Adds nds_Sum and npd_Sum, which are non-zero only in the flag 2 branches. For sumIt 1000
        // with NDS separate and NPD included, the total is 1000 plus the NDS percentage that
        // MoneyCalc returned.
        taxes.setSum_total(sumIt.add(nds_Sum).add(npd_Sum).doubleValue());

        dbSmeta.close();
        return new Gson().toJson(taxes);
    }

    /**
     * Work-object version of the flag-based overload. The job and material totals come from
     * DBObjects' SumJobMain and SumMatMain for obj_id, and the flags come from selectMain.
     */
    public static String taxes_obj(Context context, long obj_id, boolean isJob, boolean isMat) {
        TypeTaxes taxes = new TypeTaxes();
        DBObjects dbObjects = new DBObjects(context);
        String cur = dbObjects.Cur(obj_id);

        //NDS
        double nds = PrefsUtil.nds();
        String nds_txt = "";
        String ndsTxt_Act = "";
        BigDecimal nds_Sum = BigDecimal.ZERO;
        BigDecimal nds_Sum_act = BigDecimal.ZERO;

        //Работы
        BigDecimal sumRab = isJob ? BigD.big(dbObjects.SumJobMain(obj_id)) : BigDecimal.ZERO;

        //Материалы
        BigDecimal sumMat = isMat ? BigD.big(dbObjects.SumMatMain(obj_id)) : BigDecimal.ZERO;

        // Combined base for both taxes and for the reported Sum.
        BigDecimal sumIt = new MoneyCalc(sumRab, sumMat).getSum();
        //Сумма НДС для расчетов
        MoneyCalc sumNdsCalc = new MoneyCalc(sumIt, BigD.big(nds));

        //Расчет НДС включенного в стоимость
        if (dbObjects.selectMain(obj_id).getNDS_var() == 1) {
            nds_txt = "\n" + context.getString(R.string.nds_in) + ": " + NF.fin(inclTax(sumIt, nds).doubleValue()) + " " + cur;
            //определяем фактическое значение НДС
            nds_Sum_act = inclTax(sumIt, nds);
            ndsTxt_Act = context.getString(R.string.nds_in);
        }

        //Расчет НДС разделенного от стоимости
        if (dbObjects.selectMain(obj_id).getNDS_var() == 2) {
            nds_Sum = sumNdsCalc.getPercentage();
            nds_txt = "\n" + context.getString(R.string.nds_to) + ": " + NF.fin(sumNdsCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НДС
            nds_Sum_act = sumNdsCalc.getPercentage();
            ndsTxt_Act = context.getString(R.string.nds_to);
        }

        //НПД
        double npd = PrefsUtil.npd();
        String npd_txt = "";
        String npdTxt_Act = "";
        BigDecimal npd_Sum = BigDecimal.ZERO;
        BigDecimal npd_Sum_act = BigDecimal.ZERO;

        //Сумма НПД для расчетов
        MoneyCalc sumNpdCalc = new MoneyCalc(sumIt, BigD.big(npd));

        //Расчет НПД включенного в стоимость
        if (dbObjects.selectMain(obj_id).getNPD_var() == 1) {
            npd_txt = "\n" + context.getString(R.string.npd_in) + ": " + NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_in);
        }

        //Расчет НПД разделенного от стоимости
        if (dbObjects.selectMain(obj_id).getNPD_var() == 2) {
            npd_Sum = sumNpdCalc.getPercentage();
            npd_txt = "\n" + context.getString(R.string.npd_to) + ": " + NF.fin(sumNpdCalc.getPercentage().doubleValue()) + " " + cur;
            //определяем фактическое значение НПД
            npd_Sum_act = sumNpdCalc.getPercentage();
            npdTxt_Act = context.getString(R.string.npd_to);
        }

        taxes.setNds(nds);
        taxes.setNds_sum(nds_Sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_Sum_act.doubleValue());
        taxes.setNds_txt_act(ndsTxt_Act);

        taxes.setNpd(npd);
        taxes.setNpd_sum(npd_Sum.doubleValue());
        taxes.setNpd_txt(npd_txt);
        taxes.setNpd_sum_act(npd_Sum_act.doubleValue());
        taxes.setNpd_txt_act(npdTxt_Act);

        taxes.setSum(sumIt.doubleValue());
        // Same totalling rule as the estimate overload: only the separately charged amounts are
        // added to sumIt.
        taxes.setSum_total(sumIt.add(nds_Sum).add(npd_Sum).doubleValue());

        dbObjects.close();
        return new Gson().toJson(taxes);
    }
}
