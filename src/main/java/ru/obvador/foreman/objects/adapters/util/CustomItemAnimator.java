/*
 * Replaces the list's add and remove animations: added rows fade in and removed rows slide out to
 * the right, while moves and changes keep DefaultItemAnimator behaviour. Each animation starts at
 * once and reports its end through the matching dispatch call in its listener, which the list
 * needs before it can reuse the holder.
 */
package ru.obvador.foreman.objects.adapters.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class CustomItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Moves keep the stock translation animation unchanged.
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Alpha runs from 0 to 1 over 800 ms, and the accelerate curve keeps the row faint early
        // and brightens it fastest near the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this call the list treats the add as still running and keeps the holder
                // busy.
                dispatchAddFinished(holder);
            }
        });
        animator.start();
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Removed rows slide right by their own width over 300 ms, with no fade; at the end the
        // row is put back in place for reuse and handed back to the list.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, (float) view.getWidth());
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationX(0);
                dispatchRemoveFinished(holder);
            }
        });
        animator.start();

        return true;
    }
}
