/*
 * Answers photo listing requests from the MediaStore images table, grouped as "sort_type" selects:
 * 0 groups by bucket, 1 by the local day the photo was added. With "bucket_id" set to "0" the
 * handler lists the groups themselves; any other value is a bucket id, or a yyyy-MM-dd day as
 * returned in that list, and selects that group's photos. Each list method runs one query through
 * the context saved by handle, turns the cursor rows into JSON objects, and closes the cursor
 * after reading it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListAction extends BaseAction {
    private Context context;
    private Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * cursorToJson reads these by index, so their order must match the numbered positions.
     */
    private static final String[] photoColumns = new String[]{
            MediaStore.Images.Media._ID,      // 0
            MediaStore.Images.Media.BUCKET_ID,      // 1
            MediaStore.Images.Media.DISPLAY_NAME,  // 2
            MediaStore.Images.Media.DATA,  // 3
            MediaStore.Images.Media.DATE_ADDED,    // 4
            MediaStore.Images.Media.DATE_MODIFIED    // 5
    };
    /**
     * Column 0 carries the bucket id and column 1 its display name, as listBuckets reads them.
     */
    private static final String[] bucketColumns = new String[]{
            MediaStore.Images.Media.BUCKET_ID + " AS _id",
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * Turns DATE_ADDED, stored in seconds, into a local yyyy-MM-dd string with SQLite's strftime;
     * queryDates also uses it as the GROUP BY expression, giving one row per day.
     */
    private static final String[] dateColumns = new String[]{
            "strftime(\"%Y-%m-%d\", " + MediaStore.Images.Media.DATE_ADDED + ", \"unixepoch\", \"localtime\")"
    };
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONArray fileList;
        this.context = context;
        JSONObject data = new JSONObject();
        // A missing or non-numeric sort_type makes parseInt throw NumberFormatException; any
        // number other than 0 or 1 leaves fileList null.
        int sort_type = Integer.parseInt((String)params.get("sort_type"));
        switch (sort_type) {
            case 0: // by bucket
                String id = (String) params.get("bucket_id");
                if(id.equals("0")) {
                    fileList = listBuckets(context);
                } else {
                    fileList = listPhotosByBucket(id);
                }
                break;
            case 1: // by date
                // In date mode bucket_id carries the day string, and "0" still asks for the list
                // of groups.
                String date = (String) params.get("bucket_id");
                if(date.equals("0")) {
                    fileList = listDates();
                } else {
                    fileList = listPhotosByDate(date);
                }
                break;
            default:
                fileList = null;
                break;
        }
        // A null list, from an unknown sort_type or an unparsable day, is answered with code 1 and
        // params_missing, still with HTTP 200.
        if(fileList == null) {
            data.put("code", 1).put("msg", Messages.getMessage("params_missing"));
            return createResponse(HttpStatus.OK, "text/plain", data.toString());
        }
        data.put("photos", fileList);
        data.put("count", fileList.length());
        data.put("code", 0);
        return createResponse(HttpStatus.OK, "text/plain", data.toString());
    }


    private JSONArray listDates() throws JSONException {
        Cursor cursor = queryDates();
        JSONArray fileArray = new JSONArray();
        if(cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                JSONObject fileInfo = new JSONObject();
                String date = cursor.getString(0);
                fileInfo.put("name", date);
                fileInfo.put("bucket_id", date);
                fileArray.put(fileInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fileArray;
    }

    // the selection closes the WHERE clause so that a GROUP BY can follow it
    private Cursor queryDates() {
        return MediaStore.Images.Media.query(context.getContentResolver(), contentUri,
                dateColumns, MediaStore.Images.Media.SIZE + "!=0) GROUP BY (" + dateColumns[0],
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    private JSONArray listBuckets(Context context) throws JSONException {
        Cursor cursor = queryBuckets(context);
        JSONArray fileArray = new JSONArray();
        if(cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                JSONObject fileInfo = new JSONObject();
                fileInfo.put("bucket_id", cursor.getString(0));
                fileInfo.put("name", cursor.getString(1));
                fileArray.put(fileInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fileArray;
    }

    private Cursor queryBuckets(Context context) {
        // Uses the same closing-parenthesis selection as queryDates, grouping by BUCKET_ID so that
        // each bucket yields one row, ordered by display name.
        return MediaStore.Images.Media.query(this.context.getContentResolver(), contentUri,
                bucketColumns, MediaStore.Images.Media.SIZE + "!=0) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID,
                null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
    }

    private JSONArray cursorToJson(Cursor cursor) throws JSONException {
        JSONArray fileArray = new JSONArray();
        if(cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                JSONObject fileInfo = new JSONObject();
                fileInfo.put("pic_id", cursor.getString(0));
                fileInfo.put("bucket_id", cursor.getString(1));
                fileInfo.put("name", cursor.getString(2));
                fileInfo.put("path", cursor.getString(3));
                // DATE_MODIFIED at index 5 is preferred; when it is null the row falls back to
                // DATE_ADDED at index 4, and both are passed on as raw column text.
                String last_time = cursor.getString(5);
                if(last_time == null) {
                    last_time = cursor.getString(4);
                }
                fileInfo.put("last_time", last_time);
                fileArray.put(fileInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fileArray;
    }

    private JSONArray listPhotosByBucket(String id) throws JSONException {
        Cursor cursor = queryPhotosByBucket(id);
        return cursorToJson(cursor);
    }

    private Cursor queryPhotosByBucket(String id) {
        // The bucket id is bound as a selection argument, and photos come newest first by
        // DATE_ADDED.
        return MediaStore.Images.Media.query(context.getContentResolver(),  contentUri,
                photoColumns, MediaStore.Images.Media.SIZE + " > 0 AND " + MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{id}, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    private JSONArray listPhotosByDate(String date) throws JSONException {
        Cursor cursor = queryPhotosByDate(date);
        // Unlike the bucket path, a null cursor here yields null, which handle answers with
        // params_missing.
        return cursor != null ? cursorToJson(cursor) : null;
    }

    private Cursor queryPhotosByDate(String date) {
        Cursor cursor = null;
        // The pattern is parsed in the default time zone, so start is the local midnight of that
        // day, matching the localtime conversion that produced the day strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long start = df.parse(date).getTime(); //当天0点的时间，毫秒
            // Keeping the first 10 digits of a 13-digit millisecond count divides it by 1000, e.g.
            // 1234567890123 becomes 1234567890, the seconds unit that DATE_ADDED uses.
            String startString = String.valueOf(start).substring(0, 10); // 截取到秒
            String endString = String.valueOf(start + 1 * 24 * 60 * 60 * 1000)
                    .substring(0, 10); // 一天长度的毫秒数
            // Only rows with a positive size and a DATE_ADDED strictly between the two bounds are
            // returned, newest first.
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), contentUri,
                    photoColumns, MediaStore.Images.Media.SIZE + "> 0 AND " + MediaStore.Images.Media.DATE_ADDED + " > " + startString + " AND " + MediaStore.Images.Media.DATE_ADDED + " < " + endString, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (ParseException e) {
            // On a parse failure the cursor stays null.
            e.printStackTrace();
            Log.d(">>>PhotosServerAction", "parseDateError");
        }
        return cursor;
    }
}
