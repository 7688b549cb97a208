/*
 * Orders files so that directories come before regular files, with each group sorted by
 * case-sensitive name.
 */
package ru.obvador.foreman.other.utils;

import java.io.File;
import java.util.Comparator;

/** Sorts directories before files, then by name */
public class FileComparator implements Comparator<File> {
	@Override
	public int compare(File file, File t1) {
        // Example: directory "b" against file "a" returns -1, so "b" sorts first despite its name.
        if (file.isDirectory()){
            if (t1.isDirectory()){
                return (file.getName().compareTo(t1.getName()));
            }else {
                return -1;
            }
        } else {
            if (t1.isDirectory()){
                return 1;
            } else {
                return (file.getName().compareTo(t1.getName()));
            }
        }
    }
	@Override
	public boolean equals(Object o) {return false;}
}
