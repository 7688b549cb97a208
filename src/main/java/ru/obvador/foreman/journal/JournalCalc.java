/*
 * A menu screen that opens the calculator activities for one object. onCreate reads "object_id"
 * from the launching intent, and onClick maps the id of the pressed view to a target activity,
 * forwarding that same object_id under the same key. The options menu opens the preferences screen
 * or creates a CalcVar. Views whose id has no case in onClick do nothing.
 */
package ru.obvador.foreman.journal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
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
import ru.obvador.foreman.menu.MenuFoundation;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class JournalCalc extends BaseActivity {
    /**
     * Set once in onCreate and forwarded unchanged to every activity this screen starts.
     */
    long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_journal);
        // Falls back to 0 when the launching intent carries no "object_id" extra, and that 0 is
        // what every started activity then receives.
        object_id = getIntent().getLongExtra("object_id", 0);
    }

    /**
     * Nothing in this class registers this method; it has the public void method(View) signature
     * that the android:onClick attribute of a layout requires.
     */
    public void onClick(View v) {
        // Every case follows one pattern: an explicit intent to the target class plus the
        // "object_id" extra. An id without a case falls through the switch and starts nothing.
        switch (v.getId()) {
            case R.id.armature:
                startActivity(new Intent(this, Armature.class).putExtra("object_id", object_id));
                break;
            case R.id.armstrong:
                startActivity(new Intent(this, Armstrong.class).putExtra("object_id", object_id));
                break;
            case R.id.balk:
                startActivity(new Intent(this, Balk.class).putExtra("object_id", object_id));
                break;
            case R.id.block:
                startActivity(new Intent(this, Block.class).putExtra("object_id", object_id));
                break;
            case R.id.brick:
                startActivity(new Intent(this, Brick.class).putExtra("object_id", object_id));
                break;
            case R.id.ceiling:
                startActivity(new Intent(this, Ceiling.class).putExtra("object_id", object_id));
                break;
            // Concrete here and Solution further down both come from the calc.cement package but
            // are separate activities behind separate buttons.
            case R.id.concrete:
                startActivity(new Intent(this, Concrete.class).putExtra("object_id", object_id));
                break;
            case R.id.dry_floor:
                startActivity(new Intent(this, DryFloor.class).putExtra("object_id", object_id));
                break;
            case R.id.fence_b:
                startActivity(new Intent(this, FenceBrick.class).putExtra("object_id", object_id));
                break;
            case R.id.fence_l:
                startActivity(new Intent(this, FenceLight.class).putExtra("object_id", object_id));
                break;
            // The only target taken from the menu package instead of a calc package; it still
            // receives object_id like the others.
            case R.id.foundtion:
                startActivity(new Intent(this, MenuFoundation.class).putExtra("object_id", object_id));
                break;
            // The three gyps cases open three different activities from the calc.gyps package:
            // GypsPart, GypsRoof and GypsWall.
            case R.id.gyps_part:
                startActivity(new Intent(this, GypsPart.class).putExtra("object_id", object_id));
                break;
            case R.id.gyps_roof:
                startActivity(new Intent(this, GypsRoof.class).putExtra("object_id", object_id));
                break;
            case R.id.gyps_wall:
                startActivity(new Intent(this, GypsWall.class).putExtra("object_id", object_id));
                break;
            case R.id.laminate:
                startActivity(new Intent(this, Laminate.class).putExtra("object_id", object_id));
                break;
            case R.id.linoleum:
                startActivity(new Intent(this, Linoleum.class).putExtra("object_id", object_id));
                break;
            case R.id.loose:
                startActivity(new Intent(this, Loose.class).putExtra("object_id", object_id));
                break;
            case R.id.panels:
                startActivity(new Intent(this, Panels.class).putExtra("object_id", object_id));
                break;
            case R.id.plasters:
                startActivity(new Intent(this, Plasters.class).putExtra("object_id", object_id));
                break;
            case R.id.plinth:
                startActivity(new Intent(this, Plinth.class).putExtra("object_id", object_id));
                break;
            // The pps and soft buttons lead to two different insulant activities, PpsInsulant and
            // SoftInsulant.
            case R.id.pps:
                startActivity(new Intent(this, PpsInsulant.class).putExtra("object_id", object_id));
                break;
            // room1 and room2 open two different classes, Room and RoomII, from separate packages.
            case R.id.room1:
                startActivity(new Intent(this, Room.class).putExtra("object_id", object_id));
                break;
            case R.id.room2:
                startActivity(new Intent(this, RoomII.class).putExtra("object_id", object_id));
                break;
            case R.id.soft:
                startActivity(new Intent(this, SoftInsulant.class).putExtra("object_id", object_id));
                break;
            case R.id.solution:
                startActivity(new Intent(this, Solution.class).putExtra("object_id", object_id));
                break;
            case R.id.tile:
                startActivity(new Intent(this, Tile.class).putExtra("object_id", object_id));
                break;
            // The timbers button opens Timber; the balk case above opens Balk, from the same
            // calc.timber package.
            case R.id.timbers:
                startActivity(new Intent(this, Timber.class).putExtra("object_id", object_id));
                break;
            case R.id.wallpaper:
                startActivity(new Intent(this, Wallpaper.class).putExtra("object_id", object_id));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Используем меню из res/menu/gen_menu.xml
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The preferences screen gets no object_id, unlike the calculator activities.
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
            // The CalcVar is constructed with this activity and no reference to it is kept.
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, including the two handled above.
        return false;
    }
}
