/*
 * Screen that lists and records payments for one material entry, chosen by the "name_id" extra.
 * All payments of an entry are stored in the database as one string: get parses it into maps,
 * to_base writes the maps back, and sum adds their values. payList keeps the parsed maps and
 * listData holds display copies with formatted dates for the list adapter. Saving checks the new
 * total against SumMat, rewrites the whole string and sets the entry's paid flag with pay_update.
 */
package ru.obvador.foreman.materials;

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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.finance.DatePickerFin;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class PaymentMat extends AppCompatActivity implements TextWatcher {
    /**
     * Parsed payments, one map per record with keys note, date (epoch millis), value and currency;
     * entries added here store date as a Long, which to_base writes out as the same digits.
     */
    ArrayList payList = new ArrayList();
    ListView listView;
    EditText paymentInput, noteInput;
    LinearLayout listLayout;
    ScrollView scrollView;
    CheckBox fullCheckBox;
    Button dateButton;
    TextView unitView;

    long nameId;
    String dateText, currency;
    float paidSum;
    /**
     * Position in payList of the payment being edited; set from the context menu before editing
     * becomes true.
     */
    int selectedIndex;
    /**
     * True once Edit is chosen in the context menu; makes OK replace the payment at selectedIndex
     * instead of appending one.
     */
    boolean editing;

    Map item;
    /**
     * Display copies of payList built by list(); the adapter shows this list, so a removal must
     * hit both lists at the same position.
     */
    ArrayList listData = new ArrayList();
    SimpleAdapter adapter;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
    Calendar calendar = Calendar.getInstance();

    DecimalFormat decimalFormat;
    DecimalFormatSymbols decimalFormatSymbols;

    DBMaterials database;
    Context context;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments);
        context = this;
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        nameId = intent.getLongExtra("name_id", 0);
        database = new DBMaterials(this);
        currency = PrefsUtil.currency();
        selectedIndex = 111;
        decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        // A fixed '.' separator lets Float.parseFloat read back text this format puts into
        // paymentInput under any locale; "0.##" drops trailing zeros, so 650.0 is shown as 650 and
        // 12.5 as 12.5.
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", decimalFormatSymbols);
        dateText = dateFormat.format(new Date(System.currentTimeMillis()));
        calendar.setTime(new Date(System.currentTimeMillis()));
        // Raw payments must be loaded before list() copies them into listData, which the adapter
        // below is built on.
        payList = get(database.selectPay(nameId));
        list();
        listLayout = (LinearLayout) findViewById(R.id.list_view);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        // A getPay() of 1 marks the entry as fully paid, so the input form is hidden and only the
        // list is shown.
        if (database.selectName(nameId).getPay() == 1) {
            scrollView.setVisibility(View.GONE);
        }
        final String[] from = {"date", "value", "currency", "note"};
        final int[] to = new int[]{R.id.date, R.id.value, R.id.currency, R.id.note};
        adapter = new SimpleAdapter(PaymentMat.this, listData, R.layout.pay_item, from, to);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        paymentInput = (EditText) findViewById(R.id.pay);
        paymentInput.requestFocus();
        paymentInput.addTextChangedListener(this);
        noteInput = (EditText) findViewById(R.id.note);
        fullCheckBox = (CheckBox) findViewById(R.id.full);
        dateButton = (Button) findViewById(R.id.button_date);
        dateButton.setText(dateText);
        unitView = (TextView) findViewById(R.id.unit);
        unitView.setText(currency);
        paidSum = sum();
        fullCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking Full prefills what is still owed: with a total of 1000 and payments of
                // 350 the field gets 650; when payments already reach the total it gets 0.
                if (isChecked) {
                    if (PaymentMat.this.sum() < database.SumMat(nameId))
                        paymentInput.setText(decimalFormat.format(database.SumMat(nameId) - PaymentMat.this.sum()));
                    else
                        paymentInput.setText("0");
                } else {
                    paymentInput.setText("");
                }
            }
        });
        if (sum() != 0)
            setTitle(String.format("Получено: %s %s", NF.format(sum()), currency));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_date:
                startActivityForResult(new Intent(PaymentMat.this, DatePickerFin.class).putExtra("Date", dateText), 0);
                break;
            case R.id.ok:
                if (Ftr.et(paymentInput)) {
                    Toast.makeText(context,
                            R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else if (Ftr.et(paymentInput)) {
                } else if (((editing ? sum() - Float.parseFloat(((Map) payList.get(selectedIndex)).get("value").toString()) : sum()) + Float.parseFloat(paymentInput.getText().toString())) > database.SumMat(nameId)) {
                    Toast.makeText(context, "Сумма больше, чем нужно!", Toast.LENGTH_LONG).show();
                } else {
                    // An edit replaces the map in place and rewrites the full payment string,
                    // keeping the other records and their order.
                    if (editing) {
                        item = new HashMap();
                        item.put("note", noteInput.getText().toString());
                        item.put("date", calendar.getTimeInMillis());
                        item.put("value", paymentInput.getText().toString());
                        item.put("currency", currency);
                        payList.set(selectedIndex, item);
                        database.insertPay(nameId, to_base(payList));
                    } else {
                        // Reloads the stored records before appending, so the new payment is added
                        // after what is in the database.
                        payList = get(database.selectPay(nameId));
                        item = new HashMap();
                        item.put("note", noteInput.getText().toString());
                        item.put("date", calendar.getTimeInMillis());
                        item.put("value", paymentInput.getText().toString());
                        item.put("currency", currency);
                        payList.add(item);
                        database.insertPay(nameId, to_base(payList));
                    }
                    boolean full = fullCheckBox.isChecked();
                    // The entry is marked paid (1) when payments equal the total exactly or Full
                    // is checked, otherwise set to 0; sum() here already includes the new or
                    // edited value, and the non-short-circuit | evaluates both sides.
                    if ((database.SumMat(nameId) - sum() == 0) | full) {
                        database.pay_update(nameId, 1);
                    } else {
                        database.pay_update(nameId, 0);
                    }
                    this.finish();
                    break;
                }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Edit is offered only while the entry is not marked paid; Delete is always offered.
        if (database.selectName(nameId).getPay() != 1) {
            menu.add(0, 0, 0, R.string.edit);
        }
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes payList and listData alike, since listData was built from payList
        // in the same order.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            setTitle("Редактирование");
            editing = true;
            scrollView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            fullCheckBox.setVisibility(View.GONE);
            selectedIndex = info.position;
            dateButton.setText(dateFormat.format(Long.parseLong(((Map) payList.get(selectedIndex)).get("date").toString())));
            paymentInput.setText(((Map) payList.get(selectedIndex)).get("value").toString());
            noteInput.setText(((Map) payList.get(selectedIndex)).get("note").toString());
            unitView.setText(((Map) payList.get(selectedIndex)).get("currency").toString());
            // Keeps paidSum as the total without the payment now being edited.
            paidSum = paidSum - Float.parseFloat(((Map) payList.get(selectedIndex)).get("value").toString());
            return true;
        } else if (item.getItemId() == 1) {
            // Removes the same position from the raw and display lists, stores the shorter string
            // and resets the paid flag to 0, then shows the input form again.
            payList.remove(info.position);
            listData.remove(info.position);
            scrollView.setVisibility(View.VISIBLE);
            database.insertPay(nameId, to_base(payList));
            database.pay_update(nameId, 0);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DatePickerFin returns both the formatted text ("Date") and epoch millis ("Date_l"); the
        // millis in calendar become the date of the payment saved next.
        if (resultCode == RESULT_OK) {
            dateText = data.getStringExtra("Date");
            dateButton.setText(dateText);
            calendar.setTime(new Date(data.getLongExtra("Date_l", 0)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(PaymentMat.this);
                break;
        }
        return false;
    }

    /**
     * Appends payList to listData, then replaces each copy with a new map whose date is formatted
     * for display, so payList keeps raw millis; listData is not cleared first.
     */
    public void list() {
        listData.addAll(payList);
        for (int i = 0; i < listData.size(); i++) {
            item = new HashMap();
            item.put("note", ((Map) listData.get(i)).get("note").toString());
            item.put("date", dateFormat.format(Long.parseLong(((Map) listData.get(i)).get("date").toString())));
            item.put("value", ((Map) listData.get(i)).get("value").toString());
            item.put("currency", ((Map) listData.get(i)).get("currency").toString());
            listData.set(i, item);
        }
    }

    public ArrayList get(String pay) {
        ArrayList<Map> list = new ArrayList<>();
        if (pay.length() != 0) {
            String[] prefixes = pay.split("¦");
            for (String s : prefixes) {
                String[] data = s.split("\uffeb");
                Map map = new HashMap();
                map.put("note", data[0]);
                map.put("date", data[1]);
                map.put("value", data[2]);
                map.put("currency", data[3]);
                list.add(map);
            }
        }
        return list;
    }

    public String to_base(ArrayList data) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            s.append(((Map) data.get(i)).get("note")).append("\uffeb");
            s.append(((Map) data.get(i)).get("date")).append("\uffeb");
            s.append(((Map) data.get(i)).get("value")).append("\uffeb");
            s.append(((Map) data.get(i)).get("currency")).append("¦");
        }
        return s.toString();
    }

    /**
     * Adds the value fields of payList as floats; an empty list gives 0.
     */
    public float sum() {
        float sum = 0;
        for (int i = 0; i < payList.size(); i++) {
            sum += Float.parseFloat(((Map) payList.get(i)).get("value").toString());
        }
        return sum;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unchecks Full once the typed amount is below what is still owed, e.g. 650 owed and 600
        // typed clears it.
        if (s.length() > 0) {
            try {
                if (Float.parseFloat(paymentInput.getText().toString()) < (database.SumMat(nameId) - sum()) && fullCheckBox.isChecked())
                    fullCheckBox.setChecked(false);
            } catch (NumberFormatException e) {
                // Incomplete amount such as "." is ignored until more is typed.
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the entry id, currency and chosen payment date across recreation of the activity.
        outState.putLong("name_id", nameId);
        outState.putString("currency", currency);
        outState.putString("d", dateText);
        outState.putLong("calendar", calendar.getTime().getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Replaces values onCreate took from the intent and the clock, so a chosen date survives a
        // recreate through both dateText and calendar.
        nameId = outState.getLong("name_id");
        currency = outState.getString("currency");
        dateText = outState.getString("d");
        dateButton.setText(dateText);
        calendar.setTime(new Date(outState.getLong("calendar")));
    }
}
