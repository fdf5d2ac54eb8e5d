/*
 * Collapses the recorded group when a different one expands, then records the new position,
 * keeping a single group open.
 */
package cn.m15.gotransfer.ui.fragment;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final PictureListFragment owner;

	GroupExpandListener(PictureListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (groupPosition != owner.expandedGroup) {
			owner.listView.collapseGroup(owner.expandedGroup);
		}
		owner.expandedGroup = groupPosition;
	}

}
