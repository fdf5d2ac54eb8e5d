package cn.m15.gotransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.text.TextUtils;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.StorageUtil;

public class FileListLoader extends android.support.v4.content.AsyncTaskLoader {
    private List files;
    private FileObserver observer;
    private String path;

    public FileListLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    /**
     * Directories get fileType 5 and no size; other entries get a type from their name and a
     * measured size. A null list yields an empty result.
     */
    private ArrayList toTransferFiles(ArrayList listedFiles) {
        ArrayList files = new ArrayList();
        if (listedFiles != null) {
            Iterator it = listedFiles.iterator();
            while (it.hasNext()) {
                File f = (File) it.next();
                TransferFile file = new TransferFile();
                if (f.isDirectory()) {
                    file.fileType = 5;
                } else {
                    file.fileType = StorageUtil.getFileType(f.getName());
                    file.size = FileUtils.getFileSize(f);
                }
                file.name = f.getName();
                file.path = f.getAbsolutePath();
                files.add(file);
            }
        }
        return files;
    }

    public void onCanceled(Object obj) {
        onFilesCanceled((List) obj);
    }

    /**
     * When isReset() is true the list is not stored and the observer is dropped; otherwise it
     * replaces the cached list.
     */
    public void updateFiles(List files) {
        if (isReset()) {
            stopObserving(files);
            return;
        }
        List oldFiles = this.files;
        this.files = files;
        if (isStarted()) {
            super.deliverResult(files);
        }
        // stopObserving runs for the previous list only when a different list replaced it.
        if (oldFiles != null && oldFiles != files) {
            stopObserving(oldFiles);
        }
    }

    public void deliverResult(Object obj) {
        updateFiles((List) obj);
    }

    public void onFilesCanceled(List files) {
        super.onCanceled(files);
        stopObserving(files);
    }

    /**
     * Stops and drops the single observer when the loader is reset or its current list is released,
     * so the next onStartLoading() creates a fresh one. A list replaced by a newer one, or that of a
     * cancelled load, leaves it watching.
     */
    protected void stopObserving(List files) {
        if (this.observer != null && (isReset() || (files != null && files == this.files))) {
            this.observer.stopWatching();
            this.observer = null;
        }
    }

    public Object loadInBackground() {
        return loadFiles();
    }

    public List loadFiles() {
        // A null or empty path lists nothing.
        if (TextUtils.isEmpty(this.path)) {
            return new ArrayList();
        }
        ArrayList files = new ArrayList();
        File root = new File(this.path);
        SharedPreferences prefs = getContext().getSharedPreferences("gotransfer_settings", Context.MODE_PRIVATE);
        // Read on every load, so a changed setting applies at the next reload.
        boolean includeHiddenFiles = prefs.getBoolean("gotransfer_settings_show_hidden_files", false);
        // directories first, then plain files, each sorted by name
        File[] subFiles = root.listFiles(includeHiddenFiles ? FileUtils.directoryFilter : FileUtils.visibleDirectoryFilter);
        // listFiles returns null when the path is not a readable directory; that pass then adds
        // nothing.
        if (subFiles != null) {
            Arrays.sort(subFiles, FileUtils.fileComparator);
            for (File file : subFiles) {
                files.add(file);
            }
        }
        subFiles = root.listFiles(includeHiddenFiles ? FileUtils.fileOnlyFilter : FileUtils.visibleFileFilter);
        if (subFiles != null) {
            Arrays.sort(subFiles, FileUtils.fileComparator);
            for (File file : subFiles) {
                files.add(file);
            }
        }
        return toTransferFiles(files);
    }

    protected void onStartLoading() {
        // A cached list is handed to updateFiles again before watching resumes.
        if (this.files != null) {
            updateFiles(this.files);
        }
        if (this.observer == null) {
            // reload when the watched directory changes
            this.observer = new FileDirObserver(this, this.path, 4034);
        }
        this.observer.startWatching();
        if (takeContentChanged() || this.files == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReset() {
        onStopLoading();
        // Clearing the cache means the next onStartLoading() reaches forceLoad(), since files is
        // null.
        if (this.files != null) {
            stopObserving(this.files);
            this.files = null;
        }
    }
}
