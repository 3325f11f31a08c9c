// Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps SDK): a latitude/longitude
// value, as returned by the Places stand-in's Place.getLatLng().
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Stores both values as given, whereas the SDK's LatLng clamps latitude to -90..90 and wraps
     * longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
