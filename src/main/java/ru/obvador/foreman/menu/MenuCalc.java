/*
 * Launches calculator screens from a grid of buttons. Every button shares onClick, which maps the
 * view id to an activity class and starts it. Ids with no case leave the class null, and nothing
 * starts. The options menu opens the preference screen or builds a CalcVar for this activity, the
 * same way as in the other calculator menus.
 */
package ru.obvador.foreman.menu;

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
import ru.obvador.foreman.calc.dry_floor.DryFloor;
import ru.obvador.foreman.calc.fence_brick.FenceBrick;
import ru.obvador.foreman.calc.fence_light.FenceLight;
import ru.obvador.foreman.calc.gyps.GypsPart;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.gyps.GypsWall;
import ru.obvador.foreman.calc.laminate.Laminate;
import ru.obvador.foreman.calc.linoleum.Linoleum;
import ru.obvador.foreman.calc.loose_material.Loose;
import ru.obvador.foreman.calc.panels.Panels;
import ru.obvador.foreman.calc.plasters.Plasters;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.calc.room.Room;
import ru.obvador.foreman.calc.roomII.RoomII;
import ru.obvador.foreman.calc.tile.Tile;
import ru.obvador.foreman.calc.wallpaper.Wallpaper;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * Menu of the construction calculators. Cement, foundation, insulation, timber and volume open
 * their own sub-menus; every other button opens its calculator.
 */
public class MenuCalc extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_calc);
	}

	public void onClick(View v) {
		// Stays null when the view id matches no case, so an unknown view is ignored and
		// startActivity is never called with a null class.
		Class<?> cls = null;
		switch (v.getId()) {
			case R.id.room1: cls = Room.class; break;
			case R.id.room2: cls = RoomII.class; break;
			case R.id.cement: cls = MenuCement.class; break;
			// No extras are attached, so MenuFoundation finds no "object_id" in its intent and
			// hands Foundation the default 0.
			case R.id.foundtion: cls = MenuFoundation.class; break;
			case R.id.brick: cls = Brick.class; break;
			case R.id.block: cls = Block.class; break;
			case R.id.insulant: cls = MenuInsulant.class; break;
			case R.id.loose: cls = Loose.class; break;
			case R.id.gyps_roof: cls = GypsRoof.class; break;
			case R.id.gyps_wall: cls = GypsWall.class; break;
			case R.id.gyps_part: cls = GypsPart.class; break;
			case R.id.tile: cls = Tile.class; break;
			case R.id.wallpaper: cls = Wallpaper.class; break;
			case R.id.ceiling: cls = Ceiling.class; break;
			case R.id.laminate: cls = Laminate.class; break;
			case R.id.linoleum: cls = Linoleum.class; break;
			case R.id.plinth: cls = Plinth.class; break;
			case R.id.panels: cls = Panels.class; break;
			case R.id.dry_floor: cls = DryFloor.class; break;
			case R.id.timber: cls = MenuTimber.class; break;
			case R.id.plasters: cls = Plasters.class; break;
			case R.id.armature: cls = Armature.class; break;
			case R.id.fence_l: cls = FenceLight.class; break;
			case R.id.fence_b: cls = FenceBrick.class; break;
			case R.id.armstrong: cls = Armstrong.class; break;
			case R.id.volume: cls = MenuVol.class; break;
		}
		// Each screen is started with a bare intent and no extras.
		if (cls != null) startActivity(new Intent(this, cls));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// gen_menu supplies the pref and calc items that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.gen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.pref:
				startActivity(new Intent(this, MyPreferenceActivity.class));
				break;
			case R.id.calc:
				// The instance is not kept; constructing it with this activity is all the item
				// does.
				new CalcVar(this);
				break;
		}
		// Returning false, even for handled items, lets normal menu processing continue instead of
		// consuming the selection here.
		return false;
	}
}
