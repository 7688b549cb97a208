/*
 * Describes the parameters of one calculation: board size, pack size, layers and price, then
 * dowels, plaster, grid and primer. Gson maps the fields to and from JSON under the
 * @SerializedName keys. The nested Num_Pps enum reads each default from the app's default
 * SharedPreferences, using a built-in fallback when a key is absent. Num_Pps.pps() packs those
 * defaults into a JSONObject. The setters fill an instance, most of them by parsing an EditText's
 * text and a few by taking an int that has already been chosen.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.app.ForemanApp;

public class TypPps {

    @SerializedName("pps_l")
    int pps_l;
    @SerializedName("pps_w")
    int pps_w;
    @SerializedName("pps_h")
    int pps_h;
    @SerializedName("pps_pack")
    int pps_pack;
    @SerializedName("pps_q_layers")
    int pps_q_layers;
    @SerializedName("pps_price")
    float pps_price;
    @SerializedName("pps_var_price")
    int pps_var_price;
    @SerializedName("dowel_cons")
    int dowel_cons;
    @SerializedName("dowel_pack")
    int dowel_pack;
    @SerializedName("dowel_price")
    float dowel_price;
    @SerializedName("dowel_var_price")
    int dowel_var_price;
    @SerializedName("plaster_cons")
    float plaster_cons;
    @SerializedName("plaster_price")
    float plaster_price;
    @SerializedName("grid_l")
    float grid_l;
    @SerializedName("grid_price")
    float grid_price;
    @SerializedName("primer_cons")
    float primer_cons;
    @SerializedName("primer_v")
    float primer_v;
    @SerializedName("primer_q_layers")
    int primer_q_layers;
    @SerializedName("primer_price")
    float primer_price;
    /**
     * Set once, when TypPps or Num_Pps is first loaded, from ForemanApp.ctx, so that context must
     * already be set by then.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);



    /**
     * Each constant reads its preference once, when the enum is initialized. Later edits to the
     * preferences do not change getValue() until the process restarts.
     */
    public enum Num_Pps {


        /**
         * The constant name becomes the JSON key, while the string is the preference key, and the
         * two often differ (pps_pack reads "pps_pack_pps"). Each key must be read with the getter
         * that matches its stored type, because SharedPreferences throws ClassCastException when
         * an int key is read as a float, or the reverse.
         */
        pps_l(pref.getInt("pps_l",1200)),
        pps_w(pref.getInt("pps_w",600)),
        pps_h(pref.getInt("pps_h",50)),
        pps_pack(pref.getInt("pps_pack_pps",6)),
        pps_var_price(pref.getInt("pps_price_pos_pps",0)),
        pps_price(pref.getFloat("pps_price_pps",180f)),
        pps_q_layers(pref.getInt("pps_q_layers_pps",1)),
        dowel_cons(pref.getInt("pps_cons_dowel",2)),
        dowel_pack(pref.getInt("pps_pack_dowel",50)),
        dowel_var_price(pref.getInt("pps_price_pos_dowel",0)),
        dowel_price(pref.getFloat("pps_price_dowel",5f)),
        plaster_cons(pref.getFloat("pps_cons_plaster",5.1f)),
        plaster_price(pref.getFloat("pps_price_plaster",480f)),
        grid_l(pref.getFloat("pps_l_grid",50f)),
        grid_price(pref.getFloat("pps_price_grid",1200f)),
        primer_cons(pref.getFloat("pps_cons_primer",120f)),
        primer_v(pref.getFloat("pps_v_primer",10f)),
        primer_q_layers(pref.getInt("pps_q_layers_primer",2)),
        primer_price(pref.getFloat("pps_price_primer",510f));

        /**
         * Holds a boxed Integer or Float, depending on whether getInt or getFloat supplied the
         * constructor argument.
         */
        Object Value;

        Num_Pps(Object Value){
            this.Value = Value;
        }

        public Object getValue(){
            return Value;
        }

        public static JSONObject pps(){

            JSONObject jsonObject=new JSONObject();

            try {
                // Walks the constants in declaration order, so the JSON keys match the enum
                // constant names.
                for (int i=0;i!=Num_Pps.values().length;i++){

                    // put throws only for a null key or a non-finite number. If that happens, the
                    // stack trace is printed and the object built so far is returned.
                    jsonObject.put(Num_Pps.values()[i].name(),Num_Pps.values()[i].getValue());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on empty, non-numeric or decimal text. For
     * example, "1200" gives 1200, but "1200.5" throws, so callers must check the field first.
     */
    public void setPps_l(EditText pps_l) {
        this.pps_l = Integer.parseInt(pps_l.getText().toString());
    }

    public void setPps_w(EditText pps_w) {
        this.pps_w = Integer.parseInt(pps_w.getText().toString());
    }

    public void setPps_h(EditText pps_h) {
        this.pps_h = Integer.parseInt(pps_h.getText().toString());
    }

    public void setPps_pack(EditText pps_pack) {
        this.pps_pack = Integer.parseInt(pps_pack.getText().toString());
    }

    /**
     * Takes the int directly, with no text parsing.
     */
    public void setPps_q_layers(int pps_q_layers) {
        this.pps_q_layers = pps_q_layers;
    }

    public void setPps_var_price(int pps_var_price) {
        this.pps_var_price = pps_var_price;
    }

    /**
     * Float.parseFloat accepts "180" or "180.5" but throws on empty text.
     */
    public void setPps_price(EditText pps_price) {
        this.pps_price = Float.parseFloat(pps_price.getText().toString());
    }

    public void setDowel_cons(int dowel_cons) {
        this.dowel_cons = dowel_cons;
    }

    public void setDowel_pack(EditText dowel_pack) {
        this.dowel_pack = Integer.parseInt(dowel_pack.getText().toString());
    }

    public void setDowel_var_price(int dowel_var_price) {
        this.dowel_var_price = dowel_var_price;
    }

    public void setDowel_price(EditText dowel_price) {
        this.dowel_price = Float.parseFloat(dowel_price.getText().toString());
    }

    public void setPlaster_cons(EditText plaster_cons) {
        this.plaster_cons = Float.parseFloat(plaster_cons.getText().toString());
    }

    public void setPlaster_price(EditText plaster_price) {
        this.plaster_price = Float.parseFloat(plaster_price.getText().toString());
    }

    public void setGrid_l(EditText grid_l) {
        this.grid_l = Float.parseFloat(grid_l.getText().toString());
    }

    public void setGrid_price(EditText grid_price) {
        this.grid_price = Float.parseFloat(grid_price.getText().toString());
    }

    public void setPrimer_cons(EditText primer_cons) {
        this.primer_cons = Float.parseFloat(primer_cons.getText().toString());
    }

    public void setPrimer_v(EditText primer_v) {
        this.primer_v = Float.parseFloat(primer_v.getText().toString());
    }

    public void setPrimer_q_layers(int primer_q_layers) {
        this.primer_q_layers = primer_q_layers;
    }

    public void setPrimer_price(EditText primer_price) {
        this.primer_price = Float.parseFloat(primer_price.getText().toString());
    }
}
