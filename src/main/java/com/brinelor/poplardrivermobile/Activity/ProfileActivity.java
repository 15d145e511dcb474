/*
 * Shows the signed-in user's first name, last name, phone and email from the stored profile, and
 * lets the user tap the profile picture to take a photo. On API 23 and later, the tap first checks
 * the camera permission and requests it with code 100 if it is missing. onRequestPermissionsResult
 * then opens the camera once the permission is granted. The camera runs for result with code 1888,
 * and onActivityResult puts the returned bitmap into the image view.
 */
package com.brinelor.poplardrivermobile.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.core.session.SessionManager;

import com.brinelor.poplardrivermobile.R;

import java.util.HashMap;

public class ProfileActivity extends AppCompatActivity {
    SessionManager userSession;
    private String email, phoneNumber, firstName, lastName;
    private TextView firstNameText, lastNameText, phoneNumberText, emailText;
    private ImageView profileImageView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1888 must match the request code passed to startActivityForResult in both camera
        // launches.
        if (requestCode == 1888) {
            if (resultCode == Activity.RESULT_OK) {
                // Without an output location, the image-capture intent returns a small bitmap
                // under the "data" extra. That bitmap is only shown in the view, not stored.
                final Bitmap photo = (Bitmap) data.getExtras().get("data");

                profileImageView.setImageBitmap(photo);

            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userSession = new SessionManager(getApplicationContext());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.bringToFront();
        // The toolbar's up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // A second session manager replaces the one made at the start of onCreate. The profile map
        // is then read by key, and a missing entry yields null.
        userSession = new SessionManager(getApplicationContext());
        HashMap<String, String> user = userSession.getProfileDetails();

        firstName = user.get("firstname");
        lastName = user.get("lastname");
        phoneNumber = user.get("mobile");
        email = user.get("email");

        Log.d("firstName", firstName);
        Log.d("lastName", lastName);



       firstNameText = (TextView) findViewById(R.id.textview_first_name_text);
       lastNameText = (TextView) findViewById(R.id.textview_last_name_text);
       phoneNumberText = (TextView) findViewById(R.id.textview_phone_number_text);
       emailText = (TextView) findViewById(R.id.textview_email_text);


        profileImageView = (ImageView) findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera opens only on API 23 and later. On older versions this handler takes
                // no action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]
                                {Manifest.permission.CAMERA}, 100);
                    } else {
                        // Reached only when the camera permission is already granted. Otherwise
                        // the grant arrives later in onRequestPermissionsResult.
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 1888);

                    }
                }

            }
        });


                                     // Fills the views after they are looked up. A null value
                                     // displays as empty text.
                                     firstNameText.setText(firstName);
                                    lastNameText.setText(lastName);
                                    phoneNumberText.setText(phoneNumber);
                                    emailText.setText(email);





    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code used when asking for the camera permission on the image tap.
        if (requestCode == 100) {
            // the result array is empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();

                // Opens the camera immediately after the grant, so the user doesn't have to tap
                // the image a second time.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 1888);

            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

            }
        }
    }
}
