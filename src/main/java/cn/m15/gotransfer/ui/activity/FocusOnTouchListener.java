/*
 * On touch, gives focus through requestFocusFromTouch to a view that lacks it, and returns false
 * so the view still handles the touch itself.
 */
package cn.m15.gotransfer.ui.activity;

import android.view.MotionEvent;
import android.view.View;

class FocusOnTouchListener implements View.OnTouchListener {
    final CommonWebViewActivity activity;

    FocusOnTouchListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!view.hasFocus()) {
            view.clearFocus();
            view.requestFocusFromTouch();
        }
        return false;
    }
}
