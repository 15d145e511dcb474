/*
 * Shows an animated splash screen, then after splashDelay milliseconds opens DashboardActivity if
 * the session holds a first name, or SignInActivity if it does not, and closes itself. On API 26
 * and up it also creates the notification channel that the local notification built later in
 * onCreate posts to. When the launching intent carries extras, it logs each one and turns the JSON
 * in the "data" extra into a notification showing its "message".
 */
package com.brinelor.poplardrivermobile.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.core.session.SessionManager;

import com.brinelor.poplardrivermobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds that the Handler waits before choosing the next screen.
     */
    private static int splashDelay = 3000;
    SessionManager session;
    private String firstName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        session = new SessionManager(getApplicationContext());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

       TextView driver = (TextView) findViewById(R.id.textview_driver);
        ImageView poplarLogo = (ImageView) findViewById(R.id.ic_logo_poplar_connect);
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        poplarLogo.startAnimation(animFadeIn);

        Animation animPushUp = AnimationUtils.loadAnimation(this, R.anim.push_up_in);

        driver.startAnimation(animPushUp);

        // Together these sleeps block the main thread for 400 ms before the navigation is
        // scheduled, so the next screen opens roughly 3400 ms after the animations start.
        SystemClock.sleep(200);

        SystemClock.sleep(200);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // A new SessionManager is created when the callback runs, so the login state is
                // read at that moment and not when the splash first appeared.
                session = new SessionManager(getApplicationContext());
                HashMap<String, String> user = session.getUserDetails();
                firstName = user.get("firstname");
                //start the signin activity if the user is not logged into the app
                if(firstName != null){
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SplashActivity.this,SignInActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in,R.anim.out);
                }

                // Called in both branches, so going back from the next screen does not return to
                // the splash.
                finish();

            }

        }, splashDelay);



        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This id must match the one passed to NotificationCompat.Builder below, because on
            // API 26 and up a notification is only shown on a channel that exists.
            String channelId = "my_channel_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Simplified Coding Notification", importance);
            notificationChannel.setDescription("www.simplifiedcoding.net");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }



        Bundle b = getIntent().getExtras();

        // Every extra is logged by key before the "data" extra is parsed.
        if (getIntent().getExtras() != null){
            for (String key : getIntent().getExtras().keySet()) {
                Log.d("SplashActivity::TAG",key+"__"+ getIntent().getExtras().get(key));
            }

            try {
                // Expects "data" to hold a JSON object with a "message" string. If parsing fails
                // at any step, the catch below is reached before anything is posted.
                String message = b.getString("data");
                JSONObject json = new JSONObject(message);

                message = json.getString("message");

                // setContentTitle is called twice in the builder below, and the later value,
                // "Update", is the one shown. Because the notify id is always 0, each new
                // notification replaces the previous one.
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                // This is the object that represents the notification itself, on the channel made
                // above; before API 26 the channel is ignored.
                Notification n  = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                        .setContentTitle("Poplar")
                        .setContentText(message)
                        .setContentTitle("Update")
                        .setSmallIcon(R.drawable.poplar_logo_new)
                        .build();
                n.flags |= Notification.FLAG_AUTO_CANCEL;   // the notification is removed once it is opened

                // This is the call that ACTUALLY sends the notification
                nm.notify(0,n);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
