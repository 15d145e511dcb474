/*
 * Keeps the driver's session in one private SharedPreferences file. Login writes every profile
 * field in one edit, and the getters copy chosen keys into a new map. The OTP reply is kept with
 * the mobile number and may replace the token. Notifications are one JSON array string that is
 * read, appended to and written back whole. Every write uses apply, so later reads in the app see
 * the new values at once while the disk write finishes in the background.
 */
package app.driver.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's session, kept in SharedPreferences: the login details, the OTP request's reply, the
 * online status ("1" online, "0" offline) and the notifications that ride requests leave.
 */
public class SessionManager {
    private static final String PREFERENCES = "PoplarDriverSession";
    private static final String IS_LOGGED_IN = "isLoggedIn";
    private static final String ONLINE_STATUS = "onlineStatus";
    private static final String NOTIFICATIONS = "notifications";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The login flag and all fields go into one editor and are applied together, so getLoginState
     * never turns true without them.
     */
    public void createLoginSession(String id, String token, String firstname, String lastname, String street, String city,
                                   String state, String country, String zip, String mobile, String email, String nationalId) {
        preferences.edit()
                .putBoolean(IS_LOGGED_IN, true)
                .putString("id", id)
                .putString("token", token)
                .putString("firstname", firstname)
                .putString("lastname", lastname)
                .putString("street", street)
                .putString("city", city)
                .putString("state", state)
                .putString("country", country)
                .putString("zip", zip)
                .putString("mobile", mobile)
                .putString("email", email)
                .putString("nationalid", nationalId)
                .apply();
    }

    public HashMap<String, String> getUserDetails() {
        return details("id", "token", "firstname", "lastname", "mobile", "email");
    }

    public HashMap<String, String> getProfileDetails() {
        return details("firstname", "lastname", "mobile", "email");
    }

    public HashMap<String, String> getTokenDetails() {
        return details("token", "pky");
    }

    public HashMap<String, String> getToken() {
        return details("token");
    }

    /**
     * A key that was never stored still appears, mapped to null. For example, getToken before any
     * login gives {token=null}, and a caller that prefixes "Bearer " then sends "Bearer null".
     */
    private HashMap<String, String> details(String... keys) {
        HashMap<String, String> details = new HashMap<>();
        for (String key : keys) {
            details.put(key, preferences.getString(key, null));
        }
        return details;
    }

    public boolean getLoginState() {
        return preferences.getBoolean(IS_LOGGED_IN, false);
    }

    public String getOnlineStatus() {
        // When no status has been set, the driver counts as offline ("0").
        return preferences.getString(ONLINE_STATUS, "0");
    }

    public void setOnlineStatus(String status) {
        preferences.edit().putString(ONLINE_STATUS, status).apply();
    }

    public void saveRejectMessage(String message) {
        preferences.edit().putString("rejectMessage", message).apply();
    }

    /**
     * Keeps the OTP request's reply. The number becomes the user's mobile, and the reply's token,
     * when it has one, the user's token for verifying the code and registering.
     */
    public void storeVerificationResponse(String response, String mobile) {
        // The reply and the number are staged before parsing, so they are kept even when the reply
        // is not JSON. A null reply is written as putString with null, which removes the key.
        SharedPreferences.Editor editor = preferences.edit()
                .putString("verificationResponse", response)
                .putString("mobile", mobile);
        try {
            // String.valueOf turns a null reply into "null", which fails to parse and ends in the
            // catch. A reply with no token gives "" from optString, so the old token stays. For
            // example, {"token":"abc"} stores "abc".
            String token = new JSONObject(String.valueOf(response)).optString("token");
            if (!token.isEmpty()) {
                editor.putString("token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The edit is applied once, after parsing, so the token goes in together with the reply
        // and the number.
        editor.apply();
    }

    public void addNotification(Context context, NotificationItem item) {
        try {
            // "[]" stands for no stored notifications, so the first item starts a one-element
            // array.
            JSONArray notifications = new JSONArray(preferences.getString(NOTIFICATIONS, "[]"));
            // JSONObject.put with a null value leaves the key out, so an item without a trip id is
            // stored with no "tripId".
            notifications.put(new JSONObject()
                    .put("title", item.getTitle())
                    .put("body", item.getBody())
                    .put("dateTime", item.getDateTime())
                    .put("tripId", item.getTripId()));
            preferences.edit().putString(NOTIFICATIONS, notifications.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<NotificationItem> getNotifications() {
        ArrayList<NotificationItem> items = new ArrayList<>();
        try {
            // If parsing fails partway, the items read so far are returned; if the stored string
            // is not an array at all, the list is empty.
            JSONArray notifications = new JSONArray(preferences.getString(NOTIFICATIONS, "[]"));
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                // A missing key comes back as null, not as "", because null is passed as the
                // fallback.
                NotificationItem item = new NotificationItem(notification.optString("title", null),
                        notification.optString("body", null), notification.optString("dateTime", null));
                item.setTripId(notification.optString("tripId", null));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
