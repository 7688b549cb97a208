package ru.obvador.foreman.roomII;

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

/**
 * Floor sections for a room. Each entry is a map of strings under "position", "name", "a", "b",
 * "s" and "kol". "position" is "+" for an added section and "-" for a subtracted one.
 */
public class RoomListFloorII extends AppCompatActivity {
	RoomII room;
	/**
	 * This list is static, so it outlives the activity. SimpleAdapter reads it directly, so every
	 * change needs notifyDataSetChanged.
	 */
	public static ArrayList arr_floor = new ArrayList();

	DecimalFormatSymbols symbols;
	DecimalFormat decimalFormat;

	int selectedPosition;

	Intent intent;
	SimpleAdapter adapter;
	ListView listView;
	TextView emptyView;
	Map entry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);

		setTitle(getString(R.string.title_sections_floor));

		symbols = DecimalFormatSymbols.getInstance();
		// With the dot forced, a stored "s" parses with Float.parseFloat in any locale, as
		// copyToRoof requires.
		symbols.setDecimalSeparator('.');
		// "0.##" keeps at most two decimals and drops trailing zeros: 2.5 × 3 gives "7.5", and
		// 12.0 gives "12".
		decimalFormat = new DecimalFormat("0.##", symbols);

		room = new RoomII();

		// One intent is reused for every launch. Only the flags and title are reset, so extras
		// left by an earlier item click stay in it.
		intent = new Intent(this, RoomSII.class);
		// On a fresh start with an empty list, the editor opens at once for an added section. This
		// is skipped when the activity is recreated.
		if (savedInstanceState == null)
			if (arr_floor.size() == 0)
				add(null);

		String[] from = { "position", "name", "a", "b", "s", "kol" };
		int[] to = { R.id.id, R.id.name, R.id.a, R.id.b, R.id.S, R.id.kol };

		adapter = new SimpleAdapter(this, arr_floor, R.layout.room_item, from, to);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);

	}

    public void add(View view) {
        intent.putExtra("title", getTitle());
        intent.setFlags(0);
        startActivityForResult(intent, 0);
    }

    public void min(View view) {
        intent.putExtra("title", getTitle());
        intent.setFlags(0);
        startActivityForResult(intent, 1);
    }

	// Копируем разрезы чернового пола, в черновой потолок
	public void copyToRoof() {
		entry = new HashMap();
		entry.put("name", ((Map) arr_floor.get(selectedPosition)).get("name").toString());
		entry.put("a", ((Map) arr_floor.get(selectedPosition)).get("a").toString());
		entry.put("b", ((Map) arr_floor.get(selectedPosition)).get("b").toString());
		entry.put("s", decimalFormat.format(Float.parseFloat(((Map) arr_floor.get(selectedPosition)).get("a").toString()) * Float.parseFloat(((Map) arr_floor.get(selectedPosition)).get("b").toString())));
		entry.put("kol", ((Map) arr_floor.get(selectedPosition)).get("kol").toString());
		
		if (((Map) arr_floor.get(selectedPosition)).get("position").equals("+"))
			entry.put("position", "+");
		else {
			// A subtraction is refused when the roof area is still 0, or when the floor row's s ×
			// kol reaches it: s 2 with kol 3 is 6, which is refused against s_roof 6.
			if (RoomII.s_roof == 0 | (Float.parseFloat(((Map) arr_floor.get(selectedPosition)).get("s").toString()) * (Integer.parseInt(((Map) arr_floor.get(selectedPosition)).get("kol").toString())) >= RoomII.s_roof)) {
				Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
				return;
			}
			entry.put("position", "-");
		}
		RoomListRoofII.arr_roof.add(entry);

		new Cache(this).setString("arr_roof", Converter.arr(RoomListRoofII.arr_roof));
		Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
		new RoomII().Res();
	}

	// Слушатель нажатий
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
			selectedPosition = position;

			intent.putExtra("a", ((Map) arr_floor.get(position)).get("a").toString());
			intent.putExtra("b", ((Map) arr_floor.get(position)).get("b").toString());
			intent.putExtra("name", ((Map) arr_floor.get(position)).get("name").toString());
			intent.putExtra("kol", ((Map) arr_floor.get(position)).get("kol").toString());
			intent.setFlags(7);
			intent.putExtra("title", getTitle());

			startActivityForResult(intent, 7);

		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Item 2 is labelled add or subtract to match the row's sign.
		menu.add(0, 1, 0, R.string.delete);
		if (((Map) arr_floor.get(acmi.position)).get("position").equals("+"))
			menu.add(0, 2, 0, R.string.add_to_roof);
		else
			menu.add(0, 2, 0, R.string.min_to_roof);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			arr_floor.remove(acmi.position);
			if (arr_floor.size() == 0) {
				setTitle(getString(R.string.title_sections_floor));
				// The cache entry is dropped with the last row so that an empty list is not
				// stored.
				new Cache(this).remove("arr_floor");
			}
			adapter.notifyDataSetChanged();
			if (adapter.getCount() != 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);
			return true;
		}
		else
			if (item.getItemId() == 2) {
				selectedPosition = acmi.position;
				copyToRoof();
				return true;
			}
			else return super.onContextItemSelected(item);
	}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            entry = new HashMap();
            entry.put("name", data.getStringExtra("name"));
            entry.put("a", data.getStringExtra("a"));
            entry.put("b", data.getStringExtra("b"));
            // "s" arrives as a float. A missing "s" is stored as "0".
            entry.put("s", decimalFormat.format(data.getFloatExtra("s", 0)));
            entry.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                entry.put("position", "+");
                arr_floor.add(entry);
            }
            if (requestCode == 1) {
                // s 4 with kol 2 is 8, which is refused when s_floor is 8. There is no zero guard
                // here, so with s_floor 0 every subtraction is refused.
                if (data.getFloatExtra("s", 0) * (Integer.parseInt(data.getStringExtra("kol"))) >= RoomII.s_floor) {
                    Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                    return;
                }
                entry.put("position", "-");
                arr_floor.add(entry);
            }
            if (requestCode == 7) {
                // An edit keeps the row's existing sign. A subtraction is only checked while
                // s_floor > 0.
                if (((Map) arr_floor.get(selectedPosition)).get("position").equals("+")) {
                    entry.put("position", "+");
                    arr_floor.set(selectedPosition, entry);
                }
                else {
                    if (RoomII.s_floor > 0 & (data.getFloatExtra("s", 0) * (Integer.parseInt(data.getStringExtra("kol"))) >= RoomII.s_floor)) {
                        Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    entry.put("position", "-");
                    arr_floor.set(selectedPosition, entry);
                }
            }
            // Refused results return before this point, so they skip the recalculation, the list
            // refresh and the finish check.
            room.Res();

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }

        // This also runs on cancel: cancelling the first add leaves the list empty and closes this
        // screen.
        if (adapter.getCount() == 0)
            finish();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.calculator);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is saved on every destroy, including recreation.
		new Cache(this).setString("arr_floor", Converter.arr(arr_floor));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title shows the net area, e.g. dop_floor 20 minus min_floor 3.5 gives "17.5".
		if (RoomII.dop_floor - RoomII.min_floor != 0)
			setTitle(Span.fromHtml(getString(R.string.title_sections_floor_, decimalFormat.format(RoomII.dop_floor - RoomII.min_floor))));

		// This only hides the empty view. Deletion is the only place that shows it again.
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

}
