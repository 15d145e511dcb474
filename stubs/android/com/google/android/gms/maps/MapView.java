package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' MapView (a renderer): a plain grey view whose GoogleMap keeps the camera
 * position it was moved to. Short members hand on to their named twins.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** onCreate: nothing is kept across instances here. */
    public void a(Bundle savedInstanceState) {
    }

    /** onResume: nothing is drawn here. */
    public void a() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void a(OnMapReadyCallback callback) {
        getMapAsync(callback);
    }
}
