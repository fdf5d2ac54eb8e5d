/*
 * Installs queued APKs one at a time through a shell pm install command. doInBackground installs
 * only the first ApkBean of the given list. onPostExecute, on the UI thread, updates that bean's
 * status in the adapter, removes it from the list and starts a fresh task with the same list. The
 * chain ends when the list is empty, and activity.syncRunning is then cleared.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.m15.gotransfer.utils.CommandResult;
import cn.m15.gotransfer.utils.ShellUtils;

import java.util.LinkedList;
import java.util.List;

class InstallApkTask extends AsyncTask<LinkedList<?>, Void, Boolean> {

    final SyncReceivedAppsActivity activity;

    private ApkBean currentApp;

    /**
     * The same list object is shared by every task in the chain, and each task consumes its head.
     */
    private LinkedList pendingApps;

    InstallApkTask(SyncReceivedAppsActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 处理安装返回的结果
     * @param result
     * @return
     */
    private Boolean isInstallSuccess(CommandResult result) {
        // An install counts as a success only when the success message is non-empty and contains
        // "success" or "Success".
        return !TextUtils.isEmpty(result.getSuccessMessage()) && (result.getSuccessMessage().indexOf("success") != -1 || result.getSuccessMessage().indexOf("Success") != -1);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Boolean doInBackground(LinkedList<?>... params) {
        if (params.length > 0) {
            this.pendingApps = params[0];
            currentApp = (ApkBean) pendingApps.getFirst();

            // 路径用单引号包起来，避免被shell解释
            final String installCommand = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
                    + "'" + currentApp.getArchivePath().replace("'", "'\\''") + "'";
            // The quoting turns a path like /sdcard/a'b.apk into '/sdcard/a'\''b.apk', which
            // closes the quote, adds an escaped quote and reopens it.
            CommandResult result = ShellUtils.runCommand(installCommand, true);

            if (isInstallSuccess(result)) {
                return true;
            } else {
                if (result.getErrorMessage() != null) {
                    Log.d("SyncReceivedAppsActivity", "xxxx error message:" + result.getErrorMessage());
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        List<ApkBean> list = activity.appAdapter.getList();
        // The bean must still be in the adapter list; otherwise indexOf returns -1 and get fails.
        int index = list.indexOf(currentApp);
        ApkBean tempBean = list.get(index);
        int previousStatus = tempBean.getStatus();
       
        if (result) {
            tempBean.setStatus(2);
            tempBean.setStatusLabel(activity.statusText(tempBean.getStatus()));
            activity.appAdapter.notifyDataSetChanged();
        }
        else {
            tempBean.setStatus(previousStatus);
            tempBean.setStatusLabel(activity.statusText(previousStatus));
        }
        
        pendingApps.removeFirst();
        
        // 还有待安装的应用时继续安装下一个
        if (pendingApps.size() > 0) {
            InstallApkTask installApkTask = new InstallApkTask(activity);
            installApkTask.execute(pendingApps);
        } else {
            activity.syncRunning = false;
        }
    }

}
