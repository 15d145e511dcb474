/*
 * Opens ConnectActivity with the extras a ride-request notification carries. It checks that the
 * request's body is shown, that it is stored as a notification unless "notify" is set, and that
 * the map centres on the device's location. Accept must post the driver id, "1" and the "lat,long"
 * text to the server, then show the reply and finish. Reject must open ConnectRejectActivity for a
 * result and finish on RESULT_OK. A refused or unreachable accept must leave the screen open.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectActivityTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views and map exist
     * before the test touches them.
     */
    private ConnectActivity rideRequest(Intent intent) {
        return Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
    }

    /** A ride request as a notification brings it. */
    private Intent notified(String trip) {
        return new Intent(app, ConnectActivity.class).putExtra("title", "Ride request").putExtra("body", "Pick up at Osu")
                .putExtra("trip", trip);
    }

    @Test
    public void aRideRequestIsShownKeptAndAccepted() throws Exception {
        // The accept request needs a session whose token and driver id the server knows.
        String id = signedInDriver();
        // This fix gives both the camera longitude checked below and the expected latLong
        // "5.6037,-0.187".
        locatedAt(5.6037, -0.187);
        ConnectActivity activity = rideRequest(notified("T17"));
        assertEquals("Pick up at Osu", ((TextView) activity.findViewById(R.id.ride_request)).getText().toString());
        // Robolectric gives each test a fresh application, so this request is the first stored
        // notification.
        assertEquals("T17", session.getNotifications().get(0).getTripId());
        assertEquals(-0.187, cameraOf(activity.findViewById(R.id.mapView)).target.longitude, 1e-9);

        activity.findViewById(R.id.button_connect_accept).performClick();
        assertEquals("Ride T17 accepted", awaitAlert());
        assertTrue(activity.isFinishing());
        // The server records each answer in order, so the last one belongs to this click.
        JSONObject answer = server.rideAnswers.get(server.rideAnswers.size() - 1);
        assertEquals(id, answer.getString("driver"));
        assertEquals("1", answer.getString("ok"));
        assertEquals("5.6037,-0.187", answer.getString("latLong"));
    }

    @Test
    public void aReopenedRequestIsNotKeptAgainAndRejectOpensTheReasons() throws Exception {
        // A request reopened with notify "yes" is not stored again, so the list stays empty.
        ConnectActivity activity = rideRequest(notified("T18").putExtra("notify", "yes"));
        assertEquals(0, session.getNotifications().size());

        activity.findViewById(R.id.button_connect_reject).performClick();
        // Reject starts the reasons screen for a result, so the intent is taken from the pending
        // results, carrying the trip id.
        Intent reject = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConnectRejectActivity.class.getName(), reject.getComponent().getClassName());
        assertEquals("T18", reject.getStringExtra("tripId"));
        // Passing RESULT_OK back is what makes the request screen finish.
        shadowOf(activity).receiveResult(reject, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedOrUnreachableAcceptIsShownAndTheScreenStays() throws Exception {
        // Driver id "404" and "stale-token" are not known to the server, which refuses and gives
        // the message the alert shows.
        session.createLoginSession("404", "stale-token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        ConnectActivity activity = rideRequest(notified("T19"));
        activity.findViewById(R.id.button_connect_accept).performClick();
        assertEquals("Unknown token: sign in again", awaitAlert());

        // After the refusal the screen is still open, so the same button is pressed again, this
        // time with no server, and a toast is expected instead of an alert.
        ApiServer.stop();
        activity.findViewById(R.id.button_connect_accept).performClick();
        awaitUnreachable();
        assertFalse(activity.isFinishing());
    }
}
