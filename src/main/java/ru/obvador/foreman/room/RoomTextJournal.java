/*
 * Builds a plain-text summary of one saved room calculation and caches it as a list of strings
 * under the key "journal". The constructor reads the room's length, width and height plus several
 * stored lists of additions and deductions from a DBSave table. Partitions reduces each list to
 * one number, and the code derives wall, roof and floor areas and both perimeters from them. It
 * then appends a formatted line for each nonzero value, each followed by a detail line built by
 * Converter. All work happens in the constructor, and the public fields keep the parsed and
 * derived numbers afterwards.
 */
package ru.obvador.foreman.room;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.tools.utils.ViewUtils;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.calc.room.Partitions;

public class RoomTextJournal {

    DBSave database;
    /**
     * Uses the default locale; the constructor caps it at two fraction digits, so 3.14159 prints
     * as "3.14".
     */
    NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * The dop_ values are added and the min_ values subtracted in the derived areas and perimeters
     * below.
     */
    public float l, w, h, dop_wall, min_wall, dop_roof, min_roof, dop_floor, min_floor, dop_per_roof, min_per_roof,
            dop_per_floor, min_per_floor, dop_slope, s_slope;

    /**
     * Computed once in the constructor from the fields above and never recomputed.
     */
    public float s_wall, s_roof, s_floor, per_roof, per_floor;

