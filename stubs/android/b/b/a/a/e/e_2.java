package b.b.a.a.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (a device service), under the short name
 * the app calls it by. The stand-in services in stubs/ are always there, so c answers 0 (available).
 */
public class e_2 {

    /** The availability result: 0 when the services are there. */
    public static int c(Context context) {
        return 0;
    }

    /** Whether the user can mend the error by a dialog. */
    public static boolean b(int errorCode) {
        return errorCode != 0;
    }

    /** The error dialog for a result that is not 0. */
    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ")")
                .create();
    }
}
