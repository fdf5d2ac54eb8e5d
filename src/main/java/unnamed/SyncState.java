/*
 * A lazily created singleton; reset clears the picker selection and counts in SyncSelection and
 * nothing else.
 */
package unnamed;

/**
 * Holder of the sync state kept between the sync screens; reset when a sync screen closes, with
 * the transfer list.
 */
public class SyncState {
    private static SyncState instance;

    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    public void reset() {
        SyncSelection.getInstance().clear();
    }
}
