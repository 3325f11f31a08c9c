/*
 * Returns false for null and otherwise asks the Location itself, using isMock from API level S on
 * and the older isFromMockProvider before that.
 */
package com.jalvetra.stream.car.util;

import android.location.Location;
import android.os.Build;

/** Tells whether a position came from a mock location provider. */
public class MockLocationUtil {

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }
}
