/*
 * Adds or removes every file of one media group from the transfer selection when the group
 * checkbox is clicked. It queries the group's full rows through the adapter. It then updates state
 * shared on the adapter's owning fragment: the pool, the transfer manager, the path-to-group map
 * and the group's checked count. Finally it refreshes the list and calls onAction.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.File;

class GroupClickListener implements View.OnClickListener {

	final MediaTreeAdapter adapter;
	final String groupName;

	GroupClickListener(MediaTreeAdapter adapter, String groupName) {
		this.adapter = adapter;
		this.groupName = groupName;
	}

	@Override
	public void onClick(View v) {
		Cursor cursor = adapter.queryGroupCursor(groupName);
		if (cursor != null) {
			int count = cursor.getCount();
			Integer storedCount = adapter.owner.groupCheckedCounts.get(groupName);
			// The group counts as fully checked only when its stored count equals its row count
			// and it has rows, so 5 of 5 deselects all, while 4 of 5 or 0 of 0 selects all.
			boolean isChecked = (storedCount == null ? 0 : storedCount.intValue()) == count && count > 0;
			try {
				if (!isChecked) {
					// The count is set to the row count before the loop, not to the number of
					// files actually added.
					adapter.owner.groupCheckedCounts.put(groupName, count);

					while (cursor.moveToNext()) {
						// Column 3 of the group query projection is the file path (DATA).
						String path = cursor.getString(3);
						if (!TextUtils.isEmpty(path)) {
							File file = new File(path);
							if (file.exists() && file.isFile()) {
								TransferFile transferFile = adapter.owner.transferFilePool.obtain();
								transferFile.path = path;
								transferFile.fileType = adapter.owner.getGroupType(groupName);
								transferFile.name = file.getName();
								transferFile.size = file.length();

								adapter.owner.transferManager.putFile(path, transferFile);
								adapter.owner.selectedPaths.put(path, groupName);
							}
						}
					}
				} else {
					// Deselecting resets the count to 0 and returns each removed entry to the pool
					// for reuse.
					adapter.owner.groupCheckedCounts.put(groupName, 0);

					while (cursor.moveToNext()) {
						String path = cursor.getString(3);
						if (!TextUtils.isEmpty(path)) {
							File file = new File(path);
							if (file.exists()) {
								TransferFile transferFile = adapter.owner.transferManager.removeFile(path);
								adapter.owner.transferFilePool.recycle(transferFile);
								adapter.owner.selectedPaths.remove(path);
							}
						}
					}
				}
			} finally {
				// This query is owned and closed here; the refresh below makes bindGroupView run
				// its own fresh queries.
				cursor.close();
			}
			adapter.notifyDataSetChanged();
			adapter.owner.onAction();
		}
	}
}
