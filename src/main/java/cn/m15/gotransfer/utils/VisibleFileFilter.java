/*
 * Accepts regular files whose names do not start with a dot, so hidden files and all directories
 * are rejected.
 */
package cn.m15.gotransfer.utils;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter {
    public boolean accept(File pathname) {
        String filename = pathname.getName();
        return pathname.isFile() && !filename.startsWith(".");
    }
}
