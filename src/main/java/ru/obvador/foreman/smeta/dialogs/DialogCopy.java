/*
 * Dialog that copies one existing entry, from either the job price list or the material base, into
 * a new entry the user can edit first. The caller must call setArg with the source ID and the type
 * "price" or "base" before the dialog is shown, because onCreate reads itemType to choose the
 * hint, the section list and the table to prefill from. Pressing OK runs saveCopy, which validates
 * the fields and rejects a name the target table's duplicate check reports. It then inserts a new
 * MDBase and dismisses.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;

public class DialogCopy extends Dialog implements View.OnClickListener, OnDialogClickListener{

    public SpinnerET itemSpinner, measureSpinner;
    public EditText nameField, priceField;
    public DBSmeta db;
    public long itemId;
    /**
     * itemType selects the source and target tables; excludeName is passed to the duplicate checks
     * as the name to exclude and is set to an empty string in onCreate.
     */
    public String itemType, excludeName;
    public Context context;

    public DialogCopy(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and FEATURE_NO_TITLE are applied before super.onCreate and setContentView,
        // because Android rejects window features requested after the content is set.
        getContext().setTheme(R.style.DialogThemeIndigo);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smeta_copy);

        findViewById(R.id.ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(context.getString(R.string.copy_to));
        itemSpinner = findViewById(R.id.item);
        TextInputLayout nameT = findViewById(R.id.name_hint);
        // The name hint reads as a work name for "price" and as a material name otherwise.
        nameT.setHint(itemType.equals("price") ? context.getString(R.string.name_work) : context.getString(R.string.name_mat));
        nameField = findViewById(R.id.text);
        measureSpinner = findViewById(R.id.measure);
        priceField = findViewById(R.id.price);
        TextView currencyTV = findViewById(R.id.currency);
        db = new DBSmeta(context);
        String currency = PrefsUtil.currency();
        excludeName = "";

        ArrayAdapter<String> adapterJob = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, db.listItemsJob());
        // Sections come from the material list for "base" and from the job list for any other
        // type.
        ArrayAdapter<String> adapter = itemType.equals("base") ? new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, db.listItemsMat()) : adapterJob;
        itemSpinner.setAdapter(adapter);
        itemSpinner.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, db.list_units());
        measureSpinner.setAdapter(unitAdapter);


        // Name, measure and price are prefilled from the source row, and each field issues its own
        // select query; the price field's click listener is a CalcPaste bound to that field.
        if (itemType.equals("price")) {

            nameField.setText(db.selectPRICE(itemId).getText());
            measureSpinner.setText(db.selectPRICE(itemId).getMeasure());
            priceField.setOnClickListener(new CalcPaste(priceField, "m"));
            priceField.setText(db.selectPRICE(itemId).getPrice());

        }
        if (itemType.equals("base")) {

            nameField.setText(db.selectBASE(itemId).getText());
            measureSpinner.setText(db.selectBASE(itemId).getMeasure());
            priceField.setOnClickListener(new CalcPaste(priceField, "m"));
            priceField.setText(db.selectBASE(itemId).getPrice());
        }
        currencyTV.setText(currency);
        // показать клаву при старте
        nameField.requestFocus();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE raises the keyboard for the focused name field when the
        // window appears; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void saveCopy() {
    
        MDBase md;

        // An empty name, measure or price fails first with one shared message; the section is
        // checked only after all three are filled.
        boolean name = nameField.length() == 0;
        boolean measure = measureSpinner.length() == 0;
        boolean price = priceField.length() == 0;

        if ((name | measure | price)) {
            ViewUtils.toastLong(context, R.string.error_no_value);
            return;
        }
        // если раздел отсутствует
        if (itemSpinner.length() == 0) {
            ViewUtils.toastLong(context, "Выберете раздел!");
            return;
        }

        if (itemType.equals("price")) {
            // A name that duplicate_base_job reports aborts without inserting and keeps the dialog
            // open for correction.
            if (db.duplicate_base_job(excludeName, nameField.getText().toString())) {
                ViewUtils.toastLong(context, R.string.error_item_exists);
                return;
            }

            // The new entry takes whatever text is in itemSpinner, whether typed or picked from
            // the list.
            md = new MDBase(-1L, itemSpinner.getEditableText().toString(), nameField.getText().toString(),
                    measureSpinner.getText().toString(), priceField.getText().toString());
            db.insertPriceJob(md);
        }

        if (itemType.equals("base")) {
            if (db.duplicate_base_mat(excludeName, nameField.getText().toString())) {
                ViewUtils.toastLong(context, R.string.error_item_exists);
                return;
            }

            md = new MDBase(-1L, itemSpinner.getEditableText().toString(), nameField.getText().toString(),
                    measureSpinner.getText().toString(), priceField.getText().toString());
            db.insertBaseMat(md);
        }

            // Every failed check above returns before this point, so the dialog closes only after
            // a successful pass.
            ViewUtils.toastLong(context, R.string.ok);
            dismiss();

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID: OK saves, and cancel dismisses without saving.
        switch (view.getId()) {
            case R.id.ok:
                saveCopy();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Must be called before the dialog is shown, since onCreate dereferences itemType; pos is the
     * source entry's database ID and item is its type string.
     */
    public void setArg(long pos, String item) {
        this.itemId = pos;
        this.itemType = item;

    }

    @Override
    public void onDialogResult(String result, int dialogNum, int pos) {

    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {

    }
}