    /**
     * mId selects the saved row, and the table name comes from a string resource. If a stored
     * dimension is not a parseable number, Float.parseFloat throws, and no journal is cached.
     */
    public RoomTextJournal(Context context, long mId) {

        String t = context.getString(R.string.tab_name_room);
        // Must be set before any format call below, or values would print with the default
        // fraction digits.
        numberFormat.setMaximumFractionDigits(2);
        database = new DBSave(context);
        ArrayList<String> arr = new ArrayList<String>();
        l = Float.parseFloat(database.select(mId, t, "l"));
        w = Float.parseFloat(database.select(mId, t, "w"));
        h = Float.parseFloat(database.select(mId, t, "h"));
        // Each list column is read from the database and parsed again for every call that uses it,
        // including the detail lines further down.
        dop_wall = Partitions.Dop(Converter.arr(database.select(mId, t, "arr_wall")));
        min_wall = Partitions.Min(Converter.arr(database.select(mId, t, "arr_wall")));
        dop_roof = Partitions.Dop(Converter.arr(database.select(mId, t, "arr_roof")));
        min_roof = Partitions.Min(Converter.arr(database.select(mId, t, "arr_roof")));
        dop_floor = Partitions.Dop(Converter.arr(database.select(mId, t, "arr_floor")));
        min_floor = Partitions.Min(Converter.arr(database.select(mId, t, "arr_floor")));
        // Perimeter lists go through DopPer/MinPer instead of Dop/Min.
        dop_per_roof = Partitions.DopPer(Converter.arr(database.select(mId, t, "arr_part_roof")));
        min_per_roof = Partitions.MinPer(Converter.arr(database.select(mId, t, "arr_part_roof")));
        dop_per_floor = Partitions.DopPer(Converter.arr(database.select(mId, t, "arr_part_floor")));
        min_per_floor = Partitions.MinPer(Converter.arr(database.select(mId, t, "arr_part_floor")));
        dop_slope = Partitions.DopPer(Converter.arr(database.select(mId, t, "arr_slope")));
        // s_slope reduces a separate column with Dop, while dop_slope above uses DopPer on
        // arr_slope.
        s_slope = Partitions.Dop(Converter.arr(database.select(mId, t, "arr_slope_m2")));

        // Perimeter times height, adjusted; e.g. l=4, w=3, h=2.5, dop_wall=1, min_wall=2 gives
        // (4+3)*2=14, 14*2.5=35, 35+1-2=34.
        s_wall = ((l + w) * 2) * h + dop_wall - min_wall;
        // Roof and floor share the base l*w (12 for 4x3) and differ only in their own additions
        // and deductions.
        s_roof = l * w + dop_roof - min_roof;
        s_floor = l * w + dop_floor - min_floor;
        // Base perimeter is the same (l+w)*2 as for walls, 14 for a 4x3 room.
        per_roof = ((l + w) * 2) + dop_per_roof - min_per_roof;
        per_floor = ((l + w) * 2) + dop_per_floor - min_per_floor;

        // The dimension header is the only line added unconditionally, so the list is never empty.
        arr.add(context.getString(R.string.room_out_text, numberFormat.format(l),
                numberFormat.format(w), numberFormat.format(h)));
        // Exact float comparison: only a value of exactly zero is skipped, so a negative result
        // after deductions is still listed.
        if (s_wall != 0) {
            // fromHtml turns the resource text into plain text, and "м2" is then replaced with
            // "кв.м." so the unit reads as words.
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt1, numberFormat.format(s_wall)))
                    .toString().replace("м2", "кв.м."));
        }
        if (dop_wall != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt4, numberFormat.format(dop_wall)))
                    .toString().replace("м2", "кв.м."));
            // Each summary line is followed by a detail line that Converter builds from the same
            // stored list.
            arr.add(Converter.dop_s(Converter.arr(database.select(mId, t, "arr_wall"))));
        }
        if (min_wall != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(min_wall)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.min_s(Converter.arr(database.select(mId, t, "arr_wall"))));
        }

        // Roof and floor sections repeat the wall pattern and reuse room_txt4/room_txt5 for their
        // addition and deduction lines.
        if (s_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt2, numberFormat.format(s_roof)))
                    .toString().replace("м2", "кв.м."));
        }
        if (dop_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt4, numberFormat.format(dop_roof)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.dop_s(Converter.arr(database.select(mId, t, "arr_roof"))));
        }
        if (min_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(min_roof)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.min_s(Converter.arr(database.select(mId, t, "arr_roof"))));
        }

        if (s_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt3, numberFormat.format(s_floor)))
                    .toString().replace("м2", "кв.м."));
        }
        if (dop_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt4, numberFormat.format(dop_floor)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.dop_s(Converter.arr(database.select(mId, t, "arr_floor"))));
        }
        if (min_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(min_floor)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.min_s(Converter.arr(database.select(mId, t, "arr_floor"))));
        }

        // Perimeter lines skip the "м2" replacement.
        if (per_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt6, numberFormat.format(per_roof)))
                    .toString());
        }
        if (dop_per_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt8, numberFormat.format(dop_per_roof)))
                    .toString());
            arr.add(Converter.dop_per(Converter.arr(database.select(mId, t, "arr_part_roof"))));
        }
        if (min_per_roof != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt9, numberFormat.format(min_per_roof)))
                    .toString());
            arr.add(Converter.min_per(Converter.arr(database.select(mId, t, "arr_part_roof"))));
        }

        if (per_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt7, numberFormat.format(per_floor)))
                    .toString());
        }
        if (dop_per_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt8, numberFormat.format(dop_per_floor)))
                    .toString());
            arr.add(Converter.dop_per(Converter.arr(database.select(mId, t, "arr_part_floor"))));
        }
        if (min_per_floor != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt9, numberFormat.format(min_per_floor)))
                    .toString());
            arr.add(Converter.min_per(Converter.arr(database.select(mId, t, "arr_part_floor"))));
        }

        // The slope has no deduction line; its first detail uses dop_per and its area detail uses
        // dop_s.
        if (dop_slope != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt10, numberFormat.format(dop_slope)))
                    .toString());
            arr.add(Converter.dop_per(Converter.arr(database.select(mId, t, "arr_slope"))));
        }
        if (s_slope != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.room_txt11, numberFormat.format(s_slope)))
                    .toString().replace("м2", "кв.м."));
            arr.add(Converter.dop_s(Converter.arr(database.select(mId, t, "arr_slope_m2"))));
        }

        // The list is stored in the order built: header, walls, roof, floor, roof perimeter, floor
        // perimeter, slope.
        new Cache().setArray("journal", arr);

    }


}
