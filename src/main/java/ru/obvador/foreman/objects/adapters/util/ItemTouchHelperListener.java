/*
 * Receives the row moves and swipe removals reported by touch gestures.
 */
package ru.obvador.foreman.objects.adapters.util;

public interface ItemTouchHelperListener {

    boolean onItemMove(int from, int to);

    void onRemove(int adapterPosition);
}
