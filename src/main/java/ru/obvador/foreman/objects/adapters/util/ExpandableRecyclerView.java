/*
 * RecyclerView that wires drag and swipe gestures to its adapter whenever one is set. setAdapter
 * first installs the adapter as usual, then passes it as the gesture listener to a new
 * ItemTouchHelper attached to this view.
 */
package ru.obvador.foreman.objects.adapters.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ru.obvador.foreman.objects.adapters.ExpandableRecyclerAdapter;

public class ExpandableRecyclerView extends RecyclerView {

    /**
     * The three constructors pass straight through so the view can be created in code or inflated
     * from layout XML.
     */
    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // The adapter must be an ExpandableRecyclerAdapter, or this cast throws ClassCastException
        // after super.setAdapter has already installed it.
        ExpandableRecyclerAdapter expandableRecyclerAdapter = (ExpandableRecyclerAdapter) adapter;

        // Enables drag and swipe handling for the adapter's items
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(expandableRecyclerAdapter));

        touchHelper.attachToRecyclerView(this);
    }

}
