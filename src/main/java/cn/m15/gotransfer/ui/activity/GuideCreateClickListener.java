/*
 * On a click, hides the guide activity's showcase hint and shows a guide dialog with the receiver
 * avatar drawn as selected. The dialog's key events go to GuideDialogKeyListener and its send
 * button to GuideDialogClickListener, and both keep this listener to reach the activity.
 */
package cn.m15.gotransfer.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.m15.gotransfer.R;

class GuideCreateClickListener implements android.view.View.OnClickListener {

	final GuideCreateConnectionActivity activity;

	GuideCreateClickListener(GuideCreateConnectionActivity guideActivity) {
		super();
		activity = guideActivity;
	}

	@Override
	public void onClick(View view)
	{
		// The hint is hidden before the dialog is built and shown.
		activity.hideShowcase();
		Dialog dialog = new Dialog(activity, R.style.dialog_guide_Style);
		dialog.setContentView(R.layout.activity_guide_createconnectionshade);
		((TextView)dialog.findViewById(R.id.tv_receiver)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.avatar_selected, 0, 0);
		dialog.show();
		dialog.setOnKeyListener(new GuideDialogKeyListener(this));
		dialog.findViewById(R.id.btn_send_ok).setOnClickListener(new GuideDialogClickListener(this));
	}
}
