/*
 * Callback for delivering a dialog's integer result code and string result.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

public interface OnDialogResultListener {
    void onResult(CommonDialogFragment dialog, int resultCode, String result);
}
