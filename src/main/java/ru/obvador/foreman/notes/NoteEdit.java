package ru.obvador.foreman.notes;

import android.os.Bundle;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

/**
 * Writes a new note or edits the note "id"; a new note belongs to the object "object_id" (0 for
 * none). The text is saved whenever the screen is left.
 */
public class NoteEdit extends BaseActivity {
    DBNotes mDBConnector;
    EditText note;
    long id, object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_edit);
        mDBConnector = new DBNotes(this);
        id = getIntent().getLongExtra("id", 0);
        object_id = getIntent().getLongExtra("object_id", 0);
        note = findViewById(R.id.edit_note);
        if (savedInstanceState != null) id = savedInstanceState.getLong("id", id);
        if (id != 0) {
            setTitle(mDBConnector.date(id));
            if (savedInstanceState == null) {
                note.setText(mDBConnector.note(id));
                note.setSelection(note.length());
            }
        } else setTitle(R.string.new_note);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String text = note.getText().toString();
        // A new note is stored once it has text; later saves update the same row.
        if (id == 0) {
            if (text.trim().length() != 0)
                id = mDBConnector.insert(new MDNotes(0, null, text, object_id));
        } else mDBConnector.update(id, text);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
