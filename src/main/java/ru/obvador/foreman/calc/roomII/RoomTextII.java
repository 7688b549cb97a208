package ru.obvador.foreman.calc.roomII;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Builds the text lines of the room summary from the static RoomII totals and the list screens'
 * arrays.
 */
public class RoomTextII {

   static NumberFormat nf;

    /**
     * A block is added only when its total is non-zero, so an empty room yields an empty list. The
     * order is walls, ceiling, floor, perimeters, then slopes.
     */
    public static ArrayList TextS(Context context) {
        // Форматировщик чисел
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        // переменная для результатов
        ArrayList txt = new ArrayList();

        if (RoomII.s_wall != 0){//если площадь стен не нулл
            // Area lines replace "м2" with "кв.м.". Perimeter lines below keep their text as is.
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt1, nf.format(RoomII.s_wall))).toString().replace("м2","кв.м."));
        }
        if (RoomII.dop_wall != 0){//если площадь добавлений не нулл
            txt.add(Converter.dop_s_(RoomListWallII.arr_wall));
        }
        if (RoomII.min_wall != 0){//если площадь вычитаний не нулл
            // Each subtraction block adds two lines: the total, then the listed pieces.
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(RoomII.min_wall))).toString().replace("м2","кв.м."));
            txt.add(Converter.min_s_(RoomListWallII.arr_wall));
        }
        if (RoomII.s_roof != 0){//если площадь потолка не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt2, nf.format(RoomII.s_roof))).toString().replace("м2","кв.м."));
        }
        if (RoomII.dop_roof != 0){//если площадь добавлений не нулл
            txt.add(Converter.dop_s_(RoomListRoofII.arr_roof));
        }
        if (RoomII.min_roof != 0){//если площадь вычитаний не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(RoomII.min_roof))).toString().replace("м2","кв.м."));
            txt.add(Converter.min_s_(RoomListRoofII.arr_roof));
        }
        if (RoomII.s_floor != 0){//если площадь пола не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt3, nf.format(RoomII.s_floor))).toString().replace("м2","кв.м."));
        }
        if (RoomII.dop_floor != 0){//если площадь добавлений не нулл
            txt.add(Converter.dop_s_(RoomListFloorII.arr_floor));
        }
        if (RoomII.min_floor != 0){//если площадь вычитаний не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, nf.format(RoomII.min_floor))).toString().replace("м2","кв.м."));
            txt.add(Converter.min_s_(RoomListFloorII.arr_floor));
        }
        if (RoomII.per_roof != 0){//если плитнус на потолке не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt6, nf.format(RoomII.per_roof))).toString());
        }
        if (RoomII.dop_per_roof != 0){//если добавления на потолке не нулл
            txt.add(Converter.dop_per(RoomListPerRoofII.arr_per_roof));
        }
        if (RoomII.min_per_roof != 0){//если вычитания на потолке не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt9, nf.format(RoomII.min_per_roof))).toString());
            txt.add(Converter.min_per(RoomListPerRoofII.arr_per_roof));
        }
        if (RoomII.per_floor != 0){//если плитнус на полу не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt7, nf.format(RoomII.per_floor))).toString());
        }
        if (RoomII.dop_per_floor != 0){//если добавления на полу не нулл
            txt.add(Converter.dop_per(RoomListPerFloorII.arr_per_floor));
        }
        if (RoomII.min_per_floor != 0){//если вычитания на полу не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt9, nf.format(RoomII.min_per_floor))).toString());
            txt.add(Converter.min_per(RoomListPerFloorII.arr_per_floor));
        }
        if (RoomII.dop_slope != 0){//если откосы не нулл
            // Slopes use the perimeter-style list formatter. Slope area uses the area one below.
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt10, nf.format(RoomII.dop_slope))).toString());
            txt.add(Converter.dop_per(RoomListSlopeII.arr_slope));
        }
        if (RoomII.s_slope != 0){//если площадь откосов не нулл
            txt.add(ViewUtils.fromHtml(context.getString(R.string.room_txt11, nf.format(RoomII.s_slope))).toString().replace("м2","кв.м."));
            txt.add(Converter.dop_s_(RoomListSlopeM2II.arr_slope_m2));
        }
        return txt;
    }

}
