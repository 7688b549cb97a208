/*
 * Base row type with a public name and an int view type.
 */
package ru.obvador.foreman.objects.adapters.domain;

public abstract class Item {
    public String name;
    public int viewType;
}
