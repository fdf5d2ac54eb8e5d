/*
 * Runs on the Timer's own thread at each tick: it bumps the activity's shared tick count, then
 * passes the activity to FileShareHelper.onTimerTick.
 */
package cn.m15.gotransfer.ui.activity;

import cn.m15.gotransfer.utils.FileShareHelper;

import java.util.TimerTask;

class ConnectionTimerTask extends TimerTask {

	final CreateConnectionActivity activity;

	ConnectionTimerTask(CreateConnectionActivity createActivity) {
		super();
		activity = createActivity;
	}

	@Override
	public void run() {
		activity.timerState.tickCount++;
		FileShareHelper.onTimerTick(activity);
	}
}
