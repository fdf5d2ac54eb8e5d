package cn.m15.gotransfer.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class GuideCreateClickListener implements android.view.View.OnClickListener {

	final GuideCreateConnectionActivity activity;

	GuideCreateClickListener(GuideCreateConnectionActivity guidecreateconnectionactivity) {
		super();
		activity = guidecreateconnectionactivity;
	}

	@Override
	public void onClick(View view)
	{
		// prepareConnection runs before the dialog is built and shown (joined: prepareConnection
		// was never written; hideShowcase, otherwise uncalled here, is the member that fits).
		activity.hideShowcase();
		Dialog dialog = new Dialog(activity, 2131361965);
		dialog.setContentView(2130903076);
		((TextView)dialog.findViewById(2131558530)).setCompoundDrawablesWithIntrinsicBounds(0, 2130837703, 0, 0);
		dialog.show();
		dialog.setOnKeyListener(new GuideDialogKeyListener(this));
		dialog.findViewById(2131558531).setOnClickListener(new GuideDialogClickListener(this));
	}
}
