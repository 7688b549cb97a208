/*
 * Makes a spinner start with no selection. Any adapter given to it is wrapped in PromptAdapter,
 * and then the selection fields of AdapterView are reset by reflection. For a negative position
 * PromptAdapter returns a TextView with the spinner's prompt and null or -1 for the item and id.
 * Every other position and call goes to the wrapped adapter.
 */
package ru.obvador.foreman.other;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Field;

/**
 * A spinner that chooses nothing by itself: until the user picks an item it shows its prompt, and
 * no item is selected (a plain Spinner selects the first one as soon as it gets an adapter).
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is passed on unwrapped.
        super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
        // AbsSpinner has just selected position 0; take that back.
        try {
            // Both the current and the pending selection are cleared so neither still points at
            // item 0. If a field cannot be found or set, the exception is swallowed and the
            // spinner keeps the first item selected.
            for (String name : new String[]{"mSelectedPosition", "mNextSelectedPosition"}) {
                Field f = AdapterView.class.getDeclaredField(name);
                // Needed because these fields are not public in AdapterView.
                f.setAccessible(true);
                f.setInt(this, INVALID_POSITION);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /** Hands every call to the given adapter; position -1 (nothing chosen) shows the prompt. */
    private class PromptAdapter implements SpinnerAdapter {
        final SpinnerAdapter adapter;

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= 0) return adapter.getView(position, convertView, parent);
            // A new TextView is made on each call, with default styling; convertView is not
            // reused.
            TextView prompt = new TextView(getContext());
            prompt.setText(getPrompt());
            return prompt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows go straight to the wrapped adapter, with no negative-position case.
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // The count is unchanged because the prompt is not an extra row, so positions match
            // the wrapped adapter one to one.
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // A negative position never reaches the wrapped adapter, so it cannot be indexed out
            // of range.
            return position >= 0 ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position >= 0 ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the prompt view out of view recycling.
            return position >= 0 ? adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
