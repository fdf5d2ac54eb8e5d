package cn.m15.gotransfer;

/**
 * Identifies the tracker used for tracking.
 */
public enum TrackerType {
    /**
     * Each value keys one cached tracker in GoTransferApplication.getTracker.
     */
    APP_TRACKER,

    GLOBAL_TRACKER,

    ECOMMERCE_TRACKER,
}
