/*
 * Shows a page asking the user to turn on an auto-start setting, then hands off to the system
 * settings screen. initViews fills the header, three content texts and an icon. The texts and icon
 * come from the first vendor check on autoStartHelper that matches, and the scene is played to its
 * end. Tapping the button marks the page finished, opens settings through sendToSettings and
 * records the tap. The returnedFromSettings flag carries state across that trip: once it is set,
 * the next onResume ends the whole opt-in with RESULT_OK.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.R;

public class ChinesePage extends BasePage {
    public static final String TAG = "ChinesePage";

    private TextView headerTv, content1Tv, content2Tv, content3Tv;
    private AppCompatImageView icon;
    /**
     * Set by sendToSettings just before leaving for settings; onResume reads it to decide whether
     * to finish the opt-in. It stays false until the button is tapped, so ordinary resumes before
     * that do nothing.
     */
    private boolean returnedFromSettings = false;

    @Override
    protected int getLayoutId() {
        return (R.layout.page_chinese);
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "layoutReady: ");
        headerTv = view.findViewById(R.id.inc_header_tv);
        headerTv.setText(getString(R.string.optin_header_2));

        continueButton = view.findViewById(R.id.page_chinese_settings_btn);
        continueButton.setOnClickListener(this::onSettingsClicked);

        content1Tv = view.findViewById(R.id.page_chinese_content_1_tv);
        content2Tv = view.findViewById(R.id.page_chinese_content_2_tv);
        content3Tv = view.findViewById(R.id.page_chinese_content_3_tv);

        icon = view.findViewById(R.id.page_chinese_ic);

        setContentTexts();

        setIconImage();

        motionLayout = view.findViewById(R.id.page_chinese_ml);

        setButtonClickable(true);

        // animationRan is set before transitionToEnd, so the intro counts as played and the scene
        // is run straight to its end state here.
        animationRan = true;
        motionLayout.transitionToEnd();
    }

    /**
     * The button is disabled before leaving so a second tap cannot open settings again; it is
     * re-enabled in onResume on the way back. The first-CTA stat is sent only when isFirstLaunch()
     * is true.
     */
    private void onSettingsClicked(View v) {
        finished = true;
        setButtonClickable(false);

        sendToSettings();

        getPreferencesManager().setCtaChineseFirst(false);

        if (isFirstLaunch()) {
            Calldorado.sendStat(getOptinActivity(), "optin_cta_chinese_first");
        }
    }

    /**
     * Texts are chosen by the first vendor check that matches, and the second text is the same
     * shared string in all three branches. The first branch also splits its third text by API
     * level, using the older string below API 24 (N). On a device that matches none, the three
     * views keep the text the layout gives them.
     */
    private void setContentTexts() {
        if (autoStartHelper.isHuaweiOrHonor()) {
            content1Tv.setText(getString(R.string.optin_chinese_content_1_huawei));
            content2Tv.setText(getString(R.string.optin_chinese_content_2_all));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content3Tv.setText(getString(R.string.optin_chinese_content_3_huawei));
            } else {
                content3Tv.setText(getString(R.string.optin_chinese_content_3_huawei_old));
            }
        } else if (autoStartHelper.isOppo()) {
            content1Tv.setText(getString(R.string.optin_chinese_content_1_oppo));
            content2Tv.setText(getString(R.string.optin_chinese_content_2_all));
            content3Tv.setText(getString(R.string.optin_chinese_content_3_oppo));
        } else if (autoStartHelper.isXiaomi()) {
            content1Tv.setText(getString(R.string.optin_chinese_content_1_xiaomi));
            content2Tv.setText(getString(R.string.optin_chinese_content_2_all));
            content3Tv.setText(getString(R.string.optin_chinese_content_3_xiaomi));
        }
    }

    /**
     * Uses the same vendor order as setContentTexts: the first branch and the fallback use the
     * timeglass drawable, and the other two use the shield.
     */
    private void setIconImage() {
        if (autoStartHelper.isHuaweiOrHonor()) {
            icon.setImageResource(R.drawable.optin_ic_timeglass);
        } else if (autoStartHelper.isOppo()) {
            icon.setImageResource(R.drawable.optin_ic_shield);
        } else if (autoStartHelper.isXiaomi()) {
            icon.setImageResource(R.drawable.optin_ic_shield);
        } else {
            icon.setImageResource(R.drawable.optin_ic_timeglass);
        }
    }

    /**
     * This only acts after sendToSettings has set returnedFromSettings. The button is re-enabled
     * first, and both API branches then end the opt-in with RESULT_OK.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            Log.d(TAG, "onResume: Returning from settings. Finalizing");
            setButtonClickable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, Activity.RESULT_OK, TAG);
            } else {
                Log.d(TAG, "onResume: How did you get here? Go home!");
                getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, Activity.RESULT_OK, TAG);
            }
        }
    }

    /**
     * requestPermission returns whether it could open the vendor-specific screen; if not, the
     * app's general settings are opened instead. Either way returnedFromSettings ends up true, so
     * the next onResume finishes the opt-in.
     */
    private void sendToSettings() {
        returnedFromSettings = autoStartHelper.requestPermission(getOptinActivity());

        if (returnedFromSettings) {
            Log.d(TAG, "sendToSettings: successfullySentToSettings! Let's see if the user can toggle it on");
        } else {
            Log.e(TAG, "sendToSettings: sent to generic settings");
            returnedFromSettings = true;
            autoStartHelper.openAppSettings();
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
    public static ChinesePage newInstance(){
        Bundle args = new Bundle();
        ChinesePage fragment = new ChinesePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(View view) {
        return view;
    }
}
