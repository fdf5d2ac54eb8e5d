/*
 * Hotspot creation callbacks; notifyState calls onStarting for 1, onCreated for 2 and onFailed for
 * 3.
 */
package unnamed;

public interface ApStateListener {

    public void onStarting();

    public void onCreated();

    public void onFailed();
}
