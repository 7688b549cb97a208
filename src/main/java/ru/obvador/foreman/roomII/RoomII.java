/*
 * Collects a room's wall, ceiling and floor areas, ceiling and floor perimeters, and slope lengths
 * and areas, each from its own static list filled by a separate list screen. Every onResume
 * recomputes the totals from those lists in Res and shows them on the seven buttons through
 * Result. onActivityResult handles four request codes: 0 writes the lists to a DBSave table, 1
 * loads a record back into the lists, and 2 and 3 export the text to PDF. The menu gates each
 * export on a non-zero total and passes results to other screens through Cache. The back key asks
 * before leaving unsaved values.
 */
package ru.obvador.foreman.roomII;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.consumption.ListItems;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.plinth.Plinth;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

import static ru.obvador.foreman.converter.Converter.arr;
import static ru.obvador.foreman.converter.Converter.arr_per;
import static ru.obvador.foreman.room.Partitions.Dop;
import static ru.obvador.foreman.room.Partitions.DopPer;
import static ru.obvador.foreman.room.Partitions.Min;
import static ru.obvador.foreman.room.Partitions.MinPer;
import static ru.obvador.foreman.roomII.RoomListFloorII.arr_floor;
import static ru.obvador.foreman.roomII.RoomListPerFloorII.arr_per_floor;
import static ru.obvador.foreman.roomII.RoomListPerRoofII.arr_per_roof;
import static ru.obvador.foreman.roomII.RoomListRoofII.arr_roof;
import static ru.obvador.foreman.roomII.RoomListSlopeII.arr_slope;
import static ru.obvador.foreman.roomII.RoomListSlopeM2II.arr_slope_m2;
import static ru.obvador.foreman.roomII.RoomListWallII.arr_wall;

