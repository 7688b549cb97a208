package ru.obvador.foreman.smeta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;

/**
 * Lists estimate object names other than the current one. Tapping an entry inserts a copy of the
 * job given by the "id" argument.
 */
public class DialogCopyToOther extends DialogFragment {

    DBSmeta mDBConnector;
    long name_id;
    long id;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Выбор сметы");
        mDBConnector = new DBSmeta(getActivity());
        name_id = requireArguments().getLong("name_id");
        id = requireArguments().getLong("id");

        builder.setItems(ListName("object_name").toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                MDSmeta detail;
                detail = mDBConnector.selectJob(id);
                mDBConnector.insertJob(detail);
            }
        });
        builder.setCancelable(false);
        return builder.create();

    }

    private ArrayList<String> ListName(String item) {
        ArrayList<String> file_list = new ArrayList<>(mDBConnector.List_object(item));
        // List.remove(Object) removes only the first entry equal to the current name.
        file_list.remove(mDBConnector.selectName(name_id).getName());
        // The HashSet removes repeated names but has no order, so the list is sorted again
        // afterwards.
        HashSet<String> hashSet = new HashSet<>(file_list);
        file_list.clear();
        file_list.addAll(hashSet);
        Collections.sort(file_list);
        return file_list;
    }
}
