/*
 * Records the payments received against one estimate. The screen shows a list of earlier payments
 * and a form for a new one, and both are kept as a single JSON list of TPay per name_id. onCreate
 * goes through the protected hooks (open, cur, selectPay, sum_prepay), so a subclass can point
 * them at another store. Every save serializes the whole in-memory list through insertPay. The
 * full checkbox and the pay text watcher work as a pair: ticking the box fills in the unpaid
 * remainder from taxes(), and typing a smaller amount unticks it.
 */
package ru.obvador.foreman.smeta.details;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

public class Payment extends BaseActivity implements TextWatcher {
    EditText pay, note;
    TextView date, unit;
    protected long name_id;
    Context mContext;
    String currency;
    ListView list;
    myListAdapter sAdapter;
    ArrayList<TPay> arr_base = new ArrayList<>();
    CheckBox full;
    DBSmeta mDBConnector;
    /**
     * Index in arr_base of the payment being edited. It is set from the context menu and read by
     * the ok button only when edit is true.
     */
    int Pos;
    /**
     * Date and time given to the new or edited payment. It is replaced by the date and time
     * pickers, by onActivityResult and by restored state.
     */
    Date calendar;
    /**
     * Total already received for name_id, read from sum_prepay. It is subtracted from the estimate
     * total to get the amount still owed.
     */
    double sum_pay;
    /**
     * edit switches the ok button from appending to replacing arr_base at Pos. show_date lets the
     * time picker open once per date pick.
     */
    boolean edit, show_date;
    LinearLayout list_view;
    ScrollView scroll;
    /**
     * Ticking fills pay with what is still owed, and unticking clears the amount. Setting the text
     * also runs afterTextChanged, which leaves the box ticked because the filled amount is not
     * below the remainder.
     */
    CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                TypeTaxes taxes = new Gson().fromJson(taxes(), TypeTaxes.class);
                double sum_total = taxes.getSum_total();
                // The remainder is total minus received: a total of 1000 with 300 received fills
                // 700. A fully paid or overpaid estimate fills 0 instead of a negative amount.
                if (sum_pay < sum_total)
                    pay.setText(DF.fin(sum_total - sum_pay));
                else pay.setText("0");
            } else pay.setText("");
        }
    };

    @Override
    public void onCreate(Bundle ins) {
        super.onCreate(ins);
        setContentView(R.layout.payments);
        mContext = this;
        // open() must run first, because it sets name_id and the connector that the following
        // hooks read.
        open();
        currency = cur(name_id);
        // The adapter is given this same list object, so later removals from arr_base appear after
        // notifyDataSetChanged.
        arr_base = selectPay(name_id);
        list_view = findViewById(R.id.list_view);
        scroll = findViewById(R.id.scroll);
        sAdapter = new myListAdapter(this, arr_base);
        list = findViewById(R.id.list);
        list.setAdapter(sAdapter);
        registerForContextMenu(list);
        pay = findViewById(R.id.pay);
        pay.requestFocus();
        pay.setOnClickListener(new CalcPaste(pay, "fin"));
        // Each edit of the amount goes through afterTextChanged, which can untick full.
        pay.addTextChangedListener(this);
        note = findViewById(R.id.note);
        full = findViewById(R.id.full);
        date = findViewById(R.id.date);
        unit = findViewById(R.id.unit);
        full.setOnCheckedChangeListener(check);
        // sum_pay feeds the title and the remainder used by both full and the text watcher.
        sum_pay = sum_prepay(name_id);
        // On a fresh start the payment defaults to now. After recreation calendar is still null at
        // this point, and onRestoreInstanceState fills it before onResume reads it.
        if (ins == null) {
            calendar = new Date(System.currentTimeMillis());
            if (sum_pay != 0)
                setTitle(String.format("Получено: %s %s", NF.fin(sum_pay),
                        currency));
        }
    }

    /**
     * Reads `name_id` (0 when the caller passes none) and opens the estimates' database. This and
     * the hooks below are what objects.PayMain overrides to keep an object's payments instead.
     */
    protected void open() {
        name_id = getIntent().getLongExtra("name_id", 0);
        mDBConnector = new DBSmeta(Payment.this);
    }

    protected String cur(long id) {
        return mDBConnector.Cur(id);
    }

    protected ArrayList<TPay> selectPay(long id) {
        return mDBConnector.selectPay(id);
    }

    protected double sum_prepay(long id) {
        return mDBConnector.sum_prepay(id);
    }

    protected void insertPay(long id, String payments) {
        mDBConnector.insertPay(id, payments);
    }

    protected String taxes() {
        return EstUtil.taxes_est(this, name_id, true, true);
    }

    protected void closeDb() {
        mDBConnector.close();
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onRestoreInstanceState, so calendar is set on both fresh and restored starts.
        date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        unit.setText(currency);
    }

    public void onClick(View v) {
        int id = v.getId();
        // The date text and its edit icon both open the same date-then-time picker sequence.
        if (id == R.id.date || id == R.id.date_edit) {
            callDate();
        } else if (id == R.id.ok) {
            if (Ftr.et(pay)) {
                Toast.makeText(mContext, R.string.error_no_value, Toast.LENGTH_LONG).show();
                return;
            }
            if (!Ftr.et(pay)) {
                // Editing replaces the entry at Pos in the list already shown. Adding reloads the
                // stored list first and appends the new entry to it.
                if (edit)
                    arr_base.set(Pos, new TPay(note.getText().toString(), calendar.getTime(),
                            pay.getText().toString(), currency));
                else {
                    arr_base = selectPay(name_id);
                    arr_base.add(new TPay(note.getText().toString(), calendar.getTime(),
                            pay.getText().toString(), currency));
                }
                // The whole list, not only the new entry, is serialized and passed to insertPay
                // for name_id before the screen closes.
                insertPay(name_id, new Gson().toJson(arr_base));
                finish();
            }
        }
    }

    private void callDate() {
        // The pickers start from the payment's current date and time.
        Calendar c = Calendar.getInstance();
        c.setTime(calendar);
        DatePickerDialog dp = new DatePickerDialog(this, R.style.MyAlertDialogThemeIndigo,
                (view, year, monthOfYear, dayOfMonth) -> {
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The date is stored at once, so cancelling the time picker keeps the new day
                    // with the old time.
                    calendar.setTime(c.getTimeInMillis());
                    callTime(c);
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The range is relative to today. The maximum is 12 months ahead; moving that 5 years back
        // gives a minimum 4 years before today.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, 12);
        dp.getDatePicker().setMaxDate(now.getTimeInMillis());
        now.add(Calendar.YEAR, -5);
        dp.getDatePicker().setMinDate(now.getTimeInMillis());
        dp.show();
        // Set after show(). The date callback fires later, on user action, so callTime sees true.
        show_date = true;
    }

    private void callTime(Calendar c) {
        TimePickerDialog mTimePicker = new TimePickerDialog(this,
                R.style.MyAlertDialogThemeIndigo, (timePicker, hourOfDay, minute) -> {
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            calendar.setTime(c.getTimeInMillis());
            // Only this callback refreshes the label. Picking a date alone changes calendar but
            // not the shown text until onResume runs.
            date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        // The flag is cleared after the first call, so a repeated date callback opens no second
        // time picker.
        if (show_date)
            mTimePicker.show();
        show_date = false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 and 1 are the ones matched in onContextItemSelected.
        menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Editing hides the list and the full checkbox and fills the form from the chosen entry.
        // Pos and edit then tell the ok button to replace that entry.
        if (item.getItemId() == 0) {
            setTitle("Редактирование");
            edit = true;
            scroll.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
            full.setVisibility(View.GONE);
            Pos = acmi.position;
            calendar = new Date(arr_base.get(Pos).getDate());
            date.setText(PrefsUtil.sdf_date_min().format(arr_base.get(Pos).getDate()));
            pay.setText(arr_base.get(Pos).getValue());
            note.setText(arr_base.get(Pos).getNote());
            unit.setText(arr_base.get(Pos).getCurrency());
        } else if (item.getItemId() == 1) {
            // Deletion is saved at once and sum_pay is reread. The screen closes when no payments
            // remain.
            arr_base.remove(acmi.position);
            scroll.setVisibility(View.VISIBLE);
            insertPay(name_id, new Gson().toJson(arr_base));
            sum_pay = sum_prepay(name_id);
            sAdapter.notifyDataSetChanged();
            if (sAdapter.isEmpty()) finish();
            return true;
        } else return super.onContextItemSelected(item);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // A result without a date extra gives Date(0), the epoch.
            calendar = new Date(intent.getLongExtra("date", 0));
            date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Constructs a CalcVar for this activity. Returning false lets normal menu handling
        // continue.
        if (item.getItemId() == R.id.calc) {
            new CalcVar(Payment.this);
        }
        return false;
    }

    /**
     * Shows each TPay as a row. It keeps the list reference passed in, not a copy.
     */
    static class myListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        private ArrayList<TPay> arrayMyData;

        myListAdapter(Context context, ArrayList<TPay> data) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(data);
        }

        void setArrayMyData(ArrayList<TPay> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        ///// Здесь мы получаем количество строк списка
        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        ////// Здесь мы заполняем строку списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled: an offered view is reused, and a new one is inflated only when
            // none is given.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.pay_item, parent, false);
            }
            TPay data = arrayMyData.get(position);
            TextView note = view.findViewById(R.id.note);
            TextView date = view.findViewById(R.id.date);
            TextView value = view.findViewById(R.id.value);
            TextView currency = view.findViewById(R.id.currency);
            note.setText(data.getNote());
            date.setText(PrefsUtil.sdf_date_min().format(data.getDate()));
            // The stored value is a string, and Double.valueOf requires it to be a decimal number
            // or it throws.
            value.setText(NF.fin(Double.valueOf(data.getValue())));
            currency.setText(data.getCurrency());

            return view;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is ignored, so clearing the amount (as unticking full does) does not act on
        // the checkbox.
        if (s.length() > 0) {
            TypeTaxes taxes = new Gson().fromJson(taxes(), TypeTaxes.class);
            double sum_total = taxes.getSum_total() - sum_pay;
            // Only an amount below what is still owed unticks full. With 1000 total and 300
            // received, 700 keeps it ticked and 650 unticks it.
            if (BigD.getD(pay) < sum_total && full.isChecked())
                full.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the store through the closeDb hook.
        closeDb();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // These three values survive recreation; onRestoreInstanceState reads them back under the
        // same keys.
        out.putLong("name_id", name_id);
        out.putString("currency", currency);
        out.putLong("calendar", calendar.getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle ins) {
        super.onRestoreInstanceState(ins);
        name_id = ins.getLong("name_id");
        currency = ins.getString("currency");
        calendar = new Date(ins.getLong("calendar"));
    }
}
