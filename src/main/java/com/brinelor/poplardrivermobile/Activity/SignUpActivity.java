/*
 * Collects a phone number and country, asks the server to send a one-time code to that number,
 * then hands the number on to OTPActivity. onCreate wires the views and starts fetchCountries,
 * whose response fills the country spinner. Picking a spinner item sets countryCode, which
 * formatPhoneNumber needs. The sign-up button runs confirmAndSendOtp, which checks the input,
 * country and connection, then calls sendVerificationCode once the user confirms. That request
 * reports back to onResponse or onFailure on this activity, which share progressHud with
 * fetchCountries and read validatedPhoneNumber, deviceManufacturer and sdkVersion set earlier.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FlagSpinnerAdapter;
import app.model.CountryItem;
import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;
import app.driver.core.session.SessionManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the callback that sendVerificationCode hands to requestOtp, so its onResponse
 * and onFailure below receive the outcome of that OTP request.
 */
public class SignUpActivity extends AppCompatActivity implements Callback<String> {

    /**
     * Replaced with a new instance in onCreate and again in sendVerificationCode; onResponse saves
     * the server reply through it.
     */
    SessionManager session;
    private TextView termsTextView;
    private TextView privacyTextView;

    Button signUpButton;
    private EditText phoneInput;
    private Spinner countrySpinner;
    /**
     * Rebuilt on each country response and handed to the spinner adapter.
     */
    ArrayList<CountryItem> countries;
    /**
     * Holds the progress indicator shown most recently by fetchCountries or sendVerificationCode;
     * their callbacks dismiss whatever it holds at that moment.
     */
    private KProgressHUD progressHud;
    private String phoneNumber;
    /**
     * The number in the form formatPhoneNumber returns; it is set before the request is sent so
     * that onResponse can save it and pass it on.
     */
    private String validatedPhoneNumber;
    /**
     * Telephone code of the selected spinner item. It stays null until the country list has loaded
     * and an item is selected, which confirmAndSendOtp checks before formatPhoneNumber reads it.
     */
    private String countryCode;
    private String countryName;
    private String flagImage;
    private String telephoneCode;
    /**
     * Set in onCreate from Build and, like sdkVersion, sent both in the OTP request body and as an
     * extra to OTPActivity.
     */
    private String deviceManufacturer;
    private ImageView questionMarkIcon;
    private String sdkVersion;
    private String firebaseToken;
    /**
     * Together with countryName, telephoneCode and flagImage, this is overwritten for each entry
     * while the country list is parsed, so afterwards these fields hold the last entry's values.
     */
    private int countryId;

