/*
 * ViewPager whose swiping can be turned off through setScrollable, and which leaves horizontal
 * drags over a HorizontalListView child to that child.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {

	private boolean scrollable = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Reporting that the child can scroll makes ViewPager let the child take the drag instead
		// of changing pages.
		if (v instanceof HorizontalListView) {
			return true;
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
