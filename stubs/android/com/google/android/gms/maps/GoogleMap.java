package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' GoogleMap (a renderer): it draws nothing and keeps the camera position
 * it was last moved to.
 */
public class GoogleMap {
    private CameraPosition cameraPosition;

    /** The my-location layer: there is nothing to draw it on here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
