package ru.obvador.foreman.calc.fence_light;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default settings of the light fence, one constant per TPrefs key. SaveDBHelper writes them into
 * the "settings" row fence_light when the database is created. Sizes are in millimetres, the
 * concrete quantity is m³ per pillar, var_price 0 is the first choice of FLPrefs.
 */
public enum Json_Num_L {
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
    concrete_check(false),
    concrete_price(4500.0),
    concrete_mark(3),
    concrete_quantity(0.03),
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

    Json_Num_L(Object Value) {
        this.Value = Value;
    }

    public Object getValue() {
        return Value;
    }

    /**
     * Every constant as name to value, for example {"prof_l_var_price":0, ...}.
     */
    public static JSONObject L() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Json_Num_L num : Json_Num_L.values())
                jsonObject.put(num.name(), num.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
