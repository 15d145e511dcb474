/*
 * Tests the licence step that ends registration. A licence search looks the licence up on the test
 * server and fills the owner's name and date of birth. Submitting registers the driver with every
 * value carried in from the earlier screens, shows the welcome alert, stores the session and opens
 * the dashboard. An unknown licence leaves the fields empty. A refused, unreachable or offline
 * registration opens no dashboard and stores no session id.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PersonalDocumentTest extends AppTestBase {

    @Test
    public void theLicenceFillsTheNameAndTheDriverIsRegisteredWithEveryField() throws Exception {
        String mobile = newMobile();
        // Marks this mobile's code as verified so the server will accept the registration.
        verifiedToken(mobile);
        // The intent carries what the earlier screens collected; the extra "id" of "2" is what the
        // server later holds as skill.
        Intent intent = new Intent(app, PersonalDocument.class).putExtra("account", "20304050").putExtra("bankId", "2")
                .putExtra("password", "Secret#123").putExtra("firstname", "Kwame").putExtra("lastname", "Mensah")
                .putExtra("country", "1").putExtra("state", "1").putExtra("city", "Accra").putExtra("street", "Oxford Street 12")
                .putExtra("zip", "00233").putExtra("email", mobile + "@mail.test").putExtra("language", "2")
                .putExtra("degreeName", "3").putExtra("nationalid", "GHA12345678").putExtra("id", "2");
        PersonalDocument activity = Robolectric.buildActivity(PersonalDocument.class, intent).setup().get();
        EditText licence = activity.findViewById(R.id.etSearch);

        // "GHA12" is too short for the search, while the twelve-character "GHA123456789" is found.
        licence.setText("GHA12");
        activity.findViewById(R.id.search).performClick();
        assertEquals("Please enter a valid driving license ", awaitAlert());
        licence.setText("GHA123456789");
        activity.findViewById(R.id.search).performClick();
        TextView dateOfBirth = activity.findViewById(R.id.textview_date_of_birth_text);
        // The lookup answers asynchronously, so the test waits for the date of birth to appear.
        await(() -> dateOfBirth.getText().length() > 0);
        assertEquals("1985-04-12", dateOfBirth.getText().toString());
        assertEquals("Kwame", ((TextView) activity.findViewById(R.id.textview_firstname_text)).getText().toString());

        // At submit, thirteen characters fail with the form's driving-licence error, not the
        // search's.
        licence.setText("GHA1234567890");
        activity.findViewById(R.id.button_bank_details).performClick();
        assertEquals(app.getString(R.string.err_msg_driving_license), awaitAlert());
        licence.setText("GHA123456789");
        activity.findViewById(R.id.button_bank_details).performClick();

        assertEquals("Thank you for registering with Brightway. An email has been sent to you. Kindly read and contact us should you have any question.", awaitAlert());
        awaitStarted(DashboardActivity.class);
        String id = session.getUserDetails().get("id");
        JSONObject driver = server.drivers.get(id);
        // The server's record is expected to carry the verified mobile, the licence, the account
        // and the skill.
        assertEquals(mobile, driver.getString("mobile"));
        assertEquals("GHA123456789", driver.getString("licence"));
        assertEquals("20304050", driver.getString("account"));
        assertEquals("2", driver.getString("skill"));
        assertEquals("Kwame", session.getUserDetails().get("firstname"));
    }

    @Test
    public void aLicenceTheServerDoesNotKnowLeavesTheFieldsEmpty() throws Exception {
        Intent intent = new Intent(app, PersonalDocument.class).putExtra("firstname", "Kwame");
        PersonalDocument activity = Robolectric.buildActivity(PersonalDocument.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("XXX000000000");
        activity.findViewById(R.id.search).performClick();
        // "Not Found" is toasted, and the name stays empty rather than taking the intent's first
        // name.
        awaitToast("Not Found");
        assertEquals("", ((TextView) activity.findViewById(R.id.textview_firstname_text)).getText().toString());
    }

    @Test
    public void aRegistrationThatIsRefusedOrCannotBeSentOpensNoDashboard() throws Exception {
        Intent intent = new Intent(app, PersonalDocument.class).putExtra("firstname", "Kwame");
        PersonalDocument activity = Robolectric.buildActivity(PersonalDocument.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("GHA123456789");
        // Without a verified code, the server refuses the registration as "Unauthorized".
        activity.findViewById(R.id.button_bank_details).performClick();
        awaitToast("Unauthorized");

        ApiServer.stop();
        activity.findViewById(R.id.search).performClick();
        awaitUnreachable();
        // Clearing toasts makes sure the next unreachable report comes from this submit and not
        // from the search before it.
        ShadowToast.reset();
        activity.findViewById(R.id.button_bank_details).performClick();
        awaitUnreachable();

        offline();
        activity.findViewById(R.id.button_bank_details).performClick();
        assertEquals(app.getString(R.string.noInternetAvailable), ShadowToast.getTextOfLatestToast());
        // While offline, no progress dialog is left showing, no screen starts and no session id is
        // stored.
        assertFalse(progressShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(session.getUserDetails().get("id"));
    }
}
