/*
 * Manages the floor perimeter segments in the static list arr_per_floor, each a TypP with a
 * length, a name and a quantity. add and min open the RoomPer editor with request codes 0 and 1,
 * and a row click opens it with code 7 and that row's values. onActivityResult signs the result
 * "+", "-" or with the row's existing sign, refuses subtracted lengths that reach
 * RoomII.per_floor, stores the entry, calls room.Res() and refreshes the adapter. Deleting a row
 * from the context menu follows the same Res-then-title order. The list goes to MyCache as Gson
 * JSON under "arr_per_floor" in onDestroy.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
 * Perimeter segments of the floor. Each entry's position is "+" or "-".
 */
public class RoomListPerFloorII extends BaseActivity {
	RoomII room;
	/**
	 * Static, so it outlives the activity. mListAdapterPer reads it directly, so each change needs
	 * notifyDataSetChanged before the list shows it.
	 */
	public static ArrayList<TypP> arr_per_floor = new ArrayList<>();

	/**
	 * Row being edited; onActivityResult for code 7 reads it to pick the row and its sign.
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
		if (savedInstanceState != null)
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		setContentView(R.layout.room_list);

		room = new RoomII();

		// A single intent serves add, subtract and edit. add and min clear the extras of an
		// earlier item click.
		intent = new Intent(this, RoomPer.class);
		// The editor opens at once only on a fresh start with an empty list. If it is cancelled,
		// onActivityResult finds no rows and finishes.
		if (savedInstanceState == null)
			if (arr_per_floor.size() == 0)
				add(null);
		// Logs RoomII.per_floor under the tag "xx"; nothing reads this output.
		Log.d("xx", "" + RoomII.per_floor);

		adapter = new mListAdapterPer(this, arr_per_floor);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);

	}

    public void add(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityForResult(intent, 0);
    }

    public void min(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityForResult(intent, 1);
    }

	
	// Слушатель нажатий
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
			selectedPosition = position;

			// The length goes out as "l" from getA(), and onActivityResult reads the same key
			// back.
			intent.putExtra("l", arr_per_floor.get(position).getA());
			intent.putExtra("name", arr_per_floor.get(position).getName());
			intent.putExtra("kol", arr_per_floor.get(position).getQuantity());
			intent.putExtra("title", getString(R.string.title_room_per_floor));

			startActivityForResult(intent, 7);

		}
	};
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	
		// Only one item is offered: delete, with id 1.
		menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			arr_per_floor.remove(acmi.position);
			// Res() runs before the title reads RoomII.dop_per_floor and RoomII.min_per_floor.
			room.Res();
			// With no rows left, the cached key is removed. Otherwise the title shows the
			// difference, or the plain title when the difference is 0.
			if (arr_per_floor.size() == 0) {
				setTitle(getString(R.string.title_room_per_floor));
				new MyCache().remove("arr_per_floor");
			}
			else if (RoomII.dop_per_floor - RoomII.min_per_floor != 0)
				setTitle(ViewUtils.fromHtml(getString(R.string.title_room_per_floor_, NF.format(RoomII.dop_per_floor - RoomII.min_per_floor))));
			else
				setTitle(getString(R.string.title_room_per_floor));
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
            entry = new TypP(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_per_floor.get(selectedPosition).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("l", 0), data.getIntExtra("kol", 0));

            // Added segments are stored without a check.
            if (requestCode == 0) {
                arr_per_floor.add(entry);
            }
            if (requestCode == 1) {
                // l times kol is the subtracted length. With l 2.5 and kol 4 it is 10, so the
                // segment is refused when RoomII.per_floor is 10 or less. The return skips Res(),
                // the refresh and the finish check.
                if (data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0) >= RoomII.per_floor) {
                    Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_per_floor.add(entry);
            }
            if (requestCode == 7) {
                // Rows signed "+" are replaced unchecked; rows signed "-" go through the length
                // check.
                if (arr_per_floor.get(selectedPosition).getPos().equals("+")) {
                    arr_per_floor.set(selectedPosition, entry);
                }
                else {
                    // The check is skipped while RoomII.per_floor is 0 or less.
                    if (RoomII.per_floor > 0 & (data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0) >= RoomII.per_floor)) {
                        Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_per_floor.set(selectedPosition, entry);
                }
            }
            room.Res();
            Log.d("xx", "" + RoomII.per_floor);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }

        // This runs after every result, cancelled ones too, so an empty list closes the screen.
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
		// Only R.id.calc acts, and false is returned in every case.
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
		// Kept so that an edit result after recreation still targets the right row.
		outState.putInt("selectedPosition", selectedPosition);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The whole list is stored as JSON each time the activity is destroyed.
		new MyCache().setString("arr_per_floor", new Gson().toJson(arr_per_floor));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title only changes when the difference is nonzero; the empty view is hidden but
		// never shown here.
		if (RoomII.dop_per_floor - RoomII.min_per_floor != 0)
			setTitle(ViewUtils.fromHtml(getString(R.string.title_room_per_floor_, NF.format(RoomII.dop_per_floor - RoomII.min_per_floor))));

		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

}