public class RoomII extends AppCompatActivity {
	/**
	 * Static, so the totals outlive this activity instance and other classes can read them without
	 * a reference to it.
	 */
	public static float s_wall,s_roof,s_floor;
	public static float per_roof,per_floor,s_slope;
	public static float min_wall,dop_wall,min_roof,dop_roof,min_floor,dop_floor;
	public static float min_per_roof,dop_per_roof,min_per_floor,dop_per_floor,dop_slope;
	/**
	 * Each button opens its list screen and shows that list's current total as its label.
	 */
	Button wall,roof,floor,per_roof_b,per_floor_b,slope,slope_m2;
	DBSave dbSave;
	/**
	 * -1 means the current data has no stored row yet; any other value is the row that the next
	 * save updates.
	 */
	long id;
	NumberFormat numberFormat;
	DecimalFormat decimalFormat;
	DecimalFormatSymbols decimalFormatSymbols;
	String tab_name;
	/**
	 * Becomes true after saving or loading, and false on reset; onBackPressed skips the exit
	 * dialog only when it is true.
	 */
	boolean save;
	String filename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_ii);
		tab_name=getString(R.string.tab_name_room_round);
		// Locale-dependent formatter for the button labels, with at most two fraction digits, so
		// 25.456 shows as 25.46.
		numberFormat=NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		// This second formatter always uses '.' as the decimal separator, whatever the device
		// locale, and is used only for the length passed to Plinth.
		decimalFormatSymbols=DecimalFormatSymbols.getInstance();
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat=new DecimalFormat("0.##",decimalFormatSymbols);
		wall=(Button)findViewById(R.id.wall);
		roof=(Button)findViewById(R.id.roof);
		floor=(Button)findViewById(R.id.floor);
		per_roof_b=(Button)findViewById(R.id.per_roof);
		per_floor_b=(Button)findViewById(R.id.per_floor);
		slope=(Button)findViewById(R.id.slope);
		slope_m2=(Button)findViewById(R.id.slope_m2);
		dbSave=new DBSave(this);
		// A fresh start empties the static lists, which would otherwise still hold a previous
		// session's entries. After recreation they are kept and refilled in
		// onRestoreInstanceState.
		if(savedInstanceState==null)
		{
			id=-1;
			filename= "";
			arr_wall.clear();
			arr_roof.clear();
			arr_floor.clear();
			arr_per_roof.clear();
			arr_per_floor.clear();
			arr_slope.clear();
			arr_slope_m2.clear();
		}
		if(savedInstanceState==null&&getIntent().hasExtra("ID"))
		{
			// Reuses the load branch with the launching intent, so a record passed in by "ID" is
			// loaded after the reset above and before the screen is shown.
			onActivityResult(1, RESULT_OK, getIntent());
			save=true;
		}
		// With "menu", the saved-records list opens at once. A cancel there finishes this activity
		// through the RESULT_CANCELED check at the end of onActivityResult.
		if(savedInstanceState==null&&getIntent().hasExtra("menu"))
		{startActivityForResult(new Intent(RoomII.this,ListSave.class).putExtra("table",tab_name),1);
		save=true;}
	}
	//при возобновлении
	@Override
	protected void onResume() {
		super.onResume();
		Result();
	}
	//активити стен
	public void walls(View view) {startActivity(new Intent(RoomII.this,RoomListWallII.class));
	}
	//активити крыши
	public void roof(View view) {startActivity(new Intent(RoomII.this,RoomListRoofII.class));
	}
	//активити пола
	public void floor(View view) {startActivity(new Intent(RoomII.this,RoomListFloorII.class));
	}
	//активити периметр потолка
	public void per_roof(View view) {startActivity(new Intent(RoomII.this,RoomListPerRoofII.class));
	}
	// активити периметр пола
	public void per_floor(View view) {startActivity(new Intent(RoomII.this,RoomListPerFloorII.class));
	}
	//активити откосы	
	public void slope(View view) {startActivity(new Intent(RoomII.this,RoomListSlopeII.class));
	}
	public void slopeM2(View view) {startActivity(new Intent(RoomII.this,RoomListSlopeM2II.class));
	}
	//метод вычисления
	public void Res() {
		if(arr_wall==null)dop_wall=Dop(arr(new Cache(this).getString("arr_wall")));
		else dop_wall=Dop(arr_wall);
		if(arr_wall==null)min_wall=Min(arr(new Cache(this).getString("arr_wall")));
		else min_wall=Min(arr_wall);
	
		if(arr_roof==null) dop_roof=Dop(arr(new Cache(this).getString("arr_roof")));
		else dop_roof=Dop(arr_roof);
		if(arr_roof==null) min_roof=Min(arr(new Cache(this).getString("arr_roof")));
		else min_roof=Min(arr_roof);
	
		if(arr_floor==null) dop_floor=Dop(arr(new Cache(this).getString("arr_floor")));
		else dop_floor=Dop(arr_floor);
	
		if(arr_floor==null) min_floor=Min(arr(new Cache(this).getString("arr_floor")));
		else min_floor=Min(arr_floor);
	
		if(arr_per_roof==null) dop_per_roof=DopPer(arr_per(new Cache(this).getString("arr_per_roof")));
		else dop_per_roof=DopPer(arr_per_roof);
		if(arr_per_roof==null) min_per_roof=MinPer(arr_per(new Cache(this).getString("arr_per_roof")));
		else min_per_roof=MinPer(arr_per_roof);
	
		if(arr_per_floor==null) dop_per_floor=DopPer(arr_per(new Cache(this).getString("arr_per_floor")));
		else dop_per_floor=DopPer(arr_per_floor);
		if(arr_per_floor==null) min_per_floor=MinPer(arr_per(new Cache(this).getString("arr_per_floor")));
	
		else min_per_floor=MinPer(arr_per_floor);
		if(arr_slope==null) dop_slope=DopPer(arr_per(new Cache(this).getString("arr_slope")));
		else dop_slope=DopPer(arr_slope);
		// The slope area uses Dop and arr like the area lists, while the slope length above uses
		// DopPer and arr_per like the perimeters.
		if(arr_slope_m2==null) s_slope=Dop(arr(new Cache(this).getString("arr_slope_m2")));
		else s_slope=Dop(arr_slope_m2);
		// Net figure is Dop minus Min; for example, 30 and 4.5 give 25.5.
		s_wall=dop_wall-min_wall;
		s_roof=dop_roof-min_roof;
		s_floor=dop_floor-min_floor;
		per_roof=dop_per_roof-min_per_roof;
		per_floor=dop_per_floor-min_per_floor;
		
	}
	//метод отображения результата
	public void Result() {
		Res();
		if(s_wall!=0) wall.setText(Span.fromHtml(getString(R.string.room_txt1,numberFormat.format(s_wall))));
		else wall.setText(R.string.square_wall);
		if(s_roof!=0) roof.setText(Span.fromHtml(getString(R.string.room_txt2,numberFormat.format(s_roof))));
		else roof.setText(R.string.square_roof);
		if(s_floor!=0) floor.setText(Span.fromHtml(getString(R.string.room_txt3,numberFormat.format(s_floor))));
		else floor.setText(R.string.square_floor);
		if(per_roof!=0) per_roof_b.setText(Span.fromHtml(getString(R.string.room_txt6,numberFormat.format(per_roof))));
		else per_roof_b.setText(R.string.perimeter_roof);
		if(per_floor!=0) per_floor_b.setText(Span.fromHtml(getString(R.string.room_txt7,numberFormat.format(per_floor))));
		else per_floor_b.setText(R.string.perimeter_floor);
		if(dop_slope!=0) slope.setText(Span.fromHtml(getString(R.string.room_txt10,numberFormat.format(dop_slope))));
		else slope.setText(R.string.slope_p_m);
		if(s_slope!=0) slope_m2.setText(Span.fromHtml(getString(R.string.room_txt11,numberFormat.format(s_slope))));
		else slope_m2.setText(R.string.slope_m2);
	}
	/**
	 * Joins the items one per line, prefixed by the file name and a blank line when a name is set;
	 * name "A" with items x, y gives "A\n\nx\ny\n".
	 */
	public String Text(ArrayList arr) {
		StringBuilder text = new StringBuilder();
		text.append(filename.equals("") ? "" : filename + "\n\n");
		for (int i=0;i<arr.size();i++){
				text.append(arr.get(i) + "\n");}
		return text.toString();
	}
	/**
	 * Two-element list of the room title and the full text, stored in Cache under "journal" for
	 * the journal, materials and estimate screens.
	 */
	public ArrayList TextJ() {
		ArrayList text_r=new ArrayList();text_r.add(getString(R.string.square_room));
		text_r.add(Text(RoomTextII.TextS(RoomII.this)));
		return text_r;}
	@Override
	public void onActivityResult (int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Code 0 comes back from DialogName after the save item. The name is stored with a
			// timestamp and every list, serialised with arr or arr_per to match how it is read
			// back.
			if(requestCode == 0){
				filename=data.getStringExtra("filename");
				// Locale.ENGLISH keeps the stored date in the same digits on every device.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
				Date currentDate = new Date(System.currentTimeMillis());
				String date = sdf.format(currentDate);
				ContentValues cv = new ContentValues();
				cv.put("date", date);
				cv.put("name", filename);
				cv.put("arr_wall", arr(arr_wall));
				cv.put("arr_roof", arr(arr_roof));
				cv.put("arr_floor", arr(arr_floor));
				// The perimeter lists use the column names arr_part_roof and arr_part_floor,
				// unlike the Cache keys arr_per_roof and arr_per_floor.
				cv.put("arr_part_roof", arr_per(arr_per_roof));
				cv.put("arr_part_floor", arr_per(arr_per_floor));
				cv.put("arr_slope", arr_per(arr_slope));
				cv.put("arr_slope_m2", arr(arr_slope_m2));
				// The first save inserts a row and then reads the newest id, so later saves of the
				// same data update that row instead of adding another.
				if(id==-1){dbSave.insert(cv, tab_name);
					id=dbSave.Last(tab_name);
					Toast.makeText(RoomII.this, R.string.file_written, Toast.LENGTH_LONG).show();}
				else{dbSave.update(cv,tab_name,id);
					Toast.makeText(RoomII.this, R.string.file_updated, Toast.LENGTH_LONG).show();}
				save=true;
				
				new AutoBackup(RoomII.this, true);
			

			}
			// Code 1 returns a row id from ListSave. The lists are replaced by that row's columns
			// and the screen shows its name as the title.
			if(requestCode == 1){
				// Dropping "menu" keeps a later cancelled dialog from finishing this activity.
				getIntent().removeExtra("menu");
				// A missing "ID" extra yields 0, not -1.
				id=data.getLongExtra("ID",0);
				filename=dbSave.select(id,tab_name,"name");
				setTitle(filename);
				arr_wall.clear();
				arr_roof.clear();
				arr_floor.clear();
				arr_per_roof.clear();
				arr_per_floor.clear();
				arr_slope.clear();
				arr_slope_m2.clear();
				arr_wall.addAll(arr(dbSave.select(id,tab_name,"arr_wall")));
				arr_roof.addAll(arr(dbSave.select(id,tab_name,"arr_roof")));
				arr_floor.addAll(arr(dbSave.select(id,tab_name,"arr_floor")));
				arr_per_roof.addAll(arr_per(dbSave.select(id,tab_name,"arr_part_roof")));
				arr_per_floor.addAll(arr_per(dbSave.select(id,tab_name,"arr_part_floor")));
				arr_slope.addAll(arr_per(dbSave.select(id,tab_name,"arr_slope")));
				arr_slope_m2.addAll(arr(dbSave.select(id,tab_name,"arr_slope_m2")));
				Result();
				//проверка вызова из журнала
				if(getIntent().hasExtra("journal")){
					new Cache(RoomII.this).setArray("journal",TextJ());
						try {
							startActivity(new Intent(RoomII.this, Class.forName(getIntent().getStringExtra("journal")))
							.putExtra("name_id", getIntent().getLongExtra("name_id", 0))
							.putExtra("id", getIntent().getLongExtra("id", 0))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						finish();
				}
			}
			// Code 2 follows the send_pdf item and code 3 the save_pdf item; the two calls differ
			// only in the last flag given to SaveToPdfAll.
			if(requestCode==2){
		           filename=data.getStringExtra("filename");
		           new SaveToPdfAll(RoomII.this,filename,getString(R.string.square_room), Text(RoomTextII.TextS(RoomII.this)),true);
			}
			if(requestCode==3){
		           filename=data.getStringExtra("filename");
		           new SaveToPdfAll(RoomII.this,filename,getString(R.string.square_room), Text(RoomTextII.TextS(RoomII.this)),false);
			}
			
		}
		// Cancelling any dialog ends the activity only while the "menu" extra is still present,
		// that is, before any record has been loaded.
		if(resultCode==RESULT_CANCELED&&getIntent().hasExtra("menu"))finish();
	}
	//меню
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.room_menu_2, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
//история сохранений
    case R.id.journal:Intent intent=new Intent(RoomII.this, ListSave.class);
		intent.putExtra("table",tab_name);
		startActivityForResult(intent,1);
		break;
//сохранить в БД
	case R.id.save_activity:if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		Intent intent1=new Intent(RoomII.this, DialogName.class);
		intent1.putExtra("filename",filename);
		startActivityForResult(intent1,0);}
		else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//отправить на печать
	case R.id.send_pdf:if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		Intent intent_p=new Intent(RoomII.this, DialogName.class);
		intent_p.putExtra("filename",filename);
		startActivityForResult(intent_p,2);}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//сохранить в pdf
	case R.id.save_pdf:if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		Intent intent_pdf=new Intent(RoomII.this, DialogName.class);
		intent_pdf.putExtra("filename",filename);
		startActivityForResult(intent_pdf,3);}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//отправить текстом
	case R.id.send_txt:if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		new Send(RoomII.this,Text(RoomTextII.TextS(RoomII.this)),getString(R.string.square_room));}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//Сброс
	case R.id.reset:id=-1;
		filename= "";
		save=false;
		setTitle(R.string.title_room);
		wall.setText(R.string.square_wall);
		roof.setText(R.string.square_roof);
		floor.setText(R.string.square_floor);
		per_roof_b.setText(R.string.perimeter_roof);
		per_floor_b.setText(R.string.perimeter_floor);
		slope.setText(R.string.slope_p_m);
		slope_m2.setText(R.string.slope_m2);
		arr_wall.clear();
		arr_roof.clear();
		arr_floor.clear();
		arr_per_roof.clear();
		arr_per_floor.clear();
		arr_slope.clear();
		arr_slope_m2.clear();
		new Cache(RoomII.this).clear();
		Result();
		break;
		
