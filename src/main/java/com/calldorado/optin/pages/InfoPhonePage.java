/*
 * Shows an informational page about phone access with a single OK button and dismisses itself when
 * it is done. initViews sets the header from getTitle(), switches the content text to a call-log
 * variant when that permission is declared, and plays the scene to its end. Dismissing, by OK or
 * by onPageCleanup, disables the button and reverses the scene. Once the reverse completes, the
 * page notifies the communicator and asks the activity to remove it. Without a motionLayout it
 * notifies and then falls back to the activity's back handling.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.calldorado.optin.R;
import com.calldorado.optin.Utils;

public class InfoPhonePage extends BaseInfoPage {
    public static final String TAG = "InfoPhonePage";

    private TextView headerTv, contentTv;

    @Override
    protected int getLayoutId() {
        return (R.layout.page_info_phone);
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutReady: ");

        headerTv = view.findViewById(R.id.inc_header_tv);
        headerTv.setText(getTitle());

        contentTv = view.findViewById(R.id.page_info_phone_content_1_tv);

        continueButton = view.findViewById(R.id.page_info_phone_ok_btn);
        continueButton.setOnClickListener(this::onOkClicked);

        motionLayout = view.findViewById(R.id.page_info_phone_ml);

        // Only when Utils.isPermissionDeclared reports READ_CALL_LOG is the content replaced with
        // the call-log text; otherwise the layout's own text stays.
        if (Utils.isPermissionDeclared(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
            contentTv.setText(getString(R.string.optin_content_info_phone_1_calllog));
        }

        setButtonClickable(true);
        animationRan = true;
        motionLayout.transitionToEnd();
    }

    private void onOkClicked(View v) {
        dismissPage();
    }

    /**
     * The button is disabled first so OK cannot start a second dismissal. Removal waits for the
     * reverse transition to finish, so the page stays on screen while it plays.
     */
    private void dismissPage() {
        setButtonClickable(false);

        if (motionLayout != null) {
            motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                    Log.d(TAG, "onTransitionCompleted: i=" + i);

                    if (communicator != null) {
                        communicator.onPageDismissed();
                    }
                    getOptinActivity().removePage(InfoPhonePage.this);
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

            // This reverses the intro scene; communicator and removal calls run in
            // onTransitionCompleted above.
            motionLayout.transitionToStart();
        } else {
            if (communicator != null) {
                communicator.onPageDismissed();
            }
            // Unlike the animated path, this one leaves through the activity's back handling
            // rather than removePage.
            getOptinActivity().onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Cleanup uses the same dismiss path as the OK button.
     */
    @Override
    public void onPageCleanup() {
        dismissPage();
    }

    /**
     * Builds the page with an empty argument Bundle.
     */
    public static InfoPhonePage newInstance() {
        Bundle args = new Bundle();
        InfoPhonePage fragment = new InfoPhonePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(View view) {
        return view;
    }
}
