/*
 * Orders files for a listing: directories come before regular files. Within each group, entries
 * sort by name using case-sensitive String.compareTo.
 */
package ru.obvador.foreman.tools.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File o1, File o2) {

        if(o1.isDirectory()){
            if (o2.isDirectory())
                return o1.getName().compareTo(o2.getName());
            else
                return -1;
        } else {
            if (o2.isDirectory())
                return 1;
            else
                return o1.getName().compareTo(o2.getName());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false for every argument, including this comparator itself.
        return false;
    }
}
