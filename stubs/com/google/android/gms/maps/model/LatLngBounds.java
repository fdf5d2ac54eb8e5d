/*
 * Stand-in for the Google Maps model type, which no registry serves: only named by the app's
 * unused map code (unnamed.CameraUpdateDelegate); a plain value.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;

    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unlike the real one, a southwest north of northeast does not throw.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
