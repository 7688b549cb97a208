/*
 * Lists the volume entries held in the static arr_cem list and keeps the running total. Each row
 * is a map with a sign under "position" ("+" or "-"), plus name, l, w, h, v and kol as strings.
 * Rows come from CementVol: request 0 adds a "+" row, request 1 adds a "-" row, and request 2
 * replaces the clicked row. totalVolume sums v × kol with each row's sign, and the result is
 * copied into Solution.volume and Concrete.volume after every change. The list is written to Cache
 * in onDestroy and read back in onResume when memory holds no rows.
 */
package ru.obvador.foreman.cement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Span;

public class CementList extends Activity {

	ListView listView;
	SimpleAdapter adapter;
	/**
	 * Replaced by a new HashMap for every accepted result, so each row in arr_cem is its own map.
	 */
	Map row;

	/**
	 * Static, so the rows outlive this activity while the process lives; CementText and Converter
	 * read the same list.
	 */
	public static ArrayList arr_cem = new ArrayList();

	Intent volIntent;

	TextView emptyView;

	DecimalFormat decimalFormat;
	DecimalFormatSymbols decimalSymbols;

	/**
	 * Index of the last clicked row. It is kept in instance state so a request-2 result still
	 * updates the right row after recreation.
	 */
	int selectedPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.room_list);
		if (savedInstanceState != null) selectedPos = savedInstanceState.getInt("selectedPos");

		// Установка точки в качестве разделителя
		decimalSymbols = DecimalFormatSymbols.getInstance();
		// A '.' separator with pattern "0.##" keeps at most two decimals, so 1.5 shows as "1.5"
		// and 2.0 as "2". totalVolume later parses these strings with Float.parseFloat.
		decimalSymbols.setDecimalSeparator('.');

		//Ограничение количества символов после запятой
		decimalFormat = new DecimalFormat("0.##", decimalSymbols);

		setTitle(getString(R.string.title_menu_vol));

		volIntent = new Intent(this, CementVol.class);

		String[] el = new String[] {"position", "name", "l", "w", "h", "v", "kol"};
	    // Each key in el fills the view at the same index in ind, so "position" goes to R.id.id
	    // and "kol" to R.id.kol.
	    int[] ind = new int[] { R.id.id, R.id.name, R. id.l, R.id.w, R. id.h, R. id.v, R. id.kol };

		adapter = new SimpleAdapter(this, arr_cem, R.layout.cement_item, el, ind);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		emptyView = (TextView) findViewById(R.id.empty);
			//Запуск пустого окна при первом запуске
		if (savedInstanceState == null && arr_cem.size() == 0){
			volIntent.putExtra("title", getTitle());
			startActivityForResult(volIntent, 0);
		}
	}

	// Запускаем новое окно для добавления емкости
	public void add(View v){
		// Flags 0 tell CementVol to start blank. Without this reset it would prefill from the
		// extras left on volIntent by an earlier row click.
		volIntent.setFlags(0);
			startActivityForResult(volIntent, 0);
	}

	public void min(View v){
			volIntent.setFlags(0);
			// Request code 1 marks the returned volume as subtracted.
			startActivityForResult(volIntent, 1);
	}

	//Создаем контекстное меню для удаления позиции
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item id 1 is the one onContextItemSelected treats as delete.
		menu.add(0, 1, 0, R.string.delete);
	}

	//Берем номер позиции в списке и удаляем ее
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		boolean result;
		if (item.getItemId() == 1) {
			// удаляем строку

			arr_cem.remove(acmi.position);
			if (arr_cem.size() == 0){
				// Once the last row is gone, the cached copy is dropped too, so onResume does not
				// bring it back.
				new Cache(this).remove("arr_cem");
			}
			// Both shared totals are recomputed after the removal; the title is then refreshed
			// with the new total.
			Solution.volume = totalVolume(arr_cem);
			Concrete.volume = totalVolume(arr_cem);
			adapter.notifyDataSetChanged();
				if (adapter.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			setTitle(Span.fromHtml(getString(R.string.text_volume, decimalFormat.format(totalVolume(arr_cem)))));
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that is not RESULT_OK, such as back from CementVol, adds nothing. It still
		// reaches the empty-list check at the end.
		if (resultCode == RESULT_OK) {
			// используем полученные данные
			row = new HashMap();
			row.put("name", data.getStringExtra("name"));
			row.put("l", data.getStringExtra("l"));
			row.put("w", data.getStringExtra("w"));
			row.put("h", data.getStringExtra("h"));
			// v arrives as a float and is stored as a two-decimal string; the other fields are
			// kept as the strings CementVol sent.
			row.put("v", decimalFormat.format(data.getFloatExtra("v", 0)));
			row.put("kol", data.getStringExtra("kol"));

			//Если объем плюсуется
			if (requestCode == 0) {
				row.put("position", "+");
				arr_cem.add(row);
				Log.d("dddd", "add");
			}
			// если вычитается
			if (requestCode == 1) {
				// A subtraction must stay below the current total. With a total of 10, subtracting
				// v 5 with kol 2 gives 10 >= 10, so it is rejected with a toast, and the return
				// also skips the empty-list finish check.
				float vol = data.getFloatExtra("v", 0) * (Integer.parseInt(data.getStringExtra("kol")));
				if (vol >= totalVolume(arr_cem)){
					Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
					return;
				}

				row.put("position", "-");
				arr_cem.add(row);
			}

			//Если была нажата позиция меняем данные в массиве согласно результату
			if (requestCode == 2) {
				// если это объем
				if (((Map) arr_cem.get(selectedPos)).get("position").equals("+") ) {
					row.put("position", "+");
					arr_cem.set(selectedPos, row);
			} else {

					float vol = data.getFloatExtra("v", 0) * (Integer.parseInt(data.getStringExtra("kol")));
					// For a "-" row, its old amount is added back before comparing. With a total
					// of 8 and an old row of v 1, kol 2, the limit becomes 8 + 2 = 10.
					if (vol >= totalVolume(arr_cem) + Float.parseFloat(((Map) arr_cem.get(selectedPos)).get("v").toString()) * Float.parseFloat(((Map) arr_cem.get(selectedPos)).get("kol").toString())){
						Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
						return;
					}
					row.put("position", "-");
				arr_cem.set(selectedPos, row);
				}
			}

			Solution.volume = totalVolume(arr_cem);
			Concrete.volume = totalVolume(arr_cem);

			adapter.notifyDataSetChanged();

			emptyView.setVisibility(View.GONE);
		}
		// Runs for every result. If the list is still empty, for example after the first automatic
		// add was left with back, the activity closes.
		if (adapter.getCount() == 0) {
			finish();
		}
	}

	//Клик по строке в списке
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// selectedPos is stored before the launch so onActivityResult knows which row request
			// 2 replaces. Flags 2 make CementVol prefill from these extras.
			selectedPos = position;
			volIntent.putExtra("l", ((Map)arr_cem.get(position)).get("l").toString());
			volIntent.putExtra("w", ((Map)arr_cem.get(position)).get("w").toString());
			volIntent.putExtra("h", ((Map)arr_cem.get(position)).get("h").toString());
			volIntent.putExtra("name", ((Map)arr_cem.get(position)).get("name").toString());
			volIntent.putExtra("kol", ((Map)arr_cem.get(position)).get("kol").toString());
			volIntent.setFlags(2);
			startActivityForResult(volIntent,2);
		}
	};

	//Опеределяем сумму всех добавленных объемов
	static float totalVolume(java.util.ArrayList cem){

	float volume = 0;
	float v = 0;

		if (cem.size() == 0) Log.d("dddd", "arr == 0");
	for (int i=0; i < cem.size(); i++) {
	// если это объем
	if (((Map)cem.get(i)).get("position").equals("+")) {
		v = Float.parseFloat(((Map)cem.get(i)).get("v").toString());
		volume += v * Float.parseFloat(((Map)cem.get(i)).get("kol").toString());
	}

	if (((Map)cem.get(i)).get("position").equals("-")) {
		v = Float.parseFloat(((Map)cem.get(i)).get("v").toString());
		volume -= v * Float.parseFloat(((Map)cem.get(i)).get("kol").toString());
	}

	}
	return volume;
	}

	//Создаем меню для вызова калькулятора
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added, and onOptionsItemSelected below does not check the id.
		menu.add(0, 1, 0, R.string.calculator);
		return true;
	}

	// Нажатие на элемент меню запустит калькулятор
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPos", selectedPos);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The whole list is serialised with Converter.arr and stored under "arr_cem" each time the
		// activity is destroyed.
		new Cache(this).setString("arr_cem", Converter.arr(arr_cem));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cache is read only when the in-memory list is empty, so rows that are still held are
		// not added twice.
		if (arr_cem.size() == 0) {
			arr_cem.addAll(Converter.arr(new Cache(this).getString("arr_cem")));
			Solution.volume = totalVolume(arr_cem);
			Concrete.volume = totalVolume(arr_cem);
		}
		// The title is rebuilt with the current total on every resume.
		setTitle(Span.fromHtml(getString(R.string.text_volume, decimalFormat.format(totalVolume(arr_cem)))));
		if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
	}
	}
