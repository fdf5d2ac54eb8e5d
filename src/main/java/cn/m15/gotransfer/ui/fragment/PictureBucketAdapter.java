/*
 * Backs the fragment's expandable list. Group rows come from the fragment's bucket cursor, and
 * queryBucket turns each group row into a cursor of that bucket's images with PROJECTION columns.
 * Grid rows bind four image cells at a time from that cursor. The adapter reads and writes the
 * fragment's state directly: selectedFiles and filePool hold picked pictures, selectedCounts and
 * bucketTotals hold per-bucket counts, and selectedBuckets holds the fully selected buckets. A
 * cell click toggles one picture, recomputes its bucket's full-selection flag, then refreshes the
 * list, the host and the selection summary.
 */
package cn.m15.gotransfer.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.ui.widget.CursorAdapterBase;

import java.io.File;
import java.util.HashMap;

/**
 * Lists image buckets as folder rows, with grid rows of four image cells under them. Clicks keep
 * the fragment's selection maps in step with the checkboxes.
 */
public class PictureBucketAdapter extends CursorAdapterBase implements View.OnClickListener {

	/**
	 * Owner of every selection map, the pool, cellSize and the thumbnail loader used below.
	 */
	final PictureListFragment fragment;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Pixel values, computed once in the constructor from the display density.
	 */
	private int paddingSmall;
	private int paddingLarge;

	public PictureBucketAdapter(PictureListFragment fragment, Context context) {
		// Starts with no cursor; the fragment supplies the bucket cursor later through
		// changeCursor.
		super(null, context);
		this.fragment = fragment;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// Converts dp to pixels for this display. At density 3.0, 2dp becomes 6px and 4dp becomes
		// 12px.
		paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		paddingLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
	}

