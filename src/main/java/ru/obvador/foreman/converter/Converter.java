/*
 * Converts measurement lists between their stored forms and sums or prints them. The JSON readers
 * give typed lists, which the total and min methods sum by sign. The text methods build report
 * lines through the shared row helper, and the map methods do the same for the older form, which
 * arr writes and reads with the F and R separators and the KEYS arrays. The gson and pps_update
 * methods read that older text, through arr or a direct split, and write JSON.
 */
package ru.obvador.foreman.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * The lists of areas (TypS), lengths (TypP) and volumes (TypV) that the calculators add and
 * subtract: JSON in and out, totals and text lines. The older form of the lists, rows of maps
 * stored as "position￫name￫…¦" text (areas: a, b, s, kol; lengths: l, kol; volumes: l, w, h, v,
 * kol), is still read and written here, and gson_s, gson_p, gson_v and pps_update turn it into
 * JSON.
 */
public class Converter {

    /**
     * F separates the fields of a row and R ends each row, including the last. A name that
     * contains either one would shift the fields when the row is read back.
     */
    static final String F = "\uffeb", R = "¦";
    /**
     * Sets the field order of a stored row: join writes the values in this order and arr(String)
     * maps them back by index. Reordering or adding keys therefore changes how every stored row is
     * read, and the counts 6, 4 and 7 also choose the form.
     */
    static final String[] KEYS_S = {"position", "name", "a", "b", "s", "kol"};
    static final String[] KEYS_P = {"position", "name", "l", "kol"};
    static final String[] KEYS_V = {"position", "name", "l", "w", "h", "v", "kol"};

    // JSON lists

