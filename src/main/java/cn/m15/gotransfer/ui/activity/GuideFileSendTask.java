/*
 * Plays out a pretend file send for the guide. The background half sleeps between steps and
 * publishes 0, 25, 50, 75 and 100 as progress, and the UI half puts each value on the activity's
 * progress bar. When done, it shows the finished text, hides the type icon and bar, writes a sent
 * record for the activity's transfer file through the content resolver and then calls
 * FileShareHelper.onGuideFileSaved. The raw AsyncTask overrides cast their arguments and forward
 * to the typed helpers.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.utils.FileShareHelper;

class GuideFileSendTask extends AsyncTask {

	final GuideConversationActivity activity;

	GuideFileSendTask(GuideConversationActivity guideActivity) {
		super();
		activity = guideActivity;
	}

	protected String runProgressLoop(Integer... stepValues)
	{
		// simulated progress in steps of 25
		for(int i=0; i<=100 ; i+=25){
			// Five steps of 500 ms each, so the run takes about 2.5 seconds.
			SystemClock.sleep(500);
			publishProgress(new Integer[]{i});
		}
		return activity.getString(R.string.guide_send_done);
	}

	protected void updateProgress(Integer... stepValues)
	{
		if(activity.progressBar != null)
			activity.progressBar.setProgress(stepValues[0]);

	}

	protected void saveRecord(String doneText)
	{
		activity.actionTextView.setText(doneText);
		activity.fileTypeView.setVisibility(View.GONE);
		activity.progressBar.setVisibility(View.GONE);
		// The activity's shared ContentValues is filled in place, so these keys overwrite any
		// values left from an earlier use, and other keys stay in it.
		activity.contentValues.put("filename", activity.transferFile.name);
		activity.contentValues.put("srcpath", activity.transferFile.path);
		activity.contentValues.put("localpath", activity.transferFile.path);
		activity.contentValues.put("is_send", 1);
		activity.contentValues.put("friend", activity.getString(R.string.guide_friend_name));
		activity.contentValues.put("mac_address", "");
		activity.contentValues.put("file_type", 4);
		activity.contentValues.put("file_size", activity.transferFile.size);
		activity.contentValues.put("status", 201);
		activity.contentValues.put("whole_status", 201);
		activity.contentValues.put("created", System.currentTimeMillis());
		activity.contentResolver.insert(TransferProvider.CONTENT_URI, activity.contentValues);
		FileShareHelper.onGuideFileSaved(activity);
		super.onPostExecute(doneText);
		
	}

	@Override
	protected Object doInBackground(Object taskParams[])
	{
		return runProgressLoop(); // raw execute() passes an Object[], so taskParams is not cast
	}

	@Override
	protected void onPostExecute(Object doneText)
	{
		saveRecord((String)doneText);
	}

	@Override
	protected void onProgressUpdate(Object stepValues[])
	{
		// publishProgress was given an Integer[], which reaches here unchanged as the varargs
		// array, so this cast holds.
		updateProgress((Integer[])stepValues);
	}
}
