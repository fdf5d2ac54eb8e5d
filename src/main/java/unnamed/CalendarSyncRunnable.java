/*
 * Imports calendar events from a backup archive into the device calendar provider, skipping those
 * already present. run() reads the archive's JSON through the owning CalendarSyncTask, parses it
 * into CalendarEvent objects, queries the provider in batches for events with the same start
 * times, and drops each backup event whose start time and title match one on the device. The rest
 * are inserted one by one, and progress and a final ImportResult go to SyncCallback with the code
 * 10. The counters start at zero in the constructor and are never reset, so one runnable serves
 * one import.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class CalendarSyncRunnable implements Runnable {
    final CalendarSyncTask owner;
    private int successCount;
    private int totalCount;
    private int failedCount;
    private int replicatedCount;
    private int importedCount;
    private String archivePath;
    private Context context;
    private SyncCallback callback;
    private ImportResult importResult;
    /**
     * Holds one newline-separated text per event whose insert returned a non-positive id; at the
     * end it replaces the ImportResult's list.
     */
    private ArrayList failedItems;

    public CalendarSyncRunnable(CalendarSyncTask owner, Context context, String archivePath, ImportResult importResult, SyncCallback callback) {
        this.owner = owner;
        this.successCount = 0;
        this.totalCount = 0;
        this.failedCount = 0;
        this.replicatedCount = 0;
        this.importedCount = 0;
        this.failedItems = new ArrayList();
        this.archivePath = archivePath;
        this.context = context;
        this.callback = callback;
        this.importResult = importResult;
    }

    @Override
    public void run() {
        try {
            ContentResolver resolver = this.context.getContentResolver();
            // A null or empty string skips all parsing and inserting, and onSyncEnd still reports
            // success with every count at zero.
            String json = this.owner.readZip(this.archivePath);
            Log.d(CalendarSyncTask.TAG, "文件解压完成，压缩字符串" + json + "文件路径：" + this.owner.zipPath);
            if (!TextUtils.isEmpty(json)) {
                List events = JSON.parseArray(json, CalendarEvent.class);
                this.totalCount = events.size();
                // Keyed by start time and title, so events sharing a dtstart stay apart and an
                // event on the device hides only its own copy. The map ends up holding only the
                // events still to insert.
                HashMap pending = new HashMap();
                // Keeps one dtstart string per parsed event, in list order and with repeats; the
                // map can be smaller, since a later event with the same start time and title
                // replaces the earlier one.
                String[] starts = new String[events.size()];
                int index = 0;

                for (Iterator iterator = events.iterator(); iterator.hasNext(); ++index) {
                    CalendarEvent event = (CalendarEvent) iterator.next();
                    starts[index] = String.valueOf(event.dtstart);
                    pending.put(event.dtstart + "\n" + event.title, event);
                }

                // Splits the start times into slices of at most 999 bound arguments; 2500 events
                // give slices 0–998, 999–1997 and 1998–2499, of 999, 999 and 502 values, each
                // queried on its own.
                for (int from = 0; from < starts.length; from += 999) {
                    String[] args = Arrays.copyOfRange(starts, from, Math.min(starts.length, from + 999));
                    String[] marks = new String[args.length];
                    Arrays.fill(marks, "?");
                    // One "?" per value, so three values give the selection "dtstart in (?,?,?)".
                    String startList = TextUtils.join(",", marks);
                    Cursor cursor = resolver.query(CalendarSyncTask.EVENTS_URI, CalendarSyncTask.EVENT_PROJECTION, "dtstart in (" + startList + ")", args, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String start = cursor.getString(cursor.getColumnIndex("dtstart"));
                            cursor.getString(cursor.getColumnIndex("dtend"));
                            String key = start + "\n" + cursor.getString(cursor.getColumnIndex("title"));
                            // A provider event with a matching start time and title removes the
                            // backup event, so that event counts as replicated rather than imported.
                            if (pending.containsKey(key)) {
                                CalendarEvent event = (CalendarEvent) pending.get(key);
                                Log.d("event", event.toString());
                                if (TextUtils.equals(start, event.dtstart)) {
                                    pending.remove(key);
                                }
                            }
                        }

                        cursor.close();
                    }
                }

                // Every event the map lost counts as replicated: 5 parsed events with 2 matched on
                // the device give importedCount 3 and replicatedCount 2, and a backup duplicate
                // merged in the map also lands in replicatedCount.
                this.importedCount = pending.size();
                this.replicatedCount = this.totalCount - this.importedCount;
                if (this.callback != null) {
                    this.callback.onSyncStart(10, null, null);
                    int position = 0;
                    Iterator iterator = pending.values().iterator();
                    // calendar_id comes from the sending phone, where it names a calendar this
                    // phone may not have; such events go to this phone's first calendar.
                    List<String> calendars = new ArrayList<String>();
                    // Ids are sorted by _ID, so calendars.get(0) is the lowest calendar id on the
                    // device.
                    Cursor calendarCursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                            new String[] { CalendarContract.Calendars._ID }, null, null, CalendarContract.Calendars._ID);
                    if (calendarCursor != null) {
                        while (calendarCursor.moveToNext()) {
                            calendars.add(calendarCursor.getString(0));
                        }
                        calendarCursor.close();
                    }

                    while (iterator.hasNext()) {
                        CalendarEvent event = (CalendarEvent) iterator.next();
                        ContentValues values = new ContentValues();
                        // With device calendars "1" and "3", an event with calendarId "3" keeps it
                        // and one with "2" gets "1"; with no calendars, every event keeps its own
                        // id.
                        values.put("calendar_id", calendars.isEmpty() || calendars.contains(event.calendarId)
                                ? event.calendarId : calendars.get(0));
                        values.put("title", event.title);
                        values.put("dtstart", event.dtstart);
                        values.put("dtend", event.dtend);
                        // events that carry both an end time and a duration are skipped
                        if (event.dtend != null && event.duration != null) {
                            continue;
                        }
                        values.put("duration", event.duration);
                        values.put("rrule", event.rrule);
                        values.put("eventTimezone", event.eventTimezone);
                        // An id above zero counts as a success; a URI with an id of zero or below
                        // goes to failedItems; a null URI is neither counted nor reported as
                        // progress.
                        Uri uri = resolver.insert(CalendarSyncTask.EVENTS_URI, values);
                        if (uri != null) {
                            if ((int) ContentUris.parseId(uri) > 0) {
                                ++this.successCount;
                            } else {
                                StringBuilder builder = new StringBuilder();
                                // One field a line.
                                builder.append(event.calendarId == null ? "" : event.calendarId).append("\n");
                                builder.append(event.title == null ? "" : event.title).append("\n");
                                builder.append(event.dtstart == null ? "" : event.dtstart).append("\n");
                                builder.append(event.dtend == null ? "" : event.dtend).append("\n");
                                builder.append(event.duration == null ? "" : event.duration).append("\n");
                                builder.append(event.rrule == null ? "" : event.rrule).append("\n");
                                builder.append(event.eventTimezone == null ? "" : event.eventTimezone).append("\n");
                                this.failedItems.add(builder.toString());
                            }

                            // The position is reported before it advances and only for non-null
                            // URIs, so 4 inserts that all return a URI report 0, 0.25, 0.5 and
                            // 0.75.
                            this.callback.onSyncProgress(10, (float) position / this.importedCount, position, this.importedCount, null);
                            ++position;
                        }
                    }
                }
            }

            this.importResult.successCount = this.successCount;
            // failedCount is derived, not counted, so it covers skipped events, null URIs and
            // non-positive ids alike: 3 to import with 2 successes gives 1 failure.
            this.failedCount = this.importedCount - this.successCount;
            this.importResult.failedCount = this.failedCount;
            this.importResult.failedItems = this.failedItems;
            this.importResult.replicatedCount = this.replicatedCount;
            this.callback.onSyncEnd(10, true, this.importResult, null);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onSyncEnd(10, false, null, null);
        }
    }
}
