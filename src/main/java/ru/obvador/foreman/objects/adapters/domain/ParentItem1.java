/*
 * Group row that holds an MDSmeta record and its own child rows. It starts expanded, with an empty
 * child list that callers fill.
 */
package ru.obvador.foreman.objects.adapters.domain;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.smeta.db.MDSmeta;

public class ParentItem1 extends Item1{

    public boolean isChildViewExpanded = true;
    public List<ChildItem1> childItems = new ArrayList<>();

    public ParentItem1(MDSmeta mList, int viewType) {
        this.md = mList;
        this.viewType = viewType;
    }
}
