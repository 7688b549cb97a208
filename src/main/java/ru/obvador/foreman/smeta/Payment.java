/*
 * Lets the user record and edit payments against one estimate entry, identified by the "name_id"
 * extra, and keeps a paid-in-full flag for it. Payments are stored in DBSmeta as one delimited
 * string: get parses it into maps, list builds a display copy with formatted dates, and to_base
 * turns the maps back into a string for insertPay. The OK button checks that the total would not
 * go above the job plus material sum, adds or replaces an entry, saves, sets the flag with
 * pay_update and closes. The context menu starts editing an entry in the same form, or deletes it
 * straight away.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.finance.DatePickerFin;
import ru.obvador.foreman.other.CalcVar;

public class Payment extends AppCompatActivity implements TextWatcher{
	
	/**
	 * Row id from the "name_id" extra; it is 0 when the extra is absent.
	 */
	long nameId;
	SimpleAdapter adapter;
	EditText paymentField;
	EditText noteField;
	CheckBox fullCheckBox;
	Button dateButton;
	ListView listView;
	TextView textView;
	/**
	 * Position in payments of the entry being edited; it is read only while editing is true.
	 */
	int editIndex;
	boolean editing;
	Context context;
	DBSmeta dbSmeta;
	/**
	 * Parsed payments in storage form, with the date kept as epoch milliseconds; positions match
	 * displayItems one to one.
	 */
	ArrayList payments = new ArrayList();
	/**
	 * Display copy of payments with the date formatted by dateFormat; the adapter is bound to this
	 * list.
	 */
	ArrayList displayItems = new ArrayList();
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
	Calendar calendar = Calendar.getInstance();
	Map currentItem;
	String dateText, currency;
	/**
	 * Saved total minus the old value of the entry being edited, so the limit check in onClick
	 * counts each payment once.
	 */
	float sumBefore;
	ScrollView scrollView;
	LinearLayout listLayout;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payments);

		context = this;
		nameId=getIntent().getLongExtra("name_id", 0);
		dbSmeta = new DBSmeta(this);
		currency = dbSmeta.Cur(context, nameId);
		editIndex = 111;
		dateText = dateFormat.format(new Date(System.currentTimeMillis()));
		calendar.setTime(new Date(System.currentTimeMillis()));
		// Payments must be loaded before list() copies them into displayItems.
		payments = get(dbSmeta.selectPay(nameId));
		list();
		
		listLayout = findViewById(R.id.list_view);
		scrollView = findViewById(R.id.scroll);
		
		// A pay value of 1, written by pay_update when the total is reached, hides the input form
		// and leaves only the list.
		if(dbSmeta.selectName(nameId).getPay() == 1)
		{
			scrollView.setVisibility(View.GONE);

		}	
		String[] from = {"date","value","currency","note"};
		int[] to = {R.id.date,R.id.value,R.id.currency,R.id.note};
		adapter = new SimpleAdapter(this, displayItems, R.layout.pay_item, from, to);
		listView = findViewById(R.id.list);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		paymentField = findViewById(R.id.pay);
		paymentField.requestFocus();
		// Typing in the amount field calls afterTextChanged, which can untick the full checkbox.
		paymentField.addTextChangedListener(this);
		noteField = findViewById(R.id.note);
		fullCheckBox = findViewById(R.id.full);
		dateButton = findViewById(R.id.button_date);
		dateButton.setText(dateText);
		textView = findViewById(R.id.unit);
		textView.setText(currency);
		sumBefore = sum();
		
		// Ticking fills in the remaining balance: with job 1000, materials 500 and 600 already
		// paid, the field gets 900; if nothing remains it gets "0". Unticking clears the field.
		fullCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton p1, boolean p2)
				{
					if(p2)
					{
						if(sum() < dbSmeta.SumJob(nameId) + dbSmeta.SumMat(nameId))
						paymentField.setText(DF.format(dbSmeta.SumJob(nameId) + dbSmeta.SumMat(nameId) - sum()));
						else{
							paymentField.setText("0");
						}
					}
					else paymentField.setText("");
				}
			});	
		// The title shows the received total only when at least one payment has a nonzero value.
		if(sum() != 0)
		{
			String ok_receive = String.format("Получено: %s %s", NF.format(sum()), currency);
			setTitle(ok_receive);
		}
}

	/**
	 * Dispatches by view id: the date button opens the picker, and OK validates, saves and closes.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_date:
				// Uses request code 0; the chosen date comes back in onActivityResult.
				startActivityForResult(new Intent(this, DatePickerFin.class).putExtra("Date", dateText), 0); 
				break;
			case R.id.ok:
				if (Ftr.et(paymentField))
					Toast.makeText(context, R.string.error_no_value, Toast.LENGTH_LONG).show();
				else
				{ 
					if(!Ftr.et(paymentField))
					if((editing ? sumBefore : sum()) + Float.parseFloat(paymentField.getText().toString()) > dbSmeta.SumJob(nameId) + dbSmeta.SumMat(nameId)){
						Toast.makeText(context, "Сумма больше, чем нужно!", Toast.LENGTH_LONG).show();
						// Leaves the switch without saving, so the activity stays open for a
						// correction.
						break;
					}
					if (editing)
					{
						currentItem = new HashMap();
						currentItem.put("note", noteField.getText().toString());
						currentItem.put("date", calendar.getTimeInMillis());
						currentItem.put("value", paymentField.getText().toString());
						currentItem.put("currency", currency);
						// Replaces the entry in place and then rewrites the whole list in the
						// database.
						payments.set(editIndex, currentItem);
						dbSmeta.insertPay(nameId, to_base(payments));  
					}
					else
					{
							// Reloads from the database before appending, so the new entry is
							// added to the stored list.
							payments = get(dbSmeta.selectPay(nameId));
							currentItem = new HashMap();
							currentItem.put("note", noteField.getText().toString());
							currentItem.put("date", calendar.getTimeInMillis());
							currentItem.put("value", paymentField.getText().toString());
							currentItem.put("currency", currency);
							payments.add(currentItem);
							dbSmeta.insertPay(nameId, to_base(payments));
					}
					boolean full = fullCheckBox.isChecked();
					// sum() now includes the new or edited entry. The flag becomes 1 when the box
					// is ticked or the remainder is exactly zero.
					if(full | dbSmeta.SumJob(nameId) + dbSmeta.SumMat(nameId) - sum() == 0){
								dbSmeta.pay_update(nameId, 1);
					}else {
								dbSmeta.pay_update(nameId, 0);
					}
					// Closes without refreshing the list; the caller sees the saved data.
					finish();
				}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Edit is offered only while the entry is not paid in full; Delete is always offered.
		if(dbSmeta.selectName(nameId).getPay() != 1)
			menu.add(0, 0, 0, R.string.edit);
		menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean answer = true;
		switch (item.getItemId())
		{
			case 0:
				setTitle("Редактирование");
				editing = true;
				scrollView.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				fullCheckBox.setVisibility(View.GONE);
				// Switches to edit mode and loads the selected entry's date, amount, note and
				// currency into the form.
				editIndex = acmi.position;
				dateButton.setText(dateFormat.format(Long.parseLong(((Map) payments.get(editIndex)).get("date").toString())));
				calendar.setTimeInMillis(Long.parseLong(((Map) payments.get(editIndex)).get("date").toString()));
				dateText = dateButton.getText().toString();
				paymentField.setText(((Map) payments.get(editIndex)).get("value").toString());
				noteField.setText(((Map) payments.get(editIndex)).get("note").toString());
				textView.setText(((Map) payments.get(editIndex)).get("currency").toString());
				// Takes the edited entry's old value out of the running total: a total of 1000
				// with a 400 entry becomes 600.
				sumBefore = sumBefore - Float.parseFloat(((Map) payments.get(editIndex)).get("value").toString());
				break;
			case 1:
				// Removes from both lists at the same position to keep payments and displayItems
				// aligned.
				payments.remove(acmi.position);
				displayItems.remove(acmi.position);
			    scrollView.setVisibility(View.VISIBLE);
				dbSmeta.insertPay(nameId,to_base(payments));
				// Any deletion clears the paid flag and shows the form again.
				dbSmeta.pay_update(nameId, 0);
				adapter.notifyDataSetChanged();
				// Closes the screen once the last payment is removed.
				if(adapter.isEmpty())finish();
				break;
			default:
				answer = super.onContextItemSelected(item);
		}
		return answer;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// The picker returns a display string in "Date" and epoch milliseconds in "Date_l";
			// the calendar supplies the stored date, and it is 0 if "Date_l" is missing.
			dateText = data.getStringExtra("Date");
			dateButton.setText(dateText);
			calendar.setTime(new Date(data.getLongExtra("Date_l", 0)));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.calc:
				// Opens the calculator and returns false from the handler.
				new CalcVar(this);
				break;
		}
		return false;
	}
	
	/**
	 * Appends all payments to displayItems and replaces each copied element with a new map that
	 * has a formatted date. The maps in payments are left unchanged, and displayItems is expected
	 * to start empty.
	 */
	public void list()
	{
		displayItems.addAll(payments);
		for (int i = 0; i < displayItems.size(); i++)
		{
		    currentItem = new HashMap();
			currentItem.put("note", ((Map) displayItems.get(i)).get("note").toString());
			currentItem.put("date", dateFormat.format(Long.parseLong(((Map) displayItems.get(i)).get("date").toString())));
			currentItem.put("value", ((Map) displayItems.get(i)).get("value").toString());
			currentItem.put("currency", ((Map) displayItems.get(i)).get("currency").toString());
			String x = ((Map) displayItems.get(i)).get("date").toString();
			displayItems.set(i, currentItem);
			
		}
	}

	/**
	 * An empty string gives an empty list. Otherwise the records are split on "¦" and each
	 * record's fields on the field separator, in the order note, date, value, currency. Each
	 * record needs four fields.
	 */
	public ArrayList get(String note)
	{
		ArrayList list = new ArrayList();
		if(note.length() != 0)
		for (String item : note.split("¦"))
		{
			// The trailing "¦" that to_base writes leaves no empty final record, because
			// String.split drops trailing empty strings.
			String[] mas = item.split("\uffeb");
			Map<String,String> im = new HashMap<String,String>();
			im.put("note", mas[0]);
			im.put("date", mas[1]);
			im.put("value", mas[2]);
			im.put("currency", mas[3]);
			list.add(im);
		}
		return list;
	}

	
	/**
	 * Inverse of get: writes note, date, value and currency joined by the field separator, and
	 * ends each record with "¦". An empty list gives an empty string.
	 */
	public String to_base(ArrayList list)
	{
		StringBuilder buildernote = new StringBuilder();

		for (int i = 0; i < list.size(); ++i)
			{
				buildernote.append(((Map) list.get(i)).get("note")).append("\uffeb");
				buildernote.append(((Map) list.get(i)).get("date")).append("\uffeb");
				buildernote.append(((Map) list.get(i)).get("value")).append("\uffeb");
				buildernote.append(((Map) list.get(i)).get("currency")).append("¦");
			}
		return buildernote.toString();
	}

	/**
	 * Parses every stored value as a float and adds them up; an empty list gives 0.
	 */
	public float sum()
	{
		float s = 0;
		for (int i = 0; i < payments.size(); ++i)
		{
			s = s + Float.parseFloat(((Map) payments.get(i)).get("value").toString());
		}
		return s;
	}

	@Override
	public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
	{
	}

	@Override
	public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
	{
	}

	@Override
	public void afterTextChanged(Editable p1)
	{
		if (p1.length() > 0)
		{
			float typed;
			try
			{
				typed = Float.parseFloat(paymentField.getText().toString());
			}
			catch (NumberFormatException e)
			{
				// Input that is not a number is ignored and the checkbox is left as it is.
				return;
			}
			// An amount below the remaining balance no longer pays in full, so the box is
			// unticked.
			if(typed < dbSmeta.SumJob(nameId) + dbSmeta.SumMat(nameId) - sum())
			if(fullCheckBox.isChecked()) fullCheckBox.setChecked(false);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the DBSmeta opened in onCreate.
		dbSmeta.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the id, the currency, the shown date text and the calendar time in milliseconds;
		// onRestoreInstanceState puts them back and updates the date button.
		outState.putLong("name_id",nameId);
		outState.putString("currency", currency);
		outState.putString("d", dateText);
		outState.putLong("calendar", calendar.getTime().getTime());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		currency = savedInstanceState.getString("currency");
		dateText = savedInstanceState.getString("d");
		dateButton.setText(dateText);
		calendar.setTime(new Date(savedInstanceState.getLong("calendar")));
	}
}
