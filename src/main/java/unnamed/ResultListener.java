/*
 * Receives a deferred result; DeferredHostListener stores it and runs the queued callbacks.
 */
package unnamed;

public interface ResultListener {
    void onResult(DeferredResult result);
}
