/*
 * Holds a CommonWebViewActivity through a WeakReference, so this holder does not keep the activity
 * reachable.
 */
package cn.m15.gotransfer.ui.activity;

import java.lang.ref.WeakReference;

public class ActivityRef {

	WeakReference activityRef;

	public ActivityRef(CommonWebViewActivity activity) {
		activityRef = new WeakReference<CommonWebViewActivity>(activity);
	}
}
