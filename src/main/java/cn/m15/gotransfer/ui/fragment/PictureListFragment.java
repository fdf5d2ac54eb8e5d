/*
 * Loads the bucket id and name of every external image above zero size, folds them into a
 * MatrixCursor with one row per bucket, and hands that to PictureBucketAdapter on an
 * ExpandableListView. The fragment owns the state that the adapter and PictureSelectTask share:
 * the TransferFileManager singleton, a TransferFilePool, and the per-bucket maps selectedCounts,
 * bucketTotals and selectedBuckets, all created in onCreate before the view exists. Thumbnail
 * loading is paused during flings through PictureScrollListener and is stopped and restarted with
 * the fragment's pause and resume.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferFilePool;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.utils.ImageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.ThumbnailWriter;

/**
 * The pictures tab: one folder row per image bucket of the media store, opening onto grid rows
 * of four pictures. Selected pictures go into the shared TransferFileManager as type 0.
 */
public class PictureListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Columns of a bucket's image rows: 0 _id, 1 bucket id, 2 file path.
	 */
	static final String[] PROJECTION = new String[] { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA };

	/**
	 * One row per bucket: 0 bucket id, 1 bucket name, 2 _id (the row number).
	 */
	Cursor bucketCursor;
	PictureBucketAdapter adapter;
	/**
	 * Bucket id to true when every image of the bucket is selected; absent otherwise.
	 */
	Map<String, Boolean> selectedBuckets;
	/**
	 * Bucket id to the number of its pictures currently selected.
	 */
	Map<String, Integer> selectedCounts;
	/**
	 * Bucket id to the image count from the latest queryImages for that bucket.
	 */
	HashMap<String, Integer> bucketTotals;
	TransferFilePool filePool;
	TransferFileManager selectedFiles;
	int cellSize;
	ThumbnailWriter thumbnailLoader;
	int expandedGroup = -1;
	ExpandableListView listView;
	private ProgressBar progressBar;

	/**
	 * Tells the host that the selection changed.
	 */
	void onSelectionChanged() {
		// Does nothing when the host is not a MainActivity, including when detached and
		// getActivity is null.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).refreshSelection();
		}
	}

	void updateSelectionSummary(int count, long size) {
		if (getActivity() instanceof SyncBaseActivity) {
			((SyncBaseActivity) getActivity()).updateSelection(0, count, size);
		}
	}

	/**
	 * Selects (or clears) every picture of every bucket in the background; the menu item stays
	 * disabled until that is done.
	 */
	public void sendAll(MenuItem item, boolean select) {
		item.setEnabled(false);
		// The task re-enables the item in onPostExecute only while the activity is still alive.
		new PictureSelectTask(this, select, item).execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Four cells of 4dp margin each plus the row's 4dp padding share the screen width.
		cellSize = (dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm)) / 4;
		thumbnailLoader = ImageUtils.createImageFetcher(getActivity(), cellSize, R.drawable.thumb_default);
		selectedFiles = TransferFileManager.getInstance();
		filePool = new TransferFilePool(5);
		selectedBuckets = new HashMap<String, Boolean>();
		selectedCounts = new HashMap<String, Integer>();
		bucketTotals = new HashMap<String, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.document_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar = (ProgressBar) getView().findViewById(R.id.bucket_progress);
		listView = (ExpandableListView) getView().findViewById(R.id.bucket_list);
		adapter = new PictureBucketAdapter(this, getActivity());
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new GroupExpandListener(this));
		listView.setOnScrollListener(new PictureScrollListener(this));
		// Called last so that adapter, progressBar and listView are all set before onLoadFinished
		// can run.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns one row per image, so a bucket id repeats once for each picture; rows are
		// ordered by bucket name.
		return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				MediaStore.Images.Media.SIZE + " > 0", null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	}

	/**
	 * Folds the image rows into one row per bucket. The loader keeps its own cursor.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		MatrixCursor buckets = new MatrixCursor(new String[] { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID });
		if (data != null) {
			Set<String> seen = new HashSet<String>();
			// Rewinds first because a loader can deliver a cursor whose position has already been
			// moved.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				String bucketId = data.getString(0);
				// The HashSet drops repeats and null ids. Input rows A, A, B become (A, 1) and (B,
				// 2), with seen.size() as the row number.
				if (bucketId != null && seen.add(bucketId)) {
					buckets.addRow(new Object[] { bucketId, data.getString(1), seen.size() });
				}
			}
		}
		bucketCursor = buckets;
		adapter.changeCursor(buckets);
		// The progress bar is hidden and the list shown once the first result arrives, even when
		// the result is empty.
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing bucketCursor also makes PictureSelectTask do nothing and skip its view refresh.
		bucketCursor = null;
		adapter.changeCursor(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the exit-early flag that onPause sets, so thumbnails load again after returning.
		thumbnailLoader.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		thumbnailLoader.setPauseWork(false);
		thumbnailLoader.setExitTasksEarly(true);
		thumbnailLoader.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		thumbnailLoader.release();
	}
}
