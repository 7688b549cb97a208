package ru.obvador.foreman.roomII;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.room.RoomPer;

/**
 * Perimeter segments of the ceiling, with the same entry layout as the floor perimeters:
 * "position", "name", "l" and "kol".
 */
public class RoomListPerRoofII extends AppCompatActivity {
	RoomII room;
	/**
	 * This list is static and read directly by the adapter, so any change needs
	 * notifyDataSetChanged.
	 */
	public static ArrayList arr_per_roof = new ArrayList();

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

		room = new RoomII();

		intent = new Intent(this, RoomPer.class);

		// The editor opens automatically only on a fresh start with an empty list.
		if (savedInstanceState == null)
			if (arr_per_roof.size() == 0)
				add(null);

		String[] from = { "position", "name", "l", "kol" };
		int[] to = { R.id.id, R.id.name, R.id.l, R.id.kol };

		adapter = new SimpleAdapter(this, arr_per_roof, R.layout.room_per_item, from, to);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);

	}

	/**
	 * The flags are not reset here, so after an item click this launch still carries flags 7 and
	 * the old extras.
	 */
	public void add(View view) {
		intent.putExtra("title", getTitle());
		startActivityForResult(intent, 0);
	}

    /**
     * Request code 1 is stored as "-" only if l × kol stays below per_roof.
     */
    public void min(View view) {
        intent.putExtra("title", getTitle());
        startActivityForResult(intent, 1);
    }
	


	// Слушатель нажатий
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
			// selectedPosition records the row that the request-7 result will overwrite.
			selectedPosition = position;

			intent.putExtra("l", ((Map) arr_per_roof.get(position)).get("l").toString());
			intent.putExtra("name", ((Map) arr_per_roof.get(position)).get("name").toString());
			intent.putExtra("kol", ((Map) arr_per_roof.get(position)).get("kol").toString());
			intent.setFlags(7);
			intent.putExtra("title", getTitle());

			startActivityForResult(intent, 7);

		}
	};
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	
		menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			// Removing the last row resets the title and deletes the cached "arr_per_roof".
			arr_per_roof.remove(acmi.position);
			if (arr_per_roof.size() == 0) {
				setTitle(getString(R.string.title_room_per_roof));
				new Cache(this).remove("arr_per_roof");
			}
			adapter.notifyDataSetChanged();
			if (adapter.getCount() != 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);
			return true;
		}
		else
			return super.onContextItemSelected(item);
	}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            entry = new HashMap();
            entry.put("name", data.getStringExtra("name"));
            entry.put("l", data.getStringExtra("l"));
            entry.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                entry.put("position", "+");
                arr_per_roof.add(entry);
            }
            if (requestCode == 1) {
               // l 3 with kol 2 is 6, which is refused when per_roof is 6. Without a zero guard, a
               // per_roof of 0 refuses every subtraction.
               if (Float.parseFloat(data.getStringExtra("l")) * (Integer.parseInt(data.getStringExtra("kol"))) >= RoomII.per_roof) {
                   Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                   return;
               }
                entry.put("position", "-");
                arr_per_roof.add(entry);
            }
            if (requestCode == 7) {
                // An edit keeps the row's sign. A subtraction is only checked while per_roof > 0.
                if (((Map) arr_per_roof.get(selectedPosition)).get("position").equals("+")) {
                    entry.put("position", "+");
                    arr_per_roof.set(selectedPosition, entry);
                 }
                else {
                          if (RoomII.per_roof > 0 & (Float.parseFloat(data.getStringExtra("l")) * (Integer.parseInt(data.getStringExtra("kol"))) >= RoomII.per_roof)) {
                          Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                          return;
                               }
                    entry.put("position", "-");
                    arr_per_roof.set(selectedPosition, entry);
                      }
            }
            // Refused results never reach this point.
            room.Res();

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }

        // This also runs on cancel, so an empty list closes the screen.
        if (adapter.getCount() == 0)
            finish();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is saved on every destroy, including recreation.
		new Cache(this).setString("arr_per_roof", Converter.arr(arr_per_roof));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (RoomII.dop_per_roof - RoomII.min_per_roof != 0)
			setTitle(Span.fromHtml(getString(R.string.title_room_per_roof_, NF.format(Float.valueOf(RoomII.dop_per_roof - RoomII.min_per_roof)))));

		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

}
