/*
 * Browses a folder tree as an Android list screen, starting at a root folder that onCreate fixes
 * and creates if it is missing. browse is the single path for showing content: given a folder it
 * rebuilds the shared name list and its adapter and records the folder as currentDir, and given
 * anything else it hands the file to FileUtil to open. Taps and long presses look names up in that
 * list by position and resolve them against currentDir, so the list and currentDir must stay in
 * step. The rename and delete dialogs act on the file and then call browse(currentDir) to reload.
 */
package ru.obvador.foreman.file_manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseListActivity;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Lists the files of the app's folder, or of the folder given in the "uri" extra. Tapping a folder
 * opens it, ".." goes back up, tapping a file opens it; a long press offers send, rename and delete.
 */
public class FileManager extends BaseListActivity {
    /**
     * Names shown in the list, in display order; the click handlers index it by row position, so
     * it is rebuilt only inside browse, together with its adapter.
     */
    private List<String> files = new ArrayList<>();
    private File currentDir = new File("/");
    private File root;
    Context context;
    boolean ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        context = this;

        String uri = getIntent().getStringExtra("uri");
        root = new File(uri != null ? uri : FileUtil.Storage() + "/" + context.getString(R.string.app_path) + "/");

        ready = root.exists() || root.mkdirs();

        ((TextView) findViewById(R.id.titleManager)).setText(R.string.files);
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning false leaves the long press unhandled, so the ".." row gets no menu.
            if (files.get(position).equals("..")) return false;
            actions(new File(currentDir, files.get(position)));
            return true;
        });
        browse(root);
    }

    private void browse(final File dir) {
        if (dir.isDirectory()) {
            currentDir = dir;
            File[] listFiles = dir.listFiles();
            files.clear();
            // Above the starting folder the list offers ".." to go back up.
            if (!dir.equals(root)) files.add("..");
            if (listFiles != null) {
                // File.compareTo orders by path name, so folders and files are mixed
                // alphabetically rather than grouped.
                Arrays.sort(listFiles);
                for (File file : listFiles) files.add(file.getName());
            }

            ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this,
                    R.layout.row, files);
            setListAdapter(listAdapter);
            // An empty folder shows a message.
            if (listFiles == null || listFiles.length == 0) {
                Toast.makeText(this, "Каталог пустой", Toast.LENGTH_LONG).show();
            }

        } else {
            FileUtil.openFile(this, dir);
        }
    }

    /**
     * The long-press menu of one file or folder: send, rename, delete.
     */
    private void actions(final File file) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(file.getName());
        // which is the row index in the file_actions array: 0 sends, 1 renames, and any other
        // index deletes.
        ad.setItems(R.array.file_actions, (dg, which) -> {
            if (which == 0) FileUtil.sendFile(context, file, file.getName());
            else if (which == 1) rename(file);
            else delete(file);
        });
        ad.show();
    }

    private void rename(final File file) {
        final EditText name = new EditText(this);
        name.setText(file.getName());
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.rename);
        ad.setView(name);
        ad.setPositiveButton(R.string.ok, (dg, arg1) -> {
            // The trimmed name is placed in the same parent folder; a failed rename shows an
            // error, and the list is reloaded either way.
            if (!file.renameTo(new File(file.getParentFile(), name.getText().toString().trim())))
                Toast.makeText(context, R.string.error_rename, Toast.LENGTH_LONG).show();
            browse(currentDir);
        });
        ad.setNegativeButton(R.string.cancel, null);
        ad.show();
    }

    private void delete(final File file) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Подтверждение");
        ad.setMessage(getString(R.string.delete) + " " + file.getName() + "?");
        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int arg1) {
                FileUtil.deleteFileOrDirectory(file);
                browse(currentDir);
            }
        });
        ad.setNegativeButton("Нет", null);
        ad.show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final String name = files.get(position);
        // ".." only appears below root, so going up stops there: from root/docs, ".." browses
        // root, whose list has no ".." row.
        if (name.equals("..")) browse(currentDir.getParentFile());
        else browse(new File(currentDir, name));
    }
}
