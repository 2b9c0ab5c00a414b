/*
 * Adapts the static rewarded-video API of the Mavlink SDK to the MavlRewardedVideoAd interface for
 * one ad unit id. The constructor registers a callback object that forwards SDK events to the
 * listener given to loadAd, but only when the event's unit id matches mId. The completion event
 * also stores the reward, which isSuccess, getLabel and getAmount then return. Callers must call
 * loadAd before any event reaches a listener, and showVideoAd only plays once the SDK reports a
 * loaded video. The activity is held weakly, and each lifecycle override passes it to the SDK only
 * while it is still alive.
 */
package com.ixbenex.ads.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.commons.MavlAdListener;
import com.ixbenex.ads.commons.MavlException;
import com.ixbenex.ads.commons.MavlRewardedVideoAd;
import com.ixbenex.ads.commons.MavlVideoAdListener;
import com.ixbenex.common.Mavlink;
import com.ixbenex.common.MavlinkReward;
import com.ixbenex.common.MediationSettings;
import com.ixbenex.common.logging.MavlinkLog;
import com.ixbenex.common.util.Reflection;
import com.ixbenex.mobileads.FacebookRewardedVideo;
import com.ixbenex.mobileads.GooglePlayServicesRewardedVideo;
import com.ixbenex.mobileads.MavlinkErrorCode;
import com.ixbenex.mobileads.MavlinkRewardedVideoListener;
import com.ixbenex.mobileads.MavlinkRewardedVideos;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class MavlRewardedVideoAdImpl implements MavlRewardedVideoAd<MavlRewardedVideoAd> {

    private static final String TAG = "MavlRewardedVideoAdImpl";

    private final String mId;
    /**
     * Weak so this object does not keep the activity alive; the uses below check get() for null
     * before passing it on.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Null until loadAd accepts a listener; every callback checks it, so events that arrive
     * earlier are only logged.
     */
    private MavlVideoAdListener<MavlRewardedVideoAd> mAdListener;

    // reward state, filled by the completion callback
    private boolean mSuccess = false;
    private String mLabel = "";
    private int mAmount = 0;

    /**
     * A null activity or an empty id fails with MavlException before any field is set
     * (TextUtils.isEmpty also treats a null id as empty), so a constructed object always has a
     * non-empty mId.
     */
    MavlRewardedVideoAdImpl(final Activity context, final String id) throws MavlException {
        if (context == null) throw new MavlException(MavlException.ENUM_MSG.INIT_ACTIVITY);
        if (TextUtils.isEmpty(id)) throw new MavlException(MavlException.ENUM_MSG.INVALID_ID);

        mActivity = new WeakReference<>(context);
        mId = id;

        // The listener is handed to a static SDK method rather than tied to this unit, so each
        // callback filters by unit id through validId.
        MavlinkRewardedVideos.setRewardedVideoListener(new MavlinkRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.d(TAG, "onRewardedVideoLoadSuccess");
                if (mAdListener != null && validId(adUnitId)) mAdListener.onAdLoaded(MavlRewardedVideoAdImpl.this);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MavlinkErrorCode errorCode) {
                Log.d(TAG, "onRewardedVideoLoadFailure, unit id=" + adUnitId + ", error=" + errorCode);
                if (mAdListener != null && validId(adUnitId))
                    mAdListener.onAdFailedToLoad(MavlRewardedVideoAdImpl.this, MavlUtils.getError(errorCode));
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.d(TAG, "onRewardedVideoStarted");
                if (mAdListener != null && validId(adUnitId)) mAdListener.onAdContentStart(MavlRewardedVideoAdImpl.this);
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MavlinkErrorCode errorCode) {
                Log.d(TAG, "onRewardedVideoPlaybackError");
                if (mAdListener != null && validId(adUnitId))
                    mAdListener.onAdContentShowFailed(MavlRewardedVideoAdImpl.this, MavlUtils.getError(errorCode));
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.d(TAG, "onRewardedVideoClosed");
                if (mAdListener != null && validId(adUnitId)) mAdListener.onAdClosed(MavlRewardedVideoAdImpl.this);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MavlinkReward reward) {
                Log.d(TAG, "onRewardedVideoCompleted, reward success: " + reward.isSuccessful());
                // The completion event carries a set of unit ids instead of one, so this loop
                // compares each entry with mId directly. The reward fields are written before
                // onAdContentDone, so the listener can read them through isSuccess, getLabel and
                // getAmount.
                for (String unitId : adUnitIds) {
                    if (unitId.equals(mId) && mAdListener != null) {
                        mSuccess = reward.isSuccessful();
                        mAmount = reward.getAmount();
                        mLabel = reward.getLabel();
                        mAdListener.onAdContentDone(MavlRewardedVideoAdImpl.this);
                    }
                }
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                Log.d(TAG, "onRewardedVideoClicked");
                if (mAdListener != null && validId(adUnitId)) mAdListener.onAdClicked(MavlRewardedVideoAdImpl.this);
            }
        });
    }

    /**
     * Returns null on every path, since a rewarded video has no view to hand back. A listener that
     * is not a MavlVideoAdListener throws. If the activity has been collected, nothing is
     * requested and the previous listener stays in place.
     */
    @Override public ViewGroup loadAd(final MavlAdListener<MavlRewardedVideoAd> listener) throws MavlException {
        if (!(listener instanceof MavlVideoAdListener)) throw new MavlException(MavlException.ENUM_MSG.VIDEO_LISTENER);

        if (mActivity.get() == null) {
            Log.w(TAG, "requestVideoAds, activity is null, skip");
            return null;
        }
        // Clears the last reward before a new request, so values from an earlier video are not
        // read after this load.
        resetValue();
        mAdListener = (MavlVideoAdListener) listener;
        MavlinkRewardedVideos.loadRewardedVideo(mId);
        return null;
    }

    /**
     * Returns true only when the SDK already holds a video for mId; calling before onAdLoaded
     * returns false and shows nothing.
     */
    @Override public boolean showVideoAd() {
        Log.d(TAG, "delegate, show video ads");
        if (MavlinkRewardedVideos.hasRewardedVideo(mId)) {
            MavlinkRewardedVideos.showRewardedVideo(mId);
            return true;
        } else {
            Log.d(TAG, "video ads is not ready");
            return false;
        }
    }

    /**
     * Only clears the weak activity reference, and only while the activity is still alive; the
     * listener is not touched.
     */
    @Override public void destroyAd() {
        Log.d(TAG, "delegate, VideoDelegate.onDestroy");
        if (!checkValid()) {
            return;
        }
        if (mActivity != null) mActivity.clear();
    }

    /**
     * A null callback id never matches, because the comparison starts from the non-null mId.
     */
    private boolean validId(String callbackId) {
        return mId != null && mId.equals(callbackId);
    }

    private boolean checkValid() {
        return mActivity.get() != null;
    }

    @Override public boolean isSuccess() {
        return mSuccess;
    }

    @Override public String getLabel() {
        return mLabel;
    }

    @Override public int getAmount() {
        return mAmount;
    }

    /**
     * Besides forwarding onCreate, registers the activity with MavlAdManager; doDestroy undoes
     * that registration.
     */
    private void doCreate() {
        if (mActivity.get() != null) {
            Mavlink.onCreate(mActivity.get());
            MavlAdManager.getInstance().registerActivity(mActivity.get());
        }
    }

    private void doRestart() {
        if (mActivity.get() != null) Mavlink.onRestart(mActivity.get());
    }

    private void doStart() {
        if (mActivity.get() != null) Mavlink.onStart(mActivity.get());
    }

    private void doResume() {
        if (mActivity.get() != null) Mavlink.onResume(mActivity.get());
    }

    private void doBackPressed() {
        if (mActivity.get() != null) Mavlink.onBackPressed(mActivity.get());
    }

    private void doPause() {
        if (mActivity.get() != null) Mavlink.onPause(mActivity.get());
    }

    private void doStop() {
        if (mActivity.get() != null)  Mavlink.onStop(mActivity.get());
    }

    /**
     * Calls Mavlink.destroy first, then unregisters the activity and forwards onDestroy; none of
     * the three runs once the activity is gone.
     */
    private void doDestroy() {
        if (mActivity.get() != null) {
            Mavlink.destroy();
            MavlAdManager.getInstance().unregisterActivity(mActivity.get());
            Mavlink.onDestroy(mActivity.get());
        }
    }

    /**
     * Restores the same defaults as the field initialisers, so a failed or unfinished load reports
     * no reward.
     */
    private void resetValue() {
        mSuccess = false;
        mLabel = "";
        mAmount = 0;
    }

    @Override public String toString() {
        return "MavlRewardedVideoAdImpl{" +
                "mId='" + mId + '\'' +
                ", mSuccess=" + mSuccess +
                ", mLabel='" + mLabel + '\'' +
                ", mAmount=" + mAmount +
                '}';
    }

    // activity lifecycle
    @Override public void onCreate(Activity activity) {
        // The activity argument is ignored; this and the other lifecycle overrides act on the
        // activity given to the constructor.
        doCreate();
    }

    @Override public void onStart(Activity activity) {
        doStart();
    }

    @Override public void onPause(Activity activity) {
        doPause();
    }

    @Override public void onResume(Activity activity) {
        doResume();
    }

    @Override public void onRestart(Activity activity) {
        doRestart();
    }

    @Override public void onStop(Activity activity) {
        doStop();
    }

    @Override public void onDestroy(Activity activity) {
        doDestroy();
    }


    @Override public void onBackPressed(Activity activity) {
        doBackPressed();
    }

    /**
     * Returns the result of the router class's static buildMediationSetting when that class is on
     * the classpath. It returns null when the class is absent or the reflective call throws, and
     * logs both cases.
     */
    private MediationSettings buildVungleSetting() {
        final String VUNGLE_ROUTER = "com.ixbenex.mobileads.VungleRouter";
        // the router is optional, so it is looked up by reflection
        if (Reflection.classFound(VUNGLE_ROUTER)) {
            try {
                Class clazz = Class.forName(VUNGLE_ROUTER);
                return (MediationSettings) new Reflection.MethodBuilder(clazz, "buildMediationSetting")
                        .setStatic(clazz)
                        .execute();
            } catch (Exception e) {
                MavlinkLog.e("Error init AerServer ", e);
            }
        }  else {
            MavlinkLog.e("AerServer not supported.");
        }
        return null;
    }

    /**
     * The array always starts with the two fixed settings and gets a third entry only when
     * buildVungleSetting returns non-null, so its length is 2 or 3 in that order.
     */
    public MediationSettings[] buildMediationSetting() {
        List<MediationSettings> mediationSettings = new ArrayList<>();

        // add facebook media setting
        mediationSettings.add(new FacebookRewardedVideo.FanVideoMediationSettings());

        // add google media setting
        mediationSettings.add(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings());

        // add vungle setting if supported
        MediationSettings vungleMediationSetting = buildVungleSetting();
        if (vungleMediationSetting != null) {
            mediationSettings.add(vungleMediationSetting);
        }
        // Sized exactly to the list, so toArray fills this array instead of allocating a new one.
        MediationSettings[] mediationSettingssArray =
                new MediationSettings[mediationSettings.size()];
        mediationSettings.toArray(mediationSettingssArray);
        return mediationSettingssArray;
    }
}
