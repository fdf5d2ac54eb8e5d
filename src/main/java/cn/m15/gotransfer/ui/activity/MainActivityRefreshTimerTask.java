/*
 * On each timer run, when no users are listed and the session state is 2, it counts a retry and
 * asks FileShareHelper to refresh; it runs on the Timer's thread.
 */
package cn.m15.gotransfer.ui.activity;

import java.util.TimerTask;

import cn.m15.gotransfer.utils.FileShareHelper;

class MainActivityRefreshTimerTask extends TimerTask {

    final MainActivity activity;
    
    MainActivityRefreshTimerTask(MainActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if ((activity.userList == null || activity.userList.size() == 0) && activity.sessionState != null && activity.sessionState.getState() == 2) {
            activity.sessionState.retryCount++;
            FileShareHelper.refresh(activity);
        }
    }

}
