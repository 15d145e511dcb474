/*
 * Hosts HomeFragment in home_container and keeps one RecyclerView that can take its place. The
 * toolbar menu is built in code: Profile starts another activity, while Notifications and History
 * swap an adapter into that list and hide the map container. Back undoes the swap, and only the
 * views' visibility records which of the two is showing. Trip history is fetched with the
 * session's token and driver id, and it fills the list already on screen once the reply arrives on
 * the main thread.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.adapter.HistoryAdapter;
import app.adapter.NotificationAdapter;
import app.driver.core.network.ApiClient;
import app.driver.core.network.ApiService;
import app.driver.core.session.SessionManager;
import app.home.HomeFragment;
import app.model.TripHistoryItem;

import com.brinelor.poplardrivermobile.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen once signed in: it shows HomeFragment, and its toolbar menu opens the profile,
 * the notifications kept in the session and the driver's trip history. Back from a list returns
 * to the map.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * The ids only need to be distinct within this menu, because onOptionsItemSelected switches on
     * them.
     */
    private static final int MENU_PROFILE = 1;
    private static final int MENU_NOTIFICATIONS = 2;
    private static final int MENU_HISTORY = 3;

    SessionManager session;
    private View homeContainer;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        homeContainer = findViewById(R.id.home_container);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));

        // After a recreation the fragment manager restores HomeFragment, and adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, "Profile");
        menu.add(Menu.NONE, MENU_NOTIFICATIONS, Menu.NONE, "Notifications");
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, "History");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case MENU_NOTIFICATIONS:
                // The notifications are read once, now, so any stored later appear only when the
                // list is opened again.
                showList(new NotificationAdapter(this, session.getNotifications()));
                return true;
            case MENU_HISTORY:
                showTripHistory();
                return true;
            default:
                // Any other item, such as the home button, is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // While a list shows, back returns to the map instead of leaving the activity.
        if (list.getVisibility() == View.VISIBLE) {
            list.setVisibility(View.GONE);
            homeContainer.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both lists share this one RecyclerView, so setting an adapter replaces whichever list was
     * there before.
     */
    private void showList(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        homeContainer.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the history list at once; the trips fill it when the server's reply arrives, since the
     * adapter keeps the list by reference.
     */
    private void showTripHistory() {
        // Final so that the callback can fill the same list object the adapter holds.
        final ArrayList<TripHistoryItem> trips = new ArrayList<>();
        final HistoryAdapter adapter = new HistoryAdapter(this, trips);
        showList(adapter);

        HashMap<String, String> user = session.getUserDetails();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The request runs off the main thread, and ApiClient's callback executor posts the reply
        // to the main looper, so the toast and the adapter can be touched here.
        apiService.getTripHistory("Bearer " + user.get("token"), user.get("id")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply shows the HTTP reason phrase and leaves the list empty on
                // screen.
                if (!response.isSuccessful()) {
                    Toast.makeText(DashboardActivity.this, response.message(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The body must be a JSON array of objects with four string fields. getString
                    // throws on a missing field, and the trips read before that entry stay in the
                    // list.
                    JSONArray tripArray = new JSONArray(response.body());
                    for (int i = 0; i < tripArray.length(); i++) {
                        JSONObject trip = tripArray.getJSONObject(i);
                        trips.add(new TripHistoryItem(trip.getString("destination"), trip.getString("dateTime"),
                                trip.getString("amount"), trip.getString("status")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a parse error, so any partly read trips still appear.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // With no reply at all, for example when the server can't be reached, only a toast
                // shows and the empty list stays up.
                Toast.makeText(DashboardActivity.this, R.string.err_msg_server_connection, Toast.LENGTH_LONG).show();
            }
        });
    }
}
