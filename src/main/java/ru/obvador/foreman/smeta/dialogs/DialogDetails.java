/*
 * Activity form for a new estimate: the object name, client and contractor are typed or picked
 * from spinners, and OK stores them as one name record. onCreate opens DBSmeta, fills the object
 * spinner with deduplicated, sorted object names and the client spinner with every client's name,
 * and prefills the contractor from the "contractor" shared preference. onClick validates and
 * inserts, resolving the client and contractor names to ids through clientId and contractorId,
 * which may add rows. onDestroy closes the database.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDName;

/**
 * Form that creates a new estimate name record. RESULT_OK, with the new estimate's id as
 * "name_id", is set only after a successful insert. A typed client or contractor is looked up by
 * name, and added when new.
 */
public class DialogDetails extends Activity implements View.OnClickListener {

	NoDefaultSpinner objectSpinner, clientSpinner;
	
	Button okButton, cancelButton;
	EditText objectEdit, clientEdit, contractorEdit;

	DBSmeta db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_name);

		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		objectEdit = (EditText) findViewById(R.id.object);
		clientEdit = (EditText) findViewById(R.id.client);
		contractorEdit = (EditText) findViewById(R.id.contractor);
		
		objectSpinner = (NoDefaultSpinner) findViewById(R.id.spin_object);
		clientSpinner = (NoDefaultSpinner) findViewById(R.id.spin_client);

		db = new DBSmeta(this);
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		final ArrayList<String> objectList = loadList("object_name");
		ArrayAdapter<String> objectAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, objectList);		
		objectSpinner.setAdapter(objectAdapter);
		objectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// A spinner pick only copies text into the edit field. What gets saved is whatever
				// that field holds when OK is pressed.
				objectEdit.setText(objectList.get(position));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		final ArrayList<String> clientList = new ArrayList<>();
		// Client names are listed in List_clients order, without the deduplication and sorting the
		// object list gets.
		for (MDClient client : db.List_clients()) clientList.add(client.getClientName());
		ArrayAdapter<String> clientAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, clientList);		
		clientSpinner.setAdapter(clientAdapter);
		clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				clientEdit.setText(clientList.get(position));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// The field is empty when the preference is unset, and contractorId turns that into -1.
		contractorEdit.setText(prefs.getString("contractor", ""));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// With an empty object name, or one name_check reports as taken, the toast is shown
			// and break leaves the form open.
			if (objectEdit.length() == 0) {
				Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG)
						.show();
				break;
			} else {
				// name_check is true when an estimate already has this name.
				if (db.name_check(objectEdit.getText().toString())) {
					Toast.makeText(this, R.string.error_doc_duplicate,
							Toast.LENGTH_LONG).show();
					break;
				} else {
					Date date = new Date(
							System.currentTimeMillis());
					// The current time in milliseconds fills the first three long arguments and
					// the object text fills the next two. The last argument is an empty string.
					MDName name = new MDName(-1L, date.getTime(), date.getTime(), date.getTime(),
							objectEdit.getText().toString(), objectEdit.getText().toString(),
							clientId(clientEdit.getText().toString()),
							contractorId(contractorEdit.getText().toString()), "");
					long name_id = db.insertName(name);
					// The new row id goes back to the caller under "name_id" on this activity's
					// own intent.
					setResult(RESULT_OK, getIntent().putExtra("name_id", name_id));
				}
			}
		// A successful save has no break and falls through to here, so finish() closes the form
		// after both OK and Cancel.
		case R.id.cancel:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate. The lookups and inserts in onClick use it until
		// then.
		db.close();
	}


	// id заказчика по имени; новое имя добавляется, пустое — без заказчика (-1)
	private long clientId(String name) {
		if (name.isEmpty()) return -1;
		// Matching is exact and case-sensitive, and the first client with that name supplies the
		// id.
		for (MDClient client : db.List_clients())
			if (client.getClientName().equals(name)) return client.getClientID();
		return db.insertClient(new MDClient(-1, name, "", "", "", "", ""));
	}

	// id подрядчика по имени; новое имя добавляется, пустое — без подрядчика (-1)
	private long contractorId(String name) {
		if (name.isEmpty()) return -1;
		// Contractors are matched the same way, on getName with exact equality.
		for (MDContractor contractor : db.List_contractor())
			if (contractor.getName().equals(name)) return contractor.getID();
		return db.insertContractor(new MDContractor(-1, name, "", "", "", "", "", ""));
	}

	/**
	 * Reads one column through List_object, drops repeats with a HashSet and sorts the result, so
	 * [b, a, b] becomes [a, b].
	 */
	private ArrayList<String> loadList(String nameDB){
		final ArrayList<String> itemList = new ArrayList<>();
		itemList.addAll(db.List_object(nameDB));
		HashSet<String> hs = new HashSet<>();
		hs.addAll(itemList);
		itemList.clear();
		itemList.addAll(hs);
		Collections.sort(itemList);
		
		return itemList;
	}
	

}
