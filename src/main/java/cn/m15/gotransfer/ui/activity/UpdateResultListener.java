/*
 * Handles an update check for the about screen: status 0 opens the update dialog with the
 * response, statuses 1 to 3 show a short toast with the setting_VersionNo text, and any other
 * status does nothing.
 */
package cn.m15.gotransfer.ui.activity;

import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import cn.m15.gotransfer.R;

class UpdateResultListener implements UmengUpdateListener {

    final AboutActivity activity;

    UpdateResultListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(this.activity, updateInfo);
                break;
            case 1:
            case 2:
            case 3:
                Toast.makeText(activity, activity.getString(R.string.setting_VersionNo), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
