package unnamed;

import android.os.IInterface;

/**
 * The wrapper interface (descriptor "com.google.android.gms.dynamic.IObjectWrapper") that
 * ObjectWrapperStub and ObjectWrapperProxy implement; it has no methods of its own.
 */
public interface ObjectWrapperInterface extends IInterface {
}
