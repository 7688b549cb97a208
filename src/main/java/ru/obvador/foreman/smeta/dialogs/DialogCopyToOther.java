/*
 * Lists the other names and copies one job row into the one the user picks. onCreateDialog reads
 * the "name_id" (current name) and "id" (job row) arguments and builds the list with ListName. On
 * a pick, it reads the job with selectJob and inserts a copy under the picked name's id.
 */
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

        // The array given to setItems is built from names, so the clicked index is also an index
        // into names.
        final ArrayList<String> names = ListName("object_name");
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                MDSmeta detail;
                detail = mDBConnector.selectJob(id);
                // The copy goes to the end of the same section of the chosen estimate.
                long to = mDBConnector.nameId(names.get(item));
                // -1 is passed as the new id, and the position is one more than LenIJob returns.
                // Text, quantity, unit, prices, sum, ratio and note are copied from the source
                // row; the other numeric slots are passed as 0.
                mDBConnector.insertJob(new MDSmeta(-1, mDBConnector.LenIJob(to, detail.getItem()) + 1,
                        detail.getText(), detail.getQuantity(), detail.getMeasure(), detail.getPrice(),
                        detail.getSum(), detail.getItem(), to, 0, detail.getPrice_other(),
                        mDBConnector.LenChild("Smeta", to, detail.getItem()), detail.getRatio(),
                        detail.getNote(), 0, 0));
            }
        });
        builder.setCancelable(false);
        return builder.create();

    }

    private ArrayList<String> ListName(String item) {
        ArrayList<String> file_list = new ArrayList<>(mDBConnector.List_object(item));
        // removeAll drops every entry equal to the current name.
        file_list.removeAll(Collections.singleton(mDBConnector.selectName(name_id).getName()));
        // Duplicates collapse through a HashSet and the result is then sorted. For example, A, B,
        // A, C with current name B gives A, C.
        HashSet<String> hashSet = new HashSet<>(file_list);
        file_list.clear();
        file_list.addAll(hashSet);
        Collections.sort(file_list);
        return file_list;
    }
}
