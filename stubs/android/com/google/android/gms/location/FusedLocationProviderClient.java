// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location).
// Hands on to android.location.LocationManager; results come as already-completed Tasks from the
// served play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix over the enabled providers, or null when none has one. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            // Reads only the cached fixes of providers that are enabled and keeps the newest by
            // time, whereas the real client asks Google Play services' fused provider.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Available when a provider other than the passive one is enabled. */
    public Task<LocationAvailability> getLocationAvailability() {
        boolean available = false;
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                available = true;
            }
        }
        return Tasks.forResult(new LocationAvailability(available));
    }
}
