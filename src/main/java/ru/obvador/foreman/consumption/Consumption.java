package ru.obvador.foreman.consumption;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.filters.NF;

/**
 * Shows the consumption rate "id" of the category "name_id" and the amount of material it gives
 * for the quantity typed in: quantity times rate. A unit such as "кг/м2" reads as the unit of the
 * amount before the slash and the unit of the quantity after it.
 */
public class Consumption extends BaseActivity implements TextWatcher {
    DBConsumption mDBConnector;
    MDBaseCons md;
    EditText quantity;
    TextView result;
    String unit_out = "", unit_in = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption);
        mDBConnector = new DBConsumption(this);
        long name_id = getIntent().getLongExtra("name_id", 0);
        md = mDBConnector.select_name(getIntent().getLongExtra("id", 0));
        setTitle(mDBConnector.selectITEM(name_id).getItems());
        String unit = md.getOut_unit() == null ? "" : md.getOut_unit();
        int slash = unit.indexOf('/');
        unit_out = slash < 0 ? unit : unit.substring(0, slash);
        unit_in = slash < 0 ? "" : unit.substring(slash + 1);
        ((TextView) findViewById(R.id.name)).setText(md.getName());
        ((TextView) findViewById(R.id.cons)).setText(getString(R.string.cons_rate,
                String.valueOf(md.getCons()), unit));
        ((TextView) findViewById(R.id.unit)).setText(unit_in);
        result = findViewById(R.id.result);
        quantity = findViewById(R.id.quantity);
        quantity.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        double q;
        try {
            q = Double.parseDouble(s.toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            result.setText("");
            return;
        }
        result.setText(getString(R.string.cons_result, NF.fin(q * md.getCons()), unit_out));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
