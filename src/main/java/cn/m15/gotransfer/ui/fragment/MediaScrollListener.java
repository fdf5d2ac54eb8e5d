package cn.m15.gotransfer.ui.fragment;

import android.widget.AbsListView;

import unnamed.ScrollHelper;

/**
 * Suspends thumbnail loading only during a fling, and only before API 11 (ScrollHelper.hasHoneycomb).
 * Every other scroll state lets loading run again.
 */
class MediaScrollListener implements AbsListView.OnScrollListener {
	final MediaListFragment fragment;

	MediaScrollListener(MediaListFragment fragment) {
		this.fragment = fragment;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			if (!ScrollHelper.hasHoneycomb()) {
				fragment.thumbnailLoader.setPauseWork(true);
			}
			break;
		case SCROLL_STATE_IDLE:
		case SCROLL_STATE_TOUCH_SCROLL:
		default:
			fragment.thumbnailLoader.setPauseWork(false);
		}
	}
}
