package unnamed;

/**
 * Holder of the sync state kept between the sync screens; reset when a sync screen closes, with
 * the transfer list.
 */
public class TransferService {
    private static TransferService instance;

    public static synchronized TransferService getInstance() {
        if (instance == null) {
            instance = new TransferService();
        }
        return instance;
    }

    public void reset() {
        SyncSelection.getInstance().clear();
    }
}
