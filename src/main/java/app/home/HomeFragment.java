/*
 * Shows the driver's map centered on the current location, an online/offline switch and a trip
 * button, and reports changes to the server over Retrofit. The Google API client is built in
 * onCreateView, connected in onStart and disconnected in onStop; onConnected reads the last known
 * location into the latitude and longitude fields and moves the map camera there. Toggling the
 * switch sends the driver state and, on success, stores it in the session. The trip button acts
 * only while that stored status is "1", and after confirmation posts the button's label to start
 * or end a trip. Both requests send the shared latitude and longitude, which stay 0.0 until a
 * location has been read.
 */
package app.home;

import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brinelor.poplardrivermobile.R;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.session.SessionManager;

public class HomeFragment  extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient apiClient;

    private GoogleMap googleMap;
    private KProgressHUD progressHud;
    SessionManager session;
    String latitudeText, longitudeText,token;
    String driverId, driverState;
    /**
     * Zero until fetchLastLocation reads a location; both requests send them joined as "lat,long".
     */
    double latitude,longitude;

    private Location lastLocation;
    private LocationRequest locationRequest;
    /**
     * startLocationUpdates runs from onResume and onConnected only when this is true; it starts
     * out false.
     */
    private boolean locationUpdatesRequested = false;
    /**
     * Milliseconds for the two intervals and meters for the displacement, applied by
     * createLocationRequest.
     */
    private static int UPDATE_INTERVAL_MS = 10000;
    private static int FASTEST_INTERVAL_MS = 5000;
    private static int SMALLEST_DISPLACEMENT_M = 10;

    /**
     * Holds the label sent as "start" in the trip request; set from the button text on tap and
     * replaced by the next label after a successful response.
     */
    String tripAction = "";
    MapView mapView ;
    Button tripButton;
    /**
     * Shows ONLINE, OFFLINE or IN TRIP; written on view creation, by a successful state update and
     * by a successful trip response.
     */
    private TextView statusText;

    /**
     * Returns true only when the check result is 0. A nonzero result either shows a dialog with
     * request code 1000, or, when the second check rejects it, shows a toast and calls finish() on
     * getActivity(). Both paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1000).show();
            } else {
                Toast.makeText(getContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns quietly unless fine or coarse location permission is already granted; it never asks
     * for it. getLastLocation needs a connected apiClient, which is why this runs from onConnected
     * and onLocationChanged.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        // A null last location, as when the device has no fix yet, leaves the coordinates and the
        // map unchanged.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();

            latitudeText = String.valueOf(latitude);
            longitudeText = String.valueOf(longitude);

            Log.d("lastLocationLat", String.valueOf(latitudeText));
            Log.d("lastLocationLong", String.valueOf(longitudeText));




            // The callback runs later and reads the latitude and longitude fields as they are
            // then, not as they were at this call.
            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap gmap) {

                    googleMap = gmap;

                    LatLng latLng = new LatLng(latitude, longitude);

                    // The same either-permission gate as above, applied again before
                    // googleMap.setMyLocationEnabled(true).
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    googleMap.setMyLocationEnabled(true);

                    CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                    cameraBuilder.target(latLng);
                    // Zoom 15 shows the point at street level.
                    cameraBuilder.zoom(15.0F);
                    CameraPosition cp = cameraBuilder.build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

                }
            });


        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is ignored here; on an unsupported device the check itself has already called
        // finish() on the activity.
        checkPlayServices();

        // Resuming the periodic location updates
        if (apiClient.isConnected() && locationUpdatesRequested) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null) {
            // Connecting starts the flow that ends in onConnected and the first location read.
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }



    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }

    /**
     * Asks for updates about every 10 s, never more often than every 5 s, and only after a move of
     * at least 10 m, at high accuracy. Runs only when checkPlayServices passes, so locationRequest
     * stays null otherwise.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_M);
    }

    public void showConfirmDialog() {
        b.a.a.f.d_2 builder = new b.a.a.f.d_2(getContext());
        builder.d("Alert");
        builder.a("Do you want to continue?");
        builder.b("No");
        builder.c("Yes");
        // startTripRequest runs only from the callback given to builder.b, which then calls
        // dialog.dismiss(); the callback given to builder.a does nothing.
        builder.b(new b.a.a.f.m() {
            @Override
            public void a(b.a.a.f dialog, b.a.a.b_2 which) {

                startTripRequest();

                dialog.dismiss();
            }
        });
        builder.a(new b.a.a.f.m() {
            @Override
            public void a(b.a.a.f dialog, b.a.a.b_2 which) {
            }
        });
        builder.c();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        session = new SessionManager(getActivity());
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        tripButton = (Button)rootView.findViewById(R.id.dash_button_trip);

        // MapView needs its host's lifecycle passed on; here only onCreate, with the saved state,
        // and an immediate onResume are forwarded.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // An initialization failure is printed and otherwise ignored, so the view is still built
        // and returned.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The session status is compared with "1" for online, so a null status throws
                // here.
                String status = session.getOnlineStatus();

                if (status.equals("1")){

                    // The label is captured at tap time, before the confirmation, and sent later
                    // by startTripRequest.
                    tripAction = tripButton.getText().toString();
                    showConfirmDialog();

                }else {

                    Toast.makeText(getContext(), "You are OFFLINE", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // retrieving the driver details from session
        HashMap<String, String> user = session.getUserDetails();

        // retrieving the driver details from session
        String fname = user.get("firstname");
        String lname = user.get("lastname");


        TextView firstName = (TextView)rootView.findViewById(R.id.textview_firstname);

        statusText = (TextView)rootView.findViewById(R.id.status_fragment_button);


        // Built unconditionally so that apiClient is non-null for onResume() and onStop(), which
        // call isConnected() on it without a null check. When checkPlayServices passes,
        // buildGoogleApiClient replaces it with an identically built client.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();

        // On success the client is rebuilt by buildGoogleApiClient and the location request
        // created; otherwise the client built above stays and locationRequest stays null.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        final SwitchCompat onlineSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_button);
         String status = session.getOnlineStatus();

        // The switch is set before its listener is attached below, so restoring the saved state
        // here sends no request.
        if (status.equals("1")){

            onlineSwitch.setChecked(true);
            statusText.setText("ONLINE");
            statusText.setTextColor(Color.GREEN);

        }else {

            onlineSwitch.setChecked(false);
            statusText.setText("OFFLINE");
            statusText.setTextColor(Color.RED);

        }
        // Reset to the start label on every view creation, whatever the server last accepted.
        tripButton.setText("START A TRIP");
        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends a request; the status text and the session status change only
                // when it succeeds, while the switch keeps its new position either way.
                if(isChecked) {
                    Toast.makeText(getContext(), "Switch is on", Toast.LENGTH_LONG).show();
                    driverState = "1";
                    try {
                        sendDriverState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Switch is off", Toast.LENGTH_LONG).show();
                    driverState = "0";
                    try {
                        sendDriverState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        return rootView;
    }

    /**************************TRIP REQUEST ***********************************************************************************************/
    public void startTripRequest(){

        // Shows a cancellable spinner, then posts a JSON body with "driver", "latLong" and "start"
        // using the stored bearer token; every callback branch dismisses the spinner.
        Log.d("HomeFragmentIndex", "runEvent: click");
        progressHud = KProgressHUD.create(getActivity());
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("Please wait");
        progressHud.setDetailsLabel("Loading");
        progressHud.setCancellable(true);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.50f);
        progressHud.show();

        session = new SessionManager(getContext());
        HashMap<String, String> userDetail = session.getUserDetails();
        // The driver id comes from the "id" entry of the stored user details.
        driverId = userDetail.get("id");

        ApiService service = ApiClient.getClient().create(ApiService.class);

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("driver", driverId);
            // For latitude 1.5 and longitude 2.25 this gives "1.5,2.25".
            String latlong = String.valueOf(latitude)+","+String.valueOf(longitude);

            jsonObject.put("latLong", latlong);
            jsonObject.put("start", tripAction);


            Log.d("Tag_message_body", jsonObject.toString());

            session = new SessionManager(getContext());
            HashMap<String, String> userToken = session.getTokenDetails();
            token = userToken.get("token");

            // The call runs asynchronously; Retrofit delivers onResponse and onFailure on the main
            // thread, so they can update the views directly.
            service.startTrip("Bearer "+token, jsonObject.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) { /////// 2xx
                        response.message();


                        // The next label follows the button's current text: text containing
                        // "start" becomes "END A TRIP" with status "IN TRIP", text containing
                        // "end" becomes "START A TRIP" with status "ONLINE", and text with neither
                        // word keeps tripAction as sent. For example, "START A TRIP" lowercased
                        // contains "start", so the button turns to "END A TRIP".
                        if(tripButton.getText().toString().toLowerCase().contains("start")){
                            tripAction = "END A TRIP";
                            statusText.setText("IN TRIP");

                        }else if (tripButton.getText().toString().toLowerCase().contains("end")){
                            tripAction = "START A TRIP";
                            statusText.setText("ONLINE");

                        }else if(tripButton.getText().toString().toLowerCase().contains("end")){
                            tripAction = "CANCEL";
                        }
                        Log.d("HomeFragmentIndex", "onClick: "+ tripAction);
                        tripButton.setText(tripAction);

                        progressHud.dismiss();
                        String text = response.body();

                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                    } else {
                        progressHud.dismiss();
                        // For non-2xx codes only the HTTP reason phrase is shown; the error body
                        // is not read here.
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    progressHud.dismiss();
                    // Reached when the network call fails or the response cannot be converted.
                    Toast.makeText(getActivity(), R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Catches only errors raised while building and enqueueing the request; exceptions
            // inside the callbacks are not caught here.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The client is connected at this point, so getLastLocation can be called.
        fetchLastLocation();

        if (locationUpdatesRequested) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        // The same either-permission gate as fetchLastLocation; requestLocationUpdates throws
        // SecurityException without it.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are delivered to onLocationChanged on this fragment.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Repeats the apiClient.connect() call that onStart() makes.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is stored, but fetchLastLocation then replaces it with
        // getLastLocation and recenters the map.
        lastLocation = location;
        Toast.makeText(getContext(), "Location changed!", Toast.LENGTH_SHORT).show();
        fetchLastLocation();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the error code is logged; no resolution is attempted.
        Log.i("HomeFragmentIndex", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }




    /***********************************************************************ONLINE STATUS SEND*************************************/


    public void sendDriverState() throws JSONException {

        // Same spinner and request shape as startTripRequest, except the body carries "state" ("1"
        // or "0") instead of "start".
        progressHud = KProgressHUD.create(getActivity());
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("Please wait");
        progressHud.setDetailsLabel("Loading");
        progressHud.setCancellable(true);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.50f);
        progressHud.show();

        session = new SessionManager(getContext());
        HashMap<String, String> userDetail = session.getUserDetails();
        driverId = userDetail.get("id");

        ApiService service = ApiClient.getClient().create(ApiService.class);

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("driver", driverId);
            String latlong = String.valueOf(latitude)+","+String.valueOf(longitude);

            jsonObject.put("latLong", latlong);
            jsonObject.put("state", driverState);

            Log.d("Tag_message_body", jsonObject.toString());

            session = new SessionManager(getContext());
            HashMap<String, String> userToken = session.getTokenDetails();
            token = userToken.get("token");

            service.updateDriverState("Bearer "+token, jsonObject.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) { /////// 2xx
                        String responseBodyMessage = response.message();
                        String responseBody = response.body();

                        progressHud.dismiss();

                        // The state is saved to the session only after a 2xx response, so the trip
                        // button's online check follows what the server accepted.
                        session.setOnlineStatus(driverState);

                        if(driverState.equals("1")){

                            statusText.setText("ONLINE");
                            statusText.setTextColor(Color.GREEN);
                        }else{

                            statusText.setText("OFFLINE");
                            statusText.setTextColor(Color.RED);

                        }
                        Log.d("Tag_message_body_switch", responseBodyMessage);
                        Log.d("responseBodyswitch", responseBody);

                        Toast.makeText(getActivity(), responseBodyMessage, Toast.LENGTH_LONG).show();

                    } else {
////////////////////////////////////////////ALL OTHER ERROR CODES
                        String errorResponse = "";
                        try {
                            // The error body is joined line by line without line breaks; if
                            // reading fails, including when errorBody() is null, the exception
                            // message is appended instead.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                            String inputLine;

                            while ((inputLine = reader.readLine())!= null) {
                                errorResponse += inputLine;
                            }
                            reader.close();
                        } catch (Exception e) {
                            errorResponse += e.getMessage();

                        }

                        Log.e("Error", errorResponse );




                        progressHud.dismiss();

                        b.a.a.f.d_2 builder = new b.a.a.f.d_2(getContext());
                        builder.d("Alert");
                        // The joined error text goes to builder.a, with "Alert" and "Ok" as the
                        // other strings; neither callback does more than call dialog.dismiss().
                        builder.a(errorResponse);
                        builder.c("Ok");
                        builder.b(new b.a.a.f.m() {
                            @Override
                            public void a(b.a.a.f dialog, b.a.a.b_2 which) {

                                dialog.dismiss();
                            }
                        });
                        builder.a(new b.a.a.f.m() {
                            @Override
                            public void a(b.a.a.f dialog, b.a.a.b_2 which) {

                            }
                        });
                        builder.c();

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network failure the spinner is dismissed and the connection error
                    // string shown, with no status or session change.
                    progressHud.dismiss();
                    Toast.makeText(getActivity(), R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
                }
            });

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
