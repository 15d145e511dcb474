package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (a renderer): where the camera points, and its zoom.
 * The Builder's short members hand on to their named twins.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder a(LatLng target) {
            return target(target);
        }

        /** The zoom level. */
        public Builder c(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom);
        }
    }
}
