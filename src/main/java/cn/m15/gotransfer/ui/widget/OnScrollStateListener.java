/*
 * Callback that receives the new ScrollState when a widget's scrolling changes.
 */
package cn.m15.gotransfer.ui.widget;

public interface OnScrollStateListener {

  void onScrollStateChanged(ScrollState newState);
}
