/*
 * Finishes a driver sign-up by collecting a driving license number, after the earlier sign-up
 * fields arrive as intent extras in onCreate. Tapping the search icon looks up the license and
 * fills in the holder's first name, last name and date of birth. Tapping the submit button checks
 * the number and connectivity, then posts every collected field as one JSON registration. A
 * successful reply that carries a driver id is saved as the login session and opens the dashboard.
 * Both network calls keep their progress HUD in the shared progressHud field, and sessionManager
 * must be set in onCreate before registration reads the "pky" token through it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;
import app.driver.core.session.SessionManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalDocument extends AppCompatActivity {
    private EditText drivingLicenseInput;
    /**
     * Most of these are set from intent extras in onCreate. mobile comes from the session,
     * drivingLicense from the input, token and firebaseToken are read fresh for each request, and
     * driverId comes from the registration reply.
     */
    private String drivingLicense, bankId, bankAccount, mobile, password, firstName, lastName, country, state, city, street, zip, email, token, firebaseToken, language, degreeName, nationalId, skill, driverId;
    /**
     * Holds the HUD shown most recently, so each callback dismisses it through this field rather
     * than through the local variable that created it.
     */
    private KProgressHUD progressHud;
    Button bankDetailsButton;
    TextView firstNameText, lastNameText, dateOfBirthText;
    private ImageView searchImage;
    private SessionManager sessionManager;


    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * The steps run in a fixed order: license check, then connectivity check, then capture of the
     * trimmed number. Each failed step returns before anything is sent.
     */
    private void submitLicenseRegistration() {
        if (!validateLicense()) {
            return;
        }
        if (!ConnectionDetector.getInstance(this).isConnected()) {
            Toast.makeText(this, R.string.noInternetAvailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // registerDriver puts drivingLicense into the request body, so it must be read from the
        // input here rather than left over from an earlier lookup.
        drivingLicense = drivingLicenseInput.getText().toString().trim();

        registerDriver();

    }

    /**
     * Returns true only for a license of exactly 12 characters. Any other input shows an alert,
     * moves focus back to the input and returns false.
     */
    private boolean validateLicense() {
        // The empty test trims the text but the length test counts it untrimmed. For example,
        // twelve spaces pass the length test and are rejected only by the empty test.
        if (drivingLicenseInput.getText().toString().trim().isEmpty() || drivingLicenseInput.length() != 12) {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(PersonalDocument.this);
            dialog.title("Alert");
            dialog.content(R.string.err_msg_driving_license);
            dialog.positiveText("Ok");
            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            });
            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {

                }
            });
            dialog.show();
            // Runs after the dialog is shown, so the input is focused and the keyboard is up once
            // the alert is dismissed.
            requestFocusAndShowKeyboard(drivingLicenseInput);
            return false;
        }

        return true;
    }

    /**
     * Sends the typed license with the stored bearer token and shows three fields from the JSON
     * reply. Views are updated only when the reply is a success and parses completely.
     */
    public void fetchLicenseDetails() {
        KProgressHUD progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Fetching license details")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // Stored in the field so the asynchronous callback below can reach and dismiss it.
        this.progressHud = progressHud;


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // A fresh session manager is created here so the lookup reads the token currently saved
        // under "token".
        sessionManager = new SessionManager(getApplicationContext());
        token = (String) sessionManager.getUserDetails().get("token");

        drivingLicense = drivingLicenseInput.getText().toString().trim();
        Log.d("drivingLicense", drivingLicense);


        Call<String> call2 = apiService.getLicenseDetails("Bearer " + token, drivingLicense);

        call2.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // response.message() is the HTTP status text. Both the error path and the success
                // path show it in a toast.
                String message_body = response.message();
                String responseMessage = response.body();

                PersonalDocument.this.progressHud.dismiss();
                Log.d("Tag_message_body", message_body);
                // On a non-2xx status only the status text is shown, and the name and date views
                // keep their previous values.
                if (!response.isSuccessful()) {
                    Toast.makeText(PersonalDocument.this, message_body, Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("responseMessage", responseMessage);
                try {
                    // Each getString throws JSONException if its key is missing, and the setText
                    // calls come after all eight reads. So a reply that lacks even "status" leaves
                    // all three views unchanged.
                    JSONObject responseBody = new JSONObject(responseMessage);
                    String number = responseBody.getString("number");
                    String firstName = responseBody.getString("firstname");
                    String lastName = responseBody.getString("lastname");
                    String dateOfBirth = responseBody.getString("dateOfBirth");
                    String state = responseBody.getString("state");
                    String city = responseBody.getString("city");
                    String street = responseBody.getString("street");
                    String status = responseBody.getString("status");

                    firstNameText.setText(firstName);
                    lastNameText.setText(lastName);
                    dateOfBirthText.setText(dateOfBirth);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached whether or not parsing succeeded, so a success toast appears even when
                // the views were not filled.
                Toast.makeText(PersonalDocument.this, message_body, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Covers cases where no HTTP reply arrived at all, such as a network error. Those
                // show the generic server-connection message instead of a status text.
                PersonalDocument.this.progressHud.dismiss();
                Toast.makeText(PersonalDocument.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the registration body from the fields gathered in onCreate plus the license, and
     * posts it with the stored bearer token. It logs the user in and moves to the dashboard only
     * when the reply holds a "driver" id.
     */
    public void registerDriver() {
        KProgressHUD progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Registration in progress")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        this.progressHud = progressHud;

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        try{

            JSONObject jsonBody = new JSONObject();

            // Read through the sessionManager created in onCreate. The reassignment further down
            // happens only after this read.
            firebaseToken = (String) sessionManager.getTokenDetails().get("pky");

            // Android's JSONObject.put removes or skips a key whose value is null, so any extra
            // missing from the launching intent is simply absent from the body.
            jsonBody.put("firstname", firstName);
            jsonBody.put("lastname", lastName);
            jsonBody.put("street", street);
            jsonBody.put("city", city);
            jsonBody.put("state", state);
            jsonBody.put("country", country);
            jsonBody.put("zip", zip);
            jsonBody.put("mobile", mobile);
            jsonBody.put("bankId", bankId);
            jsonBody.put("account", bankAccount);
            jsonBody.put("email", email);
            jsonBody.put("password", password);
            jsonBody.put("nationalid", nationalId);
            jsonBody.put("licence", drivingLicense);
            // "app" and "scope" are fixed values, not user input.
            jsonBody.put("app", "driver");
            jsonBody.put("scope", "0");
            jsonBody.put("language", language);
            jsonBody.put("degreeName", degreeName);
            // skill holds the "id" extra from onCreate and is sent back under the same "id" key.
            jsonBody.put("id", skill);
            jsonBody.put("pky", firebaseToken);

            Log.d("firstName", firstName);
            Log.d("lastName", lastName);
            Log.d("street",street);
            Log.d("city",city);
            Log.d("state",state);
            Log.d("country",country);
            Log.d("zip",zip);
            Log.d("phoneNumber",mobile);
            Log.d("bankAccountId",bankId);
            Log.d("bankAccontNumber",bankAccount);
            Log.d("email", email);
            Log.d("drivingLicense", drivingLicense);
            Log.d("firebaseToken", firebaseToken);
            Log.d("nationalId", nationalId);
            Log.d("skill", skill);

            // Replaces the session manager with a new instance before reading the bearer token.
            // The same instance is used later to write the login session.
            sessionManager = new SessionManager(getApplicationContext());
            token = (String) sessionManager.getUserDetails().get("token");





            // The body goes out as a JSON string built by toString, not as an object for the
            // client to serialize.
            Call<String> call = apiService.registerDriver("Bearer " + token, jsonBody.toString());

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message_body = response.message();
                    String body = response.body();
                    PersonalDocument.this.progressHud.dismiss();
                    Log.d("Tag_message_body", message_body);
                    // A non-2xx status shows the status text and keeps the user on this screen
                    // with the entered license.
                    if (!response.isSuccessful()) {
                        Toast.makeText(PersonalDocument.this, message_body, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("Tag_Body_body", body);
                    // If the body is not JSON or lacks "driver", nobody is registered: the message
                    // is shown and this screen stays.
                    try{
                        JSONObject bodyObject = new JSONObject(body);
                        driverId = bodyObject.getString("driver");

                    }
                    catch (JSONException e){
                        Toast.makeText(PersonalDocument.this, message_body, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Saves the driver id from the reply together with the bearer token that was
                    // sent, not a token from the reply. mobile is the value read from the session
                    // in onCreate.
                    sessionManager.createLoginSession(driverId, token, firstName, lastName, street, city, state, country, zip, mobile, email, nationalId);

                    Toast.makeText(PersonalDocument.this, message_body, Toast.LENGTH_LONG).show();

                    // The thank-you dialog is attached to this activity. The activity finishes
                    // right after starting the dashboard below.
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(PersonalDocument.this);
                    dialog.title("Thank You");
                    dialog.content("Thank you for registering with Brightway. An email has been sent to you. Kindly read and contact us should you have any question.");
                    dialog.positiveText("Ok");
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                        }
                    });
                    dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {

                        }
                    });
                    dialog.show();
                    // Reached only after driverId was parsed, because the parse failure above
                    // returns early.
                    Intent i = new Intent(PersonalDocument.this, DashboardActivity.class);
                    PersonalDocument.this.startActivity(i);
                    finish();

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    PersonalDocument.this.progressHud.dismiss();
                    Toast.makeText(PersonalDocument.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (JSONException e){
           e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects the launching intent to carry the sign-up fields as extras. getString returns
        // null for any key that is not present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_document);



        // Must be assigned before any click can reach registerDriver, which reads the "pky" token
        // through this field.
        sessionManager = new SessionManager(getApplicationContext());



        Bundle bundle = getIntent().getExtras();

        bankAccount = bundle.getString("account");
        bankId = bundle.getString("bankId");
        password = bundle.getString("password");
        firstName = bundle.getString("firstname");
        lastName = bundle.getString("lastname");
        country = bundle.getString("country");
        state = bundle.getString("state");
        city = bundle.getString("city");
        street = bundle.getString("street");
        zip = bundle.getString("zip");
        email = bundle.getString("email");
        language = bundle.getString("language");
        degreeName = bundle.getString("degreeName");
        nationalId = bundle.getString("nationalid");
        skill = bundle.getString("id");


        // A tap on this button runs the full validate-and-register path in
        // submitLicenseRegistration.
        bankDetailsButton = (Button) findViewById(R.id.button_bank_details);
        bankDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLicenseRegistration();
            }
        });

        drivingLicenseInput = (EditText) findViewById(R.id.etSearch);
        firstNameText = (TextView) findViewById(R.id.textview_firstname_text);
        lastNameText = (TextView) findViewById(R.id.textview_lastname_text);
        dateOfBirthText = (TextView) findViewById(R.id.textview_date_of_birth_text);


        // Only the button's background changes here. The button stays clickable, and
        // validateLicense still decides whether a submit goes ahead.
        drivingLicenseInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s != null) {

                    // More than 7 characters shows the active background. For example, 8
                    // characters turns it active and 7 turns it grey, even though submitting needs
                    // exactly 12.
                    if (s.toString().length() > 7) {
                        bankDetailsButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                    } else {
                        bankDetailsButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                    }
                }
            }
        });

        searchImage = (ImageView) findViewById(R.id.search);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lookup needs at least 6 trimmed characters, a looser rule than the 12
                // required to register. For example, a 6-character entry triggers
                // fetchLicenseDetails.
                if (drivingLicenseInput.getText().toString().trim().length() < 6) {
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(PersonalDocument.this);
                    dialog.title("Alert");
                    dialog.content("Please enter a valid driving license ");
                    dialog.positiveText("Ok");
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                        }
                    });
                    dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {

                        }
                    });
                    dialog.show();
                } else {

                    fetchLicenseDetails();
                }

            }

        });

        // The mobile number comes from the stored user details rather than the extras, and
        // registration sends it as "mobile".
        mobile = (String) sessionManager.getUserDetails().get("mobile");

    }
}
