/*
 * Holds the light-fence settings as one object that Gson reads and writes. Each field carries the
 * JSON key it maps to, the getters hand the values to the calculation, and the package-private
 * setters fill the fields from the settings form by parsing each EditText as it stands. The keys
 * match the constants of Json_Num_L, so its default object fills every field except length, which
 * Gson leaves null when the key is absent. The var_price fields, jump_rows, concrete_mark and
 * concrete_check are set from plain values rather than parsed text.
 */
package ru.obvador.foreman.calc.fence_light;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Settings of the light fence, stored as JSON in the "settings" row fence_light and in each saved
 * record. Sizes are in millimetres, concrete_quantity is the concrete volume per pillar in m³.
 */
public class TPrefs {
    /**
     * The only field without a Json_Num_L default, so it stays null after reading the defaults
     * until setLength runs. Its elements are boxed, so a JSON null inside the array becomes a null
     * element.
     */
    @SerializedName("length")
    private Double[] length;
    /**
     * An int set directly by the form, unlike the price fields that are parsed from text; the
     * other var_price fields work the same way.
     */
    @SerializedName("prof_l_var_price")
    private int prof_l_var_price;
    @SerializedName("prof_l_price")
    private double prof_l_price;
    @SerializedName("prof_l_length")
    private double prof_l_length;
    @SerializedName("prof_l_width")
    private double prof_l_width;
    @SerializedName("prof_l_wr")
    private double prof_l_wr;
    @SerializedName("pillars_var_price")
    private int pillars_var_price;
    @SerializedName("pillars_price")
    private double pillars_price;
    @SerializedName("jump_var_price")
    private int jump_var_price;
    @SerializedName("jump_price")
    private double jump_price;
    @SerializedName("jump_rows")
    private int jump_rows;
    @SerializedName("jump_length")
    private double jump_length;
    @SerializedName("screw_price")
    private double screw_price;
    @SerializedName("concrete_check")
    private boolean concrete_check;
    @SerializedName("concrete_price")
    private double concrete_price;
    @SerializedName("concrete_mark")
    private int concrete_mark;
    /**
     * A fraction of a cubic metre, so it must stay a double: the default 0.03 would be lost as an
     * int.
     */
    @SerializedName("concrete_quantity")
    private double concrete_quantity;
    @SerializedName("cem_price")
    private double cem_price;
    @SerializedName("cem_bag_weight")
    private int cem_bag_weight;
    @SerializedName("sand_var_price")
    private int sand_var_price;
    @SerializedName("sand_price")
    private double sand_price;
    @SerializedName("sand_bag_weight")
    private int sand_bag_weight;
    @SerializedName("gravel_var_price")
    private int gravel_var_price;
    @SerializedName("gravel_price")
    private double gravel_price;
    @SerializedName("gravel_bag_weight")
    private int gravel_bag_weight;
    @SerializedName("job_price")
    private double job_price;

    /**
     * Returns the stored array itself, not a copy, so changes to its elements show in this object.
     * It is null until setLength or a JSON with a length key has filled it.
     */
    public Double[] getLength() {
        return length;
    }
    public int getProf_l_var_price() {
        return prof_l_var_price;
    }
    public double getProf_l_price() {
        return prof_l_price;
    }
    public double getProf_l_length() {
        return prof_l_length;
    }
    public double getProf_l_width() {
        return prof_l_width;
    }
    public double getProf_l_wr() {
        return prof_l_wr;
    }
    public int getPillars_var_price() {
        return pillars_var_price;
    }
    public double getPillars_price() {
        return pillars_price;
    }
    public int getJump_var_price() {
        return jump_var_price;
    }
    public double getJump_price() {
        return jump_price;
    }
    public int getJump_rows() {
        return jump_rows;
    }
    public double getJump_length() {
        return jump_length;
    }
    public double getScrew_price() {
        return screw_price;
    }
    public boolean getConcrete_check() {
        return concrete_check;
    }
    public double getConcrete_price() {
        return concrete_price;
    }
    public int getConcrete_mark() {
        return concrete_mark;
    }
    public double getConcrete_quantity() {
        return concrete_quantity;
    }
    public double getCem_price() {
        return cem_price;
    }
    public int getCem_bag_weight() {
        return cem_bag_weight;
    }
    public int getSand_var_price() {
        return sand_var_price;
    }
    public double getSand_price() {
        return sand_price;
    }
    public int getSand_bag_weight() {
        return sand_bag_weight;
    }
    public int getGravel_var_price() {
        return gravel_var_price;
    }
    public double getGravel_price() {
        return gravel_price;
    }
    public int getGravel_bag_weight() {
        return gravel_bag_weight;
    }
    public double getJob_price() {
        return job_price;
    }

