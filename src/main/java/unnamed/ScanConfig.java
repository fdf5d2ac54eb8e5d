/*
 * A global, mutable counting mode that starts at 1.
 */
package unnamed;

/**
 * 0 means items cannot be counted, and the sync screen shows the unsupported text instead of a
 * count.
 */
public class ScanConfig {
    public static int scanMode = 1;
}
