/*
 * Accepts only directories, hidden ones included, when used as a FileFilter for File.listFiles.
 */
package cn.m15.gotransfer.utils;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
