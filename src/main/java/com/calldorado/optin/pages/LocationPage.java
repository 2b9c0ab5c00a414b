/*
 * Asks for coarse and fine location from a page that explains why, links to partner information,
 * and moves on to the acceptance page once the request is answered. initViews records whether
 * coarse location was already granted, resets a flow preference and wires the Allow button. If no
 * page move is pending, it also checks permissions and plays the intro scene. Allow sends the
 * runtime request with code 2802. onRequestPermissionsResult sends accept, deny or never-ask stats
 * for coarse location, then calls moveNext. moveNext either plays an exit scene before going to
 * AcceptancePage or goes there at once. Most steps also send usage stats.
 */
package com.calldorado.optin.pages;

import android.Manifest.permission;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationPage extends BasePage {
    public static final String TAG = "LocationPage";

    private TextView headerTv, partnersTv;

    /**
     * Both permissions are requested together in this order, but only the coarse entry is examined
     * for results and stats.
     */
    private ArrayList<String> permissions = new ArrayList<String>() {
        {
            add(permission.ACCESS_COARSE_LOCATION);
            add(permission.ACCESS_FINE_LOCATION);
        }
    };

    private boolean allowTapped = false;
    /**
     * Snapshot taken in initViews before any request, so a grant seen later sends the accepted
     * stat only when coarse location was newly given.
     */
    private boolean hadCoarseLocation = false;

    @Override
    protected int getLayoutId() {
        return (R.layout.page_location);
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutReady: ");
        headerTv = view.findViewById(R.id.inc_header_tv);
        headerTv.setText(getTitle());

        continueButton = view.findViewById(R.id.page_location_allow_btn);
        allowTapped = false;
        hadCoarseLocation = ContextCompat.checkSelfPermission(getOptinActivity(), permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getOptinActivity());
        // flow_key is reset to 0 in the default preferences each time the views are built.
        prefs.edit().putInt("flow_key", 0).apply();

        // The lambda captures prefs so onAllowClicked can write accepted_key without looking the
        // preferences up again.
        continueButton.setOnClickListener(v -> onAllowClicked(prefs, v));

        motionLayout = view.findViewById(R.id.page_location_ml);

        partnersTv = view.findViewById(R.id.page_location_content_2_tv);
        setPartnersLink();

        setButtonClickable(true);

        checkAnimateIntro();
        getPreferencesManager().setLocationScreenShown(true);
    }

    /**
     * Marks the page finished and starts the request; the answer arrives later in
     * onRequestPermissionsResult. The check below runs right after requestPermissions returns,
     * before the user answers. So the requested stat fires whenever coarse location is not yet
     * granted.
     */
    private void onAllowClicked(SharedPreferences prefs, View v) {
        allowTapped = true;
        finished = true;

        // toArray fills this presized array, here of length 2, with both permissions in list
        // order.
        final String[] permissionsArray = new String[permissions.size()];
        requestPermissions(permissions.toArray(permissionsArray), 2802);
        if (isFirstLaunch()) {
            Calldorado.sendStat(getOptinActivity(), "optin_cta_location_first");
        }

        if (permissions.contains(permission.ACCESS_COARSE_LOCATION)) {
            final int permissionCheck = ActivityCompat.checkSelfPermission(getOptinActivity(), permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                Calldorado.sendStat(getOptinActivity(), "optin_permission_location_requested");
            }
        }

        // accepted_key is written true on every tap, whatever the user answers afterwards.
        prefs.edit().putBoolean("accepted_key", true).apply();
    }

    /**
     * Builds a LinkifyModel from the ### pattern and the partners URL of the first third party
     * with valid URLs, and lets Utils.highlightLinks apply it to the location text. If either the
     * list or that entry is null, the text stays as in the layout and only a log line records
     * which one was missing.
     */
    private void setPartnersLink() {
        if (getOptinActivity().getThirdPartyList() != null) {
            final ThirdParty thirdParty = getOptinActivity().getThirdPartyList().getThirdPartyWithFirstValidUrls();

            if (thirdParty != null) {
                final LinkifyModel plainUrl = new LinkifyModel("###", thirdParty.getUrls().getPartners(), null);
                final SpannableStringBuilder link = Utils.highlightLinks(getOptinActivity(), getString(R.string.optin_content_location_2), plainUrl);

                partnersTv.setText(link);
                // LinkMovementMethod is needed for the link spans in the text to respond to taps.
                partnersTv.setMovementMethod(LinkMovementMethod.getInstance());
                Log.d(TAG, "setPartnersLink: success");
            } else {
                Log.d(TAG, "setPartnersLink: thirdparty = null");
            }
        } else {
            Log.d(TAG, "setPartnersLink: thirdpartylist = null");
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onPageCleanup() {

    }

    public static LocationPage newInstance() {
        Bundle args = new Bundle();
        LocationPage fragment = new LocationPage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from checkAnimateIntro. On API 23 and up, a page that already has coarse location
     * goes straight to AcceptancePage, and the shown stat is sent either way. Below 23 there are
     * no runtime permissions, so it always moves on. The rationale and welcome flags are only
     * logged.
     */
    private void checkPermissions() {
        Log.d(TAG, "checkPermissions " + permissions.toString());

        final boolean shouldShowRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(),
                        permission.READ_PHONE_STATE);
        final boolean welcomeFirstReq = getPreferencesManager().isWelcomeRequested();
        Log.d(TAG, "checkPermissions: shouldShowRationale = " + shouldShowRationale +
                ", welcomeFirstReq = " + welcomeFirstReq);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getOptinActivity(),
                    permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                getOptinActivity().nextPage(TAG, AcceptancePage.TAG);
            }
            Calldorado.sendStat(getOptinActivity(), "optin_screen_location_shown");
        } else {
            getOptinActivity().nextPage(TAG, AcceptancePage.TAG);
        }
    }

    /**
     * Setting firstLayoutPending makes any later checkAnimateIntro skip its permission check and
     * intro scene while the page is leaving.
     */
    private void moveNext(boolean animate) {
        Log.d(TAG, "moveNext() animate = " + animate);
        firstLayoutPending = true;

        setButtonClickable(false);

        // With a scene and animate true: if isPermissionNeeded() is true the page moves at once;
        // otherwise it plays the second scene pair and moves only when that completes. Without
        // animation or a scene, it jumps the scene to its end and moves immediately.
        if (motionLayout != null && animate) {
            if (isPermissionNeeded()) {
                getOptinActivity().nextPage(TAG, AcceptancePage.TAG);
            } else {
                motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        getOptinActivity().nextPage(TAG, AcceptancePage.TAG);
                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i2) {

                    }

                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i2, float v) {

                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

                    }
                });
                // This switches from the intro pair to the exit pair before running it; otherwise
                // transitionToEnd would act on the intro transition still set from playIntroScene.
                motionLayout.setTransition(R.id.location_scene_start_2, R.id.location_scene_end_2);
                motionLayout.transitionToEnd();
            }
        } else {
            if (motionLayout != null) {
                motionLayout.transitionToEnd();
            }
            getOptinActivity().nextPage(TAG, AcceptancePage.TAG);
        }
        // The requested flag is recorded on every path, including the one where the move waits for
        // the animation.
        getPreferencesManager().setLocationRequested(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + ","
                + "\npermissions = " + Arrays.toString(permissions) + ","
                + "\ngrantResults = " + Arrays.toString(grantResults));
        // finished is cleared once the system answers, undoing the value set in onAllowClicked.
        finished = false;
        switch (requestCode) {
            case 2802:
                Utils.setPermissionState(getOptinActivity());
                ActivityCompat.checkSelfPermission(getOptinActivity(), permission.ACCESS_COARSE_LOCATION);

                // This loops over the permissions the system reports, not the field of the same
                // name, and only the coarse entry sends stats. The grant is re-read with
                // checkSelfPermission rather than taken from grantResults. For a denial, a
                // rationale result of true sends the denied stat, and false is counted as
                // never-ask.
                for (String requiredPermission : permissions) {
                    if (permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(requiredPermission)) {
                        if (ActivityCompat.checkSelfPermission(getOptinActivity(), requiredPermission) == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_location_accept");

                            if (!hadCoarseLocation) {
                                Calldorado.sendStat(getOptinActivity(), "optin_permission_location_accepted");
                            }
                            if (isFirstLaunch()) {
                                Log.d(TAG, "onRequestPermissionsResult: StatConstants.first_location_accept");
                                Calldorado.sendStat(getOptinActivity(), "optin_permission_location_accepted_first");
                            }
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_location_deny");
                            if (shouldShowRequestPermissionRationale(permission.ACCESS_COARSE_LOCATION)) {
                                Calldorado.sendStat(getOptinActivity(), "optin_permission_location_denied");
                            } else {
                                Calldorado.sendStat(getOptinActivity(), "optin_permission_location_neverask");
                            }
                        }
                    }
                }

                // moveNext runs after any answer, granted or denied, so the flow goes on towards
                // AcceptancePage regardless.
                moveNext(true);
                break;
            default:
                Log.e(TAG, "How did you end up here!?");
                break;
        }
    }

    /**
     * When firstLayoutPending is true a move is already under way, so neither the check nor the
     * intro runs.
     */
    private void checkAnimateIntro() {
        Log.d(TAG, "checkAnimateIntro: pageMoving = " + firstLayoutPending);
        if (!firstLayoutPending) {
            checkPermissions();
            playIntroScene();
        }
    }

    /**
     * animationRan keeps the first scene pair from replaying. It is set before the transition
     * starts, and it is skipped entirely when there is no motionLayout.
     */
    private void playIntroScene() {
        Log.d(TAG, "introScene()");
        if (motionLayout != null && !animationRan) {
            animationRan = true;
            Log.d(TAG, "pageIsVisible: transition to end");

            motionLayout.setTransition(R.id.location_scene_start_1, R.id.location_scene_end_1);
            motionLayout.transitionToEnd();
        }
    }

    @Override
    protected View createView(View view) {
        return view;
    }
}
