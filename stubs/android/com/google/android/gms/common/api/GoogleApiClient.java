package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (a device service). Connecting always
 * succeeds and calls back onConnected; the location API behind it is the platform LocationManager.
 * Callers name members both by their real names and by short ones; each short one hands on to
 * its twin.
 */
public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /** Connects, and tells each callback. */
    public void a() {
        connected = true;
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    /** Disconnects. */
    public void b() {
        connected = false;
    }

    /** Whether it is connected. */
    public boolean d() {
        return connected;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface ConnectionCallbacks {
        default void onConnected(Bundle connectionHint) {
            a(connectionHint);
        }

        default void a(Bundle connectionHint) {
            onConnected(connectionHint);
        }

        default void onConnectionSuspended(int cause) {
            a(cause);
        }

        default void a(int cause) {
            onConnectionSuspended(cause);
        }
    }

    public interface OnConnectionFailedListener {
        default void onConnectionFailed(b.b.a.a.e.a_2 result) {
            a(result);
        }

        default void a(b.b.a.a.e.a_2 result) {
            onConnectionFailed(result);
        }
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder a(ConnectionCallbacks callbacks) {
            return addConnectionCallbacks(callbacks);
        }

        /** A connection here never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder a(OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        /** The one API there is here is location. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder a(Api api) {
            return addApi(api);
        }

        /** Builds the client. */
        public GoogleApiClient a() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }
}
