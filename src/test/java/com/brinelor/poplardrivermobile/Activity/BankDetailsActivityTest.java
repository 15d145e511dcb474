/*
 * Drives BankDetailsActivity, started with sign-up extras, against the local ApiServer. It checks
 * that the country's banks load into the spinner, that the form asks first for the account name
 * and then for the number, and that PersonalDocument receives the chosen bank's id, the account
 * and the carried-forward extras. A second case stops the server and expects the unreachable
 * toast.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import apiserver.ApiServer;

import com.brinelor.poplardrivermobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BankDetailsActivityTest extends AppTestBase {

    @Test
    public void theCountrysBanksAreOfferedAndTheDetailsGoOnWithEverything() throws Exception {
        // The country extra picks which bank list the server sends, and the skill extra must come
        // out as "id" on the next screen.
        Intent intent = new Intent(app, BankDetailsActivity.class).putExtra("firstname", "Kofi").putExtra("country", "3")
                .putExtra("street", "Park Row 3").putExtra("skill", "2").putExtra("mobile", "447700900123");
        BankDetailsActivity activity = Robolectric.buildActivity(BankDetailsActivity.class, intent).setup().get();
        Spinner banks = activity.findViewById(R.id.spinner_bank);
        // The spinner has no adapter until the server's reply has been handled on the main looper.
        await(() -> banks.getAdapter() != null);
        assertEquals("Barclays", banks.getSelectedItem());

        activity.findViewById(R.id.button_bank_details).performClick();
        // awaitAlert also dismisses the alert, so the next click can raise a new one.
        assertEquals(app.getString(R.string.err_msg_bank_name), awaitAlert());
        ((EditText) activity.findViewById(R.id.edittext_account_name)).setText("Kofi Boateng");
        activity.findViewById(R.id.button_bank_details).performClick();
        assertEquals(app.getString(R.string.err_msg_bank_account_number), awaitAlert());
        ((EditText) activity.findViewById(R.id.edittext_account_number)).setText("20304050");
        // The id asserted below, "8", is whatever the server's reply gives for the entry at
        // position 2.
        banks.setSelection(2);
        activity.findViewById(R.id.button_bank_details).performClick();

        Intent document = awaitStarted(PersonalDocument.class);
        assertEquals("8", document.getStringExtra("bankId"));
        assertEquals("20304050", document.getStringExtra("account"));
        assertEquals("Kofi", document.getStringExtra("firstname"));
        assertEquals("3", document.getStringExtra("country"));
        assertEquals("Park Row 3", document.getStringExtra("street"));
        assertEquals("2", document.getStringExtra("id"));
    }

    @Test
    public void aBankListThatCannotBeFetchedSaysSo() throws Exception {
        // With the server down, the request fails without a reply, and awaitUnreachable also
        // checks that no progress HUD is left showing.
        ApiServer.stop();
        Robolectric.buildActivity(BankDetailsActivity.class, new Intent(app, BankDetailsActivity.class).putExtra("country", "1")).setup();
        awaitUnreachable();
    }
}
