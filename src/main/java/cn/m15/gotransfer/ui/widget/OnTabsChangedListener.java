/*
 * Argument-free callback used to signal that a widget's set of tabs changed.
 */
package cn.m15.gotransfer.ui.widget;

public interface OnTabsChangedListener {

  void onTabsChanged();
}
