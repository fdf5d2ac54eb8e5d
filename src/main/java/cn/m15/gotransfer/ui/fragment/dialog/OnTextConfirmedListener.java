/*
 * Host callback through which NameEditDialog hands over the confirmed, trimmed name.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

public interface OnTextConfirmedListener {
    void onTextConfirmed(String text);
}
