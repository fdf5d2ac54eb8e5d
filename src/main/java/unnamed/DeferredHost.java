/*
 * Holds a result that arrives later, along with the callbacks waiting for it and saved state; its
 * listener fills these in.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedList;

public abstract class DeferredHost {
    DeferredResult result;
    Bundle savedState;
    LinkedList pending;
    private final ResultListener listener=new DeferredHostListener(this);

    public DeferredResult getResult() {
        return result;
    }
}
