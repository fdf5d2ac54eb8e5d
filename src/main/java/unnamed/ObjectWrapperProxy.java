/*
 * Client-side wrapper for a binder from another process; it only hands that binder back and adds
 * no calls of its own.
 */
package unnamed;

import android.os.IBinder;

class ObjectWrapperProxy implements ObjectWrapperInterface {
    private IBinder remote;

    ObjectWrapperProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
