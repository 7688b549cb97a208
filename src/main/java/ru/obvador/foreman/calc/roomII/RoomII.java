/*
 * Runs a room calculator screen whose inputs are seven static lists kept by the RoomList…II
 * screens: walls, roof, floor, roof and floor perimeters, slope, and slope area. Each time the
 * screen resumes, Res reduces those lists to public static totals, and Result shows them on seven
 * buttons. Records are stored in the "room_r" table, one Gson JSON column per list, and loaded
 * back through the ListSave screen with the LOAD_ACTIVITY request code. MyCache stands in for the
 * lists when they are null or empty after a restore. The menu and back handlers read the totals,
 * so they rely on Result having run at least once.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.calc.room.Partitions;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomII extends BaseActivity implements OnDialogClickListener {
	/**
	 * Totals from Res that other screens can read; the s_ and per_ values are differences of the
	 * matching dop_ and min_ values.
	 */
	public static float dop_wall,dop_roof,dop_floor,dop_per_roof,dop_per_floor,dop_slope; 
	public static float min_wall,min_roof,min_floor,min_per_floor,min_per_roof;
	public static float s_wall,s_roof,s_floor,s_slope,per_roof,per_floor;
	/**
	 * One button per list; each opens that list's screen and shows its current total.
	 */
	Button Walls,Roof,Floor,PerRoof,PerFloor,Slope,SlopeM2;
	DBSave mDBConnector;
	/**
	 * Path is the screen title from the room_r name resource, filename is the record name the user
	 * chose ("" until then), and tab_name is the database table.
	 */
	String Path,filename,tab_name;
	/**
	 * An id of -1 means no saved record; save dialogs and onDialogResult use it to choose between
	 * insert and update. An object_id of 0 means no object was passed, so none is written.
	 */
	long id,object_id;
	/**
	 * True once the values are saved or loaded; when it is false and any total is nonzero,
	 * onBackPressed asks before leaving.
	 */
	boolean save;
	Context ctx;
	/**
	 * LOAD_ACTIVITY is a request code for ListSave, while SAVE, SEND_TO_PDF and SAVE_TO_PDF are
	 * codes handed to the name dialog and returned to onDialogResult.
	 */
	private static final int LOAD_ACTIVITY=1,SAVE=0,SEND_TO_PDF=2,SAVE_TO_PDF=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_ii);
		ctx=this;
		tab_name="room_r";
        Path=getString(Names_num.room_r.getName());
		object_id=getIntent().getLongExtra("object_id",0);
		Walls=findViewById(R.id.wall);
		Roof=findViewById(R.id.roof);
		Floor=findViewById(R.id.floor);
		PerRoof=findViewById(R.id.per_roof);
		PerFloor=findViewById(R.id.per_floor);
		Slope=findViewById(R.id.slope);
		SlopeM2=findViewById(R.id.slope_m2);
		mDBConnector=new DBSave(this);
		if (savedInstanceState==null && getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY,RESULT_OK,getIntent());
			save=true;
		}
		// On a fresh start the static lists may still hold values from an earlier visit, so they
		// are emptied and the record state reset; after recreation they are kept for
		// onRestoreInstanceState.
		if (savedInstanceState==null){
			id=-1;
			filename="";
			RoomListWallII.arr_wall.clear();
			RoomListRoofII.arr_roof.clear();
			RoomListFloorII.arr_floor.clear();
			RoomListPerRoofII.arr_per_roof.clear();
			RoomListPerFloorII.arr_per_floor.clear();
			RoomListSlopeII.arr_slope.clear();
			RoomListSlopeM2II.arr_slope_m2.clear();
		}
		// Loads the record whose ID came in the launching intent into the lists emptied just
		// above, and marks it saved so leaving needs no prompt.
		if (savedInstanceState==null && getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY,RESULT_OK,getIntent());
			save=true;
		}
		// A menu extra of 1 opens the saved-records list straight away; if the user cancels there,
		// onActivityResult finishes this screen.
		if(savedInstanceState==null && getIntent().getIntExtra("menu",0)==1){
				startActivityIfNeeded(new Intent(this,ListSave.class).putExtra("table",tab_name), LOAD_ACTIVITY);
			save=true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes on every resume, so any change made to the shared lists while another screen
		// was in front shows when the user returns.
		setTitle(filename.isEmpty()?Path:filename);
		Result();
	}
	
	public void walls(View v){
		startActivity(new Intent(this,RoomListWallII.class));
	}
	public void roof(View v){
		startActivity(new Intent(this,RoomListRoofII.class));
	}
	public void floor(View v){
		startActivity(new Intent(this,RoomListFloorII.class));

	}
	public void per_roof(View v){
		startActivity(new Intent(this,RoomListPerRoofII.class));
	}
	public void per_floor(View v){
		startActivity(new Intent(this,RoomListPerFloorII.class));
	}
	public void slope(View v){
		startActivity(new Intent(this,RoomListSlopeII.class));
	}
	public void slopeM2(View v){
		startActivity(new Intent(this,RoomListSlopeM2II.class));
	}
	public void Res(){
		// Each pair reads a list, or a parsed MyCache string when the list is null, and keeps
		// Partitions.Dop and Partitions.Min of it. For example, if Dop gives 30 and Min gives 4
		// for walls, s_wall becomes 26.
		dop_wall=(RoomListWallII.arr_wall==null)?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_wall"))): Partitions.Dop(RoomListWallII.arr_wall);
		min_wall=(RoomListWallII.arr_wall==null)?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_wall"))):Partitions.Min(RoomListWallII.arr_wall);
		
		dop_roof=(RoomListRoofII.arr_roof==null)?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_roof"))):Partitions.Dop(RoomListRoofII.arr_roof);
		min_roof=(RoomListRoofII.arr_roof==null)?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_roof"))): Partitions.Min(RoomListRoofII.arr_roof);
		
		dop_floor=(RoomListFloorII.arr_floor==null)?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_floor"))):Partitions.Dop(RoomListFloorII.arr_floor);
		min_floor=(RoomListFloorII.arr_floor==null)?Partitions.Min(Converter.arrayS(new MyCache().getString("arr_floor"))):Partitions.Min(RoomListFloorII.arr_floor);
		
		dop_per_roof=(RoomListPerRoofII.arr_per_roof==null)? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_roof"))): Partitions.DopPer(RoomListPerRoofII.arr_per_roof);
		min_per_roof=(RoomListPerRoofII.arr_per_roof==null)? Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_roof"))): Partitions.MinPer(RoomListPerRoofII.arr_per_roof);
		
		dop_per_floor=(RoomListPerFloorII.arr_per_floor==null)?Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_floor"))): Partitions.DopPer(RoomListPerFloorII.arr_per_floor);
		min_per_floor=(RoomListPerFloorII.arr_per_floor==null)?Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_floor"))): Partitions.MinPer(RoomListPerFloorII.arr_per_floor);
		
		// Slope and slope area get only the Dop value with no Min subtracted, so dop_slope and
		// s_slope are shown as they are.
		dop_slope=(RoomListSlopeII.arr_slope==null)?Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_slope"))): Partitions.DopPer(RoomListSlopeII.arr_slope);
			s_slope=(RoomListSlopeM2II.arr_slope_m2==null)?Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_slope_m2"))): Partitions.Dop(RoomListSlopeM2II.arr_slope_m2);
		
		s_wall=dop_wall-min_wall;
		s_roof=dop_roof-min_roof;
		s_floor=dop_floor-min_floor;
		per_roof=dop_per_roof-min_per_roof;
		per_floor=dop_per_floor-min_per_floor;
	}
	public void Result(){
		Res();
		// A zero total leaves the bare label with no number; a nonzero one is formatted by NF.num
		// with an HTML unit and rendered through fromHtml.
		if(s_wall!=0){
			String wall=String.format("%s: %s %s",getString(R.string.square_wall),NF.num(s_wall),getString(R.string.unit_html_m2));
			Walls.setText(ViewUtils.fromHtml(wall));
		}else Walls.setText(R.string.square_wall);
		if(s_roof!=0){
			String roof=String.format("%s: %s %s",getString(R.string.square_roof),NF.num(s_roof),getString(R.string.unit_html_m2));
			Roof.setText(ViewUtils.fromHtml(roof));
		}else Roof.setText(R.string.square_roof);
		if(s_floor!=0){
			String floor=String.format("%s: %s %s",getString(R.string.square_floor),NF.num(s_floor),getString(R.string.unit_html_m2));
			Floor.setText(ViewUtils.fromHtml(floor));
		}else Floor.setText(R.string.square_floor);
		if(per_roof!=0){
			String per_roof=String.format("%s: %s %s",getString(R.string.perimeter_roof),NF.num(RoomII.per_roof),getString(R.string.unit_m_));
			PerRoof.setText(ViewUtils.fromHtml(per_roof));
		}else PerRoof.setText(R.string.perimeter_roof);
		if(per_floor!=0){
			String per_floor=String.format("%s: %s %s",getString(R.string.perimeter_floor),NF.num(RoomII.per_floor),getString(R.string.unit_m_));
			PerFloor.setText(ViewUtils.fromHtml(per_floor));
		}else PerFloor.setText(R.string.perimeter_floor);
		if(dop_slope!=0){
			String slope=String.format("%s: %s %s", getString(R.string.slope_p_m), NF.num(dop_slope), getString(R.string.unit_m_));
			Slope.setText(ViewUtils.fromHtml(slope));
		}else Slope.setText(R.string.slope_p_m);
		if(s_slope!=0){
			String slope=String.format("%s: %s %s", getString(R.string.slope_m2), NF.num(s_slope), getString(R.string.unit_html_m2));
			SlopeM2.setText(ViewUtils.fromHtml(slope));
		}else SlopeM2.setText(R.string.slope_m2);
	}
	/**
	 * Puts the record name and a blank line first when a name is set, then each line followed by a
	 * newline. For example, filename "A" and lines ["x","y"] give "A\n\nx\ny\n"; an empty list
	 * with no name gives "".
	 */
	public String Text(ArrayList<String> Text){
		StringBuilder stb=new StringBuilder();
		stb.append(!filename.equals("")?filename+"\n\n":"");
		for(int i=0;i<Text.size();i++){
			stb.append(Text.get(i));
			stb.append("\n");
		}
		return stb.toString();
	}
	/**
	 * Builds the two-item list put in MyCache under "journal": the screen title, then the full
	 * report text.
	 */
	public ArrayList<String> TextJ(){
		ArrayList<String>arr=new ArrayList<>();
		arr.add(Path);
		arr.add(Text(RoomTextII.TextS(RoomII.this)));
		return arr;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==LOAD_ACTIVITY){
			// Removing "menu" makes a later cancel from ListSave return here instead of closing
			// the screen.
			getIntent().removeExtra("menu");
			// The ID defaults to 0 if absent; the name and every list are then read from that row.
			id=data.getLongExtra("ID", 0);
			filename=mDBConnector.select(id, tab_name, "name");
			setTitle(filename);
			// Clearing before addAll replaces the lists rather than appending to them. The roof
			// and floor perimeter lists come from the arr_part_roof and arr_part_floor columns,
			// matching the names onDialogResult writes.
			RoomListWallII.arr_wall.clear();
			RoomListRoofII.arr_roof.clear();
			RoomListFloorII.arr_floor.clear();
			RoomListPerRoofII.arr_per_roof.clear();
			RoomListPerFloorII.arr_per_floor.clear();
			RoomListSlopeII.arr_slope.clear();
			RoomListSlopeM2II.arr_slope_m2.clear();
			RoomListWallII.arr_wall.addAll(Converter.arrayS(mDBConnector.select(id,tab_name,"arr_wall")));
			RoomListRoofII.arr_roof.addAll(Converter.arrayS(mDBConnector.select(id,tab_name,"arr_roof")));
			RoomListFloorII.arr_floor.addAll(Converter.arrayS(mDBConnector.select(id,tab_name,"arr_floor")));
			RoomListPerRoofII.arr_per_roof.addAll(Converter.arrayP(mDBConnector.select(id,tab_name,"arr_part_roof")));
			RoomListPerFloorII.arr_per_floor.addAll(Converter.arrayP(mDBConnector.select(id,tab_name,"arr_part_floor")));
			RoomListSlopeII.arr_slope.addAll(Converter.arrayP(mDBConnector.select(id,tab_name,"arr_slope")));
			RoomListSlopeM2II.arr_slope_m2.addAll(Converter.arrayS(mDBConnector.select(id,tab_name,"arr_slope_m2")));			
			Result();
			// When opened with a "journal" extra, the screen only produces the report text for the
			// caller's cache and closes without being shown for editing.
			if(getIntent().hasExtra("journal")){
					new MyCache().setJournal("journal",TextJ());
					finish();
			}
		}
		// Also handles a cancel from the ListSave screen opened at start-up with menu set, closing
		// this screen since it was opened only to load a record.
		if(resultCode==RESULT_CANCELED&&getIntent().hasExtra("menu")){
			finish();}
	}
	@Override
	public void onDialogResult(String name, int code, int isNew) {
		// The dialog name becomes the title for every code, including the PDF codes.
		filename=name;
		setTitle(filename);
		if(code==SAVE){
			// Each list is stored as Gson JSON under the column names onActivityResult reads back.
			ContentValues cv = new ContentValues();
			cv.put("date",PrefsUtil.currentTime());
			cv.put("name",filename);
			cv.put("arr_wall",new Gson().toJson(RoomListWallII.arr_wall));
			cv.put("arr_roof",new Gson().toJson(RoomListRoofII.arr_roof));
			cv.put("arr_floor",new Gson().toJson(RoomListFloorII.arr_floor));
			cv.put("arr_part_roof",new Gson().toJson(RoomListPerRoofII.arr_per_roof));
			cv.put("arr_part_floor",new Gson().toJson(RoomListPerFloorII.arr_per_floor));
			cv.put("arr_slope",new Gson().toJson(RoomListSlopeII.arr_slope));
			cv.put("arr_slope_m2",new Gson().toJson(RoomListSlopeM2II.arr_slope_m2));
				if(object_id!=0) cv.put("object",object_id);
					// An isNew of 1 always inserts a new row, even when a record is loaded. Otherwise
					// an existing record is updated and a new one (this.id == -1) is inserted.
					if (isNew==1) {
						this.id=mDBConnector.insert(cv, tab_name);
						ViewUtils.toastLong(ctx , R.string.file_written);
					} else {
						if(this.id==-1) {
							this.id = mDBConnector.insert(cv, tab_name);
							ViewUtils.toastLong(ctx, R.string.file_written);
						} else {
							mDBConnector.update(cv, tab_name, this.id);
							ViewUtils.toastLong(ctx, R.string.file_updated);
						}
					}
			// Marks the data saved so onBackPressed leaves without the exit dialog.
			save=true;
		}
		// Both PDF paths build the same report text; the boolean passed is false for saving and
		// true for sending.
		if(code==SAVE_TO_PDF)
		new SaveToPdfAll(ctx, filename,Path, Text(RoomTextII.TextS(ctx)),false,object_id);
		if(code==SEND_TO_PDF)
			new SaveToPdfAll(ctx, filename, Path, Text(RoomTextII.TextS(ctx)),true,object_id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.room_menu_2, menu);
		// The estimate item is hidden when the preference that disables estimates is on.
		if(PrefsUtil.estimate_vis_disable())menu.findItem(R.id.est).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 mDialogName;
		// A single dialog is created for each menu selection and reports back through
		// onDialogResult.
		mDialogName	= new DialogNameFrag2(this);
		mDialogName.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			case R.id.files:
				startActivity(new Intent(this,
						FileManager.class));
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.save_activity:
				// Save, send and export need at least one nonzero total. The non-short-circuit |
				// checks all seven, with the same result as ||.
				boolean s=s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0;
				if(s){
					// A new record opens the dialog with an empty name; a loaded one passes its
					// name and an extra 1.
					if(id==-1)mDialogName.setArg("",SAVE);else mDialogName.setArg(filename,SAVE,1);
					mDialogName.show();
				}else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.send_text:
				if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0)
					FileUtil.sendText(this,Text(RoomTextII.TextS(this)),Path);
				else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.send_pdf:
				if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
					mDialogName.setArg(filename,SEND_TO_PDF);
					mDialogName.show();
				}else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.save_pdf:
				if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
					mDialogName.setArg(filename,SAVE_TO_PDF);
					mDialogName.show();
				}else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.est:
				if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
				// The report goes into MyCache under "journal" before ListName or ListItemsCons
				// opens.
				new MyCache().setJournal("journal",TextJ());
				startActivity(new Intent(this, ListName.class));
				}else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.calc_plinth_floor:
				// Each plinth item needs a nonzero perimeter and passes it to Plinth as the "l"
				// extra, formatted by DF.num.
				if(per_floor!=0)
					startActivity(new Intent(this, Plinth.class)
							.putExtra("l",DF.num(per_floor)));
				else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.calc_plinth_roof:
				if(per_roof!=0)
					startActivity(new Intent(this, Plinth.class)
							.putExtra("l",DF.num(per_roof)));
				else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.dis_mat:	
				if(s_wall!=0|s_roof!=0|s_floor!=0|per_roof!=0|per_floor!=0|dop_slope!=0|s_slope!=0){
					new MyCache().setJournal("journal",TextJ());
					startActivity(new Intent(ctx, ListItemsCons.class));
				}else ViewUtils.toastLong(this,R.string.error_no_value);
				break;
			case R.id.journal:
				// The chosen record comes back through onActivityResult with LOAD_ACTIVITY.
				startActivityIfNeeded(new Intent(this,ListSave.class).putExtra("table",tab_name), LOAD_ACTIVITY);
				break;
			case R.id.reset:
				// Reset returns to the fresh-start state: no record, unsaved, lists emptied,
				// MyCache cleared. Result then recomputes the totals, which the menu checks and
				// onBackPressed read.
				id = -1;
				filename="";
				save=false;
				setTitle(Path);
				Walls.setText(R.string.square_wall);
				Roof.setText(R.string.square_roof);
				Floor.setText(R.string.square_floor);
				PerRoof.setText(R.string.perimeter_roof);
				PerFloor.setText(R.string.perimeter_floor);
				Slope.setText(R.string.slope_p_m);
				SlopeM2.setText(R.string.slope_m2);
				RoomListWallII.arr_wall.clear();
				RoomListRoofII.arr_roof.clear();
				RoomListFloorII.arr_floor.clear();
				RoomListPerRoofII.arr_per_roof.clear();
				RoomListPerFloorII.arr_per_floor.clear();
				RoomListSlopeII.arr_slope.clear();
				RoomListSlopeM2II.arr_slope_m2.clear();
				new MyCache().clear();
				Result();
		}
		// Returns false for every item, handled or not.
		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the record state is put in the bundle, because the lists are static and are rebuilt
		// in onRestoreInstanceState.
		outState.putString("filename", filename);
		outState.putBoolean("save",save);
		outState.putLong("id",id);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only an empty list is refilled from its MyCache string, so lists that kept their
		// contents are not doubled.
		if(RoomListWallII.arr_wall.size()==0)
			RoomListWallII.arr_wall.addAll(Converter.arrayS(new MyCache().getString("arr_wall")));
		if(RoomListRoofII.arr_roof.size()==0)
			RoomListRoofII.arr_roof.addAll(Converter.arrayS(new MyCache().getString("arr_roof")));
		if(RoomListFloorII.arr_floor.size()==0)
			RoomListFloorII.arr_floor.addAll(Converter.arrayS(new MyCache().getString("arr_floor")));
		if(RoomListPerRoofII.arr_per_roof.size()==0)
			RoomListPerRoofII.arr_per_roof.addAll(Converter.arrayP(new MyCache().getString("arr_per_roof")));
		if(RoomListPerFloorII.arr_per_floor.size()==0)
			RoomListPerFloorII.arr_per_floor.addAll(Converter.arrayP(new MyCache().getString("arr_per_floor")));
		if(RoomListSlopeII.arr_slope.size()==0)
			RoomListSlopeII.arr_slope.addAll(Converter.arrayP(new MyCache().getString("arr_slope")));	
		if(RoomListSlopeM2II.arr_slope_m2.size()==0)
			RoomListSlopeM2II.arr_slope_m2.addAll(Converter.arrayS(new MyCache().getString("arr_slope_m2")));
 		filename = savedInstanceState.getString("filename");
		 save=savedInstanceState.getBoolean("save");
		 id=savedInstanceState.getLong("id");
	}
	
	@Override
	public void onBackPressed() {
		// Because & binds tighter than |, each term is "this total is nonzero and not saved"; any
		// true term opens DialogExit instead of closing.
		if(s_wall!=0&!save|s_roof!=0&!save|s_floor!=0&!save|per_roof!=0&!save|per_floor!=0&!save|(dop_slope!=0&!save)|s_slope!=0&!save)
		new DialogExit().show(getSupportFragmentManager(),"DialogExit");else {
		// Leaving with nothing unsaved also empties MyCache, so its stale lists cannot fill a
		// later session.
		new MyCache().clear();
		finish();}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSave connection opened in onCreate.
		mDBConnector.close();
	}
}
