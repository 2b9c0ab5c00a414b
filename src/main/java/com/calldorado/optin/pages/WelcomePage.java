/*
 * Runs the welcome step of the opt-in flow. It shows explanatory text with privacy and EULA links,
 * builds the list of runtime permissions from the API level and the manifest, and requests the
 * whole list at once when the accept button is clicked. The permission result becomes stat events
 * and then either finishes the opt-in as canceled or moves on to LocationPage. MotionLayout scenes
 * play the intro, run backward before an info page opens, and play an exit scene before leaving.
 * The inherited flags animationRan and firstLayoutPending decide when the intro may replay, and
 * checkPermissions can skip the page as soon as its views are set up.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.calldorado.optin.OldPermission;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Page fragment that also acts as the PagesCommunicator for the info pages it opens, so they can
 * call onPageDismissed when closed.
 */
public class WelcomePage extends BasePage implements PagesCommunicator {

    public static final String TAG = "WelcomePage";
    private TextView headerTextView;
    private TextView moreInfoPhoneTextView;
    private TextView moreInfoContactsTextView;
    private TextView privacyTextView;
    private TextView callLogTextView;
    /**
     * Request order for the permission dialog. It starts with phone state and call permissions,
     * and initViews appends to it without clearing it first.
     */
    private ArrayList<String> permissions = new ArrayList<String>() {{
        add(Manifest.permission.READ_PHONE_STATE);
        add(Manifest.permission.CALL_PHONE);
    }};
    /**
     * Grant snapshots taken in initViews before any request, so the result handler can tell a new
     * grant from one that already existed.
     */
    private boolean phonePermissionGranted = false;
    private boolean contactsPermissionGranted = false;
    private boolean callLogPermissionGranted = false;
    private boolean acceptClicked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.page_welcome;
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutCreated()");
        headerTextView = view.findViewById(R.id.inc_header_tv);
        headerTextView.setText(getTitle());

        moreInfoPhoneTextView = view.findViewById(R.id.content_more_1_tv);
        moreInfoPhoneTextView.setOnClickListener((this::onMoreInfoPhoneClicked));

        moreInfoContactsTextView = view.findViewById(R.id.content_more_2_tv);
        callLogTextView = view.findViewById(R.id.content_2_2_tv);
        moreInfoContactsTextView.setOnClickListener(this::onMoreInfoContactsClicked);

        privacyTextView = view.findViewById(R.id.content_4_tv);

        continueButton = view.findViewById(R.id.content_accept_btn);

        motionLayout = view.findViewById(R.id.page_welcome_ml);

