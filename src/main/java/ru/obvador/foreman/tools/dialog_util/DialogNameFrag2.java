/*
 * Dialog that asks for a text value and hands the trimmed result to an OnDialogClickListener, with
 * the caller's code and a save flag. Callers set the initial text, code, title, mode, filters and
 * input type through the setters before the dialog is shown, because onCreate reads those fields
 * once to set up the views. The OK button and the keyboard's done action both lead to submit,
 * while cancel only dismisses. The radio buttons are looked up in onCreate, so submit depends on
 * onCreate having run.
 */
package ru.obvador.foreman.tools.dialog_util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogNameFrag2 extends Dialog implements View.OnClickListener, OnDialogClickListener{
	public RadioButton save;
	public RadioGroup var;
	public EditText input;
	public Context context;
	public String text,title = "";
    /**
     * Installed on the input in onCreate, so the keyboard's done action submits just like the OK
     * button.
     */
    public TextView.OnEditorActionListener editorListener =(view, id, event) -> onEditorAction(view, id, event);
	public OnDialogClickListener listener;
	public InputFilter [] filters;
	/**
	 * A mode of 1 reveals the radio group. An inputType of -1 keeps the layout's own input type.
	 */
	public int code,
			mode = 0,
			inputType = -1;

	public DialogNameFrag2(Context context){
		super(context, R.style.MyDialogStyle);
		this.context = context;

	}
	/**
	 * Returns true only for the done action, to mark it consumed; other actions fall through to
	 * default handling.
	 */
	private boolean onEditorAction(TextView v, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE){
            submit();
            return true;
        }
        return false;
	}
	/**
	 * Only non-blank trimmed text reaches the listener. Whitespace-only input shows the same error
	 * as empty input. The dialog closes in every case.
	 */
	public final void submit(){
		if(input.getText().toString().trim().length() != 0){
			// Without a listener the value is dropped, yet the dialog still closes.
			if(listener != null){
				String st = input.getText().toString().trim();
                listener.onDialogResult(st, code, (save.isChecked()) ? 1 : 0);
			}
		}else
			ViewUtils.toastLong(context, R.string.error_no_value);
		dismiss();
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ok) {
			submit();
		} else if (id == R.id.cancel) {
			dismiss();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_name);

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		var = findViewById(R.id.var);
		save = findViewById(R.id.save);
		RadioButton update = findViewById(R.id.update);
		
		TextView etTitle = findViewById(R.id.title);
        etTitle.setText((title.isEmpty()) ? context.getString(R.string.name) : title);
		input = findViewById(R.id.ET);
		input.setText(text);
		input.setSelection(input.length());
		// Filters from the caller replace the default Ft.string(150) rather than adding to it.
		input.setFilters(filters == null ? Ft.string(150): filters);
        if(inputType != -1) input.setInputType(inputType);
		input.requestFocus();
		input.setOnEditorActionListener(editorListener);
		
		if(mode == 1)
			var.setVisibility(View.VISIBLE);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    	
	}
	public void setArg(String text, int code){
		this.text = text;
		this.code = code;
	}
    public void setFilter(InputFilter[] filters){
        this.filters = filters;
    }
    public void setInputType(int inputType){
        this.inputType = inputType;
    }
	public void setOnDialogClickListener(OnDialogClickListener listener){
		this.listener = listener;		
	}

    @Override
    public void onDialogResult(String name, int code, int save) {

    }

    public void setArg(String text, int code, int mode) {
		this.text = text;
		this.code = code;
		this.mode = mode;
	}
	public void setArg(String title, String text, int code) {
        this.title = title;
		this.text = text;
		this.code = code;
	}
}
