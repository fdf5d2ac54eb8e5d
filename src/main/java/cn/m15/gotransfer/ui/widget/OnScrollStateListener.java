package cn.m15.gotransfer.ui.widget;

/**
 * Callback that receives one of the three ScrollState phases.
 */
public abstract interface OnScrollStateListener  {

  public abstract void onScrollStateChanged(ScrollState newState);
}
