/*
 * Checks the profile screen. It shows the name, phone and email stored in the session. Tapping the
 * picture asks for camera permission, and once granted, opens the camera. The photo returned in
 * the result's "data" extra is then shown as the picture.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.poplardrivermobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ProfileActivityTest extends AppTestBase {

    @Test
    public void theStoredProfileIsShownAndThePictureComesFromTheCamera() {
        session.createLoginSession("7", "token", "Ama", "Owusu", "", "", "", "", "", "233241234567", "ama@mail.test", "");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ama", ((TextView) activity.findViewById(R.id.textview_first_name_text)).getText().toString());
        assertEquals("Owusu", ((TextView) activity.findViewById(R.id.textview_last_name_text)).getText().toString());
        assertEquals("233241234567", ((TextView) activity.findViewById(R.id.textview_phone_number_text)).getText().toString());
        assertEquals("ama@mail.test", ((TextView) activity.findViewById(R.id.textview_email_text)).getText().toString());

        ImageView picture = activity.findViewById(R.id.profile_image);
        picture.performClick();
        // Tapping the picture is expected to request the camera permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and delivers the result with the same request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Once permission is granted, an image-capture intent is started for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The very bitmap sent in the result is the one shown.
        assertSame(photo, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