//рассход материалов
	case R.id.dis_mat:
		// Materials and estimate screens read the room text from Cache "journal", so it is written
		// before they start.
		if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		new Cache(RoomII.this).setArray("journal",TextJ());
		startActivity(new Intent(RoomII.this,ListItems.class));}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//Сметы
	case R.id.smeta_work:if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
		new Cache(RoomII.this).setArray("journal",TextJ());
		startActivity(new Intent(RoomII.this,ListName.class));}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
//калькулятор
	case R.id.calc:new CalcVar(RoomII.this);break;
	
//калькулятор плинтуса потолок
	case R.id.calc_plinth_roof:if(per_roof!=0){
            startActivity(new Intent(RoomII.this, Plinth.class)
            .putExtra("l",decimalFormat.format(per_roof)));}
            else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
			break;
//калькулятор плинтуса пол
	case R.id.calc_plinth_floor:if(per_floor!=0){
		startActivity(new Intent(RoomII.this, Plinth.class)
		.putExtra("l",decimalFormat.format(per_floor)));}
		else Toast.makeText(RoomII.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		break;
		}
	// Returns false for every item, including those it handled.
	return false;
		}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the name, saved flag and row id go into the bundle; the lists stay in their static
		// fields.
		savedInstanceState.putString("filename",filename);
		savedInstanceState.putBoolean("save",save);
		savedInstanceState.putLong("id",id);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A list that came back empty is refilled from the Cache string under its own key. The per
		// and slope lists are parsed here with arr.
		if(arr_wall.size()==0|arr_wall==null)arr_wall.addAll(arr(new Cache(RoomII.this).getString("arr_wall")));
		if(arr_roof.size()==0|arr_roof==null) arr_roof.addAll(arr(new Cache(RoomII.this).getString("arr_roof")));
	 	if(arr_floor.size()==0|arr_floor==null) arr_floor.addAll(arr(new Cache(RoomII.this).getString("arr_floor")));
	 	if(arr_per_roof.size()==0|arr_per_roof==null) arr_per_roof.addAll(arr(new Cache(RoomII.this).getString("arr_per_roof")));
	 	if(arr_per_floor.size()==0|arr_per_floor==null) arr_per_floor.addAll(arr(new Cache(RoomII.this).getString("arr_per_floor")));
	 	if(arr_slope.size()==0|arr_slope==null) arr_slope.addAll(arr(new Cache(RoomII.this).getString("arr_slope")));
	 	if(arr_slope_m2.size()==0|arr_slope_m2==null) arr_slope_m2.addAll(arr(new Cache(RoomII.this).getString("arr_slope_m2")));
		filename=savedInstanceState.getString("filename");
		save=savedInstanceState.getBoolean("save");
		id=savedInstanceState.getLong("id");
	}
	@Override
	public void onBackPressed() {
	// Because & binds tighter than |, this asks only when some total is non-zero and save is
	// false. For example, s_wall 12.5 with save false shows DialogExit. Otherwise the Cache is
	// cleared and the activity closes.
	if(s_wall!=0&!save|s_roof!=0&!save|s_floor!=0&!save
		|per_roof!=0&!save|per_floor!=0&!save|dop_slope!=0&!save
		|s_slope!=0&!save)
		new DialogExit().show(getFragmentManager(),"DialogExit"); 
	else {new Cache(RoomII.this).clear();
	finish();}
}
@Override
protected void onDestroy() {
// Closes the DBSave opened in onCreate; its later use in onActivityResult happens while the
// activity is still alive.
super.onDestroy();
dbSave.close();
	}//конец класса

}
