/*
 * Calculates round timber volume from a diameter in centimetres and a length in metres. It either
 * converts a given volume into a piece count, or a piece count into a volume, with an optional
 * price per piece or per cubic metre. Every edit of the four inputs goes through afterTextChanged
 * into Result, which recomputes and stores the figures that Text, the save dialog and the menu
 * actions read. Calculations are saved to and reloaded from the DBSave table named by tab_name,
 * with recordId -1 meaning no row exists yet. onActivityResult loads a row, onDialogResult writes
 * it or exports a PDF, and a non-zero singleLogVolume serves as the sign that a complete result
 * exists.
 */
package ru.obvador.foreman.calc.timber;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.FilterCM;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Timber extends AppCompatActivity implements TextWatcher, OnDialogClickListener {

Button checkButton, priceButton;
EditText diameterInput, lengthInput, countInput, priceInput;
Spanned cubicPriceLabel, cubicLabel;
TextView currencyLabel, resultView, unitLabel;

NumberFormat twoDigitFormat, threeDigitFormat;
/**
 * volumeInput and pieceInput hold the count field as read in quantity mode and piece mode
 * respectively; radiusSquared first holds the raw diameter and then the squared radius in metres.
 */
double volumeInput = 0, pieceInput, radiusSquared, logLength,
      pieceCount, singleLogVolume, totalVolume,totalSum, unitPrice;
String fileName, quantityLabel, pieceLabel, currency;
public String tab_name;
DBSave dbSave;
/**
 * quantityMode true means the count field is a volume in cubic metres and the result is a piece
 * count; saved is cleared by every text edit and set after a database write or load.
 */
boolean quantityMode, saved, priceByPiece;
long recordId, object_id;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.timber);
    tab_name = getString(R.string.tab_name_timber);
    dbSave = new DBSave(this);
    object_id = getIntent().getLongExtra("object_id", 0);
    
    pieceLabel = getString(R.string.price_sht);
    quantityLabel = getString(R.string.quantity);
    cubicPriceLabel = ViewUtils.fromHtml(getString(R.string.price_kub));
   cubicLabel = ViewUtils.fromHtml(getString(R.string.m3_xml));
   currency = PrefsUtil.currency();

    // Инициализация элементов View
    lengthInput = (EditText) findViewById(R.id.l);
    diameterInput = (EditText) findViewById(R.id.d);
    countInput = (EditText) findViewById(R.id.kol);
    priceInput = (EditText) findViewById(R.id.price);
    checkButton = (Button) findViewById(R.id.check_button1);
    priceButton = (Button) findViewById(R.id.price_button);
    unitLabel = (TextView) findViewById(R.id.text_var);
    resultView = (TextView) findViewById(R.id.res);
    currencyLabel = (TextView) findViewById(R.id.currency);
   	currencyLabel.setText(currency);
    // Only on a fresh start; after recreation these values come back in onRestoreInstanceState.
    // countInput gets 1 here, before the listeners below are attached, so it triggers no
    // calculation.
    if (savedInstanceState == null){
    	// Если экран только запустился
		recordId = -1;
		fileName = "";
		countInput.setText("1");
		unitLabel.setText(cubicLabel);
		quantityMode = true;
		priceButton.setText(cubicPriceLabel);
		priceByPiece = false;
	}
	// Форматы с двумя и тремя знаками после запятой
    twoDigitFormat = NumberFormat.getInstance();
    twoDigitFormat.setMaximumFractionDigits(2);
	threeDigitFormat = NumberFormat.getInstance();
	threeDigitFormat.setMaximumFractionDigits(3);

    lengthInput.addTextChangedListener(new FilterM(lengthInput));
    lengthInput.addTextChangedListener(this);
    diameterInput.addTextChangedListener(new FilterCM(diameterInput));
    diameterInput.addTextChangedListener(this);
    priceInput.addTextChangedListener(new FilterM(priceInput));
    priceInput.addTextChangedListener(this);
    countInput.addTextChangedListener(new FilterM(countInput));
    countInput.addTextChangedListener(this);
    
    // A launching intent that carries ID loads that saved record at once, through the same path as
    // a pick from the saved list.
    if (getIntent().hasExtra("ID")){
    	onActivityResult(1, RESULT_OK, getIntent());
    	saved = true;
    }
    
    // When opened with menu, the saved-records list is shown immediately, and cancelling it
    // finishes this screen through the RESULT_CANCELED branch.
    if (savedInstanceState == null && getIntent().hasExtra("menu")){
		startActivityForResult(new Intent(this, ListSave.class)
		.putExtra("table", tab_name), 1);
			saved = true;
			}    
}
    
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.check_button1:
    	// The mode toggle swaps the button text and derives quantityMode from the new text, so
    	// label and flag stay in step; the price toggle flips priceByPiece, while Result itself
    	// decides per-piece pricing from the price button text.
    	checkButton.setText(checkButton.getText().equals(quantityLabel) ?
        cubicLabel : quantityLabel);
		quantityMode = checkButton.getText().equals(quantityLabel);
		unitLabel.setText(checkButton.getText().equals(quantityLabel) ? 
		cubicLabel : getString(R.string.unit));
        break;
        case R.id.price_button:
    	priceButton.setText(priceButton.getText().equals(pieceLabel) ?
        cubicPriceLabel : pieceLabel);
    	priceByPiece = !priceByPiece;
        break;
    }
