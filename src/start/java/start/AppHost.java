package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, doing the host's part and no more: it starts the driver API server stand-in on
 * loopback, launches the app in Robolectric (the Android host here) from its launcher activity,
 * lets time pass as a device would, follows each screen the app opens by itself and prints the
 * screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Intents with no component, such as a permission request, are for the device, not a screen.
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(activity, next).setup().get();
            System.out.println("Screen: " + activity.getSimpleName());
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("The app rests on " + screen.getClass().getSimpleName());
    }
}
