/*
 * Maintains the area rows behind the panel calculation, each entered or edited through RoomS: the
 * add button makes "+" rows, the min button "-" rows checked against the current total. The list
 * is a static field shared with Panels and PanelsText, and after each accepted change Panels.S is
 * recomputed from it with Converter.TotalS. On destroy the list is written as JSON to MyCache,
 * from which Panels reloads it when the static list was lost.
 */
package ru.obvador.foreman.calc.panels;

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

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PanelsListWall extends BaseActivity {
	/**
	 * Request codes for RoomS; MIN is also the id of the delete item in the context menu, a
	 * separate number space.
	 */
	private static final int ADD = 0;
	private static final int MIN = 1;
	private static final int EDIT = 2;
	mListAdapterS sAdapter;
	Intent square;
	/**
	 * Every change to this list must be followed by recomputing Panels.S, as the handlers below
	 * do.
	 */
	public static ArrayList<TypS> arr_panels = new ArrayList<>();
	/**
	 * Index of the row being edited, kept in instance state so an EDIT result after recreation
	 * still targets it.
	 */
	int Pos;
	TextView empty;
	ListView lvSimple;
	/**
	 * Tapping a row reopens RoomS filled with its values; the answer returns under EDIT.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Pos = position;
			square.putExtra("a", arr_panels.get(Pos).getA());
			square.putExtra("b", arr_panels.get(Pos).getB());
			square.putExtra("name", arr_panels.get(Pos).getName());
			square.putExtra("kol", arr_panels.get(Pos).getQuantity());
			square.putExtra("title", getString(R.string.title_square));
			startActivityForResult(square, EDIT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_square));
		square = new Intent(this, RoomS.class);
		if (savedInstanceState != null)
			Pos = savedInstanceState.getInt("Pos");
		// An empty list on first open goes straight to adding a row.
		if (savedInstanceState == null &&  arr_panels.size() == 0)
			add(null);
		sAdapter = new mListAdapterS(this, arr_panels);
		lvSimple = (ListView) findViewById(R.id.list);
		lvSimple.setAdapter(sAdapter);
		lvSimple.setOnItemClickListener(itemListener);
		registerForContextMenu(lvSimple);
		empty=(TextView)findViewById(R.id.empty);
	}

	public void add(View view) {
		// Extras are replaced so values from an earlier edit do not prefill a new row.
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_square));
		startActivityForResult(square, ADD);
	}

	public void min(View view) {
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_square));
		startActivityForResult(square, MIN);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MIN, 0, "Удалить запись");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == MIN) {
			arr_panels.remove(acmi.position);
			if (arr_panels.size() == 0)new MyCache().remove("arr_panels");
			Panels.S = Converter.TotalS(arr_panels);
			sAdapter.notifyDataSetChanged();
			if (sAdapter.getCount()!=0)empty.setVisibility(View.GONE);
			else empty.setVisibility(View.VISIBLE);
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", 
			getString(R.string.square),DF.num(Converter.TotalS(arr_panels)), 
			getString(R.string.unit_html_m2))));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Deduction size is a x b x kol from the returned sides, not the "s" extra.
			double Stotal = data.getFloatExtra("a", 0)
					* data.getFloatExtra("b", 0)
					* data.getIntExtra("kol", 0);
			// The sign comes from the request: ADD gives "+", MIN and EDIT give "-", so the "+"
			// edit branch builds its own row.
			TypS square_item = new TypS(requestCode == ADD ? "+" : "-",
					data.getStringExtra("name"), data.getFloatExtra("a", 0),
					data.getFloatExtra("b", 0), data.getFloatExtra("s", 0),
					data.getIntExtra("kol", 0));
			if (requestCode == ADD)
				arr_panels.add(square_item);
			if (requestCode == MIN) {
				// A deduction must be smaller than the current total: 2 x 1.5 x 2 = 6 against 20
				// is kept, 10 x 2 x 1 = 20 is rejected.
				if (Stotal >= Converter.TotalS(arr_panels)) {
					Toast.makeText(this, R.string.error_brick,
							Toast.LENGTH_LONG).show();
					return;
				}
				arr_panels.add(square_item);
			}

			if (requestCode == EDIT) {
				if (arr_panels.get(Pos).getPos().equals("+")) {
					// An added row is swapped in tentatively and the old one restored if the total
					// drops to zero or below.
					TypS old = arr_panels.set(Pos, new TypS("+",
							data.getStringExtra("name"),
							data.getFloatExtra("a", 0),
							data.getFloatExtra("b", 0),
							data.getFloatExtra("s", 0),
							data.getIntExtra("kol", 0)));
					if (Converter.TotalS(arr_panels) <= 0) {
						arr_panels.set(Pos, old);
						Toast.makeText(this, R.string.error_brick,
								Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// The total here is taken without the row being edited.
					ArrayList<TypS> rest = new ArrayList<>(arr_panels);
					rest.remove(Pos);
					if (Stotal >= Converter.TotalS(rest)) {
						Toast.makeText(this, R.string.error_brick,
								Toast.LENGTH_LONG).show();
						return;
					}
					arr_panels.set(Pos, square_item);
				}
			}

			Panels.S = Converter.TotalS(arr_panels);
			sAdapter.notifyDataSetChanged();
			empty.setVisibility(View.GONE);
		}
		// Also runs for cancelled results, so cancelling the first add on an empty list closes the
		// screen.
		if (sAdapter.getCount() == 0)
			finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Pos", Pos);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Panels reads this cached JSON in onRestoreInstanceState when the static list is empty.
		new MyCache().setString("arr_panels",new Gson().toJson(arr_panels));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(ViewUtils.fromHtml(String.format("%s: %s %s",getString(R.string.square),
				DF.num(Converter.TotalS(arr_panels)),getString(R.string.unit_html_m2))));
		if (sAdapter.getCount()!=0) empty.setVisibility(View.GONE);
	}

}
