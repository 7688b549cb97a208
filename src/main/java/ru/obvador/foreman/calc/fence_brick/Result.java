/*
 * Prices a fence from a list of section lengths, using settings stored as JSON in the "settings"
 * table under the name "fence_light". The constructor loads those settings once, through getData()
 * and then Read(), into unit prices and per-unit quantities. The caller fills the public list l
 * and then calls Calc(). Calc() derives the pillar spacing, the counts of sheets, pillars, rails
 * and screws, and either the concrete or its cement, sand and gravel, then adds up the costs and
 * returns the report text. Most totals accumulate with +=, so reset() must run between two
 * calculations on the same instance.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.fence_light.TPrefs;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Result {
    private double jobPrice;
    private double allSum;
    private double jobSum;
    private double allLen;
    /**
     * Pillar interval of each section, one entry per element of l and in the same order; Calc()
     * prints these as the per-section step.
     */
    private ArrayList<Double> allSide;
    private double ConcreteSum;
    private double ConcreteVol;
    private double concreteKol;
    private double screwSum;
    private int screw;
    private double screwPrice;
    private double cemSum;
    private double cemPrice;
    private double cemBag;
    private double cemV;
    private double cemKol;
    private double cem_weight_bag;
    private double sandSum;
    private double sandPrice;
    private double sandBag;
    private double Sand;
    private double sandKol;
    private double sand_weight_bag;
    private double sandVarPrice;
    private double gravelSum;
    private double gravelPrice;
    private double gravelBag;
    private double Gravel;
    private double gravelKol;
    private double grvel_weight_bag;
    private double gravelVarPrice;
    private double lagiSum;
    private double jumpPrice;
    private double jumpKol;
    private double jumpLen;
    private double Lagi;
    private double pillarSum;
    private int pillarLength;
    private int pillar;
    private double pillarInterval;
    private double pillarPrice;
    private double profListArea;
    private double profListPrice;
    private double profListWR;
    private double ProfList;
    private double profListSum;
    private String filename;

    long object_id, id;
    DBSave mDBConnector;


    boolean save;
    /**
     * Section lengths in metres, filled by the caller before Calc() and emptied again by reset().
     */
    public ArrayList<Double> l;
    TPrefs json;

    private double ConcretePrice;
    Context ctx;
    private String currency, tab_name;

    /**
     * Takes the application-wide context and the currency setting, then loads the prices at once,
     * so a matching settings row must already exist when an instance is created.
     */
    public Result() {
        ctx = ForemanApp.ctx;
        mDBConnector = new DBSave(ctx);
        tab_name = "fence_light";
        currency = PrefsUtil.currency();
        allSide = new ArrayList<>();
        l = new ArrayList<>();
        Read();
    }

    /**
     * Looks up the first row whose name equals tab_name and deserializes its json column; with no
     * matching row the cursor has no first row, and reading the column fails.
     */
    private TPrefs getData() {
        Type type = new TypeToken<TPrefs>() {
        }.getType();
        Cursor c = mDBConnector.mDB.query("settings", null, "name = ?", new String[]{tab_name}, null, null, null);
        c.moveToFirst();
        TPrefs b = new Gson().fromJson(c.getString(c.getColumnIndex("json")), type);
        c.close();
        return b;
    }

    private void Read() {
        json = getData();
        profListPrice = json.getProf_l_price();
        double prof_l_width = json.getProf_l_width();
        double prof_l_length = json.getProf_l_length();
        profListWR = json.getProf_l_wr();
        // With var price 0 the sheet price counts per sheet, so the area factor is 1; otherwise
        // the price counts per area and width × length is multiplied in, e.g. 1.5 × 2 gives 3 per
        // sheet.
        profListArea = json.getProf_l_var_price() == 0 ? 1 : prof_l_width * prof_l_length;

        pillarPrice = json.getPillars_price();
        // Factor applied to the pillar count when pricing: 3 for var price 0, otherwise 1; the
        // report shows pillar × 3 metres either way.
        pillarLength = json.getPillars_var_price() == 0 ? 3 : 1;

        jumpPrice = json.getJump_price();
        double jump_length = json.getJump_length();
        // jumpLen is 1 when rails are priced per metre (var price 0), else the stock rail length,
        // so allLen / jumpLen counts either metres or pieces; any row setting other than 2 is
        // treated as 3 rows.
        jumpLen = json.getJump_var_price() == 0 ? 1 : jump_length;
        jumpKol = json.getJump_rows() == 2 ? 2 : 3;

        screwPrice = json.getScrew_price();

        concreteKol = json.getConcrete_quantity();
        // The concrete check selects mixing on site: quantities per cubic metre come from the
        // tables by mark and the ready-mix price is zeroed; otherwise every mix input is zeroed
        // and only the ready-mix price is used.
        if(json.getConcrete_check()){
            ConcretePrice = 0;
            int marka = json.getConcrete_mark();
            // Расчетные данные
            int[] Crock = new int[]{194,225,256,287,350,377,413,443}; //Кг
            int[] Sock = new int[]{733,715,700,678,639,622,600,579};
            int[] Gock = new int[]{1252,1243,1234,1227,1212,1206,1198,1192};

            // concrete_mark indexes all three tables, so it must lie within 0..7 or the lookup
            // throws.
            cemKol = Crock[marka]; // кг / куб бетона
            sandKol = Sock[marka]; // кг
            gravelKol = Gock[marka];

            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();

            sandPrice = json.getSand_price();
            sand_weight_bag = json.getSand_bag_weight();
            // A var price of 0 keeps the price per bag; any other value sets the divisor 1000, so
            // Calc() prices the material per 1000 kg instead.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;

            grvel_weight_bag = json.getGravel_bag_weight();
            gravelVarPrice = json.getGravel_var_price() == 0 ? 1 : 1000;

            gravelPrice = json.getGravel_price();
        }else {
            cemPrice = 0;
            cemKol = 0;
            cem_weight_bag = 0;

            sandPrice = 0;
            sandKol = 0;
            sand_weight_bag = 0;
            sandVarPrice = 0;

            gravelPrice = 0;
            gravelKol = 0;
            grvel_weight_bag = 0;
            gravelVarPrice = 0;

            ConcretePrice = json.getConcrete_price();
        }
        jobPrice = json.getJob_price();
    }

    /**
     * Clears every accumulator and both lists. Calc() itself zeroes only allLen, so skipping this
     * between runs would add the new totals onto the old ones and append duplicate interval lines.
     */
    void reset() {
        allSum = 0;
        jobSum = 0;
        allLen = 0;

        gravelSum = 0;
        gravelBag = 0;
        Gravel = 0;

        sandSum = 0;
        sandBag = 0;
        Sand = 0;
        cemSum = 0;
        cemBag = 0;
        cemV = 0;
        ConcreteSum = 0;
        ConcreteVol = 0;
        screwSum = 0;
        screw = 0;

        lagiSum = 0;
        Lagi = 0;

        pillarSum = 0;
        pillar = 0;
        pillarInterval = 0;

        profListSum = 0;
        ProfList = 0;

        allSide.clear();
        l.clear();
    }

    /**
     * Sums the section lengths and pillars in one pass, then derives each material from allLen,
     * the pillar count or the concrete volume, rounds counts up with Math.ceil before pricing, and
     * builds the report. allSum takes the mix component costs when the concrete check is on, else
     * the ready-mix cost.
     */
    public SpannableStringBuilder Calc() {

        allLen = 0;
        for(int i=0; i<l.size();i++){
            //Периметрия
            allLen += l.get(i);

            // Пилястры - расчет длина участка
            double a = l.get(i)/Math.ceil(l.get(i)/3);
            pillarInterval = a;
            allSide.add(pillarInterval);

            // столбы на участке
            pillar += i==0 ? (int)Math.ceil( l.get(i) / pillarInterval)+1:(int)Math.ceil( l.get(i) / pillarInterval);

        }

        // The sheet's working width divides the total length into sheets, e.g. 12 m over a width
        // of 1.5 gives 8 sheets before rounding up.
        ProfList += (allLen/profListWR);
        profListSum += Math.ceil(ProfList)*profListArea*profListPrice;

        pillarSum += pillar*pillarLength*pillarPrice;

        Lagi += ((allLen/jumpLen)*jumpKol);
        lagiSum += Math.ceil(Lagi)*jumpPrice;

        // Lagi × jumpLen turns the rail figure back into metres, whether it counts pieces or
        // metres.
        screw += (int)Math.ceil((Lagi*jumpLen)/0.3); // саморез через каждые 0.3 м лаги
        screwSum += screw*screwPrice;

        // Volume is the per-pillar quantity times the number of pillars; the ready-mix cost rounds
        // the volume up to whole cubic metres, e.g. 0.3 m³ is billed as 1.
        ConcreteVol += pillar * concreteKol;
        ConcreteSum += Math.ceil(ConcreteVol) * ConcretePrice;

        cemV += cemKol * ConcreteVol;
        // Bag counts are rounded up for each material; mix costs use bags unless the divisor 1000
        // is set, in which case the weight is rounded up to whole thousands of kilograms.
        cemBag += Math.ceil(cemV/cem_weight_bag);
        cemSum +=  (int)Math.ceil(cemBag) * cemPrice;
        Sand += sandKol * ConcreteVol;
        sandBag += Math.ceil(Sand/sand_weight_bag);
        sandSum +=  (sandVarPrice==1000 ? Math.ceil(Sand/sandVarPrice):sandBag) * sandPrice;
        Gravel += gravelKol * ConcreteVol;
        gravelBag += Math.ceil(Gravel/grvel_weight_bag);
        gravelSum +=  (gravelVarPrice==1000 ? Math.ceil(Gravel/gravelVarPrice):gravelBag) * gravelPrice;

        // Labour is priced on the unrounded total length and is assigned rather than accumulated,
        // unlike the other sums.
        jobSum = allLen * jobPrice;

        allSum += json.getConcrete_check() ? profListSum+pillarSum+lagiSum+screwSum+cemSum+sandSum+gravelSum+jobSum :profListSum+pillarSum+lagiSum+screwSum+ConcreteSum+jobSum;

        //Получение данных по длинам участков
        StringBuilder side = new StringBuilder();
        for (int i = 0; i < allSide.size(); i++) {
            side.append("\n").append(ctx.getString(R.string.text_int, String.valueOf(i + 1), NFV.num(allSide.get(i)))).append(" м.");
        }
        side.append("\n\n");

        // The report shows the length rounded up and each pillar as 3 m, while the costs use the
        // values computed above.
        String s1 = String.format("Общая длина: %s м.\n", NF.num(Math.ceil(allLen)));

        String profListSumS = String.format("Профлист: %s шт. - %s %s", NF.num(Math.ceil(ProfList)),
                NF.fin(profListSum), currency);

        String pillarSumS = String.format("\nСтолбы: %s шт. (%s м.) - %s %s", NF.num(pillar), NF.fin((double) (pillar*3)), NF.fin(pillarSum), currency);

        String lagiSumS = jumpLen == 1 ?
                String.format("\nЛаги: %s м. - %s %s", NF.num(Math.ceil(Lagi)),NF.fin(lagiSum),
                        currency) :
                String.format("\nЛаги: %s шт. - %s %s", NF.num(Math.ceil(Lagi)),
                        NF.fin(lagiSum),
                        currency);

        String screwS = String.format("\nСаморезы: %s шт. - %s %s", NF.num(Math.ceil(screw)),NF.fin(screwSum),
                currency);

        // The labour line and the sand and gravel bag notes are left out when their value is zero.
        String jobSumS = (jobSum == 0) ? "":
                String.format("\nРабота: %s %s",NF.fin(jobSum), currency);
        String _1 = sandKol == 0 ? "":
                String.format(" (%s меш.)",
                        NF.fin(Math.ceil(Sand/sand_weight_bag)));
        String _2 = gravelKol == 0 ? "":
                String.format(" (%s меш.)",
                        NF.fin(Math.ceil(Gravel/grvel_weight_bag)));
        // The self-mix breakdown is shown for the self-mix option, using the same flag Read()
        // used to load prices.
        Spanned concreteSumS = json.getConcrete_check() ?
                ViewUtils.fromHtml(String.format("<br>Бетон: %s %s<br>Цемент: %s кг. (%s меш.) - %s %s<br>Песок: %s кг.%s - %s %s<br>Щебень: %s кг.%s - %s %s",
                        NFV.num(ConcreteVol),
                        ctx.getString(R.string.unit_html_m3), NFV.num(cemV),
                        NF.fin(cemBag), NF.fin(cemSum), currency, NF.fin(Sand),
                        _1, NF.fin(sandSum), currency, NF.fin(Gravel),
                        _2 , NF.fin(gravelSum), currency)) :
                ViewUtils.fromHtml(String.format("<br>Бетон: %s %s - %s %s",
                        NFV.num(ConcreteVol), ctx.getString(R.string.unit_html_m3),
                        NF.fin(ConcreteSum), currency));

        String allSumS = String.format("\nОбщая сумма: %s %s",NF.fin(allSum), currency);
        return new SpannableStringBuilder()
                .append(s1)
                .append(ctx.getString(R.string.text_shag))
                .append(side)
                .append(profListSumS)
                .append(pillarSumS)
                .append(lagiSumS)
                .append(screwS)
                .append(concreteSumS)
                .append(jobSumS)
                .append(allSumS);
    }
}
