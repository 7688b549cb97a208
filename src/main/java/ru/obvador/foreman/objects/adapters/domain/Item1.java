/*
 * Base row type with a public MDSmeta record and an int view type.
 */
package ru.obvador.foreman.objects.adapters.domain;

import ru.obvador.foreman.smeta.db.MDSmeta;

public abstract class Item1 {
    public MDSmeta md;
    public int viewType;
}
