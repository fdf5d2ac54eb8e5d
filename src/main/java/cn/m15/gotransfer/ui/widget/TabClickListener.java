/*
 * Click handler bound to one tab index that switches the strip's pager to that page when the tab
 * is clicked.
 */
package cn.m15.gotransfer.ui.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
  TabClickListener(PagerSlidingTabStrip strip, int position) {
    this.strip = strip;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    this.strip.pager.setCurrentItem(this.position);
  }

  final int position;
  final PagerSlidingTabStrip strip;
}