Result();
}
public void Result() {
	if (!Ftr.et(diameterInput) && !Ftr.et(lengthInput)
	 && !Ftr.et(countInput)) {
		// Diameter is in centimetres: times 0.01 gives metres, and halving gives the radius.
		// Example: d 20 and l 6 give radiusSquared 0.01 and singleLogVolume 3.14 × 0.01 × 6 =
		// 0.1884 m³.
		radiusSquared = Float.parseFloat(diameterInput.getText().toString());
		logLength = Float.parseFloat(lengthInput.getText().toString());
		unitPrice = Ftr.et(priceInput) ? 0
		 : Float.parseFloat(priceInput.getText().toString());

		radiusSquared = Math.pow((radiusSquared * 0.01) / 2, 2);
		singleLogVolume = 3.14 * radiusSquared * logLength;

		// In quantity mode a count of 1 m³ gives pieceCount 1 / 0.1884 ≈ 5.31; in piece mode a
		// count of 10 gives totalVolume 1.884 m³.
		if(quantityMode) {
			volumeInput = Float.parseFloat(countInput.getText().toString());
			pieceCount = volumeInput/singleLogVolume;
			totalSum = (priceButton.getText().equals(pieceLabel)) ?
			pieceCount * unitPrice : volumeInput * unitPrice;
			resultView.setText(getString(R.string.text_quantity,
			twoDigitFormat.format(pieceCount)));
                } 
		else{
			pieceInput = Float.parseFloat(countInput.getText().toString());
			totalVolume = singleLogVolume * pieceInput;
			totalSum = (priceButton.getText().equals(pieceLabel)) ?
			pieceInput * unitPrice : totalVolume * unitPrice;
			resultView.setText(ViewUtils.fromHtml(getString(R.string.text_volume,
			threeDigitFormat.format(totalVolume))));
                }
		// A zero sum, as with an empty price field, adds no sum line.
		if (totalSum != 0){
			resultView.append(getString(R.string.text_sum_n,
			twoDigitFormat.format(totalSum), currency));
			}
		} 
		else {
		// If any of the three Ftr.et checks holds, the result is cleared and the volume and sum
		// are zeroed.
		resultView.setText("");
		singleLogVolume = 0;
		totalSum = 0;
		}
}

/**
 * Builds the plain-text report: an optional file name header, the length and diameter line, the
 * mode-specific result, and a price and sum line only when totalSum is non-zero. It reads the
 * values left by the last Result call.
 */
