/*
 * Declares a single no-argument callback, onAction, that triggers an action.
 */
package cn.m15.gotransfer.ui.activity;

public interface ActionCallback {
    
    void onAction();

}
