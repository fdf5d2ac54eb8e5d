/*
 * Dialog showing a file's name, last-modified time, full path and size. FileSizeTask computes the
 * size off the main thread, and the size field shows the is_count string until that task finishes.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;

import java.io.File;

public class FileInfoDialog extends CommonDialogFragment {

    /**
     * Package-private so FileSizeTask can read the path from its background thread.
     */
    String filePath;

    @Override
    protected void addContent(FrameLayout parent) {
        Bundle args = getArguments();
        filePath = args.getString("file_path");

        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_view_file_info, null);

        TextView fileNameTextView = (TextView) contentView
                .findViewById(R.id.file_name);
        TextView fileTimeTextView = (TextView) contentView
                .findViewById(R.id.file_time);
        TextView fileDirTextView = (TextView) contentView
                .findViewById(R.id.file_dir);
        TextView fileSizeTextView = (TextView) contentView
                .findViewById(R.id.file_size);

        File f = new File(filePath);

        fileNameTextView.setText(f.getName());
        // In Android's DateFormat, kk is the hour of day from 1 to 24. A missing file has
        // lastModified 0, which is shown as the epoch in the device time zone.
        fileTimeTextView.setText(DateFormat.format("yyyy-MM-dd kk:mm",
                f.lastModified()));
        fileDirTextView.setText(filePath);
        fileSizeTextView.setText(R.string.is_count);
        new FileSizeTask(this, fileSizeTextView).execute(new Void[0]);

        parent.addView(contentView);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }

}
