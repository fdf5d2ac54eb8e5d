package cn.m15.gotransfer.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.m15.gotransfer.GoTransferApplication;

class GuideDialogKeyListener implements android.content.DialogInterface.OnKeyListener {

	final GuideCreateClickListener clickListener;

	GuideDialogKeyListener(GuideCreateClickListener createListener) {
		super();
		clickListener = createListener;
	}

	@Override
	public boolean onKey(DialogInterface shownDialog, int pressedKey, KeyEvent keyEvent)
	{
		// Back clears the first-run flag, leaves the activity and
		// consumes the event; other keys fall through.
		if(pressedKey == KeyEvent.KEYCODE_BACK)
		{
			GoTransferApplication.getInstance().isFirstOrUpgraded = false;
			shownDialog.dismiss(); // the activity must not finish with the dialog still showing (leaked window)
		    clickListener.activity.onBackPressed();
		    return true;
		} else
		{
			return false;
		}
	}
}
