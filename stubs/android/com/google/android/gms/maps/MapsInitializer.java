package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (a renderer): there is nothing to load here.
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
