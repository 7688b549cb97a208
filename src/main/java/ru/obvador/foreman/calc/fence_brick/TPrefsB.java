/*
 * Holds one set of brick-fence calculator settings in a shape Gson can map to and from JSON, with
 * each field bound to a fixed key by @SerializedName. Setters that take an EditText parse its
 * current text: doubles with Double.parseDouble, bag weights with Integer.parseInt. Text that is
 * empty or not a number throws NumberFormatException and leaves the field unchanged. Setters that
 * take an int or boolean store the choice directly. Getters return the stored values, with the
 * three brick sizes widened to float. Most accessors are package-private; only the length pair and
 * setJob_price are public.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Declares no constructor, so the implicit no-argument one is used; when Gson reads JSON that
 * lacks a key, the matching field keeps its Java default of 0, false or null.
 */
public class TPrefsB {
    /**
     * Section lengths as a boxed array; it stays null until setLength() runs or the JSON supplies
     * the key.
     */
    @SerializedName("length")
    private Double[] length;

    /**
     * Pricing-mode selector stored as a plain int with no range check; the pillar, rail, brick,
     * sand and gravel selectors follow the same pattern.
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
    /**
     * Row count stored exactly as passed to setJump_rows(), without validation.
     */
    @SerializedName("jump_rows")
    private int jump_rows;
    @SerializedName("jump_length")
    private double jump_length;

    @SerializedName("screw_price")
    private double screw_price;

    @SerializedName("brick_price")
    private double brick_price;
    @SerializedName("brick_price_var")
    private int brick_price_var;
    @SerializedName("brick_pillars_height")
    private double brick_pillars_height;
    /**
     * The key differs from the field name: the three brick sizes are stored under brick_size_l,
     * brick_size_w and brick_size_h. Renaming these fields leaves the JSON unchanged, but changing
     * the keys would leave existing saved values unread, at 0.
     */
    @SerializedName("brick_size_l")
    private int brick_l;
    @SerializedName("brick_size_w")
    private int brick_w;
    @SerializedName("brick_size_h")
    private int brick_h;
    @SerializedName("brick_laying_var")
    private int brick_laying_var;
    /**
     * Socle flag; the two row counts below are stored independently and keep their values when the
     * flag is false.
     */
    @SerializedName("brick_socle_check")
    private boolean brick_socle_check;
    @SerializedName("brick_socle_h_row")
    private int brick_socle_h_row;
    @SerializedName("brick_socle_w_row")
    private int brick_socle_w_row;

    @SerializedName("base_width")
    private double base_width;
    @SerializedName("base_height")
    private double base_height;
    @SerializedName("base_pill_depth")
    private double base_pill_depth;
    @SerializedName("base_pill_section")
    private double base_pill_section;
    @SerializedName("base_arm_price")
    private double base_arm_price;

    /**
     * Choice between the ready-mix price and the mix components. setConcrete_check() takes a boxed
     * Boolean, so passing null throws when it is unboxed into this field.
     */
    @SerializedName("concrete_check")
    private boolean concrete_check;
    @SerializedName("concrete_price")
    private double concrete_price;
    @SerializedName("concrete_mark")
    private int concrete_mark;

    @SerializedName("cem_price")
    private double cem_price;
    /**
     * Bag weights are whole numbers: their setters use Integer.parseInt, so text such as 25.5
     * throws instead of being rounded.
     */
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

    public Double[] getLength() {
        return length;
    }

    int getProf_l_var_price() {
        return prof_l_var_price;
    }
    double getProf_l_price() {
        return prof_l_price;
    }
    double getProf_l_length() {
        return prof_l_length;
    }
    double getProf_l_width() {
        return prof_l_width;
    }
    double getProf_l_wr() {
        return prof_l_wr;
    }

    int getPillars_var_price() {
        return pillars_var_price;
    }
    double getPillars_price() {
        return pillars_price;
    }

    int getJump_var_price() {
        return jump_var_price;
    }
    double getJump_price() {
        return jump_price;
    }
    int getJump_rows() {
        return jump_rows;
    }
    double getJump_length() {
        return jump_length;
    }

    double getScrew_price() {
        return screw_price;
    }

    double getBrick_price() {
        return brick_price;
    }
    int getBrick_price_var() {
        return brick_price_var;
    }

    double getBrick_pillars_height() {
        return brick_pillars_height;
    }
    /**
     * Returns the int size widened to float; the value stays whole because the setter accepts only
     * int.
     */
    float getBrick_l() {
        return brick_l;
    }
    float getBrick_w() {
        return brick_w;
    }
    float getBrick_h() {
        return brick_h;
    }
    int getBrick_laying_var() {
        return brick_laying_var;
    }

