/*
 * Binder base class for the IObjectWrapper descriptor. The constructor registers this object under
 * that descriptor, and asInterface turns any binder into the interface. onTransact answers the
 * descriptor query itself and leaves every other code to Binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ObjectWrapperStub extends Binder implements ObjectWrapperInterface {
    public ObjectWrapperStub() {
        attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }

    /**
     * Returns null for a null binder. If the binder is in this process and its local object
     * implements the interface, that object is returned directly; otherwise the binder is wrapped
     * in an ObjectWrapperProxy.
     */
    public static ObjectWrapperInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
        if (queryLocalInterface != null && (queryLocalInterface instanceof ObjectWrapperInterface)) {
            return (ObjectWrapperInterface) queryLocalInterface;
        }
        return new ObjectWrapperProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Replies with the descriptor so that remote callers can check the interface.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
