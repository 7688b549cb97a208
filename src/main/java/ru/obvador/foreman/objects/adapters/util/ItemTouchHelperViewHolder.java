/*
 * Hooks called on a row's holder when a drag or swipe starts and ends.
 */
package ru.obvador.foreman.objects.adapters.util;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
