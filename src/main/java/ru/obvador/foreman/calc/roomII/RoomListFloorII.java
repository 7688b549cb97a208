/*
 * Manages the floor sections held in the static list arr_floor. add and min open the RoomS editor
 * with request codes 0 and 1, and a row click opens it with code 7 and that row's values.
 * onActivityResult turns the returned extras into a TypS signed "+", "-" or with the row's own
 * sign, checks subtracted areas against RoomII.s_floor, stores the entry, calls room.Res() and
 * refreshes the adapter. The context menu deletes a row or copies it into RoomListRoofII.arr_roof.
 * The list is written as Gson JSON to MyCache under "arr_floor" in onDestroy, and that key is
 * removed once the list empties.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Floor sections for a room. Each entry's position is "+" for an added section and "-" for a
 * subtracted one.
 */
public class RoomListFloorII extends BaseActivity {
	RoomII room;
	/**
	 * This list is static, so it outlives the activity. The adapter reads it directly, so every
	 * change needs notifyDataSetChanged.
	 */
	public static ArrayList<TypS> arr_floor = new ArrayList<>();

	DecimalFormatSymbols symbols;
	DecimalFormat decimalFormat;

	/**
	 * Index of the row being edited or picked in the context menu. onActivityResult for code 7 and
	 * copyToRoof both read it, so it must be set before either runs.
	 */
	int selectedPosition;

	Intent intent;
	mListAdapterS adapter;
	ListView listView;
	TextView emptyView;
	/**
	 * Last entry built; copyToRoof and onActivityResult both overwrite it.
	 */
	TypS entry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored so that an edit result arriving after recreation replaces the same row.
		if (savedInstanceState != null)
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		setContentView(R.layout.room_list);

		setTitle(getString(R.string.title_sections_floor));

		symbols = DecimalFormatSymbols.getInstance();
		// The dot is forced whatever the locale.
		symbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.##", symbols);

		room = new RoomII();

		// One intent is reused for every launch. add and min clear the extras left by an earlier
		// item click.
		intent = new Intent(this, RoomS.class);
		// The editor opens at once only on a fresh start with no sections, and is not reopened
		// after recreation. If that first editor is cancelled, the list stays empty and
		// onActivityResult finishes the activity.
		if (savedInstanceState == null)
			if (arr_floor.size() == 0)
				add(null);

		adapter = new mListAdapterS(this, arr_floor);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);

	}

    public void add(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_floor));
        startActivityForResult(intent, 0);
    }

    public void min(View view) {
        intent.replaceExtras(new Bundle());
        intent.putExtra("title", getString(R.string.title_sections_floor));
        startActivityForResult(intent, 1);
    }

	// Копируем разрезы чернового пола, в черновой потолок
	public void copyToRoof() {
		// selectedPosition must already point at a valid row; onContextItemSelected sets it just
		// before calling here.
		TypS f = arr_floor.get(selectedPosition);
		// The copy's area is recomputed as a times b rather than taken from the source row.
		entry = new TypS(f.getPos(), f.getName(), f.getA(), f.getB(), f.getA() * f.getB(), f.getQuantity());
		
		if (!f.getPos().equals("+")) {
			// A subtracted section is refused when RoomII.s_roof is 0 or its total area reaches
			// s_roof. For a=2, b=1.5 and quantity 2 the area is 6, so with s_roof at 5 the toast
			// shows and nothing is copied. Added sections skip this check.
			if (RoomII.s_roof == 0 | (f.getA() * f.getB() * f.getQuantity() >= RoomII.s_roof)) {
				Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
				return;
			}
		}
		RoomListRoofII.arr_roof.add(entry);

		// The whole ceiling list is saved right away, because this activity does not own it.
		new MyCache().setString("arr_roof", new Gson().toJson(RoomListRoofII.arr_roof));
		Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
		new RoomII().Res();
	}

	// Слушатель нажатий
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
			// Remembered so that onActivityResult for code 7 knows which row to replace and whose
			// sign to keep.
			selectedPosition = position;

			// The extras from an earlier add or min are overwritten key by key here, not cleared.
			intent.putExtra("a", arr_floor.get(position).getA());
			intent.putExtra("b", arr_floor.get(position).getB());
			intent.putExtra("name", arr_floor.get(position).getName());
			intent.putExtra("kol", arr_floor.get(position).getQuantity());
			intent.putExtra("title", getString(R.string.title_sections_floor));

			startActivityForResult(intent, 7);

		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.add(0, 1, 0, R.string.delete);
		// The label of item 2 follows the row's sign, but both labels lead to copyToRoof.
		if (arr_floor.get(acmi.position).getPos().equals("+"))
			menu.add(0, 2, 0, R.string.add_to_roof);
		else
			menu.add(0, 2, 0, R.string.min_to_roof);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			arr_floor.remove(acmi.position);
			// Res() must run before the title is built from RoomII.dop_floor and RoomII.min_floor.
			room.Res();
			// With no rows left, the cached key is dropped and the plain title returns. Otherwise
			// the title changes only when the difference is nonzero.
			if (arr_floor.size() == 0) {
				setTitle(getString(R.string.title_sections_floor));
				new MyCache().remove("arr_floor");
			}
			else if (RoomII.dop_floor - RoomII.min_floor != 0)
				setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_floor_, decimalFormat.format(RoomII.dop_floor - RoomII.min_floor))));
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
            // An edit keeps the row's existing sign. A missing "s" is stored as 0.
            entry = new TypS(requestCode == 0 ? "+" : requestCode == 1 ? "-" : arr_floor.get(selectedPosition).getPos(),
                    data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));

            // Request 0 adds the entry without any area check.
            if (requestCode == 0) {
                arr_floor.add(entry);
            }
            if (requestCode == 1) {
                // s times kol is the subtracted area. With s 3 and kol 2 it is 6, so the entry is
                // refused when RoomII.s_floor is 6 or less. The return also skips Res(), the
                // refresh and the empty-list check below.
                if (data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0) >= RoomII.s_floor) {
                    Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_floor.add(entry);
            }
            // An edit replaces the row in place, and only rows signed "-" are checked.
            if (requestCode == 7) {
                if (arr_floor.get(selectedPosition).getPos().equals("+")) {
                    arr_floor.set(selectedPosition, entry);
                }
                else {
                    // The check is skipped while RoomII.s_floor is 0 or less, so such an edit is
                    // stored as entered.
                    if (RoomII.s_floor > 0 & (data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0) >= RoomII.s_floor)) {
                        Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_floor.set(selectedPosition, entry);
                }
            }
            room.Res();

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }

        // This runs for every result, cancelled ones included, so the screen closes whenever the
        // list is empty.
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
		// Any options item creates a CalcVar. Returning false leaves the event unconsumed.
		new CalcVar(this);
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
		// The full list is saved as JSON on every destroy, including those caused by recreation.
		new MyCache().setString("arr_floor", new Gson().toJson(arr_floor));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The "0.##" pattern with the forced dot gives at most two decimals: 12.5 shows as "12.5",
		// 3.456 as "3.46" and 4.0 as "4". A zero difference leaves the title unchanged.
		if (RoomII.dop_floor - RoomII.min_floor != 0)
			setTitle(ViewUtils.fromHtml(getString(R.string.title_sections_floor_, decimalFormat.format(RoomII.dop_floor - RoomII.min_floor))));

		// The empty view is only hidden here, never shown.
		if (adapter.getCount() != 0)
			emptyView.setVisibility(View.GONE);
	}

}
