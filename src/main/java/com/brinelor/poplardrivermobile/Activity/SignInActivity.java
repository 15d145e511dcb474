/*
 * Signs a driver in with email and password, and offers a button that opens sign-up. The sign-in
 * button checks email, then password, then connectivity, and only then calls signIn. signIn posts
 * the credentials, a fixed app value and the stored "pky" token, using the stored bearer token. A
 * success reply's user fields are saved as the login session and the dashboard opens; an error
 * reply's body text is shown in an alert. Back asks before leaving, and onCreate requests fine
 * location when it is not granted and no rationale is due.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.network.ConnectionDetector;
import app.driver.core.session.SessionManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    private EditText emailEditText, passwordEditText;
    private TextInputLayout emailInputLayout, passwordInputLayout;
    Button signUpButton, signInButton;
    /**
     * Reassigned on every signIn, so the callbacks dismiss the HUD from the latest attempt.
     */
    private KProgressHUD progressHud;
    /**
     * email and password are captured from the inputs in signIn. token and firebaseToken are read
     * from the session just before the request is built.
     */
    private String email, password, token, firebaseToken;
    SessionManager userSession;

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Email is checked before password, so at most one alert shows per tap. Connectivity is
     * checked only after both fields pass.
     */
    private void attemptSignIn() {
        if (!validateEmail()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }
        if (!ConnectionDetector.getInstance(this).isConnected()) {
            Toast.makeText(this, R.string.noInternetAvailable, Toast.LENGTH_SHORT).show();
            return;
        }

        signIn();

    }

    private boolean validateEmail() {
        String email = emailEditText.getText().toString().trim();
        // An invalid email gets both an inline error on the layout and an alert dialog, and focus
        // returns to the email field.
        if (email.isEmpty() || !isValidEmail(email)) {
            emailInputLayout.setError(getString(R.string.err_msg_email));
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(SignInActivity.this);
            dialog.title("Alert");
            dialog.content(R.string.err_msg_email);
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
            requestFocusAndShowKeyboard(emailEditText);
            return false;
        } else {
            // Clears an inline error left from an earlier failed attempt.
            emailInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The only rule is non-blank after trim. For example, "   " fails, while a single character
     * passes.
     */
    private boolean validatePassword() {
        if (passwordEditText.getText().toString().trim().isEmpty()) {
            passwordInputLayout.setError(getString(R.string.err_msg_password));
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(SignInActivity.this);
            dialog.title("Alert");
            dialog.content(R.string.err_msg_password);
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
            requestFocusAndShowKeyboard(passwordEditText);
            return false;
        } else {
            passwordInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    public void signIn() {
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Loading")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        email = emailEditText.getText().toString().trim();
        // The password is trimmed, so leading and trailing spaces are never part of what is sent.
        password = passwordEditText.getText().toString().trim();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        try {

            // A new session manager is created per attempt. Both the bearer token and the "pky"
            // token are read from what is stored before this request.
            userSession = new SessionManager(getApplicationContext());
            token = (String) userSession.getUserDetails().get("token");
            firebaseToken = (String) userSession.getTokenDetails().get("pky");

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", email);
            jsonBody.put("password", password);
            jsonBody.put("app", "driver");
            jsonBody.put("pky", firebaseToken);
            Log.d("firebaseToken", firebaseToken);
            Log.d("email", email);

            // The body goes out as a JSON string built by toString, and the header is "Bearer "
            // followed by the stored token.
            Call<String> call = apiService.login("Bearer " + token, jsonBody.toString());

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a 2xx status takes this branch. Anything else goes to the error-body
                    // handling below.
                    if (response.isSuccessful()) {
                        String message_body = response.message();
                        String responseBody = response.body();

                        progressHud.dismiss();

                        Log.d("Tag_message_body", message_body);

                        //call toast
                        Toast.makeText(SignInActivity.this, message_body, Toast.LENGTH_LONG).show();
                        try {

                            // All nine keys are read before the session is written. If any key is
                            // missing, getString throws and createLoginSession is skipped.
                            JSONObject responseObj2 = new JSONObject(responseBody);
                            String firstName = responseObj2.getString("firstname");
                            String lastName = responseObj2.getString("lastname");
                            String userName = responseObj2.getString("username");
                            String email = responseObj2.getString("email");
                            String phoneNumber = responseObj2.getString("mobile");
                            String appName = responseObj2.getString("appName");
                            String created = responseObj2.getString("created");
                            String token = responseObj2.getString("token");
                            String id = responseObj2.getString("id");

                            Log.d("mobile", phoneNumber);

                            // Address fields and national id are saved as empty strings because
                            // the login reply carries none of them. The id and token come from the
                            // reply.
                            userSession.createLoginSession(id, token, firstName, lastName, "", "", "", "", "", phoneNumber, email, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside the try, so the dashboard opens even when the reply could
                        // not be parsed and no session was written.
                        Intent i = new Intent(SignInActivity.this, DashboardActivity.class);
                        SignInActivity.this.startActivity(i);
                        finish();

                    } else {
                        // Builds the alert text from the raw error body.
                        String errorMessage = "";
                        try {

                            // Lines are joined with no separator. For example, a body with the two
                            // lines "a" and "b" becomes "ab".
                            BufferedReader r = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                            for (String line; (line = r.readLine()) != null; ) {
                                errorMessage += line;

                            }
                            r.close();
                        } catch (Exception e) {
                            // Any failure while reading, including a missing error body, appends
                            // the exception's message to whatever text was collected so far.
                            errorMessage += e.getMessage();
                        }

                        Log.e("Error", errorMessage);
                        progressHud.dismiss();
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(SignInActivity.this);
                        dialog.title("Alert");
                        // The server's error text is shown exactly as received.
                        dialog.content(errorMessage);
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
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Covers cases where no HTTP reply arrived at all, such as a network error.
                    // Those show the generic server-connection message.
                    progressHud.dismiss();
                    Toast.makeText(SignInActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the default back behaviour. The screen is left only after the user confirms with
     * YES.
     */
    @Override
    public void onBackPressed() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(SignInActivity.this);
        dialog.title("Alert");
        dialog.content("Do you want to exit application");
        dialog.positiveText("YES");
        dialog.negativeText("NO");
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
                finish();
                // Moves the whole task to the background after finishing, instead of returning to
                // an earlier screen in the task.
                moveTaskToBack(true);
            }
        });

        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        userSession = new SessionManager(getApplicationContext());
        passwordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        emailInputLayout = (TextInputLayout) findViewById(R.id.input_layout_textview_email);
        passwordEditText = (EditText) findViewById(R.id.edittext_password);
        emailEditText = (EditText) findViewById(R.id.edittext_email);

        ImageView questionMarkIcon = (ImageView) findViewById(R.id.ic_question_mark_grey);
        signInButton = (Button) findViewById(R.id.button_sign_in);

        signUpButton = (Button) findViewById(R.id.button_sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignInActivity.this, SignUpActivity.class);
                SignInActivity.this.startActivity(i);
            }
        });

        // The watcher is attached only to the password field, so the colour is recomputed only on
        // password edits. Both fields must be non-blank after trim for the active background.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                if (passwordEditText.getText().toString().trim().length() > 0 && emailEditText.getText().toString().trim().length() > 0) {
                    signInButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                } else {
                    signInButton.setBackground(getResources().getDrawable(R.drawable.button_grey_background));
                }
            }
        });
        // The button's colour doesn't block taps. attemptSignIn does all the validation.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignIn();
            }
        });


        // shouldShowRequestPermissionRationale is false both before the first request and after
        // "don't ask again". So the request is made when the permission is missing and no
        // rationale is due, and skipped after an ordinary earlier denial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            // This class doesn't handle the result for code 1000, so the sign-in flow does not
            // wait for the user's answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);

        }


    }

}