	/**
	 * Sizes the thumbnail to a cellSize square, starts loading the file at column 2, and draws the
	 * checkbox and overlay from whether selectedFiles already holds that path.
	 */
	private void bindCell(View cell, Cursor cursor, int panelPosition) {
		// onClick reads this _id string back to requery the image.
		cell.setTag(cursor.getString(0));// _id
		// Needed because bindGridRow hides trailing cells as INVISIBLE, and this cell may be
		// recycled from such a row.
		cell.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		image.getLayoutParams().width = fragment.cellSize;
		image.getLayoutParams().height = fragment.cellSize;
		final String data = cursor.getString(2);
		fragment.thumbnailLoader.loadImage(data, image);
		// Selection is keyed by file path (column 2), the same key selectedFiles uses everywhere.
		final boolean selected = fragment.selectedFiles.getFile(data) != null;
		ImageView checkBox = (ImageView) cell.findViewById(R.id.checkbox);
		if (selected) {
			checkBox.setBackgroundResource(R.drawable.checkbox_bg_s);
		} else {
			checkBox.setBackgroundResource(R.drawable.checkbox_bg_n);
		}

		final View selectedOverlay = cell.findViewById(R.id.cell_layout);
		selectedOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	@Override
	protected Cursor queryBucket(Cursor group) {
		return queryImages(group.getString(0));
	}

	/**
	 * Returns images of one bucket with size > 0, newest first. As a side effect it records the
	 * row count in bucketTotals, or 0 when the query returns null. The caller closes the cursor.
	 */
	public Cursor queryImages(String bucketId) {
		final Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureListFragment.PROJECTION,
				MediaStore.Images.Media.SIZE + " > 0 AND " + MediaStore.Images.Media.BUCKET_ID + " = " + bucketId,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Creates the map if it is absent, so the put below cannot fail on a null map.
		if(fragment.bucketTotals == null) {
			fragment.bucketTotals = new HashMap<String, Integer>();
		}
		if (cursor == null) {
			fragment.bucketTotals.put(bucketId, 0);
		} else {
			// onClick compares selectedCounts against this total. A bucket with 7 images records
			// 7, so selecting its seventh picture marks the bucket fully selected.
			fragment.bucketTotals.put(bucketId, cursor.getCount());
		}
		return cursor;
	}

	@Override
	protected View newGridRow(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View row = inflater.inflate(R.layout.grid_row, parent, false);

		PictureRowHolder holder = new PictureRowHolder();
		holder.firstCell = row.findViewById(R.id.cell1);
		holder.secondCell = row.findViewById(R.id.cell2);
		holder.thirdCell = row.findViewById(R.id.cell3);
		holder.fourthCell = row.findViewById(R.id.cell4);
		holder.firstCell.setOnClickListener(this);
		holder.secondCell.setOnClickListener(this);
		holder.thirdCell.setOnClickListener(this);
		holder.fourthCell.setOnClickListener(this);

		row.setTag(holder);
		return row;
	}

	@Override
	protected void bindFolderRow(View view, Context context, Cursor cursor, boolean isExpanded) {
		PictureRowHolder holder = (PictureRowHolder) view.getTag();

		String bucketName = cursor.getString(1);
		final String bucketId = cursor.getString(0);

		// Icon and badge are set again here, not only in newFolderRow, because a recycled row may
		// have been inflated for the other expansion state.
		if (isExpanded) {
			holder.icon.setImageResource(R.drawable.folder_expanded);
			holder.badge.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageResource(R.drawable.folder_closed);
			holder.badge.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(bucketName);
		// The folder checkbox mirrors the fully-selected flag that onClick and PictureSelectTask
		// keep in selectedBuckets.
		holder.checkBox.setSelected(fragment.selectedBuckets.containsKey(bucketId));
		// A fresh listener on each bind carries the current bucket id and holder into the recycled
		// view.
		holder.checkBox.setOnClickListener(new BucketClickListener(this, bucketId, holder));
	}

	@Override
	protected void bindGridRow(View view, Context context, Cursor cursor, boolean isExpanded, int panelPosition) {
		// One grid row shows four consecutive images. Only positions that are multiples of 4 draw
		// a row; the others are GONE so they take no space. With positions 0..9, rows start at 0,
		// 4 and 8.
		final int position = cursor.getPosition();
		final int remainder = position % 4;
		if (remainder != 0) {
			view.setVisibility(View.GONE);
			return;
		}

		// Padding is reset first so a recycled view that last served a first or last row loses its
		// extra padding; middle rows keep this value because the chain below has no else.
		view.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		// Row index is position / 4. With 9 images, the rows are 0, 1 and 2, and lastRow is
		// (9 - 1) / 4 = 2; with 8 images lastRow is 1.
		final int currentRow = position / 4;
		final int lastRow = (cursor.getCount() - 1) / 4;
		// The first row gets extra top padding and the last row extra bottom padding; a single row
		// gets both.
		if (currentRow == 0 && currentRow == lastRow) {
			view.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingLarge);
		} else if (currentRow == 0) {
			view.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingSmall);
		} else if (currentRow == lastRow) {
			view.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingLarge);
		}

