package ru.obvador.foreman.file_manager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.FileUtil;

/**
 * Lists the .csv files in the job or material price folder. Tapping one asks whether to import it.
 */
public class FileManager extends ListActivity {
    private List files = new ArrayList();
    private File currentDir = new File("/");
    Context context;
    boolean ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        context = this;

        File folderJob = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_job));
        File folderMat = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_mat));

        // Both folders have the same parent, PROrab, so this line and the next check the same
        // folder. Neither line creates the price folders themselves.
        ready = folderJob.getParentFile().exists() || folderJob.getParentFile().mkdir();
        ready = folderMat.getParentFile().exists() || folderMat.getParentFile().mkdir();

        getIntent().getIntExtra("price", 0);

        String dir;
        // A "price" extra of 0, or no extra, selects job prices. Any other value selects
        // materials.
        dir = getIntent().getIntExtra("price", 0) == 0
                ? context.getString(R.string.price_job) : context.getString(R.string.price_mat);
        setTitle("Выбор прайса");
        browse(new File(FileUtil.Storage() + "/PROrab/" + dir + "/"));
    }

    private void browse(final File dir) {
        if (dir.isDirectory()) {
            currentDir = dir;
            File[] listFiles = dir.listFiles();
            files.clear();
            for (File file : listFiles) {

                String path = file.getName();
                int ix = path.lastIndexOf(".");
                // A name with no dot, or with only a leading dot such as ".csv", gets an empty
                // extension.
                String extension = ix == -1 || ix == 0 ? ""
                        : path.substring(ix + 1);

                // The match is case-sensitive, so "PRICE.CSV" is not listed. Only the bare name is
                // stored, not the path.
                if (extension.equals("csv")) files.add(file.getName());
            }

            ArrayAdapter<File> listAdapter = new ArrayAdapter<File>(this,
                    R.layout.row, files);
            setListAdapter(listAdapter);
            // An empty folder shows a message and closes the screen.
            if (listAdapter.isEmpty()) {
                Toast.makeText(this, "Каталог пустой", Toast.LENGTH_LONG).show();
                finish();
            }
            findViewById(R.id.titleManager);

        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Подтверждение");
            ad.setMessage("Загрузить прайс " + dir.getName() + "?");
            ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dg, int arg1) {
                    // The same "price" extra decides which importer gets the file. Each importer
                    // looks the name up in its own price folder.
                    if (getIntent().getIntExtra("price", 0) == 0)
                        new ImportPrice_(context, dir.getName());
                    else new ImportMat_(context, dir.getName());
                    finish();
                }
            });
            ad.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dg, int arg1) {
                    finish();
                }
            });
            ad.show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final String name = (String) files.get(position);
        if (name.equals("..")) return;
        // Only the file name is passed, so this is expected to reach the confirmation branch
        // rather than open a folder.
        browse(new File(name));
    }
}
