/*
 * Stand-in for the Google Maps model type, which no registry serves: only named by the app's
 * unused map code (unnamed.CameraUpdateDelegate); a plain value.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike the real LatLng, latitude is not clamped nor longitude wrapped.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
