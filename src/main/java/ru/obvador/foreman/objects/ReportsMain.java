/*
 * Lets the user build a photo report for one estimate entry of a site object. The screen shows a
 * title chosen from the entry's completion percentage, a note, and a four-column grid of
 * thumbnails for the files in a per-report folder. Photos reach that folder in two ways: the
 * camera writes straight to a path inside it, and gallery images are re-encoded and saved there;
 * after each change updateList re-reads the folder. The folder name comes from timeStamp, which is
 * also the time written to the database when the user presses Back, so reopening a saved report
 * rebuilds the same folder path. Tapping a thumbnail opens its file, a long press asks to delete
 * it, and the menu sends the folder's files with the note.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDReportMain;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpacesItemDecoration;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ReportsMain extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes 2, 3 and 4 are distinct so onActivityResult can tell the note editor, the
     * camera and the gallery picker apart.
     */
    private static final int NOTE = 2;
    DBObjects mDBConnector;
    TextView text;
    Button text_note;
    AlertDialog dialog;
    ImageButton photo, image;

    private final int CAMERA_RESULT = 3;
    private final int PICK_PHOTO = 4;

    /**
     * Folder holding this report's photos; its path is computed once in onCreate from timeStamp,
     * and the folder itself may not exist until the first photo is saved.
     */
    File sdPath;
    DataAdapter mAdapter;
    /**
     * Folder contents as currently shown in the grid; thumbnail handlers index into it by adapter
     * position, and onBackPressed checks it to decide whether a new report is worth saving.
     */
    File[] filesArray;

    private RecyclerView recyclerView;
    JSONArray jsonArray;
    String note;
    /**
     * Read from the launching intent; an id of 0 means a new report, and any other value is the
     * stored report being edited.
     */
    long object_id, main_id, id;
    String[] report_cat;
    /**
     * Index into report_cat, 0, 1 or 2; chosen from the completion percentage for a new report, or
     * loaded from the stored report.
     */
    int Cat;
    /**
     * Target path of the most recent camera or gallery save.
     */
    private String pictureImagePath = "";
    /**
     * Report time formatted with sdf; it names the photo folder and is parsed back into the time
     * stored for the report.
     */
    String timeStamp;
    /**
     * Second-resolution pattern used for folder and photo names and for parsing timeStamp back, so
     * the stored report time is truncated to whole seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    Date date = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_act);
        text = findViewById(R.id.Text);
        report_cat = getResources().getStringArray(R.array.report_cat);

        text_note = findViewById(R.id.text_note);

        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(8));

        mDBConnector = new DBObjects(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        id = getIntent().getLongExtra("id", 0);


        // The category follows the percentage: 0 gives 0, exactly 100 gives 2, and any other
        // value, for example 37, gives 1.
        if (mDBConnector.percent_done_job(main_id) == 0) {
            text.setText(String.format("%s ОТЧЁТ", report_cat[0]));
            Cat = 0;
        } else if (mDBConnector.percent_done_job(main_id) != 0 & mDBConnector.percent_done_job(main_id) != 100) {
            text.setText(String.format("%s ОТЧЁТ", report_cat[1]));
            Cat = 1;
        } else if (mDBConnector.percent_done_job(main_id) == 100) {
            text.setText(String.format("%s ОТЧЁТ", report_cat[2]));
            Cat = 2;
        }

        // A new report takes the current time, or the saved "d" value after a configuration
        // change; an existing report takes its category, note and time from the stored row,
        // replacing the percentage-based category.
        if (id == 0) {
            if (savedInstanceState==null) {
                date = new Date(System.currentTimeMillis());
                note = "";
            } else {
                date.setTime(savedInstanceState.getLong("d"));
            }
        } else {
            Cat = mDBConnector.selectReport(id).getItems();
            note = mDBConnector.selectReport(id).getNote();
            text_note.setText(ViewUtils.marquee(note));
            date.setTime(mDBConnector.selectReport(id).getDate());
        }

        // The chooser dialog offers camera (photo) or gallery (image); both buttons are routed to
        // this activity's onClick.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_choose, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setView(dialogView);
        dialog = mBuilder.create();

        photo = dialogView.findViewById(R.id.photo);
        image = dialogView.findViewById(R.id.image);
        photo.setOnClickListener(this);
        image.setOnClickListener(this);

        // An existing report's time was stored from the parsed timeStamp, so formatting it again
        // yields the same folder name that was used when its photos were taken.
        timeStamp = sdf.format(date);
        String name = mDBConnector.selectObject(object_id).getName();
        int i = mDBConnector.selectMain(main_id).getNum();

        // Each report keeps its photos in its own folder named after the report time
        sdPath = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Объекты" + "/" + name + "/Сметы" + "/Смета №" + i + "/report_" + timeStamp);
        // listFiles returns null when the folder does not exist yet, so the empty array gives the
        // adapter zero items instead of null.
        File[] temp = sdPath.listFiles();
        filesArray = temp == null ? new File[0] : sdPath.listFiles();
        mAdapter = new DataAdapter(this, filesArray);

        recyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * add_photo shows the chooser, and text_note opens the note editor with the current note; the
     * two dialog buttons start the camera or the gallery and then close the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo:
                dialog.show();
                break;
            case R.id.text_note:
                startActivityForResult(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
            case R.id.photo:
                openBackCamera();
                dialog.cancel();
                break;
            // If no app can handle the pick intent, a long toast is shown instead; the dialog
            // closes in either case.
            case R.id.image:
                try {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(i, PICK_PHOTO);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this,"Обновите сервисы Google Play!", Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
                break;
        }
    }

    /**
     * The camera writes directly into the report folder, to a file named after the current time
     * with a .jpg extension.
     */
    private void openBackCamera() {
        String timeStamp = sdf.format(new Date());
        pictureImagePath = sdPath.getAbsolutePath()+"/"+timeStamp+".jpg";

        String path = sdPath.toString().toLowerCase();
        String name = sdPath.getName().toLowerCase();

        // Registers the target path in the media index; the bucket id is the hash code of the
        // lower-cased folder path, and the bucket display name is the folder name.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        values.put("mime_type", "image/jpeg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        values.put(MediaStore.Images.Media.DATA, pictureImagePath);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        File file = new File(pictureImagePath);

        // The report folder is created here when needed, because onCreate only computes its path.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        Uri mPictureUri = Uri.fromFile(file);
        // From API 19 (KITKAT) up, the camera receives a FileProvider content URI with authority
        // "<package name>.provider"; below that, a plain file URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mPictureUri =  FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(pictureImagePath));
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
        startActivityForResult(cameraIntent, CAMERA_RESULT);
    }

    private File createImageFile() throws IOException {
        File storageDir = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Объекты" + "/");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        pictureImagePath = storageDir + timeStamp;
        File imageFile = File.createTempFile(timeStamp, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Copies a gallery image into the report folder. The full bitmap is decoded from the URI,
     * compressed to JPEG at quality 90 in memory, and then written to a file named after the
     * current time.
     */
    private void getPhoto(Uri uri) {
        String timeStamp = sdf.format(new Date());
        pictureImagePath = sdPath.getAbsolutePath()+"/"+timeStamp+".jpg";

        File file = new File(pictureImagePath);

        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            file.createNewFile();
            FileOutputStream fo = null;

            fo = new FileOutputStream(file);
            // The finally block closes the stream even when the write throws; the exception then
            // reaches the outer catch, which only prints it, so the list is not refreshed.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            updateList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database connection opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
        File imgFile = new File(pictureImagePath);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, picker or note edit changes nothing. The
     * camera has already written its file, so re-reading the folder is enough; a pick result
     * without data is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_RESULT) updateList();
            if (requestCode == PICK_PHOTO) {
                if (data == null) return;
                getPhoto(data.getData());
            }
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                text_note.setText(ViewUtils.marquee(note));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    /**
     * "send" shares the folder's files with the note under a heading made of the category name
     * plus " ОТЧЁТ"; "calc" constructs CalcVar with this activity. The method returns false in
     * every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.send:
                String head = report_cat[Cat] + " ОТЧЁТ";
                FileUtil.sendFileList(this, note, sdPath, head);
                break;
            case R.id.calc:
                new CalcVar(this);
        }
        return false;
    }

    /**
     * Asks for confirmation before deleting a photo; the negative button does nothing.
     */
    public void DelDialog(final File file){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.delete_record);
        mBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
                updateList();
                // When the last photo is removed, the empty folder is deleted too, so the folder
                // exists only while it holds photos.
                if(sdPath.listFiles().length==0) sdPath.delete();
            }
        });
        mBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mBuilder.show();
    }

    /**
     * Saves the report when the user leaves with Back. timeStamp is parsed back to a Date so the
     * stored time matches the folder name; if parsing fails, d keeps the current time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Date d = new Date();
        try {
            d = sdf.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A new report is inserted only when it has a non-empty note or at least one photo, so
        // opening and leaving an empty report stores no row; an existing report is always updated.
        if (id == 0) {
            if (!(note.equals("")) | (filesArray != null && filesArray.length > 0)) {
                mDBConnector.insertReport(new MDReportMain(d.getTime(), Cat, note, main_id, object_id));
            }
        } else {
            mDBConnector.updateReport(new MDReportMain(id, d.getTime(), Cat, note, main_id, object_id));
        }
    }

    /**
     * Re-reads the folder and gives the grid a new adapter over the fresh array; filesArray is
     * updated first, so the click handlers index the same array the grid shows.
     */
    public void updateList() {
        filesArray = sdPath.listFiles();
        DataAdapter adapter = new DataAdapter(this, filesArray);
        recyclerView.setAdapter(adapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The keys "d", "Cat", "timeStamp" and "note" are read back in onRestoreInstanceState, and "d"
     * is also read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("d",date.getTime());
        outState.putInt("Cat",Cat);
        outState.putString("timeStamp",timeStamp);
        outState.putString("note",note);
    }

    /**
     * Runs after onCreate, which does not set the note for a restored new report, so the note and
     * its label come from the bundle here; timeStamp is then recomputed from the restored date,
     * replacing the saved string.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        date.setTime(savedInstanceState.getLong("d"));
        Cat=savedInstanceState.getInt("Cat");
        timeStamp=savedInstanceState.getString("timeStamp");
        note=savedInstanceState.getString("note");
        text_note.setText(ViewUtils.marquee(note));
        timeStamp = sdf.format(date);
    }

    /**
     * Shows the given file array, loading each cell's file with Picasso scaled to 150 by 150
     * pixels; a null array shows zero items.
     */
    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        private File[] files;
        private Context context;

        DataAdapter(Context context, File[] list_data) {
            this.context = context;
            this.files = list_data;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView img_android;

            ViewHolder(View v) {
                super(v);
                img_android = v.findViewById(R.id.img_android);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
            // Separate listener instances handle click and long click; both find the file from the
            // view's adapter position.
            view.setOnClickListener(new MyOnClickListener());
            view.setOnLongClickListener(new MyOnClickListener());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Picasso.get()
                    .load(files[i])
                    .resize(150, 150)
                    .into(viewHolder.img_android);
        }

        @Override
        public int getItemCount() {
            return files == null? 0 : files.length;
        }
    }

    private class MyOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View view) {
            // The file is looked up by the view's adapter position, which indexes filesArray.
            int itemPosition = recyclerView.getChildAdapterPosition(view);
            FileUtil.openFile(ReportsMain.this, filesArray[itemPosition]);
        }
        @Override
        public boolean onLongClick(View view) {
            int itemPosition = recyclerView.getChildAdapterPosition(view);
            DelDialog(filesArray[itemPosition]);
            return true;
        }
    }
}
