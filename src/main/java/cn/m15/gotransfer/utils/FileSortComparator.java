/*
 * Orders File objects for sorting directory listings. compare casts raw Objects to File, so
 * sorting anything else throws ClassCastException.
 */
package cn.m15.gotransfer.utils;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator {

    // directories before files, otherwise by name ignoring case
    public int compareFiles(File f1, File f2) {
        boolean f1IsDirectory = f1.isDirectory();
        boolean f2IsDirectory = f2.isDirectory();
        if (f1IsDirectory == f2IsDirectory) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
        // A directory compared with a file gives -1, and the reverse gives 1.
        return f1IsDirectory ? -1 : 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }
}
