/*
 * Maps taps on the invite options list to sharing actions on InviteFriendsActivity and logs each
 * one through UbRecorder first. The meaning of a position depends on how many rows the adapter
 * holds. Exactly three rows means SMS, email and the feedback page. Any other count uses a six-row
 * mapping that adds two WeChat entries and Weibo between email and the feedback page.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import unnamed.UbRecorder;

class InviteFriendsOptionClickListener implements AdapterView.OnItemClickListener {

    final InviteFriendsActivity activity;

    InviteFriendsOptionClickListener(InviteFriendsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView adapter, final View view, final int position, final long id) {
        final Adapter listAdapter = adapter.getAdapter();
        // For example, with six rows position 2 shares to the WeChat timeline, but with three rows
        // position 2 opens the feedback page; positions past the last case are ignored.
        if (listAdapter.getCount() != 3) {
            switch (position) {
            case 0: {
                UbRecorder.log("ClickMessage");
                activity.sendSms();
                break;
            }
            case 1: {
                UbRecorder.log("ClickEmail");
                activity.sendEmail();
                break;
            }
            // 微信朋友圈
            case 2: {
                UbRecorder.log("ClickWechatMoment");
                activity.shareToWechatTimeline();
                break;
            }
            // 微信好友
            case 3: {
                UbRecorder.log("ClickWechatFriend");
                activity.shareToWechatSession();
                break;
            }
            // 新浪微博
            case 4: {
                UbRecorder.log("ClickWeibo");
                activity.shareToWeibo();
                break;
            }
             // 二维码
            case 5: {
                // The QR code row calls openFeedbackPage in both mappings.
                UbRecorder.log("ClickQRCode");
                activity.openFeedbackPage();
                break;
            }
            default:
                break;
            }
        } else {
            switch (position) {
            case 0: {
                UbRecorder.log("ClickMessage");
                activity.sendSms();
                break;
            }
            case 1: {
                UbRecorder.log("ClickEmail");
                activity.sendEmail();
                break;
            }
             // 二维码
            case 2: {
                UbRecorder.log("ClickQRCode");
                activity.openFeedbackPage();
                break;
            }
            default:
                break;
            }
        }
    }

}
