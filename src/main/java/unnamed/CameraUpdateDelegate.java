/*
 * Binder interface for building map camera changes. Each method returns its camera change wrapped
 * as an ObjectWrapperInterface, and each declares RemoteException because the implementation
 * behind the binder may run in another process.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraUpdateDelegate extends IInterface {
    ObjectWrapperInterface newCameraPosition(CameraPosition position) throws RemoteException;

    ObjectWrapperInterface newLatLng(LatLng latLng) throws RemoteException;

    ObjectWrapperInterface newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    ObjectWrapperInterface newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException;

    /**
     * Like newLatLngBounds, but it also takes a width and height in pixels alongside the bounds
     * and padding.
     */
    ObjectWrapperInterface newLatLngBoundsPadded(LatLngBounds bounds, int width, int height, int padding) throws RemoteException;

    ObjectWrapperInterface scrollBy(float xPixel, float yPixel) throws RemoteException;

    ObjectWrapperInterface zoomIn() throws RemoteException;

    ObjectWrapperInterface zoomOut() throws RemoteException;

    ObjectWrapperInterface zoomTo(float zoom) throws RemoteException;

    ObjectWrapperInterface zoomBy(float amount) throws RemoteException;

    /**
     * Same as zoomBy, but it also passes a screen point given as focusX and focusY.
     */
    ObjectWrapperInterface zoomByWithFocus(float amount, int focusX, int focusY) throws RemoteException;
}
