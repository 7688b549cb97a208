/*
 * Row item that wraps one MDSmeta record together with its view type.
 */
package ru.obvador.foreman.objects.adapters.domain;

import ru.obvador.foreman.smeta.db.MDSmeta;

public class ChildItem1 extends Item1 {

    public ChildItem1(MDSmeta mList, int viewType) {
        this.md = mList;
        this.viewType = viewType;
    }
}