public String Text() {
	String fn = fileName.equals("") ? "" : fileName + "\n\n";
	String js = (totalSum == 0) ? "" : "\n" + priceButton.getText()
	.toString() + ": "+ priceInput.getText().toString()
	 + " " + currency + getString(R.string.text_sum_n,
	 twoDigitFormat.format(totalSum), currency);

	String ea = quantityMode ? getString(R.string.timber_text,
	threeDigitFormat.format(volumeInput),
	twoDigitFormat.format(pieceCount)) + js
	: getString(R.string.timber_text1,
	twoDigitFormat.format(pieceInput),
	threeDigitFormat.format(totalVolume)) + js;
	return fn + getString(R.string.text_timber, lengthInput.getText(),
	diameterInput.getText()) + ea;
    }
	
/**
 * Two entries, the calculation title and then the report, which is the form written to the journal
 * cache.
 */
public ArrayList TextJ(){
	ArrayList<String> list = new ArrayList<String>();
	list.add(getString(R.string.round_timbers));
	list.add(Text());
	return list;
}

@Override
public void onDialogResult(String name, int requestCode, int mode) {
	fileName = name;
	setTitle(fileName);
	if (requestCode == 0) {
	// The mode is stored as the button label text, and onActivityResult compares it with
	// quantityLabel to restore the mode.
	String rb = quantityMode ? quantityLabel : String.valueOf(cubicLabel);

	ContentValues cv = new ContentValues();
	cv.put("date", PrefsUtil.currentTime());
	cv.put("name", fileName);
	cv.put("l", lengthInput.getText().toString());
	cv.put("d", diameterInput.getText().toString());
	cv.put("quantity", countInput.getText().toString());
	cv.put("rb", rb);
	cv.put("price", priceInput.getText().toString());
	cv.put("price_pos", priceButton.getText().toString());
	if (object_id != 0) cv.put("object", object_id);
	// recordId -1 means this calculation has no row yet, so the first save inserts it and keeps
	// the new id, and later saves update that row.
	if (recordId == -1){
		// индекс записи
		recordId = dbSave.insert(cv, tab_name);
		Toast.makeText(this, R.string.file_written,
		    Toast.LENGTH_LONG).show();
		} 
		else {
    	dbSave.update(cv, tab_name, recordId);
			Toast.makeText(this, R.string.file_updated,
			    Toast.LENGTH_LONG).show();
			}
	        saved = true;
	    }
	  		if (requestCode == 2){
	  			new SaveToPdfAll(this, fileName, getString(R.string.round_timbers),
	  			Text(), true, object_id);
	  		}
	  		if (requestCode == 3){
	  			new SaveToPdfAll(this, fileName, getString(R.string.round_timbers),
	  			Text(), false, object_id);
	  		}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
	if (resultCode == RESULT_OK){
	// Removing menu keeps a later cancelled pick from the list from finishing this screen.
	if (requestCode == 1) {
		getIntent().removeExtra("menu");
		// принимаем индекс нажатой позиции списка и ищем соответствующую запись
		recordId = data.getLongExtra("ID", 0);
		fileName = dbSave.select(recordId, tab_name, "name");
		setTitle(fileName);
		// Each setText fires afterTextChanged and recomputes with the previous modes, so Result
		// runs again below once both modes are loaded. saved is set only after all the edits
		// because each edit clears it.
		lengthInput.setText(dbSave.select(recordId, tab_name, "l"));
		diameterInput.setText(dbSave.select(recordId, tab_name, "d"));
		countInput.setText(dbSave.select(recordId, tab_name, "quantity"));
		if (dbSave.select(recordId, tab_name, "rb").equals(quantityLabel)) {
			checkButton.setText(quantityLabel);
			quantityMode = true;
			unitLabel.setText(cubicLabel);
			}
		else {
			checkButton.setText(cubicLabel);
			quantityMode = false;
			unitLabel.setText(getString(R.string.unit));
			}

		priceInput.setText(dbSave.select(recordId, tab_name, "price"));
		// Установка цена за шт./за кубатуру
		if (dbSave.select(recordId, tab_name, "price_pos")
		.equals(pieceLabel)) {
			priceButton.setText(pieceLabel);
			priceByPiece = true;
			}
		else {
    	    priceButton.setText(cubicPriceLabel);
			priceByPiece = false;
			}
	    Result();
	    saved = true;

		// Записываем в кэш полученный результат
		// The journal takes the text from the cache once this screen finishes.
		if(getIntent().hasExtra("journal")){
			new MyCache().setJournal("journal", TextJ());
			finish();
		}

	    }
	}
	// When this screen was opened only to pick a record, cancelling the list closes it.
	if (resultCode == RESULT_CANCELED){
		if(getIntent().hasExtra("menu")){
			finish();
		}
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.save_menu, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The dialog is built for every item but shown only for the save and PDF actions.
    DialogNameFrag2 frag = new DialogNameFrag2(this);
    frag.setOnDialogClickListener(this);
    switch (item.getItemId()) {
    // Each setText below recomputes through afterTextChanged; zeroing singleLogVolume and the
    // final Result leave the save and send items reporting no value.
    case R.id.reset:
    	// clear all text field
		recordId = -1;
		fileName = "";
		saved = false;
		setTitle(R.string.title_round_logs);
		diameterInput.setText("");
		lengthInput.setText("");
		countInput.setText("1");
		priceInput.setText("");
		singleLogVolume = 0;
		Result();
        return false;

    case R.id.calc:
    	new CalcVar(this);
    	return false;
    	
    case R.id.save_activity:
		// singleLogVolume is non-zero only after a complete calculation, so this guard and the
		// matching ones below refuse to save or send an empty result.
		if (singleLogVolume != 0) {
			frag.setArg(fileName, 0);
			frag.show();
		}
		else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();;
    	return false;
    	
    case R.id.save_pdf:
		if (singleLogVolume != 0) {
			frag.setArg(fileName, 3);
			frag.show();
		}
		else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();;
		return false;

    case R.id.send_pdf:
        if (singleLogVolume != 0) {
            frag.setArg(fileName, 2);
            frag.show();
        }
        else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();;
        return false;
        
    case R.id.send_text:
        if (singleLogVolume != 0) {
        	FileUtil.sendText(this, Text(), getString(R.string.round_timbers));
        }
        else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();;
        return false;

    case R.id.est:
        if (singleLogVolume != 0) {
        	//Записываем в кэш полученные результаты
        	new MyCache().setJournal("journal", TextJ());
        	startActivity(new Intent(this, ListName.class));
        }
        else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();;
        return false;
         
    case R.id.journal:
    	startActivityForResult(new Intent(this, ListSave.class)
		.putExtra("table", tab_name), 1);
    	return false;
    	
    default:
        return false;
    }
}

@Override
public void onBackPressed(){
	// Leaving with an unsaved result asks through DialogExit; otherwise the screen closes
	// directly.
	if ((singleLogVolume != 0) & (!saved)){
		new DialogExit().show(getSupportFragmentManager(), "DialogExit");		}
	else finish();
}

@Override
protected void onDestroy(){
	super.onDestroy();
	// The database helper opened in onCreate is closed together with the activity.
	dbSave.close();}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Only the modes and the record state are stored here; the field texts are restored by the
	// views themselves.
	outState.putBoolean("ko", quantityMode);
	outState.putBoolean("price_unit", priceByPiece);
	outState.putString("filename", (fileName));
	outState.putBoolean("save", saved);
	outState.putLong("id", recordId);
	}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	//Обработчики кнопок КолШт/КолМ3 и цена за шт/за кубатуру
	quantityMode = savedInstanceState.getBoolean("ko");
	priceByPiece = savedInstanceState.getBoolean("price_unit");
	//Установка значений на кнопках
    checkButton.setText(quantityMode ? quantityLabel : cubicLabel);
    priceButton.setText(priceByPiece ? pieceLabel : cubicPriceLabel);
    unitLabel.setText(quantityMode ? cubicLabel : getString(R.string.unit));

   // saved is read back after super.onRestoreInstanceState, because the restored field texts fire
   // afterTextChanged there and would otherwise leave it false.
   fileName = savedInstanceState.getString("filename");
   saved = savedInstanceState.getBoolean("save");
   recordId = savedInstanceState.getLong("id");
   Result();
}

	/**
	 * Every change in any of the four fields marks the calculation unsaved and recomputes it.
	 */
	public void afterTextChanged(Editable s) {
		saved = false;
		Result();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
