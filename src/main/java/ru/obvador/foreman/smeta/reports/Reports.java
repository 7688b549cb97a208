/*
 * Activity that shows and edits one report of an estimate: a category, a text note and a grid of
 * photos kept in a folder named after the estimate and a timestamp. onCreate reads name_id and id
 * from the intent. An id of 0 means a new report; otherwise the category, note and date come from
 * DBSmeta. The timestamp formatted from date d fixes sdPath, and every photo add, delete and list
 * refresh works on that folder. Photos come from the camera, written straight into sdPath, or from
 * the gallery, re-encoded by getPhoto, and onBackPressed writes the report row.
 */
package ru.obvador.foreman.smeta.reports;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpacesItemDecoration;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Reports extends BaseActivity implements View.OnClickListener {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	DBSmeta mDBConnector;
	ImageButton photo, image;
	TextView text;
	Button text_note;
	long name_id, id;
	/**
	 * Index into report_cat, 0 to 2, used for the title, the saved row and the send subject.
	 */
	int Cat;
	AlertDialog dialog, alert;
	/**
	 * Request codes passed to startActivityIfNeeded and matched again in onActivityResult.
	 */
	private final int CAMERA_RESULT = 3;
	private final int PICK_PHOTO = 4;
	private static final int NEW = 0;
	private static final int UPDATE = 1;
	private static final int NOTE = 2;
	String[] report_cat;
	/**
	 * Report folder whose name ends in the formatted date, which ties the stored date to the files
	 * on disk.
	 */
	File sdPath;
	/**
	 * Latest listing of sdPath. Item clicks index into it by adapter position, so it must stay the
	 * same array the adapter shows.
	 */
	File[] filesArray;
	DataAdapter mAdapter;
	ListView list;
	private String pictureImagePath = "";
	String note, timeStamp;
	/**
	 * Same pattern that ReportPath and mListAdapter use, so folders named here are found there.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
	private RecyclerView recyclerView;
	Date d = new Date();
	FloatingActionButton Add;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_act);

		text = findViewById(R.id.Text);
		report_cat = getResources().getStringArray(R.array.report_cat);
		text_note = findViewById(R.id.text_note);
		Add = findViewById(R.id.add_photo);
		recyclerView = findViewById(R.id.card_recycler_view);

		recyclerView.setHasFixedSize(true);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new SpacesItemDecoration(8));
		Add.attachToRecyclerView(recyclerView);

		mDBConnector = new DBSmeta(this);
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);

		// For a new report the category follows the completion percent: 0 gives index 0, 100 gives
		// index 2, and any other value, for example 45, gives index 1.
		if (mDBConnector.percent_done_job(name_id) == 0) {
			text.setText(String.format("%s ОТЧЁТ", report_cat[0]));
			Cat = 0;
		} else if (mDBConnector.percent_done_job(name_id) != 0 & mDBConnector.percent_done_job(name_id) != 100) {
			text.setText(String.format("%s ОТЧЁТ", report_cat[1]));
			Cat = 1;
		} else if (mDBConnector.percent_done_job(name_id) == 100) {
			text.setText(String.format("%s ОТЧЁТ", report_cat[2]));
			Cat = 2;
		}

		// A new report starts with the current time and an empty note on first launch. After
		// recreation only the date is read here; the note comes back in onRestoreInstanceState.
		if (id == 0) {
			if (savedInstanceState == null) {
				d = new Date(System.currentTimeMillis());
				note = "";
			} else {
				d.setTime(savedInstanceState.getLong("d"));
			}
		} else {
			// An existing report keeps its stored category instead of the one derived from the
			// percent.
			Cat = mDBConnector.selectReport(id).getItems();
			note = mDBConnector.selectReport(id).getNote();
			text_note.setText(ViewUtils.marquee(note));
			d.setTime(mDBConnector.selectReport(id).getDate());
		}

		// Chooser dialog with a camera button and a gallery button, shown by the add button.
		LayoutInflater inflater = LayoutInflater.from(this);
		//noinspection InflateParams
		View getPhotoView = inflater.inflate(R.layout.dialog_report_choose, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(getPhotoView);
		dialog = builder.create();
		photo = getPhotoView.findViewById(R.id.photo);
		image = getPhotoView.findViewById(R.id.image);
		photo.setOnClickListener(this);
		image.setOnClickListener(this);

		// The timestamp has second precision, so the folder name depends only on d down to the
		// second.
		timeStamp = sdf.format(d);
		String smeta_name = mDBConnector.selectName(name_id).getName();
		sdPath = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Сметы/" +
				smeta_name + "/report_" + timeStamp);
		// listFiles returns null when the folder does not exist yet, as for a new report with no
		// photos, so an empty array is used instead.
		if (sdPath.listFiles() == null) {
			filesArray = new File[0];
		} else {
			filesArray = sdPath.listFiles();
		}
		mAdapter = new DataAdapter(this, filesArray);
		recyclerView.setAdapter(mAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists the folder again so that files added or removed while the activity was away are
		// shown.
		updateList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_note:
				// Opens the note editor; the edited text comes back under NOTE.
				startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
				break;
			case R.id.add_photo:
				dialog.show();
				break;
			case R.id.photo:
				Permission permission = new Permission();
				// The camera opens only if Permission.Camera returns true; otherwise the dialog
				// stays open.
				if (permission.Camera(this)) {
					dialog.cancel();
					openBackCamera();
				}
				break;
			case R.id.image:
				try {
					// Gallery picker whose result goes to getPhoto. The dialog is closed whether
					// or not a picker was found.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityIfNeeded(intent, PICK_PHOTO);
				} catch (ActivityNotFoundException e) {
					ViewUtils.toastLong(this, "Обновите сервисы Google Play!");
				}
				dialog.cancel();
				break;
		}
	}

	private void openBackCamera() {
		// The new photo is named from the current time inside sdPath. A MediaStore row points at
		// that path, with a bucket id from the hash of the lowercased folder path. Parent folders
		// are created because a new report's folder may not exist yet. From KITKAT on, the camera
		// gets a FileProvider URI under the package name plus ".provider"; before that it gets a
		// file URI. The camera writes to that file, so on return only the list is refreshed.
		String timeStamp = sdf.format(new Date());
		pictureImagePath = sdPath.getAbsolutePath() + "/" + timeStamp + ".jpg";

		String path = sdPath.toString().toLowerCase();
		String name = sdPath.getName().toLowerCase();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Image");
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
		values.put("_data", pictureImagePath);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		File file = new File(pictureImagePath);
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		Uri outputFileUri1 = Uri.fromFile(file);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			outputFileUri1 = FileProvider.getUriForFile(
					Reports.this,
					getApplicationContext().getPackageName() + ".provider",
					new File(pictureImagePath));
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri1);

		startActivityIfNeeded(intent, CAMERA_RESULT);
	}

	private File createImageFile() throws IOException {
		File storageDir = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/" + getString(R.string.smeta_folder) +
				"/");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String timeStamp = sdf.format(new Date());
		String pictureImagePath = storageDir + "" + timeStamp + "_";
		this.pictureImagePath = pictureImagePath;
		return File.createTempFile(timeStamp + "_", ".jpg", storageDir);
	}

	private void getPhoto(Uri uri) {
		// Gallery import decodes the picked image, compresses it to JPEG at quality 90 in memory
		// and writes it to a new timestamp-named file in sdPath. The stream closes in finally. On
		// IOException the error is only logged and the list is not refreshed.
		String timeStamp = sdf.format(new Date());
		pictureImagePath = sdPath.getAbsolutePath() + "/" + timeStamp + ".jpg";

		File file = new File(pictureImagePath);
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();

		Bitmap bitmaps;
		try {
			bitmaps = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmaps.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
		File file = new File(pictureImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {
				updateList();
			}
			if (requestCode == PICK_PHOTO) {
				if (data == null) {
					return;
				}
				Uri selectedImage = data.getData();
				getPhoto(selectedImage);
				Logger.L(selectedImage);
			}if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				text_note.setText(ViewUtils.marquee(note));

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.report_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.send:
				// The subject is the category name plus the report word; the folder's files are
				// sent together with the note.
				String category = report_cat[Cat] + " ОТЧЁТ";
				FileUtil.sendFileList(this, note, sdPath, category);
				break;
		}
		return false;
	}

	/**
	 * Deletes the chosen photo and refreshes the grid. It also removes the report folder once it
	 * is empty, so a report with no photos leaves no directory behind.
	 */
	public void DelDialog(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				file.delete();
				updateList();
				if (sdPath.listFiles().length == 0) {
					sdPath.delete();
				}
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Date d = new Date();
		try {
			d = sdf.parse(timeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (id == 0) {
			if (!note.equals("") | (filesArray != null && filesArray.length > 0)) {
				mDBConnector.insertReport(new MDReport(-1, d.getTime(), Cat, note, name_id));
			}
		} else {
			mDBConnector.updateReport(new MDReport(id, d.getTime(), Cat, note, name_id));
		}
	}

	/**
	 * Reassigns filesArray and installs a fresh adapter over it, so click lookups and the shown
	 * items use the same array.
	 */
	public void updateList() {
		filesArray = sdPath.listFiles();
		recyclerView.setAdapter(new DataAdapter(this, filesArray));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("d", d.getTime());
		outState.putLong("name_id", name_id);
		outState.putLong("id", id);
		outState.putInt("Cat", Cat);
		outState.putString("timeStamp", timeStamp);
		outState.putString("note", note);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// timeStamp is recomputed from the restored d, which gives the same folder that onCreate
		// already built.
		d.setTime(savedInstanceState.getLong("d"));
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");
		Cat = savedInstanceState.getInt("Cat");
		timeStamp = savedInstanceState.getString("timeStamp");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		timeStamp = sdf.format(d);
	}

	/**
	 * Grid adapter that loads each file as a 150x150 thumbnail through Picasso. getItemCount
	 * treats a null array, as listFiles can return, as empty.
	 */
	class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

		File[] files;
		Context context;

		DataAdapter(Context context, File[] files) {
			this.context = context;
			this.files = files;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.row_layout, viewGroup, false);

			// Separate MyOnClickListener instances handle tap and long press on every row view.
			view.setOnClickListener(new MyOnClickListener());
			view.setOnLongClickListener(new MyOnClickListener());

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder,int position) {
			Picasso.get().load(files[position]).resize(150,150).into(holder.img_android);
		}

		@Override
		public int getItemCount() {
			return (files == null) ? 0 : files.length;
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private final ImageView img_android;

			ViewHolder(View view) {
				super(view);
				img_android = view.findViewById(R.id.img_android);

			}
		}
	}

	/**
	 * Maps the tapped view to its adapter position and indexes filesArray with it. A tap opens the
	 * file through FileUtil; a long press asks to delete it and returns true, which consumes the
	 * press.
	 */
	private class MyOnClickListener implements View.OnClickListener, View.OnLongClickListener{
		@Override
		public void onClick(View v) {
			int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
			FileUtil.openFile(Reports.this, filesArray[selectedItemPosition]);
		}

		@Override
		public boolean onLongClick(View v) {
			int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
			DelDialog(filesArray[selectedItemPosition]);
			return true;
		}
	}
}
