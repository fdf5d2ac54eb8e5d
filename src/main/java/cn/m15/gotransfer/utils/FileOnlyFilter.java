/*
 * Accepts only regular files, hidden ones included, and rejects directories and paths that do not
 * exist.
 */
package cn.m15.gotransfer.utils;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    public boolean accept(File pathname) {
        return pathname.isFile();
    }
}
