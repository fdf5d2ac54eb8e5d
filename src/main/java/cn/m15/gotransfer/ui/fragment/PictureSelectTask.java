/*
 * PictureListFragment.sendAll starts this task. For each row of bucketCursor it requeries the
 * bucket's images through adapter.queryImages, which also refreshes bucketTotals. Selecting marks
 * the bucket fully selected, stores its row count and adds a pooled TransferFile for each existing
 * file. Clearing drops the bucket from both maps and returns each existing file's TransferFile to
 * the pool.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.File;

/**
 * Selects or deselects every image in every bucket of the fragment's bucket cursor, off the UI
 * thread. Views are refreshed afterwards in onPostExecute.
 */
class PictureSelectTask extends AsyncTask<Void, Void, Void> {

	final PictureListFragment fragment;
	final boolean select;
	final MenuItem menuItem;
	
	PictureSelectTask(PictureListFragment fragment, boolean select, MenuItem menuItem) {
		this.fragment = fragment;
		this.select = select;
		this.menuItem = menuItem;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (fragment.bucketCursor != null) {
			// First then previous parks the cursor before row 0, so the moveToNext loop visits
			// every row wherever the cursor was left.
			fragment.bucketCursor.moveToFirst();
			fragment.bucketCursor.moveToPrevious();
			while (fragment.bucketCursor.moveToNext()) {
				final String bucket_id = fragment.bucketCursor.getString(0);
				// Each bucket is queried separately, so its total in bucketTotals matches the rows
				// walked below.
				final Cursor cursor = fragment.adapter.queryImages(bucket_id);
				if (cursor != null) {
					try {
						// Same parking step as above, so the inner loop starts at row 0.
						cursor.moveToFirst();
						cursor.moveToPrevious();
						String data;
						TransferFile picture;
						if (select) {
							fragment.selectedBuckets.put(bucket_id, true);
							// This stores the full row count, so it equals the bucketTotals entry
							// that queryImages just recorded for the same query.
							fragment.selectedCounts.put(bucket_id, cursor.getCount());
							while (cursor.moveToNext()) {
								data = cursor.getString(2);
								if (TextUtils.isEmpty(data)) {
									continue;
								}
								File file = new File(data);
								if (file.exists()) {
									picture = fragment.filePool.obtain();
									picture.path = data;
									picture.fileType = 0;
									picture.name = file.getName();
									picture.size = file.length();
									fragment.selectedFiles.putFile(picture.path, picture);
								}
							}
						} else {
							// Both per-bucket entries are removed outright rather than set to
							// zero.
							fragment.selectedBuckets.remove(bucket_id);
							fragment.selectedCounts.remove(bucket_id);
							while (cursor.moveToNext()) {
								data = cursor.getString(2);
								if (TextUtils.isEmpty(data)) {
									continue;
								}
								if (new File(data).exists()) {
									picture = fragment.selectedFiles.removeFile(data);
									fragment.filePool.recycle(picture);
								}
							}
						}
					} finally {
						// The cursor is closed in finally, so each bucket's cursor is released
						// even if reading throws.
						cursor.close();
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The activity may be gone or finishing by the time this runs. View updates and
		// re-enabling the menu item happen only while it is alive.
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.bucketCursor != null) {
			fragment.adapter.notifyDataSetChanged();
			fragment.onSelectionChanged();
			this.menuItem.setEnabled(true);
		}
		// Runs even when the check above fails; updateSelectionSummary does nothing once
		// getActivity is null, because null is not an instance of SyncBaseActivity.
		fragment.updateSelectionSummary(fragment.selectedFiles.getCount(0), fragment.selectedFiles.getTypeTotalSize(0));
	}

}
