/*
 * Called with the deferred result when DeferredHostListener receives it.
 */
package unnamed;

interface ResultCallback {
    void onResult(DeferredResult result);

}
