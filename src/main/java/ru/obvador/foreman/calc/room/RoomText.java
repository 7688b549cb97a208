/*
 * Builds a list of text lines that describe the room from Room's static totals and the static
 * entry lists of the list screens. The first line always gives the dimensions. After it, each
 * total adds a line only when it is not zero. Added and subtracted totals are followed by a line
 * from Converter built from the matching list. Lines go through ViewUtils.fromHtml and toString,
 * so markup is dropped.
 */
package ru.obvador.foreman.calc.room;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomText {

    /**
     * The formatter is rebuilt on every call. Grouping and decimal marks follow the device locale,
     * unlike the fixed '.' used in RoomListWall.
     */
    static NumberFormat nf;

    public static ArrayList TextS(Context context) {
        nf = NumberFormat.getInstance();
        // For example, 12.5 prints as "12.5" and 3.0 prints as "3", with at most two fraction
        // digits.
        nf.setMaximumFractionDigits(2);

        ArrayList item = new ArrayList();
        // The dimension line is added unconditionally, before any of the checks below.
        item.add(context.getString(R.string.room_out_text, nf.format(Room.l),nf.format(Room.w),nf.format(Room.h)));
        if (Room.s_wall != 0) {
            CharSequence Ss = ViewUtils.fromHtml(context.getString(R.string.room_txt1, nf.format(Room.s_wall)));
            // Area lines have their unit text "м2" replaced by "кв.м." after the markup is
            // removed.
            item.add(Ss.toString().replace("м2","кв.м."));
        }
        // The added-area line is followed by Converter.dop_s_ applied to the wall list, and the
        // subtracted line by Converter.min_s_.
        if (Room.dop_wall != 0) {
            CharSequence Ds = ViewUtils.fromHtml(context.getString(R.string.room_txt4, nf.format(Room.dop_wall)));
            item.add(Ds.toString().replace("м2","кв.м."));
            item.add(Converter.dop_s_(RoomListWall.arr_wall));
        }
        if (Room.min_wall != 0) {
            CharSequence Ms = ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(Room.min_wall)));
            item.add(Ms.toString().replace("м2","кв.м."));
            item.add(Converter.min_s_(RoomListWall.arr_wall));
        }
        // Roof and floor repeat the wall pattern with their own totals and lists.
        if (Room.s_roof != 0) {
            CharSequence Ss = ViewUtils.fromHtml(context.getString(R.string.room_txt2, nf.format(Room.s_roof)));
            item.add(Ss.toString().replace("м2","кв.м."));
        }
        if (Room.dop_roof != 0) {
            CharSequence Ds = ViewUtils.fromHtml(context.getString(R.string.room_txt4, nf.format(Room.dop_roof)));
            item.add(Ds.toString().replace("м2","кв.м."));
            item.add(Converter.dop_s_(RoomListRoof.arr_roof));
        }
        if (Room.min_roof != 0) {
            CharSequence Ms = ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(Room.min_roof)));
            item.add(Ms.toString().replace("м2","кв.м."));
            item.add(Converter.min_s_(RoomListRoof.arr_roof));
        }
        if (Room.s_floor != 0) {
            CharSequence Ss = ViewUtils.fromHtml(context.getString(R.string.room_txt3, nf.format(Room.s_floor)));
            item.add(Ss.toString().replace("м2","кв.м."));
        }
        if (Room.dop_floor != 0) {
            CharSequence Ds = ViewUtils.fromHtml(context.getString(R.string.room_txt4, nf.format(Room.dop_floor)));
            item.add(Ds.toString().replace("м2","кв.м."));
            item.add(Converter.dop_s_(RoomListFloor.arr_floor));
        }
        if (Room.min_floor != 0) {
            CharSequence Ms = ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(Room.min_floor)));
            item.add(Ms.toString().replace("м2","кв.м."));
            item.add(Converter.min_s_(RoomListFloor.arr_floor));
        }
        // Perimeter lines keep their text as it is, with no unit replacement. Their detail lines
        // come from dop_per and min_per.
        if (Room.per_roof != 0) {
            CharSequence Ps = ViewUtils.fromHtml(context.getString(R.string.room_txt6, nf.format(Room.per_roof)));
            item.add(Ps.toString());
        }
        if (Room.dop_per_roof != 0) {
            CharSequence Dps = ViewUtils.fromHtml(context.getString(R.string.room_txt8, nf.format(Room.dop_per_roof)));
            item.add(Dps.toString());
            item.add(Converter.dop_per(RoomListPerRoof.arr_per_roof));
        }
        if (Room.min_per_roof != 0) {
            CharSequence Mps = ViewUtils.fromHtml(context.getString(R.string.room_txt9, nf.format(Room.min_per_roof)));
            item.add(Mps.toString());
            item.add(Converter.min_per(RoomListPerRoof.arr_per_roof));
        }

        if (Room.per_floor != 0) {
            CharSequence Ps = ViewUtils.fromHtml(context.getString(R.string.room_txt7, nf.format(Room.per_floor)));
            item.add(Ps.toString());
        }
        if (Room.dop_per_floor != 0) {
            CharSequence Dps = ViewUtils.fromHtml(context.getString(R.string.room_txt8, nf.format(Room.dop_per_floor)));
            item.add(Dps.toString());
            item.add(Converter.dop_per(RoomListPerFloor.arr_per_floor));
        }
        if (Room.min_per_floor != 0) {
            CharSequence Mps = ViewUtils.fromHtml(context.getString(R.string.room_txt9, nf.format(Room.min_per_floor)));
            item.add(Mps.toString());
            item.add(Converter.min_per(RoomListPerFloor.arr_per_floor));
        }

        // The added slope value uses room_txt10 and takes its detail from dop_per on the slope
        // list.
        if (Room.dop_slope != 0) {
            CharSequence DsS = ViewUtils.fromHtml(context.getString(R.string.room_txt10, nf.format(Room.dop_slope)));
            item.add(DsS.toString());
            item.add(Converter.dop_per(RoomListSlope.arr_slope));
        }

        // The slope area line gets the unit replacement and takes its detail from dop_s_ on the
        // slope area list.
        if (Room.s_slope != 0) {
            CharSequence sS = ViewUtils.fromHtml(context.getString(R.string.room_txt11, nf.format(Room.s_slope)));
            item.add(sS.toString().replace("м2","кв.м."));
            item.add(Converter.dop_s_(RoomListSlopeM2.arr_slope_m2));
        }

        // Lines come back in the order of the checks above, as a raw ArrayList.
        return item;
    }
}
