/*
 * Lets the user edit note text received in the "note" extra and returns the edited text to the
 * caller under the same key. The same key also carries the text through saved instance state when
 * the activity is recreated. The menu's calc item constructs a CalcVar with this activity.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * Note editor. Back always returns RESULT_OK with the current text, so an empty field clears the
 * stored note.
 */
public class PlastersNotes extends BaseActivity {

    /**
     * Shared by the Back handler and the state save and restore methods, which all read or write
     * its text.
     */
    EditText noteEdit;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_edit);
        // Shows the keyboard as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        noteEdit = (EditText) findViewById(R.id.edit_note);
        // Without the extra the field starts empty, so pressing Back at once returns an empty
        // string.
        if (getIntent().hasExtra("note")) {
            noteEdit.setText(getIntent().getStringExtra("note"));
            // Places the cursor after the existing note text.
            noteEdit.setSelection(noteEdit.length());
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("note", noteEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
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
                new CalcVar(this);
                break;
        }
        // Returns false even when the calc item was handled.
        return false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("note", noteEdit.getText().toString());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved text replaces the note loaded from the intent.
        noteEdit.setText(savedInstanceState.getString("note"));
    }
}
