/*
 * Export reads the events table into CalendarEvent objects, serializes them with fastjson, writes
 * the archive through writeZip, and registers it with TransferFileManager as type 10 along with
 * the event count. Import does no parsing here: it records the archive path and hands the work to
 * a CalendarSyncRunnable on a new thread. zipPath holds the archive of the latest export or
 * import.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Calendar sync (type 10): exports every event to schedule.zip as a JSON array of CalendarEvent,
 * and imports such a file through CalendarSyncRunnable.
 */
public class CalendarSyncTask extends SyncTask {
    public static final String TAG = "CalendarSync";
    static final Uri EVENTS_URI = CalendarContract.Events.CONTENT_URI;
    static final String[] EVENT_PROJECTION = new String[] { "calendar_id", "title", "dtstart", "dtend",
            "duration", "rrule", "eventTimezone" };
    String zipPath;

    /**
     * Number of events in the calendar provider; 0 when it cannot be read.
     */
    public static int count(Context context) {
        return ProviderRowsTask.countRows(context, EVENTS_URI, null);
    }

    @Override
    public void startExport(Context context) {
        zipPath = FileTypes.zipNameForType(10);
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        Cursor cursor = null;
        try {
            // Sorting on dtstart lists the events in the JSON in ascending start order.
            cursor = context.getContentResolver().query(EVENTS_URI, EVENT_PROJECTION, null, null, "dtstart");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CalendarEvent event = new CalendarEvent();
                    // The column indexes follow the order of EVENT_PROJECTION, so adding or
                    // reordering columns there means changing these indexes too.
                    event.calendarId = cursor.getString(0);
                    event.title = cursor.getString(1);
                    event.dtstart = cursor.getString(2);
                    event.dtend = cursor.getString(3);
                    event.duration = cursor.getString(4);
                    event.rrule = cursor.getString(5);
                    event.eventTimezone = cursor.getString(6);
                    events.add(event);
                }
            }
        } catch (Exception e) {
            // A read failure, such as a missing calendar permission, is only printed, and the
            // events read so far are still written.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs even when the query failed, so an empty or unreadable calendar produces an
        // archive holding "[]".
        writeZip(zipPath, JSON.toJSONString(events));
        // calendarCount comes from what was actually exported, which can differ from count() if
        // events change in between.
        calendarCount = events.size();
        TransferFileManager.getInstance().addFileByPath(10, zipPath, calendarCount);
    }

    @Override
    public void startImport(Context context, String archivePath, ImportResult importResult, SyncCallback callback) {
        zipPath = archivePath;
        // The work runs on a new thread, so startImport returns before the import ends.
        // importResult and callback go to the runnable, which is the only place completion can be
        // reported.
        new Thread(new CalendarSyncRunnable(this, context, archivePath, importResult, callback)).start();
    }
}
