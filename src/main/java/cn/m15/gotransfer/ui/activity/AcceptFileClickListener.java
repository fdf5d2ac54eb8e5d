/*
 * Handles a tap on a row's accept button. It hides accept and reject and shows cancel at once,
 * then hands the row's file details to an AcceptFileTask, which does the database and network work
 * in the background.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.View;

class AcceptFileClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final ConversationRowViews holder;
    final long fileSize;
    final String fileName;
    final int fileType;
    final long transferId;

    AcceptFileClickListener(ConversationAdapter adapter, ConversationRowViews holder,
            long fileSize, String fileName, int fileType, long transferId) {
        this.adapter = adapter;
        this.holder = holder;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileType = fileType;
        this.transferId = transferId;
    }

    @Override
    public void onClick(View view) {
        holder.receiveButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        // The task gets this listener and reads the size, name, type and transfer id from its
        // final fields, so these keep the values from the row's bind.
        ConversationActivity.runTask(new AcceptFileTask(AcceptFileClickListener.this));
    }
}
