// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, which
// needs the Google Play services app). Gives a FusedLocationProviderClient backed by the
// framework LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
