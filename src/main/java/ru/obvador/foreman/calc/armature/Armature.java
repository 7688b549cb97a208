/*
 * Computes reinforcement bar figures from a diameter choice, a bar length and either a total
 * weight in tonnes or a bar count, plus an optional price, and can save, reload, export or share
 * the result. Every input edit, spinner pick or mode toggle runs Result(), which refreshes the
 * on-screen text and the fields a, k, kol, vob, ed, p, sum and v. addV(), Text() and the menu
 * actions later read those fields. The flag ko picks the mode (true: K holds tonnes, false: K
 * holds a piece count), and price_unit picks per-piece or per-tonne pricing. Records go through
 * DBSave under the table named by tab_name; onDialogResult writes them and onActivityResult reads
 * them back using the same column names.
 */
package ru.obvador.foreman.calc.armature;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.TRes;
import ru.obvador.foreman.calc.adapters.TypeRes;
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Armature extends BaseActivity implements TextWatcher, OnDialogClickListener{

	EditText K,L,Price;
	Spinner d_arm;
	Button checkButton1,priceButton;
	TextView Curr,text_var,result;
	/**
	 * These are results shared between Result(), addV(), Text() and the menu checks; v is nonzero
	 * only after a computation with a nonzero length.
	 */
	double a,d,ed,k,kol,l,p,price,sum,v,vob;
	String currency,filename,Path,txt_price_sht,txt_quantity,txt_price_w,txt_weight,txt_t;
	/**
	 * ko is true when K is a weight in tonnes, and price_unit is true for a per-piece price. save
	 * is true when the inputs match what was last saved or loaded, which suppresses the exit
	 * prompt.
	 */
	boolean ko,price_unit,save;
	/**
	 * These are parallel tables indexed by spinner position: d_arm_for_w holds the bar diameter,
	 * and d_weight_arm_m holds the kilograms per metre of that bar (Result multiplies it by a
	 * length to get kilograms). Both have 17 entries, so the spinner must not offer more
	 * positions.
	 */
	double[]d_arm_for_w={5.5,6,8,10,12,14,16,18,20,22,25,28,32,36,40,45,50};
    double[]d_weight_arm_m={0.187,0.222,0.395,0.617,0.888,1.210,1.580,2.000,2.470,2.980,3.850,4.830,6.310,7.990,9.870,12.480,15.410};
	public String tab_name;
    DBSave mDBConnector;
    Context ctx;
	/**
	 * id is the loaded or saved row, or -1 for none; object_id comes from the launching intent and
	 * is written into saved rows when it is nonzero.
	 */
	long id,object_id;
	String[]arr_d;
	/**
	 * LOAD_ACTIVITY is the request code for the record picker; the other three are dialog codes
	 * passed to DialogNameFrag2 and returned in onDialogResult.
	 */
	private static final int LOAD_ACTIVITY = 1;
	private static final int SAVE = 0;
	private static final int SEND_TO_PDF = 2;
	private static final int SAVE_TO_PDF = 3;	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armature);
        ctx = this;
        tab_name = "armature";
        Path =getString(Names_num.armature.getName());
        object_id=getIntent().getLongExtra("object_id",0);
        mDBConnector=new DBSave(this);
		
		txt_price_sht = getString(R.string.price_piece);
        txt_quantity = getString(R.string.quantity);
        txt_price_w = getString(R.string.price_tonna);
		txt_weight = getString(R.string.weight);
		txt_t=getString(R.string.unit_t_);

		currency = PrefsUtil.currency();

		d_arm=findViewById(R.id.d_arm_spin);
		L=findViewById(R.id.l);
		K=findViewById(R.id.kol);
		Price=findViewById(R.id.price);
		checkButton1=findViewById(R.id.check_button1);
		priceButton=findViewById(R.id.price_button);
		text_var=findViewById(R.id.text_var);		
		result=findViewById(R.id.res);
		Curr=findViewById(R.id.currency);
		Curr.setText(currency);
		
		arr_d = getResources().getStringArray(R.array.spin_d_arm);
			ArrayAdapter<String> adapter_d = new ArrayAdapter<>(this, R.layout.spinner_list_item, R.id.text_spin, arr_d);
			d_arm.setAdapter(adapter_d);
			d_arm.setOnItemSelectedListener(itemListener);

		// Defaults apply only on a fresh start; after recreation, onRestoreInstanceState rebuilds
		// the flags and labels instead.
		if(savedInstanceState==null){
			id=-1;
			filename="";
			// Position 3 selects diameter 10, which weighs 0.617 kg per metre.
			d_arm.setSelection(3);
			K.setText("1");
			text_var.setText(txt_t);
			ko=true;
			priceButton.setText(txt_price_w);
			price_unit=false;
		}
	
		// The text watchers are attached after K gets its default "1", so that assignment does not
		// trigger Result().
		L.setOnClickListener(new CalcPaste(L,"m"));
		L.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price,"m"));
		Price.addTextChangedListener(this);
		K.setOnClickListener(new CalcPaste(K,"m"));
		K.addTextChangedListener(this);
		
		// When opened with an ID extra, the activity loads that record at once by feeding its own
		// intent into onActivityResult as a successful picker result.
		if (getIntent().hasExtra("ID")){
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		
		// With menu=1 on a fresh start, the record picker opens immediately; if it is cancelled,
		// onActivityResult finishes this activity because the menu extra is still present.
		if (savedInstanceState == null && getIntent().getIntExtra("menu",0)==1){
			startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}
	
	@SuppressWarnings("unused")
        public void onClick(View v){
		// Labels are chosen from the flag before it flips, which gives the same pairing
		// onRestoreInstanceState uses: ko true shows txt_quantity and the tonne unit, and
		// price_unit true shows txt_price_sht.
		switch (v.getId()) {
            case R.id.check_button1:
                checkButton1.setText(ko ? txt_weight:txt_quantity);
                text_var.setText(ko ? getString(R.string.unit_piece):txt_t);
				ko = !ko;
                break;
            case R.id.price_button:
                priceButton.setText(price_unit?txt_price_w:txt_price_sht);
				price_unit = !price_unit;
                break;
		}
		// After a mode change the form no longer matches the saved record, so save is cleared
		// before recomputing.
		save=false;
		Result();
	}

	AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Result() reassigns d itself, so this assignment matters only until that recompute.
			int i = d_arm.getSelectedItemPosition();
            d = d_arm_for_w[i];
			Result();
		}

		public void onNothingSelected(AdapterView<?> arg0) {}

	};

	public void Result() {
		// The non-short-circuit | evaluates both checks. If Ftr.et holds for L or K, the output is
		// cleared and v is reset to 0, which blocks the save, send and estimate actions and the
		// exit prompt.
		if (Ftr.et(L)|Ftr.et(K)){
			result.setText("");
			v=0;
		}else {
			int index = d_arm.getSelectedItemPosition();
			d = d_arm_for_w[index];
			l=Ftr.getF(L);
			price=Ftr.getF(Price);
			// v is only ever tested against zero; it is nonzero whenever l is, because every
			// diameter in the table is positive.
			v=(d*3.14)*l;
			// ed is the weight of one bar in kilograms: 0.617 kg/m at index 3 times l = 10 gives
			// 6.17.
			ed=(d_weight_arm_m[d_arm.getSelectedItemPosition()])*l;

			if (ko) {
				a=Ftr.getF(K);
				// Weight mode turns tonnes into kilograms and divides by one bar's weight. For a =
				// 1, index 3 and l = 10, that gives kol = 1000 / 6.17 ≈ 162.07 bars and p ≈ 1620.7
				// m; the count is not rounded.
				kol=(a*1000)/((d_weight_arm_m[d_arm.getSelectedItemPosition()])*l);
				p=kol*l;
				// Per-piece pricing multiplies by the bar count, and otherwise the price is per
				// tonne and multiplies the entered tonnes. With a price of 50 and the example
				// above, that is about 8103.5 or 50.
				sum=priceButton.getText().equals(txt_price_sht)?kol*price:a*price;
				result.setText(String.format("%s: %s %s", getString(R.string.quant), NF.num(kol), getString(R.string.unit_piece)));
				result.append(String.format("\n%s: %s %s", getString(R.string.weight_arm), NFV.fin(ed), getString(R.string.unit_kg)));
				result.append(String.format("\n%s: %s %s", getString(R.string.p_arm), NFV.fin(p), getString(R.string.unit_m_)));
			} else {
				k=Ftr.getF(K);
				// Count mode takes k bars of l metres at the table's kg/m value and divides by
				// 1000 to get tonnes. For k = 100, l = 10 and index 3: 0.617 × 10 × 100 / 1000 =
				// 0.617 t, with p = 1000 m.
				vob=((d_weight_arm_m[d_arm.getSelectedItemPosition()]) * l) * k/1000;
				p=k*l;
				// Per-piece pricing multiplies by k, and otherwise it multiplies by the computed
				// tonnes vob.
				sum=priceButton.getText().equals(txt_price_sht)?k*price:vob*price;
				result.setText(String.format("%s: %s %s",getString(R.string.weight),NFV.fin(vob),getString(R.string.unit_t_)));
				result.append(String.format("\n%s: %s %s", getString(R.string.p_arm),NFV.fin(p),getString(R.string.unit_m_)));
			}
			// A zero sum, for example from a zero price, adds no sum line.
			if (sum!=0.0){result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));}
		}
	}

	/**
	 * Builds the labelled rows stored as JSON for the journal: a title row, the file name when
	 * there is one, then "label: " rows for the mode's result, bar weight, total length and, when
	 * sum is nonzero, the price and the sum. The HTML-formatted values are flattened to plain
	 * strings with toString(). It reads the fields left by the last Result() call.
	 */
	public ArrayList<TRes> addV(){//Результаты
		ArrayList<TypeRes> a_res=new ArrayList<>();
		if (ko){
			a_res.add(new TypeRes(String.format("%s %s %s =", getString(R.string.in_), NFV.num(a), getString(R.string.unit_t_)),
					ViewUtils.fromHtml(String.format("%s %s",NF.num(kol),getString(R.string.unit_piece)))));
			a_res.add(new TypeRes(getString(R.string.weight_arm), ViewUtils.fromHtml(String.format("%s %s",NF.num(ed), getString(R.string.unit_kg)))));
			a_res.add(new TypeRes(getString(R.string.p_arm),ViewUtils.fromHtml(String.format("%s %s",NF.num(p), getString(R.string.unit_m_)))));
		}else{
			a_res.add(new TypeRes(String.format("%s %s %s =", getString(R.string.in_), NFV.num(k), getString(R.string.unit_piece)),
					ViewUtils.fromHtml(String.format("%s %s", NF.num(vob), getString(R.string.unit_t_)))));
			a_res.add(new TypeRes(getString(R.string.weight_arm), ViewUtils.fromHtml(String.format("%s %s",NF.num(ed), getString(R.string.unit_kg)))));
			a_res.add(new TypeRes(getString(R.string.p_arm), ViewUtils.fromHtml(String.format("%s %s", NF.num(p), getString(R.string.unit_m_)))));
		}

        if (sum!=0.0){
            a_res.add(new TypeRes(priceButton.getText().toString(),ViewUtils.fromHtml(String.format("%s %s",
					Price.getText().toString(), currency))));
			a_res.add(new TypeRes(getString(R.string.sum),ViewUtils.fromHtml(String.format("%s %s", NF.fin(sum),currency))));
		}

		ArrayList<TRes> res = new ArrayList<>();
		res.add(new TRes(getString(R.string.armature), ""));
		if (!filename.isEmpty()) res.add(new TRes(filename,""));
		for (TypeRes arr : a_res){
			res.add(new TRes(String.format("%s: ", arr.getName()), arr.getRes().toString()));
		}
		return res;
	}

	/**
	 * Builds the plain-text report used for sharing, PDF export and the journal. It holds the file
	 * name when set, the diameter label from arr_d at the spinner position, the length as typed,
	 * the result line for the current mode, and, when sum is nonzero, the price label with its
	 * value and the sum.
	 */
	public String Text() {
		String txt="";
        if (!filename.equals(""))txt = filename+"\n\n";
		String sumTxt="";
		if (sum!=0.0) sumTxt="\n"+priceButton.getText().toString()+": "+Price.getText().toString()+" "+currency
                +String.format("\n%s: %s %s",getString(R.string.sum),NF.fin(sum),currency);//Итоги
		String resTxt;
		if (ko) {
			resTxt=String.format("%s %s %s = %s %s",getString(R.string.in_),NFV.num(a),getString(R.string.unit_t_),
					NF.num(kol),getString(R.string.unit_piece))+sumTxt;
		}else {
			resTxt=String.format("%s %s %s = %s %s",getString(R.string.in_),NF.num(k),
					getString(R.string.unit_piece),NFV.num(vob),getString(R.string.unit_t_))+sumTxt;
		}

		txt+=String.format("%s: %s",getString(R.string.d_arm),arr_d[d_arm.getSelectedItemPosition()])+
					String.format("\n%s: %s %s",getString(R.string.length_arm),L.getText(),getString(R.string.unit_m_))+"\n"+resTxt;

		return txt;
	}

	/**
	 * Returns two entries, the title and the full Text() report, which are passed to
	 * MyCache.setJournal.
	 */
	public ArrayList<String> TextJ() {//Для журнала
		ArrayList<String> list = new ArrayList<>();
		list.add(getString(R.string.armature));
		String str=Text();
		list.add(str);
		return list;
	}
	
	/**
	 * Loads the record chosen in the picker, or the one named by the launching intent when
	 * onCreate calls this directly, reading each column that onDialogResult writes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK & requestCode==LOAD_ACTIVITY){
			// With menu removed, a later cancelled picker no longer closes the activity.
			getIntent().removeExtra("menu");
			id=data.getLongExtra("ID",0);			
			filename=mDBConnector.select(id,tab_name,"name");
			setTitle(filename);
			L.setText(mDBConnector.select(id,tab_name,"l"));
			// Column d holds the spinner position rather than the diameter; a value that does not
			// parse as an integer throws NumberFormatException.
			d_arm.setSelection(Integer.parseInt(mDBConnector.select(id,tab_name,"d")));

			K.setText(mDBConnector.select(id,tab_name,"quantity"));
            // An rb value of "1" restores weight mode (ko true); any other value gives count mode.
            if (mDBConnector.select(id,tab_name,"rb").equals("1")){
				checkButton1.setText(txt_quantity);
				ko=true;
				text_var.setText(txt_t);
            }else{
				checkButton1.setText(txt_weight);
				ko=false;
				text_var.setText(getString(R.string.unit_piece));
            }
			Price.setText(mDBConnector.select(id,tab_name,"price"));
            // price_pos holds the price button's label as it was saved, so per-piece pricing comes
            // back only when it equals the current txt_price_sht text; any other value falls back
            // to per-tonne.
            if (mDBConnector.select(id,tab_name,"price_pos").equals(txt_price_sht)){
				priceButton.setText(txt_price_sht);
				price_unit = true;
            }else{
				priceButton.setText(txt_price_w);
				price_unit=false;
            }
			Result();
			// save is set only after all the setText calls, because each of them passes through
			// afterTextChanged and clears it.
			save = true;
			// A journal launch writes the loaded record to MyCache as text and JSON, then closes
			// without showing it.
			if (getIntent().hasExtra("journal")) {
				new MyCache().setJournal("journal", TextJ());
				new MyCache().setJson("journal_",new Gson().toJson(addV()));
				finish();
			}
		}
		// A cancelled picker that was started for menu=1 closes the activity; the extra is removed
		// once any record loads.
		if (resultCode==RESULT_CANCELED & getIntent().hasExtra("menu")){
			finish();
		}
	}

    @Override
    public void onDialogResult(String name, int code, int isNew) {
        // The dialog's name is kept for all three codes, so a PDF export also renames the current
        // form.
        filename=name;
        setTitle(filename);
        if (code==SAVE){
			// The column names match those onActivityResult reads: d stores the spinner position,
			// and price_pos stores the price button's label text.
			ContentValues CV = new ContentValues();
			CV.put("date", PrefsUtil.currentTime());
			CV.put("name", filename);
			CV.put("l", L.getText().toString());
			CV.put("d", d_arm.getSelectedItemPosition());
			CV.put("quantity",K.getText().toString());
			CV.put("rb", ko?"1":"0");
			CV.put("price", Price.getText().toString());
			CV.put("price_pos", priceButton.getText().toString());
            if (object_id!=0)CV.put("object",object_id);
			// isNew 1 always inserts a new row, even when id is already set. Otherwise id -1
			// inserts and any other id updates that row.
			if (isNew==1) {
				id=mDBConnector.insert(CV, tab_name);
				ViewUtils.toastLong(ctx,R.string.file_written);
			} else {
				if (id==-1) {
					id=mDBConnector.insert(CV, tab_name);
					ViewUtils.toastLong(ctx,R.string.file_written);
				} else {
					mDBConnector.update(CV, tab_name, id);
					ViewUtils.toastLong(ctx,R.string.file_updated);
				}
			}
			// Marking the form as saved stops the exit prompt until the next edit.
			save = true;
		}
		// Both PDF codes pass the Text() report; only the boolean differs, true for sending.
		if (code==SAVE_TO_PDF) new SaveToPdfAll(ctx, filename, Path, Text(), false, object_id);
		if (code==SEND_TO_PDF) new SaveToPdfAll(ctx, filename, Path, Text(), true, object_id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		// The estimate item is hidden when PrefsUtil.estimate_vis_disable() returns true.
		if (PrefsUtil.estimate_vis_disable())menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The name dialog is created on every menu selection, but only the PDF and save actions
		// show it; they report back through onDialogResult.
		DialogNameFrag2 frag=new DialogNameFrag2(this);
		frag.setOnDialogClickListener(this);
		int id = item.getItemId();
		switch(id) {		
		case R.id.calc:
			new CalcVar(this);
			break;
			
		case R.id.journal:
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			break;

		case R.id.reset:
			// Reset forgets the loaded record so the next save inserts a new row; the setText
			// calls clear save again through afterTextChanged.
			this.id=-1;
			filename="";
			save=false;
			setTitle(Path);
			L.setText("");
			K.setText("1");
			Price.setText("");
			v=0;
			Result();
			break;

		case R.id.send_text:
			// Each export action needs a computed result (v nonzero) and otherwise shows a
			// no-value toast.
			if (v!=0) FileUtil.sendText(this,Text(),Path);
			else ViewUtils.toastLong(this,R.string.error_no_value);
			return false;

		case R.id.send_pdf:
			if (v!=0) {
				frag.setArg(filename,SEND_TO_PDF);
				frag.show();
			}else ViewUtils.toastLong(this, R.string.error_no_value);
			return false;


		case R.id.save_pdf:
			if (v!=0){
				frag.setArg(filename,SAVE_TO_PDF);
				frag.show();
			}else ViewUtils.toastLong(this,R.string.error_no_value);
			return false;
        	
        case R.id.est:
			if (v!=0) {
				// The journal text is placed in MyCache before ListName opens.
				new MyCache().setJournal("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			}else ViewUtils.toastLong(this,R.string.error_no_value);
        	return false;

		case R.id.save_activity:
			if (v!=0){
				// A form without a record opens the dialog with an empty name; a loaded record
				// prefills its name and passes the extra argument 1.
				if (this.id==-1) frag.setArg("",SAVE);
				else frag.setArg(filename,SAVE,1);
				frag.show();
			}else ViewUtils.toastLong(this,R.string.error_no_value);
            return false;
			
		case R.id.files:
			startActivity(new Intent(this,FileManager.class));
			return false;
		}
		return false;
	}
	
	public void onBackPressed() {		
		// The exit prompt appears only when a result exists and is unsaved; otherwise the activity
		// simply closes.
		if (v!=0.0&!save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		}else finish();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
    	// Without a file name, the current title is kept.
    	setTitle(filename.isEmpty()?getTitle():filename);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSave connection opened in onCreate; nothing may query it after this point.
		mDBConnector.close();
	}
	
		@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the flags, file name and ids are stored here.
		outState.putBoolean("ko", ko);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
		outState.putLong("object_id",object_id);
	}
	
		@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The labels are rebuilt from the flags with the same pairing onClick uses.
		ko=savedInstanceState.getBoolean("ko");
		price_unit=savedInstanceState.getBoolean("price_unit");
		checkButton1.setText(ko?txt_quantity:txt_weight);
		priceButton.setText(price_unit?txt_price_sht:txt_price_w);
		text_var.setText(ko?txt_t:getString(R.string.unit_piece));
		filename=savedInstanceState.getString("filename");
		// save is read after super, which restores the views; any restored text passes through
		// afterTextChanged and clears save, so this assignment has the last word.
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		object_id = savedInstanceState.getLong("object_id");
		// Recomputing makes the result text and fields reflect the restored mode.
		Result();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			
	}

	@Override
	public void onTextChanged(CharSequence s, int i, int i1, int i2) {
		
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Any edit of L, K or Price marks the form unsaved and recomputes.
		save=false;
		Result();
	}
}
