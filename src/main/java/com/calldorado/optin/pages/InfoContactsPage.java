/*
 * Shows an informational page about contacts with a single OK button and removes itself when
 * dismissed. initViews sets the header from getTitle() and plays the scene to its end. Dismissing,
 * by OK or by onPageCleanup, disables the button and plays the scene back to its start. Only when
 * that reverse transition completes does the page notify the communicator and ask the activity to
 * remove it; without a motionLayout the same two steps run at once.
 */
package com.calldorado.optin.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.calldorado.optin.R;

public class InfoContactsPage extends BaseInfoPage {
    public static final String TAG = "InfoContactsPage";

    private TextView headerTv;

    @Override
    protected int getLayoutId() {
        return (R.layout.page_info_contacts);
    }

    @Override
    protected void initViews(View view) {
        headerTv = view.findViewById(R.id.inc_header_tv);
        headerTv.setText(getTitle());

        continueButton = view.findViewById(R.id.page_info_contacts_ok_btn);
        continueButton.setOnClickListener(this::onOkClicked);

        motionLayout = view.findViewById(R.id.page_info_contacts_ml);

        setButtonClickable(true);

        animationRan = true;
        motionLayout.transitionToEnd();
    }

    private void onOkClicked(View v) {
        dismissPage();
    }

    /**
     * The listener must be set before transitionToStart so that its completion callback fires for
     * this reverse run. setTransitionListener replaces any listener set earlier.
     */
    private void dismissPage() {
        setButtonClickable(false);

        if (motionLayout != null) {
            motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                    Log.d(TAG, "onTransitionCompleted: i=" + i);

                    // The communicator is only notified when it is non-null; removal from the
                    // activity happens either way.
                    if (communicator != null) {
                        communicator.onPageDismissed();
                    }
                    getOptinActivity().removePage(InfoContactsPage.this);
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

            // Runs the scene back to its start state, the reverse of transitionToEnd in
            // initViews.
            motionLayout.transitionToStart();
        } else {
            // With no scene to animate, notification and removal happen immediately.
            if (communicator != null) {
                communicator.onPageDismissed();
            }
            getOptinActivity().removePage(InfoContactsPage.this);
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Cleanup goes through the same dismiss path as the OK button, including the reverse animation
     * and the removal.
     */
    @Override
    public void onPageCleanup() {
        dismissPage();
    }

    /**
     * Builds the page with an empty argument Bundle.
     */
    public static InfoContactsPage newInstance() {
        Bundle args = new Bundle();
        InfoContactsPage fragment = new InfoContactsPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(View view) {
        return view;
    }
}
