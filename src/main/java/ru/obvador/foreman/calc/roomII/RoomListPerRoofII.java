/*
 * Manages the ceiling perimeter segments in the static list arr_per_roof, following the same flow
 * as the floor perimeter screen. add and min open RoomPer with request codes 0 and 1, and a row
 * click opens it with code 7 and the row's length, name and quantity. onActivityResult builds a
 * TypP with the matching sign, refuses subtracted lengths that reach RoomII.per_roof, stores the
 * entry, then calls room.Res() and refreshes the adapter. The list is saved to MyCache under
 * "arr_per_roof" as Gson JSON in onDestroy, and that key is removed when the last row is deleted.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.calc.room.RoomPer;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Perimeter segments of the ceiling, with the same entries as the floor perimeters.
 */
public class RoomListPerRoofII extends BaseActivity {
	RoomII room;
	/**
	 * Static and read directly by mListAdapterPer, so it survives the activity and needs
	 * notifyDataSetChanged after each change.
	 */
	public static ArrayList<TypP> arr_per_roof = new ArrayList<>();

	/**
	 * Row chosen by the last click; onActivityResult for code 7 replaces it and keeps its sign.
	 */
	int selectedPosition;

	Intent intent;
	mListAdapterPer adapter;
	ListView listView;
	TextView emptyView;
	TypP entry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);

		room = new RoomII();

		// Falls back to 0 when the key is absent.
		if (savedInstanceState != null)
			selectedPosition = savedInstanceState.getInt("selectedPosition", 0);

		// One intent serves add, subtract and edit. A row click only overwrites its own keys,
		// while add and min clear everything first.
		intent = new Intent(this, RoomPer.class);

		// The editor opens at once only on a fresh start with no rows. Cancelling it leaves the
		// list empty, and onActivityResult finishes.
		if (savedInstanceState == null)
			if (arr_per_roof.size() == 0)
				add(null);

		adapter = new mListAdapterPer(this, arr_per_roof);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);

	}

	/**
	 * The extras of an earlier item click are cleared, so the editor opens blank.
	 */
	public void add(View view) {
		intent.replaceExtras(new Bundle());
		intent.putExtra("title", getString(R.string.title_room_per_roof));
		startActivityForResult(intent, 0);
	}

    public void min(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityForResult(intent, 1);
    }
	


	// Слушатель нажатий
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
			selectedPosition = position;

			// The length travels as "l", taken from getA().
			intent.putExtra("l", arr_per_roof.get(position).getA());
			intent.putExtra("name", arr_per_roof.get(position).getName());
			intent.putExtra("kol", arr_per_roof.get(position).getQuantity());
			intent.putExtra("title", getString(R.string.title_room_per_roof));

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
			arr_per_roof.remove(acmi.position);
			// Res() must run before the title reads RoomII.dop_per_roof and RoomII.min_per_roof.
			room.Res();
			// An empty list drops the cached key. Otherwise the title shows the difference, or the
			// plain title when the difference is 0.
			if (arr_per_roof.size() == 0) {
				setTitle(getString(R.string.title_room_per_roof));
				new MyCache().remove("arr_per_roof");
			}
			else if (RoomII.dop_per_roof - RoomII.min_per_roof != 0)
				setTitle(ViewUtils.fromHtml(getString(R.string.title_room_per_roof_, NF.format(RoomII.dop_per_roof - RoomII.min_per_roof))));
			else
				setTitle(getString(R.string.title_room_per_roof));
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
            // An edit keeps the row's sign.
            entry = new TypP(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_per_roof.get(selectedPosition).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("l", 0), data.getIntExtra("kol", 0));

            // Added segments need no check.
            if (requestCode == 0) {
                arr_per_roof.add(entry);
            }
            if (requestCode == 1) {
               // For l 3 and kol 2 the subtracted length is 6, which is refused when
               // RoomII.per_roof is 6 or less. The return skips Res(), the refresh and the finish
               // check below.
               if (data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0) >= RoomII.per_roof) {
                   Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                   return;
               }
                arr_per_roof.add(entry);
            }
            if (requestCode == 7) {
                // Only rows signed "-" are checked before being replaced.
                if (arr_per_roof.get(selectedPosition).getPos().equals("+")) {
                    arr_per_roof.set(selectedPosition, entry);
                 }
                else {
                          // Skipped while RoomII.per_roof is 0 or less, so the edit is stored
                          // unchecked.
                          if (RoomII.per_roof > 0 & (data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0) >= RoomII.per_roof)) {
                          Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                          return;
                               }
                    arr_per_roof.set(selectedPosition, entry);
                      }
            }
            room.Res();

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }

        // This runs for cancelled results too, so the screen closes whenever no rows remain.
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
		// Only R.id.calc creates a CalcVar, and false is returned for every item.
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
		}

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
		// The full list is saved on each destroy, so the cache matches the list as last left.
		new MyCache().setString("arr_per_roof", new Gson().toJson(arr_per_roof));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A zero difference leaves the current title, and the empty view is hidden only when rows
		// exist.
		if (RoomII.dop_per_roof - RoomII.min_per_roof != 0)
			setTitle(ViewUtils.fromHtml(getString(R.string.title_room_per_roof_, NF.format(RoomII.dop_per_roof - RoomII.min_per_roof))));

		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

}
