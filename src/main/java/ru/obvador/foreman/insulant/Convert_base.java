/*
 * Encodes strings with "¦" between records and "￫" between fields. One arr method joins records,
 * the other parses "key￫value" records into a map, and arr_per writes four fields from each map.
 */
package ru.obvador.foreman.insulant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Convert_base {
    /**
     * Every element is followed by "¦", the last one too: {"a￫1","b￫2"} gives "a￫1¦b￫2¦".
     */
    public static String arr(String[] strArr) {
        StringBuilder n = new StringBuilder();
        for (String str : strArr) {
            n.append(str).append("¦");
        }
        return n.toString();
    }

    /**
     * String.split drops trailing empty strings, so "a￫1¦b￫2¦" gives {a=1, b=2}. An empty string
     * gives an empty map, and a repeated key keeps its last value. A record with no "￫" throws
     * ArrayIndexOutOfBoundsException at dd[1].
     */
    public static Map arr(String str) {
        Map<String, String> map = new HashMap<>();
        if (str.length() != 0) {
            String[] array = str.split("¦");
            for (String anArray : array) {
                String[] dd = anArray.split("￫");
                map.put(dd[0], dd[1]);
            }
        }
        return map;
    }
    public static String arr_per(ArrayList arr) {
        StringBuilder n = new StringBuilder();
        for (int i = 0; i < arr.size(); i++) {
            // StringBuilder.append writes a missing map value as the text "null".
            n.append(((Map) arr.get(i)).get("position")).append("￫");
            n.append(((Map) arr.get(i)).get("name")).append("￫");
            n.append(((Map) arr.get(i)).get("l")).append("￫");
            n.append(((Map) arr.get(i)).get("kol")).append("¦");

        }
        return n.toString();
    }
}
