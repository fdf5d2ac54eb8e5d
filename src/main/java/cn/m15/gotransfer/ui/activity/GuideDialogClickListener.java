/*
 * Starts GuideConversationActivity when the guide dialog's send button is pressed, using the
 * activity reached through the GuideCreateClickListener that built the dialog.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.view.View;

class GuideDialogClickListener implements android.view.View.OnClickListener {

	final GuideCreateClickListener clickListener;

	GuideDialogClickListener(GuideCreateClickListener createListener) {
		super();
		clickListener = createListener;
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(clickListener.activity, GuideConversationActivity.class);
		clickListener.activity.startActivity(intent);
	}
}
