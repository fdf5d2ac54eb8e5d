package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.File;

/**
 * Adds or removes every video row of the adapter's cursor. The rows are read and the selection
 * changed on the UI thread, in onPostExecute, because the list binds its rows from the same cursor
 * and taps change the same selection and pool.
 */
class VideoSendTask extends AsyncTask {

	final VideoChooserFragment fragment;
	final boolean selected;
	final MenuItem menuItem;

	VideoSendTask(VideoChooserFragment chooserFragment, boolean selectAll, MenuItem item)
	{
		super();
		fragment = chooserFragment;
		selected = selectAll;
		menuItem = item;
	}

	protected Void prepareFiles(Void taskParams[])
	{
		// Before any cursor is loaded, nothing changes, and onFinished still reports the current
		// selection.
		Cursor cursor = fragment.adapter.getCursor();
		if(cursor != null)
		{
			if(selected)
			{
				// An empty cursor counts as after-last, so the loop exits on its first check.
				cursor.moveToFirst();
				do
				{
					if(cursor.isAfterLast())
						break;
					String rowPath = cursor.getString(3);
					if(!TextUtils.isEmpty(rowPath))
					{
						File file = new File(rowPath);
						// Rows whose file no longer exists are skipped. The size is read from the
						// file, not from the MediaStore column.
						if(file.exists())
						{
							TransferFile addedFile = fragment.fileBuilder.obtain();
							addedFile.path = rowPath;
							addedFile.fileType = 1;
							addedFile.name = file.getName();
							addedFile.size = file.length();
							fragment.transferManager.putFile(addedFile.path, addedFile);
						}
					}
					cursor.moveToNext();
				} while(true);
			} else
			{
				cursor.moveToFirst();
				do
				{
					if(cursor.isAfterLast())
						break;
					String rowPath = cursor.getString(3);
					// Only rows whose file still exists are removed.
					if(!TextUtils.isEmpty(rowPath) && (new File(rowPath)).exists())
					{
						TransferFile removedFile = fragment.transferManager.removeFile(rowPath);
						fragment.fileBuilder.recycle(removedFile);
					}
					cursor.moveToNext();
				} while(true);
			}
			
		}
		return null;
	}

	protected void onFinished(Void taskResult)
	{
		if(fragment.getActivity() != null && !fragment.getActivity().isFinishing())
		{
			fragment.adapter.notifyDataSetChanged();
			menuItem.setEnabled(true);
			// Reports the selection only while the activity is alive, as it is the activity that
			// shows it.
			fragment.reportItemSelected(fragment.transferManager.getCount(1), fragment.transferManager.getTypeTotalSize(1));
		}
	}

	@Override
	protected Object doInBackground(Object taskParams[])
	{
		return null;
	}

	@Override
	protected void onPostExecute(Object taskResult)
	{
		onFinished(prepareFiles(null));
	}
}
