/*
 * Holds the C2D_MESSAGE permission name of this package as a string constant.
 */
package ru.obvador.foreman;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.obvador.foreman.permission.C2D_MESSAGE";
    }
}