        // The links are added only when a third party with valid URLs exists; otherwise the
        // privacy text stays exactly as the layout defines it.
        if (getOptinActivity().getThirdPartyList() != null) {
            ThirdParty tempThirdParty = getOptinActivity().getThirdPartyList().
                    getThirdPartyWithFirstValidUrls();
            if (tempThirdParty != null) {
                LinkifyModel privacyPolicyModel = new LinkifyModel("###", tempThirdParty.getUrls().getPrivacyPolicy(), "optin_more_info_privacy");
                LinkifyModel eulaModel = new LinkifyModel("###", tempThirdParty.getUrls().getEula(), "optin_more_info_eula");
                // Utils.highlightLinks receives the current view text and both link models;
                // LinkMovementMethod is needed for the resulting spans to respond to taps.
                privacyTextView.setText(Utils.highlightLinks(
                        getOptinActivity(),
                        privacyTextView.getText().toString(),
                        privacyPolicyModel,
                        eulaModel));
                privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // These checks must run before the permission list is requested, because
        // onRequestPermissionsResult compares the new state against them.
        phonePermissionGranted =
                ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        contactsPermissionGranted =
                ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        callLogPermissionGranted =
                ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;

        acceptClicked = false;

        // ANSWER_PHONE_CALLS exists only from Android O (API 26), so it is requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }

        // Outgoing-call and call-log permissions are requested only when the app's manifest
        // declares them, since undeclared permissions cannot be granted.
        if (Utils.isPermissionDeclared(getOptinActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        }

        // Request the call log permission too if the app declares it
        if (Utils.isPermissionDeclared(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
            // Set that the call log permission is being used
            getPreferencesManager().setCallLogPermissionAsked(true);
            permissions.add(Manifest.permission.READ_CALL_LOG);
            // The second content line switches to call-log wording only when the call log is
            // actually requested, so the text matches the dialog.
            callLogTextView.setText(getString(R.string.optin_content_welcome_2_2_calllog));
        }

        // Contacts go last. Example on API 26+ with both optional permissions declared, the list
        // is READ_PHONE_STATE, CALL_PHONE, ANSWER_PHONE_CALLS, PROCESS_OUTGOING_CALLS,
        // READ_CALL_LOG, READ_CONTACTS, WRITE_CONTACTS.
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);

        continueButton.setOnClickListener(this::onAcceptClicked);

        // checkPermissions may already call nextPage here, but the lines after it still run, so
        // the button is enabled and the intro is started either way.
        checkPermissions();

        setButtonClickable(true);

        playIntroScene();
    }

    /**
     * Opens the phone info page and counts the tap. When READ_CALL_LOG is declared, a separate
     * call-log stat is sent too, because the phone page then also covers the call log.
     */
    private void onMoreInfoPhoneClicked(View clickedView) {
        showInfoPage(DIALOG_TYPES.PHONE);
        Calldorado.sendStat(getOptinActivity(), "optin_more_info_phone");
        if (Utils.isPermissionDeclared(getOptinActivity(),Manifest.permission.READ_CALL_LOG)){
            Calldorado.sendStat(getOptinActivity(), "optin_more_info_calllog");
        }
    }


    private void onMoreInfoContactsClicked(View clickedView) {
        showInfoPage(DIALOG_TYPES.CONTACTS);
        Calldorado.sendStat(getOptinActivity(), "optin_more_info_contacts");
    }


    /**
     * Requests every listed permission in one dialog under request code 2801, which
     * onRequestPermissionsResult filters on. finished stays true until the result arrives.
     */
    private void onAcceptClicked(View clickedView) {
        acceptClicked = true;
        Log.d(TAG, "layoutReady: PERMISSIONS list order: " + permissions.toString());
        finished = true;
        String[] temp = new String[permissions.size()];
        requestPermissions(permissions.toArray(temp), 2801);

        if (isFirstLaunch()) {
            Calldorado.sendStat(getOptinActivity(), "optin_cta_intro_first");
        }

        // The request is asynchronous, so these checks still see the state from before the dialog.
        // A "requested" stat is sent only for permissions that were denied at click time.
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)
                && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_DENIED) {
            Calldorado.sendStat(getOptinActivity(), "optin_permission_phone_requested");
        }

        if (permissions.contains(Manifest.permission.READ_CONTACTS)
                && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_DENIED) {
            Calldorado.sendStat(getOptinActivity(), "optin_permission_contact_requested");
        }
        // The contains check matters only for the call log, because READ_PHONE_STATE and
        // READ_CONTACTS are always in the list.
        if (permissions.contains(Manifest.permission.READ_CALL_LOG)
                && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_DENIED) {
            Calldorado.sendStat(getOptinActivity(), "optin_permission_calllog_requested");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ranAnimationIn=" + animationRan);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ranAnimationIn=" + animationRan + ", pageMoving = " + firstLayoutPending);
        // moveNext sets firstLayoutPending, so coming back after leaving the page does not replay
        // the intro.
        if (!firstLayoutPending) {
            playIntroScene();
        }
    }

