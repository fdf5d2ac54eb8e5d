/*
 * TransferManager.onFileResend posts this to the main looper. It shows AppConfig's toastMessage as
 * a short toast, reading the message when it runs rather than when it was posted.
 */
package cn.m15.gotransfer.sdk.entity;

import android.widget.Toast;

import unnamed.AppConfig;

class ToastTask implements Runnable {
    final TransferManager manager;

    ToastTask(TransferManager manager) {
        this.manager = manager;
    }

    public void run() {
            //在UI线程中显示Toast提示
        AppConfig con = AppConfig.getInstance();
        Toast.makeText(con.getContext(), con.toastMessage, Toast.LENGTH_SHORT).show();
    }
}
