/*
 * Collects a bank choice, account holder name and account number, then forwards them with the
 * profile values from the launching intent to PersonalDocument. onCreate copies the incoming
 * extras into fields, wires the inputs and starts loadBanks. loadBanks fetches the banks for the
 * stored country and fills the spinner and a parallel id list by index. Pressing submit runs
 * submitDetails, which checks the spinner, then the name, then the number, and stops at the first
 * failure. It then maps the selected position back to a bank id before starting the next activity
 * and finishing this one.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsActivity extends AppCompatActivity {
    /**
     * Assigned near the end of onCreate; the account number watcher switches its background.
     */
    Button submitButton;
    private KProgressHUD progressHud;
    private Spinner bankSpinner;
    /**
     * bankId and bankName hold the last bank parsed in loadBanks, so after a load they describe
     * the final list entry, not the spinner selection.
     */
    private String bankId;
    private String bankName;
    private EditText accountNumberInput;
    private EditText accountNameInput;
        private String account;
    private String bankIdExtra;
    /**
     * bankNames and bankIds are parallel: index i of each describes the same server entry, and the
     * spinner position indexes both.
     */
    ArrayList<String> bankNames;
    ArrayList<String> bankIds;
    private String firstName;
    private String lastName;
    private String mobile;
    // Sent as "street" but never assigned
    private String address;
    private String password;
    private String country;
    private String state;
    private String city;
    private String street;
    private String  email;
        private String zip;
        private String language;
        private String degreeName;
    private String nationalId;
        /**
         * Read from the incoming "skill" extra but forwarded under the key "id".
         */
        private String skill;

    /**
     * The window is set to keep the soft keyboard visible only when requestFocus succeeds;
     * otherwise the input mode is left unchanged.
     */
    private void focusAndShowKeyboard(View view){
        if(view.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Whitespace-only input counts as empty. On failure it passes R.string.err_msg_bank_name to
     * the chained builder calls, moves focus to the name field and returns false.
     */
    private boolean validateAccountName() {
        if (accountNameInput.getText().toString().trim().isEmpty()) {
            new b.a.a.f.d_2(BankDetailsActivity.this)
                    .d("Alert")
                    .a(R.string.err_msg_bank_name)
                    .c("Ok")
                    .b(new b.a.a.f.m() {
                        @Override
                        public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                            dialog.dismiss();
                        }
                    })
                    .a(new b.a.a.f.m() {
                        @Override
                        public void a(b.a.a.f dialog, b.a.a.b_2 which) {

                        }
                    })
                    .c();

            focusAndShowKeyboard(accountNameInput);
            return false;
        }

        return true;

    }

    /**
     * The order of checks decides which error appears first: with no bank selected and both fields
     * blank, only the bank toast shows.
     */
    private void submitDetails() {
        if (!validateBankSelected()) {
            return;
        }

        if (!validateAccountName()) {
            return;
        }

        if (!validateAccountNumber()) {
            return;
        }

        // A missing connection only produces a toast; execution continues to the navigation below
        // either way.
        if (!ConnectionDetector.getInstance(BankDetailsActivity.this).isConnected())
            Toast.makeText(BankDetailsActivity.this, R.string.noInternetAvailable, Toast.LENGTH_SHORT).show();

        String selectedValue = String.valueOf(bankSpinner.getSelectedItemPosition());
        // Trimmed the same way as in validateAccountNumber, so "  123 " is sent as "123".
        account = accountNumberInput.getText().toString().trim();
        // The sent id is the server's "id" of the selected bank, as read in loadBanks.
        bankIdExtra = bankIds.get(bankSpinner.getSelectedItemPosition());
        // putExtra replaces an existing key, so keys written twice keep the later value. "street"
        // ends up holding the incoming street, and the repeated firstname, lastname and password
        // writes store the same values again.
        Intent i = new Intent(BankDetailsActivity.this, PersonalDocument.class);
        i.putExtra("account", account);
        i.putExtra("bankId", bankIdExtra);
        i.putExtra("firstname", firstName);
        i.putExtra("lastname", lastName);
        i.putExtra("street", address);
        i.putExtra("password", password);
        i.putExtra("mobile", mobile);
        i.putExtra("firstname", firstName);
        i.putExtra("lastname", lastName);
        i.putExtra("country", country);
        i.putExtra("state", state);
        i.putExtra("city", city);
        i.putExtra("street", street);
        i.putExtra("zip", zip);
        i.putExtra("email", email);
        i.putExtra("password", password);
        i.putExtra("language", language);
        i.putExtra("degreeName", degreeName);
        i.putExtra("nationalid", nationalId);
        i.putExtra("id", skill);
            // finish removes this screen, so going back from PersonalDocument does not return
            // here.
            startActivity(i);
            finish();
    }
    /**
     * Same shape as validateAccountName: trimmed emptiness fails, focus moves to the number field
     * and false is returned. Any non-blank text passes, with no digit or length check.
     */
    private boolean validateAccountNumber() {
        String num = accountNumberInput.getText().toString().trim();
        if (num.isEmpty()){
            new b.a.a.f.d_2(BankDetailsActivity.this)
                    .d("Alert")
                    .a(R.string.err_msg_bank_account_number)
                    .c("Ok")
                    .b(new b.a.a.f.m() {
                        @Override
                        public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                            dialog.dismiss();
                        }
                    })
                    .a(new b.a.a.f.m() {
                        @Override
                        public void a(b.a.a.f dialog, b.a.a.b_2 which) {

                        }
                    })
                    .c();
            focusAndShowKeyboard(accountNumberInput);
            return false;

        }
        return true;
    }
    /**
     * getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) while the spinner has no
     * adapter or an empty one, and that is the case rejected here.
     */
    private boolean validateBankSelected() {
        if (bankSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(BankDetailsActivity.this, R.string.err_msg_select_bank, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * Shows a cancellable spinner HUD, stored in progressHud so both callbacks can dismiss it,
     * then requests the banks for the country extra. On Android, Retrofit delivers onResponse and
     * onFailure on the main thread, so the spinner can be updated directly.
     */
    public void loadBanks() throws JSONException {
        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("Please wait");
        hud.setDetailsLabel("Sending Verification Code");
        hud.setCancellable(true);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        this.progressHud = hud;

        ApiClient.getClient().create(ApiService.class)
                .getBankList(country)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The body is read before the success check; for a non-2xx response
                        // Retrofit gives a null body, and the HTTP reason phrase is toasted
                        // instead.
                        String responseBody = response.body();
                        progressHud.dismiss();
                        if (!response.isSuccessful()) {
                            Toast.makeText(BankDetailsActivity.this, response.message(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d("Tag_message_body", responseBody);
                        try {
                            // Expects a top-level JSON array of objects with string fields "id"
                            // and "bankname", e.g. [{"id":"7","bankname":"X"}] gives one spinner
                            // entry "X" mapped to id "7". A missing field or a non-array body
                            // throws JSONException, caught below, and the spinner keeps its
                            // previous adapter.
                            JSONArray arrayObj = new JSONArray(responseBody);
                            // New lists are built for each response, so a reload replaces the
                            // names and ids instead of adding to them.
                            bankNames = new ArrayList<>();
                            bankIds = new ArrayList<>();
                            for (int i = 0; i < arrayObj.length(); i++) {
                                JSONObject obj = arrayObj.getJSONObject(i);
                                bankId = obj.getString("id");
                                bankName = obj.getString("bankname");
                                Log.d("countryid", bankId);
                                Log.d("countryName", bankName);
                                bankNames.add(bankName);
                                bankIds.add(bankId);
                            }
                            // The adapter wraps bankNames itself, so spinner position i matches
                            // bankIds.get(i) as read in submitDetails.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(BankDetailsActivity.this, android.R.layout.simple_spinner_item, bankNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            bankSpinner.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport failures such as no connection or a timeout arrive here
                        // instead of onResponse; only a toast is shown.
                        progressHud.dismiss();
                        Toast.makeText(BankDetailsActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        // The launching intent must carry extras; getExtras() returns null otherwise and the first
        // getString call throws.
        Bundle extras = this.getIntent().getExtras();
        firstName  = extras.getString("firstname");
        lastName  = extras.getString("lastname");
        mobile = extras.getString("mobile");
           country  = extras.getString("country");
           state  = extras.getString("state");
           city  = extras.getString("city");
        street  = extras.getString("street");
        email  = extras.getString("email");
        zip  = extras.getString("zip");
        language  = extras.getString("language");
        degreeName  = extras.getString("degreeName");
        nationalId  = extras.getString("nationalid");
        skill  = extras.getString("skill");
        password = extras.getString("password");
        Log.d("countrybank",String.valueOf(country));
        accountNameInput = (EditText) findViewById(R.id.edittext_account_name);
        accountNumberInput = (EditText) findViewById(R.id.edittext_account_number);
        accountNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes the button's look: it stays clickable with an empty field, and
                // submitDetails still validates.
                if (s.toString().length() > 0) {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                } else {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // bankSpinner must be bound before loadBanks, whose callback sets its adapter.
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank);
        try {
            loadBanks();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submitButton = (Button) findViewById(R.id.button_bank_details);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitDetails();
            }
        });
    }
}
