/*
 * Converts between a list of row maps, keyed position, name, l, w, h, v and kol, and one delimited
 * string, and renders the same rows as text or totals. The two arr overloads are inverses: the
 * list form is written out for storage and the string form is parsed back into fresh maps. dop_s
 * and min_s format the rows whose position is "+" and "-" respectively, and min sums v times kol
 * over the "-" rows. All methods are static and keep no state.
 */
package ru.obvador.foreman.cement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Converter {

    /**
     * Writes the seven fields of each row in a fixed order. Each field is followed by the field
     * separator except kol, which ends the row with the row separator. The last row gets one too,
     * so three rows give exactly three row separators. A missing key is written as the text null.
     */
    public static String arr(ArrayList arrCement) {
        StringBuilder c = new StringBuilder();

        for (int i = 0; i < arrCement.size(); i++) {
            c.append (((Map) arrCement.get(i)).get("position")).append ("\uffeb");
            c.append(((Map) arrCement.get(i)).get("name")).append("\uffeb");
            c.append(((Map) arrCement.get(i)).get("l")).append("\uffeb");
            c.append(((Map) arrCement.get(i)).get("w")).append("\uffeb");
            c.append(((Map) arrCement.get(i)).get("h")).append("\uffeb");
            c.append(((Map) arrCement.get(i)).get("v")).append("\uffeb");
            c.append(((Map) arrCement.get(i)).get("kol")).append("¦");
        }
        return c.toString();
    }

    public static ArrayList arr(String arrString) {
        String[] str;
        ArrayList<Map<String, String>> data = new ArrayList<>();

        // An empty string would split into a single empty row and then fail on part[1], so the
        // empty list is returned before splitting.
        if (arrString.length() == 0) return data;

        // String.split drops trailing empty strings, so the row separator after the last row adds
        // no extra row.
        str = arrString.split("¦");

        for (String aStr : str) {
            // Each row must split into seven parts. A row with fewer parts throws on the indexes
            // below. The limit of -1 keeps empty trailing fields, so such rows still have seven.
            String[] part = aStr.split("\uffeb", -1);

            Map<String, String> m = new HashMap<>();
            m.put("position", part[0]);
            m.put("name", part[1]);
            m.put("l", part[2]);
            m.put("w", part[3]);
            m.put("h", part[4]);
            m.put("v", part[5]);
            m.put("kol", part[6]);
            data.add(m);
        }
        return data;
    }

    public static String dop_s(ArrayList arr_cem) {
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < arr_cem.size(); i++) {

            // Rows whose position is not "+" are skipped, and an empty name adds no heading line.
            // A row with l 2, w 1, h 0.5, v 1 and kol 3 reads "2 м. * 1 м. * 0.5 м. = 1 куб.м. - 3
            // шт.".
            if (((Map) arr_cem.get(i)).get("position").equals("+")) {
                if (!((Map) arr_cem.get(i)).get("name").equals("")) {
                    text.append(((Map) arr_cem.get(i)).get("name")).append("\n");
                }
                text.append(((Map) arr_cem.get(i)).get("l")).append(" м. * ");
                text.append(((Map) arr_cem.get(i)).get("w")).append(" м. * ");
                text.append(((Map) arr_cem.get(i)).get("h")).append(" м. = ");
                text.append(((Map) arr_cem.get(i)).get("v")).append(" куб.м.");
                text.append(" - ").append(((Map) arr_cem.get(i)).get("kol")).append(" шт.");
                text.append ("\n");
            }
        }
        return text.toString();
    }

    public static String min_s(ArrayList arr_cem) {
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < arr_cem.size(); i++) {

            // Same layout as dop_s, but only for rows whose position is "-".
            if (((Map) arr_cem.get(i)).get("position").equals("-")) {
                if (!((Map) arr_cem.get(i)).get("name").equals("")) {
                    text.append(((Map) arr_cem.get(i)).get("name")).append("\n");
                }
                text.append(((Map) arr_cem.get(i)).get("l")).append(" м. * ");
                text.append(((Map) arr_cem.get(i)).get("w")).append(" м. * ");
                text.append(((Map) arr_cem.get(i)).get("h")).append(" м. = ");
                text.append(((Map) arr_cem.get(i)).get("v")).append(" куб.м.");
                text.append(" - ").append(((Map) arr_cem.get(i)).get("kol")).append(" шт.");
                text.append ("\n");
            }
        }
        return text.toString();
    }

    public static float min(ArrayList arr_cement){
        if (arr_cement.size() == 0) return 0;
        float result = 0;

        for (int i = 0; i < arr_cement.size(); i++) {

            // Only "-" rows count: a row with v 0.5 and kol 3 adds 1.5. Both values go through
            // toString and parseFloat, so a non-numeric value throws NumberFormatException.
            if (((Map) arr_cement.get(i)).get("position").equals("-")) {
                float vol = Float.parseFloat(((Map) arr_cement.get(i)).get("v").toString());
                float b =  (Float.parseFloat(((Map) arr_cement.get(i)).get("kol").toString())) * vol;
                result += b;
            }
        }
        return result;
    }
}
