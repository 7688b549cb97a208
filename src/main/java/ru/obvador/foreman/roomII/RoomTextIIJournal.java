/*
 * Builds the text lines that describe a room's measurements and stores them in the cache under the
 * "journal" key. All the work happens in the constructor, which reads the static totals on RoomII
 * and, for each nonzero value, formats it into a string resource and, where a list is involved,
 * adds a detail line built by Converter from the matching RoomList class. Walls, roof and floor
 * each follow the same order: total, then dop, then the min header with its list. The per_roof,
 * per_floor and slope groups come after them, and a zero value leaves its line out.
 */
package ru.obvador.foreman.roomII;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.tools.utils.ViewUtils;
import ru.obvador.foreman.calc.roomII.RoomII;
import ru.obvador.foreman.calc.roomII.RoomListWallII;
import ru.obvador.foreman.calc.roomII.RoomListRoofII;
import ru.obvador.foreman.calc.roomII.RoomListFloorII;
import ru.obvador.foreman.calc.roomII.RoomListPerRoofII;
import ru.obvador.foreman.calc.roomII.RoomListPerFloorII;
import ru.obvador.foreman.calc.roomII.RoomListSlopeII;
import ru.obvador.foreman.calc.roomII.RoomListSlopeM2II;

public class RoomTextIIJournal {  // печатает размеры в журнал
    /**
     * Uses the default locale; the constructor caps it at two fraction digits, so 3.14159f prints
     * as "3.14" and 12.5f as "12.5".
     */
    NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Constructed only for its side effect; the finished list leaves this object only through the
     * cache write at the end.
     */
    public RoomTextIIJournal(Context ctx) {
        numberFormat.setMaximumFractionDigits(2);
        ArrayList<String> ar = new ArrayList<>();
        // Each area line is turned from HTML into plain text, and then "м2" is replaced with
        // "кв.м." so the journal shows the unit written out.
        if (RoomII.s_wall != 0)
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt1,
                    numberFormat.format(RoomII.s_wall))).toString().replace("м2", "кв.м."));
        // Converter.dop_s turns the whole wall list into a single line, which is added only when
        // RoomII.dop_wall is nonzero.
        if (RoomII.dop_wall != 0) ar.add(Converter.dop_s(RoomListWallII.arr_wall));
        if (RoomII.min_wall != 0) {
            // The header for min_wall, min_roof and min_floor all use room_txt5, so it is the line
            // after it that tells which surface it belongs to.
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt5,
                    numberFormat.format(RoomII.min_wall))).toString().replace("м2", "кв.м."));
            ar.add(Converter.min_s(RoomListWallII.arr_wall));
        }
        if (RoomII.s_roof != 0)
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt2,
                    numberFormat.format(RoomII.s_roof))).toString().replace("м2", "кв.м."));
        if (RoomII.dop_roof != 0) ar.add(Converter.dop_s(RoomListRoofII.arr_roof));
        if (RoomII.min_roof != 0) {
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt5,
                    numberFormat.format(RoomII.min_roof))).toString().replace("м2", "кв.м."));
            ar.add(Converter.min_s(RoomListRoofII.arr_roof));
        }
        if (RoomII.s_floor != 0)
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt3,
                    numberFormat.format(RoomII.s_floor))).toString().replace("м2", "кв.м."));
        if (RoomII.dop_floor != 0) ar.add(Converter.dop_s(RoomListFloorII.arr_floor));
        if (RoomII.min_floor != 0) {
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt5,
                    numberFormat.format(RoomII.min_floor))).toString().replace("м2", "кв.м."));
            ar.add(Converter.min_s(RoomListFloorII.arr_floor));
        }
        // The per_roof and per_floor lines skip the "м2" replacement that the area lines get.
        if (RoomII.per_roof != 0) ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt6,
                numberFormat.format(RoomII.per_roof))).toString());
        if (RoomII.dop_per_roof != 0) ar.add(Converter.dop_per(RoomListPerRoofII.arr_per_roof));
        if (RoomII.min_per_roof != 0) {
            // room_txt9 serves both min_per_roof and min_per_floor, and Converter.min_per supplies
            // the detail line.
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt9,
                    numberFormat.format(RoomII.min_per_roof))).toString());
            ar.add(Converter.min_per(RoomListPerRoofII.arr_per_roof));
        }
        if (RoomII.per_floor != 0) ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt7,
                numberFormat.format(RoomII.per_floor))).toString());
        if (RoomII.dop_per_floor != 0) ar.add(Converter.dop_per(RoomListPerFloorII.arr_per_floor));
        if (RoomII.min_per_floor != 0) {
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt9,
                    numberFormat.format(RoomII.min_per_floor))).toString());
            ar.add(Converter.min_per(RoomListPerFloorII.arr_per_floor));
        }
        // dop_slope is detailed with dop_per, while s_slope below is detailed with dop_s and gets
        // the area-unit replacement.
        if (RoomII.dop_slope != 0) {
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt10,
                    numberFormat.format(RoomII.dop_slope))).toString());
            ar.add(Converter.dop_per(RoomListSlopeII.arr_slope));
        }
        if (RoomII.s_slope != 0) {
            ar.add(ViewUtils.fromHtml(ctx.getString(R.string.room_txt11,
                    numberFormat.format(RoomII.s_slope))).toString().replace("м2", "кв.м."));
            ar.add(Converter.dop_s(RoomListSlopeM2II.arr_slope_m2));
        }
        // When every RoomII value is zero, the list stored under "journal" is empty.
        Cache cache = new Cache();
        cache.setArray("journal", ar);
    }

    public float s_wall;
    public float dop_wall;
    public float min_wall;
    public float s_roof;
    public float dop_roof;
    public float min_roof;
    public float s_floor;
    public float dop_floor;
    public float min_floor;
    public float per_roof;
    public float dop_per_roof;
    public float min_per_roof;
    public float per_floor;
    public float dop_per_floor;
    public float min_per_floor;
    public float dop_slope;
    public float s_slope;
}
