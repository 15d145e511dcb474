/*
 * Drives a phone-number verification screen. onCreate reads the number, country code, manufacturer
 * and OS version from the intent extras and starts a 30-second timer that unlocks the resend link.
 * The code listener stores the typed code in otpCode, and the verify button then calls verifyOtp.
 * resendOtp validates and formats the number, then calls requestOtp after confirmation. verifyOtp
 * sends the stored session token with the code and, from the reply's "exist" field, either logs in
 * to the dashboard or moves to account creation. Both requests dismiss the progress indicator
 * through the shared progressHud field.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigbangbutton.editcodeview.EditCodeListener;
import com.bigbangbutton.editcodeview.EditCodeView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;
import app.driver.core.session.SessionManager;

import b.a.a.f;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Counts up from 0 during the countdown and is shown in the counter view; nothing resets it.
     */
    public int secondsElapsed;
    /**
     * mobile starts as the extras value and is replaced by the trimmed field text whenever
     * requestOtp runs; otpCode stays null until the code view reports a code.
     */
    private String mobile, validatedPhoneNumber, typedPhoneNumber, token, otpCode, countryCode, manufacturer, osVersion;
    private TextView phoneNumberView,countTimeView, infoView, resendCodeView;
    Button verifyButton;
    private EditText phoneNumberEdit;
    SessionManager session;
    /**
     * The most recent indicator; every network callback dismisses through this field rather than
     * its own local, so a newer request replaces what an older callback will dismiss.
     */
    private KProgressHUD progressHud;

    private void focusView(View view) {
        // The soft keyboard is only forced visible when the view actually accepted focus.
        if(view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs validation, then formatting, then asks for confirmation; one dialog callback dismisses
     * and calls requestOtp, the other only dismisses.
     */
    private void resendOtp(){
        if(!validatePhoneNumber()){
            return;
        }

        if(!ConnectionDetector.getInstance(OTPActivity.this).isConnected()) {
            Toast.makeText(OTPActivity.this, R.string.noInternetAvailable, Toast.LENGTH_SHORT).show();
        }
        typedPhoneNumber = phoneNumberEdit.getText().toString().trim();

       // A number can pass validatePhoneNumber and still fail here; with country code "123",
       // "0012345678" loses one zero, still starts with "0", and is rejected.
       validatedPhoneNumber = formatPhoneNumber(typedPhoneNumber);
        if (validatedPhoneNumber == null) {
            Toast.makeText(OTPActivity.this, R.string.err_msg_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("phoneNumber",mobile);
        Log.d("phoneNumberValidated", validatedPhoneNumber);

        f.d_2 dialog = new f.d_2(this);
        dialog.d("Confirm");
        dialog.a("We will resend verification code to " +  validatedPhoneNumber);
        dialog.c("RESEND OTP");
        dialog.b("CANCEL");
        dialog.b(new f.m() {
            @Override
            public void a(f dialog, b.a.a.b_2 which) {
                dialog.dismiss();
                // requestOtp reads and formats the field text again itself instead of reusing
                // validatedPhoneNumber from here.
                requestOtp();

            }
        });
        dialog.a(new f.m() {
            @Override
            public void a(f dialog, b.a.a.b_2 which) {
                dialog.dismiss();
            }

        });
        dialog.c();
    }

    /**
     * Passes only when the trimmed text is non-empty, the field's untrimmed length is at least 9,
     * and the trimmed text matches Android's phone pattern; otherwise it shows an alert, moves
     * focus to the field, and returns false.
     */
    private boolean validatePhoneNumber(){
        if (!phoneNumberEdit.getText().toString().trim().isEmpty() && phoneNumberEdit.length() >= 9
                && Patterns.PHONE.matcher( phoneNumberEdit.getText().toString().trim()).matches()) {
            return true;
        }
        f.d_2 dialog = new f.d_2(this);
        dialog.d("Alert");
        dialog.a(R.string.err_msg_phone_number);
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
        // Focus goes back to the number field so the user can correct it.
        focusView(phoneNumberEdit);
        return false;
    }

    // Normalizes a number to the country code followed by nine digits; returns null if it is invalid
    public String formatPhoneNumber(String phoneNumberToBeFormatted) {
        // The suffix is cut after the country code, whatever its length. With "123":
        // "123456789012" gives the suffix "456789012", which passes and is returned unchanged.
        // countryCode must be non-null because it comes from the intent extras.
        if(phoneNumberToBeFormatted.startsWith(countryCode)){
            String phoneNumberSuffix= phoneNumberToBeFormatted.substring(countryCode.length(), phoneNumberToBeFormatted.length());
            // A leading zero right after the country code is rejected even when nine digits
            // follow, e.g. "123056789012" with code "123".
            if(phoneNumberSuffix.startsWith("0")){
                return null;
            }
            if(!phoneNumberSuffix.matches("[0-9]{9}")){
                return null;
            }
            return phoneNumberToBeFormatted;
        }
        // The checks run in order, so a number beginning with the country code is never handled as
        // a local "0" number. With "123", "0456789012" becomes "456789012" and is returned as
        // "123456789012".
        if(phoneNumberToBeFormatted.startsWith("0")) {
            //Strip the first zero and add the country code
            phoneNumberToBeFormatted=phoneNumberToBeFormatted.substring(1, phoneNumberToBeFormatted.length());

            // A double zero such as "00456789012" leaves a zero after one strip and is rejected.
            if(phoneNumberToBeFormatted.startsWith("0")){
                return null;
            }
            if(!phoneNumberToBeFormatted.matches("[0-9]{9}")){
                return null;
            }
            return countryCode+phoneNumberToBeFormatted;
        }

        if(phoneNumberToBeFormatted.startsWith("+"+countryCode)){
            // This skips "+" plus the country code. "+123456789012" becomes
            // "123456789012".
            phoneNumberToBeFormatted=phoneNumberToBeFormatted.substring(countryCode.length() + 1, phoneNumberToBeFormatted.length());
            // Leading zero and nine-digit checks are combined here, with the same rules as the
            // other branches.
            if(phoneNumberToBeFormatted.startsWith("0")||!phoneNumberToBeFormatted.matches("[0-9]{9}")){
                return null;
            }
            return countryCode+phoneNumberToBeFormatted;
        }

        // Any other input must be the nine digits alone. For example, "456789012" becomes
        // "123456789012", while a longer or non-numeric string returns null.
        if(!phoneNumberToBeFormatted.matches("[0-9]{9}")){
            return null;
        }
        return countryCode+phoneNumberToBeFormatted;
    }

    /**
     * Sends the formatted number, manufacturer, OS version and a uid built from the literal
     * "Driver" plus the formatted number. On success it stores the raw reply in the session and
     * shows a confirmation.
     */
    public void requestOtp(){
        final  KProgressHUD hud = KProgressHUD.create(OTPActivity.this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Loading")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // Kept in the field so the asynchronous callbacks can dismiss it.
        this.progressHud = hud;
        mobile = phoneNumberEdit.getText().toString().trim();
        validatedPhoneNumber = formatPhoneNumber(mobile);

        Log.d("TAG", "phoneNumberValidated:: " + validatedPhoneNumber);
        Log.d("TAG", "deviceManufacturer:: " + manufacturer);
        Log.d("TAG", "sdk_version_number:: " + osVersion);
        Log.d("TAG", "imei:: " +  "Driver"+validatedPhoneNumber);

        final ApiService apiService = ApiClient.getClient().create(ApiService.class);

            try {
                JSONObject params = new JSONObject();
                params.put("mobile", validatedPhoneNumber);
                params.put("manufacturer", manufacturer);
                params.put("osversion", osVersion);
                params.put("uid",  "Driver"+validatedPhoneNumber);


                // The JSON object is sent as its string form, and the reply is read as a plain
                // string.
                Call<String>  otpResponse = apiService.requestOtp(params.toString());
                otpResponse.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                            String message= response.body();

                            // Dismissed before the success check so both the error toast path and
                            // the success path clear the indicator.
                            progressHud.dismiss();
                            if (!response.isSuccessful()) {
                                Toast.makeText(OTPActivity.this, response.message(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // verifyOtp later builds its Bearer header from the "token" entry of
                            // getUserDetails(), so this session store comes before verification.
                            session.storeVerificationResponse(message, validatedPhoneNumber);

                            f.d_2 dialog = new f.d_2(OTPActivity.this);
                            dialog.d("Confirm");
                            dialog.a("OTP Successfully resent");
                            dialog.c("OK");
                            dialog.b(new f.m() {
                                @Override
                                public void a(f dialog, b.a.a.b_2 which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.a(new f.m() {
                                @Override
                                public void a(f dialog, b.a.a.b_2 which) {
                                    dialog.dismiss();
                                }

                            });
                            dialog.c();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progressHud.dismiss();
                        f.d_2 dialog = new f.d_2(OTPActivity.this);
                        dialog.d("Alert");
                        dialog.a("Could not connect to server, please try again later");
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

                    }
                });
            } catch (JSONException e) {
                // put can throw JSONException; in that case no request is enqueued.
                e.printStackTrace();
            }

    }

    /**
     * Requires otpCode to be set; the verify button only calls this with a code of at least four
     * characters. Parses the reply to route the user and closes this screen once parsing succeeds.
     */
    public void verifyOtp(){
        final  KProgressHUD hud = KProgressHUD.create(OTPActivity.this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Verifying OTP")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        this.progressHud = hud;

        final ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // A fresh SessionManager replaces the field so the token is read from current stored
        // details.
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

            // The code travels as its own argument next to the Authorization-style header value.
            Call<String> verifyResponse = apiService.verifyOtp("Bearer "+token, otpCode);
            verifyResponse.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if(response.isSuccessful()){
                        // This is the HTTP status message, shown in a toast, not the body.
                        String resMessage= response.message();
                        String resBody=  response.body();
                        progressHud.dismiss();

                        Log.d("Tag_message_body", resMessage);
                        Toast.makeText(OTPActivity.this, resMessage, Toast.LENGTH_LONG).show();
                        try {
                            JSONObject jsonObject= new JSONObject(resBody);
                            // If "exist" is missing, getString throws, the outer catch logs it,
                            // and the screen stays open with no navigation.
                            String userExist= jsonObject.getString("exist");
                            Log.d("userExist", userExist);

                            // Compared as a string, so only the exact text "true" counts as an
                            // existing user.
                            if(userExist.equals("true")){
                                String firstname = jsonObject.getString("firstname");
                                String lastname = jsonObject.getString("lastname");
                                jsonObject.getString("username");
                                String email = jsonObject.getString("email");
                                // These locals shadow the mobile and token fields; the server's
                                // token is what gets saved to the session.
                                String mobile = jsonObject.getString("mobile");
                                jsonObject.getString("appName");
                                jsonObject.getString("created");
                                String token = jsonObject.getString("token");
                                String id = jsonObject.getString("id");

                                // Vehicle details are read but not stored
                                try {
                                    // An empty or missing vehicles array throws here, and the
                                    // inner catch lets login continue.
                                    JSONArray jsonArray = jsonObject.getJSONArray("vehicles");
                                    jsonArray.getJSONObject(0).getString("body");
                                    jsonArray.getJSONObject(0).getString("make");
                                    jsonArray.getJSONObject(0).getString("model");
                                    jsonArray.getJSONObject(0).getString("color");
                                    jsonArray.getJSONObject(0).getString("plate");
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                Log.d("mobile", mobile);
                                // The empty strings fill session slots that this reply does not
                                // supply.
                                session.createLoginSession(id, token, firstname, lastname, "", "", "", "", "", mobile, email, "");

                                Intent dashboard = new Intent(OTPActivity.this, DashboardActivity.class);
                                startActivity(dashboard);

                            }else{
                                // Here mobile is the field, meaning the extras value or the number
                                // last sent by requestOtp, and the verified code is passed on as
                                // "code".
                                Intent register = new Intent(OTPActivity.this, CreateAccountActivity.class);
                                register.putExtra("mobile", mobile);
                                register.putExtra("code", otpCode);
                                startActivity(register);
                            }
                            // Runs for both branches, so this screen is removed from the back
                            // stack after routing.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        String message= "";
                        try{
                            // The error body lines are joined without separators. Any exception
                            // while reading, including one from a missing body, is caught and its
                            // message appended instead.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                message= message + line;
                            }
                            reader.close();
                        }catch(Exception ex){
                            message= message + ex.getMessage();
                        }
                        Log.e("Error", message);
                        progressHud.dismiss();
                        f.d_2 dialog = new f.d_2(OTPActivity.this);
                        dialog.d("Alert");
                        dialog.a(message);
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

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures only show a toast; the user can press verify again.
                    progressHud.dismiss();
                    Toast.makeText(OTPActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // The session is also created here, because resendOtp's requestOtp callback uses it before
        // verifyOtp replaces it.
        session = new SessionManager(getApplicationContext());

        // The launching intent must carry extras; countryCode from here is used by every
        // formatPhoneNumber call.
        Bundle extras = getIntent().getExtras();
        mobile = extras.getString("mobile");
        countryCode = extras.getString("country_code");
        manufacturer = extras.getString("manufacturer");
        osVersion = extras.getString("osversion");

        infoView = (TextView)findViewById(R.id.textview_in);
        resendCodeView = (TextView)findViewById(R.id.textview_resend_code);
        resendCodeView.setTextColor(getApplication().getResources().getColor(R.color.grey));
        // Resend stays grey and disabled until the countdown finishes.
        resendCodeView.setEnabled(false);
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });

        phoneNumberEdit = (EditText)findViewById(R.id.edittext_phone_number);
        phoneNumberEdit.setText(mobile);
        // The number is read-only until the phone number label is tapped.
        phoneNumberEdit.setEnabled(false);

        countTimeView = (TextView)findViewById(R.id.counttime);
        // A 30000 ms countdown with 1000 ms ticks. Each tick shows the count before incrementing
        // it, so the display reads 0, 1, 2 and so on.
        new CountDownTimer(30000, 1000) {

            // onTick is called every 1000 milliseconds

            public void onTick(long leftTimeInMilliseconds) {
                countTimeView.setText(String.valueOf(secondsElapsed));
                secondsElapsed++;

            }

            // When time runs out, the counter and info text are hidden and resend is turned green
            // and clickable.
            public void onFinish() {
                countTimeView.setVisibility(View.GONE);
                resendCodeView.setTextColor(getApplication().getResources().getColor(R.color.green_color));
                resendCodeView.setEnabled(true);
                infoView.setVisibility(View.GONE);
            }
        }.start();

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence!=null){
                    charSequence.toString().length();
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });



        typedPhoneNumber = phoneNumberEdit.getText().toString().trim();
        typedPhoneNumber.length();
        phoneNumberView = (TextView)findViewById(R.id.textview_phoneNumber);
        phoneNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This makes the number editable so a different number can be validated and
                // resent.
                phoneNumberEdit.setEnabled(true);
            }
        });
        verifyButton = (Button)findViewById(R.id.button_verify_otp);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // otpCode is null until the code view has fired onCodeReady at least once.
                    if(otpCode!=null){
                        // Four or more characters trigger verification. A shorter code only greys
                        // the button, and nothing is sent and no message is shown.
                        if(otpCode.length()>3){
                            verifyButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                            verifyOtp();

                        }else if(otpCode.length()<4){
                            verifyButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                        }

                    }else{
                        f.d_2 dialog = new f.d_2(OTPActivity.this);
                        dialog.d("Alert");
                        dialog.a("Please enter OTP sent to your phone number");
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
                                dialog.dismiss();
                            }

                        });
                        dialog.c();
                    }
            }
        });

        EditCodeView editCodeView = (EditCodeView)findViewById(R.id.edit_code);
        editCodeView.setEditCodeListener(new EditCodeListener() {
            @Override
            public void onCodeReady(String smsCode) {
                // This only records the code and restyles the button; verification waits for the
                // verify button.
                otpCode= smsCode;

                if(otpCode.length()>3){
                    verifyButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                }else if(otpCode.length()<4){
                    verifyButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                }
            }
        });

    }



}
