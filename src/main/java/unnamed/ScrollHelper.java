/*
 * Derives the API level check from CompatUtils.LEGACY_SDK: true whenever that flag is false.
 */
package unnamed;

/**
 * Lists need not pause thumbnail loading during a fling on API 11 and later.
 */
public class ScrollHelper {
    /** Whether the device runs API 11 (Honeycomb) or later. */
    public static boolean hasHoneycomb() {
        return !CompatUtils.LEGACY_SDK;
    }
}
