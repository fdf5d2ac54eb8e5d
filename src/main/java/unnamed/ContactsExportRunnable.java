/*
 * Wraps one exportContacts call as a Runnable so ContactsHelper can run it on another thread;
 * every input is captured at construction and used once in run.
 */
package unnamed;

import android.content.Context;

/**
 * Calls exportContacts on whatever thread runs it; options and callback are passed through
 * unchanged.
 */
class ContactsExportRunnable implements Runnable {
    final ExportOptions options;
    final SyncCallback callback;
    final Context context;
    final ContactsHelper owner;

    ContactsExportRunnable(ContactsHelper owner, Context context, ExportOptions options, SyncCallback callback) {
        this.owner = owner;
        this.context = context;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.exportContacts(this.context, this.options, this.callback);
    }
}
