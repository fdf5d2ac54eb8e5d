/*
 * Opens SyncLogActivity from SyncConversationActivity when its view is clicked, exactly as
 * SyncConversationLogClickListener does.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.view.View;

class SyncConversationLogButtonListener implements View.OnClickListener {

    final SyncConversationActivity activity;
    
    SyncConversationLogButtonListener(SyncConversationActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View v) {
        // The intent carries no extras or flags.
        Intent intent = new Intent(activity, SyncLogActivity.class);
        activity.startActivity(intent);
    }

}
