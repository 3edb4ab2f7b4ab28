/*
 * Checks that SplashActivity ends by starting MainActivity and finishing in both cases tested:
 * when the location and storage permissions are already granted, and when they are asked for and
 * denied.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The splash is done when the intent it started names MainActivity and it is finishing.
     */
    private static void assertWentToMain(SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void allGrantedGoesStraightOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // With everything granted, the test also checks that the window extends into the display
        // cutout on short edges and that force dark is off on the content view.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                splash.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertFalse(splash.findViewById(android.R.id.content).isForceDarkAllowed());
        // Null means no request was made.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertWentToMain(splash);
    }

    @Test
    public void missingOnesAreAskedAtOnceAndDenialStillGoesOn() {
        // Only coarse location is granted, leaving three of the four permissions missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The expected order is write storage, read storage, then fine location, all in one
        // request.
        String[] missing = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(missing, request.requestedPermissions);
        // The splash waits for the answer before moving on.
        assertFalse(splash.isFinishing());

        // Denying all three still leads on to MainActivity.
        splash.onRequestPermissionsResult(request.requestCode, missing, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertWentToMain(splash);
    }
}
