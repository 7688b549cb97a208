package ru.obvador.foreman.tools.utils;

/**
 * The taxes of an estimate or object as EstUtil hands them on in JSON: the NDS and NPD rates, the
 * amounts added on top (_sum), the amounts shown in either mode (_sum_act) with their texts, the
 * base sum and the total with what is added on top.
 */
public class TypeTaxes {
    private double nds, nds_sum, nds_sum_act, npd, npd_sum, npd_sum_act, sum, sum_total;
    private String nds_txt = "", nds_txt_act = "", npd_txt = "", npd_txt_act = "";

    public double getNds() {
        return nds;
    }

    public void setNds(double nds) {
        this.nds = nds;
    }

    public double getNds_sum() {
        return nds_sum;
    }

    public void setNds_sum(double nds_sum) {
        this.nds_sum = nds_sum;
    }

    public String getNds_txt() {
        return nds_txt;
    }

    public void setNds_txt(String nds_txt) {
        this.nds_txt = nds_txt;
    }

    public double getNds_sum_act() {
        return nds_sum_act;
    }

    public void setNds_sum_act(double nds_sum_act) {
        this.nds_sum_act = nds_sum_act;
    }

    public String getNds_txt_act() {
        return nds_txt_act;
    }

    public void setNds_txt_act(String nds_txt_act) {
        this.nds_txt_act = nds_txt_act;
    }

    public double getNpd() {
        return npd;
    }

    public void setNpd(double npd) {
        this.npd = npd;
    }

    public double getNpd_sum() {
        return npd_sum;
    }

    public void setNpd_sum(double npd_sum) {
        this.npd_sum = npd_sum;
    }

    public String getNpd_txt() {
        return npd_txt;
    }

    public void setNpd_txt(String npd_txt) {
        this.npd_txt = npd_txt;
    }

    public double getNpd_sum_act() {
        return npd_sum_act;
    }

    public void setNpd_sum_act(double npd_sum_act) {
        this.npd_sum_act = npd_sum_act;
    }

    public String getNpd_txt_act() {
        return npd_txt_act;
    }

    public void setNpd_txt_act(String npd_txt_act) {
        this.npd_txt_act = npd_txt_act;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getSum_total() {
        return sum_total;
    }

    public void setSum_total(double sum_total) {
        this.sum_total = sum_total;
    }
}
