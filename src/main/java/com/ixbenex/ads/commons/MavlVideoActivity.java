/*
 * Base activity that creates a rewarded video ad for the id a subclass supplies, then forwards
 * each lifecycle callback and back press to that ad. The ad is built in onCreate through the ads
 * factory, and the activity is then registered with the ad manager. If the id is empty or creation
 * throws, mVideoAD stays null and every later forward is skipped. In onDestroy the activity is
 * unregistered before the ad is destroyed.
 */
package com.ixbenex.ads.commons;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.adapter.MavlAdsFactory;

public abstract class MavlVideoActivity extends AppCompatActivity {
    private static final String TAG = "MavlVideoActivity";
    protected MavlRewardedVideoAd mVideoAD;
    private String mAdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read once per creation; a null or empty id leaves the activity without an ad.
        mAdId = getVideoADId();
        if (!TextUtils.isEmpty(mAdId)) {
            try {
                createVideoAd();
                MavlAdManager.getInstance().registerActivity(this);
            } catch (MavlException e) {
                e.printStackTrace();
                Log.w(TAG, "Cannot create a rewarded video ad: " + e.getMessage());
            }
        }
    }

    private void createVideoAd() throws MavlException {
        mVideoAD = (MavlRewardedVideoAd) MavlAdsFactory.getInstance()
                .createAd(this, MavlAdsFactory.ENUM_AD_TYPE.REWARDED_VIDEO, mAdId);
        mVideoAD.onCreate(this);
    }

    protected abstract String getVideoADId();

    @Override protected void onRestart() {
        super.onRestart();

        if (mVideoAD != null) {
            mVideoAD.onRestart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mVideoAD != null) {
            mVideoAD.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mVideoAD != null) {
            mVideoAD.onResume(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mVideoAD != null) {
            mVideoAD.onBackPressed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoAD != null) {
            mVideoAD.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mVideoAD != null) {
            mVideoAD.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering depends on mVideoAD being set, which matches onCreate, where registration
        // happens only after the ad is created.
        if (mVideoAD != null) {
            MavlAdManager.getInstance().unregisterActivity(this);
            mVideoAD.onDestroy(this);
        }
    }
}
