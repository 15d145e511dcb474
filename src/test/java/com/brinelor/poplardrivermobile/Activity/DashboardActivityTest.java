/*
 * Checks the two lists reached from the dashboard menu. The notifications list shows notifications
 * stored in the session. Tapping one with a trip id opens ConnectActivity, and tapping one without
 * a trip id toasts its body. The trips list shows the driver's trips as the server recorded them,
 * with a green "success" or red "failed" status. The row helper forces a layout so list rows exist
 * to be read and clicked.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.model.NotificationItem;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardActivityTest extends AppTestBase {

    /**
     * Robolectric gives the list no size of its own; measuring and laying it out at 480×800 makes
     * it bind view holders, so a visible position returns a row instead of null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void keptNotificationsAreListedAndOpenTheRideOrShowTheirBody() throws Exception {
        session.createLoginSession("7", "token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        // Only this notification has a trip id, which decides whether a tap opens the ride or
        // shows a toast.
        NotificationItem ride = new NotificationItem("Ride request", "Pick up at Osu", "Mon 09:00");
        ride.setTripId("T21");
        session.addNotification(app, ride);
        session.addNotification(app, new NotificationItem("News", "Fares rise on Monday", "Mon 10:00"));
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // Menu item 2 opens the stored notifications and item 3 the trips.
        shadowOf(activity).clickMenuItem(2);
        RecyclerView list = activity.findViewById(R.id.list);
        // Both notifications are listed, in the order they were added.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ride request", text(row(list, 0), R.id.textviewMessageTitle));

        row(list, 0).performClick();
        // The ride opens ConnectActivity with its trip id and notify set to "yes".
        Intent connect = awaitStarted(ConnectActivity.class);
        assertEquals("T21", connect.getStringExtra("tripId"));
        assertEquals("yes", connect.getStringExtra("notify"));
        row(list, 1).performClick();
        // The toast is posted, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fares rise on Monday", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDriversTripsAreListedWithAGreenOrRedStatus() throws Exception {
        String id = signedInDriver();
        String auth = "Bearer " + session.getUserDetails().get("token");
        // Start, end at 5.65,-0.16, then start again; after the state drops to "0", the test
        // expects two trips, the ended one as success and the one still open as failed.
        for (String[] step : new String[][]{{"START A TRIP", "5.6037,-0.187"}, {"END A TRIP", "5.6500,-0.1600"}, {"START A TRIP", "5.65,-0.16"}}) {
            api.startTrip(auth, new JSONObject().put("driver", id).put("latLong", step[1]).put("start", step[0]).toString()).execute();
        }
        api.updateDriverState(auth, new JSONObject().put("driver", id).put("latLong", "5.65,-0.16").put("state", "0").toString()).execute();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(3);
        RecyclerView list = activity.findViewById(R.id.list);
        // The trips arrive asynchronously, so the test waits for exactly two rows.
        await(() -> list.getAdapter().getItemCount() == 2);
        View success = row(list, 0);
        assertEquals("5.6500,-0.1600", text(success, R.id.textview_destination_text));
        // Date and amount are set by the server, so they are compared with its stored record
        // instead of fixed values.
        JSONObject kept = server.drivers.get(id).getJSONArray("trips").getJSONObject(0);
        assertEquals(kept.getString("dateTime"), text(success, R.id.textview_date_time));
        assertEquals(kept.getString("amount"), text(success, R.id.textview_amount_text));
        assertEquals("success", text(success, R.id.textview_status));
        // A successful trip's status is green (#2E7D32) and a failed one's is red (#C62828).
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) success.findViewById(R.id.textview_status)).getCurrentTextColor());
        View failed = row(list, 1);
        assertEquals("failed", text(failed, R.id.textview_status));
        assertEquals(Color.parseColor("#C62828"), ((TextView) failed.findViewById(R.id.textview_status)).getCurrentTextColor());
    }
}
