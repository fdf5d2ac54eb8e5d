/*
 * A lazily created, process-wide holder of picker counts and picked pictures, emptied by clear.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the sync pickers know besides the transfer list: how many items each category offers (for
 * the "all selected" icon) and the pictures picked on the type 0 page.
 */
public class SyncSelection {
    private static SyncSelection instance;

    /**
     * The live list is handed out by getSelectedPictures, so callers add and remove through it
     * directly.
     */
    private final List selectedPictures = new ArrayList();
    public int pictureCount;
    public int appCount;
    public int audioCount;
    public int videoCount;

    public static synchronized SyncSelection getInstance() {
        if (instance == null) {
            instance = new SyncSelection();
        }
        return instance;
    }

    public List getSelectedPictures() {
        return selectedPictures;
    }

    /**
     * Empties the pictures and zeroes every count, leaving the same list object in place.
     */
    public void clear() {
        selectedPictures.clear();
        pictureCount = 0;
        appCount = 0;
        audioCount = 0;
        videoCount = 0;
    }
}
