package cn.m15.gotransfer.ui.activity;

import android.support.v4.view.ViewPager;

/**
 * Only onPageSelected acts: it records the new page index on the guide activity and refreshes its
 * indicators.
 */
class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    final GuideSwipeActivtiy activity;

    GuidePageChangeListener(GuideSwipeActivtiy guideSwipeActivtiy) {
        this.activity = guideSwipeActivtiy;
    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int current) {
        // Exceptions from updating the activity are printed and dropped, so this callback never
        // throws.
        try {
            this.activity.currentIndex = current;
            this.activity.setIndicatorsVisible(current);
            this.activity.updateIndicators();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
