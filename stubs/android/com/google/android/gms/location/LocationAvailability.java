// Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location):
// whether some location provider is enabled.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    /**
     * Real instances come from Play services. Here the flag is set only by the client stub.
     */
    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
