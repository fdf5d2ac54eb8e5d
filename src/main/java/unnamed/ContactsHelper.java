/*
 * Moves contacts between the Android Contacts provider and a vCard file, in both directions,
 * through one shared instance. Export reads every Data row into Contact objects with loadContacts,
 * can save each display photo into a folder, and writes the cards through VCardWriter. Import
 * reads cards with ContactReader and, if asked, skips ones already on the device. It inserts the
 * rest in batches with applyBatch, then restores photos, group memberships and stars using the new
 * raw contact ids. Both jobs report progress to a SyncCallback under code 6. The instance keeps
 * per-job state (cancel flags, counters and lookup caches) that resetFlags clears before a job and
 * clearCaches drops after an import.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * There is one instance per process, reached through getInstance, and the constructor is private.
 * The fields below hold state for the running job. exportContactsAsync and importContactsAsync
 * hand their work to a one-thread executor, so jobs queued there never overlap.
 */
public class ContactsHelper {

    /**
     * loadContacts reads these columns by position: 0 contact id, 1 mimetype, 2 is_primary, 3 to 8
     * are DATA1 to DATA6, 9 is DATA14 and 10 to 12 are DATA7 to DATA9. Reordering or inserting a
     * column changes every field it fills.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{ContactsContract.Data.CONTACT_ID,
                                                                    ContactsContract.Data.MIMETYPE,
                                                                    ContactsContract.Data.IS_PRIMARY,
                                                                    ContactsContract.Data.DATA1,
                                                                    ContactsContract.Data.DATA2,
                                                                    ContactsContract.Data.DATA3,
                                                                    ContactsContract.Data.DATA4,
                                                                    ContactsContract.Data.DATA5,
                                                                    ContactsContract.Data.DATA6,
                                                                    ContactsContract.Data.DATA14,
                                                                    ContactsContract.Data.DATA7,
                                                                    ContactsContract.Data.DATA8,
                                                                    ContactsContract.Data.DATA9};
    /**
     * Static, so it spans every call: once createGroup reads back a new group whose account type
     * is set, this turns true. After that, every later call skips the read-back and the move to
     * the local account.
     */
    private static boolean accountFixed = false;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactsHelper instance = null;

    /**
     * Checked once per contact in the export loop; when true the loop throws
     * IllegalStateException, which exportContacts treats as a cancel. resetFlags sets it back to
     * false before each export loop.
     */
    private boolean exportCancelled = false;
    /**
     * Checked before each card is read in importContactsFromFile; a true value throws
     * IllegalStateException out of the loop, which runImport reports as a cancel with the counts
     * gathered so far.
     */
    private boolean importCancelled = false;
    /**
     * A fixed pool of one thread, built in the constructor. The async methods queue their
     * Runnables here, so an import started during an export waits until the export ends.
     */
    private ExecutorService executor = null;

    /**
     * Holds every contact loadContacts returns. isKnownContact fills it lazily and clearCaches
     * drops it.
     */
    private Set deviceContacts;
    /**
     * Holds contacts from the current file already queued for insert, so a second equal card in
     * the same file counts as known. isKnownContact creates it, so it stays null and nothing is
     * added unless skipKnownContacts led to that call; clearCaches sets it back to null.
     */
    private Set queuedContacts;
    /**
     * Maps each device contact to its contact id, keyed by the Contact class's equality, so a
     * skipped card can be matched to the contact it duplicates. It is filled together with
     * deviceContacts.
     */
    private Map deviceContactIds;
    /**
     * Maps contact id to raw contact id. addContactToGroup fills it so a contact joining several
     * groups is looked up once, and linkGroupMemberships clears it after each contact.
     */
    private Map rawIdCache = new HashMap();
    /**
     * Counts for the running import: importedCount grows by the raw contacts each batch inserts,
     * and skippedCount by cards found to be known. resetFlags zeroes both, and runImport copies
     * them into ImportResult.
     */
    private int importedCount, skippedCount;


