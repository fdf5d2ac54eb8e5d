/*
 * A list adapter that renders each MediaStore cursor row as an icon, name, formatted size and
 * check mark. The cursor is swapped in with setCursor, which refreshes the list; all reads
 * reposition that one shared cursor, so getItem's result is valid only until the next row is read.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;

/**
 * Rows of a MediaStore cursor whose columns are _id, display name, size, path (the chooser
 * fragments' projection). A row is shown selected when its path is in the transfer list. With a
 * thumbnail loader the icon is the file's thumbnail, else the type's icon.
 */
public class MediaCursorAdapter extends BaseAdapter {
    private final Context context;
    private final int fileType;
    private final ThumbnailWriter thumbnailLoader;
    private Cursor cursor;

    public MediaCursorAdapter(Context context, int fileType, ThumbnailWriter thumbnailLoader) {
        this.context = context;
        this.fileType = fileType;
        this.thumbnailLoader = thumbnailLoader;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        // A missing or closed cursor shows an empty list instead of failing.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /**
     * The cursor, moved to the row.
     */
    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        // Column 0 is the row's _id; without a cursor or a valid row, the position is returned as
        // the id.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItemHolder holder;
        // Rows are recycled: a new view is inflated and its child views are looked up once, then
        // later the holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sync_media, parent, false);
            holder = new MediaItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.media_icon);
            holder.name = (TextView) convertView.findViewById(R.id.media_name);
            holder.info = (TextView) convertView.findViewById(R.id.media_info);
            holder.checkView = convertView.findViewById(R.id.media_check);
            convertView.setTag(holder);
        } else {
            holder = (MediaItemHolder) convertView.getTag();
        }
        cursor.moveToPosition(position);
        // Indexes follow the projection: 1 is the name, 2 the size in bytes, 3 the path.
        String path = cursor.getString(3);
        holder.name.setText(cursor.getString(1));
        holder.info.setText(Formatter.formatFileSize(context, cursor.getLong(2)));
        // Selection is read from the transfer list on every bind, so a row redrawn after the list
        // changes shows the new state.
        holder.checkView.setSelected(TransferFileManager.getInstance().contains(path));
        if (thumbnailLoader != null) {
            thumbnailLoader.loadImage(path, holder.icon);
        } else {
            // Type 2 shows the music icon; every other type shows the default thumbnail.
            holder.icon.setImageResource(fileType == 2 ? R.drawable.file_type_music : R.drawable.thumb_default);
        }
        return convertView;
    }
}
