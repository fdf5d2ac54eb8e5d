/*
 * Copies data into a new HashMap; data must be set first.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class MapSnapshot {
    Map data;

    public Map copy() {
        return new HashMap(data);
    }
}
