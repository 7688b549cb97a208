/*
 * Keeps a list of floor pieces that add to ("+") or subtract from ("-") the floor, each a map of
 * name, sides a and b, area s and count kol, held in a static list. The add and min buttons and a
 * row click open RoomS for a result under request codes 0, 1 and 7. onActivityResult turns the
 * returned extras into a row, refuses a subtraction whose area times count reaches Room.s_floor,
 * then calls room.Res() and refreshes the list. The title shows Room.dop_floor minus
 * Room.min_floor whenever that is not zero, and the list goes to the cache under "arr_floor" in
 * onDestroy.
 */
package ru.obvador.foreman.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;

public class RoomListFloor extends AppCompatActivity {
	/**
	 * Static, so the rows outlive this activity; the adapter reads this list in place, so every
	 * change must be followed by notifyDataSetChanged to show.
	 */
	public static ArrayList arr_floor = new ArrayList();

	DecimalFormatSymbols decimalFormatSymbols;
	DecimalFormat decimalFormat;
	Intent intent;
	TextView emptyView;
	ListView listView;
	Room room;
	SimpleAdapter adapter;
	Map item;
	/**
	 * Row being edited, saved in onSaveInstanceState and restored in onCreate so an edit result
	 * arriving after recreation lands on the same row.
	 */
	int selectedPosition;

	@Override
	public void onCreate(Bundle savedIS) {
		super.onCreate(savedIS);
		if (savedIS != null)
			selectedPosition = savedIS.getInt("selectedPosition");
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_sections_floor));
		decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		// The separator is '.' whatever the locale; "0.##" keeps up to two decimals and drops
		// trailing zeros, so 7.5 shows as "7.5" and 2.0 as "2".
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.##", decimalFormatSymbols);
		room = new Room();
		intent = new Intent(this, RoomS.class);
		// Each key is bound to the view at the same index, so the "+" or "-" in "position" is
		// shown in R.id.id.
		String[] from = {"position", "name", "a", "b", "s", "kol"};
		adapter = new SimpleAdapter(this, arr_floor, R.layout.room_item, from,
				new int[]{R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol});
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = (TextView) findViewById(R.id.empty);	
	}
	
	public void add(View v) {
		// Request code 0 makes the returned row a "+" entry; flags go back to 0 because a row
		// click leaves them at 7 on this shared intent.
		intent.putExtra("title", getTitle());
		intent.setFlags(0);
		startActivityForResult(intent, 0);
	}
	
	public void min(View v) {
		// Request code 1 makes the returned row a "-" entry, accepted only while its area times
		// count stays below Room.s_floor.
		intent.putExtra("title", getTitle());
		intent.setFlags(0);
		startActivityForResult(intent, 1);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, int mPosition, long id) {
			// Sends the row's values with request code 7, so the result replaces row
			// selectedPosition instead of adding one.
			selectedPosition=mPosition;
			intent.putExtra("a", ((Map) arr_floor.get(mPosition)).get("a").toString());
			intent.putExtra("b", ((Map) arr_floor.get(mPosition)).get("b").toString());
			intent.putExtra("name", ((Map) arr_floor.get(mPosition)).get("name").toString());
			intent.putExtra("kol", ((Map) arr_floor.get(mPosition)).get("kol").toString());
			intent.setFlags(7);
			intent.putExtra("title", getTitle());
			startActivityForResult(intent, 7);	
		}
	};

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the only id onContextItemSelected handles; any other goes to the
		// superclass.
		menu.add(0, 1, 0, R.string.delete);
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId()==1) {
			arr_floor.remove(acmi.position);
			// Must run after the removal and before the title reads Room.dop_floor and
			// Room.min_floor.
			room.Res();
			// With no rows left the cached copy is dropped too; otherwise the title shows the net
			// value, or the plain title when the net is zero.
			if (arr_floor.size()==0) {
				setTitle(getString(R.string.title_sections_floor));
				Cache cache = new Cache(this);
				cache.remove("arr_floor");
			} else if ((Room.dop_floor - Room.min_floor)!=0) {
				setTitle(Span.fromHtml(getString(R.string.title_sections_floor_,
						decimalFormat.format(Room.dop_floor - Room.min_floor))));
			} else {
				setTitle(getString(R.string.title_sections_floor));
			}
			adapter.notifyDataSetChanged();
			if (adapter.getCount()!=0) emptyView.setVisibility(View.GONE); 
			else emptyView.setVisibility(View.VISIBLE);
			result = true;
		}
		else {result = super.onContextItemSelected(item);}
		return result;
	}
	
	/**
	 * Runs before onResume when RoomS returns, so the title set in onResume reflects the changed
	 * list; a cancelled result changes nothing.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			item = new HashMap();
			item.put("name", data.getStringExtra("name"));
			item.put("a", data.getStringExtra("a"));
			item.put("b", data.getStringExtra("b"));
			// s arrives as a float and is stored already formatted; a missing extra gives 0.
			item.put("s", decimalFormat.format(data.getFloatExtra("s", 0)));
			item.put("kol", data.getStringExtra("kol"));
			if (requestCode==0) {item.put("position", "+"); arr_floor.add(item);};
			if (requestCode==1) {
				float actual_floor;
				// For example s 2.5 and kol 3 give 7.5: with Room.s_floor 7 the row is refused
				// with a toast and never added, with 10 it is added. kol must parse as an integer
				// or parseInt throws.
				actual_floor = data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"));
				if (actual_floor >= Room.s_floor) {
					Toast t = Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG);
					t.show();
					return;
				} else {
					item.put("position", "-");
					arr_floor.add(item);
				};
			}
			if (requestCode==7) {
				// The edited row keeps the sign it already had, read from its "position".
				if ((((Map) arr_floor.get(selectedPosition)).get("position")).equals("+")) 
				{item.put("position", "+"); arr_floor.set(selectedPosition, item);}
				else {
					float actual_floor; boolean check;
					actual_floor = data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol"));
					// Unlike request 1, the limit only applies when Room.s_floor is above 0; at 0
					// or below the edit is accepted.
					check = (Room.s_floor >0 & actual_floor >= Room.s_floor); 
					if (check) {
						Toast t = Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG);
						t.show();
						return;
					} else {
						item.put("position", "-");
						arr_floor.set(selectedPosition, item);
					};
				}
			}
			// Reached only when a row was stored, since each refusal returns above.
			room.Res();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
		}
		// Returns false even after handling calc.
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPosition", selectedPosition);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Cache cache = new Cache(this);
		// Written on every destroy, rotations included, as the string Converter.arr builds from
		// the list.
		cache.setString("arr_floor", Converter.arr(arr_floor));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs after onActivityResult; when the net is zero the current title is left
		// unchanged.
		if ((Room.dop_floor - Room.min_floor)!=0)
			setTitle(Span.fromHtml(getString(R.string.title_sections_floor_,
					decimalFormat.format(Room.dop_floor - Room.min_floor))));
		// Only hides the empty view; showing it again happens after a delete.
		if (adapter.getCount()!=0) emptyView.setVisibility(View.GONE);
	}
}