    boolean getBrick_socle_check() {
        return brick_socle_check;
    }
    int getBrick_socle_h_row() {
        return brick_socle_h_row;
    }
    int getBrick_socle_w_row() {
        return brick_socle_w_row;
    }

    double getBase_width() {
        return base_width;
    }
    double getBase_height() {
        return base_height;
    }
    double getBase_pill_depth() {
        return base_pill_depth;
    }
    double getBase_pill_section() {
        return base_pill_section;
    }
    double getBase_arm_price() {
        return base_arm_price;
    }

    boolean getConcrete_check() {
        return concrete_check;
    }
    double getConcrete_price() {
        return concrete_price;
    }
    int getConcrete_mark() {
        return concrete_mark;
    }

    double getCem_price() {
        return cem_price;
    }
    int getCem_bag_weight() {
        return cem_bag_weight;
    }

    int getSand_var_price() {
        return sand_var_price;
    }
    double getSand_price() {
        return sand_price;
    }
    int getSand_bag_weight() {
        return sand_bag_weight;
    }

    int getGravel_var_price() {
        return gravel_var_price;
    }
    double getGravel_price() {
        return gravel_price;
    }
    int getGravel_bag_weight() {
        return gravel_bag_weight;
    }

    double getJob_price() {
        return job_price;
    }
    // SETTERS

    public void setLength(ArrayList<Double> l) {
        // Copies the list's elements into a new array sized to the list, so later changes to the
        // list do not reach this object; a null list throws.
        this.length = l.toArray(new Double[l.size()]);
    }

    void setProf_l_var_price(int prof_l_var_price) {
        this.prof_l_var_price = prof_l_var_price;
    }
    void setProf_l_price(EditText prof_l_price) {
        // Reads the field's text at call time; Double.parseDouble accepts surrounding spaces, but
        // an empty field throws.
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

    void setBrick_price(EditText brick_price) {
        this.brick_price = Double.parseDouble(brick_price.getText().toString());
    }
    void setBrick_price_var(int brick_price_var) {
        this.brick_price_var = brick_price_var;
    }

    void setBrick_pillars_height(EditText brick_pillars_height) {
        this.brick_pillars_height = Double.parseDouble(brick_pillars_height.getText().toString());
    }
    void setBrick_l(int brick_l) {
        this.brick_l = brick_l;
    }
    void setBrick_w(int brick_w) {
        this.brick_w = brick_w;
    }
    void setBrick_h(int brick_h) {
        this.brick_h = brick_h;
    }
    void setBrick_laying_var(int brick_laying_var) {
        this.brick_laying_var = brick_laying_var;
    }

    void setBrick_socle_check(boolean brick_socle_check) {
        this.brick_socle_check = brick_socle_check;
    }
    void setBrick_socle_h_row(int brick_socle_h_row) {
        this.brick_socle_h_row = brick_socle_h_row;
    }
    void setBrick_socle_w_row(int brick_socle_w_row) {
        this.brick_socle_w_row = brick_socle_w_row;
    }

    void setBase_width(EditText base_width) {
        this.base_width = Double.parseDouble(base_width.getText().toString());
    }
    void setBase_height(EditText base_height) {
        this.base_height = Double.parseDouble(base_height.getText().toString());
    }
    void setBase_pill_depth(EditText base_pill_depth) {
        this.base_pill_depth = Double.parseDouble(base_pill_depth.getText().toString());
    }
    void setBase_pill_section(EditText base_pill_section) {
        this.base_pill_section = Double.parseDouble(base_pill_section.getText().toString());
    }
    void setBase_arm_price(EditText base_arm_price) {
        this.base_arm_price = Double.parseDouble(base_arm_price.getText().toString());
    }

    void setConcrete_check(Boolean concrete_check) {
        this.concrete_check = concrete_check;
    }
    void setConcrete_price(EditText concrete_price) {
        this.concrete_price = Double.parseDouble(concrete_price.getText().toString());
    }
    void setConcrete_mark(int concrete_mark) {
        this.concrete_mark = concrete_mark;
    }

    void setCem_price(EditText cem_price) {
        this.cem_price = Double.parseDouble(cem_price.getText().toString());
    }
    void setCem_bag_weight(EditText cem_bag_weight) {
        // Integer.parseInt does not trim, so a value with spaces throws, as does one with a
        // decimal point.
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

    /**
     * The only EditText setter declared public, so it is the only one callable from outside this
     * package.
     */
    public void setJob_price(EditText job_price) {
        this.job_price = Double.parseDouble(job_price.getText().toString());
    }
}
