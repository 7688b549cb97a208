/*
 * Builds the text lines for a tile result from shared static state. When Tile.S is non-zero it
 * adds a localized area line in "кв.м." and then Converter.dop_s_ for TileList.arr_tile. When
 * Converter.min_S of that list is non-zero it adds the HTML-rendered room_txt5 text, with "м2"
 * swapped for "кв.м.", and then Converter.min_s_.
 */
package ru.obvador.foreman.calc.tile;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class TileText
{
    static NumberFormat numberFormat;

    public static ArrayList TextS(Context context)
    {
        numberFormat = NumberFormat.getInstance();
        // Caps output at two fraction digits in the current locale, so a value of 12.346 prints as
        // 12.35.
        numberFormat.setMaximumFractionDigits(2);
        ArrayList text = new ArrayList();

        if (Tile.S != 0)
        {
            String s = context.getString(R.string.square) + ": " + numberFormat.format(Tile.S) + " кв.м.\n";
            text.add(s);
            text.add(Converter.dop_s_(TileList.arr_tile));
        }
        if (Converter.min_S(TileList.arr_tile) != 0)
        {
            CharSequence minus = ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(Converter.min_S(TileList.arr_tile))));
            String replace = minus.toString().replace("м2", "кв.м.");
            text.add(replace);
            text.add(Converter.min_s_(TileList.arr_tile));
        }
        return text;
    }
}
