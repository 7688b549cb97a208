/*
 * An empty public class that declares no fields or methods.
 */
package ru.obvador.foreman.menu;

public class PreferenceSmeta {
}
