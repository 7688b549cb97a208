/*
 * Runs a room area calculator that reads length, width and height from three input fields and
 * shows wall, ceiling and floor areas, both perimeters and slope values, each adjusted by entries
 * from separate list screens. Those screens and this activity share data through the public static
 * floats below and the static lists of the RoomList classes; Res reads the lists, and Result runs
 * on resume and on every edit. Menu actions that need data check s_wall first. The dialogs and
 * record lists they open return through onActivityResult under request codes 0 to 3, which save to
 * or load from a DBSave table or write a PDF.
 */
package ru.obvador.foreman.room;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.gyps.GypsRoof;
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

/**
 * Implements TextWatcher itself so that one listener can recompute the output for all three
 * dimension fields.
 */
public class Room extends AppCompatActivity implements TextWatcher
{

    EditText lengthField,widthField,heightField;
    TextView resultView;
    /**
     * Uses the default locale with at most two fraction digits, and only formats the numbers shown
     * on screen.
     */
    NumberFormat numberFormat;
    /**
     * Always uses '.' as the separator for values passed as extras to other calculators; with
     * pattern "0.##", 3.456 becomes "3.46" and 2.0 becomes "2".
     */
    DecimalFormat decimalFormat;
    DecimalFormatSymbols decimalSymbols;
    String fileName, tableName;
    /**
     * True when the shown data matches a stored record or a save has just run; onBackPressed only
     * offers the exit dialog when it is false.
     */
    boolean saved;
    /**
     * -1 means no database row yet, so the next save inserts. Any other value makes the save
     * update that row.
     */
    long recordId;
    DBSave db;

    /**
     * Static, so these values outlive this activity instance and stay readable from other classes.
     * Only l, w, h and s_wall are zeroed on a fresh start or reset; Res recomputes the rest.
     */
    public static float l, w, h,
            s_wall, s_roof, s_floor, s_slope,
            per_roof, per_floor,
            dop_wall, min_wall, dop_roof, min_roof,
            dop_floor, min_floor, dop_per_roof, min_per_roof,
            dop_per_floor, min_per_floor, dop_slope ;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        // Every view lookup and listener registration below needs the layout to be set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room);

        tableName = getString(R.string.tab_name_room);

        // Takes a new locale-dependent formatter for display only; saving and extras never use it.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        decimalSymbols = DecimalFormatSymbols.getInstance();
        // Sets the separator on this symbols object before the DecimalFormat is built, so the
        // format keeps '.' whatever the device locale.
        decimalSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", decimalSymbols);
                
		lengthField = findViewById(R.id.l);
		widthField = findViewById(R.id.w);
		heightField = findViewById(R.id.h);
        resultView = findViewById(R.id.res);

		// FilterM is added before this activity for each field, and TextView calls watchers in the
		// order added, so the filter sees each change before Result runs.
		lengthField.addTextChangedListener(new FilterM(lengthField));
		lengthField.addTextChangedListener(this);
		widthField.addTextChangedListener(new FilterM(widthField));
		widthField.addTextChangedListener(this);
		heightField.addTextChangedListener(new FilterM(heightField));
		heightField.addTextChangedListener(this);

        // The helper opened here is closed in onDestroy.
        db = new DBSave(this);

		// Only a fresh start clears the static lists; otherwise a previous room's entries would
		// carry over because they outlive the activity. On recreation the lists and values are
		// restored in onRestoreInstanceState instead.
		if(savedInstanceState == null)
        {
            recordId = -1;
            fileName = "";
			RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
			RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();

            h = 0;
            w = 0;
            l = 0;
            s_wall = 0;
        }

		// Reuses the open-record branch (case 1) of onActivityResult with the launching intent,
		// which carries the "ID" extra. saved is set because the fields now match a stored row.
		if(savedInstanceState == null && getIntent().hasExtra("ID"))
		{
			onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
		}

