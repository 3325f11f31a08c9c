// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK). The app only declares a
// field of this type (absensi.nMap) and never calls it.
package com.google.android.gms.maps;

/**
 * Declares no members, unlike the SDK's map, so only the type can be used.
 */
public final class GoogleMap {
}
