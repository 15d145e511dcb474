/*
 * Tests the code-verification screen against the test server. A code is requested for a mobile
 * first, so the server has a code to compare with. A right code for an unknown number goes on to
 * registration and carries the mobile and code. A right code for a registered driver signs them
 * in, storing the session and opening the dashboard. A wrong code, an empty code or an unreachable
 * server each produce the expected alert or report. The resend control stays disabled for thirty
 * seconds, checks the edited number and then requests a fresh code.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apiserver.ApiServer;

import com.bigbangbutton.editcodeview.EditCodeView;
import com.brinelor.poplardrivermobile.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OTPActivityTest extends AppTestBase {

    private OTPActivity otpScreen(String mobile) {
        Intent intent = new Intent(app, OTPActivity.class).putExtra("mobile", mobile).putExtra("country_code", "233")
                .putExtra("manufacturer", "robolectric").putExtra("osversion", "35");
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    /**
     * Puts the code into the code view and presses verify, the step every verification test goes
     * through.
     */
    private void enterCode(OTPActivity activity, String code) {
        ((EditCodeView) activity.findViewById(R.id.edit_code)).setText(code);
        activity.findViewById(R.id.button_verify_otp).performClick();
    }

    @Test
    public void aRightCodeForANewNumberGoesOnToRegistration() throws Exception {
        String mobile = newMobile();
        // Asks the server for a code so that lastCodeFor returns the one this screen must match.
        requestedToken(mobile);
        OTPActivity activity = otpScreen(mobile);

        // Verifying with no code entered gives an alert and sends nothing.
        activity.findViewById(R.id.button_verify_otp).performClick();
        assertEquals("Please enter OTP sent to your phone number", awaitAlert());

        enterCode(activity, server.lastCodeFor(mobile));
        Intent register = awaitStarted(CreateAccountActivity.class);
        assertEquals(mobile, register.getStringExtra("mobile"));
        assertEquals(server.lastCodeFor(mobile), register.getStringExtra("code"));
    }

    @Test
    public void aKnownDriverIsSignedInAndAWrongCodeShowsTheServersText() throws Exception {
        String mobile = newMobile();
        String id = registeredDriver(mobile);
        requestedToken(mobile);
        OTPActivity activity = otpScreen(mobile);

        // Picks a code sure to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        enterCode(activity, "0000".equals(server.lastCodeFor(mobile)) ? "1111" : "0000");
        assertEquals("The verification code is wrong", awaitAlert());

        enterCode(activity, server.lastCodeFor(mobile));
        awaitStarted(DashboardActivity.class);
        assertEquals(id, session.getUserDetails().get("id"));
        assertEquals("Ama", session.getUserDetails().get("firstname"));
    }

    @Test
    public void aCodeThatCannotReachTheServerSaysSo() throws Exception {
        // The server stops only after setup, so it is the verify request that fails.
        OTPActivity activity = otpScreen("233241234567");
        ApiServer.stop();
        enterCode(activity, "1234");
        awaitUnreachable();
    }

    @Test
    public void resendIsEnabledAfterThirtySecondsAndAsksForANewCode() throws Exception {
        String mobile = newMobile();
        requestedToken(mobile);
        String firstCode = server.lastCodeFor(mobile);
        OTPActivity activity = otpScreen(mobile);
        View resend = activity.findViewById(R.id.textview_resend_code);
        assertFalse(resend.isEnabled());

        // Advancing Robolectric's clock by 31 seconds passes the thirty-second wait and enables
        // resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        // Tapping the shown number makes the number field available for editing.
        activity.findViewById(R.id.textview_phoneNumber).performClick();
        EditText phone = activity.findViewById(R.id.edittext_phone_number);
        // Swaps the three-digit country prefix for "00", a number the format check rejects with a
        // toast and no alert.
        phone.setText("00" + mobile.substring(3));
        resend.performClick();
        assertEquals(app.getString(R.string.err_msg_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(shownAlert());
        phone.setText(mobile);
        resend.performClick();
        // A valid number gives two alerts in turn: the notice that a code will be resent, then the
        // confirmation.
        assertEquals("We will resend verification code to " + mobile, awaitAlert());
        assertEquals("OTP Successfully resent", awaitAlert());

        // The code requested by the resend is the one that now verifies.
        enterCode(activity, server.lastCodeFor(mobile));
        awaitStarted(CreateAccountActivity.class);
    }
}
