/*
 * Binds the fragment's group cursor, with one row per media type and the name in column 1. Each
 * group's children come from a MediaStore query of that type's non-empty files. Group rows query
 * their children again to decide visibility and whether the checkbox shows as fully selected.
 * Child rows show a check when their path is in the owner's transfer manager. Selection state
 * lives in the owning MediaListFragment; the adapter only reads it, except for the snapshot copied
 * when a group's children are queried.
 */
package cn.m15.gotransfer.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.FormatUtils;

import java.io.File;
import java.util.HashMap;

public class MediaTreeAdapter extends CursorTreeAdapter {
	private Context context;
	final MediaListFragment owner;
	private LayoutInflater inflater;

	public MediaTreeAdapter(MediaListFragment fragment, Context context) {
		// Starts with no group cursor; the fragment supplies one through changeCursor after both
		// loaders finish, and the true flag enables automatic requery.
		super(null, context, true);
		owner = fragment;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Maps a group name to a full-projection query of that media type sorted by display name; any
	 * other name returns null. Callers here close the cursor themselves, except getChildrenCursor,
	 * which hands it to the tree adapter.
	 */
	public Cursor queryGroupCursor(String groupName) {
		Cursor cursor = null;
		if (TextUtils.equals(groupName, owner.getResources().getString(R.string.group_music))) {
			cursor = context.getContentResolver().query(owner.audioUri, MediaListFragment.audioProjection, "_size > 0",
					null, MediaStore.Audio.Media.DISPLAY_NAME);
		} else if (TextUtils.equals(groupName, owner.getResources().getString(R.string.group_video))) {
			cursor = context.getContentResolver().query(owner.videoUri, MediaListFragment.videoProjection, "_size > 0",
					null, MediaStore.Audio.Media.DISPLAY_NAME);
		}
		return cursor;
	}

	protected void bindChildView(View convertView, Context context, Cursor cursor, boolean isLastChild) {
		ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		String path = cursor.getString(3);
		String name = cursor.getString(1);
		// A missing display name falls back to the text after the last separator, so
		// /sdcard/Music/a.mp3 gives a.mp3.
		if (TextUtils.isEmpty(name)) {
			name = "";
			if (!TextUtils.isEmpty(path)) {
				name = path.substring(path.lastIndexOf(File.separator) + 1);
			}
		}

		// Audio rows have 8 columns and video rows 7, so the column count tells them apart.
		if (cursor.getColumnCount() == MediaListFragment.audioProjection.length) {
			holder.nameText.setText(name);
			holder.thumbnail.setImageResource(R.drawable.file_default_audio_thumbnail);

			// Index 6 is the duration (milliseconds); index 7 is ARTIST.
			holder.durationText.setText(this.context.getString(R.string.media_duration,
					FormatUtils.formatDuration(cursor.getLong(6))));
			holder.sizeText
					.setText(this.context.getString(R.string.media_size,
							Formatter.formatFileSize(this.context, cursor.getLong(2))));
		} else {
			holder.nameText.setText(name);
			// Only video rows load a thumbnail from the file path; audio rows use a fixed icon.
			owner.thumbnailLoader.loadImage(cursor.getString(3), holder.thumbnail);

			String duration = FormatUtils.formatDuration(cursor.getLong(6));
			// Duration text is set only when formatting yields a non-empty string.
			if (!TextUtils.isEmpty(duration))
				holder.durationText.setText(this.context.getString(R.string.media_length, duration));
			holder.sizeText
					.setText(this.context.getString(R.string.media_size,
							Formatter.formatFileSize(this.context, cursor.getLong(2))));
		}

		// The check mark is read from the transfer manager on every bind.
		holder.checkButton.setSelected(owner.transferManager.contains(cursor.getString(3)));
	}

	@Override
	protected void bindGroupView(View convertView, Context context, Cursor cursor, boolean isExpanded) {
		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		String groupName = cursor.getString(1);
		// Children are queried on each bind for the current row count; a group with no rows is
		// hidden.
		Cursor childCursor = queryGroupCursor(groupName);
		if (childCursor != null) {
			if (childCursor.getCount() > 0) {
				convertView.setVisibility(View.VISIBLE);
				holder.titleText.setText(groupName);
				try {
					// The box is selected only when the stored checked count equals the row count,
					// for example 3 of 3.
					if (owner.groupCheckedCounts.get(groupName) == childCursor.getCount()) {
						holder.checkBox.setSelected(true);
					} else {
						holder.checkBox.setSelected(false);
					}
				} finally {
					childCursor.close();
				}

				int resId = isExpanded ? R.drawable.ic_club_folder_open : R.drawable.ic_club_folder_close;
				holder.titleText.setCompoundDrawablesWithIntrinsicBounds(
						owner.getResources().getDrawable(resId), null, null, null);

				// A new listener is attached on every bind so it carries this row's group name.
				holder.checkBox.setOnClickListener(new GroupClickListener(this, groupName));
			} else {
				childCursor.close();
				convertView.setVisibility(View.GONE);
			}
		}
	}

	protected Cursor getChildrenCursor(Cursor groupCursor) {
		String groupName = groupCursor.getString(1);
		Cursor cursor = queryGroupCursor(groupName);

		// Each children query replaces the snapshot with a fresh copy of the current selection.
		owner.childSelectionSnapshot = new HashMap<String, String>();
		owner.childSelectionSnapshot.putAll(owner.selectedPaths);
		return cursor;
	}

	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_media_child, parent, false);
		ChildViewHolder holder = new ChildViewHolder();
		holder.checkButton = (ImageButton) view.findViewById(R.id.checkbox);
		holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		holder.nameText = (TextView) view.findViewById(R.id.display_name);
		holder.sizeText = (TextView) view.findViewById(R.id.size);
		holder.durationText = (TextView) view.findViewById(R.id.duration);
		// The holder is stored in the tag so bind methods can reuse the looked-up views.
		view.setTag(holder);
		return view;
	}

	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_media_group, parent, false);
		GroupViewHolder holder = new GroupViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.title);
		holder.checkBox = view.findViewById(R.id.checkbox);
		view.setTag(holder);
		return view;
	}
}
