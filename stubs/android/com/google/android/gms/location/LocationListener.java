package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' LocationListener (a device service). Callers implement it by
 * its real member name or by the short one; each hands on to the other.
 */
public interface LocationListener {
    default void onLocationChanged(Location location) {
        a(location);
    }

    default void a(Location location) {
        onLocationChanged(location);
    }
}
