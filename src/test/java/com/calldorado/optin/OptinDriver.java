/*
 * Helpers that the opt-in tests call around their activities. freshProcess nulls the static
 * instance field of each listed singleton, so later lookups no longer see objects from an earlier
 * test. frames draws the decor view and advances the main looper in steps. answer records a
 * permission decision and delivers it to the activity as the system's result intent would.
 */
package com.calldorado.optin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the device's part for the opt-in tests: frames for the pages' MotionLayout scenes, the
 * system's answer to a permission request, and a fresh process for the opt-in's singletons
 * and the remote config's.
 */
public final class OptinDriver {

    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{PreferencesManager.class, AutoStartPermissionHelper.class,
                FirebaseRemoteConfig.class}) {
            // Each listed type must declare a field named instance; otherwise getDeclaredField
            // throws and the reset stops partway through.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is used because the field is static, so the write clears the
            // class-level reference.
            instance.set(null, null);
        }
    }

    /** Draws the window frame by frame for about a second, so running scenes and animations end. */
    public static void frames(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0 by 0, and createBitmap rejects zero sizes, so
        // each side is at least 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms make up the second; the real sleep lets wall-clock driven animations
        // move, while idleFor advances the looper's clock by the same 20 ms.
        for (int i = 0; i < 50; i++) {
            root.draw(canvas);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Answers the last permission request as the system does, granting or denying all of it. */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is filled with 0, which is PERMISSION_GRANTED, so the granted case needs
        // no fill.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting on the application as well makes later permission checks agree with the
            // result that is reported.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection; it reads
        // the names and results extras and hands them on under the original request code.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }
}
