// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served in an
// android.support form). The app only creates a subclass (absensi.MapFragment) and forwards a
// permission result to it, which Fragment already handles; no map is drawn.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * No getMapAsync and no map view, unlike the SDK fragment. It behaves as a plain Fragment.
 */
public class SupportMapFragment extends Fragment {

    public SupportMapFragment() {
    }
}