		// Made visible again because this view may have been hidden as a non-leading position
		// earlier.
		view.setVisibility(View.VISIBLE);
		PictureRowHolder holder = (PictureRowHolder) view.getTag();
		bindCell(holder.firstCell, cursor, panelPosition);
		// This advances the cursor that was passed in. Cells past the end are INVISIBLE, not GONE,
		// so the row keeps four equal slots.
		if (cursor.moveToNext()) {
			bindCell(holder.secondCell, cursor, panelPosition);
		} else {
			holder.secondCell.setVisibility(View.INVISIBLE);
		}
		if (cursor.moveToNext()) {
			bindCell(holder.thirdCell, cursor, panelPosition);
		} else {
			holder.thirdCell.setVisibility(View.INVISIBLE);
		}
		if (cursor.moveToNext()) {
			bindCell(holder.fourthCell, cursor, panelPosition);
		} else {
			holder.fourthCell.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected View newFolderRow(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View row = inflater.inflate(R.layout.folder_row, parent, false);

		PictureRowHolder holder = new PictureRowHolder();
		final View badge = row.findViewById(R.id.badge);
		final ImageView icon = (ImageView) row.findViewById(R.id.icon);
		if (isExpanded) {
			icon.setImageResource(R.drawable.folder_expanded);
			badge.setVisibility(View.VISIBLE);
		} else {
			icon.setImageResource(R.drawable.folder_closed);
			badge.setVisibility(View.INVISIBLE);
		}
		holder.icon = icon;
		holder.badge = badge;
		holder.title = (TextView) row.findViewById(R.id.title);
		holder.checkBox = row.findViewById(R.id.folder_checkbox);
		row.setTag(holder);
		return row;
	}

	@Override
	public void onClick(View cell) {
		// The click is reported to the host first, when the host is a SyncBaseActivity.
		if (fragment.getActivity() instanceof SyncBaseActivity) {
			((SyncBaseActivity) fragment.getActivity()).onUserAction();
		}
		String imageId = (String) cell.getTag();
		// The image is re-read by the _id in the cell tag, so the click works from that id alone,
		// independent of any list cursor's position.
		final Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureListFragment.PROJECTION,
				MediaStore.Images.Media._ID + " = " + imageId, null);
		// Nothing happens if the _id no longer matches a row.
		if (cursor != null && cursor.moveToNext()) {
			try {
				final String data = cursor.getString(2);
				// In PROJECTION, column 1 is read as the bucket id and column 2 as the file path.
				final String bucketId = cursor.getString(1);
				File file = null;
				if (!TextUtils.isEmpty(data)) {
					file = new File(data);
				}
				// A missing file only shows a toast. The return still closes the cursor but skips
				// the summary update.
				if (file == null || !file.exists()) {
					Toast.makeText(this.context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
					return;
				}
				// Selected means the path is already in selectedFiles; the click flips that state.
				final boolean selected = fragment.selectedFiles.getFile(data) != null;
				ImageView checkBox = (ImageView) cell.findViewById(R.id.checkbox);
				// Checkbox and overlay show the state after the toggle, hence the inverted test.
				if (!selected) {
					checkBox.setBackgroundResource(R.drawable.checkbox_bg_s);
				} else {
					checkBox.setBackgroundResource(R.drawable.checkbox_bg_n);
				}
				final View selectedOverlay = cell.findViewById(R.id.cell_layout);
				selectedOverlay.setVisibility(selected ? View.GONE : View.VISIBLE);

				if (!selected) {
					// A pooled TransferFile takes its name and length from the file at click time.
					// The bucket count rises by one, starting at 1 when absent.
					TransferFile picture = fragment.filePool.obtain();
					picture.path = data;
					picture.fileType = 0;
					picture.name = file.getName();
					picture.size = file.length();
					fragment.selectedFiles.putFile(picture.path, picture);

					if (fragment.selectedCounts.get(bucketId) != null) {
						fragment.selectedCounts.put(bucketId, fragment.selectedCounts.get(bucketId) + 1);
					} else {
						fragment.selectedCounts.put(bucketId, 1);
					}
				} else {
					// Deselecting hands the removed TransferFile back to the pool.
					TransferFile picture = fragment.selectedFiles.removeFile(data);
					fragment.filePool.recycle(picture);

					Integer selectCount = fragment.selectedCounts.get(bucketId);
					// The per-bucket count never drops below 0.
					if (selectCount != null && selectCount > 0) {
						fragment.selectedCounts.put(bucketId, fragment.selectedCounts.get(bucketId) - 1);
					} else {
						fragment.selectedCounts.put(bucketId, 0);
					}
				}

				// With a bucket total of 3, a count rising from 2 to 3 stores true. A later
				// deselect brings the count to 2 and removes the flag.
				Integer selectCount = fragment.selectedCounts.get(bucketId);
				Integer totalCount = fragment.bucketTotals.get(bucketId);
				// A bucket counts as fully selected only when its selected count equals the total
				// from the last queryImages. intValue is needed because == on Integer compares
				// identity outside the small cached range.
				if (selectCount != null && totalCount != null && selectCount.intValue() == totalCount.intValue()) {
					fragment.selectedBuckets.put(bucketId, true);
				} else {
					fragment.selectedBuckets.remove(bucketId);
				}
				// Rebinding redraws the folder checkbox from the updated selectedBuckets.
				notifyDataSetChanged();

				fragment.onSelectionChanged();
			} finally {
				cursor.close();
			}
			// Runs only when the toggle went through, not after the missing-file return.
			fragment.updateSelectionSummary(fragment.selectedFiles.getCount(0), fragment.selectedFiles.getTypeTotalSize(0));
		} else if (cursor != null) {
			cursor.close();
		}
	}

}
