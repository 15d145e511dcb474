package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.session.SessionManager;

import apiserver.ApiServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinelor.poplardrivermobile.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's activities under Robolectric against the API server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger drivers = new AtomicInteger();

    protected ApiServer server;
    protected Application app;
    protected SessionManager session;
    protected ApiService api;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        api = ApiClient.getClient().create(ApiService.class);
    }

    /** Runs the main looper until the condition holds, while the server's replies come back. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    protected static MaterialDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof MaterialDialog && dialogs.get(i).isShowing()) {
                return (MaterialDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** The text of the alert once one shows; it is then dismissed by its positive button. */
    protected static String awaitAlert() throws InterruptedException {
        await(() -> shownAlert() != null);
        MaterialDialog alert = shownAlert();
        String text = alert.getContentView().getText().toString();
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        return text;
    }

    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Awaits this toast, which must come with no progress HUD left showing. */
    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
    }

    /** Awaits what a request shows when the server can't be reached. */
    protected void awaitUnreachable() throws InterruptedException {
        awaitToast(app.getString(R.string.err_msg_server_connection));
    }

    /** The device loses its network connection. */
    protected void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The next activity the app starts, which must be of the given class. */
    protected Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Grants the location permission and makes the platform report a fix. */
    protected void locatedAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    protected static CameraPosition cameraOf(MapView mapView) {
        CameraPosition[] camera = new CameraPosition[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                camera[0] = map.getCameraPosition();
            }
        });
        return camera[0];
    }

    protected static String newMobile() {
        return String.format("2332%08d", drivers.incrementAndGet());
    }

    /** Asks the server for a code for the number, keeping the reply as SignUpActivity does; answers the token. */
    protected String requestedToken(String mobile) throws Exception {
        String reply = api.requestOtp(new JSONObject().put("mobile", mobile).toString()).execute().body();
        session.storeVerificationResponse(reply, mobile);
        return new JSONObject(reply).getString("token");
    }

    /** A token whose code was given back to the server. */
    protected String verifiedToken(String mobile) throws Exception {
        String token = requestedToken(mobile);
        api.verifyOtp("Bearer " + token, server.lastCodeFor(mobile)).execute();
        return token;
    }

    /** A driver registered on the server with this number, as email number@mail.test and password Secret#123; answers the id. */
    protected String registeredDriver(String mobile) throws Exception {
        String token = verifiedToken(mobile);
        JSONObject form = new JSONObject().put("firstname", "Ama").put("lastname", "Owusu").put("email", mobile + "@mail.test")
                .put("password", "Secret#123");
        return new JSONObject(api.registerDriver("Bearer " + token, form.toString()).execute().body()).getString("driver");
    }

    /** A registered driver signed in on the app; answers the driver's id. */
    protected String signedInDriver() throws Exception {
        String mobile = newMobile();
        String id = registeredDriver(mobile);
        JSONObject login = new JSONObject(api.login("Bearer null",
                new JSONObject().put("email", mobile + "@mail.test").put("password", "Secret#123").toString()).execute().body());
        session.createLoginSession(id, login.getString("token"), "Ama", "Owusu", "", "", "", "", "", mobile, mobile + "@mail.test", "");
        return id;
    }
}
