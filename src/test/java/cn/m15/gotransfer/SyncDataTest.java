/*
 * Tests the sync data path against one in-memory SQLite provider registered under the contacts,
 * SMS, call log, browser and calendar authorities. setUp empties the transfer list, zeroes the
 * SyncTask counters, clears the default SMS package, removes the GoTransfer folder and installs a
 * fresh provider. Tests seed rows with Phone.insert and tick kinds on SyncSelectActivity to write
 * zips, then give those zips to TaskFactory import tasks whose end reports are collected in
 * Reports. Exports and imports finish asynchronously, so await polls while idling the main looper.
 * The zips of types 6 to 10 are read as contacts, SMS, calls, bookmarks and calendar events.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.activity.SyncSelectActivity;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.Contact;
import unnamed.ContactField;
import unnamed.ContactsHelper;
import unnamed.FileRemover;
import unnamed.ImportResult;
import unnamed.OrganizationEntry;
import unnamed.SyncCallback;
import unnamed.StorageUtil;
import unnamed.SyncTask;
import unnamed.PhoneEntry;
import unnamed.TaskFactory;

/**
 * The data side of sync: each kind exported from the "what to sync" screen into its zip, and
 * imported from that zip as the sync screen starts it (TaskFactory), skipping what is already
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {
    private static final String NAME = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String PHOTO = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
    private static final byte[] THUMB = {1, 2, 3, 4};
    private static final byte[] DISPLAY = {9, 8, 7, 6, 5};

    /**
     * Stand-in for the phone's own providers, which Robolectric lacks: contacts
     * (raw_contacts, data, groups, contact photos and display photo files), SMS, call log,
     * browser bookmarks and calendar, as SQLite tables with the columns the app reads and writes.
     * As on Android 4.4 and later, an SMS insert by an app that is not the default SMS app is
     * quietly dropped (the provider answers with id 0).
     */
    public static class Phone extends ContentProvider {
        /**
         * These fields are static because Robolectric creates a separate provider instance for
         * each authority, and all of them must share one database and one photo folder.
         */
        static SQLiteDatabase db;
        static File files;

        /**
         * Closes any earlier database, then builds the schema in a new in-memory database
         * (create(null)), empties the photo folder and registers the class under every authority
         * the app uses.
         */
        static void install() {
            if (db != null) {
                db.close();
            }
            db = SQLiteDatabase.create(null);
            // Builds the column list data1 to data15 for the data table.
            StringBuilder data = new StringBuilder();
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i);
            }
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                    + " starred INTEGER DEFAULT 0, aggregation_mode INTEGER, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                    + " is_primary INTEGER DEFAULT 0" + data + ")");
            // Joins each data row to its raw contact, so that queries on data can select and
            // filter on contact_id.
            db.execSQL("CREATE VIEW data_v AS SELECT data.*, contact_id FROM data"
                    + " JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
            // Groups live in a table named grp because GROUP is an SQL keyword; table() maps the
            // groups path to it.
            db.execSQL("CREATE TABLE grp (_id INTEGER PRIMARY KEY, title TEXT, group_visible INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, read INTEGER,"
                    + " type INTEGER, body TEXT, person TEXT)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, new INTEGER, name TEXT)");
            db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, created INTEGER,"
                    + " date INTEGER, visits INTEGER, bookmark INTEGER)");
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT, eventTimezone TEXT)");
            // In this folder, display_N is a photo file by id and raw_N is the display photo
            // written for raw contact N (see openFile).
            files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone-photos");
            FileRemover.removeFile(files.getPath());
            files.mkdirs();
            for (String authority : new String[] {"com.android.contacts", "sms", "call_log", "browser",
                    "com.android.calendar"}) {
                Robolectric.setupContentProvider(Phone.class, authority);
            }
        }

        /** The other phone: the same providers, empty. */
        static void wipe() {
            // Only rows and photo files go; the schema and the authority registrations stay.
            for (String table : new String[] {"raw_contacts", "data", "grp", "sms", "calls", "bookmarks",
                    "calendars", "events"}) {
                db.delete(table, null, null);
            }
            FileRemover.removeFile(files.getPath());
            files.mkdirs();
        }

        /**
         * pairs alternates column names and values. Byte arrays are stored as blobs, and anything
         * else as its String.valueOf text, which INTEGER column affinity turns back into a number:
         * "date", 1000 is stored as 1000. An odd-length pairs array throws
         * ArrayIndexOutOfBoundsException.
         */
        static long insert(String table, Object... pairs) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                if (value instanceof byte[]) {
                    values.put((String) pairs[i], (byte[]) value);
                } else {
                    values.put((String) pairs[i], String.valueOf(value));
                }
            }
            long id = db.insert(table, null, values);
            // Each raw contact forms its own contact: the first one gets _id 1 and contact_id 1.
            // This is why a contact id can also name a raw contact in the tests.
            if (table.equals("raw_contacts")) {
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
            }
            return id;
        }

        static int count(String table, String where) {
            // where is pasted into the SQL as written; null counts every row.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }

        /**
         * sms, call_log and browser URIs each map to one table whatever their path. Calendar and
         * contacts URIs use the first path segment: calendar/events goes to events,
         * contacts/raw_contacts/5 to raw_contacts, and contacts/groups to grp.
         */
        private static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            switch (uri.getAuthority()) {
                case "sms":
                    return "sms";
                case "call_log":
                    return "calls";
                case "browser":
                    return "bookmarks";
                case "com.android.calendar":
                    return path.get(0);
                default:
                    return path.get(0).equals("groups") ? "grp" : path.get(0);
            }
        }

        private static String where(Uri uri, String selection) {
            List<String> path = uri.getPathSegments();
            // A numeric second segment addresses one row: raw_contacts/5 with selection deleted=0
            // becomes _id=5 AND (deleted=0). Otherwise the caller's selection passes through
            // unchanged, null included.
            if (path.size() >= 2 && path.get(1).matches("\\d+")) {
                return "_id=" + path.get(1) + (selection == null ? "" : " AND (" + selection + ")");
            }
            return selection;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String table = table(uri);
            if (table.equals("contacts")) {
                // contacts/ID/photo has three segments and returns that contact's photo data rows.
                // Any other contacts URI lists the distinct contact ids of raw contacts not marked
                // deleted, as _id, and ignores the projection and selection.
                if (uri.getPathSegments().size() == 3) {
                    return db.query("data_v", projection, "contact_id=? AND mimetype=?",
                            new String[] {uri.getPathSegments().get(1), PHOTO}, null, null, null);
                }
                return db.rawQuery("SELECT DISTINCT contact_id AS _id FROM raw_contacts WHERE deleted=0", null);
            }
            // Queries on data go through data_v so contact_id is available; the sort order is
            // passed on, but grouping is not.
            return db.query(table.equals("data") ? "data_v" : table, projection, where(uri, selection), args,
                    null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Unless the app is the default SMS package, nothing is stored and the returned URI
            // ends in 0. The first test counts every message as failed in that case.
            if (uri.getAuthority().equals("sms") && !getContext().getPackageName()
                    .equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
                return Uri.withAppendedPath(uri, "0");
            }
            long id = db.insert(table(uri), null, values);
            // The same contact_id rule as in the static insert, so rows the app inserts and rows a
            // test seeds aggregate alike.
            if (table(uri).equals("raw_contacts")) {
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates on an id URI are limited to that row by where().
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        /** display_photo/ID (a photo file) or raw_contacts/ID/display_photo (a contact's photo). */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // display_photo/7 opens display_7, and raw_contacts/7/display_photo opens raw_7;
            // segment 1 is the id in both. A read of a missing file throws FileNotFoundException,
            // while a write mode such as "w" creates the file.
            List<String> path = uri.getPathSegments();
            File file = new File(files, (path.get(0).equals("display_photo") ? "display_" : "raw_") + path.get(1));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Keeps what an import task reports, as the sync screen receives it. */
    static class Reports implements SyncCallback {
        /**
         * Holds, per sync type, every end report in arrival order. A failed end is stored as
         * Boolean.FALSE in place of its result, so a list printing [false] shows one failure.
         */
        final Map<Integer, List<Object>> statuses = new HashMap<Integer, List<Object>>();

        @Override
        public synchronized void onSyncEnd(int type, boolean succeed, Object result, Object extra) {
            if (!statuses.containsKey(type)) {
                statuses.put(type, new ArrayList<Object>());
            }
            statuses.get(type).add(succeed ? result : Boolean.FALSE);
        }

        @Override
        public void onSyncStart(int type, Object from, Object to) {
        }

        @Override
        public void onSyncProgress(int type, Object from, Object to, Object extra, Object exception) {
        }

        /**
         * Asserts that exactly one end report arrived for the type, then casts it; a FALSE entry
         * fails the cast.
         */
        synchronized ImportResult only(int type) {
            assertEquals("statuses of " + type + ": " + statuses.get(type), 1, statuses.get(type).size());
            return (ImportResult) statuses.get(type).get(0);
        }
    }

    @Before
    public void setUp() {
        // Resets static state that would otherwise carry over between tests. The SMS package is
        // left unset so SMS writes are refused until a test sets one, and the provider is
        // installed last, on an empty folder.
        TransferFileManager files = TransferFileManager.getInstance();
        files.setDatabaseMode(true);
        files.clear();
        SyncTask.callsCount = SyncTask.smsCount = SyncTask.bookmarksCount = SyncTask.calendarCount = 0;
        SyncTask.contactsCount = 0;
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        FileRemover.removeFile(new File(Environment.getExternalStorageDirectory(), "GoTransfer").getPath());
        Phone.install();
    }

    // ---- helpers

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 50 ms apart, for about 10 s in all. The main looper is idled
        // before each check so that callbacks posted by the background work are delivered.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static String zip(int type) {
        // This is the full path of a kind's zip; the first test asserts it equals the path the
        // export registers.
        return FileTypes.zipNameForType(type);
    }

    /** Each entry of a zip: its name and its bytes. */
    private static Map<String, byte[]> entries(String zip) throws Exception {
        Map<String, byte[]> result = new HashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Each entry is read to its end before getNextEntry moves on; a repeated name keeps
            // the last entry's bytes.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                result.put(entry.getName(), read(in));
            }
        }
        return result;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read(byte[]) returns -1 at the end, and 0 only for an empty buffer, so > 0 stops at the
        // end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String label(Activity select, int checkViewId) {
        View check = select.findViewById(checkViewId);
        // Returns the count shown on a kind's check view, or null when its checked layout is
        // hidden, that is, when the kind is not ticked.
        return check.findViewById(R.id.checked_layout).getVisibility() == View.VISIBLE
                ? ((TextView) check.findViewById(R.id.tv_check)).getText().toString() : null;
    }

    /** Clicks a kind on the "what to sync" screen and waits for its export to end. */
    private static void tick(final Activity select, int... checkViewIds) throws Exception {
        for (int id : checkViewIds) {
            View check = select.findViewById(id);
            // An unticked kind is clicked on its type label, and a ticked one on its count, which
            // unticks it. The wait treats an enabled send button as the end of every export, so it
            // times out if nothing ends up ticked.
            check.findViewById(label(select, id) == null ? R.id.tv_type : R.id.tv_check).performClick();
        }
        await("exports", () -> select.findViewById(R.id.send_btn).isEnabled());
    }

    /** Starts the import of each kind as the sync screen does when its zip has arrived. */
    private static Reports importAll(int... types) throws Exception {
        // Every task starts before the wait, so they run together, each with its own ImportResult.
        // The wait ends once each type has reported at least once, and the extra 200 ms lets a
        // late second report arrive before only() checks that there is just one.
        final Reports reports = new Reports();
        for (int type : types) {
            TaskFactory.createTask(type).startImport(RuntimeEnvironment.getApplication(), zip(type),
                    new ImportResult(), reports);
        }
        await("imports", () -> {
            synchronized (reports) {
                return reports.statuses.size() == types.length;
            }
        });
        Thread.sleep(200);
        return reports;
    }

    /**
     * The three counts are imported, skipped as already present (replicatedCount) and failed.
     */
    private static void assertCounts(ImportResult result, int success, int skipped, int failed) {
        assertEquals(result.toString(), success, result.successCount);
        assertEquals(result.toString(), skipped, result.replicatedCount);
        assertEquals(result.toString(), failed, result.failedCount);
    }

    /**
     * Returns the first contact whose displayName matches.
     */
    private static Contact find(List<Contact> contacts, String name) {
        for (Contact contact : contacts) {
            if (name.equals(contact.displayName)) {
                return contact;
            }
        }
        throw new AssertionError(name + " not in " + contacts.size() + " contacts");
    }

    /**
     * Seeds two raw contacts, three SMS, two calls, two browser rows and two events. The first
     * contact has a row for each data kind the vCard carries, a membership in the seeded group,
     * THUMB in data15 and photo file id 7 in data14, whose file display_7 holds DISPLAY. The
     * second contact has only a name and a phone number.
     */
    static void seedPhone() throws Exception {
        long group = Phone.insert("grp", "title", "Friends", "deleted", 0);
        long ann = Phone.insert("raw_contacts", "starred", 1);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", NAME, "data1", "Ann Lee", "data2", "Ann",
                "data3", "Lee", "data4", "Dr.", "data7", "An");
        Phone.insert("data", "raw_contact_id", ann, "mimetype", PHONE, "data1", "555-0101", "data2", 2,
                "is_primary", 1);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                "data1", "ann@example.com", "data2", 1);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                "data1", "Acme; Inc", "data2", 1, "data4", "Engineer");
        Phone.insert("data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                "data1", "1990-05-01", "data2", 3);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                "data1", "ann_im", "data2", 3, "data5", 4);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                "data1", group);
        Phone.insert("data", "raw_contact_id", ann, "mimetype", PHOTO, "data15", THUMB, "data14", 7);
        try (FileOutputStream out = new FileOutputStream(new File(Phone.files, "display_7"))) {
            out.write(DISPLAY);
        }
        long bob = Phone.insert("raw_contacts", "starred", 0);
        Phone.insert("data", "raw_contact_id", bob, "mimetype", NAME, "data1", "Bob", "data2", "Bob");
        Phone.insert("data", "raw_contact_id", bob, "mimetype", PHONE, "data1", "555-0202", "data2", 1);

        // Two messages at one time from two numbers.
        Phone.insert("sms", "address", "555-0101", "date", 1000, "read", 1, "type", 1, "body", "Hi, Bob");
        // Skipping cannot rest on the date alone: both messages must import on the empty phone and
        // both be skipped the second time.
        Phone.insert("sms", "address", "555-0202", "date", 1000, "read", 0, "type", 1, "body", "Lunch?");
        Phone.insert("sms", "address", "555-0101", "date", 2000, "read", 1, "type", 2, "body", "On my way");
        Phone.insert("calls", "number", "555-0101", "date", 3000, "duration", 60, "type", 1, "new", 0);
        Phone.insert("calls", "number", "555-0202", "date", 4000, "duration", 5, "type", 3, "new", 1);
        Phone.insert("bookmarks", "title", "News", "url", "http://news.example/", "bookmark", 1, "visits", 3);
        // bookmark 0 marks a visited page, which the export leaves out, so the bookmarks zip holds
        // one row.
        Phone.insert("bookmarks", "title", "Visited", "url", "http://visited.example/", "bookmark", 0);
        Phone.insert("calendars", "_id", 1);
        // Two events at one time.
        Phone.insert("events", "calendar_id", 1, "title", "Standup", "dtstart", 5000, "dtend", 6000,
                "eventTimezone", "UTC");
        // The two events share dtstart and differ only in title and dtend.
        Phone.insert("events", "calendar_id", 1, "title", "Dentist", "dtstart", 5000, "dtend", 9000,
                "eventTimezone", "UTC");
    }

    // ---- the jobs

    @Test
    public void eachKindExportsToItsZipAndImportsOnAnEmptyPhoneThenASecondImportSkipsEverything() throws Exception {
        seedPhone();
        // This list, taken before export, is compared as a set with the contacts read back after
        // the import.
        List<Contact> before = ContactsHelper.loadContacts(RuntimeEnvironment.getApplication());
        Activity select = Robolectric.buildActivity(SyncSelectActivity.class).setup().get();
        tick(select, R.id.check_contact, R.id.check_sms, R.id.check_collection, R.id.check_get, R.id.check_wifi);

        // The counts on the screen, the zips registered for sending in their folders.
        assertEquals("2", label(select, R.id.check_contact));
        assertEquals("3", label(select, R.id.check_sms));
        assertEquals("2", label(select, R.id.check_collection));
        assertEquals("1", label(select, R.id.check_get));
        assertEquals("2", label(select, R.id.check_wifi));
        ArrayList<TransferFile> sent = TransferFileManager.getInstance().getFiles();
        assertEquals(5, sent.size());
        for (TransferFile file : sent) {
            // Each registered zip sits in its type's directory under its own name, is the path
            // zip(type) gives, and has the size of the file on disk.
            assertEquals(StorageUtil.getDirectory(file.fileType) + file.name, file.path);
            assertEquals(zip(file.fileType), file.path);
            assertEquals(new File(file.path).length(), file.size);
        }

        // Contacts: one vCard file with every field, and the display photo beside it.
        Map<String, byte[]> contacts = entries(zip(6));
        String vcf = new String(contacts.get("contacts.vcf"), "UTF-8");
        for (String line : new String[] {"FN:Ann Lee", "N:Lee;Ann;;Dr.;", "X-PHONETIC-FIRST-NAME:An",
                "TEL;TYPE=CELL,PREF;X-ANDROID-TYPE=2:555-0101", "EMAIL;TYPE=HOME;X-ANDROID-TYPE=1:ann@example.com",
                "org1.ORG;X-ANDROID-TYPE=1:Acme\\; Inc", "org1.TITLE:Engineer", "X-EVENT;X-ANDROID-TYPE=3:1990-05-01",
                "X-IM;X-ANDROID-TYPE=3;X-PROTOCOL=\"4\":ann_im", "CATEGORIES:Friends", "X-STARRED:1",
                "PHOTO;ENCODING=b;TYPE=PNG:AQIDBA==", "FN:Bob"}) {
            // Each expected line must end in a newline, so a longer line with the same start
            // fails. The ORG line checks that the semicolon in the company name is escaped.
            assertTrue(line + " in\n" + vcf, vcf.contains(line + "\n"));
        }
        // Takes the number after X-PHOTO-FILE, under which the display photo is stored as
        // Pic/<number>; without that line, replaceAll returns the whole card and the lookup finds
        // nothing.
        String photoName = vcf.replaceAll("(?s).*X-PHOTO-FILE:(\\d+)\n.*", "$1");
        assertArrayEquals(DISPLAY, contacts.get("Pic/" + photoName));
        // The other kinds: JSON rows.
        String sms = new SyncTask().readZip(zip(7));
        assertEquals(3, JSON.parseArray(sms).size());
        assertTrue(sms, sms.contains("\"e\":\"Hi, Bob\"") && sms.contains("\"d\":\"555-0202\""));
        assertTrue(new SyncTask().readZip(zip(8)).contains("\"number\":\"555-0202\""));
        String bookmarks = new SyncTask().readZip(zip(9));
        assertEquals(1, JSON.parseArray(bookmarks).size());
        assertTrue(bookmarks.contains("http://news.example/"));
        assertEquals(2, JSON.parseArray(new SyncTask().readZip(zip(10))).size());

        // The other phone: empty providers, its own calendar, only the zips in the folders.
        Phone.wipe();
        // A calendar with a different id (3) shows that imported events go into the receiving
        // phone's calendar.
        Phone.insert("calendars", "_id", 3);
        // Removes the unpacked card and photo folder the export left beside the zip, so the import
        // has to unzip it.
        new File(StorageUtil.getDirectory(6), "contacts.vcf").delete();
        FileRemover.removeFile(StorageUtil.getDirectory(6) + "Pic");
        // Not the default SMS app: Android drops the writes, and each message is reported failed.
        ImportResult refused = importAll(7).only(7);
        assertCounts(refused, 0, 0, 3);
        assertTrue(refused.failedItems.toString(), refused.failedItems.toString().contains("555-0202"));
        // Clears any SMS rows and makes the app the default SMS package before the real import.
        Phone.db.delete("sms", null, null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());

        Reports first = importAll(6, 7, 8, 9, 10);
        assertCounts(first.only(6), 2, 0, 0);
        assertCounts(first.only(7), 3, 0, 0);
        assertCounts(first.only(8), 2, 0, 0);
        assertCounts(first.only(9), 1, 0, 0);
        assertCounts(first.only(10), 2, 0, 0);
        List<Contact> after = ContactsHelper.loadContacts(RuntimeEnvironment.getApplication());
        // The contacts read back equal, as a set, those read before export.
        assertEquals(new HashSet<Contact>(before), new HashSet<Contact>(after));
        Contact ann = find(after, "Ann Lee");
        assertEquals("Dr.", ann.prefix);
        assertEquals("An", ann.phoneticFirstName);
        assertEquals(2, ((PhoneEntry) ann.phones.get(0)).type);
        assertEquals(1, ((PhoneEntry) ann.phones.get(0)).primary);
        OrganizationEntry org = (OrganizationEntry) ann.organizations.get(0);
        assertEquals("Acme; Inc", org.company);
        assertEquals("Engineer", org.title);
        // The IM row was seeded with data5 = 4, which comes back as protocol "4" on the field of
        // kind 2.
        for (Object field : ann.fields) {
            if (((ContactField) field).kind == 2) {
                assertEquals("4", ((ContactField) field).protocol);
            }
        }
        assertEquals(3, ann.fields.size());
        assertEquals("[Friends]", ann.groups.toString());
        assertTrue(ann.starred);
        assertFalse(find(after, "Bob").starred);
        // The thumbnail comes back from the data row. The display photo is written through
        // raw_contacts/ID/display_photo, and contact_id equals the raw id here, so the file is
        // raw_<contactId>.
        assertArrayEquals(THUMB, ContactsHelper.getContactPhoto(RuntimeEnvironment.getApplication(), ann.contactId));
        try (InputStream in = new FileInputStream(new File(Phone.files, "raw_" + ann.contactId))) {
            assertArrayEquals(DISPLAY, read(in));
        }
        assertEquals(1, Phone.count("grp", "title = 'Friends'"));
        assertEquals(3, Phone.count("sms", null));
        assertEquals(1, Phone.count("sms", "address = '555-0202' AND date = 1000 AND body = 'Lunch?'"));
        assertEquals(1, Phone.count("calls", "number = '555-0202' AND date = 4000 AND type = 3 AND new = 1"));
        assertEquals(1, Phone.count("bookmarks", "url = 'http://news.example/' AND bookmark = 1"));
        // Both events with the same start land in calendar 3.
        assertEquals(2, Phone.count("events", "calendar_id = 3 AND dtstart = 5000"));

        // The second import skips everything: the counts show only skipped items, row counts stay
        // the same and the group membership is not duplicated.
        Reports second = importAll(6, 7, 8, 9, 10);
        assertCounts(second.only(6), 0, 2, 0);
        assertCounts(second.only(7), 0, 3, 0);
        assertCounts(second.only(8), 0, 2, 0);
        assertCounts(second.only(9), 0, 1, 0);
        assertCounts(second.only(10), 0, 2, 0);
        assertEquals(2, Phone.count("raw_contacts", null));
        assertEquals(3, Phone.count("sms", null));
        assertEquals(2, Phone.count("calls", null));
        assertEquals(1, Phone.count("bookmarks", null));
        assertEquals(2, Phone.count("events", null));
        assertEquals(1, Phone.count("data", "mimetype = '" + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'"));
    }

    @Test
    public void anUntickedKindLeavesTheSelectionAndTickedAgainReusesItsExportOnDisk() throws Exception {
        Phone.insert("sms", "address", "555-0101", "date", 1000, "read", 1, "type", 1, "body", "one");
        Activity select = Robolectric.buildActivity(SyncSelectActivity.class).setup().get();
        tick(select, R.id.check_sms);
        assertEquals("1", label(select, R.id.check_sms));
        // The zip's modification time is kept to show later that re-ticking does not rewrite the
        // file.
        long written = new File(zip(7)).lastModified();

        // Clicking the count unticks the kind: its count becomes -1, the transfer list empties and
        // sending is disabled.
        select.findViewById(R.id.check_sms).findViewById(R.id.tv_check).performClick();
        assertEquals(null, label(select, R.id.check_sms));
        assertEquals(-1, TransferFileManager.getInstance().getCount(7));
        assertTrue(TransferFileManager.getInstance().getFiles().isEmpty());
        assertFalse(select.findViewById(R.id.send_btn).isEnabled());

        Phone.insert("sms", "address", "555-0101", "date", 2000, "read", 1, "type", 1, "body", "two");
        // A new message is added and the zip is dated back a minute. Re-ticking keeps both the
        // date and the single row, so the export already on disk is reused.
        new File(zip(7)).setLastModified(written - 60000);
        tick(select, R.id.check_sms);
        assertEquals("1", label(select, R.id.check_sms));
        assertEquals(written - 60000, new File(zip(7)).lastModified());
        assertEquals(1, TransferFileManager.getInstance().getCount(7));
        assertEquals(1, JSON.parseArray(new SyncTask().readZip(zip(7))).size());
    }

    // ---- the rules the contacts import rests on

    @Test
    public void cardsFromOtherPhonesImportAroundOneThatDoesNotParse() throws Exception {
        // Three cards. The first is a 2.1 card with a quoted-printable name whose soft line break
        // splits it across two lines and a TEL;CELL number. The second is a 3.0 card that closes
        // with END:VCARDS. The third is a 3.0 card with LF line ends and escaped newline and comma
        // in NOTE. The expected result is two imported and one failed.
        String cards = "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=\r\n"
                + "=89;;;\r\nTEL;CELL:13800000000\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Broken\r\nEND:VCARDS\r\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:Carl\nNOTE:line one\\nline two\\, more\nTEL;TYPE=WORK:555-0303\n"
                + "END:VCARD\n";
        // The directory may not exist yet, since setUp removed the GoTransfer folder.
        new File(zip(6)).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip(6)))) {
            out.putNextEntry(new ZipEntry("contacts.vcf"));
            out.write(cards.getBytes("UTF-8"));
        }
        assertCounts(importAll(6).only(6), 2, 0, 1);
        List<Contact> contacts = ContactsHelper.loadContacts(RuntimeEnvironment.getApplication());
        Contact zhang = find(contacts, "三 张");
        assertEquals("张", zhang.lastName);
        assertEquals("13800000000", ((PhoneEntry) zhang.phones.get(0)).number);
        // TEL;CELL imports as phone type 2 and TYPE=WORK as type 3.
        assertEquals(2, ((PhoneEntry) zhang.phones.get(0)).type);
        Contact carl = find(contacts, "Carl");
        // The \n and \, escapes in NOTE are decoded into a line break and a comma.
        assertEquals("[line one\nline two, more]", carl.notes.toString());
        assertEquals(3, ((PhoneEntry) carl.phones.get(0)).type);
    }

    @Test
    public void aContactsZipThatCannotBeUnzippedIsReportedOnceAndNothingIsImported() throws Exception {
        // A vCard left in the folder by an earlier sync, and no zip.
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getDirectory(6), "contacts.vcf"))) {
            out.write("BEGIN:VCARD\nVERSION:3.0\nFN:Stale\nEND:VCARD\n".getBytes("UTF-8"));
        }
        // With no zip present, the task reports one failure and imports nothing, not even the card
        // already in the folder.
        Reports reports = importAll(6);
        assertEquals("[false]", reports.statuses.get(6).toString());
        assertEquals(0, Phone.count("raw_contacts", null));
    }
}
