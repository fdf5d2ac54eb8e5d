/*
 * Handles taps on the invite list's first two rows and logs each tap through UbRecorder before
 * acting. Row 0 shares the app's own installed APK file, located from this package's PackageInfo,
 * and row 1 opens FreeShareActivity. Other positions do nothing, so the row order in the list's
 * adapter must match these cases.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

import cn.m15.gotransfer.utils.PackageUtils;

import unnamed.UbRecorder;

class InviteFriendsItemClickListener implements AdapterView.OnItemClickListener {

    final InviteFriendsActivity activity;
    
    InviteFriendsItemClickListener(InviteFriendsActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView adapter, final View view, final int position, final long id) {
        switch (position) {
        case 0: {
            UbRecorder.log("ClickBluetooth");
            final PackageInfo packageInfo = PackageUtils.getPackageInfo(activity.getPackageName());
            final String apkPath = PackageUtils.getApkPath(packageInfo);
            PackageUtils.shareFile(activity, apkPath);
            break;
        }
        case 1: {
            UbRecorder.log("ClickAP");
            final Intent freeShareIntent = new Intent(activity, FreeShareActivity.class);
            activity.startActivity(freeShareIntent);
            break;
        }
        default:
            break;
        }
    }

}
