// The absence screen's map fragment (absensi creates it with new MapFragment() and forwards
// permission results with request code 99 to it). It adds nothing to SupportMapFragment: the
// permission result is handled by Fragment's own onRequestPermissionsResult.
package com.jalvetra.stream.car.absensi;

import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them when the
     * activity is rebuilt.
     */
    public MapFragment() {
    }
}
