package unnamed;

/**
 * Lists need not pause thumbnail loading during a fling on API 11 and later.
 */
public class ScrollHelper {
    public static boolean isIdle() {
        return !CompatUtils.LEGACY_SDK;
    }
}
