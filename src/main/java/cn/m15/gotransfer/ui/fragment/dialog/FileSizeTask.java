/*
 * Raw AsyncTask that computes the size of a FileInfoDialog's file in the background and writes it,
 * formatted, into the given TextView on the main thread.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.TextView;

import cn.m15.gotransfer.utils.FileUtils;

import java.io.File;

class FileSizeTask extends AsyncTask {

    final FileInfoDialog dialog;

    final TextView sizeView;

    FileSizeTask(FileInfoDialog fileInfoDialog, TextView fileSizeTextView) {
        super();
        this.dialog = fileInfoDialog;
        this.sizeView = fileSizeTextView;
    }

    protected Long computeSize(Void params[]) {
        // An empty or null path reports 0 bytes instead of building a File.
        if (TextUtils.isEmpty(dialog.filePath)) {
            return 0L;
        } else {
            return FileUtils.getFileSize(new File(dialog.filePath));
        }
    }

    protected void showSize(Long size) {
        sizeView.setText(Formatter.formatFileSize(dialog.getActivity(), size));
    }

    @Override
    protected Object doInBackground(Object taskParams[]) {
        // The cast holds because FileInfoDialog executes the task with a Void array.
        return computeSize((Void[]) taskParams);
    }

    @Override
    protected void onPostExecute(Object taskResult) {
        showSize((Long) taskResult);
    }

}
