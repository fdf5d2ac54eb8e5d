/*
 * Exports one sync type off the UI thread, then updates the screen. doInBackground runs the
 * exporter that TaskFactory builds for the type. onPostExecute removes the type from the
 * activity's pending set, refreshes the size text and confirm button, and marks the type's
 * CheckView checked with its count.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.widget.CheckView;

import unnamed.SyncTask;
import unnamed.TaskFactory;

/**
 * Runs the exporter for the type in params[0] and returns that type, so onPostExecute knows which
 * row to update.
 */
class ExportSyncTypeTask extends AsyncTask<Integer, Void, Integer> {

	final SyncSelectActivity activity;

	ExportSyncTypeTask(SyncSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		SyncTask exporter = TaskFactory.createTask(params[0]);
		exporter.startExport(activity);
		return params[0];

	}

	@Override
	protected void onPostExecute(Integer result) {

		activity.pendingTypes.delete(result);
		int fileType = result;
		int count = activity.transferManager.getCount(fileType);

		String text = null;
		// A count of 0 or -1 shows the unsupported-scan text instead of a number.
		if (count == 0 || count == -1) {
			text = activity.getResources().getString(R.string.unsupported_scan);
		} else {
			text = String.valueOf(count);
		}

		activity.updateSizeText();
		activity.updateConfirmButton();

		CheckView checkView = activity.findCheckView(fileType);
		// The row is checked even when it shows the unsupported text.
		checkView.setChecked(true, text, 0);
	}
}
