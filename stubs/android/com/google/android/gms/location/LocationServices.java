package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices (a device service), under the member names
 * the app uses: c is the API, d the fused location provider.
 */
public class LocationServices {
    public static final Api c = new Api();
    public static final FusedLocationProviderApi d = new FusedLocationProviderApi();
}
