/*
 * Receives the conversation query result, rebuilds the activity's position maps from it, then
 * swaps the cursor into the adapter. For each transfer id it keeps the first position. For each
 * formatted date it keeps the position of the first new transfer on that date. hasUnfinished turns
 * true when any row's net state is below 200.
 */
package cn.m15.gotransfer.ui.activity;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import java.text.DateFormat;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class ConversationQueryHandler extends AsyncQueryHandler {

	final ConversationActivity activity;
	boolean hasUnfinished;
	// A query was started and has not completed yet.
	volatile boolean querying;
	CursorAdapter adapter;
	Object lock = new Object();

	public ConversationQueryHandler(ConversationActivity activity, ContentResolver cr, 
	        CursorAdapter adapter) {
		super(cr);
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // querying is cleared even for a null cursor, and changeCursor still runs then, leaving
        // the adapter with no data.
        querying = false;
        if (cursor != null) {
            hasUnfinished = false;
            activity.datePositions.clear();
            activity.recordPositions.clear();
            while (cursor.moveToNext()) {
                int position = cursor.getPosition();
                long transferId = cursor.getLong(1);
                long date = cursor.getLong(8);
                String dateString = DateFormat.getDateInstance().format(
                        new Date(date));
                // A date is recorded only from a row that is its transfer's first. For example,
                // rows (7, Mon), (7, Mon), (8, Tue) give ids 7→0 and 8→2, and dates Mon→0 and
                // Tue→2.
                if (!activity.recordPositions.containsKey(transferId)) {
                    activity.recordPositions.put(transferId, position);
                    if (!activity.datePositions.containsKey(dateString)) {
                        activity.datePositions.put(dateString, position);
                    }
                }
                int state = cursor.getInt(11);
                if (state < 200) {
                    hasUnfinished = true;
                }
            }
        }
        adapter.changeCursor(cursor);
    }
	
}
