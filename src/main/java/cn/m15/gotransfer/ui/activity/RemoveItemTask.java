package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.widget.CheckView;

import unnamed.SyncExporter;

/**
 * Runs the exporter for the type in params[0] and returns that type, so onPostExecute knows which
 * row to update.
 */
class RemoveItemTask extends AsyncTask<Integer, Void, Integer> {

	final SyncSelectActivity activity;

	RemoveItemTask(SyncSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		SyncExporter exporter = SyncExporter.forType(params[0]);
		exporter.export(activity);
		return params[0];

	}

	@Override
	protected void onPostExecute(Integer result) {

		activity.runningTasks.delete(result);
		int fileType = result;
		int count = activity.syncItems.getCount(fileType);

		String text = null;
		// A count of 0 or -1 shows the unsupported-scan text instead of a number.
		if (count == 0 || count == -1) {
			text = activity.getResources().getString(R.string.unsupported_scan);
		} else {
			text = String.valueOf(count);
		}

		activity.refreshSummary();
		activity.refreshActions();

		CheckView checkView = activity.uchecked(fileType);
		checkView.setChecked(true, text, result);
	}
}
