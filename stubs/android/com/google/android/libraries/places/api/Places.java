// Stand-in for com.google.android.libraries.places.api.Places (Places SDK, served only in an
// AndroidX form). No client is needed: the AutocompleteSupportFragment stand-in asks
// android.location.Geocoder directly.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns no PlacesClient here, unlike the SDK's createClient.
     */
    public static void createClient(Context context) {
    }
}
