package ru.obvador.foreman.calc.adapters;

/**
 * One result row of a calculator screen: a label and its formatted value (HTML-styled text).
 */
public class TypeRes {
    String name;
    CharSequence res;

    public TypeRes(String name, CharSequence res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public CharSequence getRes() {
        return res;
    }
}
