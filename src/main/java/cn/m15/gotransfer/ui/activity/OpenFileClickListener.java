/*
 * Opens a finished transfer's file when the row is tapped. A regular file goes to
 * FileActionDialog.openFile, and a directory gets the select-directory toast. A null or empty
 * path, or one that names nothing on disk, falls through to the path-is-empty toast.
 */
package cn.m15.gotransfer.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.fragment.dialog.FileActionDialog;

import java.io.File;

class OpenFileClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final String filePath;

    OpenFileClickListener(ConversationAdapter adapter, String filePath) {
        this.adapter = adapter;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // isFile and isDirectory are both false for a path that does not exist, so such a path
            // reaches the last toast.
            if (file.isFile()) {
                FileActionDialog.openFile(adapter.activity, filePath);
                return;
            }
            if (file.isDirectory()) {
                Toast.makeText(adapter.activity, R.string.select_directory,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(adapter.activity, R.string.path_is_empty, Toast.LENGTH_SHORT).show();
    }
}
