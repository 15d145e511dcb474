/*
 * Drives SignUpActivity under Robolectric against the local ApiServer. The first test waits for
 * the server's country list to fill the spinner and checks that a too-short number is refused. It
 * then signs up a fresh number and follows its OTP through to the server's verify call. The second
 * test stops the server first, so the sign-up button asks for a country instead. The waits,
 * alerts, fresh number and the server, session and API handles come from AppTestBase.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppTestBase {

    @Test
    public void theServersCountriesFillTheSpinnerAndTheOtpRequestOpensTheOtpScreen() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Spinner countries = activity.findViewById(R.id.spinner_country);
        // The spinner fills asynchronously, so the test waits for an adapter and a selected item
        // before counting.
        await(() -> countries.getAdapter() != null && countries.getSelectedItem() != null);
        assertEquals(3, countries.getCount());
        TextView flag = countries.getAdapter().getView(0, null, countries).findViewById(R.id.spinner_img);
        assertEquals("\uD83C\uDDEC\uD83C\uDDED", flag.getText().toString());

        EditText phone = activity.findViewById(R.id.input_phone_number);
        // A five-character number gets the phone-number error alert.
        phone.setText("02412");
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals(app.getString(R.string.err_msg_phone_number), awaitAlert());

        String mobile = newMobile();
        // For example, if newMobile gives "233241234567", the field gets "0241234567". The alert
        // and OTP extras expect the full number back, so the activity must swap the leading 0 for
        // code 233.
        phone.setText("0" + mobile.substring(3));
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals("We will send verification code to " + mobile, awaitAlert());

        Intent otp = awaitStarted(OTPActivity.class);
        assertEquals(mobile, otp.getStringExtra("mobile"));
        assertEquals("233", otp.getStringExtra("country_code"));
        assertEquals(mobile, session.getUserDetails().get("mobile"));
        // The session holds the token of the OTP request, which the server needs to find the code.
        // No driver has registered this fresh number, so verifying answers exist false.
        String code = server.lastCodeFor(mobile);
        JSONObject verified = new JSONObject(api.verifyOtp("Bearer " + session.getUserDetails().get("token"), code).execute().body());
        assertEquals(false, verified.getBoolean("exist"));
    }

    @Test
    public void withoutTheCountryListNoCodeIsAskedFor() throws Exception {
        // With the server stopped, the country request fails and no country is selected. A
        // well-formed number then gets the select-country toast.
        ApiServer.stop();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        awaitUnreachable();
        ((EditText) activity.findViewById(R.id.input_phone_number)).setText("0241234567");
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals(app.getString(R.string.err_msg_select_country), ShadowToast.getTextOfLatestToast());
    }
}
