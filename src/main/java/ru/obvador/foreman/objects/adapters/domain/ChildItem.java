/*
 * Row item that holds a name string and a view type.
 */
package ru.obvador.foreman.objects.adapters.domain;

public class ChildItem extends Item {

    public ChildItem(String mList, int viewType) {
        this.viewType = viewType;
        this.name = mList;
    }
}
