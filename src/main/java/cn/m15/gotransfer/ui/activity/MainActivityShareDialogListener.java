/*
 * Moves the first-run guide to its next step. It dismisses the current shade and dialog, locks
 * pager swiping, and shows a showcase hint with the first-share text and a downward arrow anchored
 * to the share grid. MainActivityCancelListener later unlocks the swiping.
 */
package cn.m15.gotransfer.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import cn.m15.gotransfer.R;

import unnamed.ViewPointSource;

class MainActivityShareDialogListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;
    
    MainActivityShareDialogListener(MainActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        activity.guideShade.dismiss();
        dialog.dismiss();
        
        // 首次进入时的分享提示
        GridView gridView = (GridView)activity.findViewById(R.id.share_grid_view);
        ViewPointSource vps = new ViewPointSource(0, gridView);
        activity.pagerView.setScrollable(false);
        activity.showShowcase(activity.getResources().getString(R.string.hint_first_share), vps, R.drawable.hint_arrow_share_down);
    }

}
