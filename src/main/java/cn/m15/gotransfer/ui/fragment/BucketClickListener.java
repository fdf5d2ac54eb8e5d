/*
 * Flips a bucket's selection when its checkbox is clicked. It records the new state in the
 * fragment's shared bucket and count maps, then reads each image row of the bucket from a cursor,
 * adding a pooled TransferFile for each existing file or removing and recycling it. After that it
 * refreshes the list and the selection summary.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;

import java.io.File;

/**
 * Toggles a whole bucket from its folder checkbox on the UI thread, using the same per-file steps
 * as PictureSelectTask.
 */
class BucketClickListener implements View.OnClickListener {

	final PictureBucketAdapter adapter;
	final String bucketId;
	final PictureRowHolder holder;

	BucketClickListener(PictureBucketAdapter adapter, String bucket, PictureRowHolder holder) {
		this.adapter = adapter;
		this.bucketId = bucket;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.fragment.getActivity() instanceof SyncBaseActivity) {
			((SyncBaseActivity) adapter.fragment.getActivity()).onUserAction();
		}
		final Cursor cursor = adapter.queryImages(bucketId);
		if (cursor != null) {
			try {
				// Moving to the first row and then back one puts the cursor before the first row,
				// so the while loops that call moveToNext also visit the first row.
				cursor.moveToFirst();
				cursor.moveToPrevious();
				// The new state is the opposite of whether the bucket is already in
				// selectedBuckets.
				boolean selected = !adapter.fragment.selectedBuckets.containsKey(bucketId);
				holder.checkBox.setSelected(selected);
				String data;
				TransferFile picture;
				if (selected) {
					adapter.fragment.selectedBuckets.put(bucketId, true);
					// This stores the raw row count, including rows later skipped for empty paths
					// or missing files.
					adapter.fragment.selectedCounts.put(bucketId, cursor.getCount());
					while (cursor.moveToNext()) {
						data = cursor.getString(2);
						if (TextUtils.isEmpty(data)) {
							continue;
						}
						File file = new File(data);
						if (file.exists()) {
							picture = adapter.fragment.filePool.obtain();
							picture.path = data;
							picture.fileType = 0;
							picture.name = file.getName();
							picture.size = file.length();
							adapter.fragment.selectedFiles.putFile(picture.path, picture);
						}
					}
				} else {
					adapter.fragment.selectedBuckets.remove(bucketId);
					adapter.fragment.selectedCounts.remove(bucketId);
					while (cursor.moveToNext()) {
						data = cursor.getString(2);
						if (TextUtils.isEmpty(data)) {
							continue;
						}
						// Only files that still exist are removed, which matches the existence
						// check in the add loop.
						if (new File(data).exists()) {
							picture = adapter.fragment.selectedFiles.removeFile(data);
							adapter.fragment.filePool.recycle(picture);
						}
					}
				}
			} finally {
				cursor.close();
			}
			adapter.notifyDataSetChanged();
			adapter.fragment.onSelectionChanged();
			adapter.fragment.updateSelectionSummary(adapter.fragment.selectedFiles.getCount(0), adapter.fragment.selectedFiles.getTypeTotalSize(0));
		}
	}
}
