/*
 * Lists one directory's entries in a RecyclerView, with directories first and files after, each
 * group sorted by name. A tap opens a file, or asks the hosting DetailsPager activity to show a
 * subfolder. A long press starts a contextual action mode for multi-selection. The fragment and
 * its adapter share the selectedIds list: multiSelect toggles entries, puts the count in the
 * action mode title and hands the list to the adapter, which highlights the selected rows. Delete
 * and send work on that selection, and ending the action mode resets all selection state. The host
 * activity must be a DetailsPager, because onAttach and folder taps cast to it.
 */
package ru.obvador.foreman.smeta.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DirectoryListF extends Fragment implements ActionMode.Callback {

    /**
     * Bundle key that newInstance writes the directory path under; onCreateView and onAttach read
     * it back.
     */
    private static final String ARG_BASE_DIRECTORY = "base_directory";

    /**
     * Path being shown; it is also used for the window title and for rebuilding the list after
     * deletion.
     */
    private String currentDirectory;
    private mListViewDirectoryAdapter listAdapter;
    /**
     * Sorted snapshot of the entries; touch positions index into this list, so it must stay in the
     * same order as the adapter's list.
     */
    private ArrayList<File> dir;
    private ActionMode actionMode;
    /**
     * True from the long press that starts a selection until onDestroyActionMode clears it; while
     * true, taps toggle selection instead of opening.
     */
    private boolean isMultiSelect = false;
    /**
     * Replaced with a fresh list when a selection starts and when the action mode ends; otherwise
     * multiSelect mutates it in place.
     */
    private List<File> selectedIds = new ArrayList<>();

    public DirectoryListF() {
        // Required empty public constructor
    }


    public static DirectoryListF newInstance(String baseDirectory) {
        DirectoryListF fragment = new DirectoryListF();
        Bundle args = new Bundle();
        args.putString(ARG_BASE_DIRECTORY, baseDirectory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the last path segment of the shown directory.
        requireActivity().setTitle(new File(currentDirectory).getName());

    }

    @Override
    public boolean onPrepareActionMode(ActionMode p1, Menu p2) {
        // Returning false tells the framework the action menu did not change.
        return false;
    }

    /**
     * Toggles the file at this position, using File.equals, which compares paths. Example: tap A,
     * then B gives title "2"; tap B again gives "1"; tap A leaves the list empty, so the mode
     * finishes and onDestroyActionMode resets state.
     */
    private void multiSelect(int position) {
        File data = dir.get(position);
        // Without a running action mode the tap is ignored, so nothing is selected outside the
        // mode.
        if (data != null && actionMode != null) {
            if (selectedIds.contains(data)) {
                selectedIds.remove(data);
            } else {
                selectedIds.add(data);
            }

            if (selectedIds.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedIds.size()));
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            listAdapter.setSelectedIds(selectedIds);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        TextView isEmpty = view.findViewById(R.id.empty);
        // requireArguments throws if no arguments were set, so instances must be made through
        // newInstance.
        Bundle args = requireArguments();
        try {
            currentDirectory = args.getString(ARG_BASE_DIRECTORY);
        } catch (NullPointerException e) {
            // Fallback: the app folder in shared storage, used if reading the argument throws a
            // NullPointerException.
            currentDirectory = FileUtil.Storage() + "/" + getString(R.string.app_path) + "/";
        }
        // listFiles returns null when the path is not a readable directory.
        File[] listFile = new File(currentDirectory).listFiles();
        try {
            // On a null array this call throws a NullPointerException, which the catch turns into
            // an empty list.
            listFile.getClass();
            dir = new ArrayList<>(Arrays.asList(listFile));
        } catch (RuntimeException e) {
            dir = new ArrayList<>();
        }
        // The "empty" label stays visible only when there are no entries.
        if (!dir.isEmpty()) isEmpty.setVisibility(View.GONE);
        // Sorting happens before the adapter is built, so adapter positions match dir.
        Collections.sort(dir, new FileSorter());
        RecyclerView listViewDirectory = view.findViewById(R.id.listViewDirectory);
        listAdapter = new mListViewDirectoryAdapter(getActivity(), dir);
        listViewDirectory.setLayoutManager(new LinearLayoutManager(getContext()));
        listViewDirectory.setAdapter(listAdapter);
        listViewDirectory.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), listViewDirectory, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    File f = dir.get(position);
                    if (f.isDirectory()) {
                        String directory = dir.get(position).getAbsolutePath();
                        // When the shown path is exactly storage + "/" + app path, with no
                        // trailing slash, the child path is built by string joining, e.g.
                        // "<storage>/<app>" and child "X" give "<storage>/<app>/X".
                        if (currentDirectory.equals(FileUtil.Storage() + "/" + getString(R.string.app_path))) {
                            directory = currentDirectory + "/" + dir.get(position).getName();
                        }
                        ((DetailsPager) requireActivity()).changeDirectory(directory);
                    } else {
                        try {
                            FileUtil.openFile(getActivity(), f);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Не найдено ни одного действия для этого типа файла",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press starts a new selection only when none is active; during a selection
                // it just toggles like a tap.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        // This fragment becomes the callback, so onCreateActionMode inflates the
                        // menu and onDestroyActionMode resets state.
                        actionMode = requireActivity().startActionMode(DirectoryListF.this);
                    }
                }

                multiSelect(position);

            }
        }));
        return view;
    }

    /**
     * Asks for confirmation with the selection count in the title. On yes it deletes each selected
     * file or directory, then updateList reloads the listing and ends the mode. The no button only
     * dismisses.
     */
    private void DelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт." + "?");
        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
            for (File delFile : selectedIds) {
                FileUtil.deleteFileOrDirectory(delFile);
            }
            updateList();
            ViewUtils.toastLong(getActivity(), getString(R.string.ok));
        });
        alertDialog.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        alertDialog.show();
    }

    /**
     * Copies the selection into an array for FileUtil.sendList, then clears it and finishes the
     * mode; onDestroyActionMode then swaps in a new list and clears the highlights.
     */
    private void Send() {
        File[] sendFile = new File[selectedIds.size()];
        for (int x = 0; x < selectedIds.size(); x++) {
            sendFile[x] = selectedIds.get(x);
        }
        FileUtil.sendList(getActivity(), "", sendFile, "");
        selectedIds.clear();
        actionMode.finish();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The fm_menu items del and send are dispatched in onActionItemClicked.
        actionMode.getMenuInflater().inflate(R.menu.fm_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.del: {
                DelDialog();
                return true;
            }
            case R.id.send: {
                Send();
                return true;
            }
        }
        // False leaves unknown menu ids to the framework.
        return false;
    }

    /**
     * Runs both after finish() calls and when the user closes the mode. The adapter gets an empty
     * list so no row stays highlighted.
     */
    @Override
    public void onDestroyActionMode(ActionMode p1) {
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        listAdapter.setSelectedIds(new ArrayList<>());

    }

    /**
     * Re-reads and re-sorts the directory, swaps the adapter's data and shows or hides the empty
     * label. It then clears the selection and finishes the action mode, so it is meant to run
     * while that mode is active.
     */
    private void updateList() {
        File[] listFile = new File(currentDirectory).listFiles();
        listFile.getClass();
        dir = new ArrayList<>(Arrays.asList(listFile));
        Collections.sort(dir, new FileSorter());
        listAdapter.updateFileList(dir);
        requireView().findViewById(R.id.empty).setVisibility(dir.isEmpty() ? View.VISIBLE : View.GONE);
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Directories sort before files. Within a group, names use String.compareTo, which compares
     * UTF-16 code units, so "B" comes before "a".
     */
    private static class FileSorter implements Comparator<File> {
        @Override
        public int compare(File file, File t1) {
            if (file.isDirectory()) {
                if (t1.isDirectory()) {
                    return file.getName().compareTo(t1.getName());
                } else {
                    return -1;
                }
            } else {
                if (t1.isDirectory()) {
                    return 1;
                } else {
                    return file.getName().compareTo(t1.getName());
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }

    /**
     * Integer division truncates at each step. Example: 5,000,000 bytes gives 4882 KB, which is
     * above 1024, so the result is "4MB". Exactly 1024 KB stays "1024KB", and files under 1024
     * bytes show "0KB".
     */
    public static String getFileSize(File file) {
        long size = file.length() / 1024;
        if (size > 1024) {
            size = size / 1024;
            return size + "MB";
        }
        return size + "KB";
    }


    /**
     * Keeps its own references to the entry list and the selection; updateFileList and
     * setSelectedIds replace them and redraw every row.
     */
    private class mListViewDirectoryAdapter extends RecyclerView.Adapter<mListViewDirectoryAdapter.MyViewHolder> {

        Context mContext;
        private ArrayList<File> listDirectory;
        private List<File> selectedIds = new ArrayList<>();

        mListViewDirectoryAdapter(Context ctx, ArrayList<File> listDirectory) {
            this.mContext = ctx;
            this.listDirectory = listDirectory;
        }

        public int getCount() {
            return listDirectory.size();
        }

        public Object getItem(int position) {
            return listDirectory.get(position);
        }

        @Override
        public int getItemCount() {
            return listDirectory.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIds(List<File> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        void updateFileList(ArrayList<File> files) {
            this.listDirectory = files;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public mListViewDirectoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.directory_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Regular files show a file icon and their size; every other entry shows a folder icon
            // and its child count.
            File f = listDirectory.get(position);
            int fileCount = 0;
            if (f != null && f.isFile()) {
                holder.icon.setImageResource(R.drawable.file_icon_night);
                holder.fileSize.setText(getFileSize(f));
            } else {
                // listFiles() returns null for unreadable directories
                File[] files = f != null ? f.listFiles() : new File[0];
                // An unreadable directory keeps a count of 0.
                if (files != null) fileCount = files.length;
                holder.icon.setImageResource(R.drawable.folder_icon_night);
                // The plural form is chosen for fileCount, and the count is also formatted into
                // the string.
                String file_text = getResources().getQuantityString(R.plurals.files_quantity, fileCount, fileCount);
                holder.fileSize.setText(String.format(Locale.getDefault(), "%d %s", fileCount, file_text));
            }
            Date date = new Date(f != null ? f.lastModified() : 0);
            @SuppressLint("SimpleDateFormat")
            Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            holder.lastEdit.setText(format.format(date));
            holder.directoryName.setText(listDirectory.get(position).getName());

            // Selection is drawn as a foreground overlay, so the row's own background stays as it
            // is.
            if (selectedIds.contains(f)) {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.select_item)));
            } else {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
            }
        }

        /**
         * Caches the row's views so binding does not search the layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView directoryName;
            TextView fileSize;
            FrameLayout rootView;
            TextView lastEdit;

            MyViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageViewFileType);
                directoryName = itemView.findViewById(R.id.textViewDirectoryName);
                fileSize = itemView.findViewById(R.id.textViewDirectoryType);
                lastEdit = itemView.findViewById(R.id.textViewEditDate);
                rootView = itemView.findViewById(R.id.root_view);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((DetailsPager) (context)).onSectionAttached(requireArguments().getString(ARG_BASE_DIRECTORY));
    }
}
