/*
 * A single callback that the database helpers and EntityRefresher always deliver on the main
 * thread.
 */
package cn.m15.gotransfer.sdk.database;

/**
 * Told after the transfer records changed, so that a screen can reload them.
 */
public interface DataChangeListener {
    void onDataChanged();
}
