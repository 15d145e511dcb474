package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider (a device service): it hands on to
 * the platform LocationManager, over all of its enabled providers.
 */
public class FusedLocationProviderApi {

    /** The newest last known fix of the enabled providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = client.getLocationManager();
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    /** Hands the enabled providers' updates to the listener, as often as the request asks. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = client.getLocationManager();
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                    listener::onLocationChanged, Looper.getMainLooper());
        }
    }
}
