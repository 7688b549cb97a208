/*
 * Shows a form for creating or editing one client record: name, address, email and three phone
 * numbers. The "client_id" extra picks the mode, where -1 means a new client and any other value
 * loads that row from DBObjects into the fields. OK requires a non-empty name, then either updates
 * the existing row or inserts a new one after a duplicate-name check, and returns the resulting id
 * to the caller. The contact button opens the system contact picker, and onActivityResult fills
 * the form from the chosen contact. client_id is carried across activity recreation through the
 * saved instance state.
 */
package ru.obvador.foreman.objects;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;

public class ClientMain extends BaseActivity {
	DBObjects mDBConnector;
	EditText client, address, email, phone1, phone2, phone3;
	long id_list;
	/**
	 * Request code that marks the contact-picker result in onActivityResult.
	 */
	private static final int CONTACT_PICK_RESULT = 1;

	/**
	 * -1 while the client is new; after a successful insert it holds the new row id, which finsh
	 * hands back to the caller.
	 */
	long client_id;
	String Email;
	String mContactId;
	String mContactName;
	String mPhoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);

		mDBConnector = new DBObjects(this);
		client = (EditText) findViewById(R.id.client);
		address = (EditText) findViewById(R.id.address);
		email = (EditText) findViewById(R.id.email);
		phone1 = (EditText) findViewById(R.id.phone1);
		phone2 = (EditText) findViewById(R.id.phone2);
		phone3 = (EditText) findViewById(R.id.phone3);

		client_id = getIntent().getLongExtra("client_id", -1);

		// Fields are loaded from the database only on a fresh start, because after recreation the
		// EditTexts restore their own text and reloading would overwrite the user's edits.
		if (savedInstanceState == null) {
			if (client_id != -1) {

				client.setText(mDBConnector.selectClient(client_id).getClientName());
				address.setText(mDBConnector.selectClient(client_id).getClient_address());
				email.setText(mDBConnector.selectClient(client_id).getClient_email());
				phone1.setText(mDBConnector.selectClient(client_id).getClient_phone1());
				phone2.setText(mDBConnector.selectClient(client_id).getClient_phone2());
				phone3.setText(mDBConnector.selectClient(client_id).getClient_phone3());

			}
		}

	}

	/**
	 * Empties all six fields so that values from an earlier contact do not remain, for example an
	 * old phone3 when the new contact has only one number.
	 */
	void clear() {
		client.setText("");
		address.setText("");
		email.setText("");
		phone1.setText("");
		phone2.setText("");
		phone3.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:

			// The name is the only required field; an empty name shows a toast and leaves the
			// activity open.
			if (client.length() == 0) {
				Toast.makeText(this, "Введите данные!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			MDClient mClient = new MDClient(client_id, client.getText()
					.toString(), address.getText().toString(), email.getText()
					.toString(), phone1.getText().toString(), phone2.getText()
					.toString(), phone3.getText().toString());

			// An existing client is updated in place without a duplicate check; a new client is
			// refused if duplicate_client reports that the typed name already exists.
			if (client_id != -1) {
				mDBConnector.updateClient(mClient);

			} else {
				if ((mDBConnector.duplicate_client(client.getText().toString()))) {
					Toast.makeText(this, "Такой заказчик уже существует!",
							Toast.LENGTH_LONG).show();
					return;
				} else {

					// The inserted id is kept so finsh can return it to the caller.
					client_id = mDBConnector.insertClient(mClient);
				}
			}
			finsh();
			break;
		case R.id.cancel:
			finsh();

			break;

		case R.id.get_contact:
             Permission p = new Permission();
             // If Permission.Contacts returns false, the picker is not launched.
             if (!p.Contacts(this))return;

			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The picked contact comes back through onActivityResult with CONTACT_PICK_RESULT.
			startActivityIfNeeded(contactPickerIntent, CONTACT_PICK_RESULT);

			break;

		}

	}

	/**
	 * Reuses the launching intent with client_id added and always reports RESULT_OK, both from OK
	 * and from Cancel; after a cancel on a new client the id returned is -1.
	 */
	void finsh() {
		Intent intent = getIntent();
		intent.putExtra("client_id", client_id);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("client_id", client_id);
		outState.putLong("id_list", id_list);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring client_id keeps a later OK on the same update or insert path after recreation.
		client_id = savedInstanceState.getLong("client_id");
		id_list = savedInstanceState.getLong("id_list");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check if the request code is same as what is passed here it is
		// 'CONTACT_PICK_RESULT'
		if (resultCode == RESULT_OK && requestCode == CONTACT_PICK_RESULT) {
			Uri returnUri = data.getData();
			Cursor cursor = getContentResolver().query(returnUri, null, null,
					null, null);

			// Only the first row of the picked contact is read.
			if (cursor != null && cursor.moveToNext()) {
				mContactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				mContactName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

				String hasPhone = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				Logger.L("name: " + mContactName);
				Logger.L("hasPhone:" + hasPhone);
				Logger.L("contactId:" + mContactId);

				ArrayList<String> mPhoneNumbers = new ArrayList<>();

				// The form is filled only when HAS_PHONE_NUMBER is "1"; a contact without a phone
				// leaves the form unchanged.
				if (hasPhone.equalsIgnoreCase("1")) {
					// Fetches only mobile-type numbers for this contact id, reading just the
					// NUMBER column.
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
								ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE
							+ " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,new String[] { mContactId }, null);

					while (phones != null && phones.moveToNext()) {
						mPhoneNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						mPhoneNumbers.add(mPhoneNumber);
						Logger.L("name: " + mPhoneNumber);

					}
					phones.close();

					Cursor cursorEmail = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?",
							new String[] { mContactId }, null);
					// The loop overwrites Email on each row, so the contact's last email row wins,
					// and it stays null when there is none.
					Email = null;
					while (cursorEmail != null && cursorEmail.moveToNext()) {
						Email = cursorEmail
								.getString(cursorEmail
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					cursorEmail.close();

					clear();
					client.setText(mContactName);

					email.setText(Email);

					 // Copies up to three numbers in query order; with four numbers, phone1 to
					 // phone3 receive the first three and the fourth is dropped.
					 if (mPhoneNumbers.size() == 1) {
						phone1.setText(mPhoneNumbers.get(0));

					}
					if (mPhoneNumbers.size() == 2) {
						phone1.setText(mPhoneNumbers.get(0));
						phone2.setText(mPhoneNumbers.get(1));
					}

					if (mPhoneNumbers.size() >= 3) {

						phone1.setText(mPhoneNumbers.get(0));
						phone2.setText(mPhoneNumbers.get(1));
						phone3.setText(mPhoneNumbers.get(2));
					}

				}

			}

			cursor.close();
		}

	}


}
