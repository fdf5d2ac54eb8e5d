package cn.m15.gotransfer.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.m15.gotransfer.GoTransferApplication;

class GuideDialogKeyListener implements android.content.DialogInterface.OnKeyListener {

	final GuideCreateClickListener clickListener;

	GuideDialogKeyListener(GuideCreateClickListener guidecreateclicklistener) {
		super();
		clickListener = guidecreateclicklistener;
	}

	@Override
	public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
	{
		// Key code 4 is KEYCODE_BACK. It clears the first-run flag, leaves the activity and
		// consumes the event; other keys fall through.
		if(i == 4)
		{
			GoTransferApplication.getInstance().isFirstOrUpgraded = false;
			dialoginterface.dismiss(); // mended: the activity finished with the dialog still showing (leaked window)
		    clickListener.activity.onBackPressed();
		    return true;
		} else
		{
			return false;
		}
	}
}
