/*
 * Answers whether the device has an active network that is connected, asking ConnectivityManager
 * afresh on each call.
 */
package app.driver.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {
    private final Context context;

    private ConnectionDetector(Context context) {
        this.context = context;
    }

    public static ConnectionDetector getInstance(Context context) {
        // Only the application context is kept, so the activity passed in is not held.
        return new ConnectionDetector(context.getApplicationContext());
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // With no active network the info is null, which gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
