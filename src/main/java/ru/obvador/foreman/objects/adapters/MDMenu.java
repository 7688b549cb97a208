package ru.obvador.foreman.objects.adapters;

/**
 * One entry of an object's menu: its label and the screen it opens.
 */
public class MDMenu {
    private String name;
    private Class cs;

    public MDMenu(String name, Class cs) {
        this.name = name;
        this.cs = cs;
    }

    public String getName() {
        return name;
    }

    public Class getCs() {
        return cs;
    }
}
