/*
 * Handles a tap on a row's reject button. It hides all three action buttons at once, then runs a
 * RejectFileTask with the file details, transfer id and saved path captured at bind time.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.View;

class RejectFileClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final ConversationRowViews holder;
    final long fileSize;
    final String fileName;
    final int fileType;
    final long transferId;
    /**
     * This is passed on to RejectFileTask, which matches it as a MAC to find the peer's IP.
     */
    final String savedPath;

    RejectFileClickListener(ConversationAdapter adapter, ConversationRowViews holder,
            long fileSize, String fileName, int fileType, long transferId, String savedPath) {
        this.adapter = adapter;
        this.holder = holder;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileType = fileType;
        this.transferId = transferId;
        this.savedPath = savedPath;
    }

    @Override
    public void onClick(View view) {
        // update ui
        holder.receiveButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        // update db
        ConversationActivity.runTask(new RejectFileTask(RejectFileClickListener.this));
    }
}