    /**
     * Private so only getInstance creates the instance, which also means the executor is created
     * once.
     */
    private ContactsHelper() {

        super();
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns 0 for a null or missing file, otherwise the count ContactReader reports. Each call
     * builds a new reader over the file, and one import can call this up to three times: once in
     * importContactsFromFile and up to twice in runImport.
     */
    public static int countContactsInFile(File file) {

        int result = 0;
        if (file != null && file.exists()) {
            ContactReader reader = new ContactReader(file);
            result = reader.getCount();
        }
        return result;
    }

    /**
     * Inserts a visible group with the given title and account and returns its new row id. It
     * returns -1 when the context is null, the name is empty or the insert gives no Uri. The first
     * insert stores GROUP_VISIBLE as the int 1; if that throws, the same row is tried again with
     * the boolean true. The retry is outside any try, so its exception reaches the caller.
     */
    public static long createGroup(Context context, String name, String account, String accountType) {

        long result = -1, id = -1;
        if (context != null && !TextUtils.isEmpty(name)) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri;
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, name);
                values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
                values.put(ContactsContract.Groups.ACCOUNT_NAME, account);
                values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
                uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, name);
                values.put(ContactsContract.Groups.GROUP_VISIBLE, true);
                values.put(ContactsContract.Groups.ACCOUNT_NAME, account);
                values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
                uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
            }
            // parseId reads the last path segment of the returned Uri, for example 42 from a Uri
            // ending in /groups/42.
            if (uri != null) {
                id = ContentUris.parseId(uri);
                result = id;
                Cursor cursor = null;
                String[] projection = new String[]{ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE};
                try {
                    // The stored account is read back only until one group is seen with an account
                    // type. Failures in this block are printed and ignored, so the group id is
                    // still returned even if the move below did not happen.
                    if (!accountFixed) {
                        cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection, "_id=" + id, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            account = cursor.getString(0);
                            accountType = cursor.getString(1);
                            // Groups created without an account are moved to a local account
                            if (TextUtils.isEmpty(accountType)) {
                                // Example: a group inserted with null account and type reads back
                                // both empty, so it is updated to name localContacts and type
                                // localContacts. A group with a name but an empty type keeps its
                                // name and gets type localContacts.
                                if (TextUtils.isEmpty(account)) {
                                    account = "localContacts";
                                }
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Groups.ACCOUNT_NAME, account);
                                values.put(ContactsContract.Groups.ACCOUNT_TYPE, "localContacts");
                                resolver.update(ContactsContract.Groups.CONTENT_URI, values, "_id=" + id, null);
                            } else
                                accountFixed = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else result = id;
        }
        return result;
    }

    /**
     * Builds the export file name for a contact's photo from its display name and photo id. The
     * name's hashCode is used when it is zero or more. An empty name or a negative hash falls back
     * to the current time in milliseconds, so those names differ between runs.
     */
    private String makePhotoFileName(Contact contact) {

        long hash = -1;
        boolean evaluated = false;
        if (!TextUtils.isEmpty(contact.displayName)) {
            hash = contact.displayName.hashCode();
            evaluated = hash >= 0;
        }
        if (!evaluated)
            hash = System.currentTimeMillis();
        long weight = contact.photoId << 7; //*128
        // photoId << 7 combined with photoId >>> 57 is a 64-bit rotate left by 7, so the top 7
        // bits wrap into the low end instead of being lost.
        long mix = contact.photoId >>> 57;
        // Example: name hash 1000 and photoId 3 give 3 << 7 = 384 and mix 0; 1000 XOR 384 = 616,
        // so the file is named 616.
        hash ^= (weight | mix);
        return String.valueOf(hash);
    }

    /**
     * Returns the contact ids of all starred raw contacts, or null when the query gives no cursor
     * or no rows. A contact with several starred raw contacts appears once per raw contact. If
     * reading fails part way, the ids read so far are returned.
     */
    public static List getStarredContactIds(Context context) {

        List result = null;
        List ids = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{ContactsContract.RawContacts.CONTACT_ID};

        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                       projection,
                                       ContactsContract.RawContacts.STARRED + "=1",
                                       null,
                                       null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                    // getInt boxes each id as an Integer, which matches the boxed int that
                    // loadContacts passes to contains and indexOf; Long values would never match.
                    do ids.add(cursor.getInt(0)); while (cursor.moveToNext());
                    result = ids;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = ids;
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inserts all contacts of one batch with a single applyBatch and returns the Uris of the new
     * raw contacts. It returns null when the context is null, the list is empty or the batch
     * throws. On success each contact's rawContactId is set, and the photo, group and star steps
     * that follow depend on it.
     */
    private List insertRawContacts(Context context, List contacts) {

        List result = null;
        if (context != null && !CompatUtils.isEmpty(contacts)) {
            ArrayList operations = new ArrayList();
            for (Object contact : contacts)
                addContactOperations(operations, (Contact) contact);
            if (!CompatUtils.isEmpty(operations)) {
                ContentProviderResult[] results;
                try {
                    results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                                                      operations);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The operation list is cleared whether or not the batch succeeded.
                    operations.clear();
                }
                result = new ArrayList();
                int count = results != null
                            ? results.length
                            : 0;
                for (int i = 0; i < count; i++) {
                    Uri uri = results[i].uri;
                    if (uri != null) {
                        String path = uri.getPath();
                        // Only raw contact inserts are kept. Each contact gives one raw contact
                        // row plus its data rows, so a batch of 3 contacts yields 3 Uris here.
                        if (path != null && path.contains("raw_contacts"))
                            result.add(uri);
                    }
                }
                // Ids are assigned by position: results come back in operation order, and each
                // contact's raw contact insert comes before its data rows. If the counts differ,
                // no contact in the batch gets a rawContactId.
                if (result.size() == contacts.size()) {
                    int n = result.size();
                    for (int i = 0; i < n; i++) {
                        Uri uri = (Uri) result.get(i);
                        ((Contact) contacts.get(i)).rawContactId = ContentUris.parseId(uri);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized so two threads calling it first at the same time still share one instance.
     */
    public static synchronized ContactsHelper getInstance() {

        if (instance == null)
            instance = new ContactsHelper();
        return instance;
    }

    /**
     * Writes a full-size photo for a raw contact through its display photo directory. Nothing
     * happens below API 14, or for a null context or stream or a negative id. An IOException is
     * printed and dropped, and the caller keeps ownership of photoData and closes it.
     */
    public static void setContactPhoto(Context context, long rawContactId, InputStream photoData) {

        if (CompatUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (context != null && photoData != null && rawContactId >= 0) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                                                     rawContactId);
                uri = Uri.withAppendedPath(uri,
                                           ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
                try {
                    int totalBytes = 0;
                    byte[] buffer = new byte[4096];
                    // Mode rw opens the raw contact's display photo for writing through an asset
                    // file descriptor.
                    AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "rw");
                    OutputStream stream;
                    try {
                        stream = fd.createOutputStream();
                        try {
                            int bytesRead = 0;
                            do {
                                bytesRead = photoData.read(buffer);
                                // read returns -1 at the end of the stream; a 0 also stops the
                                // copy.
                                if (bytesRead <= 0)
                                    break;
                                stream.write(buffer, 0, bytesRead);
                                totalBytes += bytesRead;
                            } while (true);
                        } finally {
                            // The output stream is closed before the descriptor, each in its own
                            // finally, so both are closed even when a write fails.
                            stream.close();
                        }
                    } finally {
                        fd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The contact id is resolved to a raw id through the cache or getRawContactId.
     */
    private void addContactToGroup(Context context, long existingContactId, Long groupId) {

        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // id stays 0 when the raw id lookup throws, for example getRawContactId's
        // IllegalArgumentException on a negative contact id, and a 0 id skips the insert below.
        Long id = 0L;
        int count = 0;
        try {
            // Only ids above 0 are cached, so a failed lookup is tried again on the next call for
            // that contact.
            if (rawIdCache == null || !rawIdCache.containsKey(existingContactId)) {
                id = getRawContactId(context, existingContactId);
                if (id > 0)
                    rawIdCache.put(existingContactId, id);
            } else if (rawIdCache.containsKey(existingContactId))
                id = (Long) rawIdCache.get(existingContactId);
            // The selection matches membership rows of this raw contact in this group; the numbers
            // are written in as literals and the mimetype is quoted.
            String query = ContactsContract.Data.RAW_CONTACT_ID;
            query += "=";
            query += id;
            query += " ";
            query += "AND";
            query += " ";
            query += ContactsContract.Data.MIMETYPE;
            query += "= ";
            query += "'";
            query += ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
            query += "'";
            query += " ";
            query += "AND";
            query += " ";
            query += ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID;
            query += "=";
            query += groupId;
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                                    new String[]{ContactsContract.Data._ID},
                                    query,
                                    null,
                                    null);
            // A null cursor counts as no rows.
            count = cursor != null
                    ? cursor.getCount()
                    : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // The row is inserted only when a raw id was found and no membership row exists, so
            // calling this twice for the same pair adds one row.
            if (id != 0 && count <= 0) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.MIMETYPE,
                           ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                           groupId);
                values.put(ContactsContract.Data.RAW_CONTACT_ID,
                           id);
                values.put(ContactsContract.Data.IS_PRIMARY,
                           0);
                if (contentResolver != null)
                    contentResolver.insert(ContactsContract.Data.CONTENT_URI,
                                           values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stars or unstars one raw contact. The first update passes a boolean; if it throws, the
     * update is tried again with 1 or 0, and that retry is not guarded. A negative id or a null
     * context does nothing.
     */
    public static void setRawContactStarred(Context context, long rawContactId, boolean starred) {

        if (context != null && rawContactId >= 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                                                 rawContactId);
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.STARRED,
                           starred);
                context.getContentResolver().update(uri,
                                                    values,
                                                    null,
                                                    null);
            } catch (Exception e) {
                e.printStackTrace();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.STARRED,
                           starred
                           ? 1
                           : 0);
                context.getContentResolver().update(uri,
                                                    values,
                                                    null,
                                                    null);
            }
        }
    }

    /**
     * After a batch insert, stars the new raw contact of each starred card; it relies on
     * rawContactId having been set by insertRawContacts.
     */
    private void restoreStarred(Context context, Collection imported) {

        if (!CompatUtils.isEmpty(imported)) {
            for (Object object : imported)
                if (((Contact) object).starred)
                    setRawContactStarred(context, ((Contact) object).rawContactId, true);
        }
    }

    /**
     * Photos for a batch are imported only when path is an existing directory; each contact still
     * needs a photo file name from its card.
     */
    private void writeContactPhotos(Context context, Collection imported, File path) {

        if (!CompatUtils.isEmpty(imported) && path != null && path.exists() && path.isDirectory()) {
            for (Object contact : imported)
                importPhotoIfPresent(context, (Contact) contact, path);
        }
    }

    /**
     * Writes the photo into the directory options.photoDirName under options.exportDir, creating
     * it if needed. photoFileName is set only when a stream is obtained, and import later looks
     * the photo up by that name.
     */
    private void exportPhoto(Context context, ExportOptions options, Contact contact) {

        // Below API 14 nothing is written and photoFileName is left unchanged.
        if (CompatUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            File path = new File(options.exportDir, options.photoDirName);
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // output file fails with an IOException that is printed below.
            if (!path.exists())
                path.mkdirs();
            InputStream stream = getPhotoStream(context, contact.photoId);
            if (stream != null) {
                // The name is set before writing, so a copy that fails part way still leaves the
                // name on the contact.
                contact.photoFileName = makePhotoFileName(contact);
                File output = new File(path, contact.photoFileName);
                int n;
                byte[] buffer = new byte[4096];
                try {
                    try {
                        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(output), 4096);
                        try {
                            // Copies in 4096-byte chunks until read returns 0 or -1.
                            while ((n = stream.read(buffer)) > 0)
                                outStream.write(buffer, 0, n);
                            outStream.flush();
                        } finally {
                            outStream.close();
                        }
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads cards one by one and inserts them in batches of about delta contacts, sending progress
     * as it goes. Exceptions, including the IllegalStateException for a cancel, propagate to
     * runImport. The reader is always closed in finally, and the pending queue is dropped.
     */
    private void importContactsFromFile(Context context, TransferFiles transferFiles, SyncCallback callback) {

        int delta = 0;
        int total = countContactsInFile(transferFiles.sourceFile);
        // delta is a twentieth of the count, capped at 30, and becomes the whole count when that
        // is 0. Examples: 1000 cards give 50, capped to 30; 100 give 5; 10 give 0, so delta is 10
        // and the file goes in one batch.
        int n = total / 20;
        if (n > 30)
            delta = 30;
        else delta = n;
        if (delta <= 0)
            delta = total;
        List queue = new ArrayList();
        ContactReader reader = new ContactReader(transferFiles.sourceFile);
        // beginParsing must come before hasNext and readNext; endParsing runs in the finally
        // below.
        reader.beginParsing();
        int i = 0;
        try {
            while (reader.hasNext()) {
                // The flag is checked before each read, so a cancel takes effect between cards;
                // queued cards not yet inserted are dropped.
                if (importCancelled)
                    throw new IllegalStateException();
                Contact contact = reader.readNext();
                if (contact != null) {
                    boolean saveContact = true;
                    // With skipKnownContacts, a contact equal to one on the device, or to one
                    // earlier in this file, is skipped and counted. If it maps to an existing
                    // contact, that contact gets the file's photo, groups and star instead.
                    if (transferFiles.skipKnownContacts) {
                        saveContact = !isKnownContact(context, contact);
                        if (!saveContact) {
                            // Counted before the id lookup, so every known card is counted whether
                            // or not it maps to a device contact.
                            ++skippedCount;
                            Long existingId = null;
                            // deviceContactIds is null only when the device had no contacts, and
                            // then there is nothing to update.
                            if (deviceContactIds != null)
                                existingId = (Long) deviceContactIds.get(contact);
                            if (existingId != null) {
                                // The contact id is set so the photo, group and star steps below
                                // act on the existing contact. Its raw id is resolved later by
                                // importPhoto and addContactToGroup.
                                contact.contactId = existingId;
                                importPhotoIfPresent(context, contact, transferFiles.photoFolder);
                                linkGroupMemberships(context, contact);
                                restoreStar(context, contact);
                            }
                        }
                    }
                    // Contacts are queued and inserted in batches every delta entries and at the end
                    if (i % delta != 0 || i + 1 >= total) {
                        // Trace with 12 cards and delta 5: at index 0 this branch is skipped, an
                        // empty queue is flushed and card 0 is queued below. Indexes 1 to 4 are
                        // queued here and continue. At index 5 cards 0 to 4 are inserted and 5
                        // starts the next queue, and at 10 cards 5 to 9 go in. At 11, the last,
                        // the card is queued here and 10 and 11 are inserted.
                        if (saveContact) {
                            if (queuedContacts != null)
                                queuedContacts.add(contact);
                            queue.add(contact);
                        }
                        // Only the last index falls through to the insert below after being queued
                        // here.
                        if (i + 1 < total) {
                            ++i;
                            continue;
                        }
                    }
                    // At index 0 the queue is still empty, so insertRawContacts returns null and
                    // nothing is counted.
                    List imported = insertRawContacts(context, queue);
                    if (!CompatUtils.isEmpty(imported)) {
                        // Counted by the Uris returned, which is the number of raw contacts
                        // inserted.
                        importedCount += imported.size();
                        writeContactPhotos(context, queue, transferFiles.photoFolder);
                        addContactsToGroups(context, queue);
                        restoreStarred(context, queue);
                    }
                    queue.clear();
                    // The index that triggered the flush is queued here after the clear, as the
                    // first contact of the next batch; the last index was already queued above.
                    if (i % delta == 0 && i + 1 < total && saveContact) {
                        if (queuedContacts != null)
                            queuedContacts.add(contact);
                        queue.add(contact);
                    }
                    // Progress goes out at each index that is a multiple of delta, for example 0,
                    // 5 and 10 with delta 5.
                    if (i % delta == 0) {
                        reportProgress(callback, i, total);
                    }
                    ++i;
                }
            }
            // The last batch is inserted here, also when a card that failed to parse kept i
            // below total - 1.
            List imported = insertRawContacts(context, queue);
            // When the loop ended on the last index, the queue is already empty here and
            // insertRawContacts returns null.
            if (!CompatUtils.isEmpty(imported)) {
                importedCount += imported.size();
                writeContactPhotos(context, queue, transferFiles.photoFolder);
                addContactsToGroups(context, queue);
                restoreStarred(context, queue);
            }
        } finally {
            reader.endParsing();
            queue.clear();
        }
        // The final report uses i, the number of cards that parsed, and is reached only when no
        // exception left the loop.
        reportProgress(callback, i, total);
    }

    /**
     * Adds each raw contact to the group with its own two-step batch: an assert that no membership
     * row exists, then the insert. When the row already exists the assert fails, applyBatch throws
     * OperationApplicationException, the insert is not applied and the exception is printed.
     * Exceptions other than the two caught below propagate.
     */
    public static void addRawContactsToGroup(Context context, long[] rawContactIds, long groupId) {

        if (context != null && rawContactIds != null) {
            ContentResolver resolver = context.getContentResolver();
            ArrayList operations = new ArrayList();
            for (long rawContactId : rawContactIds) {
                try {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newAssertQuery(ContactsContract.Data.CONTENT_URI);
                    String selection = ContactsContract.Data.RAW_CONTACT_ID;
                    selection += "=? AND ";
                    selection += ContactsContract.Data.MIMETYPE;//"mimetype";
                    selection += "=? AND ";
                    selection += ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID;//"data1";
                    selection += "=?";
                    builder.withSelection(selection,
                                          new String[]{String.valueOf(rawContactId),
                                                       ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                                       String.valueOf(groupId)});
                    // Expecting 0 rows is what makes the assert fail when the contact is already
                    // in the group.
                    builder.withExpectedCount(0);
                    operations.add(builder.build());
                    builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValue(ContactsContract.Data.RAW_CONTACT_ID,
                                      rawContactId);
                    builder.withValue(ContactsContract.Data.MIMETYPE,
                                      ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                    builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                      groupId);
                    operations.add(builder.build());
                    if (!operations.isEmpty())
                        resolver.applyBatch(ContactsContract.AUTHORITY,
                                            operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared after every raw contact, so each applyBatch carries only that
                    // contact's two operations.
                    operations.clear();
                }
            }
        }
    }

    /**
     * Appends the operations for one contact: a raw contact insert, then data rows that point back
     * to it. Several contacts can share one list, as in insertRawContacts, and a null list adds
     * nothing.
     */
    private void addContactOperations(ArrayList operations, Contact contact) {

        int rawOffset = 0;
        if (operations != null) {
            // rawOffset is the index the raw contact insert will have in the list, which the back
            // references below turn into its new id when the batch runs. Example: after two
            // earlier contacts of 5 operations each, this contact's raw insert sits at index 10.
            rawOffset = operations.size();
            // With aggregation disabled, the new raw contact is not merged into an existing
            // contact.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                                                                                                                  ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED).withYieldAllowed(true).build());
            // One structured name row is added for every contact, even when all its name fields
            // are null.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                        rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                             ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                                                                                                                                                                                                          contact.firstName).withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                                                                                                                                                                                                                                       contact.lastName).withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                                                                                                                                                                                                                                                                   contact.middleName).withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                                                                                                                                                                                                                                                                                                 contact.prefix).withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                                                                                                                                                                                                                                                                                                                           contact.suffix).withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                                                                                                                                                                                                                                                                                                                                                                     contact.phoneticFirstName).withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                                                                                                                                                                                                                                                                                                                                                                                                          contact.phoneticLastName).withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                                                                                                                                                                                                                                                                                                                                                                                                                                              contact.phoneticMiddleName).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    contact.displayName).withYieldAllowed(true).build());
            // The photo becomes a Photo row only when the card carried image bytes.
            if (contact.photo != null) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                            rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                 ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                                                                                                                                                                                                                     contact.photo).withYieldAllowed(true).build());
            }
            // Each phone gets its own row with its number, type, primary flag and label.
            if (contact.phones != null && contact.phones.size() > 0) {
                PhoneEntry phone;
                int primary;
                for (Object entry : contact.phones) {
                    phone = (PhoneEntry) entry;
                    primary = phone.primary;
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                                rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                     ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                                                                                                                                                                                         phone.number).withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                                                                                                                                                                                                                              phone.type).withValue(ContactsContract.Data.IS_PRIMARY,
                                                                                                                                                                                                                                                                    primary).withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                                                                                                                                                                                                                                                                                       phone.label).withYieldAllowed(true).build());
                }
            }
            if (contact.fields != null && contact.fields.size() > 0) {
                ContactField field;
                int sub, primary;
                String mimeType;
                String value;
                for (Object entry : contact.fields) {
                    field = (ContactField) entry;
                    sub = field.subType;
                    primary = field.primary;
                    // An empty mimetype means no generic row is added. IM already has its own row
                    // above, and kinds not listed here are not written (8 and 9 from loadContacts
                    // are now listed).
                    mimeType = "";
                    value = field.value;
                    // Generic rows store the value in DATA1, the subtype in DATA2 and the label in
                    // DATA3. For email, postal address, nickname, event, relation and website
                    // these are the kind's own value, type and label columns.
                    if (field.kind == 1) {
                        mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                    } else if (field.kind == 3) {
                        mimeType = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
                    } else if (field.kind == 2) {
                            // IM rows are added here with their own columns, and mimeType stays
                            // empty so no generic row follows.
                            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                                        rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                             ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Im.DATA,
                                                                                                                                                                                                                              field.value).withValue(ContactsContract.CommonDataKinds.Im.TYPE,
                                                                                                                                                                                                                                                     sub).withValue(ContactsContract.Data.IS_PRIMARY,
                                                                                                                                                                                                                                                                    primary)
                                    // The protocol that loadContacts reads.
                                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, field.protocol)
                                    .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, field.customProtocol).withYieldAllowed(true).build());

                    } else if (field.kind == 7) {
                        mimeType = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
                    } else if (field.kind == 8) {
                        // Events and relations are imported as they are exported, so a contact
                        // with a birthday equals its copy. Both keep value, type and label in
                        // DATA1 to DATA3.
                        mimeType = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
                    } else if (field.kind == 9) {
                        mimeType = ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
                    } else if (field.kind == 10) {
                        mimeType = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;
                    }
                    // Any kind not handled above, for example 5, leaves mimeType empty and adds no
                    // row.
                    if (!TextUtils.isEmpty(mimeType)) {
                        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                                    rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                         mimeType).withValue(ContactsContract.Data.DATA1,
                                                                                                                                                                             value).withValue(ContactsContract.Data.DATA2,
                                                                                                                                                                                              sub).withValue(ContactsContract.Data.DATA3,
                                                                                                                                                                                                             field.label).withValue(ContactsContract.Data.IS_PRIMARY,
                                                                                                                                                                                                                                    primary).withYieldAllowed(true).build());
                    }
                }
            }
            // Each organization gets a row with company, title, type, label and primary flag.
            if (contact.organizations != null && contact.organizations.size() > 0) {
                OrganizationEntry entry;
                for (Object item : contact.organizations) {
                    entry = (OrganizationEntry) item;
                    int primary = entry.primary;
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                                rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                     ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                                                                                                                                                                                                                                entry.company).withValue(ContactsContract.Data.IS_PRIMARY,
                                                                                                                                                                                                                                                         primary).withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                                                                                                                                                                                                                                                                            entry.title).withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                                                                                                                                                                                                                                                                   entry.type).withValue(ContactsContract.CommonDataKinds.Organization.LABEL,
                                                                                                                                                                                                                                                                                                                         entry.label).withYieldAllowed(true).build());
                }
            }
            // Each note string becomes its own Note row.
            if (contact.notes != null && contact.notes.size() > 0) {
                String note;
                for (Object item : contact.notes) {
                    note = (String) item;
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                                                                                                                rawOffset).withValue(ContactsContract.Data.MIMETYPE,
                                                                                                                                                     ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                                                                                                                                                                                                                        note).withYieldAllowed(true).build());
                }
            }
        }
    }

    /**
     * Sends progress under code 6 as a fraction plus the raw counts, then sleeps 50 ms, so each
     * call slows the job by that much. Example: 30 of 120 sends 0.25. With total 0, the float
     * division gives NaN rather than an exception. An interrupt during the sleep is swallowed.
     */
    private void reportProgress(SyncCallback callback, int count, int total) {

        if (callback != null) {
            callback.onSyncProgress(6,
                                      new Float((float) count / (float) total),
                                      new Integer(count),
                                      new Integer(total),
                                      null);
            try { Thread.sleep(50); } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Tells whether a card equals a device contact or one already queued from this file, using the
     * Contact class's equality. The first call loads every device contact into deviceContacts and
     * maps each to its contact id. If the device has none, the set stays empty and the load runs
     * again on every call.
     */
    private boolean isKnownContact(Context context, Contact contact) {

        boolean result = false;
        if (contact != null) {
            if (deviceContacts == null || deviceContacts.size() < 1) {
                deviceContacts = new HashSet();
                List onDevice = loadContacts(context);
                if (onDevice != null && onDevice.size() > 0)
                    deviceContacts.addAll(onDevice);
                Iterator iterator = deviceContacts.iterator();
                Contact cont;
                while (iterator.hasNext()) {
                    if (deviceContactIds == null)
                        deviceContactIds = new HashMap();
                    cont = (Contact) iterator.next();
                    if (cont != null)
                        deviceContactIds.put(cont, cont.contactId);
                }
            }
            // Creating the set here is what lets importContactsFromFile start recording queued
            // contacts.
            if (queuedContacts == null)
                queuedContacts = new HashSet();
            // Device contacts are checked first, then the ones queued from this file.
            if (deviceContacts.contains(contact))
                result = true;
            else result = queuedContacts.contains(contact);
        }
        return result;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    private static boolean isBlank(String string) {

        return string == null || string.trim().equals("");
    }

    /**
     * Returns the contact's thumbnail photo bytes from the Contacts.Photo directory. It returns
     * null when the context is null or the contact has no photo row, and the cursor is closed on
     * both the empty path and the read path.
     */
    public static byte[] getContactPhoto(Context context, long contactId) {

        byte[] result = null;
        if (context != null) {
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                                    contactId);
            Uri photo = Uri.withAppendedPath(person,
                                             ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = context.getContentResolver().query(photo,
                                                               new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                                                               null,
                                                               null,
                                                               null);
            if (cursor != null) {
                if (cursor.getCount() < 1 || !cursor.moveToFirst())
                    cursor.close();
                else {
                    try {
                        result = cursor.getBlob(0);
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the id of the lowest-numbered non-deleted group with this title that passes the
     * account filter. It returns -1 when none matches, the context is null or the title is empty.
     * Query exceptions are not caught here.
     */
    public static long findGroupIdByTitle(Context context, String accountName, String accountType, String groupTitle) {

        long groupId = -1;
        if (context != null && !TextUtils.isEmpty(groupTitle)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // The filter keeps groups whose account type contains neither com.google nor
                // com.android.exchange, groups with no account type, and groups whose account name
                // does not contain .com. Example: a group under a com.google account whose name
                // has a .com domain is excluded, while the same title under an account with no
                // type matches.
                String query = "( (";
                query += ContactsContract.Groups.ACCOUNT_TYPE;
                query += " NOT LIKE '%com.google%' AND ";
                query += ContactsContract.Groups.ACCOUNT_TYPE;
                query += " NOT LIKE '%com.android.exchange%'  )";
                query += " OR ";
                query += ContactsContract.Groups.ACCOUNT_TYPE;
                query += " IS NULL OR ";
                query += ContactsContract.Groups.ACCOUNT_NAME;
                query += " NOT LIKE '%.com%'";
                query += " )";
                query += " ";
                query += "AND ";
                query += ContactsContract.Groups.TITLE;
                query += "=? ";
                query += "AND deleted=0";
                cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                                        new String[]{ContactsContract.Groups._ID},
                                        query,
                                        new String[]{groupTitle},
                                        ContactsContract.Groups._ID);
                // Rows are sorted by _ID, so the first row is the matching group with the lowest
                // id.
                if (cursor != null && cursor.moveToFirst())
                    groupId = cursor.getLong(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groupId;
    }

    public static InputStream getPhotoStream(Context context, long photoId) {

        // The stream that exportPhoto writes: the display photo whose file id loadContacts read;
        // null when there is none.
        if (CompatUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context != null && photoId >= 0) {
            try {
                return context.getContentResolver().openAssetFileDescriptor(ContentUris.withAppendedId(
                        ContactsContract.DisplayPhoto.CONTENT_URI, photoId), "r").createInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads every Data row of every contact, sorted by contact id, and folds the rows into one
     * Contact per id. It returns null for a null context, a missing cursor or no rows. Otherwise
     * the list order follows HashMap iteration, not contact id, and each membership row costs one
     * extra group-title query.
     */
    public static List loadContacts(Context context) {

        List result = null;
        if (context != null) {
            // Starred ids are read first. Each row whose contact id is in the list marks the
            // contact starred and removes one matching entry.
            List favIds = getStarredContactIds(context);
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                                           CONTACT_PROJECTION,
                                           null,
                                           null,
                                           ContactsContract.Data.CONTACT_ID);
            if (cursor != null) {
                // A cursor with no rows is closed in the else branch, and null is returned.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Map contacts = new HashMap();
                    int contactId;
                    Contact contact;
                    String mime, number, label, data4, data5, title, data6, note;
                    int type, primary;

                    try {
                        do {
                            contactId = cursor.getInt(0);
                            // Keyed by the boxed int id, so all rows of one contact land on the
                            // same object.
                            contact = (Contact) contacts.get(contactId);
                            if (contact == null) {
                                contact = new Contact();
                                contact.contactId = contactId;
                                contacts.put(contactId,
                                             contact);
                            }
                            if (favIds != null && favIds.contains(contactId)) {
                                contact.starred = true;
                                favIds.remove(favIds.indexOf(contactId));
                            }
                            // The shared columns are read for every row, and each kind below takes
                            // the ones it needs.
                            mime = cursor.getString(1);
                            primary = cursor.getInt(2);
                            number = cursor.getString(3);
                            type = cursor.getInt(4);
                            label = cursor.getString(5);
                            data4 = cursor.getString(6);
                            data5 = cursor.getString(7);
                            data6 = cursor.getString(8);
                            title = null;
                            if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                                // A name row is used only when its display name in DATA1 is not
                                // blank; a later name row for the same contact overwrites the
                                // earlier one.
                                if (!isBlank(number)) {
                                    contact.displayName = number;
                                    // DATA2 is read again as text here, because type holds it as
                                    // an int.
                                    contact.firstName = cursor.getString(4);
                                    contact.lastName = label;
                                    contact.middleName = data5;
                                    // Prefix (DATA4), suffix (DATA6) and the phonetic names
                                    // (DATA7 to DATA9), as import writes them.
                                    contact.prefix = data4;
                                    contact.suffix = data6;
                                    contact.phoneticFirstName = cursor.getString(10);
                                    contact.phoneticMiddleName = cursor.getString(11);
                                    contact.phoneticLastName = cursor.getString(12);
                                }
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                                int sdk = CompatUtils.getSdkVersion();
                                if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    // DATA14 is the Photo kind's photo file id, the id that
                                    // getPhotoStream opens on export.
                                    contact.photoId = cursor.getLong(9);
                                }
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                // Phones go to addPhone; every other kind below goes to addField
                                // or its own list.
                                contactField.kind = 5;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addPhone(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 1;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 3;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 8;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 2;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                // For IM rows, DATA5 is the protocol and DATA6 the custom
                                // protocol, and import writes them back to the same columns.
                                contactField.protocol = data5;
                                contactField.customProtocol = data6;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 7;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                                note = number;
                                contact.notes.add(note);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                                OrganizationEntry organizationEntry = new OrganizationEntry();
                                organizationEntry.primary = primary;
                                organizationEntry.company = number;
                                organizationEntry.type = type;
                                organizationEntry.label = label;
                                // The organization title is stored in DATA4.
                                organizationEntry.title = data4;
                                contact.addOrganization(organizationEntry);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 9;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                                ContactField contactField = new ContactField();
                                contactField.kind = 10;
                                contactField.primary = primary;
                                contactField.value = number;
                                contactField.subType = type;
                                contactField.label = label;
                                contact.addField(contactField);
                            } else if (mime.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
                                // DATA1 of a membership row is the group row id. A non-numeric
                                // value is printed and skipped, and a deleted or missing group
                                // gives no title, so nothing is added.
                                if (!isBlank(number)) {
                                    try {
                                        title = getGroupTitle(context,
                                                              Long.parseLong(number));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (title != null)
                                        contact.addGroup(title);
                                }
                            }
                        } while (cursor.moveToNext());
                    } finally {
                        cursor.close();
                    }
                    // The values are copied into a new list before the map is cleared.
                    result = new ArrayList(contacts.values());
                    contacts.clear();
                    if (favIds != null) {
                        favIds.clear();
                    }
                } else cursor.close();
            }
        }
        return result;
    }

    /**
     * Synchronized; clears both cancel flags and both counters before a job.
     */
    private synchronized void resetFlags() {

        exportCancelled = false;
        importCancelled = false;
        importedCount = skippedCount = 0;
    }

    /**
     * Stars or unstars an aggregated contact by updating the first raw contact that
     * getRawContactId finds for it; only that raw contact changes. A raw id of -1 leaves
     * everything as it is, and negative contact ids are filtered here before getRawContactId could
     * throw.
     */
    public static void setContactStarred(Context context, long contactId, boolean starred) {

        if (context != null && contactId >= 0) {
            long rawContactId = getRawContactId(context, contactId);
            if (rawContactId > 0) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                                                     rawContactId);
                try {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.STARRED, starred);
                    context.getContentResolver().update(uri,
                                                        values,
                                                        null,
                                                        null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
                    context.getContentResolver().update(uri,
                                                        values,
                                                        null,
                                                        null);
                }
            }
        }
    }

    /**
     * Adds each inserted contact in the batch to the groups named on its card. Each title is
     * resolved once per call, to an existing group found by title or else a new one. Raw ids are
     * gathered per group, and each group gets one addRawContactsToGroup call.
     */
    private void addContactsToGroups(Context context, Collection contacts) {

        if (!CompatUtils.isEmpty(contacts)) {
            Map imported = new HashMap();
            Map groupIds = new HashMap();
            List rawIds;
            for (Object entry : contacts) {
                if (!CompatUtils.isEmpty(((Contact) entry).groups)) {
                    for (String title : (List<String>) ((Contact) entry).groups) {
                        Long groupId = (Long) groupIds.get(title);
                        if (groupId == null) {
                            groupId = findGroupIdByTitle(context,
                                                         null,
                                                         null,
                                                         title);
                            // createGroup gets no account here, so it may move the new group to
                            // the local account as described there.
                            if (groupId < 0) {
                                groupId = createGroup(context,
                                                           title,
                                                           null,
                                                           null);
                            }
                            // -1 is not cached, so the next contact with this title tries again.
                            if (groupId < 0)
                                continue;
                            groupIds.put(title,
                                         groupId);
                        }
                        // Example: A in Work and Family and B in Work give Work mapped to A and B,
                        // and Family mapped to A.
                        rawIds = (List) imported.get(groupId);
                        if (rawIds == null) {
                            rawIds = new ArrayList();
                            imported.put(groupId,
                                         rawIds);
                        }
                        // Uses the rawContactId set by insertRawContacts, boxed as a Long, which
                        // the unboxing below expects.
                        rawIds.add(((Contact) entry).rawContactId);
                    }
                }
            }
            Set groups = imported.keySet();
            if (!CompatUtils.isEmpty(groups)) {
                for (Object group : groups) {
                    rawIds = (List) imported.get((Long) group);
                    if (rawIds != null) {
                        int n = rawIds.size();
                        // Unboxed into a long array, the form addRawContactsToGroup takes.
                        long[] data = new long[n];
                        for (int i = 0; i < n; i++)
                            data[i] = ((Long) rawIds.get(i)).longValue();
                        addRawContactsToGroup(context,
                                              data,
                                              ((Long) group).longValue());
                    }
                }
            }
        }
    }

    /**
     * Stars the existing contact matched for a skipped card, through its contact id rather than a
     * raw id.
     */
    private void restoreStar(Context context, Contact contact) {

        if (contact != null && contact.starred)
            setContactStarred(context, contact.contactId, contact.starred);
    }

    /**
     * Sets the photo only when the card named a photo file and that file exists in photoDir.
     */
    private void importPhotoIfPresent(Context context, Contact contact, File photoDir) {

        if (!TextUtils.isEmpty(contact.photoFileName)) {
            File photo = new File(photoDir, contact.photoFileName);
            if (photo.exists())
                importPhoto(context, contact, photo);
        }
    }

    /**
     * Writes contacts as vCards to options.exportDir/options.vcfName, reporting through
     * callback with code 6. On cancel the file is deleted and status (false, true, 0) is sent. If
     * nothing is exported, the file is deleted and status is false.
     */
    void exportContacts(Context context, ExportOptions options, SyncCallback callback) {

        if (callback != null)
            callback.onSyncStart(6,
                              null,
                              null);
        // A missing context or options ends the job at once with a false status.
        if (context == null || options == null) {
            if (callback != null)
                callback.onSyncEnd(6,
                                  false,
                                  null,
                                  null);
        } else {
            List contacts = null;
            // A load failure is printed and handled like an empty device.
            try {
                contacts = loadContacts(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CompatUtils.isEmpty(contacts)) {
                if (callback != null)
                    callback.onSyncEnd(6,
                                      false,
                                      null,
                                      null);
            } else {
                File output = new File(options.exportDir, options.vcfName);
                // An existing file is not recreated here; the FileOutputStream below truncates it.
                if (!output.exists()) {
                    try {
                        File source = new File(options.exportDir);
                        if (source != null && !source.exists())
                            source.mkdirs();
                        // If the file cannot be created, the job ends with false before any flag
                        // is reset.
                        output.createNewFile();
                    } catch (IOException ignored) {
                        if (callback != null)
                            callback.onSyncEnd(6,
                                              false,
                                              null,
                                              null);
                        return;
                    }
                }

                // Clears any cancel left from an earlier job, right before the loop that checks
                // it.
                resetFlags();

                VCardWriter vCardWriter;
                OutputStreamWriter writer = null;
                boolean cancelled = false;
                boolean exportResult = false;
                int exported = 0;
                try {
                    vCardWriter = new VCardWriter();
                    writer = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
                    int n = contacts.size();
                    // Progress is sent every tenth of the list: 25 contacts give delta 2, with
                    // reports at 0, 2 and so on up to 24. Fewer than 10 give 0, so delta becomes n
                    // and only index 0 is reported before the final report.
                    int delta = n / 10;
                    if (delta <= 0)
                        delta = n;
                    int i;
                    Contact contact;

                    for (i = 0; i < n; i++) {
                        if (exportCancelled)
                            throw new IllegalStateException();
                        contact = (Contact) contacts.get(i);
                        // Reported before the phones filter, so contacts that are left out still
                        // advance the progress.
                        if (i % delta == 0)
                            reportProgress(callback, i, n);
                        // When options.phonesOnly is set, contacts without phones are left out.
                        if (!options.phonesOnly || !CompatUtils.isEmpty(contact.phones)) {
                            // Photos are added only when options.withPhotos is true.
                            if (options.withPhotos) {
                                // exportPhoto saves the full-size photo to the photo folder and
                                // records its file name on the contact, while getContactPhoto puts
                                // the thumbnail bytes into the card itself.
                                exportPhoto(context, options, contact);
                                contact.photo = getContactPhoto(context, contact.contactId);
                                contact.photoType = "PNG";
                            }
                            String card = vCardWriter.toVCard(contact, 2);
                            writer.write(card);
                            writer.write("\n");
                            contact.reset();
                            exported++;
                        }
                    }
                    // The final report is sent with i equal to n.
                    reportProgress(callback, i, n);
                    // Closed here so that a failing close counts as an error; the second close in
                    // finally then has no effect.
                    writer.close();
                    exportResult = true;
                } catch (IllegalStateException e) {
                    // Any IllegalStateException from the loop, not only the cancel check, counts
                    // as a cancel.
                    cancelled = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // On cancel the partial file is removed and the count reported is 0.
                    if (cancelled) {
                        if (output.exists())
                            output.delete();
                        if (callback != null)
                            callback.onSyncEnd(6,
                                              false,
                                              Boolean.valueOf(true),
                                              Integer.valueOf(0));
                    } else {
                        // With nothing written, the file is removed and the status forced to
                        // false. After an error with some cards written, the partial file stays
                        // and the status is false with the written count.
                        if (exported <= 0 && output.exists()) {
                            exportResult = false;
                            output.delete();
                        }
                        if (callback != null)
                            callback.onSyncEnd(6,
                                              exportResult,
                                              Boolean.valueOf(false),
                                              Integer.valueOf(exported));
                    }
                    // The loaded list is emptied in every outcome.
                    contacts.clear();
                }
            }
        }
    }

    /**
     * Runs one import and, when a callback is given, always ends with onSyncEnd. A null context or
     * files object, or a missing source file, ends the job with false at once, without resetting
     * flags or counts.
     */
    void runImport(Context context, TransferFiles transferFiles, ImportResult importResult, SyncCallback callback) {

        if (callback != null)
            callback.onSyncStart(6,
                              null,
                              null);
        if (context == null || transferFiles == null || transferFiles.sourceFile == null || !transferFiles.sourceFile.exists()) {
            if (callback != null)
                callback.onSyncEnd(6,
                                  false,
                                  null,
                                  null);
        } else {
            // Counters and cancel flags start from zero for this import.
            resetFlags();
            boolean wasCancelled = false;
            boolean importSucceeded = false;
            File file = transferFiles.sourceFile;
            try {
                importContactsFromFile(context,
                                       transferFiles,
                                       callback);
                importSucceeded = true;
            } catch (IllegalStateException e) {
                wasCancelled = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Caches are dropped first, even after a cancel or error, so the next import
                // reloads device contacts.
                clearCaches();
                if (callback != null) {
                    Integer importedTotal = new Integer(importedCount);
                    Integer skip = new Integer(skippedCount);
                    importResult.successCount = importedCount;
                    importResult.replicatedCount = skippedCount;
                    // Cards neither imported nor skipped count as failed: 100 in the file, 90
                    // imported and 5 skipped give 5 failed. The file is counted again for the
                    // comparison and once more for the subtraction, and these fields are written
                    // only when a callback is present.
                    if (importedCount + skippedCount != countContactsInFile(file))
                        importResult.failedCount = countContactsInFile(file) - importedCount - skippedCount;
                    // The last argument is null on cancel; otherwise it holds the imported count,
                    // then the skipped count.
                    callback.onSyncEnd(6,
                                      importSucceeded,
                                      importResult,
                                      wasCancelled ? null : new Integer[] {importedTotal, skip});
                }
            }
        }
    }

    /**
     * Returns the title of a non-deleted group by id. It returns null for a missing group, a
     * negative id, a null context or an SQLiteException.
     */
    public static String getGroupTitle(Context context, long groupId) {

        String title = null;

        if (context != null && groupId >= 0) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                String query = ContactsContract.Groups._ID;
                query += "=";
                query += groupId + " ";
                query += "AND deleted=0";
                cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                                        new String[]{ContactsContract.Groups.TITLE},
                                        query,
                                        null,
                                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        title = cursor.getString(0);
                }
            } catch (SQLiteException ignoring) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return title;
    }

    /**
     * Drops the three lookup caches so the next import reloads device contacts; rawIdCache is
     * emptied in linkGroupMemberships instead.
     */
    private void clearCaches() {

        if (deviceContacts != null) {
            deviceContacts.clear();
            deviceContacts = null;
        }
        if (queuedContacts != null) {
            queuedContacts.clear();
            queuedContacts = null;
        }
        if (deviceContactIds != null) {
            deviceContactIds.clear();
            deviceContactIds = null;
        }
    }

    /**
     * Puts an existing contact into each group named on its card, finding or creating each group
     * by title. A title repeated on the card is handled once, since the map is keyed by title.
     */
    private void linkGroupMemberships(Context context, Contact contact) {

        if (contact != null) {
            Map groupIds = new HashMap();
            if (!CompatUtils.isEmpty(contact.groups)) {
                for (String title : (List<String>) contact.groups) {
                    Long id = findGroupIdByTitle(context,
                                                 null,
                                                 null,
                                                 title);
                    if (id < 0) {
                        id = createGroup(context,
                                              title,
                                              null,
                                              null);
                    }
                    // A group that can be neither found nor created is left out.
                    if (id >= 0)
                        groupIds.put(title, id);
                }
                Collection values = groupIds.values();
                if (!CompatUtils.isEmpty(values)) {
                    for (Object value : values)
                        addContactToGroup(context, contact.contactId, (Long) value);
                    // Cleared after each contact, so the cache only saves lookups across this
                    // contact's groups.
                    if (rawIdCache != null)
                        rawIdCache.clear();
                }
            }
        }
    }

    /**
     * Returns the id of the first raw contact belonging to the contact, or -1 when there is none
     * or the query gives no cursor. No sort order is given, so with several raw contacts the one
     * returned is whichever the provider lists first. Throws IllegalArgumentException for a null
     * context or a negative id.
     */
    public static long getRawContactId(Context context, long contactId) {

        long result = -1;
        if (context == null || contactId < 0)
            throw new IllegalArgumentException("invalid argument");
        String selection;
        String[] projection = new String[]{ContactsContract.RawContacts._ID,
                                           ContactsContract.RawContacts.CONTACT_ID};
        selection = ContactsContract.RawContacts.CONTACT_ID;
        selection += "=";
        selection += contactId;
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                                           projection,
                                                           selection,
                                                           null,
                                                           null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    result = cursor.getLong(0);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets a contact's photo from a file. Every exception, including a failed id lookup, is
     * printed and dropped, and the file stream is closed in finally.
     */
    public void importPhoto(Context context, Contact rawContact, File input) {

        if (context != null && rawContact != null && input != null && input.exists()) {
            try {
                InputStream stream = new FileInputStream(input);
                // A negative rawContactId, as on existing contacts matched during import, is
                // resolved from contactId. A result of -1 is then ignored by setContactPhoto.
                if (rawContact.rawContactId < 0)
                    rawContact.rawContactId = getRawContactId(context, rawContact.contactId);
                try {
                    setContactPhoto(context, rawContact.rawContactId, stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a ContactsExportRunnable, built with this helper and the arguments, on the single
     * worker thread and returns at once; it starts after any job queued earlier.
     */
    public void exportContactsAsync(Context context, ExportOptions options, SyncCallback callback) {

        executor.execute(new ContactsExportRunnable(this,
                                         context,
                                         options,
                                         callback));
    }

    /**
     * Queues a ContactsImportTask, built with this helper and the arguments, on the same single
     * worker thread and returns at once, so it runs only after any earlier export or import
     * finishes.
     */
    public void importContactsAsync(Context context, TransferFiles transferFiles, ImportResult importResult, SyncCallback callback) {

        executor.execute(new ContactsImportTask(this,
                                          callback,
                                          context,
                                          transferFiles,
                                          importResult));
    }

}
