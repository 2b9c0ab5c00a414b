/*
 * Provides the common fragment behaviour for opt-in pages: view creation with caching, access to
 * the hosting OptinActivity, continue-button styling and the final autostart-or-finish step.
 * onCreateView builds the root view once, and onViewCreated then hands it to the subclass's
 * initViews. Subclasses fill in continueButton and motionLayout, and the helpers here skip the
 * button while it is null. Several protected flags track page state for subclasses and callers,
 * and attached lets getOptinActivity wait on background threads until onAttach runs.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import com.calldorado.optin.AutoStartPermissionHelper;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;

public abstract class BasePage extends Fragment {

    private static final String TAG = "BasePage";

    // The main root view, assigned by inflating the layout when layoutCreated() is called
    private View rootView;

    /**
     * Set by subclasses in initViews; updateButtonState and setButtonClickable return early while
     * it is null.
     */
    protected Button continueButton;

    protected MotionLayout motionLayout;

    /**
     * Set by a subclass once its work is done, and read through isFinished.
     */
    protected boolean finished = false;

    protected boolean animationRan = false;

    /**
     * visibleOnce becomes true the first time the page is shown through setMenuVisibility or
     * onHiddenChanged, and nothing here resets it; menuVisible follows the last setMenuVisibility
     * value.
     */
    protected boolean visibleOnce = false;
    protected boolean menuVisible = false;

    protected boolean firstLayoutPending = false;

    /**
     * Null until onAttach, so checkBackgroundRestrictions must only run on an attached page.
     */
    protected AutoStartPermissionHelper autoStartHelper;

    /**
     * A getLayoutId that returns this value makes onCreateView build the view with
     * createView(null) instead of inflating a layout.
     */
    protected final int defaultLayoutId = -1;

    private boolean attached = false;

    /**
     * Gets activity for the fragment, waiting until the fragment is attached if needed
     * @return OptinActivity
     */
    protected OptinActivity getOptinActivity(){
        // With no activity yet, this blocks a background calling thread, polling once a second
        // until onAttach sets attached or the thread is interrupted. The main thread, which runs
        // onAttach, never waits.
        if(getActivity() == null && Looper.myLooper() != Looper.getMainLooper()){
            while (!attached) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return (OptinActivity) getActivity();
    }

    protected abstract int getLayoutId();

    protected abstract View createView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "layoutCreated() for " + getPageName());

        // The first root view is reused, so a later view recreation gets the same instance and
        // initViews runs on it again.
        if (rootView != null) {
            return rootView;
        }

        // With defaultLayoutId, the subclass's return value becomes the root; otherwise the
        // inflated view is the root and createView's return value is ignored.
        if (getLayoutId() == defaultLayoutId) {
            rootView = createView(null);
        }
        else {
            rootView = inflater.inflate(getLayoutId(), container, false);
            createView(rootView);
        }

        // Cleared here, before onViewCreated calls initViews.
        firstLayoutPending = false;

        return rootView;
    }

    protected abstract void initViews(View view);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before getOptinActivity is called, which releases any background thread polling in
        // that method.
        attached = true;
        autoStartHelper = AutoStartPermissionHelper.getInstance(getOptinActivity());
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    protected PreferencesManager getPreferencesManager() {
        return PreferencesManager.getInstance(getOptinActivity());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.d(TAG, "setMenuVisibility: visible=" + menuVisible + " for " + getPageName());
        this.menuVisible = menuVisible;
        if (menuVisible) {
            visibleOnce = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: hidden=" + hidden + " for " + getPageName());
        if (!hidden) {
            visibleOnce = true;
        }
    }

    protected void setButtonClickable(boolean clickable) {
        if (continueButton == null) return;

        continueButton.setClickable(clickable);

    }

    /**
     * Active gives a clickable, filled button with white text; inactive gives an unclickable,
     * hollow button with the transparent colour.
     */
    protected void updateButtonState(boolean active) {
        if (continueButton == null) return;

        if (active) {
            continueButton.setClickable(true);
            continueButton.setBackground(getOptinActivity().getResources().getDrawable(R.drawable.shape_soft_corner));
            continueButton.setTextColor(getOptinActivity().getResources().getColor(android.R.color.white));

        }
        else {
            continueButton.setClickable(false);
            continueButton.setBackground(getOptinActivity().getResources().getDrawable(R.drawable.shape_soft_corner_hallow));
            continueButton.setTextColor(getOptinActivity().getResources().getColor(R.color.stormy_blue_transparent));
        }
    }

    /**
     * checks if the device in question needs autostart permission
     * if not then finishes the optin
     */
    protected void checkBackgroundRestrictions(String tag) {
        // Navigation to ChinesePage reports this class's TAG as the source, not the tag argument.
        if (autoStartHelper.isAutoStartManufacture()){
            getOptinActivity().nextPage(TAG, ChinesePage.TAG);
        }
        else {
            Log.d(TAG, "checkForBackgroundRestrictions: Autostart not needed. From " + tag);
            // Only the source label differs by API level: coming from AcceptancePage, API 26 gives
            // "AcceptancePage 1" and API 21 gives "AcceptancePage 2".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE,
                        Activity.RESULT_OK, tag + " 1");
            }
            else {
                getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE,
                        Activity.RESULT_OK, tag + " 2");
            }
        }
    }

    protected String getTitle() {
        return Utils.getOptinHeaderText(getOptinActivity());
    }

    public abstract void onPageCleanup();

    public abstract String getPageName();

    /**
     * Reports the flag set by subclasses, for example by proceedToNextOrFinish in AcceptancePage.
     */
    public boolean isFinished(){ return finished; }

    protected boolean isFirstLaunch(){
        return Utils.isOptinPending(getOptinActivity());
    }

    protected boolean isPermissionNeeded(){
        return Utils.isPermissionNeeded(getOptinActivity());
    }
}