    /**
     * toArray copies the list into a new array sized to it, so later changes to the list do not
     * reach this object. A null list throws NullPointerException.
     */
    public void setLength(ArrayList<Double> l) {
        this.length = l.toArray(new Double[l.size()]);
    }

    /**
     * The int setters store the value as given, with no range check.
     */
    void setProf_l_var_price(int prof_l_var_price) {
        this.prof_l_var_price = prof_l_var_price;
    }
    /**
     * Each EditText setter parses the field's current text with Double.parseDouble, and nothing
     * here catches a failure. Empty text or a comma decimal such as "1,5" throws
     * NumberFormatException and leaves the old value in place. Leading and trailing spaces are
     * accepted because parseDouble trims them.
     */
    void setProf_l_price(EditText prof_l_price) {
        this.prof_l_price = Double.parseDouble(prof_l_price.getText().toString());
    }
    void setProf_l_length(EditText prof_l_length) {
        this.prof_l_length = Double.parseDouble(prof_l_length.getText().toString());
    }
    void setProf_l_width(EditText prof_l_width) {
        this.prof_l_width = Double.parseDouble(prof_l_width.getText().toString());
    }
    void setProf_l_wr(EditText prof_l_wr) {
        this.prof_l_wr = Double.parseDouble(prof_l_wr.getText().toString());
    }
    void setPillars_var_price(int pillars_var_price) {
        this.pillars_var_price = pillars_var_price;
    }
    void setPillars_price(EditText pillars_price) {
        this.pillars_price = Double.parseDouble(pillars_price.getText().toString());
    }
    void setJump_var_price(int jump_var_price) {
        this.jump_var_price = jump_var_price;
    }
    void setJump_price(EditText jump_price) {
        this.jump_price = Double.parseDouble(jump_price.getText().toString());
    }
    void setJump_rows(int jump_rows) {
        this.jump_rows = jump_rows;
    }
    void setJump_length(EditText jump_length) {
        this.jump_length = Double.parseDouble(jump_length.getText().toString());
    }
    void setScrew_price(EditText screw_price) {
        this.screw_price = Double.parseDouble(screw_price.getText().toString());
    }
    void setConcrete_check(boolean concrete_check) {
        this.concrete_check = concrete_check;
    }
    void setConcrete_price(EditText concrete_price) {
        this.concrete_price = Double.parseDouble(concrete_price.getText().toString());
    }
    void setConcrete_mark(int concrete_mark) {
        this.concrete_mark = concrete_mark;
    }
    void setConcrete_quantity(EditText concrete_quantity) {
        this.concrete_quantity = Double.parseDouble(concrete_quantity.getText().toString());
    }
    void setCem_price(EditText cem_price) {
        this.cem_price = Double.parseDouble(cem_price.getText().toString());
    }
    /**
     * Parsed with Integer.parseInt, so "50.5" or " 50" throws NumberFormatException. Unlike the
     * double setters, surrounding spaces are not trimmed; the sand and gravel bag weights behave
     * the same.
     */
    void setCem_bag_weight(EditText cem_bag_weight) {
        this.cem_bag_weight = Integer.parseInt(cem_bag_weight.getText().toString());
    }
    void setSand_var_price(int sand_var_price) {
        this.sand_var_price = sand_var_price;
    }
    void setSand_price(EditText sand_price) {
        this.sand_price = Double.parseDouble(sand_price.getText().toString());
    }
    void setSand_bag_weight(EditText sand_bag_weight) {
        this.sand_bag_weight = Integer.parseInt(sand_bag_weight.getText().toString());
    }
    void setGravel_var_price(int gravel_var_price) {
        this.gravel_var_price = gravel_var_price;
    }
    void setGravel_price(EditText gravel_price) {
        this.gravel_price = Double.parseDouble(gravel_price.getText().toString());
    }
    void setGravel_bag_weight(EditText gravel_bag_weight) {
        this.gravel_bag_weight = Integer.parseInt(gravel_bag_weight.getText().toString());
    }
    void setJob_price(EditText job_price) {
        this.job_price = Double.parseDouble(job_price.getText().toString());
    }
}
