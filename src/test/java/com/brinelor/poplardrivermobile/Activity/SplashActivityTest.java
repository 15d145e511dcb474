/*
 * Checks how SplashActivity routes at launch and how it handles a pushed message, under
 * Robolectric. After three seconds of main-looper time, it opens sign-in, or the dashboard once a
 * session with a first name is stored. A launch extra "data" holding JSON with a "message" is
 * posted as a notification.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void routesToSignInWithoutAStoredFirstNameAndToTheDashboardWithOne() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The start is delayed on the main looper, so the test advances that looper's clock three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitStarted(SignInActivity.class);

        // A stored first name "Ama" sends the second launch to the dashboard instead.
        session.createLoginSession("1", "token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitStarted(DashboardActivity.class);
    }

    @Test
    public void aLaunchWithAMessagePostsItAsANotification() {
        Intent launch = new Intent(app, SplashActivity.class).putExtra("data", "{\"message\":\"A rider is waiting\"}");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The first posted notification carries the JSON "message" as its text.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A rider is waiting", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("my_channel_01", posted.getChannelId());
    }
}
