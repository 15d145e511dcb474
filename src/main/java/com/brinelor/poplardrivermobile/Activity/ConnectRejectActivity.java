/*
 * Lets a driver reject a trip. onCreate reads the trip id and location from the launching intent,
 * fills a spinner from the embedded JSON list of reasons, and wires the button to submitRejection.
 * Choosing a spinner row stores a reason id that submitRejection posts through
 * ApiService.sendTripResponse, together with the driver id from the session, the trip and the
 * location. A successful response toasts the server's status message and closes the screen, an
 * HTTP error shows the error body in a dialog, and a network failure only toasts.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.session.SessionManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectRejectActivity extends Activity implements AdapterView.OnItemSelectedListener {
    private KProgressHUD loadingHud;
    private SessionManager sessionStore;
    private String tripId,location;

    /**
     * Ids run 1 to 5 in list order, which is the mapping onItemSelected depends on (id = position
     * + 1). Any added or reordered entry must keep the ids consecutive from 1 in array order, or
     * the id sent will not match the reason shown.
     */
    String rejectReasonsJson = "{\"rejectMsg\": [{\"id\": 1,\"reason\": \"Patron Location is too far\"},{\"id\": 2,\"reason\": \"I am not currently in town\"},{\"id\": 3,\"reason\": \"There are heavy traffic in my axis\"},{\"id\": 4,\"reason\": \"I am currently indisposed\"},{\"id\": 5,\"reason\": \"I have a low battery\"}]}";      //Remember to Add Costum rejection here
        /**
         * Stays 0 until onItemSelected runs, so a submission made before any selection event sends
         * msg 0.
         */
        int selectedReasonId;
    /**
     * Shows the HUD first because each network callback dismisses it. It then builds the JSON body
     * and enqueues the call asynchronously, so this method returns before any response arrives.
     */
    public void submitRejection(){
        loadingHud = KProgressHUD.create(ConnectRejectActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Loading")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        sessionStore = new SessionManager(getApplicationContext());
        // The driver id comes from the stored user details under the key "id".
        HashMap<String, String> user = sessionStore.getUserDetails();
        String driver_id = user.get("id");
        final ApiService call = ApiClient.getClient().create(ApiService.class);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("driver", driver_id);
            jsonObject.put("msg", selectedReasonId);
            jsonObject.put("trip", tripId);
            // In this screen "ok" is always the string "0", unlike msg, which is a number.
            jsonObject.put("ok", "0");
            jsonObject.put("latLong", location);
            Log.d("Tag_message_body", jsonObject.toString());
            // The stored token is sent as a Bearer authorization header, and the body is passed as
            // an already serialized JSON string.
            call.sendTripResponse("Bearer " + sessionStore.getTokenDetails().get("token"),jsonObject.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful()) {
                        // message() is the HTTP status reason phrase, not the body. That phrase is
                        // what the toast shows, while the body is only logged.
                        String switchMsg = response.message();
                        String responseBody = response.body();
                        loadingHud.dismiss();
                        Log.d("Tag_message_body_switch", switchMsg);
                        Log.d("responseBodyswitch", String.valueOf(responseBody));
                        Toast.makeText(ConnectRejectActivity.this, switchMsg, Toast.LENGTH_LONG).show();
                        // The screen is closed only on success, so after an error the driver can
                        // pick another reason and retry.
                        finish();

                    }
                    else {
                        String errorMessage = "";
                        try {
                            // Reads the whole error body line by line into one string, dropping
                            // the line breaks. If reading throws, the exception message is
                            // appended so the dialog still has text.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                errorMessage += line;
                            }
                            reader.close();
                        } catch (Exception e) {
                            errorMessage += e.getMessage();
                        }
                        Log.e("Error", errorMessage);

                        loadingHud.dismiss();
                        // Only an Ok action is configured with a text. Its callback just dismisses
                        // the dialog and leaves the activity open.
                        MaterialDialog.Builder dlg = new MaterialDialog.Builder(ConnectRejectActivity.this);
                        dlg.title("Alert");
                        dlg.content(errorMessage);
                        dlg.positiveText("Ok");
                        dlg.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                        dlg.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        });
                        dlg.show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure hides the progress HUD and says so. The activity stays
                    // open, so the driver can press the button again.
                    loadingHud.dismiss();
                    Toast.makeText(ConnectRejectActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_reject);

        //------------------------Get Intent----------------------------//
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The launching intent must carry extras with "tripId" and "loglat", because getExtras
        // returns null when there are none.
        tripId = extras.getString("tripId");
        // Kept as received and posted unchanged as latLong.
        location = extras.getString("loglat");
        final Button button = (Button) findViewById(R.id.dash_button_trip);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // This catch only sees exceptions thrown while building and enqueuing the
                    // request, not ones raised later inside the Retrofit callbacks.
                    submitRejection();
                } catch (Exception e) {
                    e.printStackTrace();
                }}

        });

        //Spinner element
        Spinner spinner = (Spinner) findViewById(R.id.spinner_rejectreason);
// Spinner onselect listener
        spinner.setOnItemSelectedListener(this);
        // Assigned here so the login state can be logged during onCreate. submitRejection replaces
        // it with a fresh instance.
        sessionStore = new SessionManager(getApplicationContext());

// Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        try {
            Log.d("ConnectReject", "onCreate: "+sessionStore.getLoginState());
            // If parsing fails partway, the exception is swallowed and the spinner shows only the
            // entries added before the failure.
            JSONObject rejectBody = new JSONObject(rejectReasonsJson);

            JSONArray messageArr = rejectBody.getJSONArray("rejectMsg");

            // Entries are added in array order, so spinner position k holds array entry k.
            for (int k = 0; k < messageArr.length(); k++) {
                JSONObject firstName = messageArr.getJSONObject(k);
                String id = firstName.getString("id");
                String reason = firstName.getString("reason");
                String name = reason;

                // adding the reason to the spinner list
                list.add(name);
            }
        } catch (Exception ex) {

        }


// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

// Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);



    }
    /**
     * Maps the row position to an id. For example, the third row, position 2, gives 3, which is
     * "There are heavy traffic in my axis" with id 3 in the JSON.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        String item = parent.getItemAtPosition(position).toString();

        // Reason ids start at 1
        selectedReasonId = position+1;
    }

    /**
     * Keeps whatever id was last selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
