/*
 * Adapts a MavlinkInterstitial to the MavlInterstitialAd interface. The constructor checks the id
 * and the manager state, then builds the interstitial with the application context and ad unit id.
 * loadAd stores the caller's listener, sets local extras and a callback bridge, then starts
 * loading. The full-screen ad is displayed through show(), so loadAd returns null rather than a
 * view. Each query and action first checks that the manager is initialized, answering false or
 * doing nothing otherwise, before delegating to the interstitial.
 */
package com.ixbenex.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.commons.MavlAdListener;
import com.ixbenex.ads.commons.MavlException;
import com.ixbenex.ads.commons.MavlInterstitialAd;
import com.ixbenex.mobileads.MavlinkErrorCode;
import com.ixbenex.mobileads.MavlinkInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class MavlInterstitialAdImpl implements MavlInterstitialAd<MavlInterstitialAd> {
    private final MavlinkInterstitial mMavlinkInterstitial;
    private final String mId;
    private MavlAdManager mAdManager;
    private WeakReference<Context> mContext;
    /**
     * The callback bridge reads this field when an event arrives, so a later loadAd call redirects
     * events to the newer listener.
     */
    private MavlAdListener mMavlAdListener;

    MavlInterstitialAdImpl(String id) throws MavlException {
        if (TextUtils.isEmpty(id)) throw new MavlException(MavlException.ENUM_MSG.INVALID_ID);

        mAdManager = MavlAdManager.getInstance();
        if (!mAdManager.isInitialized()) throw new MavlException(MavlException.ENUM_MSG.INIT);
        Context context = mAdManager.getAppContext();
        if (context == null) throw new MavlException(MavlException.ENUM_MSG.INIT);

        mContext = new WeakReference<>(context);
        mId = id;
        mMavlinkInterstitial = new MavlinkInterstitial(mContext.get(), id);
    }

    @Override
    public ViewGroup loadAd(final MavlAdListener<MavlInterstitialAd> listener) {
        mMavlAdListener = listener;
        // A fresh map holding one flag set to false is built and handed to the interstitial on
        // every load.
        HashMap<String, Object> localExtras = new HashMap<>();
        localExtras.put("vungleSoundEnabled", false);
        mMavlinkInterstitial.setLocalExtras(localExtras);
        // The bridge maps shown to onAdImpression and dismissed to onAdClosed. Every event is
        // dropped while the manager is uninitialized or when no listener is set.
        mMavlinkInterstitial.setInterstitialAdListener(new MavlinkInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MavlinkInterstitial mavlinkInterstitial) {
                if (!checkValid()) return;
                // A null listener passed to loadAd turns every event into a no-op at this check.
                if(mMavlAdListener != null)
                    mMavlAdListener.onAdLoaded(MavlInterstitialAdImpl.this);
            }

            @Override
            public void onInterstitialFailed(MavlinkInterstitial mavlinkInterstitial, MavlinkErrorCode errorCode) {
                if (!checkValid()) return;
                if(mMavlAdListener != null)
                    mMavlAdListener.onAdFailedToLoad(MavlInterstitialAdImpl.this, MavlUtils.getError(errorCode));
            }

            @Override
            public void onInterstitialShown(MavlinkInterstitial mavlinkInterstitial) {
                if (!checkValid()) return;
                if(mMavlAdListener != null)
                    mMavlAdListener.onAdImpression(MavlInterstitialAdImpl.this);
            }

            @Override
            public void onInterstitialClicked(MavlinkInterstitial mavlinkInterstitial) {
                if (!checkValid()) return;
                if(mMavlAdListener != null)
                    mMavlAdListener.onAdClicked(MavlInterstitialAdImpl.this);
            }

            @Override
            public void onInterstitialDismissed(MavlinkInterstitial mavlinkInterstitial) {
                if (!checkValid()) return;
                if(mMavlAdListener != null)
                    mMavlAdListener.onAdClosed(MavlInterstitialAdImpl.this);
            }
        });
        mMavlinkInterstitial.load();
        // No view is returned for an interstitial; display goes through show(), which reports its
        // outcome as a boolean.
        return null;
    }

    @Override
    public void destroyAd() {
        if (!checkValid()) return;
        // Destroy runs only while the manager is initialized; otherwise the interstitial and the
        // context reference are left untouched.
        mMavlinkInterstitial.destroy();
        if (mContext != null) {
            mContext.clear();
        }
    }

    private boolean validId(String id) {
        return mId != null && mId.equals(id);
    }

    private boolean checkValid() {
        return mAdManager.isInitialized();
    }

    @Override
    public boolean show() {
        if (!checkValid()) return false;
        return mMavlinkInterstitial.show();
    }

    @Override
    public void refresh() {
        if (!checkValid()) return;
        mMavlinkInterstitial.forceRefresh();
    }

    @Override
    public boolean isReady() {
        if (!checkValid()) return false;
        return mMavlinkInterstitial.isReady();
    }

    @Override
    public boolean isShowing() {
        if (!checkValid()) return false;
        return mMavlinkInterstitial.isShowing();
    }

    @Override
    public boolean isLoading() {
        if (!checkValid()) return false;
        return mMavlinkInterstitial.isLoading();
    }

    @Override
    public boolean isIdle() {
        // Every state query answers false while the manager is uninitialized, so in that case
        // isIdle and isDestroyed can both be false at the same time.
        if (!checkValid()) return false;
        return mMavlinkInterstitial.isIdle();
    }

    @Override
    public boolean isDestroyed() {
        if (!checkValid()) return false;
        return mMavlinkInterstitial.isDestroyed();
    }
}
