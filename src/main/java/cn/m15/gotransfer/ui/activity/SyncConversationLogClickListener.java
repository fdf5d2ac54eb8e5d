/*
 * On click, starts SyncLogActivity over SyncConversationActivity with no extras, exactly as
 * SyncConversationLogButtonListener does.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.view.View;

class SyncConversationLogClickListener implements View.OnClickListener {

    final SyncConversationActivity activity;
    
    SyncConversationLogClickListener(SyncConversationActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(activity, SyncLogActivity.class);
        activity.startActivity(intent);
    }

}
