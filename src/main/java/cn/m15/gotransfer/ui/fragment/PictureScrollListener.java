/*
 * PictureListFragment attaches this to its bucket list; it flips the fragment's thumbnailLoader
 * pause flag as the scroll state changes.
 */
package cn.m15.gotransfer.ui.fragment;

import android.widget.AbsListView;

import unnamed.ScrollHelper;

/**
 * Suspends the picture list's thumbnail loading only during a fling, and only before API 11
 * (ScrollHelper.hasHoneycomb). Any other state resumes it.
 */
class PictureScrollListener implements AbsListView.OnScrollListener {
	final PictureListFragment owner;

	PictureScrollListener(PictureListFragment fragment) {
		owner = fragment;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			if (!ScrollHelper.hasHoneycomb()) {
				owner.thumbnailLoader.setPauseWork(true);
			}
			break;
		// Idle, touch scrolling and any other state fall through here, so a pause set during a
		// fling lifts once the fling ends.
		case SCROLL_STATE_IDLE:
		case SCROLL_STATE_TOUCH_SCROLL:
		default:
			owner.thumbnailLoader.setPauseWork(false);
		}
	}
}
