package ru.obvador.foreman.calc.adapters;

/**
 * One result row as plain text, kept as JSON {"name": ..., "res": ...} in the journal cache and
 * shown in the drawer list.
 */
public class TRes {
    String name;
    String res;

    public TRes(String name, String res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }
}