        // The "menu" extra opens the record list at once. If that list is cancelled, the check at
        // the end of onActivityResult finishes this activity.
        if(savedInstanceState == null && getIntent().hasExtra("menu"))
        {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tableName),1);
            saved = true;
        }
    }

    /**
     * Layout click handler; like the other list openers below, it treats a zero wall area as "no
     * dimensions entered" and shows an error toast instead.
     */
    public void walls(View view)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListWall.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void roof(View view)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListRoof.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void floor(View view)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListFloor.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void per_roof(View v)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListPerRoof.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void per_floor(View v)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListPerFloor.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void slope(View v)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListSlope.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    public void slopeM2(View v)
    {
        if(s_wall != 0)
            startActivity(new Intent(this, RoomListSlopeM2.class));
        else
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
    }

    /**
     * Returning from a list screen lands here, so the output is rebuilt from any list entries
     * changed there.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Result();
    }

	/**
	 * For each list, the static list is used when it is not null; otherwise its value is parsed
	 * from the Cache string under the same key. Each Dop result is added to its base value and
	 * each Min result is subtracted in the formulas below.
	 */
	public void Res()
	{
		dop_wall = RoomListWall.arr_wall == null? Partitions.Dop(Converter.arr(new Cache(this).getString("arr_wall"))): Partitions.Dop(RoomListWall.arr_wall);
		min_wall = RoomListWall.arr_wall == null? Partitions.Min(Converter.arr(new Cache(this).getString("arr_wall"))): Partitions.Min(RoomListWall.arr_wall);

		dop_roof = RoomListRoof.arr_roof == null? Partitions.Dop(Converter.arr(new Cache(this).getString("arr_roof"))): Partitions.Dop(RoomListRoof.arr_roof);
		min_roof = RoomListRoof.arr_roof == null? Partitions.Min(Converter.arr(new Cache(this).getString("arr_roof"))): Partitions.Min(RoomListRoof.arr_roof);

		dop_floor = RoomListFloor.arr_floor == null? Partitions.Dop(Converter.arr(new Cache(this).getString("arr_floor"))): Partitions.Dop(RoomListFloor.arr_floor);
		min_floor = RoomListFloor.arr_floor == null? Partitions.Min(Converter.arr(new Cache(this).getString("arr_floor"))): Partitions.Min(RoomListFloor.arr_floor);

		dop_per_roof = RoomListPerRoof.arr_per_roof == null? Partitions.DopPer(Converter.arr_per(new Cache(this).getString("arr_per_roof"))): Partitions.DopPer(RoomListPerRoof.arr_per_roof);
		min_per_roof = RoomListPerRoof.arr_per_roof == null? Partitions.MinPer(Converter.arr_per(new Cache(this).getString("arr_per_roof"))): Partitions.MinPer(RoomListPerRoof.arr_per_roof);

		dop_per_floor = RoomListPerFloor.arr_per_floor == null? Partitions.DopPer(Converter.arr_per(new Cache(this).getString("arr_per_floor"))): Partitions.DopPer(RoomListPerFloor.arr_per_floor);
		min_per_floor = RoomListPerFloor.arr_per_floor == null? Partitions.MinPer(Converter.arr_per(new Cache(this).getString("arr_per_floor"))): Partitions.MinPer(RoomListPerFloor.arr_per_floor);

        // The slope entry only has an added value; nothing is subtracted for it.
        dop_slope = RoomListSlope.arr_slope == null? Partitions.DopPer(Converter.arr_per(new Cache(this).getString("arr_slope"))): Partitions.DopPer(RoomListSlope.arr_slope);

        // s_slope comes only from its list through Partitions.Dop, not from the room dimensions.
        s_slope = RoomListSlopeM2.arr_slope_m2 == null? Partitions.Dop(Converter.arr(new Cache(this).getString("arr_slope_m2"))): Partitions.Dop(RoomListSlopeM2.arr_slope_m2);

        // Perimeter times height; for l=4, w=3, h=2.5 with dop_wall=2 and min_wall=1.5:
        // (4+3)*2=14, 14*2.5=35, 35+2-1.5=35.5.
        s_wall = ((l + w) * 2) * h + dop_wall - min_wall;
		// Floor plan area; with l=4 and w=3 the base is 12 before the ceiling adjustments. The
		// floor uses the same base on the next line.
		s_roof = l*w + dop_roof - min_roof;
		s_floor = l*w + dop_floor - min_floor;
		// Both perimeters share the base (l+w)*2, 14 for the example above, with separate
		// adjustments.
		per_roof = (l+w)*2 + dop_per_roof - min_per_roof;
		per_floor = (l+w)*2 + dop_per_floor - min_per_floor;
	}

    /**
     * Recomputes and redraws the output. Parsing happens only when the Ftr.et check returns false
     * for all three fields; in any other case the output is just cleared.
     */
    public void Result()
	{
        if(!Ftr.et(lengthField) && !Ftr.et(widthField) && !Ftr.et(heightField))
		{
			l = Float.parseFloat(lengthField.getText().toString());
			w = Float.parseFloat(widthField.getText().toString());
			h = Float.parseFloat(heightField.getText().toString());
			Res();
			// The view is cleared before anything is written, and each line below is added only
			// when its value is nonzero, so zero adjustments never appear.
			resultView.setText("");

            if(s_wall != 0)
            {
                // The wall line uses setText rather than append, which also resets the view. Later
                // lines reuse templates 4/5 for added/subtracted area and 8/9 for perimeter
                // adjustments.
                resultView.setText(Span.fromHtml(getString(R.string.room_txt1, numberFormat.format(s_wall))));
                resultView.append("\n");
            }
            if(dop_wall != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt4, numberFormat.format(dop_wall))));
                resultView.append("\n");
            }
            if(min_wall != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt5, numberFormat.format(min_wall))));
                resultView.append("\n");
            }
            if(s_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt2, numberFormat.format(s_roof))));
                resultView.append("\n");
            }
            if(dop_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt4, numberFormat.format(dop_roof))));
                resultView.append("\n");
            }
            if(min_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt5, numberFormat.format(min_roof))));
                resultView.append("\n");
            }
            if(s_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt3, numberFormat.format(s_floor))));
                resultView.append("\n");
            }
            if(dop_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt4, numberFormat.format(dop_floor))));
                resultView.append("\n");
            }
            if(min_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt5, numberFormat.format(min_floor))));
                resultView.append("\n");
            }
            if(per_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt6, numberFormat.format(per_roof))));
                resultView.append("\n");
            }
            if(dop_per_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt8, numberFormat.format(dop_per_roof))));
                resultView.append("\n");
            }
            if(min_per_roof != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt9, numberFormat.format(min_per_roof))));
                resultView.append("\n");
            }
            if(per_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt7, numberFormat.format(per_floor))));
                resultView.append("\n");
            }
            if(dop_per_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt8, numberFormat.format(dop_per_floor))));
                resultView.append("\n");
            }
            if(min_per_floor != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt9, numberFormat.format(min_per_floor))));
                resultView.append("\n");
            }
            if(dop_slope != 0)
            {
                resultView.append(Span.fromHtml(getString(R.string.room_txt10, numberFormat.format(dop_slope))));
                resultView.append("\n");
            }
            // The last line gets no trailing newline.
            if(s_slope != 0)
                resultView.append(Span.fromHtml(getString(R.string.room_txt11, numberFormat.format(s_slope))));
		}
		else
            resultView.setText("");
    }

	/**
	 * Joins lines into the text body, prefixed by fileName and a blank line when a name is set.
	 * For fileName "Kitchen" and entries "a", "b" it returns "Kitchen\n\na\nb\n".
	 */
	public String Text(ArrayList<String> mText)
	{
        StringBuilder builder = new StringBuilder();
        builder.append(fileName.equals("")? "": fileName + "\n\n");
        for (int i = 0; i < mText.size(); i++)
            builder.append(mText.get(i)).append("\n");
        return builder.toString();
	}
	
	/**
	 * Returns a two-element list: the room title string first, then the full text body. It is
	 * stored in Cache under "journal" before the materials, estimate or journal screens open.
	 */
	public ArrayList TextJ()
	{
        ArrayList journal = new ArrayList();
        journal.add(getString(R.string.square_room));
        journal.add(Text(RoomText.TextS(this)));
		return journal;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 0 is the save-name dialog, 1 is the record list or a direct open, 2 is
		// the PDF-send name dialog, and 3 is the PDF-file name dialog.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) 
        {
			switch(requestCode)
			{
				case 0:
					// Диалог сохранения
                    fileName = data.getStringExtra("filename");
					// The date is formatted with the English locale, so the stored text does not
					// depend on the device language.
					String currentDateTimeString = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
					ContentValues cv = new ContentValues();
					cv.put("date",currentDateTimeString);
					cv.put("name",fileName);
					cv.put("l",l);
					cv.put("w",w);
					cv.put("h",h);
                    // Area-style lists are serialized with Converter.arr, and perimeter and slope
                    // lists with Converter.arr_per, under the column names the load branch reads
                    // back.
                    cv.put("arr_wall", Converter.arr(RoomListWall.arr_wall));
                    cv.put("arr_roof", Converter.arr(RoomListRoof.arr_roof));
                    cv.put("arr_floor", Converter.arr(RoomListFloor.arr_floor));
                    cv.put("arr_part_roof", Converter.arr_per(RoomListPerRoof.arr_per_roof));
                    cv.put("arr_part_floor", Converter.arr_per(RoomListPerFloor.arr_per_floor));
                    cv.put("arr_slope", Converter.arr_per(RoomListSlope.arr_slope));
                    cv.put("arr_slope_m2", Converter.arr(RoomListSlopeM2.arr_slope_m2));

                    // After the first insert the row id is read back with Last, so later saves of
                    // the same session update that row instead of adding new ones.
                    if (recordId == -1) {
                        db.insert(cv, tableName);
                        recordId = db.Last(tableName);
                        Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                    } else {
                        db.update(cv, tableName, recordId);
                        Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                    }
					saved = true;
					// A backup is started after every successful insert or update.
					new AutoBackup(this, true);
                    break;

				case 1: // Диалог открытия
                    // Removing "menu" here means a later cancel from the record list no longer
                    // finishes this activity.
                    getIntent( ).removeExtra("menu");
					// Uses 0 when the intent has no "ID" extra.
					recordId = data.getLongExtra("ID", 0);
					fileName = db.select(recordId , tableName, "name");
                    setTitle(fileName);
                    // Each setText triggers afterTextChanged and a Result run before the lists are
                    // reloaded. The explicit Result call after the reload recomputes with the
                    // stored entries.
                    lengthField.setText(db.select(recordId, tableName, "l"));
                    widthField.setText(db.select(recordId, tableName, "w"));
                    heightField.setText(db.select(recordId, tableName, "h"));

                    // Clearing before addAll keeps entries of the previously shown room from
                    // merging into the loaded one.
                    RoomListWall.arr_wall.clear();
                    RoomListRoof.arr_roof.clear();
                    RoomListFloor.arr_floor.clear();
                    RoomListPerRoof.arr_per_roof.clear();
                    RoomListPerFloor.arr_per_floor.clear();
                    RoomListSlope.arr_slope.clear();
                    RoomListSlopeM2.arr_slope_m2.clear();

                    RoomListWall.arr_wall.addAll(Converter.arr(db.select(recordId, tableName, "arr_wall")));
                    RoomListRoof.arr_roof.addAll(Converter.arr(db.select(recordId, tableName, "arr_roof")));
                    RoomListFloor.arr_floor.addAll(Converter.arr(db.select(recordId, tableName, "arr_floor")));
                    RoomListPerRoof.arr_per_roof.addAll(Converter.arr_per(db.select(recordId, tableName, "arr_part_roof")));
                    RoomListPerFloor.arr_per_floor.addAll(Converter.arr_per(db.select(recordId, tableName, "arr_part_floor")));
                    RoomListSlope.arr_slope.addAll(Converter.arr_per(db.select(recordId, tableName, "arr_slope")));
                    RoomListSlopeM2.arr_slope_m2.addAll(Converter.arr(db.select(recordId, tableName, "arr_slope_m2")));

                    Result();
                    // With the "journal" extra, the loaded record's text is cached, and the
                    // activity whose class name is in that extra is started with CLEAR_TOP and the
                    // passed ids. This activity then finishes even when the class is not found and
                    // only the stack trace is printed.
                    if(getIntent().hasExtra("journal"))
                    {
                        new Cache(this).setArray("journal", TextJ());

                        try {
                            startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                    .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                    .putExtra("id", getIntent().getLongExtra("id", 0))
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    break;

				case 2: // Отправить pdf
                    // Cases 2 and 3 differ only in the last boolean passed to SaveToPdfAll. The
                    // name typed in the dialog also becomes the current fileName.
                    fileName = data.getStringExtra("filename");
                    new SaveToPdfAll(this, fileName, getString(R.string.square_room), Text(RoomText.TextS(this)), true);
					break;
					
				case 3:  //сохранить PDF в файл
                    fileName = data.getStringExtra("filename");
                    new SaveToPdfAll(this, fileName, getString(R.string.square_room), Text(RoomText.TextS(this)), false);
					break;
            }
        }
		// Applies when the record list opened from onCreate through "menu" is cancelled before a
		// record is chosen.
		if(resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
			finish();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        getMenuInflater().inflate(R.menu.room_menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Every item except calc, journal and reset first requires a nonzero wall area. The method
        // returns false for all items.
        switch(item.getItemId()){
            case R.id.dis_mat:
                // Caches the text before ListItems opens.
                if(s_wall != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListItems.class));
                }
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.calc:
				new CalcVar(this);
                break;
            case R.id.smeta_work:
                if(s_wall != 0){
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // Passes length and width to GypsRoof as '.'-separated strings.
            case R.id.calc_gyps_roof:
                if(s_wall != 0)
				startActivity(new Intent(this, GypsRoof.class)
                        .putExtra("l", decimalFormat.format(l))
                        .putExtra("w", decimalFormat.format(w)));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // The floor plinth calculator receives the adjusted floor perimeter; the ceiling one
            // below receives per_roof.
            case R.id.calc_plinth_floor:
                if(s_wall != 0)
                    startActivity(new Intent(this, Plinth.class).putExtra("l", decimalFormat.format(per_floor)));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.calc_plinth_roof:
                if(s_wall != 0)
                    startActivity(new Intent(this, Plinth.class).putExtra("l", decimalFormat.format(per_roof)));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
			// The name dialog is prefilled with the current name. Its result comes back as request
			// code 0.
			case R.id.save_activity:
                if(s_wall != 0)
					startActivityForResult(new Intent(this, DialogName.class).putExtra("filename", fileName),0);
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.journal:
				// Список выполненных работ
				Intent intent = new Intent(this, ListSave.class);
				intent.putExtra("table", tableName);
				startActivityForResult(intent,1);
                break;
            case R.id.send_txt:
                if(s_wall != 0)
                    new Send(this, Text(RoomText.TextS(this)), getString(R.string.square_room));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
			case R.id.send_pdf:
                if(s_wall != 0)
                    startActivityForResult(new Intent(this, DialogName.class).putExtra("filename", fileName), 2);
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
			case R.id.save_pdf:
                if(s_wall != 0)
                    startActivityForResult(new Intent(this, DialogName.class).putExtra("filename", fileName), 3);
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // Clearing the fields fires the watcher, and the lists and Cache are emptied too. The
            // final Result call then runs with empty fields and clears the output.
            case R.id.reset:  // Сброс
                recordId = -1;
				fileName="";
                saved = false;
                setTitle(R.string.title_room);
				lengthField.setText("");
				widthField.setText("");
				heightField.setText("");

				RoomListWall.arr_wall.clear();
                RoomListRoof.arr_roof.clear();
                RoomListFloor.arr_floor.clear();
                RoomListPerRoof.arr_per_roof.clear();
                RoomListPerFloor.arr_per_floor.clear();
				RoomListSlope.arr_slope.clear();
                RoomListSlopeM2.arr_slope_m2.clear();
                new Cache(this).clear();

				h = 0;
				w = 0;
				l = 0;
                s_wall = 0;
				Result();
                break;
        }
        return false;
    }

	@Override
	public void afterTextChanged(Editable sait) {Result();}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

    /**
     * Saves the field texts, every computed value, the name, the saved flag and the row id. The
     * static lists are not put in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("L", lengthField.getText().toString());
        outState.putString("W", widthField.getText().toString());
        outState.putString("H", heightField.getText().toString());

        outState.putFloat("s_wall", s_wall);
        outState.putFloat("s_floor", s_floor);
        outState.putFloat("s_roof", s_roof);
        outState.putFloat("per_roof", per_roof);
        outState.putFloat("per_floor", per_floor);
        outState.putFloat("dop_wall", dop_wall);
        outState.putFloat("min_wall", min_wall);
        outState.putFloat("dop_roof", dop_roof);
        outState.putFloat("min_roof", min_roof);
        outState.putFloat("dop_floor", dop_floor);
        outState.putFloat("min_floor", min_floor);
        outState.putFloat("dop_per_roof", dop_per_roof);
        outState.putFloat("min_per_roof", min_per_roof);
        outState.putFloat("dop_per_floor", dop_per_floor);
        outState.putFloat("min_per_floor", min_per_floor);
        outState.putFloat("dop_slope", dop_slope);
        outState.putFloat("s_slope", s_slope);

        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring the texts fires the watcher and recomputes the values, and the saved floats
        // are then assigned over them.
        lengthField.setText(savedInstanceState.getString("L"));
        widthField.setText(savedInstanceState.getString("W"));
        heightField.setText(savedInstanceState.getString("H"));

        s_wall = savedInstanceState.getFloat("s_wall");
        s_floor = savedInstanceState.getFloat("s_floor");
        s_roof = savedInstanceState.getFloat("s_roof");
        per_roof = savedInstanceState.getFloat("per_roof");
        per_floor = savedInstanceState.getFloat("per_floor");
        dop_wall = savedInstanceState.getFloat("dop_wall");
        min_wall = savedInstanceState.getFloat("min_wall");
        dop_roof = savedInstanceState.getFloat("dop_roof");
        min_roof = savedInstanceState.getFloat("min_roof");
        dop_floor = savedInstanceState.getFloat("dop_floor");
        min_floor = savedInstanceState.getFloat("min_floor");
        dop_per_roof = savedInstanceState.getFloat("dop_per_roof");
        min_per_roof = savedInstanceState.getFloat("min_per_roof");
        dop_per_floor = savedInstanceState.getFloat("dop_per_floor");
        min_per_floor = savedInstanceState.getFloat("min_per_floor");
        dop_slope = savedInstanceState.getFloat("dop_slope");
        s_slope = savedInstanceState.getFloat("s_slope");

        // An empty static list is refilled from the Cache string under its key, for each of the
        // seven lists.
        if(RoomListWall.arr_wall.size() == 0 | RoomListWall.arr_wall == null)
            RoomListWall.arr_wall.addAll(Converter.arr(new Cache(this).getString("arr_wall")));
        if(RoomListRoof.arr_roof.size() == 0 | RoomListRoof.arr_roof == null)
            RoomListRoof.arr_roof.addAll(Converter.arr(new Cache(this).getString("arr_roof")));
        if(RoomListFloor.arr_floor.size() == 0 | RoomListFloor.arr_floor == null)
            RoomListFloor.arr_floor.addAll(Converter.arr(new Cache(this).getString("arr_floor")));
        if(RoomListPerRoof.arr_per_roof.size() == 0 | RoomListPerRoof.arr_per_roof == null)
            RoomListPerRoof.arr_per_roof.addAll(Converter.arr(new Cache(this).getString("arr_per_roof")));
        if(RoomListPerFloor.arr_per_floor.size() == 0 | RoomListPerFloor.arr_per_floor == null)
            RoomListPerFloor.arr_per_floor.addAll(Converter.arr(new Cache(this).getString("arr_per_floor")));
        if(RoomListSlope.arr_slope.size() == 0 | RoomListSlope.arr_slope == null)
            RoomListSlope.arr_slope.addAll(Converter.arr(new Cache(this).getString("arr_slope")));
        if(RoomListSlopeM2.arr_slope_m2.size() == 0 | RoomListSlopeM2.arr_slope_m2 == null)
            RoomListSlopeM2.arr_slope_m2.addAll(Converter.arr(new Cache(this).getString("arr_slope_m2")));

        // Restored last so the row id and saved flag match the state before recreation.
        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
    }

    @Override
    public void onBackPressed() {
	    // Shows DialogExit only when a room has been calculated and not saved. Otherwise the
	    // cached lists are cleared and the activity closes.
	    if(s_wall != 0 & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
	    else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper created in onCreate.
        db.close();
    }
}
