package cn.m15.gotransfer.ui.activity;

import android.support.v4.view.co;

/**
 * Only a(int) acts: it records the new page index on the guide activity and refreshes its
 * indicators.
 */
class GuidePageChangeListener implements co {

    final GuideSwipeActivtiy activity;

    GuidePageChangeListener(GuideSwipeActivtiy guideSwipeActivtiy) {
        this.activity = guideSwipeActivtiy;
    }

    @Override
    public void b(int value) {

    }

    @Override
    public void a(int position, float offset, int offsetPixels) {

    }

    @Override
    public void a(int current) {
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
