/*
 * Builds a photo report for one estimate name: a category picked from a list dialog, a text note
 * edited in a separate activity, and camera photos saved into a per-report folder. onCreate starts
 * a blank report when the intent flags are 0, or loads the stored one from DBSmeta, then derives
 * the folder from the name and a yyyyMMdd_HHmmss stamp of the report date. The folder listing kept
 * in `files` is shared by the grid adapter, the tap handlers and the delete dialog, and updateList
 * re-reads it on resume, after a capture and after a delete. Pressing back inserts or updates the
 * report record. Because the folder name comes from the date stamp, the date must survive
 * recreation, which the instance-state methods handle.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Logger;
import ru.obvador.foreman.other.SpacesItemDecoration;
import ru.obvador.foreman.plasters.PlastersNotes;

public class Reports extends AppCompatActivity implements View.OnClickListener{

    DataAdapter adapter;
    private RecyclerView recyclerView;
    Button categoryButton, noteButton;
    ListView categoryListView;
    AlertDialog categoryDialog;
    DBSmeta db;

    /**
     * Request code for the camera; onActivityResult compares against the literal 3, and uses 2 for
     * the note editor.
     */
    private final int requestCode = 3;
    /**
     * Stays empty until the add_photo button builds a path.
     */
    private String  photoPath = "";
    File reportDir;
    File[] files;
    String[] categories;
    /**
     * Both come from intent extras and default to 0 when absent.
     */
    long nameId, reportId;
    int categoryIndex;
    String timeStamp;
    String note;
    /**
     * Names the report folder and every photo, and is parsed back in onBackPressed. Its resolution
     * is one second, so two captures within the same second produce the same photo path.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    /**
     * Report date. It starts as the construction time and is overwritten in onCreate or
     * onRestoreInstanceState.
     */
    Date d = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_act);

        categoryButton = findViewById(R.id.сategory);
        categoryButton.setOnClickListener(this);
        noteButton = findViewById(R.id.text_note);

        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Thumbnail grid with 4 columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(8));

        db = new DBSmeta(this);

        nameId = getIntent().getLongExtra("name_id", 0);
        reportId = getIntent().getLongExtra("id", 0);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the view is handed to the AlertDialog below.
        View dialog = layoutInflater.inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);
        categoryDialog = builder.create();
        // A report stores the index into this array, not the text, so the array's order must stay
        // stable for stored reports to keep their category.
        categories = getResources().getStringArray(R.array.report_cat);

        categoryListView = dialog.findViewById(R.id.listView);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_list_item, categories);
        categoryListView.setAdapter(arrayAdapter);
        categoryListView.setOnItemClickListener(itemClickListener);

        // Intent flags of 0 mark a new report. When the activity is recreated, d is read back from
        // savedInstanceState here; note and categoryIndex are filled by onRestoreInstanceState,
        // which runs after onCreate.
        if (getIntent().getFlags() == 0) { //Новый документ
            if (savedInstanceState == null) {
                d = new Date(System.currentTimeMillis());
                note = "";
                categoryIndex = 0;
            } else {
                d.setTime(savedInstanceState.getLong("d"));
            }
        } else { // Старый документ
            // The stored report's items field holds the category index; each of these three lines
            // runs its own selectReport query.
            categoryIndex = db.selectReport(reportId).getItems();
            note = db.selectReport(reportId).getNote();
            noteButton.setText(note);
            d.setTime(db.selectReport(reportId).getDate());
        }

        // Fifteen characters, for example a pattern of 8 date digits, an underscore and 6 time
        // digits; the same d always yields the same folder.
        timeStamp = df.format(d);
        categoryButton.setText(categories[categoryIndex]);

        String name = db.selectName(nameId).getName();
        // Storage/PROrab/Сметы/<name>/report_<stamp>. The folder is not created here; the first
        // photo creates it.
        reportDir = new File(FileUtil.Storage() + "/PROrab/Сметы/" + name + "/report_" + timeStamp);
        // listFiles returns null when the folder does not exist yet, so an empty array keeps
        // files.length usable.
        files = (reportDir.listFiles() == null) ? files = new File[0]: reportDir.listFiles();
        adapter = new DataAdapter(this, files);
        recyclerView.setAdapter(adapter);
        Logger.L("filesArray.length  " + files.length);
    }

    /**
     * Only changes the label and the index in memory; the category reaches the database when back
     * is pressed.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            categoryButton.setText(categories[position]);
            categoryIndex = position;
            categoryDialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the folder so the grid reflects photos added or removed while the activity was
        // paused.
        updateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_photo:
                String ts = df.format(new Date());
                // Each photo is named after the capture time, inside the report folder.
                photoPath = reportDir.getAbsolutePath() + "/" + ts + ".jpg";
                String dirPath = reportDir.toString().toLowerCase();
                String dirName = reportDir.getName().toLowerCase();

                // Registers a MediaStore row for the future file. The bucket id is the hash of the
                // lower-cased folder path and the bucket name is the lower-cased folder name, so
                // the gallery groups the photos of each report together.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "Image");
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dirPath.hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dirName);
                values.put("mime_type", "image/jpeg");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                values.put(MediaStore.MediaColumns.DATA, photoPath);
                getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                File file = new File(photoPath);
                // The first photo of a report creates its folder.
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

                Uri output = Uri.fromFile(file);
                // From API 19 the camera gets a content URI from the FileProvider authority
                // "<package>.provider"; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= 19)
                    output = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider", new File(photoPath));

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                // The result comes back to onActivityResult with code 3.
                startActivityForResult(intent, requestCode);
                Logger.L(output);
                break;

            case R.id.сategory:
                categoryDialog.show();
                break;
            case R.id.text_note:
                // The note editor receives the current note and returns the edited one under
                // "note" with code 2.
                startActivityForResult(new Intent(this, PlastersNotes.class).putExtra("note", note),2);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
        File photoFile = new File(photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a discarded edit keeps the old note and a cancelled
        // capture triggers no refresh.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) updateList();
            if (requestCode == 2){
                note = data.getStringExtra("note");
                noteButton.setText(note);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.send:
                String subject;
                // The mail subject is the category text followed by " ОТЧЁТ"; the note and the
                // whole report folder go to sendFileList.
                subject = categories[categoryIndex] + " ОТЧЁТ";
                try {
                    FileUtil.sendFileList(this, note, reportDir, subject);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * Holds the array it was built with; updateList creates a new adapter rather than changing
     * this one.
     */
    final class DataAdapter extends  RecyclerView.Adapter{

        private Context context;
        private File[] files;

        public DataAdapter (Context context, File[] files){
            this.context = context;
            this.files = files;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.row_layout, viewGroup, false);

            // One handler per created view. It looks up the position at click time, so recycled
            // views still map to the right file.
            ItemClickHandler itemClickHandler = new ItemClickHandler();

            itemView.setOnClickListener(itemClickHandler);
            itemView.setOnLongClickListener(itemClickHandler);

            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            // Picasso decodes each photo scaled to 150x150 for the thumbnail.
            Picasso.with(context).
                    load(files[i]).
                    resize(150,150).
                    into(((ViewHolder) viewHolder).imageView);
        }

        @Override
        public int getItemCount() {
            // An array of null can arrive through updateList once the folder has been deleted.
            if (files == null) return 0;
            return files.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ViewHolder(View view){
                super (view);

                imageView = view.findViewById(R.id.img_android);
            }
        }
    }

    /**
     * Resolves a tapped view through its adapter position into the activity's files array, not the
     * adapter's.
     */
    final class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            int i = recyclerView.getChildAdapterPosition(v);
            try {
                FileUtil. openFile(Reports.this, files[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean onLongClick(View v) {
            int i = recyclerView.getChildAdapterPosition(v);
            // Returning true consumes the long press, so no ordinary click follows it.
            DelDialog(files[i]);
            return true;
        }

    }

    /**
     * Yes deletes the file, refreshes the grid and removes the report folder once it is empty; No
     * only closes the dialog.
     */
    public void DelDialog (final File file){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.delete_record);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
                updateList();
                if (reportDir.listFiles().length == 0) reportDir.delete();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    @Override
    public void onBackPressed() {
        // Saving runs after super.onBackPressed; the activity is only marked finishing at that
        // point, so its fields are still readable.
        super.onBackPressed();
        Date date = new Date();

        try {
            // The saved date is parsed back from timeStamp, so it drops milliseconds and matches
            // the folder name to the second.
            date = df.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A new report is stored only if it has a note or at least one photo, so an empty one
        // leaves no record. An existing report is always updated.
        if (getIntent().getFlags() == 0) { //Новый документ
            boolean hasNote = !note.equals("");
            boolean hasFiles = files != null && files.length > 0;
            if( hasNote | hasFiles) db.insertReport(new MDReport(-1, date.getTime(), categoryIndex, note, nameId));
        } else db.updateReport(new MDReport(reportId, date.getTime(), categoryIndex, note, nameId));
    }

    public void updateList(){
        // Re-lists the folder, which is null once the folder is gone.
        files = reportDir.listFiles();
        recyclerView.setAdapter(new DataAdapter(this, files));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys "d", "name_id", "id", "Cat", "timeStamp" and "note" are read back by
        // onRestoreInstanceState; onCreate only reads "d".
        outState.putLong("d", d.getTime());
        outState.putLong("name_id", nameId);
        outState.putLong("id", reportId);
        outState.putInt("Cat", categoryIndex);
        outState.putString("timeStamp", timeStamp);
        outState.putString("note", note);
        Logger.L("Save " + d);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.L("Restore " + savedInstanceState.getLong("d"));
        d.setTime(savedInstanceState.getLong("d"));
        nameId = savedInstanceState.getLong("name_id");
        reportId = savedInstanceState.getLong("id");
        categoryIndex = savedInstanceState.getInt("Cat");
        // This value is overwritten two lines below by a stamp formatted from the restored d, so
        // the two always agree.
        timeStamp = savedInstanceState.getString("timeStamp");
        note = savedInstanceState.getString("note");
        timeStamp = df.format(d);
        // Only the category label is refreshed here; the note stays in the field without being
        // written back to its button.
        categoryButton.setText(categories[categoryIndex]);
        Logger.L(timeStamp + " " + d);
    }
}
