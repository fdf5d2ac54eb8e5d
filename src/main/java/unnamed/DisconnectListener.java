/*
 * Called after the app's own network drops and the manager has been reset.
 */
package unnamed;

public interface DisconnectListener {
    public void onDisconnected();
}