    /**
     * Runs the scene back to its start and opens the info page only when that transition
     * completes. animationRan is reset so onPageDismissed replays the intro when the info page is
     * closed.
     */
    private void showInfoPage(DIALOG_TYPES dialogType) {
        // The listener opens the info page only after the backward run of the current scene has
        // finished.
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {

                Log.d(TAG, "onTransitionCompleted: i=" + i);

                animationRan = false;

                // The listener is removed on first completion, so later transitions, such as the
                // intro replay, do not add another page.
                motionLayout.setTransitionListener(null);
                BaseInfoPage pageToAdd;
                // The default branch falls back to the phone page, the same as PHONE.
                switch (dialogType) {
                    case PHONE:
                        pageToAdd = InfoPhonePage.newInstance();
                        break;
                    case CONTACTS:
                        pageToAdd = InfoContactsPage.newInstance();
                        break;
                    default:
                        pageToAdd = InfoPhonePage.newInstance();
                        break;
                }
                // The page is registered as the communicator so the info page can report its
                // dismissal back through onPageDismissed.
                pageToAdd.setCommunicator(WelcomePage.this);

                getOptinActivity().addPage(pageToAdd);
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                Log.d(TAG, "onTransitionTrigger: ");
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int currentId, int nextId, float progress) {

            }

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

            }
        });

        // The current transition is played backward, so the intro scene's end state reverts to its
        // start before the page opens.
        motionLayout.transitionToStart();
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Creates the page with an empty argument Bundle; no state is passed in.
     */
    public static WelcomePage newInstance() {
        Bundle args = new Bundle();

        WelcomePage fragment = new WelcomePage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replays scene 1 after an info page closes, since showInfoPage cleared animationRan. Unlike
     * playIntroScene, it does not set animationRan back to true.
     */
    @Override
    public void onPageDismissed() {

        Log.d(TAG, "fragmentPopped: ranAnimationIn = " + animationRan + ", motionLayout = " + motionLayout);
        // if the first scene hasn't run yet
        if (motionLayout != null && !animationRan) {
            motionLayout.setTransition(R.id.welcome_scene_start_1, R.id.welcome_scene_end_1);
            motionLayout.transitionToEnd();
        }
    }

    @Override
    protected View createView(View layout) {
        return layout;
    }

    /**
     * Decides whether the page can be skipped. Below API 23 it always skips, because there are no
     * runtime permissions. On API 23+ it skips when phone state and contacts are granted and the
     * call log is either undeclared or granted.
     */
    private void checkPermissions() {
        Log.d(TAG, "checkPermissions " + permissions.toString());

        Log.d(TAG,
                "checkPermissions: shouldShowRationale = "
                        + ActivityCompat.shouldShowRequestPermissionRationale(
                        getOptinActivity(),
                        Manifest.permission.READ_PHONE_STATE)
                        + ", welcomeFirstReq = "
                        + getPreferencesManager().isWelcomeRequested());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The call log counts as denied only when it is both declared and not granted, so apps
            // without the permission are never held back by it.
            boolean callLogDenied = Utils.isPermissionDeclared(getOptinActivity(), Manifest.permission.READ_CALL_LOG) && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED;

            // if all permissions are granted then go to the location page
            if (ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && !callLogDenied) {
                getOptinActivity().nextPage(TAG, LocationPage.TAG);
                return;
            }

            // OldPermission comes from the state that Utils.setPermissionState stored after an
            // earlier request result.
            OldPermission oldPermission = Utils.getPermissionState(getOptinActivity());
            Log.d(TAG, "checkPermissions: " + oldPermission.toString());

            // If permissions were asked before and neither phone nor contacts would show a
            // rationale, the user is sent to LocationPage. No return follows, so the intro-shown
            // stats below are still sent in this case, unlike the all-granted case.
            if (!oldPermission.getPermissionsNeverAsked() && !ActivityCompat.shouldShowRequestPermissionRationale(
                    getOptinActivity(),
                    Manifest.permission.READ_PHONE_STATE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                    getOptinActivity(),
                    Manifest.permission.READ_CONTACTS)) {

                Log.d(TAG, "checkPermissions: ");
                getOptinActivity().nextPage(TAG, LocationPage.TAG);
            }

            Calldorado.sendStat(getOptinActivity(), "optin_screen_intro_shown");

            if (Utils.isPermissionDeclared(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
                Calldorado.sendStat(getOptinActivity(), "optin_screen_intro_shown_calllog");
            }
        } else {
            // No runtime permissions below API 23, go to the location page directly
            getOptinActivity().nextPage(TAG, LocationPage.TAG);
        }

    }


    /**
     * Leaves the page for LocationPage. firstLayoutPending is set first so onStart does not replay
     * the intro, and the button is disabled so it cannot be tapped again.
     */
    private void moveNext(boolean delay) {

        Log.d(TAG, "moveNext() animate = " + delay);

        firstLayoutPending = true;
        setButtonClickable(false);
        if (delay) {
            // When isPermissionNeeded() is true, navigation happens at once. Otherwise exit scene
            // 2 plays and nextPage is called only from its completion callback.
            if (isPermissionNeeded()) {
                getOptinActivity().nextPage(TAG, LocationPage.TAG);
            } else {
                motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        Log.d(TAG, "onTransitionCompleted: i=" + i);

                        getOptinActivity().nextPage(TAG, LocationPage.TAG);
                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

                    }

                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

                    }
                });

                motionLayout.setTransition(R.id.welcome_scene_start_2, R.id.welcome_scene_end_2);
                motionLayout.transitionToEnd();
            }

            // The welcome-requested flag is set right after the scene starts, before navigation
            // finishes. The result handler reads this flag on later requests.
            getPreferencesManager().setWelcomeRequested(true);

        } else {
            getOptinActivity().nextPage(TAG, LocationPage.TAG);

            getPreferencesManager().setWelcomeRequested(true);

        }
    }

    /**
     * super runs and finished is cleared for any request code. Only code 2801 from onAcceptClicked
     * goes on to record state and send stats.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode
                + ",\npermissions = " + Arrays.toString(permissions)
                + ",\ngrantResults = " + Arrays.toString(grantResults));
        finished = false;

        if (requestCode != 2801) return;
        // Stores the current permission state, which checkPermissions reads back through
        // Utils.getPermissionState the next time the page is shown.
        Utils.setPermissionState(getOptinActivity());


        Log.d(TAG, "onRequestPermissionsResult: shouldShowRequestPermissionRationale = " + ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE));

        // Each permission is classified by calling checkSelfPermission again rather than reading
        // grantResults, and names are matched ignoring case. Permissions not handled in the
        // branches below send no stats.
        for (String permission : permissions) {
            if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
                if (ActivityCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_phone_accept");
                    // The phone accepted stat is sent on every grant. The first-time variant also
                    // needs isFirstLaunch and no earlier grant in the snapshot.
                    Calldorado.sendStat(getOptinActivity(), "optin_permission_phone_accepted");
                    // only first time
                    if (isFirstLaunch()) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.first_phone_accept");
                        if (!phonePermissionGranted) {
                            Calldorado.sendStat(getOptinActivity(), "optin_permission_phone_accepted_first");
                        }
                    }
                    Utils.sendFirebaseEvent(getOptinActivity(), "cdo_phone_accepted", "phone permission accepted in optin");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_phone_deny");
                    // When the permission is denied and a rationale would still be shown, the user
                    // can be asked again, so the denial counts as a plain denial; without a
                    // rationale it counts as never-ask.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_phone_denied");
                    } else {
                        // Never ask again selected, or device policy prohibits the app from having that permission.
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_phone_neverask");
                    }
                }

            } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission)) {
                if (ActivityCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_contacts_accept");
                    // Unlike the phone branch, the contacts accepted stat is gated by the
                    // snapshot, so a grant that already existed is not counted again.
                    if (!contactsPermissionGranted) {
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_contacts_accepted");
                    }
                    // only first time
                    if (isFirstLaunch()) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.first_contacts_accept");
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_contacts_accepted_first");
                    }
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_contacts_deny");
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_contacts_denied");
                    } else {
                        // Never ask again selected, or device policy prohibits the app from having that permission.
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_contacts_neverask");
                    }
                }
            } else if (Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(permission)) {
                if (ActivityCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.");
                    // The call-log accepted stat is likewise sent only when the snapshot showed
                    // the permission as not yet granted.
                    if (!callLogPermissionGranted) {
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_calllog_accepted");
                    }
                    // only first time
                    if (isFirstLaunch()) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.FIRST_CALLLOG_ACCEPT");
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_calllog_accepted_first");
                    }
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: StatConstants.");
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_calllog_denied");
                    } else {
                        // Never ask again selected, or device policy prohibits the app from having that permission.
                        Calldorado.sendStat(getOptinActivity(), "optin_permission_calllog_neverask");
                    }
                }
            }
        }
        Log.d(TAG, "onRequestPermissionsResult: welcomeReqFirst = " + getPreferencesManager().isWelcomeRequested() + ", sholdShowRationale =  " + ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE));
        // On the first welcome request, a phone denial with no rationale (never ask again or
        // policy) ends the opt-in here. Every other outcome continues to LocationPage through
        // moveNext.
        if (getPreferencesManager().isWelcomeRequested()
                && ActivityCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE)) {

            // Example: the welcome-requested flag is already set and the user now denies phone
            // state with "don't ask again". All three conditions hold, so the activity finishes as
            // canceled. A denial that still allows a rationale reaches moveNext instead.
            getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, Activity.RESULT_CANCELED, TAG);

        } else {
            moveNext(true);
        }
    }

    /**
     * Plays scene 1 once per animationRan cycle. The null check covers calls made before initViews
     * has found the MotionLayout, for example from onStart.
     */
    private void playIntroScene() {
        Log.d(TAG, "introScene() ranAnimationIn = " + animationRan + ", motionLayout = " + motionLayout);
        // if the first scene hasn't run yet
        if (motionLayout != null && !animationRan) {
            animationRan = true;

            motionLayout.setTransition(R.id.welcome_scene_start_1, R.id.welcome_scene_end_1);
            motionLayout.transitionToEnd();
        }
    }

    @Override
    public void onPageCleanup() {

    }

    /**
     * Chooses which info page showInfoPage adds: the phone page or the contacts page.
     */
    public enum DIALOG_TYPES {
        PHONE,
        CONTACTS
    }
}
