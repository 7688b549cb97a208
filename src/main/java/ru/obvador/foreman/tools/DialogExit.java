/*
 * Confirmation dialog for closing calculations: Yes clears MyCache and then finishes the host
 * activity, while No only lets the dialog close.
 */
package ru.obvador.foreman.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;

public class DialogExit extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.close_calculations);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                            // The cache is cleared before finish(), so the calculation data is
                            // already gone when the activity closes.
                            new MyCache().clear();
                            requireActivity().finish();
                        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {/* Ничего не делаем */});
        return builder.create();
    }
}
