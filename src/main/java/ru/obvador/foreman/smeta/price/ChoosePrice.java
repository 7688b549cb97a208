/*
 * Lists the CSV price files in either the job price folder or the materials price folder under the
 * app's storage path, and loads the file the user confirms. The "price" intent extra chooses the
 * folder. onCreate makes sure the folders' shared parent exists, then fill builds one list row per
 * CSV file. A click opens dialog, which records the chosen price name, starts the matching loader
 * and closes the screen. An empty or unreadable folder closes the screen with a message.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseListActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ChoosePrice extends BaseListActivity {

    /**
     * job selects the job folder over the materials folder. success is false by default and gates
     * reading the folder.
     */
    boolean job, success;
    Context ctx;
    DBSmeta mDBConnector;
    ArrayList<Map<String, Object>> arr_files = new ArrayList<>();
    SimpleAdapter sAdapter;
    Map<String, Object> row;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        ctx = this;
        mDBConnector = new DBSmeta(this);
        // A missing extra defaults to 3, which selects job prices; any other value selects
        // materials.
        int price = getIntent().getIntExtra("price", 3);
        job = price == 3;
        String path;


        // mkdir creates the shared parent of both price folders when it is absent. A
        // NullPointerException is reported to Crashlytics instead of stopping the screen.
        try{
            File fileJob = new File (FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + ctx.getString(R.string.price_job));
            File fileMat = new File (FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + ctx.getString(R.string.price_mat));
            success = fileJob.getParentFile().exists() || fileJob.getParentFile().mkdir();
            success = (!fileMat.getParentFile().exists() && !fileMat.getParentFile().mkdir()) ? false : true;
        } catch (NullPointerException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


        path = job ? ctx.getString(R.string.price_job) : ctx.getString(R.string.price_mat);
        // listFiles returns null when the folder is missing or cannot be read; fill turns that
        // case into an empty list.
        if (success) {
            File dir = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + path + "/");
            File[] files = dir.listFiles();
            fill(files);
        }

        TextView title = findViewById(R.id.titleManager);
        title.setText("Выбор прайса");
    }

    private void dialog(File file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Подтверждение");
        builder.setMessage("Загрузить прайс " + file.getName() + "?");

        //кнопка ДА
        builder.setPositiveButton("Да", (dialog, which) -> {
            // On "Да", the name without ".csv" ("base.csv" gives "base") is saved under the key
            // for the current kind, and the loader receives only the file name.
            ContentValues cv = new ContentValues();

            if(job) {
                cv.put("name_price_job", file.getName().replace(".csv", ""));
                new LoadPriceJob(ctx, file.getName());
            } else {
                cv.put("name_price_mat", file.getName().replace(".csv", ""));
                new LoadPriceMat(ctx, file.getName());
            }
            mDBConnector.updateChoosePrice(cv);
            finish();
        });

        //кнопка Нет
        builder.setNegativeButton("Нет", (dialog, which) -> finish());

        builder.show();
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot starts the
     * name: "prices.csv" gives "csv", while "prices" and ".csv" give "".
     */
    private static String getFileExtension(File f) {
        String ext = "";
        String fileName = f.getName();
        int i = fileName.lastIndexOf(".");
        if (i != -1 && i != 0) {
            ext = fileName.substring(i+1);
        }

        return ext;
    }

    /**
     * A null array makes the for-each throw NullPointerException, and the catch turns that into an
     * empty list. The "csv" match is case-sensitive, so "PRICE.CSV" is skipped.
     */
    private void fill(File[] files) {
        arr_files.clear();
        try {
            for (File f : files) {

                if (!getFileExtension(f).equals("csv")) continue;

                Date lastModified = new Date(f.lastModified());

                // Locale.ROOT keeps the date pattern the same in every device language.
                Format one = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
                String date = one.format(lastModified);

                row = new HashMap<>();
                row.put("name", f.getName());
                row.put("date", date);

                arr_files.add(row);
            }
        } catch (RuntimeException ignored){
            arr_files = new ArrayList<>();

        }

        String[] from = {"name", "date"};
        int[] to = {R.id.name, R.id.date};

        sAdapter = new SimpleAdapter(this, arr_files, R.layout.item_choose_price, from, to);
        setListAdapter(sAdapter);

        // With no rows, the screen shows an error and closes itself, so the user never sees an
        // empty list.
        if (arr_files.isEmpty()) {
            ViewUtils.toastLong(this, getString(R.string.error_cat_empty));
            finish();
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes arr_files directly because the adapter was built from that same list.
        String fileName = arr_files.get(position).get("name").toString();

        dialog(new File(fileName));
    }

    @Override
    protected void onDestroy() {
        if (mDBConnector != null) {
            mDBConnector.close();
        }
        super.onDestroy();
    }


}
