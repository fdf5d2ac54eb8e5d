/*
 * Makes a dialog ignore the back key by consuming it, while every other key is passed on for
 * normal handling.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainActivityKeyListener implements DialogInterface.OnKeyListener {

    final MainActivity activity;
    
    MainActivityKeyListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // 不允许通过返回键关闭对话框
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