    public static ArrayList<TypS> arrayS(String json) {
        // Null, empty text and the JSON literal null all give an empty list, never null. Malformed
        // JSON lets Gson's JsonSyntaxException through.
        ArrayList<TypS> list = json == null || json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<TypS>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static ArrayList<TypP> arrayP(String json) {
        ArrayList<TypP> list = json == null || json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<TypP>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static ArrayList<TypV> arrayV(String json) {
        ArrayList<TypV> list = json == null || json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<TypV>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    // Totals: "+" rows added, "-" rows subtracted, each piece times its count

    public static float TotalS(ArrayList<TypS> list) {
        float s = 0;
        // sign gives 0 for any position other than "+" or "-", so such rows count for nothing.
        // Example: a "+" row of 3 m² with count 2 and a "-" row of 1.5 m² with count 1 give 6 -
        // 1.5 = 4.5.
        for (TypS t : list) s += sign(t.getPos()) * t.getS() * t.getQuantity();
        return s;
    }

    public static float TotalR(ArrayList<TypP> list) {
        float s = 0;
        // A length row keeps its value in a, so the length total is a times count, with the same
        // sign rule.
        for (TypP t : list) s += sign(t.getPos()) * t.getA() * t.getQuantity();
        return s;
    }

    public static float TotalV(ArrayList<TypV> list) {
        float s = 0;
        for (TypV t : list) s += sign(t.getPos()) * t.getV() * t.getQuantity();
        return s;
    }

    static int sign(String pos) {
        return "+".equals(pos) ? 1 : "-".equals(pos) ? -1 : 0;
    }

    /**
     * The subtracted area.
     */
    public static float min_S(ArrayList<TypS> list) {
        float s = 0;
        // Returns a positive amount: a "-" row of 1.5 m² with count 2 gives 3.
        for (TypS t : list) if ("-".equals(t.getPos())) s += t.getS() * t.getQuantity();
        return s;
    }

    public static float minV(ArrayList<TypV> list) {
        float s = 0;
        for (TypV t : list) if ("-".equals(t.getPos())) s += t.getV() * t.getQuantity();
        return s;
    }

    // Text lines, one row each, e.g. "2 м. * 1.5 м. = 3 кв.м. - 2 шт.", the name above when set

    public static String dop_s_(ArrayList<TypS> list) {
        return text_s(list, "+");
    }

    public static String min_s_(ArrayList<TypS> list) {
        return text_s(list, "-");
    }

    static String text_s(ArrayList<TypS> list, String pos) {
        StringBuilder text = new StringBuilder();
        // Rows are printed in list order, and only rows whose position equals pos exactly are
        // kept.
        for (TypS t : list)
            if (pos.equals(t.getPos()))
                row(text, t.getName(), NF.num(t.getA()) + " м. * " + NF.num(t.getB()) + " м. = "
                        + NF.num(t.getS()) + " кв.м.", t.getQuantity());
        return text.toString();
    }

    public static String dop_V(ArrayList<TypV> list) {
        return text_v(list, "+");
    }

    public static String min_V(ArrayList<TypV> list) {
        return text_v(list, "-");
    }

    static String text_v(ArrayList<TypV> list, String pos) {
        StringBuilder text = new StringBuilder();
        for (TypV t : list)
            if (pos.equals(t.getPos()))
                row(text, t.getName(), NF.num(t.getA()) + " м. * " + NF.num(t.getB()) + " м. * "
                        + NF.num(t.getC()) + " м. = " + NFV.num(t.getV()) + " куб.м.", t.getQuantity());
        return text.toString();
    }

    static void row(StringBuilder text, Object name, String line, Object kol) {
        // The name, when set, takes its own line above the measurement line. A null count prints
        // as the word null, because append writes String.valueOf.
        if (name != null && !name.toString().isEmpty()) text.append(name).append("\n");
        text.append(line).append(" - ").append(kol).append(" шт.\n");
    }

    // The older lists of maps

    /**
     * Writes rows of maps as text; the keys of the first row pick the form (lengths, volumes or
     * areas).
     */
    public static String arr(ArrayList list) {
        // Only the first row is inspected, so a list of mixed forms is written with the first
        // row's keys, and any missing key comes out as the text null.
        if (list.isEmpty()) return "";
        Map first = (Map) list.get(0);
        return join(list, first.containsKey("v") ? KEYS_V : first.containsKey("l") ? KEYS_P : KEYS_S);
    }

    public static String arr_per(ArrayList list) {
        return join(list, KEYS_P);
    }

    static String join(List list, String[] keys) {
        StringBuilder c = new StringBuilder();
        for (Object o : list) {
            // The last field of each row is followed by R instead of F. So a lengths row of +, an
            // empty name, 2 and 3 becomes four fields joined by F and closed by R.
            for (int i = 0; i < keys.length; i++)
                c.append(((Map) o).get(keys[i])).append(i < keys.length - 1 ? F : R);
        }
        return c.toString();
    }

    /**
     * Reads rows back into maps; the number of fields tells the form (4 lengths, 7 volumes, else
     * areas).
     */
    public static ArrayList arr(String text) {
        ArrayList<Map<String, String>> data = new ArrayList<>();
        if (text == null || text.isEmpty()) return data;
        // String.split drops trailing empty pieces, so the R after the last row makes no extra
        // empty row.
        for (String row : text.split(R)) {
            // The limit -1 keeps empty trailing fields, so a row whose last fields are empty keeps
            // its field count.
            String[] part = row.split(F, -1);
            // Any count other than 4 or 7 is read as areas. A row shorter than its key list gets
            // only the keys it has values for, and extra fields are dropped.
            String[] keys = part.length == 4 ? KEYS_P : part.length == 7 ? KEYS_V : KEYS_S;
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < keys.length && i < part.length; i++) m.put(keys[i], part[i]);
            data.add(m);
        }
        return data;
    }

    public static ArrayList arr_per(String text) {
        // Same as arr(String): the field count, not this method, decides the form.
        return arr(text);
    }

    public static String dop_s(ArrayList list) {
        return text_map(list, "+");
    }

    public static String min_s(ArrayList list) {
        return text_map(list, "-");
    }

    static String text_map(ArrayList list, String pos) {
        StringBuilder text = new StringBuilder();
        for (Object o : list) {
            Map m = (Map) o;
            // Values are printed as they are stored in the text, without number formatting.
            if (pos.equals(m.get("position")))
                row(text, m.get("name"), m.get("a") + " м. * " + m.get("b") + " м. = " + m.get("s")
                        + " кв.м.", m.get("kol"));
        }
        return text.toString();
    }

    /**
     * Lengths given as TypP or as the older rows of maps.
     */
    public static String dop_per(ArrayList list) {
        return text_per(list, "+");
    }

    public static String min_per(ArrayList list) {
        return text_per(list, "-");
    }

    static String text_per(ArrayList list, String pos) {
        StringBuilder text = new StringBuilder();
        for (Object o : list) {
            // The list may mix TypP objects and map rows; any other element type throws
            // ClassCastException at the cast below.
            if (o instanceof TypP) {
                TypP t = (TypP) o;
                if (pos.equals(t.getPos())) row(text, t.getName(), NF.num(t.getA()) + " м.", t.getQuantity());
                continue;
            }
            Map m = (Map) o;
            if (pos.equals(m.get("position"))) row(text, m.get("name"), m.get("l") + " м.", m.get("kol"));
        }
        return text.toString();
    }

    /**
     * The subtracted area of rows of maps.
     */
    public static float min_sum(ArrayList list) {
        float s = 0;
        for (Object o : list) {
            Map m = (Map) o;
            // f turns a missing or unreadable value into 0, so such a row adds nothing.
            if ("-".equals(m.get("position")))
                s += f(m.get("s")) * f(m.get("kol"));
        }
        return s;
    }

    static float f(Object o) {
        try {
            // A comma decimal is accepted, so "1,5" gives 1.5. A null becomes the text "null",
            // fails to parse and gives 0.
            return Float.parseFloat(String.valueOf(o).replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Older text to JSON; text that is JSON already comes back as it is

    public static String gson_s(String text) {
        if (text == null || FileUtil.isJSONValid(text)) return text;
        ArrayList<TypS> list = new ArrayList<>();
        // Rows come through arr(String), so a row whose field count selects other keys has no a, b
        // or s, and those read as 0.
        for (Object o : arr(text)) {
            Map m = (Map) o;
            // The count goes through a float and an int cast, so "2.7" becomes 2. A missing name
            // becomes the text "null" through String.valueOf.
            list.add(new TypS(String.valueOf(m.get("position")), String.valueOf(m.get("name")),
                    f(m.get("a")), f(m.get("b")), f(m.get("s")), (int) f(m.get("kol"))));
        }
        return new Gson().toJson(list);
    }

    public static String gson_p(String text) {
        if (text == null || FileUtil.isJSONValid(text)) return text;
        ArrayList<TypP> list = new ArrayList<>();
        for (Object o : arr(text)) {
            Map m = (Map) o;
            list.add(new TypP(String.valueOf(m.get("position")), String.valueOf(m.get("name")),
                    f(m.get("l")), (int) f(m.get("kol"))));
        }
        return new Gson().toJson(list);
    }

    public static String gson_v(String text) {
        if (text == null || FileUtil.isJSONValid(text)) return text;
        ArrayList<TypV> list = new ArrayList<>();
        for (Object o : arr(text)) {
            Map m = (Map) o;
            list.add(new TypV(String.valueOf(m.get("position")), String.valueOf(m.get("name")),
                    f(m.get("l")), f(m.get("w")), f(m.get("h")), f(m.get("v")), (int) f(m.get("kol"))));
        }
        return new Gson().toJson(list);
    }

    /**
     * The polystyrene settings of a saved calculation under the names that TypPps reads: the
     * older names ("pps_pack_pps", "pps_cons_dowel"…, as "key￫value¦" text or JSON) are renamed,
     * numbers stay numbers.
     */
    public static String pps_update(String text) {
        String[][] names = {{"pps_pack_pps", "pps_pack"}, {"pps_price_pos_pps", "pps_var_price"},
                {"pps_price_pps", "pps_price"}, {"pps_q_layers_pps", "pps_q_layers"},
                {"pps_cons_dowel", "dowel_cons"}, {"pps_pack_dowel", "dowel_pack"},
                {"pps_price_pos_dowel", "dowel_var_price"}, {"pps_price_dowel", "dowel_price"},
                {"pps_cons_plaster", "plaster_cons"}, {"pps_price_plaster", "plaster_price"},
                {"pps_l_grid", "grid_l"}, {"pps_price_grid", "grid_price"},
                {"pps_cons_primer", "primer_cons"}, {"pps_v_primer", "primer_v"},
                {"pps_q_layers_primer", "primer_q_layers"}, {"pps_price_primer", "primer_price"}};
        Map<String, String> rename = new HashMap<>();
        for (String[] n : names) rename.put(n[0], n[1]);
        Map<String, Object> values = new HashMap<>();
        try {
            // JSON input keeps its value types; only text input needs the number conversion below.
            if (text != null && FileUtil.isJSONValid(text)) {
                JSONObject in = new JSONObject(text);
                for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    values.put(k, in.get(k));
                }
            } else if (text != null && !text.isEmpty()) {
                for (String row : text.split(R)) {
                    String[] kv = row.split(F, -1);
                    // Rows that do not split into exactly one key and one value are skipped.
                    if (kv.length == 2) values.put(kv[0], kv[1]);
                }
            }
            // Null text leaves values empty and gives "{}".
            JSONObject out = new JSONObject();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // Keys not in the table are kept unchanged, so input that already uses the new
                // names passes through.
                String key = rename.containsKey(e.getKey()) ? rename.get(e.getKey()) : e.getKey();
                Object v = e.getValue();
                if (v instanceof String) {
                    String s = (String) v;
                    try {
                        // A value with a point becomes a double and one without becomes a long, so
                        // "120.5" gives 120.5 and "3" gives 3. "1,5" or a word fails both and
                        // stays text.
                        v = s.contains(".") ? (Object) Double.parseDouble(s) : (Object) Long.parseLong(s);
                    } catch (NumberFormatException ignore) {
                        // text that is no number stays text
                    }
                }
                out.put(key, v);
            }
            return out.toString();
        } catch (JSONException e) {
            // A JSON error returns the input unchanged rather than a partial result.
            return text;
        }
    }
}
