/*
 * Forwards every file-system event on the watched path to the owning loader's onContentChanged,
 * whatever the event type or file name.
 */
package cn.m15.gotransfer.utils;

import android.os.FileObserver;

class FileDirObserver extends FileObserver {
    final FileListLoader owner;

    FileDirObserver(FileListLoader owner, String path, int mask) {
        super(path, mask);
        this.owner = owner;
    }

    public void onEvent(int event, String path) {
        this.owner.onContentChanged();
    }
}
