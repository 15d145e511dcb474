/*
 * Collects a new account's profile on one screen, fills its country, state, language, education
 * and skill spinners from two network calls, and passes the checked entries on to
 * BankDetailsActivity. onCreate binds the views, wires the listeners and starts loadCountries. Any
 * country selection then runs loadStates, whose single response feeds the state, language,
 * education and skill spinners and the saved reject message. The register button runs
 * submitRegistration, which stops at the first failing validator, checks connectivity, and then
 * copies the text fields and 1-based spinner positions into the next screen's intent.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import app.adapter.FlagSpinnerAdapter;
import app.model.CountryItem;
import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;
import app.driver.core.session.SessionManager;

import b.a.a.f;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity {
    private EditText firstNameInput, lastNameInput, cityInput, streetInput, zipInput, passwordInput, emailInput, nationalIdInput;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private Spinner languageSpinner, educationSpinner, skillSpinner;
    private TextView passwordStrengthLabel;
    private TextView policyLink, termsLink;

    private String firstName;
    private String lastName;
    private String degreeName;
    private String nationalId;
    Button registerButton;

    String skillName;
    ArrayList<String> stateNames;
    private String statePosition;
    private  String countryPosition;
    /**
     * Session storage built in onCreate from the application context; handleRejectMessage writes
     * to it.
     */
    private SessionManager preferences;
    /**
     * Holds the most recently shown loading indicator, so each network callback can dismiss it
     * from outside the method that created it.
     */
    private KProgressHUD progressHud;

    /**
     * This field and the three below are overwritten for every country parsed, so after
     * loadCountries they hold the last entry's values; the per-row data lives in the CountryItem
     * objects in countries.
     */
    private int countryApiId;
    private String countryName;
    private String telephoneCode;
    private String flagImageUrl;

    private String stateApiId;
    private String stateName;
    private String stateCode;

    private String city;
    private String street;
    private String zip;
    private String email;
    private String password;
    private String languagePosition;
    private String languageId;
    private String languageName;
    ArrayList<String> languageNames;
    private String educationId;
    private String educationPosition;
    /**
     * Phone number taken from the launching intent's "mobile" extra in onCreate and forwarded
     * unchanged to the next screen.
     */
    private String mobile = null;
    ArrayList<String> degreeNames;
    ArrayList<String> skillNames;
    /**
     * Rebuilt on each countries response and handed to FlagSpinnerAdapter, so the country
     * spinner's rows follow this list's order.
     */
    ArrayList<CountryItem> countries;
    private String skillId;
    private String skillPosition;



    /**
     * The keyboard is forced visible only when the view actually accepted focus; if requestFocus
     * returns false, the soft input mode is left as it was.
     */
    private void focusField(View field) {
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validators run in on-screen order and the method returns at the first failure, so the user
     * sees one message at a time. Each text validator also moves focus to its own field.
     */
    private void submitRegistration() {

        if (!validateFirstName()) {
            return;
        }

        if (!validateLastName()) {
            return;
        }

        if (!validateCountry()) {
            return;

        }
        if (!validateState()) {
            return;

        }
        if (!validateCity()) {
            return;

        }
        if (!validateStreet()) {
            return;

        }
        if (!validateZip()) {
            return;

        }
        if (!validateEmail()) {
            return;

        }


        if (!validateNationalId()) {
            return;

        }
        if (!validatePassword()) {
            return;

        }
        // Connectivity is checked only after every field passes, so an offline user still gets the
        // field errors first.
        if (!ConnectionDetector.getInstance(this).isConnected()) {
            Toast.makeText(this, R.string.noInternetAvailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Values are read again here rather than taken from onCreate, so they reflect what the
        // user entered by the time register is pressed.
        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();
        // Spinner selections are sent as 1-based positions
        countryPosition = String.valueOf(countrySpinner.getSelectedItemPosition() + 1);
        statePosition = String.valueOf(stateSpinner.getSelectedItemPosition() + 1);
        city = cityInput.getText().toString().trim();
        street = streetInput.getText().toString().trim();
        zip = zipInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        languagePosition = String.valueOf(languageSpinner.getSelectedItemPosition() + 1);
        educationPosition = String.valueOf(educationSpinner.getSelectedItemPosition() + 1);
        nationalId = nationalIdInput.getText().toString().trim();
        skillPosition = String.valueOf(skillSpinner.getSelectedItemPosition() + 1);


        Log.d("firstName", firstName);
        Log.d("lastName", lastName);
        Log.d("country", countryPosition);
        Log.d("state", statePosition);
        Log.d("city", city);
        Log.d("street", street);
        Log.d("zip", zip);
        Log.d("email", email);
        Log.d("skill",skillPosition);

        // Every value travels as a String extra. Spinner fields hold positions, not ids or names:
        // for example, a third-row language is sent as "3".
        Intent intent = new Intent(this, BankDetailsActivity.class);
        intent.putExtra("firstname", firstName);
        intent.putExtra("lastname", lastName);
        intent.putExtra("country", countryPosition);
        intent.putExtra("state", statePosition);
        intent.putExtra("city", city);
        intent.putExtra("street", street);
        intent.putExtra("zip", zip);
        intent.putExtra("password", password);
        intent.putExtra("email", email);
        // This is null if the launching intent carried no "mobile" value.
        intent.putExtra("mobile", mobile);
        intent.putExtra("language", languagePosition);
        // The "degreeName" key carries the education spinner's 1-based position, not a degree
        // name.
        intent.putExtra("degreeName", educationPosition);
        intent.putExtra("nationalid", nationalId);
        intent.putExtra("skill",skillPosition);
        startActivity(intent);
        // Closes this screen once the next one has been started.
        finish();
    }

    /**
     * Fails on empty or whitespace-only input: "  " trims to "" and is rejected.
     */
    private boolean validateCity() {
        if (cityInput.getText().toString().trim().isEmpty()) {


            // Uses the same builder sequence as every text validator here: "Alert", the field's
            // error string resource and "Ok" are passed in, then two f.m callbacks are set (the
            // first calls dismiss, the second does nothing), and c() is called last.
            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_city);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            // Focus is requested after the builder call, so the keyboard opens on the field that
            // failed.
            focusField(cityInput);
            return false;
        }

        return true;
    }

    /**
     * getSelectedItemPosition returns -1 when the spinner has no selection, for example before
     * loadCountries has filled it. Such a case shows a toast rather than the dialog the text
     * fields use.
     */
    private boolean validateCountry() {

        if (countrySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(
                    this, R.string.err_msg_select_country,
                    Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Only checks for a non-empty trimmed value; no address format is checked here.
     */
    private boolean validateEmail() {
        if (emailInput.getText().toString().trim().isEmpty()) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_email);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(emailInput);
            return false;
        }

        return true;
    }


    /**
     * Runs first in submitRegistration, so an empty first name is reported before any other field.
     */
    private boolean validateFirstName() {
        if (firstNameInput.getText().toString().trim().isEmpty()) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_first_name);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(firstNameInput);
            return false;
        }

        return true;
    }

    /**
     * Rejects a last name that is empty after trimming, with the same dialog-and-focus flow as the
     * other text fields.
     */
    private boolean validateLastName() {
        if (lastNameInput.getText().toString().trim().isEmpty()) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_last_name);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(lastNameInput);
            return false;
        }

        return true;
    }

    /**
     * Accepts exactly 11 characters after trimming. For example, " 12345678901 " passes with
     * length 11, while a 10-character value fails. The isEmpty test is already covered by the
     * length test, since an empty value has length 0.
     */
    private boolean validateNationalId() {
        if (nationalIdInput.getText().toString().trim().isEmpty() || nationalIdInput.getText().toString().trim().length() != 11) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_national_id);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(nationalIdInput);
            return false;
        }

        return true;
    }

    private boolean validatePassword() {
        // Emptiness is tested on the trimmed text, but the 8-character minimum uses the raw field
        // length, spaces included. The value must also have made updatePasswordStrength set the
        // label to exactly "Very Strong", so the label text shown acts as the final gate.
        if (passwordInput.getText().toString().trim().isEmpty() || passwordInput.length() < 8 || !passwordStrengthLabel.getText().toString().equals("Very Strong")) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_password);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(passwordInput);
            return false;
        }

        return true;
    }

    /**
     * Like validateCountry, this passes whenever any row is selected, and -1 means the state list
     * is empty or not loaded yet.
     */
    private boolean validateState() {

        if (stateSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(
                    this, R.string.err_msg_select_state,
                    Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Rejects a street value that is empty after trimming.
     */
    private boolean validateStreet() {
        if (streetInput.getText().toString().trim().isEmpty()) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_street);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(streetInput);
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked; any non-blank postal code passes.
     */
    private boolean validateZip() {
        if (zipInput.getText().toString().trim().isEmpty() ) {

            f.d_2 dialog = new f.d_2(this);
            dialog.d("Alert");
            dialog.a(R.string.err_msg_zip);
            dialog.c("Ok");
            dialog.b(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {
                    dialog.dismiss();
                }
            });
            dialog.a(new f.m() {
                @Override
                public void a(f dialog, b.a.a.b_2 which) {

                }
            });

            dialog.c();

            focusField(zipInput);
            return false;
        }

        return true;
    }


    /**
     * Called from the states callback with the full response body. It builds the education spinner
     * from the "decree" array inside the top-level object.
     */
    public void loadDegrees(String response) {
        final JSONArray degreeArray;
        try {
            degreeArray = new JSONObject(response).getJSONArray("decree");


            degreeNames = new ArrayList<>();
            for (int i = 0; i < degreeArray.length(); i++) {
                JSONObject childObj = degreeArray.getJSONObject(i);
                // educationId and degreeName are overwritten on each pass, so only the last
                // entry's values remain in them afterwards; the spinner uses the names list alone.
                educationId = childObj.getString("id");
                degreeName = childObj.getString("degreeName");

                Log.d("educationId", educationId);
                Log.d("educationDescription", degreeName);
                degreeNames.add(degreeName);

            }


            // The spinner is replaced only when parsing completes. A missing "decree" key throws
            // before this point and leaves the previous adapter in place.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, degreeNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            educationSpinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the language spinner from the "lang" array of the states response; each entry must
     * have "id" and "language" strings, or parsing stops at the first bad entry.
     */
    public void loadLanguages(String response) {

        final JSONArray langArray;
        try {
            langArray = new JSONObject(response).getJSONArray("lang");


            languageNames = new ArrayList<>();
            for (int i = 0; i < langArray.length(); i++) {
                JSONObject childObj = langArray.getJSONObject(i);
                languageId = childObj.getString("id");
                languageName = childObj.getString("language");

                Log.d("languageId", languageId);
                Log.d("languageName", languageName);
                languageNames.add(languageName);

            }


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languageNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

        /**
         * Fills the skill spinner from the "skill" array, reading "id" and "skillName" from each
         * entry. As with the other loaders, any JSONException leaves the spinner unchanged.
         */
        public void loadSkills(String response) {

            JSONArray skillArray = null;
            try {
                skillArray = new JSONObject(response).getJSONArray("skill");


                skillNames = new ArrayList<String>();
                for (int i = 0; i < skillArray.length(); i++) {
                    JSONObject childObj = skillArray.getJSONObject(i);
                    skillId = childObj.getString("id");
                     skillName = childObj.getString("skillName");

                    Log.d("skillId", skillId);
                    Log.d("skillDescription", skillName);
                    skillNames.add(skillName);

                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, skillNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                skillSpinner.setAdapter(adapter);

            } catch (JSONException e) {

                e.printStackTrace();

            }
        }


    /**
     * Stores the entire states response body, not an extracted field, through
     * SessionManager.saveRejectMessage.
     */
    public void handleRejectMessage(String response) {
        Log.d("Fragment", "getRejectMsg: " + response);
        preferences.saveRejectMessage(response);

    }


    /**
     * Shows a cancellable indicator, then requests the country list asynchronously. The callback
     * fills countries and replaces the country spinner's adapter.
     */
    public void loadCountries() {

        KProgressHUD progressHud;
        progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("Please wait");
        progressHud.setDetailsLabel("Getting available countries");
        progressHud.setCancellable(true);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        // Published to the field because the anonymous callback below dismisses the indicator
        // through it.
        this.progressHud = progressHud;

        // A new service is created from ApiClient's client on each call; the body is read as a raw
        // String and parsed by hand below.
        Call<String> call = ApiClient.getClient().create(ApiService.class).getCountries();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseBody = response.body();
                // The indicator is dismissed before the success check, so it closes on both good
                // and error responses.
                CreateAccountActivity.this.progressHud.dismiss();
                // A non-2xx response shows the HTTP status message, and the spinner keeps its
                // previous adapter.
                if (!response.isSuccessful()) {
                    Toast.makeText(CreateAccountActivity.this, response.message(), Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("Tag_message_body", responseBody);

                JSONArray jsonArray = null;
                try {
                    // The list is made first, so a body that is not an array leaves it empty.
                    countries = new ArrayList<>();
                    jsonArray = new JSONArray(responseBody);

                    // Each element needs "id" as an int and "countryName", "telephoneCode" and
                    // "flagImg" as strings. A bad element stops the loop, and only the rows
                    // already added are kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childObj = jsonArray.getJSONObject(i);
                        countryApiId = childObj.getInt("id");
                        countryName = childObj.getString("countryName");
                        telephoneCode = childObj.getString("telephoneCode");
                        flagImageUrl = childObj.getString("flagImg");


                        CountryItem countryItem = new CountryItem();

                        countryItem.setDetails(countryApiId, countryName, telephoneCode, flagImageUrl);

                        countries.add(countryItem);


                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }

                Log.d("Tag_countryArray", countries.toString());

                // The adapter is set even after a parse error, so a malformed body gives a spinner
                // with the rows parsed so far, possibly none.
                countrySpinner.setAdapter(new FlagSpinnerAdapter(CreateAccountActivity.this, R.layout.row,countries));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures such as no network or a timeout end here, with a generic
                // server-connection message.
                CreateAccountActivity.this.progressHud.dismiss();
                Toast.makeText(CreateAccountActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
            }
        });
    }




    /**
     * Runs on each country selection. It requests that country's states together with the
     * language, education and skill lists, and shows its own indicator while waiting.
     */
    public void loadStates() {

        KProgressHUD progressHud;
        progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("Please wait");
        progressHud.setDetailsLabel("Getting available states");
        progressHud.setCancellable(true);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        this.progressHud = progressHud;


        // Sends the selected country's 1-based row position, not its CountryItem id: selecting the
        // first row requests states for 1.
        Call<String> call = ApiClient.getClient().create(ApiService.class).getStates(countrySpinner.getSelectedItemPosition() + 1);


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseBody = response.body();
                CreateAccountActivity.this.progressHud.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(CreateAccountActivity.this, response.message(), Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("statesResponse", responseBody);

                // The states response also carries the language, degree and skill lists
                loadLanguages(responseBody);
                // Each loader parses the same body on its own and catches its own JSONException,
                // so one missing key leaves only that spinner unfilled.
                loadDegrees(responseBody);
                loadSkills(responseBody);
                // The whole body is saved, state list included.
                handleRejectMessage(responseBody);


                JSONArray jsonArray = null;
                try {
                    // The states come from the "state" array of the same top-level object the
                    // other loaders read.
                    jsonArray = new JSONObject(responseBody).getJSONArray("state");


                    stateNames = new ArrayList<String>();
                    // The language spinner's adapter keeps the list it was given in loadLanguages,
                    // so assigning a new empty list to this field does not change the rows shown.
                    languageNames = new ArrayList<String>();


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childObj = jsonArray.getJSONObject(i);
                        stateApiId = childObj.getString("id");
                        stateName = childObj.getString("stateName");
                        stateCode = childObj.getString("stateCode");


                        Log.d("countryid", stateApiId);
                        Log.d("countryName", stateName);
                        Log.d("countryTelephoneCode", stateCode);
                        stateNames.add(stateName);


                    }
                    // The adapter is built from the names only, so the selected state is later
                    // identified by row position, as in submitRegistration.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CreateAccountActivity.this, android.R.layout.simple_spinner_item, stateNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner.setAdapter(adapter);

                } catch (JSONException e) {

                    e.printStackTrace();

                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Dismisses whichever indicator the field points to at this moment, then reports a
                // connection error.
                CreateAccountActivity.this.progressHud.dismiss();
                Toast.makeText(CreateAccountActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);

        preferences = new SessionManager(getApplicationContext());
        // getExtras returns null for an intent with no extras, so this screen must be started with
        // at least the "mobile" extra.
        Bundle bundle = getIntent().getExtras();

        mobile = bundle.getString("mobile");

        bundle.getString("code");
        passwordStrengthLabel = findViewById(R.id.enter_password_text_verification);
        countrySpinner = (Spinner) findViewById(R.id.spinner_country);
        stateSpinner = (Spinner) findViewById(R.id.spinner_state);
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        educationSpinner = (Spinner) findViewById(R.id.spinner_education);
        skillSpinner = (Spinner) findViewById(R.id.spinner_skill);
        policyLink = findViewById(R.id.profile_policy);
        termsLink = findViewById(R.id.textview_terms_and_conditions);


        // Both links open the same page in an external viewer through ACTION_VIEW.
        policyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/agreement.html"));
                startActivity(intent);
            }
        });
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/agreement.html"));
                startActivity(intent);
            }
        });

        // Selecting a country reloads the state, language, education and skill lists, which
        // replaces any choices already made in those spinners.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position passed to onItemSelected is never negative, so every selection
                // reaches loadStates.
                if (position > -1) {

                    loadStates();

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        firstNameInput = (EditText) findViewById(R.id.edittext_first_name);
        lastNameInput = (EditText) findViewById(R.id.edittext_last_name);
        nationalIdInput = (EditText) findViewById(R.id.edittext_nationalId);
        cityInput = (EditText) findViewById(R.id.edittext_city);
        streetInput = (EditText) findViewById(R.id.edittext_street);
        zipInput = (EditText) findViewById(R.id.edittext_zip);
        emailInput = (EditText) findViewById(R.id.edittext_email);
        passwordInput = (EditText) findViewById(R.id.edittext_password);
        // The watcher uses registerButton, which is assigned further down in onCreate. It relies
        // on no text change happening before that assignment.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button background only signals whether any password text exists; clicks
                // still go through submitRegistration's checks either way.
                if (s.toString().length() > 0) {
                    registerButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                } else {
                    registerButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));

                }

                // Updates the strength label on every keystroke, and validatePassword reads that
                // label later.
                updatePasswordStrength(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final ImageView confirmImage = (ImageView) findViewById(R.id.image_view_confirm);
        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the simple class name. A PasswordTransformationMethod is swapped for
                // plain single-line display with the show icon, and any other method is swapped
                // back to masking with the hide icon.
                if (passwordInput.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")) {
                    passwordInput.setTransformationMethod(new SingleLineTransformationMethod());
                    confirmImage.setImageResource(R.drawable.ic_show_password);
                } else {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    confirmImage.setImageResource(R.drawable.ic_hide_password);
                }

                // Puts the cursor after the last character after the switch; for example, with 9
                // characters the selection is set to 9.
                passwordInput.setSelection(passwordInput.getText().length());

            }
        });

        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();

        countryPosition = String.valueOf(countrySpinner.getSelectedItemPosition() + 1);
        statePosition = String.valueOf(stateSpinner.getSelectedItemPosition() + 1);
        city = cityInput.getText().toString().trim();
        street = streetInput.getText().toString().trim();
        zip = zipInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        educationPosition = String.valueOf(educationSpinner.getSelectedItemPosition() + 1);

        skillPosition = String.valueOf(skillSpinner.getSelectedItemPosition() + 1);


        // Started only after the spinners exist and the country listener is attached, so the
        // selection that follows filling the spinner can run loadStates.
        loadCountries();

        registerButton = (Button) findViewById(R.id.button_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

    }

    /**
     * Delegates scoring to PasswordStrength.calculate and shows only its label. That label text is
     * what validatePassword compares against "Very Strong".
     */
    private void updatePasswordStrength(String password) {
        PasswordStrength strength = PasswordStrength.calculate(password);
        passwordStrengthLabel.setText(strength.label);
    }


}
