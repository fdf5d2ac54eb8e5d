package cn.m15.gotransfer.ui.widget;

/**
 * Carries no arguments, so listeners must read the current tabs themselves.
 */
public abstract interface OnTabsChangedListener {

  public abstract void onTabsChanged();
}
