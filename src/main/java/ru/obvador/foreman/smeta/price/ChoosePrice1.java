/*
 * Shows the CSV price files of the job folder or the materials folder in a RecyclerView, loads the
 * file the user confirms, and lets the user select several files and delete them. onCreate
 * resolves the folder from the boolean "price" extra and calls updateList, which rebuilds dir and
 * a fresh adapter. A tap opens the load dialog, while a long press starts an ActionMode in which
 * taps toggle files in selectedIds. The activity hands selectedIds to the adapter through
 * setSelectedIds, so selection changes repaint the rows, and ending the action mode clears the
 * selection.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ChoosePrice1 extends BaseActivity implements ActionMode.Callback {

    /**
     * job is true for the job folder and false for materials. success stays false unless the
     * folder check passes, in which case the list is read.
     */
    boolean job, success;
    Context ctx;
    DBSmeta mDBConnector;
    String path;
    TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);
        ctx = this;
        dir = new ArrayList<>();
        findViewById(R.id.add).setVisibility(View.GONE);
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        mDBConnector = new DBSmeta(this);
        // A missing extra defaults to job prices.
        job = getIntent().getBooleanExtra("price", true);

        // mkdir creates the shared parent of both price folders when it is absent. A
        // NullPointerException here is reported to Crashlytics.
        try{
            File fileJob = new File (FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + ctx.getString(R.string.price_job));
            File fileMat = new File (FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + ctx.getString(R.string.price_mat));
            success = fileJob.getParentFile().exists() || fileJob.getParentFile().mkdir();
            success = (!fileMat.getParentFile().exists() && !fileMat.getParentFile().mkdir()) ? false : true;
        } catch (NullPointerException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        path = job ? ctx.getString(R.string.price_job) : ctx.getString(R.string.price_mat);

        // When the check fails, nothing is listed and currentDirectory stays null.
        if (success) {
            currentDirectory = FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + path + "/";
            updateList();
        }
        setTitle("Выбор прайса");

        // Taps are routed by mode: in multi-select a tap toggles the file, and otherwise it asks
        // whether to load the file.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (isMultiSelect)
                    multiSelect(pos);
                else {
                    File file = dir.get(pos);
                    dialog(file);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                // A long press enters multi-select only once, with a new empty selection and a
                // started action mode; later long presses only toggle the pressed file.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(ChoosePrice1.this);
                    }
                }
                multiSelect(pos);

            }
        }));
    }

    /**
     * On confirm, the name without ".csv" ("base.csv" gives "base") is stored under the key for
     * the current kind, and the loader receives only the file name. Both "Да" and "Нет" close the
     * screen.
     */
    private void dialog(File file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Подтверждение");
        builder.setMessage("Загрузить прайс " + file.getName() + "?");

        //кнопка ДА
        builder.setPositiveButton("Да", (dialog, which) -> {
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

    @Override
    protected void onDestroy() {
        if (mDBConnector != null) {
            mDBConnector.close();
        }
        super.onDestroy();
    }





/**
 * The files shown, in FileSorter order; positions from the click listener index into this list.
 */
private ArrayList<File> dir;
    /**
     * The folder read by updateList, ending with "/".
     */
    private String currentDirectory;

    private mListViewDirectoryAdapter listAdapter;
    private ActionMode actionMode;

    /**
     * True from the first long press until the action mode ends.
     */
    private boolean isMultiSelect = false;
    /**
     * The files picked in the action mode. The adapter is given this same list object to decide
     * which rows to highlight.
     */
    private List<File> selectedIds = new ArrayList<>();
    RecyclerView recyclerView;


    /**
     * Alert Dialog = Yes/No for delete folder and file
     * to delete file/folder from directory
     */


    private void DelDialog() {
        // The title ends with the selected count. On yes, each selected file or folder is deleted,
        // the action mode ends and the list is reread from disk; no keeps the selection.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        //кнопка ДА
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            for (File s : selectedIds) {
                FileUtil.deleteFileOrDirectory(s);
            }
            reset_action();
            updateList();
            ViewUtils.toastLong(this, getString(R.string.ok));
        });
        //кнопка Нет
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fin_list_ctx_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Hides the auto_sum item of the shared context menu. Returning false reports the menu as
        // unchanged.
        MenuItem mi = menu.findItem(R.id.auto_sum);
        mi.setVisible(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

        // Only the delete item is handled, and it asks for confirmation before anything is
        // removed.
        if (item.getItemId() == R.id.del) {
            DelDialog();
            return true;
        }
        return false;
    }


    /**
     * Toggles the file at position in selectedIds and does nothing when no action mode is active.
     * The title shows the new count. Removing the last file finishes the action mode, which in
     * turn runs onDestroyActionMode.
     */
    private void multiSelect(int position) {
        File data = dir.get(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data))
                    selectedIds.remove(data);
                else
                    selectedIds.add(data);

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                listAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    /**
     * Must run only while an action mode is active, because it calls finish on it; that finish
     * then leads to onDestroyActionMode.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs however the action mode ends. It drops the mode reference and the multi-select
        // flag, and gives the adapter an empty selection so no row stays highlighted.
        this.actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        listAdapter.setSelectedIds(new ArrayList<>());
    }




    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot is the first
     * character: "a.csv" gives "csv", while ".csv" gives "". The comparison in updateList is
     * case-sensitive, so "A.CSV" is left out.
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
     * Adapter for the list of price files.
     */
    private class mListViewDirectoryAdapter extends RecyclerView.Adapter<mListViewDirectoryAdapter.MyViewHolder> {

        Context context;
        ArrayList<File> listDirectory;
        /**
         * The rows to highlight. setSelectedIds replaces this list as a whole; the adapter never
         * edits it.
         */
        List<File> selectedIds = new ArrayList<>();

        mListViewDirectoryAdapter(Context context, ArrayList<File> listDirectory) {
            this.context = context;
            this.listDirectory = listDirectory;

        }

        public int getCount() {
            return listDirectory.size();
        }

        public Object getItem(int i) {
            return listDirectory.get(i);
        }

        @Override
        public int getItemCount() {
            return listDirectory.size();
        }

        void setSelectedIds(List<File> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            // The item id is simply the position, so ids shift whenever the list changes.
            return position;
        }

        /**
         * Swaps in a new list and redraws every row.
         */
        void updateFileList(ArrayList<File> newList) {
            listDirectory = newList;
            notifyDataSetChanged();
        }

        /**
         * Uses integer division. 3,500,000 bytes gives 3417 KB, which is above 1024 and becomes "3
         * MB". 1,048,576 bytes gives 1024 KB, which is not above 1024 and stays "1024 KB".
         * Anything under 1024 bytes shows "0 KB".
         */
        public String getFileSize(File file) {
            long size = file.length();
            size = size / 1024; //  KB
            if (size > 1024) { // MB
                size = size / 1024;
                return size + " MB";
            } else {
                return size + " KB";
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.directory_list, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            File file = listDirectory.get(position);

            // Regular files show their size. Any other entry, such as a folder (even one named
            // like "x.csv"), shows a folder icon and the number of entries inside it, or 0 when it
            // cannot be listed.
            if (file != null && file.isFile()) {
                holder.icon.setImageResource(R.drawable.file_icon_night);
                holder.fileSize.setText(getFileSize(file));

            } else {
                File[] files = null;
                if (file != null)
                    files = file.listFiles();
                int file_count = 0;
                if (files != null)
                    file_count = files.length;
                holder.icon.setImageResource(R.drawable.folder_icon_night);
                String s = getResources().getQuantityString(R.plurals.files_quantity, file_count, file_count);
                holder.fileSize.setText(String.format(Locale.getDefault(), "%d %s", file_count, s));
            }
            // A null entry gets time 0, which is the epoch.
            Date lastModified = new Date(file != null ? file.lastModified() : 0);
            Format one = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            String date = one.format(lastModified);
            holder.lastEdit.setText(date);
            holder.directoryName.setText(listDirectory.get(position).getName());
            // Selected rows get a tinted foreground, and other rows are reset to transparent. The
            // reset is needed because holders are reused for other positions.
            if (selectedIds.contains(file)) //if item is selected then,set foreground color of FrameLayout.

                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item2)));
            else holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView directoryName, lastEdit, fileSize;
            ImageView icon;
            FrameLayout rootView;

            MyViewHolder(View item) {
                super(item);

                icon = item.findViewById(R.id.imageViewFileType);
                directoryName = item.findViewById(R.id.textViewDirectoryName);
                fileSize = item.findViewById(R.id.textViewDirectoryType);
                lastEdit = item.findViewById(R.id.textViewEditDate);
                rootView = item.findViewById(R.id.root_view);
            }
        }

    }

    /**
     * Rereads currentDirectory, keeps only entries whose extension is exactly "csv", sorts them,
     * installs a fresh adapter and then clears the selection. A missing folder, or a null result
     * from listFiles, yields an empty list.
     */
    private void updateList() {
        dir = new ArrayList<>();
        File farray = new File(currentDirectory);
        if (farray.exists()) {
            File[] fList = farray.listFiles();
            if (fList != null) for (File inFile : fList) {
                if (getFileExtension(inFile).equals("csv")) {
                    dir.add(inFile);

                }
            }
        }
        // The empty hint shows only while no CSV file is found.
        empty.setVisibility(dir.isEmpty() ? View.VISIBLE : View.GONE);
        Collections.sort(dir, new FileSorter());
        listAdapter = new mListViewDirectoryAdapter(this, dir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        listAdapter.updateFileList(dir);
        selectedIds.clear();

    }


    /**
     * Puts directories first, then orders names with String.compareTo, which is case-sensitive, so
     * "B.csv" sorts before "a.csv".
     */
    private static class FileSorter implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            if (o1.isDirectory()) {
                if (o2.isDirectory())
                    return o1.getName().compareTo(o2.getName());
                else
                    return -1;
            } else {
                if (o2.isDirectory())
                    return 1;
                else
                    return o1.getName().compareTo(o2.getName());
            }
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }
}
