/*
 * Stores the host's result, runs each waiting callback with it, and then clears the queue and the
 * saved state.
 */
package unnamed;

import java.util.Iterator;

class DeferredHostListener implements ResultListener
{
    final DeferredHost owner;
    DeferredHostListener(DeferredHost host)
    {
        this.owner = host;
    }
    @Override
    public void onResult(DeferredResult result)
    {
        owner.result=result;

        ResultCallback callback;
        // The update clause calls the callback fetched in the body, so each queued callback runs
        // once, in list order. pending must not be null.
        for (Iterator iterator=owner.pending.iterator();iterator.hasNext();callback.onResult(owner.result)) {
            callback=(ResultCallback)iterator.next();
        }
        owner.pending.clear();
        owner.savedState=null;
    }
}
