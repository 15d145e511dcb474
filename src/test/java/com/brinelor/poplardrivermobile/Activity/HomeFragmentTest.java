/*
 * Checks the dashboard's home view: a map centred on the current fix, an online switch, and a
 * start/end trip button that talk to the test server. The status label moves between OFFLINE,
 * ONLINE and IN TRIP as the switch and trips change. A full trip cycle leaves a successful trip
 * whose destination is the fix. The other tests use a token the server refuses, or a stopped
 * server. In those cases the button text and the stored online status must stay as they were, and
 * the refusal or unreachable report must be shown.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.TextView;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void theMapCentresOnTheFixAndTheSwitchAndTripButtonTalkToTheServer() throws Exception {
        String id = signedInDriver();
        // The fix is set before the activity is built, so the map's first camera position already
        // uses it.
        locatedAt(5.6037, -0.187);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(5.6037, cameraOf(activity.findViewById(R.id.mapView)).target.latitude, 1e-9);

        Button trip = activity.findViewById(R.id.dash_button_trip);
        TextView status = activity.findViewById(R.id.status_fragment_button);
        assertEquals("OFFLINE", status.getText().toString());
        // While offline, the trip button only toasts and sends nothing.
        trip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You are OFFLINE", ShadowToast.getTextOfLatestToast());

        ((SwitchCompat) activity.findViewById(R.id.switch_button)).setChecked(true);
        // Switching on is sent to the server, and the label changes once it answers; the server
        // then records state "1".
        await(() -> status.getText().toString().equals("ONLINE"));
        assertEquals("1", server.drivers.get(id).getString("state"));

        trip.performClick();
        // Starting a trip first asks for confirmation; the button then reads END A TRIP and the
        // status reads IN TRIP.
        assertEquals("Do you want to continue?", awaitAlert());
        await(() -> trip.getText().toString().equals("END A TRIP"));
        assertEquals("IN TRIP", status.getText().toString());
        trip.performClick();
        awaitAlert();
        await(() -> trip.getText().toString().equals("START A TRIP"));
        assertEquals("ONLINE", status.getText().toString());
        JSONObject kept = server.drivers.get(id).getJSONArray("trips").getJSONObject(0);
        // The ended trip's destination is the fix as text, "5.6037,-0.187".
        assertEquals("5.6037,-0.187", kept.getString("destination"));
        assertEquals("success", kept.getString("status"));
    }

    @Test
    public void aStoredOnlineStatusIsShownAndRefusedChangesAndTripsAreShownAndKeepIt() throws Exception {
        session.createLoginSession("404", "stale-token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        // A stored status of "1" makes the switch start checked and the label read ONLINE without
        // asking the server.
        session.setOnlineStatus("1");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SwitchCompat onlineSwitch = activity.findViewById(R.id.switch_button);
        assertTrue(onlineSwitch.isChecked());
        assertEquals("ONLINE", ((TextView) activity.findViewById(R.id.status_fragment_button)).getText().toString());

        Button trip = activity.findViewById(R.id.dash_button_trip);
        trip.performClick();
        awaitAlert();
        // The refused trip leaves the button on START A TRIP.
        awaitToast("Unauthorized");
        assertEquals("START A TRIP", trip.getText().toString());

        onlineSwitch.setChecked(false);
        // The refused switch-off shows the server's text and keeps the stored status at "1".
        assertEquals("Unknown token: sign in again", awaitAlert());
        assertEquals("1", session.getOnlineStatus());
    }

    @Test
    public void aSwitchOrTripThatCannotReachTheServerSaysSo() throws Exception {
        session.createLoginSession("404", "stale-token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        session.setOnlineStatus("1");
        // Stopped before the screen exists, so every request from it fails.
        ApiServer.stop();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.dash_button_trip).performClick();
        awaitAlert();
        awaitUnreachable();

        ((SwitchCompat) activity.findViewById(R.id.switch_button)).setChecked(false);
        // "Switch is off" is toasted at once, before the request fails, and the stored status
        // still stays "1".
        assertEquals("Switch is off", ShadowToast.getTextOfLatestToast());
        awaitUnreachable();
        assertEquals("1", session.getOnlineStatus());
    }
}
