/*
 * Handles a tap on a row's cancel button. It hides the button at once and runs a CancelFileTask,
 * which reads the transfer id, state, file details and saved path captured here when the row was
 * bound.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.View;

class CancelFileClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final ConversationRowViews holder;
    final long transferId;
    /**
     * This is the row's net state at bind time, not its database state. CancelFileTask picks its
     * path by it: 102, 101 or 103.
     */
    final int state;
    final long fileSize;
    final String fileName;
    final int fileType;
    final String savedPath;

    CancelFileClickListener(ConversationAdapter adapter, ConversationRowViews holder, long transferId,
            int state, long fileSize, String fileName, int fileType, String savedPath) {
        this.adapter = adapter;
        this.holder = holder;
        this.transferId = transferId;
        this.state = state;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileType = fileType;
        this.savedPath = savedPath;
    }

    @Override
    public void onClick(View view) {
        holder.cancelButton.setVisibility(View.GONE);
        ConversationActivity.runTask(new CancelFileTask(CancelFileClickListener.this));
    }
}
