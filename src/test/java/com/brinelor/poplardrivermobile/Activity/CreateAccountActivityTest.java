/*
 * Exercises the registration form that follows phone verification, opened with a verified mobile
 * and code. One test fills every field and expects BankDetailsActivity to start with the typed
 * values. Its spinner choices arrive there as ids rather than positions. Another test submits
 * repeatedly and expects exactly one alert per submit, naming the first failing field in form
 * order. With every field valid but the network off, it expects only a toast and no next screen. A
 * third test stops the server before the screen loads and expects the unreachable report.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateAccountActivityTest extends AppTestBase {

    /**
     * The skill list is filled after setup, so the helper waits until the spinner has an adapter;
     * selecting a skill before then would have nothing to pick.
     */
    private CreateAccountActivity form() throws Exception {
        Intent intent = new Intent(app, CreateAccountActivity.class).putExtra("mobile", "233241234567").putExtra("code", "1234");
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        Spinner skills = activity.findViewById(R.id.spinner_skill);
        await(() -> skills.getAdapter() != null);
        return activity;
    }

    private static void type(CreateAccountActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Clicks register and returns the text of the next alert, for the steps where a check is
     * expected to stop the form.
     */
    private String submit(CreateAccountActivity activity) throws Exception {
        activity.findViewById(R.id.button_register).performClick();
        return awaitAlert();
    }

    @Test
    public void aFilledFormGoesOnToBankDetailsWithItsValues() throws Exception {
        CreateAccountActivity activity = form();
        Spinner states = activity.findViewById(R.id.spinner_state);
        // The state spinner starts on a default, and the language and education lists each hold
        // three entries.
        assertEquals("Greater Accra", states.getSelectedItem());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_language)).getCount());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_education)).getCount());

        type(activity, R.id.edittext_first_name, "Kofi");
        type(activity, R.id.edittext_last_name, "Boateng");
        // State position 1 arrives on the next screen as state "2", just as skill position 1
        // arrives as "2" below.
        states.setSelection(1);
        type(activity, R.id.edittext_city, "Kumasi");
        type(activity, R.id.edittext_street, "Prempeh Street 7");
        type(activity, R.id.edittext_zip, "00233");
        type(activity, R.id.edittext_email, "kofi@mail.test");
        type(activity, R.id.edittext_nationalId, "GHA12345678");
        type(activity, R.id.edittext_password, "Secret#123");
        ((Spinner) activity.findViewById(R.id.spinner_skill)).setSelection(1);
        // Lets the spinner selections settle before the register click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_register).performClick();

        Intent bank = awaitStarted(BankDetailsActivity.class);
        assertEquals("Kofi", bank.getStringExtra("firstname"));
        // No country is chosen here, yet "1" is expected, so the form supplies its own country
        // value.
        assertEquals("1", bank.getStringExtra("country"));
        assertEquals("2", bank.getStringExtra("state"));
        assertEquals("233241234567", bank.getStringExtra("mobile"));
        assertEquals("kofi@mail.test", bank.getStringExtra("email"));
        assertEquals("Secret#123", bank.getStringExtra("password"));
        assertEquals("2", bank.getStringExtra("skill"));
    }

    @Test
    public void checksRunInFormOrderWithOneAlertAtATimeAndThenTheConnection() throws Exception {
        CreateAccountActivity activity = form();
        // Each submit stops at the first failing check, so filling one field at a time walks the
        // error messages in form order.
        assertEquals(app.getString(R.string.err_msg_first_name), submit(activity));
        type(activity, R.id.edittext_first_name, "Kofi");
        assertEquals(app.getString(R.string.err_msg_last_name), submit(activity));
        type(activity, R.id.edittext_last_name, "Boateng");
        assertEquals(app.getString(R.string.err_msg_city), submit(activity));
        type(activity, R.id.edittext_city, "Kumasi");
        assertEquals(app.getString(R.string.err_msg_street), submit(activity));
        type(activity, R.id.edittext_street, "Prempeh Street 7");
        assertEquals(app.getString(R.string.err_msg_zip), submit(activity));
        type(activity, R.id.edittext_zip, "00233");
        assertEquals(app.getString(R.string.err_msg_email), submit(activity));
        type(activity, R.id.edittext_email, "kofi@mail.test");
        // A national id one character shorter than the accepted "GHA12345678" gets its own error.
        type(activity, R.id.edittext_nationalId, "GHA1234567");
        assertEquals(app.getString(R.string.err_msg_national_id), submit(activity));
        type(activity, R.id.edittext_nationalId, "GHA12345678");
        type(activity, R.id.edittext_password, "secret123");
        // The strength label updates as the password is typed, yet a Medium password still fails
        // the password check while "Secret#123" passes it.
        assertEquals("Medium", ((TextView) activity.findViewById(R.id.enter_password_text_verification)).getText().toString());
        assertEquals(app.getString(R.string.err_msg_password), submit(activity));

        type(activity, R.id.edittext_password, "Secret#123");
        // With every field valid, a missing network gives a toast and starts no activity.
        offline();
        activity.findViewById(R.id.button_register).performClick();
        assertEquals(app.getString(R.string.noInternetAvailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void countriesThatCannotBeFetchedSaySo() throws Exception {
        // Stopping the server before setup makes the screen's initial country request fail.
        ApiServer.stop();
        Robolectric.buildActivity(CreateAccountActivity.class, new Intent(app, CreateAccountActivity.class).putExtra("mobile", "233241234567")).setup();
        awaitUnreachable();
    }
}
