/*
 * Shows an incoming ride request over a map and lets the driver accept or reject it. onCreate
 * reads the message and trip id from the launch extras and lets notification-payload keys override
 * them. It saves the request to the session's notification list unless notify is "yes", and sets
 * up the Play Services location client and the map. The client connects in onStart and disconnects
 * in onStop; onConnected centres the map on the last known location, which also fills latitude and
 * longitude. Accept posts the trip status with those coordinates, while reject hands the trip and
 * coordinates to ConnectRejectActivity and finishes when a result comes back.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import app.model.NotificationItem;
import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.session.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends AppCompatActivity  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private TextView rideRequestText;
    private String message;
    private Button acceptButton;
    private Button rejectButton;
    /**
     * Defaults to "No" when absent; the value "yes", in any case, skips storing the notification.
     */
    private String notifyFlag;

    MapView mapView;

    private LocationRequest locationRequest;
    private Location lastLocation;

    private GoogleApiClient apiClient;
    /**
     * Gates startLocationUpdates in onConnected and onResume; while false, the map is positioned
     * from onConnected alone.
     */
    private boolean locationUpdatesRequested = false;

    /**
     * setInterval and setFastestInterval take milliseconds and setSmallestDisplacement takes
     * metres. Updates therefore come about every 10 s, no faster than every 5 s, and only after
     * moving 10 m.
     */
    private static int updateInterval = 10000;
    private static int fastestInterval = 5000;
    private static int smallestDisplacement = 10;

    // Session Manager Class
    SessionManager session;
    /**
     * Used with startActivityForResult for the reject screen; any onActivityResult with this code
     * finishes the activity.
     */
    int rejectRequestCode = 1000;
    private String driverId;
    private KProgressHUD progressHud;
    private String authToken;
    private String tripId;
    private String title;
    private GoogleMap googleMap;

    /**
     * Stay 0.0 until a last location is read, so accept and reject send "0.0,0.0" before that.
     */
    double latitude;
    double longitude;

    /**
     * Returns true only when Play Services is available. A user-recoverable problem shows the
     * platform's error dialog and keeps the activity; any other problem shows a toast and finishes
     * it. Both failures return false, which in onCreate leaves apiClient null.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1000).show();
            else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * Needs either location permission; without one, or when the fused provider has no last fix,
     * nothing changes. Otherwise it copies the fix into latitude and longitude and, once the map
     * is ready, jumps the camera there at zoom 15 without animation.
     */
    private void moveCameraToLastLocation() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {


            // getLastLocation needs a connected apiClient, which holds for both callers,
            // onConnected and onLocationChanged.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {

                latitude = lastLocation.getLatitude();
                 longitude = lastLocation.getLongitude();
                Log.d("Latitude", String.valueOf(latitude));
                Log.d("longitude", String.valueOf(longitude));
                // getMapAsync may call back later, and the callback reads the latitude and
                // longitude fields at that time.
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap mMap) {
                        googleMap = mMap;
                        LatLng latLng = new LatLng(latitude, longitude);
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(latLng);
                        builder.zoom(15f);
                        CameraPosition cameraPosition = builder.build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                });
            }
        }
    }

    /**
     * Reconnects right after a suspension, and onConnected then runs again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged; no resolution is attempted, so the map stays where it is.
        Log.i(ConnectActivity.class.getSimpleName(), "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new fix is stored, but moveCameraToLastLocation re-reads the fused last location,
        // which replaces lastLocation before the camera moves.
        lastLocation = location;
        Toast.makeText(this, "Location changed!", Toast.LENGTH_SHORT).show();
        moveCameraToLastLocation();
    }
    /**
     * Builds the status body from the session's driver id, tripId and the current coordinates,
     * e.g. {"driver":"5","trip":"41","msg":"1","ok":"1","latLong":"12.97,77.59"}. It sends the
     * body with the session token as a Bearer header.
     */
    public void acceptTrip() throws JSONException {
        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("Please wait");
        hud.setDetailsLabel("Loading");
        hud.setCancellable(true);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        this.progressHud = hud;
        // A new SessionManager replaces the one from onCreate before the "id" user field is read.
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        driverId = user.get("id");
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        try {
           JSONObject userRideStatusParams = new JSONObject();
            userRideStatusParams.put("driver",driverId);
            userRideStatusParams.put("trip",tripId);
            userRideStatusParams.put("msg","1");
            userRideStatusParams.put("ok","1");
            userRideStatusParams.put("latLong",latitude+","+longitude);
            String result = userRideStatusParams.toString();
            Log.d("Tag_message_body", result);
            HashMap<String, String> token = session.getToken();
            authToken = token.get("token");
            // The callbacks dismiss progressHud rather than hud; they are the same object unless
            // acceptTrip runs again before the reply.
            apiService.updateRideStatus("Bearer "+ authToken, userRideStatusParams.toString()).enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // message() is the HTTP reason phrase, shown as a toast, while the body text goes
                // to the chained builder.
                String tripConfirmResult = response.message();
                String responseBody = response.body();
                progressHud.dismiss();
                Log.d("Tag_message_body_switch", tripConfirmResult);
                Log.d("responseBodyswitch", responseBody);
                    Toast.makeText(ConnectActivity.this, tripConfirmResult, Toast.LENGTH_LONG).show();
                    new b.a.a.f.d_2(ConnectActivity.this)
                        .d("Alert")
                        .a(responseBody)
                        .c("Ok")
                        .b(new b.a.a.f.m() {
                            // After a successful accept, only this callback finishes the activity;
                            // the error branch's callback just dismisses.
                            @Override
                            public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .a(new b.a.a.f.m() {
                            @Override
                            public void a(b.a.a.f dialog, b.a.a.b_2 which) {
                            }
                        })
                        .c();
            } else {
                // Joins error-body lines without separators, so a two-line body "a","b" becomes
                // "ab". If reading throws, the exception message is appended to whatever was read.
                String responseValue = "";
                try {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        responseValue += line;
                    }
                    reader.close();
                } catch (Exception e) {
                    responseValue += e.getMessage();
                }
                Log.e("Error", responseValue);
                progressHud.dismiss();
                new b.a.a.f.d_2(ConnectActivity.this)
                        .d("Alert")
                        .a(responseValue)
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

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            progressHud.dismiss();
            Toast.makeText(ConnectActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
        }
    });

         } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers this activity for connection callbacks and failures and adds the LocationServices
     * API; connecting happens in onStart.
     */
    protected synchronized void buildApiClient() {
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        apiClientBuilder.addApi(LocationServices.API);
        this.apiClient = apiClientBuilder.build();
    }
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
    }
    /**
     * Any result for rejectRequestCode closes this screen, whatever its resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == rejectRequestCode) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        // session must exist before the extras loop below, which stores the notification through
        // it.
        session = new SessionManager(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rideRequestText = (TextView) findViewById(R.id.ride_request);
        acceptButton = (Button) findViewById(R.id.button_connect_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    acceptTrip();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rejectButton = (Button) findViewById(R.id.button_connect_reject);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openRejectScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The launch-extra keys "Message", "tripId" and "notify" are read first, and the loop
        // below overrides them with the payload keys "body", "trip" and "notify". With tripId=41
        // and trip=42, the stored and sent trip id is 42.
        Bundle extras = this.getIntent().getExtras();
        message = extras.getString("Message");
        tripId = extras.getString("tripId");
        notifyFlag = extras.getString("notify");
        if(notifyFlag == null){
            notifyFlag = "No";
        }
        if (getIntent().getExtras() != null) {
            boolean dataFound = false;
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(ConnectActivity.class.getSimpleName()+"::TAG", key + "__" + value);
                if (key.equals("body")) {
                    message = (String) value;
                }
                if (key.equals("from")) {
                    String from = (String) value;
                }
                if (key.equals("trip")) {
                    tripId = (String) value;
                }
                if (key.equals("scope")) {
                    String scope = (String) value;
                }
                if (key.equals("title")) {
                    title = (String) value;
                }
                if (key.equals("notify")) {
                    notifyFlag = (String) value;
                }
                // This is set for every key. A reopening from the notifications list carries
                // "notify" = "yes", and is not stored again.
                dataFound = true;

            }
            Log.d(".notify::","Display Notify");
            Log.d(".notify::",notifyFlag);
            // With notify missing, notifyFlag is "No", so a fresh launch stores a NotificationItem
            // holding the title, the message and the current date text.
            if(dataFound && !notifyFlag.equalsIgnoreCase("yes")) {
                Log.d(".dataFound::",getIntent().getExtras().toString());
                Log.d(".trip::",tripId);
                NotificationItem notificationItem = new NotificationItem(title,message,new Date().toString());
                notificationItem.setTripId(tripId);
                session.addNotification(ConnectActivity.this,notificationItem);
                Log.d("addNotifications ::",notificationItem.getTripId());

            }
        }else{
            Log.d(ConnectActivity.class.getSimpleName(), "No Extra Data");
        }
        // TextView.setText treats null as empty, so a missing message leaves the view blank.
        rideRequestText.setText(message);
        HashMap<String, String> user = session.getUserDetails();
        driverId = user.get("id");
        // The permission is requested only when fine location is missing and no rationale is due.
        // moveCameraToLastLocation and startLocationUpdates recheck permission on each call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);
        }

        // locationRequest is built together with apiClient, so startLocationUpdates has it
        // whenever apiClient exists.
        if (checkPlayServices()) {
            buildApiClient();
            createLocationRequest();
        }
        LocationManager mlocManager = null;
        mlocManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        // The MapView needs its lifecycle forwarded: onCreate gets the saved state, and onResume
        // is called right away so the map renders before moveCameraToLastLocation asks for it.
        mapView= (MapView)findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        RelativeLayout bottomsheet = (RelativeLayout) findViewById(R.id.bottom_sheet_driver_connect);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomsheet);
        // The request sheet opens expanded; both of its callback methods are empty.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so a Play Services problem shows its dialog or finishes the
        // activity here.
        checkPlayServices();
        // Updates restart only when the client is connected and updates were requested. apiClient
        // is null when checkPlayServices failed in onCreate.
        if (apiClient != null && apiClient.isConnected() && locationUpdatesRequested) {
            startLocationUpdates();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Connecting triggers onConnected, which positions the map.
        if (apiClient != null)
            apiClient.connect();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart; onConnected runs again after the next connect.
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();
    }
    /**
     * Passes tripId, plus "lat,lng" as "loglat" (e.g. "12.97,77.59"). The screen is started for a
     * result so that onActivityResult can close this one afterwards.
     */
    public void openRejectScreen() throws JSONException {
        Intent intent = new Intent(ConnectActivity.this, ConnectRejectActivity.class);
        intent.putExtra("tripId", tripId);
        intent.putExtra("loglat", latitude+","+longitude);
        startActivityForResult(intent,rejectRequestCode);
    }
    /**
     * Requests updates with locationRequest under either permission; apiClient must be connected,
     * which both callers ensure.
     */
    protected void startLocationUpdates() {
        if ((ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)){
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }
    /**
     * Runs after each successful connect, including reconnects from onConnectionSuspended.
     */
    @Override
    public void onConnected(Bundle bundle) {
        moveCameraToLastLocation();
        if (locationUpdatesRequested) {
            startLocationUpdates();
        }
    }
}
