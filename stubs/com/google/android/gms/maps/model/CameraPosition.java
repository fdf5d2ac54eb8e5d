/*
 * Stand-in for the Google Maps model type, which no registry serves: only named by the app's
 * unused map code (unnamed.CameraUpdateDelegate); a plain value.
 */
package com.google.android.gms.maps.model;

/**
 * The real class also has tilt and bearing.
 */
public final class CameraPosition {

    public final LatLng target;

    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
