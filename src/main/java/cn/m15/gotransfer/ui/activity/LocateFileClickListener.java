/*
 * Shares a finished transfer's file through FileShareHelper when the path is non-empty, and
 * otherwise shows the path-is-empty toast. ConversationAdapter attaches it to the progress icon
 * only for records in state 200.
 */
package cn.m15.gotransfer.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.FileShareHelper;

class LocateFileClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final String filePath;
    final long transferId;

    LocateFileClickListener(ConversationAdapter adapter, String filePath, long transferId) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.transferId = transferId;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(filePath)) {
            FileShareHelper.share(adapter.activity, transferId, filePath);
        } else {
            Toast.makeText(adapter.activity, R.string.path_is_empty, Toast.LENGTH_SHORT).show();
        }
    }
}
