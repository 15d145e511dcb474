package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (a renderer). Callers implement it by its real
 * member name or by the short one; each hands on to the other.
 */
public interface OnMapReadyCallback {
    default void onMapReady(GoogleMap map) {
        a(map);
    }

    default void a(GoogleMap map) {
        onMapReady(map);
    }
}