    /**
     * Switches the soft keyboard to always visible only if the view actually took focus; used to
     * send the user back to the phone field after a failed check.
     */
    private void requestFocusWithKeyboard(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs three checks in order (phone format, selected country, network) and stops at the first
     * one that fails. formatPhoneNumber has to come after the country check because it reads
     * countryCode. sendVerificationCode reads and formats the field again itself.
     */
    private void confirmAndSendOtp() {
        if(!validatePhoneNumber()){
            return;
        }
        // No country is selected while the country list has not loaded.
        if(countryCode == null){
            Toast.makeText(this,R.string.err_msg_select_country,Toast.LENGTH_SHORT).show();
            return;
        }

        if(!ConnectionDetector.getInstance(this).isConnected()){
            Toast.makeText(this,R.string.noInternetAvailable,Toast.LENGTH_SHORT).show();
            return;
        }

        phoneNumber = phoneInput.getText().toString().trim();
        validatedPhoneNumber = formatPhoneNumber(phoneNumber);

        Log.d("phoneNumber",phoneNumber);
        Log.d("phoneNumberValidated",validatedPhoneNumber);

        // Of the two handlers registered below, the first dismisses and calls
        // sendVerificationCode, and the second only dismisses, so cancelling sends nothing.
        b.a.a.f.d_2 dialog = new b.a.a.f.d_2(SignUpActivity.this);
        dialog.d("Confirm");
        dialog.a( "We will send verification code to "+validatedPhoneNumber);
        dialog.c("SEND OTP");
        dialog.b( "CANCEL");
        dialog.b(new b.a.a.f.m() {
            @Override
            public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                dialog.dismiss();
                try {
                    sendVerificationCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        dialog.a(new b.a.a.f.m() {
            @Override
            public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                dialog.dismiss();
            }
        });

        dialog.c();
    }

    /**
     * Rejects input that is blank after trimming, shorter than nine characters, or not matched by
     * Patterns.PHONE. The length check counts the untrimmed text, so surrounding spaces count
     * toward the nine. On rejection it shows an alert, puts focus and keyboard on the phone field,
     * and returns false.
     */
    private boolean validatePhoneNumber(){
        if (phoneInput.getText().toString().trim().isEmpty() || phoneInput.length() < 9 || !Patterns.PHONE.matcher(phoneInput.getText().toString().trim()).matches()) {
                b.a.a.f.d_2 dialog = new b.a.a.f.d_2(SignUpActivity.this);
                dialog.d("Alert");
                dialog.a(R.string.err_msg_phone_number);
                dialog.c("Ok");
                dialog.b(new b.a.a.f.m() {
                    @Override
                    public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                        dialog.dismiss();
                    }
                });
                dialog.a(new b.a.a.f.m() {
                    @Override
                    public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                    }
                });

                dialog.c();
            requestFocusWithKeyboard(phoneInput);
            return false;
        }
        return true;
    }

    /**
     * Returns the country code followed by the subscriber digits, with no plus sign. countryCode
     * must not be null. Example with countryCode "44": "07123456789" drops the 0 and gives
     * "447123456789"; "+447123456789" drops "+44" and gives the same; "447123456789" comes back
     * unchanged; "7123456789" just gets "44" put in front.
     */
    public String formatPhoneNumber(String phoneNum){
        // Checked first, so any input whose leading digits equal the code is returned as typed.
        if(phoneNum.startsWith(countryCode)){
            return phoneNum;
        }
        else if(phoneNum.startsWith("0")){

           phoneNum = phoneNum.substring(1,phoneNum.length());
            return (countryCode+phoneNum);
        }else if(phoneNum.startsWith("+"+countryCode)){

           // strip the "+" and the country code
           phoneNum = phoneNum.substring(countryCode.length() + 1,phoneNum.length());

            return (countryCode+phoneNum);
        }
        return (countryCode+phoneNum);
    }


    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String message = response.body();
        progressHud.dismiss();
        // The body is read before this check but is only used when the HTTP status is successful.
        // Otherwise the status message is shown and the user stays on this screen to retry.
        if (!response.isSuccessful()) {
            Toast.makeText(SignUpActivity.this, response.message(), Toast.LENGTH_LONG).show();
            return;
        }
        // Saves the raw reply body together with the number it was requested for.
        session.storeVerificationResponse(message, validatedPhoneNumber);
        Intent intent = new Intent(SignUpActivity.this,OTPActivity.class);
        intent.putExtra("mobile", validatedPhoneNumber);
        intent.putExtra("country_code",countryCode);
        intent.putExtra("manufacturer",deviceManufacturer);
        intent.putExtra("osversion",sdkVersion);
        // The same "Driver" plus number value that was sent as uid in the request body.
        intent.putExtra("uid","Driver"+validatedPhoneNumber);
        startActivity(intent);
        // Finishing takes this screen off the back stack, so going back from OTPActivity does not
        // return here.
        finish();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Covers network or conversion failures: the indicator is dismissed and an error is shown,
        // leaving the button usable for another try.
        progressHud.dismiss();
        Toast.makeText(SignUpActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the country list asynchronously. onCreate calls this before it looks up
     * countrySpinner, which works because Retrofit delivers the response on the main thread, and
     * that can only happen after onCreate has returned.
     */
    public void fetchCountries() throws JSONException {

        KProgressHUD hud = KProgressHUD.create(SignUpActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Getting available countries")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        progressHud = hud;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getCountries().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String message = response.body();
                progressHud.dismiss();
                // On an unsuccessful reply the spinner gets no adapter, so countryCode stays null
                // and every send attempt stops at the country check.
                if (!response.isSuccessful()) {
                    Toast.makeText(SignUpActivity.this, response.message(), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("Tag_message_body",message);
                JSONArray countryArray;
                JSONObject countryObject;
                try {
                    // The list is made first, so a body that is not an array leaves it empty.
                    countries = new ArrayList<CountryItem>();
                    countryArray = new JSONArray(message);
                    // Each entry needs the keys id, countryName, telephoneCode and flagImg. A
                    // missing key throws and ends the loop, so only the entries parsed before it
                    // reach the spinner.
                    for(int i = 0; i < countryArray.length(); i++){
                        countryObject = countryArray.getJSONObject(i);
                        countryId = countryObject.getInt("id");
                        countryName = countryObject.getString("countryName");
                        telephoneCode = countryObject.getString("telephoneCode");
                        flagImage = countryObject.getString("flagImg");

                        CountryItem country = new CountryItem();
                        country.setDetails(countryId,countryName,telephoneCode,flagImage);
                        countries.add(country);
                    }
                }
                 catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("Tag_countryArray",countries.toString());
                // Setting an adapter that has items makes the spinner select its first entry,
                // which calls the listener set in onCreate and fills countryCode without the user
                // touching the spinner.
                countrySpinner.setAdapter(new FlagSpinnerAdapter (SignUpActivity.this, R.layout.row, countries ));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressHud.dismiss();
                Toast.makeText(SignUpActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sends the OTP request with this activity as the callback, so the result arrives in
     * onResponse or onFailure. The number is read from the field and formatted again here, so
     * countryCode must still be set.
     */
    public void sendVerificationCode() throws JSONException {


        KProgressHUD hud = KProgressHUD.create(SignUpActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Sending Verification Code")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        progressHud = hud;

        session = new SessionManager(getApplicationContext());
        // The value stored under "pky" in the session goes out unchanged as the request's pky
        // field.
        firebaseToken = (String) session.getTokenDetails().get("pky");

        phoneNumber = phoneInput.getText().toString().trim();
        validatedPhoneNumber = formatPhoneNumber(phoneNumber);


        Log.d("TAG","phoneNumberValidated:: "+validatedPhoneNumber);
        Log.d("TAG","deviceManufacturer:: "+deviceManufacturer);
        Log.d("TAG","sdk_version_number:: "+sdkVersion);
        Log.d("TAG","imei:: "+"Driver"+validatedPhoneNumber);
        Log.d("TAG","firebaseToken:: "+firebaseToken);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);


        JSONObject jsObject = new JSONObject();

        try {

            jsObject.put("mobile", validatedPhoneNumber);
            jsObject.put("manufacturer", deviceManufacturer);
            jsObject.put("osversion", sdkVersion);
            jsObject.put("uid", "Driver"+validatedPhoneNumber);
            jsObject.put("pky", firebaseToken);

            // Enqueued only after every field has been put into the body, which is sent as a JSON
            // string.
            apiService.requestOtp(jsObject.toString()).enqueue(SignUpActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        termsTextView = (TextView) findViewById(R.id.textview_terms_and_conditions);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // opens up the terms and condition on click
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.company.example/agreement.html"));
                startActivity(i);
            }
        });

        privacyTextView = (TextView) findViewById(R.id.textview_privacy_policy);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // opens up the terms and condition on click
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.company.example/agreement.html"));
                startActivity(i);
            }
        });





        // On API 19 and up, the window may extend past the screen edges and draw behind the system
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        try {
            fetchCountries();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        session = new SessionManager(getApplicationContext());

        countrySpinner = (Spinner) findViewById (R.id.spinner_country);

        // Copies the selected item's telephone code into countryCode. Nothing happens when the
        // selection is cleared, so countryCode keeps its last value.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryItem country = (CountryItem) parent.getItemAtPosition(position);
                countryCode = country.getTelephoneCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        questionMarkIcon = (ImageView) findViewById(R.id.ic_question_mark_army_green);

        phoneInput = (EditText)findViewById(R.id.input_phone_number);
        // Mirrors the nine-character minimum in validatePhoneNumber. From nine characters on, the
        // button gets the active background and the question-mark icon shows; below that the
        // button turns grey and the icon is hidden. This only changes appearance, and clicks still
        // reach confirmAndSendOtp either way. signUpButton is assigned further down in onCreate,
        // before any typing can fire this.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              if(s.toString().length() > 8){
                  signUpButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                  questionMarkIcon.setVisibility(View.VISIBLE);
                }else{
                  signUpButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                  questionMarkIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        signUpButton = (Button)findViewById(R.id.button_sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               confirmAndSendOtp();
            }
        });

        deviceManufacturer = Build.MANUFACTURER;
        sdkVersion = android.os.Build.VERSION.SDK;

        TelephonyManager tMgr = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE, onCreate returns here. With it, the only extra step is logging
        // the manufacturer, so both paths leave the screen in the same state.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }else{
            Log.d("deviceManufacturer",deviceManufacturer);
        }


    }

}
