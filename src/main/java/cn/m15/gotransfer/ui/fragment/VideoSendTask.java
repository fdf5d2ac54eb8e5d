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

	VideoSendTask(VideoChooserFragment videochooserfragment, boolean selectAll, MenuItem item)
	{
		super();
		fragment = videochooserfragment;
		selected = selectAll;
		menuItem = item;
	}

	protected Void prepareFiles(Void avoid[])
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
					String s = cursor.getString(3);
					if(!TextUtils.isEmpty(s))
					{
						File file = new File(s);
						// Rows whose file no longer exists are skipped. The size is read from the
						// file, not from the MediaStore column.
						if(file.exists())
						{
							TransferFile transferfile = fragment.fileBuilder.obtain();
							transferfile.path = s;
							transferfile.fileType = 1;
							transferfile.name = file.getName();
							transferfile.size = file.length();
							fragment.transferManager.putFile(transferfile.path, transferfile);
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
					String s1 = cursor.getString(3);
					// Only rows whose file still exists are removed.
					if(!TextUtils.isEmpty(s1) && (new File(s1)).exists())
					{
						TransferFile transferfile1 = fragment.transferManager.removeFile(s1);
						fragment.fileBuilder.recycle(transferfile1);
					}
					cursor.moveToNext();
				} while(true);
			}
			
		}
		return null;
	}

	protected void onFinished(Void void1)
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
	protected Object doInBackground(Object aobj[])
	{
		return null;
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onFinished(prepareFiles(null));
	}
}
