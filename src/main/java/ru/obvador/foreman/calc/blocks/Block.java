/*
 * Calculates how many wall blocks, how much mortar and what cost a set of wall surfaces needs,
 * from a chosen block size, seam thickness, wall thickness and price. Surfaces are edited in
 * BlockList, whose static arr_block list gives the static total area S. Every field edit, dialog
 * pick or returned activity result reruns Result, which redraws the summary. Calculations are
 * stored through DBSave in the "blocks" table and read back on the LOAD_ACTIVITY result path. Text
 * builds the report that is exported as plain text, as a PDF or to the journal cache.
 */
package ru.obvador.foreman.calc.blocks;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.brick.BrickSize;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Block extends BaseActivity implements TextWatcher, View.OnClickListener, OnDialogClickListener {

	/**
	 * SIZE and LOAD_ACTIVITY are request codes checked in onActivityResult. SAVE, SAVE_TO_PDF and
	 * SEND_TO_PDF are click codes handed to DialogNameFrag2 and returned to onDialogResult to pick
	 * its branch.
	 */
	private static final int SIZE = 0, SAVE = 1, LOAD_ACTIVITY = 2, SEND_TO_PDF = 3, SAVE_TO_PDF = 4;
	Button addS, thick_walls, PriceButton, SizeBut;
	EditText Seam, Price;
	TextView result, Curr;
	ListView list_brick, list;
	DBSave mDBConnector;
	Context ctx;
	String Path, filename, txt_price_sht;
	/**
	 * varWall is 1 or 2. It multiplies the block count and, minus one, indexes thickness_walls. L,
	 * W and H are the block dimensions in millimetres.
	 */
	int varWall, L, W, H;
	/**
	 * Total surface area in square metres, recomputed from BlockList.arr_block by
	 * Converter.TotalS. Zero makes Result show nothing, and the estimate, save, PDF and send
	 * actions refuse to run. Being static, it is reset only on a first launch or by the reset menu
	 * item.
	 */
	static float S;
	/**
	 * koef scales the mortar volume: 1 for varWall 1 and 1.12 for varWall 2. sb is the face area
	 * of one block plus one seam. sum is the last computed cost.
	 */
	double koef, sb, sum;
	double bricksV;
	float bricks, seam, seamV, price;
	Intent size;
	/**
	 * True means the price is per piece and false means per cubic metre. It mirrors PriceButton's
	 * label so that the label can be rebuilt after a restore.
	 */
	boolean price_unit;
	String block_var[], thickness_walls[];
	AlertDialog TWDialog, SizeDialog;
	public String tab_name, currency;
	Spanned txt_price_m3;
	/**
	 * id is -1 while the calculation has no database row. object_id is 0 when the activity was not
	 * opened for an object.
	 */
	long id, object_id;
	/**
	 * True while the screen matches the stored record. Text edits clear it, and onBackPressed
	 * checks it before leaving.
	 */
	boolean save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block);
		tab_name = "blocks";
		ctx = this;
		currency = PrefsUtil.currency();
		Path = getString(Names_num.blocks.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		size = new Intent(this, BrickSize.class);
		
		addS = findViewById(R.id.SWall);     // Добавить поверхность
		SizeBut = findViewById(R.id.sizeBrick);
		PriceButton = findViewById(R.id.price_button);
		
		Seam = findViewById(R.id.shov);
		thick_walls = findViewById(R.id.t_walls);
		Price = findViewById(R.id.price_brick);
		result = findViewById(R.id.res);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);

		mDBConnector = new DBSave(this);            // Объявляем базу
		
		txt_price_sht = getString(R.string.price_piece);
		txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
		// On a first launch L, W and H are still 0 here. The label is rewritten below, or from the
		// saved state on a restore.
		SizeBut.setText(String.format("%s : %s x %s x %s мм.", getString(R.string.brick_custom_size), NF.num(L), NF.num(W), NF.num(H)));
		
		View s = LayoutInflater.from(this).inflate(R.layout.list, null);        // Вызываем диалог и задаем дизайн
		AlertDialog.Builder a = new AlertDialog.Builder(this);
		a.setView(s);
		SizeDialog = a.create();

		block_var = getResources().getStringArray(R.array.block_var);
		list_brick = s.findViewById(R.id.listView);
		list_brick.setAdapter(new ArrayAdapter(this,R.layout.spinner_list_item,block_var));  // создаем адаптер для списка
		list_brick.setOnItemClickListener(itemListener_b);

		View v = LayoutInflater.from(this).inflate(R.layout.list, null);        // Вызываем диалог и задаем дизайн
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(v);
		TWDialog = b.create();

		thickness_walls = getResources().getStringArray(R.array.width_wall_var_block);
		list = v.findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter(this,R.layout.spinner_list_item,thickness_walls));	// создаем адаптер для списка
		list.setOnItemClickListener(itemListener);						// устанавливаем слушателя
		
		Seam.setFilters(Ft.mm(2)); //фильтр ввода для 2 значений после запятой
		Price.setOnClickListener(new CalcPaste(Price,"m"));

		if (savedInstanceState == null) {	// Первый запуск, состояние не восстанавливается

			filename = "";						// Очищаем переменную имя файла
			id = -1;							// Обнуляем записи их журнала					
			// Clears the shared surface list so a fresh launch starts with no surfaces from an
			// earlier calculation.
			BlockList.arr_block.clear();				// Чистим массив

			S = 0;							// Обнуляем поверхность

			L = 390;							// По умолчанию длина
			W = 190;							// по умолчанию ширина
			H = 188;							// по умолчанию высота

			varWall = 1; 							//	переменная для передачи типа пересчета кладки
			koef = 1; 								//	переменная, коэф. для расчета фундаментных блоков

			SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L), NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
			thick_walls.setText(thickness_walls[0]);		// выводим значение по умолчанию в кнопку

			// Runs the thickness listener for position 0 so that varWall, koef and the label stay
			// consistent. It also dismisses the dialog, which has not been shown yet.
			itemListener.onItemClick(null, list, 0, varWall - 1);

			PriceButton.setText(txt_price_sht);		// текст на кнопке
			price_unit = true;						// переключатель количество или объем
		}
		
		// When opened from the saved list, the launching intent carries "ID" and is fed straight
		// into the load branch, as if ListSave had returned it.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) // если вызвано из списка сохранений
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
		
		// When opened from the menu, the saved list opens first. If it is cancelled, the "menu"
		// extra is still present, so onActivityResult finishes this activity.
		if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) // если вызвано из меню
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
	}

	@Override
	public void onClick(View v) { 
		
		switch (v.getId()) {
		case R.id.SWall:
			startActivity(new Intent(this, BlockList.class));
			break;
		case R.id.price_button:
			// The label itself records the price unit. Result and the save branch read the label,
			// not price_unit.
			PriceButton.setText(PriceButton.getText().equals(txt_price_sht) ? txt_price_m3 : txt_price_sht);
			price_unit = !price_unit;
			break;
		case R.id.sizeBrick:
			SizeDialog.show();
			break;
		case R.id.t_walls:
			TWDialog.show();
			break;
		}
		// Recalculates after every handled click, so a price unit toggle immediately switches the
		// cost formula.
		Result();
	}

    /**
     * Only positions 0 and 1 change varWall and koef. Any other position would keep the previous
     * values but still show that position's label.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0,	View v, int pos, long id) {
			
    		switch (pos) {
			case 0:
				varWall = 1;	// стена в половину кирпича
				koef = 1;		// коэф.
				break;
			case 1:
				varWall = 2;
				koef = 1.12;	// коеф.
				break;
			}
			thick_walls.setText(thickness_walls[pos]);

			Result();
			
			TWDialog.dismiss();
		}
	};

    /**
     * Positions 0 to 12 set fixed sizes in millimetres. Position 13 opens BrickSize with the
     * current size, and the new size arrives in the SIZE branch of onActivityResult. Until then,
     * the label and Result below use the old size.
     */
    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0,	View v, int pos, long id) {

    		switch (pos) {
			case 0:
				L = 390;	    W = 190;	    H = 188;
				break;
			case 1:
				L = 400;	    W = 200;	    H = 200;
				break;
			case 2:
				L = 600;	    W = 100;	    H = 250;
				break;
			case 3:
				L = 600;	    W = 100;	    H = 300;
				break;
			case 4:
				L = 600;	    W = 150;	    H = 250;
				break;
			case 5:
				L = 600;	    W = 200;	    H = 200;
				break;
			case 6:
				L = 600;	    W = 200;	    H = 250;
				break;
			case 7:
				L = 600;	    W = 200;	    H = 300;
				break;
			case 8:
				L = 600;	    W = 240;	    H = 250;
				break;
			case 9:
				L = 600;	    W = 300;	    H = 200;
				break;
			case 10:
				L = 600;	    W = 300;	    H = 250;
				break;
			case 11:
				L = 600;	    W = 400;	    H = 250;
				break;
			case 12:
				L = 600;	    W = 400;	    H = 300;
				break;
			case 13:
				size.putExtra("l", DF.num(L));
				size.putExtra("w", DF.num(W));
				size.putExtra("h", DF.num(H));
				// Removing "menu" keeps a cancelled size editor from finishing this activity
				// through the RESULT_CANCELED check in onActivityResult.
				getIntent().removeExtra("menu");
				startActivityIfNeeded(size, SIZE);
				break;
			}
			SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L), NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
			Result();
			
			SizeDialog.dismiss();
		}
	};

    @Override
	protected void onPause() {
		super.onPause();

		// Watchers are attached only between onResume and onPause. setText calls made during a
		// restore, which runs before onResume, therefore do not fire afterTextChanged.
		Seam.removeTextChangedListener(this);
		Price.removeTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Seam.addTextChangedListener(this);
		Price.addTextChangedListener(this);
		
		setTitle(filename.isEmpty() ? getTitle() : filename);
		
		Result();
	}
	
	/**
	 * Example with S = 10, a 390x190x188 block and a 10 mm seam: sb = 0.40 × 0.198 = 0.0792 and 10
	 * / 0.0792 = 126.3, rounded up to 127 blocks. Their volume is 0.39 × 0.19 × 0.188 × 127 ≈
	 * 1.769 m³, and the mortar is ≈ 0.0007 + 0.0004 + 0.0941 × 1.8 ≈ 0.170 m³.
	 */
	public void Result() {
		if (S == 0) {
			addS.setText(R.string.square);
			result.setText("");
			return;
		}
		
		addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));

		price = Ftr.getF(Price);
		// The seam is typed in millimetres and converted to metres. Anything above 30 mm shows an
		// error, and no count or cost is computed.
		seam = Ftr.getF(Seam) / 1000;
		Logger.L(seam);
		if (seam > 0.03) {
			result.setText(R.string.error_seam);
			return;
		}

		float l = L / 1000f, h = H / 1000f
				, w = W / 1000f;
		sb = (l + seam) * (h + seam);
		// Blocks per face come from dividing the area by one block face plus its seam, rounded up.
		// That count is multiplied by varWall, so the second thickness doubles it.
		bricks =  (float) (Math.ceil(S/sb) * varWall);
		bricksV = l * w * h * bricks;
		seamV = (float) (l * h * seam + h  * w * seam + (l * w * seam * bricks) * 1.8 * koef);

		if (bricks != 0)
			result.setText(ViewUtils.fromHtml(String.format(BlockText.txt1(), NF.num(bricks), NF.num(bricksV))));
		else result.setText("");
		if (seam != 0)
			result.append(ViewUtils.fromHtml(String.format(BlockText.solution(), NF.num(seamV))));
        
		// Per piece, the cost multiplies the block count: for example, 127 blocks at 50 gives
		// 6350. Per cubic metre, it multiplies bricksV instead.
		if (price != 0) {
			if (PriceButton.getText().equals(txt_price_sht))
				sum = price * bricks;
			else
				sum = price * bricksV;
			result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
		}
	}

	/**
	 * Builds the report from the surface lines in arr and the size, thickness, seam, count, mortar
	 * and price. It reuses bricks, bricksV, seamV and sum from the last Result, so the report
	 * matches the screen only after Result has run.
	 */
	public String Text(ArrayList<String> arr) {
		String price_str = "", solution_str = "";
		if (price != 0) {
			price_str += String.format("%s: %s %s", PriceButton.getText(), Price.getText(), currency);
			price_str += String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
		}
		solution_str = seam == 0 ? "" : ViewUtils.fromHtml(String.format(BlockText.solution(), NF.num(seamV))) + "\n";
		StringBuilder lines = new StringBuilder();
		for (String line : arr)
			lines.append(line).append("\n");
		return ((filename.equals("") ? "" : filename + "\n\n")
				+ lines
				+ SizeBut.getText() + "\n"
				+ String.format("%s: %s", getString(R.string.thickness_wall), thickness_walls[varWall - 1]) + "\n"
				+ ((seam == 0) ? "" : String.format(BlockText.seam(), Seam.getText()) + "\n")
				+ ViewUtils.fromHtml(String.format(BlockText.txt1(), NF.num(bricks), NF.num(bricksV)))
				+ solution_str
				+ price_str).replace("\u043c3", "\u043a\u0443\u0431.\u043c.");
	}

	/**
	 * Returns a two-item list, the section title and then the report, which is the form handed to
	 * MyCache's journal entry.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> arr_txt = new ArrayList<>();
		arr_txt.add(Path);
		arr_txt.add(Text(BlockText.TextS()));
		return arr_txt;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			
			if (requestCode == SIZE) {
				// Missing extras default to 0. That gives a zero block face, and Result then
				// divides by sb.
				L = data.getIntExtra("L", 0);
				W = data.getIntExtra("W", 0);
				H = data.getIntExtra("H", 0);
				SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L), NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
				Result();
			}
       
			if (requestCode == LOAD_ACTIVITY) { // Если вызвано из меню или из списка сохранений
				// Dropping "menu" means that later cancelled screens no longer finish this
				// activity.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				setTitle(filename = mDBConnector.select(id, tab_name, "name"));
				// Sizes were saved with String.valueOf(int). They are parsed as floats and
				// truncated back to int.
				L =  Float.valueOf(mDBConnector.select(id, tab_name, "l")).intValue();
				W =  Float.valueOf(mDBConnector.select(id, tab_name, "w")).intValue();
				H =  Float.valueOf(mDBConnector.select(id, tab_name, "h")).intValue();
				Seam.setText(mDBConnector.select(id, tab_name, "seam"));
				varWall =  Integer.parseInt(mDBConnector.select(id, tab_name, "t_wall"));
				thick_walls.setText(thickness_walls[varWall - 1]);
				// koef is not stored, so the thickness listener is rerun with the loaded position
				// to restore it along with the label.
				itemListener.onItemClick(null, list, varWall - 1, 0);
				Price.setText(mDBConnector.select(id, tab_name, "price"));
				// price_pos holds the label text saved at that time. Any value other than the
				// per-piece label is treated as per cubic metre.
				if (mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_sht)) {
					PriceButton.setText(txt_price_sht);
					price_unit = true;
				} else {
					PriceButton.setText(txt_price_m3);
					price_unit = false;
				}
				BlockList.arr_block.clear();
				// arr_wall holds the Gson JSON written by the save branch, and Converter.arrayS
				// turns it back into surfaces.
				BlockList.arr_block.addAll(Converter.arrayS((mDBConnector.select(id, tab_name, "arr_wall"))));
				S = Converter.TotalS(BlockList.arr_block);
				SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L), NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
				Result();
				save = true;
				// When launched for the journal, the activity loads the record, puts the report
				// into the cache and closes without staying open.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
			finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to the seam or price marks the calculation unsaved and recalculates.
		save = false;
		Result();		
	}

	@Override
	public void onDialogResult(String name, int click, int isNew) {
		// The name typed in the dialog becomes the title for every action, including the PDF
		// actions.
		filename = name;
		setTitle(filename);
		switch (click) {
	        case SAVE:
				ContentValues cv = new ContentValues();
				// Every value is stored as text, and the load branch parses each field back.
				cv.put("date", PrefsUtil.currentTime());
				cv.put("name", filename);
				cv.put("l", String.valueOf(L));
				cv.put("w", String.valueOf(W));
				cv.put("h", String.valueOf(H));
				cv.put("seam", Seam.getText().toString());
				cv.put("t_wall", String.valueOf(varWall));
				cv.put("arr_wall", new Gson().toJson(BlockList.arr_block));
				cv.put("price", Price.getText().toString());
				cv.put("price_pos", PriceButton.getText().toString());
				// The object column is written only when the activity was started with an
				// object_id.
				if (object_id != 0)
					cv.put("object", object_id);
				// isNew 1 always inserts a new record, even if this calculation was loaded from
				// one. Otherwise the first save inserts and later saves update the same id.
				if(isNew == 1) {                        // добавляем запись
					this.id = mDBConnector.insert(cv, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {                            // если не добавляем
					if (id == -1) {                       // если запись ещё не сохранена
						id = mDBConnector.insert(cv, tab_name); // создаем новое сохранение
						ViewUtils.toastLong(ctx, R.string.file_written);
					} else {
						mDBConnector.update(cv, tab_name, id); // обновляем существующий файл
						ViewUtils.toastLong(ctx, R.string.file_updated);
					}
				}
				save = true;
	        	break;
	        case SAVE_TO_PDF:
	        	new SaveToPdfAll(ctx, filename, Path, Text(BlockText.TextS()), false, object_id);
	        	break;
	        case SEND_TO_PDF:
	        	new SaveToPdfAll(ctx, filename, Path, Text(BlockText.TextS()), true, object_id);
	        	break;
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		
		// A preference can hide the estimate item.
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A name dialog is built on every selection but shown only by the save and PDF actions.
		DialogNameFrag2 dnf = new DialogNameFrag2(this);
		dnf.setOnDialogClickListener(this);
		
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.est:
			if (S != 0) {
				// The report goes through MyCache's "journal" entry to ListName.
				new MyCache().setJournal("journal",TextJ());
				startActivity(new Intent(this, ListName.class));
			} else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.files:
			startActivity(new Intent(this,FileManager.class));
			break;
		case R.id.help:	// вызываем нашу справку
			Intent help = new Intent(this, Help.class);
			help.putExtra("text", getString(R.string.brick_help));
			startActivity(help);
			break;
		case R.id.journal:
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			break;
		case R.id.reset:
			// Reset clears the record link, the name, the surfaces, the seam and the price. Block
			// size, wall thickness and price unit are kept. The setText calls also fire
			// afterTextChanged while the screen is resumed.
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			new MyCache().clear();
			BlockList.arr_block.clear();
			Seam.setText("");
			Price.setText("");
			S = 0;
			Result();
			break;
		case R.id.save_activity:
			if (S != 0) {
				// A new calculation opens the dialog with an empty name. A loaded one passes its
				// filename and a third argument of 1.
				if (id == -1)
					dnf.setArg("" , SAVE);
				else {
					dnf.setArg(filename, SAVE, 1);
				}
				
				dnf.show();
			} else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.save_pdf:
			if (S != 0) {
				dnf.setArg(filename, SAVE_TO_PDF);
				dnf.show();
			} else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.send_pdf:
			if (S != 0) {
				dnf.setArg(filename, SEND_TO_PDF);
				dnf.show();
			} else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.send_text:
			if (S != 0)
				FileUtil.sendText(this, Text(BlockText.TextS()), Path);
			else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		}
		// Always returns false, even after handling the item.
		return false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void onBackPressed() {
		// Only a non-empty, unsaved calculation asks for confirmation. Otherwise the cache is
		// cleared and the activity closes.
		if (S != 0 & !save)
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		else {
			new MyCache().clear();
			finish();
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper created in onCreate.
        mDBConnector.close();
    }

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// S and the surfaces are not put in the bundle. On restore, S is recomputed from the
		// surface list.
		state.putInt("L", L);
		state.putInt("W", W);
		state.putInt("H", H);
		state.putDouble("koef", koef);
		state.putInt("varWall", varWall);
		state.putString("thick_walls", thick_walls.getText().toString());
		state.putString("seam", Seam.getText().toString());
		state.putString("price", Price.getText().toString());
		state.putString("size", SizeBut.getText().toString());
		state.putBoolean("price_unit", price_unit);
		state.putString("filename", filename);
		state.putBoolean("save", save);
		state.putLong("id", id);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		L = savedInstanceState.getInt("L");
		W = savedInstanceState.getInt("W");
		H = savedInstanceState.getInt("H");
		koef = savedInstanceState.getDouble("koef");
		varWall = savedInstanceState.getInt("varWall");
		thick_walls.setText(savedInstanceState.getString("thick_walls"));
		Seam.setText(savedInstanceState.getString("seam"));
		SizeBut.setText(savedInstanceState.getString("size"));
		Price.setText(savedInstanceState.getString("price"));
		price_unit = savedInstanceState.getBoolean("price_unit");
		// The label is rebuilt from the flag rather than from stored text.
		PriceButton.setText(price_unit ? txt_price_sht : txt_price_m3);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		
		// An empty static list, as after the process restarts, is refilled from the MyCache
		// "arr_block" entry before S is recomputed.
		if (BlockList.arr_block.size() == 0)
			BlockList.arr_block.addAll(Converter.arrayS(new MyCache().getString("arr_block")));
		S = Converter.TotalS(BlockList.arr_block);
		Result();
	}		
}
