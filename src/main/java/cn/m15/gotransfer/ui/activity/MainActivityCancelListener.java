/*
 * Closes the first-run guide. It clears the application's isFirstOrUpgraded flag, which
 * SplashNavigationRunnable reads, re-enables the pager swiping that
 * MainActivityShareDialogListener turned off, and dismisses the shade and the dialog.
 */
package cn.m15.gotransfer.ui.activity;

import android.app.Dialog;
import android.view.View;

import cn.m15.gotransfer.GoTransferApplication;

class MainActivityCancelListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;
    
    MainActivityCancelListener(MainActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View v) {
        GoTransferApplication.getInstance().isFirstOrUpgraded = false;
        //恢复scrollable
        activity.pagerView.setScrollable(true);
        activity.guideShade.dismiss();
        dialog.dismiss();
    }

}
