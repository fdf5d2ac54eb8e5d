/*
 * The three scrolling phases a widget can report: idle, finger drag, and fling.
 */
package cn.m15.gotransfer.ui.widget;

public enum ScrollState {
  SCROLL_STATE_IDLE,

  SCROLL_STATE_TOUCH_SCROLL,

  SCROLL_STATE_FLING
}
