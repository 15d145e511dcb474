/*
 * Checks how the sign-up and code screens turn typed numbers into the form country code plus local
 * number. Sign-up accepts any local form once a country is selected. The code screen insists on
 * exactly nine digits after its code and returns null otherwise.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Spinner;

import com.brinelor.poplardrivermobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhoneNumberFormatTest extends AppTestBase {

    @Test
    public void signUpPutsTheSelectedCountrysCodeInFrontOfTheLocalNumber() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Spinner countries = activity.findViewById(R.id.spinner_country);
        await(() -> countries.getAdapter() != null);
        // Countries load asynchronously; formatting an empty string returns just the selected
        // code, so "44" shows that the selection at position 2 has taken effect.
        countries.setSelection(2);
        await(() -> "44".equals(activity.formatPhoneNumber("")));

        assertEquals("447700900123", activity.formatPhoneNumber("447700900123"));
        assertEquals("447700900123", activity.formatPhoneNumber("07700900123"));
        assertEquals("447700900123", activity.formatPhoneNumber("+447700900123"));
        // Full, leading-zero, plus-prefixed and bare local forms all become "447700900123".
        assertEquals("447700900123", activity.formatPhoneNumber("7700900123"));
    }

    @Test
    public void otpKeepsNineDigitsBehindACodeOfAnyLength() {
        Intent intent = new Intent(app, OTPActivity.class).putExtra("mobile", "44123456789").putExtra("country_code", "44");
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();

        assertEquals("44123456789", activity.formatPhoneNumber("44123456789"));
        assertEquals("44123456789", activity.formatPhoneNumber("0123456789"));
        assertEquals("44123456789", activity.formatPhoneNumber("+44123456789"));
        assertEquals("44123456789", activity.formatPhoneNumber("123456789"));
        // Rejected: a zero after the code, only eight digits after it, a "00" start, a short plus
        // number, and ten digits with no code.
        assertNull(activity.formatPhoneNumber("44012345678"));
        assertNull(activity.formatPhoneNumber("4412345678"));
        assertNull(activity.formatPhoneNumber("00123456789"));
        assertNull(activity.formatPhoneNumber("+4412345"));
        assertNull(activity.formatPhoneNumber("1234567890"));
    }
}
