/*
 * Draws a divider under every visible row and reserves space around rows, using different styling
 * for parent rows and for all other rows. Both methods tell the two cases apart by checking
 * whether the row's holder is an ExpandableRecyclerAdapter.ParentItemVH. Parent rows get a
 * full-width divider, and other rows get an inset divider and an extra left offset.
 */
package ru.obvador.foreman.objects.adapters.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.adapters.ExpandableRecyclerAdapter;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    Drawable parentDivider;
    Drawable subDivider;

    /**
     * Both drawables are loaded once here and reused for every row on every draw.
     */
    public ItemDecoration(Context context) {
        parentDivider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.parent_divider, null);
        subDivider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.child_divider, null);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Dividers span the list's inner width, between its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts just below the row's bottom edge plus its bottom margin, and its
            // height is the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;

            if (viewHolder instanceof ExpandableRecyclerAdapter.ParentItemVH) {
                int bottom = top + parentDivider.getIntrinsicHeight();

                parentDivider.setBounds(left, top, right, bottom);
                parentDivider.draw(c);
            } else {
                int bottom = top + subDivider.getIntrinsicHeight();

                // Child dividers are inset from both edges
                subDivider.setBounds(left + 20, top, right - 20, bottom);
                subDivider.draw(c);
            }


        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        Log.i("ContentValues", "getItemOffsets" );

        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

        // Parent rows get 1 px above and below; other rows are also pushed 40 px in from the left
        // and 1 px from the right, which indents them under their parent.
        if (viewHolder instanceof ExpandableRecyclerAdapter.ParentItemVH) {
            outRect.set(0, 1, 0, 1);
        } else {
            outRect.set(40, 1, 1, 1);
        }
    }
}
