/*
 * Supplies the bookmark-specific pieces to ProviderRowsTask: the provider URI, the exported
 * columns, the row filter "bookmark = 1" and "url" as the duplicate-check column. It also supplies
 * the archive name, where the row count is stored, and the value set on each completed row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.m15.gotransfer.sdk.entity.FileTypes;

/**
 * Browser bookmark sync (type 9): bookmarks.zip holds the bookmarks of the browser provider as
 * JSON rows; a bookmark whose URL is already bookmarked is skipped on import. Devices without
 * that provider count 0 bookmarks.
 */
public class BookmarkSyncTask extends ProviderRowsTask {
    static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

    public BookmarkSyncTask() {
        super(9, BOOKMARKS_URI, new String[] { "title", "url", "created", "date", "visits" }, "bookmark = 1",
                new String[] { "url" });
    }

    public static int count(Context context) {
        return countRows(context, BOOKMARKS_URI, "bookmark = 1");
    }

    @Override
    String zipPath() {
        return FileTypes.zipNameForType(9);
    }

    @Override
    void setCount(int count) {
        bookmarksCount = count;
    }

    @Override
    void completeRow(ContentValues values) {
        // Marking rows with bookmark = 1 makes them match the same filter that export and count
        // use.
        values.put("bookmark", 1);
    }
}
