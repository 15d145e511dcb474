/*
 * Tests sign-in by email and password, with each attempt on a freshly built screen. A registered
 * driver's login stores the session and opens the dashboard. Empty or malformed input, refused
 * credentials and an unreachable server each produce their alert or report. Back asks before
 * exiting, and the sign-up button opens sign-up.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInActivityTest extends AppTestBase {

    /**
     * Builds a new activity for every attempt, so no field value or alert carries over from the
     * previous one.
     */
    private SignInActivity signIn(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        return activity;
    }

    @Test
    public void signingInStoresTheSessionAndOpensTheDashboard() throws Exception {
        String mobile = newMobile();
        String id = registeredDriver(mobile);

        // Uses the address and password the registered driver is expected to have.
        signIn(mobile + "@mail.test", "Secret#123");

        awaitStarted(DashboardActivity.class);
        assertEquals(id, session.getUserDetails().get("id"));
        assertEquals("Ama", session.getUserDetails().get("firstname"));
        assertNotNull(session.getUserDetails().get("token"));
    }

    @Test
    public void badInputIsAlertedAndARefusedOrUnreachableLoginIsShown() throws Exception {
        // Empty email, malformed email and a blank password are each caught with an alert before
        // any request is sent.
        signIn("", "Secret#123");
        assertEquals(app.getString(R.string.err_msg_email), awaitAlert());
        signIn("not-an-email", "Secret#123");
        assertEquals(app.getString(R.string.err_msg_email), awaitAlert());
        signIn("ama@mail.test", "  ");
        assertEquals(app.getString(R.string.err_msg_password), awaitAlert());

        signIn("nobody@mail.test", "wrong");
        // Unknown credentials bring back the server's message.
        assertEquals("The email or password is wrong", awaitAlert());

        ApiServer.stop();
        signIn("ama@mail.test", "Secret#123");
        awaitUnreachable();
    }

    @Test
    public void backAsksBeforeLeavingAndSignUpOpensSignUp() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.onBackPressed();
        // Back shows the exit question, and the activity is then finishing.
        assertEquals("Do you want to exit application", awaitAlert());
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.button_sign_up).performClick();
        awaitStarted(SignUpActivity.class);
    }
}
