/*
 * Explains and requests permission to draw over other apps, then passes on to
 * background-restriction handling. initViews picks the header by whether autoStartHelper reports
 * an auto-start manufacturer, then calls checkOverlayPermission(false). That call moves on only if
 * drawing is already allowed or the API is below 23; otherwise it just sends the shown stat. The
 * Got it button calls it with true, which can open the system overlay settings screen with request
 * code 2803. onActivityResult records the outcome and then calls checkBackgroundRestrictions,
 * while a second request code ends the opt-in.
 */
package com.calldorado.optin.pages;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;

import java.util.Arrays;

public class OverlayPage extends BasePage {
    public static final String TAG = "OverlayPage";

    private TextView headerTv;

    @Override
    protected int getLayoutId() {
        return (R.layout.page_overlay);
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutReady: ");

        headerTv = view.findViewById(R.id.inc_header_tv);

        if (!autoStartHelper.isAutoStartManufacture()) {
            headerTv.setText(getTitle());
        } else {
            headerTv.setText(getString(R.string.optin_header_2));
        }


        continueButton = view.findViewById(R.id.page_overlay_got_it_btn);
        continueButton.setOnClickListener(this::onGotItClicked);

        motionLayout = view.findViewById(R.id.page_overlay_ml);

        setButtonClickable(true);

        // Run with false so that an already granted permission or an API below 23 moves on right
        // away. A missing permission only sends the shown stat and does not open settings.
        checkOverlayPermission(false);
        animationRan = true;
        motionLayout.transitionToEnd();
    }

    /**
     * Passing true lets checkOverlayPermission open the settings screen when drawing over other
     * apps is not yet allowed. The first-CTA stat is sent only on first launch.
     */
    private void onGotItClicked(View v) {
        setButtonClickable(false);

        checkOverlayPermission(true);

        if (isFirstLaunch()) {
            Calldorado.sendStat(getOptinActivity(), "optin_cta_overlay_first");
        }
    }

    /**
     * An API below 23, or an already granted permission, goes straight to
     * checkBackgroundRestrictions. When not allowed and requestedOverlay is true, an app that
     * targets 23 or higher and lists SYSTEM_ALERT_WINDOW in its manifest is sent to
     * ACTION_MANAGE_OVERLAY_PERMISSION. A missing manifest entry or a lower target goes on without
     * asking. With requestedOverlay false, only the shown stat is sent. Each branch passes TAG
     * plus a different suffix.
     */
    private void checkOverlayPermission(boolean requestedOverlay) {
        Log.d(TAG, "checkOverlay: requestedOverlay = " + requestedOverlay);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getOptinActivity())) {
                Log.d(TAG, "checkOverlay: 1");
                checkBackgroundRestrictions(
                        TAG + " uno");
            }
            else {
                Log.d(TAG, "checkOverlay: 2");
                if (requestedOverlay) {
                    Log.d(TAG, "checkOverlay: requestedOverlay 3");
                    // Apps targeting below API 23 are not sent to settings; the page moves on.
                    if (Utils.getTargetSdkVersion(getOptinActivity()) >= Build.VERSION_CODES.M) {
                        Log.d(TAG, "checkOverlay: requestedOverlay 4 ");
                        if(!Utils.isPermissionInManifest(getOptinActivity(), permission.SYSTEM_ALERT_WINDOW)){
                            Log.e(TAG, "overlay permission not present in the manifest");
                            checkBackgroundRestrictions(
                                    TAG + " duo");

                            // Returning here stops both the requested stat and the settings screen
                            // below.
                            return;
                        }
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_overlay_requested");
                        // The package: URI opens the overlay screen for this app only; its result
                        // comes back to onActivityResult with code 2803.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getOptinActivity().getPackageName())), 2803);
                    } else {
                        checkBackgroundRestrictions(TAG + " duo");
                    }
                }
                else {
                    Calldorado.sendStat(getOptinActivity(), "optin_screen_overlay_shown");
                }
            }
        }
        else {
            checkBackgroundRestrictions(TAG + " trés");
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onPageCleanup() {

    }

    /**
     * Builds the page with an empty argument Bundle.
     */
    public static OverlayPage newInstance() {
        Bundle args = new Bundle();
        OverlayPage fragment = new OverlayPage();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * This only logs; this class makes no requestPermissions call of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + ","
                + "\npermissions = " + Arrays.toString(permissions) + ","
                + "\ngrantResults = " + Arrays.toString(grantResults));
    }

    /**
     * For 2803, the overlay state is re-read with canDrawOverlays rather than taken from
     * resultCode, and the accepted or denied stat is sent. checkBackgroundRestrictions then runs
     * whatever the user chose. A PERMISSION_FRAGMENT_FLOW_RC result ends the opt-in with
     * RESULT_OK, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        if (requestCode == 2803) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getOptinActivity())) {
                    Log.d(TAG, "onActivityResult: StatConstants.OVERLAY_PERMISSION_ACCEPT");
                    Calldorado.sendStat(getOptinActivity(), "optin_permission_overlay_accepted");
                    if (isFirstLaunch()) {
                        Log.d(TAG, "onActivityResult: StatConstants.FIRST_OVERLAY_PERMISSION_ACCEPT");
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_overlay_accepted_first");
                    }
                }
                else {
                    Log.d(TAG, "onActivityResult: StatConstants.OVERLAY_PERMISSION_DENY");
                    Calldorado.sendStat(getOptinActivity(), "optin_permission_overlay_denied");
                }
            }
            checkBackgroundRestrictions(
                    TAG + " quattro");
        }
        else if (requestCode == OptinActivity.PERMISSION_FRAGMENT_FLOW_RC) {
            Log.d(TAG, "requestCode for Autostart = 59731");
            getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, Activity.RESULT_OK, TAG);
        }

    }

    @Override
    protected View createView(View view) {
        return view;
    }
}
