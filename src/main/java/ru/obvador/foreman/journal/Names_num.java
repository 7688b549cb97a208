/*
 * Catalogues every calculator the journal knows about: each constant ties a tab key, a string
 * resource for its display title and the calculator class that handles it. The two static helpers
 * walk values() in declaration order, so index i in getArray() and index i in getNames() always
 * describe the same entry, and a list position can be turned back into a class or a title.
 * Reordering or inserting constants therefore shifts every position-based lookup built on these
 * lists.
 */
package ru.obvador.foreman.journal;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.armature.Armature;
import ru.obvador.foreman.calc.armstrong.Armstrong;
import ru.obvador.foreman.calc.blocks.Block;
import ru.obvador.foreman.calc.brick.Brick;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.calc.cement.Concrete;
import ru.obvador.foreman.calc.cement.Solution;
import ru.obvador.foreman.calc.dry_floor.DryFloor;
import ru.obvador.foreman.calc.fence_brick.FenceBrick;
import ru.obvador.foreman.calc.fence_light.FenceLight;
import ru.obvador.foreman.calc.foundation.Foundation;
import ru.obvador.foreman.calc.gyps.GypsPart;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.gyps.GypsWall;
import ru.obvador.foreman.calc.insulant.PpsInsulant;
import ru.obvador.foreman.calc.insulant.SoftInsulant;
import ru.obvador.foreman.calc.laminate.Laminate;
import ru.obvador.foreman.calc.linoleum.Linoleum;
import ru.obvador.foreman.calc.loose_material.Loose;
import ru.obvador.foreman.calc.panels.Panels;
import ru.obvador.foreman.calc.plasters.Plasters;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.calc.room.Room;
import ru.obvador.foreman.calc.roomII.RoomII;
import ru.obvador.foreman.calc.tile.Tile;
import ru.obvador.foreman.calc.timber.Balk;
import ru.obvador.foreman.calc.timber.Timber;
import ru.obvador.foreman.calc.wallpaper.Wallpaper;

/**
 * For every constant the tab key is spelled exactly like the constant name, so name() and getTab()
 * currently give the same string.
 */
public enum Names_num {
    room("room", R.string.square_room1, Room.class),
    room_r("room_r", R.string.square_room2, RoomII.class),
    solution("solution", R.string.solution, Solution.class),
    concrete("concrete", R.string.concrete, Concrete.class),
    foundation("foundation", R.string.foundation, Foundation.class),
    brick("brick", R.string.brick, Brick.class),
    blocks("blocks", R.string.block, Block.class),
    pps("pps", R.string.pps, PpsInsulant.class),
    soft_insulant("soft_insulant", R.string.soft_insulant, SoftInsulant.class),
    loose_materials("loose_materials", R.string.loose_mat, Loose.class),
    gyps_roof("gyps_roof", R.string.gyps_roof, GypsRoof.class),
    gyps_wall("gyps_wall", R.string.gyps_wall, GypsWall.class),
    gyps_part("gyps_part", R.string.gyps_part, GypsPart.class),
    tile("tile", R.string.tile, Tile.class),
    wallpaper("wallpaper", R.string.wallpaper, Wallpaper.class),
    ceiling("ceiling", R.string.ceiling, Ceiling.class),
    laminate("laminate", R.string.laminate, Laminate.class),
    linoleum("linoleum", R.string.linoleum, Linoleum.class),
    plinth("plinth", R.string.plinth, Plinth.class),
    panels("panels", R.string.panels, Panels.class),
    dry_floor("dry_floor", R.string.dry_floor, DryFloor.class),
    balk("balk", R.string.plank_balk, Balk.class),
    timber("timber", R.string.round_timbers, Timber.class),
    plasters("plasters", R.string.plaster_, Plasters.class),
    armature("armature", R.string.armature, Armature.class),
    fence_light("fence_light", R.string.fence_l, FenceLight.class),
    fence_brick("fence_brick", R.string.fence_b, FenceBrick.class),
    armstrong("armstrong", R.string.armstrong_roof, Armstrong.class);

    /**
     * Tab key string for the entry; getTab() returns it unchanged.
     */
    String mTab;
    /**
     * Android string resource id, not text; it must be resolved through a Context, as getNames()
     * does.
     */
    int nameRes;
    /**
     * Raw Class of the calculator for this entry, returned by getCs() and collected by getArray().
     */
    Class cls;

    Names_num(String tab, int pNameRes, Class pCls) {
        mTab = tab;
        nameRes = pNameRes;
        cls = pCls;
    }

    public String getTab() {
        return mTab;
    }

    public int getName() {
        return nameRes;
    }

    public Class getCs() {
        return cls;
    }

    /**
     * Builds a new list on each call, one class per constant in declaration order; its size always
     * equals values().length.
     */
    public static ArrayList<Class> getArray() {
        ArrayList<Class> classs = new ArrayList<>();
        for (Names_num num : Names_num.values()) {
            classs.add(num.getCs());
        }
        return classs;
    }

    /**
     * Resolves each title resource to text in declaration order, giving a list parallel to
     * getArray().
     */
    public static ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Names_num num : Names_num.values()) {
            // Relies on the static ForemanApp.ctx being set before this runs; a null context would
            // make getString throw a NullPointerException.
            names.add(ForemanApp.ctx.getString(num.getName()));
        }
        return names;
    }
}
