/*
 * Drives the ride-rejection screen under Robolectric and checks what the test server records in
 * its list of ride answers. The screen is opened with a trip id and a location in its intent. The
 * first test picks a reason and sends it. It expects a rejection (ok "0") that carries the driver,
 * trip, reason number and location, followed by an "OK" toast and the screen finishing. The second
 * test signs in with a token the server refuses and expects the server's message in an alert.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConnectRejectActivityTest extends AppTestBase {

    /**
     * setup() creates, starts and resumes the screen before any view is touched; the trip id and
     * location put here are the values the first test later finds in the posted answer.
     */
    private ConnectRejectActivity rejectScreen() {
        Intent intent = new Intent(app, ConnectRejectActivity.class).putExtra("tripId", "T20").putExtra("loglat", "5.6,-0.18");
        return Robolectric.buildActivity(ConnectRejectActivity.class, intent).setup().get();
    }

    @Test
    public void theChosenReasonIsSentAndTheScreenCloses() throws Exception {
        String id = signedInDriver();
        ConnectRejectActivity activity = rejectScreen();
        Spinner reasons = activity.findViewById(R.id.spinner_rejectreason);
        assertEquals(5, reasons.getCount());
        // Five reasons are offered, and choosing position 3 is expected to arrive as msg 4, so the
        // reason is sent as its list position plus one.
        reasons.setSelection(3);
        // Running the queued main-looper work lets the selection settle before the click reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.dash_button_trip).performClick();

        await(activity::isFinishing);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // Reads the newest entry, which is the answer this click posted.
        JSONObject answer = server.rideAnswers.get(server.rideAnswers.size() - 1);
        assertEquals(id, answer.getString("driver"));
        assertEquals("T20", answer.getString("trip"));
        assertEquals(4, answer.getInt("msg"));
        assertEquals("0", answer.getString("ok"));
        assertEquals("5.6,-0.18", answer.getString("latLong"));
    }

    @Test
    public void aRefusedRejectionShowsTheServersText() throws Exception {
        // The server is expected to refuse this id and token pair and return the text that the
        // alert then shows.
        session.createLoginSession("404", "stale-token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        rejectScreen().findViewById(R.id.dash_button_trip).performClick();
        assertEquals("Unknown token: sign in again", awaitAlert());
    }
}
