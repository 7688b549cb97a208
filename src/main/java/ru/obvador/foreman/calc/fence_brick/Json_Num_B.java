package ru.obvador.foreman.calc.fence_brick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default settings of the brick fence, one constant per TPrefsB key. SaveDBHelper writes them
 * into the "settings" row fence_brick when the database is created. Sizes are in millimetres,
 * var_price 0 is the first choice of FBPrefs.
 */
public enum Json_Num_B {
    prof_l_var_price(0),
    prof_l_price(600.0),
    prof_l_length(2000.0),
    prof_l_width(1150.0),
    prof_l_wr(1100.0),
    pillars_var_price(0),
    pillars_price(250.0),
    jump_var_price(0),
    jump_price(80.0),
    jump_rows(2),
    jump_length(6000.0),
    screw_price(2.0),
    brick_price(15.0),
    brick_price_var(0),
    brick_pillars_height(2000.0),
    brick_size_l(250),
    brick_size_w(120),
    brick_size_h(65),
    brick_laying_var(0),
    brick_socle_check(false),
    brick_socle_h_row(5),
    brick_socle_w_row(2),
    base_width(300.0),
    base_height(400.0),
    base_pill_depth(1000.0),
    base_pill_section(380.0),
    base_arm_price(30.0),
    concrete_check(false),
    concrete_price(4500.0),
    concrete_mark(3),
    cem_price(350.0),
    cem_bag_weight(50),
    sand_var_price(0),
    sand_price(60.0),
    sand_bag_weight(50),
    gravel_var_price(0),
    gravel_price(70.0),
    gravel_bag_weight(50),
    job_price(0.0);

    Object Value;

    Json_Num_B(Object Value) {
        this.Value = Value;
    }

    public Object getValue() {
        return Value;
    }

    /**
     * Every constant as name to value, for example {"prof_l_var_price":0, ...}.
     */
    public static JSONObject B() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Json_Num_B num : Json_Num_B.values())
                jsonObject.put(num.name(), num.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
