/*
 * Shows the consent page, where the user must tick both the privacy-policy box and the EULA box
 * before the continue button becomes active. initViews binds the views into the shared BasePage
 * fields and restores the two boxes from PreferencesManager. It then either skips straight to the
 * overlay page, when both are already accepted, or wires the listeners and plays the intro
 * animation. Each box change restyles the button through updateAcceptanceState. A continue tap
 * stores both acceptances and plays the outro animation when the intro ran, and then
 * proceedToNextOrFinish picks the overlay page, the autostart page or the end of the opt-in.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;

public class AcceptancePage extends BasePage {

    public static final String TAG = "AcceptancePage";

    private TextView headerText;
    private CheckBox privacyCheckBox;
    private CheckBox eulaCheckBox;
    private TextView contentText;

    @Override
    protected int getLayoutId() {
        // This is a real layout id, not defaultLayoutId, so BasePage inflates it and createView
        // below only receives the inflated view.
        return R.layout.page_acceptance;
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutReady: ");

        headerText = view.findViewById(R.id.inc_header_tv);
        privacyCheckBox = view.findViewById(R.id.page_acceptance_pp_cb);
        eulaCheckBox = view.findViewById(R.id.page_acceptance_eula_cb);
        // continueButton and motionLayout are BasePage fields; the button helpers and the
        // animation code read them from there.
        continueButton = view.findViewById(R.id.page_acceptance_btn);
        contentText = view.findViewById(R.id.page_acceptance_content_1_tv);
        motionLayout = view.findViewById(R.id.page_acceptance_ml);

        headerText.setText(getTitle());

        PreferencesManager manager = PreferencesManager.getInstance(getOptinActivity());

        // BasePage.onCreateView clears firstLayoutPending before onViewCreated calls this method,
        // so the skip rests on the two stored acceptances, and the skip always leads to
        // OverlayPage.
        if (manager.isPpAccepted() && manager.isEulaAccepted() && !firstLayoutPending) {
            // Both parts already accepted, skip this page and move to the next one
            getOptinActivity().nextPage(TAG, OverlayPage.TAG);
        }
        else {
            // The checked state is restored before the listeners are attached, so these two calls
            // do not trigger updateAcceptanceState.
            privacyCheckBox.setChecked(manager.isPpAccepted());
            eulaCheckBox.setChecked(manager.isEulaAccepted());
            privacyCheckBox.setOnCheckedChangeListener(this::onPrivacyChecked);
            eulaCheckBox.setOnCheckedChangeListener(this::onEulaChecked);
            continueButton.setOnClickListener(this::onContinueClicked);

            if (getOptinActivity().getThirdPartyList() != null)
            {
                // The links come from the first third party with valid urls; when there is no such
                // entry, or no list, the text keeps its layout content.
                ThirdParty thirdParty = getOptinActivity().getThirdPartyList()
                        .getThirdPartyWithFirstValidUrls();

                if (thirdParty != null)
                {

                    LinkifyModel privacyPolicy =
                            new LinkifyModel("###",
                                    thirdParty.getUrls().getPrivacyPolicy(),
                                    "optin_more_info_privacy");
                    LinkifyModel eula =
                            new LinkifyModel("###",
                                    thirdParty.getUrls().getEula(),
                                    "optin_more_info_eula");

                    // The current text is passed to Utils.highlightLinks with both link models,
                    // and LinkMovementMethod lets links in the returned text respond to taps.
                    contentText.setText(Utils.highlightLinks(getOptinActivity(),
                            contentText.getText().toString(), privacyPolicy, eula));
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());

                }
            }
            // This also sets the first button style, since the boxes may already be ticked from
            // the stored preferences.
            playIntroAnimation();

            Calldorado.a(getOptinActivity(), "optin_screen_consent_shown");
            if (isFirstLaunch()) {
                Calldorado.a(getOptinActivity(), "optin_screen_consent_shown_first");
            }

            // Check if we are below API23 so we can send "permission_granted" stat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Calldorado.a(getOptinActivity(), "optin_permission_granted_by_default");
            }
        }
    }

    /**
     * Both box listeners ignore their arguments and re-read both boxes.
     */
    private void onPrivacyChecked(CompoundButton button, boolean b) {
        updateAcceptanceState();
    }

    private void onEulaChecked(CompoundButton button, boolean b) {
        updateAcceptanceState();
    }

    private void onContinueClicked(View view) {
        verifyAcceptance();

        if (isFirstLaunch()) {
            Calldorado.a(getOptinActivity(), "optin_cta_consent_first");
        }
    }

    private void updateAcceptanceState() {
        // The button is active only when both boxes are ticked; for example, privacy ticked and
        // EULA not ticked gives the hollow, unclickable style.
        if (privacyCheckBox.isChecked() && eulaCheckBox.isChecked()) {
            updateButtonState(true);
        }
        else {
            updateButtonState(false);
        }
        Log.d(TAG, "checkAcceptanceState: privacyCbState = " + privacyCheckBox.isChecked() + ", eulaCbState =  " + eulaCheckBox.isChecked());
    }

    private void verifyAcceptance() {
        Log.d(TAG, "verifyAcceptance: privacy=" + privacyCheckBox.isChecked() + ", eulaCb=" + eulaCheckBox.isChecked() + ", ranAnimationIn=" + animationRan + ", motionLayout=" + motionLayout);
        if (privacyCheckBox.isChecked() && eulaCheckBox.isChecked()) {
            // Making the button unclickable keeps further taps from starting the outro and
            // navigation again while this run is in progress.
            setButtonClickable(false);
            PreferencesManager manager = PreferencesManager.getInstance(getOptinActivity());
            // Both acceptances are stored before navigation, so a later initViews finds them set
            // and skips this page.
            manager.setPpAcceptedCommit(true);
            manager.setEulaAcceptedCommit(true);

            Log.d(TAG, "verifyAcceptance: StatConstants.optin_web_eula_accepted");

            // If a motionLayout is provided, play out animation, then go to next fragment
            if (motionLayout != null && animationRan && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
                        Log.d(TAG, "onTransitionStarted: ");
                    }

                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

                    }

                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        // End animation finished
                        Log.d(TAG, "onTransitionCompleted: ");
                        // Navigation waits for the outro transition to complete, so the page stays
                        // on screen until the animation ends.
                        proceedToNextOrFinish();
                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                        Log.d(TAG, "onTransitionTrigger: ");
                    }
                });
                // The outro uses the second pair of scene ids; playIntroAnimation uses the first
                // pair.
                motionLayout.setTransition(R.id.acceptance_scene_start_2,
                        R.id.acceptance_scene_end_2);
                motionLayout.transitionToEnd();


            }
            // Otherwise just go to the next page
            else {
                proceedToNextOrFinish();
            }
            Calldorado.a(getOptinActivity(), "optin_cta_consent");

        }
    }

    /**
     * Moves to the next page or finishes the optin depending on the current android OS.
     */
    private void proceedToNextOrFinish() {
        // The page is marked done for isFinished before any navigation starts.
        finished = true;
        // From API 23 the overlay permission is granted at runtime, so Settings.canDrawOverlays
        // decides: if granted, checkBackgroundRestrictions runs; if missing, the flow goes to
        // OverlayPage. Below API 23 the permission comes with installation, so the check is
        // skipped. For example, API 26 without the overlay permission goes to OverlayPage, while
        // API 21 goes to checkBackgroundRestrictions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getOptinActivity())) {
                Log.d(TAG, "verifyAcceptance: Overlay already granted (Over M). Finishing");
                checkBackgroundRestrictions(AcceptancePage.TAG);
            }
            else {
                Log.d(TAG, "nextOrFinish: Next!");
                getOptinActivity().nextPage(TAG, OverlayPage.TAG);
            }
        } else {
            Log.d(TAG, "verifyAcceptance: Overlay already granted. Finishing");
            checkBackgroundRestrictions(AcceptancePage.TAG);
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }


    public static AcceptancePage newInstance() {
        Bundle args = new Bundle();

        // The arguments bundle is empty; the page reads its state from PreferencesManager and the
        // activity instead.
        AcceptancePage fragment = new AcceptancePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(View view) {
        // Returns the inflated view unchanged; BasePage ignores this return value for pages that
        // have a layout id.
        return view;
    }


    private void playIntroAnimation() {
        // animationRan makes the intro run at most once per page instance, and verifyAcceptance
        // later reads it to decide whether to play the outro.
        if (motionLayout != null && !animationRan) {
            updateAcceptanceState();
            animationRan = true;
            motionLayout.setTransition(R.id.acceptance_scene_start_1,
                    R.id.acceptance_scene_end_1);
            motionLayout.transitionToEnd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // For this request code the opt-in finishes with RESULT_OK, whatever resultCode came back.
        if (requestCode == OptinActivity.PERMISSION_FRAGMENT_FLOW_RC) {
            Log.d(TAG, "requestCode for Autostart = 59731");

            getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE,
                    Activity.RESULT_OK, TAG);
        }
    }

    @Override
    public void onPageCleanup() {

    }
}
